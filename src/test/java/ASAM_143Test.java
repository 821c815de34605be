/*
 * Tests rule A143-1: a SESSION-DESC of an ECU-MEM-CONNECTOR must name, by SESSION-SNREF, a session
 * of the ECU-MEM that the connector's ECU-MEM-REF points at. Memory M defines only session SE.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_143Test {

    private static List<String> sessionDesc(String session) throws Exception {
        return check(odx("<FLASH ID='FL'><SHORT-NAME>FL</SHORT-NAME><ECU-MEMS><ECU-MEM ID='M'><SHORT-NAME>M</SHORT-NAME><MEM><SESSIONS>"
                + "<SESSION ID='SE'><SHORT-NAME>SE</SHORT-NAME></SESSION></SESSIONS></MEM></ECU-MEM></ECU-MEMS>"
                + "<ECU-MEM-CONNECTORS><ECU-MEM-CONNECTOR ID='EMC'><SHORT-NAME>EMC</SHORT-NAME><SESSION-DESCS><SESSION-DESC DIRECTION='DOWNLOAD'>"
                + "<SHORT-NAME>D</SHORT-NAME><SESSION-SNREF SHORT-NAME='" + session + "'/></SESSION-DESC></SESSION-DESCS>"
                + "<ECU-MEM-REF ID-REF='M'/></ECU-MEM-CONNECTOR></ECU-MEM-CONNECTORS></FLASH>"));
    }

    @Test
    public void sessionMissingInEcuMemIsReported() throws Exception {
        // NO is not among M's sessions and must be reported. SE resolves and must not be.
        List<String> out = sessionDesc("NO");
        assertTrue(out.toString(), reports(out, "A143-1"));
        out = sessionDesc("SE");
        assertFalse(out.toString(), reports(out, "A143-1"));
    }
}
