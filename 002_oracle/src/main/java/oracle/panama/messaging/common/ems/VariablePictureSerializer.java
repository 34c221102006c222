/*
 * Converts a VariablePicture to and from a SOAP-encoded structure of three child elements: mPixels
 * as Base64 text, and mHeight and mWidth as bytes. marshall pushes a namespace scope, writes the
 * structure header, hands each field to the mapping registry as a named Parameter, writes the
 * closing tag itself and pops the scope. unmarshall creates an empty picture, decodes every child
 * element through the registry and assigns the value whose tag name matches, so the order of
 * children in the XML does not matter. Both methods reach the fields directly, relying on package
 * access.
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

public class VariablePictureSerializer implements Serializer, Deserializer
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
        // Paired with the popScope call that follows the closing tag.
        nsStack.pushScope();
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType, context, sink, nsStack, xjmr);

        sink.write(StringUtils.lineSeparator);

        // Marshall the mPixels field
        VariablePicture picture = (VariablePicture)src;
        // Pixel bytes go out as Base64 text typed String, and unmarshall decodes that text back to
        // bytes itself.
        String content64 = Base64.encode(picture.mPixels);
        Parameter param = new Parameter("mPixels", String.class, content64, null);
        xjmr.marshall(inScopeEncStyle, Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        // Marshall the mHeight field
        param = new Parameter("mHeight", Byte.class, new Byte(picture.mHeight), null);
        // Height and width are sent as Byte values, and unmarshall casts them back to Byte, so the
        // registry has to map that type both ways.
        xjmr.marshall(inScopeEncStyle, Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        // Marshall the mWidth field
        param = new Parameter("mWidth", Byte.class, new Byte(picture.mWidth), null);
        xjmr.marshall(inScopeEncStyle, Parameter.class, param, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);

        // The closing tag uses context as the element name, matching the opening tag from the
        // structure header.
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
        VariablePicture target = new VariablePicture();

        try
        {
            // Any failure to create the bean is reported as IllegalArgumentException with the
            // cause's message.
            target = VariablePicture.class.newInstance();
        }
        catch (Exception e)
        {
            throw new IllegalArgumentException("Problem instantiating bean: " + e.getMessage());
        }

        while(tempEl != null)
        {
            // Every child element is decoded as a Parameter; its tag name decides which field
            // receives the value.
            Bean paramBean = xjmr.unmarshall(inScopeEncStyle, RPCConstants.Q_ELEM_PARAMETER, tempEl, ctx);
            Parameter param = (Parameter) paramBean.value;
            String tagName = tempEl.getTagName();

            // Unrecognised tags are skipped, and a missing child leaves its field at the default,
            // null pixels or a zero dimension.
            if (tagName.equals("mPixels"))
            {
                byte[] contentByteArray = Base64.decode((String)param.getValue());
                target.mPixels = contentByteArray;
            }
            else if (tagName.equals("mHeight"))
                target.mHeight = ((Byte)param.getValue()).byteValue();
            else if (tagName.equals("mWidth"))
                target.mWidth = ((Byte)param.getValue()).byteValue();

            tempEl = DOMUtils.getNextSiblingElement(tempEl);
        }

        return new Bean(VariablePicture.class, target);
    }
}
