/*
 * Checks every DIAG-CODED-TYPE whose base data type is A_FLOAT32 or A_FLOAT64. Such a type must be
 * a STANDARD-LENGTH-TYPE with a BIT-LENGTH of 32 or 64 respectively; otherwise a message with code
 * 1 or code 2 is queued. The base data type is compared through its string form. Other base data
 * types are never reported.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGCODEDTYPE;
import odx201.ODX;
import odx201.STANDARDLENGTHTYPE;

import org.apache.xmlbeans.XmlObject;

public class ASAM_145 extends AbstractRule {

	private static final int ERROR_WRONGDOPTYPE32 = 1;

	private static final int ERROR_WRONGDOPTYPE64 = 2;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
			int lang) {
		XmlObject[] objs = odx.selectPath("$this//DIAG-CODED-TYPE");
		for (int i = 0; i < objs.length; i++) {
			DIAGCODEDTYPE diagCodedType = (DIAGCODEDTYPE) objs[i];
			// The enum's string form is compared to the literal type names below.
			String dataType = diagCodedType.getBASEDATATYPE().toString();
			if ("A_FLOAT32".equals(dataType)){ 
				// The || short-circuits, so the cast runs only for STANDARD-LENGTH-TYPEs. An
				// A_FLOAT32 STANDARD-LENGTH-TYPE with BIT-LENGTH 16 gives 16 != 32 and is
				// reported. Any other subtype is reported whatever its length.
				if (!(diagCodedType instanceof STANDARDLENGTHTYPE) || (((STANDARDLENGTHTYPE)diagCodedType).getBITLENGTH() != 32))
					report(ERROR_WRONGDOPTYPE32, lang, diagCodedType, mq);
			}
			// Written as a separate if, but a single dataType string matches at most one of the
			// two names.
			if ("A_FLOAT64".equals(dataType)){ 
				if (!(diagCodedType instanceof STANDARDLENGTHTYPE) || (((STANDARDLENGTHTYPE)diagCodedType).getBITLENGTH() != 64))
					report(ERROR_WRONGDOPTYPE64, lang, diagCodedType, mq);
			}
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "BIT-LENGTH am DIAG-CODED-TYPE muss im Falle eines Float dem entsprechenden Datentyp genügen.";
		default:
			return "BIT-LENGTH at DIAG-CODED-TYPE must match the bit-length of the float data type.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "Falls der DIAG-CODED-TYPE als A_FLOAT32 bzw. A_FLOAT64 definiert ist, muss BIT-LENGTH dem Datentyp entsprechend auf 32 bzw. 64 gesetzt sein. D.h., dass im Falle von FLOAT der DIAG-CODED-TYPE vom Typ STANDARD-LENGTH-TYPE sein muss.";
		default:
			return "In case if DIAG-CODED-TYPE is A_FLOAT32 the BIT-LENGTH must be equal to 32. In case of A_FLOAT64, the BIT-LENGTH must be equal to 64. That means that the DIAG-CODED-TYPE must be of type STANDARD-LENGTH-TYPE if BASE-DATA-TYPE is set to a float data type.";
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
		// This rule marks its messages as runtime-relevant, and report passes this flag with every
		// message.
		return true;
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
	 * adds a new message with error code
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_WRONGDOPTYPE32:
			switch (lang) {
			case 1:
				message = "Der DIAG-CODED-TYPE muss als STANDARD-LENGTH-TYPE  mit BIT-LENGTH = 32 definiert werden.";
				break;
			default:
				message = "The DIAG-CODED-TYPE must be defined as STANDARD-LENGTH-TYPE  with BIT-LENGTH = 32.";
				break;
			}
			break;
		case ERROR_WRONGDOPTYPE64:
			switch (lang) {
			case 1:
				message = "Der DIAG-CODED-TYPE muss als STANDARD-LENGTH-TYPE  mit BIT-LENGTH = 64 definiert werden.";
				break;
			default:
				message = "The DIAG-CODED-TYPE must be defined as STANDARD-LENGTH-TYPE  with BIT-LENGTH = 64.";
				break;
			}
			break;
		default:
			break;
		}
		// Codes 1 and 2 give the ids "A145-1" and "A145-2".
		mq.writeMessage(getClass().getName(),
				"A" + getClass().getName().substring(getClass().getName().lastIndexOf('_') + 1) + "-" + code, message,
				getLevel(), getRTRelevance(), obj);
	}
}
