/*
 * Renders a repeat as one repeat block element per visible item, each holding a full rendering of
 * the repeat's children. The window comes from the repeat properties' start index and number,
 * using 1-based indexes. Each block pushes the zero-based position on the shared stack, extends
 * the suffix property and sets the repeat index for the time that block renders.
 */
package oracle.panama.xhtml.view.xf.chains;

import java.util.Stack;

import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.panama.xhtml.view.processors.UICollectionPropertiesProcessor;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.xforms.doc.RepeatProperties;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.RenderableNode;
import oracle.xml.xforms.view.XFormsRenderingContext;

import org.w3c.dom.NodeList;

/**
 * Processor chain that renders one repeat block per repeated item.
 * 
 */
public class RepeatProcessorChain extends BaseProcessorChain
{
	/**
	 * Creates an RepeatProcessorChain object.
	 */
	public RepeatProcessorChain()
	{
		// Appended after UniqueIdProcessor, so it post-processes first.
		addViewProcessor(UICollectionPropertiesProcessor.getInstance());
	}

	protected void renderContent(XFormsRenderingContext aContext, RenderableNode aNode)
	throws XFormsException
	{
	  XFormsUIRepeatElement repeat = (XFormsUIRepeatElement)aNode;
	  AbstractViewRenderingContext viewContext = (AbstractViewRenderingContext)aContext;
	  XMLDocument viewDoc = viewContext.getTargetDocument();
	  
	  XMLElement currentElement = viewContext.getCurrentElement();
	  int adjustedChildCount = 0;
	  // Indexes are 1-based, so the loop bound is the node count plus one; a null list leaves it
	  // at 0 and no blocks render.
	  NodeList children = ViewUtil.getReferencedNodeList(aContext, repeat);
	  if (children != null)
	    adjustedChildCount = children.getLength() + 1;
	  RepeatProperties properties = repeat.getRepeatProperties();
	  int originalIndex = properties.getIndex();
	  int startIndex = properties.getStartIndex();
	  int endIndex = -1;

	  // A number of -1 shows every item from startIndex on. For example, 5 nodes, startIndex 2 and
	  // number 3 give blocks for indexes 2 to 4; number 10 is capped, giving 2 to 5.
	  int number = properties.getNumber();
	  if (number == -1)
	  {
		  endIndex = adjustedChildCount;
	  }
	  else
	  {
		  endIndex = startIndex + number;
		  if (endIndex > adjustedChildCount)
		  {
			  endIndex = adjustedChildCount;
		  }
	  }

	  Stack repeatContextStack = (Stack) aContext.getProperty(ViewConstants.REPEAT_CONTEXT_STACK);
	  String repeatContextSuffix = (String) aContext.getProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX);
	  if (repeatContextStack == null)
	  {
		  repeatContextStack = new Stack();
		  aContext.setProperty(ViewConstants.REPEAT_CONTEXT_STACK, repeatContextStack);
	  }
	  String newRepeatContextSuffix = repeatContextSuffix;

	  if (newRepeatContextSuffix == null)
	  {
		  newRepeatContextSuffix = ViewConstants.REPEAT_SUFFIX_SEPARATOR;
	  }
	  else
	  {
		  newRepeatContextSuffix += ViewConstants.REPEAT_SUFFIX_SEPARATOR;
	  }

	  for (int i = startIndex; i < endIndex; i++)
	  {
		  // Converts the 1-based index to the 0-based position used on the stack and in the
		  // suffix.
		  int internalI = i - 1;
		  repeatContextStack.push(new Integer(internalI));
		  aContext.setProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX,
				  newRepeatContextSuffix + internalI);
		  //need to do this so that we get the repeat context matching this repeat if the content of repeat has itself a repeat.
		  properties.setIndex(i);
		  XMLElement repeatBlock = (XMLElement)ViewUtil.createExtraElement(viewContext, viewDoc, ViewConstants.REPEAT_BLOCK);
		  ViewUtil.setExtraAttribute(viewContext, repeatBlock,
				  ViewConstants.NUMBER, String.valueOf(i));
		  // NUMBER is the item's 1-based index in the whole list, while index counts from 1 within
		  // the window; for example, startIndex 3 and i 4 give 2.
		  ViewUtil.setExtraAttribute(viewContext, repeatBlock,
				  "index", String.valueOf((i - startIndex) + 1));
		  ((XMLNSNode)currentElement).appendChild(repeatBlock);
		  // Marks the block for the repeat index as it stood before the loop changed it.
		  if ( i == originalIndex)
		  {
			  ViewUtil.setExtraAttribute(viewContext, repeatBlock,
					  ViewConstants.CURRENTINDEX, ViewConstants.TRUE);
		  }
		  viewContext.pushCurrentElement(repeatBlock);
		  // Renders all of the repeat's children into this block, which was made current so they
		  // land inside it.
		  super.renderContent(aContext, aNode);
		  viewContext.popCurrentElement();

		  repeatContextStack.pop();
	  }

	  // Restores the index overwritten during the loop and then the caller's suffix, which may be
	  // null.
	  properties.setIndex(originalIndex);
	  aContext.setProperty(ViewConstants.REPEAT_CONTEXT_SUFFIX,
			  repeatContextSuffix);
	}
}
