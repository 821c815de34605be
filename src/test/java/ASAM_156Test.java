/*
 * Tests rule A156: the BYTE-SIZE of a structure against the coded lengths of its parameters. The
 * structure lives in EV and its parameter names a DOP of the parent BV, so the check has to look
 * up inherited DOPs.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_156Test {

    /** A structure of EV whose one parameter names a DOP of the parent BV. */
    private static List<String> structure(int byteSize, String dop) throws Exception {
        // D16 codes a fixed 16 bits. DM is a MIN-MAX-LENGTH-TYPE with only a MIN-LENGTH, so its
        // length is not fixed.
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='D16'><SHORT-NAME>D16</SHORT-NAME><DIAG-CODED-TYPE xsi:type='STANDARD-LENGTH-TYPE' BASE-DATA-TYPE='A_UINT32'>"
                + "<BIT-LENGTH>16</BIT-LENGTH></DIAG-CODED-TYPE></DATA-OBJECT-PROP>"
                + "<DATA-OBJECT-PROP ID='DM'><SHORT-NAME>DM</SHORT-NAME><DIAG-CODED-TYPE xsi:type='MIN-MAX-LENGTH-TYPE' BASE-DATA-TYPE='A_BYTEFIELD'>"
                + "<MIN-LENGTH>1</MIN-LENGTH></DIAG-CODED-TYPE></DATA-OBJECT-PROP>"
                + "</DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS><ECU-VARIANTS><ECU-VARIANT ID='EV'><SHORT-NAME>EV</SHORT-NAME>"
                + "<DIAG-DATA-DICTIONARY-SPEC><STRUCTURES><STRUCTURE ID='ST'><SHORT-NAME>ST</SHORT-NAME><BYTE-SIZE>" + byteSize + "</BYTE-SIZE>"
                + "<PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>P</SHORT-NAME><DOP-SNREF SHORT-NAME='" + dop + "'/></PARAM></PARAMS></STRUCTURE></STRUCTURES>"
                + "</DIAG-DATA-DICTIONARY-SPEC><PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='BV'/></PARENT-REFS>"
                + "</ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void byteSizeMustHoldFixedLengthParams() throws Exception {
        // One byte is 8 bits, fewer than the 16 of D16, so A156-1 is reported.
        List<String> out = structure(1, "D16");
        assertTrue(out.toString(), reports(out, "A156-1"));
        // Four bytes would hold the minimum of DM, yet a parameter without a fixed length in a
        // sized structure gives A156-2.
        out = structure(4, "DM");
        assertTrue(out.toString(), reports(out, "A156-2"));
        // Two bytes are exactly 16 bits, so the limit is inclusive and neither id is reported.
        out = structure(2, "D16");
        assertFalse(out.toString(), reports(out, "A156-1") || reports(out, "A156-2"));
    }
}
