/*
 * Checks that DOPs used in requests have a computation that can be inverted, with codes A093-1 to
 * A093-3. One helper builds linear and rational methods in protocol P, which base variant B's
 * request reaches by short name through inheritance. The other helper builds a local TEXTTABLE
 * whose text repeats across scales. A set of bad methods must raise all three codes in one run,
 * and valid ones must raise none.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_093Test {

    /**
     * The request of B uses, by DOP-SNREF, DOPs D0, D1 … inherited from P, each with a COMPU-METHOD
     * of the category and numerator given in pairs.
     */
    private static List<String> layers(String... methods) throws Exception {
        // dops collects the DATA-OBJECT-PROP elements for P; params collects the VALUE params of
        // request Q that point at them by DOP-SNREF.
        StringBuilder dops = new StringBuilder();
        StringBuilder params = new StringBuilder();
        // Arguments come in pairs of category and numerator markup, so an odd count makes
        // methods[i + 1] throw ArrayIndexOutOfBoundsException. Because i steps by two, the DOPs
        // are named D0, D2, D4 and the params P0, P2, P4.
        for (int i = 0; i < methods.length; i += 2) {
            dops.append("<DATA-OBJECT-PROP ID='D" + i + "'><SHORT-NAME>D" + i + "</SHORT-NAME><COMPU-METHOD><CATEGORY>"
                    + methods[i] + "</CATEGORY><COMPU-INTERNAL-TO-PHYS><COMPU-SCALES><COMPU-SCALE><COMPU-RATIONAL-COEFFS>"
                    + "<COMPU-NUMERATOR>" + methods[i + 1] + "</COMPU-NUMERATOR></COMPU-RATIONAL-COEFFS></COMPU-SCALE>"
                    + "</COMPU-SCALES></COMPU-INTERNAL-TO-PHYS></COMPU-METHOD></DATA-OBJECT-PROP>");
            params.append("<PARAM xsi:type='VALUE'><SHORT-NAME>P" + i + "</SHORT-NAME><DOP-SNREF SHORT-NAME='D" + i
                    + "'/></PARAM>");
        }
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC>"
                + "<DATA-OBJECT-PROPS>" + dops + "</DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></PROTOCOL></PROTOCOLS>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><REQUESTS><REQUEST ID='Q'>"
                + "<SHORT-NAME>Q</SHORT-NAME><PARAMS>" + params + "</PARAMS></REQUEST></REQUESTS><PARENT-REFS>"
                + "<PARENT-REF ID-REF='P'/></PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void requestDopsWithoutAnInverseAreReported() throws Exception {
        // This builds three DOPs: LINEAR with coefficients 3 and 0, RAT-FUNC with 3 and 1, and
        // LINEAR with three coefficients. The assertion needs each of the three codes from this
        // one run without fixing which DOP yields which.
        List<String> out = layers("LINEAR", "<V>3</V><V>0</V>", "RAT-FUNC", "<V>3</V><V>1</V>",
                "LINEAR", "<V>3</V><V>1</V><V>1</V>");
        assertTrue(out.toString(), reports(out, "A093-1") && reports(out, "A093-2") && reports(out, "A093-3"));
        // LINEAR with coefficients 3 and 2, and IDENTICAL with an empty numerator, must raise none
        // of the codes.
        out = layers("LINEAR", "<V>3</V><V>2</V>", "IDENTICAL", "");
        assertFalse(out.toString(), reports(out, "A093-1") || reports(out, "A093-2") || reports(out, "A093-3"));
    }

    /** Request Q of B uses DOP D, a TEXTTABLE with two scales giving "on", the second holding the given text. */
    private static List<String> textTable(String inverse) throws Exception {
        // The DOP is defined in B itself and referenced by DOP-REF, so this path needs no
        // inheritance lookup. The inverse markup goes just before the second scale's COMPU-CONST.
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME>"
                + "<DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME>"
                + "<COMPU-METHOD><CATEGORY>TEXTTABLE</CATEGORY><COMPU-INTERNAL-TO-PHYS><COMPU-SCALES><COMPU-SCALE>"
                + "<COMPU-CONST><VT>on</VT></COMPU-CONST></COMPU-SCALE><COMPU-SCALE>" + inverse
                + "<COMPU-CONST><VT>on</VT></COMPU-CONST></COMPU-SCALE></COMPU-SCALES></COMPU-INTERNAL-TO-PHYS>"
                + "</COMPU-METHOD></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC><REQUESTS>"
                + "<REQUEST ID='Q'><SHORT-NAME>Q</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>P</SHORT-NAME>"
                + "<DOP-REF ID-REF='D'/></PARAM></PARAMS></REQUEST></REQUESTS></BASE-VARIANT></BASE-VARIANTS>"
                + "</DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void textTableWithATextTwiceNeedsAnInverse() throws Exception {
        // Both scales map to the text "on". With no COMPU-INVERSE-VALUE the method must give
        // A093-1, and adding one with value 1 to the second scale clears it.
        List<String> out = textTable("");
        assertTrue(out.toString(), reports(out, "A093-1"));
        out = textTable("<COMPU-INVERSE-VALUE><V>1</V></COMPU-INVERSE-VALUE>");
        assertFalse(out.toString(), reports(out, "A093-1"));
    }
}
