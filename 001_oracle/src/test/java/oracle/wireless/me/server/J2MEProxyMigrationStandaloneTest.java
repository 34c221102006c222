/*
 * Tests that the export command of J2MEProxyMigrationStandalone, run in a child JVM over the
 * shared fixture home, writes the registered services as XML with each class file embedded as
 * Base64. Registration happens in this JVM before the export, so the child sees it only through
 * the files in the home.
 */
package oracle.wireless.me.server;

import static oracle.wireless.me.server.J2MEFixture.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J2MEProxyMigrationStandalone export writes the services and their class-path binaries. */
class J2MEProxyMigrationStandaloneTest {

    static Path classes;

    @BeforeAll
    static void register() throws Exception {
        start();
        classes = compile("exp.Exported", "package exp; public class Exported { public String hi() { return \"hi\"; } }");
        RegistrationManager.getInstance().registerClass(classes.toUri().toString(), "exp.Exported");
    }

    @Test
    void exportsServicesWithBase64Binaries() throws Exception {
        Path file = home.resolve("export.xml");
        Result r = run(J2MEProxyMigrationStandalone.class, "export", file.toString());
        assertTrue(r.out.contains("Export done."), r.out);
        String xml = Files.readString(file);
        assertTrue(xml.contains("<J2ME_PROXY_SERVER>") && xml.contains("SERVICE_NAME=\"Exported\""), xml);
        // Captures the text of the element whose BIN_NAME is the class file, up to the next tag.
        Matcher m = Pattern.compile("BIN_NAME=\"exp.Exported.class\"[^>]*>([^<]+)<").matcher(xml);
        assertTrue(m.find(), xml);
        // The MIME decoder skips line breaks, so the check holds whether or not the exporter wraps
        // its Base64, and the decoded bytes must equal the compiled class exactly.
        assertArrayEquals(Files.readAllBytes(classes.resolve("exp/Exported.class")),
                Base64.getMimeDecoder().decode(m.group(1)));
    }

    @Test
    void exportIsUtf8WhateverThePlatformCharset() throws Exception {
        Path umlaut = compile("exp.Umlaut", "package exp; public class Umlaut { public int gr\u00f6\u00dfe() { return 1; } }");
        RegistrationManager.getInstance().registerClass(umlaut.toUri().toString(), "exp.Umlaut");
        Path file = home.resolve("export-latin1.xml");
        // The child JVM's default charset becomes ISO-8859-1, while Files.readString decodes UTF-8
        // and throws on malformed input. The read below therefore succeeds and finds the method
        // name only if the export is written in UTF-8.
        Result r = run(List.of("-DJ2ME_SERVER_HOME=" + home, "-DPROXY_URL=" + proxyUrl, "-DPROXY_LOG_DIR=" + home,
                "-Dfile.encoding=ISO-8859-1"), J2MEProxyMigrationStandalone.class, "export", file.toString());
        assertTrue(r.out.contains("Export done."), r.out);
        assertTrue(Files.readString(file).contains("name=\"gr\u00f6\u00dfe\""));
    }
}
