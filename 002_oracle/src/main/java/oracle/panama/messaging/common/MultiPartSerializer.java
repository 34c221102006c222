/*
 * Converts a MultiPart to and from SOAP-encoded XML by treating its part Vector as one parameter
 * named mParts. marshall opens a namespace scope, writes the structure header, passes the Vector
 * to the registry's Parameter serializer and closes the element. unmarshall creates an empty
 * MultiPart, decodes each child element as a Parameter and installs the Vector found under the
 * mParts tag. That tag string is the only link between the two methods, so it must match in both.
 */
package oracle.panama.messaging.common;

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

public class MultiPartSerializer implements Serializer, Deserializer
{
    static Class vectorClass;
    static Class parameterClass;
    static Class multiPartClass;

    public MultiPartSerializer()
    {
    }
    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context, Writer sink, NSStack nsStack,
                              XMLJavaMappingRegistry xjmr, SOAPContext ctx)
      throws IllegalArgumentException, IOException
    {
        nsStack.pushScope();
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);
        MultiPart multiPart = (MultiPart)src;
        // The Vector is passed on whole, so the registry must also be able to serialize each part
        // it holds.
        Parameter param = new Parameter("mParts", vectorClass== null ? (vectorClass = loadClass("java.util.Vector")) : vectorClass, multiPart.mParts, null);
        xjmr.marshall(inScopeEncStyle, parameterClass == null ?(parameterClass = loadClass("org.apache.soap.rpc.Parameter")) : parameterClass, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
        sink.write("</" + context + '>');
        nsStack.popScope();

    }

        public Bean unmarshall(String inScopeEncStyle, QName elementType,
                             Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
      throws IllegalArgumentException
    {
        Element root = (Element)src;
        Element tempEl = DOMUtils.getFirstChildElement(root);
        MultiPart target = null;

        try {
              // The no-argument constructor starts the target with an empty Vector, so if no
              // mParts child is present an empty MultiPart is returned.
              target = (MultiPart)(multiPartClass ==null ? (multiPartClass =loadClass("oracle.panama.messaging.common.MultiPart")) : multiPartClass).newInstance();
        }
        catch (Exception e) {
            throw new IllegalArgumentException( "Problem instantiating bean: " + e.getMessage() );
        }



      while(tempEl != null)
      {
        Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
        Parameter param = (Parameter)paramBean.value;
        String tagName = tempEl.getTagName();
        // Other tags are ignored and a repeated mParts tag replaces the list, so the last one
        // wins; a value that is not a Vector fails the cast with ClassCastException.
        if(tagName.equals("mParts"))
          target.mParts = (Vector)param.getValue();
        tempEl = DOMUtils.getNextSiblingElement(tempEl);
      }

      return new Bean(multiPartClass == null ? (multiPartClass = loadClass("oracle.panama.messaging.common.MultiPart")): multiPartClass, target);
    }
    /**
     * Keeps this class's own cache and lookup, separate from MessageSerializer's copy.
     */
    static Class loadClass( final String className )
    {
        // A class that cannot be found is treated as a fatal linkage error.
        try
        {
            return Class.forName( className );
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
