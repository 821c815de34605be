/*
 * Reports UNIT elements that define only part of the group PHYSICAL-DIMENSION-REF,
 * FACTOR-SI-TO-UNIT and OFFSET-SI-TO-UNIT. execute scans every UNIT below the document root and
 * tests the three isSet flags. Each unit that is partly defined goes to report, which chooses a
 * German or English text by lang. report then writes one message with id A054-1 to the queue,
 * attached to that UNIT. A unit with none or all three of the elements passes without a message.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.UNIT;

import org.apache.xmlbeans.XmlObject;

/**
 * A054 - Eine UNIT muß vollständig definiert sein.
 * 
 */
public class ASAM_054 extends AbstractRule
{
	/**
	 * Only code handled by report; it becomes the message id A054-1.
	 */
	private final static int ERROR_UNITINCOMPLETE = 1;

	/**
	 * Implementierung der Prüfung
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		XmlObject[] units = odx.selectPath( "$this//UNIT" );
		
		for( int i=0; i<units.length; i++ )
		{
			UNIT unit = (UNIT)units[i];
			
			// Reports when not all three are set and at least one is. With only FACTOR-SI-TO-UNIT
			// present, the first clause is true because the dimension is missing and the second is
			// true because the factor is present, so the unit is reported. With none present the
			// second clause fails; with all three present the first clause fails.
			if( (!unit.isSetPHYSICALDIMENSIONREF() || !unit.isSetFACTORSITOUNIT() || !unit.isSetOFFSETSITOUNIT()) &&
			    (unit.isSetPHYSICALDIMENSIONREF() || unit.isSetFACTORSITOUNIT() || unit.isSetOFFSETSITOUNIT())         )
			{
				report( ERROR_UNITINCOMPLETE, lang, unit, mq );
			}
		}
	}
	
	public String getShortDescription( int lang )
	{
		switch( lang )
		{
			case 1	://german
			return "Eine UNIT muß vollständig definiert sein.";
			
			default	://english
			return "A UNIT must be specified completely.";
		}
	}
	
	public String getDescription( int lang )
	{
		switch( lang )
		{
			case 1	://german
			return "Wenn eine UNIT eines der Elemente PHYSICAL-DIMENSION-REF, FACTOR-SI-TO-UNIT und OFFSET-SI-TO-UNIT definiert, müssen auch die beiden anderen definiert sein.";
			
			default	://english
			return "If a UNIT specifies one of the elements PHYSICAL-DIMENSION-REF, FACTOR-SI-TO-UNIT and OFFSET-SI-TO-UNIT, then the remaining two must be specified too.";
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
			case ERROR_UNITINCOMPLETE:
			{				
				// lang 1 gives the German text; every other value gives English.
				switch( lang )
				{
					case 1	://german
					message = "Die UNIT ist nicht vollständig definiert.";
					break;
						
					default	://englisch
					message = "The UNIT is not specified completely";
				}
				
				break;
			}
		}
		
		// The UNIT itself is attached to the message, so each partly defined unit is reported
		// once.
		mq.writeMessage( this.getClass().getName(), "A054-" + code, message, getLevel(), getRTRelevance(), obj );
	}

}
