/*
 * Converts an EMSMessage to and from a SOAP-encoded XML struct through an Apache SOAP mapping
 * registry. marshall writes the struct header, then mText and mServices as nested parameters in
 * that order, then a hand-written closing tag. unmarshall creates an empty EMSMessage and fills a
 * field from each child element whose tag matches. Both methods hand each field's encoding to the
 * registry, so the registry must also map String, Vector and the objects the Vector holds. The
 * static Class fields are loaded on first use and shared by every instance.
 */
package oracle.panama.messaging.common.ems;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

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

public class EMSMessageSerializer implements
      Serializer, Deserializer
{

  public void marshall(String inScopeEncStyle, Class javaType, Object src,
        Object context, Writer sink, NSStack nsStack,
        XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException, IOException
  {
    // The namespace scope collects prefixes declared while writing this struct; the popScope after
    // the closing tag discards them, so they do not leak into sibling elements.
    nsStack.pushScope();
    // Writes the opening tag named by context; the closing tag written below uses the same context
    // string, so the two must stay matched.
    SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context,
          sink, nsStack, xjmr);
    sink.write(StringUtils.lineSeparator);
    EMSMessage message = (EMSMessage) src;
    // The parameter name becomes the element tag that unmarshall matches by exact string, so
    // renaming it here breaks reading.
    Parameter param = new Parameter("mText",
          stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")),
          message.mText, null);
    xjmr.marshall(inScopeEncStyle,
          parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")),
          param, null, sink, nsStack, ctx);
    sink.write(StringUtils.lineSeparator);
    // The Vector is passed as stored, so services go out in insertion order, not the sorted order
    // that getServices returns.
    param = new Parameter("mServices",
          vectorClass != null ? vectorClass : (vectorClass= loadClass("java.util.Vector")),
          message.mServices, null);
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
    EMSMessage target = null;
    try
    {
      target = (EMSMessage)((emsMessageClass != null) ?
             emsMessageClass :
             (emsMessageClass = loadClass("oracle.panama.messaging.common.ems.EMSMessage"))).newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException((new StringBuffer()).append("Problem instantiating bean: ").append(e.getMessage()).toString());
    }
    // A child with any other tag is still unmarshalled but then ignored; a missing child leaves
    // the default, a null text or an empty Vector.
    for (; tempEl != null; tempEl = DOMUtils.getNextSiblingElement(tempEl))
    {
      Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
      Parameter param = (Parameter) paramBean.value;
      String tagName = tempEl.getTagName();
      if (tagName.equals("mText"))
      {
        target.mText = (String) param.getValue();
      }
      else if (tagName.equals("mServices"))
      {
        // The received Vector replaces the field outright, so addService's duplicate check never
        // runs on its elements.
        target.mServices = (Vector) param.getValue();
      }
    }
    return new Bean(emsMessageClass != null ? emsMessageClass : (emsMessageClass = loadClass("oracle.panama.messaging.common.ems.EMSMessage")), target);
  }

  static Class stringClass;
  static Class parameterClass;
  static Class vectorClass;
  static Class emsMessageClass;
  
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
