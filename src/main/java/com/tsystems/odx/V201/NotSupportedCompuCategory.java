package com.tsystems.odx.V201;

/** The reverse calculation does not handle the CATEGORY of a COMPU-METHOD. */
public class NotSupportedCompuCategory extends Exception {

    private static final long serialVersionUID = 1L;

    public NotSupportedCompuCategory(String category) {
        super("COMPU-METHOD category not supported: " + category);
    }
}
