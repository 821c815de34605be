/*
 * Checks every DATA-OBJECT-PROP in an ODX model and reports each one whose COMPU-METHOD category
 * is LINEAR, SCALE-LINEAR, TAB-INTP, RAT-FUNC or SCALE-RAT-FUNC while its DIAG-CODED-TYPE or
 * PHYSICAL-TYPE base data type is not one of four integer or float types. The checker framework
 * calls execute with the model and a message queue. Execute selects the props, tests each one, and
 * passes each violation to report. Report chooses English or German text and writes it together
 * with the values of getLevel and getRTRelevance, so those getters also shape every message sent.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.COMPUCATEGORY;
import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.ODX;
import odx201.PHYSICALDATATYPE;

import org.apache.xmlbeans.XmlObject;

/**
 * to check according ASAM standard version 2.0.1
 * The BASE-DATA-TYPE of the DIAG-CODED-TYPE and PHYSICAL-TYPE must be
 * numerical if the COMPU-CATEGORY is LINEAR, SCALE-LINEAR, TAB-INTP, RAT-FUNC
 * or SCALE-RAT-FUNC.
 */
public class ASAM_060 extends AbstractRule {

    /**
     * Error code handed to report; it picks the message text and becomes the suffix of the message
     * ID, giving "A060-1".
     */
    private static final int ERROR_WRONGTYPE = 1;

    /**
     * Results reach the caller only through the message queue; the storage argument is not read by
     * this rule.
     */
    public void execute(ODX model, IF_OdxDataStorage storage, IF_MessageQueue checkerMessageQueue, int textLanguage)
    {
        DATAOBJECTPROP[] prop;
        try {
            // The path matches DATA-OBJECT-PROP elements at any depth below the root. If the
            // returned array cannot be cast to the prop array type, the rule returns without
            // writing any message.
            prop = (DATAOBJECTPROP[]) model.selectPath("$this//DATA-OBJECT-PROP");
        } catch (ClassCastException ex) {
            return;
        }

        COMPUCATEGORY.Enum category;
        DATATYPE.Enum datatypeDiagCoded;
        PHYSICALDATATYPE.Enum datatypePhys;

        for (int i = 0; i < prop.length; i++) {
            // The category alone decides whether a prop is examined; props of any other category,
            // TEXTTABLE for example, are skipped by this rule.
            category = prop[i].getCOMPUMETHOD().getCATEGORY();
            if (category == COMPUCATEGORY.LINEAR || category == COMPUCATEGORY.SCALE_LINEAR
                || category == COMPUCATEGORY.TAB_INTP || category == COMPUCATEGORY.RAT_FUNC
                || category == COMPUCATEGORY.SCALE_RAT_FUNC) {

                // Both base types are read only for props in one of the five listed categories.
                datatypeDiagCoded = prop[i].getDIAGCODEDTYPE().getBASEDATATYPE();
                datatypePhys = prop[i].getPHYSICALTYPE().getBASEDATATYPE();

                // A prop passes only when both base types are in {A_INT_32, A_UINT_32, A_FLOAT_32,
                // A_FLOAT_64}. Example: coded A_UINT_32 with physical A_FLOAT_64 passes. Coded
                // A_UINT_32 with physical A_UNICODE_2_STRING fails the second group, so that prop
                // is reported once.
                if (!((datatypeDiagCoded == DATATYPE.A_INT_32 || datatypeDiagCoded == DATATYPE.A_UINT_32
                    || datatypeDiagCoded == DATATYPE.A_FLOAT_32 || datatypeDiagCoded == DATATYPE.A_FLOAT_64) && (datatypePhys == PHYSICALDATATYPE.A_INT_32
                    || datatypePhys == PHYSICALDATATYPE.A_UINT_32 || datatypePhys == PHYSICALDATATYPE.A_FLOAT_32 || datatypePhys == PHYSICALDATATYPE.A_FLOAT_64))) {
                    report(ERROR_WRONGTYPE, textLanguage, prop[i], checkerMessageQueue);
                }
            }
        }
    }

    /**
     * get short description of what this rule is about
     * 
     * @return short description of what this rule is about
     */
    public String getShortDescription(int textLanguage)
    {
        // Code 1 selects German; 0 and every other value fall through to English.
        switch (textLanguage) {
            case 1: {
                return "Der BASE-DATA-TYPE von DIAG-CODED- und PHYSICAL-TYPE mu\u00df zur COMPU-METHOD/CATEGORY passen.";
            }
            default: {
                return "The BASE-DATA-TYPEs of DIAG-CODED- and PHYSICAL-TYPE must be suitable for the COMPU-METHOD/COMPU-CATEGORY.";
            }
        }
    }

    /**
     * get description of what this rule is about
     * 
     * @return description of what this rule is about
     */
    public String getDescription(int textLanguage)
    {
        switch (textLanguage) {
            case 1: {
                return "BASE-DATA-TYPE von DIAG-CODED-TYPE und PHYSICAL-TYPE m\u00fcssen "
                    + "numerisch sein, wenn COMPU-METHOD/COMPU-CATEGORY LINEAR, SCALE-LINEAR, TAB-INTP, RAT-FUNC oder "
                    + "SCALE-RAT-FUNC ist.";
            }
            default: {
                return "BASE-DATA-TYPEs of DIAG-CODED-TYPE and PHYSICAL-TYPE "
                    + "must be numeric if COMPU-METHOD/COMPU-CATEGORY is "
                    + "LINEAR, SCALE-LINEAR, TAB-INTP, RAT-FUNC or SCALE-RAT-FUNC.";
            }
        }
    }

    /**
     * initializes this rule with a description for this rule like a config
     * file, etc..
     * 
     * @param ruleDescription
     * @return success
     */
    public boolean init(File ruleDescription)
    {
        // No configuration is read; the file argument is ignored and success is returned.
        return true;
    }

    /**
     * returns the processing priority for this rule
     * 
     * @return priority between 0 and 9
     */
    public int getPrio()
    {
        return 8;
    }

    /**
     * should be rule processed realtime (while loading ODX) ?
     * 
     * @return rule performs realtime ?
     */
    public boolean getRTRelevance()
    {
        // True here; report forwards this flag with every message it writes.
        return true;
    }

    /**
     * gets error level of this rule (0 : info, 1 : warning, 2 : error)
     * 
     * @return error level
     */
    public int getLevel()
    {
        // Level 2 marks each violation of this rule as an error; report copies the value into the
        // message.
        return 2;
    }

    /**
     * get version of this rule
     * 
     * @return version
     */
    public String getRuleVersion()
    {
        String cvsVer = "$Revision: 916 $";
        // Takes the text between the first and the last space, so "$Revision: 916 $" yields "916".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * writes a new message to the Checker Message Queue
     * 
     * @param errorcode
     *            : an integer ID that identifies the message
     * @param textLanguage
     *            : 0:english, 1:german
     * @param node
     *            : the affected node
     * @param checkerMessageQueue
     *            : the message queue to write to
     */
    private void report(int errorcode, int textLanguage, XmlObject node, IF_MessageQueue checkerMessageQueue)
    {
        String message = null;

        // Only ERROR_WRONGTYPE has a text; for any other code, message keeps its null value when
        // it is written.
        switch (errorcode) {
            case ERROR_WRONGTYPE: {
                switch (textLanguage) {
                    case 1: {
                        message = "Bei dieser COMPU-METHOD/COMPU-CATEGORY mu\u00df der BASE-DATA-TYPE von DIAG-CODED-TYPE und PHYSICAL-TYPE numerisch sein.";
                        break;
                    }
                    default: {
                        message = "BASE-DATA-TYPE of DIAG-CODED-TYPE and PHYSICAL-TYPE must be numeric for this COMPU-METHOD/COMPU-CATEGORY.";
                        break;
                    }
                }
                break;
            }
        }

        // The sender is the rule's class name and the ID is the rule prefix plus the code. The
        // offending prop node is attached so the message can point to it.
        checkerMessageQueue.writeMessage(this.getClass().getName(), "A060-" + errorcode, message, getLevel(),
            getRTRelevance(), node);
    }
}
