/*
 * Converts UserAddressData to and from a SOAP-encoded structure by extending the AddressData
 * serializer with one extra field, brand. marshall writes the header and then calls serialize.
 * serialize first lets the parent write the inherited fields and then appends brand. unmarshall
 * builds an empty UserAddressData by reflection and passes it to deserialize. deserialize lets the
 * parent fill the inherited fields and then scans the children again for brand.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.UserAddressData;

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
class UserAddressDataSerializer 
extends AddressDataSerializer
{

  public void marshall(String inScopeEncodingStyle,
		       Class javaType, Object src, Object context,
		       Writer sink, NSStack nsStack,
		       XMLJavaMappingRegistry xjmr,
		       SOAPContext ctx)
    throws IllegalArgumentException, IOException
  {
    // The scope opened here is popped only after the closing tag, so it brackets both the parent's
    // fields and brand.
    nsStack.pushScope();
    
    SoapEncUtils.generateStructureHeader(inScopeEncodingStyle,
					 javaType, context, sink, nsStack, xjmr);
    sink.write(StringUtils.lineSeparator);
    
    UserAddressData userAddress = (UserAddressData) src;
    // serialize writes only child elements; the header and the closing tag stay in marshall.
    serialize(inScopeEncodingStyle, userAddress, sink, nsStack, xjmr, ctx);
    
    sink.write("</" + context + '>');
    
    nsStack.popScope();
    
    return;
  }
  
  protected void  serialize(String inScopeEncodingStyle, UserAddressData userAddress,
			    Writer sink, NSStack nsStack,
			    XMLJavaMappingRegistry xjmr,
			    SOAPContext ctx)
    throws IllegalArgumentException, IOException
  {
    Parameter parameter;

    // The parent's fields are written first, so brand always comes after them inside the element.
    super.serialize(inScopeEncodingStyle, userAddress, sink, nsStack, xjmr, ctx);

    parameter = new Parameter("brand",
			      (stringClass == null) ?
			      (stringClass = loadClass("java.lang.String")) : stringClass,
			      userAddress.brand, null);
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
    UserAddressData target;

    Element root = (Element) src;
    
    DOMUtils.getFirstChildElement(root);
    
    try {
      // Requires a no-argument constructor; any reflection failure is reported as an
      // IllegalArgumentException.
      target = (UserAddressData) ((userAddressDataClass == null) ?
		(userAddressDataClass = loadClass("oracle.panama.messaging.push.UserAddressData")) : userAddressDataClass).newInstance();
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Problem instantiating bean: " +
					 e.getMessage());
    }
    
    deserialize(target, inScopeEncodingStyle, root, xjmr, ctx);

    return new Bean((userAddressDataClass == null) ?
	  (userAddressDataClass = loadClass("oracle.panama.messaging.push.UserAddressData")) : userAddressDataClass,
	  target);
  }

  protected void deserialize(UserAddressData target, String inScopeEncodingStyle,
			     Element root,
			     XMLJavaMappingRegistry xjmr,
			     SOAPContext ctx)
    throws IllegalArgumentException
  {
    // The parent reads its own tags first. This loop then walks every child again, so the registry
    // decodes each child once per level, and only brand is kept here. A missing brand leaves the
    // field as constructed, and a repeated brand keeps the last value.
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

      if( tagName.equals("brand") )
	target.brand = (String) param.getValue();
	

      tempEl = DOMUtils.getNextSiblingElement(tempEl);
    }
    
    return;
  }
  
  /**
   * Converts ClassNotFoundException into the unchecked NoClassDefFoundError.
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
   * Class caches filled on first use by the ternary expressions in this class.
   */
  static Class stringClass;
  static Class parameterClass;
  static Class userAddressDataClass;


}
