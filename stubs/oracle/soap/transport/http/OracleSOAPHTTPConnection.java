// Stand-in for the maker's SSL-capable SOAP HTTP transport: the Apache SOAP HTTP connection
// (whose https sockets come from the JDK's JSSE), taking its proxy from the properties given.
package oracle.soap.transport.http;

import java.util.Properties;

import org.apache.soap.transport.http.SOAPHTTPConnection;

public class OracleSOAPHTTPConnection extends SOAPHTTPConnection {

    public OracleSOAPHTTPConnection() {
    }

    /** Applies http.proxyHost and http.proxyPort when they are set. */
    public void setProperties(Properties props) {
        String host = props.getProperty("http.proxyHost");
        if (host != null) {
            setProxyHost(host);
            setProxyPort(Integer.parseInt(props.getProperty("http.proxyPort", "80")));
        }
    }
}
