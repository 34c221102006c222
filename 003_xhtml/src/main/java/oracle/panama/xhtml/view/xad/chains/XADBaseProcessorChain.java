/*
 * Renders one element by running a list of view processors around its children. prerender calls
 * each processor's process in array order. renderContent walks the element's child nodes: it
 * deletes any child element that fails a render criterion, and hands each remaining one to the
 * renderer that the context's renderer manager picks by namespace URI and local name. postrender
 * calls postProcess in reverse order, so the last processor to see the element first is the first
 * to finish it. Subclasses grow the processor and criterion lists through the add methods, which
 * swap in longer copies of the arrays.
 */
package oracle.panama.xhtml.view.xad.chains;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.XMLBaseProcessor;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsBaseRenderer;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XADBaseProcessorChain
  extends XFormsBaseRenderer
{
  /**
   * Array order is the order in which process runs and the reverse of the order in which
   * postProcess runs. Package-private, so code in this package can also replace it.
   */
  ViewProcessor[] processors;
  /**
   * Starts empty, so until a criterion is added testElementRender returns true and every child
   * element is rendered.
   */
  RenderCriterion[] criteria = new RenderCriterion[0];
  
  public XADBaseProcessorChain ()
  {
    super();
    // These three processors always occupy indexes 0 to 2. Processors added later go after them,
    // so they run after these in prerender and before these in postrender.
    processors = new ViewProcessor[] {
      CurrentElementProcessor.getInstance(),
      XMLBaseProcessor.getInstance(),
      AbsHrefProcessor.getInstance()
    };
  }

  protected void prerender (
    XFormsRenderingContext context,
    RenderableNode node
  ) throws XFormsException
  {
    for (int i = 0; i < processors.length; ++i)
    {
      // The casts require the context to be an AbstractViewRenderingContext and the node an
      // XFormsAbstractElement. Anything else throws ClassCastException before any processor runs
      // on it.
      processors[i].process(
        (AbstractViewRenderingContext) context,
        (XFormsAbstractElement) node
      );
    }
  }

  protected void renderContent (
    XFormsRenderingContext context,
    RenderableNode renderableNode
  ) throws XFormsException
  {
    // Get child nodes.
    Node node = (Node) renderableNode;
    NodeList children = node.getChildNodes();
    
    // Render child nodes.
    AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext) context;
    viewContext.getTargetDocument();
    for (int i = 0; i < children.getLength(); ++i)
    {
      // Ignore non-elements
      XMLNode testNode = (XMLNode) children.item(i);
      // Text, comment and other non-element children are neither rendered nor removed; they stay
      // in the tree as they are.
      if (testNode.getNodeType() != Node.ELEMENT_NODE)
      {
        continue;
      }
      
      XFormsAbstractElement testElement = (XFormsAbstractElement) testNode;
      // Test for rendering
      boolean shouldRender = testElementRender (viewContext, testElement);
      
      if (shouldRender)
      {
        String nsURI = ((XMLElement)testElement).getNamespaceURI();
        String localName = ((XMLElement)testElement).getLocalName();
        // The manager picks the renderer per child, so children from different namespaces get
        // different chains, and rendering a child element can recurse back into this method for
        // that child's own children.
        XFormsRenderer renderer = viewContext.getRendererManager().getRenderer(nsURI, localName);
        renderer.render(viewContext, testElement);
      }
      else
      {
        // Worked case: children A, B, C where B fails. B is removed at i = 1, C shifts to index 1,
        // and i-- followed by ++i tests index 1 again, so C is not skipped.
        node.removeChild(testElement);
        // The child list is live; stay on the same index after removal
        i--;
      }
    }
  }

  protected void postrender (
    XFormsRenderingContext context, RenderableNode node
    ) throws XFormsException
  {
    int length=processors.length;
    int lastindex = length - 1;
    for (int i=0; i<length; i++)
    {
      // With three processors, lastindex is 2, so i = 0, 1, 2 call postProcess on indexes 2, 1, 0.
      processors[lastindex - i].postProcess(
        (AbstractViewRenderingContext)context,
        (XFormsAbstractElement)node
      );
    }
  }
  
  protected void addViewProcessor(ViewProcessor toAdd)
  {
    ViewProcessor[] toAddArray = new ViewProcessor[] {toAdd};
    addViewProcessors(toAddArray);
  }
  
  /**
   * A null or empty array is ignored. Duplicates are not filtered, so a processor added twice runs
   * twice in each pass.
   */
  protected void addViewProcessors(ViewProcessor[] toAdd)
  {
    // Return if trivial input
    if ((toAdd == null) || (toAdd.length == 0))
    {
      return;
    }
    
    // Create a combined array to hold the processors,
    // then replace the class member with it
    int newLength = processors.length + toAdd.length;
    ViewProcessor[] newArray = new ViewProcessor[newLength];
    for (int i=0; i < processors.length; i++)
    {
      newArray[i] = processors[i];
    }
    for (int i=0; i < toAdd.length; i++)
    {
      newArray[processors.length + i] = toAdd[i]; 
    }
    // The old array is replaced rather than changed in place, and the new processors go after
    // every earlier one.
    processors = newArray;
  }


  protected void addRenderCriterion(RenderCriterion toAdd)
  {
    RenderCriterion[] toAddArray = new RenderCriterion[] {toAdd};
    addRenderCriteria(toAddArray);
  }
  
  /**
   * Works like addViewProcessors: null or empty input is ignored, new criteria are appended, and
   * the array is replaced.
   */
  protected void addRenderCriteria(RenderCriterion[] toAdd)
  {
    // Return if trivial input
    if ((toAdd == null) || (toAdd.length == 0))
    {
      return;
    }    
    // Create a combined array to hold the criteria,
    // then replace the class member with it
    int newLength = criteria.length + toAdd.length;
    RenderCriterion[] newArray = new RenderCriterion[newLength];
    for (int i=0; i < criteria.length; i++)
    {
      newArray[i] = criteria[i];
    }
    for (int i=0; i < toAdd.length; i++)
    {
      newArray[criteria.length + i] = toAdd[i]; 
    }
    criteria = newArray; 
  }
 
  protected boolean testElementRender(AbstractViewRenderingContext context, XFormsAbstractElement element)
    throws XFormsException
  {
    boolean criteriaPassed = true;
    // Criteria are tested in array order and the loop stops at the first one returning false, so
    // later criteria are never evaluated for that element.
    for (int j = 0; j < criteria.length; j++)
    {
      if (criteria[j].test(context, element) == false)
      {
        criteriaPassed = false;
        break;
      }
    }
    return criteriaPassed;
  }
}
