/*
 * Converts WAPPushAddressData to and from a SOAP-encoded structure by adding a carrier field on
 * top of the device address serializer it extends. marshall writes the header and then calls
 * serialize. serialize first has the parent write the inherited fields and then appends carrier,
 * read through getCarrier. unmarshall builds an empty object by reflection and hands it to
 * deserialize. deserialize lets the parent fill inherited fields and then rescans the children,
 * applying carrier through setCarrier.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.WAPPushAddressData;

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

public 
class WAPPushAddressDataSerializer 
extends DeviceAddressDataSerializer
{

  public void marshall(String inScopeEncodingStyle,
		       Class javaType, Object src, Object context,
		       Writer sink, NSStack nsStack,
		       XMLJavaMappingRegistry xjmr,
		       SOAPContext ctx)
    throws IllegalArgumentException, IOException
  {
    // The scope pushed here is popped after the closing tag, so every field written by serialize
    // falls inside it.
    nsStack.pushScope();
    
    SoapEncUtils.generateStructureHeader(inScopeEncodingStyle,
					 javaType, context, sink, nsStack, xjmr);
    sink.write(StringUtils.lineSeparator);
    
    WAPPushAddressData wapPushAddress = (WAPPushAddressData) src;
    serialize(inScopeEncodingStyle, wapPushAddress, sink, nsStack, xjmr, ctx);
    
    // Closes the element opened by the structure header; context supplies the same element name.
    sink.write("</" + context + '>');
    
    nsStack.popScope();
    
    return;
  }

  protected void serialize(String inScopeEncodingStyle, WAPPushAddressData wapPushAddress,
			   Writer sink, NSStack nsStack,
			   XMLJavaMappingRegistry xjmr,
			   SOAPContext ctx)
    throws IllegalArgumentException, IOException
  {
    Parameter parameter;

    // Inherited fields are written before carrier, so the output keeps parent fields first.
    super.serialize(inScopeEncodingStyle, wapPushAddress, sink, nsStack, xjmr, ctx);

    parameter = new Parameter("carrier",
			      (stringClass == null) ?
			      (stringClass = loadClass("java.lang.String")) : stringClass,
			      wapPushAddress.getCarrier(), null);
    xjmr.marshall(inScopeEncodingStyle,
		  (parameterClass == null) ?
		  (parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass,
		  parameter, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);

  }
  
  public Bean unmarshall(String inScopeEncodingStyle,
			 QName elementType, Node src,
			 XMLJavaMappingRegistry xjmr,
			 SOAPContext ctx)
    throws IllegalArgumentException
  {
    WAPPushAddressData target;

    Element root = (Element) src;

    DOMUtils.getFirstChildElement(root);

    try {
      // Needs a no-argument constructor; a reflection failure becomes an IllegalArgumentException
      // carrying the original message.
      target = (WAPPushAddressData) ((wapPushAddressDataClass == null) ?
	     (wapPushAddressDataClass = loadClass("oracle.panama.messaging.push.WAPPushAddressData")) : wapPushAddressDataClass).newInstance();
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Problem instantiating bean: " +
					 e.getMessage());
    }

    deserialize(target, inScopeEncodingStyle, root, xjmr, ctx);
    
    return new Bean((wapPushAddressDataClass == null) ? 
	  (wapPushAddressDataClass = loadClass("oracle.panama.messaging.push.WAPPushAddressData")) : wapPushAddressDataClass,
	  target);
  }

  protected void deserialize(WAPPushAddressData target, String inScopeEncodingStyle,
			     Element root,
			     XMLJavaMappingRegistry xjmr,
			     SOAPContext ctx)
    throws IllegalArgumentException
  {
    // The parent fills its fields first. This second pass over all children then keeps only
    // carrier. Other tags are decoded again and ignored, a missing carrier leaves the constructed
    // value, and a repeated one ends with the last value set.
    super.deserialize(target, inScopeEncodingStyle, root, xjmr, ctx);

    Element tempEl = DOMUtils.getFirstChildElement(root);

    Bean paramBean;
    Parameter param;
    String tagName;

    while (tempEl != null) {
      paramBean = (Bean)
	xjmr.unmarshall(inScopeEncodingStyle, RPCConstants.Q_ELEM_PARAMETER,
			tempEl, ctx);
      param = (Parameter) paramBean.value;
      
      tagName = tempEl.getTagName();

      if( tagName.equals("carrier") )
	target.setCarrier((String) param.getValue());
      
      tempEl = DOMUtils.getNextSiblingElement(tempEl);
    }
    
    return;
  }
  
  /**
   * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError.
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
   * Class objects cached on first use by the ternary expressions above, shared by all instances.
   */
  static Class stringClass;
  static Class parameterClass;
  static Class wapPushAddressDataClass;

}
