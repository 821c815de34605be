/*
 * Reports DIAG-COMMs and DIAG-VARIABLEs of a layer that reappear under a shortname which ancestor
 * layers still define but which no parent reference passes down to this layer. For each layer,
 * execute resets two exclusion caches and calls findResurrections. findResurrections gathers the
 * layer's services, single-ECU jobs, resolved DIAG-COMM-REF targets and DIAG-VARIABLE children,
 * and hands each to checkObject. checkObject first asks isInherited whether some parent reference
 * passes the name down without excluding it. Only if none does, isInHierarchy walks the parent
 * chain recursively, and a hit is reported through the message queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;

import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGVARIABLE;
import odx201.NOTINHERITEDDIAGCOMM;
import odx201.NOTINHERITEDVARIABLE;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PARENTREF;
import odx201.PARENTREFS;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_135 extends AbstractRule{
	/**
	 * Message code passed to report; it becomes the suffix of the message id A135-1 and selects
	 * the only message text report builds.
	 */
	private final static int ERROR_RESURRECTION = 1;

	/**
	 * Read by every helper to resolve ODXLINK references and to obtain inheritance resolvers, so
	 * it must be set before findResurrections is called, as execute does.
	 */
	private IF_OdxDataStorage storage = null;
	/**
	 * Cache mapping each PARENTREF of the current layer to the HashSet of DIAG-COMM shortnames it
	 * excludes; isInherited fills it lazily, so an exclusion list is read once however many
	 * objects of the layer are checked.
	 */
	private HashMap excludedDiagcomms = null;
	/**
	 * Same cache as above, holding the DIAG-VARIABLE shortnames that each PARENTREF excludes.
	 */
	private HashMap excludedDiagvars = null;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
		this.storage = storage;

		try {
			DIAGLAYER[] layers = storage.getDiagLayers(odx);
			for ( int i = 0; i < layers.length; i++ ) {
				// Make space for data on excluded objects
				excludedDiagcomms = new HashMap();
				// Both maps are recreated for every layer, so the caches only ever hold the parent
				// references of the layer being checked.
				excludedDiagvars = new HashMap();
				findResurrections(layers[i], mq, lang);
			}
		} finally {
			// Free references to working data
			this.storage = null;
			// Clearing the caches in the finally block drops the exclusion sets of the last layer
			// even when a check throws.
			excludedDiagcomms = null;
			excludedDiagvars = null;
		}
	}
	
	/**
	 * Find restoration of previous eliminated DIAG-COMMs or DIAG-VARIABLEs.
	 * @param layer
	 * @param mq
	 * @param lang
	 */
	public void findResurrections(DIAGLAYER layer, IF_MessageQueue mq, int lang) {
		// Check DIAG-COMMs
		if ( layer.isSetDIAGCOMMS() ) {
			// Check DIAGSERVICEs
			DIAGCOMM[] comms = layer.getDIAGCOMMS().getDIAGSERVICEArray();
			// Each service is checked under its own shortname; single-ECU jobs below go through
			// the same check.
			for ( int i = 0; i < comms.length; i++ )
				checkObject(comms[i], comms[i].getSHORTNAME(), layer, mq, lang);

			// Check SINGLE-ECU-JOBs
			comms = layer.getDIAGCOMMS().getSINGLEECUJOBArray();
			for ( int i = 0; i < comms.length; i++ ) {
				checkObject(comms[i], comms[i].getSHORTNAME(), layer, mq, lang);
			}

			// Check DIAG-COMM-REFs
			ODXLINK[] refs = layer.getDIAGCOMMS().getDIAGCOMMREFArray();
			for ( int i = 0; i < refs.length; i++ ) {
				// A DIAG-COMM-REF is followed to its target; refs that resolve to nothing or to an
				// element that is not a DIAG-COMM are skipped.
				XmlObject target = storage.getElementByID(refs[i]);
				if ( (target != null) && (target instanceof DIAGCOMM) ) {
					checkObject(target, ((DIAGCOMM)target).getSHORTNAME(), layer, mq, lang);
				}
			}
		}

		// Check DIAG-VARIABLEs
		XmlObject[] vars = layer.selectPath("DIAG-VARIABLES/DIAG-VARIABLE");
		// selectPath yields the DIAG-VARIABLEs in the layer's DIAG-VARIABLES as XmlObjects; each is cast to
		// DIAGVARIABLE to read its shortname, and checkObject tells it apart from DIAG-COMMs by
		// instanceof.
		for ( int i = 0; i < vars.length; i++ ) {
			checkObject(vars[i], ((DIAGVARIABLE)vars[i]).getSHORTNAME(), layer, mq, lang);
		}
	}

	/**
	 * Check given object.
	 * @param obj
	 * @param objName
	 * @param layer
	 * @param mq
	 * @param lang
	 */
	public void checkObject(XmlObject obj, String objName, DIAGLAYER layer, IF_MessageQueue mq, int lang) {
		// A name that some parent still passes down unexcluded is a normal override, so the
		// recursive search only runs when no parent reference lets the name through.
		if ( isInherited(objName, layer, obj instanceof DIAGCOMM) ) return; // Ok, no restoration in fact
		// The type flag comes from the object itself, so DIAG-COMMs are looked up among DIAG-COMMs
		// and variables among variables.
		boolean found = isInHierarchy(objName, layer, obj instanceof DIAGCOMM);
		if ( found ) {
			// Obviously found a restoration
			report(ERROR_RESURRECTION, lang, obj, mq);
		}
	}

	/**
	 * Checks if the given object is found in the hierarchy of the given
	 * new <parent> layer, excluding the objects' definition in the layer
	 * that excluded it.
	 * @param objName The objects' shortname
	 * @param layer The layer to start search for parent layers from
	 * @param isDiagcomm true = DIAGCOMM / false = DIAGVAR
	 * @return true/false
	 */
	private boolean isInHierarchy(String objName, DIAGLAYER layer, boolean isDiagcomm) {
		// Exclusions are not consulted here: any parent whose resolved hierarchy knows the name
		// counts as a hit, which is the case left once isInherited has returned false.
		XmlObject[] parentrefs = getParentrefs(layer);
		for ( int i = 0; i < parentrefs.length; i++ ) {
			// Check if the parent is a DLR
			XmlObject target = storage.getElementByID(parentrefs[i]);
			if ( (target != null) && (target instanceof DIAGLAYER) ) {
				DIAGLAYER parent = (DIAGLAYER)target;

				// Check inheritance hierarchy of parent
				XmlObject objInHierarchy = (isDiagcomm)
					? (XmlObject)storage.getInheritanceResolver(parent).getDiagComm(objName)
					: (XmlObject)storage.getInheritanceResolver(parent).getDiagVariable(objName);

				if ( objInHierarchy != null ) { // Detected restoration
					return true;
				} else {
					// Search deeper in the chain
					if ( isInHierarchy(objName, parent, isDiagcomm) ) {
						return true;
					}
				}
			}
		}
		// Also reached when the layer has no PARENT-REFS, because getParentrefs then returns an
		// empty array.
		return false;
	}

	/**
	 * Checks if an object is inherited from a parent layer without being excluded.
	 * @param dcName The objects' shortname
	 * @param layer The layer whose parent references are checked
	 * @param isDiagcomm true = DIAGCOMM / false = DIAGVAR
	 * @return true/false
	 */
	private boolean isInherited(String dcName, DIAGLAYER layer, boolean isDiagcomm) {
		XmlObject[] parentrefs = getParentrefs(layer);
		for ( int i = 0; i < parentrefs.length; i++ ) {
			PARENTREF parentref = (PARENTREF)parentrefs[i];

			// Test / Cache exclusion of DIAGCOMMs
			HashSet excludedDiagcomms = (HashSet)this.excludedDiagcomms.get(parentref);
			if ( excludedDiagcomms == null ) {
				// An empty set is cached even when the reference excludes nothing, so such a
				// reference is not re-read on later calls.
				excludedDiagcomms = new HashSet();
				this.excludedDiagcomms.put(parentref, excludedDiagcomms);
				if ( parentref.isSetNOTINHERITEDDIAGCOMMS() ) {
					NOTINHERITEDDIAGCOMM[] notinh = parentref.getNOTINHERITEDDIAGCOMMS().getNOTINHERITEDDIAGCOMMArray();
					for ( int n = 0; n < notinh.length; n++ ) {
						excludedDiagcomms.add(notinh[n].getDIAGCOMMSNREF().getSHORTNAME());
					}
				}
			}

			// Test / Cache exclusion of DIAGVARs
			HashSet excludedDiagvars = (HashSet)this.excludedDiagvars.get(parentref);
			if ( excludedDiagvars == null ) {
				excludedDiagvars = new HashSet();
				this.excludedDiagvars.put(parentref, excludedDiagvars);
				if ( parentref.isSetNOTINHERITEDVARIABLES() ) {
					NOTINHERITEDVARIABLE[] notinh = parentref.getNOTINHERITEDVARIABLES().getNOTINHERITEDVARIABLEArray();
					for ( int n = 0; n < notinh.length; n++ ) {
						excludedDiagvars.add(notinh[n].getDIAGVARIABLESNREF().getSHORTNAME());
					}
				}
			}

			// Distinct DIAGCOMMs
			if ( (isDiagcomm && excludedDiagcomms.contains(dcName))
				|| // Distinct DIAGVARs
				(!isDiagcomm && excludedDiagvars.contains(dcName)) ) {
				// Exclusion ok
				continue;
			}

			// Check if the parent is a DLR
			XmlObject target = storage.getElementByID(parentrefs[i]);
			// Only references that do not exclude the name get here; finding the name in that
			// parent's resolved hierarchy means the object is really inherited, so true is
			// returned.
			if ( (target != null) && (target instanceof DIAGLAYER) ) {
				DIAGLAYER parent = (DIAGLAYER)target;

				// Check inheritance hierarchy of parent
				XmlObject objInParent = (isDiagcomm)
					? (XmlObject)storage.getInheritanceResolver(parent).getDiagComm(dcName)
					: (XmlObject)storage.getInheritanceResolver(parent).getDiagVariable(dcName);

				if ( objInParent != null ) { // Detected restoration
					return true;
				}
			}
		}
		// False when every parent reference either excludes the name or leads to a layer that
		// lacks it, and when the layer has no parents.
		return false;
	}

	private PARENTREF[] getParentrefs(DIAGLAYER layer) {
		PARENTREF[] res;
		// Read the PARENT-REFs of the layer via an XmlCursor
		XmlCursor c = layer.newCursor();
		// Only the first PARENT-REFS child is read; a layer without one yields an empty array, so
		// the callers' loops run zero times.
		if ( c.toChild("PARENT-REFS") ) {
			PARENTREFS parentrefs = (PARENTREFS)c.getObject();
			res = parentrefs.getPARENTREFArray();
		} else {
			res = new PARENTREF[0];
		}
		// The cursor is disposed before returning to release its resources; the array taken from
		// the object remains in use.
		c.dispose();
		return res;
	}

	public String getShortDescription(int lang) {
		switch(lang) {
			case 1 :
				// lang 1 selects the German text; every other value falls through to the English
				// default.
				return "Es dürfen keine Elemente definiert werden, die den gleichen Shortname tragen wie "
				+ "ein Objekt gleichen Typs, das aber in einem Elternlayer von der Vererbung ausgeschlossen "
				+ "wurde.";
			default:
				return "It is prohibited to define elements with the same shortname like an object of the same "
				+ "type that has been excluded from inheritance by a parent layer.";
		}
	}

	public String getDescription(int lang) {
		switch(lang) {
			case 1 :
				return "DIAG-COMMs und DIAG-VARIABLEs können via NOT-INHERITED-DIAG-COMM bzw. "
				+ "NOT-INHERITED-VARIABLE von der Vererbung ausgeschlossen werden. Wird ein solches "
				+ "Element auf diese Weise in einem spezielleren Layer vollständig eliminert, so darf es "
				+ "nicht mehr redefiniert werden.";
			default:
				return "DIAG-COMMs and DIAG-VARIABLEs can be excluded from inheritance via "
				+ "NOT-INHERITED-DIAG-COMM or NOT-INHERITED-VARIABLE. If this is used to completly "
				+ "eliminate an element in a more specialized layer it must not be redefined.";
		}
	}

	public boolean init(File ruleDirectory) {
		// nothing to do
		return true;
	}

	public int getPrio() {
		// Fixed priority handed to the checking framework; getLevel's value is also sent with
		// every message.
		return 8;
	}

	public boolean getRTRelevance() {
		return false;
	}

	public int getLevel() {
		return 2;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		// Takes the text between the first and last space, e.g. "$Revision: 916 $" has spaces at
		// index 10 and 14, so substring(11, 14) gives "916".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
		String message = null;
		switch (code) {
		case ERROR_RESURRECTION:
			switch (lang) {
				default:
					// Only code 1 builds a text, with German for lang 1 and English otherwise; the
					// cast to DIAGVARIABLE relies on findResurrections passing only DIAG-COMMs or
					// DIAG-VARIABLEs.
					message = ((obj instanceof DIAGCOMM) ?
						"A DIAG-COMM with shortname " + ((DIAGCOMM)obj).getSHORTNAME() :
						"A DIAG-VARIABLE with shortname " + ((DIAGVARIABLE)obj).getSHORTNAME())
						+ " is being redefined although it has been excluded from inheritance by the "
						+ "layer where it is defined or by a parent layer.";
					break;
				case 1:
					message = ((obj instanceof DIAGCOMM) ?
						"Ein DIAG-COMM mit Shortname " + ((DIAGCOMM)obj).getSHORTNAME() :
						"Eine DIAG-VARIABLE mit Shortname " + ((DIAGVARIABLE)obj).getSHORTNAME())
						+ " wird redefiniert obwohl dieses Objekt im Layer wo es definiert ist oder in einem "
						+ "Elternlayer von der Vererbung ausgeschlossen wurde.";
					break;
			}
			break;
		}
		// The message id joins the rule prefix and the code, e.g. A135-1, and the redefining
		// object is attached to the message.
		mq.writeMessage(this.getClass().getName(),
				"A135-" + code, message, this.getLevel(),
				this.getRTRelevance(), obj );
	}
}
