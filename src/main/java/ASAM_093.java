/*
 * Checks that the conversion method of every data object used as a REQUEST parameter can be
 * inverted. For each diagnostic layer, execute calls checkLayer, which first visits the REQUESTs
 * referenced by the layer's DIAG-SERVICEs as seen through its inheritance resolver, then visits
 * REQUESTs placed directly in the layer that were not already visited. For each REQUEST,
 * checkRequest resolves each parameter's DOP and asks isInvertible, which branches on the
 * method's category. isInvertible may report non-linear or disallowed categories itself and then
 * returns true, so the caller does not also report non-invertibility. The lang field passes the
 * language from checkLayer down to isInvertible.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

import odx201.COMPUCATEGORY;
import odx201.COMPUINTERNALTOPHYS;
import odx201.COMPUMETHOD;
import odx201.COMPURATIONALCOEFFS;
import odx201.COMPUSCALE;
import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DOPBASE;
import odx201.ODX;
import odx201.PARAM;
import odx201.REQUEST;
import odx201.V;

import org.apache.xmlbeans.XmlObject;

/**
 *
 * Rule to test whether all COMPU-METHODs that are supposed to be 
 * invertible actually are invertible.
 *
 */
public class ASAM_093 extends AbstractRule {

    // possible error types
    private static final int ERROR_NOTINVERTIBLE = 1;
    /**
     * Reported by isInvertible for categories RAT-FUNC and SCALE-RAT-FUNC.
     */
    private static final int ERROR_NOTALLOWED = 2;
    /**
     * Reported when a linear or scale-linear method has a numerator with a coefficient count the
     * check cannot treat as a line.
     */
    private static final int ERROR_NOTLINEAR = 3;

    /**
     * Set by checkLayer and read by isInvertible for its own reports. It is valid only while a
     * layer is being checked, because isInvertible has no lang parameter.
     */
    private int lang;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        DIAGLAYER[] layers = storage.getDiagLayers(odx);
        for (int i = 0; i < layers.length; i++) {
            // Each layer is checked with its own inheritance resolver.
            checkLayer(layers[i], storage, mq, lang);
        }
    }

    private void checkLayer(DIAGLAYER layer, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {
        // Must be set before any isInvertible call, which happens further down inside
        // checkRequest.
        this.lang = lang;

        // The resolver supplies the layer's DIAG-COMMs, including inherited ones, and maps each
        // parameter to its DOP.
        IF_InheritanceResolver ir = storage.getInheritanceResolver(layer);

        // collect all REQUESTs and check the request parameters of these
        DIAGCOMM[] servs = ir.getDiagComms();

        // Records the REQUESTs already checked, so that several services sharing one REQUEST, or a
        // REQUEST found again by the path query below, are checked only once.
        HashSet checkedRequests = new HashSet();

        for (int s = 0; s < servs.length; s++) {
            if (servs[s] instanceof DIAGSERVICE) {
                DIAGSERVICE srv = (DIAGSERVICE) servs[s];
                if (srv.isSetREQUESTREF()) {
                    // The REQUEST-REF is resolved by ID. A REQUEST reached this way may live
                    // outside this layer but is still checked with this layer's resolver.
                    XmlObject target = storage.getElementByID(srv.getREQUESTREF());
                    // Unresolved links and targets that are not REQUESTs are ignored.
                    if (target != null && target instanceof REQUEST &&
                        !checkedRequests.contains(target)) {
                        checkRequest((REQUEST) target, layer, ir, storage, mq, lang);
                        checkedRequests.add(target);
                    }
                }
            }
        }

        // also test the remaining REQUESTs which are not referenced by a DIAG-SERVICE.
        XmlObject[] obj = layer.selectPath("$this//REQUEST");
        // The descendant path finds every REQUEST inside this layer, whether or not a service
        // references it. Only REQUESTs not already in the set are checked here.
        for (int i = 0; i < obj.length; i++) {
            REQUEST req = (REQUEST)obj[i];
            if (!checkedRequests.contains(req)) {
                checkRequest(req, layer, ir, storage, mq, lang);
            }
        }
    }

    // checks all the params in a request for proper "invertibility"
    private void checkRequest(REQUEST req, DIAGLAYER layer, 
                                    IF_InheritanceResolver ir, IF_OdxDataStorage storage,
                                    IF_MessageQueue mq, int lang) {
        // Every parameter of the REQUEST is visited in document order.
        PARAM[] params = req.getPARAMS().getPARAMArray();
        for (int j = 0; j < params.length; j++) {
            // The DOP is resolved through the inheritance resolver. A null result, or a DOP that
            // is not a DATAOBJECTPROP, is skipped without a message.
            DOPBASE dop = ir.getDopForParam(params[j]);
            if (dop != null && dop instanceof DATAOBJECTPROP &&
                    !isInvertible((DATAOBJECTPROP) dop, mq)) {
                // The message is attached to the DOP, not to the parameter. A DOP used by several
                // checked parameters is reported once per use.
                report(ERROR_NOTINVERTIBLE, lang, dop, mq);   
            }
        }
    
    }

    public String getShortDescription(int lang) {
        // A lang of 1 returns German text, and any other value returns English.
        switch(lang) { 
        case 1:
            return "COMPU-METHODen von DOPs, die in einem REQUEST verwendet "+
                "werden, müssen invertierbar sein.";
        default: 
            return "COMPU-METHODs of DOPs used in a REQUEST must be invertible.";
        }
    }

    public String getDescription(int lang) {
        switch(lang) { 
                case 1:
                return "COMPU-METHODs von DOPs, die in einem REQUEST verwendet "+
                    "werden, müssen invertierbar sein. COMPU-MEHTODs der CATEGORY"+
                    " RAT-FUNC und SCALE-RAT-FUNC dürfen nicht in einem REQUEST "+
                    "verwendet werden. COMPU-METHODs der CATEGORY IDENTICAL und"+
                    " TAB-INTP sind immer invertierbar. COMPU-METHODs der CATEGORY"+
                    " LINEAR sind invertierbar, wenn VN1 != 0 gilt (VN1 ist "+
                    "der Koeffizient für x^1 im Zähler) oder COMPU-INVERSE-VALUE "+
                    "definiert ist. COMPU-METHODs der CATEGORY SCALE-LINEAR sind "+
                    "invertierbar, wenn die Funktionswerte benachbarter "+
                    "Scales an ihren Schnittstellen übereinstimmten und ansonsten "+
                    "für alle Scales die Invertierbarkeitsvoraussetzungen von "+
                    "COMPU-METHODs der CATEGORY LINEAR gelten. "+
                    "Eine COMPU-METHOD der CATEGORY TEXTTABLE ist invertierbar, wenn "+
                    "sie deterministisch invertierbar ist oder COMPU-INVERSE-VALUE "+
                    "angegeben ist. COMPU-METHODs der CATEGORY COMPU-CODE sind "+
                    "invertierbar, wenn COMPU-PHYS-TO-INTERNAL definiert ist.";
                default:
                    return "COMPU-METHODs of DOPs used in a REQUEST must be invertible."+
                    " COMPU-METHODs of CATEGORY RAT-FUNC and SCALE-RAT-FUNC must not "+
                    "be used in a REQUEST. COMPU-METHODs of CATEGORY IDENTICAL and TAB-INTP "+
                    "are always invertible. COMPU-METHODs of CATEGORY LINEAR are invertible"+
                    " if VN1 != 0 (VN1 is the coefficient of x^1 in the numerator) or "+
                    "COMPU-INVERSE-VALUE is specified. COMPU-METHODs of CATEGORY SCALE-LINEAR"+
                    " are invertible if the functional characteristics at their "+
                    "intersections match and the requirements for invertibility"+
                    " for COMPU-METHODs of CATEGORY LINEAR are met for every "+
                    "single scale. A COMPU-METHOD of CATEGORY TEXTTABLE is invertible"+
                    " if it is deterministically invertible or COMPU-INVERSE-VALUE"+
                    " is specified. COMPU-METHODs of CATEGORY COMPU-CODE are invertible"+
                    " if COMPU-PHYS-TO-INTERNAL is defined.";
            }
    }

    public boolean init(File ruleDirectory) {
        return true;
    }
	
    public int getPrio() {
        return 8;
    }
    
    public boolean getRTRelevance(){
        // Unlike the uniqueness rules, this rule reports itself as relevant at runtime, and that
        // flag is passed with each of its messages.
        return true;
    }
    
    public int getLevel() {
        return 2;
    }
    
    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Returns the text between the first and last space, 916.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    // report a particular problem for the above defined reasons
    private void report(int code, int lang, 
            XmlObject obj, IF_MessageQueue mq) {
        String message = null;
        // Selects the text by error code and then by language. An unknown code would leave the
        // message null.
        switch(code) { 
                    case ERROR_NOTINVERTIBLE: switch (lang) { 
                        case 1:
                            message = "Die COMPU-METHOD ist nicht invertierbar.";
                            break;
                        default: message = "The COMPU-METHOD is not invertible.";
                            break;
                        }
                        break;                
                    case ERROR_NOTALLOWED: switch (lang) { 
                        case 1:
                            message = "RAT-FUNC und SCALE-RAT-FUNC sind in einem REQUEST"+
                                " nicht erlaubt.";
                            break;
                        default: message = "RAT-FUNC and SCALE-RAT-FUNC are not allowed"+
                                     " in a REQUEST.";
                            break;
                        }
                        break;                        
                    case ERROR_NOTLINEAR: switch (lang) { 
                        case 1:
                            message = "Die COMPU-METHOD mit CATEGORY LINEAR oder "+
                                "SCALE-LINEAR definiert keine lineare Funktion.";
                            break;
                        default: message = "The COMPU-METHOD of CATEGORY LINEAR or "+
                                     "SCALE-LINEAR does not define a linear function.";
                            break;
                        }
                        break;                        
            }
        // The id is the rule prefix plus the code, for example A093-3 for a non-linear method.
        mq.writeMessage(this.getClass().getName(), 
                "A093-"+code, message,
                getLevel(), getRTRelevance(), obj);                    
    }   

    // decides by the category of the COMPU-METHOD whether it is invertible
    private boolean isInvertible(DATAOBJECTPROP dop, IF_MessageQueue mq) {
        // The outcome depends only on the COMPU-METHOD's category enumeration value, with one
        // branch per case below.
        COMPUMETHOD cmethod = dop.getCOMPUMETHOD();
        switch(cmethod.getCATEGORY().intValue()) {
                case COMPUCATEGORY.INT_IDENTICAL:
                    // IDENTICAL is treated as invertible without further checks.
                    return true;
                case COMPUCATEGORY.INT_LINEAR:
                    {
                        // LINEAR needs exactly one scale with either an explicit inverse value
                        // or a two-coefficient numerator whose second coefficient is nonzero.
                        if (!cmethod.isSetCOMPUINTERNALTOPHYS()) {
                            return false;
                        }
                        COMPUINTERNALTOPHYS ci2p = cmethod.getCOMPUINTERNALTOPHYS();
                        if (!ci2p.isSetCOMPUSCALES()) {
                            return false;
                        }
                        COMPUSCALE[] cScales = ci2p.getCOMPUSCALES().
                                getCOMPUSCALEArray();
                        // Zero scales, or more than one, make this category not invertible.
                        if (cScales.length != 1) {
                            return false;
                        }
                        // An explicit inverse value makes the scale invertible whatever its
                        // coefficients are.
                        if (cScales[0].isSetCOMPUINVERSEVALUE()) {
                            return true;
                        }
                        if (!cScales[0].isSetCOMPURATIONALCOEFFS()) {
                            return false;
                        }
                        COMPURATIONALCOEFFS coeffs = cScales[0].getCOMPURATIONALCOEFFS();
                        V[] vs = coeffs.getCOMPUNUMERATOR().getVArray();
                        if (vs.length > 2) {
                            // more than two coefficients: not a linear function
                            report(ERROR_NOTLINEAR, lang, cmethod, mq);
                            // Returns true after reporting so that checkRequest does not add a
                            // second, non-invertible message for the same method.
                            return true; 
                        }
                        // For numerator coefficients (3, 0.5), the result is 3 + 0.5x, a line with
                        // nonzero slope, so the method is invertible. Coefficients (3, 0) or a
                        // single coefficient (3) describe a constant and fall through to false.
                        if (vs.length == 2 && vs[1].getDoubleValue() != 0.0) {
                            return true;
                        }
                        return false;
                    }
                case COMPUCATEGORY.INT_SCALE_LINEAR: 
                    {
                        // SCALE-LINEAR is piecewise linear. Each scale must be invertible on its
                        // own, and the pieces together must move in one direction.
                        if (!cmethod.isSetCOMPUINTERNALTOPHYS()) {
                            return false;
                        }
                        COMPUINTERNALTOPHYS ci2p = cmethod.getCOMPUINTERNALTOPHYS();
                        if (!ci2p.isSetCOMPUSCALES()) {
                            return false;
                        }
                        COMPUSCALE[] cScales = ci2p.getCOMPUSCALES().
                                getCOMPUSCALEArray();
                        // scales without lower limit come first, the others
                        // are ordered by their lower limit
                        Arrays.sort(cScales, new Comparator() {
                            // Orders the scales so that neighbours can be compared at their shared
                            // limit. Unset lower limits sort first. Two scales without lower
                            // limits, or limits that fail to parse as numbers, compare as equal.
                            public int compare(Object o1, Object o2) {
                                COMPUSCALE scale1 = (COMPUSCALE)o1;
                                COMPUSCALE scale2 = (COMPUSCALE)o2;
                                if (!scale1.isSetLOWERLIMIT()) {
                                    return scale2.isSetLOWERLIMIT() ? -1 : 0;
                                }
                                if (!scale2.isSetLOWERLIMIT()) {
                                    return 1;
                                }
                                try {
                                    double lower1 = Double.parseDouble(
                                            scale1.getLOWERLIMIT().getStringValue());
                                    double lower2 = Double.parseDouble(
                                            scale2.getLOWERLIMIT().getStringValue());
                                    return Double.compare(lower1, lower2);
                                } catch (NumberFormatException e) {
                                    return 0;
                                }
                            }
                        });
                        // The direction is shared across slopes inside scales and across jumps
                        // between neighbouring scales. The first nonzero direction seen fixes it,
                        // and any later opposite direction makes the method not invertible.
                        int gradient = 0; // 0:nil; 1:ascending; -1:descending
                        for (int i = 0; i < cScales.length; i++) {
                            COMPUSCALE scale = cScales[i];
                            // Every visited scale needs rational coefficients, and a scale without
                            // them fails the whole method.
                            if (!scale.isSetCOMPURATIONALCOEFFS()) {
                                return false;
                            }
                            COMPURATIONALCOEFFS coeffs = 
                                    scale.getCOMPURATIONALCOEFFS();
                            V[] vns = coeffs.getCOMPUNUMERATOR().getVArray();
                            // A single coefficient is padded with a zero slope, so that it is
                            // handled below as a constant scale.
                            if (vns.length == 1) {
                                V v0 = vns[0];
                                vns = new V[2];
                                vns[0] = v0; 
                                vns[1] = V.Factory.newInstance();
                                vns[1].setDoubleValue(0.0);
                            } else 
                            if (vns.length != 2) {
                                // not a linear function
                                report(ERROR_NOTLINEAR, lang, cmethod, mq);
                                // Reports and returns true, like the other non-linear cases, to
                                // avoid a second message for the same method.
                                return true;
                            }
                            // A scale with zero slope is accepted only if it supplies an inverse
                            // value, because otherwise many internal values map to one physical
                            // value.
                            if (vns[1].getDoubleValue() > 0.0) {
                                // scale is ascending
                                if (gradient < 0) {
                                    return false;
                                }
                                gradient = 1;
                            } else 
                                if (vns[1].getDoubleValue() < 0.0) {
                                    // scale is descending
                                    if (gradient > 0) {
                                        return false;
                                    }
                                    gradient = -1;
                                } else 
                                    if (!scale.isSetCOMPUINVERSEVALUE()) {
                                        // scale is constant and does not
                                        // supply an inverse-value
                                        return false;
                                    }                                    
                            // Neighbour checks run for every scale except the last one.
                            if (i < cScales.length - 1) {
                                COMPUSCALE scale2 = cScales[i + 1];
                                // A missing upper limit here, or a missing lower limit on the next
                                // scale, ends the check with true, and the scales after it are not
                                // examined.
                                if (!scale.isSetUPPERLIMIT()) {
                                    // this finite scale has no upper limit
                                    // set. Hence this is the last finite 
                                    // scale
                                    return true;
                                }
                                if (!scale2.isSetLOWERLIMIT()) {
                                    // next scale has no lower limit set.
                                    // hence this is the last finite scale
                                    return true;
                                }
                                // there are finite scales after this one
                                if (!scale2.isSetCOMPURATIONALCOEFFS()) {
                                    // The next scale must also have coefficients.
                                    return false;
                                }
                                COMPURATIONALCOEFFS coeffs2 = 
                                        scale2.getCOMPURATIONALCOEFFS();
                                V[] vns2 = coeffs2.getCOMPUNUMERATOR().getVArray();
                                // Unlike the current scale, the next scale's numerator is not
                                // padded, so it must have exactly two coefficients here or the
                                // method is reported as non-linear.
                                if (vns2.length != 2) {
                                    // not a linear function
                                    report(ERROR_NOTLINEAR, lang, cmethod, mq);
                                    return true;
                                }
                                try {
                                    // Only the first denominator coefficient is used, and an
                                    // absent denominator counts as 1.
                                    double denom = 1.0;
                                    if (coeffs.isSetCOMPUDENOMINATOR()) {
                                        denom = coeffs.getCOMPUDENOMINATOR().
                                                getVArray()[0].getDoubleValue();
                                    }
                                    double denom2 = 1.0;
                                    if (coeffs2.isSetCOMPUDENOMINATOR()) {
                                        denom2 = coeffs2.getCOMPUDENOMINATOR().
                                                getVArray()[0].getDoubleValue();
                                    }
                                    // The limits are parsed as numbers, and a parse failure is
                                    // handled by the catch below.
                                    double upper = Double.parseDouble(
                                            scale.getUPPERLIMIT().getStringValue());
                                    double lower2 = Double.parseDouble(
                                            scale2.getLOWERLIMIT().getStringValue());
                                    // When this scale's upper limit exceeds the next one's lower
                                    // limit, the check ends with true.
                                    if (upper > lower2) {
                                        // overlapping scales 
                                        return true;
                                    }
                                    // Evaluates each line at the shared boundary. For scale [0,
                                    // 10] with numerator (0, 2) and denominator 1, upperAsPhys is
                                    // 20. If the next scale starts at 10 with (0, 2), lower2AsPhys
                                    // is also 20.
                                    double upperAsPhys = (vns[0].getDoubleValue() + 
                                        vns[1].getDoubleValue() * upper) / denom;
                                    double lower2AsPhys = (vns2[0].getDoubleValue() + 
                                        vns2[1].getDoubleValue() * lower2) / denom2;
                                    // A jump up or down between scales counts toward the same
                                    // direction as the slopes, so a rising scale followed by a
                                    // drop returns false.
                                    if (lower2AsPhys > upperAsPhys) {
                                        // overlap might be acceptable and/or
                                        // monotony conditions are fulfilled ...
                                        if (gradient < 0) {
                                            return false;
                                        }
                                        gradient = 1;
                                    } else 
                                    if (lower2AsPhys < upperAsPhys) {
                                        // overlap might be acceptable and/or
                                        // monotony conditions are fulfilled ...
                                        if (gradient > 0) {
                                            return false;
                                        }
                                        gradient = -1;
                                    } else {
                                        // both scales meet at the same
                                        // physical value: not invertible
                                        // if one of them is constant
                                        if (vns[1].getDoubleValue() == 0.0 ||
                                                vns2[1].getDoubleValue() == 0.0) {
                                            // When both sides reach the same physical value and
                                            // one side is constant, that value has two internal
                                            // sources.
                                            return false;
                                        }
                                        // or if their limits do not touch
                                        if (upper != lower2) {
                                            // When the same physical value is reached across a gap
                                            // in the limits, the mapping is not one-to-one.
                                            return false;
                                        }
                                    }
                                    // Touching, non-constant scales must agree at the boundary.
                                    // With the example above, a next numerator of (20, 1) gives 30
                                    // instead of 20 and returns false.
                                    if (upper == lower2) {
                                        // scales are touching:
                                        if (vns[1].getDoubleValue() != 0.0 &&
                                                vns2[1].getDoubleValue() != 0.0) {
                                            // only error if none of these
                                            // scales is a constant
                                            if(upperAsPhys != lower2AsPhys) {
                                                // scale values do not match
                                                return false;
                                            }
                                        }
                                    }                                        
                                } catch (NumberFormatException e) {
                                    // Limits that cannot be parsed make the method count as not
                                    // invertible.
                                    return false;
                                }
                            }
                        }
                        // Reached only when every scale and every neighbouring pair has passed.
                        return true;
                    }
                case COMPUCATEGORY.INT_TEXTTABLE:
                    {
                        // TEXTTABLE is invertible unless one VT text is given by several scales
                        // and none of them supplies an inverse value.
                        if (!cmethod.isSetCOMPUINTERNALTOPHYS() ||
                                !cmethod.getCOMPUINTERNALTOPHYS().isSetCOMPUSCALES()) {
                            return true;
                        }
                        COMPUSCALE[] cScales = cmethod.getCOMPUINTERNALTOPHYS().
                                getCOMPUSCALES().getCOMPUSCALEArray();
                        HashSet texts = new HashSet();
                        HashSet repeated = new HashSet();
                        HashSet inverted = new HashSet();
                        for (int i = 0; i < cScales.length; i++) {
                            if (cScales[i].isSetCOMPUCONST() && cScales[i].getCOMPUCONST().isSetVT()) {
                                String vt = cScales[i].getCOMPUCONST().getVT().getStringValue();
                                if (!texts.add(vt)) {
                                    repeated.add(vt);
                                }
                                if (cScales[i].isSetCOMPUINVERSEVALUE()) {
                                    inverted.add(vt);
                                }
                            }
                        }
                        repeated.removeAll(inverted);
                        return repeated.isEmpty();
                    }
                case COMPUCATEGORY.INT_TAB_INTP:
                    // TAB-INTP is accepted without inspecting the method.
                    return true;
                case COMPUCATEGORY.INT_COMPUCODE:
                    // COMPUCODE is invertible only when a COMPU-PHYS-TO-INTERNAL section is
                    // present.
                    return cmethod.isSetCOMPUPHYSTOINTERNAL();
                case COMPUCATEGORY.INT_RAT_FUNC:
                case COMPUCATEGORY.INT_SCALE_RAT_FUNC:
                    // RAT-FUNC and SCALE-RAT-FUNC get their own message and return true, so no
                    // additional non-invertible message follows.
                    report(ERROR_NOTALLOWED, lang, cmethod, mq);
                    return true;
                // Any other enumeration value counts as not invertible and leads to a message from
                // checkRequest.
                default:
                    // unknown compu-method
                    return false;
            }
        }
}
