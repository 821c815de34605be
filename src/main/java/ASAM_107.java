/*
 * Flags each SESSION whose DATABLOCK-REFS list points at the same target more than once. execute
 * selects every SESSION in the document with an XPath and compares each pair of references within
 * that session. Each duplicate goes to the private report, which builds the localised message and
 * writes it to the queue. The storage is never consulted; the check works only on the attributes
 * of the references.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.ODXLINK;
import odx201.SESSION;

import org.apache.xmlbeans.XmlObject;

/**
 * A SESSION may reference a DATABLOCK only once.
 */
public class ASAM_107 extends AbstractRule {

    // define error codes for this rule
    private static final int ERROR_MULTIPLEREFERENCE = 1;
    
    public void execute(ODX odx,
    					IF_OdxDataStorage storage,
    					IF_MessageQueue   mq,
    					int language)
    {
    	SESSION[] sessions;
        // selectPath returns an XmlObject array. If it cannot be cast to SESSION[], the rule
        // returns without checking anything.
        try {
        	sessions = (SESSION[])odx.selectPath("$this//SESSION");
        }
        catch(ClassCastException cce) {
        	return;
        }
        for (int i = 0; i < sessions.length; i++) {
            // getDATABLOCKREFS is read without an isSet test, so each SESSION is expected to carry
            // that element.
            ODXLINK refs[] = sessions[i].getDATABLOCKREFS().getDATABLOCKREFArray();
            // Each unordered pair j < k is compared once. Three references to one block produce
            // reports for pairs (0,1), (0,2) and (1,2), each attached to refs[j]. The first
            // reference therefore gets two messages and the second gets one.
            for (int j = 0; j < refs.length-1; j++) {
                for (int k = j+1; k < refs.length; k++) {
                    // same target: DOCTYPE, DOCREF and IDREF all match
                    if (   (   !refs[j].isSetDOCTYPE()
                            && !refs[k].isSetDOCTYPE()
                            || refs[j].isSetDOCTYPE() && refs[j].getDOCTYPE().equals(refs[k].getDOCTYPE())
                           )
                        && (   !refs[j].isSetDOCREF()
                            && !refs[k].isSetDOCREF()
                            || refs[j].isSetDOCREF() && refs[j].getDOCREF().equals(refs[k].getDOCREF())
                           )
                        && refs[j].getIDREF().equals(refs[k].getIDREF())
                       )
                    {
                        // Reports against the earlier reference of the matching pair.
                        report(ERROR_MULTIPLEREFERENCE,language,refs[j],mq);
                    }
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
                return "Eine SESSION darf einen DATABLOCK nur einmal referenzieren.";
            default:
                return "A SESSION may reference a DATABLOCK only once.";
        }
    }

    /**
     * Returns the description of the rule.
     */
    public String getDescription(int lang) {
        // Returns the same text as getShortDescription for each language.
        switch (lang) {
            case 1 :
                return "Eine SESSION darf einen DATABLOCK nur einmal referenzieren.";
            default:
                return "A SESSION may reference a DATABLOCK only once.";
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
        // This level is sent with every message that report writes.
        return 2;
    }

    public String getRuleVersion() {
        // "$Revision: 916 $" has blanks at indices 10 and 14, so the result is "916".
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
            case ERROR_MULTIPLEREFERENCE :
                switch (lang) {
                    case 1 :
                        message = "Der DATABLOCK wird mehrfach von der gleichen SESSION referenziert.";
                        break;
                    default:
                        message = "The DATABLOCK is being referenced multiple times from within the same SESSION.";
                }
                break;
        }
        // Sends id "A107-1" with the offending DATABLOCK reference as the located object.
        mq.writeMessage(this.getClass().getName(),
                        "A107-"+code,
                        message,
                        getLevel(),
                        getRTRelevance(),
                        obj
                       );
    }
}
