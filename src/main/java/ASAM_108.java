/*
 * Reports each MATCHING-REQUEST-PARAM or DYNAMIC parameter that does not sit inside a RESPONSE.
 * execute selects all PARAM elements and moves an XML cursor two levels up from each one. It then
 * tests the type of the element it lands on. Violations go to the private report, which sends a
 * localised message to the queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DYNAMIC;
import odx201.MATCHINGREQUESTPARAM;
import odx201.ODX;
import odx201.PARAM;
import odx201.RESPONSE;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * MATCHING-REQUEST-PARAM and DYNAMIC must only be used in a RESPONSE.
 */
public class ASAM_108 extends AbstractRule {

    // define error codes for this rule
    private static final int ERROR_NOTALLOWED = 1;

    public void execute(ODX odx,
    					IF_OdxDataStorage storage,
    					IF_MessageQueue   mq,
    					int language)
    {
        PARAM[] params;
        try {
        	// If the result cannot be cast to PARAM[], the rule ends without any messages.
        	params = (PARAM[])odx.selectPath("$this//PARAM");
        }
        catch (ClassCastException cce) {
        	return;
        }
        // A cursor is created for every PARAM, even one of neither kind, and is disposed at the
        // end of the same iteration.
        for (int i = 0; i < params.length; i++) {
            // move up to the element that holds the PARAMS
            XmlCursor cursor = params[i].newCursor();
            // The first step reaches the PARAMS wrapper and the second the element that owns it. A
            // MATCHING-REQUEST-PARAM in a REQUEST's PARAMS lands on the REQUEST, which is not a
            // RESPONSE, so it is reported.
            cursor.toParent();
            cursor.toParent();
            // The two kinds are told apart by their XMLBeans subtype, not by element name.
            if (   (params[i] instanceof MATCHINGREQUESTPARAM)
                || (params[i] instanceof DYNAMIC)
               )
            {
                // getObject gives the typed object at the cursor. instanceof also accepts any
                // subtype of RESPONSE.
                if (!(cursor.getObject() instanceof RESPONSE)) {
                    report(ERROR_NOTALLOWED,language,params[i],mq);
                }
            }
            // Releases the XMLBeans cursor. Without this, one live cursor would remain for every
            // PARAM visited.
            cursor.dispose();
        }
    }

    /**
     * Returns the short description of the rule.
     */
    public String getShortDescription(int lang) {
        // Language 1 gives the German text; any other value gives English.
        switch (lang) {
            case 1 :
                return "MATCHING-REQUEST-PARAM und DYNAMIC dürfen nur in einer RESPONSE benutzt werden.";
            default:
                return "MATCHING-REQUEST-PARAM and DYNAMIC must only be used in a RESPONSE.";
        }
    }

    /**
     * Returns the description of the rule.
     */
    public String getDescription(int lang) {
        switch (lang) {
            case 1 :
                return "MATCHING-REQUEST-PARAM und DYNAMIC dürfen nur in einer RESPONSE benutzt werden.";
            default:
                return "MATCHING-REQUEST-PARAM and DYNAMIC must only be used in a RESPONSE.";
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
        // This level accompanies every message from report.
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
            case ERROR_NOTALLOWED :
                switch (lang) {
                    case 1 :
                        message = "MATCHING-REQUEST-PARAM bzw. DYNAMIC dürfen hier nicht benutzt werden.";
                        break;
                    default:
                        message = "MATCHING-REQUEST-PARAM and DYNAMIC respectively are not allowed here.";
                }
                break;
        }
        // Sends id "A108-1" with the offending parameter as the located object.
        mq.writeMessage(this.getClass().getName(),
                        "A108-"+code,
                        message,
                        getLevel(),
                        getRTRelevance(),
                        obj
                       );
    }
}
