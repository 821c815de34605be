/*
 * Checks each diagnostic layer for more than one DIAG-COMM whose SEMANTIC is DEFAULT-FAULT-READ
 * and sends a message to the queue for each offending entry. execute gets the layers from the
 * storage and takes each layer's DIAG-COMMs from that layer's inheritance resolver. It scans them
 * in order and passes violations to the private report. report builds the German or English text
 * and forwards it with this rule's level and run-time flag. The other methods return fixed
 * metadata for the rule framework.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * Only one DIAG-COMM with SEMANTIC = DEFAULT-FAULT-READ may exist.
 */
public class ASAM_105 extends AbstractRule {

    // define error codes for this rule
    private static final int ERROR_MULTIPLEOCCURRENCE = 1;

    public void execute(ODX odx,
    					IF_OdxDataStorage storage,
    					IF_MessageQueue   mq,
    					int language)
    {
        DIAGLAYER[] layers = storage.getDiagLayers(odx);
        DIAGCOMM  [] dcs;
        for (int i = 0; i < layers.length; i++) {
            // Both trackers are reset for each layer, so matches in different layers never count
            // against each other.
            boolean semantic = false;
            String shortname = null;
            // The DIAG-COMMs come from the layer's inheritance resolver, not from the layer
            // element itself.
            dcs = storage.getInheritanceResolver(layers[i]).getDiagComms();
            for (int j = 0; j < dcs.length; j++) {
                // isSetSEMANTIC is tested first, so getSEMANTIC is only read when the attribute is
                // present.
                if (   dcs[j].isSetSEMANTIC()
                    && dcs[j].getSEMANTIC().equals("DEFAULT-FAULT-READ")
                   )
                {
                    // shortname keeps the name of the first match. A later match with a different
                    // short name is reported, and one with the same short name is not. For matches
                    // named A, A, B only B is reported. For A, B, C both B and C are reported.
                    if (semantic && (!dcs[j].getSHORTNAME().equals(shortname))) {
                        report(ERROR_MULTIPLEOCCURRENCE,language,dcs[j],mq);
                    }
                    else {
                        semantic = true;
                        shortname = dcs[j].getSHORTNAME();
                    }
                }
            }
        }
    }

    /**
     * Returns the short description of the rule.
     */
    public String getShortDescription(int lang) {
        // Language 1 selects the German text; any other value falls back to English.
        switch (lang) {
            case 1 :
                return "Nur eine DIAG-COMM mit SEMANTIC = DEFAULT-FAULT-READ darf existieren.";
            default:
                return "Only one DIAG-COMM with SEMANTIC = DEFAULT-FAULT-READ may exist.";
        }
    }

    /**
     * Returns the description of the rule.
     */
    public String getDescription(int lang) {
        switch (lang) {
            case 1 :
                return "Nur eine DIAG-COMM mit SEMANTIC = DEFAULT-FAULT-READ darf existieren.";
            default:
                return "Only one DIAG-COMM with SEMANTIC = DEFAULT-FAULT-READ may exist.";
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
        return 1;
    }

    public String getRuleVersion() {
        // With "$Revision: 916 $" the first blank is at index 10 and the last at 14, so
        // substring(11, 14) yields "916".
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
        // A code with no case here leaves message null, and null is still passed to the queue.
        String message = null;
        switch(code) {
            case ERROR_MULTIPLEOCCURRENCE :
                switch (lang) {
                    case 1 :
                        message = "Eine DIAG-COMM mit SEMANTIC = DEFAULT-FAULT-READ existiert bereits.";
                        break;
                    default:
                        message = "A DIAG-COMM with SEMANTIC = DEFAULT-FAULT-READ does already exist.";
                }
                break;
        }
        // Writes the rule's class name, the id "A105-" plus the code, the text, the level from
        // getLevel and the flag from getRTRelevance, with the offending DIAG-COMM as the located
        // object.
        mq.writeMessage(this.getClass().getName(),
                        "A105-"+code,
                        message,
                        getLevel(),
                        getRTRelevance(),
                        obj
                       );
    }
}
