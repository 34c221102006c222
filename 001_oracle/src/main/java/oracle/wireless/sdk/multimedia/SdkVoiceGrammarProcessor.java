/*
 * Builds the URL a voice gateway should fetch for a grammar. For voice-capable devices, the
 * original grammar URL and its options become query parameters on this server's "/vgrammar?" path;
 * for other devices the original URL is returned as is. A single eagerly created instance is
 * shared through getInstance and keeps no state between calls.
 */
package oracle.wireless.sdk.multimedia;

import oracle.panama.multimedia.VoiceGrammarRequest;
import oracle.panama.multimedia.VoiceGrammarResponse;
import oracle.panama.rt.util.CharacterTranscoder;
import oracle.wireless.sdk.SdkException;
import oracle.wireless.sdk.SdkRequestWrapper;
import oracle.wireless.sdk.model.SdkDeviceV2;

public class SdkVoiceGrammarProcessor { 
    
    private static final SdkVoiceGrammarProcessor instance = new SdkVoiceGrammarProcessor();
    
    private SdkVoiceGrammarProcessor() {
    }
    
    private String getServerURL(SdkRequestWrapper request) {
        String servletName = "http://" + request.getServerName();
        int serverPort = request.getServerPort();
        if (serverPort != 80) {
	    servletName += ":" + serverPort; 
        }
	
        servletName += request.getContextPath()+"/vgrammar?";
        return servletName;
    }
    
    public static final SdkVoiceGrammarProcessor getInstance() { return instance; }    
    
    public VoiceGrammarResponse process(VoiceGrammarRequest request, SdkRequestWrapper sdkrequest) throws SdkException {
        String servletName = getServerURL(sdkrequest);
        SdkDeviceV2 device = sdkrequest.getSdkSession().getDevice();
        // devices without voice support get the grammar URL unchanged
        if(!device.isVoiceCapable()) {
            return new VoiceGrammarResponse(request.getURL()); 
        }
        
        StringBuffer requestURL = new StringBuffer(servletName);
        // encode and escape URL and params
        requestURL.append("gurl="+CharacterTranscoder.encodeNEscapeValue(request.getURL(), CharacterTranscoder.getDefaultJavaEncoding()));
        // Input and output types are only escaped, whereas the grammar URL and parameter values
        // are first encoded in the default Java encoding.
        requestURL.append("&git="+CharacterTranscoder.escapeValue(request.getInputType()));
        requestURL.append("&got="+CharacterTranscoder.escapeValue(request.getOutputType()));
        // A gateway that names no output MIME type gets the servlet's default (text/xml).
        if (request.getOutputMimeType() != null) {
            requestURL.append("&om="+CharacterTranscoder.escapeValue(request.getOutputMimeType()));
        }
        
        String params[][] = request.getParams();

        // Each row supplies a parameter name at index 0 and its value at index 1, adding
        // "&name=value" pairs after the fixed ones.
        for(int i=0;i<params.length;i++) {
            // encode and escape URL and params
            requestURL.append("&"+params[i][0]+"="+CharacterTranscoder.encodeNEscapeValue(params[i][1], CharacterTranscoder.getDefaultJavaEncoding()));
        }

        return new VoiceGrammarResponse(requestURL.toString());
    }
}
