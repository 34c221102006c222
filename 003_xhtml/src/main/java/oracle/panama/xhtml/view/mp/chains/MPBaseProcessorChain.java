/*
 * Renders one source element by running a list of view processors around the rendering of its
 * children. prerender calls each processor's process in array order, and postrender calls
 * postProcess in reverse order, so processing nests around the children. renderContent filters
 * element children through the render criteria, by default only the media query, and renders each
 * with the renderer the context's manager returns. Other child nodes are imported shallowly into
 * the target document. Subclasses append extra processors or criteria from their constructors.
 */
package oracle.panama.xhtml.view.mp.chains;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.MediaQueryCriterion;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CopyProcessor;
import oracle.panama.xhtml.view.processors.IaswHrefProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsBaseRenderer;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MPBaseProcessorChain extends XFormsBaseRenderer {

    /**
     * Set per instance by the constructor and grown only by addViewProcessors, which replaces the
     * array. Order matters because prerender runs it forwards and postrender backwards.
     */
    ViewProcessor [] processors;

    /**
     * A child element is rendered only if all criteria pass; testElementRender stops at the first
     * false.
     */
    RenderCriterion [] criteria = new RenderCriterion [] {
        MediaQueryCriterion.getInstance()
                            };

    
    /**
     * The seven base processors start with CopyProcessor. Subclasses call super first and then
     * append, so their processors always come after these.
     */
    public MPBaseProcessorChain(){
        super();        
        this.processors = new ViewProcessor [] {        
            CopyProcessor.getInstance(), 
            NamespaceProcessor.getInstance(), 
            XMLBaseProcessor.getInstance(), 
            AbsHrefProcessor.getInstance(),
            MobileScripletsProcessor.getInstance(),
            IaswHrefProcessor.getInstance(), 
            CSSViewProcessor.getInstance()
        };    
    }
    
    protected void prerender(XFormsRenderingContext context, RenderableNode node)
        throws XFormsException
    {
        for (int i = 0; i < processors.length; i++)
        {
            // The casts require the context to be an AbstractViewRenderingContext and the node an
            // XFormsAbstractElement. An exception from one processor skips the rest of the list.
            processors[i].process((AbstractViewRenderingContext) context,
                                  (XFormsAbstractElement) node);
        }
    }

    protected void renderContent(XFormsRenderingContext context, 
                                 RenderableNode renderableNode) throws XFormsException
    {
        Node node = (Node) renderableNode;
        
        NodeList children = node.getChildNodes();
    
        AbstractViewRenderingContext viewContext;
        viewContext = (AbstractViewRenderingContext)context;
        
        viewContext.getTargetDocument();
    
        XMLNode newnode;
        // Children are visited in document order, so rendered output keeps the source order.
        for (int i = 0; i < children.getLength(); i++)
        {
            XMLNode testNode = (XMLNode) children.item(i);
            if (testNode.getNodeType() == XMLNode.ELEMENT_NODE)
            {
                // Every element child is cast to XFormsAbstractElement, so the source tree must
                // consist of such elements.
                XFormsAbstractElement testElement = (XFormsAbstractElement) testNode;
                boolean shouldRender = testElementRender(viewContext, testElement);

                if (shouldRender)
                {
                    String nsURI = ((XMLElement)testElement).getNamespaceURI();
                    String localName = ((XMLElement)testElement).getLocalName();
                    // The renderer comes from the context's manager, not from this chain. With
                    // XhtmlMPViewRendererManager, an XHTML form child goes to the form chain and
                    // any unmatched element to the base chain, which recurses.
                    XFormsRenderer renderer = viewContext.getRendererManager().getRenderer(nsURI, localName);
                    renderer.render(viewContext, testElement);
                }
            }
            else // not an element node
            {
                XMLDocument newdoc = viewContext.getTargetDocument();
                // Text, comments and other non-element children are imported without descendants
                // (deep is false) and appended to the context's current element.
                newnode = (XMLNode) newdoc.importNode(testNode, false);
                ((XMLNSNode) viewContext.getCurrentElement()).appendChild(newnode);
            }
        }
    
    }
    

    protected void postrender(XFormsRenderingContext context, RenderableNode node)
    throws XFormsException
    {
    
        int length = processors.length;
        int lastindex = length - 1;
        for (int i = 0; i < length; i++)
        {
            // Example with three processors: lastindex is 2, so i = 0, 1, 2 visits indexes 2, 1,
            // 0, the reverse of prerender.
            processors[lastindex-i].postProcess((AbstractViewRenderingContext)context,(XFormsAbstractElement) node);
        }

    }

    
    /**
     * Wraps a single processor in a one-element array and delegates to addViewProcessors.
     */
    protected void addViewProcessor(ViewProcessor toAdd)
    {
        ViewProcessor[] anArray = new ViewProcessor[1];
        anArray[0] = toAdd;
        addViewProcessors(anArray);
        
    }
    
    protected void addViewProcessors(ViewProcessor[] toAdd)
    {
        // Null or empty input leaves the array untouched; otherwise a new array replaces the field
        // rather than changing the old one in place.
        if (null == toAdd || toAdd.length == 0 ) return;
        
        // Example: seven base processors plus one added gives length 8, with the new processor at
        // index 7.
        int newLength = this.processors.length + toAdd.length;
        ViewProcessor[] newArray = new ViewProcessor[newLength];

        for (int i = 0; i < this.processors.length; i++) newArray[i] = this.processors[i];
        for (int i = 0; i < toAdd.length; i++) newArray[this.processors.length + i] = toAdd[i];
        
        this.processors = newArray;
    }

    protected void addRenderCriterion(RenderCriterion toAdd)
    {
        RenderCriterion[] anArray = new RenderCriterion[1];
        anArray[0] = toAdd;
        addRenderCriteria(anArray);
        
    }
    
    /**
     * Uses the same copy-and-append scheme as addViewProcessors, so added criteria are tested
     * after the media query criterion.
     */
    protected void addRenderCriteria(RenderCriterion[] toAdd)
    {
        if (null == toAdd || toAdd.length == 0) return;
        
        int newLength = this.criteria.length + toAdd.length;
        RenderCriterion[] newArray = new RenderCriterion[newLength];

        for (int i = 0; i < this.criteria.length; i++) newArray[i] = this.criteria[i];
        for (int i = 0; i < toAdd.length; i++) newArray[this.criteria.length + i] = toAdd[i];
        
        this.criteria = newArray;
    }

    protected boolean testElementRender(AbstractViewRenderingContext context, XFormsAbstractElement element) 
        throws XFormsException 
    {
        // Short-circuits on the first failing criterion, so later criteria are not evaluated; an
        // empty array would let every element pass.
        boolean criteriaPassed = true;
        for (int j = 0; j < this.criteria.length; j++)
        {
            if (!this.criteria[j].test(context, element))
            {
                criteriaPassed = false;
                break;
            }
        }
        return criteriaPassed;
    }


}
