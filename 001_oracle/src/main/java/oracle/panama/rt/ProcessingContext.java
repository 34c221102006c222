package oracle.panama.rt;

import oracle.xml.xforms.doc.XFormsDocument;

import org.w3c.dom.Element;

/**
 * Stores variables that take part in the processing of a request & response -
 * creates a service under certain logical environment and transforms the
 * service into device format.
 * See also {@link oracle.panama.rt.ResultType}.
 *
 */
public interface ProcessingContext extends ProcessingContextParameterNames {
    /** Returns the version of the MarkupML. */
    public String getMarkupLanguageVersion();


    /** Returns the version of the SR.dtd. */
    public String getSRDTDVersion();

    /**
     * Returns Element Service Request. Can be used for working with more
     * advanced Service Requests, e.g. Model-UI Service Requests.
     */
    public Element getElement();


    /**
     * Returns a SimpleResult object.
     */
    public Element getSimpleResult();

    /**
     * Sets the SimpleResult element.
     *
     * @param simpleResult a SimpleResult element
     */
    public void setSimpleResult(Element simpleResult);

    /**
     * Gets the length of the xml document in bytes.
     *
     * @return the length of the xml document
     */
    public int getDeviceResultLength();

    /**
     * Gets the type of the device result.
     *
     * @return the type of the device result
     */
    public String getDeviceResultType();


    /**
     * Returns Device dependent markup character array.
     * Inheritors may collect the xml document from different sources.
     * Use only for characers data; see also
     * {@link  #getBinaryDeviceResult()}
     *
     * @return result in character form
     */
    public String getDeviceResult();

    /**
     * Sets Device dependent markup character array.
     * Inheritors may collect the xml document from different sources.
     *
     * @param result a character array to add to the document
     */
    public void setDeviceResult(String result);

    /**
     * Sets Device dependent markup character array.
     *
     * @param result     String containing device dependent markup
     * @param resultType Type of the markup
     * @param bodyLength Length of the body
     */
    public void setDeviceResult(String result, String resultType, int bodyLength);

    /**
     * Sets binary device result.
     *
     * @param result     Byte array
     * @param resultType Type of the body
     * @param bodyLength Length of the body
     */
    public void setDeviceResult(byte[] result, String resultType, int bodyLength);

    /**
     * Gets binary device result.
     * If the result can be represented by a binary array
     * which is smaller than the char array then the value
     * should be set at getResultSet time.
     * It is an optional accessor for better memory efficiency.
     * Use it only in case getDeviceResultType() has this
     * value set.
     *
     *
     * @return result in byte array form
     */
    public byte[] getBinaryDeviceResult();

    /** Shortcuts ==================================================* */
    /**
     * Get XHTMLResult.
     */
    public Element getXHTMLResult();

    /**
     *
     * Sets the MPResult element.
     *
     * @param elemMarkupML an MarkupML element
     */
    public void setMPResult(Element elemMarkupML);

    /**
     * Get MPResult.
     */
    public Element getMPResult();

    /**
     *
     * Sets a XHTML result on the Result element.
     *
     * @param elemXHTML an XHTML element
     */
    public void setXHTMLResult(Element elemXHTML);

    /**
     * Get XADResult.
     */
    public Element getXADResult();

    /**
     *
     * Sets an XAD element on the XADResult element.
     *
     * @param elemXAD an XAD element
     */
    public void setXADResult(Element elemXAD);

    /**
     * Get XFXCResult.
     */
    public Element getXFXCResult();

    /**
     *
     * Sets a XFXC result on the Result element.
     *
     * @param xfxc an XFXC element
     */
    public void setXFXCResult(Element xfxc);

    /**
     *
     * Returns an XFormsDocument holding the XForms request.
     *
     * @return XFormsDocument for this XForms request
     */
    public XFormsDocument getRequestedXFormsDocument();

    /**
     *
     * Returns XFDocument of the ServiceProcessor's response.
     * Returns the xforms response document that came as a response
     * of the initial request.
     *
     * @return the XForms dcoument within the response; null if none
     */
    public XFormsDocument getRespondedXFormsDocument();


}
