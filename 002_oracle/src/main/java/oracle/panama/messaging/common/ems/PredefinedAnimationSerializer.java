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

/**
 * SOAP serializer for PredefinedAnimation. It writes the animation ID as the child parameter mAnimation,
 * and unmarshall reads it back by tag name.
 */
public class PredefinedAnimationSerializer implements Serializer, Deserializer
{
    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context,
                         Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException, IOException
    {
        nsStack.pushScope();
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);

        PredefinedAnimation service = (PredefinedAnimation)src;
        Parameter param = new Parameter("mAnimation", Integer.class, new Integer(service.mAnimation), null);
        xjmr.marshall(inScopeEncStyle, Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        sink.write("</"+context+'>');
        nsStack.popScope();
    }

    public Bean unmarshall(String inScopeEncStyle, QName elementType, Node src,
                           XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException
    {
        Element root = (Element)src;
        Element tempEl = DOMUtils.getFirstChildElement(root);
        PredefinedAnimation target = new PredefinedAnimation();

        // Unknown tags are read as parameters and then ignored.
        while(tempEl != null)
        {
            Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
            Parameter param = (Parameter) paramBean.value;
            if (tempEl.getTagName().equals("mAnimation"))
                target.mAnimation = ((Integer)param.getValue()).intValue();
            tempEl = DOMUtils.getNextSiblingElement(tempEl);
        }
        return new Bean(PredefinedAnimation.class, target);
    }
}
