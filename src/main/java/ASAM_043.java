/*
 * Finds every DATA-OBJECT-PROP in the document and, among those that carry an INTERNAL-CONSTR,
 * reports the ones whose DIAG-CODED-TYPE base data type is outside the ordered set A_BYTEFIELD,
 * A_INT32, A_UINT32, A_FLOAT32 and A_FLOAT64. execute does the filtering and calls report for each
 * failing DOP. report writes one message with code A043-1, in German for language 1 and English
 * otherwise. The metadata methods return fixed values: priority 8, level 2, run-time relevant.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * A043
 * 
 * Wenn der BASE-DATA-TYPE des DIAG-CODED-TYPE einer DATA-OBJECT-PROP
 * ungeordnet ist, ist INTERNAL-CONSTR nicht erlaubt. Geordnet sind
 * A_BYTEFIELD, A_INT32, A_UINT32, A_FLOAT32 und A_FLOAT64.
 */
public class ASAM_043 extends AbstractRule {
	/**
	 * Message identifier for errors.
	 */
	private static final int ERROR_UNORDEREDTYPE = 1;

	/**
	 * DOPs without INTERNAL-CONSTR are never inspected, whatever their base type.
	 */
	public void execute(ODX odx, IF_OdxDataStorage dataStorage,
			IF_MessageQueue messageQueue, int language) {

		// find all rule relevant objects
		XmlObject dops[] = odx.selectPath("$this//DATA-OBJECT-PROP");

		// apply the rule to all objects requested
		for (int i = 0; i < dops.length; i++) {
			// only DOPs with internal constraints are checked
			if (((DATAOBJECTPROP) dops[i]).isSetINTERNALCONSTR()) {
				// get the base data type
				String datatype = ((DATAOBJECTPROP) dops[i])
						.getDIAGCODEDTYPE().getBASEDATATYPE().toString();

				// The type is reported only if it matches none of the five names: A_FLOAT64
				// passes, while A_ASCIISTRING or A_UTF8STRING with a constraint is reported.
				// Adding an ordered type means adding another negated term here and updating both
				// descriptions.
				if (!(datatype.equals("A_BYTEFIELD")) &&
					!(datatype.equals("A_INT32")) &&
					!(datatype.equals("A_UINT32")) &&
					!(datatype.equals("A_FLOAT32")) &&
					!(datatype.equals("A_FLOAT64"))) {
					// The DOP itself is passed as the located element, so the message points at
					// the property rather than at its coded type.
					report(ERROR_UNORDEREDTYPE, language, dops[i],
							messageQueue);
				}// if datatype

			}// if isssetinternalconstr
		}// for dops
	}//execute

	public String getShortDescription(int language) {
		switch (language) {
		case 1:
			return "INTERNAL-CONSTR ist nur bei geordneten Typen erlaubt.";
		default:
			return "INTERNAL-CONSTR is only allowed for ordered types.";
		}
	}// getShortDescription

	public String getDescription(int language) {
		switch (language) {
		case 1:
			return "INTERNAL-CONSTR darf nur angegeben werden, wenn der BASE-DATA-TYPE des DIAG-CODED-TYPE ein geordneter Typ ist. "
					+ "Geordnete Typen sind A_BYTEFIELD, A_INT32, A_UINT32, A_FLOAT32 und A_FLOAT64.";
		default:
			return "INTERNAL-CONSTR must only be specified if the BASE-DATA-TYPE of the DIAG-CODED-TYPE is an ordered type. "
					+ "Ordered types are A_BYTEFIELD, A_INT32, A_UINT32, A_FLOAT32 and A_FLOAT64.";
		}
	}// getDescription

	public boolean init(File directory) {
		return true;
	}

	public int getPrio() {
		return 8;
	}// getPrio

	public boolean getRTRelevance() {
		return true;
	}// getRTRelevance

	public int getLevel() {
		return 2;
	}//getLevel

	/**
	 * Returns "916", the text between the keyword's first and last space.
	 */
	public String getRuleVersion() {
		final String cvsVer = "$Revision: 916 $";
		/* extract the revision number */
		return cvsVer
				.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}// getRuleVersion

	/**
	 * Writes a message to the message queue.
	 * 
	 * @param messageID
	 *            The message identifier.
	 * @param messageQueue
	 *            The queue a message is written to.
	 * @param obj
	 *            The XmlObject, containing the error.
	 */
	private void report(int messageID, int language, XmlObject obj,
			IF_MessageQueue messageQueue) {
		String message = null;

		// Language 1 selects the German sentence, and every other value falls through to English.
		switch (messageID) {
		case ERROR_UNORDEREDTYPE:
			switch (language) {
			case 1:
				message = "INTERNAL-CONSTR ist angegeben obwohl der DIAG-CODED-TYPE/BASE-DATA-TYPE kein geordneter Typ ist.";
				break;
			default:
				message = "INTERNAL-CONSTR is specified although the DIAG-CODED-TYPE/BASE-DATA-TYPE is not ordered.";
				break;
			}//switch
			break;
		default:
			break;
		}//switch
		messageQueue.writeMessage(this.getClass().getName(), "A043-"
				+ messageID, message, getLevel(), getRTRelevance(), obj);
	}// report
}
