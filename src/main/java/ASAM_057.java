/*
 * Checks that each SCALE-CONSTR range of a DATA-OBJECT-PROP lies inside the range of its enclosing
 * INTERNAL-CONSTR. execute visits every DATA-OBJECT-PROP. Where the property has an
 * INTERNAL-CONSTR with SCALE-CONSTRS, it builds both ranges with Intervals.createRange. It passes
 * the DIAG-CODED-TYPE and its BASE-DATA-TYPE, so the limits are read in terms of the coded type.
 * Intervals.contains decides containment, and each SCALE-CONSTR that fails goes to report. report
 * writes an A057-1 message in German or English attached to that SCALE-CONSTR.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.Interval;
import com.tsystems.odx.V201.Intervals;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.DATATYPE;
import odx201.DIAGCODEDTYPE;
import odx201.INTERNALCONSTR;
import odx201.ODX;
import odx201.SCALECONSTR;

import org.apache.xmlbeans.XmlObject;

/**
 * Jede Wertebeschreibung im SCALE-CONSTR muss in das im umschliessenden INTERNAL-CONSTR beschriebene
 * Intervall passen.
 * 
 * @revision $Revision: 938 $
 */
public class ASAM_057 extends AbstractRule
{
	/**
	 * Only code handled by report; it becomes the message id A057-1.
	 */
	private final static int ERROR_NOSUBSET = 1;
	
	/**
	 * Implementierung der Prüfung
	 */
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		XmlObject[] obj = odx.selectPath("$this//DATA-OBJECT-PROP");
		
		for (int i=0; i<obj.length; i++)
		{
			DATAOBJECTPROP dop = (DATAOBJECTPROP)obj[i];

			// Properties without an INTERNAL-CONSTR, or with one that has no SCALE-CONSTRS, are
			// passed over without any range being built.
			if( dop.isSetINTERNALCONSTR() )
			{
				INTERNALCONSTR iConstr = dop.getINTERNALCONSTR();
				
				if( iConstr.isSetSCALECONSTRS() )
				{
					//DIAG-CODED-TYPE und seinen BASE-DATA-TYPE-Wert holen
					DIAGCODEDTYPE dct 			 = dop.getDIAGCODEDTYPE();
					// The same coded type and base data type are used for the outer range and for
					// every inner range, so both sides are compared on one scale.
					DATATYPE.Enum datatype       = dct.getBASEDATATYPE();
					
					//Intervall des INTERNAL-CONSTR erzeugen
					Interval valid = Intervals.createRange( iConstr.getLOWERLIMIT(), iConstr.getUPPERLIMIT(), dct, datatype );
					// When the INTERNAL-CONSTR range cannot be built, none of its SCALE-CONSTRs is
					// checked or reported.
					if( valid != null )
					{
						//Jede SCALE-CONSTR holen
						SCALECONSTR[] scs = iConstr.getSCALECONSTRS().getSCALECONSTRArray();
						
						for( int j=0; j<scs.length; j++ )
						{
							SCALECONSTR sc = scs[j];
							
							//Intervall des SCALE-CONSTR erzeugen
							Interval scale = Intervals.createRange( sc.getLOWERLIMIT(), sc.getUPPERLIMIT(), dct, datatype );
		
							//Prüfen, ob das Intervall des SCALE-CONSTR in das Intervall des INTERNAL-CONSTR paßt  
							if( !Intervals.contains( valid, scale, datatype) )
							{
								// The SCALE-CONSTR, not the DATA-OBJECT-PROP, is attached, so each
								// failing range gets its own message and a property can produce
								// several.
								report( ERROR_NOSUBSET, lang, sc, mq );
							}
						}
					}
				}
			}
		}
	}
	
	public String getShortDescription( int lang )
	{
		switch( lang )
		{
			case 1	://german
			return "Jedes SCALE-CONSTR muß in das korrespondierende INTERNAL-CONSTR passen.";
			
			default	://english
			return "Each SCALE-CONSTR must fit into the corresponding INTERNAL-CONSTR.";
		}
	}
	
	public String getDescription( int lang )
	{
		switch( lang )
		{
			case 1	://german
			return "Jedes SCALE-CONSTR Intervall muß in das Intervall des umschließenden INTERNAL-CONSTR passen.";
			
			default	://english
			return "Each range of SCALE-CONSTR must fit into the INTERNAL-CONSTR range.";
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
		String cvsVer = "$Revision: 938 $";
		// Returns the text between the first and last space of the revision string, here "938".
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}

	private void report( int code, int lang, XmlObject obj, IF_MessageQueue mq )
	{
		String message = null;
		
		switch( code )
		{
			case ERROR_NOSUBSET:
			{
				// lang 1 selects German; any other value selects English.
				switch( lang )
				{
					case 1	://german
					message = "Das Intervall des SCALE-CONSTR passt nicht in das Intervall des INTERNAL-CONSTR.";
					break;
						
					default	://englisch
					message = "The range of the SCALE-CONSTR does not fit into the range of the INTERNAL-CONSTR.";
				}
				break;
			}
		}

		mq.writeMessage( this.getClass().getName(), "A057-" + code, message, getLevel(), getRTRelevance(), obj );
	}

}
