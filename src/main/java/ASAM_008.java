/*
 * Checks that the physical base data type of the DOP behind each SYSTEM parameter fits its
 * SYSPARAM value: TESTERID and USERID need A_BYTEFIELD, and every other value needs A_UINT32.
 * execute searches each diagnostic layer's own XML for SYSPARAM attributes and moves from each
 * attribute to its owning element. It then asks the layer's inheritance resolver for the
 * referenced DOP. The current SYSPARAM text is held in a field that report reads to build its
 * message, so report must run while that field still holds the attribute being reported.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.DIAGLAYER;
import odx201.DOPBASE;
import odx201.ODX;
import odx201.SYSTEM;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Rule A008: Der Parameter mit dem SYSPARAM TESTERID oder USERID muss auf einen
 * DOP, dessen PHYSICAL-TYPE gleich A_BYTEFIELD verweisen. Alle anderen
 * SYSPARAMs muessen auf einen DOP, dessen PHYSICAL-TYPE gleich A_UINT32
 * verweisen.
 */

public class ASAM_008 extends AbstractRule {
    /**
     * Code for a TESTERID or USERID parameter whose DOP is not A_BYTEFIELD; it becomes message ID
     * A008-1.
     */
    private static final int ERROR_INVALIDTYPE1 = 1;

    /**
     * Code for any other SYSPARAM whose DOP is not A_UINT32; it becomes A008-2.
     */
    private static final int ERROR_INVALIDTYPE2 = 2;

    /**
     * Logger named after the rule class, used here only when a layer's inheritance cannot be
     * resolved.
     */
    private Logger logger = Logger.getLogger("rule." + getClass().getName());

    /**
     * Text of the SYSPARAM attribute under check. It is written in execute and read in report, so
     * it is state shared between the two methods.
     */
    private String sysparam;

    public void execute(ODX odx, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {

        DIAGLAYER[] diagLayers = storage.getDiagLayers(odx);
        for (int n = 0; n < diagLayers.length; n++) {
            DIAGLAYER layer = diagLayers[n];
            IF_InheritanceResolver resolvedLayer = storage
                    .getInheritanceResolver(layer);
            // A layer without a resolver is logged and skipped, because the DOP lookup below
            // depends on it.
            if (resolvedLayer == null) {
                logger.error("Inheritance could not be resolved");
                continue;
            }
            // The XPath searches only the layer's own XML tree for SYSPARAM attributes; the
            // resolver is used just to find each parameter's DOP.
            XmlObject[] sysparams = layer.selectPath("$this//@SYSPARAM");
            for (int i = 0; i < sysparams.length; i++) {
                XmlCursor cursor = sysparams[i].newCursor();
                sysparam = cursor.getTextValue();
                // Moving the cursor from the attribute to its parent reaches the element that owns
                // SYSPARAM. The cast then relies on that element being a SYSTEM parameter.
                cursor.toParent();
                XmlObject obj = cursor.getObject();
                SYSTEM systemParam = (SYSTEM) obj;
                DOPBASE dop = resolvedLayer.getDopForParam(systemParam);
                // Parameters with no DOP, or with a DOP that is not a DATAOBJECTPROP, are not
                // checked and produce no message.
                if (dop != null && dop instanceof DATAOBJECTPROP) {
                    DATAOBJECTPROP simpleDop = (DATAOBJECTPROP) dop;
                    // The base data type enum is compared by its string form, such as "A_UINT32".
                    String datatype = simpleDop.getPHYSICALTYPE()
                            .getBASEDATATYPE().toString();
                    // Example: TESTERID with an A_UINT32 DOP gives code 1, and any other SYSPARAM
                    // with an A_BYTEFIELD DOP gives code 2.
                    if ("TESTERID".equals(sysparam)
                            || "USERID".equals(sysparam)) {
                        if (!"A_BYTEFIELD".equals(datatype)) {
                            // The SYSPARAM attribute node, not its owning element, is passed as
                            // the message location.
                            report(ERROR_INVALIDTYPE1, lang, sysparams[i], mq);
                        }
                    } else {
                        if (!"A_UINT32".equals(datatype)) {
                            report(ERROR_INVALIDTYPE2, lang, sysparams[i], mq);
                        }
                    }
                }
                // Releases the cursor once per attribute; it is not reached if the cast or a
                // lookup above throws.
                cursor.dispose();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getShortDescription()
     */
    public String getShortDescription(int lang) {
        // Language code 1 selects German; every other value gives English.
        switch (lang) {
        case 1:
            return "Der PHYSICAL-TYPE/BASE-DATA-TYPE der referenzierten DOP eines SYSTEM Parameters mu\u00df zu dessen SYSPARAM Attribut passen.";
        default:
            return "The PHYSICAL-TYPE/BASE-DATA-TYPE of the referenced DOP of a SYSTEM parameter must correspond to the SYSPARAM attribute.";
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getDescription()
     */
    public String getDescription(int lang) {
        switch (lang) {
        case 1:
            return "BASE-DATA-TYPE am PHYSICAL-TYPE der referenzierten DOP eines SYSTEM Parameters mu\u00df vom Typ A_BYTEFIELD sein, wenn das Attribut SYSPARAM gleich TESTERID oder USERID ist. Ist SYSPARAM anders definiert muss der zugeh\u00f6rige BASE-DATA-TYPE vom Typ A_UINT32 sein.";
        default:
            return "BASE-DATA-TYPE at PHYSICAL-TYPE of the referenced DOP of a SYSTEM parameter must be A_BYTEFIELD in case of SYSPARAM=TESTERID or SYSPARAM=USERID and A_UINT32 otherwise.";
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#init()
     */
    public boolean init(File ruleDirectory) {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getPrio()
     */
    public int getPrio() {

        return 8;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getRTRelevance()
     */
    public boolean getRTRelevance() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getLevel()
     */
    public int getLevel() {
        return 2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getRuleVersion()
     */
    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Returns the text between the first and last space, e.g. "916" from "$Revision: 916 $".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Sends a new message to the message queue.
     *  
     */
    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        String message = null;
        switch (code) {
            case ERROR_INVALIDTYPE1:
                switch (lang) {
                    case 1:
                        // Each message embeds the SYSPARAM value stored by execute just before
                        // report was called.
                        message = "Der physikalische BASE-DATA-TYPE, der zum SYSTEM Parameter '"
                                + sysparam
                                + "' geh\u00f6renden DOP, ist nicht wie gefordert ein A_BYTEFIELD.";
                        break;

                    default:
                        message = "The physical BASE-DATA-TYPE of the DOP belonging to the SYSTEM parameter '"
                                + sysparam
                                + "' is not a A_BYTEFIELD as required.";
                        break;
                }

                break;
            case ERROR_INVALIDTYPE2:
                switch (lang) {
                    case 1:
                        message = "Der physikalische BASE-DATA-TYPE, der zum SYSTEM Parameter '"
                                + sysparam
                                + "' geh\u00f6renden DOP, ist nicht wie gefordert ein A_UINT32.";
                        break;

                    default:
                        message = "The physical BASE-DATA-TYPE of the DOP belonging to the SYSTEM parameter '"
                                + sysparam
                                + "' is not a A_UINT32 as required.";
                        break;
                }
                break;
        }

        // The message ID is A008- followed by the code, written with this rule's level and runtime
        // relevance.
        mq.writeMessage(getClass().getName(), "A008-" + code, message,
                getLevel(), getRTRelevance(), obj);
    }
}
