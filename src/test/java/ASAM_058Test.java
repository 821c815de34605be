/*
 * Tests rule A058-1, which flags a reference to a DIAG-COMM that cannot be reached from the layer
 * holding it. The cases come from three places: a COMM-RELATION in an ECU variant inheriting from
 * BV, the IDENT-DESCs of ECU-MEM-CONNECTORs in a FLASH, and the ACCESS-LEVELs of a base variant.
 * BASES supplies BV with service DS1, named DS, and B2 with service X1, named X. X therefore
 * exists in the documents but lies outside BV's line.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_058Test {

    /** Base variant BV with DIAG-SERVICE DS1, and base variant B2 with DIAG-SERVICE X1. */
    private static final String BASES = odx("<DIAG-LAYER-CONTAINER ID='C1'><SHORT-NAME>C1</SHORT-NAME><BASE-VARIANTS>"
            + "<BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='DS1'><SHORT-NAME>DS"
            + "</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS></BASE-VARIANT><BASE-VARIANT ID='B2'><SHORT-NAME>B2</SHORT-NAME>"
            + "<DIAG-COMMS><DIAG-SERVICE ID='X1'><SHORT-NAME>X</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS></BASE-VARIANT>"
            + "</BASE-VARIANTS></DIAG-LAYER-CONTAINER>");

    /** An ECU variant in another file, inheriting from BV, with a COMM-RELATION holding the reference. */
    private static List<String> relation(String ref) throws Exception {
        // BASES is checked together with the variant so that the DOCREF='C1' references can
        // resolve across the two documents.
        return check(BASES, odx("<DIAG-LAYER-CONTAINER ID='C2'><SHORT-NAME>C2</SHORT-NAME><ECU-VARIANTS><ECU-VARIANT ID='EV'>"
                + "<SHORT-NAME>EV</SHORT-NAME><DIAG-VARIABLES><DIAG-VARIABLE ID='V'><SHORT-NAME>V</SHORT-NAME><COMM-RELATIONS>"
                + "<COMM-RELATION><RELATION-TYPE>READ</RELATION-TYPE>" + ref + "</COMM-RELATION></COMM-RELATIONS>"
                + "</DIAG-VARIABLE></DIAG-VARIABLES><PARENT-REFS><PARENT-REF ID-REF='BV' DOCREF='C1' DOCTYPE='CONTAINER'/>"
                + "</PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void diagCommOutsideTheHierarchyIsReported() throws Exception {
        // X is found only in B2, which EV does not inherit from, so it must be reported whether it
        // is named by short name or by ID.
        assertTrue(reports(relation("<DIAG-COMM-SNREF SHORT-NAME='X'/>"), "A058-1"));
        assertTrue(reports(relation("<DIAG-COMM-REF ID-REF='X1' DOCREF='C1' DOCTYPE='CONTAINER'/>"), "A058-1"));
        assertFalse(reports(relation("<DIAG-COMM-SNREF SHORT-NAME='DS'/>"), "A058-1"));
        assertFalse(reports(relation("<DIAG-COMM-REF ID-REF='DS1' DOCREF='C1' DOCTYPE='CONTAINER'/>"), "A058-1"));
    }

    /** An ECU-MEM-CONNECTOR with an IDENT-DESC naming the DIAG-COMM given, and the LAYER-REFS given. */
    private static String connector(String id, String diagComm, String layerRefs) {
        // The IDENT-IF and OUT-PARAM-IF names are fixed; only the DIAG-COMM and the layer refs
        // vary between connectors.
        return "<ECU-MEM-CONNECTOR ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><IDENT-DESCS><IDENT-DESC><DIAG-COMM-SNREF "
                + "SHORT-NAME='" + diagComm + "'/><IDENT-IF-SNREF SHORT-NAME='I'/><OUT-PARAM-IF-SNREF SHORT-NAME='O'/></IDENT-DESC>"
                + "</IDENT-DESCS>" + layerRefs + "</ECU-MEM-CONNECTOR>";
    }

    @Test
    public void connectorWithoutLayerRefsIsNotJudgedByThePreviousOne() throws Exception {
        List<String> out = check(BASES, odx("<FLASH ID='F'><SHORT-NAME>F</SHORT-NAME><ECU-MEM-CONNECTORS>"
                + connector("E1", "X", "<LAYER-REFS><LAYER-REF ID-REF='BV' DOCREF='C1' DOCTYPE='CONTAINER'/></LAYER-REFS>")
                + "\n" + connector("E2", "DS", "") + "</ECU-MEM-CONNECTORS></FLASH>"));
        assertEquals(out.toString(), 1, out.stream().filter(l -> l.contains(":3: ERROR A058-1 ")).count());
        assertEquals(out.toString(), 1, out.stream().filter(l -> l.contains(" A058-1 ")).count());
    }

    @Test
    public void accessLevelNamingNoDiagCommIsReported() throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='BV'>"
                + "<SHORT-NAME>BV</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='DS1'><SHORT-NAME>EcuReset</SHORT-NAME></DIAG-SERVICE>"
                + "</DIAG-COMMS><ACCESS-LEVELS><ACCESS-LEVEL ID='A1'><SHORT-NAME>A1</SHORT-NAME><DIAG-COMM-SNREF SHORT-NAME="
                + "'EcuReset'/></ACCESS-LEVEL>\n<ACCESS-LEVEL ID='A2'><SHORT-NAME>A2</SHORT-NAME><DIAG-COMM-SNREF SHORT-NAME="
                + "'None'/></ACCESS-LEVEL></ACCESS-LEVELS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
        assertEquals(out.toString(), 1, out.stream().filter(l -> l.contains(":4: ERROR A058-1 ")).count());
        assertEquals(out.toString(), 1, out.stream().filter(l -> l.contains(" A058-1 ")).count());
    }
}
