/*
 * Reports each COMPU-METHOD whose category is LINEAR or RAT-FUNC while its COMPU-INTERNAL-TO-PHYS
 * holds more than one COMPU-SCALE. Execute selects all compu methods and filters them by category.
 * It counts scales only after confirming that the enclosing elements exist. Report then writes a
 * localized message to the queue with this rule's ID prefix, error level and real-time flag.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.COMPUCATEGORY;
import odx201.COMPUMETHOD;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * to check according ASAM standard version 2.0.1
 * No more than one COMPU-SCALE is allowed if CATEGORY is LINEAR or RAT-FUNC.
 */
public class ASAM_064 extends AbstractRule {

    /**
     * Error code for a scale count above one; it forms the ID "A064-1".
     */
    private static final int ERROR_TOOMANYCOMPUSCALES = 1;
    
    /**
     * Violations are written to the queue; storage is not read.
     */
    public void execute(ODX model, IF_OdxDataStorage storage, IF_MessageQueue checkerMessageQueue, int textLanguage)
    {
        COMPUMETHOD[] methods;
        try {
            // Gathers COMPU-METHOD elements at any depth. If the result cannot be cast, the rule
            // exits with no messages.
            methods = (COMPUMETHOD[]) model.selectPath("$this//COMPU-METHOD");
        }
        catch (ClassCastException ex)
        {
            return;
        }

        COMPUCATEGORY.Enum category;
        for (int i = 0; i < methods.length; i++) {
            category = methods[i].getCATEGORY();
            // Only LINEAR and RAT_FUNC are limited here; SCALE-LINEAR, SCALE-RAT-FUNC and every
            // other category may have any number of scales.
            if (category == COMPUCATEGORY.LINEAR || category == COMPUCATEGORY.RAT_FUNC) {
                // The isSet checks run first, so the getter chain below only touches elements that
                // are present. Only the internal-to-physical direction is counted. Example: two
                // COMPU-SCALEs give length 2 > 1 and are reported. One scale, no COMPU-SCALES, or
                // no COMPU-INTERNAL-TO-PHYS all pass.
                if (methods[i].isSetCOMPUINTERNALTOPHYS() && methods[i].getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES()
                    && methods[i].getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray().length > 1) {
                    report(ERROR_TOOMANYCOMPUSCALES, textLanguage, methods[i], checkerMessageQueue);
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
        // Code 1 returns German; other codes return English.
        switch (textLanguage) {
            case 1: {
                return "Maximal eine COMPU-SCALE ist erlaubt, wenn CATEGORY LINEAR "
                    + "oder RAT-FUNC ist.";
            }
            default: {
                return "No more than one COMPU-SCALE is allowed if CATEGORY is LINEAR "
                    + "or RAT-FUNC.";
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
                return "Maximal eine COMPU-SCALE ist erlaubt, wenn CATEGORY LINEAR "
                    + "oder RAT-FUNC ist.";
            }
            default: {
                return "No more than one COMPU-SCALE is allowed if CATEGORY is LINEAR "
                    + "or RAT-FUNC.";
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
        // The rule has nothing to configure; it ignores the file and returns true.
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
        // Forwarded with every message this rule writes.
        return true;
    }

    /**
     * gets error level of this rule (0 : info, 1 : warning, 2 : error)
     * 
     * @return error level
     */
    public int getLevel()
    {
        // Level 2: too many scales counts as an error.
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
        // Extracts the number between the first and last space, giving "916".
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

        // Codes other than ERROR_TOOMANYCOMPUSCALES leave message null when it is written.
        switch (errorcode) {
            case ERROR_TOOMANYCOMPUSCALES: {
                switch (textLanguage) {
                    case 1: {
                        message = "COMPU-INTERNAL-TO-PHYS hat zu viele COMPU-SCALEs.";
                        break;
                    }
                    default: {
                        message = "COMPU-INTERNAL-TO-PHYS has too many COMPU-SCALEs.";
                        break;
                    }
                }
                break;
            }
        }

        // Writes the ID "A064-" plus the code, and attaches the compu method whose scales were
        // counted.
        checkerMessageQueue.writeMessage(this.getClass().getName(), "A064-" + errorcode, message, getLevel(),
            getRTRelevance(), node);
    }
}
