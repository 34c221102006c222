// Part of the stand-in for the XML parser library: writes nodes as XML text (used by XMLNode.print).
// An element without children is written <a/>, one with an empty text child <a></a>; no XML
// declaration is written; namespace declarations missing for a namespaced node are added.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;

import org.w3c.dom.Attr;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;

class XMLPrinter
{
  private final Writer out;
  private final CharsetEncoder encoder;

  private XMLPrinter(Writer out, CharsetEncoder encoder)
  {
    this.out = out;
    this.encoder = encoder;
  }

  static void print(Node node, PrintWriter out) throws IOException
  {
    new XMLPrinter(out, null).node(node, new Scope(null));
    out.flush();
  }

  static void print(Node node, OutputStream out, String encoding) throws IOException
  {
    Charset cs = Charset.forName(encoding == null ? "UTF-8" : encoding);
    Writer w = new OutputStreamWriter(out, cs);
    new XMLPrinter(w, cs.newEncoder()).node(node, new Scope(null));
    w.flush();
  }

  /** The namespace bindings in force at an element. */
  private static class Scope
  {
    final Scope parent;
    final Map<String, String> bindings = new HashMap<String, String>();

    Scope(Scope parent)
    {
      this.parent = parent;
    }

    String lookup(String prefix)
    {
      for (Scope s = this; s != null; s = s.parent)
        if (s.bindings.containsKey(prefix))
          return s.bindings.get(prefix);
      return null;
    }
  }

  private void node(Node node, Scope scope) throws IOException
  {
    switch (node.getNodeType())
    {
      // A document is written here with no XML declaration before its first child, while the
      // library's XMLDocument.print starts its output with one.
      case Node.DOCUMENT_NODE:
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
        {
          node(n, scope);
          if (n.getNodeType() != Node.ELEMENT_NODE && n.getNextSibling() != null)
            out.write('\n');
        }
        break;
      case Node.DOCUMENT_FRAGMENT_NODE:
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
          node(n, scope);
        break;
      case Node.ELEMENT_NODE:
        element(node, scope);
        break;
      case Node.ATTRIBUTE_NODE:
        attribute(node.getNodeName(), node.getNodeValue());
        break;
      case Node.TEXT_NODE:
        text(node.getNodeValue(), false);
        break;
      case Node.CDATA_SECTION_NODE:
        out.write("<![CDATA[" + node.getNodeValue() + "]]>");
        break;
      case Node.COMMENT_NODE:
        out.write("<!--" + node.getNodeValue() + "-->");
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        ProcessingInstruction pi = (ProcessingInstruction)node;
        String data = pi.getData();
        out.write("<?" + pi.getTarget() + (data == null || data.isEmpty() ? "" : " " + data) + "?>");
        break;
      case Node.ENTITY_REFERENCE_NODE:
        out.write("&" + node.getNodeName() + ";");
        break;
      case Node.DOCUMENT_TYPE_NODE:
        doctype((DocumentType)node);
        break;
      default:
        break;
    }
  }

  private void doctype(DocumentType dt) throws IOException
  {
    out.write("<!DOCTYPE " + dt.getName());
    if (dt.getPublicId() != null)
      out.write(" PUBLIC \"" + dt.getPublicId() + "\" \"" + dt.getSystemId() + "\"");
    else if (dt.getSystemId() != null)
      out.write(" SYSTEM \"" + dt.getSystemId() + "\"");
    String subset = dt.getInternalSubset();
    if (subset != null && subset.trim().length() > 0)
      out.write(" [" + subset + "]");
    out.write('>');
  }

  private void element(Node e, Scope parent) throws IOException
  {
    Scope scope = new Scope(parent);
    NamedNodeMap attrs = e.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Node a = attrs.item(i);
      String name = a.getNodeName();
      if (name.equals("xmlns"))
        scope.bindings.put("", a.getNodeValue());
      else if (name.startsWith("xmlns:"))
        scope.bindings.put(name.substring(6), a.getNodeValue());
    }
    String name = e.getNodeName();
    out.write('<');
    out.write(name);
    declare(e, scope);
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr a = (Attr)attrs.item(i);
      if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())
          || a.getNodeName().equals("xmlns") || a.getNodeName().startsWith("xmlns:"))
        attribute(a.getNodeName(), a.getValue());
    }
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr a = (Attr)attrs.item(i);
      if (!(XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())
            || a.getNodeName().equals("xmlns") || a.getNodeName().startsWith("xmlns:")))
      {
        declare(a, scope);
        attribute(a.getNodeName(), a.getValue());
      }
    }
    if (!e.hasChildNodes())
    {
      out.write("/>");
      return;
    }
    out.write('>');
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      node(n, scope);
    out.write("</" + name + ">");
  }

  /** Writes a declaration for the node's namespace when none in scope binds its prefix to it. */
  private void declare(Node n, Scope scope) throws IOException
  {
    String uri = n.getNamespaceURI();
    if (uri == null || uri.equals(XMLConstants.XML_NS_URI))
      return;
    String prefix = n.getPrefix() == null ? "" : n.getPrefix();
    if (prefix.isEmpty() && n.getNodeType() == Node.ATTRIBUTE_NODE)
      return;
    if (!uri.equals(scope.lookup(prefix)))
    {
      scope.bindings.put(prefix, uri);
      attribute(prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix, uri);
    }
  }

  private void attribute(String name, String value) throws IOException
  {
    out.write(' ');
    out.write(name);
    out.write("=\"");
    text(value, true);
    out.write('"');
  }

  private void text(String s, boolean inAttribute) throws IOException
  {
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      switch (c)
      {
        case '&': out.write("&amp;"); break;
        case '<': out.write("&lt;"); break;
        case '>': out.write("&gt;"); break;
        case '"': out.write(inAttribute ? "&quot;" : "\""); break;
        case '\n': out.write(inAttribute ? "&#10;" : "\n"); break;
        case '\r': out.write("&#13;"); break;
        case '\t': out.write(inAttribute ? "&#9;" : "\t"); break;
        default:
          if (encoder != null && !encoder.canEncode(c))
          {
            int cp = s.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp))
              i++;
            out.write("&#" + cp + ";");
          }
          else
            out.write(c);
      }
    }
  }
}
