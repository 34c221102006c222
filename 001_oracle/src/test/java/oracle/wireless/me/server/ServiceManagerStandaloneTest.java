/*
 * Runs ServiceManagerStandalone.main in child JVMs against services registered in this JVM before
 * all tests. TestWebService is read by the listing, test and stub commands. Doomed exists only to
 * be removed, so the removal test cannot take away a service another test relies on.
 */
package oracle.wireless.me.server;

import static oracle.wireless.me.server.J2MEFixture.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** ServiceManagerStandalone.main: listservices, testregservice, generatestub and removeservice. */
class ServiceManagerStandaloneTest {

    @BeforeAll
    static void register() throws Exception {
        start();
        String src = "package tws; public class TestWebService { public int twice(int n) { return 2 * n; } }";
        Path classes = compile("tws.TestWebService", src);
        RegistrationManager.getInstance().registerClass(classes.toUri().toString(), "tws.TestWebService");
        src = "package tws; public class Doomed { public boolean ok() { return true; } }";
        RegistrationManager.getInstance().registerClass(compile("tws.Doomed", src).toUri().toString(), "tws.Doomed");
    }

    @Test
    void listsTestsAndGeneratesStub() throws Exception {
        Result list = run(ServiceManagerStandalone.class, "listservices");
        // Services are listed under a NAMESPACE heading, each name indented by two spaces.
        assertTrue(list.out.contains("NAMESPACE: DEFAULT") && list.out.contains("  TestWebService"), list.out);

        Result test = run(ServiceManagerStandalone.class, "testregservice");
        assertTrue(test.out.contains("Operation is: twice") && test.out.contains("Input type is: int")
                && test.out.contains("Class is: tws.TestWebService") && test.out.contains("Registered with is: CLASS"), test.out);

        Path dir = Files.createTempDirectory(home, "stub");
        // The stub is written into a fresh directory under the home, and its file name is the
        // service name plus J2MEStub.java.
        Result gen = run(ServiceManagerStandalone.class, "generatestub", "TestWebService", dir.toString());
        assertTrue(gen.out.contains("TestWebServiceJ2MEStub.java"), gen.out);
        String stub = Files.readString(dir.resolve("TestWebServiceJ2MEStub.java"));
        // The stub must carry the proxy URL the child got through PROXY_URL. The int operation
        // becomes a method taking and returning Integer after the timetokeep and refresh
        // parameters.
        assertTrue(stub.contains("public class TestWebServiceJ2MEStub") && stub.contains(proxyUrl)
                && stub.contains("public Integer twice(int timetokeep, boolean refresh ,Integer p0)"), stub);
    }

    @Test
    void removesService() throws Exception {
        Result r = run(ServiceManagerStandalone.class, "removeservice", "Doomed");
        assertEquals(0, r.exit);
        assertTrue(r.out.contains("Service removed: Doomed"), r.out);
        assertFalse(Files.exists(home.resolve("webservice/repository/Doomed.xml")));
        // The running proxy's XML view must drop the service too, not only the file on disk.
        assertFalse(get("?xml=1").contains("name=\"Doomed\""));
        // Removing the same name a second time is reported as not found.
        assertTrue(run(ServiceManagerStandalone.class, "removeservice", "Doomed").out.contains("Service not found."));
    }
}
