/*
 * Resolves ODX links and finds diag layers across an array of parsed ODX documents. The
 * constructor walks every document once and fills an index from ID to element for each ODX
 * category. getElementByID then picks the category from the link's DOCREF, or from where the link
 * sits, and looks the ID-REF up in that category's map. Layers are found through fixed container
 * paths. Inheritance resolvers are built on first request and kept per owner, so repeated calls
 * for one layer share one resolver, which the param iterators are then given.
 */
package com.tsystems.odx.V201;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import odx201.DIAGLAYER;
import odx201.MULTIPLEECUJOBSPEC;
import odx201.ODX;
import odx201.ODXCATEGORY;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * The data storage over all ODX files given to the program. It indexes every element with an ID
 * by the ODX category (container or spec) it lives in: a link without DOCREF is resolved in the
 * category that holds the link, a link with DOCREF in the category, or the diag layer's category,
 * of that SHORT-NAME.
 */
public class OdxDataStorage implements IF_OdxDataStorage {

    /**
     * Kept for the layer searches, which scan the documents in this array order.
     */
    private final ODX[] odxs;

    /** ID to element, per ODX category. */
    private final Map<ODXCATEGORY, Map<String, XmlObject>> ids = new LinkedHashMap<>();

    /**
     * Holds one resolver per DIAG-LAYER or MULTIPLE-ECU-JOB-SPEC object, created by resolver() the
     * first time it is asked for.
     */
    private final Map<XmlObject, IF_InheritanceResolver> resolvers = new HashMap<>();

    public OdxDataStorage(ODX[] odxs) {
        this.odxs = odxs;
        for (ODX odx : odxs) {
            XmlCursor c = odx.newCursor();
            // Visits every token of the document; only start tokens carry attributes, so the other
            // tokens give no ID.
            while (!c.toNextToken().isNone()) {
                String id = c.isStart() ? c.getAttributeText(QNames.ID) : null;
                if (id != null) {
                    XmlObject element = c.getObject();
                    // The category is the element itself or its nearest ancestor category, so a
                    // COMPARAM-SPEC with an ID is indexed in its own map; an ID with no category
                    // above it is not indexed at all.
                    ODXCATEGORY category = getContainingOdxCategory(element);
                    if (category != null) {
                        // putIfAbsent keeps the first element met for an ID within a category, so
                        // a later duplicate is never returned; the same ID in two categories stays
                        // apart.
                        ids.computeIfAbsent(category, k -> new HashMap<>()).putIfAbsent(id, element);
                    }
                }
            }
            c.dispose();
        }
    }

    public XmlObject getElementByID(XmlObject link) {
        if (link == null) {
            return null;
        }
        XmlCursor c = link.newCursor();
        // Both attributes are read from the link element itself, e.g. ID-REF='CP1' DOCREF='CS1'
        // looks up CP1 in the category whose SHORT-NAME is CS1.
        String idRef = c.getAttributeText(QNames.ID_REF);
        String docRef = c.getAttributeText(QNames.DOCREF);
        c.dispose();
        if (idRef == null) {
            return null;
        }
        // An unknown DOCREF gives a null category, which finds no map, so the result is null
        // rather than an exception.
        ODXCATEGORY category = docRef == null ? getContainingOdxCategory(link) : categoryByShortName(docRef);
        Map<String, XmlObject> index = ids.get(category);
        return index == null ? null : index.get(idRef);
    }

    private ODXCATEGORY categoryByShortName(String shortName) {
        // Categories come in the order they were first indexed, so with two equal SHORT-NAMEs the
        // earlier one wins; a category holding no element with an ID is no key here and cannot be
        // found.
        for (ODXCATEGORY category : ids.keySet()) {
            if (shortName.equals(category.getSHORTNAME())) {
                return category;
            }
        }
        // A DOCREF naming a diag layer resolves to the category that holds that layer.
        DIAGLAYER layer = getDiagLayerByShortname(shortName);
        return layer == null ? null : getContainingOdxCategory(layer);
    }

    public DIAGLAYER[] getDiagLayers(ODX odx) {
        // Only layers directly under these five container lists of this one document are returned.
        XmlObject[] found = odx.selectPath("$this/DIAG-LAYER-CONTAINER/PROTOCOLS/PROTOCOL"
                + "|$this/DIAG-LAYER-CONTAINER/FUNCTIONAL-GROUPS/FUNCTIONAL-GROUP"
                + "|$this/DIAG-LAYER-CONTAINER/ECU-SHARED-DATAS/ECU-SHARED-DATA"
                + "|$this/DIAG-LAYER-CONTAINER/BASE-VARIANTS/BASE-VARIANT"
                + "|$this/DIAG-LAYER-CONTAINER/ECU-VARIANTS/ECU-VARIANT");
        DIAGLAYER[] layers = new DIAGLAYER[found.length];
        for (int i = 0; i < found.length; i++) {
            layers[i] = (DIAGLAYER) found[i];
        }
        return layers;
    }

    public DIAGLAYER getContainingLayer(XmlObject element) {
        return (DIAGLAYER) ancestor(element, DIAGLAYER.class);
    }

    public ODXCATEGORY getContainingOdxCategory(XmlObject element) {
        return (ODXCATEGORY) ancestor(element, ODXCATEGORY.class);
    }

    /** The element itself or its nearest ancestor of that type. */
    private static XmlObject ancestor(XmlObject element, Class<?> type) {
        if (element == null) {
            return null;
        }
        XmlCursor c = element.newCursor();
        try {
            // The do-while tests the element itself before climbing, so an element of the wanted
            // type is its own result; the finally block disposes the cursor on either return.
            do {
                XmlObject o = c.getObject();
                if (type.isInstance(o)) {
                    return o;
                }
            } while (c.toParent());
            return null;
        } finally {
            c.dispose();
        }
    }

    public DIAGLAYER getDiagLayerByShortname(String shortName) {
        for (ODX odx : odxs) {
            // The first layer with that SHORT-NAME wins, searching documents in array order;
            // shortName must not be null.
            for (DIAGLAYER layer : getDiagLayers(odx)) {
                if (shortName.equals(layer.getSHORTNAME())) {
                    return layer;
                }
            }
        }
        return null;
    }

    public DIAGLAYER[] getDiagLayersInvolved(DIAGLAYER layer) {
        // Copied so that appending imports never changes the resolver's own list.
        List<DIAGLAYER> layers = new ArrayList<>(getInheritanceResolver(layer).getInvolvedLayers());
        for (XmlObject ref : layer.selectPath("$this/IMPORT-REFS/IMPORT-REF")) {
            XmlObject target = getElementByID(ref);
            // Links that do not resolve or point at something other than a layer are skipped, and
            // a layer already listed is not added twice.
            if (target instanceof DIAGLAYER && !layers.contains(target)) {
                layers.add((DIAGLAYER) target);
            }
        }
        return layers.toArray(new DIAGLAYER[0]);
    }

    public DIAGLAYER[] getDiagLayersByParentHierarchy(DIAGLAYER layer) {
        List<DIAGLAYER> layers = getInheritanceResolver(layer).getInvolvedLayers();
        // Drops the first involved layer; subList(1, size) needs at least one entry.
        return layers.subList(1, layers.size()).toArray(new DIAGLAYER[0]);
    }

    public IF_InheritanceResolver getInheritanceResolver(DIAGLAYER layer) {
        return resolver(layer);
    }

    public IF_InheritanceResolver getInheritanceResolver(MULTIPLEECUJOBSPEC spec) {
        return resolver(spec);
    }

    private IF_InheritanceResolver resolver(XmlObject owner) {
        // A null owner returns null and is not cached.
        if (owner == null) {
            return null;
        }
        // The same owner object gets the same resolver back on every later call.
        return resolvers.computeIfAbsent(owner, o -> new InheritanceResolver(this, o));
    }

    public IF_ParamIterator getParamIterator(DIAGLAYER layer, ParamIteratorCallback callback) {
        // Each call builds a new iterator, but the resolver is the layer's cached one.
        return new ParamIterator(this, getInheritanceResolver(layer), callback);
    }

    public IF_ParamIterator getParamIterator(IF_InheritanceResolver resolver, ParamIteratorCallback callback) {
        return new ParamIterator(this, resolver, callback);
    }
}
