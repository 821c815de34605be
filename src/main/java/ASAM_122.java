/*
 * Checks that each DATA-OBJECT-PROP's LOWER-LIMIT does not exceed its UPPER-LIMIT in the
 * INTERNAL-CONSTR, each SCALE-CONSTR and each COMPU-SCALE of the internal-to-physical method.
 * compareAs parses both limits according to the DOP's DIAG-CODED-TYPE base data type and returns a
 * comparison code. execute maps GREATER to an invalid-range error, EQUAL with any end not CLOSED
 * to an empty-range error, and ERROR to a type-mismatch error. Pairs where either limit is
 * INFINITE are not judged. Every error goes through report to the message queue as "A122-" plus
 * the code.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;

import odx201.COMPUINTERNALTOPHYS;
import odx201.COMPUMETHOD;
import odx201.COMPUSCALE;
import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.INTERNALCONSTR;
import odx201.INTERVALTYPE;
import odx201.ODX;
import odx201.SCALECONSTR;

import org.apache.xmlbeans.XmlObject;

public class ASAM_122 extends AbstractRule {
	private static final int ERROR_INVALIDRANGE = 1;
	private static final int ERROR_EMPTYRANGE   = 2;
	private static final int ERROR_TYPEMISMATCH = 3;

	// comparison codes
	private final static int COMPARE_EQUAL   =  0;
	private final static int COMPARE_GREATER =  1;
	private final static int COMPARE_LESS    = -1;
	/**
	 * A value distinct from the other comparison codes. compareAs returns it when a value cannot
	 * be parsed as the given type or the type code is not handled.
	 */
	private final static int COMPARE_ERROR   = 666;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		DATAOBJECTPROP[] dops;
		try {
			dops = (DATAOBJECTPROP[]) odx.selectPath("$this//DATA-OBJECT-PROP");
		} catch (ClassCastException e) { return; }
		
		for (int i = 0; i < dops.length; i++) {
			// The coded base data type of the DOP governs how all three kinds of limits below are
			// compared. Its enum int value is matched against the type codes in compareAs.
			DATATYPE.Enum codedType = dops[i].getDIAGCODEDTYPE().getBASEDATATYPE();

			if (dops[i].isSetINTERNALCONSTR()) {
				INTERNALCONSTR iConstr = dops[i].getINTERNALCONSTR();
				// check range in internal constraint
				if (iConstr.isSetLOWERLIMIT() && iConstr.isSetUPPERLIMIT()) {
					INTERVALTYPE.Enum lowIntervaltype = iConstr.getLOWERLIMIT().getINTERVALTYPE();
					INTERVALTYPE.Enum upIntervaltype = iConstr.getUPPERLIMIT().getINTERVALTYPE();
					// The comparison is computed before the interval types are checked, but its
					// result is only used when both ends are finite.
					int comparison = compareAs(codedType.intValue(), iConstr.getLOWERLIMIT().getStringValue(), iConstr.getUPPERLIMIT().getStringValue());
					if ((lowIntervaltype != INTERVALTYPE.INFINITE) && (upIntervaltype != INTERVALTYPE.INFINITE)) {
						if (comparison == COMPARE_GREATER) {
							report(ERROR_INVALIDRANGE, lang, iConstr, mq);
						} else if (comparison == COMPARE_EQUAL) {
							// Equal limits describe a non-empty range only when both ends are
							// CLOSED. For example, 5 to 5 with OPEN on one end is reported as
							// empty.
							if ((lowIntervaltype != INTERVALTYPE.CLOSED) || (upIntervaltype != INTERVALTYPE.CLOSED)) {
								report(ERROR_EMPTYRANGE, lang, iConstr, mq);
							};
						} else if (comparison == COMPARE_ERROR) {
							report(ERROR_TYPEMISMATCH, lang, iConstr, mq);
						}
					}
				}
				// check ranges of scale constraints
				if (iConstr.isSetSCALECONSTRS()) {
					SCALECONSTR[] sConstrs = iConstr.getSCALECONSTRS().getSCALECONSTRArray();
					for (int j = 0; j < sConstrs.length; j++) {
						INTERVALTYPE.Enum lowIntervaltype = sConstrs[j].getLOWERLIMIT().getINTERVALTYPE();
						INTERVALTYPE.Enum upIntervaltype = sConstrs[j].getUPPERLIMIT().getINTERVALTYPE();
						int comparison = compareAs(codedType.intValue(), sConstrs[j].getLOWERLIMIT().getStringValue(), sConstrs[j].getUPPERLIMIT().getStringValue());
						// Either end being INFINITE skips this scale constraint, matching the
						// finite-only check used for the INTERNAL-CONSTR.
						if ((lowIntervaltype == INTERVALTYPE.INFINITE) || (upIntervaltype == INTERVALTYPE.INFINITE)) continue;
						if (comparison == COMPARE_GREATER) {
							report(ERROR_INVALIDRANGE, lang, sConstrs[j], mq);
						} else if (comparison == COMPARE_EQUAL) {
							if ((lowIntervaltype != INTERVALTYPE.CLOSED) || (upIntervaltype != INTERVALTYPE.CLOSED)) {
								report(ERROR_EMPTYRANGE, lang, sConstrs[j], mq);
							};
						} else if (comparison == COMPARE_ERROR) {
							report(ERROR_TYPEMISMATCH, lang, sConstrs[j], mq);
						}
					}
				}
			}
 			// check ranges of COMPU-SCALEs
			COMPUMETHOD compumethod = dops[i].getCOMPUMETHOD();
			// A compu method without COMPU-INTERNAL-TO-PHYS yields null here, and then no
			// compu-scale checks run.
			COMPUINTERNALTOPHYS ci2p = compumethod.getCOMPUINTERNALTOPHYS();
			if ((ci2p != null) && (ci2p.isSetCOMPUSCALES())) {
				COMPUSCALE[] cScales = ci2p.getCOMPUSCALES().getCOMPUSCALEArray();
				for (int j = 0; j < cScales.length; j++) {
					// COMPU-SCALEs missing either limit are not compared.
					if (cScales[j].isSetLOWERLIMIT() && cScales[j].isSetUPPERLIMIT()) {
						INTERVALTYPE.Enum lowIntervaltype = cScales[j].getLOWERLIMIT().getINTERVALTYPE();
						INTERVALTYPE.Enum upIntervaltype = cScales[j].getUPPERLIMIT().getINTERVALTYPE();
						int comparison = compareAs(codedType.intValue(), cScales[j].getLOWERLIMIT().getStringValue(), cScales[j].getUPPERLIMIT().getStringValue());
						if ((lowIntervaltype == INTERVALTYPE.INFINITE) || (upIntervaltype == INTERVALTYPE.INFINITE)) continue;
						if (comparison == COMPARE_GREATER) {
							report(ERROR_INVALIDRANGE, lang, cScales[j], mq);
						} else if (comparison == COMPARE_EQUAL) {
							if ((lowIntervaltype != INTERVALTYPE.CLOSED) || (upIntervaltype != INTERVALTYPE.CLOSED)) {
								report(ERROR_EMPTYRANGE, lang, cScales[j], mq);
							}
						} else if (comparison == COMPARE_ERROR) {
							report(ERROR_TYPEMISMATCH, lang, cScales[j], mq);
						}
					}
				}
			}
		}
	}
	
/* ruleset methods */

	public String getShortDescription(int lang) {
		switch (lang) {
			case 1:
				return "LOWER-LIMIT in INTERNAL-CONSTR, SCALE-CONSTR und COMPU-SCALE muß kleiner oder gleich UPPER-LIMIT sein.";
			default:
				return "LOWER-LIMIT in INTERNAL-CONSTR, SCALE-CONSTR und COMPU-SCALE must be less or equal to UPPER-LIMIT.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
			case 1:
				return "LOWER-LIMIT in INTERNAL-CONSTR, SCALE-CONSTR und COMPU-SCALE muß kleiner oder gleich UPPER-LIMIT sein.";
			default:
				return "LOWER-LIMIT in INTERNAL-CONSTR, SCALE-CONSTR und COMPU-SCALE must be less or equal to UPPER-LIMIT.";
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
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
			case ERROR_INVALIDRANGE:
				switch (lang) {
					case 1:
						message = "LOWER-LIMIT ist größer als UPPER-LIMIT.";
						break;
					default:
						message = "LOWER-LIMIT is greater than UPPER-LIMIT.";
						break;
				}
				break;
			case ERROR_EMPTYRANGE:
				switch (lang) {
					case 1:
						message = "INTERVAL-TYPE muß CLOSED sein, wenn LOWER-LIMIT und UPPER-LIMIT gleich sind.";
						break;
					default:
						message = "INTERVAL-TYPE must be CLOSED if LOWER-LIMIT and UPPER-LIMIT are identical.";
						break;
				}
				break;
			case ERROR_TYPEMISMATCH:
				switch (lang) {
					case 1:
						message = "Der Wert von LOWER-LIMIT oder UPPER-LIMIT paßt nicht zum DIAG-CODED-TYPE/BASE-DATA-TYPE der umschließenden DOP.";
						break;
					default:
						message = "The value of LOWER-LIMIT or UPPER-LIMIT does not match with the DIAG-CODED-TYPE/BASE-DATA-TYPE of the enclosing DOP.";
						break;
				}
				break;
		}
		// The message ID is "A122-" plus the code, for example "A122-2" for an empty range.
		mq.writeMessage(this.getClass().getName(), "A122-" + code, message, this.getLevel(), this.getRTRelevance(), obj);
	}

	// compares two string values as specified types
	private int compareAs(int type, String value1, String value2) {
		// BASE-DATA-TYPE codes
		final int A_LONG           = 1;
		final int A_ULONG          = 2;
		final int A_FLOAT          = 3;
		final int A_DOUBLE         = 4;
		final int A_ASCIISTRING    = 5;
		final int A_UTF8STRING     = 6;
		final int A_UNICODE2STRING = 7;
		final int A_BYTEFIELD      = 8;

		// Both values must parse as the given type. Any NumberFormatException, whether from
		// parsing or thrown explicitly below, turns into COMPARE_ERROR.
		try {
			switch (type) {
			case A_LONG:
				BigInteger i1 = new BigInteger(value1);
				BigInteger i2 = new BigInteger(value2);
				int rel = i1.compareTo(i2);
				// The range check runs after the comparison but before its result is returned.
				// Values whose bitLength exceeds 31 are outside the signed 32-bit range:
				// 2147483648 has bitLength 32 and gives an error, while -2147483648 has bitLength
				// 31 and is accepted.
				if ((i1.bitLength() > 31) || (i2.bitLength() > 31)) throw new NumberFormatException();
				return (rel > 0) ? (COMPARE_GREATER) : ((rel < 0) ? (COMPARE_LESS) : (COMPARE_EQUAL));
			case A_ULONG:
				i1 = new BigInteger(value1);
				i2 = new BigInteger(value2);
				if (i1.compareTo(BigInteger.ZERO) < 0) throw new NumberFormatException();
				if (i2.compareTo(BigInteger.ZERO) < 0) throw new NumberFormatException();
				// Unsigned values must be non-negative and fit 32 bits: 4294967295 has bitLength
				// 32 and passes, while 4294967296 has bitLength 33 and gives an error.
				if ((i1.bitLength() > 32) || (i2.bitLength() > 32)) throw new NumberFormatException();
				rel = i1.compareTo(i2);
				return (rel > 0) ? (COMPARE_GREATER) : ((rel < 0) ? (COMPARE_LESS) : (COMPARE_EQUAL));
			case A_FLOAT:
			case A_DOUBLE:
				double diff;
				// For FLOAT, both values are parsed at float precision and widened to double
				// before subtracting. The sign of the difference decides the result, and a NaN
				// difference falls through to COMPARE_EQUAL.
				if (type == A_FLOAT) { 
					double d2 = Float.parseFloat(value2);
					diff = Float.parseFloat(value1) - d2;
				} else {
					double d2 = Double.parseDouble(value2);
					diff = Double.parseDouble(value1) - d2;
				}
				return (diff > 0.0) ? (COMPARE_GREATER) : ((diff < 0.0) ? (COMPARE_LESS) : (COMPARE_EQUAL));
			case A_ASCIISTRING:
			case A_UTF8STRING:
			case A_UNICODE2STRING:
				int ch1;
				// String types compare lexicographically by UTF-16 code units via
				// String.compareTo.
				return ((ch1 = value1.compareTo(value2)) > 0) ? (COMPARE_GREATER) : ((ch1 < 0) ? (COMPARE_LESS) : (COMPARE_EQUAL));
			case A_BYTEFIELD:
				// Byte fields are hex strings. Surrounding whitespace is trimmed first, so an
				// even-length check and zero padding apply to the hex digits only.
				value1 = value1.trim();
				value2 = value2.trim();
				String padding = "";
				// equalize length
				int len1 = value1.length();
				int len2 = value2.length();
				int len = Math.max(len1, len2);
				int res = COMPARE_EQUAL;
				// length must be even
				if (((len1 & 1) == 1) || ((len2 & 1) == 1)) throw new NumberFormatException();
				// The shorter value gets leading zeros so both have the same length. For example,
				// "0A" against "00FF" becomes "000A" against "00FF" and is LESS at the third
				// digit.
				if (len1 > len2) {
					for (int i = 0; i < len1-len2; i++) padding += "0";
					value2 = padding + value2;
				} else if (len1 < len2) {
					for (int i = 0; i < len2-len1; i++) padding += "0";
					value1 = padding + value1;
				}
				for (int i = 0; i < len; i++) {
					ch1 = (int) value1.charAt(i);
					int ch2 = (int) value2.charAt(i);
					// check whether character is in valid range
					if (((ch1 = Character.digit((char)ch1, 16)) == -1) || ((ch2 = Character.digit((char)ch2, 16)) == -1)) throw new NumberFormatException();
					// Once the first differing digit has set the result, the loop keeps going only
					// to validate the remaining characters as hex digits.
					if (res != COMPARE_EQUAL) continue;
					if (ch1 > ch2) {
						res = COMPARE_GREATER;
					} else {
						if (ch1 < ch2) res = COMPARE_LESS;
					}
				}
				return res;
			// Any type code other than 1 to 8 yields COMPARE_ERROR, which execute reports as a
			// type mismatch.
			default:
				return COMPARE_ERROR;
			}
		} catch (NumberFormatException e) {
			return COMPARE_ERROR;
		}
	}
}
