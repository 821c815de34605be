/*
 * For every DATA-OBJECT-PROP whose COMPU-METHOD has category IDENTICAL, compares the
 * BASE-DATA-TYPE of its DIAG-CODED-TYPE with that of its PHYSICAL-TYPE. Equal type names pass. A
 * coded A_ASCIISTRING or A_UTF_8_STRING also passes when the physical type is A_UNICODE_2_STRING,
 * and otherwise gets ERROR_NOTSUITABLE. Any other mismatch gets ERROR_NOTIDENTICAL. report turns
 * each code into a German or English text and writes it as A059-1 or A059-2, attached to the
 * DATA-OBJECT-PROP.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.COMPUCATEGORY;
import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.ODX;
import odx201.PHYSICALDATATYPE;

import org.apache.xmlbeans.XmlObject;

/**
 * A059 - BASE-DATA-TYPE von DIAG-CODED- und PHYSICAL-TYPE einer DATA-OBJECT-PROP mit COMPU-METHOD/CATEGORY=IDENTICAL müssen identisch sein.
 * 
 */
public class ASAM_059 extends AbstractRule
{
	/**
	 * Codes 1 and 2 become the ids A059-1 and A059-2; report has a case for each.
	 */
	private final static int ERROR_NOTIDENTICAL = 1;
	private final static int ERROR_NOTSUITABLE  = 2;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		DATAOBJECTPROP[] dops;		
		try
		{
			// The whole result array is cast at once; if its runtime type is not DATAOBJECTPROP[],
			// the cast throws and the catch below ends the rule without checking or reporting
			// anything.
			dops =  (DATAOBJECTPROP[])odx.selectPath( "$this//DATA-OBJECT-PROP" );
		}
		catch( ClassCastException cce )
		{
			return;
		}

		for( int i=0; i<dops.length; i++ )
		{
			// Comparing the type names as text lets the coded and the physical type be matched by
			// name, whatever enum class each getter returns.
			String codedType = (dops[i].getDIAGCODEDTYPE().getBASEDATATYPE()).toString();
			String physType  = (dops[i].getPHYSICALTYPE().getBASEDATATYPE()).toString();
			
			// Only category IDENTICAL is checked; every other category skips to the next property,
			// though both type names have already been read.
			if( dops[i].getCOMPUMETHOD().getCATEGORY() != COMPUCATEGORY.IDENTICAL )
			{
				continue;
			}
			
			if( !codedType.equals( physType ) )
			{
				// String exception: a coded A_UTF_8_STRING paired with a physical
				// A_UNICODE_2_STRING passes, while the same coded type with any other physical
				// type gives ERROR_NOTSUITABLE.
				if( codedType.equals( DATATYPE.A_ASCIISTRING.toString() ) ||
					codedType.equals( DATATYPE.A_UTF_8_STRING.toString() ) )
				{
					if( !physType.equals(PHYSICALDATATYPE.A_UNICODE_2_STRING.toString()) )
					{
						report( ERROR_NOTSUITABLE, lang, dops[i], mq );
					}
				}
				else
				{
					// Every mismatch with a non-string coded type lands here, including a string
					// physical type paired with a coded type outside the two string types.
					report( ERROR_NOTIDENTICAL, lang, dops[i], mq );
				}
			}
		}
	}
	
	public String getShortDescription( int lang )
	{
		switch( lang )
		{
			case 1	://german
			return "BASE-DATA-TYPE von DIAG-CODED- und PHYSICAL-TYPE einer DATA-OBJECT-PROP mit COMPU-METHOD/CATEGORY=IDENTICAL müssen identisch sein.";
			
			default	://english
			return "BASE-DATA-TYPE of DIAG-CODED- and PHYSICAL-TYPE of a DATA-OBJECT-PROP with COMPU-METHOD/CATEGORY=IDENTICAL must be identical.";
		}
	}
	
	public String getDescription( int lang )
	{
		switch( lang )
		{
			case 1	://german
			return "BASE-DATA-TYPE von DIAG-CODED-TYPE und PHYSICAL-TYPE einer DATA-OBJECT-PROP müssen gleich sein, wenn COMPU-METHOD/CATEGORY IDENTICAL ist. Eine Ausnahme bilden Stringtypen, die untereinander als kompatibel gelten.";
			
			default	://english
			return "BASE-DATA-TYPE of DIAG-CODED-TYPE and PHYSICAL-TYPE of a DATA-OBJECT-PROP must be identical if COMPU-METHOD/CATEGORY is IDENTICAL. String types are an exception to this rule - they are regarded compatible among each other.";
		}
	}

	/**
	 * Initialisierung des Regelobjekts
	 * 
	 * @param		File		Verzeichnis mit Resourcen
	 * @return		boolean		Erfolg(true) oder Fehler(false) bei der Initialisierung
	 */
	public boolean init(File ruleDirectory)
	{
		return true;
	}	

	/**
	 * Liefert Priotität der Prüfungsausführung
	 * 
	 * @return	int		Priorität
	 */
	public int getPrio()
	{
		return 8;
	}

	/**
	 * Ist die Prüfung RT-Prüfung
	 *  
	 * @return	boolean		Erfolg(true) oder Fehler(false)
	 */
	public boolean getRTRelevance()
	{
		return true;
	}


	public int getLevel()
	{
		return 2;
	}

	/**
	 * Liefert Version aus CVS
	 * 
	 * @return	String		Version Regel
	 */
	public String getRuleVersion()
	{
		String cvsVer = "$Revision: 916 $";
		// Returns the text between the first and last space of the revision string, here "916".
		return cvsVer.substring(cvsVer.indexOf(' ')+1,  cvsVer.lastIndexOf(' '));
	}	

	private void report( int code, int lang, XmlObject obj, IF_MessageQueue mq )
	{
		String message = null;
		
		switch( code )
		{
			case ERROR_NOTIDENTICAL:
			{
				// lang 1 selects German; any other value selects English, for both error codes.
				switch( lang )
				{
					case 1	://german
					message = "BASE-DATA-TYPE von PHYSICAL-TYPE und DIAG-CODED-TYPE sind nicht gleich obwohl COMPU-METHOD/COMPU-CATEGORY IDENTICAL ist.";
					break;
						
					default	://englisch
					message = "BASE-DATA-TYPE of PHYSICAL-TYPE is not the same as of DIAG-CODED-TYPE although COMPU-METHOD/COMPU-CATEGORY is IDENTICAL.";
				}
				
				break;
			}

			case ERROR_NOTSUITABLE:
			{				
				switch( lang )
				{
					case 1	://german
					message = "PHYSICAL-TYPE/BASE-DATA-TYPE ist nicht A_UNICODE2STRING obwohl COMPU-METHOD/COMPU-CATEGORY IDENTICAL ist und DIAG-CODED-TYPE/BASE-DATA-TYPE ein Stringtyp ist.";
					break;
						
					default	://englisch
					message = "PHYSICAL-TYPE/BASE-DATA-TYPE is not A_UNICODE2STRING although COMPU-METHOD/COMPU-CATEGORY is IDENTICAL and DIAG-CODED-TYPE/BASE-DATA-TYPE is a string type.";
				}
				
				break;
			}
		}
		
		// The numeric code is appended to the rule prefix, so ERROR_NOTSUITABLE appears in the
		// queue as A059-2.
		mq.writeMessage( this.getClass().getName(), "A059-" + code, message, getLevel(), getRTRelevance(), obj );
	}
}
