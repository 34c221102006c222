package oracle.panama.mxml;

import java.net.URL;

import org.w3c.dom.Document;

/**
 * Context of the active document.
 */
public interface MDocumentContext
{
    /**
     * Get the active Document
     *
     * @return the active Document
     */
    public Document getDocument();

    /**
     * Get the active document's baseURL, used for URL/URI resolution.
     *
     * @return the base URL of the document.
     */
    public URL getBaseURL();
    
    /** 
     * Get the response associated with this document.
     *  
     * @return The response associated with this document. 
     */ 
    public MResponse getResponse();

    /**
     * Get the MDevice which the active document
     * is targeting.
     *
     * @return the targeted MDevice
     */
    public MDevice getDevice();
}
