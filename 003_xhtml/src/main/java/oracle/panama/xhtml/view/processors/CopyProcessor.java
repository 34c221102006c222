package oracle.panama.xhtml.view.processors;

import java.util.Vector;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLAttr;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNSNode;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsAttr;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * CopyProcessor. Copies source element to target, and pushes it on the
 * current element stack
 */
public class CopyProcessor extends AbstractViewProcessor
{
  // instance
  private static CopyProcessor instance = new CopyProcessor();

  /**
   * Constructor. Declared private because of singleton access pattern.
   */
  private CopyProcessor()
  {
  }

  /**
   * Get the sole instance of this class.
   */
  public static CopyProcessor getInstance()
  {
    return instance;
  }

  /**
   * Copies the element into the target document and appends the copy to the current element. The
   * copy is then made current until postProcess pops it, so the two must pair.
   */
  @Override
  public void process(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException
  {
    XMLDocument doc = context.getTargetDocument();
    XMLElement newelem = (XMLElement) ViewUtil.createCopy( element, doc, false );

    // copy any xforms attributes, evaluating their XPath values
    NamedNodeMap nodeMap = ((XMLElement)element).getAttributes();
    for( int i=0; i<nodeMap.getLength(); i++ ) {
      Node node = nodeMap.item(i);
      // XForms attributes are re-evaluated against the current repeat indices. The result is
      // written only when it differs from the copied value.
      if( node instanceof XFormsAttr ){
        XFormsAttr attr = (XFormsAttr) node;
        String qname = ((XMLAttr)attr).getQualifiedName();
        String lname = ((XMLAttr)attr).getLocalName();
        String ns = ((XMLAttr)attr).getNamespaceURI();
        Vector indices = ViewUtil.getRepeatContextStackCopy(context);
        String xvalue = attr.getXPathValue(indices);
        String value = newelem.getAttributeNS(ns, lname);
        if( ! xvalue.equals(value) ) {
          // The qualified name keeps the source prefix on the rewritten attribute.
          newelem.setAttributeNS( ns, qname, xvalue );
        }
      }
    }

    XMLElement currelem = context.getCurrentElement();
    // The root element's copy goes to the target document itself.
    if (currelem == null)
      doc.appendChild( newelem );
    else
      ((XMLNSNode)currelem).appendChild( newelem );
    context.pushCurrentElement( newelem );
  }

  @Override
  public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement element) throws XFormsException {
    context.popCurrentElement();
  }
}
