/*
 * Checks an ODX document for COMPU-METHOD elements whose CATEGORY is COMPUCODE but which have no
 * PROG-CODE under COMPU-INTERNAL-TO-PHYS. execute walks every COMPU-METHOD found anywhere below
 * the root and passes each offender to report. report picks a German or English text by lang and
 * writes one message to the queue. That message carries the class name, the id A053-1, getLevel,
 * getRTRelevance and the offending element. The other methods return fixed metadata.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.COMPUMETHOD;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * A053 - Eine COMPU-METHOD der CATEGORY COMPUCODE muß PROG-CODE in COMPU-INTERNAL-TO-PHYS haben.
 * 
 */
public class ASAM_053 extends AbstractRule
{
	/**
	 * Error code appended to the message id, so this one yields A053-1; report has a case only for
	 * it.
	 */
	private final static int ERROR_NOPROGCODE = 1;

	/**
	 * Implementierung der Prüfung
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		// The descendant path finds COMPU-METHODs at any depth, not only the root's direct
		// children.
		XmlObject[] compus = odx.selectPath("$this//COMPU-METHOD");

		for( int n=0; n<compus.length; n++ )
		{
			COMPUMETHOD compu = (COMPUMETHOD)compus[n];
		
			// The category is compared as text, so only the exact string COMPUCODE selects a
			// method; methods of any other category are never checked.
			if( compu.getCATEGORY().toString().equals( "COMPUCODE" ) )
			{
				// The isSet test runs first, so getCOMPUINTERNALTOPHYS is read only when the
				// element exists; a missing wrapper and a wrapper without PROG-CODE produce the
				// same report.
				if( !compu.isSetCOMPUINTERNALTOPHYS() || !compu.getCOMPUINTERNALTOPHYS().isSetPROGCODE() )
				{
					report( ERROR_NOPROGCODE, lang, compu, mq );						
				}			
			}
		}
	}
	
	public String getShortDescription( int lang )
	{
		// lang 1 selects German; any other value, including 0, falls through to English.
		switch( lang )
		{
			case 1	://german
			return "Eine COMPU-METHOD der CATEGORY COMPUCODE muß PROG-CODE in COMPU-INTERNAL-TO-PHYS haben.";
			
			default	://english
			return "A COMPU-METHOD of CATEGORY COMPUCODE must have a PROG-CODE in COMPU-INTERNAL-TO-PHYS.";
		}
	}
	
	public String getDescription( int lang )
	{
		switch( lang )
		{
			case 1	://german
			return "Eine COMPU-METHOD der CATEGORY COMPUCODE muß PROG-CODE in COMPU-INTERNAL-TO-PHYS haben.";
			
			default	://english
			return "A COMPU-METHOD of CATEGORY COMPUCODE must have a PROG-CODE in COMPU-INTERNAL-TO-PHYS.";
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
		// Keeps the text between the first and last space: in "$Revision: 916 $" these are at
		// indices 10 and 14, so substring(11, 14) gives "916".
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}
	
	private void report( int code, int lang, XmlObject obj, IF_MessageQueue mq )
	{
		String message = null;

		switch( code )
		{
			case ERROR_NOPROGCODE:
			{
				switch( lang )
				{
					case 1	://german
					message = "PROG-CODE in COMPU-INTERNAL-TO-PHYS ist nicht angegeben obwohl die CATEGORY der COMPU-METHOD COMPUCODE ist.";
					break;
						
					default	://englisch
					message = "PROG-CODE in COMPU-INTERNAL-TO-PHYS is not specified although CATEGORY of COMPU-METHOD is COMPUCODE."; 
				}
				break;
			}
		}
		
		// Level and RT relevance come from this rule's own getters, so changing either changes
		// every message the rule writes.
		mq.writeMessage( this.getClass().getName(), "A053-" + code, message, getLevel(), getRTRelevance(), obj );
	}

}
