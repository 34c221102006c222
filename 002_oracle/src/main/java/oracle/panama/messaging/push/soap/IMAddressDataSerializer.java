/*
 * Converts IMAddressData objects to and from SOAP-encoded XML for the Apache SOAP mapping
 * registry, reusing the superclass's address-data serializer for the element body. marshall opens
 * a struct element, lets serialize write the contents, and closes the element. unmarshall creates
 * an empty instance reflectively and fills it through deserialize. Nothing is written or read here
 * beyond what the superclass steps handle, so the XML form is whatever the superclass produces,
 * placed under this element's tag.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.IMAddressData;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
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
 * <code>oracle.panama.messaging.push.IMAddressData</code> object.
 */
public class IMAddressDataSerializer extends DeviceAddressDataSerializer
{
  /**
   * Cached Class for IMAddressData, loaded on first use in unmarshall and reused afterwards.
   */
  static Class imAddressDataClass;
  
  public IMAddressDataSerializer()
  {
	
  }

  public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException, IOException
  {
	// The scope pushed here is popped only after the closing tag, so namespace declarations made
	// by the header stay local to this element.
	nsStack.pushScope();

	SoapEncUtils.generateStructureHeader(inScopeEncStyle,
																			 javaType, context, sink,
																			 nsStack, xjmr);

	sink.write(StringUtils.lineSeparator);

	IMAddressData addressData = (IMAddressData )src;
	serialize(inScopeEncStyle, addressData, sink, nsStack, xjmr, ctx);

	// The closing tag is written by hand and must use the same context name the header used for
	// the opening tag.
	sink.write("</" + context + '>');

	nsStack.popScope();
  }

  protected void serialize(String inScopeEncStyle, IMAddressData addressData, Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException, IOException
  {
	super.serialize(inScopeEncStyle, addressData, sink, nsStack, xjmr, ctx);
  }

  public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException
  {
	Element root = (Element) src;
	Element tempEl = DOMUtils.getFirstChildElement(root);
	
	IMAddressData target;
	try
	{
	  // Needs a public no-argument constructor. Any instantiation or cast failure becomes
	  // IllegalArgumentException, while a class-loading failure escapes as NoClassDefFoundError,
	  // because that is an Error and not an Exception.
	  target = (IMAddressData) (imAddressDataClass == null ? imAddressDataClass = classForName("oracle.panama.messaging.push.IMAddressData") : imAddressDataClass).newInstance();
	}
	catch(Exception e)
	{
	  throw new IllegalArgumentException("Problem instantiating bean: " + e.getMessage());
	}

	deserialize(target, inScopeEncStyle, root, xjmr, ctx);
	return new Bean(imAddressDataClass == null ? imAddressDataClass = classForName("oracle.panama.messaging.push.IMAddressData") : imAddressDataClass, target);
  }

  protected void deserialize(IMAddressData target, String inScopeEncStyle, Element root, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException
  {
	super.deserialize(target, inScopeEncStyle, root, xjmr, ctx);
	
    Element tempEl = DOMUtils.getFirstChildElement(root);
  }

  /**
   * Turns the checked ClassNotFoundException into an Error, so the inline lazy lookups need no try
   * blocks and are not caught by catch(Exception) handlers.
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
