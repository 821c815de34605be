/*
 * Checks rule A114-1: a numeric coded base data type must use a standard-length or a
 * param-length-info coded type. dop builds a layer whose single DOP carries the given base data
 * type and xsi:type on its DIAG-CODED-TYPE.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_114Test {

    private static String dop(String type, String codedType) {
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME><COMPU-METHOD><CATEGORY>IDENTICAL</CATEGORY></COMPU-METHOD>"
                + "<DIAG-CODED-TYPE BASE-DATA-TYPE='" + type + "' xsi:type='" + codedType + "'/>"
                + "<PHYSICAL-TYPE BASE-DATA-TYPE='A_UINT32'/></DATA-OBJECT-PROP></DATA-OBJECT-PROPS>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void numericCodedTypeNeedsStandardOrParamLength() throws Exception {
        List<String> out = check(dop("A_FLOAT64", "MIN-MAX-LENGTH-TYPE"));
        assertTrue(out.toString(), reports(out, "A114-1"));
        // Three documents go into one check call. The unsigned and signed integer cases use the
        // two allowed coded types, and the string case shows that MIN-MAX-LENGTH-TYPE is accepted
        // for data that is not numeric.
        out = check(dop("A_UINT32", "STANDARD-LENGTH-TYPE"), dop("A_INT32", "PARAM-LENGTH-INFO-TYPE"),
                dop("A_ASCIISTRING", "MIN-MAX-LENGTH-TYPE"));
        assertFalse(out.toString(), reports(out, "A114-1"));
    }
}
