/*
 * Tests the A051 messages on the byte layout of request params. coded and value build CODED-CONST
 * and VALUE params at a given byte position. reported places such params in request R of base
 * variant BV, which inherits from protocol PR in another file, and the DOPs, structures and table
 * they name are defined in PR.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ASAM_051Test {

    /**
     * The coded type is a STANDARD-LENGTH-TYPE, so bits fixes the param's length: coded("SID", 0,
     * 8) covers byte 0 alone, and coded("A", 0, 16) covers bytes 0 and 1.
     */
    private static String coded(String name, int pos, int bits) {
        return "<PARAM xsi:type='CODED-CONST'><SHORT-NAME>" + name + "</SHORT-NAME><BYTE-POSITION>" + pos + "</BYTE-POSITION>"
                + "<CODED-VALUE>1</CODED-VALUE><DIAG-CODED-TYPE xsi:type='STANDARD-LENGTH-TYPE' BASE-DATA-TYPE='A_UINT32'>"
                + "<BIT-LENGTH>" + bits + "</BIT-LENGTH></DIAG-CODED-TYPE></PARAM>";
    }

    /**
     * The param has no length of its own; it takes it from the DOP named by DOP-SNREF, such as D16
     * or DV.
     */
    private static String value(String name, int pos, String dop) {
        return "<PARAM xsi:type='VALUE'><SHORT-NAME>" + name + "</SHORT-NAME><BYTE-POSITION>" + pos + "</BYTE-POSITION>"
                + "<DOP-SNREF SHORT-NAME='" + dop + "'/></PARAM>";
    }

    /**
     * The strings built by coded and value do not declare xsi, so every container that holds them
     * includes this declaration.
     */
    private static final String XSI = "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'";

    /** Protocol PR with the DOPs D16 (16 bit) and DV (variable), cyclic structure S and table T of rows over SA (full) and SB (gap). */
    private static final String PROTOCOL = odx("<DIAG-LAYER-CONTAINER ID='C1' " + XSI + "><SHORT-NAME>C1</SHORT-NAME><PROTOCOLS>"
            + "<PROTOCOL ID='PR'><SHORT-NAME>PR</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
            + "<DATA-OBJECT-PROP ID='D16'><SHORT-NAME>D16</SHORT-NAME><DIAG-CODED-TYPE xsi:type='STANDARD-LENGTH-TYPE' "
            + "BASE-DATA-TYPE='A_UINT32'><BIT-LENGTH>16</BIT-LENGTH></DIAG-CODED-TYPE></DATA-OBJECT-PROP>"
            + "<DATA-OBJECT-PROP ID='DV'><SHORT-NAME>DV</SHORT-NAME><DIAG-CODED-TYPE xsi:type='MIN-MAX-LENGTH-TYPE' "
            + "BASE-DATA-TYPE='A_BYTEFIELD' TERMINATION='END-OF-PDU'><MIN-LENGTH>1</MIN-LENGTH></DIAG-CODED-TYPE></DATA-OBJECT-PROP>"
            + "</DATA-OBJECT-PROPS><STRUCTURES><STRUCTURE ID='S'><SHORT-NAME>S</SHORT-NAME><PARAMS>" + value("P", 0, "S")
            + "</PARAMS></STRUCTURE><STRUCTURE ID='SA'><SHORT-NAME>SA</SHORT-NAME><PARAMS>" + coded("A", 0, 16)
            + "</PARAMS></STRUCTURE><STRUCTURE ID='SB'><SHORT-NAME>SB</SHORT-NAME><PARAMS>" + coded("B", 1, 8)
            + "</PARAMS></STRUCTURE></STRUCTURES><TABLES><TABLE ID='T'><SHORT-NAME>T</SHORT-NAME>"
            + "<TABLE-ROW ID='RA'><SHORT-NAME>RA</SHORT-NAME><KEY>1</KEY><STRUCTURE-REF ID-REF='SA'/></TABLE-ROW>"
            + "<TABLE-ROW ID='RB'><SHORT-NAME>RB</SHORT-NAME><KEY>2</KEY><STRUCTURE-REF ID-REF='SB'/></TABLE-ROW>"
            + "</TABLE></TABLES></DIAG-DATA-DICTIONARY-SPEC></PROTOCOL></PROTOCOLS></DIAG-LAYER-CONTAINER>");

    /** Whether a request of a base variant inheriting from PR, in another file, with these params gets the message id. */
    private static boolean reported(String id, String params) throws Exception {
        return reports(check(PROTOCOL, odx("<DIAG-LAYER-CONTAINER ID='C2' " + XSI + "><SHORT-NAME>C2</SHORT-NAME><BASE-VARIANTS>"
                + "<BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><REQUESTS><REQUEST ID='R'><SHORT-NAME>R</SHORT-NAME><PARAMS>"
                + params + "</PARAMS></REQUEST></REQUESTS><PARENT-REFS><PARENT-REF ID-REF='PR' DOCREF='C1' DOCTYPE='CONTAINER'/>"
                + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>")), id);
    }

    @Test
    public void gapsOverlapsAndFixedPositionBehindVariableLengthAreReported() throws Exception {
        // SID fills byte 0 and V starts at byte 2, which leaves byte 1 empty: a gap, A051-2.
        assertTrue(reported("A051-2", coded("SID", 0, 8) + value("V", 2, "D16")));
        // V at byte 0 lies on top of SID: an overlap, A051-1.
        assertTrue(reported("A051-1", coded("SID", 0, 8) + value("V", 0, "D16")));
        // V at byte 1 uses DV, whose length runs to the end of the PDU, so W at fixed byte 3 sits
        // behind a variable length: A051-3.
        assertTrue(reported("A051-3", coded("SID", 0, 8) + value("V", 1, "DV") + coded("W", 3, 8)));
        // SID on byte 0 and the 16-bit V on bytes 1 and 2 leave neither a gap nor an overlap.
        String clean = coded("SID", 0, 8) + value("V", 1, "D16");
        assertFalse(reported("A051-1", clean) || reported("A051-2", clean));
    }

    @Test
    public void notAllowedCyclicAndTableRowGapAreReported() throws Exception {
        assertTrue(reported("A051-6", coded("SID", 0, 8) + "<PARAM xsi:type='DYNAMIC'><SHORT-NAME>D</SHORT-NAME></PARAM>"));
        // V uses structure S, whose only param links back to S itself, so this is the cyclic case
        // for A051-5.
        assertTrue(reported("A051-5", value("V", 0, "S")));
        // TS picks rows of table T through key TK. Row RB points at SB, whose 8-bit param starts
        // at byte 1 and leaves byte 0 empty, which must give A051-4.
        assertTrue(reported("A051-4", "<PARAM xsi:type='TABLE-KEY' ID='TK'><SHORT-NAME>TK</SHORT-NAME><BYTE-POSITION>0"
                + "</BYTE-POSITION><TABLE-REF ID-REF='T' DOCREF='C1' DOCTYPE='CONTAINER'/></PARAM><PARAM xsi:type='TABLE-STRUCT'>"
                + "<SHORT-NAME>TS</SHORT-NAME><BYTE-POSITION>1</BYTE-POSITION><TABLE-KEY-REF ID-REF='TK'/></PARAM>"));
    }
}
