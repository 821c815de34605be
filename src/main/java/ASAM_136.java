/*
 * Checks each diagnostic layer for mandatory DIAG-COMMs that its parents offer under one shortname
 * and that end up either all excluded or inherited along more than one path. For every PARENT-REF
 * under the layer, it resolves the parent and asks the parent's inheritance resolver for all
 * DIAG-COMMs. It records one row per DIAG-COMM with its shortname, object, mandatory flag and
 * whether that reference excludes it. The rows are sorted by shortname, closed with an END row and
 * scanned once in groups of equal shortname. The field sn carries the current group's shortname
 * from the scan into report.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;

import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.NOTINHERITEDDIAGCOMM;
import odx201.ODX;
import odx201.PARENTREF;

import org.apache.xmlbeans.XmlObject;

public class ASAM_136 extends AbstractRule {
    /**
     * Raised when a group holds a mandatory DIAG-COMM but every row of the group is excluded.
     */
    private final static int ERROR_EXCLUDEDALLMANDATORY = 1;
    /**
     * Raised when a group holding a mandatory DIAG-COMM has more than one distinct non-excluded
     * object.
     */
    private final static int ERROR_MORETHANONEMANDATORY = 2;

    /**
     * Column indexes of the Object[4] rows in the inheritance table.
     */
    private final static int ITBLCOL_SHORTNAME = 0;
    private final static int ITBLCOL_XMLOBJECT = 1;
    private final static int ITBLCOL_ISMANDATORY = 2;
    private final static int ITBLCOL_ISEXCLUDED = 3;

    /**
     * Shortname of the group being scanned; report reads it, so it must still hold the closed
     * group's name when report is called.
     */
    private String sn;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {

        DIAGLAYER[] layers = storage.getDiagLayers(odx);
        for ( int i = 0; i < layers.length; i++ ) {
            // A new table per layer keeps rows gathered for one layer out of the next layer's
            // groups.
            ArrayList diagCommInheritanceTable = new ArrayList();
            // The $this// path selects PARENT-REF elements at any depth below the layer, not only
            // direct children.
            XmlObject[] refs = layers[i].selectPath("$this//PARENT-REF");
            for ( int j = 0; j < refs.length; j++ ) {
                PARENTREF parentref = (PARENTREF)refs[j];
                XmlObject parent = storage.getElementByID(parentref);
                // References that resolve to nothing or to something other than a layer add no
                // rows.
                if ( (parent != null) && (parent instanceof DIAGLAYER) ) {
                    IF_InheritanceResolver iRes = storage.getInheritanceResolver((DIAGLAYER)parent);
                    // Read exclusions from parent-ref
                    HashSet excludedDCs = new HashSet();
                    // The exclusion set belongs to one parent reference, so a shortname excluded
                    // by one reference still counts as not excluded in rows that come from
                    // another.
                    if ( parentref.isSetNOTINHERITEDDIAGCOMMS() ) {
                        NOTINHERITEDDIAGCOMM[] xdcs = parentref.getNOTINHERITEDDIAGCOMMS().getNOTINHERITEDDIAGCOMMArray();
                        for ( int k = 0; k < xdcs.length; k++ ) {
                            excludedDCs.add(xdcs[k].getDIAGCOMMSNREF().getSHORTNAME());
                        }
                    }
                    // One row is added for each DIAG-COMM the parent's resolver returns, mandatory
                    // or not.
                    DIAGCOMM[] dcs = iRes.getDiagComms();
                    for ( int k = 0; k < dcs.length; k++ ) {
                        Object iTblRow[] = new Object[4];
                        iTblRow[ITBLCOL_SHORTNAME] = dcs[k].getSHORTNAME();
                        iTblRow[ITBLCOL_XMLOBJECT] = dcs[k];
                        // getISMANDATORY and contains return primitives that are boxed into
                        // Booleans here and unboxed again in the scan.
                        iTblRow[ITBLCOL_ISMANDATORY] = dcs[k].getISMANDATORY();
                        iTblRow[ITBLCOL_ISEXCLUDED] = excludedDCs.contains(iTblRow[ITBLCOL_SHORTNAME]);
                        diagCommInheritanceTable.add(iTblRow);
                    }
                }
            }
            // Sorting by shortname with String.compareTo puts all rows of one shortname next to
            // each other, so the scan can treat them as one group.
            Collections.sort(diagCommInheritanceTable, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Object row1[] = (Object[])o1;
                    Object row2[] = (Object[])o2;
                    String shortname1 = (String)row1[ITBLCOL_SHORTNAME];
                    String shortname2 = (String)row2[ITBLCOL_SHORTNAME];
                    return shortname1.compareTo(shortname2);
                }
            });
            // Close table with END marker
            Object iTblRow[] = new Object[4];
            // (The false markers are just there so that the code below does not
            // produce exceptions when casting nulls to booleans)
            iTblRow[ITBLCOL_SHORTNAME] = "END";
            iTblRow[ITBLCOL_XMLOBJECT] = null;
            // The END row is appended after sorting, so it comes last and its differing shortname
            // triggers the evaluation of the last real group.
            iTblRow[ITBLCOL_ISMANDATORY] = false;
            iTblRow[ITBLCOL_ISEXCLUDED] = false;
            diagCommInheritanceTable.add(iTblRow);
            // Check count of mandatory DIAG-COMMs with equal shortname,
            // check if one is not excluded
            Iterator iter = diagCommInheritanceTable.iterator();
            // Starting with an empty shortname and a zero count makes the first row open a group
            // without reporting anything.
            sn = "";
            int m = 0;
            HashSet notExcluded = new HashSet();
            while ( iter.hasNext() ) {
                iTblRow = (Object[])iter.next();
                String shortname = (String)iTblRow[ITBLCOL_SHORTNAME];
                boolean ismandatory = ((Boolean)iTblRow[ITBLCOL_ISMANDATORY]).booleanValue();
                boolean isexcluded = ((Boolean)iTblRow[ITBLCOL_ISEXCLUDED]).booleanValue();
                // A change of shortname closes the previous group, which is judged only if it held
                // at least one mandatory row (m > 0); the new group is then opened from the
                // current row.
                if ( !sn.equals(shortname) ) {
                    if ( m > 0 ) {
                        // notExcluded holds the group's non-excluded objects whatever their
                        // mandatory flag, with equal objects counted once. Example: parents A and
                        // B both offer mandatory X and neither excludes it, so the size is 2 and
                        // error 2 is raised. If both exclude X the size is 0 and error 1 is
                        // raised. If exactly one excludes X the size is 1 and nothing is reported.
                        if ( notExcluded.size() == 0 ) {
                            report(ERROR_EXCLUDEDALLMANDATORY, lang, layers[i], mq);
                        } else if ( notExcluded.size() > 1 ) {
                            report(ERROR_MORETHANONEMANDATORY, lang, layers[i], mq);
                        }
                    }
                    m = (ismandatory) ? 1 : 0;
                    notExcluded = new HashSet();
                    if ( !isexcluded ) {
                        notExcluded.add(iTblRow[ITBLCOL_XMLOBJECT]);
                    }
                    // sn is updated only after the reports above, so those reports still name the
                    // group just closed.
                    sn = shortname;
                } else {
                    if ( !isexcluded ) {
                        notExcluded.add(iTblRow[ITBLCOL_XMLOBJECT]);
                    }
                    // Rows of an ongoing group only add to the set and the mandatory count;
                    // nothing is judged until the shortname changes.
                    if ( ismandatory ) m++;
                }
            }
        }
    }

    public String getShortDescription(int lang) {
        switch (lang) {
            // lang 1 selects German; every other value falls to the English default.
            default :
                return "DIAG-COMMs that are marked MANDATORY must not be excluded from inheritance.";
            case 1 :
                return "DIAG-COMMs, die als MANDATORY gekennzeichnet sind, dürfen nicht von der Vererbung ausgeschlossen werden.";
        }
    }

    public String getDescription(int lang) {
        switch (lang) {
            default :
                return "If a DiagLayer contains a mandatory (@IS-MANDATORY=\"true\") DIAG-COMM it must not be excluded "
                + "from inheritance by a more specialized layer. Exception: If a DiagLayer inherits from several "
                + "other DiagLayers containing mandatory DIAG-COMMs with the same shortname, then all except one of these "
                + "DIAG-COMMs must be excluded from inheritance, so that it is clear which inheritance path is to be chosen.";
            case 1 :
                return "Wenn ein DiagLayer eine zwingend notwendige (@IS-MANDATORY=\"true\") DIAG-COMM enthält, "
                + "so darf diese nicht durch einen spezielleren Layer von der Vererbung ausgeschlossen werden. "
                + "Ausnahme: Wenn ein DiagLayer von mehreren DiagLayern erbt, die zwingend notwendige "
                + "DIAG-COMMs mit dem gleichen Shortname enthalten, dann müssen alle diese DIAG-COMMs außer "
                + "einer ausgeschlossen werden, so daß klar ist, welcher Vererbungspfad ausgewählt werden muß.";
        }
    }

    public boolean init(File ruleDirectory) {
        return true;
    }

    public int getPrio() {
        return 6;
    }

    public boolean getRTRelevance() {
        return false;
    }

    public int getLevel() {
        return 2;
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Takes the text between the first and last space, e.g. "$Revision: 916 $" gives "916".
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Both messages combine the layer's shortname with sn, which at call time names the group just
     * closed.
     */
    private void report(int code, int lang, DIAGLAYER obj, IF_MessageQueue mq) {
        String message = null;

        switch (code) {
            case ERROR_EXCLUDEDALLMANDATORY :
                switch (lang) {
                    default :
                        message = "The DiagLayer " + obj.getSHORTNAME()
                            + " eliminates all DIAG-COMMs with shortname " + sn
                            + " that are marked MANDATORY.";
                        break;
                    case 1 :
                        message = "Der DiagLayer " + obj.getSHORTNAME()
                            + " eliminiert alle als MANDATORY gekennzeichneten DIAG-COMMs mit Shortname " + sn
                            + ".";
                        break;
                }
                break;
            case ERROR_MORETHANONEMANDATORY :
                switch (lang) {
                    default :
                        message = "The DiagLayer " + obj.getSHORTNAME()
                            + " inherits DIAG-COMMs of shortname " + sn
                            + " that are marked MANDATORY from more than one path.";
                        break;
                    case 1 :
                        message = "Der DiagLayer " + obj.getSHORTNAME()
                            + " erbt als MANDATORY gekennzeichnete DIAG-COMMs mit Shortname " + sn
                            + " von mehr als einem Pfad.";
                        break;
                }
                break;
        }
        // The id is A136-1 or A136-2 according to the code, and the layer, not a DIAG-COMM, is
        // attached to the message.
        mq.writeMessage(this.getClass().getName(),
            "A136-" + code, message, this.getLevel(),
            this.getRTRelevance(), obj);
    }
}
