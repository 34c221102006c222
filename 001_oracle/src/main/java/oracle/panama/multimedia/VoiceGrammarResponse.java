package oracle.panama.multimedia;

/**
 * This class represents a voice grammar conversion response.
 */
public class VoiceGrammarResponse {
    
    /**
     * Package-private and not final, so classes in this package can read or replace it directly.
     */
    String url;
    
    /**
     * This constructor is used to construct a normal response.
     * @param url the result URL
     */
    public VoiceGrammarResponse(String url) {
        this.url = url;
    }
    
    /**
     * Returns the url.
     */
    public String getURL() {
        return url;
    }
}
