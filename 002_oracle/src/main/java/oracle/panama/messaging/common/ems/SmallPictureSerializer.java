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

/**
 * SOAP serializer for SmallPicture. It writes the picture bytes as the child parameter mPixels,
 * and unmarshall reads it back by tag name.
 */
public class SmallPictureSerializer implements Serializer, Deserializer
{
    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context,
                         Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException, IOException
    {
        nsStack.pushScope();
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);

        SmallPicture service = (SmallPicture)src;
        // Raw bytes travel as Base64 text, which unmarshall decodes.
        Parameter param = new Parameter("mPixels", String.class, Base64.encode(service.mPixels), null);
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
        SmallPicture target = new SmallPicture();

        // Unknown tags are read as parameters and then ignored.
        while(tempEl != null)
        {
            Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
            Parameter param = (Parameter) paramBean.value;
            if (tempEl.getTagName().equals("mPixels"))
                target.mPixels = Base64.decode((String)param.getValue());
            tempEl = DOMUtils.getNextSiblingElement(tempEl);
        }
        return new Bean(SmallPicture.class, target);
    }
}
