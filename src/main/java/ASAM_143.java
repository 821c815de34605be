/*
 * Checks each SESSION-SNREF. It climbs three elements up to the enclosing ECU-MEM-CONNECTOR and
 * resolves that connector's ECU-MEM-REF through the storage. It then reports the reference if no
 * SESSION under that ECU-MEM's MEM has the same short name. References whose ECU-MEM cannot be
 * resolved are skipped without a message.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ECUMEM;
import odx201.ECUMEMCONNECTOR;
import odx201.ODX;
import odx201.SESSION;
import odx201.SNREF;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_143 extends AbstractRule {

	private static final int ERROR_SESSIONNOTFOUND = 1;
        
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
			int lang) {
		SNREF[] sessRefs;
		try {
			// The cast succeeds only when the returned array's runtime type is SNREF[]. Otherwise
			// the ClassCastException ends the rule with no messages.
			sessRefs = (SNREF[]) odx.selectPath("$this//SESSION-SNREF");
		} catch (ClassCastException cce)
			{
			return;
			}
		for (int i=0; i < sessRefs.length; i++)
			{
			// the ECU-MEM-CONNECTOR is three levels above the SESSION-SNREF
			XmlCursor cursor = sessRefs[i].newCursor();
			cursor.toParent();
			cursor.toParent();
			cursor.toParent();
			// The cast requires that the element three levels up really is an ECU-MEM-CONNECTOR.
			ECUMEMCONNECTOR emc = (ECUMEMCONNECTOR) cursor.getObject(); 
			ECUMEM ecumem = (ECUMEM) storage.getElementByID(emc.getECUMEMREF());
			if (ecumem != null)
				{
				SESSION sessions[] = ecumem.getMEM().getSESSIONS().getSESSIONArray();
				int sx = 0;
				// Linear search by short name. With sessions A and B and a reference to C, sx runs
				// 0, 1, 2 and stops at the array length.
				while ((sx < sessions.length) && !(sessions[sx].getSHORTNAME().equals(sessRefs[i].getSHORTNAME())))
					sx++;
				// sx equal to the length means no session matched, so the reference is reported.
				if (sx == sessions.length)
					{
					report (ERROR_SESSIONNOTFOUND, lang, sessRefs[i], mq);
					}
				}
			// Releases the cursor once this reference is finished, before the next one gets a new
			// cursor.
			cursor.dispose();
			}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "Die von SESSION-DESC referenzierte SESSION muß existieren.";
		default:
			return "The SESSION referenced by SESSION-DESC must exist.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "Die von ECU-MEM-CONNECTOR//SESSION-DESC via SESSION-SNREF referenzierte SESSION muß in der ECU-MEM, die von ECU-MEM-CONNECTOR/ECU-MEM-REF referenziert wird, existieren.";
		default:
			return "The SESSION referenced by ECU-MEM-CONNECTOR//SESSION-DESC via SESSION-SNREF must exist in the ECU-MEM which is referenced by ECU-MEM-CONNECTOR/ECU-MEM-REF.";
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
			case ERROR_SESSIONNOTFOUND:
				switch (lang) {
				case 1:
					message =  "Die SESSION " + ((SNREF) obj).getSHORTNAME() + " existiert nicht.";
					break;
				default:
					message =  "The SESSION " + ((SNREF) obj).getSHORTNAME() + " does not exist.";
					break;
				}
				break;
			default:
				break;
			}
		// Gives the id "A143-1" from the class-name suffix and the code.
		mq.writeMessage(this.getClass().getName(), "A" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf('_')+1) +"-" + code, 
						message,
						this.getLevel(), this.getRTRelevance(), obj);
	}
}
