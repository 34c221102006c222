package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.xforms.XFormsConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Calculates the deck size and inserts page breaks for paged media.
 */
public class PageBreakProcessor extends AbstractRenderer {

    /**
     * Pagination state lives per thread rather than in fields, because every caller shares the one
     * instance. init must run on a thread before pageBreak or process use this state.
     */
    private static ThreadLocal threadLocalStateInfo = new ThreadLocal(){
        protected synchronized Object initialValue() {
            return new StateInfo();
        }
    };

    private static PageBreakProcessor instance = new PageBreakProcessor();

    private PageBreakProcessor() {
    }

    static final String PAGELENGTH = "pagelength";
    static final String DECK = "deck";
    static final String PAGE = "page";

    public static PageBreakProcessor getInstance() {
        return instance;
    }

    public void init(XDevice device) {
        ((StateInfo)threadLocalStateInfo.get()).init(device);
    }


    /**
     * Traverses the complete XForms document (<code>View</code>). Creates a list of
     * <code>&lt;page&gt;</code> elements to implement the physical page structure.
     * Elements in <code>View</code> are associated with a certain page through the
     * <code>extra:page</code> wrapper element. Each page is identified by means of 
     * an <code>extra:page</code> attribute. The first element inside each 
     * <code>extra:page</code> element identifies the pages start, i.e. it is the
     * first element of a page.
     *
     * @param View The complete XForms document to be paginated
     * @exception Exception if an error occurs in the processing
     */
    public Element pageBreak(Element View) throws Exception {

        Element newbody = null;
        StateInfo info = (StateInfo)threadLocalStateInfo.get();

        // Seeds the page list with the first page. moveChildren and getParentOfLastPage read the
        // last page, so the vector must not be empty.
        createPage(info.vec, View);

        // On paged media, pages are built from clones, and a shallow clone of View later replaces
        // View in its parent. Otherwise all children are moved into the single page, and View
        // itself is reused as the new body.
        if (info.pagedMedia) {
            pageBreakNode(View);
            newbody = (Element)View.cloneNode(false);
        } else { // just move children
            moveChildren(info.vec, View);
            newbody = View; // copy all to body for the following operations - we have enough space on the device
        }

        int max = info.vec.size();

        for (int i = 0; i < max; i++) { // append pages to body
            Element el = (Element)info.vec.get(i);
            // Pages that ended up with no content are dropped.
            if (!isEmpty(el)) {
                newbody.appendChild(el);
            }
        }

        if (info.pagedMedia) {

            Node parent = View.getParentNode();

            // The new body is inserted before View is removed, so it takes View's exact position
            // among its siblings.
            parent.insertBefore(newbody, View);
            parent.removeChild(View);
        }

        // The new body is traversed only once all pages are attached to it.
        walkElement(newbody);
        addFormFactor(newbody);

        return newbody;

    }

    /**
     * Pre-process element from the pagination traversal.
     */
    public void process(Element node) {

        StateInfo info = (StateInfo)threadLocalStateInfo.get();

        if (info.pagedMedia) {
			try {
				// An extra:page starts a new length count, and every other element adds its length
				// attribute. A missing or non-numeric value makes parseInt throw; the exception is
				// swallowed, so that element adds nothing.
				if (PAGE.equals(node.getLocalName())) {
					info.pageLength = 0; // reset
				} else {
					String len = node.getAttributeNS(null, XFormsConstants.T_LENGTH);

					if (len != null) {
						info.pageLength +=  Integer.parseInt(len);
					}
				}
			} catch(Exception ignore) {
			}

			// drop display:card inside select/select1
			if ("card".equals(getCssProperty(node, "display"))) {
				// display:card is dropped when the node itself or any ancestor is select or
				// select1.
				if (removeCardDisplay(node)) { 
					if (!"".equals(getCssProperty(node, "display"))) {
						node.removeAttributeNS(ViewConstants.STYLE_NS_URI, "display");
					}
				}
			}
        }

        if ("grid".equals(getCssProperty(node, "display"))) {
            // isTopGrid gets the parent, so only an outermost grid (one with no grid ancestor)
            // records the width. An empty width leaves setWidth off.
            if (isTopGrid(parentElement(node))) {
                info.width = getWidth(node);

                if ("".equals(info.width)) {
                    info.setWidth = false;
                } else {
                    info.setWidth = true;
                }
            }
        } else if ("grid-cell".equals(getCssProperty(node, "display"))) {
            // A cell with its own width also turns width setting on. If the top grid recorded no
            // width, grids then get 100%.
            String width = getWidth(node);

            if (!"".equals(width)) {
                 info.setWidth = true;
            }
        }
    }

    /**
     * Post-process element from the pagination traversal.
     */
    public void postProcess(Element node) {
        StateInfo info = (StateInfo)threadLocalStateInfo.get();

        if (isElement(node, ViewConstants.EXTRA_NS_URI, "page")) {
            node.setAttributeNS(null, PAGE, String.valueOf(info.page));

            if (info.pagedMedia) {
                // Decks pack consecutive pages until their summed lengths exceed maxDeckSize. The
                // overflowing page opens the next deck and restarts the count. E.g. with max 800
                // and pages of 500 and 400: 500 stays in deck 1, then 900 > 800 puts the second
                // page in deck 2 with counter 400. The first page never bumps the deck. With
                // maxDeckSize 0, any later page opens a new deck once the count is above zero.
                info.counter += info.pageLength;

                if (info.counter > info.maxDeckSize) {

                    if (info.page > 1) {
                        info.deck++;
                    }

                    info.counter = info.pageLength;
                }

                node.setAttributeNS(null, DECK, String.valueOf(info.deck));
                node.setAttributeNS(null, PAGELENGTH, String.valueOf(info.pageLength));
            }

            // Per-page state is reset here. Page numbers start at 1 and increase for every
            // extra:page, paged or not.
            info.pageLength = 0;
            info.page++;
            info.width = "";

        } else if (info.setWidth && "grid".equals(getCssProperty(node, "display"))) {
            // An empty recorded width is written as 100% on each grid.
            setGridWidth(node, info.width);
        }
    }


    /**
     * Removes display:card property in contexts where it is not explicitely 
     * needed, i.e. if the element or any ascendant is an element <code>xf:select</code> or
     * <code>xf:select1</code>.
     */
    boolean removeCardDisplay(Element node) {
        if (node == null) {
            return false;
        }

        String lname = node.getLocalName();

        if ("select".equals(lname) || "select1".equals(lname)) {
            return true;
        } 

        return removeCardDisplay(parentElement(node));
    }


    /**
     * Adds (namespace prefixed) attributes describing the device capabilities.
     */
    void addFormFactor(Element view) {
        StateInfo info = (StateInfo)threadLocalStateInfo.get();
        // Pixel sizes are truncated to int, while em sizes are rounded up.
        int width = (int) info.xdevice.getMediaFeatureLength("device-width", "px");
        int height = (int) info.xdevice.getMediaFeatureLength("device-height", "px");
        int width_em = (int) Math.ceil(info.xdevice.getMediaFeatureLength("device-width", "em"));
        // Ranges from 0 to 64000 and is fresh on every call.
        int random = (int) Math.ceil(Math.random() * 64000);
        XDeliveryContextAttribute softkeys = info.xdevice.getXDeliveryContextAttribute("NumberOfSoftKeys");
        // A device without NumberOfSoftKeys gets an empty softkeys attribute.
        String keys = (softkeys == null) ? "" : softkeys.getString();
        XDeliveryContextAttribute percent_width = info.xdevice.getXDeliveryContextAttribute("WidthSupportsPercentage");
        // An absent WidthSupportsPercentage counts as supported, so use-absolute-width is written
        // only when the device says false.
        boolean p_width = (percent_width == null) ? true : percent_width.getBoolean();

        view.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":emwidth", String.valueOf(width_em));
        view.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":pxwidth", String.valueOf(width));

        view.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":emheight", String.valueOf(info.height_em));
        view.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":pxheight", String.valueOf(height));

        view.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":random", String.valueOf(random));
        view.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":softkeys", keys);

        if (!p_width) {
            view.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":use-absolute-width", "true");
        }

        if (info.pagedMedia) {
            view.setAttributeNS(ViewConstants.EXTRA_NS_URI, ViewConstants.EXTRA_NS_PREFIX_KEY + ":paged", "true");
        }
    }


    /**
     * Transfers the content of <code>node</code> into the last page of <code>pagev</code>.
     */
    void moveChildren(Vector pagev, Element node) {

        Node next;
        // Vector.lastElement throws NoSuchElementException if pagev is empty.
        Node curpage = (Node)pagev.lastElement();

        // copy all to the page
        for (Node n = node.getFirstChild(); n != null; n = next) {
            // The sibling is read first because removeChild detaches n from its siblings. Children
            // are moved, not cloned, which leaves node empty.
            next = n.getNextSibling();
            curpage.appendChild(node.removeChild(n));
        }
    }


    /**
     * Recursively traverses a node and splits the defined page in pages.
     *
     * @param node The current node to be traversed
     * @exception Exception on processing error
     */
    private void pageBreakNode(Element node) throws Exception {
     
        Node nextNode;
        Element parent; 
        StateInfo info = (StateInfo)threadLocalStateInfo.get();

        // depth is the nesting level inside the last page where clones go. It is decremented on
        // the way out so that later siblings land one level up again.
        info.depth++;

        // add all children of next node as new pages
        try {
            // start with the parent of the latest node appended to the last page
            parent = getParentOfLastPage(info.vec, info.depth);

            for (Node n = node.getFirstChild(); n != null; n = nextNode) {

                nextNode = n.getNextSibling();

                if (n instanceof Element) { // element

                    String page_break_before = getCssProperty(n, "page-break-before");
                    String page_break_inside = getCssProperty(n, "page-break-inside");
                    String page_break_after = getCssProperty(n, "page-break-after");

                    // Both always and auto force a break before n.
                    if ("always".equals(page_break_before) || "auto".equals(page_break_before)) {
                        createPage(info.vec, (Element)n);
                        // we need to update the parent, as the parent is on the new page
                        parent = getParentOfLastPage(info.vec, info.depth);
                    }

                    if ("avoid".equals(page_break_inside)) {
                        appendNode(info.vec, n, true); // do not break inside and copy element complete
                    } else { // determine where to break

                        appendNode(info.vec, n, false); // do not descent here

                        pageBreakNode((Element)n);
                        // we need to update the parent, as the parent could be on a new page
                        parent = getParentOfLastPage(info.vec, info.depth);
                    }

                    if ("always".equals(page_break_after) || "auto".equals(page_break_after)) {
                        createPage(info.vec, (Element)n);
                        // we need to update the parent, as the parent is on the new page
                        parent = getParentOfLastPage(info.vec, info.depth);
                    }

                } else { // text node, attribute, etc.
                    // Non-element children are shallow-cloned into the current parent; a text
                    // node's clone keeps its data.
                    parent.appendChild(n.cloneNode(false));
                }
            }

        } catch (Exception ex) {
            throw ex; // rethrow
        }
        
        info.depth--;

    }

    /**
     * Returns the value of the <code>width</code> attribute or style-property.
     */
    private String getWidth(Element node) {

        // A CSS width wins over the width attribute; when neither is set the result is an empty
        // string.
        String style_width = getCssProperty(node, "width");
        
        if (null != style_width && "" != style_width) {
            return style_width;
        } 

        // switch to attribute
        String width = node.getAttribute("width");

        if (null != width && !"".equals(width)) {
            return width;
        }

        return ""; // default
    }

    /**
     * The parent element of the node, or null at the root element, whose parent is the document.
     */
    private static Element parentElement(Node node) {
        Node parent = node.getParentNode();
        return parent instanceof Element ? (Element)parent : null;
    }

    /**
     * Returns true if neither the node nor any of its ancestors is of grid-type.
     */
    private boolean isTopGrid(Element node) {

        if (node == null) return true;

        if ("grid".equals(getCssProperty(node, "display"))) {
            return false;
        }

        return isTopGrid(parentElement(node));
    }


    /**
     * While walking back up the tree, sets the width of each grid.
     */
    private void setGridWidth(Element node, String grid_width) {

        if (node == null) return;

        if ("grid".equals(getCssProperty(node, "display"))) {

            node.setAttributeNS(null, "width", "".equals(grid_width) ? "100%" : grid_width);
        }

        setGridWidth(parentElement(node), grid_width);

    }


    /**
     * Add a new page on top of <code>pagev</code> and copy the white-space style 
     * of <code>node</code> to the cloned topmost ancestor placed in the new page.
     *
     * @param pagev The <code>Vector</code> to add the new page to.
     * @param node The current <code>Element</code> in the <code>View</code>, of which the
     *  appropriate <code>extra:page</code> wrapper has to be generated.
     */
    void createPage(Vector pagev, Element node) throws Exception {

        Element parent = (Element)node.getParentNode();
        Vector vec;
        Node page = null;

        // if the element is the body or a direct child of the body
        if (XFormsConstants.BODY.equals(node.getLocalName()) || XFormsConstants.BODY.equals(parent.getLocalName())) { 
            // no style to set on page element

            page = node.getOwnerDocument().createElementNS(ViewConstants.EXTRA_NS_URI, "extra:page");
        } else { // copy style
            // The page gets shallow, id-free clones of node's ancestors below the body, nested in
            // order, so content added at the current depth keeps its original nesting. E.g. for
            // body > A > B > node, the page holds A' > B'.
            vec = new Vector();
            cloneAncestor(parent, vec, false);
        
            page = node.getOwnerDocument().createElementNS(ViewConstants.EXTRA_NS_URI, "extra:page");

            // the first node in the vec is the top-most ancestor of node
            Element top = (Element)vec.remove(0);
            copyAttribute(top, node, ViewConstants.STYLE_NS_URI, "white-space");

            page.appendChild(top);
        }

        pagev.add(page);
    }
    
    /**
     * Clone a Node with removing id attribute if present.  A cloned id would possible break id-uniqueness.
     */
    private Node cloneNode(Node start, boolean deep) {
        Node n = start.cloneNode(deep);
        if (n instanceof Element) {
            Element e = (Element)n;
            if (! "".equals(e.getAttributeNS(null,"id")))
                e.removeAttributeNS(null,"id");
        }
        return n;
    }

    /**
     * Adds clones of each node on the way up to the <code>body</code>, nested into
     * each other, to <code>vec</code>.
     * 
     * @param start The node to start from
     * @param vec Vector to return the nodes
     * @param deep A <code>boolean</code> indicating if it should descend in <code>start</code>
     */
    private void cloneAncestor(Node start, Vector vec, boolean deep) {

        Node p = start.getParentNode();

        // Recursion stops at the child of body, and that clone becomes the top of the chain.
        if (XFormsConstants.BODY.equals(p.getLocalName())) {

            vec.add(cloneNode(start, deep));
            return;
        }

        vec.add(cloneNode(start, deep));
        cloneAncestor(p, vec, false);

        // Nests the clone made here into its parent's clone. After the outermost call, index 0
        // holds one element: the top-most clone with the chain inside it.
        if (vec.size() > 1) {
            Node child = (Node)vec.remove(0);
            Node parent = (Node)vec.remove(0);

            parent.appendChild(child);
            vec.add(0, parent);

        }
    }

    /**
     * Appends a node <code>n</code> as a child to the last parent in <code>pagev</code>.
     *
     * @param pagev The current result
     * @param n The node to add to the last-pages parent at the current depth
     *
     */
    void appendNode(Vector pagev, Node n, boolean deep) throws Exception {

        Element parent;
        StateInfo info = (StateInfo)threadLocalStateInfo.get();
        // The clone goes into the innermost element of the last page at the current depth.
        parent = getParentOfLastPage(pagev, info.depth);
        parent.appendChild(n.cloneNode(false));

        // For a deep copy, children are placed one level lower, i.e. into the clone just appended
        // as the last child.
        if (deep) {
            n = n.getFirstChild();
            info.depth++;
            Node next;

            for (;n != null; n = next) {

                next = n.getNextSibling();

                if (n instanceof Element) {
                    appendNode(pagev, n, deep); 

                } else {
                    parent = getParentOfLastPage(pagev,info.depth);
                    parent.appendChild(n.cloneNode(false));
                }
            }

            info.depth--;

        }
    }

    /**
     * Returns the parent of the last page in the <code>Vector</code> of pages.
     */
    private Element getParentOfLastPage(Vector pagev, int depth){

        Node pageNode = (Node)pagev.lastElement();

        Node parentNode = pageNode;

        // Follows last children depth-1 times: depth 1 is the page itself, and depth 3 is its last
        // child's last child. A text node or the end of the children stops the descent early,
        // leaving the last element reached.
        for(int i = 1; i < depth; i++) {

            pageNode = pageNode.getLastChild();

            if (pageNode instanceof Element) {
                parentNode = pageNode;
            } else { // we hit a text node or such
                break;
            }

        }

        return (Element)parentNode;
    }

    /**
     * Structure to track runtime informations during a pagination.
     */
    public static class StateInfo {

        XDevice xdevice;
        boolean pagedMedia;
        boolean setWidth;
        int height_em;
        int depth;
        int deck;
        int pageLength;
        int page;
        int counter;
        int maxDeckSize;
        Vector vec = new Vector();
        String width;

        public void init(XDevice device) {

            // Everything is reset because the per-thread object is reused across paginations.
            depth = 0;
            deck = 1;
            page = 1;
            width = "";
            pageLength = 0;
            maxDeckSize = 0;
            counter = 0;

            vec.clear();
            xdevice = device;
            setWidth = false;
            pagedMedia = (xdevice.getMediaFeatureInteger("paged") != 0); 
            height_em = (int) Math.ceil(xdevice.getMediaFeatureLength("device-height", "em"));

            XDeliveryContextAttribute maxDocSizeAttr = xdevice.getXDeliveryContextAttribute("MaxDocSize");
            if (null != maxDocSizeAttr) {
                String docSizeStr = maxDocSizeAttr.getString();
                int decksize = 0;

                try {
                    decksize = Integer.parseInt(docSizeStr.trim());
                } catch (Exception ignore) {
                }

                if (decksize > 0) {
                    // Keeps 20% headroom: a MaxDocSize of 1000 gives 800. A missing, non-numeric
                    // or non-positive value leaves 0.
                    maxDeckSize = (int)(0.8 * decksize);
                }
            }
        }
    }    
}
