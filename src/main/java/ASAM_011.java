/*
 * Checks every PHYSICAL-TYPE in the ODX document for two properties that are tied to its
 * BASE-DATA-TYPE. DISPLAY-RADIX is reported unless the type is A_UINT32, and a PRECISION child is
 * reported unless the type name starts with A_FLOAT. Both checks run on each PHYSICAL-TYPE and
 * feed report, which writes a German or English message under ID A011-1 or A011-2.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.PHYSICALTYPE;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Rule A011: Nur BASE-DATA-TYPE A_UINT32, A_FLOAT32 bzw. A_FLOAT64 Eigenschaften DISPLAY-RADIX und PRECISION.
 */
public class ASAM_011 extends AbstractRule {
    /**
     * This Fehler-Code is associated with a DISPLAY-RADIX
     * at PHYSICAL-TYPE although the BASE-DATA-TYPE is not an unsigned integer.
     */
    private static final int ERROR_RADIXNOTALLOWED = 1;

    /**
     * This Fehler-Code is associated with a PRECISION
     * at PHYSICAL-TYPE although the BASE-DATA-TYPE is not a float.
     */
    private static final int ERROR_PRECISIONNOTALLOWED = 2;

    /**
     * The two checks are independent, so a single PHYSICAL-TYPE can produce both messages.
     */
    public void execute(ODX odx, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {
        XmlObject objs[] = odx.selectPath("$this//PHYSICAL-TYPE");
        for (int i = 0; i < objs.length; i++) {
            PHYSICALTYPE physType = (PHYSICALTYPE) objs[i];
            // getBASEDATATYPE() is dereferenced directly, so each PHYSICAL-TYPE is expected to
            // carry a BASE-DATA-TYPE.
            String baseDataType = physType.getBASEDATATYPE().toString();
            // Check DISPLAY-RADIX
            if ( (physType.isSetDISPLAYRADIX()) && !baseDataType.equals("A_UINT32") ) {
                 // Reached when DISPLAY-RADIX is set and the type is anything other than A_UINT32;
                 // for example, A_INT32 or A_FLOAT64 are both reported.
                 report(ERROR_RADIXNOTALLOWED, lang, physType, mq);  	
            }
            // Check PRECISION
            XmlCursor cursor = physType.newCursor();
            // PRECISION is detected by moving a cursor to a child of that name. The prefix test
            // accepts both A_FLOAT32 and A_FLOAT64, so for example an A_UINT32 with PRECISION is
            // reported.
            if ( (cursor.toChild("PRECISION")) && !baseDataType.startsWith("A_FLOAT") ) {
                  	report(ERROR_PRECISIONNOTALLOWED, lang, physType, mq);   
            }
            // The cursor is released once per PHYSICAL-TYPE, after both checks.
            cursor.dispose(); 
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
            return "Die Attribute DISPLAY-RADIX und PRECISION von PHYSICAL-TYPE d\u00fcrfen nur gesetzt werden, wenn der BASE-DATA-TYPE ein A_UINT32 bzw. ein A_FLOAT32 oder A_FLOAT64 ist.";
        default:
            return "The attributes DISPLAY-RADIX and PRECISION of PHYSICAL-TYPE must only be set if the BASE-DATA-TYPE is A_UINT32 or respectively A_FLOAT32 or A_FLOAT64.";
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
            return "Die Attribute DISPLAY-RADIX und PRECISION von PHYSICAL-TYPE d\u00fcrfen nur gesetzt werden, wenn der BASE-DATA-TYPE ein A_UINT32 bzw. ein A_FLOAT32 oder A_FLOAT64 ist.";
        default:
            return "The attributes DISPLAY-RADIX and PRECISION of PHYSICAL-TYPE must only be set if the BASE-DATA-TYPE is A_UINT32 or respectively A_FLOAT32 or A_FLOAT64.";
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
        // Returns false, so every message from this rule is written with runtime relevance off.
        return false;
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
        // Returns the text between the first and last space of the keyword, "916".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Sends a new message to the message queue.
     *  
     */
    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        // message stays null only for a code other than the two constants.
        String message = null;
        switch (code) {
        case ERROR_RADIXNOTALLOWED:
            switch (lang) {
            case 1:
                message = "PHYSICAL-TYPE definiert DISPLAY-RADIX obwohl der BASE-DATA-TYPE kein unsigned Integer ist.";
                break;
            default:
                message = "PHYSICAL-TYPE defines DISPLAY-RADIX although BASE-DATA-TYPE is not an unsigned integer.";
                break;
            }
            break;
        case ERROR_PRECISIONNOTALLOWED:
            switch (lang) {
            case 1:
                message = "PHYSICAL-TYPE definiert PRECISION obwohl BASE-DATA-TYPE kein Float ist.";
                break;
            default:
                message = "PHYSICAL-TYPE defines PRECISION although BASE-DATA-TYPE is not a float.";
                break;
            }
            break;
        }
        // The message ID is A011- followed by the code, and the PHYSICAL-TYPE element is the
        // location.
        mq.writeMessage(getClass().getName(), "A011-" + code, message,
                getLevel(), getRTRelevance(), obj);
    }
}
