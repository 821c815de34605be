/*
 * Validates every ECU-MEM-CONNECTOR in the document by checking, for each of its IDENT-DESCs, that
 * the parameter named by OUT-PARAM-IF-SNREF uses a DATA-OBJECT-PROP as its DOP. execute builds
 * inheritance resolvers from the connector's LAYER-REFS, uses getDiagCommByShortname to find the
 * DIAG-COMM named by DIAG-COMM-SNREF, and then searches that DIAG-COMM's parameters for the short
 * name. report turns an error code and a language into a message on the queue. An IDENT-DESC whose
 * DIAG-COMM no layer knows gets no message, while one that resolves to neither a DIAG-SERVICE nor
 * a SINGLE-ECU-JOB is reported as an unresolved parameter.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DOPBASE;
import odx201.ECUMEMCONNECTOR;
import odx201.IDENTDESC;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.OUTPUTPARAM;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.SINGLEECUJOB;

import org.apache.xmlbeans.XmlObject;

/**
 * This ODXChecker rule checks, if a OUT-PARAM-IF-SNREF in IDENT-DESC
 * refers to a parameter whose DOP is a DATA-OBJECT-PROP.<br>
 * Checked links are all OUT-PARAM-IF-SNREFs contained in a IDENT-DESC
 * underneath a ECU-MEM-CONNECTOR.
 * <br>
 * 
 * <b>Rule ID:</b> ASAM_068<br>
 */
public class ASAM_068 extends AbstractRule {

    /**
     * Error code indicating that the OUT-PARAM-IF-SNREF does not refer to a simple DOP.
     */
    private static final int ERROR_NOSIMPLEDOP = 1;

    /**
     * Error code indicating that the parameter referenced by OUT-PARAM-IF-SNREF does not exist.
     */
    private static final int ERROR_UNRESOLVEDPARAM = 2;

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
    public void execute(ODX odx, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {

        // The descendant path finds connectors at any depth below the root. The cast below relies
        // on each result being bound to ECUMEMCONNECTOR.
        XmlObject[] ecumemcons = odx
                .selectPath("$this//ECU-MEM-CONNECTOR");

        for (int i = 0; i < ecumemcons.length; i++) {
            ECUMEMCONNECTOR ecumemcon = (ECUMEMCONNECTOR) ecumemcons[i];

            // Connectors without IDENT-DESCS are skipped before any layer is resolved, so they
            // never produce messages.
            if (ecumemcon.isSetIDENTDESCS()) {
                IDENTDESC[] idescs = ecumemcon.getIDENTDESCS().getIDENTDESCArray();
                IF_InheritanceResolver[] iResolvers;
                if (ecumemcon.isSetLAYERREFS()) {
                    ODXLINK[] layerRefs = ecumemcon.getLAYERREFS()
                            .getLAYERREFArray();

                    // One resolver slot is kept per LAYER-REF, in reference order. Order matters
                    // because every lookup takes the first resolver that answers.
                    iResolvers = new IF_InheritanceResolver[layerRefs.length];

                    for (int j = 0; j < layerRefs.length; j++) {
                        XmlObject target = storage.getElementByID(layerRefs[j]);
                        // A ref that does not resolve, or points to something other than a layer,
                        // leaves a null slot instead of shrinking the array. Every loop over
                        // iResolvers skips null slots.
                        if (target != null && target instanceof DIAGLAYER) {
                            iResolvers[j] = storage.getInheritanceResolver((DIAGLAYER) target);
                        } else {
                            iResolvers[j] = null;
                        }

                    }
                } else {
                    // With an empty array getDiagCommByShortname returns null, so every IDENT-DESC
                    // of this connector is skipped silently.
                    iResolvers = new IF_InheritanceResolver[0];
                }

                for (int j = 0; j < idescs.length; j++) {

                    DOPBASE dop = null;

                    // For refs [L1, L2] where only L2 defines the DIAG-COMM, L1 yields null and
                    // L2's DIAG-COMM is used.
                    DIAGCOMM dc = getDiagCommByShortname(idescs[j].getDIAGCOMMSNREF()
                            .getSHORTNAME(), iResolvers);

                    String snref = idescs[j].getOUTPARAMIFSNREF().getSHORTNAME();

                    // If no layer knows the DIAG-COMM, nothing is reported for this IDENT-DESC.
                    if (dc != null) {
                        // we have at least one matching dc
                        boolean paramFound = false;


                        if (dc instanceof DIAGSERVICE) {

                            DIAGSERVICE ds = (DIAGSERVICE) dc;

                            // Positive responses are reached through their IDs in storage. A ref
                            // that does not resolve to a POS-RESPONSE is skipped and cannot supply
                            // the parameter; a service without POS-RESPONSE-REFS has none to search.
                            ODXLINK[] presRefs = ds.isSetPOSRESPONSEREFS()
                                    ? ds.getPOSRESPONSEREFS().getPOSRESPONSEREFArray() : new ODXLINK[0];

                            // search all PosResponses of the diag-service for the
                            // parameter
                            paramFound = false;
                            // The !paramFound guard stops at the first parameter with the short
                            // name across all responses, so only that parameter decides the DOP.
                            for (int k = 0; !paramFound && k < presRefs.length; k++) {

                                XmlObject target = storage.getElementByID(presRefs[k]);
                                if (target != null
                                        && target instanceof POSRESPONSE) {
                                    POSRESPONSE pres = (POSRESPONSE) target;

                                    // now get the dop which is refered to by the
                                    // paramref

                                    PARAM[] params = pres.getPARAMS()
                                            .getPARAMArray();

                                    for (int m = 0; !paramFound && m < params.length; m++) {
                                        if (params[m].getSHORTNAME().equals(
                                                snref)) {
                                            paramFound = true;

                                            // The DOP is asked of each non-null resolver in
                                            // LAYER-REF order, and the first non-null answer is
                                            // kept. If every layer answers null, dop stays null
                                            // and is reported below as not simple.
                                            if (dop == null) {
                                                for (int iResCounter = 0; iResCounter < iResolvers.length; iResCounter++) {
                                                    if (iResolvers[iResCounter] == null) {
                                                        continue;
                                                    }
                                                    DOPBASE paramDop = iResolvers[iResCounter].getDopForParam(params[m]);
                                                    if (paramDop != null) {
                                                        dop = paramDop;
                                                        break;
                                                    }
                                                }
                                            } else if (dop instanceof DATAOBJECTPROP) {
                                                for (int iResCounter = 0; iResCounter < iResolvers.length; iResCounter++) {
                                                    if (iResolvers[iResCounter] == null) {
                                                        continue;
                                                    }
                                                    DOPBASE paramDop = iResolvers[iResCounter].getDopForParam(params[m]);
                                                    if (paramDop != null) {
                                                        dop = paramDop;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        } else if (dc instanceof SINGLEECUJOB) {

                            SINGLEECUJOB sej = (SINGLEECUJOB) dc;

                            // A job without OUTPUT-PARAMS cannot hold the parameter. continue
                            // skips the shared check at the end of the loop, which would otherwise
                            // report the same IDENT-DESC a second time.
                            if (!sej.isSetOUTPUTPARAMS()) {
                                report(ERROR_UNRESOLVEDPARAM, lang, 
                                        idescs[j], mq);
                                continue;
                            }

                            paramFound = false;

                            OUTPUTPARAM[] params = sej.getOUTPUTPARAMS()
                                    .getOUTPUTPARAMArray();

                            for (int m = 0; !paramFound && m < params.length; m++) {
                                if (params[m].getSHORTNAME().equals(snref)) {
                                    paramFound = true;

                                    // Unlike a service parameter, an output parameter names its
                                    // DOP directly through DOP-BASE-REF. A dangling ref leaves dop
                                    // null, which is reported as not simple.
                                    XmlObject target = storage.getElementByID(params[m].getDOPBASEREF());
                                    if (target != null && target instanceof DOPBASE) {
                                        dop = (DOPBASE) target;
                                    }
                                }
                            }

                        }

                        // check the dop
                        if (!paramFound) {
                            // Also reached when the DIAG-COMM is neither a DIAG-SERVICE nor a
                            // SINGLE-ECU-JOB, because neither branch set paramFound.
                            report(ERROR_UNRESOLVEDPARAM, lang, 
                                    idescs[j], mq);
                        } else if (dop == null || !(dop instanceof DATAOBJECTPROP)) {
                            // A parameter that was found but whose DOP could not be resolved
                            // counts the same as one whose DOP is of another kind.
                            report(ERROR_NOSIMPLEDOP, lang, 
                                    idescs[j], mq);
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns a short description of this rule in the specified language.
     * 
     * @param lang  the language to be used
     */
    public String getShortDescription(int lang) {
        // Language 1 selects the German text. Any other value falls to default and gets English,
        // because the position of default in a switch does not affect matching.
        switch(lang) {
        default:
            return "OUT-PARAM-IF-SNREF inside an IDENT-DESC must refer to a DATA-OBJECT-PROP."  ;

        case 1:
            return "OUT-PARAM-IF-SNREF in einer IDENT-DESC mu\u00df auf eine DATA-OBJECT-PROP zeigen.";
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
                return "OUT-PARAM-IF-SNREF inside an IDENT-DESC must refer to a DATA-OBJECT-PROP."  ;

            case 1:
                return "OUT-PARAM-IF-SNREF in einer IDENT-DESC mu\u00df auf eine DATA-OBJECT-PROP zeigen.";
        }
    }

    /**
     * Initializes the rule.
     * 
     * @return  the initialization was successful and the rule is ready for
     *          execution.
     */
    public boolean init(File ruleDirectory) {

        // No setup is needed; ruleDirectory is not read and the rule is always ready.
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
        // report passes this level and the runtime relevance into every message this rule writes.
        return 2;
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Takes the text between the first and last space of the keyword string, so "$Revision:
        // 916 $" yields "916".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Wrapper method for error reporting.
     */
    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {

        String message = null;

        // Only codes 1 and 2 set a message; any other code would reach writeMessage with a null
        // text.
        switch(code) {
            case ERROR_NOSIMPLEDOP:
                switch(lang) {
                default:
                    message = "OUT-PARAM-IF-SNREF does not refer to a simple DOP.";
                    break;

                case 1:
                    message = "OUT-PARAM-IF-SNREF nicht auf eine Simple DOP.";
                    break;
                }
                break;
            case ERROR_UNRESOLVEDPARAM:
                switch(lang) {
                default:
                    message = "The parameter referenced by OUT-PARAM-IF-SNREF could not be found.";
                    break;

                case 1:
                    message = "Der durch OUT-PARAM-IF-SNREF referenzierte Parameter konnte nicht gefunden werden.";
                    break;
                }
                break;
        }

        // The message ID joins the rule prefix and the code, so ERROR_UNRESOLVEDPARAM becomes
        // "A068-2".
        mq.writeMessage(this.getClass().getName(), "A068-" + code, message,
                getLevel(), getRTRelevance(), obj);
    }

    /**
     * Searches for a DIAGCOMM with the specified SHORTNAME in the given
     * inheritance hierarchy.
     * 
     * @param shortname     the SHORTNAME of the DIAGCOMM be found.
     * @param resolvers   the DiagLayer inheritance hierarchy in which
     *              the DIAGCOMM can be found.
     * @return  the DIAGCOMM if found or <code>null</code> otherwise.
     */
    private DIAGCOMM getDiagCommByShortname(String shortname, IF_InheritanceResolver[] resolvers) {

        // Resolvers are tried in LAYER-REF order and null slots are skipped. The first hit wins,
        // so an earlier layer shadows a later one that defines the same short name.
        for (int i = 0; i < resolvers.length; i++) {
            if (resolvers[i] != null) {
                DIAGCOMM dc = resolvers[i].getDiagComm(shortname);
                if (dc != null) {
                    return dc;
                }
            }
        }

        return null;
    }

}
