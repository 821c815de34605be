package com.tsystems.odx.V201;

import odx201.ODX;

/** The data storage over all ODX files given to the program. */
public class OdxDataStorage implements IF_OdxDataStorage {

    private final ODX[] odxs;

    public OdxDataStorage(ODX[] odxs) {
        this.odxs = odxs;
    }
}
