package com.tsystems.odx.V201;

import odx201.DOPBASE;
import odx201.INPUTPARAM;
import odx201.NEGOUTPUTPARAM;
import odx201.NEGRESPONSE;
import odx201.OUTPUTPARAM;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.REQUEST;

/**
 * Called by an IF_ParamIterator for each element it reaches. A callback returns 0 to go on into the
 * element, 1 to skip what lies below it.
 */
public abstract class ParamIteratorCallback {

    public int callback(REQUEST req) {
        return 0;
    }

    public int callback(POSRESPONSE resp) {
        return 0;
    }

    public int callback(NEGRESPONSE resp) {
        return 0;
    }

    public int callback(PARAM param) {
        return 0;
    }

    public int callback(DOPBASE dop) {
        return 0;
    }

    public int callback(INPUTPARAM param) {
        return 0;
    }

    public int callback(OUTPUTPARAM param) {
        return 0;
    }

    public int callback(NEGOUTPUTPARAM param) {
        return 0;
    }
}
