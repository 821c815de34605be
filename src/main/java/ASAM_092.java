/*
 * Enforces unique short names among the FLASH-CLASSes referenced by each FLASH-CLASS-REFS group in
 * the ODX tree. execute resolves each reference via the storage and collects names in a set that
 * is cleared per group. On a repeat, execute records the name in the shortname field before
 * calling report, which puts that field into the message. The remaining methods return fixed
 * texts, priority, level and version.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.FLASHCLASS;
import odx201.FLASHCLASSREFS;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

/**
 *
 * Rule to test whether the short names of all FLASH-CLASSes as referenced
 * via FLASH-CLASS-REF in SESSION-DESC objects are unique
 */
public class ASAM_092 extends AbstractRule {

    // possible error types
    private static final int ERROR_DUPLICATE = 1;
    
    /**
     * Written by execute immediately before each report call and read by report, so report must
     * never run before execute has set it.
     */
    private String shortname;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        FLASHCLASSREFS[] fcrefSet;
        
        try {
            // A result that cannot be cast to a FLASH-CLASS-REFS array makes the rule return
            // without checking anything.
            fcrefSet = (FLASHCLASSREFS[])odx.selectPath("$this//FLASH-CLASS-REFS");            
        } catch (ClassCastException e) {
            return;
        }
        HashSet snpool = new HashSet();        
        for (int i = 0; i < fcrefSet.length; i++) {
            // The pool only spans one group. Names may repeat across different groups without
            // being reported.
            snpool.clear();
            ODXLINK fcrefs[] = fcrefSet[i].getFLASHCLASSREFArray();
            for (int j = 0; j < fcrefs.length; j++) {
                // The storage returns null for a link it cannot resolve, and the condition below
                // skips such links.
                FLASHCLASS fc = (FLASHCLASS)storage.getElementByID(fcrefs[j]);
                // unresolvable references are skipped
                if (fc != null && !snpool.add(shortname = fc.getSHORTNAME())) {
                    // The message goes on the reference whose name was already in the pool, so for
                    // three references to classes named X, the second and third each get one
                    // message.
                    report(ERROR_DUPLICATE, lang, fcrefs[j], mq);                        
                }
            }
        }
    }

    public String getShortDescription(int lang) {
        // A lang value of 1 gives German text, and every other value gives English.
        switch(lang) { 
            case 1:
                return "Die Shortnames der via FLASH-CLASS-REF referenzierten "+
                    "FLASH-CLASSes in SESSION-DESC müssen untereinander eindeutig sein.";
            default: 
                return "The shortnames of all FLASH-CLASSes referenced via "+
                    "FLASH-CLASS-REF in SESSION-DESC must be unique among each other.";
            }
    }

    public String getDescription(int lang) {
        switch(lang) { 
            case 1:
                return "Die Shortnames der via FLASH-CLASS-REF referenzierten "+
                    "FLASH-CLASSes in SESSION-DESC müssen untereinander eindeutig sein.";
            default: 
                return "The shortnames of all FLASH-CLASSes referenced via "+
                    "FLASH-CLASS-REF in SESSION-DESC must be unique among each other.";
            }
    }

    public boolean init(File ruleDirectory) {
        return true;
    }
	
    public int getPrio() {
        return 8;
    }
    
    // never relevant to runtime-environment
    public boolean getRTRelevance(){
        return false;
    }
    
    public int getLevel() {
        return 2;
    }

    
    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Extracts the characters between the first and last space of the fixed string, from index
        // 11 to 14, which gives 916.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    // report a particular problem for the above defined reasons
    private void report(int code, int lang, 
            XmlObject obj, IF_MessageQueue mq) {
        String message = null;
        switch(code) { 
            case ERROR_DUPLICATE: switch (lang) { 
                case 1:
                    message = "Eine FLASH-CLASS mit Shortname \""+
                        shortname+"\" wurde von diesem SESSION-DESC bereits referenziert.";
                    break;
                default: message = "A FLASH-CLASS with shortname \""+
                             shortname+"\" has already been referenced by this"+
                            " SESSION-DESC.";
                    break;
                }
                break;
            }
        // The id is the rule prefix plus the code, A092-1 for a duplicate.
        mq.writeMessage(this.getClass().getName(), 
                "A092-"+code, message,
                getLevel(), getRTRelevance(), obj);        
    }
}
