/*
 * Checks every DTC-DOP found anywhere below the ODX root and reports each one whose PHYSICAL-TYPE
 * base data type is anything other than A_UINT32. execute walks the path matches and hands each
 * failing element to report. report picks German text for language 1 and English for any other
 * value, then writes one message per element. The remaining methods return fixed metadata:
 * priority 8, level 2, run-time relevance true, and a version number cut out of a revision
 * keyword.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DTCDOP;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/** 
 * A038
 *  
 * Kontrolle: PHYSICAL-TYPE/BASE-DATA-TYPE jedes DTC-DOP = "A_UINT32"
 */
public class ASAM_038 extends AbstractRule {
	
	/** Message identifier for an error. */
	private static final int ERROR_WRONGTYPE = 1;
	
	public void execute(ODX odx, IF_OdxDataStorage dataStorage, 
            IF_MessageQueue messageQueue, int language) {
        // find all rule relevant objects
        XmlObject dop[] = odx.selectPath("$this//DTC-DOP");

        // apply the rule to all objects requested
        for (int n = 0; n < dop.length; n++) {
        	// get the current DTC-DOP
        	DTCDOP dtcdop = (DTCDOP) dop[n];

        	// The enum value is compared by its text form, so any other base type, for example
        	// A_INT32, gives exactly one report for that DTC-DOP. The dataStorage argument is not
        	// used by this rule.
        	if (!dtcdop.getPHYSICALTYPE().getBASEDATATYPE().toString().equals("A_UINT32")) {
        		report(ERROR_WRONGTYPE, language, dtcdop, messageQueue);
        	} 
        	//if    	
        } 
        //for
    }//execute
	
	public String getShortDescription(int language) {
        switch (language) {
            case 1:
                return "PHYSICAL-TYPE/BASE-DATA-TYPE von DTC-DOP muß A_UINT32 sein.";
            default:
                return "PHYSICAL-TYPE/BASE-DATA-TYPE of DTC-DOP must be A_UINT32.";
        }
    }//getShortDescription

    public String getDescription(int language) {
        switch (language) {
            case 1:
                return "Der BASE-DATA-TYPE des PHYSICAL-TYPE eines DTC-DOP muss immer A_UINT32 sein.";
            default:
                return "The BASE-DATA-TYPE of the PHYSICAL-TYPE of a DTC-DOP must always be set to A_UINT32.";
        }
    }//getDescription

    public boolean init(File directory) {
        return true;
    }//init
    
    public int getPrio() {
        return 8;
    }//getPrio

    public boolean getRTRelevance() {
        return true;
    }//getRTRelevance
    
    public int getLevel() {
        return 2;
    }//getLevel
    
    /**
     * Returns the text between the first and last space of the revision keyword, so "$Revision:
     * 916 $" gives "916".
     */
    public String getRuleVersion() {
    	final String cvsVer = "$Revision: 916 $";
    	/* extract the revision number */
    	return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }//getRuleVersion
    
    /**
     * Writes a message to the message queue.
     * @param messageID The message identifier.
     * @param messageQueue The queue a message is written to.
     * @param obj The XmlObject, containing the error.
     */
    private void report(int messageID, int language, XmlObject obj, IF_MessageQueue messageQueue) {
        String message = null;

        // The message ID and the language together pick the text. The ID is also appended to
        // "A038-" to form the message code, giving "A038-1" for a wrong type.
        switch (messageID) {
        case ERROR_WRONGTYPE:
            switch (language) {
            case 1:
                message = "Der BASE-DATA-TYPE am PHYSICAL-TYPE des DTC-DOP entspricht nicht A_UINT32.";
                break;
            default:
                message = "The BASE-DATA-TYPE at the PHYSICAL-TYPE of DTC-DOP is not set to A_UINT32.";
                break;
            }//switch
            break;
        default:
            break;
        }//switch
        // write the error message into the messagequeue
        messageQueue.writeMessage(this.getClass().getName(),
                "A038-" + messageID, message, getLevel(), getRTRelevance(), obj);
    } 
}
