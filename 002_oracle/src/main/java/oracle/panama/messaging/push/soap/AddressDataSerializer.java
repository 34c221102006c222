/*
 * Converts AddressData beans to and from Apache SOAP structure elements, one child Parameter
 * element per bean property. marshall writes the enclosing start and end tags and hands the body
 * to serialize, which writes one Parameter per property through the mapping registry. unmarshall
 * creates an empty bean and lets deserialize fill it by matching child tag names, so each tag
 * written by serialize is read back by the same name. Subclass serializers override these
 * protected hooks, and Class objects are loaded lazily into static fields that start out null.
 */
package oracle.panama.messaging.push.soap;

import java.io.IOException;
import java.io.Writer;

import oracle.panama.messaging.push.AddressData;
import oracle.panama.messaging.push.EmailAddressData;
import oracle.panama.messaging.push.IMAddressData;
import oracle.panama.messaging.push.PhoneAddressData;
import oracle.panama.messaging.push.UserAddressData;
import oracle.panama.messaging.push.WAPPushAddressData;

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
 * A custom serializer for <code>AddressData</code>, and its subclasses.
 */
public class AddressDataSerializer implements Serializer, Deserializer {

    /**
     * Writes one complete element for src: a structure header named by context, the property
     * children, then a closing tag built from the same context value. The cast to AddressData
     * throws ClassCastException for any other source type.
     */
    public void marshall(String inScopeEncStyle, Class javaType, Object src,
                         Object context, Writer sink, NSStack nsStack, 
                         XMLJavaMappingRegistry xjmr, SOAPContext ctx)
            throws IllegalArgumentException, IOException
            
    {
        // Pushing a namespace scope before the header and popping it after the end tag keeps any
        // namespace declarations written for this element from leaking into sibling elements.
        nsStack.pushScope();
        // Write out start tag
        SoapEncUtils.generateStructureHeader(inScopeEncStyle, javaType,
                                             context, sink, nsStack, xjmr);

        // Only a line break is written here, so the children start on their own line; each child
        // also ends with a line separator, which puts the closing tag on its own line.
        sink.write(StringUtils.lineSeparator);
        // Now write the business data out
        AddressData addressData = (AddressData) src;
        // The property body is delegated so that subclass serializers can add their own fields
        // after calling the base version.
        serialize(inScopeEncStyle, addressData, sink, nsStack, xjmr, ctx);
        // Write out endtag
        sink.write("</" + context + '>');
        // Must stay paired with the pushScope above, even if the body changes.
        nsStack.popScope();
    }

    /**
     * Method to serialize all the standard <code>AddressData</code> beans to the appropriate <code>Parameter</code>-based form.
     * This takes into account the subclass that was instantiated, so that <code>EmailAddressData</code>, etc., can 
     * be correctly identified by the serverside.  Both the standard parameters and the <code>AddressData</code>-specific
     * parameters in the client-side address data beans (non-extended) are included, as well.
     * @param inScopeEncStyle
     * @param addressData
     * @param sink
     * @param nsStack
     * @param xjmr
     * @param ctx
     * @throws IllegalArgumentException
     * @throws IOException
     */
    protected void serialize(String inScopeEncStyle, AddressData addressData,
                             Writer sink, NSStack nsStack, 
                             XMLJavaMappingRegistry xjmr, SOAPContext ctx)
            throws IllegalArgumentException, IOException
    {
        // address
            Parameter addressParam = new Parameter("address", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), addressData.getAddress(), null);
            // Every child is written as an org.apache.soap.rpc.Parameter, so the registry's
            // Parameter serializer writes the element named "address" with the String value.
            // deserialize relies on this same wrapping when it reads the value back.
            xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
            // Each Parameter is followed by a line separator; the closing tag written by marshall
            // therefore starts on a fresh line.
            sink.write(StringUtils.lineSeparator);
        // key
            addressParam = new Parameter("key", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), addressData.getAssociatedKey(), null);
            xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
        // encoding
            addressParam = new Parameter("encoding", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), addressData.getEncoding(), null);
            xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
        // primaryTransportType
            addressParam = new Parameter("primaryTransportType", stringClass != null ? stringClass : (stringClass = loadClass("java.lang.String")), addressData.getPrimaryTransportType(), null);
            xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
        // failoverTransportTypes
            addressParam = new Parameter("failoverTransportTypes", stringArrayClass != null ? stringArrayClass : (stringArrayClass = loadClass("[Ljava.lang.String;")), addressData.getFailoverTransportTypes(), null);
            xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
            sink.write(StringUtils.lineSeparator);
        // failoverAddress, and type-specific subelements
            AddressData failoverAddress = addressData.getFailoverAddress();
            // Only one failoverAddress element is ever written, and its tag suffix records the
            // concrete type so the reader can choose a matching serializer. The specific types are
            // tested before the AddressData fallback, so a subtype gets its specific tag rather
            // than the plain "failoverAddress". A null failover fails every instanceof test, so no
            // failover element is written at all. For example, an email failover gives the
            // children address, key, encoding, primaryTransportType, failoverTransportTypes,
            // failoverAddress-email, in that order.
            if (failoverAddress instanceof EmailAddressData) {
            	addressParam = new Parameter("failoverAddress-email", emailAddressDataClass != null ? emailAddressDataClass : (emailAddressDataClass = loadClass("oracle.panama.messaging.push.EmailAddressData")), failoverAddress, null);
                xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
                sink.write(StringUtils.lineSeparator);
            }
            else if (failoverAddress instanceof PhoneAddressData) {
                addressParam = new Parameter("failoverAddress-phone", phoneAddressDataClass != null ? phoneAddressDataClass : (phoneAddressDataClass = loadClass("oracle.panama.messaging.push.PhoneAddressData")), failoverAddress, null);
                xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
                sink.write(StringUtils.lineSeparator);
            }
            else if (failoverAddress instanceof IMAddressData) {
                addressParam = new Parameter("failoverAddress-IM", imAddressDataClass != null ? imAddressDataClass : (imAddressDataClass = loadClass("oracle.panama.messaging.push.IMAddressData")), failoverAddress, null);
                xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
                sink.write(StringUtils.lineSeparator);
            }
            else if (failoverAddress instanceof WAPPushAddressData) {
                addressParam = new Parameter("failoverAddress-wap", wapPushAddressDataClass != null ? wapPushAddressDataClass : (wapPushAddressDataClass = loadClass("oracle.panama.messaging.push.WAPPushAddressData")), failoverAddress, null);
                xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
                sink.write(StringUtils.lineSeparator);
            }
            else if (failoverAddress instanceof UserAddressData) {
                addressParam = new Parameter("failoverAddress-user", userAddressDataClass != null ? userAddressDataClass : (userAddressDataClass = loadClass("oracle.panama.messaging.push.UserAddressData")), failoverAddress, null);
                xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
                sink.write(StringUtils.lineSeparator);
            }
            else if (failoverAddress instanceof AddressData) {
                // This is the fallback when the failover is an AddressData that matched none of
                // the listed types; it is written under the untyped tag "failoverAddress".
                addressParam = new Parameter("failoverAddress", addressDataClass != null ? addressDataClass : (addressDataClass = loadClass("oracle.panama.messaging.push.AddressData")), failoverAddress, null);
                xjmr.marshall(inScopeEncStyle, parameterClass != null ? parameterClass : (parameterClass = loadClass("org.apache.soap.rpc.Parameter")), addressParam, null, sink, nsStack, ctx);
                sink.write(StringUtils.lineSeparator);
            }
    }
    
    /**
     * The result is always a plain AddressData, whatever elementType names; subclass serializers
     * override this method to create their own bean type.
     */
    public Bean unmarshall(String inScopeEncStyle, QName elementType,
                           Node src, XMLJavaMappingRegistry xjmr, SOAPContext ctx)
            throws IllegalArgumentException 
    {
        // Assumes the node is an Element; any other Node type fails here with ClassCastException.
        Element root = (Element) src;
        AddressData target;
        try {
            // newInstance needs an accessible no-argument constructor. Any failure, including a
            // class-loading or access problem, is reported as an IllegalArgumentException carrying
            // only the original message.
            target = (AddressData) (addressDataClass != null ? addressDataClass : (addressDataClass = loadClass("oracle.panama.messaging.push.AddressData"))).newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Problem instantiating bean: " +
                                               e.getMessage());
        }
        // The bean is created empty first, and then filled in place from the child elements.
        deserialize(target, inScopeEncStyle, root, xjmr, ctx);
        // The Bean pairs the declared type with the filled instance so the registry knows which
        // Java type was produced.
        return new Bean(addressDataClass != null ? addressDataClass : (addressDataClass = loadClass("oracle.panama.messaging.push.AddressData")), target);
    }

    /**
     * Walks the child elements in document order and routes each value by its tag name alone, so
     * the order of the children does not matter. If a tag repeats, the last one wins, and tags
     * that are not listed are decoded and then ignored. Every child is first decoded through the
     * registry as a Parameter, so even an unrecognised child must be decodable that way, or the
     * registry call fails.
     */
    protected void deserialize(AddressData target, String inScopeEncStyle, Element root, XMLJavaMappingRegistry xjmr, SOAPContext ctx) throws IllegalArgumentException 
    {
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
            // Each cast must match what serialize wrote for that tag, for example String for
            // "address" and String[] for "failoverTransportTypes". A mismatched value type throws
            // ClassCastException. The typed failover tags all end in setFailoverAddress; the
            // suffix only decides which registered deserializer built the value.
            if (val.equals("address")) target.setAddress((String) param.getValue()); 
            else if (val.equals("key")) target.setAssociatedKey((String) param.getValue());
            else if (val.equals("encoding")) target.setEncoding((String) param.getValue());
            else if (val.equals("failoverAddress")) target.setFailoverAddress((AddressData) param.getValue());
            else if (val.equals("failoverAddress-email")) target.setFailoverAddress((EmailAddressData) param.getValue());
            else if (val.equals("failoverAddress-phone")) target.setFailoverAddress((PhoneAddressData) param.getValue());
            else if (val.equals("failoverAddress-IM")) target.setFailoverAddress((IMAddressData) param.getValue());
            else if (val.equals("failoverAddress-wap")) target.setFailoverAddress((WAPPushAddressData) param.getValue());
            else if (val.equals("failoverAddress-user")) target.setFailoverAddress((UserAddressData) param.getValue());
            else if (val.equals("primaryTransportType")) target.setPrimaryTransportType((String) param.getValue());
            else if (val.equals("failoverTransportTypes")) target.setFailoverTransportTypes((String[]) param.getValue());
        }
    }
    
    /**
     * Lets the lazy Class fields be filled inline inside expressions, since the checked
     * ClassNotFoundException is rethrown as an unchecked NoClassDefFoundError.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Only the message of the original exception is kept; its stack trace is not chained.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    /**
     * These caches are null until first used, after which each holds the Class loaded by name.
     * They are static and package-visible, so every instance of this serializer shares one set of
     * values.
     */
    static Class stringClass;
    static Class parameterClass;
    static Class stringArrayClass;
    static Class emailAddressDataClass;
    static Class phoneAddressDataClass;
    static Class imAddressDataClass;
    static Class wapPushAddressDataClass;
    static Class userAddressDataClass;
    static Class addressDataClass;
}
