/*
 * Tests rule A007-1, which should fire when a MATCHING-REQUEST-PARAM in a positive response reads
 * past the end of its request. protocol builds one container whose protocol P has service S with a
 * two-byte request (constants a and b) and a positive response PR. PR echoes the request from byte
 * position 1 with a chosen byte length. The test checks two lengths and compares the A007-1
 * verdict for each.
 */
import static com.tsystems.checker.OdxRun.check;
import static com.tsystems.checker.OdxRun.odx;
import static com.tsystems.checker.OdxRun.reports;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ASAM_007Test {

    /** A protocol whose service echoes request byte pos 1 (of a 2-byte request) with the given length. */
    static String protocol(int byteLength) {
        // Both request params share this 8-bit coded type, so the request is exactly two bytes
        // long.
        String coded = "<DIAG-CODED-TYPE xsi:type='STANDARD-LENGTH-TYPE' BASE-DATA-TYPE='A_UINT32'>"
                + "<BIT-LENGTH>8</BIT-LENGTH></DIAG-CODED-TYPE>";
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME>"
                + "<DIAG-COMMS><DIAG-SERVICE ID='S'><SHORT-NAME>S</SHORT-NAME><REQUEST-REF ID-REF='RQ'/>"
                + "<POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='PR'/></POS-RESPONSE-REFS></DIAG-SERVICE></DIAG-COMMS>"
                + "<REQUESTS><REQUEST ID='RQ'><SHORT-NAME>RQ</SHORT-NAME><PARAMS>"
                + "<PARAM xsi:type='CODED-CONST'><SHORT-NAME>a</SHORT-NAME><CODED-VALUE>1</CODED-VALUE>" + coded + "</PARAM>"
                + "<PARAM xsi:type='CODED-CONST'><SHORT-NAME>b</SHORT-NAME><CODED-VALUE>2</CODED-VALUE>" + coded + "</PARAM>"
                + "</PARAMS></REQUEST></REQUESTS><POS-RESPONSES><POS-RESPONSE ID='PR'><SHORT-NAME>PR</SHORT-NAME><PARAMS>"
                + "<PARAM xsi:type='MATCHING-REQUEST-PARAM'><SHORT-NAME>echo</SHORT-NAME><REQUEST-BYTE-POS>1"
                + "</REQUEST-BYTE-POS><BYTE-LENGTH>" + byteLength + "</BYTE-LENGTH></PARAM></PARAMS></POS-RESPONSE>"
                + "</POS-RESPONSES><COMPARAM-SPEC-REF ID-REF='CS' DOCREF='CS' DOCTYPE='COMPARAM-SPEC'/></PROTOCOL></PROTOCOLS>"
                + "</DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void matchingParamBeyondTheRequestIsReported() throws Exception {
        // Position 1 plus length 2 ends at byte 3, one past the two-byte request, so A007-1 must
        // appear. Position 1 plus length 1 ends at byte 2, exactly at the request end, so it must
        // not.
        assertEquals(true, reports(check(protocol(2)), "A007-1"));
        assertEquals(false, reports(check(protocol(1)), "A007-1"));
    }
}
