/*
 * For each TABLE-STRUCT parameter in the document, resolves its TABLE-KEY-REF and checks that the
 * target is one of the PARAM children of the same PARAMS element that holds the TABLE-STRUCT. If
 * it is not, the TABLE-STRUCT is reported. The match uses object identity, so it relies on
 * getElementByID returning the same object instance the document tree holds.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.PARAM;
import odx201.PARAMS;
import odx201.TABLESTRUCT;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * TABLE-KEY-REF must reference a TABLE-KEY inside the REQUEST/RESPONSE/STRUCTURE
 * where the referencing TABLE-STRUCT lies.
 */
public class ASAM_089 extends AbstractRule {

	// Error Codes for A089
	private static final int ERROR_NOTINPARAMS = 1; // TableKey does not lie inside the REQUEST/RESPONSE/STRUCTURE that holds the referencing TABLE-STRUCT
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		PARAM[] params;
		try {
			params = (PARAM[]) odx.selectPath("$this//PARAM");
		} catch (ClassCastException e) {
			return;
		}
		
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof TABLESTRUCT) {
				// An unresolved reference gives null, which matches no sibling and is therefore
				// reported.
				PARAM param = (PARAM) storage.getElementByID(((TABLESTRUCT) params[i]).getTABLEKEYREF());
				
				XmlCursor cursor = params[i].newCursor();
				XmlObject parent;
				// Climbs to the first PARAMS ancestor, which for a PARAM is normally its direct
				// parent.
				do {
					cursor.toParent();
					parent = cursor.getObject();
				} while (!(parent instanceof PARAMS));
				
				PARAM[] siblingParams = ((PARAMS) parent).getPARAMArray();
				int j;
				// Linear search by identity. The loop ends with j equal to the array length only
				// when nothing matched.
				for (j = 0; j < siblingParams.length; j++) {
					if (siblingParams[j] == param)
						break;
				}
				if (j == siblingParams.length) { // not found
					report(ERROR_NOTINPARAMS, lang, params[i], mq);
				}
				
				// Each cursor is disposed after its TABLE-STRUCT is handled, so no cursor is left
				// open between iterations.
				cursor.dispose();
			}
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "TABLE-KEY-REF muß auf einen TABLE-KEY zeigen, der im gleichen REQUEST/RESPONSE/STRUCTURE liegt," +
					" wie die referenzierende TABLE-STRUCT.";
		default:
			return "TABLE-KEY-REF must reference a TABLE-KEY inside the REQUEST/RESPONSE/STRUCTURE where the referencing TABLE-STRUCT lies.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "TABLE-KEY-REF muß auf einen TABLE-KEY zeigen, der im gleichen REQUEST/RESPONSE/STRUCTURE liegt," +
					" wie die referenzierende TABLE-STRUCT.";
		default:
			return "TABLE-KEY-REF must reference a TABLE-KEY inside the REQUEST/RESPONSE/STRUCTURE where the referencing TABLE-STRUCT lies.";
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
		return 2;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $"; // dont't touch!
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_NOTINPARAMS:
			switch (lang) {
			case 1:
				message = "TABLE-KEY liegt nicht in dem REQUEST/RESPONSE/STRUCTURE, welches die referenzierende TABLE-STRUCT beinhaltet.";
				break;
			default:
				message = "TABLE-KEY does not lie inside the REQUEST/RESPONSE/STRUCTURE that holds the referencing TABLE-STRUCT.";
				break;
			}
			break;
		}
		mq.writeMessage(this.getClass().getName(), "A089-" + code, message, getLevel(), getRTRelevance(), obj);
	}
	
}
