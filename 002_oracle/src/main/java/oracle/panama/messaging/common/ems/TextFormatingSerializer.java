/*
 * Converts a TextFormating to and from a SOAP-encoded struct whose children are mLength, sent as
 * an Integer, and mMode, sent as a Byte. marshall writes the header, both fields and a closing tag
 * inside one namespace scope. unmarshall instantiates the class through a lazily cached Class and
 * copies each recognised child into its field. mPosition is not among the written fields, so after
 * a round trip it holds 0.
 */
package oracle.panama.messaging.common.ems;

import java.io.IOException;
import java.io.Writer;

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

public class TextFormatingSerializer implements Serializer, Deserializer
{

  public void marshall(String enc, Class cls, Object obj, Object struct, Writer wrt, NSStack nss, XMLJavaMappingRegistry xmlJMReg, SOAPContext ctx) throws IllegalArgumentException, IOException
  {
    nss.pushScope();
    SoapEncUtils.generateStructureHeader(enc, cls, struct, wrt, nss, xmlJMReg);
    wrt.write(StringUtils.lineSeparator);
    TextFormating formater = (TextFormating)obj;
    // mLength is boxed as an Integer here and read back with intValue, so the two types must stay
    // matched or unmarshall throws ClassCastException.
    Parameter param = new Parameter("mLength", integerClass != null?integerClass:(integerClass=loadClass("java.lang.Integer")), new Integer(formater.mLength), null);
    xmlJMReg.marshall(enc, parameterClass != null?parameterClass:(parameterClass=loadClass("org.apache.soap.rpc.Parameter")), param, null, wrt, nss, ctx);
    wrt.write(StringUtils.lineSeparator);
    param = new Parameter("mMode", byteClass != null?byteClass:(byteClass=loadClass("java.lang.Byte")), new Byte(formater.mMode), null);
    xmlJMReg.marshall(enc, parameterClass != null?parameterClass:(parameterClass=loadClass("org.apache.soap.rpc.Parameter")), param, null, wrt, nss, ctx);
    wrt.write(StringUtils.lineSeparator);
    wrt.write((new StringBuffer()).append("</").append(struct).append('>').toString());
    nss.popScope();
  }

  public Bean unmarshall(String enc, QName qname, Node nd, XMLJavaMappingRegistry xmlJMReg, SOAPContext ctx)
    throws IllegalArgumentException
  {
    Element root = (Element)nd;
    Element tempEl = DOMUtils.getFirstChildElement(root);
    TextFormating target = null;
    try
    {
      // newInstance runs the field initialisers, so a struct with no mMode child yields
      // ALIGNMENT_LANGUAGE_DEPENDENT (3), and one with no mLength child yields 0.
      target = (TextFormating)((textFormatingClass != null) ?
             textFormatingClass :
             (textFormatingClass = loadClass("oracle.panama.messaging.common.ems.TextFormating"))).newInstance();
    }
    catch (Exception e)
    {
      // Any instantiation failure is rethrown as the IllegalArgumentException this method
      // declares, keeping the original message.
      throw new IllegalArgumentException((new StringBuffer()).append("Problem instantiating bean: ").append(e.getMessage()).toString());
    }
    for (; tempEl != null; tempEl = DOMUtils.getNextSiblingElement(tempEl))
    {
      Bean paramBean = xmlJMReg.unmarshall(enc, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
      Parameter param = (Parameter)paramBean.value;
      String tagName = tempEl.getTagName();
      // mMode is assigned directly and not through setFormat, so mFormatSet stays false. A later
      // setFormat(STYLE_ITALIC) on a read mode of 0x11 first clears it and yields 0x20, not 0x31.
      if (tagName.equals("mLength"))
        target.mLength = ((Integer)param.getValue()).intValue();
      else
      if (tagName.equals("mMode"))
        target.mMode = ((Byte)param.getValue()).byteValue();
    }

    return new Bean(textFormatingClass != null ? textFormatingClass : (textFormatingClass = loadClass("oracle.panama.messaging.common.ems.TextFormating")), target);
  }


  static Class integerClass;
  static Class parameterClass;
  static Class byteClass;
  static Class textFormatingClass;
  
  static Class loadClass(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException classnotfoundexception)
    {
      throw new NoClassDefFoundError(classnotfoundexception.getMessage());
    }
  }
}
