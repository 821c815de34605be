/*
 * Checks that each PHYS-CONST parameter's PHYS-CONSTANT-VALUE, once reverse-calculated into a
 * coded value through the referenced DOP, lies within the DOP's INTERNAL-CONSTR. It reports A126-1
 * when the coded value is outside the range and A126-2 when no coded value can be computed.
 * execute walks the diag layers and the multiple-ECU jobs, and for each layer three passes share
 * one checked set, so each request or response is iterated once. The iterator callback resolves
 * the DOP and calls the value check, which builds a set of valid intervals from INTERNAL-CONSTR
 * minus the non-VALID SCALE-CONSTRs, reverse-calculates the value and tests it interval by
 * interval.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.CValue;
import com.tsystems.odx.V201.CalculationException;
import com.tsystems.odx.V201.Calculations;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.IF_ParamIterator;
import com.tsystems.odx.V201.Interval;
import com.tsystems.odx.V201.Intervals;
import com.tsystems.odx.V201.NotSupportedCompuCategory;
import com.tsystems.odx.V201.ParamIteratorCallback;

import java.io.File;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGCODEDTYPE;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.GLOBALNEGRESPONSE;
import odx201.INTERNALCONSTR;
import odx201.MULTIPLEECUJOB;
import odx201.MULTIPLEECUJOBSPEC;
import odx201.NEGRESPONSE;
import odx201.ODX;
import odx201.PARAM;
import odx201.PHYSCONST;
import odx201.POSRESPONSE;
import odx201.REQUEST;
import odx201.SCALECONSTR;
import odx201.VALIDTYPE;

import org.apache.xmlbeans.XmlObject;

/**
 * Checks that PHYS-CONSTANTs have a value that, after reverse calculation,
 * is within the INTERNAL-CONSTR of the referenced DOP
 */
public class ASAM_126 extends AbstractRule {
    
    /**
     * Error: the value is out of range
     */
    private static final int ERROR_OUTOFRANGE = 1;
    
    /**
     * Error: the value is impossible
     */
    private static final int ERROR_IMPOSSIBLE = 2;
    
    /**
     * A document with no MULTIPLE-ECU-JOB-SPEC, or with no MULTIPLE-ECU-JOBS in it, ends the rule
     * without a message. Each job gets a fresh checked set, and all jobs use the spec's resolver.
     */
    public void execute(final ODX odx, final IF_OdxDataStorage storage, final IF_MessageQueue mq, final int lang) {
        DIAGLAYER[] layers = storage.getDiagLayers(odx);
        for (int i=0; i < layers.length; i++) {
            check(layers[i], storage, mq, lang);
        }
        
        if (!odx.isSetMULTIPLEECUJOBSPEC()) {
            return;
        }
        MULTIPLEECUJOBSPEC spec = odx.getMULTIPLEECUJOBSPEC();
        if (!spec.isSetMULTIPLEECUJOBS()) {
            return;
        }
        IF_InheritanceResolver ir = storage.getInheritanceResolver(spec);
        MULTIPLEECUJOB[] mjobs = spec.getMULTIPLEECUJOBS().getMULTIPLEECUJOBArray();
        for (int i=0; i<mjobs.length; i++) {
            check(mjobs[i], ir, storage, mq, lang, new HashSet<XmlObject>());
        }
    }
    
    private void check(final DIAGLAYER layer, final IF_OdxDataStorage storage, final IF_MessageQueue mq, final int lang) {
        // One set per layer spans all three passes, so a structure walked in an earlier pass is
        // skipped by later ones.
        Set<XmlObject> checked = new HashSet<XmlObject>();
        IF_InheritanceResolver ir = storage.getInheritanceResolver(layer);
        // Diag-comms and global negative responses come from the layer's inheritance resolver,
        // while the selectPath pass reads REQUEST, POS-RESPONSE and NEG-RESPONSE elements at any
        // depth below the layer element.
        DIAGCOMM[] diagcomms = ir.getDiagComms();
        for (int i=0; i<diagcomms.length; i++) {
            check(diagcomms[i], ir, storage, mq, lang, checked);
        }
        XmlObject[] obj = layer.selectPath("$this//REQUEST|$this//POS-RESPONSE|$this//NEG-RESPONSE");
        for (int i=0; i<obj.length; i++) {
            check(obj[i], ir, storage, mq, lang, checked);
        }
        GLOBALNEGRESPONSE[] resps = ir.getGlobNegResponses();
        for (int i=0; i<resps.length; i++) {
            check(resps[i], ir, storage, mq, lang, checked);
        }
    }
    
    /**
     * The anonymous callback below calls this class's private value check, which is what the
     * suppression covers; the callback does the DOP lookup itself.
     */
    @SuppressWarnings("synthetic-access")
    private void check(final XmlObject obj, final IF_InheritanceResolver ir, final IF_OdxDataStorage storage, final IF_MessageQueue mq, final int lang, final Set<XmlObject> checked) {
        // The object is marked before iterating, so reaching it again from another pass returns at
        // once.
        if (checked.contains(obj)) {
            return;
        }
        checked.add(obj);
        // callbacks return 0 to continue and 1 to skip an already checked element
        IF_ParamIterator it = storage.getParamIterator(ir, new ParamIteratorCallback() {
            public int callback(PARAM param) {
                // Non-PHYS-CONST parameters and unresolved references return 0, so iteration
                // simply goes on with the next element.
                if (!(param instanceof PHYSCONST)) {
                    return 0;
                }
                PHYSCONST physconst = (PHYSCONST)param;
                XmlObject target = null;
                // DOP-REF, looked up by ID, takes precedence over DOP-SNREF, looked up by short
                // name through the resolver. A target that is not a DATA-OBJECT-PROP is skipped
                // without a message.
                if (physconst.isSetDOPREF()) {
                    target = storage.getElementByID(physconst.getDOPREF());
                }
                else if (physconst.isSetDOPSNREF()) {
                    target = ir.getDop(physconst.getDOPSNREF().getSHORTNAME());
                }
                if (target == null || !(target instanceof DATAOBJECTPROP)) {
                    return 0;
                }
                    
                DATAOBJECTPROP dop = (DATAOBJECTPROP)target;
                check(physconst.getPHYSCONSTANTVALUE(), dop, param, mq, lang);
                return 0;
            }

            // Responses and requests met while iterating go into the shared set, so the top-level
            // passes later skip them; a return of 1 tells the iterator to skip one already seen.
            public int callback(POSRESPONSE resp) {
                if (checked.contains(resp)) {
                    return 1;
                }
                checked.add(resp);
                return 0;
            }

            public int callback(NEGRESPONSE resp) {
                if (checked.contains(resp)) {
                    return 1;
                }
                checked.add(resp);
                return 0;
            }

            public int callback(REQUEST req) {
                if (checked.contains(req)) {
                    return 1;
                }
                checked.add(req);
                return 0;
            }});
        // The walk starts here, and all checking happens in the callbacks during this call.
        it.iterate(obj);
    }
    
    /**
     * Ranges and the containment test use the DIAG-CODED-TYPE's base data type, because they are
     * compared with the reverse-calculated coded value rather than with the physical text.
     */
    @SuppressWarnings("synthetic-access")
    private void check(final String value, final DATAOBJECTPROP dop, final XmlObject param, final IF_MessageQueue mq, final int lang) {
        DIAGCODEDTYPE dct = dop.getDIAGCODEDTYPE();
        DATATYPE.Enum datatype = dct.getBASEDATATYPE();
        INTERNALCONSTR iConstr = dop.getINTERNALCONSTR();
        
        /*
         * Create a set of (possibly overlapping) ranges
         */
        Set<Interval> validRanges = new HashSet<Interval>();
        // Without an INTERNAL-CONSTR, one range is created from null limits, so the set always
        // starts with exactly one interval.
        if (iConstr != null) {
            validRanges.add(Intervals.createRange(iConstr.getLOWERLIMIT(), iConstr.getUPPERLIMIT(), dct, datatype));
        }
        else {
            validRanges.add(Intervals.createRange(null, null, dct, datatype));
        }

        // SCALE-CONSTRs marked VALID are skipped. Each other one is turned into an interval and
        // handed to subtractFromRanges together with validRanges, and no result is taken back, so
        // only the call's effect on validRanges reaches the containment test.
        if (iConstr != null && iConstr.isSetSCALECONSTRS()) {
            SCALECONSTR[] sConstrs = iConstr.getSCALECONSTRS().getSCALECONSTRArray();
            for (int j=0; j<sConstrs.length; j++) {
                if (VALIDTYPE.VALID.equals(sConstrs[j].getVALIDITY())) {
                    continue;
                }
                Interval invalidRange = Intervals.createRange(sConstrs[j].getLOWERLIMIT(), sConstrs[j].getUPPERLIMIT(), dct, datatype);
                Intervals.subtractFromRanges(validRanges, invalidRange, datatype);
                Intervals.printSet(validRanges);
            }
        }
        
        /*
         * Check if the value can be contained
         */
        try {
            boolean contained = false;
            // calculateReverse turns the physical text into a CValue, whose type selects the
            // getter and the boxed type. Integer types become Long, floats become Double and hex
            // strings become BigInteger, matching the casts in the single-interval contain.
            CValue coded = Calculations.calculateReverse(value, dop);
            switch (coded.getType()) {
            case 0: { // int32
                if (contain(validRanges, new Long(coded.getInt32Value()), datatype)) {
                    contained = true;
                }
                break;
            }
            case 1: { // uint32
                if (contain(validRanges, new Long(coded.getUint32Value()), datatype)) {
                    contained = true;
                }
                break;
            }
            case 3: { // float32
                if (contain(validRanges, new Double(coded.getFloat32Value()), datatype)) {
                    contained = true;
                }
                break;
            }
            case 4: { // float64
                if (contain(validRanges, new Double(coded.getFloat64Value()), datatype)) {
                    contained = true;
                }
                break;
            }
            case 5: { // hex string
                // The hex text is read in base 16, so 1F becomes 31; text that is not hex throws
                // NumberFormatException, which is reported below as impossible.
                if (contain(validRanges, new BigInteger(coded.getValueAsString(), 16), datatype)) {
                    contained = true;
                }
             break;
            }
            // Other CValue types are neither checked nor reported.
            default:
                // ignore
                return;
            }
            // Reached when no interval in validRanges holds the value; an empty set holds nothing,
            // so it always leads to this report.
            if (!contained) {
                report(ERROR_OUTOFRANGE, lang, param, mq);
            }
        } catch (NotSupportedCompuCategory e) {
            // ignore
        } catch (CalculationException e) {
            // An unsupported computation category ends the check silently. Calculation,
            // number-format and arithmetic failures all mean that no coded value yields the
            // physical value, and each gives A126-2.
            report(ERROR_IMPOSSIBLE, lang, param, mq);
        } catch (NumberFormatException e) {
            report(ERROR_IMPOSSIBLE, lang, param, mq);
        } catch (ArithmeticException e) {
            report(ERROR_IMPOSSIBLE, lang, param, mq);
        }
    }
    
    /**
     * Returns true as soon as any one interval holds the value, so overlapping intervals do no
     * harm; an empty set gives false.
     */
    private boolean contain(final Set<Interval> ranges, final Object value, final DATATYPE.Enum datatype) {
        Iterator<Interval> validIter = ranges.iterator();
        while (validIter.hasNext()) {
            Interval range = validIter.next();
            if (contain(range, value, datatype)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * v2lower is negative when the value lies below the lower bound, and v2upper is positive when
     * it lies above the upper bound; a missing bound counts as unbounded on that side. A value
     * equal to an open bound counts as outside: for the range (0,100], the value 0 gives v2lower
     * -1 and is rejected, while 100 gives v2upper 0 and is accepted.
     */
    private boolean contain(final Interval range, final Object value, final DATATYPE.Enum datatype) {
        int v2lower;
        int v2upper;
        // Switches on the coded base data type. Each branch casts the value and the bounds to its
        // own boxed type.
        switch (datatype.intValue()) {
        case DATATYPE.INT_A_INT_32: // integer types
        case DATATYPE.INT_A_UINT_32: {
            // For a null value, v2lower is 0 only when the lower bound is missing and v2upper is
            // never positive, so a null value is contained exactly when the range has no lower
            // bound.
            if (value == null) {
                v2lower = range.getLower() == null ? 0 : -1;
            }
            else {
                if (range.getLower() == null) {
                    v2lower = 1;
                }
                else {
                    v2lower = ((Long)value).compareTo((Long)range.getLower());    
                    if (v2lower == 0) {
                        v2lower = range.isLowerClosed() ? 0 : -1; 
                    }
                }
            }
            if (value == null) {
                v2upper = range.getUpper() == null ? 0 : -1;
            }
            else {
                if (range.getUpper() == null) {
                    v2upper = -1;
                }
                else {
                    v2upper = ((Long)value).compareTo((Long)range.getUpper());    
                    if (v2upper == 0) {
                        v2upper = range.isUpperClosed() ? 0 : 1; 
                    }
                }
            }
            if (v2lower < 0 || v2upper  > 0) {
                return false;
            }
            return true;
        }
        // Same logic with Double.compareTo, which ranks NaN above every other value, so a NaN
        // value falls outside any range that has an upper bound.
        case DATATYPE.INT_A_FLOAT_32: // floating point types
        case DATATYPE.INT_A_FLOAT_64: {
            if (value == null) {
                v2lower = range.getLower() == null ? 0 : -1;
            }
            else {
                if (range.getLower() == null) {
                    v2lower = 1;
                }
                else {
                    v2lower = ((Double)value).compareTo((Double)range.getLower());    
                    if (v2lower == 0) {
                        v2lower = range.isLowerClosed() ? 0 : -1; 
                    }
                }
            }
            if (value == null) {
                v2upper = range.getUpper() == null ? 0 : -1;
            }
            else {
                if (range.getUpper() == null) {
                    v2upper = -1;
                }
                else {
                    v2upper = ((Double)value).compareTo((Double)range.getUpper());    
                    if (v2upper == 0) {
                        v2upper = range.isUpperClosed() ? 0 : 1; 
                    }
                }
            }
            if (v2lower < 0 || v2upper  > 0) {
                return false;
            }
            return true;
        }
        // Byte-field values and bounds are compared as BigInteger numbers, so leading zeros make
        // no difference: 00FF and FF both compare as 255.
        case DATATYPE.INT_A_BYTEFIELD: { // byte field
            if (value == null) {
                v2lower = range.getLower() == null ? 0 : -1;
            }
            else {
                if (range.getLower() == null) {
                    v2lower = 1;
                }
                else {
                    v2lower = ((BigInteger)value).compareTo((BigInteger)range.getLower());    
                    if (v2lower == 0) {
                        v2lower = range.isLowerClosed() ? 0 : -1; 
                    }
                }
            }
            if (value == null) {
                v2upper = range.getUpper() == null ? 0 : -1;
            }
            else {
                if (range.getUpper() == null) {
                    v2upper = -1;
                }
                else {
                    v2upper = ((BigInteger)value).compareTo((BigInteger)range.getUpper());    
                    if (v2upper == 0) {
                        v2upper = range.isUpperClosed() ? 0 : 1; 
                    }
                }
            }
            if (v2lower < 0 || v2upper  > 0) {
                return false;
            }
            return true;
        }
        }
        // Data types other than the cases above hold no value, and the caller reports that as out
        // of range.
        return false;
    }
    
    /**
     * Language code 1 selects the German text, and any other code gives English.
     */
    public String getShortDescription(final int lang) {
        switch (lang) {
        case 1: 
            return "Der Wert des PHYS-CONSTANT-VALUE mu\u00df innerhalb des durch das INTERNAL-CONSTR der referenzierten DOP definierten Bereichs liegen.";
        default: 
            return "The value of PHYS-CONSTANT-VALUE must be in the range of the referenced DOPs INTERNAL-CONSTR.";
        }
    }
    
    public String getDescription(final int lang) {
        switch (lang) {
        case 1: 
            return "Der Wert des PHYS-CONSTANT-VALUE mu\u00df nach der R\u00fcckrechnung in einen internen Wert " 
                + "innerhalb des Bereichs liegen, der durch das INTERNAL-CONSTR der referenzierten DOP definiert wird.";
        default: 
            return "The value of PHYS-CONSTANT-VALUE must after its reverse calculation into an internal value " 
                + "be in the range of the INTERNAL-CONSTR defined by the referenced DOP.";
        }
    }
    
    /**
     * Returns the priority of this rule
     * 
     * @return Priority of this rule
     */
    public int getPrio() {
        return 8;
    }
    
    /**
     * Returns the version of this rule
     * 
     * @return Version
     */
    public String getRuleVersion() {
        // Returns the token between the first and the last space of the keyword string.
        String cvsVer = "$Revision: 923 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * @see com.tsystems.checker.AbstractRule#init(java.io.File)
     */
    public boolean init(File ruleDirectory) {
        return true;
    }
    
    /** 
     * @see com.tsystems.checker.AbstractRule#getLevel()
     */
    public int getLevel() {
        return 2;
    }
    
    /**
     * @see com.tsystems.checker.AbstractRule#getRTRelevance()
     */
    public boolean getRTRelevance() {
        return true;
    }    
       
    /**
     * writes the error message
     * @param code - error code
     * @param lang - current language
     * @param obj - current object to report
     * @param mq - current message queue
     */
    private void report(final int code, final int lang, final XmlObject obj, final IF_MessageQueue mq) {
        // The message ID is A126- followed by the code, so A126-2 marks a value that no coded
        // value can produce; lang 1 selects German. Level and runtime relevance come from getLevel
        // and getRTRelevance.
        String message = null;
        switch (code) {
        case ERROR_OUTOFRANGE: {
            switch (lang) {
            case 1: 
                message = "Der Wert des PHYS-CONSTANT-VALUE (nach seiner R\u00fcckrechnung in einen internen Wert)"
                    + " liegt nicht innerhalb des Bereichs, der durch das INTERNAL-CONSTR der referenzierten DOP definiert wird.";
                break;
            default:
                message = "The value of PHYS-CONSTANT-VALUE (after its reverse calculation into an internal value)"
                    + " is not in the range of the INTERNAL-CONSTR defined by the referenced DOP.";
                break;
            }
            break;
        }
        case ERROR_IMPOSSIBLE: {
            switch (lang) {
            case 1: 
                message = "Es gibt keinen internen Wert, der als Eingabe f\u00fcr die COMPU-METHOD der referenzierten DOP"
                    + " den angegebenen PHYS-CONSTANT-VALUE ergeben k\u00f6nnte.";
                break;
            default:
                message = "No internal value exists that could yield the specified PHYS-CONSTANT-VALUE"
                    + " as input for the referenced DOPs COMPU-METHOD.";
                break;
            }
            break;
        }
        }
        mq.writeMessage(this.getClass().getName(), "A126-" + code, message, getLevel(), getRTRelevance(), obj);
    }
}
