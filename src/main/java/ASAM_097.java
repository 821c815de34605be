/*
 * Checks every MUX that has CASES. It looks up the switch key's data object property through the
 * storage and reads its physical base data type. It then parses each CASE's lower and upper limit
 * text as an integer, a float or a hex byte field, depending on that type. A limit that fails to
 * parse leads report to write a type-mismatch message to the queue. The base type is held in the
 * physType field while execute runs, and report reads it back for its message text.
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

public class ASAM_097 extends AbstractRule {
	/**
	 * This is the only error code the rule raises, and report turns it into the message id
	 * "A097-1".
	 */
	private static final int ERROR_TYPEMISMATCH = 1;

	/**
	 * Set in execute for each MUX whose key resolves to a DATAOBJECTPROP, and read by report while
	 * that MUX's CASEs are checked.
	 */
	private String physType;
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		XmlObject[] muxs = odx.selectPath("$this//MUX");
		for (int i = 0; i < muxs.length; i++) {
			MUX mux = (MUX)muxs[i];
			CASES cases = mux.getCASES();
			if(cases != null) {
				ODXLINK dopref = mux.getSWITCHKEY().getDATAOBJECTPROPREF();
				XmlObject obj = storage.getElementByID(dopref);
				// A reference that resolves to nothing, or to another element type, skips the MUX
				// without a report.
				if(obj != null && obj instanceof DATAOBJECTPROP) {
					DATAOBJECTPROP dop = (DATAOBJECTPROP)obj;
					physType = dop.getPHYSICALTYPE().getBASEDATATYPE().toString();

					CASE[] caseArray = cases.getCASEArray();
					for (int j = 0; j < caseArray.length; j++) {
						// One prefix test covers both signed and unsigned integer names. Values
						// must fit a long, so a limit such as 99999999999999999999 throws and is
						// reported.
						if (physType.startsWith("A_UINT") || physType.startsWith("A_INT")) {
	                        try {
	                            // The parsed values are discarded because the parse is only a
	                            // format test. A CASE gets one report even when both limits are
	                            // bad, since the first failure leaves the try block.
	                            Long.parseLong(caseArray[j].getLOWERLIMIT().getStringValue());
	                            Long.parseLong(caseArray[j].getUPPERLIMIT().getStringValue());
	                        } catch (NumberFormatException e) {
	                            report(ERROR_TYPEMISMATCH, lang, caseArray[j], mq);
	                        }
					    } else if (physType.startsWith("A_FLOAT")) {
	                        try {
	                            Double.parseDouble(caseArray[j].getLOWERLIMIT().getStringValue());
	                            Double.parseDouble(caseArray[j].getUPPERLIMIT().getStringValue());
	                        } catch (NumberFormatException e) {
	                            report(ERROR_TYPEMISMATCH, lang, caseArray[j], mq);
	                        }
					    } else if(physType.equals("A_BYTEFIELD")) {
	                        try {
	                            String lowerlimit = caseArray[j].getLOWERLIMIT().getStringValue();
	                            String upperlimit = caseArray[j].getUPPERLIMIT().getStringValue();
	                            new BigInteger(lowerlimit, 16);
	                            new BigInteger(upperlimit, 16);
	                        } catch (NumberFormatException e) {
	                            report(ERROR_TYPEMISMATCH, lang, caseArray[j], mq);
	                        }
				            
				        }    
					}
				}
			}
		}
	}

	public String getShortDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "Der Wert jedes UPPER- und LOWER-LIMIT eines CASE muß zum SWITCH-KEY passen.";
			break;
		default:
			desc = "For every CASE LOWER- and UPPER-LIMIT must correspond to the SWITCH-KEY.";
			break;
		}
		
		return desc;
	}

	public String getDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "Für jedes CASE und DEFAULT-CASE eines MUX müssen die Werte von LOWER-LIMIT " +
					"und UPPER-LIMIT zum PHYSICAL-TYPE/BASE-DATA-TYPE der DOP des SWITCH-KEY passen.";
			break;
		default:
			desc = "For every MUX' CASE and DEFAULT-CASE the values of LOWER-LIMIT and UPPER-LIMIT " +
					"must correspond to the PHYSICAL-TYPE/BASE-DATA-TYPE of the SWITCH-KEYs DOP.";
			break;
		}
		
		return desc;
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
		// Takes the text between the first and last space, so "$Revision: 916 $" yields "916".
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch(code) {
		case ERROR_TYPEMISMATCH:
			switch(lang) {
			case 1:
				// Both limits are read again from the CASE for the message, so obj must be a CASE
				// or this cast fails.
				message = "LOWER-LIMIT (" + ((CASE)obj).getLOWERLIMIT().getStringValue() + ") oder UPPER-LIMIT (" + ((CASE)obj).getUPPERLIMIT().getStringValue()
						+ ") eines CASE entspricht nicht dem angegebenen Datentyp (" + physType + ").";
				break;
			default:
				message = "LOWER-LIMIT (" + ((CASE)obj).getLOWERLIMIT().getStringValue() + ") or UPPER-LIMIT (" + ((CASE)obj).getUPPERLIMIT().getStringValue()
						+ ") of a CASE does not conform to the given data type (" + physType + ").";
				break;
			}
			break;
		}
		mq.writeMessage(getClass().getName(), "A097-" + code, message, getLevel(), getRTRelevance(), obj);
	}

}
