/*
 * Converts a Message to and from SOAP-encoded XML for the Apache SOAP mapping registry. marshall
 * sorts mContent by its runtime type and writes it as one parameter whose tag names the kind:
 * content, content_base64, content-multipart, content-hashtable or content-emsmessage. It then
 * writes headers and subject, each through the registry's Parameter serializer. unmarshall walks
 * the child elements, decodes each one back through the registry and puts its value into the
 * Message field chosen by the tag name, so the tag strings in both methods must stay in step.
 * Class objects are resolved on first use into static fields through loadClass.
 */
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

public class MessageSerializer implements Serializer, Deserializer
{
  /**
   * Kinds of mContent that marshall can write; TYPE_UNKNOW remains only when no instanceof test
   * matches, and marshall then throws IllegalArgumentException.
   */
  private static int TYPE_UNKNOW = 0;
  private static int TYPE_STRING = 1;
  private static int TYPE_BYTE_ARRAY = 2;
  private static int TYPE_HASHTABLE = 3;
  private static int TYPE_MULTIPART = 4;
  private static int TYPE_EMSMESSAGE = 5;

  /**
   * Class objects cached by the ternaries in marshall and unmarshall, so after the first lookup
   * the stored object is reused instead of calling Class.forName again.
   */
  static Class stringClass;
  static Class parameterClass;
  static Class multiPartClass;
  static Class hashtableClass;
  static Class emsMessageClass;
  static Class messageClass;


    public MessageSerializer()
    {
    }
    
    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, Writer sink, NSStack nsStack,
                              XMLJavaMappingRegistry xjmr, SOAPContext ctx)
      throws IllegalArgumentException, IOException
    {
        // The namespace scope opened here is popped only after the closing tag is written, so
        // prefixes declared for this element stay inside it.
        nsStack.pushScope();
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);
        Message message = (Message)src;
        Parameter param;
        int type = TYPE_UNKNOW;
        // A null mContent counts as a string, so it goes out under the content tag instead of
        // being rejected. The tests run in order and the first match wins, so a Hashtable subclass
        // such as RingTone takes the hashtable branch.
        if(message.mContent instanceof String || message.mContent == null)
          type = TYPE_STRING;
        else if(message.mContent instanceof java.util.Hashtable)
          type = TYPE_HASHTABLE;
        else if(message.mContent instanceof byte[])
          type = TYPE_BYTE_ARRAY;
        else if(message.mContent instanceof MultiPart )
          type = TYPE_MULTIPART; 
        else if(message.mContent instanceof EMSMessage) 
          type = TYPE_EMSMESSAGE;
        if(type == TYPE_UNKNOW)
          throw new IllegalArgumentException("Unsupported type found in mContent");

        if(type == TYPE_BYTE_ARRAY) {
          // Raw bytes go out as Base64 text under content_base64 so the XML carries only character
          // data; unmarshall decodes that tag back into a byte[].
          String content64 = Base64.encode((byte[])message.mContent);
          param = new Parameter("content_base64", stringClass == null? (stringClass = loadClass("java.lang.String")) : stringClass, content64, null);
          xjmr.marshall(inScopeEncStyle, parameterClass == null? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
          sink.write(StringUtils.lineSeparator);

        } else if(type == TYPE_STRING) {
          param = new Parameter("content", stringClass == null? (stringClass = loadClass("java.lang.String")) : stringClass, message.mContent, null);
          xjmr.marshall(inScopeEncStyle, parameterClass == null? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
          sink.write(StringUtils.lineSeparator);

        } else if(type == TYPE_MULTIPART) {
          param = new Parameter("content-multipart", multiPartClass == null? (multiPartClass = loadClass("oracle.panama.messaging.common.MultiPart"))  : multiPartClass, message.mContent, null);
          xjmr.marshall(inScopeEncStyle, parameterClass == null ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
          sink.write(StringUtils.lineSeparator);

        } else if(type == TYPE_HASHTABLE) {
          param = new Parameter("content-hashtable", hashtableClass == null? (hashtableClass = loadClass("java.util.Hashtable"))  : hashtableClass, message.mContent, null);
          xjmr.marshall(inScopeEncStyle, parameterClass == null? (parameterClass = loadClass("org.apache.soap.rpc.Parameter"))  : parameterClass, param, null, sink, nsStack, ctx);
          sink.write(StringUtils.lineSeparator);

        }else if (type == TYPE_EMSMESSAGE) {
          param = new Parameter("content-emsmessage", emsMessageClass == null? (emsMessageClass = loadClass("oracle.panama.messaging.common.ems.EMSMessage")) : emsMessageClass, message.mContent,null);
          xjmr.marshall(inScopeEncStyle, parameterClass == null? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
          sink.write(StringUtils.lineSeparator);
        
        }
        // Headers and subject are written after the content in every branch, so unmarshall finds
        // them whichever content kind came first.
        param = new Parameter("headers", hashtableClass == null? (hashtableClass = loadClass("java.util.Hashtable")) : hashtableClass, message.headers, null);
        xjmr.marshall(inScopeEncStyle, parameterClass == null? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        param = new Parameter("subject", stringClass == null? (stringClass = loadClass("java.lang.String")) : stringClass, message.mSubject, null);
        xjmr.marshall(inScopeEncStyle, parameterClass == null? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass , param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        // Closes the element that generateStructureHeader opened, using context as the element
        // name.
        sink.write("</" + context + '>');
        nsStack.popScope();

    }

        public Bean unmarshall(String inScopeEncStyle, QName elementType,
                             Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
      throws IllegalArgumentException
    {
        // src must be an Element whose children are parameter elements; the tag of each child
        // selects the Message field it fills.
        Element root = (Element)src;
        Element tempEl = DOMUtils.getFirstChildElement(root);
        Message target = null;

        try {
              // The target is built through Message's no-argument constructor, and any failure
              // there becomes IllegalArgumentException carrying the cause's message.
              target = (Message) (messageClass == null? (messageClass =loadClass("oracle.panama.messaging.common.Message")) : messageClass).newInstance();
        }
        catch (Exception e) {
            throw new IllegalArgumentException( "Problem instantiating bean: " + e.getMessage() );
        }



      while(tempEl != null)
      {
        // Each child is decoded as a generic Parameter, so the registry chooses the value's
        // deserializer from the element's type information; the tag only chooses where the value
        // goes.
        Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
        Parameter param = (Parameter)paramBean.value;
        String tagName = tempEl.getTagName();
        // Tags are tested independently and unknown tags are skipped. If several content tags
        // appear, each overwrites mContent and the last one wins; a missing headers or subject tag
        // leaves whatever the constructor set.
        if(tagName.equals("content"))
          target.mContent = (String)param.getValue();
        
        if(tagName.equals("content_base64")) {
          byte[] contentByteArray = Base64.decode((String)param.getValue());
          target.mContent = contentByteArray;
        }
        
        if(tagName.equals("content-multipart"))
          target.mContent = (MultiPart)param.getValue();

        if(tagName.equals("content-hashtable"))
          target.mContent = (Hashtable)param.getValue();

        if(tagName.equals("headers"))
          target.headers = (Hashtable)param.getValue();

        if(tagName.equals("subject"))
          target.mSubject = (String)param.getValue();
        if(tagName.equals("content-emsmessage")) {
          target.mContent = (EMSMessage)param.getValue();
        }
        tempEl = DOMUtils.getNextSiblingElement(tempEl);
    
      }


      // Returns the Message class paired with the filled instance, which is the Bean shape the
      // Deserializer contract expects.
      return new Bean(messageClass== null? (messageClass = loadClass("oracle.panama.messaging.common.Message")) : messageClass, target);
    }
    /**
     * Class.forName here resolves through the loader of this class, so every class named in the
     * caches must be visible to it.
     */
    static Class loadClass( final String className )
    {
        // A class that cannot be found is treated as a fatal linkage error.
        try
        {
            return Class.forName( className );
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
