/*
 * Counts the parameters whose SEMANTIC is SERVICE-ID, after inheritance has been resolved, for
 * each REQUEST, POS-RESPONSE, NEG-RESPONSE and GLOBAL-NEG-RESPONSE of every diagnostic layer, and
 * reports any PARAMS block with more than one. execute gets an inheritance resolver for each layer
 * from the data storage and expands each PARAMS block into a list through it. It then records a
 * label for the message kind in the paramsType field and calls checkNumberOfSID, which counts the
 * matches and calls report. report reads paramsType to build its text, so the field must be set
 * before each check. Fixed metadata: priority 8, level 2, not run-time relevant.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import odx201.DIAGLAYER;
import odx201.GLOBALNEGRESPONSE;
import odx201.NEGRESPONSE;
import odx201.ODX;
import odx201.PARAM;
import odx201.PARAMS;
import odx201.POSRESPONSE;
import odx201.REQUEST;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

/**
 * A041
 * 
 * Die maximale Anzahl der PARAM-Elemente mit dem SEMANTIC Attribut-Wert
 * SERVICE-ID ist 1 (je REQUEST, POS-RESPONSE, NEG-RESPONSE und
 * GLOBAL-NEG-RESPONSE, nach Auflösung der Vererbung).
 */
public class ASAM_041 extends AbstractRule{
	/**
	 * Message identifier for an error.
	 */
	private static final int ERROR_MORETHANONE = 1;
    /**
     * Used only to log layers whose inheritance cannot be resolved. The logger name is "rule."
     * plus the class name.
     */
    private Logger logger = Logger.getLogger("rule." + this.getClass().getName());
    /**
     * Label of the message kind being checked. execute writes it just before each checkNumberOfSID
     * call, and report reads it to prefix the message text.
     */
    String paramsType;
    
	public void execute(ODX odx, IF_OdxDataStorage dataStorage,
			IF_MessageQueue messageQueue, int language) {

		// find all DiagLayers
		DIAGLAYER[] layer = dataStorage.getDiagLayers(odx);
		IF_InheritanceResolver resolver;
		DIAGLAYER obj;
		REQUEST[] request;
		POSRESPONSE[] posResponse;
		NEGRESPONSE[] negResponse;
		GLOBALNEGRESPONSE[] globalNegResponse;
		PARAMS params;
		ArrayList paramList; 
		// apply the rule to all objects requested
		for (int n = 0; n < layer.length; n++) {
			obj = layer[n];
			resolver = dataStorage.getInheritanceResolver(obj);
			// Without a resolver the layer is logged and all four of its lists are skipped, so no
			// rule message is written for that layer.
			if (resolver == null) {
				logger.error("Inheritance could not be resolved");
			} else {
				if (obj.isSetREQUESTS()) {
					request = obj.getREQUESTS().getREQUESTArray();
					paramList = null;
					for (int i = 0; i < request.length; i++) {
						params = request[i].getPARAMS();
						// The resolver returns the parameters as an ArrayList, and
						// checkNumberOfSID casts each entry to PARAM.
						paramList = resolver.getParams(params, null);
						paramsType = "REQUEST";
						checkNumberOfSID(messageQueue, language, paramList,
								params);
					}
				}
				if (obj.isSetPOSRESPONSES()) {
					posResponse = obj.getPOSRESPONSES().getPOSRESPONSEArray();
					paramList = null;
					for (int i = 0; i < posResponse.length; i++) {
						params = posResponse[i].getPARAMS();
						paramList = resolver.getParams(params, null);
						paramsType = "POS-RESPONSE";
						checkNumberOfSID(messageQueue, language, paramList,
								params);
					}
				}
				if (obj.isSetNEGRESPONSES()) {
					negResponse = obj.getNEGRESPONSES().getNEGRESPONSEArray();
					paramList = null;
					for (int i = 0; i < negResponse.length; i++) {
						params = negResponse[i].getPARAMS();
						paramList = resolver.getParams(params, null);
						paramsType = "NEG-RESPONSE";
						checkNumberOfSID(messageQueue, language, paramList,
								params);
					}
				}
				if (obj.isSetGLOBALNEGRESPONSES()) {
					globalNegResponse = obj.getGLOBALNEGRESPONSES()
							.getGLOBALNEGRESPONSEArray();
					paramList = null;
					for (int i = 0; i < globalNegResponse.length; i++) {
						params = globalNegResponse[i].getPARAMS();
						paramList = resolver.getParams(params, null);
						paramsType = "GLOBAL-NEG-RESPONSE";
						checkNumberOfSID(messageQueue, language, paramList,
								params);
					}
				}
			}
		}
	}

	public String getShortDescription(int language) {
		switch (language) {
		case 1:
			return "REQUEST und RESPONSE dürfen jeweils nicht mehr als einen PARAM mit SEMANTIC=SERVICE-ID haben.";
		default:
			return "REQUEST and RESPONSE must not have more than one PARAM with SEMANTIC=SERVICE-ID each.";
		}
	}

	public String getDescription(int language) {
		switch (language) {
		case 1:
			return "REQUEST und RESPONSE dürfen jeweils nur einen PARAM haben, dessen SEMANTIC Attribut den Wert SERVICE-ID enthält.";
		default:
			return "REQUEST and RESPONSE must not have more than one PARAM which has its SEMANTIC attribute set to SERVICE-ID.";
		}
	}

	public boolean init(File directory) {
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

	/**
	 * Extracts "916" from the revision keyword.
	 */
	public String getRuleVersion() {
		final String cvsVer = "$Revision: 916 $";
		/* extract the revision number */
		return cvsVer
				.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	} // getRuleVersion

	/**
	 * Writes a message to the message queue.
	 * 
	 * @param messageID
	 *            The message identifier.
	 * @param messageQueue
	 *            The queue a message is written to.
	 * @param obj
	 *            The XmlObject, containing the error.
	 */
	private void report(int messageID, int language, XmlObject obj,
			IF_MessageQueue messageQueue) {
		String message = null;

		// For language 1 and paramsType "REQUEST", the text starts with "REQUEST enthält". Any
		// other language gets the English sentence.
		switch (messageID) {
		case ERROR_MORETHANONE:
			switch (language) {
			case 1:
				message = paramsType
						+ " enthält mehr als einen PARAM mit SEMANTIC=SERVICE-ID.";
				break;
			default:
				message = paramsType
						+ " contains more than one PARAM with SEMANTIC=SERVICE-ID.";
				break;
			}//switch
			break;
		default:
			break;
		} 
		// write the error message into the messagequeue
		messageQueue.writeMessage(this.getClass().getName(), "A041-"
				+ messageID, message, getLevel(), getRTRelevance(), obj);
	}// report

	/**
	 * Iterates the resolved list and counts the entries whose SEMANTIC equals SERVICE-ID. Because
	 * equals is called on the literal, a PARAM without SEMANTIC simply does not count. Two such
	 * params give a count of 2 and one report against the PARAMS element, not one per param. Zero
	 * or one gives no report.
	 */
	private void checkNumberOfSID(IF_MessageQueue messageQueue, int language,
			ArrayList paramList, PARAMS params) {
		Iterator iterator = paramList.iterator();
		PARAM param;
		int numberOfSID = 0;
		while (iterator.hasNext()) {
			param = (PARAM) iterator.next();
			if ("SERVICE-ID".equals(param.getSEMANTIC())) {
				numberOfSID += 1;
			}
		}
		if (numberOfSID > 1)
			report(ERROR_MORETHANONE, language, params, messageQueue);
	}
}
