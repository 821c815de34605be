/*
 * Reports each DATA-OBJECT-PROP whose COMPU-METHOD category is TEXTTABLE while its DIAG-CODED-TYPE
 * base data type is outside a list of six allowed integer, string and byte-field types. Execute
 * gathers every prop in the model and reads both the category and the coded base type for each
 * one. It then applies a single combined test and sends each failing prop to report. Report writes
 * a German or English message with this rule's ID prefix, level and real-time flag.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.COMPUCATEGORY;
import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * to check according ASAM standard version 2.0.1
 * The DIAG-CODED-TYPE/BASE-DATA-TYPE must be A_INT32, A_UINT32,
 * A_UNICODE2STRING, A_ASCIISTRING, A_UTF8STRING or A_BYTEFIELD if
 * COMPU-CATEGORY is TEXTTABLE.
 */
public class ASAM_062 extends AbstractRule {

    /**
     * The only error code here; report maps it to the message text and the ID "A062-1".
     */
    private static final int ERROR_WRONGTYPE = 1;

    /**
     * Findings go only to the message queue; the storage argument plays no part.
     */
    public void execute(ODX model, IF_OdxDataStorage storage, IF_MessageQueue checkerMessageQueue, int textLanguage)
    {
        DATAOBJECTPROP[] prop;
        try {
            // Matches props anywhere in the model. If the cast fails, the check ends quietly with
            // no messages.
            prop = (DATAOBJECTPROP[]) model.selectPath("$this//DATA-OBJECT-PROP");
        } catch (ClassCastException ex) {
            return;
        }

        COMPUCATEGORY.Enum category;
        DATATYPE.Enum datatypeDiagCoded;

        for (int i = 0; i < prop.length; i++) {
            category = prop[i].getCOMPUMETHOD().getCATEGORY();
            // The coded base type is read for every prop, before the category is known, and not
            // just for TEXTTABLE ones.
            datatypeDiagCoded = prop[i].getDIAGCODEDTYPE().getBASEDATATYPE();
            // The category test comes first in the chain, so non-TEXTTABLE props never fail.
            // Allowed coded types are A_INT_32, A_UINT_32, A_UNICODE_2_STRING, A_ASCIISTRING,
            // A_UTF_8_STRING and A_BYTEFIELD. Example: TEXTTABLE with coded A_FLOAT_32 matches
            // none of the six, so it is reported. LINEAR with A_FLOAT_32 stops at the first test
            // and is not reported.
            if (category == COMPUCATEGORY.TEXTTABLE && datatypeDiagCoded != DATATYPE.A_INT_32
                && datatypeDiagCoded != DATATYPE.A_UINT_32 && datatypeDiagCoded != DATATYPE.A_UNICODE_2_STRING
                && datatypeDiagCoded != DATATYPE.A_ASCIISTRING && datatypeDiagCoded != DATATYPE.A_UTF_8_STRING
                && datatypeDiagCoded != DATATYPE.A_BYTEFIELD) {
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
        // Language code 1 means German; every other code yields English.
        switch (textLanguage) {
            case 1: {
                return "DIAG-CODED-TYPE/BASE-DATA-TYPE mu\u00df A_INT32, A_UINT32, A_UNICODE2STRING, A_ASCIISTRING, A_UTF8STRING oder A_BYTEFIELD sein, wenn COMPU-CATEGORY TEXTTABLE ist.";
            }
            default: {
                return "DIAG-CODED-TYPE/BASE-DATA-TYPE must be A_INT32, A_UINT32, A_UNICODE2STRING, A_ASCIISTRING, A_UTF8STRING or A_BYTEFIELD if COMPU-CATEGORY is TEXTTABLE.";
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
                return "DIAG-CODED-TYPE/BASE-DATA-TYPE mu\u00df A_INT32, A_UINT32, A_UNICODE2STRING, A_ASCIISTRING, A_UTF8STRING oder A_BYTEFIELD sein, wenn COMPU-CATEGORY TEXTTABLE ist.";
            }
            default: {
                return "DIAG-CODED-TYPE/BASE-DATA-TYPE must be A_INT32, A_UINT32, A_UNICODE2STRING, A_ASCIISTRING, A_UTF8STRING or A_BYTEFIELD if COMPU-CATEGORY is TEXTTABLE.";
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
        // Does no setup and ignores the file; it reports success unconditionally.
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
        // Forwarded by report with every message of this rule.
        return true;
    }

    /**
     * gets error level of this rule (0 : info, 1 : warning, 2 : error)
     * 
     * @return error level
     */
    public int getLevel()
    {
        // Level 2, so each finding is reported as an error.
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
        // Returns the text between the first and last space; for "$Revision: 916 $" that is "916".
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

        // Any error code other than ERROR_WRONGTYPE leaves message null when it is written.
        switch (errorcode) {
            case ERROR_WRONGTYPE: {
                switch (textLanguage) {
                    case 1: {
                        message = "Bei COMPU-METHOD/COMPU-CATEGORY TEXTTABLE mu\u00df der BASE-DATA-TYPE von DIAG-CODED-TYPE A_INT32, A_UINT32, A_UNICODE2STRING, A_ASCIISTRING, A_UTF8STRING oder A_BYTEFIELD sein.";
                        break;
                    }
                    default: {
                        message = "BASE-DATA-TYPE of DIAG-CODED-TYPE must be A_INT32, A_UINT32, A_UNICODE2STRING, A_ASCIISTRING, A_UTF8STRING oder A_BYTEFIELD for COMPU-METHOD/COMPU-CATEGORY TEXTTABLE.";
                        break;
                    }
                }
                break;
            }
        }

        // The message ID is the rule prefix plus the code. The prop is attached as the affected
        // node.
        checkerMessageQueue.writeMessage(this.getClass().getName(), "A062-" + errorcode, message, getLevel(),
            getRTRelevance(), node);
    }
}
