/*
 * Converts a VCardService to and from a SOAP-encoded structure with two child elements: mData as
 * Base64 text and mLength as an integer. marshall opens a namespace scope, writes the structure
 * header, passes each field to the mapping registry as a named Parameter and closes the element
 * itself. unmarshall walks the child elements, has the registry decode each one as a Parameter and
 * copies values into a new VCardService by tag name. Because mLength travels separately, a length
 * set through setLength survives a round trip even when it differs from the payload size. Both
 * methods reach the fields directly, relying on package access.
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

public class VCardServiceSerializer implements Serializer, Deserializer
{
    // Methods required by the Serializer interface.

    public void marshall(String inScopeEncStyle,
                         Class javaType,
                         Object src,
                         Object context,
                         Writer sink,
                         NSStack nsStack,
                         XMLJavaMappingRegistry xjmr,
                         SOAPContext ctx)
        throws IllegalArgumentException, IOException
    {
        // Paired with the popScope call after the closing tag.
        nsStack.pushScope();
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);
        sink.write(StringUtils.lineSeparator);

        // Marshall the mData field
        VCardService service = (VCardService)src;
        // Payload bytes travel as Base64 text typed String, and unmarshall decodes that text back
        // to bytes itself.
        String content64 = Base64.encode(service.mData);
        Parameter param = new Parameter("mData", String.class, content64, null);
        xjmr.marshall(inScopeEncStyle, Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
        // Marshall the mLength field
        param = new Parameter("mLength", Integer.class, new Integer(service.mLength), null);
        xjmr.marshall(inScopeEncStyle, Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
        // The closing tag is written by hand, using context as the element name to match the
        // header written above.
        sink.write("</"+context+'>');
        nsStack.popScope();
    }

    public Bean unmarshall(String inScopeEncStyle,
                           QName elementType,
                           Node src,
                           XMLJavaMappingRegistry xjmr,
                            SOAPContext ctx)
        throws IllegalArgumentException
    {
        Element root = (Element)src;
        Element tempEl = DOMUtils.getFirstChildElement(root);
        VCardService target = new VCardService();

        try
        {
            // Any failure to create the bean is reported as IllegalArgumentException carrying the
            // cause's message.
            target = VCardService.class.newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Problem instantiating bean: " + e.getMessage());
        }

        while(tempEl != null)
        {
            // Each child is decoded as a generic Parameter; the element's tag name, not the
            // Parameter, selects the field.
            Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
            Parameter param = (Parameter) paramBean.value;
            String tagName = tempEl.getTagName();

            // Children with other tag names are ignored, and a missing child leaves its field at
            // the default, null bytes or zero length.
            if (tagName.equals("mData"))
            {
                byte[] contentByteArray = Base64.decode((String)param.getValue());
                target.mData = contentByteArray;
            }
            else if (tagName.equals("mLength"))
                target.mLength = ((Integer)param.getValue()).intValue();

            tempEl = DOMUtils.getNextSiblingElement(tempEl);
        }

        return new Bean(VCardService.class, target);
    }
}
