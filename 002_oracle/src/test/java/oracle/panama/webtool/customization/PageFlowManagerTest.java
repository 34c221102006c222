/*
 * Tests the page-flow link builders and this package's own character transcoder. Request-based
 * builders get a proxy request backed by an ordered map. The expected links show which parameters
 * each builder copies, the order they come in, and how values nested inside another link end up
 * escaped twice.
 */
package oracle.panama.webtool.customization;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class PageFlowManagerTest {

    /** A request that answers getParameter and getParameterNames from the map. */
    private static HttpServletRequest request(Map<String, String> params) {
        // Any request method other than the two served throws UnsupportedOperationException, so
        // the test fails if the link builders call anything else.
        return (HttpServletRequest) Proxy.newProxyInstance(
            PageFlowManagerTest.class.getClassLoader(), new Class[] { HttpServletRequest.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                    case "getParameter": return params.get(args[0]);
                    case "getParameterNames": return Collections.enumeration(params.keySet());
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    @Test
    void pluginLinkCarriesTheFlowParametersEscaped() {
        // displayURL is itself a link carrying the flow parameters, and it is escaped again. A '/'
        // therefore becomes %2F inside it and %252F in the final link.
        String link = PageFlowManager.generatePluginLink(null, "/main.jsp", "/end?x=1", "/show.jsp", "7");

        assertEquals("/main.jsp?mainPageURL=%2Fmain.jsp&finalPageURL=%2Fend%3Fx%3D1&pluginOid=7"
                     + "&displayURL=%2Fshow.jsp%3FmainPageURL%3D%252Fmain.jsp%26finalPageURL%3D"
                     + "%252Fend%253Fx%253D1%26pluginOid%3D7", link);

        // Null arguments leave their parameters out, so only the main page, plugin id and submit
        // URL remain.
        assertEquals("/main.jsp?mainPageURL=%2Fmain.jsp&pluginOid=7&submitURL=%2Fsave%3Fid%3D1",
                     PageFlowManager.generatePluginLink(null, "/main.jsp", null, null, "/save?id=1", "7",
                                                        null, null, null, null));
    }

    @Test
    void actionLinksKeepTheFlowAndCopyTheFormParameters() {
        // The insertion order fixes the order of getParameterNames, which the expected links
        // depend on.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mainPageURL", "/main.jsp");
        params.put("submitURL", "/save?id=1");
        params.put("UID", "u 1");
        params.put("city", "S\u00e3o Paulo");
        params.put("event", "submit");
        HttpServletRequest request = request(params);

        // The next link keeps only the main page and UID from the request; the submit URL, city
        // and event are not copied.
        assertEquals("/next.jsp?mainPageURL=%2Fmain.jsp&UID=u+1",
                     PageFlowManager.generateNextActionLink(request, "/next.jsp"));
        // The submit link starts from submitURL, which already has a query, and then adds the
        // city, escaped one byte per character (ã is %E3), followed by the flow parameters. event
        // is left out.
        assertEquals("/save?id=1&city=S%E3o+Paulo&mainPageURL=%2Fmain.jsp&UID=u+1",
                     PageFlowManager.generateSubmitActionLink(request));
        // There is no cancel URL among the parameters, so the result is an empty string.
        assertEquals("", PageFlowManager.generateCancelActionLink(request));
    }

    @Test
    void webtoolTranscoderMapsNamesAndEscapes() {
        // The webtool copy of the transcoder is expected to map names and escape values the same
        // way as the runtime one.
        assertEquals("EUC_JP", CharacterTranscoder.getJavaEncoding("euc-jp"));
        assertEquals("EUC-JP", CharacterTranscoder.getIANAEncoding("EUC_JP"));
        assertEquals("%E3%81%82+", CharacterTranscoder.encodeNEscapeValue("\u3042 ", "UTF-8"));
        assertEquals("\u00e9\u20ac", CharacterTranscoder.unescapeValue("%C3%A9%u20AC", "UTF-8"));
        assertEquals("50%", CharacterTranscoder.unescapeValue("50%", "UTF-8"));
        assertEquals("\u00e9%u20A", CharacterTranscoder.unescapeValue("%u00E9%u20A", "UTF-8"));
    }
}
