/*
 * Reports every BIT-POSITION element anywhere in the ODX document whose integer value is 8 or
 * more. execute finds the elements by XPath and reads each text through a cursor that is disposed
 * right away. Each failing element goes to report, which writes a German or English message under
 * ID A010-1.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Rule A010: CODEDTYPE Bitoffset.
 */
public class ASAM_010 extends AbstractRule {
    /**
     * This Fehler-Code is associated with a BIT-POSITION value that is not
     * less than 8.
     */
    private static final int ERROR_GREATERTHANEIGHT = 1;

    public void execute(ODX odx, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {
        // The search covers the whole document, so storage is not used.
        XmlObject objs[] = odx.selectPath("$this//BIT-POSITION");
        for (int i = 0; i < objs.length; i++) {
            XmlCursor cursor = objs[i].newCursor();
            String text = cursor.getTextValue();
            cursor.dispose();
            // Text that is not a decimal int with at most surrounding whitespace makes parseInt
            // throw NumberFormatException, which propagates out of execute.
            int bitPosition = Integer.parseInt(text.trim());
            // Only the upper bound is checked: 7 passes, 8 is reported, and a negative value is
            // not reported.
            if (bitPosition >= 8) {
                report(ERROR_GREATERTHANEIGHT, lang, objs[i], mq);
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
            return "Der Wert des Elementes BIT-POSITION muss immer kleiner 8 sein.";
        default:
            return "Value of BIT-POSITION must be less than 8.";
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
            return "Der Wert des Elementes BIT-POSITION muss immer kleiner 8 sein.";
        default:
            return "Value of BIT-POSITION must be less than 8.";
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
        // ERROR_GREATERTHANEIGHT is the only defined case, so any other code would leave message
        // null.
        String message = null;
        switch (code) {
        case ERROR_GREATERTHANEIGHT:
            switch (lang) {
            case 1:
                message = "Der Wert des Elementes BIT-POSITION ist nicht kleiner 8.";
                break;
            default:
                message = "Value of BIT-POSITION is not less than 8.";
                break;
            }
            break;
        }
        // The message ID is A010- followed by the code, and the BIT-POSITION element is attached
        // as the location.
        mq.writeMessage(getClass().getName(), "A010-" + code, message, getLevel(),
                getRTRelevance(), obj);
    }
}
