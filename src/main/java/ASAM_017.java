/*
 * Requires that the DOP referenced from each DYNAMIC-LENGTH-FIELD's DETERMINE-NUMBER-OF-ITEMS has
 * the physical base data type A_UINT32. Each reference is resolved through the storage; an
 * unresolved reference, or one to another element type, is skipped, and any other type produces
 * one message attached to the DYNAMIC-LENGTH-FIELD.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.DYNAMICLENGTHFIELD;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

public class ASAM_017 extends AbstractRule {
		
	/**
	 * Error code appended to the message ID, giving "A017-1".
	 */
	private static final int ERROR_WRONGTYPE = 1;		
						
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		
		XmlObject[] dynlenFields = odx.selectPath("$this//DYNAMIC-LENGTH-FIELD");
		
		for (int i = 0; i < dynlenFields.length; i++) {
			DYNAMICLENGTHFIELD dynlenField = (DYNAMICLENGTHFIELD) dynlenFields[i];
			// The reference comes from DETERMINE-NUMBER-OF-ITEMS, the part that supplies the item
			// count.
			ODXLINK dopref =  dynlenField.getDETERMINENUMBEROFITEMS().getDATAOBJECTPROPREF();
			XmlObject obj = storage.getElementByID(dopref);
			// A reference the storage cannot resolve, or one to another element type, is not
			// reported by this rule.
			if (!(obj instanceof DATAOBJECTPROP)) continue;
			DATAOBJECTPROP dop = (DATAOBJECTPROP) obj;
			// The comparison is exact, so A_UINT16 or A_INT32 are both reported.
			if (!(dop.getPHYSICALTYPE().getBASEDATATYPE().toString().equals("A_UINT32"))) {
				report(ERROR_WRONGTYPE, lang, dynlenField, mq);
			}						
		}
													  					
	}
	
	public String getShortDescription(int lang) {
		switch (lang) {
			case 1:
				return "Der PHYSICAL-TYPE/BASE-DATA-TYPE, der von DETERMINE-NUMBER-OF-ITEMS referenzierte DOP mu\u00df A_UINT32 sein.";
			default:
				return "The DOP referenced by DETERMINE-NUMBER-OF-ITEMS must have PHYSICAL-TYPE/BASE-DATA-TYPE set to A_UINT32.";
		}
			
	}
	
	public String getDescription(int lang) {
		switch (lang) {
			case 1:
				return "Die aus einem DYNAMIC-LENGTH-FIELD/DETERMINE-NUMBER-OF-ITEMS referenzierte DOP mu\u00df PHYSICAL-TYPE/BASE-DATA-TYPE = A_UINT32 haben.";
			default:
				return "The DOP referenced by a DYNAMIC-LENGTH-FIELD/DETERMINE-NUMBER-OF-ITEMS must have PHYSICAL-TYPE/BASE-DATA-TYPE = A_UINT32.";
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
		// Returns the text between the first and last space, "916".
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}
		
	
	/**
	 * A code other than ERROR_WRONGTYPE leaves the message null; the ID is "A017-" + code.
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code)
		{	
			case ERROR_WRONGTYPE:
				switch (lang) {
					case 1:
						message = "Der referenzierte DOP, der f\u00FCr die Berechnung der Elementenanzahl verwendet wird, muss in " +
								"PHYSICAL-TYPE/BASE-DATA-TYPE den Wert A_UINT32 enthalten";
						break;
					default:
						message = "The referenced DOP, which is used to calculate the number of items, must contain A_UINT32 in PHYSICAL-TYPE/BASE-DATA-TYPE";
						break;
				}
				break;
		}
		mq.writeMessage(getClass().getName(),"A017-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
