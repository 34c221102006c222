/*
 * Carries an XML Document as a SOAP parameter. marshall writes the structure header, the
 * document's root element as literal XML, and then the closing tag. unmarshall copies the first
 * child element of the received parameter into a new XMLDocument.
 */
package oracle.wireless.spatial.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.xml.parser.v2.XMLDocument;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.DOM2Writer;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a Document parameter (an lbsParameter tree built by LbsSoapClient) as the content of
 * the parameter element, and reads such an element back into a Document. The element's xsi:type
 * is TYPE.
 */
public class LbsDocumentSerializer implements Serializer, Deserializer
{
  public static final QName TYPE = new QName("urn:LbsSoapService", "lbsParameter");

  public void marshall(String inScopeEncodingStyle, Class javaType, Object src, Object context,
                       Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
    throws IllegalArgumentException, IOException
  {
    // The scope pushed here and popped at the end keeps namespace declarations made for this
    // element from reaching its siblings.
    nsStack.pushScope();
    if (src == null)
      SoapEncUtils.generateNullStructure(inScopeEncodingStyle, javaType, context, sink, nsStack, xjmr);
    else
    {
      SoapEncUtils.generateStructureHeader(inScopeEncodingStyle, javaType, context, sink, nsStack, xjmr);
      // Only the root element is written, so anything outside it in the Document, such as a
      // prolog, is not sent.
      DOM2Writer.serializeAsXML(((Document) src).getDocumentElement(), sink);
      sink.write("</" + context + '>');
    }
    nsStack.popScope();
  }

  public Bean unmarshall(String inScopeEncodingStyle, QName elementType, Node src,
                         XMLJavaMappingRegistry xjmr, SOAPContext ctx)
    throws IllegalArgumentException
  {
    // Only the first child element is kept. An element with no children, as written for a null
    // src, gives a null Document.
    Element root = DOMUtils.getFirstChildElement((Element) src);
    if (root == null)
      return new Bean(Document.class, null);
    XMLDocument doc = new XMLDocument();
    // A deep importNode copies the whole subtree, since a node owned by the request's document
    // cannot be appended to another document directly.
    doc.appendChild(doc.importNode(root, true));
    return new Bean(Document.class, doc);
  }
}
