/*
 * Reports TABLE-ROW keys that repeat within one TABLE. It counts both the rows written inline and
 * the rows reached through TABLE-ROW-REFs that the storage resolves. One key set serves both
 * passes for a table, so an inline row and a referenced row with the same key clash. In that case
 * the referenced one is reported, because inline rows are added first.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.ODX;
import odx201.ODXLINK;
import odx201.TABLE;
import odx201.TABLEROW;

import org.apache.xmlbeans.XmlObject;

public class ASAM_099 extends AbstractRule {
	private static final int ERROR_KEYNOTUNIQUE = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		XmlObject[] tables = odx.selectPath("$this//TABLE");
		for (int i = 0; i < tables.length; i++) {
			TABLE table = (TABLE)tables[i];
			
			// iterate over TABLE-ROWs, storing the keys in a HashSet
			TABLEROW[] rows = table.getTABLEROWArray();
			// A fresh set is made for each table, so equal keys in different tables are allowed.
			// Keys match by the equals and hashCode of whatever getKEY returns.
			HashSet keys = new HashSet();
			for (int j = 0; j < rows.length; j++) {
				// add returns false for a key already present. The first row with a key is kept
				// and each later duplicate is reported, so keys A, B, A report only the third row.
				if(!keys.add(rows[j].getKEY())) {
					report(ERROR_KEYNOTUNIQUE, lang, rows[j], mq);
				}
			}
			
			// iterate over TABLE-ROW-REFs and get each referenced TABLE-ROW,
			// storing the keys in a HashSet
			ODXLINK[] refs = table.getTABLEROWREFArray();
			for (int j = 0; j < refs.length; j++) {
				XmlObject target = storage.getElementByID(refs[j]);
				// Unresolved refs, and refs to other element types, are skipped without a report.
				if(target != null && target instanceof TABLEROW) {
					TABLEROW row = (TABLEROW)target;
					if(!keys.add(row.getKEY())) {
						report(ERROR_KEYNOTUNIQUE, lang, row, mq);
					}
				}
			}
		}
	}

	public String getShortDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "Jeder KEY in einer TABLE-ROW muß innerhalb der umschließenden TABLE eindeutig sein.";
			break;
		default:
			desc = "Every TABEL-ROWs KEY must be unique inside the containing TABLE.";
			break;
		}
		
		return desc;
	}

	public String getDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "Jeder KEY in einer TABLE-ROW muß innerhalb der umschließenden TABLE eindeutig sein.";
			break;
		default:
			desc = "Every TABEL-ROWs KEY must be unique inside the containing TABLE.";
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
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch(code) {
		case ERROR_KEYNOTUNIQUE:
			switch(lang) {
			case 1:
				message = "Der KEY der TABLE-ROW ist nicht eindeutig innerhalb der umschließenden TABLE.";
				break;
			default:
				message = "The KEY of TABLE-ROW is not unique in the containing TABLE.";
				break;
			}
			break;
		}
		mq.writeMessage(getClass().getName(), "A099-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
