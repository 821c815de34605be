/*
 * Flags diagnostic layers that import a layer they also inherit from. execute takes all
 * DIAG-LAYERs from the storage and skips ECU-SHARED-DATA. For each remaining layer it resolves
 * every IMPORT-REF through storage.getElementByID. Each target is checked against the layers
 * returned by getDiagLayersByParentHierarchy. Each hit goes to report, which writes an A055-1
 * message in German or English attached to the importing layer.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import odx201.DIAGLAYER;
import odx201.ECUSHAREDDATA;
import odx201.HIERARCHYELEMENT;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

/**
 * A055 - Kein DIAG-LAYER darf von einem anderen DIAG-LAYER erben und ihn gleichzeitig importieren.
 */
public class ASAM_055 extends AbstractRule
{
	/**
	 * Only code handled by report; it becomes the message id A055-1.
	 */
	private static final int ERROR_NOTALLOWED = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		DIAGLAYER[] diagLayers = storage.getDiagLayers( odx );

		for( int n=0; n<diagLayers.length; n++ )
		{
			//ECU-SHARED-DATA wird nicht geprüft.
			if( (diagLayers[n] instanceof ECUSHAREDDATA) )
			{
				continue;
			}
			
			// Every layer that reaches this line is treated as a HIERARCHYELEMENT; a layer of
			// another type would make the cast throw ClassCastException.
			HIERARCHYELEMENT layer = (HIERARCHYELEMENT)diagLayers[n];			
			
			// Layers without IMPORT-REFS cannot break the rule and skip the parent lookup.
			if( layer.isSetIMPORTREFS() )
			{
				ODXLINK[] importRefs 	= layer.getIMPORTREFS().getIMPORTREFArray();
				// Arrays.asList wraps the parent array so contains can be used; the list is built
				// once per layer and reused for every import of that layer.
				List      parents       = Arrays.asList( storage.getDiagLayersByParentHierarchy(layer) );
			
				for( int i=0; i<importRefs.length; i++ )
				{
					// Each link is resolved to its layer object, which is then compared by
					// List.contains, using equals, against the inherited layers.
					DIAGLAYER imp = (DIAGLAYER)storage.getElementByID( importRefs[i] );

					// Each matching import produces its own report, so a layer that imports two of
					// its parents is reported twice.
					if( parents.contains( imp ) )
					{
						report( ERROR_NOTALLOWED, lang, layer, mq );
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
			return "Kein DIAG-LAYER darf von einem anderen DIAG-LAYER erben und ihn gleichzeitig importieren.";
			
			default	://english
			return "No DIAG-LAYER must inherit from another DIAG-LAYER and simultaneously import it.";
		}
	}
	
	public String getDescription( int lang )
	{
		switch( lang )
		{
			case 1	://german
			return "Kein DIAG-LAYER darf von einem anderen DIAG-LAYER erben und ihn gleichzeitig importieren.";
			
			default	://english
			return "No DIAG-LAYER must inherit from another DIAG-LAYER and simultaneously import it.";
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
		// Priority value handed to the checking framework; this rule returns 4.
		return 4;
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
			case ERROR_NOTALLOWED:
			{				
				// lang 1 selects German; any other value selects English.
				switch( lang )
				{
					case 1	://german
					message = "Der DIAG-LAYER wird per Vererbung und Import eingebunden.";
					break;
						
					default	://englisch
					message = "The DIAG-LAYER is involved by inheritance and import relationship";
				}
				
				break;
			}
		}
		
		mq.writeMessage( this.getClass().getName(), "A055-" + code, message, getLevel(), getRTRelevance(), obj );
	}

}
