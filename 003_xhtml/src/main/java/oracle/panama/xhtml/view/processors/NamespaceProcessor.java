/*
 * When the source is an XHTML html element, declares the MXML, extra and style namespaces on the
 * output element and records in the rendering context which prefix each one is bound to. process
 * checks the source's local name and its namespace, which is compared case-insensitively, then
 * calls annotateNS once per namespace. annotateNS reuses an xmlns declaration for the same URI if
 * the output element already has one; otherwise it declares the URI under a free prefix built from
 * the key.
 */
package oracle.panama.xhtml.view.processors;

import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class manages extension namespace processing. It checks if the
 * given element is the XHTML html element. If so, it declares the MXML,
 * extra and style namespaces on the output element and records the
 * prefixes used for them.
 */
public class NamespaceProcessor extends AbstractViewProcessor
{ 
	private static NamespaceProcessor instance = new NamespaceProcessor();


	public static NamespaceProcessor getInstance()
	{
		return instance;
	}


  private NamespaceProcessor()
  {
    super();
  }

	public void process(AbstractViewRenderingContext renderingContext,
                      XFormsAbstractElement source)
                      throws XFormsException
  {
    XMLElement output = renderingContext.getCurrentElement();
    String localName = ((XMLElement)source).getLocalName();
    String namespaceURI = ((XMLElement)source).getNamespaceURI();
    // add the extension namespace
    if ((ViewConstants.XHTML_NS_URI.equals(namespaceURI) || 
         ViewConstants.XHTML_NS_URI.equalsIgnoreCase(namespaceURI)) && 
         "html".equals(localName))
    {
      annotateNS(renderingContext, output, ViewConstants.MXML_NS_PREFIX_KEY, ViewConstants.MXML_NS_URI);
      annotateNS(renderingContext, output, ViewConstants.EXTRA_NS_PREFIX_KEY, ViewConstants.EXTRA_NS_URI);
      annotateNS(renderingContext, output, ViewConstants.STYLE_NS_PREFIX_KEY, ViewConstants.STYLE_NS_URI);
    }
  }
  
  /**
   * The nsPrefix argument serves both as the context property name and as the first prefix to try;
   * the prefix finally bound to nsURI is stored under it.
   */
  private void annotateNS(AbstractViewRenderingContext renderingContext, XMLElement output, String nsPrefix, String nsURI)
  {
    String newNSPrefix;
    NamedNodeMap attrs = output.getAttributes();
    // With no attribute map, nothing is declared and no property is set.
    if (attrs != null)
    {
      int length = attrs.getLength();
      for (int i = 0; i<length; i++) 
      {
        Node attr = attrs.item(i);
        String attrValue;
        try 
        {
          attrValue = attr.getNodeValue();
        }
        catch (DOMException ex)
        {
          attrValue = null;
        }
        if (nsURI.equals(attrValue) || 
              nsURI.equalsIgnoreCase(attrValue))
        {
          String attrPrefix;
          try 
          {
            attrPrefix = attr.getPrefix();
          }
          catch (DOMException ex)
          {
            attrPrefix = null;
          }
          // Only an xmlns:name declaration counts; its local name is the prefix already bound to
          // the URI, so that prefix is recorded and no new declaration is added.
          if ("xmlns".equals(attrPrefix))
          {
            newNSPrefix = attr.getLocalName();
            renderingContext.setProperty(nsPrefix, newNSPrefix);
            return;
          }
        }
      }
      newNSPrefix = nsPrefix;
      String attrValue;
      attrValue = output.getAttribute("xmlns:" + newNSPrefix);
      if (attrValue != null && attrValue.length() > 0)
      {
        // Example: for key p with xmlns:p already set, the loop tries p0, then p1, and stops at
        // the first prefix whose declaration is absent or empty.
        int i = 0;
        while (attrValue != null && attrValue.length() > 0)
        {
          newNSPrefix = nsPrefix + i;
          attrValue = output.getAttribute("xmlns:" + newNSPrefix);
          i++;
        }
      }
      renderingContext.setProperty(nsPrefix, newNSPrefix);
      output.setAttribute("xmlns:" + newNSPrefix, nsURI);
    }
  }

}
