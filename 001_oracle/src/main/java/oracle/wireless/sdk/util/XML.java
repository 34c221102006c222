/*
 * Wraps the Oracle XML parser for the SDK: it parses files into DOM trees, optionally validated
 * against a schema built by makeXMLSchema, loads DTDs, and prints nodes back to text. It also
 * copies nodes between documents through a recursive importNode, creates text nodes owned by a
 * node's document, and runs XSL stylesheets over a whole document. Most failures from the parser,
 * the DOM or the file system are rethrown as SdkException, while failures when closing streams are
 * ignored. Printing and owner lookup cast to the Oracle node and document classes, so nodes from
 * another DOM implementation fail with ClassCastException. A process-wide validation mode and
 * validate flag sit behind synchronized accessors, but the parsing path here picks its own mode
 * instead of reading them.
 */
package oracle.wireless.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import oracle.wireless.sdk.SdkException;
import oracle.xml.parser.schema.XMLSchema;
import oracle.xml.parser.schema.XSDBuilder;
import oracle.xml.parser.schema.XSDException;
import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XMLParseException;
import oracle.xml.parser.v2.XMLParser;
import oracle.xml.parser.v2.XMLText;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.parser.v2.XSLProcessor;
import oracle.xml.parser.v2.XSLStylesheet;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class XML
{

  public static final String NO_VALIDATION = "NO VALIDATION";
  public static final String PARTIAL_VALIDATION = "PARTIAL VALIDATION";
  public static final String DTD_VALIDATION = "DTD VALIDATION";
  public static final String SCHEMA_VALIDATION = "SCHEMA VALIDATION";
  private static ThreadLocal parserPool =  new ThreadLocal();
  private static boolean s_validate = false;


  private XML()
  {
  }

  /**
   * Holds the mode code that getValidationModeName turns into a name; the default 3 maps to
   * SCHEMA_VALIDATION.
   */
  private static int validationMode = 3;

  public synchronized static void setValidationMode(int valMode)
  {
    validationMode = valMode;
  }

  public synchronized static int getValidationMode()
  {
    return (validationMode);
  }

  public synchronized static void setValidate(boolean validate)
  {
    s_validate = validate;
  }

  public synchronized static boolean isValidate()
  {
    return (s_validate);
  }
  /**
   * Return a string representation of the node.
   */
  public static String valueOf(Node node)
  {
    // The markup is collected in memory; if printing throws IOException, printNode drops the error
    // and whatever was written so far is returned, possibly an empty string.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    printNode(pw,node);
    return sw.toString();
  }

  private static void printNode(PrintWriter pw, Node node)
  {
    try
    {
      printWithFormat(pw,node,"UTF-8");
    }
    catch(IOException ignore)
    {
    }

  }

  /**
   * Print this node's content.
   *
   * @param w The writer.
   * @param node Node to write
   * @param enc unused
   * @exception IOException When writing to the stream fails.
   */
  public static void printWithFormat(java.io.Writer w, Node node, String enc)
    throws IOException
  {
    // The cast throws ClassCastException for nodes not built by the Oracle parser; the enc
    // argument is never read, so the output encoding is whatever print itself uses.
    XMLNode xmlnode = (XMLNode)node;
    xmlnode.print(new PrintWriter(w));
  }
  public String getValidationModeName()
  {
    int mode = getValidationMode();
    return(getValidationModeName(mode));
  }

  public static String getValidationModeName(int mode)
  {
    String rv;

    // Codes 0, 1 and 2 each have their own name; every other value, including 3, negative numbers
    // and unknown codes, falls through to SCHEMA_VALIDATION.
    switch(mode)
    {
      case 0 :
          rv = NO_VALIDATION;
          break;
      case 1 :
          rv = PARTIAL_VALIDATION;
          break;
      case 2 :
          rv = DTD_VALIDATION;
          break;
      default : //default is schema validation
          rv = SCHEMA_VALIDATION;
    }
    return(rv);
  }


 /**
   * create a document object that can be used as the owner for
   * A node
   */


  public static XMLDocument makeDocument()
  {
    XMLDocument doc;
    doc = new XMLDocument();
    return (doc);
  }


  public static XMLDocument getOwnerDocument(Node node)
  {
    Document doc;
    // By DOM rules a Document node has no owner document of its own, so it is taken as its own
    // owner here; a null node yields null.
    if (node == null)
    {
      doc = null;
    } else if (node.getNodeType() == Node.DOCUMENT_NODE)
    {
      doc = (Document)node;
    } else
    {
      doc = node.getOwnerDocument();
    }
    // This cast fails with ClassCastException when the document comes from another DOM
    // implementation.
    return ((XMLDocument)doc);
  }


  public static Element createElement(File file, XMLSchema schemadoc, PrintWriter err)
    throws SdkException
  {
    BufferedReader reader = null;
    Element el = null;

    try
    {
      // FileReader decodes with the default charset, not with any encoding declared in the XML
      // file itself.
      reader = new BufferedReader(new FileReader(file));
      el = makeElement(reader,schemadoc,err);
    }
    catch (FileNotFoundException ex)
    {
      throw(new SdkException(ex));
    }
    finally
    {

      // makeDocument already closes the reader after a successful parse, and closing a closed
      // BufferedReader has no effect; this close also covers the path where parsing threw.
      if(reader!= null)
      {
        try
        {
          reader.close();
        } catch (IOException ignore)
        {
        }
      }
    }
    return(el);
  }


  private static Element makeElement(Reader reader, XMLSchema schemadoc, PrintWriter err)
    throws SdkException
  {
    XMLDocument doc;
    Element el;
 

    doc = makeDocument(reader,schemadoc,err);
      el = doc.getDocumentElement();
    return(el);
  }
  public static Text makeText(Node owner, String data)
  {
    XMLDocument doc;
    doc = getOwnerDocument(owner);
    // With no owner document, including a null owner, a standalone XMLText is built that belongs
    // to no document.
    if (doc == null)
    {
      return(new XMLText(data));
    }
    else
    {
      return(doc.createTextNode(data));
    }
  }


  private static XMLDocument makeDocument(Reader reader, XMLSchema schemadoc, PrintWriter err)
    throws SdkException
  {
    DOMParser parser;
    XMLDocument doc;

    parser = new DOMParser();
    parser.setPreserveWhitespace(true);
    if (err != null)
    {
      try
      {
        parser.setErrorStream(err);
      }
      catch(IOException ignore)
      {
      }
    }
    parser.setPreserveWhitespace(true);
    // The codes match getValidationModeName: 3 validates against the given schema and 0 turns
    // validation off; the static validationMode field is not consulted.
    if (schemadoc != null)
    {
      parser.setXMLSchema(schemadoc);
      parser.setValidationMode(3);
    }
    else
    {
      parser.setValidationMode(0);
    }
    try
    {
      parser.parse(reader);
    }
    catch (Exception ex)
    {
      // Any parse or schema validation error surfaces as SdkException; on this path the reader is
      // not closed here, so the caller must close it.
      throw(new SdkException(ex));
    }
    if (reader!=null)
    {
      try
      {
        reader.close();
      }
      catch (IOException ignore)
      {}
    }

    doc= parser.getDocument();
    return(doc);
  }


  /**
   * Returns the first child element of root with the given tag name,
   * or null if there is none.
   */
  public static Element findChildElement(Node root, String tag)
  {
    if (tag == null)
    {
      throw(new IllegalArgumentException("The element tag must be set"));
    }
    Element ret = null;
    // Only direct children are searched, in document order, and the first match wins; names are
    // compared with getNodeName, so a prefixed element matches only a tag that includes the
    // prefix, and a null root throws NullPointerException.
    for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling())
    {
      String nodeName = node.getNodeName();
      if (node.getNodeType() == Node.ELEMENT_NODE && nodeName.equals(tag))
      {
        ret = (Element)node;
        break;
      }
    }
    return(ret);
  }


  /**
   * Replace the element specified by the replaceChild argument with the
   * specified newChild element in this element(incidence).
   *
   * @param newChild The new element Child to replace.
   * @param oldChild The olde child node to replace.
   * @return The replace element from this node its descendant tree
   */
  public static Node replaceChild(Node node, Node newChild, Node oldChild)
    throws SdkException
  {
    Node rv;
    try
    {
      // DOM errors, such as oldChild not being a child of node or newChild belonging to another
      // document, are wrapped in SdkException like any other failure.
      rv = node.replaceChild(newChild,oldChild);
    } catch (DOMException ex)
    {
      throw(new SdkException(ex));
    } catch (Exception ex)
    {
      throw(new SdkException(ex));
    }
    return(rv);
  }






  /**
   * Appends the specified <code>newChild</code> node
   * to the end of the list of children of this node. If the
   * <code>newChild</code> is already in the tree, it is
   * first removed.
   *
   * @param newChild The Node to be appended to the list of children
   * of this node.
   * @return The node added.
   * @exception SdkException If the node cannot be appended.
   */
  public static Node appendChild(Node node, Node newChild)
    throws SdkException
  {
    Node rv;
    try{
      rv = node.appendChild(newChild);
    }catch (DOMException ex)
    {
      throw(new SdkException(ex));
    }catch(Exception ex)
    {
      throw(new SdkException(ex));
    }
    return(rv);
  }


  protected static Node importNode(Document doc,Node source,boolean deep) throws DOMException
    {
        Node node = null;

        switch (source.getNodeType())
        {
        case Node.ELEMENT_NODE:
          {
            // Elements are rebuilt by name only, not with the namespace-aware factory; attributes
            // are always copied, even when deep is false, because each is imported with deep set
            // to true.
            Element newelement = doc.createElement(source.getNodeName());
            NamedNodeMap srcattr = source.getAttributes();
            if (srcattr != null)
              for (int i = 0; i < srcattr.getLength(); i++)
                newelement.setAttributeNode((Attr) importNode(doc,srcattr.item(i),true));

            node = newelement;
            break;
          }
        case Node.ATTRIBUTE_NODE:
          {
            Attr attr = doc.createAttribute(source.getNodeName());
            attr.setValue(source.getNodeValue());
            // The value is copied whole, so the attribute's text children are not imported again.
            deep = false;

            node = attr;
            break;
          }

        case Node.TEXT_NODE:
            node = doc.createTextNode(source.getNodeValue());
            break;

        case Node.CDATA_SECTION_NODE:
            node = doc.createCDATASection(source.getNodeValue());
            break;

        case Node.ENTITY_REFERENCE_NODE:
            node = doc.createEntityReference(source.getNodeName());
            // Children of entity references are not imported.
            deep = false;
            break;

        case Node.ENTITY_NODE:
          // Entity, document, document type and notation nodes cannot be copied and raise
          // DOMExceptionImpl; a Document source gives HIERARCHY_REQUEST_ERR instead of
          // NOT_SUPPORTED_ERR.
          throw (new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR,
                                   "Import of entity nodes is not yet mplemented!"));


        case Node.PROCESSING_INSTRUCTION_NODE:
            node = doc.createProcessingInstruction(source.getNodeName(),
                                                   source.getNodeValue());
            break;

        case Node.COMMENT_NODE:
            node = doc.createComment(source.getNodeValue());
            break;

        case Node.DOCUMENT_NODE:
          throw (new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR,"Nested document."));

        case Node.DOCUMENT_TYPE_NODE:
          throw (new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR,
                                   "Import of document nodes is not yet mplemented!"));

        case Node.DOCUMENT_FRAGMENT_NODE:
            // The new fragment starts empty; its content is added only by the deep loop below.
            node = doc.createDocumentFragment();
            break;

        case Node.NOTATION_NODE:
          throw (new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR,
                                   "Import of notation nodes is not yet mplemented!"));

        default:
          throw (new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR,"Unknown node type: \""+source.getNodeType()+"\""));

        }

        // Children are copied recursively with deep forced to true, so one deep call copies the
        // whole subtree; attributes and entity references cleared deep above and get no children
        // here.
        if (deep)
        {
          for (Node srckid = source.getFirstChild(); srckid != null;srckid = srckid.getNextSibling())
            node.appendChild(importNode(doc,srckid,true));
        }

        return node;

    } // importNode(Document,Node,boolean):Node


  /**
   * Import a node from a foreign document to this document.
   *
   * @param owner Document of owner..can be null. Used to determine if convert is neccesary
   * @param source the node to be imported in to the source document
   * @param deep determines if children of the node should be imported
   * @return the imported node
   * @exception DOMException The exception generated
   */
  public static Node importNode(Node owner, Node source, boolean deep)
    throws DOMException
  {

    Node rn;
    Document ownerDoc;
    ownerDoc = (owner==null)?null:getOwnerDocument(owner);

    // When source already belongs to the owner's document, the same node is returned uncopied
    // whatever deep says, so changes to the result also change source; for example, owner and
    // source both in document A give back source itself, while source in B and owner in A give a
    // new copy created by A.
    if ((ownerDoc != null) && (ownerDoc == getOwnerDocument(source)))
    {
      rn = source;
    }
    else
    {
      // With no owner a fresh empty document is made to own the copy; the copy is returned without
      // being attached to that document or anywhere else.
      if (ownerDoc == null)
        ownerDoc = makeDocument();
      rn = importNode(ownerDoc,source,deep);
    }

    return rn;

  }


  /**
   * Return the node's content as a String
   *
   * @param node the node to return as a string
   * @return string containing the node's content
   */
  public static String toString(Node node)
    throws SdkException
  {
    // The same ClassCastException rule as printWithFormat applies; unlike valueOf, a print failure
    // here is reported as SdkException rather than ignored.
    XMLNode xmlnode = (XMLNode)node;
    StringWriter sw;
    PrintWriter pw;
    String rv;
    sw = new StringWriter();
    pw = new PrintWriter(sw);
    try{
      xmlnode.print(pw);
      rv = sw.toString();
    }  catch (IOException ex)
    {
      throw(new SdkException(ex));
    }
    finally
    {
      pw.close();
      try 
      {
          sw.close();
      }
      catch (IOException ignore)
      {
      }
    }
    return(rv);
  }


  public static XSLStylesheet createXSLStylesheet(Element element)
    throws SdkException
  {
    XMLDocument domdoc;
    XSLStylesheet xsl = null;
    // The stylesheet is built from the element's whole owner document, not from the element alone,
    // so passing a nested element still compiles from the document root.
    domdoc = getOwnerDocument(element);
    try
    {
      xsl = new XSLStylesheet(domdoc, null);
    } catch(XSLException ex)
    {
      throw(new SdkException(ex));
    }
    return(xsl);
  }


  public static void processXSL(XSLStylesheet xsl, Element xml, PrintWriter pw)
    throws SdkException 
  {
    XMLDocument doc;
    XSLProcessor processor;
    doc = getOwnerDocument(xml);

    processor = new XSLProcessor();
    try
    {
      // The transform input is likewise the owner document of xml, so templates match from the
      // full document root; output goes to pw, which is neither flushed nor closed here.
      processor.processXSL(xsl,doc,pw);
    }
    catch(Exception ex)
    {
      throw(new SdkException(ex));
    }
  }

  public static XMLSchema makeXMLSchema(File file)
    throws SdkException
  {
    XSDBuilder builder = null;
    InputStream in = null;
    XMLSchema schemadoc;

    try
    {
      builder = new XSDBuilder();
    }
    catch (XSDException ex)
    {
      throw(new SdkException(ex));
    }

    try
    {
      in = new FileInputStream(file);
    }
    catch (FileNotFoundException ex)
    {
      throw(new SdkException(ex));
    }

    schemadoc = null;
    try
    {
      // On a build failure the stack trace is printed before the error is wrapped in SdkException;
      // the finally block closes the stream in both cases.
      schemadoc = (XMLSchema)builder.build(in,null);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw(new SdkException(ex));
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (IOException ignore)
      {
      }
    }
    return(schemadoc);
  }


  public static DTD makeDTD(File file)
    throws SdkException
  {
    DOMParser parser;

    parser = new DOMParser();
    parser.setPreserveWhitespace(true);

    InputStream in = null;
    DTD dtd;
    try
    {
      in = new FileInputStream(file);
    }
    catch (FileNotFoundException ex)
    {
      throw(new SdkException(ex));
    }
    dtd = null;
    try
    {
      // The DTD file is parsed on its own with the fixed name "SimpleResult" passed to parseDTD,
      // and getDoctype then returns the DTD that was read.
      parser.parseDTD(in, "SimpleResult");
      dtd = parser.getDoctype();
    }
    catch (XMLParseException ex)
    {
      throw(new SdkException(ex));
    } catch (SAXException ex)
    {
      throw(new SdkException(ex));
    } catch (IOException ex)
    {
      throw(new SdkException(ex));
    }
    finally
    {
      try
      {
        in.close();
      }
      catch (IOException ignore)
      {
      }
    }

    return(dtd);
  }

  /**
   * Carries a DOM error code and a message; importNode throws it for node types it cannot copy.
   */
  public static class DOMExceptionImpl extends DOMException {
      public DOMExceptionImpl(short code, String message) {
          super(code, message);
      }
  } // class DOMExceptionImpl

}
