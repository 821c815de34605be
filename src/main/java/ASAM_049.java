/*
 * Checks, for each diag layer of the document, that no DIAG-COMM marked IS-FINAL is overridden by
 * a later one with the same short name. getOrderedParentArray resolves the layer's PARENT-REFs and
 * sorts the parents by layer type, from protocol up to shared data. execute then feeds into putDC,
 * in this order, the parents' inherited DIAG-COMMs and the layer's own services, single-ECU jobs
 * and DIAG-COMM-REFs. putDC keeps a map keyed by short name and reports whenever a new entry would
 * replace a final one, using the lang and mq fields that execute sets before the first call.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import odx201.BASEVARIANT;
import odx201.DIAGCOMM;
import odx201.DIAGCOMMS;
import odx201.DIAGLAYER;
import odx201.ECUSHAREDDATA;
import odx201.ECUVARIANT;
import odx201.FUNCTIONALGROUP;
import odx201.ODX;
import odx201.PARENTREF;
import odx201.PROTOCOL;

import org.apache.xmlbeans.XmlObject;

/** Regel A-049 - DIAG-COMMs
 */

public class ASAM_049 extends AbstractRule
{

	/**
	 * Copied from execute's arguments so that putDC can report without having them passed in.
	 */
	private int lang;
	private IF_MessageQueue mq;

	private static final int ERROR_DCISFINAL      = 1;

	//Ordning auf den Vererbungs-Ebenen PROTOCOL < FNCTIONAL-GROUP < BASE-VARIANT < ECU-VARIANT < ECU-SHARED-DATA < NULL
	private static final int LEVEL_PROT = 0;
	private static final int LEVEL_FGRP = 2;
	private static final int LEVEL_BVAR = 4;
	private static final int LEVEL_EVAR = 6;
	private static final int LEVEL_ESDT = 8;
	/**
	 * Unresolved parents get the largest level, so they sort behind every resolved one; this lets
	 * execute stop at the first null.
	 */
	private static final int LEVEL_NULL = 10;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {

		this.lang = lang;
		this.mq = mq;

		DIAGLAYER[] layers = storage.getDiagLayers(odx);
		if (layers == null) return;

		for (int i = 0; i < layers.length; i++) {

			PARENTREF[] parentRefs;

			try {
				parentRefs = (PARENTREF[]) layers[i].selectPath("$this//PARENT-REF");
			}
			catch (ClassCastException cce) {continue;}

			DIAGLAYER[] parents = getOrderedParentArray(parentRefs, storage);
			HashMap dcs = new HashMap();

			int numServices;
			int numJobs;
			int numRefs;

			// Because nulls sort last, stopping at the first null still visits every resolved
			// parent, lowest level first.
			for (int j = 0; j < parents.length && parents[j] != null; j++) {
				DIAGCOMM[] pdcs = storage.getInheritanceResolver(parents[j]).getDiagComms();
				for (int pdcCount = 0; pdcCount < pdcs.length; pdcCount++) {
					putDC(pdcs[pdcCount], dcs);
				}
			}

			DIAGCOMMS dcContainer;
			try {
				// Only the first DIAG-COMMS container found below the layer is used; a failed cast
				// skips the layer.
				dcContainer = ((DIAGCOMMS[])layers[i].selectPath("$this//DIAG-COMMS"))[0];
			}
			catch (ClassCastException cce) {continue;}
			numServices = dcContainer.sizeOfDIAGSERVICEArray();
			numJobs = dcContainer.sizeOfSINGLEECUJOBArray();
			numRefs = dcContainer.sizeOfDIAGCOMMREFArray();
			for (int j = 0; j < numServices; j++) putDC(dcContainer.getDIAGSERVICEArray(j), dcs);
			for (int j = 0; j < numJobs; j++) putDC(dcContainer.getSINGLEECUJOBArray(j), dcs);
			// Referenced DIAG-COMMs are resolved through storage and put last, after the layer's
			// own services and jobs.
			for (int j = 0; j < numRefs; j++) putDC((DIAGCOMM) storage.getElementByID(dcContainer.getDIAGCOMMREFArray(j)), dcs);
			
		}
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("Eine final DIAG-COMM darf nicht überschrieben werden.");
		default:
			return("A final DIAG-COMM must not be overwritten.");
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1: // German
			return("Eine DIAG-COMM, deren IS-FINAL Attribut auf true gesetzt ist, darf nicht überschrieben werden.");
		default:
			return("A DIAG-COMM which has its IS-FINAL attribute set to true must not be overwritten.");
		}
	}

    public boolean init(File ruleDirectory) {
        return(true);
    }

    public int getPrio() {
        return(10);
    }

    public boolean getRTRelevance() {
        return(false);
    }

    public int getLevel() {
        return(2);
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
    }

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {

		String message = null;

		switch (code) {

		case ERROR_DCISFINAL:
			switch (lang) {
			case 1: // German
				message = "Die überschriebene DIAG-COMM is in einem Parent-Layer als final gekennzeichnet.";
				break;
			default:
				message = "The overwritten DIAG-COMM is marked as final in a parent layer.";
			}
			break;

		default:
			break;
		}

		mq.writeMessage(this.getClass().getName(), "A049-" + code, message, getLevel(), getRTRelevance(), obj);

	}

	private DIAGLAYER[] getOrderedParentArray(PARENTREF[] refs, IF_OdxDataStorage storage) {

		DIAGLAYER[] parents = new DIAGLAYER[refs.length];
		int[] layerLevels = new int[refs.length];

		for (int i = 0; i < refs.length; i++) {
			parents[i] = (DIAGLAYER) storage.getElementByID(refs[i]);
			// A parent of none of the listed types keeps the default level 0 and sorts together
			// with protocols.
			if (parents[i] == null) layerLevels[i] = LEVEL_NULL;
			else if (parents[i] instanceof PROTOCOL) layerLevels[i] = LEVEL_PROT;
			else if (parents[i] instanceof FUNCTIONALGROUP) layerLevels[i] = LEVEL_FGRP;
			else if (parents[i] instanceof BASEVARIANT) layerLevels[i] = LEVEL_BVAR;
			else if (parents[i] instanceof ECUVARIANT) layerLevels[i] = LEVEL_EVAR;
			else if (parents[i] instanceof ECUSHAREDDATA) layerLevels[i] = LEVEL_ESDT;
		}

		int i = 0;
		int shakerMin = 0;
		int shakerMax = parents.length - 1;

		boolean swap;

		// A cocktail-shaker sort ascending by level, swapping levels and parents together so each
		// level stays paired with its layer. Example: levels 6,0,4 become 0,6,4 and then 0,4,6 on
		// the forward pass. The backward pass swaps nothing, and the next forward pass starts at
		// the upper bound and ends the loop.
		do {
			swap = false;
			for(; i < shakerMax; i++) {
				if (layerLevels[i] > layerLevels[i+1]) {
					int tmpLevel = layerLevels[i];
					layerLevels[i] = layerLevels[i+1];
					layerLevels[i+1] = tmpLevel;
					DIAGLAYER tmpLayer = parents[i];
					parents[i] = parents[i+1];
					parents[i+1] = tmpLayer;
					swap = true;
				}
			}
			if (swap) {
				shakerMax--;
				// The largest remaining level now sits at the old upper bound, so both the bound
				// and the index step back by one before the backward pass.
				i--;
				for (; i > shakerMin; i--) {
					if (layerLevels[i] < layerLevels[i-1]) {
						int tmpLevel = layerLevels[i];
						layerLevels[i] = layerLevels[i-1];
						layerLevels[i-1] = tmpLevel;
						DIAGLAYER tmpLayer = parents[i];
						parents[i] = parents[i-1];
						parents[i-1] = tmpLayer;
						swap = true;
					}
				}
				// The smallest remaining level has reached shakerMin, so the lower bound moves up
				// and i restarts just above it.
				shakerMin++;
				i++;
			}
		} while (swap);

		return(parents);
	}

	private boolean putDC(DIAGCOMM dc, Map dcs) {
		// unresolved DIAG-COMM-REFs yield null
		if (dc == null) return(false);
		String shortname = dc.getSHORTNAME();
		DIAGCOMM oldDC = (DIAGCOMM) dcs.get(shortname);
		// A final entry is kept, and the override is reported at the final DIAG-COMM rather than
		// at the overriding one. A non-final or absent entry is replaced, so the last one put
		// wins.
		if (oldDC != null && oldDC != dc && oldDC.getISFINAL()) {
			report(ERROR_DCISFINAL, lang, oldDC, mq); 
			return(false);
		}
		else {
			dcs.put(shortname, dc);
			return(true);
		}
	}
}
