/*
 * Works out which diag comms, variables, DOPs, global negative responses and tables a diag layer
 * or multiple ECU job spec sees, by merging its own elements with those of its parents. It answers
 * lookups, parameter expansion and bit length sums over that merged view. Each kind is collected
 * on first use and cached in resolved. Collection recurses into the parents' resolvers from the
 * storage, carrying the chain of layers being visited so a cyclic PARENT-REFS graph ends. Maps
 * keyed by SHORT-NAME with putIfAbsent give the hiding rules, since the first entry for a name
 * wins.
 */
package com.tsystems.odx.V201;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import odx201.BASEVARIANT;
import odx201.BASICSTRUCTURE;
import odx201.CODEDCONST;
import odx201.DATAOBJECTPROP;
import odx201.DIAGCODEDTYPE;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGVARIABLE;
import odx201.DOPBASE;
import odx201.DTCDOP;
import odx201.GLOBALNEGRESPONSE;
import odx201.LEADINGLENGTHINFOTYPE;
import odx201.MATCHINGREQUESTPARAM;
import odx201.MINMAXLENGTHTYPE;
import odx201.PARAM;
import odx201.PARAMS;
import odx201.RESERVED;
import odx201.STANDARDLENGTHTYPE;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/** The inheritance resolver of one diag layer or multiple ECU job spec; see IF_InheritanceResolver. */
class InheritanceResolver implements IF_InheritanceResolver {

    /** What is inherited: the path to the owner's own elements and to the NOT-INHERITED names. */
    private enum Kind {
        DIAG_COMM("$this/DIAG-COMMS/*", "$this/NOT-INHERITED-DIAG-COMMS/NOT-INHERITED-DIAG-COMM/DIAG-COMM-SNREF"),
        VARIABLE("$this/DIAG-VARIABLES/*", "$this/NOT-INHERITED-VARIABLES/NOT-INHERITED-VARIABLE/DIAG-VARIABLE-SNREF"),
        DOP("$this/DIAG-DATA-DICTIONARY-SPEC/*/*", null),
        GLOBAL_NEG_RESPONSE("$this/GLOBAL-NEG-RESPONSES/GLOBAL-NEG-RESPONSE", null),
        TABLE("$this/DIAG-DATA-DICTIONARY-SPEC/TABLES/TABLE", null);

        final String ownPath;
        final String notInheritedPath;

        Kind(String ownPath, String notInheritedPath) {
            this.ownPath = ownPath;
            this.notInheritedPath = notInheritedPath;
        }
    }

    private final OdxDataStorage storage;

    private final XmlObject owner;

    /**
     * Filled lazily per kind; each map lists own elements first, then inherited ones in
     * PARENT-REFS order.
     */
    private final Map<Kind, Map<String, XmlObject>> resolved = new LinkedHashMap<>();

    InheritanceResolver(OdxDataStorage storage, XmlObject owner) {
        this.storage = storage;
        this.owner = owner;
    }

    private Map<String, XmlObject> elements(Kind kind) {
        Map<String, XmlObject> map = resolved.get(kind);
        if (map == null) {
            // The chain starts with the owner, so a parent link back to it is ignored.
            Set<XmlObject> path = new HashSet<>();
            path.add(owner);
            map = collect(kind, path);
            resolved.put(kind, map);
        }
        return map;
    }

    /** Own elements of that kind, then those of each parent not on the path, less the NOT-INHERITED ones. */
    private Map<String, XmlObject> collect(Kind kind, Set<XmlObject> path) {
        Map<String, XmlObject> map = new LinkedHashMap<>();
        for (XmlObject o : owner.selectPath(kind.ownPath)) {
            XmlObject element = o;
            if (kind == Kind.DIAG_COMM || kind == Kind.VARIABLE) {
                if (!(o instanceof DIAGCOMM) && !(o instanceof DIAGVARIABLE)) {
                    // An entry that is no DIAGCOMM or DIAGVARIABLE is taken as a link and resolved
                    // through the storage; one that does not resolve is skipped.
                    element = storage.getElementByID(o);
                }
            } else if (kind == Kind.DOP && !(o instanceof DOPBASE)) {
                continue;
            }
            if (element != null) {
                // Among own elements the first of a SHORT-NAME in document order wins; an element
                // without SHORT-NAME is keyed by null, so only the first such one stays.
                map.putIfAbsent(shortName(element), element);
            }
        }
        for (XmlObject ref : owner.selectPath("$this/PARENT-REFS/PARENT-REF")) {
            XmlObject parent = storage.getElementByID(ref);
            // A parent that does not resolve to a layer, or already lies on the current chain, is
            // skipped.
            if (!(parent instanceof DIAGLAYER) || path.contains(parent)) {
                continue;
            }
            Set<String> notInherited = new HashSet<>();
            if (kind.notInheritedPath != null) {
                // The NOT-INHERITED names sit under this PARENT-REF, so they filter everything
                // that parent brings, including what it inherits itself.
                for (XmlObject snref : ref.selectPath(kind.notInheritedPath)) {
                    notInherited.add(snrefName(snref));
                }
            }
            path.add(parent);
            // The parent's collect runs with the current chain instead of the parent's cache,
            // since what gets skipped depends on that chain.
            Map<String, XmlObject> inherited = ((InheritanceResolver) storage.getInheritanceResolver((DIAGLAYER) parent))
                    .collect(kind, path);
            // Removing the parent again lets a layer shared by two parents be visited under each
            // of them.
            path.remove(parent);
            for (Map.Entry<String, XmlObject> e : inherited.entrySet()) {
                if (!notInherited.contains(e.getKey())) {
                    map.putIfAbsent(e.getKey(), e.getValue());
                }
            }
        }
        return map;
    }

    static String shortName(XmlObject element) {
        XmlCursor c = element.newCursor();
        String name = c.toChild("SHORT-NAME") ? c.getTextValue() : null;
        c.dispose();
        return name;
    }

    /** The SHORT-NAME attribute of a short-name reference, or null. */
    private static String snrefName(XmlObject ref) {
        XmlCursor c = ref.newCursor();
        String name = c.getAttributeText(QNames.SHORT_NAME);
        c.dispose();
        return name;
    }

    public XmlObject getElement(XmlObject ref) {
        String name = snrefName(ref);
        // A reference without a SHORT-NAME attribute is handled as an ID link.
        if (name == null) {
            return storage.getElementByID(ref);
        }
        // Kinds are searched in declaration order, so a diag comm hides a variable, DOP, global
        // negative response or table of the same name.
        for (Kind kind : Kind.values()) {
            XmlObject element = elements(kind).get(name);
            if (element != null) {
                return element;
            }
        }
        return null;
    }

    public DIAGCOMM[] getDiagComms() {
        return elements(Kind.DIAG_COMM).values().toArray(new DIAGCOMM[0]);
    }

    public DIAGCOMM getDiagComm(String shortName) {
        return (DIAGCOMM) elements(Kind.DIAG_COMM).get(shortName);
    }

    public DIAGVARIABLE[] getDiagVariables() {
        return elements(Kind.VARIABLE).values().toArray(new DIAGVARIABLE[0]);
    }

    public DIAGVARIABLE getDiagVariable(String shortName) {
        return (DIAGVARIABLE) elements(Kind.VARIABLE).get(shortName);
    }

    public DOPBASE[] getDops() {
        return elements(Kind.DOP).values().toArray(new DOPBASE[0]);
    }

    public DOPBASE getDop(String shortName) {
        return (DOPBASE) elements(Kind.DOP).get(shortName);
    }

    public DOPBASE getDopForParam(PARAM param) {
        XmlObject[] ref = param.selectPath("$this/DOP-SNREF");
        // A DOP-SNREF is looked up in this resolver's merged DOPs and wins over a DOP-REF; only
        // the first of each is used.
        if (ref.length > 0) {
            return getDop(snrefName(ref[0]));
        }
        ref = param.selectPath("$this/DOP-REF");
        XmlObject dop = ref.length == 0 ? null : storage.getElementByID(ref[0]);
        return dop instanceof DOPBASE ? (DOPBASE) dop : null;
    }

    public GLOBALNEGRESPONSE[] getGlobNegResponses() {
        return elements(Kind.GLOBAL_NEG_RESPONSE).values().toArray(new GLOBALNEGRESPONSE[0]);
    }

    public ArrayList getParams(XmlObject params, ArrayList list) {
        return addParams(params, list == null ? new ArrayList() : list, new HashSet<>());
    }

    private ArrayList addParams(XmlObject params, ArrayList list, Set<XmlObject> structures) {
        if (params == null) {
            return list;
        }
        XmlCursor c = params.newCursor();
        for (boolean more = c.toFirstChild(); more; more = c.toNextSibling()) {
            XmlObject p = c.getObject();
            // Every child is listed, but only PARAM children get their structure expanded, right
            // after the param itself, depth first.
            list.add(p);
            DOPBASE dop = p instanceof PARAM ? getDopForParam((PARAM) p) : null;
            // The set holds the structures on the current expansion chain, so a structure
            // containing itself is expanded once, while one used by two sibling params is expanded
            // for each.
            if (dop instanceof BASICSTRUCTURE && structures.add(dop)) {
                addParams(((BASICSTRUCTURE) dop).getPARAMS(), list, structures);
                structures.remove(dop);
            }
        }
        c.dispose();
        return list;
    }

    public long getBitlenByParams(PARAMS params) {
        long[] len = new long[2];
        addBitlen(params, len, new HashSet<>());
        // E.g. a CODED-CONST of 8 bits plus a DOP with a MIN-MAX-LENGTH-TYPE of MINLENGTH 2 gives
        // 8 + 16 = 24, marked variable, so -24 is returned; a variable length with minimum 0 also
        // gives 0.
        return len[1] != 0 ? -len[0] : len[0];
    }

    /** Adds the bit length of the params to len[0] and sets len[1] when a length is variable. */
    private void addBitlen(PARAMS params, long[] len, Set<XmlObject> structures) {
        if (params == null) {
            return;
        }
        for (PARAM p : params.getPARAMArray()) {
            if (p instanceof CODEDCONST) {
                addBitlen(((CODEDCONST) p).getDIAGCODEDTYPE(), len);
            } else if (p instanceof RESERVED) {
                len[0] += ((RESERVED) p).getBITLENGTH();
            } else if (p instanceof MATCHINGREQUESTPARAM) {
                len[0] += 8L * ((MATCHINGREQUESTPARAM) p).getBYTELENGTH();
            } else {
                DOPBASE dop = getDopForParam(p);
                if (dop instanceof DATAOBJECTPROP) {
                    addBitlen(((DATAOBJECTPROP) dop).getDIAGCODEDTYPE(), len);
                } else if (dop instanceof DTCDOP) {
                    addBitlen(((DTCDOP) dop).getDIAGCODEDTYPE(), len);
                } else if (dop instanceof BASICSTRUCTURE && ((BASICSTRUCTURE) dop).isSetBYTESIZE()) {
                    len[0] += 8L * ((BASICSTRUCTURE) dop).getBYTESIZE();
                } else if (dop instanceof BASICSTRUCTURE && structures.add(dop)) {
                    addBitlen(((BASICSTRUCTURE) dop).getPARAMS(), len, structures);
                    structures.remove(dop);
                } else {
                    // Any other param, such as one without a DOP, or a structure already on the
                    // chain, adds nothing and marks the length variable.
                    len[1] = 1;
                }
            }
        }
    }

    private static void addBitlen(DIAGCODEDTYPE type, long[] len) {
        if (type instanceof STANDARDLENGTHTYPE) {
            len[0] += ((STANDARDLENGTHTYPE) type).getBITLENGTH();
        } else {
            // LEADING-LENGTH-INFO counts only its length field and MIN-MAX-LENGTH its minimum
            // bytes; these, and any other type including null, mark the length variable.
            if (type instanceof LEADINGLENGTHINFOTYPE) {
                len[0] += ((LEADINGLENGTHINFOTYPE) type).getBITLENGTH();
            } else if (type instanceof MINMAXLENGTHTYPE) {
                len[0] += 8L * ((MINMAXLENGTHTYPE) type).getMINLENGTH();
            }
            len[1] = 1;
        }
    }

    public BASEVARIANT getBaseVariant() {
        // The list is in breadth-first order, so the owner itself, then its nearest parents, are
        // checked first.
        for (DIAGLAYER layer : getInvolvedLayers()) {
            if (layer instanceof BASEVARIANT) {
                return (BASEVARIANT) layer;
            }
        }
        return null;
    }

    public List<DIAGLAYER> getInvolvedLayers() {
        List<DIAGLAYER> layers = new ArrayList<>();
        // An owner that is no DIAGLAYER leaves the list empty, so the walk below finds nothing.
        if (owner instanceof DIAGLAYER) {
            layers.add((DIAGLAYER) owner);
        }
        // The list serves as both breadth-first queue and visited set, so shared or cyclic parents
        // are added once.
        for (int i = 0; i < layers.size(); i++) {
            for (XmlObject ref : layers.get(i).selectPath("$this/PARENT-REFS/PARENT-REF")) {
                XmlObject parent = storage.getElementByID(ref);
                if (parent instanceof DIAGLAYER && !layers.contains(parent)) {
                    layers.add((DIAGLAYER) parent);
                }
            }
        }
        return layers;
    }
}
