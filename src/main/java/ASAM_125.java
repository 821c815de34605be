/*
 * Checks that the PHYS-CONSTANT-VALUE text of each PHYS-CONST parameter can be read as the base
 * data type of the PHYSICAL-TYPE of the DOP it references, and writes one A125-1 message for each
 * parameter that fails. execute visits every diag layer and then, if present, every multiple-ECU
 * job. For each layer, three passes (diag-comms, REQUEST/POS-RESPONSE/NEG-RESPONSE descendants,
 * global negative responses) share one checked set, so each structure is walked once per layer.
 * The walking itself is done by the storage's parameter iterator, whose callback hands every PARAM
 * to the per-parameter check.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.IF_ParamIterator;
import com.tsystems.odx.V201.ParamIteratorCallback;

import java.io.File;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Set;

import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.GLOBALNEGRESPONSE;
import odx201.MULTIPLEECUJOB;
import odx201.MULTIPLEECUJOBSPEC;
import odx201.NEGRESPONSE;
import odx201.ODX;
import odx201.PARAM;
import odx201.PHYSCONST;
import odx201.PHYSICALDATATYPE;
import odx201.POSRESPONSE;
import odx201.REQUEST;

import org.apache.xmlbeans.XmlObject;

/**
 * Checks that PHYS-CONSTANTs have a value that is applicable to the
 * PHYSICAL-TYPE/BASE-DATA-TYPE of the referenced DOP
 */
public class ASAM_125 extends AbstractRule {
    
    /**
     * Error: the value is not applicable to the PHYSICAL-TYPE/BASE-DATA-TYPE
     */
    private static final int ERROR_NOTAPPLICABLE = 1;
    
    /**
     * Layers are checked first, then multiple-ECU jobs. A document without a
     * MULTIPLE-ECU-JOB-SPEC, or with a spec that holds no MULTIPLE-ECU-JOBS, simply ends the rule,
     * since that is not an error.
     */
    public void execute(final ODX odx, final IF_OdxDataStorage storage, final IF_MessageQueue mq, final int lang) {
        DIAGLAYER[] layers = storage.getDiagLayers(odx);
        for (int i=0; i<layers.length; i++) {
            check(layers[i], storage, mq, lang);
        }
        
        if (!odx.isSetMULTIPLEECUJOBSPEC()) {
            return;
        }
        MULTIPLEECUJOBSPEC spec = odx.getMULTIPLEECUJOBSPEC();
        if (!spec.isSetMULTIPLEECUJOBS()) {
            return;
        }
        // All jobs share one inheritance resolver built from the spec, but each job gets its own
        // empty checked set, so an object reachable from two jobs is walked once for each job.
        IF_InheritanceResolver ir = storage.getInheritanceResolver(spec);
        MULTIPLEECUJOB[] mjobs = spec.getMULTIPLEECUJOBS().getMULTIPLEECUJOBArray();
        for (int i=0; i<mjobs.length; i++) {
            check(mjobs[i], ir, storage, mq, lang, new HashSet<XmlObject>());
        }
    }
    
    private void check(final DIAGLAYER layer, final IF_OdxDataStorage storage, final IF_MessageQueue mq, final int lang) {
        // This one set spans all three passes below, so an object walked in an earlier pass is
        // skipped by later ones; for example, a REQUEST already reached through its DIAGCOMM is
        // not walked again.
        Set<XmlObject> checked = new HashSet<XmlObject>();
        // Diag-comms and global negative responses are taken from the layer's inheritance
        // resolver, whereas the selectPath pass below reads elements that are descendants of the
        // layer element itself.
        IF_InheritanceResolver ir = storage.getInheritanceResolver(layer);
        DIAGCOMM[] diagcomms = ir.getDiagComms();
        for (int i=0; i<diagcomms.length; i++) {
            check(diagcomms[i], ir, storage, mq, lang, checked);
        }
        // The union path matches REQUEST, POS-RESPONSE and NEG-RESPONSE elements at any depth
        // below the layer.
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
     * The object is marked before iterating, so reaching it again through another pass returns at
     * once.
     */
    private void check(final XmlObject obj, final IF_InheritanceResolver ir, final IF_OdxDataStorage storage, final IF_MessageQueue mq, final int lang, final Set<XmlObject> checked) {
        if (checked.contains(obj)) {
            return;
        }
        checked.add(obj);
        // callbacks return 0 to continue and 1 to skip an already checked element
        IF_ParamIterator it = storage.getParamIterator(ir, new ParamIteratorCallback() {
            // Every parameter is passed on, and any report is made inside the per-parameter check;
            // returning 0 keeps the iterator going.
            public int callback(PARAM param) {
                check(param, storage, ir, mq, lang);
                return 0;
            }

            // Responses and requests met while iterating go into the same set, so the top-level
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
            }
            
        });
        // The walk starts here, and all checking happens in the callbacks during this call.
        it.iterate(obj);
    }
    
    /**
     * Only PHYS-CONST parameters are checked. The DOP is looked up by ID through DOP-REF first,
     * else by short name through DOP-SNREF and the resolver; if neither gives a DATA-OBJECT-PROP,
     * nothing is checked or reported.
     */
    private void check(final PARAM param, final IF_OdxDataStorage storage, final IF_InheritanceResolver ir, final IF_MessageQueue mq, final int lang) {
        if (!(param instanceof PHYSCONST)) {
            return;
        }
        PHYSCONST physconst = (PHYSCONST)param;
        XmlObject target = null;
        if (physconst.isSetDOPREF()) {
            target = storage.getElementByID(physconst.getDOPREF());
        }
        else if (physconst.isSetDOPSNREF()) {
            target = ir.getDop(physconst.getDOPSNREF().getSHORTNAME());
        }
        if (target == null || !(target instanceof DATAOBJECTPROP)) {
            return;
        }
        
        DATAOBJECTPROP dop = (DATAOBJECTPROP)target;
        try {
            // A base data type with no case below is accepted without any check.
            switch (dop.getPHYSICALTYPE().getBASEDATATYPE().intValue()) {
            case PHYSICALDATATYPE.INT_A_UINT_32: { // unsigned 32 bit integer
                // BigInteger parses decimal text of any length, so the range test follows:
                // 4294967295 has bitLength 32 and passes, 4294967296 has bitLength 33 and fails,
                // and any negative value fails.
                BigInteger big = new BigInteger(physconst.getPHYSCONSTANTVALUE());
                if (big.bitLength() > 32 || big.compareTo(new BigInteger("0")) < 0) {
                    throw new NumberFormatException();
                }
                break;
            }
            case PHYSICALDATATYPE.INT_A_INT_32: { // signed 32 bit integer
                BigInteger big = new BigInteger(physconst.getPHYSCONSTANTVALUE());
                // bitLength leaves out the sign bit, so -2147483648 (bitLength 31) passes while
                // 2147483648 (bitLength 32) fails; text with a fraction such as 1.5 fails to
                // parse.
                if (big.bitLength() > 31) {
                    throw new NumberFormatException();
                }
                break;
            }
            case PHYSICALDATATYPE.INT_A_FLOAT_32: { // 32 bit float
                // The parsed result is discarded; only a NumberFormatException from the parse
                // leads to a report.
                Float.parseFloat(physconst.getPHYSCONSTANTVALUE());
                break;
            }
            case PHYSICALDATATYPE.INT_A_FLOAT_64: { // 64 bit float
                Double.parseDouble(physconst.getPHYSCONSTANTVALUE());
                break;
            }
            case PHYSICALDATATYPE.INT_A_BYTEFIELD: { // byte field: even number of hex digits
                String bytefield = physconst.getPHYSCONSTANTVALUE();
                // The odd-length test is made on every character, so a string of length 3 such as
                // ABC fails on its first character. Accepted characters are 0-9, A-F and a-f, so
                // 0aFF passes and 0G fails.
                for (int index=0; index<bytefield.length(); index++) {
                    if ((bytefield.length() & 1) == 1 
                            || (bytefield.charAt(index) < '0')
                            || (bytefield.charAt(index) > '9' && bytefield.charAt(index) < 'A')
                            || (bytefield.charAt(index) > 'F' && bytefield.charAt(index) < 'a')
                            || (bytefield.charAt(index) > 'f')) {
                        throw new NumberFormatException();
                    }
                }
                break;
            }
            }
        }
        catch (NumberFormatException e) {
            // Every parse or range failure in the switch ends up here as one A125-1 message
            // attached to the parameter, while a ClassCastException is swallowed without a
            // message.
            report(ERROR_NOTAPPLICABLE, lang, param, mq);
        }
        catch (ClassCastException e) {
            // ignore
        } 
    }
    
    /**
     * Language code 1 selects the German text, and any other code gives English.
     */
    public String getShortDescription(final int lang) {
        switch (lang) {
        case 1: 
            return "Der Wert des PHYSICAL-CONSTANT-VALUE mu\u00df f\u00fcr den PHYSICAL-TYPE/BASE-DATA-TYPE geeignet sein.";
        default: 
            return "The value of PHYSICAL-CONSTANT-VALUE must be applicable for the PHYSICAL-TYPE/BASE-DATA-TYPE of the referenced DOP.";
        }
    }
    
    public String getDescription(final int lang) {
        switch (lang) {
        case 1: 
            return "Der Wert des PHYSICAL-CONSTANT-VALUE in einem Parameter des Typs VALUE mu\u00df " 
                + "als Wert des durch den PHYSICAL-TYPE/BASE-DATA-TYPE der refernzierten DOP " 
                + "definierten Datentyps interpretierbar sein.";
        default: 
            return "The value of PHYSICAL-CONSTANT-VALUE must be interpretable " 
                + "as a value of the datatype specified by the " 
                + "PHYSICAL-TYPE/BASE-DATA-TYPE of the referenced DOP.";
        }
    }
    
    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#init(java.io.File)
     */
    public boolean init(File ruleDirectory) {
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getPrio()
     */
    public int getPrio() {
        return 8;
    }
    
    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getRTRelevance()
     */
    public boolean getRTRelevance() {
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.tsystems.checker.AbstractRule#getLevel()
     */
    public int getLevel() {
        return 2;
    }
    
    /**
     * Returns the version of this rule
     * 
     * @return Version
     */
    public String getRuleVersion() {
        // Returns the token between the first and the last space of the keyword string.
        String cvsVer = "$Revision: 916 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }
    
    /**
     * The message ID is A125- followed by the code. Level and runtime relevance come from getLevel
     * and getRTRelevance, so changing those changes every message this rule writes.
     */
    private void report(final int code, final int lang, final XmlObject obj, final IF_MessageQueue mq) {
        String message = null;
        switch (code) {
        case ERROR_NOTAPPLICABLE: {
            switch (lang) {
            case 1: 
                message = "Der Wert des PHYSICAL-CONSTANT-VALUE ist nicht geeignet"
                    + " f\u00fcr den PHYSICAL-TYPE/BASE-DATA-TYPE der referenzierten DOP.";
                break;
            default:
                message = "The value of PHYSICAL-CONSTANT-VALUE is not applicable"
                    + " for the PHYSICAL-TYPE/BASE-DATA-TYPE of the referenced DOP.";
                break;
            }
            break;
        }
        }
        mq.writeMessage(this.getClass().getName(), "A125-" + code, message, getLevel(), getRTRelevance(), obj);
    }
}
