/*
 * Checks that the text of every SHORT-NAME element in the ODX document consists only of ASCII
 * letters, digits and underscores, and reports each one that does not. execute keeps the current
 * text in a field that report then puts into the message, so the two run in that order for each
 * element.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.regex.Pattern;

import odx201.ODX;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_003 extends AbstractRule {

	private static final int ERROR_INVALIDSHORTNAME = 1;

	/**
	 * matches() tests the whole text, so "ab-c" fails on the hyphen. An empty SHORT-NAME fails
	 * because + needs at least one character, and letters such as 'ä' fall outside the classes.
	 */
	private static final Pattern pattern = Pattern.compile("[a-zA-Z0-9_]+");

	/**
	 * Shared between execute and report; it holds the text of the last element read.
	 */
	private String shortname;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
	    XmlObject[] sns = odx.selectPath("$this//SHORT-NAME");
	    for (int i=0;i<sns.length;i++) {
	        XmlCursor cursor = sns[i].newCursor();
	        shortname = cursor.getTextValue();
	        if (!pattern.matcher(shortname).matches()) {
	            report(ERROR_INVALIDSHORTNAME,lang,sns[i],mq);
	        }
	        cursor.dispose();
	    }

	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "Jeder SHORT-NAME mu\u00df zu dem Regul\u00e4ren Ausdruck [a-zA-Z0-9_]+ passen.";
		default:
			return "Every SHORT-NAME must match the regular expression [a-zA-Z0-9_]+.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "Ein SHORT-NAME darf sich nur aus Ziffern, Buchstaben (keine Umlaute) und dem Underscore '_' zusammensetzen.";
		default:
			return "A SHORT-NAME must only contain digits, letters and underscores '_'.";
		}
	}

	public boolean init(File ruleDirectory) {
		return true;
	}

	public int getPrio() {
		return 8;
	}

	public boolean getRTRelevance() {
		return false;
	}

	public int getLevel() {
		return 2;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer
				.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_INVALIDSHORTNAME:
		    switch (lang) {
		    case 1:
		        message = "Der Shortname '"+shortname+"' entspricht nicht dem regul\u00e4ren Ausdruck '[a-zA-Z0-9_]+'";
		        break;
		    default:
		        message = "The shortname '"+shortname+"' does not match '[a-zA-Z0-9_]+'";
		    }
		    break;
		}
		// Yields the message id "A003-1" for ERROR_INVALIDSHORTNAME. A lang of 1 selects the
		// German text; any other value selects the English one.
		mq.writeMessage(getClass().getName(), "A003-"+code, message, getLevel(), getRTRelevance(), obj);
	}

}
