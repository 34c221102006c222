package oracle.panama.messaging.common;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

import oracle.panama.messaging.common.ems.EMSMessage;
import oracle.panama.messaging.util.Base64;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.Serializer;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serializer and deserializer for a MessagePart transported over SOAP
 */
public class MessagePartSerializer implements Serializer, Deserializer {
    //----------------------------------------------------------------------------
    // Enums
    //----------------------------------------------------------------------------
    private static int TYPE_UNKNOW = 0;
    /**
     * These codes only pick a branch inside marshall; they are never written to the output.
     */
    private static int TYPE_STRING = 1;
    private static int TYPE_BYTE_ARRAY = 2;
    private static int TYPE_HASHTABLE = 3;
    private static int TYPE_MULTIPART = 4;
    private static int TYPE_EMSMESSAGE = 5;

    //----------------------------------------------------------------------------
    // Methods
    //----------------------------------------------------------------------------
    /**
     * Serialize a message part object for transport
     * @param inScopeEncStyle is the encoding style in scope
     * @param javaType is the type of the object
     * @param src is the data to serialize
     * @param context is the objects storage context
     * @param sink is the storage stream
     * @param nsStack is used to track nested namespaces
     * @param xjmr is the mapping registry used for type conversions
     * @param ctx is the SOAP runtime context to use
     */
    public void marshall(String inScopeEncStyle, Class javaType, Object src,
                          Object context, Writer sink, NSStack nsStack,
                          XMLJavaMappingRegistry xjmr,
                          SOAPContext ctx) throws IllegalArgumentException, IOException {

        nsStack.pushScope();

        SoapEncUtils.generateStructureHeader( inScopeEncStyle,
                                        javaType, context,
                                        sink, nsStack, xjmr);

        sink.write(StringUtils.lineSeparator);

        Parameter param;
        MessagePart part = (MessagePart)src;

        // Check content type
        int type = TYPE_UNKNOW;
        // Null content counts as a String, so it goes out as a "content" parameter with a null
        // value. The String test must stay ahead of the others for that to hold.
        if ( part.mContent instanceof String || part.mContent == null ) {
            type = TYPE_STRING;
        } else if (part.mContent instanceof Hashtable ) {
            type = TYPE_HASHTABLE;
        } else if (part.mContent instanceof byte[]) {
            type = TYPE_BYTE_ARRAY;
        } else if (part.mContent instanceof MultiPart ) {
            type = TYPE_MULTIPART;
        } else if (part.mContent instanceof EMSMessage ) {
            type = TYPE_EMSMESSAGE;
        }

        // Content that is none of String, Hashtable, byte[], MultiPart or EMSMessage is refused.
        if ( type == TYPE_UNKNOW ) {
            throw new IllegalArgumentException( "Unsupported type found in mContent");
        }

        // Serialize content based on content type of that was found
        if( type == TYPE_BYTE_ARRAY ) {

            // take base64 encoding to designate binary content.
            String content64 = Base64.encode( (byte[])part.mContent );
            // Binary content travels as a Base64 String under "content_base64". unmarshall
            // recognises that tag name and decodes it back to bytes.
            param = new Parameter( "content_base64", stringClass == null? ( stringClass = loadClass (
                    "java.lang.String")) : stringClass, content64, null);
            xjmr.marshall(inScopeEncStyle, parameterClass == null ? ( parameterClass = loadClass(
                    "org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx );
            sink.write(StringUtils.lineSeparator);

        } else if ( type == TYPE_STRING ) { // else store content as String

            param = new Parameter( "content", stringClass == null? ( stringClass = loadClass (
                    "java.lang.String")) : stringClass, part.mContent, null);
            xjmr.marshall(inScopeEncStyle, parameterClass == null ? ( parameterClass = loadClass(
                    "org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx );
            sink.write(StringUtils.lineSeparator);
        }
        else if (type == TYPE_MULTIPART ) { // multipart messages

            // MultiPart, Hashtable and EMSMessage content is passed to xjmr as is, so each of
            // those types needs its own mapping registered there.
            param = new Parameter( "content-multipart", multiPartClass == null ? ( multiPartClass =
                             loadClass( "oracle.panama.messaging.common.MultiPart")) : multiPartClass, part.mContent, null);
            xjmr.marshall(inScopeEncStyle, parameterClass == null ? ( parameterClass = loadClass(
                     "org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx );
            sink.write(StringUtils.lineSeparator);

        } else if (type == TYPE_HASHTABLE ) {

            param = new Parameter( "content-hashtable", hashtableClass == null ?
                   ( hashtableClass = loadClass ("java.util.Hashtable")) : hashtableClass, part.mContent, null);
            xjmr.marshall(inScopeEncStyle, parameterClass == null ? ( parameterClass = loadClass(
                     "org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx );
            sink.write(StringUtils.lineSeparator);

        } else if ( type == TYPE_EMSMESSAGE ) {
            param = new Parameter( "content-emsmessage", emsMessageClass == null ? ( emsMessageClass = loadClass(
                    "oracle.panama.messaging.common.ems.EMSMessage")) : emsMessageClass, part.mContent, null);
            xjmr.marshall(inScopeEncStyle, parameterClass == null ? ( parameterClass = loadClass(
                    "org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx );
            sink.write(StringUtils.lineSeparator);
        }
        //--------------------------------------------------------------------------
        // Serialize header next
        //--------------------------------------------------------------------------
        param = new Parameter( "headers", hashtableClass == null ? ( hashtableClass = loadClass(
                     "java.util.Hashtable")) : hashtableClass, part.headers, null);
        // Headers are always written after the content, as a Hashtable whose values are Vectors,
        // so xjmr must be able to map those Vectors as well.
        xjmr.marshall(inScopeEncStyle, parameterClass == null ? ( parameterClass = loadClass(
                    "org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx );

        sink.write(StringUtils.lineSeparator);
        // Closes the element opened by generateStructureHeader, using context as the tag name.
        sink.write(new StringBuffer().append("</").append(context).append('>').toString());

        nsStack.popScope();
    }

    /**
     * Deserialize a message part object after transport
     * @param inScopeEncStyle is the encoding style in scope
     * @param elementType is the type of the element
     * @param src is the data to deserialize
     * @param xjmr is the mapping registry used for type conversions
     * @param ctx is the SOAP runtime context to use
     */
    public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
      XMLJavaMappingRegistry xjmr, SOAPContext ctx )
        throws IllegalArgumentException {

        Element root = (Element) src;

        // Start at the first child element and walk the elements to create/set the object
        Element tempEl = DOMUtils.getFirstChildElement (root);
        Bean paramBean;
        MessagePart target = null;

        try {
            // A new MessagePart starts with an empty headers table and null content. Either stays
            // that way if its element is absent.
            target = (MessagePart)(messagePartClass == null? (messagePartClass = loadClass( "oracle.panama.messaging.common.MessagePart"))
                                                                   : messagePartClass).newInstance ();
        } catch (Exception e) {
            throw new IllegalArgumentException( new StringBuffer().append("Problem instantiating bean: ").append(e.getMessage()).toString());
        }
        // Children are matched by tag name, so order does not matter. If more than one content
        // element appears, the last one decides mContent.
        while (tempEl != null) {
            paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER,
                                                (Node)tempEl, ctx);
            Parameter param = (Parameter)paramBean.value;
            String tagName = tempEl.getTagName();
            // Determine the type of object and act accordingly
            if ( tagName.equals("content") ) {
                // A null "content" value leaves mContent null, matching how null content was
                // marshalled.
                target.mContent = (String)param.getValue();
            }
            if ( tagName.equals("content_base64") ) {
                // Serialized by base64 encoding, so reverse process
                byte[] contentByteArray = Base64.decode( (String)param.getValue() );
                target.mContent = contentByteArray;
            }
            if( tagName.equals("content-multipart") ) {
                target.mContent = (MultiPart)param.getValue();
            }
            if( tagName.equals("content-hashtable") ) {
                target.mContent = (Hashtable)param.getValue();
            }
            if( tagName.equals("headers") ) {
                // Replaces the whole table. Its values must be Vectors of Strings, because
                // MessagePart casts them that way.
                target.headers = (Hashtable)param.getValue();
            }
            if( tagName.equals("content-emsmessage") ) {
                target.mContent = (EMSMessage)param.getValue();
            }
            tempEl = DOMUtils.getNextSiblingElement (tempEl);
        }
        // The bean is typed as MessagePart, the same class that was instantiated above.
        return new Bean( (messagePartClass == null? (messagePartClass = loadClass("oracle.panama.messaging.common.MessagePart")) : messagePartClass), target);
    }

    //----------------------------------------------------------------------------
    // Helper routines to load classes
    //----------------------------------------------------------------------------
    static Class loadClass(String className) {
        try {
          return Class.forName (className);
        } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError (e.getMessage());
        }
    }

    //----------------------------------------------------------------------------
    // Members
    //----------------------------------------------------------------------------
    static Class stringClass;
    /**
     * Each cache is filled on first use by loadClass and is null until then.
     */
    static Class parameterClass;
    static Class multiPartClass;
    static Class hashtableClass;
    static Class emsMessageClass;
    static Class messagePartClass;

}
