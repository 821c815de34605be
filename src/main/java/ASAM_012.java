/*
 * Reports every DIAG-CODED-TYPE in the ODX document whose MIN-LENGTH is greater than its
 * MAX-LENGTH. execute finds the elements by XPath and keeps only those typed as MINMAXLENGTHTYPE.
 * A failing element goes to report, which writes a German or English message under ID A012-1.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.MINMAXLENGTHTYPE;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * Rule A012: CODEDTYPE L-MIN L-MAX.
 */
public class ASAM_012 extends AbstractRule {
    /**
     * This Fehler-Code is associated with a MIN-LENGTH greater than the
     * MAX-LENGTH of a DIAG-CODED-TYPE.
     */
    private static final int ERROR_MINGREATERMAX = 1;

    public void execute(ODX odx, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {
        // The XPath matches on the element name only, so other kinds of DIAG-CODED-TYPE are also
        // returned; the instanceof test keeps just the min/max-length kind.
        XmlObject objs[] = odx.selectPath("$this//DIAG-CODED-TYPE");
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof MINMAXLENGTHTYPE) {
                MINMAXLENGTHTYPE diagCodedType = (MINMAXLENGTHTYPE) objs[i];
                // MAX-LENGTH is optional, and without it nothing is compared. Example: MIN-LENGTH
                // 10 with MAX-LENGTH 4 is reported, while equal values such as 4 and 4 pass.
                if ( (diagCodedType.isSetMAXLENGTH()) && 
                     diagCodedType.getMINLENGTH() > diagCodedType.getMAXLENGTH()) {
                	// The whole DIAG-CODED-TYPE element is passed as the message location.
                	report(ERROR_MINGREATERMAX, lang, diagCodedType, mq);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getShortDescription()
     */
    public String getShortDescription(int lang) {
        // Language code 1 selects German; any other value gives English.
        switch (lang) {
        case 1:
            return "MIN-LENGTH mu\u00df kleiner oder gleich MAX-LENGTH sein.";
        default:
            return "MIN-LENGTH must be less than or equal to MAX-LENGTH.";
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
            return "DIAG-CODED-TYPE/MIN-LENGTH mu\u00df kleiner oder gleich DIAG-CODED-TYPE/MAX-LENGTH sein.";
        default:
            return "DIAG-CODED-TYPE/MIN-LENGTH must be less than or equal to DIAG-CODED-TYPE/MAX-LENGTH.";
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
        // Returns the text between the first and last space, "916" for this keyword.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Sends a new message to the message queue.
     *  
     */
    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        // ERROR_MINGREATERMAX is the only defined case; any other code leaves message null.
        String message = null;
        switch (code) {
        case ERROR_MINGREATERMAX:
            switch (lang) {
            case 1:
                message = "DIAG-CODED-TYPE/MIN-LENGTH ist gr\u00f6\u00dfer als DIAG-CODED-TYPE/MAX-LENGTH.";
                break;
            default:
                message = "DIAG-CODED-TYPE/MIN-LENGTH is greater than DIAG-CODED-TYPE/MAX-LENGTH.";
                break;
            }
            break;
        }
        // The message ID is A012- followed by the code, written with this rule's level and runtime
        // relevance.
        mq.writeMessage(getClass().getName(), "A012-" + code, message, getLevel(),
                getRTRelevance(), obj);
    }
}
