/*
 * Checks XmlCompressor's round trip: known XML-RPC tag names become numeric tags and decode back
 * unchanged, while the XML declaration, unknown tags and unknown codes pass through as they are.
 */
package oracle.wireless.me.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class XmlCompressorTest {

    @Test
    void xmlRpcCallEncodesToCodesAndDecodesBack() {
        String call = "<?xml version=\"1.0\"?><methodCall><methodName>echo</methodName>"
            + "<params><param><value><string>hi</string></value></param><data/></params></methodCall>";
        XmlCompressor compressor = XmlCompressor.getInstance();
        String encoded = compressor.encodeXml(call);
        // The expected string fixes the code of each tag, including 16 for the empty data element.
        assertEquals("<?xml version=\"1.0\"?><0><1>echo</1><2><3><4><8>hi</8></4></3><16/></2></0>", encoded);
        assertEquals(call, compressor.decodeXml(encoded));
    }

    @Test
    void unknownTagsAndAttributesStayAsTheyAre() {
        XmlCompressor compressor = XmlCompressor.getInstance();
        assertEquals("<x><item>v</item></x>", compressor.encodeXml("<x><item>v</item></x>"));
        assertEquals("<99>", compressor.decodeXml("<99>"));
    }
}
