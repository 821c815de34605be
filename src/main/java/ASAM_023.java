/*
 * Checks the MATCHING-PARAMETERs inside each ECU-VARIANT against the diagnostic services of its
 * base variant. For each one, the DIAG-COMM is looked up by short name through the base variant's
 * inheritance resolver. When the DIAG-COMM is a DIAG-SERVICE, the named output parameter is
 * searched in every referenced POS-RESPONSE. A response that lacks the parameter yields error 1,
 * and a found parameter whose DOP is not a DATA-OBJECT-PROP yields error 2. execute stores the
 * current POS-RESPONSE and parameter name in fields that report reads to build its message.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.BASEVARIANT;
import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGSERVICE;
import odx201.DOPBASE;
import odx201.ECUVARIANT;
import odx201.MATCHINGPARAMETER;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PARAM;
import odx201.POSRESPONSE;

import org.apache.xmlbeans.XmlObject;

/**
 *This rule is an implementation of ASAM-023:<br>
 *
 *Der von MATCHING-PARAMETER via OUT-PARAM-IF-SNREF referenzierte Parameter muß in allen POS-RESPONSEs der referenzierten DIAG-COMM existieren und einen DATA-OBJECT-PROP referenzieren.<br>
 *
 *The parameter referenced by MATCHING-PARAMETER via OUT-PARAM-IF-SNREF must exist in all POS-RESPONSEs of the referenced DIAG-COMM and must refer to a DATA-OBJECT-PROP.<br>
 */
public class ASAM_023 extends AbstractRule{
	/**
	 * report appends these codes to "A023-", giving "A023-1" for a missing parameter and "A023-2"
	 * for a wrong DOP type.
	 */
	private static final int ERROR_PARAMNOTFOUND = 1;
	private static final int ERROR_NOTSIMPLEDOP = 2;
	
	/**
	 * The current POS-RESPONSE and parameter short name are instance state, not per-call locals.
	 * execute sets both before every report call, and report reads them to build the message text.
	 */
	private POSRESPONSE pres;
	private String paramSn;
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		// Without a DIAG-LAYER-CONTAINER there are no variants to check.
		if (!odx.isSetDIAGLAYERCONTAINER())
			return;
		
		// The "//" path finds ECU-VARIANT elements at any depth below the ODX root.
		XmlObject[] evs = odx.selectPath("$this//ECU-VARIANT");
		for (int e=0;e<evs.length;e++) {
			ECUVARIANT ev = (ECUVARIANT) evs[e];
			IF_InheritanceResolver irEV = storage.getInheritanceResolver(ev);
			// Variants without a base variant are skipped, since DIAG-COMMs are looked up only in
			// the base variant.
			BASEVARIANT bv = irEV.getBaseVariant();
			if (bv==null)
				continue;
			IF_InheritanceResolver irBV = storage.getInheritanceResolver(bv);
			XmlObject[] matchingParams = ev.selectPath("$this//MATCHING-PARAMETER");
			for (int i=0;i<matchingParams.length;i++) {
				MATCHINGPARAMETER matchingParam = (MATCHINGPARAMETER) matchingParams[i];
				// A short name that matches no DIAG-COMM in the base variant is skipped without a
				// message.
				DIAGCOMM diagComm = irBV.getDiagComm(matchingParam.getDIAGCOMMSNREF().getSHORTNAME());
				if (diagComm==null)
					continue;
				
				paramSn = matchingParam.getOUTPARAMIFSNREF().getSHORTNAME();
				
				// Only DIAG-SERVICE targets are checked; jobs, and services without
				// POS-RESPONSE-REFS, produce no message.
				if (diagComm instanceof DIAGSERVICE) {
					DIAGSERVICE service = (DIAGSERVICE)diagComm;
					if (service.isSetPOSRESPONSEREFS()) {
						ODXLINK[] posRespRefArray= service.getPOSRESPONSEREFS().getPOSRESPONSEREFArray();
						for (int r=0;r<posRespRefArray.length;r++) {
							XmlObject target = storage.getElementByID(posRespRefArray[r]);
							// References that resolve to nothing, or to an element that is not a
							// POS-RESPONSE, are skipped.
							if (target!=null&&target instanceof POSRESPONSE) {
								pres = (POSRESPONSE) target;
								PARAM[] params = pres.getPARAMS().getPARAMArray();
								PARAM param = null;
								// Only the response's own PARAM array is searched, by exact
								// SHORT-NAME match, and the first hit wins.
								for (int p=0;p<params.length;p++)
									if (params[p].getSHORTNAME().equals(paramSn)) {
										param = params[p];
										break;
									}
								if (null==param) {
									// The message is located at the OUT-PARAM-IF-SNREF element;
									// continue moves on to the next response, so each response
									// that lacks the parameter is reported separately.
									report(ERROR_PARAMNOTFOUND,lang,matchingParam.getOUTPARAMIFSNREF(),mq);
									continue;											
								}
								
								// The DOP is resolved in the base-variant context; a missing DOP
								// is reported the same way as a DOP of another kind.
								DOPBASE dop = irBV.getDopForParam(param);
																
								if (dop == null||!(dop instanceof DATAOBJECTPROP)) {
									report(ERROR_NOTSIMPLEDOP,lang,param,mq);
									continue;											
								}
								
							}
						}					
					}
				}
								
			}
		}				
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1 :
			return "Der von MATCHING-PARAMETER via OUT-PARAM-IF-SNREF referenzierte Parameter muss in allen POS-RESPONSEs des referenzierten DIAG-COMMs existieren und einen DATA-OBJECT-PROP referenzieren.";
			
		default :
			return "The parameter referenced by MATCHING-PARAMETER via OUT-PARAM-IF-SNREF must exist in all POS-RESPONSEs of the referenced DIAG-COMM and must refer to a DATA-OBJECT-PROP.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1 :
			return "Der von MATCHING-PARAMETER via OUT-PARAM-IF-SNREF referenzierte PARAM mu\u00df in allen POS-RESPONSEs des referenzierten DIAG-COMMs existieren und einen DATA-OBJECT-PROP referenzieren.";
			
		default :
			return "The parameter referenced by MATCHING-PARAMETER via OUT-PARAM-IF-SNREF must exist in all POS-RESPONSEs of the referenced DIAG-COMM and must refer to a DATA-OBJECT-PROP.";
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
		return 1;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}
	
	/**
	 * Messages embed paramSn and the short name of pres, both taken from fields that execute set
	 * just before the call; lang 1 gives German, any other value English.
	 */
	private void report(int code,int lang,XmlObject obj,IF_MessageQueue mq){
		String message = null;
		switch (code) {
			case ERROR_PARAMNOTFOUND:
				switch (lang) {
					case 1 :
						message = "Parameter '"+paramSn+"' existiert nicht in POS-RESPONSE '"+pres.getSHORTNAME()+"'";
						break;
					default :
						message = "Parameter '"+paramSn+"' does not exist in POS-RESPONSE '"+pres.getSHORTNAME()+"'";
						break;
				}			
				break;
			case ERROR_NOTSIMPLEDOP:
				switch (lang) {
					case 1 :
						message = "Parameter '"+paramSn+"' referenziert keinen DATA-OBJECT-PROP. Er muss einen einfachen DOP referenzierenm, weil er als Matching-Parameter benutzt wird.";
						break;
					default :
						message = "Parameter '"+paramSn+"' does not refer to DATA-OBJECT-PROP. It must refer to a simple DOP because it is used as a matching parameter.";
						break;
				}			
				break;
		}
		mq.writeMessage(this.getClass().getName(), "A023-"+String.valueOf(code), message, getLevel(), getRTRelevance(), obj);
	}
}
