package com.tsystems.odx.V201;

import odx201.DIAGLAYER;
import odx201.MULTIPLEECUJOBSPEC;
import odx201.ODX;
import odx201.ODXCATEGORY;

import org.apache.xmlbeans.XmlObject;

/** Access to the elements of all ODX files loaded for one run. */
public interface IF_OdxDataStorage {

    /**
     * The element that a link (an element with ID-REF and optional DOCREF/DOCTYPE, such as ODXLINK)
     * points at, in any loaded file; null if there is none.
     */
    XmlObject getElementByID(XmlObject link);

    /** All diag layers of one ODX file, in document order. */
    DIAGLAYER[] getDiagLayers(ODX odx);

    /** The diag layer that holds the element, or the element itself if it is one; else null. */
    DIAGLAYER getContainingLayer(XmlObject element);

    /** The ODX category (container, spec) that holds the element. */
    ODXCATEGORY getContainingOdxCategory(XmlObject element);

    /** The first diag layer of that SHORT-NAME in the loaded files, or null. */
    DIAGLAYER getDiagLayerByShortname(String shortName);

    /** The layer, its parents up the hierarchy, and the layers it imports. */
    DIAGLAYER[] getDiagLayersInvolved(DIAGLAYER layer);

    /** The parents of the layer up the hierarchy, nearest first, without the layer itself. */
    DIAGLAYER[] getDiagLayersByParentHierarchy(DIAGLAYER layer);

    /** The resolver of a layer; null for null. */
    IF_InheritanceResolver getInheritanceResolver(DIAGLAYER layer);

    IF_InheritanceResolver getInheritanceResolver(MULTIPLEECUJOBSPEC spec);

    IF_ParamIterator getParamIterator(DIAGLAYER layer, ParamIteratorCallback callback);

    IF_ParamIterator getParamIterator(IF_InheritanceResolver resolver, ParamIteratorCallback callback);
}
