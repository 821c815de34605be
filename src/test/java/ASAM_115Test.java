/*
 * Checks both parts of rule A115 on a param-length-info coded type. Its LENGTH-KEY-REF must point
 * at a LENGTH-KEY parameter (A115-1), and that key must be in the same PDU as the parameter that
 * uses the length (A115-2). DOP DL takes its length key from keyRef, and the VALUE parameter V
 * that uses DL is placed either in request R1 beside key K or alone in request R2.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_115Test {

    /**
     * V refers to DL by short name, and that reference is what ties V to the length key.
     */
    private static final String VALUE = "<PARAM xsi:type='VALUE'><SHORT-NAME>V</SHORT-NAME><DOP-SNREF SHORT-NAME='DL'/></PARAM>";

    /**
     * keyRef is either DK, which is a DOP, or K, the LENGTH-KEY parameter in R1. When samePdu is
     * true, V goes into R1 beside K; otherwise V goes into R2 and R1 keeps only K.
     */
    private static List<String> run(String keyRef, boolean samePdu) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='DK'><SHORT-NAME>DK</SHORT-NAME><COMPU-METHOD><CATEGORY>IDENTICAL</CATEGORY></COMPU-METHOD>"
                + "<DIAG-CODED-TYPE xsi:type='STANDARD-LENGTH-TYPE' BASE-DATA-TYPE='A_UINT32'><BIT-LENGTH>8</BIT-LENGTH></DIAG-CODED-TYPE>"
                + "<PHYSICAL-TYPE BASE-DATA-TYPE='A_UINT32'/></DATA-OBJECT-PROP><DATA-OBJECT-PROP ID='DL'><SHORT-NAME>DL</SHORT-NAME>"
                + "<COMPU-METHOD><CATEGORY>IDENTICAL</CATEGORY></COMPU-METHOD><DIAG-CODED-TYPE xsi:type='PARAM-LENGTH-INFO-TYPE'"
                + " BASE-DATA-TYPE='A_BYTEFIELD'><LENGTH-KEY-REF ID-REF='" + keyRef + "'/></DIAG-CODED-TYPE><PHYSICAL-TYPE"
                + " BASE-DATA-TYPE='A_BYTEFIELD'/></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT>"
                + "</BASE-VARIANTS><ECU-VARIANTS><ECU-VARIANT ID='E'><SHORT-NAME>E</SHORT-NAME><REQUESTS><REQUEST ID='R1'>"
                + "<SHORT-NAME>R1</SHORT-NAME><PARAMS><PARAM xsi:type='LENGTH-KEY' ID='K'><SHORT-NAME>K</SHORT-NAME>"
                + "<DOP-REF ID-REF='DK'/></PARAM>" + (samePdu ? VALUE : "") + "</PARAMS></REQUEST><REQUEST ID='R2'>"
                + "<SHORT-NAME>R2</SHORT-NAME><PARAMS>" + (samePdu ? "" : VALUE) + "</PARAMS></REQUEST></REQUESTS><PARENT-REFS>"
                + "<PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='B'/></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS>"
                + "</DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void keyRefToNonLengthKeyOrToKeyOfAnotherPduIsReported() throws Exception {
        // DK is a DOP and not a LENGTH-KEY parameter, so the first part must fire.
        List<String> out = run("DK", true);
        assertTrue(out.toString(), reports(out, "A115-1"));
        // K is a real key, but it sits in R1 while V is in R2. Only the second part may fire,
        // which also shows that a key in the wrong PDU is not reported as a wrong target.
        out = run("K", false);
        assertTrue(out.toString(), reports(out, "A115-2") && !reports(out, "A115-1"));
        // With the right target and the same PDU, neither part may fire.
        out = run("K", true);
        assertFalse(out.toString(), reports(out, "A115-1") || reports(out, "A115-2"));
    }
}
