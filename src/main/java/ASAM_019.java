/*
 * Checks, in every diagnostic layer of an ODX model, that each ENV-DATA-DESC reached while walking
 * a response names a parameter of that same response, and that this parameter is a VALUE whose
 * data object property is a DATA-OBJECT-PROP or DTC-DOP with base data type A_UINT_32. execute
 * hands each layer to check. check gathers the layer's responses, first those referenced by
 * diagnostic services and then any others found below the layer, and passes each one once to
 * checkResponse. checkResponse walks the response with the storage's parameter iterator and then
 * resolves each collected ENV-DATA-DESC against the parameters it saw. Every violation goes
 * through report, which builds a German or English message and writes it to the message queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.IF_ParamIterator;
import com.tsystems.odx.V201.ParamIteratorCallback;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DOPBASE;
import odx201.DTCDOP;
import odx201.ENVDATADESC;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PARAM;
import odx201.PHYSICALDATATYPE;
import odx201.RESPONSE;
import odx201.VALUE;

import org.apache.xmlbeans.XmlObject;

/**
 * A PARAM, which is referenced by an ENV-DATA-DESC, must refer to a DATA-OBJECT-PROP or DTC-DOP
 * with PHYSICAL-TYPE/BASE-DATA-TYPE set to A_UINT32.
 */
public class ASAM_019 extends AbstractRule
{
	/**
	 * Error codes passed to report; each becomes the suffix of the message ID, so ERROR_WRONGTYPE
	 * yields "A019-3".
	 */
	private static final int ERROR_PARAMNOTFOUND = 1;
	private static final int ERROR_NOTASIMPLEDOP = 2;
	private static final int ERROR_WRONGTYPE = 3;
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		DIAGLAYER[] layers = storage.getDiagLayers(odx);
		for (int i = 0; i < layers.length; i++)
		{
			check(layers[i], storage, mq, lang);
		}
	}
	
	/**
	 * checkedResps lets a response that several services share, or that is referenced both
	 * positively and negatively, be checked only once per layer.
	 */
	public void check(DIAGLAYER layer, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		IF_InheritanceResolver ir = storage.getInheritanceResolver(layer);
		
		DIAGCOMM[] servs = ir.getDiagComms();
		
		HashSet checkedResps = new HashSet();
		
		for (int s = 0; s < servs.length; s++)
		{
			// Only DIAGSERVICE entries are searched for response references; other kinds of
			// DIAGCOMM are skipped here.
			if (servs[s] instanceof DIAGSERVICE)
			{
				DIAGSERVICE srv = (DIAGSERVICE)servs[s];
				if (srv.isSetPOSRESPONSEREFS())
				{
					ODXLINK[] refs = srv.getPOSRESPONSEREFS().getPOSRESPONSEREFArray();
					
					for (int i = 0; i < refs.length; i++)
					{
						XmlObject target = storage.getElementByID(refs[i]);
						// Links that resolve to nothing or to an element that is not a RESPONSE
						// are skipped without a message.
						if (target != null && target instanceof RESPONSE && !checkedResps.contains(target))
						{
							checkResponse((RESPONSE)target, layer, ir, storage, mq, lang);
							
							checkedResps.add(target);
						}
					}
				}
				
				if (srv.isSetNEGRESPONSEREFS())
				{
					ODXLINK[] refs = srv.getNEGRESPONSEREFS().getNEGRESPONSEREFArray();
					
					for (int i = 0; i < refs.length; i++)
					{
						XmlObject target = storage.getElementByID(refs[i]);
						if (target != null && target instanceof RESPONSE && !checkedResps.contains(target))
						{
							checkResponse((RESPONSE)target, layer, ir, storage, mq, lang);
							
							checkedResps.add(target);
						}
					}
				}
			}
		}
		
		// check also unreferenced responses
		XmlObject[] responses = layer.selectPath("$this//POS-RESPONSE|$this//NEG-RESPONSE");
		// Responses that no service references are still checked: the path matches POS-RESPONSE
		// and NEG-RESPONSE at any depth below the layer, and the set skips those already handled
		// above.
		for (int i = 0; i < responses.length; i++)
		{
			RESPONSE resp = (RESPONSE)responses[i];
			if (!checkedResps.contains(resp))
			{
				checkResponse(resp, layer, ir, storage, mq, lang);
				
				checkedResps.add(resp);
			}
		}
	}
	
	/**
	 * Collects, for one response, a map from parameter short name to PARAM and the set of
	 * ENV-DATA-DESC objects the iterator reaches, then validates each ENV-DATA-DESC. Both
	 * collections are filled only by the callbacks during it.iterate, so they must be read after
	 * that call.
	 */
	private void checkResponse(RESPONSE resp, DIAGLAYER layer, IF_InheritanceResolver ir, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		// data structures used in the inner class must be final
		final HashMap params = new HashMap();
		final HashSet edds = new HashSet();
		
		// have to make sure to start with empty data structures
		params.clear();
		edds.clear();
		
		IF_ParamIterator it = storage.getParamIterator(layer, new ParamIteratorCallback() {
			public int callback(PARAM param)
			{
				// Keyed by short name, so when two parameters share a name the later one replaces
				// the earlier and is the one checked.
				params.put(param.getSHORTNAME(), param);
				return 0;
			}

			public int callback(DOPBASE dop)
			{
				// Only ENV-DATA-DESC objects are kept, and the set holds each one once even if the
				// iterator reaches it more than once.
				if (dop instanceof ENVDATADESC) edds.add(dop);
				return 0;
			}
		});
		
		it.iterate(resp);
		
		// check all edds
		Iterator eddIter = edds.iterator();
		while (eddIter.hasNext())
		{
			ENVDATADESC edd = (ENVDATADESC)eddIter.next();
			// PARAMSNREF holds a short name, so the match is by name and only against the
			// parameters collected from this response.
			String paramName = edd.getPARAMSNREF().getSHORTNAME();
			
			PARAM p = (PARAM)params.get(paramName);
			if (p == null)
			{
				// did not find PARAM!
				report(ERROR_PARAMNOTFOUND, lang, edd, edd, mq);
				continue;
			}
			
			if (p instanceof VALUE)
			{
				// check VALUE.DOP, referenced by DOPSNREF or DOPREF
				DOPBASE dop = null;
				
				// DOPSNREF is resolved by short name through the inheritance resolver; otherwise
				// DOPREF is looked up by ID in the storage.
				if (((VALUE)p).isSetDOPSNREF())
				{
					// VALUE.DOPSNREF
					dop = ir.getDop(((VALUE)p).getDOPSNREF().getSHORTNAME());
				} else {
					// VALUE.DOPREF
					XmlObject target = storage.getElementByID(((VALUE)p).getDOPREF());
					if (target != null && target instanceof DOPBASE) dop = (DOPBASE)target;
				}
				
				// A missing data object property is reported with the same code as a missing
				// parameter.
				if (dop == null)
				{
					// did not find DOPBASE!
					report(ERROR_PARAMNOTFOUND, lang, edd, edd, mq);
					continue;
				}
				
				// A DATA-OBJECT-PROP or DTC-DOP with a base type other than A_UINT_32 gets
				// ERROR_WRONGTYPE, while a VALUE pointing to any other DOP kind, or a parameter
				// that is not a VALUE, gets ERROR_NOTASIMPLEDOP.
				if (dop instanceof DATAOBJECTPROP)
				{
					// check DOP type
					if (!((DATAOBJECTPROP)dop).getPHYSICALTYPE().getBASEDATATYPE().equals(PHYSICALDATATYPE.A_UINT_32))
					{
						// illegal type
						report(ERROR_WRONGTYPE, lang, edd, edd, mq);
					}
				} else if (dop instanceof DTCDOP)
				{
					// check DOP type
					if (!((DTCDOP)dop).getPHYSICALTYPE().getBASEDATATYPE().equals(PHYSICALDATATYPE.A_UINT_32))
					{
						// illegal type
						report(ERROR_WRONGTYPE, lang, edd, edd, mq);
					}
				} else
				{
					// illegal type
					report(ERROR_NOTASIMPLEDOP, lang, edd, edd, mq);
				}
			} else
			{
				// illegal type
				report(ERROR_NOTASIMPLEDOP, lang, edd, edd, mq);
			}
		}
	}
	
	public String getShortDescription(int lang)
	{
		// Text for lang 1 is German; any other value falls back to English.
		switch (lang)
		{
		case 1:
			return "Ein PARAM, der von ENV-DATA-DESC referenziert wird, muss eine DATA-OBJECT-PROP oder DTC-DOP mit A_UINT32 als PHYSICAL-TYPE/BASE-DATA-TYPE referenzieren.";
		default:
			return "A PARAM, which is referenced by an ENV-DATA-DESC, must refer to a DATA-OBJECT-PROP or DTC-DOP with PHYSICAL-TYPE/BASE-DATA-TYPE set to A_UINT32.";
		}
	}
	
	/**
	 * Returns the same text as getShortDescription for each language.
	 */
	public String getDescription(int lang)
	{
		switch (lang)
		{
		case 1:
			return "Ein PARAM, der von ENV-DATA-DESC referenziert wird, muss eine DATA-OBJECT-PROP oder DTC-DOP mit A_UINT32 als PHYSICAL-TYPE/BASE-DATA-TYPE referenzieren.";
		default:
			return "A PARAM, which is referenced by an ENV-DATA-DESC, must refer to a DATA-OBJECT-PROP or DTC-DOP with PHYSICAL-TYPE/BASE-DATA-TYPE set to A_UINT32.";
		}
	}
	
	/**
	 * Needs no setup from the rule directory and always reports success.
	 */
	public boolean init(File ruleDirectory) { return true; }
	
	/**
	 * Return 10.
	 * 
	 * @return The priority.
	 */
	public int getPrio()
	{
		return 10;
	}
	
	/**
	 * Return "true".
	 */
	public boolean getRTRelevance()
	{
		return true;
	}
	
	public int getLevel()
	{
		// Passed as the level of every message written by report.
		return 2;
	}
	
	/**
	 * @return <tt>"$Revision: 916 $"</tt> without "$Revision: " and " $".
	 */
	public String getRuleVersion() {
		// The first space follows the keyword and colon, and the last precedes the closing dollar
		// sign, so the substring is just the revision number between them.
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer
				.lastIndexOf(' '));
	}
	
	/**
	 * obj is the element the message is attached to, and edd supplies the short name in the text;
	 * every caller here passes the same ENV-DATA-DESC for both.
	 */
	private void report(int code, int lang, XmlObject obj, ENVDATADESC edd, IF_MessageQueue mq)
	{
		String message = null;
		
		switch (code)
		{
		case ERROR_PARAMNOTFOUND:
			switch (lang)
			{
			case 1:
				message = "PARAM, der von ENV-DATA-DESC (" + edd.getSHORTNAME() + ") referenziert wird, wurde nicht gefunden.";
				break;
			default:
				message = "PARAM, which is referenced by an ENV-DATA-DESC (" + edd.getSHORTNAME() + "), was not found.";
				break;
			}
			break;
		case ERROR_NOTASIMPLEDOP:
			switch (lang)
			{
			case 1:
				message = "PARAM, der von ENV-DATA-DESC (" + edd.getSHORTNAME() + ") referenziert wird, referenziert keine DATA-OBJECT-PROP oder DTC-DOP.";
				break;
			default:
				message = "PARAM, which is referenced by an ENV-DATA-DESC (" + edd.getSHORTNAME() + "), does not refer to a DATA-OBJECT-PROP or DTC-DOP.";
				break;
			}
			break;
		case ERROR_WRONGTYPE:
			switch (lang)
			{
			case 1:
				message = "PARAM, der von ENV-DATA-DESC (" + edd.getSHORTNAME() + ") referenziert wird, referenziert keine DATA-OBJECT-PROP oder DTC-DOP mit PHYSICAL-TYPE/BASE-DATA-TYPE = A_UINT32.";
				break;
			default:
				message = "PARAM, which is referenced by an ENV-DATA-DESC (" + edd.getSHORTNAME() + "), does not refer to a DATA-OBJECT-PROP or DTC-DOP with PHYSICAL-TYPE/BASE-DATA-TYPE = A_UINT32.";
				break;
			}
			break;
		default: break;
		}
		
		// The message ID joins the rule prefix and the code, so code 1 gives "A019-1"; level and
		// run-time relevance come from getLevel and getRTRelevance.
		mq.writeMessage(getClass().getName(), "A019-"+code, message, getLevel(), getRTRelevance(), obj);
	}
}
