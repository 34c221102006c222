/*
 * Expands an itemset into one XForms item element for each node its binding references. For each
 * node it pushes the zero-based position on the shared repeat context stack and extends the repeat
 * suffix property, so value lookups, the selection test and the copied children all see that
 * position. It restores both afterwards. The select control's element must already be stored under
 * SELECT_ELEMENT in the context.
 */
package oracle.panama.xhtml.view.xf.chains;

import java.util.Stack;
import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.criteria.NoValueCopyRenderCriterion;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.ui.XFormsUIItemsetElement;
import oracle.xml.xforms.doc.ui.XFormsUISelectionElement;
import oracle.xml.xforms.doc.ui.XFormsUIValueElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Processor chain that renders one item per node referenced by an itemset.
 */
public class ItemsetProcessorChain extends BaseProcessorChain
{
  public ItemsetProcessorChain()
  {
  	super();
  	// This criterion applies, with the media query criterion, to each child element copied into
  	// every item.
  	addRenderCriterion(NoValueCopyRenderCriterion.getInstance());
  }
  
  protected void renderContent(XFormsRenderingContext aContext, RenderableNode aNode)
  throws XFormsException
  {
    AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext)aContext;
    XFormsUIItemsetElement itemset = (XFormsUIItemsetElement)aNode;
    /* find the XFormsUIValueElement */
    XFormsUIValueElement valueElement = null;
    NodeList nlist = itemset.getChildNodes();
    
    // Only the first value child found is used for every item.
    for (int ii = 0; ii < nlist.getLength(); ii++)
    {
      Node testNode = nlist.item(ii);
      if (testNode instanceof XFormsUIValueElement)
      {
        valueElement = (XFormsUIValueElement)testNode;
        break;
      }
    }
    
    // Items reuse the itemset's prefix: prefix xf gives xf: plus the item local name, and no
    // prefix gives an unprefixed name.
    String itemsetPrefix = ( (XMLElement)itemset).getPrefix();
    if (itemsetPrefix == null || itemsetPrefix.length() == 0)
      itemsetPrefix = "";
    else itemsetPrefix += ":";
    
    /* now, we've got the value element based off of the itemset element.
     * so, now it's time to resolve over them.
     */
    
    NodeList nodeList = ViewUtil.getReferencedNodeList(aContext, itemset);
    if (nodeList == null) return;
    int itemCount = nodeList.getLength();
    XMLElement item;
    // With no referenced nodes, nothing is appended and the context properties are left unchanged.
    if (itemCount == 0) return;
    
    Stack repeatContextStack = (Stack) viewContext.getProperty(ViewConstants.REPEAT_CONTEXT_STACK);
    String repeatContextSuffix = (String) viewContext.getProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX);
    if (repeatContextStack == null)
    {
      repeatContextStack = new Stack();
      viewContext.setProperty(ViewConstants.REPEAT_CONTEXT_STACK, repeatContextStack);
    }
    String newRepeatContextSuffix = repeatContextSuffix;

    // Suffixes nest: with no outer suffix the base is just the separator; inside a repeat it is
    // the outer suffix plus the separator.
    if (newRepeatContextSuffix == null)
    {
      newRepeatContextSuffix = ViewConstants.REPEAT_SUFFIX_SEPARATOR;
    }
    else
    {
      newRepeatContextSuffix += ViewConstants.REPEAT_SUFFIX_SEPARATOR;
    }
    
    for (int i = 0; i < itemCount; i++)
    {
      // The position is pushed before the stack is copied, so the value lookup and isSelected see
      // this item's position.
      repeatContextStack.push(new Integer(i));
      // For example, the third node with no outer suffix gets the separator followed by 2.
      String suffixToUse = newRepeatContextSuffix + i;
      viewContext.setProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX, suffixToUse);
      item = (XMLElement)viewContext.getTargetDocument().createElementNS(
          XFormsConstants.XFORMS_NAMESPACE_URI,
          itemsetPrefix + XFormsConstants.ITEM);
      Vector toPass = ViewUtil.getRepeatContextStackCopy(viewContext);
      // An itemset without a value element (one with a copy element) gives its items no value.
      if (valueElement != null)
        ViewUtil.setExtraAttribute(viewContext, item, 
                         ViewConstants.VALUE, valueElement.getStorageValue(toPass));
      ((XMLNSNode)viewContext.getCurrentElement()).appendChild(item);
      // Making the item current sends the children that the base renderContent copies into it.
      viewContext.pushCurrentElement(item);
      
      XFormsUISelectionElement selection = (XFormsUISelectionElement) viewContext.getProperty(ViewConstants.SELECT_ELEMENT);
      toPass = ViewUtil.getRepeatContextStackCopy(viewContext);
      boolean selected = selection.isSelected(((XFormsAbstractElement)itemset).getUniqueId(), toPass);
      
      if (selected) 
        ViewUtil.setExtraAttribute(viewContext, item, XFormsConstants.SELECTED, XFormsConstants.TRUE);
      else      
        ViewUtil.setExtraAttribute(viewContext, item, XFormsConstants.SELECTED, XFormsConstants.FALSE);
      
      // The base implementation renders the itemset's children into this item once per node:
      // elements go through their renderers if every criterion passes, and other nodes are copied.
      super.renderContent(viewContext, aNode);
      viewContext.popCurrentElement();
      
      repeatContextStack.pop();
    }

    // Restores the caller's suffix, which may be null, so enclosing renderers see their own value
    // again.
    viewContext.setProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX, repeatContextSuffix);
  }
}
