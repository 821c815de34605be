/*
 * Checks every COMPU-METHOD of CATEGORY TAB-INTP: each COMPU-SCALE below its COMPU-INTERNAL-TO-PHYS
 * must have a LOWER-LIMIT that parses as a float, and must have no UPPER-LIMIT. The checks run independently
 * for each scale, and each failure is a separate message located at that scale, so one scale can
 * produce two reports.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.COMPUMETHOD;
import odx201.COMPUSCALE;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/** Regel A-052 Eine COMPU-METHOD der CATEGORY TAB-INTP muß ein LOWER-LIMIT haben, aber kein UPPER-LIMIT
 */

public class ASAM_052 extends AbstractRule {

	private static final int ERROR_NOLOWERLIMIT = 1;
	private static final int ERROR_NOTNUMERICAL = 2;
	private static final int ERROR_NOTALLOWED = 3;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {

		XmlObject[] compus = odx.selectPath("$this//COMPU-METHOD");
		for (int n = 0; n < compus.length; n++) {
			COMPUMETHOD compu = (COMPUMETHOD) compus[n];
			// The category is compared by its string form, exactly and case-sensitively; methods
			// of other categories are not inspected.
			if (compu.getCATEGORY().toString().equals("TAB-INTP")) {
				// Uses a descendant path, so COMPU-SCALEs anywhere inside COMPU-INTERNAL-TO-PHYS are checked.
				XmlObject[] compuscales = compu.selectPath("$this/COMPU-INTERNAL-TO-PHYS//COMPU-SCALE");
				COMPUSCALE compuscale;
				for (int i = 0; i < compuscales.length; i++) {
					compuscale = (COMPUSCALE) compuscales[i];
					if (! compuscale.isSetLOWERLIMIT()) {
						report(ERROR_NOLOWERLIMIT, lang, compuscale, mq);
					}
					else { try {
						// The parsed value is discarded; only whether parsing throws matters.
						// "0.5" or "-3" pass, while "abc" throws NumberFormatException and is
						// reported as not numerical. Any other exception here is reported the same
						// way.
						Float.valueOf(compuscale.getLOWERLIMIT().getStringValue());
					}
					catch (Exception ex) {
						report(ERROR_NOTNUMERICAL, lang, compuscale, mq);
					}}
					// Checked even when the lower limit is missing or not numeric, so a scale with
					// no LOWER-LIMIT and an UPPER-LIMIT gets two messages.
					if (compuscale.isSetUPPERLIMIT()) report(ERROR_NOTALLOWED, lang, compuscale, mq);
				}
			}
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("Eine COMPU-METHOD der CATEGORY TAB-INTP muß ein numerisches LOWER-LIMIT und kein UPPER-LIMIT in jedem COMPU-SCALE haben.");
		default:
			return("A COMPU-METHOD of CATEGORY TAB-INTP must have a numerical LOWER-LIMIT and no UPPER-LIMIT in every COMPU-SCALE.");	
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("Eine COMPU-METHOD der CATEGORY TAB-INTP muß ein numerisches LOWER-LIMIT und kein UPPER-LIMIT in jedem" +
			" COMPU-INTERNAL-TO-PHYS//COMPU-SCALE haben.");
		default:
			return("A COMPU-METHOD of CATEGORY TAB-INTP must have a numerical LOWER-LIMIT and no UPPER-LIMIT in every" +
			" COMPU-INTERNAL-TO-PHYS//COMPU-SCALE.");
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

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
    }

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {

		String message = null;

		switch (code) {

		case ERROR_NOLOWERLIMIT:
			switch (lang) {
			case 1: // German
				message = "Kein LOWER-LIMIT angegeben.";
				break;
			default:
				message = "No LOWER-LIMIT specified.";
			}
			break;

		case ERROR_NOTNUMERICAL:
			switch (lang) {
			case 1: // German
				message = "LOWER-LIMIT in COMPU-INTERNAL-TO-PHYS ist nicht numerisch.";
				break;
			default:
				message = "LOWER-LIMIT in COMPU-INTERNAL-TO-PHYS is not numerical.";
			}
			break;

		case ERROR_NOTALLOWED:
			switch (lang) {
			case 1: // German
				message = "UPPER-LIMIT in COMPU-INTERNAL-TO-PHYS angegeben.";
				break;
			default:
				message = "UPPER-LIMIT specified in COMPU-INTERNAL-TO-PHYS.";
			}
			break;

		default:
			break;
		}

		// Error codes 1 to 3 become the message ids "A052-1" to "A052-3".
		mq.writeMessage(this.getClass().getName(), "A052-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
