/*
 * Reports DIAG-CODED-TYPE elements that are not LEADING-LENGTH-INFO-TYPE yet set
 * IS-HIGHLOW-BYTE-ORDER while their BASE-DATA-TYPE is A_BYTEFIELD, A_ASCIISTRING or A_UTF8STRING.
 * execute runs only on documents holding a COMPARAM-SPEC or a DIAG-LAYER-CONTAINER, and finds
 * every DIAG-CODED-TYPE by path. It stores the base type of each candidate in the datatype field,
 * which report then inserts into the message. The rule metadata is fixed: priority 8, level 2, not
 * run-time relevant.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGCODEDTYPE;
import odx201.LEADINGLENGTHINFOTYPE;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * A042
 * 
 * IS-HIGHLOW-BYTE-ORDER darf nicht bei Byte-Folgen ungleich
 * LEADING-LENGTH-INFO-TYPE gesetzt werden, d.h. nicht bei BASE-DATA-TYPE
 * 'A_BYTEFIELD', 'A_ASCIISTRING' oder 'A_UTF8STRING'.
 */
public class ASAM_042 extends AbstractRule {

	/**
	 * Message identifier for an error.
	 */
	private static final int ERROR_ATTRIBUTESET = 1;
	/**
	 * Used to pass a string with a specific value from one method to another
	 */
	private String datatype;

	public void execute(ODX odx, IF_OdxDataStorage dataStorage,
			IF_MessageQueue messageQueue, int language) {

		// only documents with a COMPARAM-SPEC or a DIAG-LAYER-CONTAINER are checked
		if (!odx.isSetCOMPARAMSPEC() && !odx.isSetDIAGLAYERCONTAINER()) {
			// Documents with neither section return before any path search, so they produce no
			// messages.
			return;
		}

		// find all rule relevant objects
		XmlObject dct[] = odx.selectPath("$this//DIAG-CODED-TYPE");
		// Each element passes three filters in turn: its subtype, then whether the attribute is
		// present at all, then its base type. Only an element that passes all three is reported.
		for (int i = 0; i < dct.length; i++) {

			/*
			 * If the DIAG-CODED-TYPE is not of type LEADING-LENGTH-INFO-TYPE
			 * test, else go for the next
			 */
			if (!(dct[i] instanceof LEADINGLENGTHINFOTYPE)) {

				// If the attribute ISSETHIGHLOWBYTEORDER is set, test, else let
				// it go.
				if (((DIAGCODEDTYPE) dct[i]).isSetISHIGHLOWBYTEORDER()) {
					// Assigned only when the attribute is set, so report, which reads this field,
					// always sees the base type of the element being reported. For example, a
					// STANDARD-LENGTH-TYPE with A_ASCIISTRING and the attribute set is reported,
					// while the same element with A_UINT32 is not.
					datatype = ((DIAGCODEDTYPE) dct[i]).getBASEDATATYPE()
							.toString();

					if ((datatype.equals("A_BYTEFIELD") || datatype
							.equals("A_ASCIISTRING")
							|| datatype.equals("A_UTF8STRING"))) {
						report(ERROR_ATTRIBUTESET, language, dct[i],
								messageQueue);
					}// if datatype
				}// if issethighlowbyteorder

			}// if not 'instance of...'
		}// for//
	}// execute

	public String getShortDescription(int language) {
		switch (language) {
		case 1:
			return "IS-HIGHLOW-BYTE-ORDER darf nicht gesetzt sein, wenn DIAG-CODED-TYPE nicht vom Typ LEADING-LENGTH-INFO-TYPE ist"
					+ " und BASE-DATA-TYPE A_BYTEFIELD, A_ASCIISTRING oder A_UTF8STRING ist.";
		default:
			return "IS-HIGHLOW-BYTE-ORDER must not be set, if the DIAG-CODED-TYPE is not of type LEADING-LENGTH-INFO-TYPE"
					+ " and BASE-DATA-TYPE is A_BYTEFIELD, A_ASCIISTRING or A_UTF8STRING.";
		}
	}

	public String getDescription(int language) {
		switch (language) {
		case 1:
			return "IS-HIGHLOW-BYTE-ORDER darf nicht gesetzt sein, wenn der BASE-DATA-TYPE des DIAG-CODED-TYPE A_BYTEFIELD, A_ASCIISTRING oder A_UTF8STRING ist"
					+ " oder DIAG-CODED-TYPE muß vom Typ LEADING-LENGTH-INFO-TYPE sein.";

		default:
			return "IS-HIGHLOW-BYTE-ORDER must not be set, if the BASE-DATA-TYPE of the DIAG-CODED-TYPE is A_BYTEFIELD, "
					+ "A_ASCIISTRING or A_UTF8STRING or else the DIAG-CODED-TYPE must be of type LEADING-LENGTH-INFO-TYPE.";
		}
	}

	public boolean init(File directory) {
		return true;
	}// init

	public int getPrio() {
		return 8;
	}// getPrio

	public boolean getRTRelevance() {
		return false;
	}// getRTRelevance

	public int getLevel() {
		return 2;
	}// getLevel

	/**
	 * Returns "916" from the revision keyword.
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

		// For A_BYTEFIELD the English text ends "BASE-DATA-TYPE is A_BYTEFIELD.", and the code
		// written to the queue is "A042-1".
		switch (messageID) {

		case ERROR_ATTRIBUTESET:
			switch (language) {
			case 1:
				message = "IS-HIGHLOW-BYTE-ORDER ist gesetzt obwohl der BASE-DATA-TYPE " + datatype  + " ist.";
				break;
			default:
				message = "IS-HIGHLOW-BYTE-ORDER is set although the BASE-DATA-TYPE is " + datatype + ".";
				break;
			}//switch
			break;
		default:
			break;
		}//switch
		// write the error message into the messagequeue
		messageQueue.writeMessage(this.getClass().getName(), "A042-"
				+ messageID, message, getLevel(), getRTRelevance(), obj);
	}// report
}
