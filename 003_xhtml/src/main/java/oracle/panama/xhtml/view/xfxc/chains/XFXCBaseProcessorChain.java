package oracle.panama.xhtml.view.xfxc.chains;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.processors.AbsHrefProcessor;
import oracle.panama.xhtml.view.processors.CSSViewProcessor;
import oracle.panama.xhtml.view.processors.CurrentElementProcessor;
import oracle.panama.xhtml.view.processors.MediaStyleProcessor;
import oracle.panama.xhtml.view.processors.MobileScripletsProcessor;
import oracle.panama.xhtml.view.processors.NamespaceProcessor;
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

/**
 * XFormsRenderer implementation capable of operating instances, handlers
 * and/or criteria. The use of this chain implementation in conjunction
 * with the AbstractViewRenderingContext is expected to provide
 * a context where the preprocessing, criteria passing for rendering and
 * postprocessing can be applied in chain per each level while traversing
 * down. Instances of ViewProcessors are called in sequence from 0 to 
 * n (length-1) at each element. Postprocessing is invoked at the end of 
 * each traversal (i.e. start from n and decrease to 0 at the end of 
 * traversing down nodes (str-end_end)). If the Criteria fails for any of the
 * element, the rendering is skipped (short-circuit) and the element is
 * hidden. The Processors and the Criterions are stored as array.
 * 
 * @see ViewProcessor
 * @see RenderCriterion
 */
public class XFXCBaseProcessorChain extends XFormsBaseRenderer
{
  /** Set of processors that are to be applied for each node traversal */
  ViewProcessor[] processors;

  /** Set of criteria that are to be passed for each node traversal */
  RenderCriterion[] criteria = new RenderCriterion[0];

  /**
   * Criteria start empty, so every element passes until a subclass adds one.
   * CurrentElementProcessor is first, so it runs before the others in prerender and after them in
   * postrender.
   */
  public XFXCBaseProcessorChain()
  {
    processors = new ViewProcessor[]{
                                    CurrentElementProcessor.getInstance(),
                                    NamespaceProcessor.getInstance(),
                                    XMLBaseProcessor.getInstance(),
                                    AbsHrefProcessor.getInstance(),
                                    MobileScripletsProcessor.getInstance(),
                                    MediaStyleProcessor.getInstance(),
                                    CSSViewProcessor.getInstance()
                                     };
  }

  /*******************************************************************
   *
   * Begin FormsRenderer methods
   *
   *******************************************************************/


  /**
   * Apply all the processors in forward order.
   *
   * @param context View Rendering Context
   * @throws XFormsException XFormsException
   */
  protected void prerender(XFormsRenderingContext context,
                           RenderableNode  node) throws XFormsException
  {
    // The context must be an AbstractViewRenderingContext and the node an XFormsAbstractElement,
    // or the casts throw ClassCastException.
    for (int i=0; i<processors.length; i++)
    {
      processors[i].
        process((AbstractViewRenderingContext)context,
          (XFormsAbstractElement)node);
    }
  }

  /**
   * Traverse the children of the underlying node and process (render)
   * each based on the criteria passed. Child elements that do not pass
   * the criteria are hidden. All elements are currently expected to be
   * XFNode elements of the XForms Document.
   *
   * @param renderableNode underlying node in XForms Document
   * @throws XFormsException XForms Exception
   */
  protected void renderContent(XFormsRenderingContext context,
                               RenderableNode renderableNode)
                               throws XFormsException
  {
    // Only element children are visited. Text and other nodes stay as they are, since the target
    // is the source document.
    Node node = (Node)renderableNode;
    NodeList children = node.getChildNodes();
    AbstractViewRenderingContext vctx =
        (AbstractViewRenderingContext)context;
    vctx.getTargetDocument();

    // getLength is read on every pass. A renderer that adds or removes siblings of the current
    // child would shift the indexes of the children still to come.
    for (int i=0; i<children.getLength(); i++)
    {
      XMLNode testNode = (XMLNode)children.item(i);

      if (testNode.getNodeType() == Node.ELEMENT_NODE)
      {
        XFormsAbstractElement testElement = (XFormsAbstractElement)testNode;

        // An element that fails is not descended into; its own subtree is left unvisited and only
        // the element itself is hidden.
        boolean shouldRender = testElementRender(vctx, testElement);

        if (shouldRender)
        {
          String nsURI = ((XMLElement)testElement).getNamespaceURI();
          String localName = ((XMLElement)testElement).getLocalName();
  
          // The renderer is chosen per child by namespace and local name, so a child may run a
          // different chain than its parent.
          XFormsRenderer renderer = 
            vctx.getRendererManager().getRenderer(nsURI, localName);
        
          renderer.render(vctx, testElement);
        }
        else
        {
          // Make the element invisible.
          ViewUtil.setAttribute(
            (AbstractViewRenderingContext)context,
            testElement,
            ViewConstants.ATTR_STYLE,
            ViewConstants.VALUE_DISPLAY_NONE);
        }
      }
    }
  }

  /**
   * Apply all the processors in reverse order.
   *
   * @param context View Rendering Context
   * @throws XFormsException XFormsException
   */
  protected void postrender(XFormsRenderingContext context,
                           RenderableNode node) throws XFormsException
  {
    // Mirrors prerender. With the seven base processors, lastindex - i runs from 6 down to 0.
    int length = processors.length;
    int lastindex = length-1;

    for (int i=0; i<length; i++)
    {
      processors[lastindex - i].
        postProcess((AbstractViewRenderingContext)context,
                     (XFormsAbstractElement)node);
    }
  }

  /*******************************************************************
   *
   * Begin class methods
   *
   *******************************************************************/

  /**
   * Add method to add a ViewProcessor.
   *
   * @param toAdd ViewProcessor to add to array.
   */
  protected void addViewProcessor(ViewProcessor toAdd)
  {
    // Appended at the end, so it runs after the existing processors in prerender and before them
    // in postrender.
    ViewProcessor[] anArray = {toAdd};
    this.addViewProcessors(anArray);
  }

  /**
   * Remove process an processor.
   *
   * @param toRemove Processor to remove from array.
   */
  protected void removeViewProcessor(ViewProcessor toRemove)
  {
    // Matching is by identity (==), not equals. Every occurrence is removed and the remaining
    // order is kept.
    if (toRemove == null) return;

    // Count the occurrences so the new array fits exactly
    int matches = 0;
    for (int i=0; i<processors.length; i++)
    {
      if (processors[i] == toRemove) matches++;
    }
    // Without a match, the existing array instance is kept unchanged.
    if (matches == 0) return;

    ViewProcessor[] newArray = new ViewProcessor[processors.length - matches];

    int j=0;
    for (int i=0; i<processors.length; i++)
    {
      if (processors[i] != toRemove)
      {
        newArray[j] = processors[i];
        j++;
      }
    }
    processors = newArray;
  }

  /**
   * Add processors in an array.
   *
   * @param toAdd Array of processors to add to set.
   */
  protected void addViewProcessors(ViewProcessor[] toAdd)
  {
    // Null or empty input leaves the array untouched. Otherwise a new array holds the existing
    // processors followed by toAdd; for example, 7 base plus 1 gives 8.
    if ((toAdd == null) || (toAdd.length == 0)) return;

    // Create new array with space for the array of processors to
    // add
    int newLength = processors.length + toAdd.length;
    ViewProcessor[] newArray = new ViewProcessor[newLength];

    for (int i=0; i<processors.length; i++) newArray[i] = processors[i];
    for (int i=0; i<toAdd.length; i++)
    {
      newArray[processors.length + i] = toAdd[i];
    }
    processors = newArray;
  }

  /**
   * Adds a RenderCriterion. This criterion is applied at the beginning of 
   * a tree traversal and only those elements that satisfy the criterion are
   * selected to be rendered.
   * 
   * @param toAdd RenderCriterion to add to existing array
   */
  protected void addRenderCriterion(RenderCriterion toAdd)
       {
         // Criteria are evaluated in the order they were added.
         RenderCriterion[] anArray = {toAdd};
         this.addRenderCriteria(anArray);
       }

  /**
   * Adds a set of RenderCriterion. The criterion is applied at the beginning 
   * of a tree traversal and only those elements that satisfy the criterion are
   * selected to be rendered.
   * 
   * @param toAdd RenderCriterion array to add to existing array
   */
  protected void addRenderCriteria(RenderCriterion[] toAdd)
  {
    // Null or empty input leaves the criteria untouched. Otherwise a new array holds the existing
    // criteria followed by toAdd.
    if ((toAdd == null) || (toAdd.length == 0)) return;

    // Create new array with space for the array of criteria to
    // add
    int newLength = criteria.length + toAdd.length;
    RenderCriterion[] newArray = new RenderCriterion[newLength];

    for (int i=0; i<criteria.length; i++) newArray[i] = criteria[i];
    for (int i=0; i<toAdd.length; i++)
    {
      newArray[criteria.length + i] = toAdd[i];
    }
    criteria = newArray;
  }

  /*******************************************************************
   *
   * Begin internal helper methods
   *
   *******************************************************************/
  
  /**
   * This helper method applies the criteria to the current element.
   * Those elements that pass the 'test' are deemed to be rendered.
   * The boolean query indicates if the rendering takes place
   *
   * @param node Node to test.
   */
  protected boolean testElementRender(AbstractViewRenderingContext context, 
                                      XFormsAbstractElement node) 
                    throws XFormsException
  {
    // Every criterion must pass. The first failure stops the loop, so later criteria are not
    // evaluated, and an empty array yields true.
    boolean criteriaPassed = true;
    for (int j=0; j<criteria.length; j++)
    {
      if (!(criteria[j].test(context, node)))
      {
        criteriaPassed = false;
        break;
      }
    }
    return criteriaPassed;
  }
}
