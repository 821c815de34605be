import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_133Test {

    /** The FIELD lies in the parent BV and is named by DOP-SNREF from the ECU-VARIANT's request and response. */
    private static String layers(String relation) {
        // The relation fragment goes after the DIAG-COMM-REF to service S, inside the one
        // COMM-RELATION, so each call tests exactly the parameter refs it passes.
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC>"
                + "<STRUCTURES><STRUCTURE ID='ST'><SHORT-NAME>ST</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>X</SHORT-NAME></PARAM></PARAMS></STRUCTURE></STRUCTURES>"
                + "<END-OF-PDU-FIELDS><END-OF-PDU-FIELD ID='F'><SHORT-NAME>F</SHORT-NAME><BASIC-STRUCTURE-REF ID-REF='ST'/></END-OF-PDU-FIELD></END-OF-PDU-FIELDS>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS><ECU-VARIANTS><ECU-VARIANT ID='EV'><SHORT-NAME>EV</SHORT-NAME>"
                + "<DIAG-COMMS><DIAG-SERVICE ID='S'><SHORT-NAME>S</SHORT-NAME><REQUEST-REF ID-REF='RQ'/><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='RS'/></POS-RESPONSE-REFS></DIAG-SERVICE></DIAG-COMMS>"
                + "<REQUESTS><REQUEST ID='RQ'><SHORT-NAME>RQ</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>I</SHORT-NAME><DOP-SNREF SHORT-NAME='F'/></PARAM></PARAMS></REQUEST></REQUESTS>"
                + "<POS-RESPONSES><POS-RESPONSE ID='RS'><SHORT-NAME>RS</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>O</SHORT-NAME><DOP-SNREF SHORT-NAME='F'/></PARAM></PARAMS></POS-RESPONSE></POS-RESPONSES>"
                + "<DIAG-VARIABLES><DIAG-VARIABLE ID='V'><SHORT-NAME>V</SHORT-NAME><COMM-RELATIONS><COMM-RELATION><RELATION-TYPE>R</RELATION-TYPE>"
                + "<DIAG-COMM-REF ID-REF='S'/>" + relation + "</COMM-RELATION></COMM-RELATIONS></DIAG-VARIABLE></DIAG-VARIABLES>"
                + "<PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='BV'/></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void parameterInsideFieldIsReported() throws Exception {
        // X is reached only by going from response parameter O through F into ST, so naming it as
        // out-parameter must be reported.
        List<String> out = check(layers("<OUT-PARAM-IF-SNREF SHORT-NAME='X'/>"));
        assertTrue(out.toString(), reports(out, "A133-1"));
        // The same parameter reached on the input side, through request parameter I, must be
        // reported too.
        out = check(layers("<IN-PARAM-IF-SNREF SHORT-NAME='X'/>"));
        assertTrue(out.toString(), reports(out, "A133-1"));
        out = check(layers("<IN-PARAM-IF-SNREF SHORT-NAME='I'/><OUT-PARAM-IF-SNREF SHORT-NAME='O'/>"));
        assertFalse(out.toString(), reports(out, "A133-1"));
    }
}
