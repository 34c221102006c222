/*
 * Supplies "VoiceGenie" as the gateway name for this XHTML-to-VoiceXML transformer.
 */
package oracle.panama.core.xform;

public class VoiceGenieBase extends XHTMLToVoiceXML {

    protected String GatewayName() {
        return "VoiceGenie";
    }
}
