/*
 * Annotates an XML view tree in place with attributes in the extra namespace, through three
 * separate entry points. expandAnnotation follows elements that have a single child element down
 * to a form, nl or grid element, then marks it and its ancestors below body with extra:expand.
 * annotateTargeted copies the id of each targeted element to the nearest card element that
 * encloses it. firstControl marks the first radio or checkbox input of each name in a form with
 * extra:first, using a per-thread StateInfo. For this, acceptNode must see a form before process
 * sees its inputs, and postProcess on that form then writes the marks.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExpandAnnotator extends AbstractRenderer
{
    private static ExpandAnnotator instance =
        new ExpandAnnotator();

    /**
     * Each thread gets its own StateInfo, created on its first get, so firstControl runs on
     * different threads share neither the flag nor the input table.
     */
    private static ThreadLocal threadLocalStateInfo = new ThreadLocal()
    {
        protected synchronized Object initialValue()
        {
            return new StateInfo();
        }
    };

    private ExpandAnnotator()
    {
    }

    /**
     * Returns the singleton instance.
     *
     * @return ExpandAnnotator The instance that was already created.
     */
    public static ExpandAnnotator getInstance()
    {
        return instance;
    }
    
    /**
     * Only XMLNode elements are handled. With exactly one child element, a form, nl or grid child
     * is marked, and a page, div or blockquote child is searched in turn. A body with zero or
     * several children searches each page child instead. For example, body>page>form marks the
     * form and the page.
     */
    public void expandAnnotation(Element e)throws Exception {
        
        if (!(e instanceof XMLNode)) {return;}
            
        
        NodeList nl = getChildElements(e);
        int len = nl.getLength();
        
        if (len == 1) {
            
            Node node = nl.item(0);
            String lname = node.getLocalName();
            
            // == compares references, so these tests match only when the local name is the same
            // interned String object as the literal.
            if ("form" == lname || "nl" == lname || "grid" == lname) {
                AddExpandAttribute(node);
            } else if ("page" == lname || "div" == lname || "blockquote" == lname) {
                expandAnnotation((Element)node);
            }
        
        } else if ("body" == e.getLocalName()) {
        
            for (int i=0;i<len;i++) {
            
                Node node = nl.item(i);
                if ("page" == node.getLocalName()) {
                    expandAnnotation((Element)node);
                }
            }
        }
    }
    
    /**
     * Walks child elements depth-first and keeps descending below targeted elements, so each
     * nested targeted element copies its own id.
     */
    public void annotateTargeted(Element e) throws Exception {
        for (Node n = e.getFirstChild();n != null;n = n.getNextSibling()) {
            if (n instanceof Element) {
                String id = getTargetedId((Element)n);
                if (id != null) {
                    annotateImmediateParent((Element)n,id);
                }
                annotateTargeted((Element)n);
            }
        }
    }
    
    /**
     * Both the extra targeted attribute and the id must be non-empty; otherwise it returns null,
     * which means there is nothing to copy.
     */
    private String getTargetedId(Element e) {
        String target = e.getAttributeNS(ViewConstants.EXTRA_NS_URI, "targeted");
        String id= e.getAttributeNS(null, "id");

        if (id == null || "".equals(id) || target == null || "".equals(target)) {
            return null;
        }
        
        return id;
    }

    /**
     * Starts at the targeted element itself, so a targeted form or page simply keeps its own id;
     * otherwise it climbs the parents until a card element gets the id or body is reached.
     */
    private void annotateImmediateParent(Element e,String id) {
        String name = e.getLocalName();

        if (name == "body") {return;}
        if (possibleCardElement(name)) {
            e.setAttributeNS(null, "id",id);
        } else {
            annotateImmediateParent((Element)e.getParentNode(),id);
        }
    }
    
    private boolean possibleCardElement(String name) {
        return name == "nl"           ||
               name == "grid"         ||
               name == "form"         ||
               name == "page"         ||
               name == "repeat-block" ||
               name == "grid";
    }
    
    /**
     * Marks the first radio or checkbox input of each name in a form
     * @param e the element to walk
     */
    public void firstControl(Element e)throws Exception{
        
        // Reset first, so no flag or entry left on this thread by an earlier call carries over.
        StateInfo st = (StateInfo)threadLocalStateInfo.get();
        st.reset();
        
        walkElement(e);
    }
    
    public short acceptNode(Node n)
    {
        if (n.getLocalName() == "form") {
            
            StateInfo st = (StateInfo)threadLocalStateInfo.get();
            
            st.process_form = true;
            st.input.clear();
        }
        
        // Returns 1 for every node; on a form it also turns on tracking and empties the table.
        return 1;
    }
    
    public void process(Element e)
    {
        StateInfo st = (StateInfo)threadLocalStateInfo.get();
        
        if (st.process_form &&  e.getLocalName() == "input") {
            String type = e.getAttributeNS(null,"type");
            if (type != null && ("radio".equals(type)||"checkbox".equals(type))) {

                String name = e.getAttributeNS(null,"name");
                if (name != null) {
                    // Only the first input seen for each name is kept, so later inputs with the
                    // same name get no mark.
                    if (!st.input.containsKey(name)) {
                        st.input.put(name, e);
                    }
                }
            }
        }
    }
    
    public void postProcess(Element e)
    {
        StateInfo st = (StateInfo)threadLocalStateInfo.get();

        if (st.process_form && e.getLocalName() == "form") {
            st.process_form = false;
            // Hashtable order is unspecified, but every recorded input gets the same mark.
            Enumeration enumeration = st.input.elements();
            
            while (enumeration.hasMoreElements()) {
                ((Element)enumeration.nextElement()).setAttributeNS(ViewConstants.EXTRA_NS_URI, "extra:first","true");
            }    
        }
    }
    
    /**
     * Marks the node, then each ancestor until the parent is body; for example, form under page
     * under body marks form and page but not body.
     */
    private void AddExpandAttribute(Node node)throws Exception {
        
        ((Element)node).setAttributeNS(ViewConstants.EXTRA_NS_URI, "extra:expand","true");
           
        Node parentNode = node.getParentNode();
        
        if ("body" != parentNode.getLocalName()) {
            AddExpandAttribute(parentNode);
        }
    }
    
    public static class StateInfo {
        boolean process_form;
        Hashtable input = new Hashtable();
        
        public StateInfo(){
            this.reset();
        }
        
        public void reset() {
            process_form = false;
            input.clear();
        }
    }
}
