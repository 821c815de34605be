/*
 * Checks every COMM-RELATION of each DIAG-VARIABLE in the non-PROTOCOL diagnostic layers. The
 * parameter short name given by IN-PARAM-IF-SNREF or OUT-PARAM-IF-SNREF must appear among the
 * parameters of the DIAG-COMM that the relation points at. execute resolves that DIAG-COMM,
 * gathers a list of candidate parameters through the layer's inheritance resolver and hands the
 * list to checkParams. checkParams searches the list by SHORT-NAME and calls report when nothing
 * matches. report builds a German or English message from the language code and writes it to the
 * message queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;

import odx201.COMMRELATION;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DIAGVARIABLE;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.POSRESPONSE;
import odx201.PROTOCOL;
import odx201.REQUEST;
import odx201.SINGLEECUJOB;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 *This rule is an implementation of ASAM-022:<br>
 *
 *Der von COMM-RELATION via IN-/OUT-PARAM-IF-SNREF referenzierte Parameter muß an der referenzierten DIAG-COMM existieren.<br>
 *
 *The parameter referenced by COMM-RELATION via IN-/OUT-PARAM-IF-SNREF must exist at the referenced DIAG-COMM.<br>
 */
public class ASAM_022 extends AbstractRule{
	/**
	 * Named "rule." plus the class name; it is used only to log layers whose inheritance cannot be
	 * resolved.
	 */
	private Logger logger = Logger.getLogger("rule." + this.getClass().getName());
	/**
	 * report appends this code to "A022-", which gives the message id "A022-1".
	 */
	private static final int ERROR_PARAMNOTFOUND = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
			int lang) {
		DIAGLAYER[] diagLayers = storage.getDiagLayers(odx);
		if (null == diagLayers)
			return;
		for (int n = 0; n < diagLayers.length; n++) {
			DIAGLAYER diagLayer = diagLayers[n];
			// PROTOCOL layers are skipped, so their DIAG-VARIABLEs are never checked by this rule.
			if (diagLayer instanceof PROTOCOL)
				continue;
			// The resolver supplies the inherited DIAG-VARIABLEs, DIAG-COMMs and parameters; if
			// none is available, the layer is logged and skipped instead of checked.
			IF_InheritanceResolver resLayer = storage.getInheritanceResolver(diagLayer);
			if (null == resLayer) {
				logger.error("Inheritance could not be resolved");				
				continue;
			}
			DIAGVARIABLE[] vars = resLayer.getDiagVariables();
			for (int i=0;i<vars.length;i++) {
				DIAGVARIABLE var = vars[i];
				if (var.isSetCOMMRELATIONS()) {
					COMMRELATION[] crs = var.getCOMMRELATIONS().getCOMMRELATIONArray();
					for (int u=0;u<crs.length;u++) {
						COMMRELATION cr = crs[u];
						
						// One COMM-RELATION may set both references; the IN and OUT blocks run
						// independently, and each reports its own miss.
						String snParam = null;
						if (cr.isSetINPARAMIFSNREF()) {
							snParam = cr.getINPARAMIFSNREF().getSHORTNAME();							
							DIAGCOMM dc = null;
							// A short-name reference is looked up through the resolver, so
							// inherited DIAG-COMMs are found; otherwise the ID reference is
							// resolved through the storage.
							if (cr.isSetDIAGCOMMSNREF())
								dc = resLayer.getDiagComm(cr.getDIAGCOMMSNREF().getSHORTNAME());
							else
								dc = (DIAGCOMM) storage.getElementByID(cr.getDIAGCOMMREF());
							// Only DIAG-SERVICE and SINGLE-ECU-JOB targets are checked; any other
							// DIAG-COMM type, or a lookup that yields null, passes without a
							// message.
							if (dc instanceof DIAGSERVICE) {
								DIAGSERVICE service = (DIAGSERVICE) dc;
								// For an IN reference the candidates are the parameters of the
								// service's REQUEST; a service without REQUEST-REF gets an empty
								// list, so checkParams always reports the parameter as missing. A
								// REQUEST-REF that resolves to nothing passes without a message.
								if (service.isSetREQUESTREF()) {																									
									ODXLINK reqRef = service.getREQUESTREF();
									REQUEST req = (REQUEST) storage.getElementByID(reqRef);
									if (req != null) {
										ArrayList paramCollection = resLayer.getParams(req.getPARAMS(), null);									
										checkParams(snParam, paramCollection, cr, mq, lang);
									}
								}
								else
									checkParams(snParam, new ArrayList(), cr, mq, lang);
							} else
							if (dc instanceof SINGLEECUJOB ) {
								// For a SINGLE-ECU-JOB, an IN reference is matched against the
								// job's INPUT-PARAMS.
								ArrayList paramCollection = resLayer.getParams(((SINGLEECUJOB)dc).getINPUTPARAMS(), null);
								checkParams(snParam, paramCollection, cr, mq, lang);
							}
						} // end if IN-PARAM-IF-SNREF
						if (cr.isSetOUTPARAMIFSNREF()) {
							snParam = cr.getOUTPARAMIFSNREF().getSHORTNAME();
							DIAGCOMM dc = null;
							if (cr.isSetDIAGCOMMSNREF())
								dc = resLayer.getDiagComm(cr.getDIAGCOMMSNREF().getSHORTNAME());							
							else
								dc = (DIAGCOMM) storage.getElementByID(cr.getDIAGCOMMREF());
							if (dc instanceof DIAGSERVICE) {
								DIAGSERVICE service = (DIAGSERVICE) dc;
								// The parameters of all POS-RESPONSEs are merged into one list, so
								// a name found in any single response satisfies the check; for
								// example, responses with {A, B} and {C} accept C. A POS-RESPONSE-REF
								// that resolves to nothing could hold the name, so the relation then
								// passes without a message. Without POS-RESPONSE-REFS, the empty list
								// forces a report.
								if (service.isSetPOSRESPONSEREFS()) {
									ODXLINK[] posRespRefs;									
											posRespRefs = service.getPOSRESPONSEREFS().getPOSRESPONSEREFArray();
									ArrayList paramCollection = new ArrayList();
									for (int m=0;m<posRespRefs.length;m++) {
										POSRESPONSE posResp = (POSRESPONSE) storage.getElementByID(posRespRefs[m]);
										if (posResp == null) {
											paramCollection = null;
											break;
										}
										paramCollection.addAll(resLayer.getParams(posResp.getPARAMS(), null));
									}
									if (paramCollection != null)
										checkParams(snParam, paramCollection, cr, mq, lang);									
								}
								else
									checkParams(snParam, new ArrayList(), cr, mq, lang);
							} else
							if (dc instanceof SINGLEECUJOB ) {
								// For a SINGLE-ECU-JOB, an OUT reference is matched against the
								// job's OUTPUT-PARAMS.
								ArrayList paramCollection = resLayer.getParams(((SINGLEECUJOB)dc).getOUTPUTPARAMS(), null);
								checkParams(snParam, paramCollection, cr, mq, lang);
								
							}
						} // end if OUT-PARAM-IF-SNREF
						
					} // next COMM-RELATION
				} // end if COMM-RELATIONS
			} // next DIAGVARIABLE				
		}
	}

	public String getShortDescription(int lang) {
		// A lang value of 1 selects German; any other value gives English.
		switch (lang) {
		case 1 :
			return "Der von COMM-RELATION via IN-/OUT-PARAM-IF-SNREF referenzierte Parameter mu\u00df an der referenzierten DIAG-COMM existieren.";
			
		default :
			return "The parameter referenced by COMM-RELATION via IN-/OUT-PARAM-IF-SNREF must exist at the referenced DIAG-COMM.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1 :
			return "Der von COMM-RELATION via IN-/OUT-PARAM-IF-SNREF referenzierte Parameter mu\u00df in der ebenfalls von COMM-RELATION referenzierten DIAG-COMM auffindbar sein. Ist die referenzierte DIAG-COMM ein DIAG-SERVICE, so mu\u00df IN-PARAM-IF-SNREF in dem von DIAG-SERVICE referenzierten REQUEST existieren und OUT-PARAM-IF-SNREF in einer der POS-RESPONSEs. Ist die DIAG-COMM ein SINGLE-ECU-JOB, mu\u00df IN-PARAM-IF-SNREF in dessen INPUT-PARAMS und OUT-PARAM-IF-SNREF in dessen OUTPUT-PARAMS existieren.";
			
		default :
			return "The parameter referenced by COMM-RELATION via IN-/OUT-PARAM-IF-SNREF must exist at the DIAG-COMM which is also referenced by COMM-RELATION. If the referenced DIAG-COMM is a DIAG-SERVICE, the IN-PARAM-IF-SNREF must exist in the REQUEST referenced by DIAG-SERVICE and the OUT-PARAM-IF-SNREF must exist in one of the POS-RESPONSEs. If the DIAG-COMM is a SINGLE-ECU-JOB, then the IN-PARAM-IF-SNREF must exist among its INPUT-PARAMS and the OUT-PARAM-IF-SNREF among its OUTPUT-PARAMS.";
		}
	}

	/**
	 * Needs no files from the rule directory and always reports success.
	 */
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
		// Takes the text between the first and the last space of the keyword string: for
		// "$Revision: 916 $" that is "916".
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}
	
	/**
	 * Only ERROR_PARAMNOTFOUND has a message. obj is passed to the queue as the location, and in
	 * this rule it is always the COMM-RELATION. Level and runtime relevance come from getLevel and
	 * getRTRelevance.
	 */
	private void report(int code,int lang,XmlObject obj,IF_MessageQueue mq){
		String message = null;
		switch (code) {
			case ERROR_PARAMNOTFOUND:
				switch (lang) {
					case 1 :
						message = "Der von COMM-RELATION einer DIAG-VARIABLE referenzierte DIAG-COMM enth\u00e4lt nicht den geforderten Parameter, welcher von COMM-RELATION referenziert wird.";
						break;
					default :
						message = "The parameters referenced by COMM-RELATION does not exist in the DIAG-COMM referenced by this COMM-RELATION of a DIAG-VARIABLE.";
						break;
				}			
				break;
		}
		mq.writeMessage(this.getClass().getName(), "A022-"+String.valueOf(code), message, getLevel(), getRTRelevance(), obj);
	}

	/**
	 * Linear search: for each parameter object a cursor moves to its SHORT-NAME child and compares
	 * that text with snParam, and the first match ends the loop. equals is called on snParam, so
	 * it must be non-null. An empty list always leads to one report at errorLocation.
	 */
	private void checkParams(String snParam, ArrayList params, XmlObject errorLocation, IF_MessageQueue mq,int lang) {
		XmlCursor cursor;
		boolean pexist = false;

		for (int m=0;m<params.size();m++) {
			cursor = ((XmlObject) params.get(m)).newCursor();
			cursor.toChild("SHORT-NAME");
			if (snParam.equals(cursor.getTextValue())) {
				pexist = true;
				cursor.dispose();
				break;
			}
			cursor.dispose();
		}
		if (!pexist)
			report(ERROR_PARAMNOTFOUND,lang,errorLocation,mq);
	}

}
