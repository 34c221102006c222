/*
 * Builds the messages section of the view. It appends an extra-namespace messages element under
 * the current target element and renders every XForms message element of the source document into
 * it. If the UI context holds played messages, it then appends a second messages element marked as
 * server-played and renders each played message into that. Each group is wrapped in a push and pop
 * of the current element, so nested renderers append inside the messages element and the previous
 * current element is restored afterwards.
 */
package oracle.panama.xhtml.view.processors;

import java.util.Enumeration;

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
import oracle.xml.xforms.doc.action.XFormsActionMessageElement;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.doc.ui.UIProperties;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.view.XFormsRenderer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The CentralMessageProcessor generates messages as part of the XHTML view.
 */
public class CentralMessageProcessor extends AbstractViewProcessor
{

  private static CentralMessageProcessor instance = new CentralMessageProcessor();

  /**
   * private constructor
   */
  private CentralMessageProcessor()
  {
  }

  /**
   * Get the instance of this processor
   */
  public static CentralMessageProcessor getInstance()
  {
    return instance;
  }

  @Override
  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException
  {
    XFormsDocument xfDoc = context.getSourceDocument();
    XMLDocument viewDoc = context.getTargetDocument();
    XMLElement currentElement = context.getCurrentElement();

    // The element is appended before it is pushed, so everything rendered inside the loop lands in
    // it.
    XMLElement messagesElement = (XMLElement) ViewUtil.createExtraElement(context, viewDoc, ExtraConstants.TAG_MESSAGES);
    ((XMLNSNode)currentElement).appendChild( messagesElement );

    context.pushCurrentElement( messagesElement );

    // Collects message elements from anywhere in the source document, in document order, and casts
    // each to XFormsActionMessageElement before rendering it.
    NodeList messages = ((XMLDocument)xfDoc).getElementsByTagNameNS( XFormsConstants.XFORMS_NAMESPACE_URI, XFormsConstants.MESSAGE );
    // process the message elements from the xforms document
    for( int i=0; i<messages.getLength(); i++ )
    {
      Node messageNode = messages.item(i);
      XFormsActionMessageElement message = (XFormsActionMessageElement)messageNode;
      ((XFormsAbstractElement)message).render( context );
    }

    context.popCurrentElement();

    // now render the messages played through the UI context, in a separate
    // messages element marked as server-played
    UIProperties uiProps = xfDoc.getUIProperties();
    UIContext uiContext = (UIContext)uiProps.getUIContext();
    Enumeration pmEnum = uiContext.getPlayedMessages();
    // The second element is created only when at least one played message exists, so no empty
    // server-played element appears.
    if( pmEnum!=null && pmEnum.hasMoreElements() )
    {
      messagesElement = (XMLElement) ViewUtil.createExtraElement(context, viewDoc, ExtraConstants.TAG_MESSAGES);
      ((XMLNSNode)currentElement).appendChild( messagesElement );
      ViewUtil.setExtraAttribute(context, messagesElement, ExtraConstants.ATTR_SERVER_PLAYED, ExtraConstants.VALUE_TRUE);

      context.pushCurrentElement( messagesElement );

      while( pmEnum.hasMoreElements() )
      {
        XFormsMessage xfMessage = (XFormsMessage)pmEnum.nextElement();
        renderXFormsMessage( context, xfMessage );
      }
      context.popCurrentElement();
    }
  }

  /**
   * Creates a message element carrying the level and id, renders element children through the
   * renderer registered for their namespace and local name, and imports other nodes shallowly. It
   * then fills the rendered outputs with the message's replacement values.
   */
  private void renderXFormsMessage(AbstractViewRenderingContext context, XFormsMessage message) throws XFormsException {
    context.getSourceDocument();
    XMLDocument viewDoc = context.getTargetDocument();
    XMLElement currentElement = context.getCurrentElement();

    XMLElement messageElement = (XMLElement) ViewUtil.createExtraElement(context, viewDoc, ExtraConstants.TAG_MESSAGE);
    ((XMLNSNode)currentElement).appendChild( messageElement );

    String level = message.getLevel();
    messageElement.setAttribute(ExtraConstants.ATTR_MESSAGE_LEVEL, level);

    String mid = message.getMessageId();
    messageElement.setAttribute(ExtraConstants.ATTR_MESSAGE_ID, mid);

    NodeList messageNodes = message.getMessageNodes();
    context.pushCurrentElement( messageElement );

    for( int i=0; i<messageNodes.getLength(); i++ ) {
      XMLNode testNode = (XMLNode)messageNodes.item(i);
      if( testNode.getNodeType() == Node.ELEMENT_NODE )
      {
        XFormsRenderer renderer = context.getRendererManager().getRenderer( testNode.getNamespaceURI(), testNode.getLocalName() );
        renderer.render( context, (XFormsAbstractElement)testNode );
      }
      else
      {
        // A shallow import is enough for text-like nodes, whose value travels with the node
        // itself.
        XMLNode newnode = (XMLNode) viewDoc.importNode( testNode, false );
        ((XMLNSNode)messageElement).appendChild( newnode );
      }
    }

    context.popCurrentElement();

    // Second pass: the outputs now rendered inside this message are matched to replacement values
    // by their extra-namespace uid with UID_PREFIX stripped, so a uid made of the prefix followed
    // by "12" looks up "12"; outputs without replacements stay as rendered.
    NodeList renderedOutputs =
      messageElement.getElementsByTagNameNS( XFormsConstants.XFORMS_NAMESPACE_URI, XFormsConstants.OUTPUT );

    for( int i=0; i<renderedOutputs.getLength(); i++ )
    {
      Element renderedOutput = (Element) renderedOutputs.item( i );
      String outputUid = renderedOutput.getAttributeNS( ViewConstants.EXTRA_NS_URI, ViewConstants.UID );
      String uidToUse = outputUid.substring( ViewConstants.UID_PREFIX.length() );
      NodeList replacementNodes = message.getReplacementValue( uidToUse );
      if( replacementNodes!=null ) {
        for( int j=0; j< replacementNodes.getLength(); j++ ) {
          Node replacementNode = replacementNodes.item(j);
          // A deep import, so replacement elements arrive with their children.
          Node importedNode = viewDoc.importNode( replacementNode, true );
          renderedOutput.appendChild( importedNode );
        }
      }
    }
  }

}
