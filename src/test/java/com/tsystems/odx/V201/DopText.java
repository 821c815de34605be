package com.tsystems.odx.V201;

import static com.tsystems.checker.OdxRun.odx;

/** Test helper: texts of DATA-OBJECT-PROPs and of the ODX around them. */
public final class DopText {

    private DopText() {
    }

    /** A DOP with the COMPU-SCALES content (no COMPU-INTERNAL-TO-PHYS when null) and INTERNAL-CONSTR content (none when null). */
    public static String dop(String id, String category, String codedType, String scales, String constr) {
        return "<DATA-OBJECT-PROP ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><COMPU-METHOD><CATEGORY>" + category
                + "</CATEGORY>" + (scales == null ? "" : "<COMPU-INTERNAL-TO-PHYS><COMPU-SCALES>" + scales
                + "</COMPU-SCALES></COMPU-INTERNAL-TO-PHYS>") + "</COMPU-METHOD><DIAG-CODED-TYPE xmlns:xsi="
                + "'http://www.w3.org/2001/XMLSchema-instance' xsi:type='STANDARD-LENGTH-TYPE' BASE-DATA-TYPE='" + codedType
                + "'><BIT-LENGTH>32</BIT-LENGTH></DIAG-CODED-TYPE><PHYSICAL-TYPE BASE-DATA-TYPE='A_FLOAT64'/>"
                + (constr == null ? "" : "<INTERNAL-CONSTR>" + constr + "</INTERNAL-CONSTR>") + "</DATA-OBJECT-PROP>";
    }

    /** An ODX text whose ECU-SHARED-DATA holds the DOPs. */
    public static String inOdx(String... dops) {
        return odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><ECU-SHARED-DATAS><ECU-SHARED-DATA ID='E'>"
                + "<SHORT-NAME>E</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>" + String.join("\n", dops)
                + "</DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></ECU-SHARED-DATA></ECU-SHARED-DATAS></DIAG-LAYER-CONTAINER>");
    }

    /** The limits of a range such as "[0,10)" or "(,5]": ( and ) are OPEN, [ and ] CLOSED by default; an empty side has no limit. */
    public static String limits(String range) {
        String[] v = range.substring(1, range.length() - 1).split(",", -1);
        String s = v[0].isEmpty() ? "" : "<LOWER-LIMIT" + (range.startsWith("(") ? " INTERVAL-TYPE='OPEN'" : "") + ">" + v[0] + "</LOWER-LIMIT>";
        return v.length < 2 || v[1].isEmpty() ? s
                : s + "<UPPER-LIMIT" + (range.endsWith(")") ? " INTERVAL-TYPE='OPEN'" : "") + ">" + v[1] + "</UPPER-LIMIT>";
    }

    /** A COMPU-SCALE over the range with the physical value (numerator [/ denominator]) given as "0 1/2": (0 + 1x) / 2. */
    public static String scale(String range, String coeffs) {
        String[] f = coeffs.split("/");
        return "<COMPU-SCALE>" + limits(range) + "<COMPU-RATIONAL-COEFFS><COMPU-NUMERATOR>" + vs(f[0]) + "</COMPU-NUMERATOR>"
                + (f.length > 1 ? "<COMPU-DENOMINATOR>" + vs(f[1]) + "</COMPU-DENOMINATOR>" : "") + "</COMPU-RATIONAL-COEFFS></COMPU-SCALE>";
    }

    /** The SCALE-CONSTRS with one SCALE-CONSTR of the validity per range. */
    public static String constrs(String validity, String... ranges) {
        StringBuilder s = new StringBuilder("<SCALE-CONSTRS>");
        for (String r : ranges) {
            s.append("<SCALE-CONSTR VALIDITY='" + validity + "'>" + limits(r) + "</SCALE-CONSTR>");
        }
        return s + "</SCALE-CONSTRS>";
    }

    private static String vs(String values) {
        return ("<V>" + values.trim().replace(" ", "</V><V>") + "</V>");
    }
}
