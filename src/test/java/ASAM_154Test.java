/*
 * Tests rule A154: a constant or default value given for a TEXTTABLE DOP must be one of its texts.
 * The layers cases let a request and a structure inherited from a parent name the DOP by SNREF,
 * and the comparam case refers to it by ID within a COMPARAM-SPEC.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ASAM_154Test {

    /**
     * The one text of this TEXTTABLE is "On", so every other value, including "on", should be
     * reported.
     */
    private static final String TEXTTABLE = "<DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME><COMPU-METHOD><CATEGORY>TEXTTABLE</CATEGORY>"
            + "<COMPU-INTERNAL-TO-PHYS><COMPU-SCALES><COMPU-SCALE><COMPU-CONST><VT>On</VT></COMPU-CONST></COMPU-SCALE></COMPU-SCALES></COMPU-INTERNAL-TO-PHYS>"
            + "</COMPU-METHOD></DATA-OBJECT-PROP></DATA-OBJECT-PROPS>";

    /**
     * Counts the lines that carry A154-1 instead of only testing for one, so a case can show how
     * many values were reported.
     */
    private static long findings(String text) throws Exception {
        List<String> out = check(text);
        return out.stream().filter(l -> l.contains(" A154-1 ")).count();
    }

    /** The request of EV holds a PHYS-CONST and a structure from the parent BV whose VALUE has a default. */
    private static String layers(String constant, String defaultValue) {
        // Both D and ST are defined only in BV. EV's request reaches them by SNREF through its
        // PARENT-REF, so a finding from the structure's default shows that the check follows both
        // the structure and the inheritance.
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC>" + TEXTTABLE
                + "<STRUCTURES><STRUCTURE ID='ST'><SHORT-NAME>ST</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>V</SHORT-NAME>"
                + "<PHYSICAL-DEFAULT-VALUE>" + defaultValue + "</PHYSICAL-DEFAULT-VALUE><DOP-SNREF SHORT-NAME='D'/></PARAM></PARAMS></STRUCTURE></STRUCTURES>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS><ECU-VARIANTS><ECU-VARIANT ID='EV'><SHORT-NAME>EV</SHORT-NAME>"
                + "<REQUESTS><REQUEST ID='RQ'><SHORT-NAME>RQ</SHORT-NAME><PARAMS><PARAM xsi:type='PHYS-CONST'><SHORT-NAME>K</SHORT-NAME>"
                + "<PHYS-CONSTANT-VALUE>" + constant + "</PHYS-CONSTANT-VALUE><DOP-SNREF SHORT-NAME='D'/></PARAM>"
                + "<PARAM xsi:type='VALUE'><SHORT-NAME>S</SHORT-NAME><DOP-SNREF SHORT-NAME='ST'/></PARAM></PARAMS></REQUEST></REQUESTS>"
                + "<PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='BV'/></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    /**
     * The COMPARAM refers to D by ID-REF, and D sits in the same COMPARAM-SPEC after the
     * COMPARAMS.
     */
    private static String comparam(String defaultValue) {
        return odx("<COMPARAM-SPEC ID='CS'><SHORT-NAME>CS</SHORT-NAME><COMPARAMS><COMPARAM ID='CP' CPTYPE='STANDARD' PARAM-CLASS='TIMING'><SHORT-NAME>CP</SHORT-NAME>"
                + "<PHYSICAL-DEFAULT-VALUE>" + defaultValue + "</PHYSICAL-DEFAULT-VALUE><DATA-OBJECT-PROP-REF ID-REF='D'/></COMPARAM></COMPARAMS>" + TEXTTABLE + "</COMPARAM-SPEC>");
    }

    @Test
    public void valueNotInTexttableIsReported() throws Exception {
        // The constant "on" and the default "Off" each miss "On", giving 2 findings. "on" is
        // reported, so the comparison is case-sensitive.
        assertEquals(2, findings(layers("on", "Off")));
        assertEquals(0, findings(layers("On", "On")));
        assertEquals(1, findings(comparam("on")));
        assertEquals(0, findings(comparam("On")));
    }
}
