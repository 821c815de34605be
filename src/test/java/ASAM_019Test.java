/*
 * Tests rules A019-1 and A019-2 on an ENV-DATA-DESC that a response reaches through a structure,
 * with the data spread over two containers. check019 builds protocol P in container CP, whose
 * response PR holds param dtc and param data. data refers to structure S, and S refers to EDD by
 * short name. Base variant BV in container CB defines EDD with a PARAM-SNREF to the given name,
 * inherits P across containers, and uses PR through its service S1. Both containers go to one
 * check call, since BV's references point into CP.
 */
import static com.tsystems.checker.OdxRun.check;
import static com.tsystems.checker.OdxRun.odx;
import static com.tsystems.checker.OdxRun.reports;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ASAM_019Test {

    /**
     * Namespace declaration shared by both containers so that their xsi:type attributes are bound.
     */
    private static final String XSI = " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'";

    /**
     * A protocol with a response whose structure holds a param naming the ENV-DATA-DESC that the
     * base variant in a second file defines; that one refers to the response param of the given name.
     */
    static List<String> check019(String paramName) throws Exception {
        String protocol = odx("<DIAG-LAYER-CONTAINER ID='CP'" + XSI + "><SHORT-NAME>CP</SHORT-NAME><PROTOCOLS>"
                + "<PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME></DATA-OBJECT-PROP></DATA-OBJECT-PROPS><STRUCTURES>"
                + "<STRUCTURE ID='S'><SHORT-NAME>S</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>inner"
                + "</SHORT-NAME><DOP-SNREF SHORT-NAME='EDD'/></PARAM></PARAMS></STRUCTURE></STRUCTURES>"
                + "</DIAG-DATA-DICTIONARY-SPEC><POS-RESPONSES><POS-RESPONSE ID='PR'><SHORT-NAME>PR</SHORT-NAME><PARAMS>"
                + "<PARAM xsi:type='VALUE'><SHORT-NAME>dtc</SHORT-NAME><DOP-REF ID-REF='D'/></PARAM>"
                + "<PARAM xsi:type='VALUE'><SHORT-NAME>data</SHORT-NAME><DOP-SNREF SHORT-NAME='S'/></PARAM></PARAMS>"
                + "</POS-RESPONSE></POS-RESPONSES><COMPARAM-SPEC-REF ID-REF='CS'/></PROTOCOL></PROTOCOLS>"
                + "</DIAG-LAYER-CONTAINER>");
        String variant = odx("<DIAG-LAYER-CONTAINER ID='CB'" + XSI + "><SHORT-NAME>CB</SHORT-NAME><BASE-VARIANTS>"
                + "<BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><ENV-DATA-DESCS>"
                + "<ENV-DATA-DESC ID='EDD'><SHORT-NAME>EDD</SHORT-NAME><PARAM-SNREF SHORT-NAME='" + paramName + "'/>"
                + "<ENV-DATAS/></ENV-DATA-DESC></ENV-DATA-DESCS></DIAG-DATA-DICTIONARY-SPEC><DIAG-COMMS>"
                + "<DIAG-SERVICE ID='S1'><SHORT-NAME>S1</SHORT-NAME><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='PR'"
                + " DOCREF='CP' DOCTYPE='CONTAINER'/></POS-RESPONSE-REFS></DIAG-SERVICE></DIAG-COMMS><PARENT-REFS>"
                + "<PARENT-REF xsi:type='PROTOCOL-REF' ID-REF='P' DOCREF='CP' DOCTYPE='CONTAINER'/></PARENT-REFS>"
                + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
        return check(protocol, variant);
    }

    @Test
    public void envDataDescReachedThroughAStructureNeedsItsParam() throws Exception {
        // "missing" is not a param of PR, so A019-1 must appear. "dtc" is PR's first param, so
        // neither code may appear.
        List<String> out = check019("missing");
        assertEquals(out.toString(), true, reports(out, "A019-1"));
        out = check019("dtc");
        assertEquals(out.toString(), false, reports(out, "A019-1") || reports(out, "A019-2"));
    }
}
