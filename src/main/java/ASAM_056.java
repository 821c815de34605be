/*
 * Walks an ODX object tree token by token and reports an element whose SHORT-NAME text repeats
 * another element's in the same name pool while that pool is active. init fills two static tables:
 * NAMESPACES maps a type interface to its name pool, and BOUNDARYS maps a boundary interface to
 * the set of pool keys that an element of that type opens. During execute, entering a boundary
 * element activates its pools and empties them, leaving it deactivates them, and each element
 * whose type has an active pool is entered into that pool by SHORT-NAME. Links inside the listed
 * wrapper elements are resolved through the data storage, so the referenced element is checked in
 * place of the link. init must run before execute, and reset empties the pools, the active set and
 * the report memory between runs.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.namespace.QName;

import odx201.CASE;
import odx201.CHECKSUM;
import odx201.COMPANYDATA;
import odx201.COMPARAM;
import odx201.COMPARAMSPEC;
import odx201.DATABLOCK;
import odx201.DEFAULTCASE;
import odx201.DIAGCOMM;
import odx201.DIAGDATADICTIONARYSPEC;
import odx201.DIAGLAYER;
import odx201.DIAGVARIABLE;
import odx201.DOPBASE;
import odx201.DTC;
import odx201.DTCDOP;
import odx201.ECUGROUP;
import odx201.ECUMEM;
import odx201.ECUMEMCONNECTOR;
import odx201.EXPECTEDIDENT;
import odx201.FLASHCLASS;
import odx201.FLASHDATA;
import odx201.FUNCTCLASS;
import odx201.INFOCOMPONENT;
import odx201.INPUTPARAM;
import odx201.LOGICALLINK;
import odx201.MULTIPLEECUJOB;
import odx201.MUX;
import odx201.NEGOUTPUTPARAM;
import odx201.ODX;
import odx201.ODXCATEGORY;
import odx201.ODXLINK;
import odx201.OUTPUTPARAM;
import odx201.OWNIDENT;
import odx201.PARAM;
import odx201.PHYSICALDIMENSION;
import odx201.PHYSICALVEHICLELINK;
import odx201.PHYSMEM;
import odx201.PHYSSEGMENT;
import odx201.PROJECTIDENT;
import odx201.RELATEDDOC;
import odx201.REQUEST;
import odx201.RESPONSE;
import odx201.SDGCAPTION;
import odx201.SDGS;
import odx201.SEGMENT;
import odx201.SESSION;
import odx201.SESSIONDESC;
import odx201.SINGLEECUJOB;
import odx201.STRUCTURE;
import odx201.TABLE;
import odx201.TABLEROW;
import odx201.TEAMMEMBER;
import odx201.UNIT;
import odx201.UNITGROUP;
import odx201.UNITSPEC;
import odx201.VARIABLEGROUP;
import odx201.VEHICLECONNECTOR;
import odx201.VEHICLECONNECTORPIN;
import odx201.VEHICLEINFORMATION;
import odx201.VEHICLEINFOSPEC;
import odx201.XDOC;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * The active pools and the reported set live in each instance, while the pool and boundary tables
 * are static and so are shared by every instance of this class.
 */
public class ASAM_056 extends AbstractRule {
	
	/**
	 * Error ID handed to report; it also forms the message ID, so this value gives "A056-1".
	 */
	private static final int ERROR_DUPLICATE=0x0001;

	/**
	 * Keyed by a generated interface Class; each value is a HashMap from SHORT-NAME text to the
	 * last element entered under that name. Several keys can share one map, which makes their
	 * elements compete for the same names.
	 */
	private static final HashMap NAMESPACES = new HashMap();
	/**
	 * Keyed by a boundary interface Class; each value is a HashSet of NAMESPACES keys that become
	 * active when an element of that type is entered.
	 */
	private static final HashMap BOUNDARYS = new HashMap();
	/**
	 * Built without a namespace URI, so the child lookup in execute matches only an unqualified
	 * SHORT-NAME element.
	 */
	private static final QName QNAME_SHORTNAME = new QName("SHORT-NAME");
	
//	Aktive Namespaces (Key: Klasse des Namespace) mit ihrer Tabelle SHORT-NAME -> Element
	private HashMap activeNamespaces = new HashMap();
	
//	Bereits gemeldete Elemente, damit jedes nur einmal gemeldet wird
	private HashSet reported = new HashSet();
	
	/**
	 * Each row pairs a wrapper element name with the link element name expected directly inside
	 * it; both names must match for the link to be resolved.
	 */
	private static final QName[][] QNAME_PROXYWRAPPERS = new QName[][] {
		{new QName("DIAG-COMMS"), new QName("DIAG-COMM-REF")},
		{new QName("DTCS"), new QName("DTC-REF")},
		{new QName("DIAG-VARIABLES"), new QName("DIAG-VARIABLE-REF")},
		{new QName("TABLE"), new QName("TABLE-ROW-REF")}
	};	
	/**
	 * Holds the last SHORT-NAME read in execute; report builds its message from this field, so it
	 * must be set before report is called.
	 */
	private String shortname;

	/**
	 * Uses one cursor from the tree root over every token: start tokens may open boundaries and
	 * enter pools, end tokens close boundaries. Each call works on the pool state left by earlier
	 * calls unless reset runs in between.
	 */
	public void execute(ODX objectTree, IF_OdxDataStorage storage, IF_MessageQueue queue, int language) {
		XmlCursor cursor = objectTree.newCursor();
		// A do-while, so the root's start token is handled before the first advance; the loop
		// stops once toNextToken finds no further token.
		do {
			if (cursor.isStart()) {
				XmlObject curElement = cursor.getObject();
				XmlObject element;
				HashMap snpool;
				
				// Only a link element can stand for a proxied element; its own name and its
				// parent's name are needed to tell whether it sits in a wrapper.
				if (curElement instanceof ODXLINK) {
					QName elementName = cursor.getName();
					// push and pop bring the cursor back to the link, so the walk goes on from the
					// link and not from its parent.
					cursor.push();
					cursor.toParent();
					QName parentName = cursor.getName();
					cursor.pop();
					
// Referenz innerhalb eines Proxy-Wrappers: das referenzierte Element prüfen
					for (int i=0; i<QNAME_PROXYWRAPPERS.length; i++) {
						if (parentName.equals(QNAME_PROXYWRAPPERS[i][0]) && elementName.equals(QNAME_PROXYWRAPPERS[i][1])) {
							// The storage resolves the link to its target; if it returns null, the
							// link itself stays the checked element.
							element = storage.getElementByID(curElement);
							if (element != null) {
								curElement = element;
							}
							// No two rows hold the same name pair, so the search ends at the first
							// hit.
							break;
						}
					}
				}

		        // Run-time class of the element, which may be the resolved target; both lookups
		        // below use the interfaces this class and its superclasses declare directly.
		        Class c = curElement.getClass();
		        
// Beim Betreten einer Grenze werden deren Namespaces aktiviert und geleert
		        HashSet snpoolSet = getNamespacesForBoundary(c);
		        // Entering a boundary activates each of its pools and empties it. For a MUX, the
		        // one map shared by CASE and DEFAULTCASE is put under both keys and cleared, so
		        // names from an earlier MUX cannot clash with this one.
		        if (snpoolSet != null) {
		        	Object key;
		        	for (Iterator it = snpoolSet.iterator(); it.hasNext(); ) {
		        		key = it.next();
		        		snpool = (HashMap)NAMESPACES.get(key);
		        		activeNamespaces.put(key, snpool);
		        		// The ODX root activates its pools without clearing them, so the names
		        		// gathered there last until reset.
		        		if (!(curElement instanceof ODX))
		        			snpool.clear();
		        	}
		        }
		        
		        // An element is checked only if its type has a pool and that pool was activated by
		        // an enclosing boundary; an element outside every such boundary is skipped.
		        Object key;
//				Gehört das Element zu einem aktiven Namespace?
				if ((key = getKeyForNamespace(c)) != null && activeNamespaces.containsKey(key)) {
					// This is the same map object held in activeNamespaces, since activation
					// stores the reference taken from NAMESPACES.
					snpool = (HashMap)NAMESPACES.get(key);
					
// Extrahiere den SHORT-NAME				
					XmlCursor snCursor = curElement.newCursor();
					// A separate cursor reads the first SHORT-NAME child and is disposed right
					// after, so the main walk keeps its position.
					snCursor.toChild(QNAME_SHORTNAME);
		        	shortname = snCursor.getTextValue();
		        	snCursor.dispose();
		        	
// Hänge Element in Pool ('put(shortname, curElement)')	        		
		        	XmlObject e = (XmlObject)snpool.put(shortname, curElement);
		        	// put returns the element stored before under this name, so a non-null result
		        	// means a second element with that name in the active pool, e.g. two
		        	// DIAG-COMMs named alike in one diagnostic layer. The new element replaces the
		        	// old one in the map.
		        	if (e != null && ! reported.contains(curElement)) {
// Wirf Fehler, wenn Element schon vorhanden		        		
		        		// The resolved element is recorded, so an element reached through several
		        		// links is reported once; the message names the link.
		        		reported.add(curElement);
		        		curElement = cursor.getObject();
		        		report(ERROR_DUPLICATE, language, curElement, queue);
		        	}
	            }				
			} else {
				// Only end tokens matter in this branch; text and other non-start tokens are
				// passed over.
				if (cursor.isEnd()) {
			        // Steps from the end token to its parent, reads that object as the element
			        // being left, then returns to the end token.
			        cursor.push();
			        cursor.toParent(); 
			        XmlObject curElement = cursor.getObject();
			        cursor.pop();
			        
// Beim Verlassen einer Grenze werden deren Namespaces deaktiviert
			        if (!(curElement instanceof ODX)) {
			        	// The root is excluded, so its pools stay active for the whole walk.
			        	Class c = curElement.getClass();
			        	HashSet snpoolSet = getNamespacesForBoundary(c);
	
			        	if (snpoolSet != null) {
			        		Object key;
				        	for (Iterator it = snpoolSet.iterator(); it.hasNext(); ) {
				        		key = it.next();
				        		// Deactivation removes only the key and keeps the map's contents;
				        		// they are emptied when a boundary activates the pool again, or on
				        		// reset.
				        		activeNamespaces.remove(key);
				        	}
			        	}
			        }
				}
			}
		} while(!cursor.toNextToken().isNone());

		cursor.dispose();
	}

	/**
	 * Empties every pool; a map shared by several keys is simply cleared more than once. Also
	 * forgets the active pools and the reported elements, and init calls it as its last step.
	 */
	public void reset() {
    	for (Iterator it = NAMESPACES.values().iterator(); it.hasNext(); ) {
    		((HashMap)it.next()).clear();
    	}
    	activeNamespaces.clear();
    	reported.clear();
	}

	/**
	 * Language 1 selects the German text; any other value falls back to English.
	 */
	public String getShortDescription(int language) {
		switch(language) {
		case 1:
			return "SHORT-NAMEs müssen innerhalb der für sie spezifizierten Grenzen eindeutig sein.";
		default:
			return "SHORT-NAMEs must be unique within their specified NAMESPACES.";
		}
	}

	/**
	 * Uses the same language choice as getShortDescription, adding that elements imported by link
	 * inside a proxy wrapper are checked too.
	 */
	public String getDescription(int language) {
		switch(language) {
		case 1:
			return "SHORT-NAMEs müssen innerhalb der für sie spezifizierten Grenzen eindeutig sein. Diese Regel gilt auch für Elemente, die innerhalb eines Proxy-Wrappers per ODXLINK importiert wurden. Proxy-Wrapper sind: DIAG-COMM-PROXY, DTC-PROXY, ENV-DATA-PROXY, DIAG-VARIABLE-PROXY und TABLE-ROW.";
		default:
			return "SHORT-NAMEs must be unique within their specified NAMESPACES. This rule also applies for elements that are imported via ODXLINK in a proxy wrapper. Proxy wrappers are: DIAG-COMM-PROXY, DTC-PROXY, ENV-DATA-PROXY, DIAG-VARIABLE-PROXY and TABLE-ROW.";
		}
	}

	/**
	 * Fills the static tables on every call; put replaces existing entries, so repeated calls
	 * rebuild the same content. Always returns true.
	 */
	public boolean init(File ruleDirectory) {
		HashSet snpoolSet;

		// Each entry gives that type its own empty pool.
		NAMESPACES.put(DOPBASE.class, new HashMap());
	
		NAMESPACES.put(CASE.class, new HashMap());
		// DEFAULTCASE gets CASE's map object, not a new one, so CASE must be put first; in the
		// reverse order get would return null and DEFAULTCASE would have no pool.
		NAMESPACES.put(DEFAULTCASE.class, NAMESPACES.get(CASE.class));

		NAMESPACES.put(CHECKSUM.class, new HashMap());
		
		NAMESPACES.put(COMPANYDATA.class, new HashMap());
		NAMESPACES.put(COMPARAM.class, new HashMap());
		NAMESPACES.put(DATABLOCK.class, new HashMap());
		NAMESPACES.put(DIAGCOMM.class, new HashMap());
		NAMESPACES.put(DIAGLAYER.class, new HashMap());
		NAMESPACES.put(DIAGVARIABLE.class, new HashMap());
		NAMESPACES.put(DTC.class, new HashMap());
		
		NAMESPACES.put(ECUGROUP.class, new HashMap());
		NAMESPACES.put(ECUMEMCONNECTOR.class, new HashMap());
		NAMESPACES.put(ECUMEM.class, new HashMap());
		NAMESPACES.put(EXPECTEDIDENT.class, new HashMap());

		NAMESPACES.put(FLASHCLASS.class, new HashMap());
		NAMESPACES.put(FLASHDATA.class, new HashMap());
		NAMESPACES.put(FUNCTCLASS.class, new HashMap());
		
		NAMESPACES.put(INFOCOMPONENT.class, new HashMap());
		NAMESPACES.put(LOGICALLINK.class, new HashMap());
		NAMESPACES.put(MULTIPLEECUJOB.class, new HashMap());
		NAMESPACES.put(ODXCATEGORY.class, new HashMap());
		NAMESPACES.put(OWNIDENT.class, new HashMap());
		NAMESPACES.put(PARAM.class, new HashMap());
		// The three parameter kinds share PARAM's map, so an input parameter and an output
		// parameter with the same SHORT-NAME clash while that pool is active.
		NAMESPACES.put(INPUTPARAM.class, NAMESPACES.get(PARAM.class));
		NAMESPACES.put(OUTPUTPARAM.class, NAMESPACES.get(PARAM.class));
		NAMESPACES.put(NEGOUTPUTPARAM.class, NAMESPACES.get(PARAM.class));

		NAMESPACES.put(PHYSICALDIMENSION.class, new HashMap());
		NAMESPACES.put(PHYSICALVEHICLELINK.class, new HashMap());
		NAMESPACES.put(PHYSMEM.class, new HashMap());
		NAMESPACES.put(PHYSSEGMENT.class, new HashMap());
		NAMESPACES.put(PROJECTIDENT.class, new HashMap());
		
		NAMESPACES.put(REQUEST.class, new HashMap());
		NAMESPACES.put(RESPONSE.class, new HashMap());
		
		NAMESPACES.put(SDGCAPTION.class, new HashMap());
		NAMESPACES.put(SEGMENT.class, new HashMap());
		NAMESPACES.put(SESSION.class, new HashMap());
		NAMESPACES.put(SESSIONDESC.class, new HashMap());
		
		NAMESPACES.put(TABLE.class, new HashMap());
		NAMESPACES.put(TABLEROW.class, new HashMap());
		NAMESPACES.put(TEAMMEMBER.class, new HashMap());
		NAMESPACES.put(UNITGROUP.class, new HashMap());
		NAMESPACES.put(UNIT.class, new HashMap());
		NAMESPACES.put(VARIABLEGROUP.class, new HashMap());

		NAMESPACES.put(VEHICLECONNECTOR.class, new HashMap());
		NAMESPACES.put(VEHICLECONNECTORPIN.class, new HashMap());
		NAMESPACES.put(VEHICLEINFORMATION.class, new HashMap());
		NAMESPACES.put(XDOC.class, new HashMap());
		
		// From here on, each boundary interface is mapped to the set of pool keys it opens.
		snpoolSet = new HashSet();
		snpoolSet.add(DOPBASE.class);
		snpoolSet.add(TABLE.class);
		BOUNDARYS.put(DIAGDATADICTIONARYSPEC.class, snpoolSet);

		snpoolSet = new HashSet();
		snpoolSet.add(CASE.class);
		snpoolSet.add(DEFAULTCASE.class);
		BOUNDARYS.put(MUX.class, snpoolSet);

		snpoolSet = new HashSet();
		snpoolSet.add(CHECKSUM.class);
		snpoolSet.add(EXPECTEDIDENT.class);
		BOUNDARYS.put(SESSION.class, snpoolSet);
				
		snpoolSet = new HashSet();
		snpoolSet.add(COMPANYDATA.class);
		snpoolSet.add(DIAGCOMM.class);
		snpoolSet.add(DIAGVARIABLE.class);
		snpoolSet.add(FUNCTCLASS.class);
		snpoolSet.add(REQUEST.class);
		snpoolSet.add(RESPONSE.class);
		snpoolSet.add(VARIABLEGROUP.class);
		// DIAGLAYER is both a boundary that opens these seven pools and a pooled type under the
		// ODX root below. On entry its pools are opened first, then its own SHORT-NAME is checked
		// against other layers.
		BOUNDARYS.put(DIAGLAYER.class, snpoolSet);

		snpoolSet = new HashSet();
		snpoolSet.add(COMPARAM.class);
		snpoolSet.add(DOPBASE.class);
		BOUNDARYS.put(COMPARAMSPEC.class, snpoolSet);
						
		snpoolSet = new HashSet();
		snpoolSet.add(DATABLOCK.class);
		snpoolSet.add(FLASHDATA.class);
		snpoolSet.add(SESSION.class);
		snpoolSet.add(PHYSMEM.class);
		snpoolSet.add(PROJECTIDENT.class);
		BOUNDARYS.put(ECUMEM.class, snpoolSet);
								
		snpoolSet = new HashSet();
		snpoolSet.add(DIAGLAYER.class);
		snpoolSet.add(ECUMEMCONNECTOR.class);
		snpoolSet.add(ECUMEM.class);
		snpoolSet.add(MULTIPLEECUJOB.class);
		snpoolSet.add(ODXCATEGORY.class);
		// The ODX root opens these five pools; execute neither clears nor closes them for the
		// root, so they collect entries across the whole walk.
		BOUNDARYS.put(ODX.class, snpoolSet);
										
		snpoolSet = new HashSet();
		snpoolSet.add(DTC.class);
		BOUNDARYS.put(DTCDOP.class, snpoolSet);
												
		snpoolSet = new HashSet();
		snpoolSet.add(ECUGROUP.class);
		snpoolSet.add(INFOCOMPONENT.class);
		snpoolSet.add(LOGICALLINK.class);
		snpoolSet.add(PHYSICALVEHICLELINK.class);
		snpoolSet.add(VEHICLECONNECTOR.class);
		snpoolSet.add(VEHICLEINFORMATION.class);
		BOUNDARYS.put(VEHICLEINFOSPEC.class, snpoolSet);
																
		snpoolSet = new HashSet();
		snpoolSet.add(FLASHCLASS.class);
		snpoolSet.add(SESSIONDESC.class);
		BOUNDARYS.put(ECUMEMCONNECTOR.class, snpoolSet);
																		
		snpoolSet = new HashSet();
		snpoolSet.add(OWNIDENT.class);
		snpoolSet.add(SEGMENT.class);
		BOUNDARYS.put(DATABLOCK.class, snpoolSet);
																			
		snpoolSet = new HashSet();
		snpoolSet.add(PARAM.class);
		snpoolSet.add(INPUTPARAM.class);
		snpoolSet.add(OUTPUTPARAM.class);
		snpoolSet.add(NEGOUTPUTPARAM.class);
		// One set instance is registered for all five boundary types that hold parameters, so
		// entering any of them opens and empties the PARAM pool under the keys of PARAM and of
		// the three job parameter kinds; adding to this set would change all five.
		BOUNDARYS.put(STRUCTURE.class, snpoolSet);
		BOUNDARYS.put(REQUEST.class, snpoolSet);
		BOUNDARYS.put(RESPONSE.class, snpoolSet);
		BOUNDARYS.put(SINGLEECUJOB.class, snpoolSet);
		BOUNDARYS.put(MULTIPLEECUJOB.class, snpoolSet);
				
		snpoolSet = new HashSet();
		snpoolSet.add(PHYSICALDIMENSION.class);
		snpoolSet.add(UNITGROUP.class);
		snpoolSet.add(UNIT.class);
		BOUNDARYS.put(UNITSPEC.class, snpoolSet);
																																				
		snpoolSet = new HashSet();
		snpoolSet.add(PHYSSEGMENT.class);
		BOUNDARYS.put(PHYSMEM.class, snpoolSet);
																					
		snpoolSet = new HashSet();
		snpoolSet.add(SDGCAPTION.class);
		BOUNDARYS.put(SDGS.class, snpoolSet);
																							
		snpoolSet = new HashSet();
		snpoolSet.add(TABLEROW.class);
		BOUNDARYS.put(TABLE.class, snpoolSet);
																							
		snpoolSet = new HashSet();
		snpoolSet.add(TEAMMEMBER.class);
		BOUNDARYS.put(COMPANYDATA.class, snpoolSet);
																										
		snpoolSet = new HashSet();
		snpoolSet.add(VEHICLECONNECTORPIN.class);
		BOUNDARYS.put(VEHICLECONNECTOR.class, snpoolSet);
																																				
		snpoolSet = new HashSet();
		snpoolSet.add(XDOC.class);
		BOUNDARYS.put(RELATEDDOC.class, snpoolSet);
		
		// Ensures the pools start empty and nothing is active or reported before the first
		// execute.
		reset();
		return true;		
	}

	public int getPrio() {
		return 8;
	}

	public boolean getRTRelevance() {
		return true;
	}

	/**
	 * Passed along with every message that report writes.
	 */
	public int getLevel() {
		return 2;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 928 $";
		// Takes the text between the first and last space: for "$Revision: 928 $" the first space
		// follows "Revision:", the last precedes the closing "$", leaving "928".
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}
	
	/**
	 * Sends one message to the queue, tagged with this class's name, the ID "A056-" plus errorID,
	 * the level, the run-time flag and the source element.
	 */
	private void report(int errorID, int language, XmlObject sourceElement, IF_MessageQueue queue){
		String message = null;
		
		switch (errorID) {
		case ERROR_DUPLICATE:
			switch(language) {
			case 1:
				message = "Der SHORT-NAME \"" + shortname + "\" ist nicht eindeutig.";
				break;
			default:
				message = "The SHORT-NAME \"" + shortname + "\" is not unique.";
				break;
			}
			
			break;
		}
		
		queue.writeMessage(getClass().getName(),"A056-" + errorID, message, getLevel(), getRTRelevance(),sourceElement);
	}
	
//  Sucht entlang der Klassenhierarchie das erste Interface, das einen Namespace hat
    private Object getKeyForNamespace(Class c) {
    	// Looks only at interfaces each class declares itself, from the run-time class up through
    	// its superclasses, and returns the first one that has a pool; interfaces that those
    	// interfaces extend are not examined.
    	while (c != null) {
	    	Class[] interfaces = c.getInterfaces();
	    	for (int i = 0; i < interfaces.length; i++) {
	    		if (NAMESPACES.get(interfaces[i]) != null) {
	    			return interfaces[i];
	    		}
	    	}
	    	c = c.getSuperclass(); 
	    }	
    	return null;
    }	

//  Sammelt die Namespaces aller Grenzen, die die Klasse über ihre Interfaces darstellt
    private HashSet getNamespacesForBoundary(Class c) {
	    // Unlike getKeyForNamespace, this merges the sets of every matching interface, so a type
	    // that counts as several boundaries opens all their pools.
	    HashSet res = new HashSet();
	    HashSet set = null;
		    
	    while (c != null) {
	    	Class[] interfaces = c.getInterfaces();
	    	for (int i = 0; i < interfaces.length; i++) {
	    		if ((set = (HashSet)BOUNDARYS.get(interfaces[i])) != null) {
	    			res.addAll(set);
	    		}
	    	}
	    	c = c.getSuperclass(); 
	    }
	    // Returning null instead of an empty set lets callers skip non-boundary elements with a
	    // single test.
	    if (res.size() > 0) {
	    	return res;
	    } else {
	    	return null;
	    }
	}

}
