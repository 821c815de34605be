/*
 * Checks the reference combination of each LOGICAL-LINK: a link referencing a FUNCTIONAL-GROUP
 * must also reference a PROTOCOL and must not reference a BASE-VARIANT. Links without a
 * functional-group reference are not examined, so any mix of base-variant and protocol references
 * passes.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.LOGICALLINK;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * Ein LOGICAL-LINK darf entweder eine BASE-VARIANT und/oder ein PROTOCOL referenzieren oder eine FUNCTIONAL-GROUP und ein PROTOCOL.
 */
public class ASAM_139 extends AbstractRule {
    /**
     * The only error code, written as message id "A139-1".
     */
    private final static int ERROR_WRONGREFCOMBI = 1;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        LOGICALLINK[] links;
        try {
            // If the result cannot be cast to a LOGICALLINK array, the rule returns without
            // reporting.
            links = (LOGICALLINK[]) odx.selectPath("$this//LOGICAL-LINK");
        } catch (ClassCastException e) {
            return;
        }

        for (int i = 0; i < links.length; i++) {
            if (!links[i].isSetFUNCTIONALGROUPREF()) {
                continue;
            }

            // With a FUNCTIONAL-GROUP ref, the link is reported if its PROTOCOL ref is missing or
            // a BASE-VARIANT ref is present. Only functional group plus protocol without base
            // variant passes, and a link breaking both conditions still gets a single report.
            if (!links[i].isSetPROTOCOLREF() || links[i].isSetBASEVARIANTREF()) {
                report(ERROR_WRONGREFCOMBI, lang, links[i], mq);
            }
        }
    }

    public String getShortDescription(int lang) {
        String shortDesc;
        switch (lang) {
            case 1:
                shortDesc = "Ein LOGICAL-LINK darf entweder eine BASE-VARIANT und/oder ein PROTOCOL referenzieren oder eine FUNCTIONAL-GROUP und ein PROTOCOL.";
                break;
            default:
                shortDesc = "A LOGICAL-LINK can reference a BASE-VARIANT and/or a PROTOCOL or a FUNCTIONAL-GROUP and a PROTOCOL.";
                break;
        }
        return shortDesc;
    }

    public String getDescription(int lang) {
        String desc;
        switch (lang) {
            case 1:
                desc = "Ein LOGICAL-LINK darf entweder eine BASE-VARIANT alleine oder ein PROTOCOL alleine oder ein PROTOCOL und eine BASE-VARIANT oder ein PROTOCOL und eine FUNCTIONAL-GROUP referenzieren. Alle anderen Kombinationen sind ung\u00fcltig.";
                break;
            default:
                desc = "A LOGICAL-LINK can either reference a BASE-VARIANT alone or a PROTOCOL alone or a PROTOCOL and a BASE-VARIANT or a PROTOCOL and a FUNCTIONAL-GROUP. All other combinations are invalid.";
                break;
        }
        return desc;
    }

    public boolean init(File ruleDirectory) {
        return true;
    }

    public int getPrio() {
        return 8;
    }

    public boolean getRTRelevance() {
        return false;
    }

    public int getLevel() {
        return 2;
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";

        // "$Revision: 916 $" yields "916", the text between the first and last space.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        String message = null;

        // Any other code leaves message null; the inner case falls through to the empty default.
        switch (code) {
            case ERROR_WRONGREFCOMBI:
                switch (lang) {
                    case 1:
                        message = "Der LOGICAL-LINK referenziert eine FUNCTIONAL-GROUP, aber entweder kein PROTOCOL oder zus\u00e4tzlich eine BASE-VARIANT.";
                        break;
                    default:
                        message = "The LOGICAL-LINK references a FUNCTIONAL-GROUP but either no PROTOCOL or additionally a BASE-VARIANT.";
                        break;
                }
            default:
                break;
        }

        // Message id "A139-" plus the code, attached to the offending link.
        mq.writeMessage(this.getClass().getName(), "A139-" + code, message, getLevel(),
                getRTRelevance(), obj);
    }
}
