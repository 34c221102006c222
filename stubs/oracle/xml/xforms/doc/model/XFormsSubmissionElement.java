// Stand-in for the XForms processor library's submission element (the maker's library can't be
// had): what to submit (its bound node, the instance root by default), where (action), how
// (method, separator) and what the answer replaces (replace: all, instance or none).
package oracle.xml.xforms.doc.model;

import java.io.IOException;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsXPath;
import oracle.xml.xforms.exception.XFormsException;

import org.apache.xerces.dom.CoreDocumentImpl;
import org.w3c.dom.Node;

public class XFormsSubmissionElement extends XFormsModelItemElement
{
  public XFormsSubmissionElement(CoreDocumentImpl doc, String namespaceURI, String qualifiedName,
                                 String localName)
  {
    super(doc, namespaceURI, qualifiedName, localName);
  }

  /** The node submitted: the bound node, else the root of the model's default instance. */
  public Node getSubmitInstanceNode() throws XFormsException
  {
    if (hasAttribute(XFormsConstants.REF) || hasAttribute(XFormsConstants.BIND))
      return getReferencedNode(null);
    return getXFormsModelElement().getDefaultInstanceRoot();
  }

  public String getActionWithBaseURL(URL base) throws XFormsException
  {
    String action = getAttribute(XFormsConstants.ACTION);
    try
    {
      return base == null ? action : new URL(base, action).toExternalForm();
    }
    catch (MalformedURLException ex)
    {
      throw new XFormsException(ex.getMessage(), ex);
    }
  }

  public String getSeparator()
  {
    String s = getAttribute(XFormsConstants.SEPARATOR);
    return s.length() == 0 ? ";" : s;
  }

  /** Names (in [0]) and values (in [1]) of the relevant leaf elements under node. */
  public String[][] getParameterValuePairs(Node node)
  {
    List<String> names = new ArrayList<String>();
    List<String> values = new ArrayList<String>();
    collect(node, names, values);
    return new String[][] { names.toArray(new String[0]), values.toArray(new String[0]) };
  }

  private static void collect(Node n, List<String> names, List<String> values)
  {
    if (n == null || n.getNodeType() != Node.ELEMENT_NODE)
      return;
    if (n instanceof XFormsInstanceItemElement && !((XFormsInstanceItemElement)n).isRelevant())
      return;
    boolean leaf = true;
    for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
      if (c.getNodeType() == Node.ELEMENT_NODE)
      {
        leaf = false;
        collect(c, names, values);
      }
    if (leaf)
    {
      names.add(n.getLocalName());
      values.add(XFormsXPath.valueOf(n));
    }
  }

  /** The leaf values of node, url-encoded and joined by the separator. */
  public String getParameters(Node node)
  {
    String[][] pairs = getParameterValuePairs(node);
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < pairs[0].length; i++)
    {
      if (i > 0)
        out.append(getSeparator());
      out.append(URLEncoder.encode(pairs[0][i], StandardCharsets.UTF_8)).append('=')
         .append(URLEncoder.encode(pairs[1][i], StandardCharsets.UTF_8));
    }
    return out.toString();
  }

  /** The submitted node as XML text, without its non-relevant nodes. */
  public String getSubmitInstanceData(Node node) throws XFormsException
  {
    StringWriter out = new StringWriter();
    try
    {
      java.io.PrintWriter pw = new java.io.PrintWriter(out);
      Node copy = node.cloneNode(true);
      removeNonRelevant(copy);
      ((XMLNode)copy).print(pw);
      pw.flush();
    }
    catch (IOException ex)
    {
      throw new XFormsException(ex.getMessage(), ex);
    }
    return out.toString();
  }

  private static void removeNonRelevant(Node n)
  {
    for (Node c = n.getFirstChild(); c != null; )
    {
      Node next = c.getNextSibling();
      if (c instanceof XFormsInstanceItemElement && !((XFormsInstanceItemElement)c).isRelevant())
        n.removeChild(c);
      else
        removeNonRelevant(c);
      c = next;
    }
  }

  /** The uploaded data under node (none are kept by this stand-in's upload). */
  public BinaryInstanceStorage[] getSubmitBinarydata(Node node)
  {
    return new BinaryInstanceStorage[0];
  }

  private String replace()
  {
    String r = getAttribute(XFormsConstants.REPLACE);
    return r.length() == 0 ? "all" : r;
  }

  public boolean isReplaceAll()
  {
    return "all".equals(replace());
  }

  public boolean isReplaceInstance()
  {
    return "instance".equals(replace());
  }

  public boolean isReplaceNone()
  {
    return "none".equals(replace());
  }
}
