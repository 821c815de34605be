/*
 * Validates every LENGTH-KEY-REF. The referenced element must be a LENGTHKEY, and some SYSTEM,
 * PHYSCONST or VALUE parameter in the same PARAMS list must have a DOP whose
 * PARAM-LENGTH-INFO-TYPE coded type points back to that very length key. References are resolved
 * through the data storage, and parameter DOPs through the inheritance resolver of the layer
 * containing the length key. Each failure is queued through report with its own error code,
 * attached to the LENGTH-KEY-REF element.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

public class ASAM_115 extends AbstractRule {

	// Error codes
	private static final int ERROR_INVALIDTYPE = 1;
	private static final int ERROR_NOTINPDU = 2;

	public ASAM_115() {
		super();
	}

	public boolean init(java.io.File ruleDirectory) {
		return true;
	}

	public void execute(odx201.ODX odx, IF_OdxDataStorage odxDataStorage,
			IF_MessageQueue myMessageQueue, int language) {
		odx201.ODXLINK[] keyrefs;
		try {
			// If the query result cannot be cast to ODXLINK[], the rule stops without reporting
			// anything.
			keyrefs = (odx201.ODXLINK[]) odx.selectPath("$this//LENGTH-KEY-REF");
		} catch (ClassCastException e) {
			return;
		}
		for (int i = 0; i < keyrefs.length; i++) {
			// Any target that is not a LENGTHKEY, including a null result, fails the instanceof
			// test and goes to the ERROR_INVALIDTYPE branch.
			org.apache.xmlbeans.XmlObject obj = odxDataStorage.getElementByID(keyrefs[i]);
			if (obj instanceof odx201.LENGTHKEY) {
				// look for a parameter in the same PDU whose coded type refers
				// to this length key
				IF_InheritanceResolver iRes = odxDataStorage.getInheritanceResolver(odxDataStorage
						.getContainingLayer(obj));
				org.apache.xmlbeans.XmlCursor objCursor = obj.newCursor();
				// Moves from the length key to its parent, which the cast below requires to be a
				// PARAMS element; the parameters searched are therefore the siblings of the length
				// key, itself included.
				objCursor.toParent();
				odx201.PARAM[] params = ((odx201.PARAMS) objCursor.getObject()).getPARAMArray();
				boolean found = false;
				for (int j = 0; j < params.length; j++) {
					// Only these three parameter kinds are examined; the length key itself and all
					// other kinds are skipped.
					if (params[j] instanceof odx201.SYSTEM || params[j] instanceof odx201.PHYSCONST || params[j] instanceof odx201.VALUE) {
						// check whether the coded type of the parameter's DOP
						// refers to this length key
						odx201.DOPBASE dop = iRes.getDopForParam(params[j]);
						if (dop instanceof odx201.DATAOBJECTPROP) {
							odx201.DIAGCODEDTYPE codedtype = ((odx201.DATAOBJECTPROP) dop).getDIAGCODEDTYPE();
							if (codedtype instanceof odx201.PARAMLENGTHINFOTYPE) {
								// Compares object identity, so a match is found only when
								// getElementByID returns the same instance for this reference as
								// for the LENGTH-KEY-REF being checked.
								if (obj == odxDataStorage.getElementByID(((odx201.PARAMLENGTHINFOTYPE) codedtype)
										.getLENGTHKEYREF())) {
									found = true;
									// The first matching parameter is enough; later ones are not
									// examined.
									break;
								}
							}
						}
					}
				}
				if(!found) {
					report(ERROR_NOTINPDU, language, keyrefs[i], myMessageQueue);
				}
				// Releases the cursor once the sibling search is done.
				objCursor.dispose();
			} else {
				report(ERROR_INVALIDTYPE, language, keyrefs[i], myMessageQueue);
			}
		}
	}

	public String getShortDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "LENGTH-KEY-REF darf nur LENGTH-KEY Parameter innerhalb derselben PDU referenzieren.";
			break;
		default:
			desc = "LENGTH-KEY-REF must reference only LENGTH-KEY parameters inside the same PDU.";
			break;
		}
		return desc;
	}

	public String getDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "LENGTH-KEY-REF darf nur LENGTH-KEY Parameter innerhalb derselben PDU referenzieren.";
			break;
		default:
			desc = "LENGTH-KEY-REF must reference only LENGTH-KEY parameters inside the same PDU.";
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
		case ERROR_INVALIDTYPE:
			switch (language) {
			case 1:
				description = "Der Parameter, der von LENGTH-KEY-REF referenziert wird muß vom Typ LENGTH-KEY sein.";
				break;
			default:
				description = "The parameter referenced by LENGTH-KEY-REF must be of type LENGTH-KEY.";
				break;
			}
			break;
		case ERROR_NOTINPDU:
			switch (language) {
			case 1:
				description = "Der referenzierte Parameter konnte in der PDU nicht gefunden werden";
				break;
			default:
				description = "The referenced parameter could not be found in the PDU.";
				break;
			}
			break;
		}
		myMessageQueue.writeMessage(this.getClass().getName(), "A115" + "-" + error, description, getLevel(),
				getRTRelevance(), odxPtr);
	}

}
