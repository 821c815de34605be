package com.tsystems.odx.V201;

/** Access to the elements of all ODX files loaded for one run. */
public interface IF_OdxDataStorage {
}
