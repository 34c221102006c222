package oracle.panama.rt.common;

import oracle.panama.xhtml.Util;

/**
 * This class encapsulates the methods for processing the various results
 * obtained from a session execution.
 */
public abstract class AbstractProcessingContext {
    /**
     * Each setter overwrites only its own field. Text from an earlier call stays after
     * setBinaryContent, and binary content stays after setTextContent.
     */
    private String textContent;
    private byte[] binaryContent;

    /**
     * Process textual Result from an Session execution.
     */
    public void setTextContent(String text, String contentType, int contentLength)
        throws Exception
    {
        // replace any old content
        this.textContent = text;
        // The simple-result test runs before the XHTML test, so text passing both goes to
        // setSimpleResult. Text passing neither is native. contentType and contentLength play no
        // part in the choice.
        if (Util.isSimpleResult(text)) {
            setSimpleResult(text);
        } else {
            if (Util.isXHTML(text)) {
                setXHTMLResult(text);
            } else
                setNativeTextResult(text);
        }
    }
    
    /**
     * Process binary results from a Session execution.
     */
    public void setBinaryContent(byte[] bytes, String contentType,
                                 int contentLength) throws Exception {
        // Replace any old content.
        this.binaryContent = bytes;
        
        // Treat the returned binary content as native binary result.
        setNativeBinaryResult(binaryContent);
        
    }
    /**
     * To be implemented by subclasses.
     */
    protected abstract void setSimpleResult(String text)
        throws Exception;

    /**
     * To be implemented by subclasses.
     */
    protected abstract void setXHTMLResult(String text)
        throws Exception;

    /**
     * To be implemented by subclasses.
     */
    protected abstract void setNativeTextResult(String text)
        throws Exception;

    /**
     * To be implemented by subclasses.
     */
    protected abstract void setNativeBinaryResult(byte[] bytes)
        throws Exception;

}
