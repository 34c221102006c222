package oracle.wireless.sdk;

import java.io.File;
import java.io.IOException;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: runs the web app (001_oracle/src/main/webapp with its WEB-INF/web.xml) in an
 * embedded Jetty on a free loopback port, as the README's start command does. The SDK log goes to
 * a temporary file instead of the source tree's logs/.
 */
public class WebAppServer implements AutoCloseable {

    private static File logFile;

    private final Server server;
    private final String baseUrl;

    public WebAppServer() throws Exception {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        String log = logFile().getPath();
        WebAppContext context = new WebAppContext("001_oracle/src/main/webapp", "/") {
            @Override
            protected void startWebapp() throws Exception {
                // after web.xml is read, before the filter starts the logger
                setInitParameter("wdk.log.file", log);
                super.startWebapp();
            }
        };
        context.setParentLoaderPriority(true);
        context.setThrowUnavailableOnStartupException(true);
        server.setHandler(context);
        server.start();
        baseUrl = "http://127.0.0.1:" + connector.getLocalPort();
    }

    private static synchronized File logFile() throws IOException {
        if (logFile == null) {
            logFile = File.createTempFile("wdk", ".log");
            logFile.deleteOnExit();
        }
        return logFile;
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
