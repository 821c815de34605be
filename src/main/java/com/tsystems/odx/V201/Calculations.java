/*
 * Turns a physical value back into the coded value that a DATA-OBJECT-PROP's
 * COMPU-INTERNAL-TO-PHYS maps onto it. calculateReverse picks a path by COMPU-METHOD category:
 * identity, a text lookup, inverting a linear or rational scale, or inverting piecewise linear
 * interpolation. Every path ends in one of the two coded methods, which check and convert a text
 * or number to the BASE-DATA-TYPE of the DIAG-CODED-TYPE and wrap it in a CValue. Numbers are read
 * as BigDecimal, so decimal text is exact until the final rounding.
 */
package com.tsystems.odx.V201;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;

import odx201.COMPUCATEGORY;
import odx201.COMPUCONST;
import odx201.COMPUMETHOD;
import odx201.COMPURATIONALCOEFFS;
import odx201.COMPUSCALE;
import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGCODEDTYPE;
import odx201.V;

/** Computations along the COMPU-METHOD of a DATA-OBJECT-PROP. */
public final class Calculations {

    /**
     * Bounds of the 32-bit coded types, compared against the rounded value; UINT32_MAX is
     * 4294967295.
     */
    private static final BigDecimal INT32_MIN = BigDecimal.valueOf(Integer.MIN_VALUE);
    private static final BigDecimal INT32_MAX = BigDecimal.valueOf(Integer.MAX_VALUE);
    private static final BigDecimal UINT32_MAX = BigDecimal.valueOf(0xFFFFFFFFL);

    private Calculations() {
    }

    /**
     * The coded value that the COMPU-INTERNAL-TO-PHYS of dop turns into physicalValue, typed by the
     * BASE-DATA-TYPE of its DIAG-CODED-TYPE. A computed value for an integer or byte field type is
     * rounded to the nearest whole number. It must lie within the LIMITs of its COMPU-SCALE.
     *
     * @throws NotSupportedCompuCategory for the category COMPUCODE
     * @throws CalculationException when the value lies outside every scale, is no number where one is
     *         needed, or the scale cannot be inverted (RAT-FUNC beyond a linear numerator over a
     *         constant denominator)
     */
    public static CValue calculateReverse(String physicalValue, DATAOBJECTPROP dop)
            throws NotSupportedCompuCategory, CalculationException {
        COMPUMETHOD cm = dop.getCOMPUMETHOD();
        DIAGCODEDTYPE dct = dop.getDIAGCODEDTYPE();
        DATATYPE.Enum datatype = dct.getBASEDATATYPE();
        // Without COMPU-SCALES the array stays empty, so the text table and scale paths end in a
        // CalculationException.
        COMPUSCALE[] scales = new COMPUSCALE[0];
        if (cm.isSetCOMPUINTERNALTOPHYS() && cm.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES()) {
            scales = cm.getCOMPUINTERNALTOPHYS().getCOMPUSCALES().getCOMPUSCALEArray();
        }
        switch (cm.getCATEGORY().intValue()) {
            case COMPUCATEGORY.INT_IDENTICAL:
                // a byte field equal to a number given in decimal
                if (datatype.intValue() == DATATYPE.INT_A_BYTEFIELD
                        && dop.getPHYSICALTYPE().getBASEDATATYPE().toString().matches("A_U?INT32|A_FLOAT\\d+")) {
                    // E.g. physical 255 for a byte field becomes FF, and 256 becomes 0100, padded
                    // to an even digit count.
                    return coded(number(physicalValue), datatype);
                }
                // Otherwise the physical text itself is the coded text, checked against the coded
                // type.
                return coded(physicalValue, datatype);
            case COMPUCATEGORY.INT_TEXTTABLE:
                // The first scale whose VT equals the text exactly decides; its
                // COMPU-INVERSE-VALUE is preferred over its LOWER-LIMIT, and a matching scale with
                // neither is passed over.
                for (int i = 0; i < scales.length; i++) {
                    COMPUCONST c = scales[i].getCOMPUCONST();
                    if (c != null && c.isSetVT() && physicalValue.equals(c.getVT().getStringValue())) {
                        if (scales[i].isSetCOMPUINVERSEVALUE()) {
                            return coded(constText(scales[i].getCOMPUINVERSEVALUE()), datatype);
                        }
                        if (scales[i].isSetLOWERLIMIT()) {
                            return coded(scales[i].getLOWERLIMIT().getStringValue(), datatype);
                        }
                    }
                }
                throw new CalculationException("'" + physicalValue + "' is no text of the TEXTTABLE");
            case COMPUCATEGORY.INT_LINEAR:
            case COMPUCATEGORY.INT_SCALE_LINEAR:
            case COMPUCATEGORY.INT_RAT_FUNC:
            case COMPUCATEGORY.INT_SCALE_RAT_FUNC:
                return rational(number(physicalValue), scales, datatype);
            case COMPUCATEGORY.INT_TAB_INTP:
                return interpolated(number(physicalValue), scales, datatype);
            default:
                throw new NotSupportedCompuCategory(cm.getCATEGORY().toString());
        }
    }

    /** Inverts the first scale whose rational function yields phys at an internal value within its limits. */
    private static CValue rational(BigDecimal phys, COMPUSCALE[] scales, DATATYPE.Enum datatype)
            throws CalculationException {
        // Holds the last inversion failure, so a lone scale that cannot be inverted reports why,
        // not only that the value lies outside.
        CalculationException failure = new CalculationException(phys + " lies outside every COMPU-SCALE");
        for (int i = 0; i < scales.length; i++) {
            if (!scales[i].isSetCOMPURATIONALCOEFFS()) {
                continue;
            }
            CValue value;
            try {
                value = inverse(phys, scales[i], datatype);
            } catch (CalculationException e) {
                failure = e;
                continue;
            }
            // a scale without a limit is open on that side, whatever the coded type holds
            Interval range = Intervals.createRange(scales[i].getLOWERLIMIT(), scales[i].getUPPERLIMIT(), null, datatype);
            // A null range counts as no match; the value is compared in the form limitValue gives,
            // so the rounded result is checked, not the exact quotient.
            if (range != null && Intervals.contains(range, limitValue(value, datatype), datatype)) {
                return value;
            }
        }
        throw failure;
    }

    /** x from phys = (N0 + N1 * x) / D0; other coefficients must be 0. */
    private static CValue inverse(BigDecimal phys, COMPUSCALE scale, DATATYPE.Enum datatype) throws CalculationException {
        COMPURATIONALCOEFFS coeffs = scale.getCOMPURATIONALCOEFFS();
        BigDecimal[] num = coefficients(coeffs.getCOMPUNUMERATOR().getVArray());
        // No COMPU-DENOMINATOR means a denominator of 1; an empty one gives d0 = 0 and fails
        // below.
        BigDecimal[] den = coeffs.isSetCOMPUDENOMINATOR()
                ? coefficients(coeffs.getCOMPUDENOMINATOR().getVArray()) : new BigDecimal[] {BigDecimal.ONE};
        for (int i = 2; i < num.length; i++) {
            if (num[i].signum() != 0) {
                throw new CalculationException("numerator of degree " + i + " cannot be inverted");
            }
        }
        for (int i = 1; i < den.length; i++) {
            if (den[i].signum() != 0) {
                throw new CalculationException("denominator that is not constant cannot be inverted");
            }
        }
        BigDecimal n0 = num.length > 0 ? num[0] : BigDecimal.ZERO;
        BigDecimal n1 = num.length > 1 ? num[1] : BigDecimal.ZERO;
        BigDecimal d0 = den.length > 0 ? den[0] : BigDecimal.ZERO;
        if (d0.signum() == 0) {
            throw new CalculationException("denominator is 0");
        }
        if (n1.signum() == 0) {
            // a constant scale: only its COMPU-INVERSE-VALUE leads back
            if (scale.isSetCOMPUINVERSEVALUE() && n0.divide(d0, MathContext.DECIMAL64).compareTo(phys) == 0) {
                return coded(constText(scale.getCOMPUINVERSEVALUE()), datatype);
            }
            throw new CalculationException("constant scale cannot be inverted");
        }
        // Solves phys = (n0 + n1 * x) / d0 for x; e.g. n0 = -40, n1 = 0.5, d0 = 1, phys = 20 gives
        // (20 * 1 + 40) / 0.5 = 120.
        return coded(phys.multiply(d0).subtract(n0).divide(n1, MathContext.DECIMAL64), datatype);
    }

    /** Inverts the piecewise linear function through the points (LOWER-LIMIT, COMPU-CONST/V). */
    private static CValue interpolated(BigDecimal phys, COMPUSCALE[] scales, DATATYPE.Enum datatype)
            throws CalculationException {
        // Each neighbouring pair of scales spans one segment; the first segment whose V range
        // holds phys, ends included, is used, so fewer than two scales always fails.
        for (int i = 0; i + 1 < scales.length; i++) {
            BigDecimal x0 = number(scales[i].getLOWERLIMIT().getStringValue());
            BigDecimal x1 = number(scales[i + 1].getLOWERLIMIT().getStringValue());
            BigDecimal y0 = number(scales[i].getCOMPUCONST().getV().getStringValue());
            BigDecimal y1 = number(scales[i + 1].getCOMPUCONST().getV().getStringValue());
            if (phys.compareTo(y0.min(y1)) < 0 || phys.compareTo(y0.max(y1)) > 0) {
                continue;
            }
            if (y0.compareTo(y1) == 0) {
                // A flat segment maps every value in it to its left end.
                return coded(x0, datatype);
            }
            // Linear within the segment: e.g. points (0, 0) and (100, 50) with phys 25 give 0 + 25
            // * 100 / 50 = 50.
            return coded(x0.add(phys.subtract(y0).multiply(x1.subtract(x0))
                    .divide(y1.subtract(y0), MathContext.DECIMAL64)), datatype);
        }
        throw new CalculationException(phys + " lies outside every interpolation span");
    }

    /** The coded value of a text: a number in decimal, a byte field in hex digits, a string as it is. */
    private static CValue coded(String text, DATATYPE.Enum datatype) throws CalculationException {
        switch (datatype.intValue()) {
            case DATATYPE.INT_A_BYTEFIELD:
                try {
                    // Parsing only checks for hex digits; the stored text is the trimmed input
                    // with its case and leading zeros kept.
                    new BigInteger(text.trim(), 16);
                } catch (NumberFormatException e) {
                    throw new CalculationException("'" + text + "' is no byte field");
                }
                return new CValue(CValue.BYTEFIELD, text.trim());
            case DATATYPE.INT_A_ASCIISTRING:
            case DATATYPE.INT_A_UTF_8_STRING:
            case DATATYPE.INT_A_UNICODE_2_STRING:
                // String types keep the text untrimmed.
                return new CValue(CValue.STRING, text);
            default:
                BigDecimal v = number(text);
                // Integer types need a whole number: 5.0 passes because trailing zeros are
                // stripped, 5.5 fails; float types take any number.
                if ((datatype.intValue() == DATATYPE.INT_A_INT_32 || datatype.intValue() == DATATYPE.INT_A_UINT_32)
                        && v.stripTrailingZeros().scale() > 0) {
                    throw new CalculationException("'" + text + "' is no whole number");
                }
                return coded(v, datatype);
        }
    }

    /** The coded value of a computed number. */
    private static CValue coded(BigDecimal v, DATATYPE.Enum datatype) throws CalculationException {
        switch (datatype.intValue()) {
            case DATATYPE.INT_A_INT_32:
            case DATATYPE.INT_A_UINT_32: {
                // HALF_UP rounds away from zero at .5, so 2.5 gives 3 and -2.5 gives -3; the range
                // check uses the rounded value.
                BigDecimal r = v.setScale(0, RoundingMode.HALF_UP);
                boolean signed = datatype.intValue() == DATATYPE.INT_A_INT_32;
                if (r.compareTo(signed ? INT32_MIN : BigDecimal.ZERO) < 0 || r.compareTo(signed ? INT32_MAX : UINT32_MAX) > 0) {
                    throw new CalculationException(v + " does not fit into " + datatype);
                }
                // Both integer types store a Long, so a uint32 above Integer.MAX_VALUE stays
                // intact for getUint32Value.
                return new CValue(signed ? CValue.INT32 : CValue.UINT32, Long.valueOf(r.longValue()));
            }
            case DATATYPE.INT_A_FLOAT_32:
                // Stored as a Double made from the float, so the value carries only float
                // precision.
                return new CValue(CValue.FLOAT32, Double.valueOf(v.floatValue()));
            case DATATYPE.INT_A_FLOAT_64:
                return new CValue(CValue.FLOAT64, Double.valueOf(v.doubleValue()));
            case DATATYPE.INT_A_BYTEFIELD: {
                BigInteger r = v.setScale(0, RoundingMode.HALF_UP).toBigInteger();
                if (r.signum() < 0) {
                    throw new CalculationException(v + " is no byte field");
                }
                String hex = r.toString(16).toUpperCase();
                // E.g. 10 gives A, padded to 0A.
                return new CValue(CValue.BYTEFIELD, (hex.length() % 2 == 1 ? "0" : "") + hex);
            }
            default:
                // String types get the plain decimal form, e.g. 1E+3 becomes 1000.
                return new CValue(CValue.STRING, v.toPlainString());
        }
    }

    /** A coded value as the Interval ends of datatype hold it. */
    private static Object limitValue(CValue value, DATATYPE.Enum datatype) {
        switch (value.getType()) {
            case CValue.BYTEFIELD:
                return new BigInteger(value.getValueAsString(), 16);
            case CValue.STRING:
                return value.getValueAsString();
            case CValue.FLOAT32:
            case CValue.FLOAT64:
                return Double.valueOf(value.getFloat64Value());
            default:
                // Both integer types end up as Long; getUint32Value returns the stored long, so a
                // negative int32 keeps its sign.
                return Long.valueOf(value.getUint32Value());
        }
    }

    private static BigDecimal[] coefficients(V[] vs) throws CalculationException {
        BigDecimal[] c = new BigDecimal[vs.length];
        for (int i = 0; i < vs.length; i++) {
            c[i] = number(vs[i].getStringValue());
        }
        return c;
    }

    private static String constText(COMPUCONST c) {
        // V is preferred when both are set.
        return c.isSetV() ? c.getV().getStringValue() : c.getVT().getStringValue();
    }

    private static BigDecimal number(String text) throws CalculationException {
        try {
            // Surrounding whitespace is ignored, and exponent forms such as 1.5E2 are accepted.
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new CalculationException("'" + text + "' is no number");
        }
    }
}
