/*
 * Checks that every LANGUAGE element anywhere in the ODX document holds a code that is listed as a
 * key in a properties table. init loads that table from ASAM_001.properties in the rule directory,
 * or from the resource of the same name next to the class if the file read fails. execute then
 * walks the LANGUAGE elements, and report turns each miss into a queue message. The code being
 * checked is kept in a field between execute and report, so report must run right after that field
 * is set.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import odx201.ODX;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public final class ASAM_001 extends AbstractRule {

    private static final int WARN_INVALIDLANGCODE = 1;

    /**
     * Null until init runs, so execute relies on init having been called first. Only the keys are
     * looked up; the values are never read.
     */
    private Properties langcodes = null;

    /**
     * Text of the LANGUAGE element currently being checked; execute sets it just before report
     * reads it into the message.
     */
    private String language;

    public void execute(ODX odx, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {
        // The descendant path finds LANGUAGE elements at any depth. getTextValue returns all text
        // under the element, so a value with surrounding whitespace only matches a key written
        // with the same whitespace.
        XmlObject[] languages = odx.selectPath("$this//LANGUAGE");
        for (int i = 0; i < languages.length; i++) {
            XmlCursor cursor = languages[i].newCursor();
            language = cursor.getTextValue();
            if (!langcodes.containsKey(language)) {
                report(WARN_INVALIDLANGCODE, lang, languages[i], mq);
            }
            // Each cursor is released once its text has been read.
            cursor.dispose();
        }

    }

    public String getShortDescription(int lang) {
        switch (lang) {
        case 1:
            return "Jedes LANGUAGE Element muss einen ISO 639-2T konformen Sprachcode enthalten.";
        default:
            return "Every LANGUAGE element must contain an ISO 639-2T compliant value.";
        }
    }

    public String getDescription(int lang) {
        switch (lang) {
        case 1:
            return "Jedes LANGUAGE Element muss einen ISO 639-2T konformen Sprachcode enthalten.";
        default:
            return "Every LANGUAGE element must contain an ISO 639-2T compliant value.";
        }
    }

    /**
     * Returns false only when both sources fail to load. Any IOException from the rule-directory
     * file, including a missing file, switches to the class resource.
     */
    public boolean init(File ruleDirectory) {
        langcodes = new Properties();
        try (FileInputStream in = new FileInputStream(new File(ruleDirectory,
                    "ASAM_001.properties"))) {
            langcodes.load(in);
        } catch (IOException e) {
            // File can't be read -> use embedded list
            try (InputStream in = getClass().getResourceAsStream(
                    "ASAM_001.properties")) {
                langcodes.load(in);
            } catch (IOException e1) {
                return false;
            }
        }
        return true;
    }

    public int getPrio() {
        return 8;
    }

    public boolean getRTRelevance() {
        return false;
    }

    public int getLevel() {
        return 1;
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Takes the text between the first and the last space, so "$Revision: 916 $" yields "916".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        String message = null;
        switch (code) {
        case WARN_INVALIDLANGCODE:
            switch (lang) {
            case 1:
                message = "Der Sprachcode '" + language
                        + "' entspricht nicht dem ISO 639-2T Standard";
                break;
            default:
                message = "The language code '" + language
                        + "' is not defined in ISO 639-2T";
            }
            break;
        }
        // The message id joins the prefix and the code, so WARN_INVALIDLANGCODE gives "A001-1".
        // Level and RT flag come from this rule's own getters.
        mq.writeMessage(getClass().getName(), "A001-" + code, message,
                getLevel(), getRTRelevance(), obj);
    }

}
