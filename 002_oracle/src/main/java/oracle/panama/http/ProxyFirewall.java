package oracle.panama.http;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ResourceBundle;

/**
 * Sets the HTTP proxy of this JVM from the bundle oracle.panama.core.admin.ProxyFirewall.
 */
public class ProxyFirewall {

    private static final String BUNDLE = "oracle.panama.core.admin.ProxyFirewall";

    /**
     * When http.use.proxy is true, requests go through http.proxy.host:http.proxy.port, except
     * to http.non.proxy.hosts ("a|*.b"); when authentication.set is true too, the proxy is
     * answered with authentication.username and authentication.password.
     */
    public static void set() {
        final ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE);
        if (!"true".equalsIgnoreCase(bundle.getString("http.use.proxy").trim())) {
            return;
        }
        String host = bundle.getString("http.proxy.host").trim();
        String port = bundle.getString("http.proxy.port").trim();
        String nonProxyHosts = bundle.getString("http.non.proxy.hosts").trim();
        String[] schemes = { "http", "https" };
        for (int i = 0; i < schemes.length; i++) {
            System.setProperty(schemes[i] + ".proxyHost", host);
            System.setProperty(schemes[i] + ".proxyPort", port);
        }
        // https takes its exceptions from the http setting
        System.setProperty("http.nonProxyHosts", nonProxyHosts);

        if ("true".equalsIgnoreCase(bundle.getString("authentication.set").trim())) {
            final String user = bundle.getString("authentication.username");
            final String password = bundle.getString("authentication.password");
            Authenticator.setDefault(new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    if (getRequestorType() != RequestorType.PROXY) {
                        return null;
                    }
                    return new PasswordAuthentication(user, password.toCharArray());
                }
            });
        }
    }
}
