package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsMessage;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation of an {@link AbstractViewProcessor}
 * to process and render displayed messages for
 * an extension control element.
 */
public class DisplayedMessageProcessor extends AbstractViewProcessor
{
	/**
	 * One shared instance. The class keeps no per-call fields, so callers obtain it through
	 * getInstance.
	 */
	private static DisplayedMessageProcessor instance = new DisplayedMessageProcessor();
	
	/**
	 * Constructor for DisplayedMessageProcessor.
	 */
	private DisplayedMessageProcessor()
	{
		super();
	}

	/**
	 * Returns the Singleton Instance.
	 * @return <code>DisplayedMessageProcessor</code> instance
	 */
	public static DisplayedMessageProcessor getInstance()
	{
		return instance;
	}

	/**
	 * If messages exist for the passed in XForms element, the messages are rendered
	 * into the view document under the current view element
	 */
	public void process(
		AbstractViewRenderingContext context,
		XFormsAbstractElement element)
		throws XFormsException 
	{
		XMLElement currentViewElement = context.getCurrentElement();
		((XMLNode) currentViewElement).getOwnerDocument();
		element.getUniqueId();
		
		XFormsDocument xformsDocument =
						(XFormsDocument) ((XMLNode) element).getOwnerDocument();

		UIContext uiContext = xformsDocument.getUIProperties().getUIContext();

		// A null vector means the element has no messages, and nothing is added to the view.
		Vector messages = uiContext.getElementMessages(element);
		
		if (messages == null) 
		{
				return;
		}
			
		// Messages are rendered in vector order, each one as a new child of the current view
		// element.
		for (int i = 0; i < messages.size(); i++) 
		{
				XFormsMessage message = (XFormsMessage) messages.elementAt(i);
				renderXFormsMessage(context, message);
		}
}

	/**
	 * Creates the extension <b>message</b> &lt;extra:message&gt; element
	 * and renders the XForms message element, substituting any
	 * special replacement values into their respective &lt;xf:output&gt; elements
	 * @param context the rendering context
	 * @param message the XForms message to render
	 */
	private void renderXFormsMessage(
		AbstractViewRenderingContext context,
		XFormsMessage message)
		throws XFormsException 
	{
		context.getSourceDocument();
		XMLDocument viewDoc = context.getTargetDocument();
		
		XMLElement currentElement = context.getCurrentElement();
			
		//create extension message element and set it as the current node
		XMLElement messageElement = (XMLElement) ViewUtil.createExtraElement(context, viewDoc, ExtraConstants.TAG_MESSAGE);
		((XMLNSNode) currentElement).appendChild(messageElement);
			
		//set level and id attributes
		String level = message.getLevel();
		messageElement.setAttribute(ExtraConstants.ATTR_MESSAGE_LEVEL, level);
		String mid = message.getMessageId();
		messageElement.setAttribute(ExtraConstants.ATTR_MESSAGE_ID, mid);
			
		// The message element is attached and pushed before its nodes are rendered, so element
		// renderers write inside it. It is popped before the output substitution below.
		NodeList messageNodes = message.getMessageNodes();
			
		//push the new message element as the current element
		context.pushCurrentElement(messageElement);

		//append the rendered children nodes to the current node
		for (int i = 0; i < messageNodes.getLength(); i++)
		{
		    XMLNode testNode = (XMLNode) messageNodes.item(i);
		    short type = testNode.getNodeType();

		    if (type == Node.ELEMENT_NODE)
		    {
		        // Retrieve the renderer for the element and render it.
		        XFormsRenderer renderer = context.getRendererManager().getRenderer(testNode.getNamespaceURI(), testNode.getLocalName());
		        // The renderer writes into the current element, which is messageElement while it
		        // is pushed.
		        renderer.render(context, (XFormsAbstractElement) testNode);
			  }
			  else
			  {
			  	// importNode with deep=false still copies a text node's character data. Other
			  	// non-element nodes are copied without their children.
			  	XMLNode newnode = (XMLNode) viewDoc.importNode(testNode, false);
			  	((XMLNSNode)messageElement).appendChild(newnode);
			  }
		}
			
		//pop the message element off the stack
		context.popCurrentElement();

		//substitute replacement text values into their respective output elements
		NodeList renderedOutputs =
				messageElement.getElementsByTagNameNS(
					XFormsConstants.XFORMS_NAMESPACE_URI,
					XFormsConstants.OUTPUT);
			
		for (int i = 0; i < renderedOutputs.getLength(); i++)
		{
		    Element renderedOutput = (Element) renderedOutputs.item(i);

		    //get the uid
		    String outputUid =
				    renderedOutput.getAttributeNS(
					    ViewConstants.EXTRA_NS_URI,
					    ViewConstants.UID);
				    
		    // The uid attribute is expected to start with UID_PREFIX. Stripping the prefix gives
		    // the key under which the message stores replacement values.
		    String uidToUse = outputUid.substring(ViewConstants.UID_PREFIX.length());
		    NodeList replacementNodes = message.getReplacementValue(uidToUse);
				    
		    //Substitute in the replacement nodes (if any)
		    if (replacementNodes != null)
		    {
			    for (int j = 0; j < replacementNodes.getLength(); j++)
			    {
			        Node replacementNode = replacementNodes.item(j);
			        // This is a deep import: a replacement element arrives with its
			        // children, and text nodes keep their data. Imported nodes go after whatever
			        // the output already rendered.
			        Node importedNode = viewDoc.importNode(replacementNode, true);
			        renderedOutput.appendChild(importedNode);
			    }
		    }
		}
	}
}
