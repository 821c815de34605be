/*
 * Tests rule A149: every IDENT-IF-SNREF of an ECU-MEM-CONNECTOR must name an ident that exists in
 * the ECU-MEM the connector refers to.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_149Test {

    /**
     * Builds a FLASH whose memory M holds the expected ident EI in a session and the own ident OI
     * in a datablock. The connector EMC refers to M and has two IDENT-DESCs whose IDENT-IF-SNREFs
     * name name1 and name2, so the idents are found under both SESSIONS and DATABLOCKS.
     */
    private static List<String> identDescs(String name1, String name2) throws Exception {
        return check(odx("<FLASH ID='FL'><SHORT-NAME>FL</SHORT-NAME><ECU-MEMS><ECU-MEM ID='M'><SHORT-NAME>M</SHORT-NAME><MEM>"
                + "<SESSIONS><SESSION ID='SE'><SHORT-NAME>SE</SHORT-NAME><EXPECTED-IDENTS><EXPECTED-IDENT ID='EI'><SHORT-NAME>EI</SHORT-NAME></EXPECTED-IDENT></EXPECTED-IDENTS></SESSION></SESSIONS>"
                + "<DATABLOCKS><DATABLOCK ID='DB' TYPE='CODE'><SHORT-NAME>DB</SHORT-NAME><OWN-IDENTS><OWN-IDENT ID='OI'><SHORT-NAME>OI</SHORT-NAME></OWN-IDENT></OWN-IDENTS></DATABLOCK></DATABLOCKS>"
                + "</MEM></ECU-MEM></ECU-MEMS><ECU-MEM-CONNECTORS><ECU-MEM-CONNECTOR ID='EMC'><SHORT-NAME>EMC</SHORT-NAME><IDENT-DESCS>"
                + "<IDENT-DESC><DIAG-COMM-SNREF SHORT-NAME='S'/><IDENT-IF-SNREF SHORT-NAME='" + name1 + "'/><OUT-PARAM-IF-SNREF SHORT-NAME='P'/></IDENT-DESC>"
                + "<IDENT-DESC><DIAG-COMM-SNREF SHORT-NAME='S'/><IDENT-IF-SNREF SHORT-NAME='" + name2 + "'/><OUT-PARAM-IF-SNREF SHORT-NAME='P'/></IDENT-DESC>"
                + "</IDENT-DESCS><ECU-MEM-REF ID-REF='M'/></ECU-MEM-CONNECTOR></ECU-MEM-CONNECTORS></FLASH>"));
    }

    @Test
    public void identIfMissingInEcuMemIsReported() throws Exception {
        // "NO" names no ident in M, so it is reported even though the other entry, OI, resolves.
        List<String> out = identDescs("OI", "NO");
        assertTrue(out.toString(), reports(out, "A149-1"));
        // OI comes from a datablock and EI from a session, and both count as present.
        out = identDescs("OI", "EI");
        assertFalse(out.toString(), reports(out, "A149-1"));
    }
}
