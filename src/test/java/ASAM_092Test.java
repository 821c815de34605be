/*
 * Checks that a SESSION-DESC referring to two FLASH-CLASSes with the same short name is reported
 * as A092-1, while different names pass. The classes and the SESSION-DESC share one
 * ECU-MEM-CONNECTOR. The IDs F1 and F2 stay distinct, so only the resolved short names can
 * collide.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_092Test {

    /** A SESSION-DESC referring to FLASH-CLASSes F1 and F2, whose short names are given. */
    private static List<String> sessionDesc(String name1, String name2) throws Exception {
        return check(odx("<FLASH ID='F'><SHORT-NAME>F</SHORT-NAME><ECU-MEM-CONNECTORS><ECU-MEM-CONNECTOR ID='E'>"
                + "<SHORT-NAME>E</SHORT-NAME><FLASH-CLASSS><FLASH-CLASS ID='F1'><SHORT-NAME>" + name1 + "</SHORT-NAME>"
                + "</FLASH-CLASS><FLASH-CLASS ID='F2'><SHORT-NAME>" + name2 + "</SHORT-NAME></FLASH-CLASS></FLASH-CLASSS>"
                + "<SESSION-DESCS><SESSION-DESC><SHORT-NAME>D</SHORT-NAME><FLASH-CLASS-REFS><FLASH-CLASS-REF ID-REF='F1'/>"
                + "<FLASH-CLASS-REF ID-REF='F2'/></FLASH-CLASS-REFS></SESSION-DESC></SESSION-DESCS>"
                + "</ECU-MEM-CONNECTOR></ECU-MEM-CONNECTORS></FLASH>"));
    }

    @Test
    public void flashClassNameReferencedTwiceIsReported() throws Exception {
        List<String> out = sessionDesc("A", "A");
        assertTrue(out.toString(), reports(out, "A092-1"));
        out = sessionDesc("A", "B");
        assertFalse(out.toString(), reports(out, "A092-1"));
    }
}
