package com.tsystems.odx.V201;

/**
 * A range of coded values. A null end is unbounded. The ends are Long for A_INT32 and A_UINT32,
 * Double for A_FLOAT32 and A_FLOAT64, BigInteger for A_BYTEFIELD and String for the string types.
 */
public class Interval {

    private Object lower;
    private boolean lowerClosed;
    private Object upper;
    private boolean upperClosed;

    Interval(Object lower, boolean lowerClosed, Object upper, boolean upperClosed) {
        this.lower = lower;
        this.lowerClosed = lowerClosed;
        this.upper = upper;
        this.upperClosed = upperClosed;
    }

    public Object getLower() {
        return lower;
    }

    public boolean isLowerClosed() {
        return lowerClosed;
    }

    public Object getUpper() {
        return upper;
    }

    public void setUpper(Object upper) {
        this.upper = upper;
    }

    public boolean isUpperClosed() {
        return upperClosed;
    }

    public void setUpperClosed(boolean upperClosed) {
        this.upperClosed = upperClosed;
    }

    public String toString() {
        return (lower == null ? "(-inf" : (lowerClosed ? "[" : "(") + lower) + ", "
                + (upper == null ? "+inf)" : upper + (upperClosed ? "]" : ")"));
    }
}
