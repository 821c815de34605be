/*
 * Reports every BIT-LENGTH element anywhere in the ODX document whose integer value is zero or
 * negative. execute finds the elements by XPath and reads each text through a short-lived cursor.
 * Each failing element goes to report, which writes a German or English message under ID A009-1.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Rule A009: CODEDTYPE Bitlaenge.
 */
public class ASAM_009 extends AbstractRule {
    /**
     * This Fehler-Code is associated with a BIT-LENGTH value that is not
     * greater than 0.
     */
    private static final int ERROR_LESSTHANONE = 1;

    /**
     * Works on the whole document through XPath, so storage is not used.
     */
    public void execute(ODX odx, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {
        XmlObject objs[] = odx.selectPath("$this//BIT-LENGTH");
        for (int i = 0; i < objs.length; i++) {
            XmlCursor cursor = objs[i].newCursor();
            // Integer.parseInt throws NumberFormatException for text that is not a plain decimal
            // int, such as text with surrounding whitespace or a value beyond the int range. The
            // exception propagates out of execute.
            int bitLength = Integer.parseInt(cursor.getTextValue());
            // The cursor is disposed right after reading, before any report, since only the parsed
            // value is needed.
            cursor.dispose();
            // Example: "0" and "-3" are reported, while "1" passes.
            if (bitLength <= 0) {
                report(ERROR_LESSTHANONE, lang, objs[i], mq);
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
            return "Der Wert des Elementes BIT-LENGTH muss immer gr\u00f6\u00dfer 0 sein.";
        default:
            return "Value of BIT-LENGTH must be greater than 0.";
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
            return "Der Wert des Elementes BIT-LENGTH muss immer gr\u00f6\u00dfer 0 sein.";
        default:
            return "Value of BIT-LENGTH must be greater than 0.";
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
        // Returns the text between the first and last space of the keyword, "916" here.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Sends a new message to the message queue.
     *  
     */
    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        // ERROR_LESSTHANONE is the only defined case; for any other code message stays null.
        String message = null;
        switch (code) {
        case ERROR_LESSTHANONE:
            switch (lang) {
            case 1:
                message = "Der Wert des Elementes BIT-LENGTH ist nicht gr\u00f6\u00dfer 0.";
                break;
            default:
                message = "Value of BIT-LENGTH is not greater than 0.";
                break;
            }
            break;
        }
        // The message ID is A009- followed by the code, and the BIT-LENGTH element is the
        // location.
        mq.writeMessage(getClass().getName(), "A009-" + code, message, getLevel(),
                getRTRelevance(), obj);
    }
}
