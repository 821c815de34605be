/*
 * Works through each DIAG-LAYER the storage returns for the document. It reports every DIAG-COMM
 * after the first one whose DIAGNOSTIC-CLASS is STARTCOMM, and likewise for STOPCOMM, among the
 * DIAG-COMMs returned by that layer's inheritance resolver. A two-slot flag array records which of
 * the two classes has already been seen in the current layer. Other classes, and DIAG-COMMs
 * without a class, are ignored.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class ASAM_104 extends AbstractRule {
	private static final int ERROR_MULTIPLEOCCURRENCE = 1;
	
	/**
	 * These are slot indices into the flag array in execute, not enum values.
	 */
	private static final int DIAGCLASS_STARTCOMM = 0;
	private static final int DIAGCLASS_STOPCOMM = 1;
	

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		// array to check that only one DiagComm of each DIAG-CLASS-TYPE
		// (only STARTCOMM and STOPCOMM) occurs
		boolean[] diagClasses = new boolean[2];
		
		// iterate over all DIAG-LAYERS
		IF_InheritanceResolver ir;
		DIAGLAYER[] layers = storage.getDiagLayers(odx);
		for (int i = 0; i < layers.length; i++) {
			// The flags are reset for each layer, so every layer may have one STARTCOMM and one
			// STOPCOMM. Without the reset, the second layer's STARTCOMM would be reported.
			diagClasses[DIAGCLASS_STARTCOMM] = false;
			diagClasses[DIAGCLASS_STOPCOMM] = false;
			ir = storage.getInheritanceResolver(layers[i]);
			// The order of this array decides which occurrence goes unreported. With three
			// STARTCOMMs, the first sets the flag and the second and third are reported.
			DIAGCOMM[] dcs = ir.getDiagComms();
			for (int j = 0; j < dcs.length; j++) {
				if(dcs[j].isSetDIAGNOSTICCLASS()) {
					switch(dcs[j].getDIAGNOSTICCLASS().intValue()) {
					case (DIAGCLASS_STARTCOMM + 1) : // enum value is array index + 1
						if(diagClasses[DIAGCLASS_STARTCOMM])
							report(ERROR_MULTIPLEOCCURRENCE, lang, dcs[j], mq);
						else
							diagClasses[DIAGCLASS_STARTCOMM] = true;
						break;
					case (DIAGCLASS_STOPCOMM + 1) :  // enum value is array index + 1
						if(diagClasses[DIAGCLASS_STOPCOMM])
							report(ERROR_MULTIPLEOCCURRENCE, lang, dcs[j], mq);
						else
							diagClasses[DIAGCLASS_STOPCOMM] = true;
						break;
					}
				}
			}
		}
	}

	public String getShortDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "Für jeden der DIAG-CLASS-TYPEs STARTCOMM und STOPCOMM darf jeweils nur eine DIAG-COMM existieren.";
			break;
		default:
			desc = "Only one DIAG-COMM may exist for each of the DIAG-CLASS-TYPEs STARTCOMM and STOPCOMM.";
			break;
		}
		
		return desc;
	}

	public String getDescription(int lang) {
		String desc = "";
		
		switch(lang) {
		case 1:
			desc = "Für jeden der DIAG-CLASS-TYPEs STARTCOMM und STOPCOMM darf jeweils nur eine DIAG-COMM existieren.";
			break;
		default:
			desc = "Only one DIAG-COMM may exist for each of the DIAG-CLASS-TYPEs STARTCOMM and STOPCOMMs.";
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
		// Yields "916", the text between the first and last space of the keyword string.
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_MULTIPLEOCCURRENCE:
			switch(lang) {
			case 1:
				message = "Eine DIAG-COMM dieses DIAG-CLASS-TYPE existiert bereits.";
				break;
			default:
				message = "A DIAG-COMM of this DIAG-CLASS-TYPE does already exist.";
				break;
			}
			break;
		}
		// Each report is attached to the duplicate DIAG-COMM itself under id "A104-1".
		mq.writeMessage(getClass().getName(), "A104-" + code, message, getLevel(), getRTRelevance(), obj);
	}

}
