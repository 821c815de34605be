/*
 * Checks, for each diagnostic layer, that every MATCHING-REQUEST-PARAM in a positive response of a
 * DIAG-SERVICE ends within the bit length of that service's request. execute walks the layers and
 * then their inherited DIAG-COMMs. It resolves the REQUEST and each POSRESPONSE through the
 * storage's ID lookup, then compares byte position plus byte length, converted to bits, against
 * the request length. Findings go to report, which picks a German (lang 1) or English text and
 * writes it to the message queue with this rule's level and runtime relevance.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.MATCHINGREQUESTPARAM;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.POSRESPONSEREFS;
import odx201.REQUEST;

import org.apache.xmlbeans.XmlObject;

/**
 * Rule A007: MATCHING-REQUEST-PARAM muss auf eine Byteposition verweisen, die
 * nicht ausserhalb des REQUEST liegt.
 */
public class ASAM_007 extends AbstractRule {
    /**
     * Fehler: MATCHING-REQUEST-PARAM gibt eine Byteposition und Bytelaenge an,
     * die falsch ist.
     */
    private static final int ERROR_OUTOFRANGE = 1;

    /**
     * Warnung: MATCHING-REQUEST-PARAM gibt eine Byteposition und Bytelaenge an,
     * die bei einem Request variabler Laenge eventuell falsch ist.
     */
    private static final int ERROR_POSSIBLEOUTOFRANGE = 2;

    /**
     * Nothing is reported when a DIAG-COMM is not a DIAG-SERVICE, when a reference does not
     * resolve to the expected element type, or when a service has no POSRESPONSE-REFS. Only
     * MATCHING-REQUEST-PARAMs are compared.
     */
    public void execute(ODX odx, IF_OdxDataStorage storage,
            IF_MessageQueue mq, int lang) {
        /*
         * We only have to check DIAG-COMMs
         */
        DIAGLAYER[] diagLayers = storage.getDiagLayers(odx);
        for (int n = 0; n < diagLayers.length; n++) {
            DIAGLAYER layer = diagLayers[n];
            // The same resolver supplies the layer's DIAG-COMMs here and computes the request bit
            // length further down.
            IF_InheritanceResolver ir = storage.getInheritanceResolver(layer);
            DIAGCOMM[] diagComms = ir.getDiagComms();
            // A null array from the resolver leaves nothing to check in this layer, so the next
            // layer is taken.
            if (diagComms == null)
                continue;
            for (int i = 0; i < diagComms.length; i++) {
                /*
                 * Only DIAG-SERVICE relevant for the check.
                 */
                if (!(diagComms[i] instanceof DIAGSERVICE))
                    continue;
                DIAGSERVICE service = (DIAGSERVICE) diagComms[i];
                /*
                 * Get the referenced request
                 */
                XmlObject obj = storage.getElementByID(service.getREQUESTREF());
                // A request reference that resolves to nothing, or to an element other than a
                // REQUEST, skips the whole service, so none of its responses are checked.
                if (obj == null || !(obj instanceof REQUEST))
                    continue;
                REQUEST req = (REQUEST) obj;
                /*
                 * Determine the request bit length. A negative value denotes
                 * the request length is variable. The negative value is the
                 * minimum request bit length.
                 */
                long reqBitlen = ir.getBitlenByParams(req.getPARAMS());
                // sign records whether the length came back variable (-1) or fixed (1), and
                // reqBitlen is made positive so the comparison below uses the minimum length. For
                // example, -32 becomes sign -1 and reqBitlen 32.
                long sign = 1;
                if (reqBitlen < 0) {
                    sign = -1;
                    reqBitlen = -reqBitlen;
                }
                /*
                 * Get the positive response.
                 */
                POSRESPONSEREFS respRefs = service.getPOSRESPONSEREFS();
                if (respRefs == null)
                    continue;
                /*
                 * Iterate over all positive responses.
                 */
                ODXLINK[] respLinks = respRefs.getPOSRESPONSEREFArray();
                // Each unresolved or non-POSRESPONSE link is skipped on its own; the remaining
                // responses of the service are still checked.
                for (int r = 0; r < respLinks.length; r++) {
                    obj = storage.getElementByID(respLinks[r]);
                    if (obj == null || !(obj instanceof POSRESPONSE))
                        continue;
                    /*
                     * Iterate over the parameters of the response.
                     */
                    POSRESPONSE resp = (POSRESPONSE) obj;
                    // getPARAMS() is used without a null check, so each resolved POSRESPONSE is
                    // expected to contain a PARAMS element.
                    PARAM[] paramArray = resp.getPARAMS().getPARAMArray();
                    for (int p = 0; p < paramArray.length; p++) {
                        /*
                         * We are only interested in MATCHING-REQUEST-PARAM
                         */
                        if (!(paramArray[p] instanceof MATCHINGREQUESTPARAM))
                            continue;
                        MATCHINGREQUESTPARAM matchingReqParam = (MATCHINGREQUESTPARAM) paramArray[p];
                        // The byte position is converted to bits because reqBitlen is in bits;
                        // BYTE-LENGTH is scaled the same way in the condition below.
                        long bitpos = matchingReqParam.getREQUESTBYTEPOS() * 8;
                        // Worked example: REQUEST-BYTE-POS 3 and BYTE-LENGTH 2 give 24 + 16 = 40
                        // bits. Against a 4-byte request (32 bits) that is reported. A 5-byte
                        // request (40 bits) passes, because reaching exactly the end is allowed.
                        if (bitpos + 8L
                                * matchingReqParam.getBYTELENGTH() > reqBitlen) {
                            /*
                             * Matching-request-param is outside the
                             * corresponding request.
                             */
                            if (sign > 0) {
                                // With a fixed-length request the overrun is certain, so it is
                                // reported as code 1.
                                report(ERROR_OUTOFRANGE, lang, paramArray[p],
                                        mq);
                            } else {
                                // With a variable-length request only the minimum is known and the
                                // real request may be longer, so the same overrun is reported as
                                // code 2.
                                report(ERROR_POSSIBLEOUTOFRANGE, lang,
                                        paramArray[p], mq);
                            }
                        }
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getShortDescription()
     */
    public String getShortDescription(int lang) {
        // Language code 1 selects the German text; any other value falls back to English.
        switch (lang) {
        case 1:
            return "MATCHING-REQUEST-PARAM mu\u00df sich auf eine Byteposition beziehen, die nicht au\u00dferhalb des zugeh\u00f6rigen REQUESTs liegt.";
        default:
            return "MATCHING-REQUEST-PARAM must refer to a byte position that is not outside the corresponding REQUESTs range.";
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getDescription()
     */
    public String getDescription(int lang) {
        switch (lang) {
        case 1:
            return "Die Summe aus REQUEST-BYTE-POS und BYTE-LENGTH eines MATCHING-REQUEST-PARAM muss kleiner gleich der Bytel\u00e4nge des zugeh\u00f6rigen Request sein.";
        default:
            return "REQUEST-BYTE-POS added to BYTE-LENGTH must be less than or equal to the request byte length belonging to the same DIAG-COMM.";
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#init()
     */
    public boolean init(File ruleDirectory) {
        // Needs nothing from the rule directory and always returns true.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getPrio()
     */
    public int getPrio() {

        return 10;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getRTRelevance()
     */
    public boolean getRTRelevance() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getLevel()
     */
    public int getLevel() {
        // Both this level and getRTRelevance are passed into every message that report writes.
        return 2;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.tsystems.checker.AbstractRule#getRuleVersion()
     */
    public String getRuleVersion() {
        // Takes the text between the first and last space of the revision keyword, so "$Revision:
        // 916 $" yields "916".
        String cvsVer = "$Revision: 916 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    /**
     * Sends a new message to the message queue.
     *  
     */
    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        // message stays null only if code matches neither constant; execute calls report only with
        // the two defined codes.
        String message = null;
        switch (code) {
        case ERROR_OUTOFRANGE:
            switch (lang) {
            case 1:
                message = "Die Summe aus REQUEST-BYTE-POS und BYTE-LENGTH eines MATCHING-REQUEST-PARAM muss kleiner gleich der Bytel\u00e4nge des zugeh\u00f6rigen REQUEST sein";
                break;
            default:
                message = "REQUEST-BYTE-POS added to BYTE-LENGTH must be less than or equal to the byte length of the corresponding REQUEST.";
                break;
            }
            break;
        case ERROR_POSSIBLEOUTOFRANGE:
            switch (lang) {
            case 1:
                message = "Die Summe aus REQUEST-BYTE-POS und BYTE-LENGTH eines MATCHING-REQUEST-PARAM k\u00f6nnte gr\u00f6\u00dfer sein als die Bytel\u00e4nge des zugeh\u00f6rigen REQUEST, weil die L\u00e4nge des Requests variabel ist.";
                break;
            default:
                message = "REQUEST-BYTE-POS added to BYTE-LENGTH could be greater than the byte length of the corresponding REQUEST because the length of the request is variable.";
                break;
            }
            break;
        }
        // The message ID joins the rule prefix and the code, giving A007-1 or A007-2. The
        // offending parameter is attached as the location.
        mq.writeMessage(getClass().getName(), "A007-" + code, message, getLevel(),
                getRTRelevance(), obj);
    }
}
