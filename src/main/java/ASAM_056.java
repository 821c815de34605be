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

import odx201.ODX;
import odx201.ODXLINK;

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
	 * Caches of the generated classes, each loaded on first use by the null-check pattern in init
	 * and then reused.
	 */
	static Class dopbaseClass, caseClass, defaultCaseClass, checksumClass, companyDataClass, comparamClass, datablockClass, diagCommClass, diagLayerClass, diagVariableClass, dtcClass, ecuGroupClass, ecuMemConnectorClass, ecuMemClass, expectedIdentClass, flashClassClass, flashDataClass, functClassClass, infoComponentClass, logicalLinkClass, multipleEcuJobClass, odxCategoryClass, ownIdentClass;
	static Class paramClass, inputParamClass, outputParamClass, negOutputParamClass, physicalDimensionClass, physicalVehicleLinkClass, physMemClass, physSegmentClass, projectIdentClass, requestClass, responseClass, sdgCaptionClass, segmentClass, sessionClass, sessionDescClass, tableClass, tableRowClass, teamMemberClass, unitGroupClass, unitClass, variableGroupClass;
	static Class vehicleConnectorClass, vehicleConnectorPinClass, vehicleInformationClass, xdocClass, diagDataDictionarySpecClass, muxClass, comparamSpecClass, odxClass, dtcDopClass, vehicleInfoSpecClass, structureClass, singleEcuJobClass, unitSpecClass, sdgsClass, relatedDocClass;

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
	 * rebuild the same content. Returns true unless a class cannot be loaded, in which case
	 * classForName throws.
	 */
	public boolean init(File ruleDirectory) {
		HashSet snpoolSet;

		// Each entry takes the cached Class if set, else loads and caches it, and gives that type
		// its own empty pool.
		NAMESPACES.put(dopbaseClass==null?dopbaseClass = classForName("odx201.DOPBASE"):dopbaseClass, new HashMap());
	
		NAMESPACES.put(caseClass==null?caseClass = classForName("odx201.CASE"):caseClass, new HashMap());
		// DEFAULTCASE gets CASE's map object, not a new one, so CASE must be put first; in the
		// reverse order get would return null and DEFAULTCASE would have no pool.
		NAMESPACES.put(defaultCaseClass==null?defaultCaseClass = classForName("odx201.DEFAULTCASE"):defaultCaseClass, NAMESPACES.get(caseClass==null?caseClass = classForName("odx201.CASE"):caseClass));

		NAMESPACES.put(checksumClass==null?checksumClass = classForName("odx201.CHECKSUM"):checksumClass, new HashMap());
		
		NAMESPACES.put(companyDataClass==null?companyDataClass = classForName("odx201.COMPANYDATA"):companyDataClass, new HashMap());
		NAMESPACES.put(comparamClass==null?comparamClass = classForName("odx201.COMPARAM"):comparamClass, new HashMap());
		NAMESPACES.put(datablockClass==null?datablockClass = classForName("odx201.DATABLOCK"):datablockClass, new HashMap());
		NAMESPACES.put(diagCommClass==null?diagCommClass = classForName("odx201.DIAGCOMM"):diagCommClass, new HashMap());
		NAMESPACES.put(diagLayerClass==null?diagLayerClass = classForName("odx201.DIAGLAYER"):diagLayerClass, new HashMap());
		NAMESPACES.put(diagVariableClass==null?diagVariableClass = classForName("odx201.DIAGVARIABLE"):diagVariableClass, new HashMap());
		NAMESPACES.put(dtcClass==null?dtcClass = classForName("odx201.DTC"):dtcClass, new HashMap());
		
		NAMESPACES.put(ecuGroupClass==null?ecuGroupClass = classForName("odx201.ECUGROUP"):ecuGroupClass, new HashMap());
		NAMESPACES.put(ecuMemConnectorClass==null?ecuMemConnectorClass = classForName("odx201.ECUMEMCONNECTOR"):ecuMemConnectorClass, new HashMap());
		NAMESPACES.put(ecuMemClass==null?ecuMemClass = classForName("odx201.ECUMEM"):ecuMemClass, new HashMap());
		NAMESPACES.put(expectedIdentClass==null?expectedIdentClass = classForName("odx201.EXPECTEDIDENT"):expectedIdentClass, new HashMap());

		NAMESPACES.put(flashClassClass==null?flashClassClass = classForName("odx201.FLASHCLASS"):flashClassClass, new HashMap());
		NAMESPACES.put(flashDataClass==null?flashDataClass = classForName("odx201.FLASHDATA"):flashDataClass, new HashMap());
		NAMESPACES.put(functClassClass==null?functClassClass = classForName("odx201.FUNCTCLASS"):functClassClass, new HashMap());
		
		NAMESPACES.put(infoComponentClass==null?infoComponentClass = classForName("odx201.INFOCOMPONENT"):infoComponentClass, new HashMap());
		NAMESPACES.put(logicalLinkClass==null?logicalLinkClass = classForName("odx201.LOGICALLINK"):logicalLinkClass, new HashMap());
		NAMESPACES.put(multipleEcuJobClass==null?multipleEcuJobClass = classForName("odx201.MULTIPLEECUJOB"):multipleEcuJobClass, new HashMap());
		NAMESPACES.put(odxCategoryClass==null?odxCategoryClass = classForName("odx201.ODXCATEGORY"):odxCategoryClass, new HashMap());
		NAMESPACES.put(ownIdentClass==null?ownIdentClass = classForName("odx201.OWNIDENT"):ownIdentClass, new HashMap());
		NAMESPACES.put(paramClass==null?paramClass = classForName("odx201.PARAM"):paramClass, new HashMap());
		// The three parameter kinds share PARAM's map, so an input parameter and an output
		// parameter with the same SHORT-NAME clash while that pool is active.
		NAMESPACES.put(inputParamClass==null?inputParamClass = classForName("odx201.INPUTPARAM"):inputParamClass, NAMESPACES.get(paramClass==null?paramClass = classForName("odx201.PARAM"):paramClass));
		NAMESPACES.put(outputParamClass==null?outputParamClass = classForName("odx201.OUTPUTPARAM"):outputParamClass, NAMESPACES.get(paramClass==null?paramClass = classForName("odx201.PARAM"):paramClass));
		NAMESPACES.put(negOutputParamClass==null?negOutputParamClass = classForName("odx201.NEGOUTPUTPARAM"):negOutputParamClass, NAMESPACES.get(paramClass==null?paramClass = classForName("odx201.PARAM"):paramClass));

		NAMESPACES.put(physicalDimensionClass==null?physicalDimensionClass = classForName("odx201.PHYSICALDIMENSION"):physicalDimensionClass, new HashMap());
		NAMESPACES.put(physicalVehicleLinkClass==null?physicalVehicleLinkClass = classForName("odx201.PHYSICALVEHICLELINK"):physicalVehicleLinkClass, new HashMap());
		NAMESPACES.put(physMemClass==null?physMemClass = classForName("odx201.PHYSMEM"):physMemClass, new HashMap());
		NAMESPACES.put(physSegmentClass==null?physSegmentClass = classForName("odx201.PHYSSEGMENT"):physSegmentClass, new HashMap());
		NAMESPACES.put(projectIdentClass==null?projectIdentClass = classForName("odx201.PROJECTIDENT"):projectIdentClass, new HashMap());
		
		NAMESPACES.put(requestClass==null?requestClass = classForName("odx201.REQUEST"):requestClass, new HashMap());
		NAMESPACES.put(responseClass==null?responseClass = classForName("odx201.RESPONSE"):responseClass, new HashMap());
		
		NAMESPACES.put(sdgCaptionClass==null?sdgCaptionClass = classForName("odx201.SDGCAPTION"):sdgCaptionClass, new HashMap());
		NAMESPACES.put(segmentClass==null?segmentClass = classForName("odx201.SEGMENT"):segmentClass, new HashMap());
		NAMESPACES.put(sessionClass==null?sessionClass = classForName("odx201.SESSION"):sessionClass, new HashMap());
		NAMESPACES.put(sessionDescClass==null?sessionDescClass = classForName("odx201.SESSIONDESC"):sessionDescClass, new HashMap());
		
		NAMESPACES.put(tableClass==null?tableClass = classForName("odx201.TABLE"):tableClass, new HashMap());
		NAMESPACES.put(tableRowClass==null?tableRowClass = classForName("odx201.TABLEROW"):tableRowClass, new HashMap());
		NAMESPACES.put(teamMemberClass==null?teamMemberClass = classForName("odx201.TEAMMEMBER"):teamMemberClass, new HashMap());
		NAMESPACES.put(unitGroupClass==null?unitGroupClass = classForName("odx201.UNITGROUP"):unitGroupClass, new HashMap());
		NAMESPACES.put(unitClass==null?unitClass = classForName("odx201.UNIT"):unitClass, new HashMap());
		NAMESPACES.put(variableGroupClass==null?variableGroupClass = classForName("odx201.VARIABLEGROUP"):variableGroupClass, new HashMap());

		NAMESPACES.put(vehicleConnectorClass==null?vehicleConnectorClass = classForName("odx201.VEHICLECONNECTOR"):vehicleConnectorClass, new HashMap());
		NAMESPACES.put(vehicleConnectorPinClass==null?vehicleConnectorPinClass = classForName("odx201.VEHICLECONNECTORPIN"):vehicleConnectorPinClass, new HashMap());
		NAMESPACES.put(vehicleInformationClass==null?vehicleInformationClass = classForName("odx201.VEHICLEINFORMATION"):vehicleInformationClass, new HashMap());
		NAMESPACES.put(xdocClass==null?xdocClass = classForName("odx201.XDOC"):xdocClass, new HashMap());
		
		// From here on, each boundary interface is mapped to the set of pool keys it opens.
		snpoolSet = new HashSet();
		snpoolSet.add(dopbaseClass==null?dopbaseClass = classForName("odx201.DOPBASE"):dopbaseClass);
		snpoolSet.add(tableClass==null?tableClass = classForName("odx201.TABLE"):tableClass);
		BOUNDARYS.put(diagDataDictionarySpecClass==null?diagDataDictionarySpecClass = classForName("odx201.DIAGDATADICTIONARYSPEC"):diagDataDictionarySpecClass, snpoolSet);

		snpoolSet = new HashSet();
		snpoolSet.add(caseClass==null?caseClass = classForName("odx201.CASE"):caseClass);
		snpoolSet.add(defaultCaseClass==null?defaultCaseClass = classForName("odx201.DEFAULTCASE"):defaultCaseClass);
		BOUNDARYS.put(muxClass==null?muxClass = classForName("odx201.MUX"):muxClass, snpoolSet);

		snpoolSet = new HashSet();
		snpoolSet.add(checksumClass==null?checksumClass = classForName("odx201.CHECKSUM"):checksumClass);
		snpoolSet.add(expectedIdentClass==null?expectedIdentClass = classForName("odx201.EXPECTEDIDENT"):expectedIdentClass);
		BOUNDARYS.put(sessionClass==null?sessionClass = classForName("odx201.SESSION"):sessionClass, snpoolSet);
				
		snpoolSet = new HashSet();
		snpoolSet.add(companyDataClass==null?companyDataClass = classForName("odx201.COMPANYDATA"):companyDataClass);
		snpoolSet.add(diagCommClass==null?diagCommClass = classForName("odx201.DIAGCOMM"):diagCommClass);
		snpoolSet.add(diagVariableClass==null?diagVariableClass = classForName("odx201.DIAGVARIABLE"):diagVariableClass);
		snpoolSet.add(functClassClass==null?functClassClass = classForName("odx201.FUNCTCLASS"):functClassClass);
		snpoolSet.add(requestClass==null?requestClass = classForName("odx201.REQUEST"):requestClass);
		snpoolSet.add(responseClass==null?responseClass = classForName("odx201.RESPONSE"):responseClass);
		snpoolSet.add(variableGroupClass==null?variableGroupClass = classForName("odx201.VARIABLEGROUP"):variableGroupClass);
		// DIAGLAYER is both a boundary that opens these seven pools and a pooled type under the
		// ODX root below. On entry its pools are opened first, then its own SHORT-NAME is checked
		// against other layers.
		BOUNDARYS.put(diagLayerClass==null?diagLayerClass = classForName("odx201.DIAGLAYER"):diagLayerClass, snpoolSet);

		snpoolSet = new HashSet();
		snpoolSet.add(comparamClass==null?comparamClass = classForName("odx201.COMPARAM"):comparamClass);
		snpoolSet.add(dopbaseClass==null?dopbaseClass = classForName("odx201.DOPBASE"):dopbaseClass);
		BOUNDARYS.put(comparamSpecClass==null?comparamSpecClass = classForName("odx201.COMPARAMSPEC"):comparamSpecClass, snpoolSet);
						
		snpoolSet = new HashSet();
		snpoolSet.add(datablockClass==null?datablockClass = classForName("odx201.DATABLOCK"):datablockClass);
		snpoolSet.add(flashDataClass==null?flashDataClass = classForName("odx201.FLASHDATA"):flashDataClass);
		snpoolSet.add(sessionClass==null?sessionClass = classForName("odx201.SESSION"):sessionClass);
		snpoolSet.add(physMemClass==null?physMemClass = classForName("odx201.PHYSMEM"):physMemClass);
		snpoolSet.add(projectIdentClass==null?projectIdentClass = classForName("odx201.PROJECTIDENT"):projectIdentClass);
		BOUNDARYS.put(ecuMemClass==null?ecuMemClass = classForName("odx201.ECUMEM"):ecuMemClass, snpoolSet);
								
		snpoolSet = new HashSet();
		snpoolSet.add(diagLayerClass==null?diagLayerClass = classForName("odx201.DIAGLAYER"):diagLayerClass);
		snpoolSet.add(ecuMemConnectorClass==null?ecuMemConnectorClass = classForName("odx201.ECUMEMCONNECTOR"):ecuMemConnectorClass);
		snpoolSet.add(ecuMemClass==null?ecuMemClass = classForName("odx201.ECUMEM"):ecuMemClass);
		snpoolSet.add(multipleEcuJobClass==null?multipleEcuJobClass = classForName("odx201.MULTIPLEECUJOB"):multipleEcuJobClass);
		snpoolSet.add(odxCategoryClass==null?odxCategoryClass = classForName("odx201.ODXCATEGORY"):odxCategoryClass);
		// The ODX root opens these five pools; execute neither clears nor closes them for the
		// root, so they collect entries across the whole walk.
		BOUNDARYS.put(odxClass==null?odxClass = classForName("odx201.ODX"):odxClass, snpoolSet);
										
		snpoolSet = new HashSet();
		snpoolSet.add(dtcClass==null?dtcClass = classForName("odx201.DTC"):dtcClass);
		BOUNDARYS.put(dtcDopClass==null?dtcDopClass = classForName("odx201.DTCDOP"):dtcDopClass, snpoolSet);
												
		snpoolSet = new HashSet();
		snpoolSet.add(ecuGroupClass==null?ecuGroupClass = classForName("odx201.ECUGROUP"):ecuGroupClass);
		snpoolSet.add(infoComponentClass==null?infoComponentClass = classForName("odx201.INFOCOMPONENT"):infoComponentClass);
		snpoolSet.add(logicalLinkClass==null?logicalLinkClass = classForName("odx201.LOGICALLINK"):logicalLinkClass);
		snpoolSet.add(physicalVehicleLinkClass==null?physicalVehicleLinkClass = classForName("odx201.PHYSICALVEHICLELINK"):physicalVehicleLinkClass);
		snpoolSet.add(vehicleConnectorClass==null?vehicleConnectorClass = classForName("odx201.VEHICLECONNECTOR"):vehicleConnectorClass);
		snpoolSet.add(vehicleInformationClass==null?vehicleInformationClass = classForName("odx201.VEHICLEINFORMATION"):vehicleInformationClass);
		BOUNDARYS.put(vehicleInfoSpecClass==null?vehicleInfoSpecClass = classForName("odx201.VEHICLEINFOSPEC"):vehicleInfoSpecClass, snpoolSet);
																
		snpoolSet = new HashSet();
		snpoolSet.add(flashClassClass==null?flashClassClass = classForName("odx201.FLASHCLASS"):flashClassClass);
		snpoolSet.add(sessionDescClass==null?sessionDescClass = classForName("odx201.SESSIONDESC"):sessionDescClass);
		BOUNDARYS.put(ecuMemConnectorClass==null?ecuMemConnectorClass = classForName("odx201.ECUMEMCONNECTOR"):ecuMemConnectorClass, snpoolSet);
																		
		snpoolSet = new HashSet();
		snpoolSet.add(ownIdentClass==null?ownIdentClass = classForName("odx201.OWNIDENT"):ownIdentClass);
		snpoolSet.add(segmentClass==null?segmentClass = classForName("odx201.SEGMENT"):segmentClass);
		BOUNDARYS.put(datablockClass==null?datablockClass = classForName("odx201.DATABLOCK"):datablockClass, snpoolSet);
																			
		snpoolSet = new HashSet();
		snpoolSet.add(paramClass==null?paramClass = classForName("odx201.PARAM"):paramClass);
		snpoolSet.add(inputParamClass==null?inputParamClass = classForName("odx201.INPUTPARAM"):inputParamClass);
		snpoolSet.add(outputParamClass==null?outputParamClass = classForName("odx201.OUTPUTPARAM"):outputParamClass);
		snpoolSet.add(negOutputParamClass==null?negOutputParamClass = classForName("odx201.NEGOUTPUTPARAM"):negOutputParamClass);
		// One set instance is registered for all five boundary types that hold parameters, so
		// entering any of them opens and empties the PARAM pool under the keys of PARAM and of
		// the three job parameter kinds; adding to this set would change all five.
		BOUNDARYS.put(structureClass==null?structureClass = classForName("odx201.STRUCTURE"):structureClass, snpoolSet);
		BOUNDARYS.put(requestClass==null?requestClass = classForName("odx201.REQUEST"):requestClass, snpoolSet);
		BOUNDARYS.put(responseClass==null?responseClass = classForName("odx201.RESPONSE"):responseClass, snpoolSet);
		BOUNDARYS.put(singleEcuJobClass==null?singleEcuJobClass = classForName("odx201.SINGLEECUJOB"):singleEcuJobClass, snpoolSet);
		BOUNDARYS.put(multipleEcuJobClass==null?multipleEcuJobClass = classForName("odx201.MULTIPLEECUJOB"):multipleEcuJobClass, snpoolSet);
				
		snpoolSet = new HashSet();
		snpoolSet.add(physicalDimensionClass==null?physicalDimensionClass = classForName("odx201.PHYSICALDIMENSION"):physicalDimensionClass);
		snpoolSet.add(unitGroupClass==null?unitGroupClass = classForName("odx201.UNITGROUP"):unitGroupClass);
		snpoolSet.add(unitClass==null?unitClass = classForName("odx201.UNIT"):unitClass);
		BOUNDARYS.put(unitSpecClass==null?unitSpecClass = classForName("odx201.UNITSPEC"):unitSpecClass, snpoolSet);
																																				
		snpoolSet = new HashSet();
		snpoolSet.add(physSegmentClass==null?physSegmentClass = classForName("odx201.PHYSSEGMENT"):physSegmentClass);
		BOUNDARYS.put(physMemClass==null?physMemClass = classForName("odx201.PHYSMEM"):physMemClass, snpoolSet);
																					
		snpoolSet = new HashSet();
		snpoolSet.add(sdgCaptionClass==null?sdgCaptionClass = classForName("odx201.SDGCAPTION"):sdgCaptionClass);
		BOUNDARYS.put(sdgsClass==null?sdgsClass = classForName("odx201.SDGS"):sdgsClass, snpoolSet);
																							
		snpoolSet = new HashSet();
		snpoolSet.add(tableRowClass==null?tableRowClass = classForName("odx201.TABLEROW"):tableRowClass);
		BOUNDARYS.put(tableClass==null?tableClass = classForName("odx201.TABLE"):tableClass, snpoolSet);
																							
		snpoolSet = new HashSet();
		snpoolSet.add(teamMemberClass==null?teamMemberClass = classForName("odx201.TEAMMEMBER"):teamMemberClass);
		BOUNDARYS.put(companyDataClass==null?companyDataClass = classForName("odx201.COMPANYDATA"):companyDataClass, snpoolSet);
																										
		snpoolSet = new HashSet();
		snpoolSet.add(vehicleConnectorPinClass==null?vehicleConnectorPinClass = classForName("odx201.VEHICLECONNECTORPIN"):vehicleConnectorPinClass);
		BOUNDARYS.put(vehicleConnectorClass==null?vehicleConnectorClass = classForName("odx201.VEHICLECONNECTOR"):vehicleConnectorClass, snpoolSet);
																																				
		snpoolSet = new HashSet();
		snpoolSet.add(xdocClass==null?xdocClass = classForName("odx201.XDOC"):xdocClass);
		BOUNDARYS.put(relatedDocClass==null?relatedDocClass = classForName("odx201.RELATEDDOC"):relatedDocClass, snpoolSet);
		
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

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError with the original as its cause,
     * so a missing generated class aborts init with an unchecked error.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            NoClassDefFoundError e2 = new NoClassDefFoundError();
            e2.initCause(e);
            throw e2;
        }
    }

}
