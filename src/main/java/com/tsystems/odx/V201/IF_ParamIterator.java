package com.tsystems.odx.V201;

import org.apache.xmlbeans.XmlObject;

/** Walks the parameters reachable from a diag comm, a multiple ECU job, a request or a response. */
public interface IF_ParamIterator {

    void iterate(XmlObject start);
}
