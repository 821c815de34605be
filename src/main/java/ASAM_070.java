/*
 * For each IDENT-DESC of an ECU-MEM-CONNECTOR in the FLASH section, checks that the TYPE of the
 * IDENT it names fits the base data type of the DOP behind the parameter it names. execute first
 * builds identMap, which groups all EXPECTED-IDENTs and OWN-IDENTs of ECU-MEMS by short name. It
 * then passes every IDENT-DESC to the first check overload once for each layer reachable through
 * LAYER-REFS. That overload finds the DIAG-COMM and parameter, and the second overload compares
 * one DOP with one IDENT and reports. Its boolean result tells the caller a message was written,
 * which ends the DIAG-SERVICE search and the IDENT loop of a job parameter.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import odx201.DATABLOCK;
import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DOPBASE;
import odx201.ECUMEM;
import odx201.ECUMEMCONNECTOR;
import odx201.ECUMEMS;
import odx201.EXPECTEDIDENT;
import odx201.FLASH;
import odx201.IDENTDESC;
import odx201.IDENTVALUETYPE;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.OUTPUTPARAM;
import odx201.OWNIDENT;
import odx201.PARAM;
import odx201.PHYSICALDATATYPE;
import odx201.RESPONSE;
import odx201.SESSION;
import odx201.SINGLEECUJOB;

import org.apache.xmlbeans.XmlObject;

/**
 * This ODXChecker rule checks if the TYPE attribute of the IDENT-VALUEs which
 * belong to an IDENT that is referenced in an ECU-MEM-CONNECTOR via the IDENT-DESC
 * element matches the BASE-DATA-TYPE of the DOP referenced via OUT-PARAM-IF-SNREF.
 * <br>
 * <b>Rule ID:</b> ASAM_070<br>
 */
public class ASAM_070 extends AbstractRule {

    /**
     * Error code indicating that types differ. 
     */
    private static final int ERROR_DIFFERENTTYPES = 1;

    /**
     * Executes the rule. All structural errors are reported to the given
     * MessageQueue.
     * 
     * @param odx       the root element of the structure to be validated.
     * @param storage   the data storage object which can be used for checks
     *                  which require access to certain elements outside of the
     *                  current scope.
     * @param mq        the message queue used for reporting. Messages can be
     *                  written by using the
     *                  <code>writeMessage()</code> methods.
     * @param lang      the language that should be used for message texts.
     */
    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {

        // Only the top-level FLASH element is examined, so a document without it produces no
        // messages.
        if (!odx.isSetFLASH()) {
            return;
        }

        FLASH flash = odx.getFLASH();

        // Both the connectors and the memories are needed: the first supply IDENT-DESCs, the
        // second supply the IDENTs to compare.
        if (!flash.isSetECUMEMCONNECTORS() || !flash.isSetECUMEMS()) {
            return;
        }

        Map identMap = getIdentMap(flash.getECUMEMS());

        // With no IDENTs, no IDENT-IF-SNREF can resolve, so there is nothing to compare.
        if (identMap.isEmpty()) {
            return;
        }

        ECUMEMCONNECTOR[] ecumemcons = flash.getECUMEMCONNECTORS().getECUMEMCONNECTORArray();

        for (int i = 0; i < ecumemcons.length; i++) {

            ECUMEMCONNECTOR econ = ecumemcons[i];

            if (!econ.isSetIDENTDESCS()) {
                continue;
            }

            IDENTDESC[] idescs = econ.getIDENTDESCS().getIDENTDESCArray();

            if (econ.isSetLAYERREFS()) {

                ODXLINK[] layerRefs = econ.getLAYERREFS().getLAYERREFArray();

                // Each IDENT-DESC is checked once per resolvable layer. If two layers both define
                // the DIAG-COMM, the same mismatch can be reported twice.
                for (int j = 0; j < layerRefs.length; j++) {

                    XmlObject target = storage.getElementByID(layerRefs[j]);

                    // Refs that do not resolve to a layer are skipped, and unlike ASAM_068 no slot
                    // is kept for them.
                    if (target != null && target instanceof DIAGLAYER) {

                        IF_InheritanceResolver ir =	storage.getInheritanceResolver((DIAGLAYER)target);

                        for (int k = 0; k < idescs.length; k++) {

                            check(idescs[k], storage, ir, identMap, mq, lang);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves the DIAG-COMM in this one layer, looks up the IDENTs named by IDENT-IF-SNREF, then
     * compares the DOP of each parameter named by OUT-PARAM-IF-SNREF against those IDENTs.
     */
    private void check(IDENTDESC idesc, IF_OdxDataStorage storage, 
            IF_InheritanceResolver ir, Map identMap, IF_MessageQueue mq, int lang) {

        DIAGCOMM dc = ir.getDiagComm(idesc.getDIAGCOMMSNREF().getSHORTNAME());

        // If the DIAG-COMM is not in this layer there is no message; another layer may still find
        // it.
        if (dc == null) {
            return;
        }

        // Several IDENTs can share a short name across sessions and data blocks, and each one in
        // the list is compared.
        List idents	= (List)identMap.get(idesc.getIDENTIFSNREF().getSHORTNAME());

        if (idents == null || idents.isEmpty()) {
            return;
        }

        String snref = idesc.getOUTPARAMIFSNREF().getSHORTNAME();

        if (dc instanceof DIAGSERVICE) {

            boolean reported = false;

            // The responses are those of the service's own POS-RESPONSE-REFS, resolved by ID; a
            // ref that does not resolve to a response is skipped, and a service without
            // POS-RESPONSE-REFS has none to search.
            ODXLINK[] presRefs = ((DIAGSERVICE)dc).isSetPOSRESPONSEREFS()
                    ? ((DIAGSERVICE)dc).getPOSRESPONSEREFS().getPOSRESPONSEREFArray() : new ODXLINK[0];

            // reported ends every loop after the first message, so a service yields at most one
            // message per call.
            for (int k = 0; !reported && k < presRefs.length; k++) {

                XmlObject target = storage.getElementByID(presRefs[k]);

                if (!(target instanceof RESPONSE)) {
                    continue;
                }

                PARAM[] params = ((RESPONSE)target).getPARAMS().getPARAMArray();

                for (int m = 0; !reported && m < params.length; m++) {

                    if (!params[m].getSHORTNAME().equals(snref)) {
                        continue;
                    }

                    // The DOP comes through the resolver and may be null, in which case the
                    // comparison returns false and nothing is reported.
                    DOPBASE dop = ir.getDopForParam(params[m]);

                    Iterator it = idents.iterator();

                    while (!reported && it.hasNext()) {
                        XmlObject ident = (XmlObject)it.next();
                        reported = check(dop, ident, idesc, mq, lang);
                    }
                }
            }
        }
        else if (dc instanceof SINGLEECUJOB) {

            SINGLEECUJOB job = (SINGLEECUJOB)dc;

            if (!job.isSetOUTPUTPARAMS()) {
                return;
            }

            OUTPUTPARAM[] params = job.getOUTPUTPARAMS().getOUTPUTPARAMArray();

            for (int i = 0; i < params.length; i++) {

                if (!params[i].getSHORTNAME().equals(snref)) {
                    continue;
                }

                // The output parameter's DOP-BASE-REF is resolved by ID. A dangling ref gives
                // null, which the comparison treats as nothing to report.
                XmlObject dop = storage.getElementByID(params[i].getDOPBASEREF());

                Iterator it = idents.iterator();

                while (it.hasNext()) {
                    XmlObject ident = (XmlObject)it.next();

                    // break stops only the IDENT loop. A second output parameter with the same
                    // short name is checked again and can report again.
                    if (check(dop, ident, idesc, mq, lang)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Returns true only when it has written a message, which is what lets the callers stop early.
     */
    private boolean check(XmlObject dop, XmlObject ident, XmlObject identdesc, IF_MessageQueue mq, int lang) {

        // Missing DOPs and DOPs of other kinds are not compared and count as not reported.
        if (dop == null || !(dop instanceof DATAOBJECTPROP)) {
            return false;
        }

        PHYSICALDATATYPE.Enum physType = ((DATAOBJECTPROP)dop).getPHYSICALTYPE().getBASEDATATYPE();

        IDENTVALUETYPE.Enum identType;

        if (ident instanceof EXPECTEDIDENT) {

            EXPECTEDIDENT eident = (EXPECTEDIDENT)ident;

            // For an EXPECTED-IDENT the TYPE of every IDENT-VALUE counts. Values of mixed TYPEs
            // cannot all match the DOP, so they get a null type like an IDENT of another kind.
            identType = eident.getIDENTVALUES().getIDENTVALUEArray(0).getTYPE();
            for (int i = 1; i < eident.getIDENTVALUES().sizeOfIDENTVALUEArray(); i++) {
                if (eident.getIDENTVALUES().getIDENTVALUEArray(i).getTYPE() != identType) {
                    identType = null;
                }
            }
        }
        else if (ident instanceof OWNIDENT) {

            OWNIDENT oident = (OWNIDENT)ident;

            identType = oident.getIDENTVALUE().getTYPE();
        }
        else {
            // Any other kind of IDENT gets a null type, which then fails the equality tests for
            // the first three physical types below.
            identType = null;
        }

        // A_UINT32 needs A_UINT32, A_BYTEFIELD needs A_BYTEFIELD, and A_UNICODE2STRING needs
        // A_ASCIISTRING. A_FLOAT32, A_FLOAT64 and A_INT32 are reported whatever the IDENT type,
        // and every other base type is never reported. For example, an A_UINT32 DOP with an
        // A_BYTEFIELD IDENT is reported.
        if (// A_UINT32 in DOP  && A_UINT32 != TYPE in IDENT
            (physType == PHYSICALDATATYPE.A_UINT_32 && identType != IDENTVALUETYPE.A_UINT_32) ||
            // A_BYTEFIELD in DOP && A_BYTEFIELD != TYPE in IDENT
            (physType == PHYSICALDATATYPE.A_BYTEFIELD && identType != IDENTVALUETYPE.A_BYTEFIELD) ||
            // A_UNICODE2STRING in DOP
            (physType == PHYSICALDATATYPE.A_UNICODE_2_STRING && identType != IDENTVALUETYPE.A_ASCIISTRING) ||
            // A_FLOAT32, A_FLOAT64 or A_INT32 in DOP
            (physType == PHYSICALDATATYPE.A_FLOAT_32 || physType == PHYSICALDATATYPE.A_FLOAT_64 || 
                physType == PHYSICALDATATYPE.A_INT_32)) 
        {

            // The message is attached to the IDENT-DESC, not to the IDENT or the DOP.
            report(ERROR_DIFFERENTTYPES, lang, identdesc, mq);

            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns a short description of this rule in the specified language.
     * 
     * @param lang  the language to be used
     */
    public String getShortDescription(int lang) {
        // Language 1 gives German; every other value falls back to English.
        switch(lang) {
        default:
            return "The TYPE of all IDENT-VALUEs of an IDENT which is referenced by an IDENT-DESC must match the PHYSICAL-TYPE/BASE-DATA-TYPE of the DOP referenced by IN-/OUT-PARAM-IF-SNREF."  ;

        case 1:
            return "Der TYPE aller IDENT-VALUEs eines durch IDENT-DESC refernzierten IDENTs mu\u00df zum PHYSICAL-TYPE/BASE-DATA-TYPE der via IN-/OUT-PARAM-IF-SNREF referenzierten DOP passen.";
        }
    }

    /**
     * Returns a full description of this rule in the specified language.
     * 
     * @param lang  the language to be used
     */
    public String getDescription(int lang) {
        switch(lang) {
        default:
            return "The datatype which is specified by the TYPE attribute of IDENT-VALUE must match the " +
                "BASE-DATA-TYPE of the PHYSICAL-TYPE of the DOP belonging to the parameter which is " +
                "referenced via IN-/OUT-PARAM-IF-SNREF by an IDENT-DESC for all IDENT-VALUEs of an " +
                "IDENT which is also referenced by the IDENT-DESC (in ECU-MEM-CONNECTOR). " +
                "In case of DIAG-SERVICE this rule is applied to each POS-RESPONSE of the " +
                "service. In case of SINGLE-ECU-JOB it is applied to the OUTPUT-PARAM with the " +
                "given SHORT-NAME."  ;

        case 1:
            return "Der im TYPE Attribut von IDENT-VALUE angegebene Datentyp mu\u00df f\u00fcr alle IDENT-VALUEs " +
                "eines von IDENT-DESC (in ECU-MEM-CONNECTOR) referenzierten IDENTs zu dem BASE-DATA-TYPE " +
                "des PHYSICAL-TYPE der DOP, die zu dem via IN-/OUT-PARAM-IF-SNREF referenzierten " +
                "Parameter geh\u00f6rt, passen. Im Falle von DIAG-SERVICE muss das f\u00fcr alle POS-RESPONSEs " + 
                "gelten. Im Falle von SINGLE-ECU-JOB muss das f\u00fcr den OUTPUT-PARAM gelten, der den " +
                "angegebenen SHORT-NAME besitzt."  ;
        }
    }

    /**
     * Initializes the rule.
     * 
     * @return  the initialization was successful and the rule is ready for
     *          execution.
     */
    public boolean init(File ruleDirectory) {

        // The rule needs no preparation and ignores ruleDirectory.
        return true;
    }

    /**
     * Returns the priority of this rule.
     * 
     * @return the priority of this rule
     */
    public int getPrio() {
        return 8;
    }

    /**
     * Returns the runtime relevance of this rule.
     * 
     * @return  <code>true</code> if this rule has runtime relevance, 
     *          <code>false</code> otherwise.
     */
    public boolean getRTRelevance() {
        return false;
    }

    /**
     * Returns the level for this rule's errors.
     * 
     * @return the error level
     */
    public int getLevel() {
        return 2;
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Returns the text between the first and last space, giving "916".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Wrapper method for error reporting.
     */
    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {

        String message = null;

        switch(code) {
            case ERROR_DIFFERENTTYPES:
                switch(lang) {
                default:
                    message =
                    "The TYPE of the referenced IDENT-VALUE(s) (IDENT-IF-SNREF) does not match the "  +
                    "PHYSICAL-TYPE/BASE-DATA-TYPE of the referenced DATA-OBJECT-PROP(s) (IN-/OUT-PARAM-IF-SNREF).";
                    break;

                case 1:
                    message =
                    "Der TYPE des/der referenzierten IDENT-VALUE(s) (IDENT-IF-SNREF) passt nicht zum " +
                    "PHYSICAL-TYPE/BASE-DATA-TYPE der referenzierten DATA-OBJECT-PROP(s) (IN-/OUT-PARAM-IF-SNREF).";
                    break;
                }
                break;
        }

        // Only ERROR_DIFFERENTTYPES has a text, and it is sent with ID "A070-1".
        mq.writeMessage(this.getClass().getName(), "A070-" + code, message,
                getLevel(), getRTRelevance(), obj);
    }

    /**
     * This method returns a map of IDENT shortnames and their IDENTs.
     * @param _ecumems the ECU-MEMS whose EXPECTED-IDENTs and OWN-IDENTs are collected
     * @return <code>Map</code> which maps from short names to <code>List</code> of IDENTs
     */
    private Map getIdentMap(ECUMEMS _ecumems) {

        // Keys are IDENT short names and values are lists in discovery order: for each ECU-MEM,
        // first the session EXPECTED-IDENTs, then the data block OWN-IDENTs.
        Map map = new HashMap();

        ECUMEM[] ecumems = _ecumems.getECUMEMArray();

        for (int i = 0; i < ecumems.length; i++) {

            // MEM and SESSIONS are read without isSet checks; only EXPECTED-IDENTS is checked per
            // session.
            SESSION[] sessions = ecumems[i].getMEM().getSESSIONS().getSESSIONArray();

            for (int j = 0; j < sessions.length; j++) {

                if (!sessions[j].isSetEXPECTEDIDENTS()) {
                    continue;
                }

                EXPECTEDIDENT[] expIdents = sessions[j].getEXPECTEDIDENTS().getEXPECTEDIDENTArray();

                for (int k = 0; k < expIdents.length; k++) {
                    addIdent(map, expIdents[k].getSHORTNAME(), expIdents[k]);
                }
            }

            // DATABLOCKS is likewise read directly; only OWN-IDENTS is checked per data block.
            DATABLOCK[] dblocks = ecumems[i].getMEM().getDATABLOCKS().getDATABLOCKArray();

            for (int j = 0; j < dblocks.length; j++) {

                if (!dblocks[j].isSetOWNIDENTS()) {
                    continue;
                }

                OWNIDENT[] ownIdents = dblocks[j].getOWNIDENTS().getOWNIDENTArray();

                for (int k = 0; k < ownIdents.length; k++) {
                    addIdent(map, ownIdents[k].getSHORTNAME(), ownIdents[k]);
                }
            }
        }

        return map;
    }

    private void addIdent(Map identMap, String sn, XmlObject ident) {

        // Duplicates are appended rather than replaced. A name used by both a session
        // EXPECTED-IDENT and a data block OWN-IDENT maps to a two-element list in that order.
        List identList = (List)identMap.get(sn);

        if (identList == null) {
            identList = new ArrayList();
            identMap.put(sn, identList);
        }

        identList.add(ident);
    }
}
