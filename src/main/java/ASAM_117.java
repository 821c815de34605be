/*
 * Applies to each DATA-OBJECT-PROP whose coded base type is one of three string types and whose
 * COMPU-METHOD has category TEXTTABLE. Every COMPU-SCALE in its COMPU-INTERNAL-TO-PHYS must then
 * have equal LOWER-LIMIT and UPPER-LIMIT texts. Each scale that differs is reported individually
 * through report, so one DOP can yield several messages.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

public class ASAM_117 extends AbstractRule {

	// Error codes
	private static final int ERROR_NORANGEALLOWED = 1;

	public ASAM_117() {
		super();
	}

	public boolean init(java.io.File ruleDirectory) {
		return true;
	}

	public void execute(odx201.ODX odx, IF_OdxDataStorage odxDataStorage,
			IF_MessageQueue myMessageQueue, int language) {
		odx201.DATAOBJECTPROP[] dataops;
		try {
			// If the query result cannot be cast to DATAOBJECTPROP[], the rule returns without any
			// message.
			dataops = (odx201.DATAOBJECTPROP[]) odx.selectPath("$this//DATA-OBJECT-PROP");
		} catch (ClassCastException e) {
			return;
		}
		for (int i = 0; i < dataops.length; i++) {
			odx201.DATATYPE.Enum basedatatype = dataops[i].getDIAGCODEDTYPE().getBASEDATATYPE();
			// Numeric base types are not checked here, even when their compu method is a
			// TEXTTABLE.
			if (basedatatype == odx201.DATATYPE.A_ASCIISTRING || basedatatype == odx201.DATATYPE.A_UNICODE_2_STRING
					|| basedatatype == odx201.DATATYPE.A_UTF_8_STRING) {
				// only string types are checked
				odx201.COMPUMETHOD compumethod = dataops[i].getCOMPUMETHOD();
				if(compumethod.getCATEGORY() == odx201.COMPUCATEGORY.TEXTTABLE)	{
					// for compu methods of category TEXTTABLE, no ranges must be specified, i.e. lower- and upper limit equal
					if(compumethod.isSetCOMPUINTERNALTOPHYS()) {
						odx201.COMPUSCALE[] compuscales = compumethod.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray();
						for (int j = 0; j < compuscales.length; j++) {
							// The limits are compared as text, not as numbers: "5" and "5" pass,
							// while "5" and "5.0" are reported even though they are numerically
							// equal. A missing UPPER-LIMIT stands for the LOWER-LIMIT itself, while
							// an UPPER-LIMIT without LOWER-LIMIT is reported.
							if(compuscales[j].isSetUPPERLIMIT() && (!compuscales[j].isSetLOWERLIMIT()
									|| !compuscales[j].getLOWERLIMIT().getStringValue().equals(compuscales[j].getUPPERLIMIT().getStringValue()))) {
								// a range is specified
								report(ERROR_NORANGEALLOWED, language, compuscales[j], myMessageQueue);
							}
						}
					}
				}
			}
		}
	}

	public String getShortDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "LOWER-LIMIT und UPPER-LIMIT von COMPU-SCALEs in einer COMPU-METHOD der Kategorie TEXTTABLE müssen gleichs sein.";
			break;
		default:
			desc = "LOWER-LIMIT and UPPER-LIMIT of COMPU-SCALEs in a COMPU-METHOD of category TEXTTABLE must be identical.";
			break;
		}
		return desc;
	}

	public String getDescription(int language) {
		String desc = null;
		switch (language) {
		case 1:
			desc = "LOWER-LIMIT und UPPER-LIMIT von COMPU-SCALEs in einer COMPU-METHOD der Kategorie TEXTTABLE müssen gleichs sein.";
			break;
		default:
			desc = "LOWER-LIMIT and UPPER-LIMIT of COMPU-SCALEs in a COMPU-METHOD of category TEXTTABLE must be identical.";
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

	/**
	 * Only one error code exists; the flagged COMPU-SCALE, not the DOP, is attached to the message
	 * so it points at the offending range.
	 */
	private void report(int error, int language, org.apache.xmlbeans.XmlObject odxPtr, IF_MessageQueue myMessageQueue) {
		String description = null;
		switch (error) {
		case ERROR_NORANGEALLOWED:
			switch (language) {
			case 1:
				description = "LOWER-LIMIT und UPPER-LIMIT in der COMPU-SCALE, die zu einer COMPU-METHOD der Kategorie TEXTTABLE gehört, sind nicht gleich.";
				break;
			default:
				description = "LOWER-LIMIT and UPPER-LIMIT of the COMPU-SCALE belonging to a COMPU-METHOD of category TEXTTABLE are not identical.";
				break;
			}
			break;
		}
		myMessageQueue.writeMessage(this.getClass().getName(), "A117" + "-" + error, description, getLevel(),
				getRTRelevance(), odxPtr);
	}

}
