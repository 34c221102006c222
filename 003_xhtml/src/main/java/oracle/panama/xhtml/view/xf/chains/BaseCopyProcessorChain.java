package oracle.panama.xhtml.view.xf.chains;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.RenderCriterion;
import oracle.panama.xhtml.view.ViewProcessor;
import oracle.panama.xhtml.view.criteria.MediaQueryCriterion;
import oracle.panama.xhtml.view.processors.CopyProcessor;
import oracle.xml.parser.v2.XMLDocument;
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

/**
 * This is the base renderer used for copying stuff over.
 * 
 */
public class BaseCopyProcessorChain extends XFormsBaseRenderer
{

  /**
   * Processors run in array order in prerender and in reverse order in postrender, so each
   * processor's post step nests inside those added before it. CopyProcessor sits at index 0, so it
   * runs first before the content and last after it.
   */
  ViewProcessor[] processors;
  // make sure that alternate media rendering at least happens. 
  RenderCriterion[] criteria = new RenderCriterion[] {MediaQueryCriterion.getInstance()};

  /**
   * Every chain starts with CopyProcessor alone, and subclasses can only append after it.
   */
  public BaseCopyProcessorChain()
  {
    processors = new ViewProcessor[] {  CopyProcessor.getInstance() };
  }
  
  /**
   * Run all processors on this element before its content is rendered.
   * 
   * @param aContext
   * @param aNode
   * @throws XFormsException
   */
  protected void prerender(XFormsRenderingContext aContext, RenderableNode aNode)
    throws XFormsException
  {
    int i;

    // now process our processors, pre rendering.
    for (i = 0; i < processors.length; i++)
      processors[i].process((AbstractViewRenderingContext)aContext,
        (XFormsAbstractElement)aNode);
  }

  /**
   * Render child nodes.
   * 
   * @param aContext
   * @param aNode
   * @throws XFormsException
   */
  protected void renderContent(XFormsRenderingContext aContext, RenderableNode aNode)
    throws XFormsException
  {
    // Children are walked in document order. Element children go to their own renderer only if
    // every criterion passes; an element that fails is dropped with its whole subtree. Any other
    // node is shallow-imported into the target document and appended to the current target
    // element.
    NodeList children = ((org.w3c.dom.Node)aNode).getChildNodes();
    AbstractViewRenderingContext ctx = (AbstractViewRenderingContext)aContext;
    XMLDocument newdoc = ctx.getTargetDocument();
    for (int i = 0; i < children.getLength(); i++)
    {
      XMLNode testNode = (XMLNode)children.item(i);
      if (testNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE)
      {
        // Every element child must be an XFormsAbstractElement, or the cast fails.
        if (testElementRender(ctx, (XFormsAbstractElement)testNode))
        {
          /*
           * Another element, let's render this out too.
           */
          XFormsRenderer renderer = aContext.getRendererManager().getRenderer(
            testNode.getNamespaceURI(), testNode.getLocalName());
          renderer.render(aContext, (XFormsAbstractElement)testNode);
        }
      }
      else
      {
        /* Non-Element content, let's just duplicate it. */
        XMLNode newnode = (XMLNode)newdoc.importNode(testNode, false);
        ((XMLNSNode)ctx.getCurrentElement()).appendChild(newnode);
      }
    }
  }

  /**
   * Run the post-processing of all processors, in reverse order.
   * 
   * @param aContext
   * @param aNode
   * @throws XFormsException
   */
  protected void postrender(XFormsRenderingContext aContext, RenderableNode aNode)
    throws XFormsException
  {
    int i;
    int length = processors.length;
    // With processors [Copy, Namespace, UniqueId], postProcess calls UniqueId, then Namespace,
    // then Copy.
    int lastindex = length - 1;
    for (i = 0; i < length; i++)
      processors[lastindex - i].postProcess((AbstractViewRenderingContext)aContext,
        (XFormsAbstractElement)aNode);
  }

  // ---------------------------------
  // Protected Methods
  // ---------------------------------
  /**
   * Add a single processor to the chain. note, that the last processor added
   * will be called first in the post-render callings.
   * 
   * @param toAdd processor to add.
   */
  protected void addViewProcessor(ViewProcessor toAdd)
  {
    ViewProcessor[] anArray = { toAdd };
    addViewProcessors(anArray);
  }

  protected void addViewProcessors(ViewProcessor[] toAdd)
  {
    // A null or empty array leaves the chain unchanged.
    if (toAdd == null || toAdd.length == 0)
    {
      // Ok, so really don't add anything.
      // this is just a precaution for subclasses.
      // they may try to add processors that don't
      // exist.
      return;
    }
    // allocate a new array to add the processors too.
    int newLength = processors.length + toAdd.length;
    // The array is rebuilt rather than reordered, so existing processors keep their positions and
    // new ones go at the end. The newest processor therefore runs last in prerender and first in
    // postrender.
    ViewProcessor[] newArray = new ViewProcessor[newLength];

    // copy over the old ones.
    for (int i = 0; i < processors.length; i++)
    {
      newArray[i] = processors[i];
    }

    // copy over the new ones.
    for (int i = 0; i < toAdd.length; i++)
    {
      newArray[processors.length + i] = toAdd[i];
    }

    // hook in.
    processors = newArray;
  }

  /**
   * Add a single criterion to the chain.
   * @param toAdd criterion to add
   */
  protected void addRenderCriterion(RenderCriterion toAdd)
  {
    RenderCriterion[] anArray = {toAdd};
    addRenderCriteria(anArray);
  }
  
  /**
   * Same append rule as for processors: MediaQueryCriterion stays first and new criteria are
   * tested after it.
   */
  protected void addRenderCriteria(RenderCriterion[] toAdd)
  {
    if(toAdd == null || toAdd.length == 0) return;
    int newLength = criteria.length + toAdd.length;
    RenderCriterion[] newArray = new RenderCriterion[newLength];
    
    for(int i = 0 ; i < criteria.length ; i++)
      newArray[i] = criteria[i];
    
    for(int i = 0 ; i < toAdd.length ; i++)
      newArray[criteria.length + i] = toAdd[i];
    
    criteria = newArray;
  }//addRenderCriteria
  
  
  /**
   * An element renders only if every criterion passes. Testing stops at the first failure, so
   * later criteria are not evaluated for that element.
   */
  protected boolean testElementRender(AbstractViewRenderingContext ctx,
    XFormsAbstractElement element) throws XFormsException
  {
    boolean criteriaPassed = true;
    for(int j =0; j < criteria.length ; j++)
    {
      if(criteria[j].test(ctx,element)==false)
      {
        criteriaPassed=false;
        break;
      }
    }
    return criteriaPassed;
  }
}
