package oracle.panama.xhtml.view.xf.chains;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.criteria.UIChildrenRenderCriterion;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsReferrerAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIAbstractElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderer;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adds the UI children criterion to the inherited chain. For a UI element bound to a node, it
 * renders the bound node's content in place of the element's own children.
 */
public class UIChildrenProcessorChain extends BaseProcessorChain
{
  public UIChildrenProcessorChain()
  {
    super.addRenderCriterion(UIChildrenRenderCriterion.getInstance());
  }

  /**
   * Custom handling for "UI elements". If UI element is bind to a element 
   * or an attribute, the content (i.e. children or the attribute value) is 
   * written out to the Target document and thru the renderers (plugins) and
   * processor chain. This is to make the XHTML generated from UI element
   * controls such as xf:triggers/xf:trigger look as if it has been written 
   * literally in the HTML.
   * 
   *
   * @param context View Rendering Context
   * @param node corresponding underlying node in XForms Document
   * @throws XFormsException XForms Exception
   */
  protected void renderContent(XFormsRenderingContext context, 
    RenderableNode node) throws XFormsException
  {
    AbstractViewRenderingContext vctx =
        (AbstractViewRenderingContext)context;
    XMLDocument viewDoc =
        vctx.getTargetDocument();
    XMLElement current = vctx.getCurrentElement();
    vctx.getSourceDocument();

    boolean done = false;
    if ( node instanceof XFormsUIAbstractElement)
    {
       XFormsUIAbstractElement uiae = (XFormsUIAbstractElement)node;
     
       Vector repeatStack = ViewUtil.getRepeatContextStackCopy(context);
       // The cast assumes every UI element reaching here is a referrer; any other UI element
       // throws ClassCastException. The repeat stack copy resolves the binding within the current
       // repeat iteration.
       Node ref = ((XFormsReferrerAbstractElement)uiae).
                          getReferencedNode(repeatStack);
       // With no referenced node, done stays false and the element's own children get the default
       // rendering.
       if (ref != null)
       {
         short refType = ref.getNodeType();
         // An attribute binding contributes only its value, as text under the current target
         // element.
         if (refType == Node.ATTRIBUTE_NODE)
         {
           String attrValue = ((Attr)ref).getNodeValue();
           ((XMLNSNode)current).addText(attrValue);
         }
         else if (refType == Node.ELEMENT_NODE) 
         {
           NodeList children = ref.getChildNodes();
           // Element children go through the criteria and their own renderer. All other children,
           // such as text, are copied over unchanged.
           for (int i=0; i<children.getLength(); i++)
           {
             XMLNode testNode = (XMLNode)children.item(i);
             if (testNode.getNodeType() == Node.ELEMENT_NODE)
             {
               XFormsAbstractElement testNodeAbstract = (XFormsAbstractElement)testNode;
               // Children that fail the criteria are dropped and nothing is written for them.
               if (super.testElementRender(vctx, testNodeAbstract))
               {
                 XFormsRenderer renderer = 
                   context.getRendererManager().getRenderer(testNode.getNamespaceURI(), 
                                                            testNode.getLocalName());
                 renderer.render(vctx, testNodeAbstract);
               }
             }
             else
             {
               // The copy is shallow (deep is false), which is enough for text and comment nodes.
               XMLNode newnode = (XMLNode)viewDoc.importNode(testNode, false);
               ((XMLNSNode)current).appendChild(newnode);
             }
           }
         }
         // Set for any non-null binding, even one that is neither attribute nor element; that case
         // writes nothing and skips the default rendering.
         done = true;
       }
    }
    if (!done)
      super.renderContent(context, node);
  }
}
