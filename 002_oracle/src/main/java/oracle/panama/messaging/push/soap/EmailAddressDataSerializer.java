package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.EmailAddressData;

import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.RPCConstants;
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
 * Adds mode and a fixed addressType to the fields written by the superclasses.
 */
public class EmailAddressDataSerializer extends DeviceAddressDataSerializer {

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
        EmailAddressData emailAddressData = (EmailAddressData) src;
        // As in the superclasses, the cast makes this call resolve to the EmailAddressData
        // overload.
        serialize(inScopeEncStyle, emailAddressData, sink, nsStack, xjmr, ctx);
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
     * @param emailAddressData
     * @param sink
     * @param nsStack
     * @param xjmr
     * @param ctx
     * @throws IllegalArgumentException
     * @throws IOException
     */
    protected void serialize(String inScopeEncStyle, EmailAddressData emailAddressData,
                             Writer sink, NSStack nsStack, 
                             XMLJavaMappingRegistry xjmr, SOAPContext ctx)
            throws IllegalArgumentException, IOException
    {
    	// run the superclass version
    	super.serialize(inScopeEncStyle, emailAddressData, sink, nsStack, xjmr, ctx);
    	
    	// mode
        Parameter addressParam = new Parameter("mode", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), emailAddressData.getMode(), null);
        // mode and addressType follow the inherited fields, so they come last in the element.
        // addressType is always "email", whatever the bean holds, and deserialize in this class
        // does not read it back.
        xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
    	// address type
        addressParam = new Parameter("addressType", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), "email", null);
        xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
        sink.write(StringUtils.lineSeparator);
    }
    
    public Bean unmarshall(String inScopeEncStyle, QName elementType,
                           Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
            throws IllegalArgumentException 
    {
        Element root = (Element) src;
        EmailAddressData target;
        try {
            // Instantiates EmailAddressData, which needs an accessible no-argument constructor.
            target = (EmailAddressData) (emailAddressDataClass != null ? emailAddressDataClass : (emailAddressDataClass = loadClass("oracle.panama.messaging.push.EmailAddressData"))).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Problem instantiating bean: " +
                                               e.getMessage());
        }
        deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        return new Bean(emailAddressDataClass != null ? emailAddressDataClass : (emailAddressDataClass = loadClass("oracle.panama.messaging.push.EmailAddressData")), target);
    }

    /**
     * Walks the children twice. The superclass pass copies the shared fields and skips mode; this
     * pass copies only mode. Every child is unmarshalled in both passes, so a child that fails to
     * decode throws in the first.
     */
    protected void deserialize(EmailAddressData target, String inScopeEncStyle, Element root, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException 
    {
    	super.deserialize(target, inScopeEncStyle, root, xjmr, ctx);
    	Element tempEl;
        Bean tempBean;
        // For each of the parameters, get all the appropriate info
        for (tempEl = DOMUtils.getFirstChildElement(root); tempEl != null;
             tempEl = DOMUtils.getNextSiblingElement(tempEl)) {
            // Unmarshall the parameter
        		tempBean = xjmr.unmarshall(inScopeEncStyle,
                                       RPCConstants.Q_ELEM_PARAMETER,
                                       tempEl, ctx);
       		// Grab the value
       		Parameter param = (Parameter) tempBean.value;
       		// See if it's an important value for us
       		String val = tempEl.getTagName();
       		// Only mode is taken here; all other tags were already handled or skipped by the
       		// superclass pass.
       		if (val.equals("mode")) target.setMode((String) param.getValue());
        }
    }
    
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * These hide the fields of the same names in AddressDataSerializer, so this class fills its
     * own caches, and the stringClass and parameterClass used above are these.
     */
    static Class emailAddressDataClass;
    static Class parameterClass;
    static Class stringClass;

}
