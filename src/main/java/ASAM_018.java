/*
 * Requires every TROUBLE-CODE to be unique within one DTC-DOP. For each DTC-DOP a fresh TreeSet
 * collects the codes, first from the inline DTCs and then from DTCs resolved through DTC-REFs. The
 * first occurrence of a code is kept and each later repeat is reported. The field troublecode
 * carries the duplicate code from execute into report, so it must be set before each report call.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.TreeSet;

import odx201.DTC;
import odx201.DTCDOP;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

public class ASAM_018 extends AbstractRule {		
	
	/**
	 * Error code appended to the message ID, giving "A018-1".
	 */
	private static final int ERROR_DUPLICATE = 1;		
	
	// For possible error messages
	private Integer troublecode;			
						
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {				
		
		// Only DTC-DOPs need to be considered
		XmlObject[] dtcDops = odx.selectPath("$this//DTC-DOP");
		
		for (int i = 0; i < dtcDops.length; i++) {
			// The set is created anew per DTC-DOP, so the same code in two different DTC-DOPs is
			// not reported.
			DTCDOP dtcdop = (DTCDOP) dtcDops[i];
			// Create a new TreeSet that accepts no duplicate entries
			TreeSet dtcSet = new TreeSet();			
			// Get all DTCs and DTCREFs at a DTC-DOP. Each TROUBLE-CODE has to be unique for this DTC-DOP
			
			DTC[] dtcs = dtcdop.getDTCS().getDTCArray();
			for (int j = 0; j < dtcs.length; j++) {
				// Also stores the code for the message text; report reads this field rather than
				// taking the code as a parameter.
				troublecode = new Integer(dtcs[j].getTROUBLECODE());
				// Codes 100, 100, 100 in one DTC-DOP yield two reports, each attached to a later
				// DTC.
				if (dtcSet.contains(troublecode)) {
					report(ERROR_DUPLICATE, lang, dtcs[j], mq);					
				} else dtcSet.add(troublecode);
			}			
			// References are checked after the inline DTCs, so a referenced DTC repeating an
			// inline code is reported at the reference, not at the inline DTC.
			ODXLINK[] dtcrefs = dtcdop.getDTCS().getDTCREFArray();			
			for (int j = 0; j < dtcrefs.length; j++) {
				// References that do not resolve, or resolve to something other than a DTC, are
				// skipped.
				XmlObject obj = storage.getElementByID(dtcrefs[j]);					
				if (obj == null) continue;
				if (!(obj instanceof DTC)) continue;
				DTC dtc = (DTC) obj;								
				// Get the TROUBLE-CODE of one DTC, that is referenced by this DTC-DOP
				Integer code = new Integer(dtc.getTROUBLECODE());
				if (dtcSet.contains(code)) {
					// The field is updated only on a duplicate, just before report needs it.
					troublecode = code;
					report(ERROR_DUPLICATE, lang, dtcrefs[j], mq);
				} else dtcSet.add(code);				 
			}
		}
													  					
	}
	
	public String getShortDescription(int lang) {
		switch (lang) {
			case 1:
				return "Jeder TROUBLE-CODE muss innherhalb eines DTC-DOPs eindeutig sein.";
			default:
				return "Every TROUBLE-CODE must be unique inside of one DTC-DOP.";
		}	
	}
	
	public String getDescription(int lang) {
		switch (lang) {
			case 1:
				return "Jeder TROUBLE-CODE muss innherhalb eines DTC-DOPs eindeutig sein.";
			default:
				return "Every TROUBLE-CODE must be unique inside of one DTC-DOP.";
		}
			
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
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}
		
	
	/**
	 * Inserts the troublecode field into the localized text; a code other than ERROR_DUPLICATE
	 * leaves the message null.
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code)
		{	
			case ERROR_DUPLICATE:
				switch (lang) {
					case 1:
						message = "Referenzierter TROUBLE-CODE (" + troublecode + ") ist nicht eindeutig im DTC-DOP.";
						break;
					default:
						message = "Referenced TROUBLE-CODE (" + troublecode + ") is not unique in DTC-DOP";
						break;
				}
				break;
		}
		mq.writeMessage(getClass().getName(),"A018-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
