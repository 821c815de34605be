/*
 * For each DATA-OBJECT-PROP that has an INTERNAL-CONSTR, a COMPU-INTERNAL-TO-PHYS with
 * COMPU-SCALES, and a base data type that is not one of the three string types, the rule first
 * builds the set of valid internal ranges and then removes every range covered by a COMPU-SCALE.
 * The valid set starts as the INTERNAL-CONSTR limits. Each SCALE-CONSTR whose validity is not
 * VALID is subtracted from it. The Intervals helper builds and subtracts the ranges against the
 * coded type and base data type. Whatever range is left over yields one message for that DOP.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.Interval;
import com.tsystems.odx.V201.Intervals;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import odx201.COMPUCATEGORY;
import odx201.COMPUINTERNALTOPHYS;
import odx201.COMPUMETHOD;
import odx201.COMPUSCALE;
import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGCODEDTYPE;
import odx201.INTERNALCONSTR;
import odx201.LIMIT;
import odx201.ODX;
import odx201.SCALECONSTR;
import odx201.VALIDTYPE;

import org.apache.xmlbeans.XmlObject;

public class ASAM_140 extends AbstractRule {

	/**
	 * Message code for leftover valid ranges; report turns it into the id "A140-1".
	 */
	private static final int ERROR_UNCOVEREDVALIDRANGES = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
			int lang) {
		XmlObject obj[] = odx.selectPath("$this//DATA-OBJECT-PROP");
		for (int i = 0; i < obj.length; i++) {
			DATAOBJECTPROP dop = (DATAOBJECTPROP) obj[i];
			// Only DOPs with an INTERNAL-CONSTR are checked, and only when their COMPU-METHOD has
			// internal-to-phys scales.
			if (dop.isSetINTERNALCONSTR()) {
				COMPUMETHOD cm = dop.getCOMPUMETHOD();
				if (cm.isSetCOMPUINTERNALTOPHYS()) {
					COMPUINTERNALTOPHYS ci2p = cm.getCOMPUINTERNALTOPHYS();
					if (ci2p.isSetCOMPUSCALES()) {
						INTERNALCONSTR iConstr = dop.getINTERNALCONSTR();
						DIAGCODEDTYPE dct = dop.getDIAGCODEDTYPE();
						DATATYPE.Enum datatype = dct.getBASEDATATYPE();
						// A_ASCIISTRING, A_UNICODE_2_STRING and A_UTF_8_STRING DOPs are skipped;
						// every other base data type goes on to the range check.
						if (!datatype.equals(DATATYPE.A_ASCIISTRING)
								&& !datatype.equals(DATATYPE.A_UNICODE_2_STRING)
								&& !datatype.equals(DATATYPE.A_UTF_8_STRING)) {
							// Holds the Interval objects that still need coverage. Each
							// subtraction below shrinks it, so an empty set at the end means full
							// coverage.
							Set validRanges = new HashSet();
							if (iConstr != null) {
								validRanges.add(Intervals
								.createRange(iConstr.getLOWERLIMIT(), iConstr
										.getUPPERLIMIT(), dct,datatype));
							} else {
								validRanges.add(Intervals.createRange(null,
										null, dct,datatype));
							}
							if (iConstr != null && iConstr.isSetSCALECONSTRS()) {
								SCALECONSTR[] sConstrs = iConstr
										.getSCALECONSTRS().getSCALECONSTRArray();
								for (int j = 0; j < sConstrs.length; j++) {
									// VALIDTYPE.VALID.equals returns false for any other value and
									// for an unset validity, so all such SCALE-CONSTRs are taken
									// out of the valid ranges.
									if (!VALIDTYPE.VALID.equals(sConstrs[j]
											.getVALIDITY())) {
										Interval invalidRange = Intervals
												.createRange(sConstrs[j]
														.getLOWERLIMIT(),
														sConstrs[j]
																.getUPPERLIMIT(),
														dct,datatype);
										Intervals.subtractFromRanges(
												validRanges, invalidRange, datatype);
										Intervals.printSet(validRanges);
									}
								}
							}
							COMPUSCALE[] cScales = ci2p.getCOMPUSCALES()
									.getCOMPUSCALEArray();
							// For TAB-INTP the scales act as interpolation points: each span
							// between consecutive lower limits counts as covered. For example,
							// lower limits 0, 10, 20 subtract the range from 0 to 10 and then from
							// 10 to 20.
							if (cm.getCATEGORY().equals(COMPUCATEGORY.TAB_INTP)) {
								LIMIT lower1 = cScales[0].getLOWERLIMIT();
								for (int j = 1; j < cScales.length; j++) {
									LIMIT lower2 = cScales[j].getLOWERLIMIT();
									Interval range = Intervals.createRange(
											lower1, lower2, dct, datatype);
									Intervals.subtractFromRanges(validRanges,
											range, datatype);
									Intervals.printSet(validRanges);
									// Slides the window so the next span starts where this one
									// ended.
									lower1 = lower2;
								}
							} else {
								for (int j = 0; j < cScales.length; j++) {
									Interval cScaleRange = Intervals
											.createRange(cScales[j].getLOWERLIMIT(),
													cScales[j]
															.getUPPERLIMIT(),
													dct,datatype);
									// A scale with a lower limit but no upper limit covers only
									// that single point. A closed lower limit 5 becomes the range
									// from 5 to 5 with both ends closed.
									if (cScales[j].isSetLOWERLIMIT()
											&& !cScales[j]
													.isSetUPPERLIMIT()) {
										cScaleRange.setUpper(cScaleRange.getLower());
										cScaleRange.setUpperClosed(cScaleRange.isLowerClosed());
									}
									Intervals.subtractFromRanges(validRanges,
											cScaleRange, datatype);
									Intervals.printSet(validRanges);
								}
							}
							// One report per DOP, however many separate gaps remain.
							if (validRanges.size() > 0) {
								report(ERROR_UNCOVEREDVALIDRANGES, lang, dop,
										mq);
								Intervals.printSet(validRanges);
							}
						}
					}
				}
			}
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "Die COMPU-SCALEs einer DOP müssen die gültigen Bereiche des INTERNAL-CONSTR abdecken.";
		default:
			return "COMPU-SCALEs of a DOP must cover the valid ranges of the INTERNAL-CONSTR.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "Die COMPU-SCALEs einer DATA-OBJECT-PROP müssen wenigstens die gültigen Bereiche (SCALE-CONSTR[@VALIDITY=\"VALID\"]) des dazugehörigen INTERNAL-CONSTR abdecken.";
		default:
			return "The COMPU-SCALEs of a DATA-OBJECT-PROP must cover at least the valid ranges (SCALE-CONSTR[@VALIDITY)=\"VALID\") of the corresponding INTERNAL-CONSTR.";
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
		// Takes the text between the first and last space, so "$Revision: 916 $" yields "916".
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	/**
	 * adds a new message with error code code to mq
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_UNCOVEREDVALIDRANGES:
			switch (lang) {
			case 1:
				message =  "Die COMPU-SCALEs der DOP decken nicht alle gültigen Bereiche des dazugehörigen INTERNAL-CONSTR ab.";
				break;
			default:
				message = "The COMPU-SCALEs of the DOP don't cover all valid ranges of the corresponding INTERNAL-CONSTR.";
				break;
			}
			break;
		default:
			break;
		}
		// The id is "A" plus the class name after its last underscore, plus the code: "ASAM_140"
		// with code 1 gives "A140-1".
		mq.writeMessage(this.getClass().getName(), "A" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf('_')+1) +"-" + code, 
				message,
				this.getLevel(), this.getRTRelevance(), obj);
	}
}
