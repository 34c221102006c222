/*
 * Reports the gateway name "Motorola" for this XHTMLToVoiceXML subclass.
 */
package oracle.panama.core.xform;

public class MotorolaBase extends XHTMLToVoiceXML {
    protected String GatewayName() {
        return "Motorola";
    }
}
