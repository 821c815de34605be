/*
 * For each TABLE-ENTRY parameter, steps two levels up to the element that owns its PARAMS. If that
 * element is not a STRUCTURE, the entry is reported with code 2. Otherwise the code collects every
 * STRUCTURE-REF link in the document, resolves each through storage, and reports the structure
 * with code 1 when none of them points to it by identity. Any STRUCTURE-REF counts as a match,
 * whatever element holds it. A structure with several TABLE-ENTRY parameters is checked, and
 * possibly reported, once per entry.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.ODXLINK;
import odx201.PARAM;
import odx201.STRUCTURE;
import odx201.TABLEENTRY;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Parameters of type TABLE-ENTRY must only occur in STRUCTUREs which are referenced by a TABLE-ROW.
 */
public class ASAM_090 extends AbstractRule {

	// Error Codes for A090
	private static final int ERROR_UNREFERENCEDSTRUCTURE = 1; // The STRUCTURE containing TABLE-ENTRY is not being referenced from a TABLE-ROW
	private static final int ERROR_NOTASTRUCTURE = 2; // TABLE-ENTRY is not allowed inside a REQUEST/RESPONSE
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		PARAM[] params;
		try {
			params = (PARAM[]) odx.selectPath("$this//PARAM");
		} catch (ClassCastException e) {
			return;
		}
		
		for (int i = 0; i < params.length; i++) {
			if (params[i] instanceof TABLEENTRY) {
				XmlCursor cursor = params[i].newCursor();
				
				// The first step up reaches the PARAMS element and the second reaches its owner,
				// which may be a REQUEST or RESPONSE rather than a STRUCTURE.
				cursor.toParent(); // now we have a PARAMS
				cursor.toParent(); // now we hopefully have a STRUCTURE
				
				XmlObject struct = cursor.getObject(); // STRUCTURE
				
				if (!(struct instanceof STRUCTURE)) {
					report(ERROR_NOTASTRUCTURE, lang, params[i], mq);
					// since this is already an error, we don't perform 
					// any additional check
				} else {
					
					// find out where the given STRUCTURE is being referenced. The easiest way
					// of doing this is to select the STRUCTURE-REF from the ODX and checking
					// if it references our STRUCTURE.
					try {
						// The document is queried again for every TABLE-ENTRY. A failed cast means
						// there are no links, and then the structure is reported in the catch.
						ODXLINK[] structRefs = (ODXLINK[]) odx.selectPath("$this//STRUCTURE-REF");
						int refCount;
						for (refCount = 0; refCount < structRefs.length; refCount++) {
							if (storage.getElementByID(structRefs[refCount]) == struct)
								break;
						}
						
						// The index reaches the array length only when no link resolved to this
						// structure.
						if (refCount == structRefs.length) {
							report(ERROR_UNREFERENCEDSTRUCTURE, lang, struct, mq);
						}

					} catch (ClassCastException e) {
						// no STRUCTURE-REFs in this document, so none references this STRUCTURE
						report(ERROR_UNREFERENCEDSTRUCTURE, lang, struct, mq);
					}
					
				}

				// The cursor is disposed on both branches, after the structure check ends.
				cursor.dispose();
			}
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "Parameter vom Typ TABLE-ENTRY dürfen nur in STRUCTUREs, welche von einer TABLE-ROW referenziert werden, vorkommen.";
		default:
			return "Parameters of type TABLE-ENTRY must only occur in STRUCTUREs which are referenced by a TABLE-ROW.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "Parameter vom Typ TABLE-ENTRY dürfen nur in STRUCTUREs, welche von einer TABLE-ROW referenziert werden, vorkommen.";
		default:
			return "Parameters of type TABLE-ENTRY must only occur in STRUCTUREs which are referenced by a TABLE-ROW.";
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
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_UNREFERENCEDSTRUCTURE:
			switch (lang) {
			case 1:
				message = "Die STRUCTURE mit TABLE-ENTRY wird von keiner TABLE-ROW referenziert. (alle ODX-Dokumente geladen?)";
				break;
			default:
				// Links resolve only through storage, so a structure referenced from a document
				// that is not loaded counts as unreferenced.
				message = "The STRUCTURE containing TABLE-ENTRY is not being referenced from a TABLE-ROW. (all ODX documents in memory?)";
				break;
			}
			break;
		case ERROR_NOTASTRUCTURE:
			switch (lang) {
			case 1:
				message = "TABLE-ENTRY ist in einem REQUEST/RESPONSE nicht erlaubt.";
				break;
			default:
				message = "TABLE-ENTRY is not allowed inside a REQUEST/RESPONSE";
				break;
			}
			break;
		}
		mq.writeMessage(this.getClass().getName(), "A090-" + code, message, getLevel(), getRTRelevance(), obj);
	}
	
}
