/*
 * For each diagnostic layer, checks that every resolvable COMPARAM-REF on its diag-comms points
 * into a COMPARAM-SPEC of a protocol the diag-comm supports. execute hands each layer from storage
 * to check. check first gathers the COMPARAM-SPEC DOCREFs of the PROTOCOL layers reachable through
 * PARENT-REFs, then runs checkDiagComm on inline single-ECU jobs, inline diag services and
 * referenced diag-comms. getSupportedComparamSpecs picks the allowed set for each diag-comm: its
 * own PROTOCOL-SNREFS if present, otherwise the hierarchy set. Mismatches go to report, which
 * expects a COMPARAMREF.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import odx201.COMPARAMREF;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.HIERARCHYELEMENT;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PROTOCOL;
import odx201.SINGLEECUJOB;
import odx201.SNREF;

import org.apache.xmlbeans.XmlObject;

public class ASAM_004 extends AbstractRule {

	private static final int ERROR_NOTSUPPORTED = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		DIAGLAYER[] layers = storage.getDiagLayers(odx);
		for (int i = 0; i < layers.length; i++) {
			check(layers[i], storage, mq, lang);
		}
	}
	
	
	private void check(DIAGLAYER layer, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
	    if (!layer.isSetDIAGCOMMS())return;
	    // Sorted set of COMPARAM-SPEC DOCREF values. It is built once per layer and only read by
	    // every diag-comm of that layer.
	    TreeSet allComparamSpecsInHierarchy = new TreeSet();
	    // A layer that is not a HIERARCHYELEMENT leaves this set empty. A diag-comm there without
	    // PROTOCOL-SNREFS then has every resolvable COMPARAM-REF reported.
	    if (layer instanceof HIERARCHYELEMENT) {
	        addSupportedComparamSpecs(allComparamSpecsInHierarchy,(HIERARCHYELEMENT)layer,storage);
	    }
        SINGLEECUJOB[] jobs = layer.getDIAGCOMMS().getSINGLEECUJOBArray();
        for (int i=0;i<jobs.length;i++) {
            checkDiagComm(jobs[i],allComparamSpecsInHierarchy,storage,mq,lang);
        }
        DIAGSERVICE[] servs = layer.getDIAGCOMMS().getDIAGSERVICEArray();
        for (int i=0;i<servs.length;i++) {
            checkDiagComm(servs[i],allComparamSpecsInHierarchy,storage,mq,lang);
        }
        // Referenced diag-comms are resolved through storage. Links that do not resolve, or that
        // resolve to something other than a DIAGCOMM, are skipped without a message.
        ODXLINK[] links = layer.getDIAGCOMMS().getDIAGCOMMREFArray();
        for (int i=0;i<links.length;i++) {
            XmlObject target = storage.getElementByID(links[i]);
            if (target != null) {
                if (target instanceof DIAGCOMM) {
                    checkDiagComm((DIAGCOMM)target,allComparamSpecsInHierarchy,storage,mq,lang);
                }
            }
        }
	}
	
	private void checkDiagComm(DIAGCOMM diagComm, TreeSet allComparamSpecsInHierarchy, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
	    if (!diagComm.isSetCOMPARAMREFS()) return;
        Set supportedComparamSpecs = getSupportedComparamSpecs(diagComm,allComparamSpecsInHierarchy,storage);
        COMPARAMREF[] cparamrefs = diagComm.getCOMPARAMREFS().getCOMPARAMREFArray();
        for (int i=0;i<cparamrefs.length;i++) {
            COMPARAMREF cpref = cparamrefs[i];
            XmlObject obj = storage.getElementByID(cpref);
            // A COMPARAM-REF whose target cannot be found is not reported by this rule; only
            // resolvable refs are compared.
            if (obj == null) continue;
            // Membership is decided by the ref's DOCREF alone, not by the COMPARAM that is found.
            if (!supportedComparamSpecs.contains(cpref.getDOCREF())) {
                report(ERROR_NOTSUPPORTED,lang,cpref,mq);
            }
        }
	}
	
	private TreeSet getSupportedComparamSpecs(DIAGCOMM diagComm, TreeSet allComparamSpecsInHierarchy, IF_OdxDataStorage storage) {
	    // When PROTOCOL-SNREFS is present, the hierarchy set is ignored entirely. Example: snrefs
	    // P1, X, P2, where X is not found as a PROTOCOL, give a set with only P1's spec DOCREF; P2
	    // is never looked up.
	    if (diagComm.getPROTOCOLSNREFS()!=null) {
	        TreeSet supportedComparamSpecs = new TreeSet();
	        SNREF[] snrefs = diagComm.getPROTOCOLSNREFS().getPROTOCOLSNREFArray();
	        for (int i=0;i<snrefs.length;i++) {
	            String protShortname = snrefs[i].getSHORTNAME();
	            DIAGLAYER prot = storage.getDiagLayerByShortname(protShortname);
	            if (prot != null && prot instanceof PROTOCOL) {
	                supportedComparamSpecs.add(((PROTOCOL)prot).getCOMPARAMSPECREF().getDOCREF());
	            } else {
	                // the protocol named in the shortname ref wasn't found;
	                // the given snref list is the complete one, so no fallback to the hierarchy
	                return supportedComparamSpecs;
	            }
	        }
	        return supportedComparamSpecs;
	    } else {
	        // Returns the shared hierarchy set itself rather than a copy; checkDiagComm only calls
	        // contains on it.
	        return allComparamSpecsInHierarchy;
	    }
	}
	
	/**
	 * Walks up the hierarchy recursively. A PROTOCOL adds its own COMPARAM-SPEC DOCREF and ends
	 * the walk on that branch. Any other element recurses into each resolvable HIERARCHYELEMENT
	 * named by a PARENT-REF anywhere beneath it. Example: a layer whose PARENT-REF resolves to a
	 * PROTOCOL adds that protocol's DOCREF.
	 */
	private void addSupportedComparamSpecs(TreeSet supportedComparamSpecs, HIERARCHYELEMENT layer, IF_OdxDataStorage storage) {
	    if (layer instanceof PROTOCOL) {
	        supportedComparamSpecs.add(((PROTOCOL)layer).getCOMPARAMSPECREF().getDOCREF());
	    } else {
	        XmlObject[] refs = layer.selectPath("$this//PARENT-REF");
	        for (int i=0;i<refs.length;i++) {
	            XmlObject obj = storage.getElementByID(refs[i]);
	            if (obj != null && obj instanceof HIERARCHYELEMENT) {
	                addSupportedComparamSpecs(supportedComparamSpecs,(HIERARCHYELEMENT)obj,storage);
	            }
	        }
	    }
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "Eine DIAG-COMM darf nur COMPARAMs referenzieren, die in der COMPARAM-SPEC eines unterst\u00fctzen PROTOCOLs liegen.";
		default:
			return "A DIAG-COMM must only reference COMPARAMs that reside in a COMPARAM-SPEC of the supported PROTOCOLs.";

		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "Eine DIAG-COMM darf nur COMPARAMs referenzieren, die in der COMPARAM-SPEC eines unterst\u00fctzten PROTOCOLs liegen. Ist PROTOCOL-SNREFS gesetzt, werden dort alle unterst\u00fctzten PROTOCOLs aufgez\u00e4hlt und kein PROTOCOL wird implizit unterst\u00fctzt. Ist PROTOCOL-SNREFS nicht gesetzt, werden alle PROTOCOLs der aktuellen Layer Hierarchie unterst\u00fctzt.";
		default:
			return "A DIAG-COMM must only reference COMPARAMs that reside in a COMPARAM-SPEC of the supported PROTOCOLs. If PROTOCOL-SNREFS is set, all supported PROTOCOLs are listed there and no PROTOCOL is supported implicitly. If PROTOCOL-SNREFS is not set, then all PROTOCOLs within the current layer hierarchy are supported.";

		}
	}

	public boolean init(File ruleDirectory) {
		return true;
	}

	public int getPrio() {
		return 10;
	}

	public boolean getRTRelevance() {
		return true;
	}

	public int getLevel() {
		return 2;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer
				.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_NOTSUPPORTED:
		    switch (lang) {
		    case 1:
		        // The casts hold because checkDiagComm only passes COMPARAMREF objects.
		        message = "COMPARAM-REF (ID-REF="+((COMPARAMREF)obj).getIDREF()+", DOCREF="+((COMPARAMREF)obj).getDOCREF()+") am DIAG-COMM referenziert einen COMPARAM eines Protokolls, welches vom DIAG-COMM nicht unterst\u00fctzt wird.";
		        break;
		    default:
		        message = "COMPARAM-REF (ID-REF="+((COMPARAMREF)obj).getIDREF()+", DOCREF="+((COMPARAMREF)obj).getDOCREF()+") at DIAG-COMM refers to a COMPARAM that does not belong to one of the supported PROTOCOLS.";
		    }
		    break;
		}
		// Gives the message id "A004-1" for ERROR_NOTSUPPORTED, attached to the offending
		// COMPARAM-REF.
		mq.writeMessage(getClass().getName(), "A004-" + code, message,
				getLevel(), getRTRelevance(), obj);
	}

}
