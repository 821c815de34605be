/*
 * Checks for every CASE of every MUX that LOWER-LIMIT does not exceed UPPER-LIMIT. The comparison
 * depends on the PHYSICAL-TYPE base data type of the DOP named by the MUX's SWITCH-KEY, which is
 * looked up through the storage and held in physType while that MUX's cases are checked. Integers
 * are compared as long, floats as double, A_UNICODE2STRING lexicographically and A_BYTEFIELD as
 * hexadecimal numbers. Limits that fail to parse are skipped silently.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;

import odx201.CASE;
import odx201.CASES;
import odx201.DATAOBJECTPROP;
import odx201.MUX;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

public class ASAM_016 extends AbstractRule {
		
	private static final int ERROR_LOWERGREATERUPPER = 1;		
	/**
	 * Holds the base type of the DOP for the MUX being processed; it is overwritten for each MUX
	 * and read only inside execute.
	 */
	private String physType;
						
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		
		XmlObject[] muxs = odx.selectPath("$this//MUX");
		
		for (int i = 0; i < muxs.length; i++) {
			MUX mux = (MUX) muxs[i];
			// CASES and DEFAULT-CASE aren't mandatory elements
			CASES cases =  mux.getCASES();
			// A MUX without CASES has nothing to compare.
			if (cases == null) continue;						
			// Attributes of the corresponding DOP must be known
			ODXLINK dopref =  mux.getSWITCHKEY().getDATAOBJECTPROPREF();
			// Resolves the SWITCH-KEY's DOP reference through the storage; an unresolved link or
			// an element that is not a DATA-OBJECT-PROP skips the whole MUX, since the comparison
			// type cannot be known.
			XmlObject obj = storage.getElementByID(dopref); 
			if (obj == null) continue;
			if (!(obj instanceof DATAOBJECTPROP)) continue;			
			DATAOBJECTPROP dop = (DATAOBJECTPROP) obj;
			
			physType = dop.getPHYSICALTYPE().getBASEDATATYPE().toString();
			// Get all CASEs in this MUX
			CASE[] caseArray = cases.getCASEArray();
			for (int j = 0; j < caseArray.length; j++) {
				// Both signed and unsigned integer types take this branch; any base type outside
				// the four handled ones leaves the CASE unchecked.
				if (physType.startsWith("A_UINT") || physType.startsWith("A_INT")) {
					try {
						// Parsing as long rejects fractional text such as "1.5"; the
						// NumberFormatException is swallowed and the CASE is passed over.
						long lowerlimit = Long.parseLong(caseArray[j].getLOWERLIMIT().getStringValue());
						long upperlimit = Long.parseLong(caseArray[j].getUPPERLIMIT().getStringValue());
						// If this is an unsigned type, the limits mustn't be negative
						if (physType.startsWith("A_UINT") && (lowerlimit < 0 || upperlimit < 0)) {
							// A CASE reported here is not reported again by the ordering test, so an
							// A_UINT CASE with limits -1 and -5 is reported once.
							report(ERROR_LOWERGREATERUPPER, lang, caseArray[j], mq);
						}
						// Unsigned and signed datatypes have to follow these rules
						else if (lowerlimit > upperlimit) {
							report(ERROR_LOWERGREATERUPPER, lang, caseArray[j], mq);
						}
					} catch (NumberFormatException e) {}
				} else {
					// This is a FLOAT
					if (physType.startsWith("A_FLOAT")) {
						try {
							// Float limits are compared numerically, so "1e2" and "100" count as
							// equal.
							double lowerlimit = Double.parseDouble(caseArray[j].getLOWERLIMIT().getStringValue());
							double upperlimit = Double.parseDouble(caseArray[j].getUPPERLIMIT().getStringValue());						
							if (lowerlimit > upperlimit) {
								report(ERROR_LOWERGREATERUPPER, lang, caseArray[j], mq);
							}
						} catch (NumberFormatException e) {}
					} else if (physType.equals("A_UNICODE2STRING")) {
							// String.compareTo orders by UTF-16 code units, so "B" > "A" but also
							// "Z" < "a".
							String lowerlimit = caseArray[j].getLOWERLIMIT().getStringValue();
							String upperlimit = caseArray[j].getUPPERLIMIT().getStringValue();
							if (lowerlimit.compareTo(upperlimit) > 0) {
								report(ERROR_LOWERGREATERUPPER, lang, caseArray[j], mq);
							}
					} else if (physType.equals("A_BYTEFIELD")) {
							try {
								String lowerlimit = caseArray[j].getLOWERLIMIT().getStringValue();
								String upperlimit = caseArray[j].getUPPERLIMIT().getStringValue();	
								// Byte fields are read as radix-16 numbers, e.g. lower "1F" (31)
								// against upper "0A" (10) is reported.
								BigInteger lower = new BigInteger(lowerlimit, 16);	
								BigInteger upper = new BigInteger(upperlimit, 16);			
								if (lower.compareTo(upper) > 0) {
									report(ERROR_LOWERGREATERUPPER, lang, caseArray[j], mq);
								}			
							} catch (NumberFormatException e) {}		
					}
				}
			}				
		}							
													  					
	}
	
	public String getShortDescription(int lang) {
		switch (lang) {
			case 1:
				return "F\u00fcr jeden CASE mu\u00DF LOWER-LIMIT kleiner oder gleich UPPER-LIMIT sein.";
			default:
				return "For every CASE LOWER-LIMIT must be less than or equal to UPPER-LIMIT.";
		}	
	}
	
	public String getDescription(int lang) {
		switch (lang) {
			case 1:
				return "F\u00FCr jeden CASE und DEFAULT-CASE eines MUX mu\u00DF LOWER-LIMIT kleiner oder gleich UPPER-LIMIT sein.";
			default:
				return "For every MUX' CASE and DEFAULT-CASE LOWER-LIMIT must be less than or equal to UPPER-LIMIT.";	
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
	 * The message quotes both limits by casting obj to CASE, so every caller must pass a CASE
	 * element; the ID is "A016-" + code.
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code)
		{	
			case ERROR_LOWERGREATERUPPER:
				switch (lang) {
					case 1:
						message = "LOWER-LIMIT ("+((CASE) obj).getLOWERLIMIT().getStringValue()+") eines CASE muss kleiner gleich UPPER-LIMIT ("+
								((CASE) obj).getUPPERLIMIT().getStringValue()+") sein.";
						break;
					default:
						message = "LOWER-LIMIT ("+((CASE) obj).getLOWERLIMIT().getStringValue()+") of a CASE must be less than or equal to UPPER-LIMIT ("+
								((CASE) obj).getUPPERLIMIT().getStringValue()+").";
						break;
				}
				break;
		}
		mq.writeMessage(getClass().getName(),"A016-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
