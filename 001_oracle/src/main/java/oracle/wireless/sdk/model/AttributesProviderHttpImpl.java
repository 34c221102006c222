/*
 * Fills one delivery-context attribute on a runtime device from HTTP request headers. provision
 * walks the provider elements under the attribute metadata's dynamic XML element. parseArgumentSet
 * turns each provider's ArgumentSet children into lists of argument strings ending in a base64
 * flag. provisionHelper then reads the named header, optionally base64-decodes it, and applies a
 * regular expression to store the attribute. The first provider whose helper returns true ends the
 * search, so later providers only get a turn when earlier ones are skipped.
 */
package oracle.wireless.sdk.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import oracle.panama.messaging.util.Base64;
import oracle.panama.model.RtDevice;
import oracle.wireless.sdk.util.Logger;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.parser.v2.XMLNode;
import oracle.xml.parser.v2.XSLException;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AttributesProviderHttpImpl implements AttributesProvider {

    public AttributesProviderHttpImpl() {
    }

    /**
     * XPath errors are logged and swallowed, so a malformed dynamic element leaves the device
     * unchanged instead of failing the request.
     */
    public void provision(AttributesProvisionContext ctxt,
                          RtDevice rtDevice,
                          DeliveryContextAttributeMetaData dcamd) {
        XMLElement dynamicElem = (XMLElement)dcamd.getDynamicElement();
        try {
            // The .//provider path finds provider elements at any depth in document order, so
            // their order in the metadata sets their priority.
            NodeList providers = ((XMLNode)dynamicElem).selectNodes(".//provider");
            if (providers != null) {
                for (int i=0; i < providers.getLength(); i++) {
                    XMLElement providerElem = (XMLElement)providers.item(i);
                    List argumentsSets = parseArgumentSet(providerElem);
                    // A true result ends the loop even when the expression did not match, so no
                    // later provider is consulted for this attribute.
                    if (provisionHelper(rtDevice, ctxt.getRequest(), argumentsSets, dcamd)) {
                        break;
                    }
                }
            }
        }
        catch (XSLException ex) {
          Logger.getInstance().logError(ex);
        }
    }

    /**
     * Returns one list per ArgumentSet, holding the text of its non-empty Argument children in
     * order followed by a Boolean encoded flag; provisionHelper reads index 0 as the header name,
     * 1 as the expression and 2 as the flag, so the layout lines up when a set yields exactly two
     * non-empty Arguments.
     */
    private static List parseArgumentSet(XMLElement elem) {
        List argumentSets = Collections.EMPTY_LIST;
        try {
            NodeList argSets = ((XMLNode)elem).selectNodes(".//ArgumentSets/ArgumentSet");
            argumentSets = new ArrayList();
            for (int i = 0; i < argSets.getLength(); i++) {
                XMLElement paramSet = (XMLElement)argSets.item(i);
                // Arguments with empty text are dropped, which shifts later ones down: an empty
                // header Argument would make the expression be read as the header name.
                NodeList paramValueSets = ((XMLNode)paramSet).selectNodes("Argument[string-length(text()) > 0]");
                List paramValuesList = new ArrayList();
                boolean isEncoded = false;
                for (int j = 0; j < paramValueSets.getLength(); j++) {
                    Element argumentElem = (Element)(paramValueSets.item(j));
                    String encodeFormat = argumentElem.getAttribute("encode");
                    // One base64-marked Argument flags the whole set, and the flag only controls
                    // decoding of the header value in provisionHelper, not of the argument
                    // strings.
                    if ( null != encodeFormat &&
                         "base64".equals(encodeFormat) ) {
                        isEncoded = true;
                    }
                    paramValuesList.
                        add(argumentElem.getFirstChild().
                            getNodeValue());
                }
                // Push "isEncoded" flag onto the end of the list
                paramValuesList.add(isEncoded ? Boolean.TRUE : Boolean.FALSE);
                // For Arguments "User-Agent" and "^(\w+)" with no encode attribute, the stored
                // list is ["User-Agent", "^(\w+)", FALSE].
                argumentSets.add(paramValuesList);
            }
            return argumentSets;
        } catch (XSLException ex) {
            Logger.getInstance().logError(ex);
        }
        // Reached only after an XPath error, so this may be the immutable empty list or a partly
        // filled list.
        return argumentSets;
    }

    /**
     * Tries argument sets in order and returns true at the first whose header is present and
     * non-blank and whose expression compiles, whether or not a value was stored; returns false
     * when every set is skipped.
     */
    private static boolean provisionHelper(RtDevice rtDevice,
                                           HttpServletRequest request,
                                           List argmentSets,
                                           DeliveryContextAttributeMetaData dcamd) {
        if (rtDevice == null || request == null || argmentSets == null) {
            throw new NullPointerException("rtDevice == null ||  requeset == null || argmentSets == null");
        }
        for (int i = 0; i < argmentSets.size(); i++) {
            List argumentSet = (List)argmentSets.get(i);
            // A set missing its header name, expression or flag is treated as a configuration
            // error and aborts provisioning instead of being skipped.
            if (argumentSet == null || argumentSet.size() < 3) {
                throw new IllegalArgumentException("The argmentSets parameter is invalid!");
            }
            String headerName = (String)argumentSet.get(0);
            String regularExpression = (String)argumentSet.get(1);
            if (headerName == null || regularExpression == null) {
                throw new IllegalArgumentException("The argmentSets parameter is invalid!");
            }

            String headerValue = request.getHeader(headerName);
            // A missing or whitespace-only header skips this set so the next set, or the next
            // provider, gets a chance.
            if (headerValue == null || headerValue.trim().length() == 0) {
                continue;
            }
            boolean isEncoded = ((Boolean)argumentSet.get(2)).booleanValue();
            if (isEncoded) {
                // new String(byte[]) is given no charset, so the decoded bytes are read with the
                // platform default charset.
                headerValue = new String(Base64.decode(headerValue));
            }

            RE re = null;
            try {
                // The expression is compiled on every call; a syntax error is logged and the set
                // is skipped like a missing header.
                re = new RE(regularExpression);
            } catch (RESyntaxException ex) {
                Logger.getInstance().logError(ex);
                continue;
            }
            String[] values;

            // Array-valued attributes store every piece of the header split on the expression; for
            // example header "a,b,c" with expression "," gives {"a","b","c"}.
            if (dcamd.getValueType().isArrayType()) {
                values = re.split(headerValue);
                rtDevice.addDeliveryContextAttribute(dcamd.getName(), values);
            } else {

                // Scalar attributes store only capture group 1 of the first match; for
                // "Mozilla/5.0" and "/(\d+)" the stored value is "5", while a non-match stores
                // nothing yet still returns true.
                boolean matched = re.match(headerValue);
                if (matched) {
                    values = new String[1];
                    values[0] = re.getParen(1);
                    rtDevice.addDeliveryContextAttribute(dcamd.getName(), values);
                }
            }
            return true;
        }
        return false;
    }

  }
