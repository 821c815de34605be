/*
 * Tests OdxDataStorage on ODX documents parsed in memory. One test resolves inheritance across two
 * containers: DOCREF links, NOT-INHERITED lists, overriding by short name, and links that lead
 * nowhere. The other walks the parameters of a request into a structure and its DOP, then counts
 * them and sums their bit lengths. Each test builds its storage from all documents at once and
 * asks it for layers, then for an inheritance resolver per layer.
 */
package com.tsystems.odx.V201;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DOPBASE;
import odx201.ODX;
import odx201.ODXDocument;
import odx201.PARAM;
import odx201.REQUEST;

import org.apache.xmlbeans.XmlObject;
import org.junit.Test;

public class OdxDataStorageTest {

    /**
     * Declares the xsi prefix on the root, so the xsi:type attributes in the layer texts parse.
     */
    private static final String XSI = " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'";

    /**
     * Wraps layer content in a container with ID C. The caller supplies the container's
     * SHORT-NAME, which serves as the DOCREF target.
     */
    private static ODX odx(String layers) throws Exception {
        return ODXDocument.Factory.parse("<ODX MODEL-VERSION='2.0.1'" + XSI + "><DIAG-LAYER-CONTAINER ID='C'>"
                + layers + "</DIAG-LAYER-CONTAINER></ODX>").getODX();
    }

    private static String service(String name) {
        return "<DIAG-SERVICE ID='" + name + "'><SHORT-NAME>" + name + "</SHORT-NAME></DIAG-SERVICE>";
    }

    /**
     * Joins short name and ID, so an overriding service such as A@A2 can be told from the
     * inherited A@A.
     */
    private static List<String> names(DIAGCOMM[] comms) {
        List<String> names = new ArrayList<>();
        for (DIAGCOMM c : comms) {
            names.add(c.getSHORTNAME() + "@" + c.getID());
        }
        return names;
    }

    @Test
    public void inheritsFromTwoParentsInOtherFileLessNotInheritedWithOwnOverriding() throws Exception {
        // Container CP holds protocol P with services A and B, and shared data E with service C.
        ODX parents = odx("<SHORT-NAME>CP</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME><DIAG-COMMS>"
                + service("A") + service("B") + "</DIAG-COMMS></PROTOCOL></PROTOCOLS>"
                + "<ECU-SHARED-DATAS><ECU-SHARED-DATA ID='E'><SHORT-NAME>E</SHORT-NAME><DIAG-COMMS>" + service("C")
                + "</DIAG-COMMS></ECU-SHARED-DATA></ECU-SHARED-DATAS>");
        // BV in the other container CB links to P and E through DOCREF CP. It defines its own A
        // with ID A2 and excludes B from P.
        ODX child = odx("<SHORT-NAME>CB</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME>"
                + "<DIAG-COMMS><DIAG-SERVICE ID='A2'><SHORT-NAME>A</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS><PARENT-REFS>"
                + "<PARENT-REF xsi:type='PROTOCOL-REF' ID-REF='P' DOCREF='CP' DOCTYPE='CONTAINER'><NOT-INHERITED-DIAG-COMMS>"
                + "<NOT-INHERITED-DIAG-COMM><DIAG-COMM-SNREF SHORT-NAME='B'/></NOT-INHERITED-DIAG-COMM>"
                + "</NOT-INHERITED-DIAG-COMMS></PARENT-REF>"
                + "<PARENT-REF xsi:type='ECU-SHARED-DATA-REF' ID-REF='E' DOCREF='CP' DOCTYPE='CONTAINER'/>"
                + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS>");
        // Both documents go into one storage, so the DOCREF to CP can be resolved.
        OdxDataStorage storage = new OdxDataStorage(new ODX[] {parents, child});
        DIAGLAYER bv = storage.getDiagLayers(child)[0];
        IF_InheritanceResolver ir = storage.getInheritanceResolver(bv);
        // The own A2 takes the place of the inherited A, B is dropped, and C comes from E.
        assertEquals("[A@A2, C@C]", names(ir.getDiagComms()).toString());
        assertNull(ir.getDiagComm("B"));
        // The exclusion applies only to BV: P itself still lists B as its second service.
        assertEquals("[B@B]", names(storage.getInheritanceResolver(storage.getDiagLayerByShortname("P"))
                .getDiagComms()).subList(1, 2).toString());
        // BV, P and E make three involved layers.
        assertEquals(3, ir.getInvolvedLayers().size());
        assertSame(bv, ir.getBaseVariant());
        assertSame(bv, storage.getContainingLayer(ir.getDiagComm("A")));
        // The parents come in the order of the PARENT-REFs.
        assertEquals("[P, E]", java.util.Arrays.toString(
                java.util.Arrays.stream(storage.getDiagLayersByParentHierarchy(bv)).map(DIAGLAYER::getSHORTNAME).toArray()));
        // a link without DOCREF stays in its own container; an unknown ID leads nowhere
        XmlObject[] refs = bv.selectPath("$this/PARENT-REFS/PARENT-REF");
        // Without a DOCREF, P is looked for in CB, which has no such ID. The second link now names
        // an ID that is defined nowhere.
        refs[0].newCursor().removeAttribute(QNames.DOCREF);
        refs[1].newCursor().setAttributeText(QNames.ID_REF, "nowhere");
        assertNull(storage.getElementByID(refs[0]));
        assertNull(storage.getElementByID(refs[1]));
    }

    @Test
    public void paramsOfStructuresAreReachedAndCounted() throws Exception {
        // An 8-bit coded type, used by both the CODED-CONST and the DOP D.
        String coded = "<DIAG-CODED-TYPE xsi:type='STANDARD-LENGTH-TYPE' BASE-DATA-TYPE='A_UINT32'><BIT-LENGTH>8</BIT-LENGTH>"
                + "</DIAG-CODED-TYPE>";
        // Request R holds the CODED-CONST sid and a VALUE param outer that names structure S by
        // SNREF. S holds param inner, which refers to D.
        ODX doc = odx("<SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME>"
                + "<DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME>"
                + coded + "</DATA-OBJECT-PROP></DATA-OBJECT-PROPS><STRUCTURES><STRUCTURE ID='S'><SHORT-NAME>S</SHORT-NAME>"
                + "<PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>inner</SHORT-NAME><DOP-REF ID-REF='D'/></PARAM></PARAMS>"
                + "</STRUCTURE></STRUCTURES></DIAG-DATA-DICTIONARY-SPEC><REQUESTS><REQUEST ID='R'><SHORT-NAME>R</SHORT-NAME>"
                + "<PARAMS><PARAM xsi:type='CODED-CONST'><SHORT-NAME>sid</SHORT-NAME><CODED-VALUE>1</CODED-VALUE>" + coded
                + "</PARAM><PARAM xsi:type='VALUE'><SHORT-NAME>outer</SHORT-NAME><DOP-SNREF SHORT-NAME='S'/></PARAM>"
                + "</PARAMS></REQUEST></REQUESTS></PROTOCOL></PROTOCOLS>");
        OdxDataStorage storage = new OdxDataStorage(new ODX[] {doc});
        DIAGLAYER p = storage.getDiagLayers(doc)[0];
        IF_InheritanceResolver ir = storage.getInheritanceResolver(p);
        REQUEST req = p.getREQUESTS().getREQUESTArray(0);
        // Collects the visited names in order. It is final so the anonymous callback can add to
        // it.
        final List<String> seen = new ArrayList<>();
        storage.getParamIterator(p, new ParamIteratorCallback() {
            public int callback(PARAM param) {
                seen.add(param.getSHORTNAME());
                return 0;
            }

            public int callback(DOPBASE dop) {
                seen.add(dop.getSHORTNAME());
                return 0;
            }
        }).iterate(req);
        // The walk is depth-first: after outer it visits S, then S's param inner, then D. sid has
        // no DOP, so nothing follows it.
        assertEquals("[sid, outer, S, inner, D]", seen.toString());
        // The count reaches into the structure: sid, outer and inner make 3.
        assertEquals(3, ir.getParams(req.getPARAMS(), null).size());
        // 16 bits are sid's 8 plus inner's 8 through D.
        assertEquals(16, ir.getBitlenByParams(req.getPARAMS()));
    }
}
