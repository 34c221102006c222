/*
 * Supplies a fixed gateway name and passes telephone URIs through unchanged.
 */
package oracle.panama.core.xform;

public class VerascapeBase extends XHTMLToVoiceXML {

  protected String GatewayName() {
    return "Motorola";
  }

  protected String destURI(String telURI) {
    return telURI;
  }
}
