/*
 * Checks that each MATCHING-PARAMETER inside an ECU-VARIANT names, in OUT-PARAM-IF-SNREF, a
 * parameter that the referenced DIAG-COMM actually outputs. For each ECU-VARIANT with parent
 * references, execute looks for a BASE-VARIANT parent. It resolves the DIAG-COMM by short name
 * through that parent's inheritance resolver. It then searches the POS-RESPONSE parameters of a
 * DIAG-SERVICE or the OUTPUT-PARAMS of a SINGLE-ECU-JOB. The isService field carries the kind of
 * the current DIAG-COMM from execute to report, which reads it to choose its wording.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.BASEVARIANT;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.ECUVARIANT;
import odx201.MATCHINGPARAMETER;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.OUTPUTPARAM;
import odx201.PARAM;
import odx201.PARENTREF;
import odx201.POSRESPONSE;
import odx201.SINGLEECUJOB;

import org.apache.xmlbeans.XmlObject;

/**
 * The parameter referenced by MATCHING-PARAMETER/OUT-PARAM-IF-SNREF must exist.
 */
public class ASAM_110 extends AbstractRule {

    // define error codes for this rule
    private static final int ERROR_NOTFOUND = 1;
    // whether the last checked DIAG-COMM was a DIAG-SERVICE (used for the message text)
    private boolean isService = false;
    
    public void execute(ODX odx,
    					IF_OdxDataStorage storage,
    					IF_MessageQueue   mq,
    					int language)
    {
        ECUVARIANT[] evs;
        try {
        	// If the cast fails, the rule returns without checking anything.
        	evs = (ECUVARIANT[])odx.selectPath("$this//ECU-VARIANT");
        }
        catch(ClassCastException cce) {
        	return;
        }
        for (int i = 0; i < evs.length; i++) {
            // ECU-VARIANTs without PARENT-REFS are skipped entirely.
            if (!evs[i].isSetPARENTREFS()) {
                continue;
            }
            PARENTREF[] parentrefs = evs[i].getPARENTREFS().getPARENTREFArray();
            DIAGLAYER parent = null;
            // The loop stops at the first parent that is a BASE-VARIANT. If none is, parent ends
            // up holding the last element looked up, and the test below skips the variant. With
            // parents [other, base] the base is used; with [other] alone nothing is checked.
            for (int j = 0; j < parentrefs.length; j++) {
                parent = (DIAGLAYER)storage.getElementByID(parentrefs[j]);
                if (parent instanceof BASEVARIANT) {
                    break;
                }
            }
            if (parent instanceof BASEVARIANT) {
                // The resolver belongs to the BASE-VARIANT, not the ECU-VARIANT, so DIAG-COMMs are
                // looked up from the parent.
                IF_InheritanceResolver iRes = storage.getInheritanceResolver(parent);
                MATCHINGPARAMETER matchp;
                MATCHINGPARAMETER[] mParams;
                try {
                	// Selects MATCHING-PARAMETERs at any depth below the ECU-VARIANT. A failed
                	// cast skips only this variant.
                	mParams = (MATCHINGPARAMETER[])evs[i].selectPath("$this//MATCHING-PARAMETER");
                }
                catch(ClassCastException cce) {
                	continue;
                }
                for (int j = 0; j < mParams.length; j++) {
                	matchp = mParams[j];
                    // If the short-name lookup yields neither a DIAG-SERVICE nor a SINGLE-ECU-JOB,
                    // null included, outpFound stays false and the parameter is reported.
                    DIAGCOMM dc = iRes.getDiagComm(matchp.getDIAGCOMMSNREF().getSHORTNAME());
                    String outpSn = matchp.getOUTPARAMIFSNREF().getSHORTNAME();
                    boolean outpFound = false;
                    // Set for every MATCHING-PARAMETER, so a job or an unresolved DIAG-COMM gets
                    // the OUTPUT-PARAMS wording, not that of an earlier DIAG-SERVICE.
                    isService = false;
                    if (dc instanceof DIAGSERVICE) {
                    	// Set before searching, so a service without POS-RESPONSE-REFS is still
                    	// reported with the service wording.
                    	isService = true;
                        DIAGSERVICE serv = (DIAGSERVICE)dc;
                        if (serv.isSetPOSRESPONSEREFS()) {
                            ODXLINK[] presRefs = serv.getPOSRESPONSEREFS().getPOSRESPONSEREFArray();
                            for (int k = 0; k < presRefs.length; k++) {
                                // Stops scanning further POS-RESPONSEs once an earlier one
                                // matched.
                                if (outpFound) {
                                    break;
                                }
                                XmlObject target = storage.getElementByID(presRefs[k]);
                                // References that do not resolve, or that resolve to something
                                // other than a POS-RESPONSE, are passed over and not reported on
                                // their own.
                                if (   (target == null)
                                    || !(target instanceof POSRESPONSE)
                                   )
                                {
                                    continue;
                                }
                                POSRESPONSE pres = (POSRESPONSE)target;
                                // Compares only the PARAM children of each POS-RESPONSE's PARAMS,
                                // by exact short name.
                                PARAM[] presParams = pres.getPARAMS().getPARAMArray();
                                for (int m = 0; m < presParams.length; m++) {
                                    if (presParams[m].getSHORTNAME().equals(outpSn)) {
                                        outpFound = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    else if (dc instanceof SINGLEECUJOB) {
                        SINGLEECUJOB job = (SINGLEECUJOB)dc;
                        // A job without OUTPUT-PARAMS has no candidates, so its parameter is
                        // reported.
                        if (job.isSetOUTPUTPARAMS()) {
                            OUTPUTPARAM[] outparams = job.getOUTPUTPARAMS().getOUTPUTPARAMArray();
                            for (int k = 0; k < outparams.length; k++) {
                                if (outparams[k].getSHORTNAME().equals(outpSn)) {
                                    outpFound = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Issues one report per unmatched MATCHING-PARAMETER, attached to that
                    // element.
                    if (!outpFound) {
                        report(ERROR_NOTFOUND,language,matchp,mq);
                    }
                }
            }
        }
    }

    /**
     * Returns the short description of the rule.
     */
    public String getShortDescription(int lang) {
        // Language 1 gives the German text; any other value gives English.
        switch (lang) {
            case 1 :
                return "Der von MATCHING-PARAMETER/OUT-PARAM-IF-SNREF referenzierte Parameter muß existieren.";
            default:
                return "The parameter referenced by MATCHING-PARAMETER/OUT-PARAM-IF-SNREF must exist.";
        }
    }

    /**
     * Returns the description of the rule.
     */
    public String getDescription(int lang) {
        // Gives the longer text, which spells out both the service case and the job case. Language
        // 1 again selects German.
        switch (lang) {
            case 1 :
                return "Wenn DIAG-COMM-SNREF von MATCHING-PARAMTER innerhalb einer BASE-VARIANT einen DIAG-SERVICE referenziert, dann muß der von OUT-PARAM-IF-SNREF referenzierte Parameter in wenigstens einer POS-RESPONSE bzw. unter den OUTPUT-PARAMS, wenn DIAG-COMM-SNREF auf einen SINGLE-ECU-JOB zeigt, vorkommen.";
            default:
                return "If DIAG-COMM-SNREF of MATCHING-PARAMETER inside a BASE-VARIANT references a DIAG-SERVICE, then the parameter referenced by OUT-PARAM-IF-SNREF must exist in at least one of its POS-RESPONSEs or respectively among one of the OUTPUT-PARAMS if DIAG-COMM-SNREF references a SINGLE-ECU-JOB.";
        }
    }

    public boolean init(File ruleDirectory) {
        return true;
    }

    public int getPrio() {
        return 8;
    }

    public boolean getRTRelevance() {
        return true;
    }

    public int getLevel() {
        return 2;
    }

    public String getRuleVersion() {
        // "$Revision: 933 $" yields "933", the characters between the blanks at indices 10 and 14.
        String cvsVer = "$Revision: 933 $";
        // extract the number between the blanks of the CVS keyword
        return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Used to report rule violations.
     */
    private void report(int           code,
                        int           lang,
                        XmlObject     obj,
                        IF_MessageQueue mq)
    {
        // isService true gives the POS-RESPONSE wording; false gives the OUTPUT-PARAMS wording. A
        // code with no case here leaves message null.
        String message = null;
        switch(code) {
            case ERROR_NOTFOUND :
                switch (lang) {
                    case 1 :
                        message = "Der von OUT-PARAM-IF-SNREF referenzierte Parameter konnte "
                                + (isService
                                   ? "in keiner der zum DIAG-SERVICE gehörenden POS-RESPONSES"
                                   : "nicht unter den OUTPUT-PARAMS des referenzierten SINGLE-ECU-JOBs"
                                  )
                                + " gefunden werden.";
                        break;
                    default:
                        message = "The parameter referenced by OUT-PARAM-IF-SNREF could not be found "
                                + (isService
                                   ? "in one of the POS-RESPONSEs of the referenced DIAG-SERVICE."
                                   : "among the OUTPUT-PARAMs of the referenced SINGLE-ECU-JOB."
                                  );
                }
                break;
        }
        // Sends id "A110-1" with the MATCHING-PARAMETER as the located object.
        mq.writeMessage(this.getClass().getName(),
                        "A110-"+code,
                        message,
                        getLevel(),
                        getRTRelevance(),
                        obj
                       );
    }
}
