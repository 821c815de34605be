/*
 * Checks that the SCALE-CONSTRs inside one INTERNAL-CONSTRS of a numerically coded
 * DATA-OBJECT-PROP do not overlap. For each DOP whose DIAG-CODED-TYPE base type starts with
 * A_UINT, A_INT or A_FLOAT, execute turns every parsable SCALE-CONSTR into a four-slot Object
 * array and collects them in a list. The list is sorted with this class's own compare method,
 * which orders by lower limit. Then isOverlapping compares each entry with the one just before it.
 * Every overlapping pair produces one message through report.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import odx201.DATAOBJECTPROP;
import odx201.INTERNALCONSTR;
import odx201.ODX;
import odx201.SCALECONSTR;

import org.apache.xmlbeans.XmlObject;

/**
 * The class is its own Comparator so that execute can pass this to Collections.sort; compare
 * expects the same Object[4] layout that execute builds.
 */
public class ASAM_014 extends AbstractRule implements Comparator {

    /**
     * Error code appended to the message ID, giving "A014-1".
     */
    private static final int ERROR_OVERLAP = 1;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        // Collects every DATA-OBJECT-PROP anywhere below the root, whatever container it sits in.
        XmlObject[] dops = odx.selectPath("$this//DATA-OBJECT-PROP");

        for (int i = 0; i < dops.length; i++) {
            DATAOBJECTPROP dop = (DATAOBJECTPROP) dops[i];

            // INTERNAL-CONSTRS isn't a mandatory element
            INTERNALCONSTR internalConstr = dop.getINTERNALCONSTR();
            if (internalConstr != null) {
                //SCALE-CONSTRS isn't a mandatory element
                if (internalConstr.getSCALECONSTRS() != null) {
                    // Only integer and float coded types are checked; a DOP with any other base
                    // type is skipped without a message.
                    String codedType = dop.getDIAGCODEDTYPE().getBASEDATATYPE().toString();
                    if (codedType.startsWith("A_UINT") || codedType.startsWith("A_INT") || codedType.startsWith("A_FLOAT")) {
                        SCALECONSTR[] scaleConstrArray = internalConstr.getSCALECONSTRS().getSCALECONSTRArray();
                        if (scaleConstrArray != null) {
                            // Each entry is an Object[4]: [0] lower limit as Double, [1] upper
                            // limit as Double, [2] lower interval type, [3] upper interval type;
                            // compare and isOverlapping read these slots by index.
                            ArrayList scaleConstrList = new ArrayList();
                            // Fill the list of limit values
                            for (int j = 0; j < scaleConstrArray.length; j++) {
                                Object[] item = new Object[4];
                                boolean swapped = false;
                                // Get lower and upper limits - check for proper format
                                try {
                                    // A limit that is not a number, e.g. "abc", throws
                                    // NumberFormatException and the whole constraint is left out
                                    // of the check.
                                    item[0] = new Double(scaleConstrArray[j].getLOWERLIMIT().getStringValue());
                                    item[1] = new Double(scaleConstrArray[j].getUPPERLIMIT().getStringValue());
                                    // Swap lower and upper limits if necessary
                                    if (((Double) item[0]).doubleValue() > ((Double) item[1]).doubleValue()) {
                                        // Swapping guarantees item[0] <= item[1], which compare
                                        // relies on when it sorts by item[0] alone; e.g. limits 20
                                        // and 5 are stored as 5 and 20. The interval types below
                                        // follow their limits.
                                        Double tmp = (Double) item[0];
                                        item[0] = item[1];
                                        item[1] = tmp;
                                        swapped = true;
                                    }
                                } catch (NumberFormatException e) {
                                    // Skips this constraint only; the remaining SCALE-CONSTRs are
                                    // still collected.
                                    continue;
                                }
                                // Skip this iteration if integer limits can't be parsed or unsigned limits are negative
                                if (codedType.startsWith("A_UINT") || codedType.startsWith("A_INT")) {
                                    try {
                                        // Integer types re-parse the original strings as int; a
                                        // value such as "1.5" passes the Double parse but fails
                                        // here, as does a value outside the int range, and the
                                        // constraint is skipped.
                                        int lowerLimit = new Integer(scaleConstrArray[j].getLOWERLIMIT().getStringValue()).intValue();
                                        int upperLimit = new Integer(scaleConstrArray[j].getUPPERLIMIT().getStringValue()).intValue();
                                        // For unsigned types a negative limit, e.g. lower "-1",
                                        // drops the constraint from the overlap check instead of
                                        // reporting it.
                                        if (codedType.startsWith("A_UINT") && (lowerLimit < 0 || upperLimit < 0)) continue;
                                    } catch (NumberFormatException e) {
                                        continue;
                                    }
                                }
                                // Get intervall types
                                item[swapped ? 3 : 2] = scaleConstrArray[j].getLOWERLIMIT().getINTERVALTYPE().toString();
                                item[swapped ? 2 : 3] = scaleConstrArray[j].getUPPERLIMIT().getINTERVALTYPE().toString();
                                scaleConstrList.add(item);
                            }
                            // Sort list by lower limits - lowest first
                            Collections.sort(scaleConstrList, this);
                            // Compare values
                            Object[] item, lastItem = null;
                            // After sorting, each constraint is compared only with its direct
                            // predecessor; lastItem starts as null, so the first entry is never
                            // reported.
                            Iterator it = scaleConstrList.iterator();
                            while (it.hasNext()) {
                                item = (Object[]) it.next();
                                // The message is attached to the INTERNAL-CONSTR, not to a single
                                // SCALE-CONSTR, so one INTERNAL-CONSTR can receive several
                                // messages, one per overlapping neighbour pair.
                                if (isOverlapping(lastItem, item)) report(ERROR_OVERLAP, lang, internalConstr, mq);
                                lastItem = item;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * lang 1 selects the German text; every other value falls back to English. getDescription
     * returns the same texts.
     */
    public String getShortDescription(int lang) {
        switch (lang) {
            case 1:
                return "Bereiche von SCALE-CONSTRs in einem gemeinsamen INTERNAL-CONSTRS d\u00fcrfen sich nicht \u00fcberlappen.";
            default:
                return "Ranges of SCALE-CONSTRs within a common INTERNAL-CONSTRS must not overlap.";
        }
    }

    public String getDescription(int lang) {
        switch (lang) {
            case 1:
                return "Bereiche von SCALE-CONSTRs in einem gemeinsamen INTERNAL-CONSTRS d\u00fcrfen sich nicht \u00fcberlappen.";
            default:
                return "Ranges of SCALE-CONSTRs within a common INTERNAL-CONSTRS must not overlap.";
        }
    }

    /**
     * The rule needs no files from the rule directory, so initialisation always succeeds.
     */
    public boolean init(File ruleDirectory) {
        return true;
    }

    public int getPrio() {
        return 8;
    }

    public boolean getRTRelevance() {
        return true;
    }

    public int getLevel() {
        return 2;
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";

        // Takes the text between the first and the last space of the revision keyword, so
        // "$Revision: 916 $" yields "916".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Builds the localized text for the code and sends it with the ID "A014-" + code, the rule's
     * level and RT relevance, and the offending element; a code other than ERROR_OVERLAP leaves
     * the message null.
     */
    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        String message = null;
        switch (code) {
            case ERROR_OVERLAP:
                switch (lang) {
                    case 1:
                        message = "SCALE-CONSTRs eines INTERNAL-CONSTR \u00fcberlappen sich.";
                        break;
                    default:
                        message = "SCALE-CONSTRs of one INTERNAL-CONSTR overlap.";
                        break;
                }
                break;
        }
        // Don't use any element that is not accessible via ODX - e.g. scale constraints!
        mq.writeMessage(getClass().getName(), "A014-" + code, message, getLevel(), getRTRelevance(), obj);
    }

    /**
     * Assumes item1 precedes item2 in the sorted list, so lower1 <= lower2 and only upper1 against
     * lower2 needs checking. Example: [0,12] then [10,20] overlaps because 12 > 10; [0,10] then
     * [10,20] overlaps only when the upper type of the first and the lower type of the second are
     * both "CLOSED".
     */
    private boolean isOverlapping(Object[] item1, Object[] item2) {
        if ((item1 == null) || (item2 == null)) return false;

        Double upperLimit1 = (Double) item1[1];
        String upperIntervalType1 = (String) item1[3];

        Double lowerLimit2 = (Double) item2[0];
        String lowerIntervalType2 = (String) item2[2];

        // Overlap means: upper limit higher than lower limit
        if (upperLimit1.doubleValue() > lowerLimit2.doubleValue()) return true;
        // Overlap means: upper limit equal lower limit and both are specified as "closed"
        if (upperLimit1.doubleValue() == lowerLimit2.doubleValue() && upperIntervalType1.equals("CLOSED") && lowerIntervalType2.equals("CLOSED")) return true;

        // Limits that touch while either side is not CLOSED count as adjacent, and a gap such as
        // [0,5] then [6,9] is never an overlap.
        return false;
    }

    /** This comparator compares the lower limits of two scale constraints. This data is stored in an Object array.

     This method assumes that anybody using this comparator has already switched the lower and the upper limit if necessary.

     @param o1  An Object array containing the lower and upper limit and the interval type of the first SCALE-CONSTR

     @param o2 An Object array containing the lower and upper limit and the interval type of the second SCALE-CONSTR */
    public int compare(Object o1, Object o2) {
        // Orders by lower limit only via Double.compareTo; equal lower limits return 0, and
        // because Collections.sort is stable such ties keep document order, e.g. [5,8] before
        // [5,9], which is then reported since 8 > 5.
        Double lowerLimit1 = (Double) ((Object[]) o1)[0];
        Double lowerLimit2 = (Double) ((Object[]) o2)[0];

        return lowerLimit1.compareTo(lowerLimit2);
    }

}
