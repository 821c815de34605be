/*
 * Checks each MUX in the document by looking up, through the data storage, the DATA-OBJECT-PROP
 * named by its SWITCH-KEY reference. If that property's DIAG-CODED-TYPE is not a
 * STANDARD-LENGTH-TYPE, the MUX is reported. report writes one message with code A044-1 per
 * failing MUX, in German for language 1 and English otherwise. The metadata methods return
 * priority 8, level 2 and run-time relevance true.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.MUX;
import odx201.ODX;
import odx201.STANDARDLENGTHTYPE;

import org.apache.xmlbeans.XmlObject;

/**
 * A044
 * 
 * Der DIAG-CODED-TYPE der DATA-OBJECT-PROP, die vom SWITCH-KEY eines MUX
 * referenziert wird, muss ein STANDARD-LENGTH-TYPE sein.
 */
public class ASAM_044 extends AbstractRule {

	/**
	 * Message identifier for an error.
	 */
	private static final int ERROR_WRONGTYPE = 1;
	public void execute(ODX odx, IF_OdxDataStorage dataStorage,
			IF_MessageQueue messageQueue, int language) {

		// find all rule relevant objects
		XmlObject muxs[] = odx.selectPath("$this//MUX");

		// apply the rule to all objects requested
		for (int i = 0; i < muxs.length; i++) {
			// get the element referenced by the MUX switch key
			XmlObject obj = dataStorage.getElementByID(((MUX) muxs[i])
					.getSWITCHKEY().getDATAOBJECTPROPREF());
			// A reference that resolves to nothing, or to an element that is not a
			// DATA-OBJECT-PROP, is passed over without any message, so such a MUX is neither
			// reported nor checked further.
			if (obj != null && (obj instanceof DATAOBJECTPROP)) {
				DATAOBJECTPROP dataObjProp = (DATAOBJECTPROP) obj;
				// A coded type of any other kind, for example LEADING-LENGTH-INFO-TYPE, is
				// reported. The MUX rather than the DOP is passed, so a DOP used by two MUXes
				// yields two messages, one at each MUX.
				if (!(dataObjProp.getDIAGCODEDTYPE() instanceof STANDARDLENGTHTYPE)) {
					report(ERROR_WRONGTYPE, language, muxs[i], messageQueue);
				}// if
			}// if obj
		}// for
	}//execute

	public String getShortDescription(int language) {
		switch (language) {
		case 1:
			return "Der DIAG-CODED-TYPE der DOP, die von SWITCH-KEY referenziert wird muß ein STANDARD-LENGTH-TYPE sein.";
		default:
			return "The DIAG-CODED-TYPE of the DOP referenced by SWITCH-KEY must be a STANDARD-LENGTH-TYPE.";
		}
	}//getShortDescription

	public String getDescription(int language) {
		switch (language) {
		case 1:
			return "Der DIAG-CODED-TYPE der DATA-OBJECT-PROP, die von SWITCH-KEY in MUX referenziert wird muß vom Typ STANDARD-LENGTH-TYPE sein.";
		default:
			return "The DIAG-CODED-TYPE of the DATA-OBJECT-PROP referenced by SWITCH-KEY in MUX must be of type STANDARD-LENGTH-TYPE.";
		}
	}//getDescription

	public boolean init(File directory) {
		return true;
	}//init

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

		// The message ID becomes the code suffix, giving "A044-1", and language 1 picks the German
		// text.
		switch (messageID) {

		case ERROR_WRONGTYPE:
			switch (language) {
			case 1:
				message = "Der DIAG-CODED-TYPE der referenzierten DOP ist kein STANDARD-LENGTH-TYPE.";
				break;
			default:
				message = "The DIAG-CODED-TYPE of the referenced DOP is not a STANDARD-LENGTH-TYPE.";
				break;
			}//switch
			break;
		default:
			break;
		}//switch
		messageQueue.writeMessage(this.getClass().getName(), "A044-"
				+ messageID, message, getLevel(), getRTRelevance(), obj);
	}// report
}
