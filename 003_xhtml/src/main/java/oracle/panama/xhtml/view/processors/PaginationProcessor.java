/*
 * Marks where long lists are split across pages on paged devices. Each thread keeps its own state,
 * holding the screen height in ems and a minimum tail length taken from the device. For every nl,
 * ul or ol list, it tags the last item of each screen-sized run of items with a style
 * page-break-after of always and an extra continue flag. A later transform can then render
 * continuation markers. Page-break-after is also removed from lists nested inside other lists.
 */
package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This handler identifies items in list to implement the continuation marker.
 * Used as "template" to simplify the final XSL transform after the pagination.
 */
public class PaginationProcessor  extends AbstractRenderer {

	/**
	 * Each thread gets its own StateInfo, so the single shared instance can serve concurrent
	 * requests; init must run on the same thread before paginate.
	 */
	private static ThreadLocal threadLocalStateInfo = new ThreadLocal(){
		protected synchronized Object initialValue() {
			return new StateInfo();
		}
	};

    private static PaginationProcessor instance = new PaginationProcessor();
    
    
    private PaginationProcessor() {
    }
    
    public static PaginationProcessor getInstance() {
        return instance;
    }
    
    
	public void init(XDevice device) {
		((StateInfo)threadLocalStateInfo.get()).init(device);
	}
    
    
    /**
     * On non-paged devices the body is left untouched; otherwise it is handed to the inherited
     * walkElement traversal.
     */
    public void paginate(Element body) throws XFormsException {
    	StateInfo info = (StateInfo)threadLocalStateInfo.get();
        if (info.pagedMedia) {
            walkElement(body);
        }
    }
    

    public void process(Element node) {
    	
    	StateInfo info = (StateInfo)threadLocalStateInfo.get();
        if (isList(node)) {
         
            // get rid of page-break-after for nested lists
            if (insideList((Element)node.getParentNode())) {
                // Only removed when set, so nested lists never force their own page break and
                // breaking is left to the outer list.
                if (!"".equals(getCssProperty(node, "page-break-after"))) {
                    node.removeAttributeNS(ViewConstants.STYLE_NS_URI, "page-break-after");
                }
            }

            NodeList nlli = getChildElements(node);
            int k = nlli.getLength();

            // Steps through the items one screen height at a time; if height_em is 0 the loop
            // never runs. For example, height_em 10 and 25 items gives loffactor 5: at j=10 the 15
            // remaining items exceed 5, so item index 9 is tagged; at j=20 only 5 remain, so no
            // break is added and the tail stays on the last page.
            for (int j = info.height_em; j != 0 && j < k; j += info.height_em) { // no page break if no continuation

                if (k - j > info.loffactor) {
                    // Index j - 1 is the last item of the current run of height_em items.
                    Element el = (Element)nlli.item(j - 1);
                    el.setAttributeNS(ViewConstants.STYLE_NS_URI, ViewConstants.STYLE_NS_PREFIX_KEY + ":" + "page-break-after", "always");
                    el.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":" + "continue", "true");
                }
            }
        }
    }
    

    private boolean isList(Element node) {

        String lname = node.getLocalName();
        return ("nl".equals(lname) || "ul".equals(lname) || "ol".equals(lname));

    }


    /**
     * Climbs the ancestors and stops with false at a null parent; a list anywhere above counts.
     */
    private boolean insideList(Element node) {

        if (node == null) {
            return false;
        }

        if (isList(node)) {
            return true;
        } 

        return insideList((Element)node.getParentNode()); 
    }


    public static class StateInfo {

    	XDevice xdevice;

    	boolean pagedMedia;
    	int height_em;
    	int loffactor;    	
    	
		public void init(XDevice device) {
			xdevice = device;
			pagedMedia = (xdevice.getMediaFeatureInteger("paged") != 0); 
			height_em = (int) Math.ceil(xdevice.getMediaFeatureLength("device-height", "em"));
			// Minimum tail length is half the screen height in ems, but never below 3; height_em 4
			// gives 3, height_em 10 gives 5.
			loffactor = (height_em / 2 > 3) ? height_em / 2 : 3;
		}
    }
}
