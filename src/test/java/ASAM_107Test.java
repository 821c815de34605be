/*
 * Checks rule A107-1, a datablock referenced twice in one flash session, by building a single
 * session whose DATABLOCK-REFS text is supplied by the caller.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_107Test {

    private static String flash(String refs) {
        return odx("<FLASH ID='F'><SHORT-NAME>F</SHORT-NAME><ECU-MEMS><ECU-MEM ID='E'><SHORT-NAME>E</SHORT-NAME><MEM>"
                + "<SESSIONS><SESSION ID='S'><SHORT-NAME>S</SHORT-NAME><DATABLOCK-REFS>" + refs
                + "</DATABLOCK-REFS></SESSION></SESSIONS><DATABLOCKS/></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void sameDatablockTwiceInASession() throws Exception {
        // The same ID-REF appears once locally and once with DOCREF/DOCTYPE pointing at another
        // document. This pair is present in both cases, and the negative case shows that it does
        // not trigger the rule by itself; only the doubled D2 does.
        String localAndOther = "<DATABLOCK-REF ID-REF='DB'/><DATABLOCK-REF ID-REF='DB' DOCREF='X' DOCTYPE='FLASH'/>";
        List<String> out = check(flash(localAndOther + "<DATABLOCK-REF ID-REF='D2'/><DATABLOCK-REF ID-REF='D2'/>"));
        assertTrue(out.toString(), reports(out, "A107-1"));
        out = check(flash(localAndOther + "<DATABLOCK-REF ID-REF='D2'/>"));
        assertFalse(out.toString(), reports(out, "A107-1"));
    }
}
