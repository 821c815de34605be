/*
 * Checks every DATA-OBJECT-PROP in the document. When its DIAG-CODED-TYPE has one of four numeric
 * base data types (A_UINT32, A_INT32, A_FLOAT32, A_FLOAT64), the coded type must be bound to the
 * STANDARDLENGTHTYPE or PARAMLENGTHINFOTYPE class, otherwise a message is queued. execute finds
 * and tests the elements, and report turns the error code into a language-specific text and writes
 * it to the queue with this rule's level and runtime relevance.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

public class ASAM_114 extends AbstractRule {

	// Error codes
	private static final int ERROR_INVALIDTYPE = 1;

	public ASAM_114() {
		super();
	}

	public boolean init(java.io.File ruleDirectory) {
		return true;
	}

	public void execute(odx201.ODX odx, IF_OdxDataStorage odxDataStorage,
			IF_MessageQueue myMessageQueue, int language) {
		odx201.DATAOBJECTPROP[] dop;
		try {
			// The query collects matches at any depth; if the returned array cannot be cast to
			// DATAOBJECTPROP[], the rule ends without any message.
			dop = (odx201.DATAOBJECTPROP[]) odx.selectPath("$this//DATA-OBJECT-PROP");
		} catch (ClassCastException e) {
			return;
		}
		for (int i = 0; i < dop.length; i++) {
			odx201.DIAGCODEDTYPE codedtype = (dop[i]).getDIAGCODEDTYPE();
			odx201.DATATYPE.Enum basedatatype = codedtype.getBASEDATATYPE();
			if (basedatatype == odx201.DATATYPE.A_UINT_32 || basedatatype == odx201.DATATYPE.A_INT_32
					|| basedatatype == odx201.DATATYPE.A_FLOAT_32 || basedatatype == odx201.DATATYPE.A_FLOAT_64) {
				// XMLBeans exposes the element's xsi:type as the runtime subclass, so instanceof
				// tests which derived coded type the document declared.
				if (!(codedtype instanceof odx201.STANDARDLENGTHTYPE)
						&& !(codedtype instanceof odx201.PARAMLENGTHINFOTYPE)) {
					report(ERROR_INVALIDTYPE, language, codedtype, myMessageQueue);
				}
			}
		}
	}

	/**
	 * Language 1 selects the German text; every other value, including 0 or a negative number,
	 * falls back to English.
	 */
	public String getShortDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "Wenn der BASE-DATA-TYPE von DIAG-CODED-TYPE numerisch ist muß xsi:type STANDARD-LENGTH-TYPE oder PARAM-LENGTH-INFO-TYPE sein.";
			break;
		default:
			desc = "If BASE-DATA-TYPE of DIAG-CODED-TYPE is numeric then xsi:type must be STANDARD-LENGTH-TYPE or PARAM-LENGTH-INFO-TYPE.";
			break;
		}
		return desc;
	}

	public String getDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "Wenn der BASE-DATA-TYPE von DIAG-CODED-TYPE numerisch ist muß xsi:type STANDARD-LENGTH-TYPE oder PARAM-LENGTH-INFO-TYPE sein.";
			break;
		default:
			desc = "If BASE-DATA-TYPE of DIAG-CODED-TYPE is numeric then xsi:type must be STANDARD-LENGTH-TYPE or PARAM-LENGTH-INFO-TYPE.";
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

	public String getRuleVersion() {
		// Cuts the keyword wrapper off the revision string: indexOf(' ') is 10 and lastIndexOf('
		// ') is 14, so substring(11, 14) yields "916".
		String rev = "$Revision: 916 $";
		return rev.substring(rev.indexOf(' ') + 1, rev.lastIndexOf(' '));
	}

	private void report(int error, int language, org.apache.xmlbeans.XmlObject odxPtr, IF_MessageQueue myMessageQueue) {
		String description = null;
		switch (error) {
		case ERROR_INVALIDTYPE:
			switch (language) {
			case 1:
				description = "DIAG-CODED-TYPE/BASE-DATA-TYPE ist numerisch, aber nicht vom Typ STANDARD-LENGTH-TYPE oder PARAM-LENGTH-INFO-TYPE.";
				break;
			default:
				description = "DIAG-CODED-TYPE/BASE-DATA-TYPE is numeric but not of type STANDARD-LENGTH-TYPE or PARAM-LENGTH-INFO-TYPE.";
				break;
			}
			break;
		}
		// The message id joins the rule prefix and the error code, giving "A114-1"; the flagged
		// coded-type element is attached so the message points at it.
		myMessageQueue.writeMessage(this.getClass().getName(), "A114" + "-" + error, description, getLevel(),
				getRTRelevance(), odxPtr);
	}

}
