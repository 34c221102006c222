/*
 * Shared helpers, reached through one eagerly built instance or as static methods. They serialize
 * DOM documents to strings, guess a content type by searching the content for markers, and parse
 * input into an element. Plain text is escaped and wrapped in a SimpleResult envelope before
 * parsing. Three escaping variants differ in how they treat text that is already escaped. The
 * remaining helpers compare content types loosely, strip one delivery type's recipients from a
 * packet, and hold the constants the wrapping and guessing rely on. guessMimeType feeds
 * getCanonicalInput, and that feeds both parse paths.
 */
package oracle.panama.messaging.xms;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.mail.internet.ContentType;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessagePart;
import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.Packet;
import oracle.panama.model.DeliveryType;
import oracle.panama.xhtml.Util;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.doc.XFormsDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

//
// Class XMSUtil
//
public class  XMSUtil
{

  /**
   * An oracle XMLDocument prints itself; any other DOM goes through an identity transform,
   * without an XML declaration either.
   */
  public String getDocumentAsString (Document doc) throws XMSException
  {
    StringWriter sw = new StringWriter();
    try
    {
      if (doc instanceof XMLDocument)
      {
        XMLDocument xmlDoc = (XMLDocument)doc;
        PrintWriter pw = new PrintWriter (sw);
        xmlDoc.print (pw);
      }
      else
      {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform (new DOMSource (doc), new StreamResult (sw));
      }
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
      throw new XMSException (ex);
    }
    catch (TransformerException ex)
    {
      throw new XMSException (ex);
    }
    return sw.toString();
  }
  
  
  /**
   * Only a String or an oracle XMLDocument is inspected; anything else, null included, yields
   * null. The search is case-sensitive and checks in order, so text holding both markers counts as
   * mobile XML. Example: "<html><body/></html>" gives the XHTML type, "; " and the profile, while
   * "hello" or "<HTML>" gives "text/plain".
   */
  public String guessMimeType (Object content) throws XMSException
  {
    String str;


    if (content instanceof String)
      str = (String)content;
    else if (content instanceof XMLDocument)
      str =  getDocumentAsString ((XMLDocument)content);
    else
      return null;
    if (str.indexOf("<SimpleResult") >= 0)
      return MOBILEXML_MIME_TYPE;
    else if (str.indexOf ("<html") >= 0)
      return XHTML_MIME_TYPE+"; "+XHTML_MIME_PROFILE;
    else
      return "text/plain";
  }
  
  //
  //  Methods for message parsing
  //
  public XFormsDocument parseDocument (String input) throws XMSException
  {
    // Plain text is always guessed as exactly "text/plain", so getCanonicalInput wraps it before
    // parsing.
    return parseDocument (input, guessMimeType (input));
  }

  public XFormsDocument parseDocument (String input, String contentType) throws XMSException
  {
    try
    {
      // Any Throwable from canonicalizing or parsing, errors included, is rethrown as an
      // XMSException whose message carries the input text.
      input = getCanonicalInput (input, contentType);
      XFormsAbstractElement elem = Util.parseResult (input);
      return elem.getXFormsDocument();
    }
    catch (Throwable ex)
    {
      throw new XMSException ("Could not parse input "+input, ex);
    }
  }

  public Element getParsedContent (Message message) throws XMSException
  {
    // The content must be a String; any other content throws ClassCastException before parsing
    // starts.
    return parseInput ((String)message.getContent(), message.getContentType());
  }

  public Element parseInput (String input) throws XMSException
  {
    // A null type makes getCanonicalInput guess one from the input.
    return parseInput (input, null);
  }

  public Element parseInput (String input, String contentType) throws XMSException
  {
    try
    {
      input = getCanonicalInput (input, contentType);
      return Util.parseResult (input);
    }
    catch (Throwable ex)
    {
      throw new XMSException ("Could not parse input "+input, ex);
    }
  }

  /**
   * Only the exact type "text/plain" gets wrapped, so "text/plain; charset=UTF-8" passes through
   * unescaped. Example: "a<b" becomes header + "a&lt;b" + footer.
   */
  String getCanonicalInput (String input, String contentType) throws XMSException
  {
    // A guess yields exactly "text/plain" only for text without either marker, so untyped plain
    // text is always wrapped.
    if (contentType == null)
      contentType = guessMimeType (input);
    if (contentType != null && contentType.equals ("text/plain"))
      input = header+escapeText(input)+footer;
    return input;
  }

  private static char[]   XML_RESERVED = { '&', '<', '>'};
  private static String[] ESCAPESTR    = { "&amp;", "&lt;", "&gt;"};

  /**
   * We assume that all input escape sequences are explixit
   */
  String escapeText (String input)
  {
    // Every '&' is escaped, so input that is already escaped as "&lt;" becomes "&amp;lt;".
    StringBuffer ret = new StringBuffer();
    int len = input.length();
    for (int ii = 0; ii < len; ii++)
    {
      int remaining = len - ii;
      char c = input.charAt (ii);
      if (c == '&')
        ret.append ("&amp;");
      else  if (c == '<')
        ret.append ("&lt;");
      else  if (c == '>')
        ret.append ("&gt;");
      else
        ret.append (c);
    }
    return ret.toString();
  }

  /**
   * We assume that some input may be escaped, and some may not be escaped
   */
  String escapeTextAsNeeded (String input)
  {
    StringBuffer ret = new StringBuffer();
    int len = input.length();
    for (int ii = 0; ii < len; ii++)
    {
      int   remaining = len - ii;
      char c = input.charAt (ii);
      // An '&' that already starts "&lt;" or "&gt;" is kept. Any other '&' is kept only if it
      // starts "&amp;". A '<' or '>' can never begin an escape, so both are always escaped.
      // Example: "&lt;a> & &amp;" becomes "&lt;a&gt; &amp; &amp;".
      if (c == '&' && (isEscapeStart (input, ii, "&lt;") || isEscapeStart (input, ii, "&gt;")))
        ret.append (c);
      else  if (c == '&')
        escapeIfNecessary (input, ii, remaining, c, "&amp;", ret);
      else  if (c == '<')
        escapeIfNecessary (input, ii, remaining, c, "&lt;", ret);
      else  if (c == '>')
        escapeIfNecessary (input, ii, remaining, c, "&gt;", ret);
      else
        ret.append (c);
    }
    return ret.toString();
  }

  /**
   * We assume that some input may be escaped, and some may not be escaped
   */
  String fixAmpersands (String input)
  {
    // Only "&lt;", "&gt;" and "&amp;" count as escapes. Example: "a & b &amp; c" becomes "a &amp;
    // b &amp; c", and "&quot;" becomes "&amp;quot;".
    StringBuffer ret = new StringBuffer();
    int len = input.length();
    for (int ii = 0; ii < len; ii++)
    {
      int   remaining = len - ii;
      char c = input.charAt (ii);
      if (c == '&' && !isEscapeStart (input, ii, "&lt;") &&
          !isEscapeStart (input, ii, "&gt;") &&
          !isEscapeStart (input, ii, "&amp;"))
        ret.append ("&amp;");
      else
         ret.append (c);
    }
    return ret.toString();
  }


  /**
   * Appends the lone character when the text at ii already reads escapeStr, otherwise appends
   * escapeStr. Returns the number of characters appended: 1, or the escape's length.
   */
  private int escapeIfNecessary (String input, int ii, int remaining, char c, String escapeStr, StringBuffer ret)
  {
    int escapeLen = escapeStr.length();
    if (isEscapeStart (input, ii, escapeStr))
    {
      ret.append (c);
      return 1;
    }
    ret.append (escapeStr);
    return escapeLen;
  }

  private boolean isEscapeStart (String input, int ii, String escapeStr)
  {
    // The length check keeps substring in bounds: "&l" at the end of the input has 2 characters
    // left, fewer than the 4 of "&lt;", so the answer is false.
    int escapeLen = escapeStr.length();
    int remaining = input.length() - ii;
    return (remaining >= escapeLen &&
            input.substring (ii, ii+escapeLen).equals(escapeStr));
  }



  public static XMSUtil getInstance() 
  {
    return instance;
  }

  /**
   * Built when the class initializes, so getInstance never returns null.
   */
  private static XMSUtil instance = new XMSUtil();

  public static String getContentType (MessagePart msg) throws XMSException
  {
    // An explicit type wins; the guess can still be null for content that is neither a String nor
    // an XMLDocument.
    String ret = msg.getContentType ();
    if (ret == null)
      ret = getInstance().guessMimeType (msg.getContent ());
    return ret;
  }

  public static boolean contentTypeMatches (String expectedType, String mimeType)
  {
    if (expectedType == null)
      return (mimeType == null);
    if (mimeType == null)
      return false;
    // The match ignores case and works as a prefix in either direction. Example: "text/plain"
    // matches "TEXT/PLAIN; charset=UTF-8", and "text" matches "text/html". Two nulls match each
    // other, but one null never matches.
    expectedType = expectedType.toLowerCase();
    mimeType = mimeType.toLowerCase();
    return (mimeType.startsWith (expectedType) ||
            expectedType.startsWith (mimeType));
  }
    
  public static boolean contentTypeMatches (String expectedType, ContentType inputContentType)
  {
    // A null ContentType matches only a null expected type; otherwise its string form goes through
    // the String overload.
    if (inputContentType == null)
      return (expectedType == null);
    return contentTypeMatches (expectedType, inputContentType.toString());
  }
  
  public static void removeRecipients (Packet packet, DeliveryType deliveryType)
  {
    packet.removeRecipients (deliveryType.getName());
    //
    // we do an extra sweep across the other remainders, this is just to be sure...
    //
    Enumeration recipientEnum = packet.getRecipients().elements();
    while (recipientEnum.hasMoreElements())
    {
      AddressData addressData = (AddressData)recipientEnum.nextElement();
      if (deliveryType.getName().equals (addressData.getPrimaryTransportType()))
        packet.removeRecipient (addressData);
    }
  }

  public static ContentType createContentType (String contentType) throws XMSException
  {
    try
    {
      // Any parse failure is wrapped together with the offending text.
      return new ContentType (contentType);
    }
    catch (Exception e)
    {
      throw new XMSException ("Unknown/invalid content type: "+ contentType, e);
    }
  }
  
  //
  //Public data
  //
  public static final String prolog = "";
  public static final String footer = "</SimpleTextItem></SimpleText></SimpleContainer></SimpleResult>";
  /**
   * The header and footer close in reverse order, so header + text + footer is well-formed with
   * the text in one SimpleTextItem. The header also contains "<SimpleResult", so wrapped text
   * later guesses as mobile XML rather than plain text.
   */
  public static final String header = "<SimpleResult><SimpleContainer><SimpleText><SimpleTextItem>";

  public static final String TAG_HTML = "html";

  /**
   * guessMimeType appends this parameter, after "; ", to the XHTML type for content containing
   * "<html".
   */
  public static final String XHTML_MIME_PROFILE = "profile=\"http://xmlns.oracle.com/ias/dtds/xhtml+xforms\"";
  public static final String xhtmlProfile = "profile=\"http://xmlns.oracle.com/ias/dtds/xhtml+xforms/0.9.0/1.0\"";
  public static final String xhtmlHeader =  
    "<html "+xhtmlProfile+" xmlns=\"http://www.w3.org/1999/xhtml\" "+
    "xmlns:style=\"urn:oracle:iasw-internal:style.1.0\" "+
    "xmlns:extra=\"urn:oracle:iasw-internal:mxml.1.0\" >\n";
  public static final String xhtmlFooter = "\n</html>\n";
    
  /**
   * guessMimeType returns this for content containing "<SimpleResult", and it also serves as
   * DEFAULT_MIME_TYPE.
   */
  public static final String MOBILEXML_MIME_TYPE = "text/vnd.oracle.mobilexml";
  public static final String XHTML_MIME_TYPE = "application/xhtml+xml";
  //
  //Default mime type if no info supplied
  //
  public static final String DEFAULT_MIME_TYPE = MOBILEXML_MIME_TYPE;

  //
  // Misc mime types
  //
  public static String SMIL_MIME_TYPE = "application/smil";
  public static String MULTIPART_MIXED = "multipart/mixed";
}
