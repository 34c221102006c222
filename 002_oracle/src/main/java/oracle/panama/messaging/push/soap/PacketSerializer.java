/*
 * Converts Packet objects to and from SOAP-encoded XML for the Apache SOAP mapping registry.
 * marshall writes a struct element with ten child elements, one per Packet field. Each field is
 * wrapped in a Parameter and handed back to the registry, so the serializer registered for the
 * value's type (Hashtable, Vector, Message and so on) writes it. unmarshall reverses this: it asks
 * the registry to read every child element as a Parameter and assigns the value to the field
 * chosen by the child's tag name. The tag names are the contract between the two methods, and
 * several differ from the field names, so a rename must be made on both sides.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import oracle.panama.messaging.common.Message;
import oracle.panama.messaging.common.MessageInfo;
import oracle.panama.messaging.push.Packet;
import oracle.panama.messaging.push.UserAddressData;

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
 * This class is responsible for marshalling and unmarshalling the data members of a 
 * <code>oracle.panama.messaging.push.Packet</code> object.
 */
public class PacketSerializer implements Serializer, Deserializer
{
  /**
   * Class objects cached lazily in these static fields by the null-check-and-assign expressions
   * below, so after the first use each lookup is just a field read instead of a Class.forName
   * call.
   */
  static Class hashtableClass;
  static Class parameterClass;
  static Class messageClass;
  static Class messageInfoClass;
  static Class userAddressDataClass;
  static Class vectorClass;
  static Class packetClass;

  public PacketSerializer()
  {
  }

  /**
   * This method marshalls an oracle.panama.messaging.push.Packet object to an XML representation
   * comprised of its data members: Hashtable from, Hashtable replyTo, Message message,
   * MessageInfo msgInfo, Hashtable failover, Hashtable recipients, UserAddressData fromUser,
   * UserAddressData replyToUser, Vector vAddress, and Hashtable metaInfo.
   *
   * @param inScopeEncStyle the SOAP encoding type
   * @param javaType the Class of the object being marshalled.
   * @param src the object being marshalled.
   * @param context the object's tag name for marshalling.
   * @param sink a Writer for writing the XML being generated.
   * @param nsStack a name space stack.
   * @param xjmr an XMLJavaMappingRegistry for the classes associated with 
   *               oracle.panama.messaging.push.Packet.
   * @param ctx a SOAPContext.
   */
  public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException, IOException
  {
	// Pushed before the header so any namespace declarations it adds are dropped by popScope after
	// the closing tag.
	nsStack.pushScope();

	// Writes the opening tag named by context, with the encoding type attributes for javaType. The
	// matching close tag is written by hand at the end.
	SoapEncUtils.generateStructureHeader(inScopeEncStyle,
																			 javaType, context, sink,
																			 nsStack, xjmr);

	sink.write(StringUtils.lineSeparator);

	Packet packet = (Packet )src;
	// Each field becomes a Parameter whose name is the child tag and whose declared type selects
	// the registry serializer for the value. Marshalling it as a Parameter lets the registry's
	// Parameter serializer emit the element around the value.
	Parameter param = new Parameter("from", hashtableClass == null ? hashtableClass = classForName("java.util.Hashtable") : hashtableClass, packet.from, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("replyTo", hashtableClass == null ? hashtableClass = classForName("java.util.Hashtable") : hashtableClass, packet.replyTo, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("message", messageClass == null ? messageClass = classForName("oracle.panama.messaging.common.Message") : messageClass, packet.message, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("messageInfo", messageInfoClass == null ? messageInfoClass = classForName("oracle.panama.messaging.common.MessageInfo") : messageInfoClass, packet.msgInfo, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("failover", hashtableClass == null ? hashtableClass = classForName("java.util.Hashtable") : hashtableClass, packet.failover, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("recipients", hashtableClass == null ? hashtableClass = classForName("java.util.Hashtable") : hashtableClass, packet.recipients, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("fromUser", userAddressDataClass == null ? userAddressDataClass = classForName("oracle.panama.messaging.push.UserAddressData") : userAddressDataClass, packet.fromUser, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("replyToUser", userAddressDataClass == null ? userAddressDataClass = classForName("oracle.panama.messaging.push.UserAddressData") : userAddressDataClass, packet.replyToUser, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	// The Vector field is written under address_vector and metaInfo under meta, just as msgInfo
	// went under messageInfo above. unmarshall matches these exact strings, not the field names.
	param = new Parameter("address_vector", vectorClass == null ? vectorClass = classForName("java.util.Vector") : vectorClass, packet.vAddress, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("meta", hashtableClass == null ? hashtableClass = classForName("java.util.Hashtable") : hashtableClass, packet.metaInfo, null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	// Must repeat the context name used by generateStructureHeader, otherwise the opening and
	// closing tags do not match.
	sink.write("</" + context + '>');

	nsStack.popScope();
  }

  /**
   * The main unmarshalling method.
   *
   * @param inScopeEncStyle the SOAP encoding style.
   * @param elementType the QName constant type specifying the data type being read in.
   * @param src the Node to read the Packet from.
   * @param xjmr an XMLJavaMappingRegistry for the classes associated with 
   *               oracle.panama.messaging.push.Packet.
   * @param ctx a SOAPContext.
   */
  public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException
  {
	Element root = (Element) src;
	Element tempEl = DOMUtils.getFirstChildElement(root);
	
	Packet target;
	try
	{
	  // Fields absent from the XML keep whatever values this no-argument construction gives them.
	  // Instantiation and cast failures become IllegalArgumentException.
	  target = (Packet) (packetClass == null ? packetClass = classForName("oracle.panama.messaging.push.Packet") : packetClass).newInstance();
	}
	catch(Exception e)
	{
	  throw new IllegalArgumentException("Problem instantiating bean: " + e.getMessage());
	}

	// Walks every child element in document order. The order need not match marshall's, because
	// each child is dispatched by its tag name.
	for(; tempEl != null; tempEl=DOMUtils.getNextSiblingElement(tempEl)) {
	  // Each child is read as a Parameter, so the value's Java type comes from the registry's
	  // mapping of the child's encoded type, not from the tag.
	  Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
	  Parameter param = (Parameter)paramBean.value;
	  // getTagName returns the qualified name, so a prefixed child such as ns:from would match no
	  // branch.
	  String tagName = tempEl.getTagName();

	  // Unknown tags are read and then dropped, a repeated tag overwrites the earlier value, and a
	  // value of another Java type throws ClassCastException at the cast. Example: a child <meta>
	  // holding a two-entry Hashtable sets target.metaInfo to that Hashtable and leaves every
	  // other field untouched.
	  if(tagName.equals("from"))
		target.from = (Hashtable )param.getValue();
	  else if (tagName.equals("replyTo"))
		target.replyTo = (Hashtable )param.getValue();
	  else if (tagName.equals("message"))
		target.message = (Message )param.getValue();
	  else if (tagName.equals("messageInfo"))
		target.msgInfo = (MessageInfo )param.getValue();
	  else if (tagName.equals("failover"))
		target.failover = (Hashtable )param.getValue();
	  else if (tagName.equals("recipients"))
		target.recipients = (Hashtable )param.getValue();
	  else if (tagName.equals("fromUser"))
		target.fromUser = (UserAddressData )param.getValue();
	  else if (tagName.equals("replyToUser"))
		target.replyToUser = (UserAddressData )param.getValue();
	  else if (tagName.equals("address_vector"))
		target.vAddress = (Vector )param.getValue();
	  else if (tagName.equals("meta"))
		target.metaInfo = (Hashtable )param.getValue();
	}
	// The Bean pairs the Packet class with the filled instance so the registry knows the value's
	// type.
	return new Bean(packetClass == null ? packetClass = classForName("oracle.panama.messaging.push.Packet") : packetClass, target);
  }

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, an Error, so the inline lookups need no
   * checked-exception handling. A missing class is therefore not caught by the catch(Exception) in
   * unmarshall.
   */
  static Class classForName(String className)
  {
	try
	{
	  return Class.forName(className);
	}
	catch(ClassNotFoundException e)
	{
	  throw new NoClassDefFoundError(e.getMessage());
	}
  }
  
}
