/*
 * Reports each DATA-OBJECT-PROP whose UNIT-REF resolves to a UNIT carrying FACTOR-SI-TO-UNIT or
 * OFFSET-SI-TO-UNIT while its physical base data type is not one of four numeric types. execute
 * selects all DATA-OBJECT-PROP elements and resolves each unit through the storage. It passes
 * violations to report, which writes a localised message to the queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.ODX;
import odx201.PHYSICALDATATYPE;
import odx201.UNIT;

import org.apache.xmlbeans.XmlObject;

/**
 * PHYSICAL-TYPE/BASE-DATA-TYPE must be numeric if DATA-OBJECT-PROP references a
 * UNIT with FACTOR-SI-TO-UNIT or OFFSET-SI-TO-UNIT.
 */
public class ASAM_112 extends AbstractRule {

    // define error codes for this rule
    private static final int ERROR_NOTNUMERIC = 1;

    public void execute(ODX odx,
    					IF_OdxDataStorage storage,
    					IF_MessageQueue   mq,
    					int language)
    {
        PHYSICALDATATYPE.Enum physType;
        DATAOBJECTPROP[] dops;
        try {
        	// If the cast fails, the rule returns without messages.
        	dops = (DATAOBJECTPROP[])odx.selectPath("$this//DATA-OBJECT-PROP");
        }
        catch(ClassCastException cce) {
        	return;
        }
        for (int i = 0; i < dops.length; i++) {
            // The type is read for every DOP, including those without a UNIT-REF, so PHYSICAL-TYPE
            // is expected to be present.
            physType = dops[i].getPHYSICALTYPE().getBASEDATATYPE();
            // DOPs without a UNIT-REF are never checked.
            if (dops[i].isSetUNITREF()) {
                // The resolved element is cast to UNIT. A null result skips the check below.
                UNIT unit = (UNIT)storage.getElementByID(dops[i].getUNITREF());
                // Only A_UINT_32, A_INT_32, A_FLOAT_32 and A_FLOAT_64 count as numeric, and the
                // enum values are compared by identity. A DOP of type A_FLOAT_64 with a unit that
                // has FACTOR-SI-TO-UNIT passes. Any other base type with such a unit is reported.
                // A unit with neither attribute is never reported, whatever the type.
                if (   (unit != null)
                    && (   unit.isSetFACTORSITOUNIT()
                        || unit.isSetOFFSETSITOUNIT()
                       )
                    && (  (physType != PHYSICALDATATYPE.A_UINT_32)
                        &&(physType != PHYSICALDATATYPE.A_INT_32)
                        &&(physType != PHYSICALDATATYPE.A_FLOAT_32)
                        &&(physType != PHYSICALDATATYPE.A_FLOAT_64)
                       )
                   )
                {
                    // Issues one report per offending DOP, attached to the DOP itself.
                    report(ERROR_NOTNUMERIC,language,dops[i],mq);
                }
            }
        }
    }

    /**
     * Returns the short description of the rule.
     */
    public String getShortDescription(int lang) {
        // Language 1 gives the German text; any other value gives English.
        switch (lang) {
            case 1 :
                return "PHYSICAL-TYPE/BASE-DATA-TYPE muß numerisch sein, wenn DATA-OBJECT-PROP eine UNIT mit FACTOR-SI-TO-UNIT oder OFFSET-SI-TO-UNIT referenziert.";
            default:
                return "PHYSICAL-TYPE/BASE-DATA-TYPE must be numeric if DATA-OBJECT-PROP references a UNIT with FACTOR-SI-TO-UNIT or OFFSET-SI-TO-UNIT.";
        }
    }

    /**
     * Returns the description of the rule.
     */
    public String getDescription(int lang) {
        switch (lang) {
            case 1 :
                return "PHYSICAL-TYPE/BASE-DATA-TYPE muß numerisch sein, wenn DATA-OBJECT-PROP eine UNIT mit FACTOR-SI-TO-UNIT oder OFFSET-SI-TO-UNIT referenziert.";
            default:
                return "PHYSICAL-TYPE/BASE-DATA-TYPE must be numeric if DATA-OBJECT-PROP references a UNIT with FACTOR-SI-TO-UNIT or OFFSET-SI-TO-UNIT.";
        }
    }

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
        // This level is sent with every message from report.
        return 2;
    }

    public String getRuleVersion() {
        // Yields "916" from the characters between the blanks at indices 10 and 14.
        String cvsVer = "$Revision: 916 $";
        // extract the number between the blanks of the CVS keyword
        return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Used to report rule violations.
     */
    private void report(int           code,
                        int           lang,
                        XmlObject     obj,
                        IF_MessageQueue mq)
    {
        // A code with no case here leaves message null, and null is still written.
        String message = null;
        switch(code) {
            case ERROR_NOTNUMERIC :
                switch (lang) {
                    case 1 :
                        message = "PHYSICAL-TYPE/BASE-DATA-TYPE ist nicht numerisch.";
                        break;
                    default:
                        message = "PHYSICAL-TYPE/BASE-DATA-TYPE is not numeric.";
                }
                break;
        }
        // Sends id "A112-1" with the DATA-OBJECT-PROP as the located object.
        mq.writeMessage(this.getClass().getName(),
                        "A112-"+code,
                        message,
                        getLevel(),
                        getRTRelevance(),
                        obj
                       );
    }
}
