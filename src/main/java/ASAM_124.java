/*
 * Reports parameters whose PHYSICAL-DEFAULT-VALUE, after reverse calculation through the
 * referenced DOP's COMPU-METHOD into a coded value, falls outside the DOP's allowed internal
 * range. It also reports defaults that cannot be reverse-calculated at all. execute walks every
 * diagnostic layer and then each multiple-ECU job; parameter-iterator callbacks resolve each VALUE
 * or INPUT-PARAM's DOP and share a visited set, so each request and response is checked once per
 * set. For each default the allowed set starts as one interval built from the INTERNAL-CONSTR
 * limits, or with no limits, and loses every SCALE-CONSTR not marked VALID. The coded value is
 * then tested against the intervals that remain.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.CValue;
import com.tsystems.odx.V201.CalculationException;
import com.tsystems.odx.V201.Calculations;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.IF_ParamIterator;
import com.tsystems.odx.V201.Interval;
import com.tsystems.odx.V201.Intervals;
import com.tsystems.odx.V201.NotSupportedCompuCategory;
import com.tsystems.odx.V201.ParamIteratorCallback;

import java.io.File;
import java.math.BigInteger;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGCODEDTYPE;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.GLOBALNEGRESPONSE;
import odx201.INPUTPARAM;
import odx201.INTERNALCONSTR;
import odx201.MULTIPLEECUJOB;
import odx201.MULTIPLEECUJOBSPEC;
import odx201.NEGRESPONSE;
import odx201.ODX;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.REQUEST;
import odx201.SCALECONSTR;
import odx201.VALIDTYPE;
import odx201.VALUE;

import org.apache.xmlbeans.XmlObject;

/**
 *
 * Rule <i>PHYSICAL-DEFAULT-VALUE of Parameter must be applicable to the
 * INTERNAL-CONSTR</i>.
 *
 */
public class ASAM_124 extends AbstractRule
{

	/**
	 * the error code meaning the reverse calculated physical default value is
	 * not inside the valid range of the DOP.
	 */
	private static final int ERROR_OUTOFRANGE = 1;

	/**
	 * the error code meaning the physical default value cannot be reverse
	 * calculated with the COMPU-METHOD of the DOP.
	 */
	private static final int ERROR_IMPOSSIBLE = 2;

	/**
	 * {@inheritDoc}
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		// Layers come first, each with its own resolver and visited set; the jobs are reached only
		// when the ODX holds a spec with a job list.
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

		IF_InheritanceResolver ir = storage.getInheritanceResolver(spec);

		MULTIPLEECUJOB[] mjobs = spec.getMULTIPLEECUJOBS().getMULTIPLEECUJOBArray();
		for (int i = 0; i < mjobs.length; i++)
		{
			// All jobs share the spec's resolver but each starts with an empty visited set.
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

		// Diag comms and global negative responses come from the resolver, which the callbacks
		// also use to find DOPs by short name.
		IF_InheritanceResolver ir = storage.getInheritanceResolver(layer);

		DIAGCOMM[] diagcomms = ir.getDiagComms();
		for (int i = 0; i < diagcomms.length; i++)
		{
			check(diagcomms[i], ir, storage, mq, lang, checked);
		}

		// Requests and responses found by path that a diag comm already led to are in the shared
		// set and are skipped.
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
		// The container is marked before iterating, so reaching it again from another list returns
		// at once.
		if (checked.contains(obj))
		{
			return;
		}
		checked.add(obj);

		// callbacks return 0 to iterate the children and 1 to skip to the siblings
		IF_ParamIterator it = storage.getParamIterator(ir, new ParamIteratorCallback()
		{
			// Only VALUE parameters with a default are checked, and every branch returns 0 so
			// descent continues. DOP-REF is resolved by ID, otherwise DOP-SNREF by short name. An
			// unresolved or non-DATAOBJECTPROP target is skipped silently.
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

			// An INPUT-PARAM is resolved only through its DOP-BASE-REF ID, with the same silent
			// skip when that fails.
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

			// Returning 1 for a response already in the set skips its parameters, keeping shared
			// responses to one check.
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
		// idea is simple
		// 1. get coded type and datatype from DOP
		// 2. build the valid ranges
		// 3. reverse calculate value
		// 4. compare with ranges

		// first create known valid range
		DIAGCODEDTYPE dct = dop.getDIAGCODEDTYPE();
		// The range and the later comparison both use the DIAG-CODED-TYPE's base data type, since
		// the value tested is the reverse-calculated coded one, not the physical text.
		DATATYPE.Enum datatype = dct.getBASEDATATYPE();

		INTERNALCONSTR iConstr = dop.getINTERNALCONSTR();
		Set validRanges = new HashSet();

		// Without an INTERNAL-CONSTR both limits are passed as null, so the range's extent is left
		// to Intervals.createRange and the coded type it receives.
		if (iConstr != null)
		{
			validRanges.add(Intervals.createRange(iConstr.getLOWERLIMIT(), iConstr.getUPPERLIMIT(), dct, datatype));
		}
		else
		{
			validRanges.add(Intervals.createRange(null, null, dct, datatype));
		}

		// now we have to remove all invalid ranges
		if ((iConstr != null) && iConstr.isSetSCALECONSTRS())
		{
			SCALECONSTR[] sConstrs = iConstr.getSCALECONSTRS().getSCALECONSTRArray();
			for (int j = 0; j < sConstrs.length; j++)
			{
				if (!VALIDTYPE.VALID.equals(sConstrs[j].getVALIDITY()))
				{
					Interval invalidRange = Intervals.createRange(sConstrs[j].getLOWERLIMIT(), sConstrs[j]
							.getUPPERLIMIT(), dct, datatype);
					Intervals.subtractFromRanges(validRanges, invalidRange, datatype);

					Intervals.printSet(validRanges);
				}
			}
		}

		// compute reverse
		try
		{
			boolean contained = false;
			// The CValue type decides which getter is read and which class the value is boxed
			// into; contain casts back to that class by the coded data type.
			CValue coded = Calculations.calculateReverse(value, dop);
			switch (coded.getType())
			{
				// Types 0 and 1 are read through the int32 and uint32 getters and widened to Long,
				// so an unsigned 32-bit value keeps its positive magnitude.
				case 0:
					if (contain(validRanges, new Long(coded.getInt32Value()), datatype))
					{
						contained = true;
					}
					break;
				case 1:
					if (contain(validRanges, new Long(coded.getUint32Value()), datatype))
					{
						contained = true;
					}
					break;
				case 3:
					// Types 3 and 4 are widened to Double for comparison.
					if (contain(validRanges, new Double(coded.getFloat32Value()), datatype))
					{
						contained = true;
					}
					break;
				case 4:
					if (contain(validRanges, new Double(coded.getFloat64Value()), datatype))
					{
						contained = true;
					}
					break;
				case 5:
					// The type 5 value string is parsed as hexadecimal; a parse failure lands in
					// the NumberFormatException handler below as ERROR_IMPOSSIBLE.
					if (contain(validRanges, new BigInteger(coded.getValueAsString(), 16), datatype))
					{
						contained = true;
					}
					break;
				default:
					// Any other CValue type ends the check without a message.
					return;
			}

			if (!contained)
			{
				// A value outside every remaining interval yields exactly one ERROR_OUTOFRANGE for
				// this parameter.
				report(ERROR_OUTOFRANGE, lang, param, mq);
			}
		}
		catch (NotSupportedCompuCategory e)
		{
			// ignore
		}
		catch (CalculationException e)
		{
			// An unsupported compu category is passed over with no message. A failed calculation,
			// an unparsable number or an arithmetic error all count as a default that the
			// COMPU-METHOD cannot accept.
			report(ERROR_IMPOSSIBLE, lang, param, mq);
		}
		catch (NumberFormatException e)
		{
			report(ERROR_IMPOSSIBLE, lang, param, mq);
		}
		catch (ArithmeticException e)
		{
			report(ERROR_IMPOSSIBLE, lang, param, mq);
		}
	}

	/**
	 * Check the internal value against the valid ranges.
	 * 
	 * @param ranges the list of valid ranges.
	 * @param value the value to check
	 * @param datatype the coded data type
	 * @return true if it is in one of the ranges, false otherwise.
	 */
	private boolean contain(Set ranges, Object value, DATATYPE.Enum datatype)
	{
		// The value is valid if any interval holds it; if subtraction left the set empty, this
		// returns false and the default is reported out of range.
		Iterator validIter = ranges.iterator();

		while (validIter.hasNext())
		{
			Interval range = (Interval) validIter.next();

			if (contain(range, value, datatype))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks whether a value lies inside one range.
	 * 
	 * @param range the range
	 * @param value the value to check
	 * @param datatype the coded data type
	 * @return true if the value is in the range, false otherwise.
	 */
	private boolean contain(Interval range, Object value, DATATYPE.Enum datatype)
	{
		int v1, v2;
		// The coded data type picks the comparison class: the integer types compare as Long, the
		// float types as Double, A_BYTEFIELD as BigInteger, and any other type is out of range.
		// Each branch sets v1 from the lower end and v2 from the upper end, and accepts only when
		// v1 >= 0 and v2 <= 0.
		switch (datatype.intValue())
		{
			case DATATYPE.INT_A_INT_32:
			case DATATYPE.INT_A_UINT_32:
				// A missing lower limit gives v1 = 1, so the range is unbounded below; a null
				// value passes the lower test only when the lower limit is missing too.
				v1 = value == null ? (range.getLower() == null ? 0 : -1) : (range.getLower() == null ? 1 : ((Long) value)
						.compareTo((Long) range.getLower()));
				// perhaps we have equal values?
				if ((v1 == 0) && (value != null) && (range.getLower() != null))
				{
					// On equality an open lower end turns v1 into -1, so for (0, 10] the value 0
					// is rejected while 1 is accepted.
					v1 = range.isLowerClosed() ? 0 : -1;
				}
				// A missing upper limit gives v2 = -1, so the range is unbounded above.
				v2 = value == null ? (-1) : (range.getUpper() == null ? (-1) : ((Long) value).compareTo((Long) range
						.getUpper()));
				if (v2 == 0)
				{
					// On equality a closed upper end keeps v2 at 0 and an open one makes it 1, so
					// 10 is inside (0, 10] but outside (0, 10).
					v2 = range.isUpperClosed() ? 0 : 1;
				}
				return (v1 >= 0) && (v2 <= 0);
			case DATATYPE.INT_A_FLOAT_32:
			case DATATYPE.INT_A_FLOAT_64:
				// Same steps as the Long branch; Double.compareTo orders NaN above every number
				// and -0.0 below 0.0.
				v1 = value == null ? (range.getLower() == null ? 0 : -1) : (range.getLower() == null ? 1
						: ((Double) value).compareTo((Double) range.getLower()));
				// perhaps we have equal values?
				if ((v1 == 0) && (value != null) && (range.getLower() != null))
				{
					v1 = range.isLowerClosed() ? 0 : -1;
				}
				v2 = value == null ? (-1) : (range.getUpper() == null ? (-1) : ((Double) value)
						.compareTo((Double) range.getUpper()));
				if (v2 == 0)
				{
					v2 = range.isUpperClosed() ? 0 : 1;
				}
				return (v1 >= 0) && (v2 <= 0);
			case DATATYPE.INT_A_BYTEFIELD:
				// Same steps on BigInteger values, with no size limit on the compared numbers.
				v1 = value == null ? (range.getLower() == null ? 0 : -1) : (range.getLower() == null ? 1
						: ((BigInteger) value).compareTo((BigInteger) range.getLower()));
				// perhaps we have equal values?
				if ((v1 == 0) && (value != null) && (range.getLower() != null))
				{
					v1 = range.isLowerClosed() ? 0 : -1;
				}
				v2 = value == null ? (-1) : (range.getUpper() == null ? (-1) : ((BigInteger) value)
						.compareTo((BigInteger) range.getUpper()));
				if (v2 == 0)
				{
					v2 = range.isUpperClosed() ? 0 : 1;
				}
				return (v1 >= 0) && (v2 <= 0);
			default:
				return false;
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
				return "Der Wert des PHYSICAL-DEFAULT-VALUE muß innerhalb des durch das INTERNAL-CONSTR der referenzierten DOP definierten Bereichs liegen.";
			default:
				return "The value of PHYSICAL-DEFAULT-VALUE must be in the range of the referenced DOPs INTERNAL-CONSTR.";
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
				return "Der Wert des PHYSICAL-DEFAULT-VALUE muß nach der Rückrechnung in einen internen Wert innerhalb des Bereichs liegen, der durch das INTERNAL-CONSTR der referenzierten DOP definiert wird.";
			default:
				return "The value of PHYSICAL-DEFAULT-VALUE must after its reverse calculation into an internal value be in the range of the INTERNAL-CONSTR defined by the referenced DOP.";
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
		String cvsVer = "$Revision: 924 $";
		// Takes the text between the first and last space, so "$Revision: 924 $" yields "924".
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
			case ERROR_OUTOFRANGE:
				switch (lang)
				{
					case 1:
						message = "Der Wert des PHYSICAL-DEFAULT-VALUE (nach seiner Rückrechnung in einen internen Wert) liegt nicht innerhalb des Bereichs, der durch das INTERNAL-CONSTR der referenzierten DOP bzw. durch den Datentyp und Länge definiert wird.";
						break;
					default:
						message = "The value of PHYSICAL-DEFAULT-VALUE (after its reverse calculation into an internal value) is not in the range of the INTERNAL-CONSTR defined by the referenced DOP or value range defined by data type and length.";
						break;
				}
				break;
			case ERROR_IMPOSSIBLE:
				switch (lang)
				{
					case 1:
						message = "Der angegebene PHYSICAL-DEFAULT-VALUE ist kein gültiger Eingabewert für die COMPU-METHOD der referenzierten DOP.";
						break;
					default:
						message = "The specified PHYSICAL-DEFAULT-VALUE is not a valid input for the referenced DOPs COMPU-METHOD.";
						break;
				}
				break;
		}
		// The message id is "A124-" plus the code: "A124-1" for out of range, "A124-2" for a value
		// the COMPU-METHOD cannot take.
		mq.writeMessage(this.getClass().getName(), "A124-" + code, message, getLevel(), getRTRelevance(), obj);
	}
}
