/*
 * Covers every ECU-VARIANT that has ECU-VARIANT-PATTERNS. It resolves each MATCHING-PARAMETER's
 * DIAG-COMM short-name reference through the layer's inheritance resolver. The parameter is
 * reported when that DIAG-COMM has no DIAGNOSTIC-CLASS, or has one other than
 * VARIANTIDENTIFICATION. Findings are written at level 1 and flagged as not real-time relevant.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGCLASSTYPE;
import odx201.DIAGCOMM;
import odx201.ECUVARIANT;
import odx201.ECUVARIANTPATTERN;
import odx201.MATCHINGPARAMETER;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class ASAM_100 extends AbstractRule {
	private static final int ERROR_WRONGDIAGCLASS = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		XmlObject[] obj = odx.selectPath("$this//ECU-VARIANT");
		for (int i = 0; i < obj.length; i++) {
			ECUVARIANT layer = (ECUVARIANT)obj[i];
			if(layer.isSetECUVARIANTPATTERNS()) {
				// The resolver is made once per layer and reused for all its patterns and
				// parameters.
				IF_InheritanceResolver ir = storage.getInheritanceResolver(layer);
				ECUVARIANTPATTERN[] patterns = layer.getECUVARIANTPATTERNS().getECUVARIANTPATTERNArray();
				for (int p = 0; p < patterns.length; p++) {
					MATCHINGPARAMETER[] mparams = patterns[p].getMATCHINGPARAMETERS().getMATCHINGPARAMETERArray();
					for (int m = 0; m < mparams.length; m++) {
						// The lookup is by short name only. A name that resolves to nothing yields
						// null and is not reported.
						DIAGCOMM dc = ir.getDiagComm(mparams[m].getDIAGCOMMSNREF().getSHORTNAME());
						// A missing class counts the same as a wrong one, so a DIAG-COMM without a
						// DIAGNOSTIC-CLASS is reported too.
						if(dc != null && (!dc.isSetDIAGNOSTICCLASS() || dc.getDIAGNOSTICCLASS() != DIAGCLASSTYPE.VARIANTIDENTIFICATION)) {
							// The MATCHING-PARAMETER, not the DIAG-COMM, is attached to the
							// message. A DIAG-COMM referenced from three parameters therefore
							// gives three reports.
							report(ERROR_WRONGDIAGCLASS, lang, mparams[m], mq);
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
			desc = "Wenn ein DIAG-COMM von einem MATCHING-PARAMETER referenziert wird muss " +
					"seine DIAGNOSTIC-CLASS VARIANTIDENTIFICATION sein.";
			break;
		default:
			desc = "If a DIAG-COMM is referenced by a MATCHING-PARAMETER its DIAGNOSTIC-CLASS" +
					" must be VARIANTIDENTIFICATION.";
			break;
		}
		
		return desc;
	}

	public String getDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "Wenn ein DIAG-COMM von einem MATCHING-PARAMETER referenziert wird muss " +
					"seine DIAGNOSTIC-CLASS VARIANTIDENTIFICATION sein.";
			break;
		default:
			desc = "If a DIAG-COMM is referenced by a MATCHING-PARAMETER its DIAGNOSTIC-CLASS" +
					" must be VARIANTIDENTIFICATION.";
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
		return false;
	}

	public int getLevel() {
		return 1;
	}
	
	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch(code) {
		case ERROR_WRONGDIAGCLASS:
			switch(lang) {
			case 1:
				message = "Die DIAGNOSTIC-CLASS muß VARIANTIDENTIFICATION sein.";
				break;
			default:
				message = "The DIAGNOSTIC-CLASS must be VARIANTIDENTIFICATION.";
				break;
			}
			break;
		}
		mq.writeMessage(getClass().getName(), "A100-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
