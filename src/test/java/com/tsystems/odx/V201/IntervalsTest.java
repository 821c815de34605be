/*
 * Tests the interval arithmetic and the reverse computation of the V201 package on small XML
 * fragments built by DopText. Limits are parsed into INTERNALCONSTR objects and turned into
 * Interval values. Whole-number and float types are compared because the same limits enclose
 * different values in each.
 */
package com.tsystems.odx.V201;

import static com.tsystems.odx.V201.DopText.*;
import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.INTERNALCONSTR;

import org.junit.Test;

public class IntervalsTest {

    /**
     * A whole-number type and a float type, used to show how open ends behave differently.
     */
    private static final DATATYPE.Enum INT = DATATYPE.A_UINT_32;
    private static final DATATYPE.Enum FLOAT = DATATYPE.A_FLOAT_64;

    @Test
    public void openAndClosedEndsOfWholeAndFloatRanges() throws Exception {
        // For whole numbers (0,10) holds exactly 1 to 9, so [1,9] contains it. For floats it also
        // holds values such as 0.5, which [1,9] lacks. The first argument is the container.
        assertTrue(Intervals.contains(range("[1,9]", INT), range("(0,10)", INT), INT));
        assertFalse(Intervals.contains(range("[1,9]", FLOAT), range("(0,10)", FLOAT), FLOAT));
        // 0 lies in [0,5] but not in (0,10], so the open lower end breaks containment.
        assertFalse(Intervals.contains(range("(0,10]", FLOAT), range("[0,5]", FLOAT), FLOAT));
        assertTrue(Intervals.contains(range("(,]", FLOAT), range("[0,5]", FLOAT), FLOAT));
        // A range with no lower limit reaches below 0, so the bounded [0,5] cannot contain it.
        assertFalse(Intervals.contains(range("[0,5]", FLOAT), range("(,5]", FLOAT), FLOAT));
        // A limit that is not a number of the type gives null instead of an Interval.
        assertNull(range("[x,5]", INT));
    }

    @Test
    public void subtractingOverlappingAndAdjacentRanges() throws Exception {
        // [0,20] minus [5,12] leaves [0,5) and (12,20]. Minus [10,14) cuts the second piece to
        // [14,20], giving two intervals.
        Set<Interval> ints = rest("[0,20]", INT, "[5,12]", "[10,14)");
        assertTrue(ints.toString(), ints.size() == 2 && ints.toString().contains("[0, 5)") && ints.toString().contains("[14, 20]"));
        // For whole numbers (9,20] starts at 10, so with [0,9] nothing of [0,20] is left.
        assertTrue(rest("[0,20]", INT, "[0,9]", "(9,20]").isEmpty());
        // For floats the two open ends at 10 leave the single point [10,10].
        assertEquals("[[10.0, 10.0]]", rest("[0,20]", FLOAT, "[0,10)", "(10,20]").toString());
        assertTrue(rest("[0,20]", FLOAT, "[0,10]", "(10,20]").isEmpty());
    }

    @Test
    public void reverseComputationThroughScales() throws Exception {
        // The first scale gives phys = 0.5x on [0,99], the second phys = -50 + x on [100,200].
        String scales = scale("[0,99]", "0 0.5") + scale("[100,200]", "-50 1");
        // 10 = 0.5x gives x = 20, which lies in [0,99]. For 100, the first scale would give 200,
        // outside its range, so the second gives 150.
        assertEquals(20, reverse("10", "SCALE-LINEAR", "A_UINT32", scales).getUint32Value());
        assertEquals(150, reverse("100", "SCALE-LINEAR", "A_UINT32", scales).getUint32Value());
        // The physical value is (1 + 3x) / 2, so 5 gives x = (10 - 1) / 3 = 3.
        assertEquals(3.0, reverse("5", "LINEAR", "A_FLOAT64", scale("(,)", "1 3/2")).getFloat64Value(), 1e-9);
        assertEquals("0A", reverse("10", "IDENTICAL", "A_BYTEFIELD", null).getValueAsString());
        String texts = "<COMPU-SCALE>" + limits("[7]") + "<COMPU-CONST><VT>on</VT></COMPU-CONST></COMPU-SCALE>";
        // limits("[7]") has one value, so it yields only a LOWER-LIMIT of 7, and the text "on"
        // maps back to 7.
        assertEquals(7, reverse("on", "TEXTTABLE", "A_INT32", texts).getInt32Value());
        // 1000 gives x = 2000 in the first scale and x = 1050 in the second, both outside their
        // ranges.
        assertFails("1000", "SCALE-LINEAR", scales, CalculationException.class);
        assertFails("off", "TEXTTABLE", texts, CalculationException.class);
        // The denominator "1 1" is 1 + x, which turns the scale into a rational function. The
        // reverse computation is expected to fail with a CalculationException for it.
        assertFails("5", "RAT-FUNC", scale("[0,9]", "0 1/1 1"), CalculationException.class);
        assertFails("5", "COMPUCODE", null, NotSupportedCompuCategory.class);
    }

    /**
     * The limits are wrapped in an xml-fragment so they parse as the content of an INTERNALCONSTR.
     */
    private static Interval range(String r, DATATYPE.Enum type) throws Exception {
        INTERNALCONSTR c = INTERNALCONSTR.Factory.parse("<xml-fragment>" + limits(r) + "</xml-fragment>");
        return Intervals.createRange(c.getLOWERLIMIT(), c.getUPPERLIMIT(), null, type);
    }

    /**
     * Subtracts each range in turn from a set that starts with the one range from, changing the
     * set in place.
     */
    private static Set<Interval> rest(String from, DATATYPE.Enum type, String... minus) throws Exception {
        Set<Interval> set = new HashSet<Interval>();
        set.add(range(from, type));
        for (String m : minus) {
            Intervals.subtractFromRanges(set, range(m, type), type);
        }
        return set;
    }

    private static CValue reverse(String phys, String category, String type, String scales) throws Exception {
        // Renaming the root tags to xml-fragment lets the DATAOBJECTPROP factory parse the DOP
        // text as that type's content.
        return Calculations.calculateReverse(phys, DATAOBJECTPROP.Factory.parse(dop("D", category, type, scales, null).replace("DATA-OBJECT-PROP", "xml-fragment")));
    }

    /**
     * Always uses A_UINT32. Reaching fail means no exception was thrown, and the catch checks for
     * the exact exception class.
     */
    private static void assertFails(String phys, String category, String scales, Class<?> expected) throws Exception {
        try {
            reverse(phys, category, "A_UINT32", scales);
            fail(category + " " + phys);
        } catch (CalculationException | NotSupportedCompuCategory e) {
            assertEquals(expected, e.getClass());
        }
    }
}
