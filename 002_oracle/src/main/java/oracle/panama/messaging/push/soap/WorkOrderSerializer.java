/*
 * Converts WorkOrder objects to and from SOAP-encoded XML structures for the Apache SOAP mapping
 * registry. marshall writes a structure header and then, through the registry, emits messageID,
 * one address element and transport, each wrapped as a Parameter, before closing the element. The
 * address tag name records which address subclass was written. unmarshall creates an empty
 * WorkOrder and fills its fields by matching each child element's tag name against those same
 * names. Both methods share the static Class caches that loadClass fills on first use.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.PhoneAddressData;
import oracle.panama.messaging.push.WAPPushAddressData;
import oracle.panama.messaging.push.WorkOrder;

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
 * SOAP serializer and deserializer for WorkOrder.
 */
public class WorkOrderSerializer implements Serializer, Deserializer
{

  /**
   * Method marshall 
   *
   * @param    inScopeEncStyle     a  String
   * @param    javaType            a  Class
   * @param    src                 an Object
   * @param    context             an Object
   * @param    sink                a  Writer
   * @param    nsStack             a  NSStack
   * @param    xjmr                a  XMLJavaMappingRegistry
   * @param    ctx                 a  SOAPContext
   *
   * @exception    IllegalArgumentException
   * @exception    IOException
   *
   */
  public void marshall(String              inScopeEncStyle,
    Class                javaType,
    Object               src,
    Object               context,
    Writer               sink,
    NSStack              nsStack,
    XMLJavaMappingRegistry xjmr,
    SOAPContext              ctx)
    throws IllegalArgumentException, IOException
  {
    // Push the scope
    nsStack.pushScope();
    // The same Parameter variable is reused for every field written below.
    Parameter param;

    // Generate the header
    SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context,
      sink, nsStack, xjmr);
    sink.write(StringUtils.lineSeparator);

    // A src that is not a WorkOrder fails here with a ClassCastException.
    WorkOrder workOrder = (WorkOrder)src;
    // Marshall the fields

    param = new Parameter("messageID", (stringClass == null) ? (stringClass = loadClass("java.lang.String")):stringClass, workOrder.messageID, null);
    // The registry finds the serializer registered for Parameter, which writes an element named
    // after the parameter ("messageID") and encodes the value with the serializer for the declared
    // type.
    xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")):parameterClass, param, null, sink, nsStack, ctx);

    sink.write(StringUtils.lineSeparator);
    // The address subclasses are tested before the plain AddressData branch because the factory
    // code treats them as AddressData too; checked first, they keep their own tag and type so
    // unmarshall can restore the exact class. A null address matches no branch, so no address
    // element is written.
    if(workOrder.address instanceof EmailAddressData)
    {
      param = new Parameter("address-email", (emailAddressDataClass == null) ? (emailAddressDataClass = loadClass("oracle.panama.messaging.push.EmailAddressData")):emailAddressDataClass, workOrder.address, null);
      xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")):parameterClass, param, null, sink, nsStack, ctx);

      sink.write(StringUtils.lineSeparator);
    }else if(workOrder.address instanceof PhoneAddressData)
    {
      param = new Parameter("address-phone", (phoneAddressDataClass == null) ? (phoneAddressDataClass = loadClass("oracle.panama.messaging.push.PhoneAddressData")):phoneAddressDataClass, workOrder.address, null);
      xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")):parameterClass, param, null, sink, nsStack, ctx);

      sink.write(StringUtils.lineSeparator);
    }else if(workOrder.address instanceof WAPPushAddressData)
    {
      param = new Parameter("address-wap", (wapPushAddressDataClass == null) ? (wapPushAddressDataClass = loadClass("oracle.panama.messaging.push.WAPPushAddressData")):wapPushAddressDataClass, workOrder.address, null);
      xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")):parameterClass, param, null, sink, nsStack, ctx);

      sink.write(StringUtils.lineSeparator);
    }else if(workOrder.address instanceof AddressData)
    {
      // Any other AddressData is written under the plain "address" tag with the base type.
      param = new Parameter("address", (addressDataClass == null) ? (addressDataClass = loadClass("oracle.panama.messaging.push.AddressData")):addressDataClass, workOrder.address, null);
      xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")):parameterClass, param, null, sink, nsStack, ctx);

      sink.write(StringUtils.lineSeparator);
    }

    // The transport element comes after the address; unmarshall matches by tag, so this order is
    // not required for reading back.
    param = new Parameter("transport", (stringClass == null) ? (stringClass = loadClass("java.lang.String")):stringClass, workOrder.transport, null);
    xjmr.marshall(inScopeEncStyle, (parameterClass == null) ? (parameterClass = loadClass("org.apache.soap.rpc.Parameter")):parameterClass, param, null, sink, nsStack, ctx);

    sink.write(StringUtils.lineSeparator);

    // Emit the element's end-tag
    sink.write("</" + context + '>');
    // Pops the namespace scope pushed at the start, so declarations made for this structure do not
    // leak into sibling elements.
    nsStack.popScope();
  }

  /**
   * Method unmarshall 
   *
   * @param    inScopeEncStyle     a  String
   * @param    elementType         a  QName
   * @param    src                 a  Node
   * @param    xjmr                a  XMLJavaMappingRegistry
   * @param    ctx                 a  SOAPContext
   *
   * @exception    IllegalArgumentException
   *
   */
  public Bean unmarshall(String               inScopeEncStyle,
    QName                  elementType,
    Node                   src,
    XMLJavaMappingRegistry xjmr,
    SOAPContext            ctx)
    throws IllegalArgumentException
  {
    // The node is assumed to be an Element; other node kinds fail with a ClassCastException.
    Element root = (Element) src;
    // Each child element holds one field as a parameter.
    Element tempEl = DOMUtils.getFirstChildElement(root);
    WorkOrder target;
    try
    {
      // newInstance needs an accessible no-argument constructor; any failure, including a missing
      // class, is rethrown as IllegalArgumentException carrying the original message.
      target = (WorkOrder) ((workOrderClass == null) ? (workOrderClass = loadClass("oracle.panama.messaging.push.WorkOrder")):workOrderClass).newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException(
        "Problem instantiating bean: " + e.getMessage());
    }

    while(tempEl != null)
    {
      // Every child is decoded as a generic Parameter; the registry picks the value's deserializer
      // from the element's encoded type.
      Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
      Parameter param = (Parameter) paramBean.value;
      // The tag name decides the target field, with casts matching the types marshall declares per
      // tag. Unknown tags are decoded but ignored, and a repeated tag overwrites the earlier
      // value.
      String tagName = tempEl.getTagName();
      if(tagName.equals("address"))
      {
        target.address = (AddressData) param.getValue();
      }
      if(tagName.equals("address-email"))
      {
        target.address = (EmailAddressData) param.getValue();
      }
      if(tagName.equals("address-phone"))
      {
        target.address = (PhoneAddressData) param.getValue();
      }
      if(tagName.equals("address-wap"))
      {
        target.address = (WAPPushAddressData) param.getValue();
      }

      if(tagName.equals("messageID"))
      {
        target.messageID = (String) param.getValue();
      }
      if(tagName.equals("transport"))
      {
        target.transport = (String) param.getValue();
      }
      tempEl = DOMUtils.getNextSiblingElement(tempEl);
    }
    // The Bean pairs the WorkOrder class with the populated instance.
    return new Bean((workOrderClass == null) ? (workOrderClass = loadClass("oracle.panama.messaging.push.WorkOrder")):workOrderClass, target);
  }

  // data definitions

  static Class stringClass;
  /**
   * Each cache stays null until its first use, when the ternary at the call site stores the result
   * of loadClass.
   */
  static Class parameterClass;
  static Class emailAddressDataClass;
  static Class phoneAddressDataClass;
  static Class wapPushAddressDataClass;
  static Class addressDataClass;
  static Class workOrderClass;

  /**
   * Wraps ClassNotFoundException in NoClassDefFoundError, an unchecked error, so callers need no
   * catch clause; only the message is kept.
   */
  static Class loadClass(String className) {

    try {
      return Class.forName(className);      
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

}
