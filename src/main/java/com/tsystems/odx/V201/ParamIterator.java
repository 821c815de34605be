package com.tsystems.odx.V201;

import java.util.HashSet;
import java.util.Set;

import odx201.BASICSTRUCTURE;
import odx201.DIAGSERVICE;
import odx201.DOPBASE;
import odx201.ENVDATADESC;
import odx201.FIELD;
import odx201.INPUTPARAM;
import odx201.MULTIPLEECUJOB;
import odx201.MUX;
import odx201.NEGOUTPUTPARAM;
import odx201.NEGRESPONSE;
import odx201.OUTPUTPARAM;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.REQUEST;
import odx201.RESPONSE;
import odx201.SINGLEECUJOB;

import org.apache.xmlbeans.XmlObject;

/**
 * Walks from a DIAG-SERVICE to its request and responses, from a job to its input, output and
 * negative output params, and from a request or response to its params; from each PARAM to its
 * DOP, and from a DOP to the params of the structures it holds or names (structures, fields,
 * environment data, multiplexer cases). The callback is called on each (but not on a request or
 * response given as the start); a result other than 0 skips what lies below. A structure is not
 * entered again while it is being walked.
 */
class ParamIterator implements IF_ParamIterator {

    private final OdxDataStorage storage;

    private final IF_InheritanceResolver resolver;

    private final ParamIteratorCallback callback;

    private final Set<XmlObject> open = new HashSet<>();

    ParamIterator(OdxDataStorage storage, IF_InheritanceResolver resolver, ParamIteratorCallback callback) {
        this.storage = storage;
        this.resolver = resolver;
        this.callback = callback;
    }

    public void iterate(XmlObject start) {
        if (start instanceof DIAGSERVICE) {
            for (XmlObject ref : start.selectPath("$this/REQUEST-REF|$this/POS-RESPONSE-REFS/POS-RESPONSE-REF"
                    + "|$this/NEG-RESPONSE-REFS/NEG-RESPONSE-REF")) {
                message(storage.getElementByID(ref));
            }
        } else if (start instanceof SINGLEECUJOB || start instanceof MULTIPLEECUJOB) {
            for (XmlObject p : start.selectPath("$this/INPUT-PARAMS/INPUT-PARAM|$this/OUTPUT-PARAMS/OUTPUT-PARAM"
                    + "|$this/NEG-OUTPUT-PARAMS/NEG-OUTPUT-PARAM")) {
                int r = p instanceof INPUTPARAM ? callback.callback((INPUTPARAM) p)
                        : p instanceof OUTPUTPARAM ? callback.callback((OUTPUTPARAM) p)
                        : callback.callback((NEGOUTPUTPARAM) p);
                for (XmlObject ref : r == 0 ? p.selectPath("$this/DOP-BASE-REF") : new XmlObject[0]) {
                    dop(storage.getElementByID(ref));
                }
            }
        } else if (start instanceof REQUEST || start instanceof RESPONSE) {
            params(start);
        } else if (start instanceof DOPBASE) {
            dop(start);
        } else if (start instanceof PARAM) {
            param((PARAM) start);
        }
    }

    /** A request or response reached from a service: the callback on it, then its params. */
    private void message(XmlObject message) {
        if (message instanceof REQUEST || message instanceof RESPONSE) {
            int r = message instanceof REQUEST ? callback.callback((REQUEST) message)
                    : message instanceof POSRESPONSE ? callback.callback((POSRESPONSE) message)
                    : message instanceof NEGRESPONSE ? callback.callback((NEGRESPONSE) message) : 0;
            if (r == 0) {
                params(message);
            }
        }
    }

    private void params(XmlObject owner) {
        for (XmlObject p : owner.selectPath("$this/PARAMS/PARAM")) {
            param((PARAM) p);
        }
    }

    private void param(PARAM p) {
        if (callback.callback(p) == 0) {
            dop(resolver.getDopForParam(p));
        }
    }

    private void dop(XmlObject dop) {
        if (!(dop instanceof DOPBASE) || !open.add(dop)) {
            return;
        }
        if (callback.callback((DOPBASE) dop) == 0) {
            if (dop instanceof BASICSTRUCTURE) {
                params(dop);
            } else if (dop instanceof FIELD || dop instanceof ENVDATADESC || dop instanceof MUX) {
                for (XmlObject ref : dop.selectPath("$this/BASIC-STRUCTURE-REF|$this/ENV-DATA-DESC-REF"
                        + "|$this/ENV-DATAS/ENV-DATA-REF|$this/DEFAULT-CASE/STRUCTURE-REF|$this/CASES/CASE/STRUCTURE-REF")) {
                    dop(storage.getElementByID(ref));
                }
                for (XmlObject envData : dop.selectPath("$this/ENV-DATAS/ENV-DATA")) {
                    dop(envData);
                }
            }
        }
        open.remove(dop);
    }
}
