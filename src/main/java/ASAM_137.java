/*
 * Flags a diagnostic layer that inherits two different objects of the same kind and short name
 * from parent layers of the same specialisation level. init maps each checked ODX element name to
 * a class object that keys a short-name pool, so related kinds share one pool. For each layer,
 * execute sorts its parent references by the level from getSLvl. For each parent it collects the
 * visible elements through the recursive getElements, honouring NOT-INHERITED lists from
 * buildExclusionSet, and stores them in the pools, which are reset when the level changes. A clash
 * with a different object goes to report, which reads the shortname field set just before; init
 * must run before execute.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import odx201.BASEVARIANT;
import odx201.COMPANYDATA;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGVARIABLE;
import odx201.DOPBASE;
import odx201.FUNCTCLASS;
import odx201.FUNCTIONALGROUP;
import odx201.NOTINHERITEDDIAGCOMM;
import odx201.NOTINHERITEDVARIABLE;
import odx201.ODX;
import odx201.PARENTREF;
import odx201.PHYSICALDIMENSION;
import odx201.PROTOCOL;
import odx201.REQUEST;
import odx201.RESPONSE;
import odx201.TABLE;
import odx201.UNIT;
import odx201.UNITGROUP;
import odx201.VARIABLEGROUP;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * Ein Layer darf nicht zwei Objekte gleichen Typs und mit gleichem Shortname von
 * verschiedenen Layern der gleichen Spezialisierungsebene erben.
 */
public class ASAM_137 extends AbstractRule implements Comparator {
    /**
     * The only error code; report turns it into the message id "A137-1".
     */
    private final static int ERROR_DUPLICATE = 1;
    /**
     * Maps element name to a class object used only as a pool key in execute. DIAG-SERVICE,
     * SINGLE-ECU-JOB and DIAG-COMM-REF share one key, and the nine data-object-property kinds
     * share another, so names clash across those kinds. Static and filled by init, so all
     * instances share it.
     */
    private final static HashMap NAMESPACES = new HashMap();

    /**
     * Assigned at the start of execute and read by getElements and getSLvl, so those helpers only
     * work during an execute call.
     */
    private IF_OdxDataStorage storage;
    /**
     * Short name of the entry last put into a pool; report builds its message from it, so it must
     * be assigned before report is called.
     */
    private String shortname;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        this.storage = storage;

        // A fresh set of pools is built per layer, so duplicates are only sought among the parents
        // of that one layer.
        DIAGLAYER[] layers = storage.getDiagLayers(odx);
        for (int i = 0; i < layers.length; i++) {
            Map snpools = new HashMap();

            // The path matches PARENT-REF elements at any depth below the layer. Sorting with this
            // comparator orders them by ascending level from getSLvl, so refs of equal level sit
            // next to each other.
            XmlObject[] parentrefs = layers[i].selectPath("$this//PARENT-REF");
            Arrays.sort(parentrefs, this);
            for (int j = 0; j < parentrefs.length; j++) {
                PARENTREF parentref = (PARENTREF) parentrefs[j];
                XmlObject target = storage.getElementByID(parentref);
                // Unresolvable references and references to non-layer elements contribute nothing
                // to the pools.
                if (target == null) {
                    continue;
                }
                if (!(target instanceof DIAGLAYER)) {
                    continue;
                }
                DIAGLAYER parent = (DIAGLAYER) target;
                // All pools are emptied once for a ref whose level differs from the previous
                // ref's, before its names are gathered. Example: for refs of levels 0, 2, 2, the
                // second ref empties the pools and the third shares them with the second.
                if (j > 0 && compare(parentrefs[j], parentrefs[j - 1]) != 0) {
                    snpools.clear(); // Different spec level encountered
                }

                Iterator iter = NAMESPACES.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry nsEntry = (Map.Entry) iter.next();
                    String element = (String) nsEntry.getKey();

                    Object poolKey = nsEntry.getValue();
                    // The pool for a key is created on first use.
                    Map pool = (Map) snpools.get(poolKey);
                    if (pool == null) {
                        pool = new HashMap();
                        snpools.put(poolKey, pool);
                    }

                    // The exclusions come from this ref's NOT-INHERITED lists, so names the layer
                    // drops from this parent are not counted; the result also holds what the
                    // parent itself inherits.
                    Map visible = getElements(element, parent,
                            buildExclusionSet(element, parentref));

                    Iterator iter2 = visible.entrySet().iterator();
                    while (iter2.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter2.next();
                        shortname = (String) entry.getKey();
                        Object objNew = entry.getValue();
                        // put returns the entry already stored under the name; only a different
                        // object counts, so putting the identical instance again is silent. Each
                        // clash is reported once, against the inheriting layer.
                        Object objOld = pool.put(shortname, objNew);
                        if (objOld != null && objNew != objOld) {
                            report(ERROR_DUPLICATE, lang, layers[i], mq);
                        }
                    }
                }
            }
        }
    }

    public String getShortDescription(int lang) {
        String shortDesc;
        switch (lang) {
            case 1:
                shortDesc = "Ein Layer darf nicht zwei Objekte gleichen Typs und mit gleichem Shortname von verschiedenen Layern der gleichen Spezialisierungsebene erben.";
                break;
            default:
                shortDesc = "A layer must not inherit two objects of the same type and with the same shortname from several layers of the same specialisation level.";
                break;
        }
        return shortDesc;
    }

    public String getDescription(int lang) {
        String desc;
        switch (lang) {
            case 1:
                desc = "Ein Layer darf nicht zwei Objekte gleichen Typs und mit gleichem Shortname von verschiedenen Layern der gleichen Spezialisierungsebene erben.";
                break;
            default:
                desc = "A layer must not inherit two objects of the same type and with the same shortname from several layers of the same specialisation level.";
                break;
        }
        return desc;
    }

    public boolean init(File ruleDirectory) {
        // Each element name gets its class key. Without this call NAMESPACES stays empty and
        // execute checks nothing.
        NAMESPACES.put("COMPANY-DATA", COMPANYDATA.class);
        NAMESPACES.put("FUNCT-CLASS", FUNCTCLASS.class);
        NAMESPACES.put("DIAG-SERVICE", DIAGCOMM.class);
        NAMESPACES.put("SINGLE-ECU-JOB", DIAGCOMM.class);
        NAMESPACES.put("DIAG-COMM-REF", DIAGCOMM.class);
        NAMESPACES.put("RESPONSE", RESPONSE.class);
        NAMESPACES.put("REQUEST", REQUEST.class);
        NAMESPACES.put("TABLE", TABLE.class);
        NAMESPACES.put("DATA-OBJECT-PROP", DOPBASE.class);
        NAMESPACES.put("DTC-DOP", DOPBASE.class);
        NAMESPACES.put("STRUCTURE", DOPBASE.class);
        NAMESPACES.put("ENV-DATA-DESC", DOPBASE.class);
        NAMESPACES.put("MUX", DOPBASE.class);
        NAMESPACES.put("STATIC-FIELD", DOPBASE.class);
        NAMESPACES.put("DYNAMIC-LENGTH-FIELD", DOPBASE.class);
        NAMESPACES.put("DYNAMIC-ENDMARKER-FIELD", DOPBASE.class);
        NAMESPACES.put("END-OF-PDU-FIELD", DOPBASE.class);
        NAMESPACES.put("UNIT", UNIT.class);
        NAMESPACES.put("PHYSICAL-DIMENSION", PHYSICALDIMENSION.class);
        NAMESPACES.put("UNIT-GROUP", UNITGROUP.class);
        NAMESPACES.put("DIAG-VARIABLE", DIAGVARIABLE.class);
        NAMESPACES.put("VARIABLE-GROUP", VARIABLEGROUP.class);

        return true;
    }

    public int getPrio() {
        return 8;
    }

    public boolean getRTRelevance() {
        return false;
    }

    public int getLevel() {
        return 2;
    }

    public String getRuleVersion() {
        // Takes the text between the first and the last space: "$Revision: 916 $" yields "916".
        String cvsVer = "$Revision: 916 $";

        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        String message = null;

        // Only ERROR_DUPLICATE has text; any other code leaves message null and it is still
        // written. The inner case falls through to the empty default, which just ends the switch.
        switch (code) {
            case ERROR_DUPLICATE:
                switch (lang) {
                    case 1:
                        message = "Der Layer erbt ein Objekt mit Shortname "
                                + shortname
                                + " von mehreren anderen Layern der gleichen Spezialisierungsebene.";
                        break;
                    default:
                        message = "The layer inherits an object with shortname "
                                + shortname
                                + " from several other layers of the same specialisation level.";
                        break;
                }
            default:
                break;
        }

        // The message id is "A137-" plus the code, and level and run-time relevance come from
        // getLevel and getRTRelevance.
        mq.writeMessage(this.getClass().getName(), "A137-" + code, message, getLevel(),
                getRTRelevance(), obj);
    }

    /**
     * Returns short name to element for each element of the given type visible in the layer, own
     * and inherited. Parents are visited in ascending level order and merged with putAll, so a
     * later parent overrides an earlier one on the same name. Own elements, added last, override
     * inherited ones unless excluded. Each parent receives its own ref's NOT-INHERITED names plus
     * the passed-in set, which also filters this layer's own elements; null counts as empty.
     */
    private Map getElements(String type, DIAGLAYER layer, HashSet exclusions) {
        if (exclusions == null) {
            exclusions = new HashSet();
        }

        Map map = new HashMap();

        XmlObject[] parentrefs = layer.selectPath("$this//PARENT-REF");
        Arrays.sort(parentrefs, this);
        for (int i = 0; i < parentrefs.length; i++) {
            XmlObject parent = storage.getElementByID(parentrefs[i]);
            if (parent == null) {
                continue;
            }
            if (!(parent instanceof DIAGLAYER)) {
                continue;
            }

            HashSet exclusionsInTree = buildExclusionSet(type, (PARENTREF) parentrefs[i]);
            exclusionsInTree.addAll(exclusions);
            map.putAll(getElements(type, (DIAGLAYER) parent, exclusionsInTree));
        }

        // Matches elements of the type at any depth below the layer, keyed by the text of their
        // SHORT-NAME child.
        XmlObject[] objs = layer.selectPath("$this//" + type);
        for (int i = 0; i < objs.length; i++) {
            if (!type.equals("DIAG-COMM-REF")) {
                XmlObject obj = objs[i];
                XmlCursor cursor = obj.newCursor();
                cursor.toChild("SHORT-NAME");
                String shortname = cursor.getTextValue();
                if (!exclusions.contains(shortname)) {
                    map.put(shortname, obj);
                }
                cursor.dispose();
            } else {
                // For DIAG-COMM-REF the reference must resolve, else it is skipped. The stored
                // entry is its target, keyed by the target's SHORT-NAME.
                XmlObject obj = storage.getElementByID(objs[i]);
                if (obj == null) {
                    continue;
                }

                XmlCursor cursor = obj.newCursor();
                cursor.toChild("SHORT-NAME");
                String shortname = cursor.getTextValue();
                if (!exclusions.contains(shortname)) {
                    map.put(shortname, obj);
                }
                cursor.dispose();
            }
        }

        return map;
    }

    /**
     * Collects the short names a parent ref excludes from inheritance. The three diag-comm kinds
     * use NOT-INHERITED-DIAG-COMMS and DIAG-VARIABLE uses NOT-INHERITED-VARIABLES. Any other type,
     * or a ref without the list, yields an empty set. A new mutable set is returned each call,
     * which getElements then extends.
     */
    private HashSet buildExclusionSet(String type, PARENTREF parentref) {
        HashSet exclusions = new HashSet();

        if (type.equals("DIAG-SERVICE") || type.equals("SINGLE-ECU-JOB")
                || type.equals("DIAG-COMM-REF")) {
            if (!parentref.isSetNOTINHERITEDDIAGCOMMS()) {
                return exclusions;
            }

            NOTINHERITEDDIAGCOMM[] excludedDCs = parentref.getNOTINHERITEDDIAGCOMMS()
                    .getNOTINHERITEDDIAGCOMMArray();
            for (int j = 0; j < excludedDCs.length; j++) {
                exclusions.add(excludedDCs[j].getDIAGCOMMSNREF().getSHORTNAME());
            }
        } else if (type.equals("DIAG-VARIABLE")) {
            if (!parentref.isSetNOTINHERITEDVARIABLES()) {
                return exclusions;
            }

            NOTINHERITEDVARIABLE[] excludedDVs = parentref.getNOTINHERITEDVARIABLES()
                    .getNOTINHERITEDVARIABLEArray();
            for (int j = 0; j < excludedDVs.length; j++) {
                exclusions.add(excludedDVs[j].getDIAGVARIABLESNREF().getSHORTNAME());
            }
        }

        return exclusions;
    }

    /**
     * Ranks a parent ref by its target: PROTOCOL 0, FUNCTIONAL-GROUP 2, BASE-VARIANT 4. For other
     * targets the rank comes from the layer holding the ref: 1 inside a functional group, 3 inside
     * a base variant, 5 otherwise. Example: a ref to a protocol ranks 0, and a ref from such a
     * layer to a base variant ranks 4.
     */
    private int getSLvl(PARENTREF ref) {
        DIAGLAYER target = (DIAGLAYER) storage.getElementByID(ref);
        if (target instanceof PROTOCOL) {
            return 0;
        } else if (target instanceof FUNCTIONALGROUP) {
            return 2;
        } else if (target instanceof BASEVARIANT) {
            return 4;
        }

        DIAGLAYER container = storage.getContainingLayer(ref);
        if (container instanceof FUNCTIONALGROUP) {
            return 1;
        } else if (container instanceof BASEVARIANT) {
            return 3;
        } else {
            return 5;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    public int compare(Object o1, Object o2) {
        // Levels range from 0 to 5, so the difference cannot overflow; a negative result sorts o1
        // before o2.
        return getSLvl((PARENTREF) o1) - getSLvl((PARENTREF) o2);
    }
}
