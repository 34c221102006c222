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
 * SOAP serializer for an EMS item kept in one field. It writes the field as the child parameter
 * of the field's name, an int as an Integer and raw bytes as Base64 text, and unmarshall reads it
 * back by tag name.
 */
abstract class EMSFieldSerializer implements Serializer, Deserializer
{
    private final String field;
    private final boolean bytes;

    EMSFieldSerializer(String field, boolean bytes)
    {
        this.field = field;
        this.bytes = bytes;
    }

    /** The field of src: an Integer, or the raw bytes. */
    abstract Object getField(Object src);

    /** A new item, its field not set. */
    abstract Object newItem();

    /** Sets the field of target to value: an Integer, or the raw bytes. */
    abstract void setField(Object target, Object value);

    public void marshall(String inScopeEncStyle, Class javaType, Object src, Object context,
                         Writer sink, NSStack nsStack, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
        throws IllegalArgumentException, IOException
    {
        nsStack.pushScope();
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);

        Parameter param = bytes
            ? new Parameter(field, String.class, Base64.encode((byte[])getField(src)), null)
            : new Parameter(field, Integer.class, getField(src), null);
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
        Object target = newItem();

        // Unknown tags are read as parameters and then ignored.
        while(tempEl != null)
        {
            Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
            Parameter param = (Parameter) paramBean.value;
            if (tempEl.getTagName().equals(field))
                setField(target, bytes ? Base64.decode((String)param.getValue()) : param.getValue());
            tempEl = DOMUtils.getNextSiblingElement(tempEl);
        }
        return new Bean(target.getClass(), target);
    }
}
