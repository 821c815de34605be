/*
 * Reports every LONG-NAME element anywhere in the document whose text is longer than 255
 * characters, with one A127-1 message per element. execute gathers the elements with a single
 * descendant path query and reads each element's text through a cursor.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Checks that LONG-NAMEs are not over 255 characters long
 */
public class ASAM_127 extends AbstractRule {

    /**
     * Error: the LONG-NAME is too long
     */
    private static final int ERROR_TOOLONG = 1;

    public void execute(final ODX odx, final IF_OdxDataStorage storage, final IF_MessageQueue mq, final int lang) {
        /*
         * Check all LONG-NAMEs
         */
        XmlObject[] longnames;

        // A ClassCastException from the path query ends the rule without any message.
        try {
            longnames = odx.selectPath("$this//LONG-NAME");
        } catch (ClassCastException e) {
            // ignore
            return;
        }
        for (int i = 0; i < longnames.length; i++) {
            // getTextValue gives the element's full text content, so 255 characters pass and 256
            // are reported. The cursor is disposed after each element, whether or not that element
            // was reported.
            XmlCursor cursor = longnames[i].newCursor();
            if (cursor.getTextValue().length() > 255) {
                report(ERROR_TOOLONG, lang, longnames[i], mq);
            }
            cursor.dispose();
        }
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getShortDescription(int)
     */
    public String getShortDescription(final int lang) {
        // Language code 1 selects the German text, and any other code gives English.
        switch (lang) {
        case 1:
            return "Ein LONG-NAME darf h\u00f6chstens 255 Zeichen haben.";
        default:
            return "A LONG-NAME must have at most 255 characters.";
        }
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getDescription(int)
     */
    public String getDescription(final int lang) {
        switch (lang) {
        case 1:
            return "Ein LONG-NAME darf h\u00f6chstens 255 Zeichen haben.";
        default:
            return "A LONG-NAME must have at most 255 characters.";
        }
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#init(java.io.File)
     */
    public boolean init(File ruleDirectory) {
        return true;
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getPrio()
     */
    public int getPrio() {
        return 8;
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getRTRelevance()
     */
    public boolean getRTRelevance() {
        return true;
    }

    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getLevel()
     */
    public int getLevel() {
        return 2;
    }

    /**
     * Returns the version of this rule
     * 
     * @return Version
     */
    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Returns the token between the first and the last space of the keyword string.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    private void report(final int code, final int lang, final XmlObject obj, final IF_MessageQueue mq) {
        String message = null;
        switch (code) {
        case ERROR_TOOLONG: {
            switch (lang) {
            case 1:
                message = "Der LONG-NAME \u00fcberschreitet das Maximum von 255 Zeichen.";
                break;
            default:
                message = "The LONG-NAME exceeds the maximum of 255 characters.";
                break;
            }
            break;
        }
        }
        // The message ID is A127- followed by the code. Level and runtime relevance come from
        // getLevel and getRTRelevance.
        mq.writeMessage(this.getClass().getName(), "A127-" + code, message, getLevel(), getRTRelevance(), obj);
    }
}
