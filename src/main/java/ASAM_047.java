/*
 * For each COMPARAM-REFS wrapper, resolves every COMPARAM-REF to its COMPARAM and reports the
 * wrapper once if the same COMPARAM is referenced twice in a conflicting way. Two structures,
 * reset per wrapper, track what has been seen: a map from protocol short name to the set of
 * COMPARAMs referenced under that protocol, and a set of COMPARAMs referenced without a protocol.
 * The same COMPARAM under two different protocols is allowed. The same protocol twice, no protocol
 * twice, or once without and once with a protocol each count as a duplicate.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import odx201.COMPARAM;
import odx201.COMPARAMREF;
import odx201.COMPARAMREFS;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/** Regel A-047 - COMPARAM-REFS
 */

public class ASAM_047 extends AbstractRule
{

	private static final int ERROR_DUPLICATE = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		XmlObject[] comRefs = odx.selectPath("$this//COMPARAM-REFS");
		HashMap     protocols = new HashMap();		
		HashSet		cpWithoutProtocol = new HashSet();
		for (int i = 0; i < comRefs.length; i++) {
			// Cleared per wrapper so duplicates are only detected within a single COMPARAM-REFS
			// element.
			protocols.clear();
			cpWithoutProtocol.clear();
			COMPARAMREF[] cpRefs = ((COMPARAMREFS) comRefs[i]).getCOMPARAMREFArray();
			boolean reported = false;
			// The reported flag stops scanning this wrapper after its first duplicate, so each
			// wrapper gets at most one message.
			for (int n = 0; ! reported && n < cpRefs.length; n++) {
				XmlObject target = storage.getElementByID(cpRefs[n]);
				// References that do not resolve, or that resolve to something other than a
				// COMPARAM, are skipped without a message.
				if (target != null && target instanceof COMPARAM) {
					COMPARAM comparam = (COMPARAM) target;
					if (cpRefs[n].isSetPROTOCOLSNREF()) {
						String protocol = cpRefs[n].getPROTOCOLSNREF().getSHORTNAME();
						HashSet comparams = (HashSet) protocols.get(protocol);
						if (comparams == null) {
							comparams = new HashSet();
							protocols.put(protocol, comparams);
						} 
						else if (comparams.contains(comparam)) {
							report(ERROR_DUPLICATE, lang, comRefs[i], mq);
							reported = true;
							continue;
						}
						comparams.add(comparam);
						// A protocol-bound reference also clashes with an earlier protocol-less
						// one: A without a protocol followed by A under P1 is reported here.
						if (cpWithoutProtocol.contains(comparam)) {
							report(ERROR_DUPLICATE, lang, comRefs[i], mq);
							reported = true;
						}
					}
					else {
						if (! cpWithoutProtocol.contains(comparam)) {
							cpWithoutProtocol.add(comparam);
							// A new protocol-less reference clashes with any protocol already
							// holding the same COMPARAM: A under P1 and P2 followed by A with no
							// protocol is reported at the first matching entry.
							for (Iterator it = protocols.entrySet().iterator(); it.hasNext(); ) {
								Map.Entry entry = (Map.Entry) it.next();
								HashSet comparams = (HashSet) entry.getValue();
								if (comparams.contains(comparam)) {
									report(ERROR_DUPLICATE, lang, comRefs[i], mq);
									reported = true;
									break;
								}
							}
						}
						else {
							report(ERROR_DUPLICATE, lang, comRefs[i], mq);
							reported = true;
						}
					}
				}				
			}
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("COMPARAM-REFs in einem gemeinsamen COMPARAM-REFS Wrapper müssen eindeutig sein.");
		default:
			return("COMPARAM-REFs within a common COMPARAM-REFS wrapper must be unique.");	
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("COMPARAM-REFs in einem gemeinsamen COMPARAM-REFS Wrapper dürfen nicht den selben COMPARAM mehrfach referenzieren.");
		default:
			return("COMPARAM-REFs within a common COMPARAM-REFS wrapper must not reference the same COMPARAM multiple times.");
		}
	}

    public boolean init(File ruleDirectory) {
        return(true);
    }

    public int getPrio() {
        return(8);
    }

    public boolean getRTRelevance() {
        return(true);
    }

    public int getLevel() {
        return(2);
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 947 $";
        return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
    }

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {

		String message = null;

		switch (code) {

		case ERROR_DUPLICATE:
			switch (lang) {
			case 1: // German
				message = "Ein COMPARAM wird mehrfach aus dem selben COMPARAM-REFS wrapper referenziert.";
				break;
			default:
				message = "A COMPARAM is being referenced multiply from the same COMPARAM-REFS wrapper.";
			}
			break;


		default:
			break;
		}

		mq.writeMessage(this.getClass().getName(), "A047-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
