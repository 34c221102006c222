/*
 * Loads one device profile from an XML file and answers capability, markup and transformer queries
 * from it. The constructor reads only the name, the Accept_Charset attribute and the user agents;
 * initAll later parses every CATR attribute into deliveryContextAttrs, typed through typeMappings,
 * and also the login and error page elements and the transformer map. Most getters call reload
 * first, which runs the full parse when a service context is processing a result or, with
 * autoreload on, when the profile is not fully loaded or the file changed. getTransformer tries an
 * exact version key and then falls back to findTransformer's nearest-version search. Per-request
 * runtime devices are cached in the session, and the shared emptyRtDevice is the fallback.
 */
package oracle.wireless.sdk.model;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.core.device.MediaQueriableAdapter;
import oracle.panama.model.DeliveryContextAttribute;
import oracle.panama.model.Device;
import oracle.panama.model.DeviceV2;
import oracle.panama.model.MarkupLanguage;
import oracle.panama.model.MediaQueriable;
import oracle.panama.model.RtDevice;
import oracle.panama.model.Transformer;
import oracle.panama.mxml.MDevice;
import oracle.panama.xhtml.Util;
import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XRequest;
import oracle.panama.xhtml.XRtDevice;
import oracle.panama.xhtml.css.CSSUtil;
import oracle.panama.xhtml.mediaquery.MediaMetaData;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkTranscoder;
import oracle.wireless.sdk.rt.SdkDeviceIdentification;
import oracle.wireless.sdk.rt.SdkServiceContext;
import oracle.wireless.sdk.rt.SdkSession;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleSheet;

public class SdkDeviceV2
  implements DeviceV2, XDevice, MDevice, MediaQueriable
{
  /**
   * Shared runtime device returned whenever no request, service context or session is available;
   * it is built at the end of the constructor, after the first parse.
   */
  private RtDevice emptyRtDevice = null;
  /**
   * Session attribute key for the per-session runtime device; getRtDevice(request) writes the same
   * literal inline.
   */
  private static final String RT_DEVICE = "__RT_DEVICE_IMPL__";
  private String name;
  private File xmlFile;
  /**
   * Wall-clock time of the most recent parse, not the file's timestamp; reload compares the file's
   * modification time against it.
   */
  private Date lastModified;
  private boolean autoreload ;
  private String[] userAgents;
  private SdkMediaQueriableAdapterImpl mediaQueriable = null;
  /**
   * Tells initAll how to store each named CATR attribute: STRING keeps the first value, BOOLEAN is
   * true only for the exact text "true", and LIST keeps all values. Names not listed here are
   * stored as lists.
   */
  private static HashMap typeMappings = new HashMap();

  /**
   * Maps a MarkupLanguage to a HashMap from version string to Transformer; setTransformer fills it
   * during initAll.
   */
  private HashMap markupToVersion;
  /**
   * True only after initAll has finished without throwing; getters use it to decide whether the
   * full parse is still needed.
   */
  private boolean initAll;
  private Element loginPage;
  private Element errorPage;
  /**
   * Attribute name to DeliveryContextAttributeImpl. initAll only adds entries and never clears the
   * map, so an entry stays until the same name is parsed again.
   */
  private Hashtable deliveryContextAttrs;

  {
    // Instance initializers run before the constructor body, so this map already exists when
    // initPhase1 stores Accept_Charset.
    deliveryContextAttrs = new Hashtable();
  }

  static
  {
    typeMappings.put("Accept_Charset", "STRING_TYPE");
    typeMappings.put("Model", "STRING_TYPE");
    typeMappings.put("Media", "STRING_TYPE");
    typeMappings.put("NumberOfSoftKeys", "STRING_TYPE");
    typeMappings.put("ImageCapable", "BOOLEAN_TYPE");
    typeMappings.put("TablesCapable", "BOOLEAN_TYPE");
    typeMappings.put("MaxDocSize", "STRING_TYPE");
    typeMappings.put("SupportsAmperSandEntity", "BOOLEAN_TYPE");
    typeMappings.put("BitsPerPixel", "STRING_TYPE");
    typeMappings.put("DeviceWidth", "STRING_TYPE");
    typeMappings.put("DeviceHeight", "STRING_TYPE");
    typeMappings.put("DeviceHeight", "STRING_TYPE");
    typeMappings.put("SupportsRelativeURL", "BOOLEAN_TYPE");
    typeMappings.put("ColorCapable", "BOOLEAN_TYPE");
    typeMappings.put("Vendor", "STRING_TYPE");
    typeMappings.put("Prolog", "STRING_TYPE");
    typeMappings.put("DeviceClass" , "STRING_TYPE");
    typeMappings.put("VideoCapable" , "BOOLEAN_TYPE");
    typeMappings.put("VideoMode", "STRING_TYPE");

    typeMappings.put("SupportsCookie", "BOOLEAN_TYPE");
    typeMappings.put("DefaultMarkupLanguage", "LIST_OF_STRING_TYPE");
    typeMappings.put("AudioContentTypes", "LIST_OF_STRING_TYPE");
    typeMappings.put("VideoContentTypes", "LIST_OF_STRING_TYPE");
    typeMappings.put("ImageContentTypes", "LIST_OF_STRING_TYPE");
    typeMappings.put("GrammarContentTypes", "LIST_OF_STRING_TYPE");

    typeMappings.put("VoiceCallCapable", "BOOLEAN_TYPE");
    typeMappings.put("PagedMedia", "BOOLEAN_TYPE");
    typeMappings.put("MessagingBased", "BOOLEAN_TYPE");
  }

  /**
   * xmlFile must be assigned before initPhase1, which parses it. A parse failure propagates as
   * SdkException and no device is created.
   */
  public SdkDeviceV2(File xmlFile, boolean autoreload)
    throws SdkException
  {
    this.xmlFile = xmlFile;
    this.autoreload = autoreload;
    this.markupToVersion = new HashMap();
    initPhase1();
    this.initAll = false;
    emptyRtDevice = new SdkRtDeviceImpl(this);
  }

  /**
   * Light first pass: it reads the name, the first Accept_Charset CATR and the user agents, and
   * leaves all other attributes and the transformers to initAll.
   */
  private void initPhase1()
    throws SdkException
  {
    this.lastModified = new Date();

    Element element = XML.createElement(this.xmlFile, null, Logger.getInstance().getLogWriter());
    this.name = element.getAttribute("name");
    boolean foundEncoding = false;
    String encoding;
    // getElementsByTagName matches descendants at any depth, so nested CATR elements are included.
    NodeList catrNL = element.getElementsByTagName("CATR");
    Element encodingElt = null;
    int catrSize = catrNL.getLength();
    for (int i = 0; i < catrSize; i++)
    {
      Element catrElt = (Element)catrNL.item(i);
      String catrName = catrElt.getAttribute("name");
      if (catrName.equals("Accept_Charset"))
      {
        foundEncoding = true;
        encodingElt = catrElt;
        break;
      }
    }

    if (foundEncoding)
    {
      // Yields "" when the CATR has no Value child, and that empty string is stored as the
      // charset.
      encoding = getValue(encodingElt);
      DeliveryContextAttributeImpl dcai = new DeliveryContextAttributeImpl("Accept_Charset", encoding);
      this.deliveryContextAttrs.put("Accept_Charset", dcai);
    }
    else
    {
      encoding = "";
    }
    // userAgents stays null when the profile has no UserAgents element.
    Element userAgentsElt = getChildElementByTagName(element, "UserAgents");
    if (userAgentsElt != null)
    {
      this.userAgents = getValueStrings(userAgentsElt, "UserAgent");
    }
  }

  /**
   * Returns the first matching descendant in document order, which need not be a direct child, or
   * null when there is none.
   */
  private Element getChildElementByTagName(Element elt, String tagName)
  {
    NodeList nl = elt.getElementsByTagName(tagName);
    Element retElt = null;
    if (nl.getLength() > 0)
    {
      retElt = (Element)nl.item(0);
    }
    return retElt;
  }

  private String getValue(Element elt)
  {
    if (elt == null)
    {
      return "";
    }

    Element valueElt = getChildElementByTagName(elt, "Value");
    if (valueElt == null)
    {
      return "";
    }

    String value = valueElt.getAttribute("value");

    return value;
  }

  /**
   * Each Value prefers its value attribute and otherwise uses its first child node's value. For
   * example, <Value>UTF-8</Value> gives "UTF-8", and an empty <Value/> gives "".
   */
  private String[] getValueStrings(Element elt)
  {
    NodeList valueNL = elt.getElementsByTagName("Value");

    int size = valueNL.getLength();

    String[] values = new String[size];
    for (int i = 0; i < size; i++)
    {
      Element valueElt = (Element)valueNL.item(i);
      String value = "";
      if (valueElt.hasAttribute("value"))
      {
        value = valueElt.getAttribute("value");
      }
      else
      {
        NodeList valueNodeList = valueElt.getChildNodes();
        int valueNodeListLength = valueNodeList.getLength();
        if (valueNodeListLength > 0)
        {
          // Only the first child node is read; when that node is text, this is its text.
          value = valueElt.getChildNodes().item(0).getNodeValue();
        }
      }

      values[i] = value;
    }
    return values;
  }

  /**
   * A matching element without a value attribute contributes "", because DOM getAttribute returns
   * an empty string for an absent attribute.
   */
  private String[] getValueStrings(Element elt, String elementTagName)
  {
    NodeList valueNL = elt.getElementsByTagName(elementTagName);

    int size = valueNL.getLength();

    String[] values = new String[size];
    for (int i = 0; i < size; i++)
    {
      Element valueElt = (Element)valueNL.item(i);
      String value = valueElt.getAttribute("value");
      values[i] = value;
    }
    return values;
  }

  /**
   * Full parse: it re-reads the whole file, rebuilds attributes, the page elements, user agents
   * and transformer mappings, and sets initAll only at the very end.
   */
  private void initAll()
    throws SdkException
  {
    this.lastModified = new Date();

    Element element = XML.createElement(this.xmlFile, null, Logger.getInstance().getLogWriter());
    this.name = element.getAttribute("name");
    NodeList list = element.getElementsByTagName("CATR");
    for (int i = 0; (list != null) && (i < list.getLength()); i++)
    {
      Element elem = (Element)list.item(i);
      String attrName = elem.getAttribute("name");
      String[] vals = getValueStrings(elem);
      String dataType = (String)typeMappings.get(attrName);

      // A CATR with no Value elements is skipped, so any entry stored earlier under that name
      // stays in place.
      if (vals.length > 0)
      {
        DeliveryContextAttributeImpl dcai = null;
        if (dataType != null)
        {
          // The comparisons are by reference; they match because the map values are these same
          // string literals.
          if (dataType == "STRING_TYPE")
            dcai = new DeliveryContextAttributeImpl(attrName, vals[0]);
          else if (dataType == "LIST_OF_STRING_TYPE")
            dcai = new DeliveryContextAttributeImpl(attrName, vals);
          else if (dataType == "BOOLEAN_TYPE")
          {
            // Only the exact lowercase "true" gives true, so "TRUE" or "yes" are stored as false.
            boolean value = "true".equals(vals[0]);

            dcai = new DeliveryContextAttributeImpl(attrName, value);
          }
        }
        else
        {
          // Names missing from typeMappings keep every value as a list.
          dcai = new DeliveryContextAttributeImpl(attrName, vals);
        }

        if (dcai != null)
          this.deliveryContextAttrs.put(attrName, dcai);
      }
    }
    this.loginPage = getChildElementByTagName(element, "LoginPage");
    this.errorPage = getChildElementByTagName(element, "ErrorPage");
    // A fresh map, so a re-parse drops transformer mappings that are no longer in the file.
    this.markupToVersion = new HashMap();

    Element userAgentsElt = getChildElementByTagName(element, "UserAgents");
    if (userAgentsElt != null)
    {
      this.userAgents = getValueStrings(userAgentsElt, "UserAgent");
    }

    // When the repository is null, every Transformer entry is skipped and markupToVersion stays
    // empty.
    SdkRepository rep =
      SdkTranscoder.getRepository();
    Element transformersElt = getChildElementByTagName(element, "Transformers");
    if (transformersElt != null)
    {
      NodeList nl = transformersElt.getElementsByTagName("Transformer");
      int len = nl.getLength();
      for (int i = 0; i < len; i++)
      {
        Element elt =
          (Element)nl.item(i);
        String transformerName = elt.getAttribute("name");
        Transformer transformer = null;
        // Entries without a name attribute read as "" and are skipped.
        if ((transformerName == null) || (transformerName.length() <= 0)) {
          continue;
        }
        if (null == rep) {
          continue;
        }
        transformer = rep
          .getTransformer(transformerName);
        if (transformer == null)
          continue;
        setTransformer(transformer);
      }
    }

    // Set last, so a parse that throws leaves the flag false and the next getter tries again.
    this.initAll = true;
  }

  /**
   * Files the transformer under its markup language and version. The first transformer registered
   * for a given language and version wins; later duplicates are logged and dropped.
   */
  private void setTransformer(Transformer transformer)
  {
    MarkupLanguage markupLanguage = transformer.getMarkupLanguage();
    String version = transformer.getMarkupLanguageVersion();

    Logger.getInstance().logDebug(null,
      "Saving device-to-transformer mapping for device: " + this.name + ", " +
      "maxmlType: " + markupLanguage.getName() + ", " +
      "version: " + version + ", " +
      "transformer: " + transformer.getName());

    if (this.markupToVersion
      .containsKey(markupLanguage))
    {
      HashMap versionToXForm = (HashMap)this.markupToVersion.get(markupLanguage);
      if (versionToXForm.containsKey(version))
      {
        Logger.getInstance().logWarning("There are multiple transformer for device: " + this.name + ", " + "maxmlType: " + markupLanguage.getName() + ", " + "version: " + version);
        Logger.getInstance().logWarning("Will not save this transformer " + transformer.getName());
        return;
      }
      versionToXForm.put(version, transformer);
    }
    else
    {
      HashMap versionToXForm = new HashMap();
      this.markupToVersion.put(markupLanguage, versionToXForm);
      versionToXForm.put(version, transformer);
    }
  }

  /**
   * Takes the text after the first space of each preference, trimmed. For example, "audio/wav wav"
   * gives "wav". Entries with no space, or nothing after the space, add no extension.
   */
  private String[] getFileExtensions(String[] formatPrefs)
  {
    Vector v = new Vector();
    for (int i = 0; i < formatPrefs.length; i++)
    {
      String formatStr = formatPrefs[i];
      int index = formatStr.indexOf(' ');
      if (index >= 0)
      {
        String extn = formatStr.substring(index + 1);
        extn = extn.trim();
        if (extn.length() > 0)
          v.add(extn);
      }
    }
    String[] fileExtns = new String[v.size()];
    fileExtns = (String[])v.toArray(fileExtns);
    return fileExtns;
  }

  /**
   * Synchronized on this device, so concurrent getters on one instance never run initAll at the
   * same time.
   */
  private synchronized void reload()
  {
    SdkServiceContext sc = SdkTranscoder.lookupServiceContext();
    if (sc != null)
    {
      boolean processingResult = sc.isProcessingResult();
      // The full parse happens here whenever a result is being processed, even with autoreload
      // off, but only the first time.
      if ((processingResult) && (!this.initAll)) {
        initAll();
      }
    }
    if (!this.autoreload) {
      return;
    }

    // File.lastModified returns 0 for a missing file, so in that case only the not-yet-loaded
    // check can trigger.
    Date fileLastModified = new Date(this.xmlFile.lastModified());
    // With autoreload on, this re-parses while the profile is not fully loaded, or once the file
    // is newer than the last parse.
    if ((!this.initAll) || (fileLastModified.after(this.lastModified)))
    {
      // Failures are swallowed, leaving initAll false so the next getter retries; the
      // identification reinitialization below still runs.
      try {
        initAll();
      }
      catch (SdkException ignore) {
      }

      // Device identification is rebuilt after each re-parse attempt, so changed user agents take
      // effect.
      SdkDeviceIdentification.getInstance().reInitialize();
    }
  }

  public String getProlog()
  {
    reload();

    return DeviceV2Util.getAttributeString(this, "Prolog");
  }

  /**
   * Columns and pixel width both come from DeviceWidth, just as rows and height both come from
   * DeviceHeight below.
   */
  public int getScreenColumns()
  {
    reload();

    return DeviceV2Util.getAttributeInt(this, "DeviceWidth");
  }

  public int getScreenWidth()
  {
    reload();

    return DeviceV2Util.getAttributeInt(this, "DeviceWidth");
  }

  public int getScreenRows()
  {
    reload();

    return DeviceV2Util.getAttributeInt(this, "DeviceHeight");
  }

  public int getScreenHeight()
  {
    reload();

    return DeviceV2Util.getAttributeInt(this, "DeviceHeight");
  }

  public String getMimeType()
  {
    reload();

    // DefaultMarkupLanguage is stored as a list but read here as a single string through
    // DeviceV2Util.
    return DeviceV2Util.getAttributeString(this, "DefaultMarkupLanguage");
  }

  public String getEncoding()
  {
    reload();

    return DeviceV2Util.getAttributeString(this, "Accept_Charset");
  }

  public boolean isVoiceCapable()
  {
    reload();

    return DeviceV2Util.getAttributeBoolean(this, "VoiceCallCapable");
  }

  public boolean isSupportsAmpersandEntity()
  {
    reload();

    return DeviceV2Util.getAttributeBoolean(this, "SupportsAmperSandEntity");
  }

  public boolean isSupportsRelativeURL()
  {
    reload();

    return DeviceV2Util.getAttributeBoolean(this, "SupportsRelativeURL");
  }

  /**
   * No reload call is needed here, because getAudioFormatPreferences performs it.
   */
  public String[] getAudioFileExtensions()
  {
    return getFileExtensions(getAudioFormatPreferences());
  }

  public String[] getImageFileExtensions()
  {
    return getFileExtensions(getImageFormatPreferences());
  }

  /**
   * A device counts as image-capable when ImageCapable is true or when it lists any image content
   * types.
   */
  public boolean isImageCapable()
  {
    reload();

    boolean imgCapAttr = DeviceV2Util.getAttributeBoolean(this, "ImageCapable");
    if (!imgCapAttr) {
      String[] lov = DeviceV2Util.getAttributeLov(this, "ImageContentTypes");
      if (lov.length == 0) {
        return false;
      }

      return true;
    }

    return imgCapAttr;
  }

  public int getBitsPerPixel()
  {
    reload();

    return DeviceV2Util.getAttributeInt(this, "BitsPerPixel");
  }

  public boolean isColorCapable()
  {
    reload();

    return DeviceV2Util.getAttributeBoolean(this, "ColorCapable");
  }

  public String getName()
  {
    reload();

    return this.name;
  }

  /**
   * These generic accessors do not call reload themselves before delegating to DeviceV2Util.
   */
  public boolean getDeliveryContextAttributeBoolean(String name)
  {
    return DeviceV2Util.getAttributeBoolean(this, name);
  }

  public String getDeliveryContextAttributeString(String name)
  {
    return DeviceV2Util.getAttributeString(this, name);
  }

  public int getDeliveryContextAttributeInt(String name)
  {
    return DeviceV2Util.getAttributeInt(this, name);
  }

  public String[] getDeliveryContextAttributeLov(String name)
  {
    return DeviceV2Util.getAttributeLov(this, name);
  }

  public RtDevice getRtDevice()
  {
    return this.emptyRtDevice;
  }

  /**
   * Falls back to the shared device when the request, service context or session is missing.
   * Otherwise it creates one runtime device per session, provisions it once from the request, and
   * caches it under the session key.
   */
  public synchronized RtDevice getRtDevice(HttpServletRequest request)
  {
    if (request == null) {
      return getRtDevice();
    }

    SdkServiceContext sc =
      SdkTranscoder.lookupServiceContext();

    if (sc == null) {
      return getRtDevice();
    }

    SdkSession session = sc.getSdkSession();
    if (session == null) {
      return getRtDevice();
    }

    RtDevice rtDevice = (RtDevice)session.getAttribute("__RT_DEVICE_IMPL__");

    if (rtDevice == null) {
      rtDevice = new SdkRtDeviceImpl(this);

      AttributesProvisionDriverImpl.getInstance().provision(

        new AttributesProvisionContextImpl(
        request), rtDevice);

      session.setAttribute("__RT_DEVICE_IMPL__", rtDevice);
    }

    return rtDevice;
  }

  /**
   * Only SdkRequestWrapper requests are handled and are passed on as servlet requests; any other
   * XRequest yields null.
   */
  public XRtDevice getXRtDevice(XRequest request)
  {
    if ((request instanceof SdkRequestWrapper))
      return getRtDevice((SdkRequestWrapper)request);
    return null;
  }

  /**
   * Always returns null.
   */
  public Device getDevice()
  {
    return null;
  }

  /**
   * The adapter is created lazily on first use and then reused; the method is synchronized so that
   * only one adapter is created.
   */
  public synchronized MediaQueriable getMediaQueriable()
  {
    if (null == this.mediaQueriable)
    {
      this.mediaQueriable = new SdkMediaQueriableAdapterImpl(this);
    }

    return this.mediaQueriable;
  }

  public XDevice getXDevice()
  {
    return this;
  }

  /**
   * Joins the MIME type and charset, for example "text/html; charset=UTF-8".
   */
  public String getContentType()
  {
    reload();

    return getMimeType() + "; charset=" + getEncoding();
  }

  /**
   * Missing parts stay 0, so "2" gives [2,0,0]. A non-numeric part throws NumberFormatException,
   * and parts after the third are ignored.
   */
  private static int[] getVersionInfo(String version) {
    int[] versionInfo = new int[3];
    for (int i = 0; i < 3; i++) {
      versionInfo[i] = 0;
    }
    StringTokenizer st = new StringTokenizer(version, ".");
    for (int i = 0; (i < 3) && st.hasMoreTokens(); i++)
    {
      versionInfo[i] = Integer.parseInt(st.nextToken());
    }
    return versionInfo;
  }

  // Picks the registered version closest to the requested one within the same major version.
  public Transformer findTransformer(String languageVersion, MarkupLanguage markupLanguage)
  {
    // getTransformer calls this only after confirming that a version map exists for
    // markupLanguage.
    int[] argVersionInfo = getVersionInfo(languageVersion);

    HashMap versionToXForm = (HashMap)this.markupToVersion.get(markupLanguage);

    Set xformSet = versionToXForm.keySet();

    int numOfXForm = xformSet.size();

    int[][] xformVersions = new int[numOfXForm][];

    Object[] objects = xformSet.toArray();

    // Each registered version key is parsed the same way as the requested version, so a
    // non-numeric key part throws here.
    for (int i = 0; i < numOfXForm; i++) {
      xformVersions[i] = getVersionInfo((String)objects[i]);
    }

    boolean majorVersionMatch = false;
    boolean minorVersionMatch = false;
    boolean custVersionMatch = false;

    int maxCustNum = -1;
    int maxMinorNum = -1;

    int minCustNum = 2147483647;
    int minMinorNum = 2147483647;

    Transformer xform = null;

    // Only transformers with the same major version count. Minor is chosen across all of them, and
    // cust only among those with the chosen minor.
    for (int i = 0; i < numOfXForm; i++)
    {
      if (xformVersions[i][0] != argVersionInfo[0])
        continue;
      majorVersionMatch = true;

      if (xformVersions[i][1] == argVersionInfo[1]) {
        minorVersionMatch = true;
      }
      else if (xformVersions[i][1] < argVersionInfo[1]) {
        if (xformVersions[i][1] > maxMinorNum)
          maxMinorNum = xformVersions[i][1];
      }
      else if (xformVersions[i][1] < minMinorNum)
      {
        minMinorNum = xformVersions[i][1];
      }
    }

    // When no registered version shares the requested major number, the method logs an error and
    // returns null.
    if (majorVersionMatch != true) {
      Logger.getInstance().logError(
        "Could not find any transformers that match major version " +
        argVersionInfo[0] + ", " + "returning null.");
      return null;
    }

    // Worked example: request "1.2.0" with keys "1.1", "1.3.2" and "1.3.5". Minor 2 is missing, so
    // the nearest higher minor 3 is preferred over the lower 1. Among the 1.3 entries, cust 2 is
    // the nearest value above 0, giving "1.3.2".
    String versionUsed = argVersionInfo[0] + ".";
    int minorUsed = argVersionInfo[1];
    // Every major-matching entry falls into one of the three minor branches above, so minorUsed
    // always names a minor that exists.
    if (minorVersionMatch == true)
      versionUsed = versionUsed + argVersionInfo[1] + ".";
    else if (minMinorNum != 2147483647) {
      minorUsed = minMinorNum;
      versionUsed = versionUsed + minMinorNum + ".";
    }
    else if (maxMinorNum != -1) {
      minorUsed = maxMinorNum;
      versionUsed = versionUsed + maxMinorNum + ".";
    }

    for (int i = 0; i < numOfXForm; i++)
    {
      if ((xformVersions[i][0] != argVersionInfo[0]) || (xformVersions[i][1] != minorUsed))
        continue;

      if (xformVersions[i][2] == argVersionInfo[2])
        custVersionMatch = true;
      else if (xformVersions[i][2] < argVersionInfo[2]) {
        if (xformVersions[i][2] > maxCustNum)
          maxCustNum = xformVersions[i][2];
      }
      else if (xformVersions[i][2] < minCustNum)
      {
        minCustNum = xformVersions[i][2];
      }
    }

    // At least one entry has minorUsed, and each lands in one of the cust branches, so a cust
    // number is always appended.
    if (custVersionMatch == true)
      versionUsed = versionUsed + argVersionInfo[2];
    else if (minCustNum != 2147483647)
      versionUsed = versionUsed + minCustNum;
    else if (maxCustNum != -1) {
      versionUsed = versionUsed + maxCustNum;
    }

    Logger.getInstance().logDebug(
      "Transformer version used: " + versionUsed);

    xform = (Transformer)versionToXForm.get(versionUsed);

    // Registered keys such as "1.3" lack the trailing ".0", so retry without it.
    if ((xform == null) && (versionUsed.endsWith(".0")))
    {
      // Only one trailing ".0" is removed, so a request resolved to "1.0.0" tries "1.0" but never
      // "1".
      xform = (Transformer)versionToXForm.get(versionUsed.substring(0, versionUsed.length() - 2));
    }

    return xform;
  }

  /**
   * Runs the full parse on first use only; it does not check whether the file changed. An exact
   * version key is tried before the nearest-version search, and the result is null when the
   * language has no transformers.
   */
  public synchronized Transformer getTransformer(String languageVersion, MarkupLanguage markupLanguage)
  {
    if (!this.initAll) {
      try {
        initAll();
      }
      catch (SdkException ignore) {
      }
    }
    Transformer transformer = null;
    HashMap versionToXForm = (HashMap)this.markupToVersion.get(markupLanguage);

    if (versionToXForm != null) {
      transformer = (Transformer)versionToXForm.get(languageVersion);

      if (transformer == null)
      {
        transformer = findTransformer(languageVersion, markupLanguage);
      }

    }

    return transformer;
  }

  public String[] getUserAgents()
  {
    reload();

    return this.userAgents;
  }

  /**
   * Always returns an empty array; it does not consult markupToVersion.
   */
  public String[] getSupportedLanguageVersions(MarkupLanguage markupLanguage)
  {
    return new String[0];
  }

  public Element getXMLErrorPage()
  {
    reload();

    return this.errorPage;
  }

  public Element getXMLLoginPage()
  {
    reload();

    return this.loginPage;
  }

  public DeliveryContextAttribute getDeliveryContextAttribute(String name)
  {
    reload();

    return (DeliveryContextAttribute)this.deliveryContextAttrs.get(name);
  }

  /**
   * Reads and parses Style/default.css from the class path on each call; any exception gives null.
   */
  public CSSStyleSheet getCSSStyleSheet()
  {
    CSSStyleSheet cssStyleSheet = null;
    try
    {
      String stylesheetString = Util.getFileContentFromClassPath("Style/default.css");
      cssStyleSheet = CSSUtil.createStyleSheet(stylesheetString, "User Agent StyleSheet");
    }
    catch (Exception ex)
    {
      cssStyleSheet = null;
    }

    return cssStyleSheet;
  }

  /**
   * Runs only the first full parse; unlike reload, it ignores autoreload and file changes.
   */
  public synchronized String getDeviceCategoryName()
  {
    if (!this.initAll) {
      try {
        initAll();
      }
      catch (SdkException ignore) {
      }
    }
    return DeviceV2Util.getAttributeString(this, "DeviceClass");
  }

  public String getMediaType()
  {
    reload();

    return DeviceV2Util.getAttributeString(this, "Media");
  }

  public boolean isMediaType(String mediaType)
  {
    // A null argument gives false; otherwise the comparison is exact and case-sensitive.
    boolean rv = (null != mediaType) && (mediaType.equals(getMediaType()));

    return rv;
  }

  /**
   * The media feature queries all go through the lazily created adapter, which is built around
   * this device.
   */
  public int getMediaFeatureInteger(String name)
  {
    return getMediaQueriable().getMediaFeatureInteger(name);
  }

  public double getMediaFeatureLength(String name, String unit)
  {
    return getMediaQueriable().getMediaFeatureLength(name, unit);
  }

  public boolean getMediaFeatureBoolean(String name)
  {
    return getMediaQueriable().getMediaFeatureBoolean(name);
  }

  public String getMediaFeatureString(String name)
  {
    return getMediaQueriable().getMediaFeatureString(name);
  }

  public HashSet getMediaFeatureSet(String name)
  {
    return getMediaQueriable().getMediaFeatureSet(name);
  }

  public String[] getAudioFormatPreferences()
  {
    reload();

    return DeviceV2Util.getAttributeLov(this, "AudioContentTypes");
  }

  public String[] getImageFormatPreferences()
  {
    reload();

    return DeviceV2Util.getAttributeLov(this, "ImageContentTypes");
  }

  public String[] getVideoFormatPreferences()
  {
    reload();

    return DeviceV2Util.getAttributeLov(this, "VideoContentTypes");
  }

  public int getMaxDocSize()
  {
    reload();

    return DeviceV2Util.getAttributeInt(this, "MaxDocSize");
  }

  public XDeliveryContextAttribute getXDeliveryContextAttribute(String name)
  {
    reload();

    // The cast requires the stored attribute objects to implement XDeliveryContextAttribute as
    // well.
    return (XDeliveryContextAttribute)this.deliveryContextAttrs.get(name);
  }

  /**
   * Adapter that resolves media-query features to delivery-context attribute names through
   * MediaMetaData, and takes the media type from the owning device.
   */
  public class SdkMediaQueriableAdapterImpl extends MediaQueriableAdapter
  {
    public SdkMediaQueriableAdapterImpl(DeviceV2 peer)
    {
      super(peer);
    }

    public String getMatchingAttributeName(String feature)
      throws IllegalArgumentException
    {
      return MediaMetaData.getInstance().getDeliveryContextAttributeName(feature);
    }

    public String getMediaType()
    {
      // The peer is always this SdkDeviceV2, because getMediaQueriable builds the adapter with
      // this.
      SdkDeviceV2 deviceV2 = (SdkDeviceV2)getPeer();
      return deviceV2.getMediaType();
    }
  }
}
