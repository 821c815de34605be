/*
 * Reports parameters whose PHYSICAL-DEFAULT-VALUE text cannot be parsed as a value of the base
 * data type named in the referenced DOP's PHYSICAL-TYPE. execute walks every diagnostic layer and
 * then each multiple-ECU job, handing containers to a parameter iterator whose callbacks resolve
 * the DOP of each VALUE or INPUT-PARAM that carries a default. The callbacks share a visited set,
 * so a request or response reached along several paths is examined once per set. The string check
 * parses the text and turns a NumberFormatException into one message for the offending parameter.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.IF_ParamIterator;
import com.tsystems.odx.V201.ParamIteratorCallback;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.GLOBALNEGRESPONSE;
import odx201.INPUTPARAM;
import odx201.MULTIPLEECUJOB;
import odx201.MULTIPLEECUJOBSPEC;
import odx201.NEGRESPONSE;
import odx201.ODX;
import odx201.PARAM;
import odx201.PHYSICALDATATYPE;
import odx201.POSRESPONSE;
import odx201.REQUEST;
import odx201.VALUE;

import org.apache.xmlbeans.XmlObject;

/**
 *
 * Rule <i>PHYSICAL-DEFAULT-VALUE of Parameter must be applicable to the
 * PHYSICAL-TYPE.</i>
 *
 */
public class ASAM_123 extends AbstractRule
{

	/**
	 * the error code meaning the physical default value is not applicable for
	 * the definition of the DOP.
	 */
	private static final int ERROR_NOTAPPLICABLE = 1;

	/**
	 * {@inheritDoc}
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		// Layers are checked first, each with its own resolver and visited set; the jobs below are
		// reached only when the ODX carries a spec that holds a job list.
		DIAGLAYER[] layers = storage.getDiagLayers(odx);
		for (int i = 0; i < layers.length; i++)
		{
			check(layers[i], storage, mq, lang);
		}
		// and now check MultipleECUJobs
		if (!odx.isSetMULTIPLEECUJOBSPEC())
		{
			return;
		}

		MULTIPLEECUJOBSPEC spec = odx.getMULTIPLEECUJOBSPEC();
		if (!spec.isSetMULTIPLEECUJOBS())
		{
			return;
		}

		// One resolver built from the spec serves all jobs, but each job gets a fresh visited set,
		// so a request shared by two jobs is checked in both.
		IF_InheritanceResolver ir = storage.getInheritanceResolver(spec);

		MULTIPLEECUJOB[] mjobs = spec.getMULTIPLEECUJOBS().getMULTIPLEECUJOBArray();
		for (int i = 0; i < mjobs.length; i++)
		{
			check(mjobs[i], ir, storage, mq, lang, new HashSet());
		}
	}

	/**
	 * Checks a diagnostic layer.
	 * 
	 * @param layer the layer to check.
	 * @param storage the data storage.
	 * @param mq the message queue for the error reporting.
	 * @param lang the clients language.
	 */
	private void check(DIAGLAYER layer, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		// first of all check all diagcomms, requests and responses
		Set checked = new HashSet();

		// Diag comms and global negative responses come from the resolver rather than from the
		// layer element, and the same resolver later looks up DOPs by short name.
		IF_InheritanceResolver ir = storage.getInheritanceResolver(layer);

		DIAGCOMM[] diagcomms = ir.getDiagComms();
		for (int i = 0; i < diagcomms.length; i++)
		{
			check(diagcomms[i], ir, storage, mq, lang, checked);
		}

		// The path expression finds requests and responses at any depth under the layer; any that
		// a diag comm already led to are in the shared set and are skipped.
		XmlObject[] obj = layer.selectPath("$this//REQUEST|$this//POS-RESPONSE|$this//NEG-RESPONSE");
		for (int i = 0; i < obj.length; i++)
		{
			check(obj[i], ir, storage, mq, lang, checked);
		}

		GLOBALNEGRESPONSE[] resps = ir.getGlobNegResponses();
		for (int i = 0; i < resps.length; i++)
		{
			check(resps[i], ir, storage, mq, lang, checked);
		}
	}

	/**
	 * Checks all parameters inside one DIAGCOMM.
	 * 
	 * @param obj the DIAGCOMM, REQUEST, RESPONSE, NEG-RESPONSE
	 * @param ir the inheritance resolver
	 * @param mq the message queue
	 * @param lang the language
	 * @param checked the set of checked elements.
	 */
	private void check(XmlObject obj, IF_InheritanceResolver ir, IF_OdxDataStorage storage, final IF_MessageQueue mq,
			final int lang, final Set checked)
	{
		// Marking the container before iterating makes a second arrival from another list return
		// at once.
		if (checked.contains(obj))
		{
			return;
		}
		checked.add(obj);

		// callbacks return 0 to iterate the children and 1 to skip to the siblings
		IF_ParamIterator it = storage.getParamIterator(ir, new ParamIteratorCallback()
		{
			// Only VALUE parameters with a default are checked, and every branch returns 0 so the
			// iterator keeps descending. DOP-REF is looked up by ID in the storage; otherwise
			// DOP-SNREF is resolved by short name through the resolver. An unresolved reference,
			// or a target that is not a DATAOBJECTPROP, is passed over without a message.
			public int callback(PARAM param)
			{
				if (!(param instanceof VALUE))
				{
					return 0;
				}

				VALUE value = (VALUE) param;

				if (!value.isSetPHYSICALDEFAULTVALUE())
				{
					return 0;
				}

				// resolve dop
				XmlObject target = null;
				if (value.isSetDOPREF())
				{
					target = storage.getElementByID(value.getDOPREF());
				}
				else if (value.isSetDOPSNREF())
				{
					target = ir.getDop(value.getDOPSNREF().getSHORTNAME());
				}

				if ((target == null) || !(target instanceof DATAOBJECTPROP))
				{
					return 0;
				}
				DATAOBJECTPROP dop = (DATAOBJECTPROP) target;

				// check
				check(value.getPHYSICALDEFAULTVALUE(), dop, param, mq, lang);
				return 0;
			}

			// An INPUT-PARAM is resolved only through its DOP-BASE-REF ID; an unresolved or
			// non-DATAOBJECTPROP target gives no message.
			public int callback(INPUTPARAM param)
			{
				if (!param.isSetPHYSICALDEFAULTVALUE())
				{
					return 0;
				}

				// resolve dop
				XmlObject dop = storage.getElementByID(param.getDOPBASEREF());
				if ((dop == null) || !(dop instanceof DATAOBJECTPROP))
				{
					return 0;
				}

				check(param.getPHYSICALDEFAULTVALUE(), (DATAOBJECTPROP) dop, param, mq, lang);
				return 0;
			}

			// Returning 1 for a response already in the set skips its parameters, so a shared
			// response is checked at most once per set.
			public int callback(POSRESPONSE resp)
			{
				if (checked.contains(resp))
				{
					return 1;
				}
				else
				{
					checked.add(resp);
					return 0;
				}
			}

			public int callback(NEGRESPONSE resp)
			{
				if (checked.contains(resp))
				{
					return 1;
				}
				else
				{
					checked.add(resp);
					return 0;
				}
			}

			public int callback(REQUEST req)
			{
				if (checked.contains(req))
				{
					return 1;
				}
				else
				{
					checked.add(req);
					return 0;
				}
			}

		});
		it.iterate(obj);
	}

	/**
	 * Checks a physical default value for a PARAM and INPUTPARAM
	 * 
	 * @param value the physical default value
	 * @param dop the DOP belonging to the parameter
	 * @param param the PARAM or INPUTPARAM.
	 * @param mq the message queue
	 * @param lang the clients language.
	 */
	private void check(String value, DATAOBJECTPROP dop, XmlObject param, IF_MessageQueue mq, int lang)
	{
		// check for valid format of the base data type
		try
		{
			// A case passes if it finishes without a NumberFormatException; any base data type
			// other than the listed ones returns with no check.
			switch (dop.getPHYSICALTYPE().getBASEDATATYPE().intValue())
			{
				// Must fit a Java int: "-5" passes, "2147483648" is reported.
				case PHYSICALDATATYPE.INT_A_INT_32:
					Integer.parseInt(value);
					break;
				case PHYSICALDATATYPE.INT_A_UINT_32:
					// Parsed as a long and bounded to 0..4294967295 (Integer.MAX_VALUE * 2 + 1),
					// so "-1" and "4294967296" are reported.
					long v = Long.parseLong(value);
					if ((v < 0) || (v > (Integer.MAX_VALUE * 2L + 1L)))
					{
						throw new NumberFormatException();
					}
					break;
				case PHYSICALDATATYPE.INT_A_FLOAT_32:
					// The text "NaN" parses successfully, so it is rejected here by hand.
					float f = Float.parseFloat(value);
					if (Float.isNaN(f))
					{
						throw new NumberFormatException();
					}
					break;
				case PHYSICALDATATYPE.INT_A_FLOAT_64:
					// Same NaN rejection at double precision.
					double d = Double.parseDouble(value);
					if (Double.isNaN(d))
					{
						throw new NumberFormatException();
					}
					break;
				case PHYSICALDATATYPE.INT_A_BYTEFIELD:
					// must be an even number of hex digits
					String bytefield = value;
					// The odd-length test sits inside the loop and fires on the first character:
					// "0A1" fails on length, and "0G" fails because G is outside 0-9, A-F and a-f.
					// A value with no characters runs no iteration and passes.
					for (int ch = 0; ch < bytefield.length(); ch++)
					{
						if ((((bytefield.length()) & 1) == 1)
								|| ((bytefield.charAt(ch) < '0')
										|| ((bytefield.charAt(ch) > '9') && (bytefield.charAt(ch) < 'A'))
										|| ((bytefield.charAt(ch) > 'F') && (bytefield.charAt(ch) < 'a')) || (bytefield
										.charAt(ch) > 'f')))
						{
							throw new NumberFormatException();
						}
					}
					break;
				default:
					return;
			}
		}
		catch (NumberFormatException e)
		{
			// The parameter element, not the DOP, is attached to the message, so the reported
			// location is the default itself.
			report(ERROR_NOTAPPLICABLE, lang, param, mq);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getShortDescription(int lang)
	{
		// lang 1 selects German; any other value falls back to English.
		switch (lang)
		{
			case 1:
				return "Der Wert des PHYSICAL-DEFAULT-VALUE muß für den PHYSICAL-TYPE/BASE-DATA-TYPE geeignet sein.";
			default:
				return "The value of PHYSICAL-DEFAULT-VALUE must be applicable for the PHYSICAL-TYPE/BASE-DATA-TYPE of the referenced DOP.";
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public String getDescription(int lang)
	{
		switch (lang)
		{
			case 1:
				return "Der Wert des PHYSICAL-DEFAULT-VALUE in einem Parameter des Typs VALUE muß als Wert des durch den PHYSICAL-TYPE/BASE-DATA-TYPE der refernzierten DOP definierten Datentyps interpretierbar sein.";
			default:
				return "The value of PHYSICAL-DEFAULT-VALUE must be interpretable as a value of the datatype specified by the PHYSICAL-TYPE/BASE-DATA-TYPE of the referenced DOP.";
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean init(File ruleDirectory)
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getPrio()
	{
		return 8;
	}

	/**
	 * We can check this rule at runtime.
	 * 
	 * @return true.
	 */
	public boolean getRTRelevance()
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getLevel()
	{
		return 2;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRuleVersion()
	{
		String cvsVer = "$Revision: 916 $";
		// Takes the text between the first and last space, so "$Revision: 916 $" yields "916".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
	}

	/**
	 * Create a message string and write it to the message queue.
	 * 
	 * @param code the error type
	 * @param lang the clients language.
	 * @param obj the element the error occurred in
	 * @param mq the queue to write to.
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
	{
		String message = null;

		switch (code)
		{
			case ERROR_NOTAPPLICABLE:
				switch (lang)
				{
					case 1:
						message = "Der Wert des PHYSICAL-DEFAULT-VALUE ist nicht geeignet für den PHYSICAL-TYPE/BASE-DATA-TYPE der referenzierten DOP.";
						break;
					default:
						message = "The value of PHYSICAL-DEFAULT-VALUE is not applicable for the PHYSICAL-TYPE/BASE-DATA-TYPE of the referenced DOP.";
						break;
				}
				break;
		}
		// The message id is "A123-" plus the code, e.g. "A123-1".
		mq.writeMessage(this.getClass().getName(), "A123-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
