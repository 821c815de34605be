/*
 * Reports each DIAG-SERVICE whose ADDRESSING is set to FUNCTIONAL and whose containing layer, as
 * looked up by the data storage, is a BASE-VARIANT or an ECU-VARIANT. The rule makes one pass over
 * all DIAG-SERVICE elements. Each hit goes to report, which names the service by its short name.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ADDRESSING;
import odx201.BASEVARIANT;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.ECUVARIANT;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class ASAM_142 extends AbstractRule {

	private static final int ERROR_INVALIDADDRESSING = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
			int lang) {
		XmlObject obj[] = odx.selectPath("$this//DIAG-SERVICE");
		DIAGLAYER layer;
		for (int i = 0; i < obj.length; i++) {
			DIAGSERVICE serv = (DIAGSERVICE) obj[i];
			// isSetADDRESSING is tested first, so services without an ADDRESSING value are never
			// compared and never reported.
			if (serv.isSetADDRESSING()
					&& serv.getADDRESSING().equals(ADDRESSING.FUNCTIONAL)) {
                // The containing layer comes from the storage. Any other layer kind passes, and so
                // does a null result, because instanceof is false for null.
                layer = storage.getContainingLayer(serv);
				if ((layer instanceof BASEVARIANT) || (layer instanceof ECUVARIANT)) {
					report(ERROR_INVALIDADDRESSING, lang, serv, mq);
				}
			}
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "DIAG-SERVICEs mit ADDRESSING=\"FUNCTIONAL\" dürfen nicht in einer BASE-VARIANT oder ECU-VARIANT definiert werden.";
		default:
			return "DIAG-SERVICEs with ADDRESSING=\"FUNCTIONAL\" must not be defined in a BASE-VARIANT or an ECU-VARIANT.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "DIAG-SERVICEs mit ADDRESSING=\"FUNCTIONAL\" dürfen nicht in einer BASE-VARIANT oder ECU-VARIANT definiert werden.";
		default:
			return "DIAG-SERVICEs with ADDRESSING=\"FUNCTIONAL\" must not be defined in a BASE-VARIANT or an ECU-VARIANT.";
		}
	}

	/**
	 * @see com.tsystems.checker.AbstractRule#init(java.io.File)
	 */
	public boolean init(File ruleDirectory) {
		return true;
	}

	/**
	 * @see com.tsystems.checker.AbstractRule#getPrio()
	 */
	public int getPrio() {
		return 8;
	}

	/**
	 * @see com.tsystems.checker.AbstractRule#getRTRelevance()
	 */
	public boolean getRTRelevance() {
		return false;
	}

	/**
	 * @see com.tsystems.checker.AbstractRule#getLevel()
	 */
	public int getLevel() {
		return 2;
	}

	/**
	 * Liefert den Versionscode der Klasse
	 */
	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	/**
	 * adds a new message with error code code to mq
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_INVALIDADDRESSING:
			switch (lang) {
			case 1:
				// obj is cast to DIAGSERVICE, so report must only receive services. The service's
				// short name goes into the text.
				message =  "Der DIAG-SERVICE " + ((DIAGSERVICE) obj).getSHORTNAME() + " verwendet FUNCTIONAL Adressierung, ist aber in einer BASE-VARIANT oder ECU-VARIANT definiert.";
				break;
			default:
				message =  "The DIAG-SERVICE " + ((DIAGSERVICE) obj).getSHORTNAME() + " uses FUNCTIONAL addressing but is defined in a BASE-VARIANT or an ECU-VARIANT.";
				break;
			}
			break;
		default:
			break;
		}
		// The id is "A" plus the digits after the last underscore of the class name plus the code,
		// giving "A142-1".
		mq.writeMessage(this.getClass().getName(), "A" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf('_')+1) +"-" + code, 
				message,
				this.getLevel(), this.getRTRelevance(), obj);
	}
}
