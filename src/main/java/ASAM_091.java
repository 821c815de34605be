/*
 * Flags FUNCT-CLASSes whose short names repeat within one FUNCT-CLASS-REFS group anywhere under
 * the ODX root. execute resolves each reference through the storage and adds the target's short
 * name to a set that is emptied for every group. When a name repeats, execute stores it in the
 * shortname field and then calls report, which reads that field to build the message. The other
 * public methods only return fixed texts and settings.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.FUNCTCLASS;
import odx201.FUNCTCLASSREFS;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

/**
 *
 * Rule to test whether the short names of all FUNCT-CLASSes as referenced
 * via FUNCT-CLASS-REF in DIAG-COMM objects are unique
 */
public class ASAM_091 extends AbstractRule {

    // possible error types
    private static final int ERROR_DUPLICATE = 1;
    
    /**
     * Holds the most recently added short name. execute assigns it in the same condition that
     * triggers report, and report reads it, so the value must be set before each report call.
     */
    private String shortname;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        FUNCTCLASSREFS[] fcrefSet;
        
        try {
            // If the selected nodes cannot be cast to a FUNCT-CLASS-REFS array, the rule ends
            // without writing any message.
            fcrefSet = (FUNCTCLASSREFS[])odx.selectPath("$this//FUNCT-CLASS-REFS");            
        } catch (ClassCastException e) {
            return;
        }
        HashSet snpool = new HashSet();        
        for (int i = 0; i < fcrefSet.length; i++) {
            // Uniqueness is only required within a single group, so the pool is reset here. Two
            // groups that each reference a class named A produce no message, while one group
            // referencing two different classes both named A produces one.
            snpool.clear();
            ODXLINK fcrefs[] = fcrefSet[i].getFUNCTCLASSREFArray();
            for (int j = 0; j < fcrefs.length; j++) {
                // References that the storage cannot resolve yield null and are skipped below.
                FUNCTCLASS fc = (FUNCTCLASS)storage.getElementByID(fcrefs[j]);
                // selbstverstaendlich muss der Parser die FUNCTCLASS erfolgreich
                // referenzieren koennen ...
                if ( fc != null ) { 
                  // nur wenn die FC referenziert werden kann, interessieren
                  // wir uns fuer den Shortname
                  if (!snpool.add(shortname = fc.getSHORTNAME())) {
                    // The message is attached to the repeating reference itself: the second, third
                    // and later uses of a name each get one, and the first use gets none.
                    report(ERROR_DUPLICATE, lang, fcrefs[j], mq);                        
                  }
                }
            }
        }
    }

    public String getShortDescription(int lang) {
        // A lang of 1 selects German text, and any other value selects English.
        switch(lang) { 
            case 1:
                return "Die Shortnames der via FUNCT-CLASS-REF referenzierten "+
                    "FUNCT-CLASSes in einer DIAG-COMM müssen untereinander eindeutig sein.";
            default: 
                return "The shortnames of the FUNCT-CLASSes referenced via "+
                    "FUNCT-CLASS-REF in DIAG-COMM must be unique among each other.";
            }
    }

    public String getDescription(int lang) {
        switch(lang) { 
            case 1:
                return "Die Shortnames der via FUNCT-CLASS-REF referenzierten "+
                    "FUNCT-CLASSes in einer DIAG-COMM müssen untereinander eindeutig sein.";
            default: 
                return "The shortnames of the FUNCT-CLASSes referenced via "+
                    "FUNCT-CLASS-REF in DIAG-COMM must be unique among each other.";
            }
    }

    public boolean init(File ruleDirectory) {
        return true;
    }
	
    public int getPrio() {
        return 8;
    }
    
    // never relevant for runtime
    public boolean getRTRelevance(){
        return false;
    }
    
    public int getLevel() {
        return 2;
    }

    
    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Keeps the text between the first and the last space of the keyword string. The first
        // space is at index 10, so the substring runs from 11 up to the last space at 14 and
        // yields 916.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    // report a particular problem for the above defined reasons
    private void report(int code, int lang, 
            XmlObject obj, IF_MessageQueue mq) {
        String message = null;
        switch(code) { 
            case ERROR_DUPLICATE: switch (lang) { 
                case 1:
                    message = "Eine FUNCT-CLASS mit dem Shortname \""+
                        shortname+"\" wurde bereits von dieser DIAG-COMM"+
                        " referenziert.";
                    break;
                default: message = "A FUNCT-CLASS with shortname \""+
                             shortname+"\" has already been referenced by this"+
                             " DIAG-COMM.";
                    break;
                }
                break;
            }
        // The message id joins the rule prefix and the error code, giving A091-1 for a duplicate.
        // Level and runtime relevance come from this rule's own getters.
        mq.writeMessage(this.getClass().getName(), 
                "A091-"+code, message,
                getLevel(), getRTRelevance(), obj);        
    }
}
