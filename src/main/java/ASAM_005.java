/*
 * Checks that the SYNTAX of every PROG-CODE element in the ODX document is one of the three values
 * JAVA, CLASS or JAR, and reports each PROG-CODE that carries any other value.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.PROGCODE;

import org.apache.xmlbeans.XmlObject;

public class ASAM_005 extends AbstractRule {

	private static final int ERROR_INVALIDSYNTAX = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
	    XmlObject[] objs = odx.selectPath("$this//PROG-CODE");
	    for (int i=0;i<objs.length;i++ ) {
	        PROGCODE pcode = (PROGCODE)objs[i];
	        String syntax = pcode.getSYNTAX();
	        // The comparison is exact and case-sensitive, so "java" or "Jar" are reported. A
	        // missing SYNTAX returns null, fails all three equals calls and is reported as well.
	        if (!"JAVA".equals(syntax) &&
	                !"CLASS".equals(syntax) &&
	                !"JAR".equals(syntax)) {
	            report(ERROR_INVALIDSYNTAX,lang,pcode,mq);
	        }
	    }
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "SYNTAX in PROG-CODE mu\u00df entweder 'JAVA', 'CLASS' oder 'JAR' sein.";
		default:
			return "SYNTAX within PROG-CODE must match one of the values 'JAVA', 'CLASS' or 'JAR'.";
		}
	}

	/**
	 * A lang of 1 returns the German text; every other value falls through to the English one.
	 */
	public String getDescription(int lang) {
	    if (lang==1)
	        return "SYNTAX in PROG-CODE mu\u00df entweder 'JAVA', 'CLASS' oder 'JAR' sein.";
		return "SYNTAX within PROG-CODE must match one of the values 'JAVA', 'CLASS' or 'JAR'.";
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
		case ERROR_INVALIDSYNTAX:
		    switch (lang) {
		    case 1:
		        message = "SYNTAX am Element PROG-CODE entspricht nicht einem der vordefinierten Werte: JAVA | CLASS | JAR.";
		        break;
		        default:
		            message = "SYNTAX at PROG-CODE does not match one of the predefined values: JAVA | CLASS | JAR.";
		    }
		    break;
		}
		// Message id "A005-1". The PROG-CODE element itself is attached, so the message points at
		// it.
		mq.writeMessage(getClass().getName(), "A005-" + code, message,
				getLevel(), getRTRelevance(), obj);
	}

}
