/*
 * Tests rule A134 on the out-parameters that variant identification matches. A134-1 reports a
 * matched parameter that lies inside a field. A134-2 reports one whose own DOP is complex, such as
 * field F or a structure. Matching comes from three sources here: the ECU-VARIANT-PATTERN of the
 * ECU variant, the IDENT-DESC of a flash ECU-MEM-CONNECTOR, and the MATCHING-COMPONENTs of an
 * ECU-PROXY that point at multiple ECU jobs. Each case checks which finding the chosen parameter
 * brings.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_134Test {

    /** DOPs lie in the parent BV; the ECU-VARIANT's response names them by DOP-SNREF. */
    private static String layers(String matched) {
        // The matched name goes into the one MATCHING-PARAMETER, after the SNREF to service S. It
        // is then looked up among the parameters of S's positive response RS, including those
        // nested in F's structure.
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC>"
                + "<DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME></DATA-OBJECT-PROP></DATA-OBJECT-PROPS>"
                + "<STRUCTURES><STRUCTURE ID='ST'><SHORT-NAME>ST</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>X</SHORT-NAME></PARAM></PARAMS></STRUCTURE></STRUCTURES>"
                + "<END-OF-PDU-FIELDS><END-OF-PDU-FIELD ID='F'><SHORT-NAME>F</SHORT-NAME><BASIC-STRUCTURE-REF ID-REF='ST'/></END-OF-PDU-FIELD></END-OF-PDU-FIELDS>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS><ECU-VARIANTS><ECU-VARIANT ID='EV'><SHORT-NAME>EV</SHORT-NAME>"
                + "<DIAG-COMMS><DIAG-SERVICE ID='S'><SHORT-NAME>S</SHORT-NAME><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='RS'/></POS-RESPONSE-REFS></DIAG-SERVICE></DIAG-COMMS>"
                + "<POS-RESPONSES><POS-RESPONSE ID='RS'><SHORT-NAME>RS</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>O</SHORT-NAME><DOP-SNREF SHORT-NAME='F'/></PARAM>"
                + "<PARAM xsi:type='VALUE'><SHORT-NAME>P</SHORT-NAME><DOP-SNREF SHORT-NAME='D'/></PARAM></PARAMS></POS-RESPONSE></POS-RESPONSES>"
                + "<ECU-VARIANT-PATTERNS><ECU-VARIANT-PATTERN><MATCHING-PARAMETERS><MATCHING-PARAMETER><EXPECTED-VALUE>1</EXPECTED-VALUE>"
                + "<DIAG-COMM-SNREF SHORT-NAME='S'/><OUT-PARAM-IF-SNREF SHORT-NAME='" + matched + "'/></MATCHING-PARAMETER></MATCHING-PARAMETERS></ECU-VARIANT-PATTERN></ECU-VARIANT-PATTERNS>"
                + "<PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='BV'/></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    /**
     * The flash document's IDENT-DESC names out-parameter X of service S. Its LAYER-REF with
     * DOCREF EV points into the ECU variant of the other document, so this source can only be
     * checked when both documents are in one run.
     */
    private static final String FLASH = odx("<FLASH ID='FL'><SHORT-NAME>FL</SHORT-NAME><ECU-MEM-CONNECTORS><ECU-MEM-CONNECTOR ID='EMC'><SHORT-NAME>EMC</SHORT-NAME>"
            + "<IDENT-DESCS><IDENT-DESC><DIAG-COMM-SNREF SHORT-NAME='S'/><IDENT-IF-SNREF SHORT-NAME='I'/><OUT-PARAM-IF-SNREF SHORT-NAME='X'/></IDENT-DESC></IDENT-DESCS>"
            + "<ECU-MEM-REF ID-REF='M'/><LAYER-REFS><LAYER-REF ID-REF='EV' DOCREF='EV' DOCTYPE='LAYER'/></LAYER-REFS></ECU-MEM-CONNECTOR></ECU-MEM-CONNECTORS></FLASH>");

    @Test
    public void matchedParameterInFieldOrWithComplexDopIsReported() throws Exception {
        // X lies in structure ST behind field F, so A134-1 is expected.
        List<String> out = check(layers("X"));
        assertTrue(out.toString(), reports(out, "A134-1"));
        // O itself has field F as its DOP, which makes its DOP complex, so A134-2 is expected.
        out = check(layers("O"));
        assertTrue(out.toString(), reports(out, "A134-2"));
        // P has the plain DOP D, so the pattern raises neither finding.
        out = check(layers("P"));
        assertFalse(out.toString(), reports(out, "A134-1") || reports(out, "A134-2"));
        // The pattern still names P, but FLASH's IDENT-DESC names X through the connector's layer
        // ref. A134-1 therefore comes from the flash document.
        out = check(layers("P"), FLASH);
        assertTrue(out.toString(), reports(out, "A134-1"));
    }

    @Test
    public void multipleEcuJobWithoutOutputParamsIsPassedOver() throws Exception {
        // Job MJ has no OUTPUT-PARAMS. Job MK has output Y, whose DOP is structure ST of the same
        // spec.
        List<String> out = check(odx("<MULTIPLE-ECU-JOB-SPEC ID='MS'><SHORT-NAME>MS</SHORT-NAME><MULTIPLE-ECU-JOBS>"
                + "<MULTIPLE-ECU-JOB ID='MJ'><SHORT-NAME>MJ</SHORT-NAME><PROG-CODES/></MULTIPLE-ECU-JOB><MULTIPLE-ECU-JOB ID='MK'><SHORT-NAME>MK</SHORT-NAME>"
                + "<PROG-CODES/><OUTPUT-PARAMS><OUTPUT-PARAM ID='OY'><SHORT-NAME>Y</SHORT-NAME><DOP-BASE-REF ID-REF='ST'/></OUTPUT-PARAM></OUTPUT-PARAMS>"
                + "</MULTIPLE-ECU-JOB></MULTIPLE-ECU-JOBS><DIAG-DATA-DICTIONARY-SPEC><STRUCTURES><STRUCTURE ID='ST'><SHORT-NAME>ST</SHORT-NAME><PARAMS/>"
                + "</STRUCTURE></STRUCTURES></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"),
                odx("<VEHICLE-INFO-SPEC ID='V'><SHORT-NAME>V</SHORT-NAME><INFO-COMPONENTS><INFO-COMPONENT xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
                + " xsi:type='ECU-PROXY' ID='IC'><SHORT-NAME>IC</SHORT-NAME><MATCHING-COMPONENTS><MATCHING-COMPONENT><EXPECTED-VALUE>1</EXPECTED-VALUE>"
                + "<OUT-PARAM-IF-SNREF SHORT-NAME='X'/><MULTIPLE-ECU-JOB-REF ID-REF='MJ' DOCREF='MS' DOCTYPE='MULTIPLE-ECU-JOB-SPEC'/></MATCHING-COMPONENT>"
                + "<MATCHING-COMPONENT><EXPECTED-VALUE>1</EXPECTED-VALUE><OUT-PARAM-IF-SNREF SHORT-NAME='Y'/>"
                + "<MULTIPLE-ECU-JOB-REF ID-REF='MK' DOCREF='MS' DOCTYPE='MULTIPLE-ECU-JOB-SPEC'/></MATCHING-COMPONENT>"
                + "</MATCHING-COMPONENTS></INFO-COMPONENT></INFO-COMPONENTS><VEHICLE-INFORMATIONS/></VEHICLE-INFO-SPEC>"));
        // The component for MJ has no output to look up X in, so the rule must move on instead of
        // stopping. MK's output Y then gives A134-2, because its DOP is structure ST.
        assertTrue(out.toString(), reports(out, "A134-2"));
    }
}
