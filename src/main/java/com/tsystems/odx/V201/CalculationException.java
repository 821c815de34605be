package com.tsystems.odx.V201;

/** A physical value has no coded value under a COMPU-METHOD: it lies outside every scale or cannot be inverted. */
public class CalculationException extends Exception {

    private static final long serialVersionUID = 1L;

    public CalculationException(String message) {
        super(message);
    }
}
