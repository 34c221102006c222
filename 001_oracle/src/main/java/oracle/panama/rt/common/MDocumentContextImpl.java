package oracle.panama.rt.common;

import java.net.URL;

import oracle.panama.mxml.MDevice;
import oracle.panama.mxml.MDocumentContext;
import oracle.panama.mxml.MResponse;

import org.w3c.dom.Document;

/**
 * The MDocumentContextImpl class provides an implementation of the MDocumentContext
 * strategy.
 */
public final class MDocumentContextImpl
    implements MDocumentContext
{
    /**
     * The document being parsed.
     */
    private Document document;

    /**
     * The base URL of the document.
     */
    private URL base;

    /**
     * The response for the given request.
     */
    private MResponse response;

    /**
     * The target device.
     */
    private MDevice device;

    /**
     * Creates a new <code>MDocumentContext</code> with the given document,
     * base URL, response and device.
     *
     * @param   _document       Document to be associated with this context.
     * @param   _base           Base URL of the document.
     * @param   _response       Response associated with this document.
     * @param   _device         Device associated with this document.
     */
    public MDocumentContextImpl(Document _document, URL _base,
        MResponse _response, MDevice _device)
    {
        // References are stored exactly as given, with no null checks, so each getter may return
        // null. In this class the fields are assigned only here.
        document = _document;
        base = _base;
        response = _response;
        device = _device;
    }

    /**
     * Get the document being parsed.
     */
    public Document getDocument()
    {
        // The same Document instance is returned on every call; changes made through it are
        // visible to every holder of this context.
        return document;
    }

    /**
     * Gets the base URL of the document.
     *
     * @return The base URL of this document.
     */
    public URL getBaseURL()
    {
        return base;
    }

    /**
     * Gets the response associated with this document.
     *
     * @return The response. 
     */
    public MResponse getResponse()
    {
        return response;
    }

    /**
     * Get the device associated with this document.
     *
     * @return The device target for the response generated with respect
     *          to this document context.
     */
    public MDevice getDevice()
    {
        return device;
    }
}
