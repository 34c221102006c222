package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.DeviceAddressData;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.StringUtils;
import org.apache.soap.util.xml.DOMUtils;
import org.apache.soap.util.xml.NSStack;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes and reads the same fields as AddressDataSerializer; only the bean type differs.
 */
public class DeviceAddressDataSerializer extends AddressDataSerializer {

    public void marshall(String inScopeEncStyle, Class javaType, Object src,
                         Object context, Writer sink, NSStack nsStack, 
                         XMLJavaMappingRegistry xjmr, SOAPContext ctx)
            throws IllegalArgumentException, IOException
            
    {
        nsStack.pushScope();
        // Write out start tag
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType,
                                             context, sink, nsStack, xjmr);

        sink.write(StringUtils.lineSeparator);
        // Now write the business data out
        DeviceAddressData deviceAddressData = (DeviceAddressData) src;
        // src is cast first so this call binds at compile time to the DeviceAddressData overload
        // below; that method overloads the base serialize rather than overriding it.
        serialize(inScopeEncStyle, deviceAddressData, sink, nsStack, xjmr, ctx);
        // Write out endtag
        sink.write("</" + context + '>');
        nsStack.popScope();
    }

    /**
     * Method to serialize all the standard <code>AddressData</code> beans to the appropriate <code>Parameter</code>-based form.
     * This takes into account the subclass that was instantiated, so that <code>EmailAddressData</code>, etc., can 
     * be correctly identified by the serverside.  Both the standard parameters and the <code>AddressData</code>-specific
     * parameters in the client-side address data beans (non-extended) are included, as well.
     * @param inScopeEncStyle
     * @param deviceAddressData
     * @param sink
     * @param nsStack
     * @param xjmr
     * @param ctx
     * @throws IllegalArgumentException
     * @throws IOException
     */
    protected void serialize(String inScopeEncStyle, DeviceAddressData deviceAddressData,
                             Writer sink, NSStack nsStack, 
                             XMLJavaMappingRegistry xjmr, SOAPContext ctx)
            throws IllegalArgumentException, IOException
    {
    	// run the superclass version
    	super.serialize(inScopeEncStyle, deviceAddressData, sink, nsStack, xjmr, ctx);
    	
    }
    
    /**
     * Same as the base, but instantiates DeviceAddressData, which then needs an accessible
     * no-argument constructor.
     */
    public Bean unmarshall(String inScopeEncStyle, QName elementType,
                           Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
            throws IllegalArgumentException 
    {
        Element root = (Element) src;
        DeviceAddressData target;
        try {
            target = (DeviceAddressData) (deviceAddressDataClass != null ? deviceAddressDataClass : (deviceAddressDataClass = loadClass("oracle.panama.messaging.push.DeviceAddressData"))).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Problem instantiating bean: " +
                                               e.getMessage());
        }
        // The static type of target selects the DeviceAddressData overload of deserialize.
        deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        return new Bean(deviceAddressDataClass != null ? deviceAddressDataClass : (deviceAddressDataClass = loadClass("oracle.panama.messaging.push.DeviceAddressData")), target);
    }

    /**
     * Copies only the fields handled by AddressDataSerializer.
     */
    protected void deserialize(DeviceAddressData target, String inScopeEncStyle, Element root, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException 
    {
    	super.deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        DOMUtils.getFirstChildElement(root);
    }
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * A cache separate from the base ones; loadClass here hides the base method with the same
     * behaviour.
     */
    static Class deviceAddressDataClass;

}
