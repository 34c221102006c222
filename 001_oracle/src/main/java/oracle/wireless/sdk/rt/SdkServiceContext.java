package oracle.wireless.sdk.rt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;

import oracle.panama.model.MarkupLanguage;
import oracle.panama.rt.ProcessingContext;
import oracle.panama.rt.ResultType;
import oracle.panama.rt.common.AbstractProcessingContext;
import oracle.panama.xhtml.Util;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.SdkResponseWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;
import oracle.wireless.sdk.util.Logger;
import oracle.wireless.sdk.util.XML;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Sdk Service Context class 
 */
public class SdkServiceContext extends AbstractProcessingContext
             implements ProcessingContext{
  

  
  // Members describing the "Result" portion of the DCR 
  private SdkRequestWrapper  m_request; 
  private SdkResponseWrapper m_response; 
  private Document           m_xmlDocument;
  private Element            m_xmlServiceContext; 
  private Element            m_xmlResult; 
  private Element            m_resultElement;
  private Element            m_xhtmlResult; 
  private Element            m_xhtmlMPResult;
  private Element            m_xadResult;
  private Element            m_xfxcResult;
  private String             m_version;
  private ResultType         m_resultType; 
  private MarkupLanguage     m_markupLanguage;
  private boolean m_expectXFormsInstanceDataOnly = false;
  private boolean m_hasNewXFormsDocument = false;
  private ResultProcessor m_resultProcessor;

  private byte[] binaryDeviceResult;
  private String deviceResult;
  private int    deviceResultLength;
  private String deviceResultType;
  private boolean filterMode;
  private URL baseURL;
  private String refererURL;
  private String xhtmlDocumentURL;
  private boolean anyResultPresent;
  private boolean processingResult;
  private PrintWriter     logWriter;
  private StringWriter    logMsg;

  /**
   * Everything written to getLogWriter() builds up in logMsg for the life of this context, and
   * getLogMsg() returns all of it.
   */
  public SdkServiceContext(SdkRequestWrapper request, SdkResponseWrapper response){

    m_request      = request; 
    m_response     = response;
    processingResult = false;

    logMsg = new StringWriter();
    logWriter = new PrintWriter(logMsg);
  }
 
  
  /**
   * Sets the simple result from the result data provided.
   *
   * @param data a string representing the XML data for
   *             a simple result.
   *
   */
  protected void setSimpleResult(String data) throws Exception {
  
    Logger.getInstance().logInfo(m_request, "Type is SimpleResult");

    // Builds the ServiceRequest skeleton before parsing, so it exists even if parsing fails. The
    // Element overload calls this again, which is harmless because the method only builds once.
    createServiceRequestDocument();

    try {
        // Any failure, whether in parsing or in the tag and null checks of the Element overload,
        // reaches the caller wrapped in an SdkException.
        XFormsAbstractElement result = Util.parseResult(data, false, false, 
                                         Logger.getInstance().getLogWriter()); 

        // Set the result
        setSimpleResult(result);
   
    } catch (Exception ex) {
      throw new SdkException(ex);
    }
  }

  /**
   * Sets the XHTML result from the result data provided.
   *
   * @param data a string representing the XML data for
   *             XHTML.
   *
   */
  protected void setXHTMLResult(String data) throws Exception{
      
    Logger.getInstance().logInfo(m_request, "Type is XHTML");

    try {
      XFormsAbstractElement result = Util.parseResult(data, false, false,
                                       Logger.getInstance().getLogWriter()); 

      // Set the result
      setXHTMLResult(result);

    } catch (Exception ex) {
      throw new SdkException(ex);
    }
  }
    
  /**
   * Sets the XHTML-MP result from the result data provided.
   *
   * @param data a string representing the XML data for
   *             XHTML.
   *
   */
  protected void setMPResult(String data) throws Exception{
    
    Logger.getInstance().logInfo(m_request, "Type is XHTML Mobile Profile");
    
    try {
      XFormsAbstractElement result = Util.parseResult(data, false, false,
                                       Logger.getInstance().getLogWriter());

      // Set the result
      setMPResult(result);

    } catch (Exception ex) {
      throw new SdkException(ex);
    }
  }

  /**
   * Sets the XADResult from the result data provided.
   *
   * @param data a string representing the XML data for
   *             XAD.
   *
   */
  protected void setXADResult(String data) throws Exception{

    Logger.getInstance().logInfo(m_request, "Type is XAD");

    try {
      XFormsAbstractElement result = Util.parseResult(data, false, false,
                                       Logger.getInstance().getLogWriter());

      // Set the result
      setXADResult(result);

    } catch (Exception ex) {
      throw new SdkException(ex);
    }
  }

  /**
   * Sets the XFormsforClient result from the result data provided.
   *
   * @param data a string representing the XML data for
   *             XFXC.
   *
   */
  protected void setXFXCResult(String data) throws Exception{

    Logger.getInstance().logInfo(m_request, "Type is XForms for XClient");

    try {
      XFormsAbstractElement result = Util.parseResult(data, false, false,
                                       Logger.getInstance().getLogWriter());

      // Set the result
      setXFXCResult(result);

    } catch (Exception ex) {
      throw new SdkException(ex);
    }

  }

  /**
   * Sets the native text result.
   *
   * @param result the result to be rendered at the browser.
   */
  protected void setNativeTextResult(String result) throws Exception {
    Logger.getInstance().logInfo(m_request, "Type is simple text"); 
    // Only the result, result type and processor are set here.
    this.deviceResult = result;
    m_resultType = ResultType.DEVICE_ML; 
    setAnyResultPresent(true);
    m_resultProcessor = NativeTextResultProcessor.getInstance();
  }


  protected void setNativeBinaryResult(byte[] result) throws Exception {
    Logger.getInstance().logInfo(m_request, "Type is binary"); 
    this.binaryDeviceResult = result;
    m_resultType = ResultType.BINARY; 
    setAnyResultPresent(true);
    m_resultProcessor = NativeBinaryResultProcessor.getInstance();
  }

  
  public SdkRequestWrapper getRequest() {
    return m_request;
  }

  public SdkResponseWrapper getResponse() {
    return m_response;
  }
  
  public ResultType getResultType() {
    return m_resultType;
  }
  
  public String getResultVersion() {
    return m_version;
  }

  public Element toXML() {
    return m_xmlServiceContext;
  }

  public ResultProcessor getResultProcessor(){
    return m_resultProcessor;
  }

  /**
   * Accepts only an element whose tag is SimpleResult. The element is imported into m_xmlDocument
   * so it can sit under the Result element.
   */
  public void setSimpleResult(Element result) { 
  
    createServiceRequestDocument();

    // The null check runs after the skeleton document is built, so that document exists even when
    // this throws.
    if (result == null)
      throw new IllegalArgumentException("result == null");

    String tagName = result.getTagName();
    
    if (!"SimpleResult".equals(tagName))
      throw new SdkException("Invalid tag: "+tagName);

    Element resultEl = (Element) XML.importNode(m_xmlDocument, result, true);

    // A second call replaces the element imported earlier instead of adding a sibling. Result then
    // holds Arguments plus at most one SimpleResult.
    if (m_resultElement != null)
      XML.replaceChild(m_xmlResult, resultEl, m_resultElement);
    else
      XML.appendChild(m_xmlResult, resultEl); 

    m_resultType     = ResultType.SIMPLE; 
    m_markupLanguage = MarkupLanguage.MOBILE_XML;
    setAnyResultPresent(true);
    m_resultProcessor = SimpleResultProcessor.getInstance();
    m_resultElement = resultEl;
    // The DTD version is read from the caller's own owner document, not from m_xmlDocument.
    m_version =  Util.getDTDVersion(result.getOwnerDocument());

    Logger.getInstance().logInfo(m_request, "XML content info - " +
                                            "Type: SimpleResult, " +
                                            "version: " + m_version);

  }
  
  public final Element getXHTMLResult() {
    return m_xhtmlResult;
  }

  /**
   * Returns the current result.
   *
   * @return Element which is the last result element
   *         generated by the application for the current
   *         Service Request.
   */
  public final Element getXADResult() {
    return m_xadResult;
  }

  /**
   * Returns the current XForms for XClient result.
   *
   * @return Element which is the last result element
   *         generated by the application for the current
   *         Service Request.
   */
  public final Element getXFXCResult() {
    return m_xfxcResult;
  }

  public final Element getMPResult() {
      return m_xhtmlMPResult;
  }
  
  /**
   * An XHTML result takes precedence over an XHTML-MP one. Returns null when neither is set or
   * when the owner document is not an XFormsDocument.
   */
  public final XFormsDocument getXFormsDocument() {
    XFormsDocument xforms = null;
    if(m_xhtmlResult != null) {
      Document doc = m_xhtmlResult.getOwnerDocument();
      if(doc instanceof XFormsDocument)
        xforms = (XFormsDocument) doc;
    }
    else if(m_xhtmlMPResult != null) {
      Document doc = m_xhtmlMPResult.getOwnerDocument();
      if(doc instanceof XFormsDocument)
        xforms = (XFormsDocument) doc;
    }

    return xforms;
  }
  
  
  /**
   * Result setters do not clear the fields of other result kinds. If setMPResult is called after
   * this, m_xhtmlResult stays set and is still checked first by getXFormsDocument.
   */
  public void setXHTMLResult(Element result){

    m_resultType = ResultType.XHTML;
    m_markupLanguage = MarkupLanguage.XHTML_PLUS_MOBILE_XML;
    setAnyResultPresent(true);
    m_resultProcessor = XHTMLResultProcessor.getInstance();
    m_xhtmlResult = result; 

    try {
      // A failure to detect the version falls back to a fixed default instead of failing the
      // request.
      m_version = Util.getXHTMLVersion(result);
    } catch(Exception ex) {
      m_version = "0.9.0"; 
    }

    Logger.getInstance().logInfo(m_request, "XML content info - " +
                                            "Type: XHTML, " +
                                            "version: " + m_version);
    // Of the result setters, only the XHTML one flags a new XForms document.
    setHasNewXFormsDocument(true);

  }

  public void setMPResult(Element result){
      
    m_resultType = ResultType.XHTMLMP;
    m_markupLanguage = MarkupLanguage.XHTML_MOBILE_PROFILE;
    m_resultProcessor = MPResultProcessor.getInstance();
    m_xhtmlMPResult = result; 
   
    setAnyResultPresent(true);

    try {
        // A failure to detect the version falls back to a fixed default.
        m_version = Util.getMPVersion(result);
    } catch(Exception ex) {
        m_version = "1.0"; 
    }
    
    Logger.getInstance().logInfo(m_request, "XML content info - " +
                                            "Type: XHTML MP, " +
                                            "version: " + m_version);
  }

  public void setXADResult(Element result){
    m_resultType = ResultType.XAD;
    m_markupLanguage = MarkupLanguage.XHTML_MOBILE_PROFILE;
    setAnyResultPresent(true);
    m_resultProcessor = XADResultProcessor.getInstance();
    m_xadResult = result;
    // XAD and XFXC results carry no version, so getMarkupLanguageVersion() returns null for them.
    m_version = null;

    Logger.getInstance().logInfo(m_request, "XML content info - " +
                                            "Type: XAD");
  }

  public void setXFXCResult(Element result){
    m_resultType = ResultType.XFXC;
    m_markupLanguage = MarkupLanguage.XHTML_MOBILE_PROFILE;
    setAnyResultPresent(true);
    m_resultProcessor = XFXCResultProcessor.getInstance();
    m_xfxcResult = result;
    m_version = null;

    Logger.getInstance().logInfo(m_request, "XML content info - " +
                                            "Type: XFXC");
  }
 
  public Element getResultElement() {
    return m_resultElement;
  }

  /**
   * Builds ServiceRequest/Result/Arguments/Inputs once per context. A non-null m_xmlResult marks
   * it as built, so later calls change nothing.
   */
  public void createServiceRequestDocument(){
    
    if (m_xmlResult == null){
      
      m_xmlDocument    = XML.makeDocument();
      m_xmlServiceContext = m_xmlDocument.createElement("ServiceRequest");
      m_xmlDocument.appendChild(m_xmlServiceContext);

      m_xmlResult      = m_xmlDocument.createElement("Result");
      
      m_xmlServiceContext.appendChild(m_xmlResult);
    
      addResultArguments();

    }    
       
  }
  
  /**
   * addResultArguments
   */
  private void addResultArguments(){
    
    // Arguments is appended before any result element, so it always comes first under Result.
    Element arguments = m_xmlDocument.createElement("Arguments");
    m_xmlResult.appendChild(arguments);
    
    Element inputs    = m_xmlDocument.createElement("Inputs");
    arguments.appendChild(inputs);
    
    // Inputs are filled in this order: system parameters, application parameters, device info,
    // headers. A name that occurs twice gives two elements; the first is not overwritten.
    addParameters(inputs);
    addDeviceInfo(inputs);
    addHeaders(inputs);
    
  }
  
  /**
   * addParameters
   */
  private void addParameters(Element inputs){
    
    // Parameter names become element names, so each must be a valid XML name or createElement
    // throws a DOMException.
    for(Enumeration parameterNames = m_request.getParameterNames(ParameterType.SYSTEM);
          parameterNames.hasMoreElements();){
      
      String name  = (String) parameterNames.nextElement();
      String value = m_request.getParameter(name);
      
      appendChild(inputs, name, value);
    }
    
    for(Enumeration parameterNames = m_request.getParameterNames(ParameterType.APPLICATION);
          parameterNames.hasMoreElements();){
      
      String name  = (String) parameterNames.nextElement();
      String value = m_request.getParameter(name);
      
      appendChild(inputs, name, value);
    }
    
  }
  /**
   * addDeviceInfo
   */
  private void addDeviceInfo(Element inputs){
    
    // Retrieve session object
    SdkSession session = m_request.getSdkSession();
    
    // Retrieve device object
    SdkDeviceV2 device = session.getDevice();
   
    // Needs a session with a device set; a null session or device throws a NullPointerException
    // here.
    appendChild(inputs,"_LOGICAL_DEVICE",  device.getName());
    
    appendChild(inputs,"_ScreenColumns",  device.getScreenColumns());
    
    appendChild(inputs,"_ScreenRows",     device.getScreenRows());
    
    appendChild(inputs,"_ScreenWidth",    device.getScreenWidth());
    
    appendChild(inputs,"_ScreenHeight",   device.getScreenHeight());
    
  }
  
  /**
   * addHeaders
   */
  private void addHeaders(Element inputs){
    
    // Header names are also used as element names and need to be valid XML names.
    for (Enumeration headerNames = m_request.getHeaderNames();headerNames.hasMoreElements();){
      
      String name  = (String) headerNames.nextElement();
      String value = m_request.getHeader(name);
      
      appendChild(inputs, name, value);     
    }
    
  }
  
  /**
   * Stores ints as decimal text, for example 128 becomes "128".
   */
  private void appendChild(Element parent, String name, int value){
    
    String stringValue = Integer.toString(value);
    appendChild(parent, name, stringValue);
    
  }
  
  private void appendChild(Element parent, String name, String value){

    Element el = m_xmlDocument.createElement(name);
    parent.appendChild(el);
    
    // A null value gives an empty element that is still present.
    if (value != null){
      
      Text text = XML.makeText(el, value);
      el.appendChild(text);
    }    
  }
  
  public void setExpectXFormsInstanceDataOnly(boolean value) {
    m_expectXFormsInstanceDataOnly = value;
  }
  
  public boolean isExpectXFormsInstanceDataOnly() {
    return m_expectXFormsInstanceDataOnly;
  }
  
  public void setHasNewXFormsDocument(boolean value) {
    m_hasNewXFormsDocument = value;
  }
  
  public boolean hasNewXFormsDocument() {
    return m_hasNewXFormsDocument;
  }
  
  public String getMarkupLanguageVersion(){
    return m_version;
  }

  public MarkupLanguage getMarkupLanguage(){
    return m_markupLanguage;
  }
  

  public String getSRDTDVersion(){
    return getMarkupLanguageVersion();
  }


  public Element getElement(){
    return m_resultElement;
  }

  public Element getSimpleResult(){
    return m_resultElement; 
  }
 
  /**
   * Returns the length of the last device result created by the application.
   * Only valid for device result for which length has been set explicitly.
   *
   * @return the length of the last device result.
   *         Only valid for DEVICE_ML results. 
   *         Returns 0 if the device result length hasn't been set. 
   *         <p>              
   */

  public int getDeviceResultLength(){
    // Only the three-argument setDeviceResult overloads set this; otherwise it is 0.
    return deviceResultLength;
  }

  /**
   * Returns the type of the last device result created by the application.
   * Only valid for device result for which content type has been set explicitly.
   *
   * @return the type of the last device result.
   *         Only valid for DEVICE_ML results. 
   *         Returns null if the device result type hasn't been set. 
   *         <p>              
   */
  public String getDeviceResultType(){
    return deviceResultType;
  }

  /**
   * Returns the last (String) device result created by the application.
   *
   * @return the last (String) device result.
   *         Only valid for DEVICE_ML results.
   *         <p>
   */

  public String getDeviceResult(){
    return deviceResult;
  }

  /**
   * Sets the device result to be transcoded to the device and
   * returned to the client.
   * Only valid if the current DCR's resultType is DEVICE_ML.
   *
   * @param result the result to be rendered at the browser.
   */

  public void setDeviceResult(String result) {
    // Leaves any content type and length set by an earlier call unchanged.
    this.deviceResult = result;
    setAnyResultPresent(true);
    m_resultProcessor = NativeTextResultProcessor.getInstance();
  }

  /**
   * Sets the device result XML to be transcoded to the device
   * and returned to the client.
   * Only valid if the current DCR's resultType is DEVICE_ML.
   *
   * @param result      the result to be rendered at the browser.
   * @param contentType the content type for the result
   * @param length      the length of the result
   */


  public void setDeviceResult(String result, String contentType, int length) {
    this.deviceResult = result;
    this.deviceResultType = contentType;
    this.deviceResultLength = length;
    setAnyResultPresent(true);
    m_resultProcessor = NativeTextResultProcessor.getInstance();
  }
    
  /**
   * Sets the device result to be transcoded to the device and
   * returned to the client.
   * Only valid if the current DCR's resultType is DEVICE_ML.
   *
   * @param result      the result to be rendered at the browser.
   * @param contentType the content type for the result
   * @param length      the length of the result
   */

  public void setDeviceResult(byte[] result, String contentType, int length) {
    // Keeps the caller's array itself, so later changes to that array show up in
    // getBinaryDeviceResult().
    this.binaryDeviceResult = result;
    this.deviceResultType = contentType;
    this.deviceResultLength = length;
    setAnyResultPresent(true);
    m_resultProcessor = NativeBinaryResultProcessor.getInstance();
  }


  /**
   * Returns the last (binary) device result created by the application.
   *
   * @return the last (binary) device result.
   *         Only valid for BINARY results.
   *         <p>
   */

  public byte[] getBinaryDeviceResult(){
    return binaryDeviceResult;
  }



  public XFormsDocument getRequestedXFormsDocument(){
    return m_request.getXFormsDocument();
  }

  
  /**
   * Same lookup as getXFormsDocument(): XHTML first, then XHTML-MP.
   */
  public XFormsDocument getRespondedXFormsDocument(){
    
    XFormsDocument result = null;
    if(m_xhtmlResult != null){
      Document doc = m_xhtmlResult.getOwnerDocument();
      if(doc instanceof XFormsDocument)
        result = (XFormsDocument)doc;
    } else if(m_xhtmlMPResult != null) {
      Document doc = m_xhtmlMPResult.getOwnerDocument();
      if(doc instanceof XFormsDocument)
        result = (XFormsDocument)doc;     
    }    
    return result;
  }
  
  /**
   * Returns whether the application server is currently in filter mode.
   * <br>
   * When application server is in filter mode an xhtml document is input
   * and expected to output.
   * 
   * @return true if the application server is in filter mode. 
   */
  public boolean isFilterMode() {
    return filterMode;
  }       
  
  /**
   * Called by the run-time to set the mode of the application server.
   * <br>
   * When application server is in filter mode an xhtml document is input
   * and expected to output.
   * 
   * @param filterMode set true if the application server is in filter mode.
   */ 
  public void setFilterMode(boolean filterMode) {
    this.filterMode = filterMode;
    Logger.getInstance().logRT(m_request, "setFilterMode: " + filterMode);
  }   

  /**
   * Returns the base URL for the current document. 
   *<p>
   * This will be a file or http address depending upon
   * the base url of the input document.
   * </p>
   * @return the base URL for the current document.
   */
  public URL getBaseURL() {
    
    URL result = null;
    
    result = baseURL;
    
    // An explicit base URL wins. Otherwise the URL is looked up in the session by the XForms
    // document's id, and the result is null if neither source gives one.
    if(baseURL == null) {
      // Try to get it in another way.
      XFormsDocument docIn = getXFormsDocument();
      if(docIn != null) {
        String         docID = docIn.getDocumentId();
        result = getSdkSession().getXFormsBaseURL(docID);
      }
    }
    
    
    return result;
  }
  
  /**
   * Sets the base URL for the current XHTML document. 
   *<p>
   * This will be a file or http address depending upon
   * the base url of the input document.
   * </p>
   * @param baseURL the base URL for the XHTML document.
   */  
  public void setBaseURL(URL baseURL) {
    this.baseURL = baseURL;
  }

  public String getXhtmlDocumentURL() {
    return xhtmlDocumentURL;
  }
  
  public void setXhtmlDocumentURL(String xhtmlDocumentURL) {
    this.xhtmlDocumentURL = xhtmlDocumentURL;
  }  

  public boolean isProcessingResult(){
    return processingResult;
  }

  public void setProcessingResult(boolean value){
    this.processingResult = value;
  }

  /*
   * return true if resultType is set (after application.handleRequest)
   */
  public boolean isAnyResultPresent(){
    return anyResultPresent; 
  }

  /**
   * The result setters set this to true; nothing in this class sets it back to false except a call
   * to this method.
   */
  public void setAnyResultPresent(boolean value){
    anyResultPresent = value;
  }

  public PrintWriter getLogWriter(){
    return logWriter; 
  }
  /*
   * return the messages coming from the managed engine
   */
  public String getLogMsg(){
    return logMsg.toString();
  }

  /**
   * Returns the session for the current request.  Use this method to retrieve
   * the device for the session.
   */
  public SdkSession getSdkSession() {
    return m_request.getSdkSession();
  }

  public String getRefererURL() {
    return refererURL;
  }
  
  public void setRefererURL(String refererURL) {
    this.refererURL = refererURL;
  } 
}
