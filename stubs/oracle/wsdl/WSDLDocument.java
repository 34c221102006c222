/*
 * Stand-in for the WSDL document class of the maker's WSDL toolkit (not served by any registry).
 * It reads the WSDL with wsdl4j and offers its services keyed by their local names.
 */
package oracle.wsdl;

import java.io.Reader;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;

import org.xml.sax.InputSource;

public class WSDLDocument {

    private final Definition definition;

    public WSDLDocument(URL url) throws WSDLException {
        definition = newReader().readWSDL(url.toString());
    }

    public WSDLDocument(Reader reader) throws WSDLException {
        definition = newReader().readWSDL(null, new InputSource(reader));
    }

    private static WSDLReader newReader() throws WSDLException {
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        reader.setFeature("javax.wsdl.verbose", false);
        return reader;
    }

    public Definitions getDefinitions() {
        return new Definitions(definition);
    }

    /** The WSDL definitions element. */
    public static class Definitions {
        private final Definition definition;

        Definitions(Definition definition) {
            this.definition = definition;
        }

        /** Service name (local part) to javax.wsdl.Service. */
        public Map getServices() {
            Map services = new HashMap();
            for (Iterator it = definition.getServices().values().iterator(); it.hasNext();) {
                Service service = (Service) it.next();
                services.put(service.getQName().getLocalPart(), service);
            }
            return services;
        }
    }
}
