/*
 * Checks that all IDENT-VALUEs of each EXPECTED-IDENT share one TYPE, using the first value as the
 * reference and reporting each later value that differs. execute collects EXPECTED-IDENTs at any
 * depth below the root, and report wraps the single error code into a message in the requested
 * language.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.EXPECTEDIDENT;
import odx201.IDENTVALUE;
import odx201.IDENTVALUETYPE;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * This ODXChecker rule checks if TYPE attributes of all IDENT-VALUES in a
 * common EXPECTED-IDENT are identical.
 * <br>
 * <b>Rule ID:</b> ASAM_069<br>
 */
public class ASAM_069 extends AbstractRule {

    /**
     * Error code indicating that the types of the IDENT-VALUES are different.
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
    public void execute(ODX odx, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {

        EXPECTEDIDENT[] expIdents;

        try {
            // The cast relies on selectPath returning an array typed as EXPECTEDIDENT[]. If it
            // does not, the ClassCastException ends the rule with no messages at all.
            expIdents = (EXPECTEDIDENT[]) odx.selectPath("$this//EXPECTED-IDENT");
        } catch (ClassCastException e) {
            return;
        }

        for (int i = 0; i < expIdents.length; i++) {
            IDENTVALUE[] values = expIdents[i].getIDENTVALUES().getIDENTVALUEArray();

            // The first value sets the expected type, so a mismatch is always reported on later
            // values. For types [A, B, B] the second and third values are reported, and the first
            // never is.
            IDENTVALUETYPE.Enum masterValType = values[0].getTYPE();

            // Starting at 1 means an EXPECTED-IDENT with a single IDENT-VALUE never produces a
            // message.
            for (int j = 1; j < values.length; j++) {
                // XmlBeans enum values are shared instances, so comparing references here compares
                // the TYPE values.
                if (values[j].getTYPE() != masterValType) {

                    report(ERROR_DIFFERENTTYPES, lang, 
                            values[j], mq);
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
        switch(lang) {
        default:
            // Language 1 gives German; every other value falls back to English.
            return "TYPE of all IDENT-VALUES in a common IDENT must be identical."  ;

        case 1:
            return "TYPE bei allen IDENT-VALUES eines gemeinsamen IDENT mu\u00df identisch sein.";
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
                return "The value of the TYPE attribute of all IDENT-VALUES in a common EXPECRED-IDENT must be identical."  ;

            case 1:
                return "Der Wert des TYPE Attributs aller IDENT-VALUES einee gemeinsamen EXPECTED-IDENT mu\u00df identisch sein.";
        }
    }

    /**
     * Initializes the rule.
     * 
     * @return  the initialization was successful and the rule is ready for
     *          execution.
     */
    public boolean init(File ruleDirectory) {

        // Nothing to prepare; the rule is always ready and does not read ruleDirectory.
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
        // Extracts the text between the first and last space, giving "916" from "$Revision: 916
        // $".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Wrapper method for error reporting.
     */
    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {

        String message = null;

        // Only ERROR_DIFFERENTTYPES sets a text, so another code would send a null message.
        switch(code) {
            case ERROR_DIFFERENTTYPES:
                switch(lang) {
                default:
                    message = "The IDENT-VALUEs type differs from another in the same IDENT.";
                    break;

                case 1:
                    message = "Der Typ des IDENT-VALUE unterscheidet sich von dem eines anderen im gleichen IDENT.";
                    break;
                }
                break;
        }

        // The message is attached to the differing IDENT-VALUE and identified as "A069-1".
        mq.writeMessage(this.getClass().getName(), "A069-" + code, message,
                getLevel(), getRTRelevance(), obj);
    }

}
