/*
 * Finds each MUX with CASES whose switch key resolves to a DATAOBJECTPROP with a Unicode-2 string
 * type, in either its coded or its physical base type. It reports every CASE whose lower and upper
 * limit texts differ. report writes these messages to the queue under id "A098-1".
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.CASE;
import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.MUX;
import odx201.ODX;
import odx201.PHYSICALDATATYPE;

import org.apache.xmlbeans.XmlObject;

public class ASAM_098 extends AbstractRule {
	private static final int ERROR_NOTIDENTICAL = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		MUX[] muxs;
		try {
			muxs = (MUX[])odx.selectPath("$this//MUX");
		} catch (ClassCastException e) {
			return; // result is not a MUX array, nothing to check
		}
		for (int i = 0; i < muxs.length; i++) {
			// A lookup that yields nothing, or an element of another type, leaves dop null and is
			// filtered in the next condition.
			XmlObject obj = storage.getElementByID(muxs[i].getSWITCHKEY().getDATAOBJECTPROPREF());
			DATAOBJECTPROP dop = obj instanceof DATAOBJECTPROP ? (DATAOBJECTPROP)obj : null;
			// Short-circuit order matters here. isSetCASES and the null test run before dop is
			// dereferenced, so a MUX without CASES or with an unresolved or mistyped key is skipped.
			if(muxs[i].isSetCASES() && dop != null
				&& (dop.getDIAGCODEDTYPE().getBASEDATATYPE() == DATATYPE.A_UNICODE_2_STRING
					|| dop.getPHYSICALTYPE().getBASEDATATYPE() == PHYSICALDATATYPE.A_UNICODE_2_STRING)) {
				CASE[] cases = muxs[i].getCASES().getCASEArray();
				for (int j = 0; j < cases.length; j++) {
					// The comparison is exact and case-sensitive on the raw text, so "AB" against
					// "ab" is reported.
					if(!cases[j].getLOWERLIMIT().getStringValue().equals(cases[j].getUPPERLIMIT().getStringValue())) {
						report(ERROR_NOTIDENTICAL, lang, cases[j], mq);
					}
				}
			}
		}
	}

	public String getShortDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "LOWER-LIMIT und UPPER-LIMIT in MUX/CASE müssen gleich sein, wenn ihr Datentyp A_UNICODE2STRING ist.";
			break;
		default:
			desc = "LOWER-LIMIT and UPPER-LIMIT in MUX/CASE must be the same if their datatype is A_UNICODE2STRING.";
			break;
		}
		
		return desc;
	}

	public String getDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "LOWER-LIMIT und UPPER-LIMIT in MUX/CASE müssen gleich sein, wenn ihr Datentyp A_UNICODE2STRING ist.";
			break;
		default:
			desc = "LOWER-LIMIT and UPPER-LIMIT in MUX/CASE must be the same if their datatype is A_UNICODE2STRING.";
			break;
		}
		
		return desc;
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
		String cvsVer = "$Revision: 916 $";
		// Yields "916", the text between the first and last space of the keyword string.
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch(code) {
		case ERROR_NOTIDENTICAL:
			switch(lang) {
			case 1:
				message = "LOWER-LIMIT und UPPER-LIMIT müssen gleich sein.";
				break;
			default:
				message = "LOWER-LIMIT and UPPER-LIMIT must be identical.";
				break;
			}
			break;
		}
		mq.writeMessage(getClass().getName(), "A098-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
