/*
 * Rewrites a form's action URL and exposes the query parameters it carries as hidden parameter
 * children. process makes the action absolute through AbsHrefProcessor, then passes the absolute
 * URI to the response's encodeURL. It splits the query part of the encoded URI on & and =,
 * appending one hidden extra param element per pair to the form's view element. The encoded URI is
 * finally stored as an extra attribute on the form.
 */
package oracle.panama.xhtml.view.processors;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XHTMLFormProcessor extends AbstractViewProcessor {


    private static XHTMLFormProcessor instance = new XHTMLFormProcessor();

    public static XHTMLFormProcessor getInstance() {
        return instance;
    }

    private XHTMLFormProcessor() {
    }

    public void init(AbstractViewRenderingContext context) throws XFormsException {
    }

    public void process(AbstractViewRenderingContext context,
                        XFormsAbstractElement source) throws XFormsException {
        XMLElement target = context.getCurrentElement();

        // Get abs action url.
        source.getAttribute("action");
        AbsHrefProcessor.annotateAbsURI(context, target, null, "action");
        String absActionURI = target.getAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_ABS_ACTION);

        // Take the absAction uri and run through XResponse to do the encoding
        XResponse response = context.getXResponse();
        // The encoded URI, not the original action, is parsed below, so parameters added by
        // encodeURL also become hidden fields.
        String iaswuri = response.encodeURL(context, source, target, ExtraConstants.ATTR_ABS_ACTION, absActionURI);

        // Process any parameters found in the url and insert hidden elements for those.
        int index = iaswuri.indexOf('?');
        if (index > -1) {
            String query = iaswuri.substring(index+1);
            if (query != null || query.length() > 0) {
                // Consecutive & characters produce no empty tokens, so a=1&&b=2 yields two pairs.
                StringTokenizer sst1 = new StringTokenizer(query, "&");
                while (sst1.hasMoreTokens()) {
                    String token = sst1.nextToken();
                    StringTokenizer sst2 = new StringTokenizer(token, "=");
                    String name = sst2.nextToken();
                    String value;
                    try {
                        // nextToken with an empty delimiter set returns the rest of the pair
                        // including its leading =, which substring strips. So a=b=c gives name a
                        // and value b=c, and a pair without = gets an empty value.
                        value = sst2.nextToken("").substring(1);
                    }
                    catch(NoSuchElementException nsex) {
                        value = "";
                    }
                    addExtraParamChild(context, target, name, value);
                }
            }
        }

        // Finally set the rewritten url onto the form element:
        setExtraAttribute(context, target, ExtraConstants.ATTR_IASW_ACTION, iaswuri);
    }

    /**
     * Appends a hidden extra param element, created in the form's owner document, holding one
     * name/value pair.
     */
    private void addExtraParamChild(
            AbstractViewRenderingContext context, XMLElement element, String name, String value) throws XFormsException {

        Document doc = ((XMLNode) element).getOwnerDocument();
        Element param = ViewUtil.createExtraElement(context, doc, ExtraConstants.TAG_PARAM);
        ((XMLNSNode) element).appendChild(param);

        // add the extra attributes
        setExtraAttribute(context, param, ExtraConstants.ATTR_NAME, name);
        setExtraAttribute(context, param, ExtraConstants.ATTR_VALUE, value);
        setExtraAttribute(context, param, ExtraConstants.ATTR_HIDDEN, "true");
    }
}
