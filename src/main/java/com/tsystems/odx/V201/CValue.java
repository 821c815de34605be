package com.tsystems.odx.V201;

/**
 * A coded value, typed by the BASE-DATA-TYPE of a DIAG-CODED-TYPE. getType tells which getter holds it:
 * 0 int32, 1 uint32, 3 float32, 4 float64, 5 byte field (hex digits in getValueAsString), 6 string.
 */
public class CValue {

    static final int INT32 = 0;
    static final int UINT32 = 1;
    static final int FLOAT32 = 3;
    static final int FLOAT64 = 4;
    static final int BYTEFIELD = 5;
    static final int STRING = 6;

    private final int type;

    /** Long for the integer types, Double for the float types, String otherwise. */
    private final Object value;

    CValue(int type, Object value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getInt32Value() {
        return ((Number) value).intValue();
    }

    public long getUint32Value() {
        return ((Number) value).longValue();
    }

    public float getFloat32Value() {
        return ((Number) value).floatValue();
    }

    public double getFloat64Value() {
        return ((Number) value).doubleValue();
    }

    public String getValueAsString() {
        return type == FLOAT32 ? String.valueOf(getFloat32Value()) : String.valueOf(value);
    }
}
