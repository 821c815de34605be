/*
 * Reports PROG-CODEs within one PROG-CODES container that repeat a SYNTAX value listed in
 * VALIDSYNTAX. execute selects every PROG-CODES element and keeps one flag per listed syntax for
 * the current container. It sends each repeat to report, which writes a localised message to the
 * queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.PROGCODE;
import odx201.PROGCODES;

import org.apache.xmlbeans.XmlObject;

/**
 * No two PROG-CODEs with same SYNTAX may reside in the same SINGLE-ECU-JOB/MULTIPLE-ECU-JOB.
 */
public class ASAM_113 extends AbstractRule {

    // define error codes for this rule
    private static final int ERROR_MULTIPLEOCCURRENCE = 1;

    // the valid syntax descriptions
    private final static String[] VALIDSYNTAX = {"JAVA","CLASS","JAR"};

    public void execute(ODX odx,
    					IF_OdxDataStorage storage,
    					IF_MessageQueue   mq,
    					int language)
    {
        PROGCODES[] progcodeContainer;
        try {
        	// If the cast fails, the rule returns without messages.
        	progcodeContainer = (PROGCODES[])odx.selectPath("$this//PROG-CODES");
        }
        catch(ClassCastException cce) {
        	return;
        }
        for (int i = 0; i < progcodeContainer.length; i++) {
            // Fresh flags for each container, so the same SYNTAX in two different PROG-CODES
            // elements is allowed. Index k of syntaxFlags corresponds to index k of VALIDSYNTAX.
            boolean[] syntaxFlags = new boolean[VALIDSYNTAX.length];
            for (int j = 0; j < syntaxFlags.length; j++) {
                syntaxFlags[j] = false;
            }
            PROGCODE[] progcodes = progcodeContainer[i].getPROGCODEArray();
            for (int j = 0; j < progcodes.length; j++) {
                // equals is exact and case-sensitive, so "java" matches no entry and is ignored.
                String syntax = progcodes[j].getSYNTAX();
                for (int k = 0; k < VALIDSYNTAX.length; k++) {
                    if (syntax.equals(VALIDSYNTAX[k])) {
                        // The first PROG-CODE of a syntax only sets its flag, and every later one
                        // is reported. For the syntaxes JAR, JAVA, JAR, JAR there are two reports,
                        // for the third and fourth entries.
                        if (syntaxFlags[k]) {
                            report(ERROR_MULTIPLEOCCURRENCE,language,progcodes[j],mq);
                        }
                        else {
                            syntaxFlags[k] = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the short description of the rule.
     */
    public String getShortDescription(int lang) {
        // Language 1 gives the German text; any other value gives English.
        switch (lang) {
            case 1 :
                return "Keine zwei PROG-CODEs mit gleicher SYNTAX dürfen im gleichen SINGLE-ECU-JOB/MULTIPLE-ECU-JOB liegen.";
            default:
                return "No two PROG-CODEs with same SYNTAX may reside in the same SINGLE-ECU-JOB/MULTIPLE-ECU-JOB.";
        }
    }

    /**
     * Returns the description of the rule.
     */
    public String getDescription(int lang) {
        switch (lang) {
            case 1 :
                return "Keine zwei PROG-CODEs mit gleicher SYNTAX dürfen im gleichen SINGLE-ECU-JOB/MULTIPLE-ECU-JOB liegen.";
            default:
                return "No two PROG-CODEs with same SYNTAX may reside in the same SINGLE-ECU-JOB/MULTIPLE-ECU-JOB.";
        }
    }

    public boolean init(File ruleDirectory) {
        return true;
    }

    public int getPrio() {
        return 8;
    }

    public boolean getRTRelevance() {
        return true;
    }

    public int getLevel() {
        // This level is sent with every message from report.
        return 1;
    }

    public String getRuleVersion() {
        // Yields "916" from the characters between the blanks at indices 10 and 14.
        String cvsVer = "$Revision: 916 $";
        // extract the number between the blanks of the CVS keyword
        return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Used to report rule violations.
     */
    private void report(int           code,
                        int           lang,
                        XmlObject     obj,
                        IF_MessageQueue mq)
    {
        // A code with no case here leaves message null, and null is still written.
        String message = null;
        switch(code) {
            case ERROR_MULTIPLEOCCURRENCE :
                switch (lang) {
                    case 1 :
                        message = "Das SYNTAX Attribut des PROG-CODEs kollidiert mit dem eines anderen im selben Job.";
                        break;
                    default:
                        message = "The PROG-CODEs SYNTAX attribute collides with another one in the same job.";
                }
                break;
        }
        // Sends id "A113-1" with the repeated PROG-CODE, not the first one, as the located object.
        mq.writeMessage(this.getClass().getName(),
                        "A113-"+code,
                        message,
                        getLevel(),
                        getRTRelevance(),
                        obj
                       );
    }
}
