/*
 * Converts a push Status object to and from a SOAP-encoded XML structure for the Apache SOAP
 * mapping registry. marshall writes a structure header, then one child element per field, each
 * wrapped in a Parameter and passed back to the registry so it picks the serializer for that
 * value, and then closes the element. unmarshall creates an empty Status by reflection and fills
 * it by matching each child element's tag name. The tag names in both directions must stay
 * identical, and both directions fill the shared static Class caches lazily through loadClass.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.PhoneAddressData;
import oracle.panama.messaging.push.Status;
import oracle.panama.messaging.push.WAPPushAddressData;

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
 * Implements both Serializer and Deserializer, so one instance can handle both directions of the
 * Status mapping.
 */
public 
class StatusSerializer 
implements Serializer, Deserializer 
{

  public void marshall(String inScopeEncodingStyle,
		       Class javaType, Object src, Object context,
		       Writer sink, NSStack nsStack,
		       XMLJavaMappingRegistry xjmr,
		       SOAPContext ctx)
    throws IllegalArgumentException, IOException
  {
    Parameter parameter;
    
    // The namespace scope opened here is closed by popScope after the closing tag, so prefixes
    // declared for this structure stay inside it.
    nsStack.pushScope();
    
    // Writes the opening tag named by context with its type information; the closing tag written
    // at the end reuses context, so the two match.
    SoapEncUtils.generateStructureHeader(inScopeEncodingStyle,
					 javaType, context, sink, nsStack, xjmr);
    sink.write(StringUtils.lineSeparator);
    
    Status status = (Status) src;
    // The declared class of each Parameter tells the registry which serializer to use for the
    // value. The Class objects are fetched once through loadClass and kept in the static fields
    // below.
    parameter = new Parameter("content",
			      (stringClass == null) ? 
			      (stringClass = loadClass("java.lang.String")) : stringClass,
			      status.mContent, null);
    xjmr.marshall(inScopeEncodingStyle,
		  (parameterClass == null) ? 
		  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		  parameter, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);

    parameter = new Parameter("messageID",
			      (stringClass == null) ? 
			      (stringClass = loadClass("java.lang.String")) : stringClass,
			      status.messageID, null);
    xjmr.marshall(inScopeEncodingStyle,
		  (parameterClass == null) ? 
		  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		  parameter, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);

    // At most one address element is written. The branches are tested in order and the first
    // instanceof match picks the tag, so an object caught by an earlier check never reaches the
    // generic address branch. A null address matches no branch, and no address element is written.
    if( status.address instanceof EmailAddressData ) {
      parameter = new Parameter("address-email",
				(emailAddressDataClass == null) ? 
				(emailAddressDataClass = loadClass("oracle.panama.messaging.push.EmailAddressData")) : emailAddressDataClass,
				status.address, null);
      xjmr.marshall(inScopeEncodingStyle,
		    (parameterClass == null) ? 
		    (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		    parameter, null, sink, nsStack, ctx);
      sink.write(StringUtils.lineSeparator);    
    }
    else if( status.address instanceof PhoneAddressData ) {
      parameter = new Parameter("address-phone",
				(phoneAddressDataClass == null) ? 
				(phoneAddressDataClass = loadClass("oracle.panama.messaging.push.PhoneAddressData")) : phoneAddressDataClass,
				status.address, null);
      xjmr.marshall(inScopeEncodingStyle,
		    (parameterClass == null) ? 
		    (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		    parameter, null, sink, nsStack, ctx);
      sink.write(StringUtils.lineSeparator);   
    }
    else if( status.address instanceof WAPPushAddressData ) {
      parameter = new Parameter("address-wap",
				(wapPushAddressDataClass == null) ? 
				(wapPushAddressDataClass = loadClass("oracle.panama.messaging.push.WAPPushAddressData")) : wapPushAddressDataClass,
				status.address, null);
      xjmr.marshall(inScopeEncodingStyle,
		    (parameterClass == null) ? 
		    (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		    parameter, null, sink, nsStack, ctx);
      sink.write(StringUtils.lineSeparator);   
    }
    else if( status.address instanceof AddressData ) {
      parameter = new Parameter("address",
				(addressDataClass == null) ? 
				(addressDataClass = loadClass("oracle.panama.messaging.push.AddressData")) : addressDataClass,
				status.address, null);
      xjmr.marshall(inScopeEncodingStyle,
		    (parameterClass == null) ? 
		    (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		    parameter, null, sink, nsStack, ctx);
      sink.write(StringUtils.lineSeparator);   
    }

    // Primitive fields are boxed and declared with the primitive class; unmarshall expects an
    // Integer here and a Long for timestamp, and unboxes them.
    parameter = new Parameter("type", int.class, new Integer(status.mType), null);
    xjmr.marshall(inScopeEncodingStyle,
		  (parameterClass == null) ?
		  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		  parameter, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);

    parameter = new Parameter("timestamp", long.class, new Long(status.timestamp), null);
    xjmr.marshall(inScopeEncodingStyle,
		  (parameterClass == null) ?
		  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		  parameter, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);

    parameter = new Parameter("transport",
			      (stringClass == null) ?
			      (stringClass = loadClass("java.lang.String")) : stringClass,
			      status.transport, null);
    xjmr.marshall(inScopeEncodingStyle,
		  (parameterClass == null) ?
		  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		  parameter, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);

    // The failover status is itself a Status and is marshalled through the registry under the
    // Status class.
    parameter = new Parameter("failover_status",
			      (statusClass == null) ?
			      (statusClass = loadClass("oracle.panama.messaging.push.Status")) : statusClass,
			      status.failoverStatus, null);
    xjmr.marshall(inScopeEncodingStyle,
		  (parameterClass == null) ?
		  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		  parameter, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    
    sink.write("</" + context + '>');
    
    nsStack.popScope();
    
    return;
  }
  
  public Bean unmarshall(String inScopeEncodingStyle,
			 QName elementType, Node src,
			 XMLJavaMappingRegistry xjmr,
			 SOAPContext ctx)
    throws IllegalArgumentException
  {
    Bean paramBean;
    Parameter param;
    Status target;
    String tagName;

    Element root = (Element) src;
    
    Element tempEl = DOMUtils.getFirstChildElement(root);
    
    try {
      // Status needs a no-argument constructor. Any reflection failure becomes an
      // IllegalArgumentException that carries only the original message.
      target = (Status) ((statusClass == null) ?
			 (statusClass = loadClass("oracle.panama.messaging.push.Status")) : statusClass).newInstance();
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Problem instantiating bean: " +
					 e.getMessage());
    }
    
    // Each child is decoded as a generic parameter and then stored by its tag name. A tag that
    // matches no field is decoded and dropped, and an absent tag leaves the constructor's value. A
    // repeated tag overwrites the earlier value, so with both address and address-email present,
    // the later one wins.
    while (tempEl != null) {
      paramBean = (Bean)
	xjmr.unmarshall(inScopeEncodingStyle, RPCConstants.Q_ELEM_PARAMETER,
			tempEl, ctx);
      param = (Parameter) paramBean.value;
      
      tagName = tempEl.getTagName();
      
      // Each cast assumes the registry decoded the value as the type marshall declared; a mismatch
      // throws ClassCastException.
      if( tagName.equals("type") )
	target.mType = ((Integer) param.getValue()).intValue();

      if( tagName.equals("timestamp") )
	target.timestamp = ((Long) param.getValue()).longValue();

      if( tagName.equals("address") )
	target.address = (AddressData) param.getValue();

      if( tagName.equals("address-email") )
	target.address = (EmailAddressData) param.getValue();

      if( tagName.equals("address-phone") )
	target.address = (PhoneAddressData) param.getValue();

      if( tagName.equals("address-wap") )
	target.address = (WAPPushAddressData) param.getValue();

      if( tagName.equals("content") )
	target.mContent = (String) param.getValue();

      if( tagName.equals("messageID") )
	target.messageID = (String) param.getValue();

      if( tagName.equals("transport") )
	target.transport = (String) param.getValue();

      if( tagName.equals("failover_status") )
	target.failoverStatus = (Status) param.getValue();
      
      tempEl = DOMUtils.getNextSiblingElement(tempEl);
    }
    return new Bean((statusClass == null) ? 
		    (statusClass = loadClass("oracle.panama.messaging.push.Status")) : statusClass,
		    target);
  }
	   

  /**
   * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers in the
   * ternaries need no try block.
   */
  static Class loadClass(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  
  /**
   * Caches for loadClass results, shared by all instances. Each is set on first use and reused
   * afterwards.
   */
  static Class stringClass;
  static Class parameterClass;
  static Class emailAddressDataClass;
  static Class phoneAddressDataClass;
  static Class wapPushAddressDataClass;
  static Class addressDataClass;
  static Class statusClass;
  
}
