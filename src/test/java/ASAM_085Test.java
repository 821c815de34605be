/*
 * Checks that a table's KEY-DOP-REF must point at a DATA-OBJECT-PROP. The layer holds both DOP D
 * and structure S, and only the reference target changes between the failing and the passing case.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_085Test {

    private static String table(String keyDop) {
        // Both possible targets carry IDs in the same base variant, so the reference resolves in
        // either case. The outcome then depends only on the kind of element it reaches.
        return odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'>"
                + "<SHORT-NAME>D</SHORT-NAME></DATA-OBJECT-PROP></DATA-OBJECT-PROPS><STRUCTURES><STRUCTURE ID='S'>"
                + "<SHORT-NAME>S</SHORT-NAME></STRUCTURE></STRUCTURES><TABLES><TABLE ID='T'><SHORT-NAME>T</SHORT-NAME>"
                + "<KEY-DOP-REF ID-REF='" + keyDop + "'/></TABLE></TABLES></DIAG-DATA-DICTIONARY-SPEC>"
                + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void keyDopOtherThanDataObjectPropIsReported() throws Exception {
        List<String> out = check(table("S"));
        assertTrue(out.toString(), reports(out, "A085-1"));
        out = check(table("D"));
        assertFalse(out.toString(), reports(out, "A085-1"));
    }
}
