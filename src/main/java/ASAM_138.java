/*
 * Flags TEXTTABLE compu methods whose scales map the same physical text value (COMPU-CONST/VT) to
 * numerically different COMPU-INVERSE-VALUEs. execute finds every COMPU-METHOD and, within each
 * COMPU-SCALES group, maps VT text to the inverse value last seen. report is called when a new
 * value differs from the stored one.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import odx201.COMPUCATEGORY;
import odx201.COMPUCONST;
import odx201.COMPUMETHOD;
import odx201.COMPUSCALE;
import odx201.COMPUSCALES;
import odx201.ODX;
import odx201.V;

import org.apache.xmlbeans.XmlObject;

/**
 * Mehrere COMPU-SCALEs der selben TEXTTABLE, die auf den gleichen physikalischen Wert
 * abbilden, müssen den gleichen COMPU-INVERSE-VALUE haben.
 */
public class ASAM_138 extends AbstractRule {
    /**
     * The only error code, written as message id "A138-1".
     */
    private final static int ERROR_DIFFINV = 1;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        COMPUMETHOD[] cms;
        try {
            // If the selection result is not a COMPUMETHOD array the cast fails and the rule ends
            // without checking anything.
            cms = (COMPUMETHOD[]) odx.selectPath("$this//COMPU-METHOD");
        } catch (ClassCastException e) {
            return;
        }

        for (int i = 0; i < cms.length; i++) {
            if (!cms[i].getCATEGORY().equals(COMPUCATEGORY.TEXTTABLE)) {
                continue;
            }

            COMPUSCALES[] cScaleWrappers;
            try {
                // A failed cast here ends the whole run, not just this compu method.
                cScaleWrappers = (COMPUSCALES[]) cms[i].selectPath("$this//COMPU-SCALES");
            } catch (ClassCastException e) {
                return;
            }

            for (int j = 0; j < cScaleWrappers.length; j++) {
                COMPUSCALE[] cScales = cScaleWrappers[j].getCOMPUSCALEArray();

                // Built per COMPU-SCALES group, so equal VTs in different groups are never
                // compared.
                Map phys2Inverse = new HashMap();
                for (int k = 0; k < cScales.length; k++) {
                    COMPUCONST cConst;
                    // Scales lacking a constant or an inverse value cannot conflict and are
                    // skipped; a constant without VT is not entered either.
                    if (!cScales[k].isSetCOMPUCONST() || !cScales[k].isSetCOMPUINVERSEVALUE()) {
                        continue;
                    }

                    cConst = cScales[k].getCOMPUCONST();
                    V vNew = cScales[k].getCOMPUINVERSEVALUE().getV();

                    V vOld;
                    // put stores the new value and returns the previous one for that VT, so each
                    // value is compared only with the one before it. The comparison is numeric: 1
                    // and 1.0 agree, and inverse values 1, 2, 1 for one VT give two reports. Each
                    // report is attached to the group, not to the scale.
                    if (cConst.isSetVT()
                            && (vOld = (V) phys2Inverse.put(cConst.getVT().getStringValue(),
                                    vNew)) != null
                            && vOld.getDoubleValue() != vNew.getDoubleValue()) {
                        report(ERROR_DIFFINV, lang, cScaleWrappers[j], mq);
                    }
                }
            }
        }
    }

    public String getShortDescription(int lang) {
        String shortDesc;
        switch (lang) {
            case 1:
                shortDesc = "Mehrere COMPU-SCALEs der selben TEXTTABLE, die auf den gleichen physikalischen Wert abbilden, m\u00fcssen den gleichen COMPU-INVERSE-VALUE haben.";
                break;
            default:
                shortDesc = "Multiple COMPU-SCALEs of the same TEXTTABLE, that map to the same physical value, must have identical COMPU-INVERSE-VALUEs.";
                break;
        }
        return shortDesc;
    }

    public String getDescription(int lang) {
        String desc;
        switch (lang) {
            case 1:
                desc = "Wenn mehrere COMPU-SCALEs einer COMPU-METHOD der COMPU-CATEGORY 'TEXTTABLE' auf den gleichen physikalischen Wert abbilden (COMPU-CONST/VT), dann m\u00fcssen diese COMPU-SCALEs alle den gleichen COMPU-INVERSE-VALUE haben.";
                break;
            default:
                desc = "If multiple COMPU-SCALEs of a COMPU-METHOD with COMPU-CATEGORY 'TEXTTABLE' map to the same physical value (COMPU-CONST/VT), then these COMPU-SCALEs must have identical COMPU-INVERSE-VALUEs.";
                break;
        }
        return desc;
    }

    public boolean init(File ruleDirectory) {
        return true;
    }

    public int getPrio() {
        return 8;
    }

    public boolean getRTRelevance() {
        return false;
    }

    public int getLevel() {
        return 2;
    }

    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";

        // "$Revision: 916 $" yields "916", the text between the first and last space.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
        String message = null;

        // Any other code leaves message null; the inner case falls through to the empty default.
        switch (code) {
            case ERROR_DIFFINV:
                switch (lang) {
                    case 1:
                        message = "Mehrere COMPU-SCALEs bilden auf den gleichen physikalischen Wert ab, haben aber unterschiedliche COMPU-INVERSE-VALUEs.";
                        break;
                    default:
                        message = "Multiple COMPU-SCALEs map to the same physical value, but have different COMPU-INVERSE-VALUEs.";
                        break;
                }
            default:
                break;
        }

        // Message id "A138-" plus the code, with level and run-time relevance from the getters.
        mq.writeMessage(this.getClass().getName(), "A138-" + code, message, getLevel(),
                getRTRelevance(), obj);
    }
}
