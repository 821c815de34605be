package com.tsystems.odx.V201;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import odx201.DATATYPE;
import odx201.DIAGCODEDTYPE;
import odx201.INTERVALTYPE;
import odx201.LIMIT;
import odx201.STANDARDLENGTHTYPE;

import org.apache.log4j.Logger;

/**
 * Builds ranges of coded values from LIMITs and compares and subtracts them. Integer and byte field
 * values are whole numbers, so there an open end at 5 is the closed end 6 (lower) or 4 (upper), and
 * [0,4] and [5,9] leave no gap between them.
 */
public final class Intervals {

    private static Logger logger = Logger.getLogger(Intervals.class);

    private Intervals() {
    }

    /**
     * The range between two limits, read as values of datatype. A limit of INTERVAL-TYPE INFINITE leaves
     * that end unbounded; a limit without INTERVAL-TYPE is closed. A null limit takes the closed end of
     * what dct can hold: with a STANDARD-LENGTH-TYPE of BIT-LENGTH n, 0 … 2^n-1 for A_UINT32 and
     * A_BYTEFIELD and -2^(n-1) … 2^(n-1)-1 for A_INT32; with another coded type, the 32-bit range of
     * A_INT32 and A_UINT32. Floats, strings and a null dct leave that end unbounded. Returns null when a
     * limit value cannot be read as datatype.
     */
    public static Interval createRange(LIMIT lower, LIMIT upper, DIAGCODEDTYPE dct, DATATYPE.Enum datatype) {
        try {
            Object low = lower == null ? codedEnd(dct, datatype, false) : value(lower, datatype);
            Object high = upper == null ? codedEnd(dct, datatype, true) : value(upper, datatype);
            return new Interval(low, lower == null ? low != null : closed(lower),
                    high, upper == null ? high != null : closed(upper));
        } catch (NumberFormatException | ArithmeticException e) {
            return null;
        }
    }

    /** Whether every value of inner lies in outer. A range that could not be built (null) counts as inside. */
    public static boolean contains(Interval outer, Interval inner, DATATYPE.Enum datatype) {
        if (inner == null || isEmpty(inner, datatype)) {
            return true;
        }
        if (outer == null) {
            return false;
        }
        Interval o = normalize(outer, datatype);
        Interval in = normalize(inner, datatype);
        if (o.getLower() != null) {
            if (in.getLower() == null) {
                return false;
            }
            int c = compare(in.getLower(), o.getLower());
            if (c < 0 || (c == 0 && in.isLowerClosed() && !o.isLowerClosed())) {
                return false;
            }
        }
        if (o.getUpper() != null) {
            if (in.getUpper() == null) {
                return false;
            }
            int c = compare(in.getUpper(), o.getUpper());
            if (c > 0 || (c == 0 && in.isUpperClosed() && !o.isUpperClosed())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Takes range out of every Interval in ranges: a range that it covers is removed, one that it cuts
     * is replaced by the parts left below and above it.
     */
    public static void subtractFromRanges(Set<Interval> ranges, Interval range, DATATYPE.Enum datatype) {
        if (range == null || isEmpty(range, datatype)) {
            return;
        }
        List<Interval> rest = new ArrayList<Interval>();
        Iterator<Interval> it = ranges.iterator();
        while (it.hasNext()) {
            Interval r = it.next();
            if (r == null) {
                continue;
            }
            it.remove();
            if (range.getLower() != null) {
                Interval below = new Interval(r.getLower(), r.isLowerClosed(), r.getUpper(), r.isUpperClosed());
                if (below.getUpper() == null || compare(range.getLower(), below.getUpper()) < 0
                        || (compare(range.getLower(), below.getUpper()) == 0 && range.isLowerClosed())) {
                    below.setUpper(range.getLower());
                    below.setUpperClosed(!range.isLowerClosed());
                }
                if (!isEmpty(below, datatype)) {
                    rest.add(below);
                }
            }
            if (range.getUpper() != null) {
                Interval above = new Interval(range.getUpper(), !range.isUpperClosed(), r.getUpper(), r.isUpperClosed());
                if (r.getLower() != null && (compare(r.getLower(), range.getUpper()) > 0
                        || (compare(r.getLower(), range.getUpper()) == 0 && !range.isUpperClosed()))) {
                    above = new Interval(r.getLower(), r.isLowerClosed(), r.getUpper(), r.isUpperClosed());
                }
                if (!isEmpty(above, datatype)) {
                    rest.add(above);
                }
            }
        }
        ranges.addAll(rest);
    }

    /** Writes the ranges to the log at level TRACE, for debugging. */
    public static void printSet(Set<Interval> ranges) {
        if (logger.isTraceEnabled()) {
            logger.trace(String.valueOf(ranges));
        }
    }

    /** Whether value lies in range. */
    static boolean contains(Interval range, Object value, DATATYPE.Enum datatype) {
        return contains(range, new Interval(value, true, value, true), datatype);
    }

    /** The value of a limit as datatype, or null for an unbounded end. */
    static Object value(String text, DATATYPE.Enum datatype) {
        switch (datatype.intValue()) {
            case DATATYPE.INT_A_INT_32:
            case DATATYPE.INT_A_UINT_32:
                return Long.valueOf(new BigDecimal(text.trim()).longValueExact());
            case DATATYPE.INT_A_FLOAT_32:
                // at A_FLOAT32 precision, as the coded values compared with it
                return Double.valueOf(Float.parseFloat(text.trim()));
            case DATATYPE.INT_A_FLOAT_64:
                return Double.valueOf(text.trim());
            case DATATYPE.INT_A_BYTEFIELD:
                return new BigInteger(text.trim(), 16);
            default:
                return text;
        }
    }

    private static Object value(LIMIT limit, DATATYPE.Enum datatype) {
        if (limit == null || INTERVALTYPE.INFINITE.equals(limit.getINTERVALTYPE())) {
            return null;
        }
        return value(limit.getStringValue(), datatype);
    }

    /** The lowest (or, with upper, the highest) value that dct can hold as datatype, or null for none. */
    private static Object codedEnd(DIAGCODEDTYPE dct, DATATYPE.Enum datatype, boolean upper) {
        int t = datatype.intValue();
        boolean standard = dct instanceof STANDARDLENGTHTYPE;
        if (dct == null || !whole(datatype) || (t == DATATYPE.INT_A_BYTEFIELD && !standard)) {
            return null;
        }
        boolean signed = t == DATATYPE.INT_A_INT_32;
        int n = standard ? (int) ((STANDARDLENGTHTYPE) dct).getBITLENGTH() : 32;
        BigInteger span = BigInteger.ONE.shiftLeft(signed ? n - 1 : n);
        BigInteger end = upper ? span.subtract(BigInteger.ONE) : signed ? span.negate() : BigInteger.ZERO;
        return t == DATATYPE.INT_A_BYTEFIELD ? end : Long.valueOf(end.longValueExact());
    }

    private static boolean closed(LIMIT limit) {
        return limit != null && !INTERVALTYPE.OPEN.equals(limit.getINTERVALTYPE())
                && !INTERVALTYPE.INFINITE.equals(limit.getINTERVALTYPE());
    }

    private static boolean whole(DATATYPE.Enum datatype) {
        int t = datatype.intValue();
        return t == DATATYPE.INT_A_INT_32 || t == DATATYPE.INT_A_UINT_32 || t == DATATYPE.INT_A_BYTEFIELD;
    }

    /** For whole-number types, the same range with closed ends; other ranges as they are. */
    private static Interval normalize(Interval r, DATATYPE.Enum datatype) {
        if (!whole(datatype)) {
            return r;
        }
        Object lower = r.getLower() == null || r.isLowerClosed() ? r.getLower() : step(r.getLower(), 1);
        Object upper = r.getUpper() == null || r.isUpperClosed() ? r.getUpper() : step(r.getUpper(), -1);
        return new Interval(lower, true, upper, true);
    }

    private static Object step(Object v, int by) {
        if (v instanceof BigInteger) {
            return ((BigInteger) v).add(BigInteger.valueOf(by));
        }
        return Long.valueOf(((Long) v).longValue() + by);
    }

    private static boolean isEmpty(Interval r, DATATYPE.Enum datatype) {
        Interval n = normalize(r, datatype);
        if (n.getLower() == null || n.getUpper() == null) {
            return false;
        }
        int c = compare(n.getLower(), n.getUpper());
        return c > 0 || (c == 0 && !(n.isLowerClosed() && n.isUpperClosed()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        return ((Comparable) a).compareTo(b);
    }
}
