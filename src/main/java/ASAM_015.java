/*
 * Reports every END-OF-PDU-FIELD whose MIN-NUMBER-OF-ITEMS is greater than its
 * MAX-NUMBER-OF-ITEMS, one message per field, attached to that field.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ENDOFPDUFIELD;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class ASAM_015 extends AbstractRule {
		
	/**
	 * Error code appended to the message ID, giving "A015-1".
	 */
	private static final int ERROR_MINGREATERMAX = 1;		
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		
		// Selects END-OF-PDU-FIELD elements at any depth below the root.
		XmlObject[] eoPduFields = odx.selectPath("$this//END-OF-PDU-FIELD");
		
		for (int i = 0; i < eoPduFields.length; i++) {
			ENDOFPDUFIELD eoPduField = (ENDOFPDUFIELD) eoPduFields[i];
			// Equal values pass; e.g. min 3 and max 3 is accepted, min 4 and max 3 is reported.
			// Without MAX-NUMBER-OF-ITEMS the number of items has no upper bound.
			if (eoPduField.isSetMAXNUMBEROFITEMS() && eoPduField.getMINNUMBEROFITEMS() > eoPduField.getMAXNUMBEROFITEMS()) {
				report(ERROR_MINGREATERMAX, lang, eoPduField, mq);				
			}												
		}								  					
	}
	
	/**
	 * lang 1 selects the German text; any other value gives English.
	 */
	public String getShortDescription(int lang) {
		switch (lang) {
			case 1:
				return "MIN-NUMBER-OF-ITEMS mu\u00dF kleiner als MAX-NUMBER-OF-ITEMS sein.";
			default:
				return "MIN-NUMBER-OF-ITEMS must be less than or equal to MAX-NUMBER-OF-ITEMS.";
		}	
	}
	
	public String getDescription(int lang) {
		switch (lang) {
			case 1:
				return "MIN-NUMBER-OF-ITEMS bei END-OF-PDU-FIELD muss kleiner oder gleich MAX-NUMBER-OF-ITEMS sein.";
			default:
				return "MIN-NUMBER-OF-ITEMS at END-OF-PDU-FIELD must be lower than or equal to MAX-NUMBER-OF-ITEMS.";	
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
		// Yields the text between the first and last space of the keyword, here "916".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));		
	}
			
	/**
	 * A code other than ERROR_MINGREATERMAX leaves the message null; the ID is "A015-" + code.
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code)
		{	
			case ERROR_MINGREATERMAX:
				switch (lang) {
					case 1:
						message = "MIN-NUMBER-OF-ITEMS ist gr\u00F6\u00DFer als MAX-NUMBER-OF-ITEMS in einem END-OF-PDU-FIELD";
						break;
					default:
						message = "MIN-NUMBER-OF-ITEMS is greater than MAX-NUMBER-OF-ITEMS in an END-OF-PDU-FIELD";
						break;
					}
					break;		
		}

		mq.writeMessage(getClass().getName(),"A015-" + code,message,getLevel(),getRTRelevance(),obj);							
	}		
}
