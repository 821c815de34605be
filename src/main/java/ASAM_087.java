/*
 * Checks that every TABLE-KEY reachable from a response refers to a TABLE and not to a TABLE-ROW,
 * and reports each key that names a row. execute gathers all POS-RESPONSE, NEG-RESPONSE and
 * GLOBAL-NEG-RESPONSE elements, clears the shared visited set, then calls checkPARAM for each
 * top-level parameter. From there the check methods call each other recursively, following
 * TABLE-KEY, TABLE-STRUCT, TABLE-ENTRY and VALUE parameters through tables, table rows, structures
 * and complex DOPs down to further parameters. Each check method records what it has entered in
 * the static visited set, which stops cycles and repeated work for the rest of one execute call.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.BASICSTRUCTURE;
import odx201.CASE;
import odx201.COMPLEXDOP;
import odx201.DEFAULTCASE;
import odx201.DOPBASE;
import odx201.ENVDATA;
import odx201.ENVDATADESC;
import odx201.FIELD;
import odx201.GLOBALNEGRESPONSE;
import odx201.MUX;
import odx201.NEGRESPONSE;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.RESPONSE;
import odx201.STRUCTURE;
import odx201.TABLE;
import odx201.TABLEENTRY;
import odx201.TABLEKEY;
import odx201.TABLEROW;
import odx201.TABLESTRUCT;
import odx201.VALUE;

import org.apache.xmlbeans.XmlObject;

/**
 * TABLE-KEY must reference a TABLE if it lies in a RESPONSE.
 * This rule is also applied if the TABLE-KEY is not directly defined inside a RESPONSE,
 * but somewhere in its deeper structure.
 */
public class ASAM_087 extends AbstractRule {

	// Error Codes for A087
	private static final int ERROR_NOTATABLE = 1; // TableKey does not reference a TABLE
	
	/**
	 * Holds Integer keys made of an object's hashCode plus the hashCode of the class the check
	 * method works on, so one object entered by two methods gets two keys. For example, a TABLEKEY
	 * marked by checkPARAM is still entered by checkTABLEKEY. The set is static, so all instances
	 * share it, and execute clears it at the start of each run. Because it is not cleared between
	 * responses, an element reached from two responses is checked and reported only once.
	 */
	private static final HashSet visited = new HashSet();
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		POSRESPONSE[] pResponses;
		try {
			// A failed cast of the selectPath result is treated as "no such elements", and the
			// array is left empty.
			pResponses = (POSRESPONSE[]) odx.selectPath("$this//POS-RESPONSE");
		} catch (ClassCastException e) {
			pResponses = new POSRESPONSE[0];
		}
		
		NEGRESPONSE[] nResponses;
		try {
			nResponses = (NEGRESPONSE[]) odx.selectPath("$this//NEG-RESPONSE");
		} catch (ClassCastException e) {
			nResponses = new NEGRESPONSE[0];
		}
		
		GLOBALNEGRESPONSE[] gnResponses;
		try {
			gnResponses = (GLOBALNEGRESPONSE []) odx.selectPath("$this//GLOBAL-NEG-RESPONSE");
		} catch (ClassCastException e) {
			// no GLOBAL-NEG-RESPONSEs in this document; if there are
			// no other responses either, there is nothing to validate
			if (pResponses.length + nResponses.length == 0) return;
			gnResponses = new GLOBALNEGRESPONSE[0];
		}
		
		// merge all responses into one array
		RESPONSE[] responses = new RESPONSE[pResponses.length + nResponses.length + gnResponses.length];
		// Positive responses fill the start of the array, then negative, then global negative
		// ones. For example, with 2 positive, 1 negative and 3 global: indexes 0–1, then 2, then
		// 3–5.
		for (int i = 0; i < pResponses.length; i++) {
			responses[i] = pResponses[i];
		}
		for (int i = 0; i < nResponses.length; i++) {
			responses[pResponses.length + i] = nResponses[i];
		}
		for (int i = 0; i < gnResponses.length; i++) {
			responses[pResponses.length + nResponses.length + i] = gnResponses[i];
		}
		
		// Clearing here drops keys left from an earlier run, which would otherwise silently skip
		// elements.
		visited.clear();
		
		for (int i = 0; i < responses.length; i++) {
			// Only the direct parameters of a response start the walk; nested ones are reached
			// through the recursion below.
			PARAM[] params = responses[i].getPARAMS().getPARAMArray();
			for (int j = 0; j < params.length; j++) {
				checkPARAM(responses[i], params[j], odx, storage, mq, lang);
			}
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "Ein TABLE-KEY muß eine TABLE referenzieren, wenn er in einer RESPONSE liegt.";
		default:
			return "TABLE-KEY must reference a TABLE if it lies in a RESPONSE.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "Ein TABLE-KEY muß eine TABLE (keine TABLE-ROW) referenzieren, wenn er in einer RESPONSE liegt. " +
					"Diese Regel findet auch dann Anwendung, wenn der TABLE-KEY nicht direkt (sondern verschachtelt) in einer RESPONSE liegt.";
		default:
			return "TABLE-KEY must reference a TABLE (not a TABLE-ROW) if it lies in a RESPONSE. " +
					"This rule is also applied if the TABLE-KEY is not directly defined inside a RESPONSE, but somewhere in its deeper structure.";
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
		String cvsVer = "$Revision: 916 $"; // dont't touch!
		// Takes the text between the first and last space, so "$Revision: 916 $" yields "916".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	/**
	 * Picks the text by error code and language (1 gives German, any other value English), then
	 * sends it tagged "A087-" plus the code, with this rule's level and runtime relevance,
	 * attached to obj.
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_NOTATABLE:
			switch (lang) {
			case 1:
				message = "TABLE-KEY referenziert keine TABLE.";
				break;
			default:
				message = "TABLE-KEY does not reference a TABLE.";
				break;
			}
			break;
		}
		mq.writeMessage(this.getClass().getName(), "A087-" + code, message, getLevel(), getRTRelevance(), obj);
	}
	
	// ----------------------------------------------------- 
	
	private void checkPARAM(RESPONSE response, PARAM param, ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		// Guards against null and against parameters already entered in this run. Parameter kinds
		// other than the four tested below end the walk.
		if (param == null || visited.contains(new Integer(param.hashCode() + PARAM.class.hashCode())))
			return;
		visited.add(new Integer(param.hashCode() + PARAM.class.hashCode()));
		
		if (param instanceof TABLEKEY) {
			checkTABLEKEY(response, (TABLEKEY) param, odx, storage, mq, lang);
		} else if (param instanceof TABLESTRUCT) {
			checkTABLESTRUCT(response, (TABLESTRUCT) param, odx, storage, mq, lang);
		} else if (param instanceof TABLEENTRY) {
			checkTABLEENTRY(response, (TABLEENTRY) param, odx, storage, mq, lang);
		} else if (param instanceof VALUE) {
			checkVALUE(response, (VALUE) param, odx, storage, mq, lang);
		}
	}
	
	private void checkTABLEKEY(RESPONSE response, TABLEKEY tablekey, ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		if (tablekey == null || visited.contains(new Integer(tablekey.hashCode() + TABLEKEY.class.hashCode())))
			return;
		visited.add(new Integer(tablekey.hashCode() + TABLEKEY.class.hashCode()));
		
		// A row reference is reported, but the walk still goes into that row's structure so that
		// keys nested deeper are checked too.
		if (tablekey.isSetTABLEROWREF()) {
			// TABLE-KEY references a TABLE-ROW directly -> problem
			report(ERROR_NOTATABLE, lang, tablekey, mq);
			
			TABLEROW tablerow = (TABLEROW) storage.getElementByID(tablekey.getTABLEROWREF());
			checkTABLEROW(response, tablerow, odx, storage, mq, lang);
		} else {
			// key references a TABLE -> fine, descend into its rows
			TABLE table = (TABLE) storage.getElementByID(tablekey.getTABLEREF());
			if (table != null) {
				// A table may list rows both inline and by reference, so both lists are walked.
				TABLEROW[] tablerows = table.getTABLEROWArray();
				for (int i = 0; i < tablerows.length; i++) {
					checkTABLEROW(response, tablerows[i], odx, storage, mq, lang);
				}
				ODXLINK[] tablerowrefs = table.getTABLEROWREFArray();
				for (int i = 0; i < tablerowrefs.length; i++) {
					TABLEROW tablerow = (TABLEROW) storage.getElementByID(tablerowrefs[i]);
					checkTABLEROW(response, tablerow, odx, storage, mq, lang);
				}
			}
		}
	}
	
	private void checkTABLEENTRY(RESPONSE response, TABLEENTRY tableentry, ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		if (tableentry == null || visited.contains(new Integer(tableentry.hashCode() + TABLEENTRY.class.hashCode())))
			return;
		visited.add(new Integer(tableentry.hashCode() + TABLEENTRY.class.hashCode()));
		
		// Follows the entry's row reference so that parameters in the row's structure are checked
		// too.
		TABLEROW tablerow = (TABLEROW) storage.getElementByID(tableentry.getTABLEROWREF());
		checkTABLEROW(response, tablerow, odx, storage, mq, lang);
	}
	
	private void checkTABLESTRUCT(RESPONSE response, TABLESTRUCT tablestruct, ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		if (tablestruct == null || visited.contains(new Integer(tablestruct.hashCode() + TABLESTRUCT.class.hashCode())))
			return;
		visited.add(new Integer(tablestruct.hashCode() + TABLESTRUCT.class.hashCode()));
		
		// Follows TABLE-KEY-REF to the key itself, so a key reached only through a TABLE-STRUCT is
		// still checked.
		TABLEKEY tablekey = (TABLEKEY) storage.getElementByID(tablestruct.getTABLEKEYREF());
		checkTABLEKEY(response, tablekey, odx, storage, mq, lang);
	}
	
	private void checkVALUE(RESPONSE response, VALUE value, ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		if (value == null || visited.contains(new Integer(value.hashCode() + VALUE.class.hashCode())))
			return;
		visited.add(new Integer(value.hashCode() + VALUE.class.hashCode()));
		
		DOPBASE dop;
		// The DOP comes either from a direct ID reference or, failing that, by short name through
		// the inheritance resolver of the layer holding the value.
		if (value.isSetDOPREF()) {
			dop = (DOPBASE) storage.getElementByID(value.getDOPREF());
		} else {
			dop = storage.getInheritanceResolver(storage.getContainingLayer(value)).getDop(value.getDOPSNREF().getSHORTNAME());
		}
		
		// Only complex DOPs can hold further parameters. A simple or unresolved (null) DOP fails
		// this test and ends the walk.
		if (dop instanceof COMPLEXDOP) {
			checkCOMPLEXDOP(response, (COMPLEXDOP) dop, odx, storage, mq, lang);
		}
	}
	
	private void checkCOMPLEXDOP(RESPONSE response, COMPLEXDOP dop, ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		if (dop == null || visited.contains(new Integer(dop.hashCode() + COMPLEXDOP.class.hashCode())))
			return;
		visited.add(new Integer(dop.hashCode() + COMPLEXDOP.class.hashCode()));
		
		// Structures feed their parameters back into checkPARAM. Fields, environment data
		// descriptions and multiplexers lead to further complex DOPs.
		if (dop instanceof BASICSTRUCTURE) {
			PARAM[] params = ((BASICSTRUCTURE) dop).getPARAMS().getPARAMArray();
			for (int i = 0; i < params.length; i++) {
				checkPARAM(response, params[i], odx, storage, mq, lang);
			}
		} else if (dop instanceof FIELD) {
			// A field refers either to a basic structure or to an environment data description,
			// and each target is walked only if it resolves to a complex DOP.
			if (((FIELD) dop).isSetBASICSTRUCTUREREF()) {
				XmlObject target = storage.getElementByID(((FIELD) dop).getBASICSTRUCTUREREF());
				if (target != null && target instanceof COMPLEXDOP) {
					checkCOMPLEXDOP(response, (COMPLEXDOP) target, odx, storage, mq, lang);
				}
			} else { // has ENVDATADESCREF
				XmlObject target = storage.getElementByID(((FIELD) dop).getENVDATADESCREF());
				if (target != null && target instanceof COMPLEXDOP) {
					checkCOMPLEXDOP(response, (COMPLEXDOP) target, odx, storage, mq, lang);
				}
			}
		} else if (dop instanceof ENVDATADESC) {
			ENVDATA[] envdataArray = ((ENVDATADESC) dop).getENVDATAS().getENVDATAArray();
			for (int i = 0; i < envdataArray.length; i++) {
				// Each ENVDATA is passed on as a complex DOP and, as a basic structure, has its
				// parameters walked.
				checkCOMPLEXDOP(response, envdataArray[i], odx, storage, mq, lang);
			}
		} else if (dop instanceof MUX) {
			MUX mux = (MUX) dop;
			
			DEFAULTCASE defCase = mux.getDEFAULTCASE();
			// The default case is handled before the CASES check, so a MUX with only a default
			// case is still walked.
			if (defCase != null && defCase.isSetSTRUCTUREREF()) {
				XmlObject target = storage.getElementByID(defCase.getSTRUCTUREREF());
				if (target != null && target instanceof COMPLEXDOP) {
					checkCOMPLEXDOP(response, (COMPLEXDOP) target, odx, storage, mq, lang);
				}
			}
			
			if (!mux.isSetCASES())
				return;
			
			CASE[] cases = mux.getCASES().getCASEArray();
			for (int i = 0; i < cases.length; i++) {
				if (cases[i].isSetSTRUCTUREREF()) {
					XmlObject target = storage.getElementByID(cases[i].getSTRUCTUREREF());
					if (target != null && target instanceof COMPLEXDOP) {
						checkCOMPLEXDOP(response, (COMPLEXDOP) target, odx, storage, mq, lang);
					}
				}
			}
		}
	}
	
	private void checkTABLEROW(RESPONSE response, TABLEROW tablerow, ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		if (tablerow == null || visited.contains(new Integer(tablerow.hashCode() + TABLEROW.class.hashCode())))
			return;
		visited.add(new Integer(tablerow.hashCode() + TABLEROW.class.hashCode()));
		
		// The row's STRUCTURE-REF is resolved. An unresolved row ends this branch without a
		// report.
		STRUCTURE struct = (STRUCTURE) storage.getElementByID(tablerow.getSTRUCTUREREF());
		if (struct == null)
			return;
		
		PARAM[] params = struct.getPARAMS().getPARAMArray();
		for (int i = 0; i < params.length; i++) {
			checkPARAM(response, params[i], odx, storage, mq, lang);
		}
	}

}
