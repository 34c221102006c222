/*
 * Annotates object elements in a rendered view with absolute URLs and with flags that say whether
 * the device can play or show the object's content type. init must run first: it stores a
 * ContextItem on the context holding the device's audio, image, video and grammar MIME types.
 * process resolves codebase, classid, data, usemap and archive, then tries to match the type
 * against those sets, rewriting the data URL for matched media and encoding it otherwise.
 * postProcess runs for the outermost object only: if nothing matched, it classifies the type by
 * prefix or known grammar list, then clears the shared state for the next object.
 */
package oracle.panama.xhtml.view.processors;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.StringTokenizer;

import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObjectProcessor extends AbstractViewProcessor {

  /**
   * Key under which init stores this processor's ContextItem on the rendering context, and under
   * which process and postProcess read it back.
   */
  public static final Class KEY = ObjectProcessor.class;
  /**
   * One shared instance serves every rendering, so per-render state lives in the ContextItem on
   * each context and not in fields; allGrammarFormats is only read after the constructor fills it.
   */
  private static ObjectProcessor instance = new ObjectProcessor();
  /**
   * Every grammar MIME type that the postProcess fallback recognises, whatever the device
   * declares.
   */
  private HashSet allGrammarFormats = new HashSet();

  /**
   * Grammar types that init seeds into every device's supported set, on top of any types the
   * device declares itself.
   */
  private static String[] grammarFormats = { "application/vnd.oracle.srgs+xml", "application/vnd.oracle.builtin+grammar" };

  public static ObjectProcessor getInstance() {
    return instance;
  }

  private ObjectProcessor() {
    allGrammarFormats.add("application/x-abnf");
    allGrammarFormats.add("application/x-gsl");
    allGrammarFormats.add("application/x-jsgf");
    allGrammarFormats.add("application/x-dtmf");
    allGrammarFormats.add("application/x-watson");
    allGrammarFormats.add("application/x-swi");
    allGrammarFormats.add("application/srgs+xml");
    allGrammarFormats.add("application/vnd.oracle.srgs+xml");
    allGrammarFormats.add("application/vnd.oracle.builtin+grammar");
  }

  /**
   * Must be called before process or postProcess, since both cast the KEY property to ContextItem
   * and dereference it without a null check.
   */
  public void init(AbstractViewRenderingContext context) throws XFormsException {
    ContextItem item = new ContextItem();
    context.setProperty(KEY, item);

    XDevice device = context.getXDevice();
    String[] audioFormats = device.getAudioFormatPreferences();
    storePreferences(audioFormats, item.audioFormats);

    String[] imageFormats = device.getImageFormatPreferences();
    storePreferences(imageFormats, item.imageFormats);
    
    String[] videoFormats = device.getVideoFormatPreferences();
    storePreferences(videoFormats, item.videoFormats);
    
    String[] gFormats = grammarFormats;
    storePreferences(gFormats, item.grammarFormats);

    // Device-declared grammar types are added alongside the two built-in ones, so the set always
    // keeps both of those.
    XDeliveryContextAttribute attr = device.getXDeliveryContextAttribute("GrammarContentTypes");
    if (attr != null) {
      String[] dgFormats = attr.getListOfString();
      storePreferences(dgFormats, item.grammarFormats);
    }
  }

  /**
   * Each entry is trimmed and cut at its first space, so " audio/wav q=0.8" is stored as
   * "audio/wav"; a null array or set is a no-op, while a null entry in the array would throw.
   */
  private void storePreferences(String[] array, HashSet set) {
    if (array == null || set == null) return;

    for (int i = 0; i < array.length; i++) {
      String pref = array[i].trim();
      // keep only the MIME type, dropping anything after the first space
      int index = pref.indexOf(' ');

      String mimeType;
      if (index > -1) {
        mimeType = pref.substring(0, index);
      } else {
        mimeType = pref;
      }
      set.add(mimeType);
    }
  }

  /**
   * annotateAbsURIs runs first because annotateSupported and annotateIaswURIs both read the
   * absolute data attribute that it writes.
   */
  public void process(AbstractViewRenderingContext context, XFormsAbstractElement source) throws XFormsException {
    XMLElement target = context.getCurrentElement();
    annotateAbsURIs(context, target);

    // When an audio, image or video type matched, the data URL was already rewritten by
    // rewriteMultimediaURL, so true tells annotateIaswURIs not to encode it again. An image with
    // adapt=false or a supported grammar returns false though already marked supported, so its
    // data URL goes through encodeURL instead.
    if (annotateSupported(context, source, target)) {
      annotateIaswURIs(context, source, target, true);
    } else {
      annotateIaswURIs(context, source, target, false);
    }
  }

  public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement source) throws XFormsException {
    ContextItem item = (ContextItem) context.getProperty(KEY);
    // Only the object recorded as topObject by annotateSupported is handled here; postProcess
    // calls for objects nested inside it do nothing.
    if (item.topObject == source) {
      if (!item.supportedAnnotated) {
        String type = source.getAttribute("type");
        if (type != null && type.length() > 0) {
          // Fallback for image types the device did not list; unlike annotateSupported, an adapt
          // value of false is not checked here, only notsize.
          if (type.startsWith("image")) {
            XMLElement target = context.getCurrentElement();
            setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "true");
            setExtraAttribute(context, target, ExtraConstants.ATTR_TYPE, "image");

            boolean adaptSize = true;
            // Scans the object's element children for a PARAM named adapt; its value notsize turns
            // off size adaptation in the URL rewrite below.
            if (((XMLNSNode)source).hasChildNodes()) {
              NodeList childNodes = ((XMLNSNode)source).getChildNodes();
              for (int i = 0; i < childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                if (child.getNodeType() != Node.ELEMENT_NODE) 
                  continue;
                String elemName = child.getLocalName();
                if (elemName.equalsIgnoreCase("PARAM")) {
                  String paramName = ((Element)child).getAttribute("name");
                  if ((paramName != null) && paramName.equalsIgnoreCase("adapt")) {
                    String paramValue = ((Element)child).getAttribute("value");
                    if ((paramValue != null) && paramValue.equalsIgnoreCase("notsize"))
                      adaptSize = false;
                  }
                }
              }
            }

            XResponse response = context.getXResponse();
            String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_DATA);
            // Each media branch passes its own code to rewriteMultimediaURL: 1 for image, 2 for
            // audio and 3 for video, the same codes annotateSupported uses.
            String iaswdata = response.rewriteMultimediaURL(context, source, target, ExtraConstants.ATTR_IASW_DATA, 1, adaptSize, absdata);
            setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_DATA, iaswdata);
          } else if (allGrammarFormats.contains(type)) {
            XMLElement target = context.getCurrentElement();
            setExtraAttribute(context, target, ExtraConstants.ATTR_TYPE, "grammar");
            // Only the two built-in grammar types count as supported; any other known grammar is
            // marked unsupported and gets a localtype read from the device's MimeMap-<type>
            // attribute, or an empty string when the device has none.
            if (type.equals("application/vnd.oracle.builtin+grammar") || type.equals("application/vnd.oracle.srgs+xml")) {
              setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "true");
            } else {
              setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "false");
              XDeliveryContextAttribute localTypeAttr = context.getXDevice().getXDeliveryContextAttribute("MimeMap-" + type);
              String localType = "";
              if (localTypeAttr != null) {
                localType = localTypeAttr.getString();
              } 
              setExtraAttribute(context, target, "localtype", localType);
            } 
          } else if (type.startsWith("audio")) {
            XMLElement target = context.getCurrentElement();
            setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "true");
            setExtraAttribute(context, target, ExtraConstants.ATTR_TYPE, "audio");

            XResponse response = context.getXResponse();
            String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_DATA);
            boolean adaptSize = true;
            String iaswdata = response.rewriteMultimediaURL(context, source, target, ExtraConstants.ATTR_IASW_DATA, 2, adaptSize, absdata);
            setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_DATA, iaswdata);
          } else if (type.startsWith("video")) {
            XMLElement target = context.getCurrentElement();
            setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "true");
            setExtraAttribute(context, target, ExtraConstants.ATTR_TYPE, "video");

            XResponse response = context.getXResponse();
            String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_DATA);
            boolean adaptSize = true;
            String iaswdata = response.rewriteMultimediaURL(context, source, target, ExtraConstants.ATTR_IASW_DATA, 3, adaptSize, absdata);
            setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_DATA, iaswdata);
          } else {
            XMLElement target = context.getCurrentElement();
            setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "false");
          }
        }
      }

      // Reset so the next top-level object starts with no topObject and no match; this happens
      // even when the type was missing or empty.
      item.topObject = null;
      item.supportedAnnotated = false;
    }
  }

  public void destroy(AbstractViewRenderingContext context) throws XFormsException {
  }

  /**
   * Checks the type against the audio, image, video and grammar sets in that order, and the first
   * match wins; returns true only when the data URL was already rewritten here.
   */
  private boolean annotateSupported(AbstractViewRenderingContext context, XFormsAbstractElement source, XMLElement target) {
    ContextItem item = (ContextItem) context.getProperty(KEY);
    // The first object processed becomes topObject; objects met before its postProcess leave it
    // unchanged.
    if (item.topObject == null) {
      item.topObject = source;
    }

    // Once any object under the current top object has been marked, later ones are not checked
    // again.
    if (!item.supportedAnnotated) {
      String type = source.getAttribute("type");
      if (type != null && type.length() > 0) {
        if (item.audioFormats.contains(type)) {
          setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "true");
          setExtraAttribute(context, target, ExtraConstants.ATTR_TYPE, "audio");
          item.supportedAnnotated = true;

          XResponse response = context.getXResponse();
          String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_DATA);
          boolean adaptSize = true;
          String iaswdata = response.rewriteMultimediaURL(context, source, target, ExtraConstants.ATTR_IASW_DATA, 2, adaptSize, absdata);
          setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_DATA, iaswdata);
          return true;
        }
        if (item.imageFormats.contains(type)) {
          setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "true");
          setExtraAttribute(context, target, ExtraConstants.ATTR_TYPE, "image");
          item.supportedAnnotated = true;

          // Same adapt PARAM scan as in postProcess, except that adapt=false is also honoured
          // here.
          boolean adaptSize = true;
          if (((XMLNSNode)source).hasChildNodes()) {
            NodeList childNodes = ((XMLNSNode)source).getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
              Node child = childNodes.item(i);
              if (child.getNodeType() != Node.ELEMENT_NODE) 
                continue;
              String elemName = child.getLocalName();
              if (elemName.equalsIgnoreCase("PARAM")) {
                String paramName = ((Element)child).getAttribute("name");
                if ((paramName != null) && paramName.equalsIgnoreCase("adapt")) {
                  String paramValue = ((Element)child).getAttribute("value");
                  // Returns false after supported, type and supportedAnnotated are already set, so
                  // no rewrite is done here and process encodes the data URL instead.
                  if ((paramValue != null) && paramValue.equalsIgnoreCase("false"))
                    return false;
                  if ((paramValue != null) && paramValue.equalsIgnoreCase("notsize"))
                    adaptSize = false;
                }
              } 
            } 
          }

          XResponse response = context.getXResponse();
          String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_DATA);
          String iaswdata = response.rewriteMultimediaURL(context, source, target, ExtraConstants.ATTR_IASW_DATA, 1, adaptSize, absdata);
          setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_DATA, iaswdata);
          return true;
        }
        if (item.videoFormats.contains(type)) {
          setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "true");
          setExtraAttribute(context, target, ExtraConstants.ATTR_TYPE, "video");
          item.supportedAnnotated = true;

          XResponse response = context.getXResponse();
          String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_DATA);
          boolean adaptSize = true;
          String iaswdata = response.rewriteMultimediaURL(context, source, target, ExtraConstants.ATTR_IASW_DATA, 3, adaptSize, absdata);
          setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_DATA, iaswdata);
          return true;
        }
        if (item.grammarFormats.contains(type)) {
          setExtraAttribute(context, target, ExtraConstants.ATTR_SUPPORTED, "true");
          setExtraAttribute(context, target, ExtraConstants.ATTR_TYPE, "grammar");
          // The two built-in grammar types need no localtype; any device-declared type is mapped
          // through its MimeMap-<type> attribute, with an empty string when absent.
          if (!type.equals("application/vnd.oracle.builtin+grammar") && !type.equals("application/vnd.oracle.srgs+xml")) {
            XDeliveryContextAttribute localTypeAttr = context.getXDevice().getXDeliveryContextAttribute("MimeMap-" + type);
            String localType = "";
            if (localTypeAttr != null) {
              localType = localTypeAttr.getString();
            }
            setExtraAttribute(context, target, "localtype", localType);
          }
          item.supportedAnnotated = true;
          // Returns false so that process sends this grammar's data URL through encodeURL.
          return false;
        }
      }
    }
    return false;
  }

  /**
   * The codebase is resolved first because classid, data, usemap and archive are all resolved
   * against it.
   */
  private void annotateAbsURIs(AbstractViewRenderingContext context, XMLElement target) throws XFormsException {
    URL codebase = annotateCodeBase(context, target);
    AbsHrefProcessor.annotateAbsURI(context, target, codebase, "classid");
    AbsHrefProcessor.annotateAbsURI(context, target, codebase, "data");
    AbsHrefProcessor.annotateAbsURI(context, target, codebase, "usemap");
    annotateAbsArchive(context, target, codebase);
  }

  /**
   * A codebase containing a colon is parsed as an absolute URL; any other value is resolved
   * against the xml:base property, so ".../app/page.xml" with codebase "lib/" gives
   * ".../app/lib/". A malformed result is rethrown as XFormsException.
   */
  private URL annotateCodeBase(AbstractViewRenderingContext context, XMLElement target) throws XFormsException {
    URL codebaseURL;
    String codebase = target.getAttribute("codebase");
    // With no codebase the xml:base URL is used unchanged; toExternalForm below needs that
    // property to hold a URL.
    if (codebase == null || codebase.length() == 0) {
      URL base = (URL) context.getProperty("xml:base");
      codebaseURL = base;
    } else {
      if (codebase.indexOf(':') > -1) {
        try {
          codebaseURL = new URL(codebase);
        } catch (MalformedURLException ex) {
          throw new XFormsException(ex.getLocalizedMessage());
        }
      } else {
        URL base = (URL) context.getProperty("xml:base");
        try {
          codebaseURL = new URL(base, codebase);
        } catch (MalformedURLException ex) {
          throw new XFormsException(ex.getLocalizedMessage());
        }
      }
    }

    String abscodebase = codebaseURL.toExternalForm();
    // In-place mode overwrites the codebase attribute itself; otherwise the original stays and the
    // absolute form goes into an extra attribute.
    if (!context.getInPlaceURLAnnotation()) {
      setExtraAttribute(context, target, ExtraConstants.ATTR_ABS_CODEBASE, abscodebase);
    } else {
      ViewUtil.setAttribute(context, target, "codebase", abscodebase);
    }
    return codebaseURL;
  }

  /**
   * The archive attribute is a whitespace-separated list; tokens with a colon are kept as they
   * are, the rest are resolved against the codebase, so "a.jar lib/b.jar" under ".../app/" becomes
   * ".../app/a.jar .../app/lib/b.jar".
   */
  private void annotateAbsArchive(AbstractViewRenderingContext context, XMLElement target, URL base) throws XFormsException {
    String archive = target.getAttribute("archive");
    if (archive == null || archive.length() <= 0) 
      return;

    StringTokenizer st = new StringTokenizer(archive);
    StringBuffer buff = new StringBuffer();
    while (st.hasMoreTokens()) {
      String uri = st.nextToken();
      String absuri;
      if (uri.indexOf(':') > -1) {
        absuri = uri;
      } else {
        URL absURI;
        try {
          absURI = new URL(base, uri);
        } catch (MalformedURLException ex) {
          throw new XFormsException(ex.getLocalizedMessage());
        }
        absuri = absURI.toExternalForm();
      }
      // A single space goes between tokens only, so runs of whitespace in the input collapse and
      // nothing leads or trails.
      if (buff.length() > 0) {
        buff.append(" ");
      }
      buff.append(absuri);
    }
    String absarchive = buff.toString();
    // Written either in place or as an extra attribute, following the same switch as the codebase.
    if (!context.getInPlaceURLAnnotation()) {
      setExtraAttribute(context, target, ExtraConstants.ATTR_ABS_ARCHIVE, absarchive);
    } else {
      ViewUtil.setAttribute(context, target, "archive", absarchive);
    }
  }

  /**
   * Copies the absolute classid, usemap and archive values unchanged into their iasw attributes;
   * only the data URL is transformed, and only when chosen is false.
   */
  private void annotateIaswURIs(AbstractViewRenderingContext context, XFormsAbstractElement source, XMLElement target, boolean chosen) throws XFormsException {
    String absclassid = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_CLASSID);
    if (absclassid != null && absclassid.length() > 0) {
      String iaswclassid = absclassid;
      setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_CLASSID, iaswclassid);
    }

    String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_DATA);
    // When chosen is true the data URL was already rewritten by rewriteMultimediaURL, so encoding
    // it again is skipped.
    if (absdata != null && absdata.length() > 0 && !chosen) {
      XResponse response = context.getXResponse();
      String iaswdata = response.encodeURL(context, source, target, ExtraConstants.ATTR_IASW_DATA, absdata);
      setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_DATA, iaswdata);
    }

    String absusemap = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_USEMAP);
    if (absusemap != null && absusemap.length() > 0) {
      String iaswusemap = absusemap;
      setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_USEMAP, iaswusemap);
    }

    annotateIaswArchive(context, target);
  }

  /**
   * Copies the absolute archive list to its iasw attribute unchanged; nothing is written when
   * annotateAbsArchive produced no list.
   */
  private void annotateIaswArchive(AbstractViewRenderingContext context, Element element) throws XFormsException {
    String absarchive = element.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_ARCHIVE);
    if (absarchive == null || absarchive.length() <= 0) 
      return;

    String iaswarchive = absarchive;
    setExtraAttribute(context, element, ExtraConstants.ATTR_IASW_ARCHIVE, iaswarchive);
  }

  /**
   * Per-context state stored under KEY: the format sets hold bare MIME types filled by init, while
   * topObject and supportedAnnotated tie process and postProcess together for the outermost
   * object.
   */
  public static class ContextItem {
    public HashSet audioFormats = new HashSet();
    public HashSet imageFormats = new HashSet();
    public HashSet videoFormats = new HashSet();
    public HashSet grammarFormats = new HashSet();
    public Element topObject;
    public boolean supportedAnnotated;
  }
}
