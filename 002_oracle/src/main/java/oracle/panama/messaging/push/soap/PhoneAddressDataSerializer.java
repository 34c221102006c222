/*
 * Converts PhoneAddressData objects to and from SOAP-encoded XML, building on the superclass's
 * address-data serializer. marshall wraps serialize in a struct element, and serialize first lets
 * the superclass write its part and then appends four string children: country code, area code,
 * local number and carrier. unmarshall creates an empty instance and calls deserialize, which lets
 * the superclass read its part and then scans the same children for the four phone tags. Both
 * directions run the superclass step before the phone-specific one, and the tag names written in
 * serialize must match those tested in deserialize.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.PhoneAddressData;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible for marshalling and unmarshalling the data members of a 
 * <code>oracle.panama.messaging.push.PhoneAddressData</code> object.
 */
public class PhoneAddressDataSerializer extends DeviceAddressDataSerializer
{
  /**
   * Lazily cached Class objects, filled on first use by the conditional expressions below.
   */
  static Class stringClass;
  static Class parameterClass;
  static Class phoneAddressDataClass;

  public PhoneAddressDataSerializer()
  {

  }

  public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException, IOException
  {
	// Scope is pushed before the header and popped after the hand-written closing tag, bracketing
	// this element's namespace declarations.
	nsStack.pushScope();

	SoapEncUtils.generateStructureHeader(inScopeEncStyle,
																			 javaType, context, sink,
																			 nsStack, xjmr);

	sink.write(StringUtils.lineSeparator);

	PhoneAddressData addressData = (PhoneAddressData )src;
	serialize(inScopeEncStyle, addressData, sink, nsStack, xjmr, ctx);

	sink.write("</" + context + '>');

	nsStack.popScope();
  }

  protected void serialize(String inScopeEncStyle, PhoneAddressData addressData, Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException, IOException
  {
	// The superclass children come first in the output, followed by the four phone children in a
	// fixed order.
	super.serialize(inScopeEncStyle, addressData, sink, nsStack, xjmr, ctx);

	// Each value is declared as String so the registry writes it with its String mapping. The tag
	// is country rather than the getter's name, and deserialize looks for that exact string.
	Parameter param = new Parameter("country", stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, addressData.getCountryCode(), null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("areaCode", stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, addressData.getAreaCode(), null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("phone", stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, addressData.getLocalPhoneNumber(), null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);

	param = new Parameter("carrier", stringClass == null ? stringClass = classForName("java.lang.String") : stringClass, addressData.getCarrier(), null);
	xjmr.marshall(inScopeEncStyle, parameterClass == null ? parameterClass = classForName("org.apache.soap.rpc.Parameter") : parameterClass, param, null, sink, nsStack, ctx);
	sink.write(StringUtils.lineSeparator);
  }

  protected void deserialize(PhoneAddressData target, String inScopeEncStyle, Element root, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException
  {
	// The superclass reads its own children from the same root before this loop starts.
	super.deserialize(target, inScopeEncStyle, root, xjmr, ctx);
	
	Element tempEl = DOMUtils.getFirstChildElement(root);
	// Every child is unmarshalled as a Parameter again here, including ones the superclass step
	// already read. Those fall through the tag checks without changing the target.
	for(; tempEl != null; tempEl=DOMUtils.getNextSiblingElement(tempEl)) {
	  Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
	  Parameter param = (Parameter)paramBean.value;
	  String tagName = tempEl.getTagName();

	  // Example: a child <areaCode> whose value is "555" calls setAreaCode("555"). A repeated tag
	  // leaves the last value, and a missing tag leaves its setter uncalled.
	  if(tagName.equals("country"))
		target.setCountryCode((String )param.getValue());
	  else if (tagName.equals("areaCode"))
		target.setAreaCode((String )param.getValue());
	  else if (tagName.equals("phone"))
		target.setLocalPhoneNumber((String )param.getValue());
	  else if (tagName.equals("carrier"))
		target.setCarrier((String )param.getValue());
	}
  }

  public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException
  {
	Element root = (Element) src;
	Element tempEl = DOMUtils.getFirstChildElement(root);
  
	PhoneAddressData target;
	try
	{
	  // Requires a public no-argument constructor; instantiation and cast failures become
	  // IllegalArgumentException.
	  target = (PhoneAddressData) (phoneAddressDataClass == null ? phoneAddressDataClass = classForName("oracle.panama.messaging.push.PhoneAddressData") : phoneAddressDataClass).newInstance();
	}
	catch(Exception e)
	{
	  throw new IllegalArgumentException("Problem instantiating bean: " + e.getMessage());
	}

	deserialize(target, inScopeEncStyle, root, xjmr, ctx);
	return new Bean(phoneAddressDataClass == null ? phoneAddressDataClass = classForName("oracle.panama.messaging.push.PhoneAddressData") : phoneAddressDataClass, target);
  }

  /**
   * Converts a missing class into NoClassDefFoundError so the inline lookups compile without
   * checked-exception handling.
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
