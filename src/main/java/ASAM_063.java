/*
 * Unlike the prop-based rules, this one works on COMPU-METHOD elements directly. It reports each
 * method whose category is IDENTICAL while it still defines a COMPU-INTERNAL-TO-PHYS or
 * COMPU-PHYS-TO-INTERNAL block. Execute selects all compu methods and tests the category and the
 * presence of both blocks. Each hit goes to report, which writes a localized message. That message
 * carries this rule's lower level and its non-real-time flag, both taken from the getters.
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
 * Neither COMPU-INTERNAL-TO-PHYS nor COMPU-PHYS-TO-INTERNAL must be defined
 * if COMPU-METHOD/COMPU-CATEGORY is IDENTICAL.
 */
public class ASAM_063 extends AbstractRule {

    /**
     * Error code for a conversion block under IDENTICAL; report turns it into the ID "A063-1".
     */
    private static final int ERROR_COMPUNOTALLOWED = 1;
    
    /**
     * Results are written only to the message queue; storage is not used.
     */
    public void execute(ODX model, IF_OdxDataStorage storage, IF_MessageQueue checkerMessageQueue, int textLanguage)
    {
        COMPUMETHOD[] methods;
        try {
            // Picks COMPU-METHOD elements at any depth. A failed array cast ends the check without
            // messages.
            methods = (COMPUMETHOD[]) model.selectPath("$this//COMPU-METHOD");
        }
        catch (ClassCastException ex)
        {
            return;
        }

        for (int i = 0; i < methods.length; i++) {
            // A method is reported when its category is IDENTICAL and at least one of the two
            // blocks is present. Example: IDENTICAL with only COMPU-PHYS-TO-INTERNAL is reported
            // once. IDENTICAL with neither block passes, and a LINEAR method with both blocks is
            // never reported by this rule.
            if (methods[i].getCATEGORY() == COMPUCATEGORY.IDENTICAL
                && (methods[i].isSetCOMPUINTERNALTOPHYS() || methods[i].isSetCOMPUPHYSTOINTERNAL())) {
                report(ERROR_COMPUNOTALLOWED, textLanguage, methods[i], checkerMessageQueue);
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
        // German for code 1, English for anything else.
        switch (textLanguage) {
            case 1: {
                return "Wenn COMPU-METHOD/CATEGORY = IDENTICAL gilt, darf keine Umrechnungsmethode definiert sein.";
            }
            default: {
                return "If COMPU-METHOD/CATEGORY is IDENTICAL, then no conversion method must be defined.";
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
                return "Weder COMPU-INTERNAL-TO-PHYS noch COMPU-PHYS-TO-INTERNAL darf angegeben sein, wenn COMPU-METHOD/CATEGORY = IDENTICAL.";
            }
            default: {
                return "Neither COMPU-INTERNAL-TO-PHYS nor COMPU-PHYS-TO-INTERNAL must be defined if COMPU-METHOD/CATEGORY is IDENTICAL.";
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
        // No configuration is needed; the file is ignored and true is returned.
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
        // False here, unlike the other rules in this set; report forwards the flag with each
        // message.
        return false;
    }

    /**
     * gets error level of this rule (0 : info, 1 : warning, 2 : error)
     * 
     * @return error level
     */
    public int getLevel()
    {
        // Level 1, so findings of this rule are warnings rather than errors.
        return 1;
    }

    /**
     * get version of this rule
     * 
     * @return version
     */
    public String getRuleVersion()
    {
        String cvsVer = "$Revision: 916 $";
        // Yields the text between the first and last space, "916" for "$Revision: 916 $".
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

        // If the code is not ERROR_COMPUNOTALLOWED, no case matches and message is written as
        // null.
        switch (errorcode) {
            case ERROR_COMPUNOTALLOWED: {
                switch (textLanguage) {
                    case 1: {
                        message = "COMPU-INTERNAL-TO-PHYS und COMPU-PHYS-TO-INTERNAL sind nicht erlaubt, wenn COMPU-METHOD/COMPU-CATEGORY IDENTICAL ist.";
                        break;
                    }
                    default: {
                        message = "COMPU-INTERNAL-TO-PHYS and COMPU-PHYS-TO-INTERNAL are not allowed if COMPU-METHOD/COMPU-CATEGORY is IDENTICAL.";
                        break;
                    }
                }
                break;
            }
        }

        // Sends the class name, the ID built from prefix and code, the level, the flag, and the
        // offending compu method.
        checkerMessageQueue.writeMessage(this.getClass().getName(), "A063-" + errorcode, message, getLevel(),
            getRTRelevance(), node);
    }
}
