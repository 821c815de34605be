/*
 * For each SESSION-DESC, the rule takes its DIAG-COMM-SNREF short name and climbs two elements up
 * to the enclosing ECU-MEM-CONNECTOR. For every layer in that connector's LAYER-REFS that the
 * storage resolves, it asks the layer's inheritance resolver for a diag comm of that name. Each
 * layer where the lookup returns null yields one message. The fields dcRef and layer carry the
 * current name and layer from execute into report.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGLAYER;
import odx201.ECUMEMCONNECTOR;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.SESSIONDESC;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_144 extends AbstractRule {

	private static final int ERROR_DCNOTFOUND = 1;
             
	/**
	 * Set per SESSION-DESC in execute and read by report to build the message text.
	 */
	private String dcRef;
	/**
	 * Set per layer reference just before the lookup; report reads its short name.
	 */
	private DIAGLAYER layer;
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
			int lang) {
		SESSIONDESC[] sdescs;
		try {
			// As with the other array casts, any ClassCastException stops the rule without
			// messages.
			sdescs = (SESSIONDESC[]) odx.selectPath("$this//SESSION-DESC");
		} catch (ClassCastException cce)
			{
			return;
			}
		for (int i=0; i < sdescs.length; i++)
			{
			// Read once per SESSION-DESC and reused for every layer of its connector.
			dcRef = sdescs[i].getDIAGCOMMSNREF().getSHORTNAME();
			// the ECU-MEM-CONNECTOR is two levels above the SESSION-DESC
			XmlCursor cursor = sdescs[i].newCursor();
			cursor.toParent();
			cursor.toParent();
			ECUMEMCONNECTOR emc = (ECUMEMCONNECTOR) cursor.getObject(); 
			cursor.dispose();
			// A connector without LAYER-REFS leads to no lookup and no message for this
			// SESSION-DESC.
			if (emc.isSetLAYERREFS())
				{
				ODXLINK layerRefs[] = emc.getLAYERREFS().getLAYERREFArray();
				for (int j=0; j < layerRefs.length; j++) 
					{
					// Must be assigned before report is called, because report reads
					// layer.getSHORTNAME(). Unresolved references are skipped.
					layer = (DIAGLAYER) storage.getElementByID(layerRefs[j]);
					if (layer != null)
						{
						IF_InheritanceResolver iRes = storage.getInheritanceResolver(layer);
						// A null from getDiagComm is taken to mean the name is not available in
						// this layer.
						if(iRes.getDiagComm(dcRef) == null)
							{
							report(ERROR_DCNOTFOUND, lang, sdescs[i], mq);
							}
						}
					}
				}
			}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1:
			return "Die von SESSION-DESC referenzierte DIAG-COMM muß existieren.";
		default:
			return "The DIAG-COMM referenced by SESSION-DESC must exist.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1:
			return "Die von SESSION-DESC in ECU-MEM-CONNECTOR referenzierte DIAG-COMM muß in allen ECU-VARIANTs und BASE-VARIANTs, die von ECU-MEM-CONNECTOR referenziert werden, existieren.";
		default:
			return "The DIAG-COMM referenced by SESSION-DESC in ECU-MEM-CONNECTOR must exist in all ECU-VARIANTs and BASE-VARIANTs that are referenced by the ECU-MEM-CONNECTOR.";
		}
	}

	/**
	 * @see com.tsystems.checker.AbstractRule#init(java.io.File)
	 */
	public boolean init(File ruleDirectory) {
		return true;
	}
	/**
	 * @see com.tsystems.checker.AbstractRule#getPrio()
	 */
	public int getPrio() {
		return 8;
	}

	/**
	 * @see com.tsystems.checker.AbstractRule#getRTRelevance()
	 */
	public boolean getRTRelevance() {
		return false;
	}

	/**
	 * @see com.tsystems.checker.AbstractRule#getLevel()
	 */
	public int getLevel() {
		return 2;
	}

	/**
	 * Liefert den Versionscode der Klasse
	 */
	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
 		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	/**
	 * adds a new message with error code code to mq
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
			case ERROR_DCNOTFOUND:
				switch (lang) {
				case 1:
					message = "Die von der SESSION-DESC '" + ((SESSIONDESC) obj).getSHORTNAME() + "' referenzierte DIAG-COMM '" + dcRef + "' existiert nicht in dem Layer '" + layer.getSHORTNAME() + "'.";
					break;
				default:
					message = "The DIAG-COMM '" + dcRef + "' referenced by the SESSION-DESC '" + ((SESSIONDESC) obj).getSHORTNAME() + "' does not exist in the layer '" + layer.getSHORTNAME() + "'.";
					break;
				}
				break;
			default:
				break;
			}
		// Gives the id "A144-1".
		mq.writeMessage(this.getClass().getName(), "A" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf('_')+1) +"-" + code, 
						message,
						this.getLevel(), this.getRTRelevance(), obj);
	}
}
