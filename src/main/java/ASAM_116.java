/*
 * Checks every PARAM that is a LENGTHKEY: the DOP it uses must be a plain DATA-OBJECT-PROP, and
 * that DOP's physical base data type must be A_UINT32. The DOP is found either by ID through the
 * data storage or by short name through the inheritance resolver of the layer that holds the
 * length key. Each violation is queued through report against the length-key element.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

public class ASAM_116 extends AbstractRule {

	// Error codes
	private static final int ERROR_WRONGDOPTYPE = 1;
	private static final int ERROR_WRONGPHYSTYPE = 2;

	public ASAM_116() {
		super();
	}

	public boolean init(java.io.File ruleDirectory) {
		return true;
	}

	public void execute(odx201.ODX odx, IF_OdxDataStorage odxDataStorage,
			IF_MessageQueue myMessageQueue, int language) {
		odx201.PARAM[] params;
		try {
			// Collects all PARAM elements at any depth; if the array cannot be cast to PARAM[],
			// the rule returns without messages.
			params = (odx201.PARAM[]) odx.selectPath("$this//PARAM");
		} catch (ClassCastException e) {
			return;
		}
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof odx201.LENGTHKEY) {
				odx201.DOPBASE dop;
				odx201.LENGTHKEY lengthkey = (odx201.LENGTHKEY) params[i];
				// try to fetch the DOP referenced by this LENGTHKEY parameter
				if (lengthkey.isSetDOPREF()) {
					dop = (odx201.DOPBASE)odxDataStorage.getElementByID(lengthkey.getDOPREF());
				} else {
					// Short-name lookup is scoped by the layer that contains the length key, not
					// by the layer of the DOP.
					IF_InheritanceResolver iRes = odxDataStorage.getInheritanceResolver(odxDataStorage
							.getContainingLayer(lengthkey));
					dop = iRes.getDop(lengthkey.getDOPSNREF().getSHORTNAME());
				}
				// check this DOP's type
				if (!(dop instanceof odx201.DATAOBJECTPROP)) {
					// a length key can only reference a simple dop (no
					// structure, combination, etc.)
					report(ERROR_WRONGDOPTYPE, language, lengthkey, myMessageQueue);
				} else {
					odx201.DATAOBJECTPROP dataop = (odx201.DATAOBJECTPROP)dop;
					// This compares the PHYSICAL-TYPE base type, which uses the PHYSICALDATATYPE
					// enumeration, unlike the DIAG-CODED-TYPE base type checked elsewhere.
					if (dataop.getPHYSICALTYPE().getBASEDATATYPE() != odx201.PHYSICALDATATYPE.A_UINT_32) {
						// a length key must be of physical type A_UINT32
						report(ERROR_WRONGPHYSTYPE, language, lengthkey, myMessageQueue);
					}
				}
			}
		}
	}

	public String getShortDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "LENGTH-KEY muß eine Simple DOP mit PHYSICAL-TYPE/BASE-DATA-TYPE = A_UINT32 referenzieren.";
			break;
		default:
			desc = "LENGTH-KEY must reference a simple DOP with PHYSICAL-TYPE/BASE-DATA-TYPE = A_UINT32.";
			break;
		}
		return desc;
	}

	public String getDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "LENGTH-KEY muß eine Simple DOP mit PHYSICAL-TYPE/BASE-DATA-TYPE = A_UINT32 referenzieren.";
			break;
		default:
			desc = "LENGTH-KEY must reference a simple DOP with PHYSICAL-TYPE/BASE-DATA-TYPE = A_UINT32.";
			break;
		}
		return desc;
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
		String rev = "$Revision: 916 $";
		return rev.substring(rev.indexOf(' ') + 1, rev.lastIndexOf(' '));
	}

	private void report(int error, int language, org.apache.xmlbeans.XmlObject odxPtr, IF_MessageQueue myMessageQueue) {
		String description = null;
		switch (error) {
		case ERROR_WRONGDOPTYPE:
			switch (language) {
			case 1:
				description = "Die von LENGTH-KEY referenzierte DOP ist keine Simple DOP.";
				break;
			default:
				description = "The DOP referenced by LENGTH-KEY is not a simple DOP.";
				break;
			}
			break;
		case ERROR_WRONGPHYSTYPE:
			switch (language) {
			case 1:
				description = "Der PHYSICAL-TYPE/BASE-DATA-TYPE der von LENGTH-KEY referenzierten DOP ist nicht A_UINT32.";
				break;
			default:
				description = "The PHYSICAL-TYPE/BASE-DATA-TYPE of the DOP referenced by LENGTH-KEY is not A_UINT32.";
				break;
			}
			break;
		}
		// Both error codes share one prefix, giving "A116-1" for a wrong DOP type and "A116-2" for
		// a wrong physical type.
		myMessageQueue.writeMessage(this.getClass().getName(), "A116" + "-" + error, description, getLevel(),
				getRTRelevance(), odxPtr);
	}

}
