/*
 * Checks how SYNTAX and ENTRYPOINT are paired on every PROG-CODE element in the ODX document. JAVA
 * and CLASS code must not carry an ENTRYPOINT, and all other code must carry one. Each violation
 * goes to report with one of two codes, which select the message text and the id.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.PROGCODE;

import org.apache.xmlbeans.XmlObject;

public class ASAM_006 extends AbstractRule {

	private static final int WARN_NOTALLOWED = 1;
	private static final int WARN_MANDATORY = 2;
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
	    XmlObject[] objs = odx.selectPath("$this//PROG-CODE");
	    for (int i=0;i<objs.length;i++ ) {
	        PROGCODE pcode = (PROGCODE)objs[i];
	        String syntax = pcode.getSYNTAX();
	        // Exact, case-sensitive comparison. A null SYNTAX or a lower-case "java" lands in the
	        // else branch and therefore needs an ENTRYPOINT.
	        if ("JAVA".equals(syntax) || "CLASS".equals(syntax)) {
	            // Only the presence of ENTRYPOINT is tested; its content is not looked at.
	            if (pcode.getENTRYPOINT() != null) {
	                report(WARN_NOTALLOWED,lang,pcode,mq);
	            }
	        } else {
	            // something different than JAVA or CLASS
	            if (pcode.getENTRYPOINT() == null) {
	                // Example: SYNTAX "JAR" without an ENTRYPOINT is reported as WARN_MANDATORY,
	                // with id "A006-2". SYNTAX "JAVA" with an ENTRYPOINT is reported as
	                // WARN_NOTALLOWED, with id "A006-1".
	                report(WARN_MANDATORY,lang,pcode,mq);
	            }
	        }
	    }

	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "Wenn SYNTAX weder 'JAVA' noch 'CLASS' ist, mu\u00df ENTRYPOINT angegeben werden, ansonsten darf er nicht angegeben werden.";
		default:
			return "If SYNTAX is neither 'JAVA' nor 'CLASS' ENTRYPOINT must be specified, otherwise it must not be set.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "Wenn SYNTAX weder 'JAVA' noch 'CLASS' ist, mu\u00df ENTRYPOINT angegeben werden, ansonsten darf er nicht angegeben werden.";
		default:
			return "If SYNTAX is neither 'JAVA' nor 'CLASS' ENTRYPOINT must be specified, otherwise it must not be set.";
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
		return 1;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer
				.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case WARN_NOTALLOWED:
		    switch (lang) {
		    case 1:
		        message = "ENTRYPOINT am Element PROG-CODE darf nicht verwendet werden, wenn SYNTAX gleich 'JAVA' oder 'CLASS' ist.";
		        break;
		        default:
		            message = "ENTRYPOINT at PROG-CODE must not exist if SYNTAX has the value 'JAVA' or 'CLASS'.";
		    }
		    break;
		case WARN_MANDATORY:
		    switch (lang) {
		    case 1:
		        message = "ENTRYPOINT am Element PROG-CODE mu\u00df gesetzt werden, wenn SYNTAX weder 'JAVA' noch 'CLASS' ist.";
		        break;
		        default:
		            message = "ENTRYPOINT at PROG-CODE must be set if SYNTAX is neither 'JAVA' nor 'CLASS'.";
		    }
		    break;
		}
		// The code goes into the id unchanged, so the two warnings can be told apart by id alone.
		mq.writeMessage(getClass().getName(), "A006-" + code, message,
				getLevel(), getRTRelevance(), obj);
	}

}
