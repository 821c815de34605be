/*
 * Checks every RESERVED parameter in the document: CODED-VALUE and DIAG-CODED-TYPE must both be
 * present or both absent. Each parameter where exactly one of them is set is queued as one
 * message.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

public class ASAM_118 extends AbstractRule {

	// Error codes
	private static final int ERROR_MISSINGELEMENT = 1;

	public ASAM_118() {
		super();
	}

	public boolean init(java.io.File ruleDirectory) {
		return true;
	}

	public void execute(odx201.ODX odx, IF_OdxDataStorage odxDataStorage,
			IF_MessageQueue myMessageQueue, int language) {
		odx201.PARAM[] params;
		try {
			// If the query result cannot be cast to PARAM[], the rule ends without messages.
			params = (odx201.PARAM[]) odx.selectPath("$this//PARAM");
		} catch (ClassCastException e) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			// verify that PARAM sub-elements CODED-VALUE and DIAG-CODED-TYPE are both present or none of them
			if(params[i] instanceof odx201.RESERVED) {
				// The condition is an exclusive or of the two presence flags. A value set without
				// a type makes the first operand true, and a type set without a value makes the
				// second true. Both set or both absent give false and pass.
				if(((odx201.RESERVED)params[i]).isSetCODEDVALUE() && (!((odx201.RESERVED)params[i]).isSetDIAGCODEDTYPE())  ||
					!((odx201.RESERVED)params[i]).isSetCODEDVALUE() && ((odx201.RESERVED)params[i]).isSetDIAGCODEDTYPE()) {
					// The parameter element itself is attached so the message points at the
					// RESERVED parameter.
					report(ERROR_MISSINGELEMENT, language, params[i], myMessageQueue);
				}
			}
		}
	}

	public String getShortDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "CODED-VALUE und DIAG-CODED-TYPE in RESERVED müssen beide zusammen oder garnicht angegeben werden.";
			break;
		default:
			desc = "CODED-VALUE and DIAG-CODED-TYPE within RESERVED must be specified either both together or none of them.";
			break;
		}
		return desc;
	}

	public String getDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "CODED-VALUE und DIAG-CODED-TYPE in RESERVED müssen beide zusammen oder garnicht angegeben werden.";
			break;
		default:
			desc = "CODED-VALUE and DIAG-CODED-TYPE within RESERVED must be specified either both together or none of them.";
			break;
		}
		return desc;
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

	/**
	 * Returns the text between the two spaces of the revision keyword, "916".
	 */
	public String getRuleVersion() {
		String rev = "$Revision: 916 $";
		return rev.substring(rev.indexOf(' ') + 1, rev.lastIndexOf(' '));
	}

	private void report(int error, int language, org.apache.xmlbeans.XmlObject odxPtr, IF_MessageQueue myMessageQueue) {
		String description = null;
		switch (error) {
		case ERROR_MISSINGELEMENT:
			switch (language) {
			case 1:
				description = "CODED-VALUE und DIAG-CODED-TYPE in RESERVED sind nicht beide angegeben.";
				break;
			default:
				description = "CODED-VALUE and DIAG-CODED-TYPE within RESERVED are not both specified.";
				break;
			}
			break;
		}
		// With its single error code, this rule always emits the message id "A118-1".
		myMessageQueue.writeMessage(this.getClass().getName(), "A118" + "-" + error, description, getLevel(),
				getRTRelevance(), odxPtr);
	}

}
