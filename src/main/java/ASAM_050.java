/*
 * Checks each diag layer's PARENT-REFs against the parent types allowed for its layer type, and
 * counts base-variant parents. A protocol may only inherit from ECU-SHARED-DATA. A functional
 * group may also inherit from protocols, and a base variant also from functional groups. An ECU
 * variant may inherit from ECU-SHARED-DATA and base variants. Each forbidden PARENT-REF is
 * reported at the reference itself, and a layer with more than one permitted base-variant parent
 * is reported once at the layer.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.BASEVARIANT;
import odx201.DIAGLAYER;
import odx201.ECUSHAREDDATA;
import odx201.ECUVARIANT;
import odx201.FUNCTIONALGROUP;
import odx201.ODX;
import odx201.PROTOCOL;

import org.apache.xmlbeans.XmlObject;

/** Regel A-050 - DIAG-LAYER Vererbungsbeziehungen
 */

public class ASAM_050 extends AbstractRule
{

	private static final int ERROR_ILLEGALINHERITANCE = 1;
	private static final int ERROR_MORETHANONEBV    = 2;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		DIAGLAYER[] diagLayers = storage.getDiagLayers(odx);
		for (int n = 0; n < diagLayers.length; n++) {
			int baseVariantCounter = 0;
			DIAGLAYER layer = diagLayers[n];
			// Uses a descendant path, so every PARENT-REF anywhere below the layer is counted.
			XmlObject[] parentRefs = layer.selectPath("$this//PARENT-REF");
			for (int i = 0; i < parentRefs.length; i++) {
				DIAGLAYER parent = (DIAGLAYER) storage.getElementByID(parentRefs[i]);
				// Unresolved references are skipped; they are neither reported nor counted.
				if (parent != null) {
					// Layer types outside these four, such as ECU-SHARED-DATA, match no clause, so
					// any parent passes for them.
					if ((layer instanceof PROTOCOL && !(parent instanceof ECUSHAREDDATA))
						|| (layer instanceof FUNCTIONALGROUP && !(parent instanceof ECUSHAREDDATA) && !(parent instanceof PROTOCOL))
						|| (layer instanceof BASEVARIANT && !(parent instanceof ECUSHAREDDATA) && !(parent instanceof PROTOCOL) && !(parent instanceof FUNCTIONALGROUP))
						|| (layer instanceof ECUVARIANT && !(parent instanceof ECUSHAREDDATA) && !(parent instanceof BASEVARIANT))) {
						report(ERROR_ILLEGALINHERITANCE, lang, parentRefs[i], mq);
					}
					else if (parent instanceof BASEVARIANT){
						baseVariantCounter++;
					}
				}
			}
			// Reported once per layer, regardless of how many extra base variants it has.
			if (baseVariantCounter > 1) report(ERROR_MORETHANONEBV, lang, layer, mq);
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("DIAG-LAYER dürfen nur erlaubte Vererbungsbeziehungen miteinander eingehen.");
		default:
			return("DIAG-LAYERs must establish only allowed inheritance relationships.");	
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("DIAG-LAYER dürfen nur erlaubte Vererbungsbeziehungen miteinander eingehen. Erlaubte Beziehungen sind: " +
			"Jeder DIAG-LAYER Typ außer ECU-SHARED-DATA darf von beliebig vielen ECU-SHARED-DATAs erben. " +
			"Eine FUNCTIONAL-GROUP kann von beliebig vielen PROTOCOLs erben. " +
			"Eine BASE-VARIANT kann von beliebig vielen FUNCTIONAL-GROUPs und PROTOCOLs erben. " +
			"Eine ECU-VARIANT kann von genau einer BASE-VARIANT erben.");
		default:
			return("DIAG-LAYERs must establish only permitted inheritance relationships. Permitted relationships are: " +
			"Every DIAG-LAYER type except ECU-SHARED-DATA may inherit from arbitrary number of ECU-SHARED-DATAs. " +
			"A FUNCTIONAL-GROUP may inherit from an arbitrary number of PROTOCOLs. " +
			"A BASE-VARIANT may inherit from an arbitrary number of FUNCTIONAL-GROUPs and PROTOCOLs. " +
			"An ECU-VARIANT may inherit from exactly one BASE-VARIANT.");		
		}
	}

    public boolean init(File ruleDirectory) {
        return(true);
    }

    public int getPrio() {
        return(2);
    }

    public boolean getRTRelevance() {
        return(true);
    }

    public int getLevel() {
        return(2);
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
    }

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {

		String message = null;

		switch (code) {

		case ERROR_ILLEGALINHERITANCE:
			switch (lang) {
			case 1: // German
				message = "PARENT-REF stellt eine verbotene Vererbungsbeziehung her.";
				break;
			default:
				message = "PARENT-REF establishs a prohibited inheritance relationship.";
			}
			break;

		case ERROR_MORETHANONEBV:
			switch (lang) {
			case 1: // German
				message = "Mehrere PARENT-REFs in ECU-VARIANT referenzieren eine BASE-VARIANT.";
				break;
			default:
				message = "Multiple PARENT-REFs in ECU-VARIANT reference a BASE-VARIANT.";
			}
			break;

		default:
			break;
		}

		mq.writeMessage(this.getClass().getName(), "A050-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
