/*
 * Checks that no DYN-DEFINED-SPEC references tables whose SEMANTIC and TABLE-ROW KEY combinations
 * repeat. For each spec, the loop resolves every selection-table reference in every
 * DYN-ID-DEF-MODE-INFO to a TABLE. It adds SEMANTIC plus KEY for each of that table's own rows and
 * each row it references to one set. A failed add means a duplicate, and report writes an "A119-1"
 * message against the table reference.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.DYNDEFINEDSPEC;
import odx201.DYNIDDEFMODEINFO;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.SNREF;
import odx201.TABLE;
import odx201.TABLEROW;

import org.apache.xmlbeans.XmlObject;

public class ASAM_119 extends AbstractRule {
	private static final int ERROR_NOTUNIQUE = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		DYNDEFINEDSPEC[] dyndefspecs;
		try {
			// If the selected nodes cannot be cast to DYNDEFINEDSPEC[], the rule ends without
			// writing any message.
			dyndefspecs = (DYNDEFINEDSPEC[])odx.selectPath("$this//DYN-DEFINED-SPEC");
		} catch (ClassCastException e) { return; }
		
		// iterate over all DYNDEFINEDSPECs
		for (int i = 0; i < dyndefspecs.length; i++) {
			// all referenced TABLE/TABLEROW/KEYs will be collected in a HashSet for ease of control
			HashSet semantic2key = new HashSet();
			
			// The set above is shared by all mode infos of one spec but starts empty for the next
			// spec, so duplicates are only detected within a single DYN-DEFINED-SPEC.
			if (dyndefspecs[i].isSetDYNIDDEFMODEINFOS()) {
				// iterate over all DYN-ID-DEF-MODE-INFOs
				DYNIDDEFMODEINFO[] ddliddefmodeinfos = dyndefspecs[i].getDYNIDDEFMODEINFOS().getDYNIDDEFMODEINFOArray();
				for (int j = 0; j < ddliddefmodeinfos.length; j++) {
					if (ddliddefmodeinfos[j].isSetSELECTIONTABLEREFS()) {
						// assemble array of all referenced TABLEs
						XmlObject[] tableRefs = new XmlObject[
							ddliddefmodeinfos[j].getSELECTIONTABLEREFS().sizeOfSELECTIONTABLEREFArray() +
							ddliddefmodeinfos[j].getSELECTIONTABLEREFS().sizeOfSELECTIONTABLESNREFArray()];
						// ODX-LINK references fill the front of tableRefs and SNREF references
						// follow at offset odxlinks.length, so both kinds are resolved by the same
						// loop below.
						ODXLINK[] odxlinks = ddliddefmodeinfos[j].getSELECTIONTABLEREFS().getSELECTIONTABLEREFArray();
						SNREF[] snrefs = ddliddefmodeinfos[j].getSELECTIONTABLEREFS().getSELECTIONTABLESNREFArray();
						System.arraycopy(odxlinks, 0, tableRefs, 0, odxlinks.length);
						System.arraycopy(snrefs, 0, tableRefs, odxlinks.length, snrefs.length);
						
						// iterate over all referenced TABLEs
						for (int k = 0; k < tableRefs.length; k++) {
							// get TABLE for referenced TABLE
							TABLE table = (TABLE) storage.getInheritanceResolver(storage.getContainingLayer(tableRefs[k])).getElement(tableRefs[k]);
							// The reference is resolved through the inheritance resolver of the
							// layer that contains it; a reference that resolves to null is skipped
							// without a message.
							if (table != null) {
								String semantic = table.getSEMANTIC();
								// enumerate TABLE/TABLEROWs
								TABLEROW[] tablerows = table.getTABLEROWArray();
								for (int m = 0; m < tablerows.length; m++) {
									// The set entry is the SEMANTIC text directly followed by the
									// KEY text. If one table with SEMANTIC "S" and row keys "1"
									// and "2" is referenced twice, the second pass fails on "S1"
									// and "S2" and reports twice.
									if (!semantic2key.add(semantic + tablerows[m].getKEY())) {
										// The message is attached to the table reference, not to
										// the duplicated row.
										report(ERROR_NOTUNIQUE, lang, tableRefs[k], mq);
									}
								}
								// enumerate TABLE/TABLEROWREFs
								ODXLINK[] tablerowrefs = table.getTABLEROWREFArray();
								for (int m = 0; m < tablerowrefs.length; m++) {
									// Row references are looked up by ID in the storage and their
									// KEY goes into the same set as the table's own rows.
									TABLEROW tablerow = (TABLEROW) storage.getElementByID(tablerowrefs[m]);
									if (!semantic2key.add(semantic + tablerow.getKEY())) {
										report(ERROR_NOTUNIQUE, lang, tableRefs[k], mq);
									}
								}
							}
						}
					}
				}
			}
		}
	}	

/* ruleset methods */

	public String getShortDescription(int lang) {
		// Language code 1 selects German; any other value selects English.
		switch (lang) {
			case 1:
				return "DYN-DEFINED-SPEC darf nur TABLEs referenzieren, deren TABLE-ROW/KEYs eindeutig bezüglich des SEMANTIC Attributs sind.";
			default:
				return "DYN-DEFINED-SPEC must only reference TABLEs that have unique TABLE-ROW/KEYs regarding their SEMANTIC attribute.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
			case 1:
				return "DYN-DEFINED-SPEC darf nur TABLEs referenzieren, deren TABLE-ROW/KEYs eindeutig bezüglich des SEMANTIC Attributs sind.";
			default:
				return "DYN-DEFINED-SPEC must only reference TABLEs that have unique TABLE-ROW/KEYs regarding their SEMANTIC attribute.";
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

	/**
	 * The level and the runtime relevance flag returned here are passed with every message written
	 * by report.
	 */
	public int getLevel() {
		return 2;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		// Keeps the text between the first and last space, so "$Revision: 916 $" yields "916".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
			case ERROR_NOTUNIQUE:
				switch (lang) {
					case 1:
						message = "Die DYN-DEFINED-SPEC referenziert eine oder mehrere TABLEs mit gleichem SEMANTIC und gleichem TABLE-ROW/KEY.";
						break;
					default:
						message = "The DYN-DEFINED-SPEC references one ore more TABLEs with identical SEMANTIC and identical TABLE-ROW/KEY.";
						break;
				}
				break;
		}
		// The message ID is "A119-" followed by the error code. An unrecognized code leaves the
		// message null.
		mq.writeMessage(this.getClass().getName(), "A119-" + code, message, this.getLevel(), this.getRTRelevance(), obj);
	}
}
