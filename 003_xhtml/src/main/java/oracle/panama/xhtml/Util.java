package oracle.panama.xhtml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLParser;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDOMParser;
import oracle.xml.xforms.doc.XFormsDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Utility methods used by XForms & XHTML code 
 */
public final class Util {

  private Util() {}

  public static final String TAG_SIMPLE_RESULT = "SimpleResult";
  
  /**
   * Each thread gets its own XFormsDOMParser, created on first use and reset before every later
   * use, so one parser instance is never used by two threads at once.
   */
  private static ThreadLocal parserPool = new ThreadLocal();

  // External entities referenced by a result resolve to empty content
  private static final EntityResolver EMPTY_ENTITY_RESOLVER =
    new EntityResolver() {
      public InputSource resolveEntity(String publicId, String systemId) {
        // Any external entity resolves to an empty reader, so referenced entities add no content
        // to the parsed result.
        return new InputSource(new StringReader(""));
      }
    };
  
  // The DTD is only used if the result to be parsed is an 
  // XHTML fragment without a DOCTYPE
  private static DTD XHTML_MXML_DTD;
  static {
    // A failure here throws out of the static initializer, so the Util class cannot be initialized
    // at all.
    try {
      InputStream is = Thread.currentThread().
        getContextClassLoader().getResourceAsStream("DTD/xhtml-mxml.dtd");
      DOMParser parser = new DOMParser();
      parser.setPreserveWhitespace(false);
      parser.parseDTD(is, "html");
      XHTML_MXML_DTD = parser.getDoctype();
    } catch (Exception ex) {
      ex.printStackTrace();
      throw new RuntimeException("Could not initialize XHTML DTD:" + 
				 " got exception " + ex.getMessage());
    }
  }

  /** 
   * A result is assumed to be valid XML
   *
   * @param xmlStr the result string
   *
   */
  public static XFormsAbstractElement parseResult(String xmlStr)
    throws Exception {
    return parseResult(xmlStr, false, false, null);
  }

  public static XFormsAbstractElement parseResult(String xmlStr,
						  boolean validate,
						  boolean expectXFormsInstanceDataOnly)
    throws Exception {
    return parseResult(xmlStr, validate, expectXFormsInstanceDataOnly, null);
  }

  /** 
   * A result is assumed to be valid XML. This XML may be an XHTML fragment
   *
   * @param xmlStr the result string
   * @param validate when true and the result has a DOCTYPE, the result
   *                 is parsed in schema validation mode; when false
   *                 validation is turned off
   * @param expectXFormsInstanceDataOnly when true assume that the xml only
   *                                     contains element from the XForms 
   *                                     Instance Data namespace
   * @param errWriter optional writer receiving the parser errors
   */
  public static XFormsAbstractElement parseResult(String xmlStr,
						  boolean validate,
						  boolean expectXFormsInstanceDataOnly,
						  PrintWriter errWriter)
    throws Exception {
    // The trim keeps null as null, but a null xmlStr still fails with a NullPointerException at
    // the DOCTYPE check below. Callers must pass a string.
    xmlStr = (xmlStr == null) ? xmlStr : xmlStr.trim();
    XFormsDOMParser parser = (XFormsDOMParser)parserPool.get();
    if (parser == null) {
      parser = new XFormsDOMParser();
      parserPool.set(parser);
    } else {
      parser.reset();
    }
    parser.setPreserveWhitespace(true);
    parser.setEntityResolver(EMPTY_ENTITY_RESOLVER);
    if (errWriter != null) {
      try {
	parser.setErrorStream(errWriter);
      } catch (IOException ex){ /* ignore */ }
    }
    if (expectXFormsInstanceDataOnly) {
      // InstanceDataOnly is set explicitly on both branches, so a value from an earlier call on
      // this thread's reused parser never carries over.
      parser.setAttribute("oracle.xml.parser.DOMParser.InstanceDataOnly", 
			  new Boolean(true));
    } else {
      parser.setAttribute("oracle.xml.parser.DOMParser.InstanceDataOnly", 
			  new Boolean(false));
    }
    boolean xhtmlResult = isXHTML(xmlStr);
    // check whether "<!DOCTYPE" is contained in xmlStr; only then
    // is the result validated:
    boolean hasDOCTYPE = (xmlStr.indexOf("<!DOCTYPE") > -1);
    if (xhtmlResult && !hasDOCTYPE) {
      /* If the submission is an XHTML fragment without a DOCTYPE 
	 then the XHTML DTD is set on the parser */
      parser.setDoctype(XHTML_MXML_DTD);
    }
    // The validation mode is changed only when validate is false, or when validate is true and the
    // result has a DOCTYPE.
    if (validate) {
      if (hasDOCTYPE) { 
	// schema validation
	parser.setValidationMode(2);
      }
    } else {
      // no validation
      parser.setValidationMode(0);
    }
    StringReader xml = new StringReader(xmlStr);
    try {
      // Parse errors are printed and rethrown unchanged. In that case the reader is not closed by
      // this method.
      parser.parse(xml);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw ex;
    }
    try { xml.close(); } catch (Exception ignore) {};
    XFormsDocument doc = (XFormsDocument)parser.getDocument();
    XFormsAbstractElement result =
      (XFormsAbstractElement)doc.getDocumentElement();
    return result;
  }

  public static boolean isXHTML(String xmlStr) {
    boolean rv = isRootTagName(xmlStr, XHTMLConstants.TAG_HTML);
    return rv;
  }

  public static boolean isSimpleResult(String xmlStr) {
    boolean rv = isRootTagName(xmlStr, TAG_SIMPLE_RESULT);
    return rv;
  }  

  /**
   * This is a text test on the end of the string, not a parse. A null string returns false. For
   * example, with tagName "html", "<html>...</html> <!-- x -->" returns true, because trailing
   * comments are stripped first.
   */
  public static boolean isRootTagName(String xmlStr, String tagName) {
    boolean rv = false;
    if (xmlStr != null) {
      String tmp = xmlStr.trim();
      // 1. Check for a something in a generic comment at the end of the string 
      // (e.g. an ignored script callback, which cannot have a <![CDATA[ ]]>
      // envelope):
      while (tmp.endsWith("-->")) {
	// Ignore all comments at the end:
	int index = tmp.lastIndexOf("<!--");
	// A trailing "-->" with no "<!--" before it stops the stripping, and the tag test then runs on
	// the remaining text.
	if (index == -1) break;
	tmp = tmp.substring(0, index);
	tmp = tmp.trim();
      }
      // 2. Check the tag (ignoring whatever comments may follow):
      rv = tmp.endsWith(tagName+">"); 
    }
    return rv;
  }

  public static String getMPVersion(Element elt) {
    Document doc = elt.getOwnerDocument();
    // "1.0" is the version returned when the document has no DOCTYPE or no external ID.
    String mpVersion = getDTDVersion(doc, "1.0");
    return mpVersion;
  }

  /**
   * This returns the last whitespace-separated token of the public ID (or the system ID if there
   * is none), cut at the first "/" after it. For example, "ABC Foo 2.1/EN" gives "2.1". A last
   * token without a "/" gives the default.
   */
  public static String getDTDVersion(Document doc, String defaultValue) {
    String dtdVersion = defaultValue;
    DTD docType = (DTD)doc.getDoctype();
    String externalId = null;
    if (docType != null) {
      // Use the public ID in preference to the system ID:
      externalId = docType.getPublicId();
      if (externalId == null) {
	externalId = docType.getSystemId();
      }
    }
    if (externalId != null) {
      int lastTokenIndex = 0;
      int len = externalId.length();
      int i = 0;
      while (i < len) {
	if (Character.isWhitespace(externalId.charAt(i))) {
	  // Trailing whitespace does not move lastTokenIndex, so it stays at the start of the last
	  // token.
	  while (i < len && Character.isWhitespace(externalId.charAt(i))) { 
	    ++i;
	  }
	  if (i < len) {
	    lastTokenIndex = i;
	  }
	}
	else {
	  ++i;
	}
      }
      int slashIndex = externalId.indexOf("/", lastTokenIndex);
      if (slashIndex != -1) {
	dtdVersion = externalId.substring(lastTokenIndex, slashIndex);
      }
    }
    return dtdVersion;
  }

  /**
   * This returns the text between the last two "/" in the profile attribute. For example,
   * "x/y/1.2/basic" gives "1.2". Both slashes must be after position 0, so "/1.2/basic" throws. An
   * empty attribute is reported as missing.
   */
  public static String getXHTMLVersion(Element elt) throws Exception {
    String version = null;
    String profileAttrStr = ((Element)elt).getAttribute("profile");
    if (profileAttrStr != null && profileAttrStr.length() > 0) {
      // the string is structured as follows: generic string/<xhtml version>/<profile name>
      int index1 = profileAttrStr.lastIndexOf("/");
      if(index1 > 0) {
	int index2 = profileAttrStr.lastIndexOf("/", index1-1);
	if (index2 > 0) {
	  version = profileAttrStr.substring(index2+1, index1);
	}
      }
      if (version == null) {
	throw new Exception("Invalid \"profile\" attribute value");
      }
    } else {
      throw new Exception("Missing \"profile\" attribute");
    }
    return version;
  }

  /**
   * This works like getDTDVersion(Document, String) with the default "1.0.0".
   */
  public static String getDTDVersion(Document doc) {
    String dtdVersion = "1.0.0"; // returned when no external ID is found
    DTD docType = (DTD)doc.getDoctype();
    String externalId = null;
    if (docType != null) {
      // Use the public ID in preference to the system ID:
      externalId = docType.getPublicId();
      if (externalId == null) {
	externalId = docType.getSystemId();
      }
    }
    if (externalId != null) {
      int lastTokenIndex = 0;
      int len = externalId.length();
      int i = 0;
      while (i < len) {
	if (Character.isWhitespace(externalId.charAt(i))) {
	  while (i < len && Character.isWhitespace(externalId.charAt(i))) { 
	    ++i;
	  }
	  if (i < len) {
	    lastTokenIndex = i;
	  }
	}
	else {
	  ++i;
	}
      }
      int slashIndex = externalId.indexOf("/", lastTokenIndex);
      if (slashIndex != -1) {
	dtdVersion = externalId.substring(lastTokenIndex, slashIndex);
      }
    }
    return dtdVersion;
  }

  /** 
   * Retrieve files located in a folder in the CLASSPATH, e.g. to obtain the 
   * DTD file
   */
  public static String getFileContentFromClassPath(String resourceName) 
    throws IOException {
    // The stream is decoded with the platform default charset. A resource that is not found gives
    // a null stream, and the InputStreamReader constructor then throws NullPointerException.
    InputStream is = Thread.currentThread().
      getContextClassLoader().getResourceAsStream(resourceName);
    InputStreamReader isr = new InputStreamReader(is);
    try {
      StringBuffer buf = new StringBuffer(1024);
      char[] ch = new char[1024];
      int len = 0;
      while ((len = isr.read(ch)) != -1) {
	buf.append(ch, 0, len);
      }
      return buf.toString();
    } finally {
      isr.close();
    }
  }
  
  /** 
   * Retrieve files located in a folder in the CLASSPATH, e.g. to obtain the 
   * DTD file
   */
  public static XMLDocument getXMLContentFromClassPath(String resourceName) 
    throws Exception {
    // A resource that is not found gives a null URL, which fails at openConnection. Whitespace is
    // not preserved in the returned document.
    URL url = Thread.currentThread().
      getContextClassLoader().getResource(resourceName);
    DOMParser parser = new DOMParser();
    parser.setPreserveWhitespace(false);
    parser.parse(url.openConnection().getInputStream());
    return parser.getDocument();
  }
  
}
