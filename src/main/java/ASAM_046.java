/*
 * Scans every MUX element anywhere under the ODX root and reports each one that has neither CASES
 * nor DEFAULT-CASE set, so a MUX with either one passes. execute finds the offending MUX elements,
 * and report builds the localized text and writes it to the message queue with this rule's level
 * and run-time flag.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.MUX;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/** Regel A-046 - MUX.CASES vs. MUX.DEFAULT-CASE
 */

public class ASAM_046 extends AbstractRule
{

	private static final int ERROR_NODEFAULT = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		XmlObject[] muxs = odx.selectPath("$this//MUX");
		// Each MUX is checked on its own; a document with no MUX yields an empty array and
		// produces no messages.
		for (int i = 0; i < muxs.length; i++)
			if (!((MUX) muxs[i]).isSetCASES() && !((MUX) muxs[i]).isSetDEFAULTCASE())
				report(ERROR_NODEFAULT, lang, muxs[i], mq);
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("Wenn ein MUX keine CASES hat, dann muß ein DEFAULT-CASE angegeben werden.");
		default:
			return("If no CASES are specified in a MUX a DEFAULT-CASE must be given.");	
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("Wenn ein MUX keine CASES hat, dann muß ein DEFAULT-CASE angegeben werden.");
		default:
			return("If no CASES are specified in a MUX then a DEFAULT-CASE must be given.");
		}
	}

    public boolean init(File ruleDirectory) {
        return(true);
    }

    public int getPrio() {
        return(8);
    }

    public boolean getRTRelevance() {
        return(true);
    }

    public int getLevel() {
        return(2);
    }

    /**
     * Returns the text between the first and the last space of the keyword string, so "$Revision:
     * 916 $" yields "916".
     */
    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
    }

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {

		String message = null;

		switch (code) {

		case ERROR_NODEFAULT:
			switch (lang) {
			case 1: // German
				message = "Es sind weder CASES noch DEFAULT-CASE in dem MUX angegeben.";
				break;
			default:
				message = "Neither CASES nor DEFAULT-CASE is specified in the MUX.";
			}
			break;

		default:
			break;
		}

		// The message id joins the rule prefix and the error code, for example "A046-1"; an
		// unrecognized code would leave message null here.
		mq.writeMessage(this.getClass().getName(), "A046-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
