package oracle.wireless.sdk;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: runs the web app (001_oracle/src/main/webapp with its WEB-INF/web.xml) in an
 * embedded Jetty on a free loopback port, as the README's start command does.
 */
public class WebAppServer implements AutoCloseable {

    private final Server server;
    private final String baseUrl;

    public WebAppServer() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        WebAppContext context = new WebAppContext("001_oracle/src/main/webapp", "/");
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
    }

    /** http://127.0.0.1:port, without a trailing slash. */
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void close() throws Exception {
        server.stop();
    }
}
