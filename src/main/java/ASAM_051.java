/*
 * Checks every REQUEST of each diagnostic layer for bits that no PARAM covers or that several
 * PARAMs cover, and writes findings to the message queue. Coverage is kept in a byte array with
 * one counter per request bit, indexed byte*8+bit. The scan methods follow each PARAM through its
 * DOP, structures, end-of-PDU fields and table rows down to coded types, and setBits increments
 * the counters. checkBits then looks for runs of zero or above-one counters. Member fields carry
 * positions between the recursive calls, and checkRequest resets them before each request.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;

import odx201.BASICSTRUCTURE;
import odx201.CODEDCONST;
import odx201.COMPLEXDOP;
import odx201.DATAOBJECTPROP;
import odx201.DIAGCODEDTYPE;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DOPBASE;
import odx201.DTCDOP;
import odx201.DYNAMIC;
import odx201.ENDOFPDUFIELD;
import odx201.FIELD;
import odx201.LEADINGLENGTHINFOTYPE;
import odx201.LENGTHKEY;
import odx201.MATCHINGREQUESTPARAM;
import odx201.MINMAXLENGTHTYPE;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.PARAM;
import odx201.PARAMLENGTHINFOTYPE;
import odx201.PHYSCONST;
import odx201.POSITIONABLEPARAM;
import odx201.REQUEST;
import odx201.RESERVED;
import odx201.STANDARDLENGTHTYPE;
import odx201.STRUCTURE;
import odx201.SYSTEM;
import odx201.TABLE;
import odx201.TABLEENTRY;
import odx201.TABLEKEY;
import odx201.TABLEROW;
import odx201.TABLESTRUCT;
import odx201.VALUE;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_051 extends AbstractRule
{
	private Logger logger = Logger.getLogger("txtoolbox.checker");

	/**
	 * Message codes; report sends each as the message id "A051-" followed by the number.
	 */
	private static final int ERROR_MULTIPLEASSIGNMENT = 1;
	private static final int ERROR_UNCOVEREDGAP = 2;
	private static final int ERROR_DYNLENSEG = 3;
	private static final int ERROR_GAPINTABLEROW = 4;
	private static final int ERROR_CYCLIC = 5;
	private static final int ERROR_NOTALLOWEDINREQUEST = 6;

	/**
	 * One-shot flags: report emits at most one multiple-assignment and one gap message per
	 * request, and checkRequest clears both.
	 */
	private boolean reportedERROR_MULTIPLEASSIGNMENT = false;
	private boolean reportedERROR_UNCOVEREDGAP = false;

	/**
	 * Gaps found in single table rows while scanning a TABLE-STRUCT, kept so they are reported
	 * only if the combined row coverage does not match what the row lengths predict.
	 */
	private List gapsInTablerows = null;

	private static final int BITARRAY_INITIALCAPACITY = 100;

	/**
	 * Jeder Eintrag hat genau ein Bit auf 0 gesetzt. Verodert mit einem
	 * Byte der Bitmaske ergibt sich nur dann -1 (alle Bits gesetzt), wenn
	 * dieses Bit in der Bitmaske gesetzt ist.
	 */
	private static final byte[] BITFILTER = {
		(byte) 0xFE, (byte) 0xFD, (byte) 0xFB, (byte) 0xF7, 
		(byte) 0xEF, (byte) 0xDF, (byte) 0xBF, (byte) 0x7F
	};
	
	/**
	 * Objects on the current recursion path (request, params, DOPs, structures, table rows, keys);
	 * testCyclic throws if one is entered again. Every add is paired with a remove after the
	 * nested scan returns, so siblings may reuse the same object.
	 */
	private static final HashSet dopStack = new HashSet();

	private int rangeStart, rangeEnd; // Hilfsvariablen um Informationen an report() zu bekommen..
	
	/**
	 * The request being scanned; report reads its ID for every message text.
	 */
	private REQUEST currentReq = null;
	/**
	 * Inheritance resolver of the layer being checked; check sets it, and the scan methods resolve
	 * DOPs and ODX links through it.
	 */
	private IF_InheritanceResolver ir;

	/**
	 * dynParamBytepos is the first byte position of a variable-length object in the request (-1 if
	 * none). fixedByteposBehindDynParam is the first explicitly positioned param found behind it.
	 * dynParamByteposInCurrentStr is the same marker limited to the current structure level.
	 */
	private int dynParamBytepos = -1, fixedByteposBehindDynParam = -1, dynParamByteposInCurrentStr = -1;
	/**
	 * Last byte covered by the most recent param; a param without BYTE-POSITION is placed at
	 * lastByte+1.
	 */
	private int lastByte = -1;
	/**
	 * reqBytelen is the covered request length in bytes (highest covered byte + 1). reqBytelen2
	 * follows it but is set to -1 by the ENDOFPDUFIELD loop to see whether an item covered any
	 * bits.
	 */
	private int reqBytelen = 0, reqBytelen2 = 0;
	private int lang; // der Einfachheit halber als Member, um es nicht überall per Parameter zu ver-
										// schieben.
	private IF_MessageQueue mq;  // s.o.

	/**
	 * Stores lang and mq in fields first, because report and the scan methods read them from there
	 * instead of from parameters.
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		// lang und mq als Member merken, damit report() sie nutzen kann.
		this.lang = lang;
		this.mq = mq;
		DIAGLAYER[] layers = storage.getDiagLayers(odx);
		for (int i=0; i<layers.length; i++)
		{
			check(layers[i], storage, mq, lang);
		}
		this.mq = null;
		ir = null;
	}

	/**
	 * Checks every REQUEST element found below the layer, then every REQUEST referenced by a
	 * DIAG-SERVICE that the resolver returns for the layer. The checked set is local, so a request
	 * is scanned once per layer but may be scanned again for another layer.
	 */
	public void check(DIAGLAYER layer, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		ir = storage.getInheritanceResolver(layer);
		HashSet checked = new HashSet();
		XmlObject[] obj = layer.selectPath("$this//REQUEST");
		for (int i=0; i<obj.length; i++)
		{
			checkRequest((REQUEST) obj[i]);
			checked.add(obj[i]);
		}
		DIAGCOMM[] diagcomms = ir.getDiagComms();
		for (int i=0; i<diagcomms.length; i++)
		{
			if (diagcomms[i] instanceof DIAGSERVICE)
			{
				DIAGSERVICE serv = (DIAGSERVICE) diagcomms[i];
				if (serv.isSetREQUESTREF())
				{
					// A REQUEST-REF can point to a request outside this layer's XML, which the
					// path query above does not find.
					XmlObject target = storage.getElementByID(serv.getREQUESTREF());
					if ((target != null)
						&& (target instanceof REQUEST)
						&& (!checked.contains(target)))
					{
						checkRequest((REQUEST) target);
						checked.add(target);
					}
				}
			}
		}
	}

	/**
	 * Resets all per-request state, places each top-level PARAM at byte offset 0, then checks bits
	 * 0 to reqBytelen*8-1. A cycle anywhere aborts the scan of this request with one ERROR_CYCLIC
	 * message and no coverage messages.
	 */
	private void checkRequest(REQUEST req)
	{
		currentReq = req;
		// The request itself is on the stack so that a chain leading back to it counts as a cycle.
		dopStack.clear();
		dopStack.add(currentReq);
		try
		{
			// Initiales Bit-Array mit 8*100 Bits anlegen.
			byte[] inputBits = realloc(new byte[0], 8*BITARRAY_INITIALCAPACITY);
			lastByte = -1;
			fixedByteposBehindDynParam = -1;
			dynParamBytepos = -1;
			dynParamByteposInCurrentStr = -1;
			reqBytelen = 0;
			reqBytelen2 = 0;
			reportedERROR_MULTIPLEASSIGNMENT = false;
			reportedERROR_UNCOVEREDGAP = false;
			gapsInTablerows = new ArrayList();
			PARAM[] params = currentReq.getPARAMS().getPARAMArray();
			for (int p=0; p<params.length; p++)
			{
				testCyclic(dopStack, params[p]);
				inputBits = scanPARAM(params[p], inputBits, 0);
				dopStack.remove(params[p]);
			}
			// Only the range up to reqBytelen is checked, so bits beyond the last covered byte are
			// never reported as a gap.
			checkBits(inputBits, 0, reqBytelen);
			if (fixedByteposBehindDynParam != -1)
			{
				// bei den TABLEROWs werden nur die Bytelängen gespeichert, keine
				// Bytepos. Deshalb wird davon ausgegangen, dass man Bytepos
				// von TABLEROWs im gleichen Request eh nicht mit fixen Werten
				// arbeiten kann.
				report(ERROR_DYNLENSEG, lang, currentReq, mq);
			}
		}
		catch (CyclicReferenceException e)
		{
			report(ERROR_CYCLIC, lang, currentReq, mq);
		}
	}

	/**
	 * Scans bit indices firstByte*8 up to lastByte*8-1 for runs of zero (gap) or above-one
	 * (multiple assignment) counters, storing the run's first and last bit index in rangeStart and
	 * rangeEnd for report. Gaps are not reported once a fixed-position param was found behind a
	 * dynamic one, since that case gets ERROR_DYNLENSEG instead.
	 */
	private void checkBits(byte[] inputBits, int firstByte, int lastByte)
	{
		int bitlen = lastByte * 8;
		for (int b=firstByte*8; b<bitlen; b++)
		{
			if (inputBits[b] < 1)
			{
				rangeStart = b;
				while (++b<bitlen && inputBits[b] < 1);
				b--;
				rangeEnd = b;
				if (fixedByteposBehindDynParam == -1)
				{
					report(ERROR_UNCOVEREDGAP, lang, currentReq, mq);
				}
			}
			else if (inputBits[b] > 1)
			{
				rangeStart = b;
				while (++b<bitlen && inputBits[b] > 1);
				b--;
				rangeEnd = b;
				report(ERROR_MULTIPLEASSIGNMENT, lang, currentReq, mq);
			}
		}
	}

  /**
   * lang 1 selects the German text; any other value gives English.
   */
  public String getShortDescription(int lang)
  {
    switch(lang)
    {
      case 1:
        return "Jedes Bit eines REQUESTs mu\u00df durch genau einen PARAM abgedeckt sein.";
      default:
        return "Every Bit of a REQUEST must be covered by exactly one PARAM.";
    }
  }

  public String getDescription(int lang)
  {
    switch(lang)
    {
      case 1:
        return "Jedes Bit eines REQUESTs mu\u00df durch genau einen PARAM abgedeckt sein. Das letzte Byte des REQUESTs mu\u00df aufgef\u00fcllt sein "
        	  +"(kein Half-Bytes). Es d\u00fcrfen keine L\u00fccken durch Bitmasken entstehen. Objekte mit potentiell variabler L\u00e4nge (Strings, Bytefelder, "
        	  +"TABLEs) m\u00fcssen entweder so programmiert sein, da\u00df ihre L\u00e4nge schon zur Compilezeit erkennbar (und konstant) ist, oder am Ende des "
        	  +"REQUESTs stehen. D.h. es mu\u00df gew\u00e4hrleistet sein, da\u00df in keinem Fall ein Bit des REQUESTs ungesetzt bleibt oder mehrfach belegt wird.";
      default:
        return "Every Bit of a REQUEST must be covered by exactly one PARAM. The last byte of the REQUEST must be complete "
        	  +"(no half bytes). No gaps may result from bitmasks. Objects with potentially volatile length (strings, bytefields, TABLEs) must "
        	  +"either be programmed in a way that their length can be determined at compile time (and is constant) or must be placed at the end "
        	  +"of the REQUEST. I.e. it must be guaranteed that in no case a bit of the REQUEST remains unset or is being multiply assigned.";
    }
  }
  
  public boolean init(File ruleDirectory)
  {
  	return true;
  }


  public int getPrio()
  {
    // Rule priority returned to the checker framework.
    return 8;
  }

  public boolean getRTRelevance()
  {
    return false;
  }
  
  /**
   * report passes this value as the message level.
   */
  public int getLevel()
  {
  	return 2;
  }
  
  /**
   * Returns the text between the first and the last space of the revision keyword, "916" here.
   */
  public String getRuleVersion()
  {
  	String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
  }


	/**
	 * Builds the message text for a code in German (lang 1) or English and writes it to mq against
	 * obj. Range messages convert the bit indices rangeStart and rangeEnd to byte (index/8) and
	 * bit (index%8) positions, e.g. index 19 becomes byte 2, bit 3.
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
	{
		String message = null;
		switch(code)
		{
			case ERROR_MULTIPLEASSIGNMENT:
			{
				if (reportedERROR_MULTIPLEASSIGNMENT)
				{
					return;
				}
				reportedERROR_MULTIPLEASSIGNMENT = true;
				switch(lang)
				{
					case 1:
						message = "Bits des REQUEST (ID=\""+currentReq.getID()+"\") in dem Bereich zwischen Byte Position="
			        		 +(rangeStart/8)+", Bit Position="+(rangeStart%8)+" und Byte Position="+(rangeEnd/8)
			        	   +", Bit Position="+(rangeEnd%8)+" werden mehrfach belegt.";
						break;
					default:
						message = "Bits of the REQUEST (ID=\""+currentReq.getID()+"\") in the range between byte position="
			        		 +(rangeStart/8)+", bit position="+(rangeStart%8)+" and byte position="+(rangeEnd/8)
			        	   +", bit position="+(rangeEnd%8)+" are being multiply assigned.";
			      break;
				}
				break;
			}
			case ERROR_UNCOVEREDGAP:
			{
				if (reportedERROR_UNCOVEREDGAP)
				{
					return;
				}
				reportedERROR_UNCOVEREDGAP = true;
				if (fixedByteposBehindDynParam*8 == rangeStart)
				{
					return;
				}
				switch(lang)
				{
					case 1:
						message = "Der REQUEST (ID=\""+currentReq.getID()+"\") hat eine L\u00fccke (Bits ohne Zuweisung) in dem Bereich "
			        		 +"zwischen Byte Position="+(rangeStart/8)+", Bit Position="+(rangeStart%8)+" und Byte Position="+(rangeEnd/8)
			        	   +", Bit Position="+(rangeEnd%8);
						break;
					default:
						message = "The REQUEST (ID=\""+currentReq.getID()+"\") has a gap (unassigned bits) in the range between byte "
			        		 +"position="+(rangeStart/8)+", bit position="+(rangeStart%8)+" and byte position="+(rangeEnd/8)
			        	   +", bit position="+(rangeEnd%8);
					  break;
				}
				break;
			}
			case ERROR_DYNLENSEG:
			{
				switch(lang)
				{
					case 1:
						message = "Das Objekt an Byteposition="+fixedByteposBehindDynParam+" im REQUEST (ID=\""+currentReq.getID()
 		                 +"\") ist hinter einem Objekt variabler L\u00e4nge positioniert. Es k\u00f6nnte darum \u00fcberschrieben werden oder eine "
 		                 +"L\u00fccke mit dem davorliegenden Daten bilden.";
						break;
					default:
						message = "The object at byte position="+fixedByteposBehindDynParam+" in REQUEST (ID=\""+currentReq.getID()
 		                 +"\") is positioned behind an object of dynamic length. It could therfor be overwritten or cause a gap "
 		                 +"with preceding data.";
					  break;
				}
				break;
			}
			case ERROR_GAPINTABLEROW:
			{
				switch(lang)
				{
					case 1:
						message = "Eine TABLE-ROW, die vom REQUEST (ID=\""+currentReq.getID()+"\") verwendet wird, hat eine L\u00fccke "
							   +"(Bits ohne Zuweisung) in dem Bereich zwischen Byte Position="+(rangeStart/8)+", Bit Position="
							   +(rangeStart%8)+" und Byte Position="+(rangeEnd/8)+", Bit Position="+(rangeEnd%8);
						break;
					default:
						message = "A TABLE-ROW used by the REQUEST (ID=\""+currentReq.getID()+"\") has a gap (unassigned bits) "
							   	 +"in the range between byte position="+(rangeStart/8)+", bit position="+(rangeStart%8)+" and byte position="
							     +(rangeEnd/8)+", bit position="+(rangeEnd%8);
					  break;
				}
				break;
			}
			case ERROR_CYCLIC:
			{
				switch(lang)
				{
					case 1:
						message = "Der REQUEST (ID=\""+currentReq.getID()+"\") enth\u00e4lt eine zyklische Struktur.";
						break;
					default:
						message = "The REQUEST (ID=\""+currentReq.getID()+"\") contains a cyclic structure.";
					  break;
				}
				break;
			}
			// Uses the XML element's local name, so the message names the offending ODX element
			// type.
			case ERROR_NOTALLOWEDINREQUEST:
			{
				XmlCursor c = obj.newCursor();
				String notallowed = c.getName().getLocalPart();
				c.dispose();
				switch(lang)
				{
					case 1:
						message = notallowed+" ist nicht erlaubt in REQUEST.";
						break;
					default:
						message = notallowed+" is not allowed in REQUEST.";
					  break;
				}
			}
		}
		// With a null obj nothing reaches the queue; the case is only written to the debug log.
		if (message != null  &&  obj != null)
		{
			mq.writeMessage(
				getClass().getName(),
				"A051-"+code,
				message,
				getLevel(),
        getRTRelevance(),
				obj);
		}
		else
		{
			logger.debug("message = "+message+", obj="+obj);
		}
	}

	/**
	 * Durchmustert den REQ auf Lücken und Mehrfachbelegungen
	 */
	private byte[] scanPARAM(PARAM genericParam, byte[] inputBits, int byteOffset)
		throws CyclicReferenceException
	{
		if (genericParam == null)
		{
			return inputBits;
		}
		// Only positionable params have a byte and bit position, so any other param type is
		// reported as not allowed.
		if (!(genericParam instanceof POSITIONABLEPARAM))
		{
			report(ERROR_NOTALLOWEDINREQUEST, lang, genericParam, mq);
			return inputBits;
		}
		POSITIONABLEPARAM param = (POSITIONABLEPARAM) genericParam;
		int bytepos = getAbsoluteBytepos(param, byteOffset);
		int bitpos = param.isSetBITPOSITION() ? (int) param.getBITPOSITION() : 0;
		if (param instanceof VALUE || param instanceof SYSTEM
			 || param instanceof LENGTHKEY || param instanceof PHYSCONST)
		{
			// The resolver supplies the DOP, so a DOP-REF inherited from another layer is honored.
			DOPBASE dop = ir.getDopForParam(param);
			if (dop == null)
			{
				// Kein DOP ref. Kann sein: Param ist nur im MATCHIGPARAM ref., aber selbst nicht da.
				return inputBits;
			}
			if (dop instanceof DATAOBJECTPROP)
			{
				return scanDIAGCODEDTYPE(((DATAOBJECTPROP) dop).getDIAGCODEDTYPE(), inputBits, bytepos, bitpos);
			}
			else if (dop instanceof COMPLEXDOP)
			{
				// A structure DOP is pushed on dopStack only for the duration of its own scan.
				testCyclic(dopStack, dop);
				inputBits = scanCOMPLEXDOP((COMPLEXDOP) dop, inputBits, bytepos, bitpos);
				dopStack.remove(dop);
			}
			else if (dop instanceof DTCDOP)
			{
				// DTCDOP darf in REQUEST eig. eh nicht vorkommen.
				return scanDIAGCODEDTYPE(((DTCDOP) dop).getDIAGCODEDTYPE(), inputBits, bytepos, bitpos);
			}
		}
		else if (param instanceof CODEDCONST)
		{
			DIAGCODEDTYPE codedType = ((CODEDCONST) param).getDIAGCODEDTYPE();
			return scanDIAGCODEDTYPE(codedType, inputBits, bytepos, bitpos);
		}
		else if (param instanceof TABLEKEY)
		{
			return scanTABLEKEY((TABLEKEY) param, inputBits, bytepos, bitpos);
		}
		else if (param instanceof TABLESTRUCT)
		{
			return scanTABLESTRUCT((TABLESTRUCT) param, inputBits, bytepos, bitpos);
		}
		else if (param instanceof RESERVED)
		{
			RESERVED reserved = (RESERVED) param;
			if (reserved.isSetDIAGCODEDTYPE())
			{
				return scanDIAGCODEDTYPE(reserved.getDIAGCODEDTYPE(), inputBits, bytepos, bitpos);
			}
			// A RESERVED without a coded type covers BITLENGTH bits, written high-low with no
			// bitmask. E.g. bitpos 4 and BITLENGTH 12 give ceil(16/8) = 2 bytes.
			int bitlen = (int) reserved.getBITLENGTH();
			int bytelen = (int) Math.ceil((bitpos+bitlen)/8D);
			inputBits = setBits(inputBits, true, null, bytepos, bitpos, bytelen, bitlen);
		}
		else if (param instanceof TABLEENTRY)
		{
			return scanTABLEENTRY((TABLEENTRY) param, inputBits, bytepos, bitpos);
		}
		else if (param instanceof DYNAMIC || param instanceof MATCHINGREQUESTPARAM)
		{
			report(ERROR_NOTALLOWEDINREQUEST, lang, param, mq);
		}
		else
		{
  		XmlCursor c = param.newCursor();
  		// Logs the xsi:type attribute, the only type name available for a param class not handled
  		// above.
  		logger.error("Unknown param type: "+c.getAttributeText(new QName("http://www.w3.org/2001/XMLSchema-instance", "type"))+" in Request \""+currentReq.getSHORTNAME()+"\"");
  		c.dispose();
		}
		return inputBits;
	}

	/**
	 * A TABLE-KEY adds only the bits of its key DOP: from the referenced row's parent table, or
	 * from the referenced table's KEY-DOP-REF.
	 */
	private byte[] scanTABLEKEY(TABLEKEY tablekey, byte[] inputBits, int bytepos, int bitpos)
		throws CyclicReferenceException
	{
		if (tablekey == null)
		{
			return inputBits;
		}
		if (tablekey.isSetTABLEROWREF())
		{
			// in diesem Fall wird nur der KEY-DOP getestet
			XmlObject target = ir.getElement(tablekey.getTABLEROWREF());
			if (target == null  ||  !(target instanceof TABLEROW))
			{
				return inputBits;
			}
			TABLEROW tablerow = (TABLEROW) target;
			DATAOBJECTPROP dop = getKEYDOPForTABLEROW(tablerow);
			if (dop != null)
			{
				testCyclic(dopStack, tablerow);
				inputBits = scanDIAGCODEDTYPE(dop.getDIAGCODEDTYPE(), inputBits, bytepos, bitpos);
				dopStack.remove(tablerow);
			}
		}
		else if (tablekey.isSetTABLEREF())
		{
			XmlObject target = ir.getElement(tablekey.getTABLEREF());
			if (target == null  ||  !(target instanceof TABLE))
			{
				return inputBits;
			}
			TABLE table = (TABLE) target;
			// The table goes on the stack only for the cycle test and is removed before the key
			// scan.
			testCyclic(dopStack, table);
			dopStack.remove(table);
			// Bei TABLEREF nur KEYDOP setzen.
			if (table.isSetKEYDOPREF())
			{
				XmlObject dop = ir.getElement(table.getKEYDOPREF());
				if (dop != null  &&  dop instanceof DATAOBJECTPROP)
				{
					inputBits = scanDIAGCODEDTYPE(((DATAOBJECTPROP) dop).getDIAGCODEDTYPE(), inputBits, bytepos, bitpos);
				}
			}
		}
		return inputBits;
	}

	/**
	 * Scans the referenced row with the int value of the entry's TARGET as scanTABLEROW's
	 * selector.
	 */
	private byte[] scanTABLEENTRY(TABLEENTRY tableentry, byte[] inputBits, int bytepos, int bitpos)
		throws CyclicReferenceException
	{
		if (tableentry != null)
		{
			XmlObject target = ir.getElement(tableentry.getTABLEROWREF());
			if (target == null  ||  !(target instanceof TABLEROW))
			{
				return inputBits;
			}
			TABLEROW tablerow = (TABLEROW) target;
			testCyclic(dopStack, tablerow);
			inputBits = scanTABLEROW(tablerow, inputBits, bytepos, bitpos, tableentry.getTARGET().intValue());
			dopStack.remove(tablerow);
		}
		return inputBits;
	}

	/**
	 * With a TABLE-REF key, each row of the table (inline and referenced) is scanned alone by
	 * tempScanTABLEROW into one shared array that counts how many rows cover each bit. Each row's
	 * end length goes into lengths. That count is then compared with the count the lengths
	 * predict. With a TABLE-ROW-REF key, only that row's structure is scanned directly into
	 * inputBits.
	 */
	private byte[] scanTABLESTRUCT(TABLESTRUCT tablestruct, byte[] inputBits, int bytepos, int bitpos)
		throws CyclicReferenceException
	{
		if (tablestruct != null)
		{
			XmlObject target = ir.getElement(tablestruct.getTABLEKEYREF());
			if (target == null  ||  !(target instanceof TABLEKEY))
			{
				return inputBits;
			}
			TABLEKEY tablekey = (TABLEKEY) target;
			if (tablekey.isSetTABLEREF())
			{
				target = ir.getElement(tablekey.getTABLEREF());
				if (target == null  ||  !(target instanceof TABLE))
				{
					return inputBits;
				}
				TABLE table = (TABLE) target;
				ArrayList lengths = new ArrayList();
				// Separate count array so row alternatives do not add up in inputBits.
				byte[] bits = realloc(new byte[0], 8*BITARRAY_INITIALCAPACITY);
				testCyclic(dopStack, tablekey);
				TABLEROW[] tablerows = table.getTABLEROWArray();
				for (int i=0; i<tablerows.length; i++)
				{
					bits = tempScanTABLEROW(tablerows[i], bits, bytepos, bitpos, lengths);
				}
				// The key is popped and pushed again so that referenced rows get the same cycle
				// context as inline rows.
				dopStack.remove(tablekey);
				testCyclic(dopStack, tablekey);
				ODXLINK[] tablerowrefs = table.getTABLEROWREFArray();
				for (int i=0; i<tablerowrefs.length; i++)
				{
					target = ir.getElement(tablerowrefs[i]);
					if (target != null  &&  target instanceof TABLEROW)
					{
						bits = tempScanTABLEROW((TABLEROW) target, bits, bytepos, bitpos, lengths);
					}
				}
				dopStack.remove(tablekey);
				
				// After the row scans reqBytelen holds the largest row end, so inputBits must
				// reach that length.
				inputBits = realloc(inputBits, reqBytelen*8);

				// Aus 'lengths' ein bit-zaehl-Array machen, dieses mit 'bits' vergleichen und eine Warnmsg ausgeben
				if (lengths.size() == 0  ||  reqBytelen <= bytepos)
				{
					return inputBits;
				}
				// For each row length L, bits bytepos*8 to L*8-1 are expected once. E.g. with
				// bytepos 2 and rows ending at bytes 4 and 6, the first 16 entries expect 2 and
				// the next 16 expect 1.
				byte[] expectedBitCount = new byte[(reqBytelen-bytepos)*8];
				for (int i=0; i<lengths.size(); i++)
				{
					int currentBytelen = ((Integer) lengths.get(i)).intValue();
					int nBits = (currentBytelen-bytepos)*8;
					for (int b=0; b<nBits; b++)
					{
						expectedBitCount[b]++;
					}
				}
				inputBits = realloc(inputBits, bits.length);
				int bitlen = reqBytelen*8;
				int bitOffset = bytepos * 8;
				boolean errorReported = false;
				for (int i=bitOffset; i<bitlen; i++)
				{
					// Matching counts mean each row covers its whole length without gaps, so the
					// table adds one cover per bit. Fewer rows than expected but more than zero
					// still add one cover, and the stored row gaps are reported once. Bits no row
					// covers stay uncovered for checkBits.
					if (bits[i] == expectedBitCount[i-bitOffset])
					{
						inputBits[i] += 1;
					}
					else if (bits[i] > 0)
					{
						inputBits[i] += 1;
						if (!errorReported)
						{
							for (int g=0; g<gapsInTablerows.size(); g++)
							{
								GapInTableRow gap = (GapInTableRow) gapsInTablerows.get(g);
								rangeStart = gap.rangeStart;
								rangeEnd = gap.rangeEnd;
								report(ERROR_GAPINTABLEROW, lang, gap.row, mq);
							}
							errorReported = true;
						}
					}
				}
			}
			else if (tablekey.isSetTABLEROWREF())
			{
				target = ir.getElement(tablekey.getTABLEROWREF());
				if (target == null  ||  !(target instanceof TABLEROW))
				{
					return inputBits;
				}
				TABLEROW tablerow = (TABLEROW) target;
				testCyclic(dopStack, tablekey);
				testCyclic(dopStack, tablerow);
				inputBits = scanTABLEROW(tablerow, inputBits, bytepos, bitpos, 2);
				dopStack.remove(tablerow);
				dopStack.remove(tablekey);
			}
		}
		return inputBits;
	}
	
	/**
	 * Scans one row's structure alone. It sets reqBytelen to 0 first, so afterwards reqBytelen is
	 * this row's end length, which goes into lengths. Bits covered once or more add one to the
	 * shared bits counter. Overlaps inside the row are reported at once, while the row's first gap
	 * is only stored in gapsInTablerows. reqBytelen then returns to the larger of the saved value
	 * and the row end.
	 */
	private byte[] tempScanTABLEROW(TABLEROW tablerow, byte[] bits, int bytepos, int bitpos, ArrayList lengths)
		throws CyclicReferenceException
	{
		int bakBytelen = reqBytelen;
		reqBytelen = 0;
		reqBytelen2 = 0;
		testCyclic(dopStack, tablerow);
		byte[] tempBits = scanTABLEROW(tablerow, new byte[0], bytepos, bitpos, 2);
		dopStack.remove(tablerow);
		// tempBits reaches at least reqBytelen*8 entries because setBits grows its array that far,
		// so the loop below stays in bounds.
		bits = realloc(bits, tempBits.length);
		int bitlen = reqBytelen*8;
		boolean reportedERROR_GAPINTABLEROW = false; 
		for (int i=bytepos*8; i<bitlen; i++)
		{
			if (tempBits[i] == 1)
			{
				bits[i] += 1;
			}
			else if (tempBits[i] > 1)
			{
				bits[i] += 1;
				rangeStart = i;
				int j = i;
				while (++j<bitlen && tempBits[j]>1);
				j--;
				rangeEnd = j;
				report(ERROR_MULTIPLEASSIGNMENT, lang, tablerow, mq);
			}
			else if (tempBits[i] == 0)
			{
				rangeStart = i;
				int j = i;
				while (++j<bitlen && tempBits[j]==0);
				j--;
				rangeEnd = j;
				// Only the first gap of each row is stored; later bits of the same or other gaps
				// in this row are skipped.
				if (!reportedERROR_GAPINTABLEROW)
				{
					gapsInTablerows.add(new GapInTableRow(rangeStart, rangeEnd, tablerow));
				}
				reportedERROR_GAPINTABLEROW = true; 
			}
		}
		lengths.add(new Integer(reqBytelen)); 
		if (bakBytelen > reqBytelen)
		{
			reqBytelen = bakBytelen;
			reqBytelen2 = reqBytelen;
		}
		return bits;
	}

	/**
	 * BASICSTRUCTURE params are scanned with the structure start as byte offset. An ENDOFPDUFIELD
	 * scans its referenced structure a fixed number of times, or once as a variable-length part.
	 * Any other COMPLEXDOP is reported as not allowed.
	 */
	private byte[] scanCOMPLEXDOP(COMPLEXDOP dop, byte[] inputBits, int bytepos, int bitpos)
		throws CyclicReferenceException
	{
		if (dop == null)
		{
			return inputBits;
		}
		if (dop instanceof BASICSTRUCTURE)
		{
			// Makes the structure's first param without BYTE-POSITION start at the structure's own
			// byte.
			lastByte = bytepos-1;
			PARAM[] params = ((BASICSTRUCTURE) dop).getPARAMS().getPARAMArray();
			// Clearing the per-structure marker means a fixed position is flagged only against a
			// dynamic param in the same structure. The marker is restored for the enclosing level
			// afterwards.
			int backup = dynParamByteposInCurrentStr;
			dynParamByteposInCurrentStr = -1;
			for (int i=0; i<params.length; i++)
			{
				testCyclic(dopStack, params[i]);
				inputBits = scanPARAM(params[i], inputBits, bytepos);
				dopStack.remove(params[i]);
			}
			dynParamByteposInCurrentStr = backup;
		}
		else if (dop instanceof ENDOFPDUFIELD)
		{
			ENDOFPDUFIELD field = (ENDOFPDUFIELD) dop;
			if (field.isSetBASICSTRUCTUREREF())
			{
				XmlObject target = ir.getElement(field.getBASICSTRUCTUREREF());
				if (target != null  &&  target instanceof BASICSTRUCTURE)
				{
					BASICSTRUCTURE struct = (BASICSTRUCTURE) target;
					testCyclic(dopStack, struct);
					// Equal MIN and MAX item counts give a fixed length: items are laid end to
					// end, each starting at reqBytelen2, the end of the previous item. E.g. 3
					// items of a 2-byte structure from byte 5 cover bytes 5 to 10.
					if (field.isSetMINNUMBEROFITEMS() && field.isSetMAXNUMBEROFITEMS()
							&& field.getMAXNUMBEROFITEMS() == field.getMINNUMBEROFITEMS())
					{
						int numberOfItems = (int) field.getMINNUMBEROFITEMS();
						for (int i=0; i<numberOfItems; i++)
						{
							// -1 sentinel: setBits overwrites it only when an item extends
							// reqBytelen.
							reqBytelen2 = -1;
							inputBits = scanCOMPLEXDOP(struct, inputBits, bytepos, bitpos);
							if (reqBytelen2 == -1)
							{
								break; // kommt nur vor, wenn keine ByteLen geliefert wurde.
											 // Um Endless-Loops zu vermeiden, in diesem Fall nur 1x ans ENDOFPDUFIELD rangehen
							}
							else
							{
								bytepos = reqBytelen2;
							}
						}
					}
					else
					{
						// A variable item count makes the field dynamic. One item is scanned into
						// a fresh array and checked alone, then its counters are added to
						// inputBits, and reqBytelen keeps the larger of both lengths.
						if (dynParamBytepos == -1)
						{
							dynParamBytepos = bytepos;
							dynParamByteposInCurrentStr = bytepos;
						}
						int bakBytelen = reqBytelen;
						byte[] bits = scanCOMPLEXDOP(struct, new byte[0], bytepos, bitpos);
						checkBits(bits, bytepos, reqBytelen);
						inputBits = realloc(inputBits, bits.length);
						for (int i=bytepos*8; i<reqBytelen*8; i++)
						{
							inputBits[i] += bits[i];
						}
						if (bakBytelen > reqBytelen)
						{
							// den größten Wert für reqBytelen behalten.
							reqBytelen = bakBytelen;
						}
					}
					dopStack.remove(struct);
				}
			}
			else
			{
				// Without a BASIC-STRUCTURE-REF the message is attached to the ENV-DATA-DESC
				// reference; if that is absent, report only logs it.
				report(ERROR_NOTALLOWEDINREQUEST, lang, ((FIELD)dop).getENVDATADESCREF(), mq);
			}
		}
		else
		{
			report(ERROR_NOTALLOWEDINREQUEST, lang, dop, mq);
		}
		return inputBits;
	}

	/**
	 * @param target	1 = nur KEY-DOP, 2 = nur die STRUCT, 3 = KEY-DOP + STRUCT
	 */
	private byte[] scanTABLEROW(TABLEROW tablerow, byte[] inputBits, int bytepos, int bitpos, int target)
		throws CyclicReferenceException
	{
		if (tablerow != null)
		{
			// checke key-DOP
			if (target==1 || target==3)
			{
				DATAOBJECTPROP dop = getKEYDOPForTABLEROW(tablerow);
				if (dop != null)
				{
					inputBits = scanDIAGCODEDTYPE(dop.getDIAGCODEDTYPE(), inputBits, bytepos, bitpos);
				}
			}
			
			if (target==2 || target==3)
			{
				// checke struktur
				XmlObject linktarget = ir.getElement(tablerow.getSTRUCTUREREF());
				if (linktarget == null  ||  !(linktarget instanceof STRUCTURE))
				{
					return inputBits;
				}
				STRUCTURE struct = (STRUCTURE) linktarget;
				testCyclic(dopStack, struct);
				inputBits = scanCOMPLEXDOP(struct, inputBits, bytepos, bitpos);
				dopStack.remove(struct);
			}
		}
		return inputBits;
	}

	/**
	 * Adds the bits of a coded type whose length is fixed: STANDARD-LENGTH-TYPE by BIT-LENGTH,
	 * MIN-MAX-LENGTH-TYPE only with MAX-LENGTH equal to MIN-LENGTH. Any other type leaves bytelen
	 * at -1 and counts as variable length, covering no bits.
	 */
	private byte[] scanDIAGCODEDTYPE(DIAGCODEDTYPE codedType, byte[] inputBits, int bytepos, int bitpos)
		throws CyclicReferenceException
	{
		int bytelen = -1, bitlen = -1;
		byte[] bitmask = null;
		if (codedType instanceof STANDARDLENGTHTYPE)
		{
			STANDARDLENGTHTYPE type = (STANDARDLENGTHTYPE) codedType;
			bitlen = (int) type.getBITLENGTH();
			// Bytes touched from the start bit: e.g. bitpos 4 and BIT-LENGTH 12 give ceil(16/8) =
			// 2 bytes.
			bytelen = (int) Math.ceil((bitpos+bitlen)/8D);
			if (type.isSetBITMASK())
			{
				bitmask = type.getBITMASK();
			}
		}
		else if (codedType instanceof LEADINGLENGTHINFOTYPE)
		{
			// leading length info type hat keine feste Länge
		}
		else if (codedType instanceof MINMAXLENGTHTYPE)
		{
			MINMAXLENGTHTYPE type = (MINMAXLENGTHTYPE) codedType;
			if (type.isSetMAXLENGTH())
			{
				// nur bei MINLENGTH == MAXLENGTH ist die Länge fest.
				int minlen = (int) type.getMINLENGTH();
				if (minlen == type.getMAXLENGTH())
				{
					bytelen = minlen;
					bitlen = bytelen * 8;
				}
			}
		}
		else if (codedType instanceof PARAMLENGTHINFOTYPE)
		{
			// wird wohl vor allem als Length-KeyParam vorkommen
		}
		if (bytelen == -1)
		{
			// TERMiniert, Leading-L, Param-L, 
    	if (dynParamBytepos == -1)
    	{
    		dynParamBytepos = bytepos;
    		dynParamByteposInCurrentStr = bytepos;
    	}
    	// The next param without BYTE-POSITION lands on the same byte, because the dynamic length
    	// adds no known bytes.
    	lastByte = bytepos-1;
		}
		else
		{
			inputBits = setBits(inputBits, codedType.getISHIGHLOWBYTEORDER(), bitmask, bytepos, bitpos, bytelen, bitlen);
		}  										
		return inputBits;
	}
 
	/**
	 * Increments the counter of each of the bitlen bits that the bitmask leaves selected, and
	 * grows reqBytelen and the array if the param ends beyond them. High-low order puts bit i in
	 * byte lastByte-(bitpos+i)/8, so the low bits go into the last byte; e.g. bytepos 2, 16 bits:
	 * bit 0 to byte 3, bit 8 to byte 2.
	 */
	private byte[] setBits(byte[] inputBits, boolean highlow, byte[] bitmask, int bytepos, int bitpos, int bytelen, int bitlen)
	{
		lastByte = bytepos+bytelen-1;
  	if (lastByte >= reqBytelen)
  	{
  		reqBytelen = lastByte+1;
  		reqBytelen2 = reqBytelen;
  	}
  	int newBitlen = reqBytelen*8;
  	if (inputBits.length <= newBitlen)
  	{
  		inputBits = realloc(inputBits, newBitlen);
  	}
  	if (highlow)
  	{
  		for (int i=0; i<bitlen; i++)
  		{
  			int toByte = lastByte-(bitpos+i)/8;
  			int b = toByte-bytepos;
  			// The mask byte index b is counted from the param's first byte, so mask byte 1 applies
  			// to byte 3 in the example above; as the BITFILTER comment says, OR with mask byte b
  			// gives -1 only if bit i%8 is set there. Bits beyond the mask are always counted.
  			boolean bitmaskOk = bitmask == null  ||  b>=bitmask.length  ||  ((BITFILTER[i%8] | bitmask[b]) == -1);
  			if (bitmaskOk)
  			{
  				inputBits[8*toByte+(i+bitpos)%8] += 1;
  			}
  		}
  	}
  	else
  	{
  		// Low-high order counts bit i at bytepos*8+bitpos+i; its mask byte is read from the end of
  		// the mask, so bits 0 to 7 use the last mask byte.
  		int bitOffset = bytepos*8+bitpos;
  		int bitmaskLen = bitmask == null ? 0 : bitmask.length;
  		for (int i=0; i<bitlen; i++)
  		{
  			int b = bitmaskLen - i/8 - 1;
  			boolean bitmaskOk = bitmask == null  ||  b<0  ||  ((BITFILTER[i%8] | bitmask[b]) == -1);
  			if (bitmaskOk)
  			{
  				inputBits[bitOffset+i] += 1;
  			}
  		}
  	}
  	return inputBits;
	}

	/**
	 * die neue Länge wird auf ein Vielfaches von 8 bits aufgerundet
	 */
	private byte[] realloc(byte[] bytes, int minsize)
	{
		if (bytes.length >= minsize)
		{
			return bytes;
		}
		minsize = 8*(int) Math.ceil(minsize/8D);
		byte[] newbytes;
		if (bytes.length*2 < minsize)
		{
			newbytes = new byte[minsize];
		}
		else
		{
			newbytes = new byte[bytes.length*2];
		}
		System.arraycopy(bytes, 0, newbytes, 0, bytes.length);
		for (int i=bytes.length; i<newbytes.length; i++)
		{
			newbytes[i] = 0;
		}
		return newbytes;
	}

	/**
	 * Explicit BYTE-POSITION is relative to byteOffset, the start of the enclosing structure; an
	 * unpositioned param follows lastByte. The first explicitly positioned param behind a dynamic
	 * param within the same structure is recorded as fixedByteposBehindDynParam.
	 */
	private int getAbsoluteBytepos(POSITIONABLEPARAM param, int byteOffset)
	{
		boolean curParamPositioned = false;
    int bytepos;
    if (param.isSetBYTEPOSITION())
    {
    	curParamPositioned = true;
    	bytepos = (int) param.getBYTEPOSITION()+byteOffset;
    }
    else
    {
    	bytepos = lastByte+1;
    }
    if (curParamPositioned  &&  dynParamBytepos != -1  &&  bytepos > dynParamBytepos  &&  dynParamByteposInCurrentStr != -1
    		&& fixedByteposBehindDynParam == -1)
    {
   		fixedByteposBehindDynParam = bytepos;
    }
    return bytepos;
	}

	/**
	 * Checkt, ob ein Objekt im Request schon enthalten ist und damit ein Zyklus vorliegt.
	 * Wenn nicht, wird das Objekt in den Stack aufgenommen.
	 */
	private void testCyclic(HashSet dopStack, Object obj)
		throws CyclicReferenceException
	{
		if (dopStack.contains(obj))
		{
			throw new CyclicReferenceException();
		}
		dopStack.add(obj);			
	}

	/**
	 * Hilfsfunktion um den Key-DOP zu lesen
	 */
	private DATAOBJECTPROP getKEYDOPForTABLEROW(TABLEROW tablerow)
	{
		if (tablerow == null)
		{
			return null;
		}
		XmlCursor cursor = tablerow.newCursor();
		cursor.toParent();
		TABLE table = (TABLE) cursor.getObject();
		cursor.dispose();
		if (!table.isSetKEYDOPREF())
		{
			return null;
		}
		XmlObject target = ir.getElement(table.getKEYDOPREF());
		if (target == null || !(target instanceof DATAOBJECTPROP))
		{
			return null;
		}
		return (DATAOBJECTPROP) target;
	}

	/**
	 * Unwinds the whole recursion to checkRequest when an object is entered twice on one path.
	 */
	private static class CyclicReferenceException extends Exception
	{ }
	
	/**
	 * A row's first gap as bit indices, reported later through ERROR_GAPINTABLEROW against that
	 * row.
	 */
	private static class GapInTableRow
	{
		int rangeStart, rangeEnd;
		TABLEROW row;
		GapInTableRow(int rangeStart, int rangeEnd, TABLEROW tablerow)
		{
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
			this.row = tablerow;
		}
	}
}
