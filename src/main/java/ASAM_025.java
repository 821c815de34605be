/*
 * Checks that the output parameter named by each MATCHING-COMPONENT's OUT-PARAM-IF-SNREF exists in
 * the DIAG-COMM that the component references by ID. execute resolves the referenced element and
 * gets an inheritance resolver for the layer that contains it. It then collects candidate
 * parameters according to the element's type and passes them to checkParams. checkParams searches
 * the list by SHORT-NAME and calls report, which writes message "A025-1" in German or English.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;

import odx201.DIAGSERVICE;
import odx201.MATCHINGCOMPONENT;
import odx201.MULTIPLEECUJOB;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.POSRESPONSE;
import odx201.SINGLEECUJOB;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 *This rule is an implementation of ASAM-025:<br>
 *
 *Der von MATCHING-COMPONENT referenzierte Parameter muß in dem referenzierten DIAG-SERVICE bzw. SINGLE-/MULTIPLE-ECU-JOB existieren.<br>
 *
 *The parameter referenced by MATCHING-COMPONENT must exist in the referenced DIAG-SERVICE or SINGLE-/MULTIPLE-ECU-JOB.<br>
 */
public class ASAM_025 extends AbstractRule{
	/**
	 * Used only to log targets whose containing layer has no resolvable inheritance.
	 */
	private Logger logger = Logger.getLogger("rule." + this.getClass().getName());
	private static final int ERROR_PARAMNOTFOUND = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		// The "//" path finds MATCHING-COMPONENT elements at any depth below the ODX root.
		XmlObject[] mcomps = odx.selectPath("$this//MATCHING-COMPONENT");
		for (int i=0;i<mcomps.length;i++) {
			MATCHINGCOMPONENT mcomp = (MATCHINGCOMPONENT) mcomps[i];
			String snParam = mcomp.getOUTPARAMIFSNREF().getSHORTNAME();
			XmlObject reftarget = storage.getElementByID(mcomp.getDIAGCOMMREF());
			// A DIAG-COMM-REF that resolves to nothing is skipped without a message.
			if (reftarget!=null) {
				// The resolver comes from the layer that contains the target, not the
				// MATCHING-COMPONENT, so parameters are gathered in the target's own inheritance
				// context.
				IF_InheritanceResolver resLayer = storage.getInheritanceResolver(storage.getContainingLayer(reftarget));								
				if (null == resLayer) {
					logger.error("Inheritance could not be resolved");
					continue;
				}
					
				if (reftarget instanceof DIAGSERVICE) {
					DIAGSERVICE service = (DIAGSERVICE)reftarget;							
					if (service.isSetPOSRESPONSEREFS()){
						ODXLINK[] posRespRef = service.getPOSRESPONSEREFS().getPOSRESPONSEREFArray();
						// checkParams runs once per POS-RESPONSE, so the name must be in every
						// response; with three responses where one lacks it, exactly one report is
						// written. A service without POS-RESPONSE-REFS is not checked at all, and a
						// POS-RESPONSE-REF that resolves to nothing is skipped without a message.
						for (int m=0;m<posRespRef.length;m++){
							POSRESPONSE posResp = (POSRESPONSE) storage.getElementByID(posRespRef[m]);
							if (posResp == null)
								continue;
							ArrayList paramCollection = resLayer.getParams(posResp.getPARAMS(),null);
							checkParams(snParam, paramCollection, mcomp, mq, lang);
						}	
					}				
				} else
				if (reftarget instanceof SINGLEECUJOB) {
					ArrayList paramCollection = resLayer.getParams(((SINGLEECUJOB)reftarget).getOUTPUTPARAMS(),null);
					checkParams(snParam, paramCollection, mcomp, mq, lang);
				} else
				if (reftarget instanceof MULTIPLEECUJOB) {
					ArrayList paramCollection = resLayer.getParams(((MULTIPLEECUJOB)reftarget).getOUTPUTPARAMS(),null);
					checkParams(snParam, paramCollection, mcomp, mq, lang);
				}
			}
		}				
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1 :
			return "Der von MATCHING-COMPONENT referenzierte Parameter mu\u00df in dem referenzierten DIAG-SERVICE bzw. SINGLE-/MULTIPLE-ECU-JOB existieren.";
			
		default :
			return "The parameter referenced by MATCHING-COMPONENT must exist in the referenced DIAG-SERVICE or SINGLE-/MULTIPLE-ECU-JOB.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1 :
			return "Wenn MATCHING-COMPONENT einen DIAG-SERVICE referenziert, mu\u00df der via OUT-PARAM-IF-SNREF referenzierte Parameter in allen POS-RESPONSEs existieren. Wenn ein SINGLE- oder MULTIPLE-ECU-JOB referenziert wird, dann mu\u00df der Parameter in dessen OUTPUT-PARAMS vorkommen.";
			
		default :
			return "If MATCHING-COMPONENT references a DIAG-SERVICE, the parameter referenced via OUT-PARAM-IF-SNREF must exist in all of its POS-RESPONSEs. If a SINGLE- or MULTIPLE-ECU-JOB is referenced, then the parameter must exist in its OUTPUT-PARAMS.";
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
	 * Only ERROR_PARAMNOTFOUND has a message; lang 1 selects German, any other value English, and
	 * obj, here the MATCHING-COMPONENT, is the reported location.
	 */
	private void report(int code,int lang,XmlObject obj,IF_MessageQueue mq){
		String message = null;
		switch (code) {
			case ERROR_PARAMNOTFOUND:
				switch (lang) {
					case 1 :
						message = "Der von MATCHING-COMPONENT referenzierte Parameter wurde nicht gefunden.";
						break;
					default :
						message = "The parameters referenced by MATCHING-COMPONENT was not found.";
						break;
				}			
				break;
		}
		mq.writeMessage(this.getClass().getName(), "A025-"+String.valueOf(code), message, getLevel(), getRTRelevance(), obj);
	}

	/**
	 * The loop stops at the first parameter whose SHORT-NAME child text equals snParam. Only when
	 * none matches, including the case of an empty list, is one report written at errorLocation.
	 * snParam must be non-null because equals is called on it.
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
