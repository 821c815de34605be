/*
 * Verifies that every diagnostic layer, other than PROTOCOL and ECU-SHARED-DATA layers, has a
 * PROTOCOL somewhere in its inheritance hierarchy. execute takes the layers from the data storage
 * rather than by path search. It asks the storage for each layer's parent hierarchy and scans that
 * hierarchy for a PROTOCOL instance. Each layer without one is passed to report, which writes a
 * single message with code A039-1, in German for language 1 and English otherwise. The other
 * methods return fixed rule metadata: priority 3, level 2, run-time relevant.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGLAYER;
import odx201.ECUSHAREDDATA;
import odx201.ODX;
import odx201.PROTOCOL;

import org.apache.xmlbeans.XmlObject;

/** 
 * A039
 *  
 * Jeder DIAG-LAYER muss ein PROTOCOL in seiner Vererbungshierarchie haben.
 * PROTOCOL und ECU-SHARED-DATA sind davon ausgenommen.
 */
public class ASAM_039 extends AbstractRule {
	
	/** Message identifier for an error. */
	private static final int ERROR_NOPROTOCOLPARENT = 1;
	
	/**
	 * For each layer the type check runs before the hierarchy lookup, so exempt layers cost no
	 * storage call. At most one message is written per layer.
	 */
	public void execute(ODX odx, IF_OdxDataStorage dataStorage, 
            IF_MessageQueue messageQueue, int language) {
        // find all rule relevant objects
		DIAGLAYER layer[] = dataStorage.getDiagLayers(odx);

        // apply the rule to all objects requested
		for (int n = 0; n < layer.length; n++) {
			DIAGLAYER diaglayer = layer[n];	

			// Skip PROTOCOL and ECU-SHARED-DATA - no error possible
			if (diaglayer instanceof PROTOCOL || diaglayer instanceof ECUSHAREDDATA)
				continue;

			// get the whole inheritance hierarchy
			DIAGLAYER[] parents = dataStorage.getDiagLayersByParentHierarchy(diaglayer);
			// Reset for each layer so that a PROTOCOL found for one layer never carries over to
			// the next. The scan stops at the first match, so a hierarchy with several PROTOCOLs
			// still counts once.
			boolean pexist = false;
			// check if a parent doc is a PROTOCOL
			for (int m = 0; m < parents.length; m++) {
				if (parents[m] instanceof PROTOCOL) {
					pexist = true;
					break;
				} 
			}//for
			// error if no PROTOCOL present
			if (!pexist) {
				// An empty hierarchy leaves the flag false, so a layer with no parents at all is
				// reported as well.
				report(ERROR_NOPROTOCOLPARENT, language, diaglayer, messageQueue);
			}
			
		}//for
	}//execute
	
	public String getShortDescription(int language) {
        switch (language) {
            case 1:
                return "Jeder DIAG-LAYER (außer PROTOCOL und ECU-SHARED-DATA) muß von einem PROTOCOL erben.";
            default:
                return "Every DIAG-LAYER (except PROTOCOL and ECU-SHARED-DATA) must inherit from a PROTOCOL.";
        }//switch
    }//getShortDescription
    
    public String getDescription(int language) {
        switch (language) {
            case 1:
                return "In der Vererbungshierarchie eines jeden DIAG-LAYERs muß wenigstens ein PROTOCOL vorkommen. ECU-SHARED-DATA ist von dieser Regel ausgenommen.";
            default:
                return "At least one PROTOCOL must exist in the inheritance hierarchy of every DIAG-LAYER. For ECU-SHARED-DATA this rule does not apply.";
        }//switch
    }//getDescription
    
    public boolean init(File directory) {
        return true;
    }//init
    
    public int getPrio() {
        return 3;
    }//getPrio
    
    public boolean getRTRelevance() {
        return true;
    }//getRTRelevance
    
    public int getLevel() {
        return 2;
    }//getLevel
    
    /**
     * Yields "916", the text between the first and last space of the keyword.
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
        switch (messageID) {
        case ERROR_NOPROTOCOLPARENT:
            switch (language) {
            case 1:
                message = "Der DIAG-LAYER hat kein PROTOCOL in seiner Vererbungshierarchie.";
                break;
            default:
                message = "The DIAG-LAYER has no PROTOCOL in its parent hierarchy.";
                break;
            }
            break;
        default:
            break;
        }//switch
        
        messageQueue.writeMessage(this.getClass().getName(),
                "A039-" + messageID, message, getLevel(), getRTRelevance(), obj);
    }
}//ASAM_039
