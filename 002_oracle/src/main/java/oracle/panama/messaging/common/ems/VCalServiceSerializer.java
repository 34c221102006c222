/*
 * Converts a VCalService to and from a SOAP-encoded struct with two children: mData, the vCal
 * bytes carried as a Base64 string, and mLength, carried as an Integer. marshall writes them in
 * that order between the struct header and a hand-written closing tag, inside one namespace scope.
 * unmarshall decodes each recognised child back into its field and ignores any other tags. Class
 * objects for the parameter types and the target are loaded on first use and cached in static
 * fields.
 */
package oracle.panama.messaging.common.ems;

import java.io.IOException;
import java.io.Writer;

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

public class VCalServiceSerializer implements
      Serializer, Deserializer
{

  public void marshall(String inScopeEncStyle, Class javaType, Object src,
        Object context, Writer sink, NSStack nsStack,
        XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException, IOException
  {
    nsStack.pushScope();
    SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context,
          sink, nsStack, xjmr);
    sink.write(StringUtils.lineSeparator);
    VCalService service = (VCalService) src;
    // Base64 turns the raw bytes into text that can sit inside an XML element; unmarshall reverses
    // this with Base64.decode.
    String content64 = Base64.encode(service.mData);
    Parameter param = new Parameter("mData",
          stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
          content64, null);
    xjmr.marshall(inScopeEncStyle,
          parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")),
          param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    // mLength travels on its own and is not rebuilt from mData when reading, so a value set
    // through setLength survives the round trip. getBytes writes it as two bytes, high byte first:
    // for example, 300 gives 0x01 and then 0x2C.
    param = new Parameter("mLength",
          integerClass != null ? integerClass : (integerClass = loadClass("java.lang.Integer")),
          new Integer(service.mLength), null);
    xjmr.marshall(inScopeEncStyle,
          parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")),
          param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    sink.write((new StringBuffer()).append("</").append(context).append('>')
          .toString());
    nsStack.popScope();
  }

  public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException
  {
    Element root = (Element) src;
    Element tempEl = DOMUtils.getFirstChildElement(root);
    VCalService target = new VCalService();
    try
    {
      // newInstance uses VCalService's implicit public no-argument constructor; any failure is
      // rethrown as an IllegalArgumentException that keeps the original message.
      target = (VCalService)((vCalServiceClass != null) ?
             vCalServiceClass :
             (vCalServiceClass = loadClass("oracle.panama.messaging.common.ems.VCalService"))).newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException((new StringBuffer()).append("Problem instantiating bean: ").append(e.getMessage()).toString());
    }
    for (; tempEl != null; tempEl = DOMUtils.getNextSiblingElement(tempEl))
    {
      Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
      Parameter param = (Parameter) paramBean.value;
      String tagName = tempEl.getTagName();
      if (tagName.equals("mData"))
      {
        // The decoded bytes become mData, which size() reads as mData.length plus the 9-byte
        // header. If no mData child is present, mData stays null.
        byte[] contentByteArray = Base64.decode((String)param.getValue());
        target.mData = contentByteArray;
      }
      else if (tagName.equals("mLength"))
      {
        target.mLength = ((Integer) param.getValue()).intValue();
      }
    }
    return new Bean(vCalServiceClass != null ? vCalServiceClass : (vCalServiceClass = loadClass("oracle.panama.messaging.common.ems.VCalService")), target);
  }

  static Class stringClass;
  static Class parameterClass;
  static Class integerClass;
  static Class vCalServiceClass;
  
  /**
   * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, so the inline
   * conditional expressions that call this method need no try block.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
}
