/*
 * Runs J2MEProxyServerLog.main in a child JVM that gets only PROXY_LOG_DIR, set to a JUnit temp
 * directory, and checks the access log it leaves there. Log fields are separated by '#', so both
 * contains checks pin whole fields.
 */
package oracle.wireless.me.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J2MEProxyServerLog.main writes j2me_access.log into PROXY_LOG_DIR, with no server home set. */
class J2MEProxyServerLogTest {

    @Test
    void mainWritesAccessLog(@TempDir Path logDir) throws Exception {
        J2MEFixture.Result r = J2MEFixture.run(List.of("-DPROXY_LOG_DIR=" + logDir), J2MEProxyServerLog.class);
        assertEquals(0, r.exit, r.out);
        String log = Files.readString(logDir.resolve("j2me_access.log"));
        assertTrue(log.contains("#workstation1#127.0.0.1#DEFAULT#push.send#abcde#")
                && log.contains("#push.send2#"), log);
    }
}
