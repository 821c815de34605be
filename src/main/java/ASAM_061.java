/*
 * Reports each DATA-OBJECT-PROP whose COMPU-METHOD category is TEXTTABLE while its PHYSICAL-TYPE
 * base data type is something other than A_UNICODE_2_STRING. Execute selects every prop in the
 * model, checks the category first, and then compares the physical base type. Each mismatch goes
 * to report, which chooses the text by language code. Report then writes the text to the queue
 * with the level and real-time flag given by this rule's getters.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.COMPUCATEGORY;
import odx201.DATAOBJECTPROP;
import odx201.ODX;
import odx201.PHYSICALDATATYPE;

import org.apache.xmlbeans.XmlObject;

/**
 * to check according ASAM standard version 2.0.1
 * The PHYSICAL-TYPE/BASE-DATA-TYPE must be A_UNICODE2STRING if the COMPU-METHOD/COMPU-CATEGORY is TEXTTABLE.
 * 
 */
public class ASAM_061 extends AbstractRule {

    /**
     * Sole error code of this rule; it chooses the report text and forms the ID "A061-1".
     */
    private static final int ERROR_WRONGTYPE = 1;

    /**
     * Nothing is returned; each mismatch is written to the message queue, and storage is not
     * consulted.
     */
    public void execute(ODX model, IF_OdxDataStorage storage, IF_MessageQueue checkerMessageQueue, int textLanguage)
    {
        DATAOBJECTPROP[] prop;
        try {
            // Collects props at any depth. A failed cast of the selection result ends the check
            // with no messages.
            prop = (DATAOBJECTPROP[]) model.selectPath("$this//DATA-OBJECT-PROP");
        } catch (ClassCastException ex) {
            return;
        }

        COMPUCATEGORY.Enum category;
        PHYSICALDATATYPE.Enum datatypePhys;

        for (int i = 0; i < prop.length; i++) {
            category = prop[i].getCOMPUMETHOD().getCATEGORY();
            // Props of every other category are left alone, and their physical type is never read.
            if (category == COMPUCATEGORY.TEXTTABLE) {
                datatypePhys = prop[i].getPHYSICALTYPE().getBASEDATATYPE();
                // Only the physical base type matters here; the DIAG-CODED-TYPE is not examined by
                // this rule. Example: TEXTTABLE with physical A_UINT_32 is reported, and TEXTTABLE
                // with A_UNICODE_2_STRING passes.
                if (datatypePhys != PHYSICALDATATYPE.A_UNICODE_2_STRING)
                    report(ERROR_WRONGTYPE, textLanguage, prop[i], checkerMessageQueue);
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
        // Code 1 gives the German text; any other code gives English.
        switch (textLanguage) {
            case 1: {
                return "PHYSICAL-TYPE/BASE-DATA-TYPE mu\u00df A_UNICODE2STRING sein, wenn COMPU-CATEGORY TEXTTABLE ist.";
            }
            default: {
                return "PHYSICAL-TYPE/BASE-DATA-TYPE must be A_UNICODE2STRING if COMPU-CATEGORY is TEXTTABLE.";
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
                return "PHYSICAL-TYPE/BASE-DATA-TYPE mu\u00df A_UNICODE2STRING sein, wenn COMPU-CATEGORY TEXTTABLE ist.";
            }
            default: {
                return "PHYSICAL-TYPE/BASE-DATA-TYPE must be A_UNICODE2STRING if COMPU-CATEGORY is TEXTTABLE.";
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
        // Always succeeds; the rule needs no configuration, so the file is not opened.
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
        // This flag is forwarded by report with each message.
        return true;
    }

    /**
     * gets error level of this rule (0 : info, 1 : warning, 2 : error)
     * 
     * @return error level
     */
    public int getLevel()
    {
        // Error level 2, which report passes on with each violation.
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
        // Cuts out the number between the first and last space: "$Revision: 916 $" gives "916".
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

        // Unknown error codes match no case, so message is written as null.
        switch (errorcode) {
            case ERROR_WRONGTYPE: {
                switch (textLanguage) {
                    case 1: {
                        message = "BASE-DATA-TYPE von PHYSICAL-TYPE ist nicht A_UNICODE2STRING obwohl COMPU-METHOD/CATEGORY = TEXTTABLE.";
                        break;
                    }
                    default: {
                        message = "BASE-DATA-TYPE of PHYSICAL-TYPE is not A_UNICODE2STRING although COMPU-METHOD/CATEGORY = TEXTTABLE.";
                        break;
                    }
                }
                break;
            }
        }

        // The ID joins the rule prefix and the code. The prop node is passed along so the message
        // refers to the element that broke the rule.
        checkerMessageQueue.writeMessage(this.getClass().getName(), "A061-" + errorcode, message, getLevel(),
            getRTRelevance(), node);
    }
}
