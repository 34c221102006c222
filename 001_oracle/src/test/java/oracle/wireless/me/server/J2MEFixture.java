package oracle.wireless.me.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import oracle.wireless.me.util.XmlCompressor;
import oracle.wireless.sdk.WebAppServer;

/**
 * Test helper: one J2ME server home (a temp dir) and one running web app for every J2ME test of
 * the test JVM, since the proxy keeps its home and URL in write-once static fields. The command-line
 * tools run in child JVMs, pointed at the same home and proxy as the README says.
 */
final class J2MEFixture {

    static Path home;
    static String proxyUrl;
    private static WebAppServer server;

    static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1)
            .cookieHandler(new CookieManager()).build();

    private J2MEFixture() {
    }

    static synchronized void start() throws Exception {
        if (server != null)
            return;
        home = Files.createTempDirectory("j2me-home");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try (Stream<Path> files = Files.walk(home)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            } catch (IOException ignored) {
            }
        }));
        System.setProperty("PROXY_LOG_DIR", home.toString());
        if (!J2MEUtil.setJ2MEServerHome(home.toString()))
            throw new IllegalStateException("J2ME server home was already set");
        server = new WebAppServer();
        proxyUrl = server.getBaseUrl() + "/J2MEProxyServer";
        get("");  // starts the servlet, which records its URL
    }

    static String get(String query) throws Exception {
        return CLIENT.send(HttpRequest.newBuilder(URI.create(proxyUrl + query)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /** POSTs an encoded XML-RPC call; headers are name/value pairs. */
    static HttpResponse<String> post(String xml, String... headers) throws Exception {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(proxyUrl))
                .POST(HttpRequest.BodyPublishers.ofString(XmlCompressor.getInstance().encodeXml(xml)));
        for (int i = 0; i < headers.length; i += 2)
            b.header(headers[i], headers[i + 1]);
        return CLIENT.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Calls service.method(params) of the DEFAULT namespace and returns the decoded response. */
    static String call(String service, String method, String paramsXml) throws Exception {
        String xml = "<?xml version=\"1.0\"?><methodCall><methodName>DEFAULT." + service + "." + method
                + "</methodName><params>" + paramsXml + "</params></methodCall>";
        return XmlCompressor.getInstance().decodeXml(post(xml, "x-ora-service", service).body());
    }

    /** Compiles one class from source into a new directory and returns that directory. */
    static Path compile(String className, String source) throws Exception {
        Path dir = Files.createTempDirectory(home, "svc");
        Path src = dir.resolve(className.substring(className.lastIndexOf('.') + 1) + ".java");
        Files.writeString(src, source);
        Path classes = Files.createDirectories(dir.resolve("classes"));
        int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.toString(), src.toString());
        if (rc != 0)
            throw new IllegalStateException("compile failed: " + className);
        return classes;
    }

    static Path jar(Path classes, String className) throws Exception {
        String entry = className.replace('.', '/') + ".class";
        Path jar = classes.resolveSibling(className.substring(className.lastIndexOf('.') + 1).toLowerCase() + ".jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry(entry));
            out.write(Files.readAllBytes(classes.resolve(entry)));
        }
        return jar;
    }

    static final class Result {
        final int exit;
        final String out;

        Result(int exit, String out) {
            this.exit = exit;
            this.out = out;
        }
    }

    /** Runs a main class in a child JVM with the home and the proxy URL set. */
    static Result run(Class<?> main, String... args) throws Exception {
        return run(List.of("-DJ2ME_SERVER_HOME=" + home, "-DPROXY_URL=" + proxyUrl, "-DPROXY_LOG_DIR=" + home),
                main, args);
    }

    static Result run(List<String> props, Class<?> main, String... args) throws Exception {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp));
        cmd.addAll(props);
        cmd.add(main.getName());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        if (!p.waitFor(120, TimeUnit.SECONDS))
            p.destroyForcibly();
        return new Result(p.exitValue(), out.toString(StandardCharsets.UTF_8));
    }
}
