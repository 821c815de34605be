/*
 * Checks rule A119-1: tables selected by the same dynamic-definition mode must not offer rows with
 * the same semantic and key. Table T1 has semantic S and row R1 with key 1, and table T2 reuses R1
 * through a row reference. ECU variant E selects both tables, T1 by short name and T2 by ID.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_119Test {

    /**
     * Only T2's SEMANTIC varies. The xsi namespace is declared on the parent reference alone,
     * because that is the only element here that uses xsi:type.
     */
    private static List<String> run(String semantic2) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><TABLES><TABLE ID='T1' SEMANTIC='S'><SHORT-NAME>T1</SHORT-NAME>"
                + "<TABLE-ROW ID='R1'><SHORT-NAME>R1</SHORT-NAME><KEY>1</KEY><STRUCTURE-REF ID-REF='X'/></TABLE-ROW></TABLE>"
                + "<TABLE ID='T2' SEMANTIC='" + semantic2 + "'><SHORT-NAME>T2</SHORT-NAME><TABLE-ROW-REF ID-REF='R1'/></TABLE>"
                + "</TABLES></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS><ECU-VARIANTS><ECU-VARIANT ID='E'>"
                + "<SHORT-NAME>E</SHORT-NAME><DYN-DEFINED-SPEC><DYN-ID-DEF-MODE-INFOS><DYN-ID-DEF-MODE-INFO><DEF-MODE>M</DEF-MODE>"
                + "<CLEAR-DYN-DEF-MESSAGE-SNREF SHORT-NAME='A'/><READ-DYN-DEF-MESSAGE-SNREF SHORT-NAME='A'/>"
                + "<DYN-DEF-MESSAGE-SNREF SHORT-NAME='A'/><SELECTION-TABLE-REFS><SELECTION-TABLE-SNREF SHORT-NAME='T1'/>"
                + "<SELECTION-TABLE-REF ID-REF='T2'/></SELECTION-TABLE-REFS></DYN-ID-DEF-MODE-INFO></DYN-ID-DEF-MODE-INFOS>"
                + "</DYN-DEFINED-SPEC><PARENT-REFS><PARENT-REF xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
                + " xsi:type='BASE-VARIANT-REF' ID-REF='B'/></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void sameSemanticAndKeyInTwoReferencedTablesIsReported() throws Exception {
        // Both tables have semantic S and share key 1 through R1, so this must be reported.
        List<String> out = run("S");
        assertTrue(out.toString(), reports(out, "A119-1"));
        // With a different semantic, the shared key alone must not be a finding.
        out = run("OTHER");
        assertFalse(out.toString(), reports(out, "A119-1"));
    }
}
