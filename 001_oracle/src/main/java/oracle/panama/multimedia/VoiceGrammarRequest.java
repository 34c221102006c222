package oracle.panama.multimedia;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class represents a voice grammar conversion request.
 */
public class VoiceGrammarRequest {
    private String url;
    private String inMimetype;
    private String outMimetype;
    private String inType;
    private String outType;
    /**
     * Stored and returned as the same array, so later changes by a caller show up in this request.
     */
    private String[][] params;

    /**
     * This constructor is used to construct a normal request.
     * @param url the url of the resource to be converted.
     * @param inType the input type of the content.
     * @param inMimetype the mimetype of that resource.
     * @param outType the output type of the content.
     * @param outMimetype the mimetype of the converted resource.
     * @param params the parameters of this request.
     */
    public VoiceGrammarRequest(String url, String inType, String inMimetype, 
                       String outType, String outMimetype, 
                       String[][] params) throws MalformedURLException {
        //check the url
        new URL(url);
        
        // The URL object made above is only a check; the string is kept exactly as given.
        this.url = url;        
        this.inMimetype = inMimetype;
        this.outMimetype = outMimetype;
        this.inType = inType;
        this.outType = outType;
        this.params = params;
    }
    
    /**
     * This constructor is used to construct a simple request.
     * @param url the url of the resource to be converted.
     */
    public VoiceGrammarRequest(String url) throws MalformedURLException {
        //check the url
        new URL(url);
        
        this.url = url;        
        // The simple form leaves every field but the url null; readers must handle null types,
        // mimetypes and params.
        this.inMimetype = null;
        this.outMimetype = null;
        this.inType = null;
        this.outType = null;
        this.params = null;
    }

    
    /**
     * Returns the url of this request.
     */
    public String getURL() {
        return url;
    }
    
    /**
     * Returns the input mimetype.
     */
    public String getInputMimeType() {
        return inMimetype;
    }
    
    /**
     * Returns the output mimetype.
     */
    public String getOutputMimeType() {
        return outMimetype;
    }
    
    /**
     * Returns the input type.
     */
    public String getInputType() {
        return inType;
    }
    
    /**
     * Returns the output type.
     */
    public String getOutputType() {
        return outType;
    }
    
    /**
     * Returns the parameters used in this request.
     */
    public String[][] getParams() {
        return params;
    }
    
    /**
     * Sets the url.
     */
    public void setURL(String url) {
        // Unlike the constructors, this stores the string without parsing it, so a malformed url
        // can be set here.
        this.url = url;
    }
    
    /**
     * Sets the input mimetype.
     */
    public void setInputMimeType(String mimetype) {
        // Mimetypes and types are independent fields; nothing here checks that they agree.
        inMimetype = mimetype;
    }
    
    /**
     * Sets the output mimetype.
     */
    public void setOutputMimeType(String mimetype) {
        outMimetype = mimetype;
    }

    /**
     * Sets the input type.
     */    
    public void setInputType(String type) {
        inType = type;
    }    
    
    /**
     * Sets the output type.
     */
    public void setOutputType(String type) {
        outType = type;
    }
    
    /**
     * Sets the parameters of this request.
     */
    public void setParams(String[][] params) {
        this.params = params;
    }
}
