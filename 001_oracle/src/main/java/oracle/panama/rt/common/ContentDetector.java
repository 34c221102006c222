package oracle.panama.rt.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLConnection;

import oracle.panama.PanamaException;
import oracle.panama.rt.ProcessingContext;
import oracle.panama.xhtml.Util;
import oracle.xml.parser.v2.DTD;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.XFormsAbstractElement;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The class ContentDetector contains static helpers for detecting the
 * format of a content item supplied by a device.
 */
public class ContentDetector
{
    /**
     * The single instance of this class.
     */
    private static final ContentDetector instance = new ContentDetector();
    
    /**
     * All methods are static and the instance holds no state, so this accessor gives nothing the
     * static calls do not.
     */
    public static final ContentDetector getInstance() { return instance; }
    
    /**
     * Instances of this class should be obtained using <code>getInstance</code>.
     */
    private ContentDetector() { }

    
    // ------------------------------------------------------------------
    //  Static constants
    // ------------------------------------------------------------------

    /**
     * The allowed content type strings
     */
    public static final String
        CONTENT_TYPE_TEXT_PLAIN = "text/plain".intern(),
        CONTENT_TYPE_TEXT_XML = "text/xml".intern(),
        CONTENT_TYPE_APPLICATION_XML = "application/xml".intern(),
        CONTENT_TYPE_ORACLE_MOBILE_XML = "text/vnd.oracle.mobilexml".intern(),
        CONTENT_TYPE_ORACLE_XHTML_XFORMS = 
            "application/vnd.oracle.xhtml+xforms".intern(),
        CONTENT_TYPE_WAP_XHTML_XML = "application/vnd.wap.xhtml+xml".intern(),
        CONTENT_TYPE_APPLICATION_XHTML_XML =
            "application/xhtml+xml".intern(),
        CONTENT_TYPE_ORACLE_XAD = "application/vnd.oracle.xad".intern();
        
    /**
     * The XHTML and XAD namespace URIs.
     */
    public static final String
        XHTML_NAMESPACE_URI = XFormsConstants.XHTML_NAMESPACE_URI,
        XAD_NAMESPACE_URI = "http://xmlns.oracle.com/2002/xad".intern();
        
    /**
     * XHTML MP profile constants.
     */
    public static final String 
        PROFILE_XHTML_MP = "http://www.wapforum.org/xhtml".intern(),
        PROFILE_XHTML_XFORM_PREFIX = 
            "http://xmlns.oracle.com/ias/dtds/xhtml+xforms".intern();
    
    /**
     * PUBLIC IDs and SYSTEM IDs for DOCTYPE in the XHTML MP
     */
    public static final String
        XHTML_MP_DOCTYPE_PUBLIC_ID_PREFIX = 
            "-//WAPFORUM//DTD XHTML Mobile".intern(),  
        XHTML_MP_DOCTYPE_SYSTEM_ID = 
            "http://www.wapforum.org/DTD/xhtml-mobile10.dtd".intern();

    /**
     * Accept Header value of Portable Device.
     */
    public static final String XCLIENT_ACCEPT_HEADER = 
        "application/vnd.oracle.xhtml+xforms".intern();

    /**
     * Default version strings.
     *
     * DEFAULT_SIMPLE_RESULT_VERSION         : A default version for SimpleResult Document
     * DEFAULT_XHTML_XFORMS_VERSION          : A default version for XHTML+XForms Document
     * DEFAULT_XHTML_MP_VERSION              : A default version for XHMTL MP Document. 
     */
    public static final String 
       DEFAULT_SIMPLE_RESULT_VERSION = "1.0.0".intern(),
       DEFAULT_XHTML_XFORMS_VERSION  = "0.9.0".intern(),
       DEFAULT_XHTML_MP_VERSION      = "1.0".intern();

    
    // ------------------------------------------------------------------
    //  Static methods
    // ------------------------------------------------------------------

    /**
     * Add content of text format to a <code>ProcessingContext</code> and determine its content type.
     * Guess the content type according the root element tag name.
     *
     * @param context                       The processing context
     * @param content                       Text content
     * @param contentType                   The <code>Content-Type</code> header or
     *                                      <code>null</code>
     * @param contentLength                 The <code>Content-Length</code> header or
     *                                      <code>-1</code> if not set
     * @param accept                        The Accept header.
     * @param expectXFormsInstanceDataOnly  Set true only if the content is expected
     *                                      to be XForms Instance data.
     * @param errWriter                     PrintWriter
     *
     * @throws IllegalArgumentException     If <code>content</code> is <code>null</code>
     */
    public static final void setContent(ProcessingContext context, String content, 
            String contentType, int contentLength,
            String accept, boolean validate, boolean expectXFormsInstanceDataOnly,
            PrintWriter errWriter)
    throws Exception
    {
        // The null check comes before the Content-Type dispatch, so null content is rejected even
        // when no header is given.
        if(content == null) {
           throw new IllegalArgumentException("content == null");
        }

        // Case 1: if contentType is not specified, treat it as devicedata

        if(contentType != null) {

            // Only the lowercased copy is used for matching, so "Text/XML" matches "text/xml". The
            // original header is still passed on and stored with the content.
            String contentTypeLower = contentType.toLowerCase();

            // Matching is by prefix, so parameters such as "; charset=utf-8" or "; profile=..."
            // still match. A new type whose string starts with an earlier type's string must be
            // tested before that type, or it will never be reached.
            if(contentTypeLower.startsWith(CONTENT_TYPE_TEXT_XML) ||
               contentTypeLower.startsWith(CONTENT_TYPE_APPLICATION_XML)) {
                
                detectGenericXML(context, content, contentType, contentLength, accept, 
                            validate, expectXFormsInstanceDataOnly, errWriter);

            } 
            // Case 2: We detect a MobileXML document here and will setSimpleResult here

            else if(contentTypeLower.startsWith(CONTENT_TYPE_ORACLE_MOBILE_XML)) {
            
                XFormsAbstractElement result = null;
                try
                {
                    result = Util.parseResult(content, validate,
                                              expectXFormsInstanceDataOnly, 
                                              errWriter);
                }
                catch(Exception ex)
                {                                         
                    // We failed to parse the returned MobileXML.  
                    // Throw an exception.
                    Object[] args = { };
                    // The parse failure is kept as the cause, and the caller sees a
                    // PanamaException carrying a message key instead of the raw parser exception.
                    PanamaException toThrow = new PanamaException(ex,
                            "mcs.error.result.parse.invalidxml", args);              
                    throw toThrow;
                }
                // The root element is not checked here, unlike the text/xml path, so any document
                // that parses is stored as a simple result.
                context.setSimpleResult(result);
            } 
            // Case 3: We detect a XHTML+XForms document
            
            else if(contentTypeLower.startsWith(CONTENT_TYPE_ORACLE_XHTML_XFORMS)) {
            
                detectOracleXHTML(context, content, contentType, contentLength, 
                        accept, validate, expectXFormsInstanceDataOnly, errWriter);
                        
            } 
            // Case 4: We detect a XHTML+MP document
            
            else if(contentTypeLower.startsWith(CONTENT_TYPE_WAP_XHTML_XML)) {
            
                detectWapXHTML(context, content, contentType, contentLength, accept,
                            validate, expectXFormsInstanceDataOnly, errWriter);
                            
            } 
            // Case 5: We detect either a XHTML+XForms or XHTML+MP document
            
            else if(contentTypeLower.startsWith(CONTENT_TYPE_APPLICATION_XHTML_XML)) {
            
                detectXHTML(context, content, contentType, contentLength, 
                accept, validate, expectXFormsInstanceDataOnly, errWriter);
                
            } 
            // Case 6: XAD document
            
            else if(contentTypeLower.startsWith(CONTENT_TYPE_ORACLE_XAD)) {
            
                XFormsAbstractElement result = null;
                try
                {
                    result = Util.parseResult(content, validate,
                                              expectXFormsInstanceDataOnly, 
                                              errWriter);
                }
                catch(Exception ex)
                {                                         
                    // We failed to parse the returned XAD document.  
                    // Throw an exception.
                    Object[] args = { };
                    PanamaException toThrow = new PanamaException(ex,
                            "mcs.error.result.parse.invalidxml", args);              
                    throw toThrow;
                }

                // The root element is not checked here either; any document that parses is stored
                // as an XAD result.
                context.setXADResult(result);
                
            } 
       
            // Case 7: Guess the content is plain text.

            else if(contentTypeLower.startsWith(CONTENT_TYPE_TEXT_PLAIN)) {

                // This is the only typed branch where content that is not XML does not throw.
                detectTextPlain(context, content, contentType, contentLength, 
                    accept, validate, expectXFormsInstanceDataOnly, errWriter);

            }
            // Case8 Other String Content e.g. DeviceData
            
            else {
            
                    // Unrecognised types are stored as the raw string, without parsing.
                    context.setDeviceResult(content, contentType, contentLength);
            }
        }
        else {
            // No header means raw device data with a null content type; the content is never
            // parsed.
            context.setDeviceResult(content, contentType, contentLength);
        }
    }

    /**
     * Overloaded method that gets an array of bytes to be treated as
     * a <code>Document</code> or <code>DeviceData</code> and determines 
     * the content type.
     * If a <i>contentType</i> is supplied that must be used as is.  
     * If not, this will be determined from the stream in the array.
     * (see <code>URLConnection.guessContentTypeFromStream</code>)
     *
     * @param context                       The processing context     
     * @param content                       Array of byte containing the request data
     * @param contentType                   The <code>Content-Type</code> header or
     *                                      <code>null</code>
     * @param contentLength                 The <code>Content-Length</code> header or
     *                                      <code>-1</code> if not set
     *
     * @throws IllegalArgumentException     If <code>content</code> is <code>null</code>
     */
     
    public static final void setContent(ProcessingContext context, byte[] content, 
                                 String contentType, int contentLength)
    {
        if (content == null)
            throw new IllegalArgumentException("content == null");

        if (contentType == null)
        {
            // The guess can itself be null, in which case the device data is stored with no
            // content type.
            contentType = guessContentTypeFromStream(content);
        }

        // Any negative length counts as unset, and the array length is used instead: a 512-byte
        // array with -1 is stored with length 512. A length of 0 is kept as given.
        if(contentLength < 0)
        {
            contentLength = content.length;
        }

        context.setDeviceResult(content, contentType, contentLength);
    }
   
    /**
     * Return a string represnting the content type for this byte stream.
     * Returns null if content type cannot be determined.
     * @param content                       Array of byte containing the request data
     *
     */
    private static final String guessContentTypeFromStream(byte[] content)
    {
        String rv;
        // URLConnection.guessContentTypeFromStream needs a stream that supports mark/reset, and
        // ByteArrayInputStream does.
        ByteArrayInputStream bais = new ByteArrayInputStream(content);
        try
        {
            rv = URLConnection.guessContentTypeFromStream(bais);
        }
        catch (IOException ex)
        {
            // A read failure is treated the same as an undetectable type.
            rv = null;
        }
        
        return rv;
    }

    /**
     * Look at root content element to determine result and if
     * it's not a SimpleResult or XAD document then store it as device data
     * (or as XHTML result if only XForms instance data is expected)
     */
    private static final void detectGenericXML(
            ProcessingContext context,
            String content, String contentType, int contentLength, 
            String accept, boolean validate, 
            boolean expectXFormsInstanceDataOnly, PrintWriter errWriter)
        throws Exception
    {
        XFormsAbstractElement result = null;
       try
        {
            // The casts below assume the parsed root is an XMLElement. Any other root type fails
            // with ClassCastException, not PanamaException.
            result = Util.parseResult(content, validate,
                                      expectXFormsInstanceDataOnly, 
                                      errWriter);
        }
        catch(Exception ex)
        {                                         
            // We failed to parse the returned content.
            // Throw an exception.
            Object[] args = { };
            PanamaException toThrow = new PanamaException(ex,
                    "mcs.error.result.parse.invalidxml", args);              
            throw toThrow;			       
        }
        
        // Case1: MobileXML
        
        String namespaceURI = ((XMLElement)result).getNamespaceURI();
        String name = ((XMLElement)result).getLocalName();
        
        // SimpleResult is recognised only with no namespace. A namespaced SimpleResult falls
        // through to the later cases.
        if("SimpleResult".equals(name) && 
           (namespaceURI == null || namespaceURI.length() == 0)) {
        
           context.setSimpleResult(result);
        }
        // Case2: XAD
        
        else if ("application".equals(name) && XAD_NAMESPACE_URI.equals(namespaceURI)) {
            
            // An XAD document is recognised by an "application" root in the XAD namespace.
            context.setXADResult(result);

        } else if(expectXFormsInstanceDataOnly) {
        
            // When only XForms instance data is expected, every other root is taken as an XHTML
            // result. Device data is stored only when this flag is false.
            context.setXHTMLResult(result);
            
        }
        // Case3: Other String Content e.g. DeviceData
        
        else {
        
            // The original string, not the parsed tree, is stored, with the header as received.
            context.setDeviceResult(content, contentType, contentLength);
        }
    }
        
    /**
     * Look at root content element to determine result and if
     * it's not a Oracle XHTML document throw exception
     */
    private static final void detectOracleXHTML(
            ProcessingContext context,
            String content, String contentType, int contentLength, 
            String accept, boolean validate, boolean expectXFormsInstanceDataOnly,
            PrintWriter errWriter)
        throws Exception
    {
        XFormsAbstractElement result = null;
        try
        {
            result = Util.parseResult(content, validate,
                                      expectXFormsInstanceDataOnly, 
                                      errWriter);
        }
        catch(Exception ex)
        {
            Object[] args = { };
            PanamaException toThrow = new PanamaException(ex,
                    "mcs.error.result.parse.invalidxml", args);              
            throw toThrow;			       
        }
        
        String namespaceURI = ((XMLElement)result).getNamespaceURI();
        String name = ((XMLElement)result).getLocalName();
        // The profile comes from the html element or from its single head child, and may be null
        // or empty.
        String profile = getXhtmlProfile(result);

        // All three conditions must hold. The profile is matched by prefix, so a profile URI with
        // a suffix after the prefix still passes.
        if("html".equals(name) && XHTML_NAMESPACE_URI.equals(namespaceURI) &&
           null != profile && profile.startsWith(PROFILE_XHTML_XFORM_PREFIX)) {

            // The Accept header is searched as a case-sensitive substring. For example,
            // "text/html, application/vnd.oracle.xhtml+xforms" selects the XFXC result.
            if(null != accept && 
               accept.indexOf(XCLIENT_ACCEPT_HEADER) > -1) {
 
                context.setXFXCResult(result);
           
            } else {
        
                context.setXHTMLResult(result);
            }
            
        } else {
	
            // A mismatch is rejected, not downgraded to device data, because the header claimed
            // this specific type.
            throw new Exception("Illegal Content-Type header value: \"" 
                + contentType + "\"");
        }
    }


    /**
     * Look at root content element to determine result and if
     * it's not a Wap XHTML document throw exception
     */
    private static final void detectWapXHTML(
            ProcessingContext context,
            String content, String contentType, int contentLength, String accept,
            boolean validate, boolean expectXFormsInstanceDataOnly, 
            PrintWriter errWriter)
        throws Exception
    {
        XFormsAbstractElement result = null;
        try
        {
            result = Util.parseResult(content, validate,
                                      expectXFormsInstanceDataOnly, 
                                      errWriter);
        }
        catch(Exception ex)
        {
            Object[] args = { };
            PanamaException toThrow = new PanamaException(ex,
                    "mcs.error.result.parse.invalidxml", args);              
            throw toThrow;
	}
        
        String namespaceURI = ((XMLElement)result).getNamespaceURI();
        String name = ((XMLElement)result).getLocalName();
        
        if("html".equals(name) && XHTML_NAMESPACE_URI.equals(namespaceURI)) {
            
            // check out the DOCTYPE
            
            Document doc = ((XMLNode)result).getOwnerDocument();
            // The cast assumes the parser's Doctype is its own DTD class; doc may be null only if
            // the root has no owner document.
            DTD doctype = (DTD)doc.getDoctype();
            if(doctype != null) {
                String publicId = doctype.getPublicId();
                String systemId = doctype.getSystemId();
                // Either condition is enough: a public ID starting with the XHTML MP prefix, or
                // the exact XHTML MP system ID.
                if((publicId != null && 
                    publicId.startsWith(XHTML_MP_DOCTYPE_PUBLIC_ID_PREFIX)) || 
                       XHTML_MP_DOCTYPE_SYSTEM_ID.equals(systemId)) {
                    context.setMPResult(result);
                } else {
                    // A DOCTYPE that is present but names some other DTD is rejected.
                    throw new Exception("Illegal Content-Type header value: \"" 
                    + contentType + "\"");
                }
            } else {
                // If there is no doctype, hope for the best and hope the
                // instance data contains the correct stuff
               context.setMPResult(result);
            }
        } else {
            throw new Exception("Illegal Content-Type header value: \"" 
            + contentType + "\"");
        }  
    }

    /**
     * Detect XHTML document types
     */
    private static final void detectXHTML(
        ProcessingContext context,
        String content, String contentType, int contentLength,
        String accept,
        boolean validate, 
        boolean expectXFormsInstanceDataOnly,
        PrintWriter errWriter)
    throws Exception
    {
        XFormsAbstractElement result = null;
        try
        {
            result = Util.parseResult(content, validate,
                                      expectXFormsInstanceDataOnly, 
                                      errWriter);
        }
        catch(Exception ex)
        {
            Object[] args = { };
            PanamaException toThrow = new PanamaException(ex,
            "mcs.error.result.parse.invalidxml", args);              
            throw toThrow;
	}
        
        // Parse the profile attribute from the content-type header.
        String profile = parseProfile(contentType);
      
        // Unlike detectOracleXHTML, the header profile must equal the constant exactly. A longer
        // XForms profile URI becomes device data here.
        if(PROFILE_XHTML_XFORM_PREFIX.equals(profile))
        {
            context.setXHTMLResult(result);
        }
        else if(PROFILE_XHTML_MP.equals(profile))
        {
            context.setMPResult(result);
        }
        else
        {
            // The content must still parse as XML to get here, because a parse failure above
            // throws before the profile is read.
            context.setDeviceResult(content, contentType, contentLength);
        } 
    }
	
    /**
     * Detect a content item of <code>text/plain</code>. Attempt to parse the content, and if it
     * succeeds and the root document node is a SimpleResult, then store the content
     * as a simple result.
     * Store any other content as device data.
     */
    private static final void detectTextPlain(ProcessingContext context, 
                                              String content, String contentType, 
                                              int contentLength, String accept,
                                              boolean validate, 
                                              boolean expectXFormsInstanceDataOnly,
                                              PrintWriter errWriter)
        throws Exception
    {
        XFormsAbstractElement result = null;
        try
        {
            result = Util.parseResult(content, validate,
                                      expectXFormsInstanceDataOnly, 
                                      errWriter);
        }
        catch(Exception ex)
        {
            // Plain text need not be XML, so a parse failure only means the content is kept as
            // device data.
            result = null;
        }
                                  
	if(result != null) {
        
            String namespaceURI = ((XMLElement)result).getNamespaceURI();
            String name = ((XMLElement)result).getLocalName();

            if("SimpleResult".equals(name) &&
               (namespaceURI == null || namespaceURI.length() == 0))
            {
                context.setSimpleResult(result);
            }
            else
            {
                context.setDeviceResult(content, contentType, contentLength);
            }
         }
         else
         {
            // We failed to parse the returned content.  
            // Store the raw data in the context.
            
            context.setDeviceResult(content, contentType, contentLength);
         } 
    }
    
    /** 
     * Get the profile from an <html> element
     */
    public static final String getXhtmlProfile(XFormsAbstractElement xhtml)
    {
        // DOM getAttribute returns an empty string for an absent attribute, which is why both null
        // and empty are checked below.
        String profile = xhtml.getAttribute("profile");
        
        // If <html/> doesn't have a "profile" attr, look for
        // <html><head profile="">.
        
        if(profile == null || profile.length() == 0) 
        {
            // getElementsByTagNameNS searches all descendants, not only direct children. With zero
            // heads or more than one, the html element's own empty value is returned.
            NodeList nl = ((XMLElement)xhtml).getElementsByTagNameNS(
                XFormsConstants.XHTML_NAMESPACE_URI, "head");
            if(nl != null && nl.getLength()==1) 
            {
                Element head = (Element)nl.item(0);
                if(head != null) 
                {
                    profile = head.getAttribute("profile");
                }
            }
        }
        
        return profile;
    }
    
    /**
     * Returns the XFORMS version as defined by the <code>profile</code>
     * attribute.
     */
    public static final String getXFormsVersion(Element elt)
    throws Exception
    {
        String version = null;
        String profileAttrStr = elt.getAttribute("profile");
        
        if(profileAttrStr != null && profileAttrStr.length() > 0)
        {
            // The version is the segment between the last two slashes:
            // ".../xhtml+xforms/0.9.0/mobile" gives "0.9.0", and "a/b/1.0/" gives "1.0". A slash
            // at index 0 is not counted, and two adjacent slashes give an empty version, not an
            // exception.
            int index1 = profileAttrStr.lastIndexOf("/");
            if(index1 > 0)
            {
                int index2 = profileAttrStr.lastIndexOf("/", index1-1);
                if(index2 > 0)
                {
                    version = profileAttrStr.substring(index2+1, index1);
                }
            }
            if(version == null)
            {
                throw new Exception("Invalid \"profile\" attribute value");
            }
        }
        else
        {
            // An absent attribute and an empty one are treated alike.
            throw new Exception("Missing \"profile\" attribute");
        }
        
        return version;
    }
    
    /**
     * Extract the value of the "profile" attribute from a Content-Type
     * header.  If not present, return null, otherwise return the value.
     *
     * @param contentType       Full Content-Type header.
     *
     * @return Value of profile attribute, if present, otherwise null.
     */
    public static final String parseProfile(String contentType)
    {
        if(contentType == null)
        {
            return null;
        }
            
        // The search is case-sensitive and takes the first occurrence only.
        int start = contentType.indexOf("profile=");
        if(start < 0)
        {
            return null;
        }
            
        String profile = contentType.substring(start+"profile=".length());
        // The value runs to the next ';' or to the end of the header.
        int end = profile.indexOf(';');
        if(end >= 0)
        {
            profile = profile.substring(0, end);
        }
            
        profile = profile.trim();
        if(profile.length() > 2 && profile.startsWith("\"") && profile.endsWith("\""))
        {
            profile = profile.substring(1, profile.length()-1);
        }
            
        // Trimming again removes spaces that were inside the quotes.
        return profile.trim();
    }
}
