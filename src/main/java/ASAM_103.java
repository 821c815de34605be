/*
 * Checks every PARENT-REF in the tree by fetching the referenced DIAG-LAYER from the storage and
 * comparing its class with the ref's own subtype. Protocol, functional group, base variant and ECU
 * shared data refs must each point at the matching layer kind. A mismatch is reported on the ref
 * through report. Any other ref subtype, and any ref that resolves to nothing, is passed over.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.BASEVARIANT;
import odx201.BASEVARIANTREF;
import odx201.DIAGLAYER;
import odx201.ECUSHAREDDATA;
import odx201.ECUSHAREDDATAREF;
import odx201.FUNCTIONALGROUP;
import odx201.FUNCTIONALGROUPREF;
import odx201.ODX;
import odx201.PARENTREF;
import odx201.PROTOCOL;
import odx201.PROTOCOLREF;

import org.apache.xmlbeans.XmlObject;

public class ASAM_103 extends AbstractRule {
	private static final int ERROR_WRONGLAYERTYPE = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		PARENTREF[] parentRefs;
		try {
			parentRefs = (PARENTREF[])odx.selectPath("$this//PARENT-REF");
		} catch(ClassCastException c) {
			return; // result is not a PARENT-REF array, nothing to check
		}
		for(int i = 0; i < parentRefs.length; i++) {
			// The cast assumes any resolved target is a DIAGLAYER. A null result passes the cast
			// and is filtered right after.
			DIAGLAYER referredLayer = (DIAGLAYER)storage.getElementByID(parentRefs[i]);

			if(referredLayer != null) {
				// The branches are tested in this order and stop at the first matching ref
				// subtype. For example, a PROTOCOLREF that resolves to a BASEVARIANT enters only
				// this branch and is reported once.
				if(parentRefs[i] instanceof PROTOCOLREF) {
					if(!(referredLayer instanceof PROTOCOL)) {
						report(ERROR_WRONGLAYERTYPE, lang, parentRefs[i], mq);
					}
				} else if(parentRefs[i] instanceof FUNCTIONALGROUPREF) {
					if(!(referredLayer instanceof FUNCTIONALGROUP)) {
						report(ERROR_WRONGLAYERTYPE, lang, parentRefs[i], mq);
					}
				} else if(parentRefs[i] instanceof BASEVARIANTREF) {
					if(!(referredLayer instanceof BASEVARIANT)) {
						report(ERROR_WRONGLAYERTYPE, lang, parentRefs[i], mq);
					}
				} else if(parentRefs[i] instanceof ECUSHAREDDATAREF) {
					if(!(referredLayer instanceof ECUSHAREDDATA)) {
						report(ERROR_WRONGLAYERTYPE, lang, parentRefs[i], mq);
					}
				}
			}		
		}
	}

	public String getShortDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "PARENT-REFs xsi:type Attribut muß zu dem Typ des tatsächlich " +
					"referenzierten DIAG-LAYERs passen.";
			break;
		default:
			desc = "PARENT-REFs xsi:type attribute must conform to the actually " +
					"referenced DIAG-LAYERs type.";
			break;
		}
		
		return desc;
	}

	public String getDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "PARENT-REFs xsi:type Attribut muß zu dem Typ des tatsächlich " +
					"referenzierten DIAG-LAYERs passen. Wird also z.B. ein PROTOCOL " +
					"referenziert, so muß xsi:type=\"PROTOCOL-REF\" gelten.";
			break;
		default:
			desc = "PARENT-REFs xsi:type attribute must conform to the actually " +
					"referenced DIAG-LAYERs type. E.g. if a PROTOCOL is referenced " +
					"xsi:type must be a PROTOCOL-REF.";
			break;
		}
		
		return desc;
	}

	public boolean init(File ruleDirectory) {
		return true;
	}

	public int getPrio() {
		return 2;
	}

	public boolean getRTRelevance() {
		return true;
	}

	public int getLevel() {
		return 2;
	}
	
	public String getRuleVersion() {
		// Yields "916", the text between the first and last space of the keyword string.
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_WRONGLAYERTYPE:
			switch(lang) {
			case 1:
				message = "Der Typ des referenzierten DIAG-LAYERs passt nicht zu dem xsi:type dieses PARENT-REFs.";
				break;
			default:
				message = "The type of the referenced DIAG-LAYER does not conform to the xsi:type of this PARENT-REF.";
				break;
			}
			break;
		}
		// Messages go out under id "A103-1" at level 2 with the real-time flag set, attached to
		// the offending PARENT-REF.
		mq.writeMessage(getClass().getName(), "A103-" + code, message, getLevel(), getRTRelevance(), obj);
	}

}
