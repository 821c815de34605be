/*
 * Checks that references to DIAG-COMMs from several ODX elements point to something visible in the
 * inheritance hierarchy of the layer they belong to. The REFERERS table pairs each referring
 * element name with the relative paths of its references. execute selects every referring element,
 * searches below it for each path, and tests the first match with isHierarchyMember. The layer it
 * tests against depends on the referer. For ECU-MEM-CONNECTOR it is each LAYER-REF target; for
 * MATCHING-PARAMETER it is the base variant from the containing layer's resolver; for the rest it
 * is the containing layer. Failures become A058-1 messages in German or English, attached to the
 * reference.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.Iterator;

import odx201.DIAGLAYER;
import odx201.ECUMEMCONNECTOR;
import odx201.MATCHINGPARAMETER;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.SNREF;

import org.apache.xmlbeans.XmlObject;

/**
 * A058 - ACCESS-LEVEL, COMM-RELATION, DIAG-COMM und MATCHING-PARAMETER dürfen nur eine DIAG-COMM referenzieren, die in der Vererbungshierarchie des umschließenden DiagLayers existieren.
 * 
 */
public class ASAM_058 extends AbstractRule
{
	/**
	 * Only code handled by report; it becomes the message id A058-1.
	 */
	private final static int ERROR_NOTINSCOPE = 1;

	/**
	 * Indices into each REFERERS row: slot 0 holds a one-element array with the referring element
	 * name, and slot 1 holds the reference paths searched below it.
	 */
	private final static int REFERERS_REFERER     = 0;
	private final static int REFERERS_REFERENCE   = 1;
	
	/**
	 * ECU-MEM-CONNECTOR appears twice, so its identity and session references are checked in
	 * separate passes over the same connectors; COMM-RELATION lists two paths, and each is checked
	 * on its own.
	 */
	private final static String[][][] REFERERS =
	{
		{ {"ACCESS-LEVEL"}, {"DIAG-COMM-SNREF"} },
		{ {"COMM-RELATION"}, {"DIAG-COMM-REF", "DIAG-COMM-SNREF"} },
		{ {"DIAG-SERVICE"}, {"RELATED-DIAG-COMM-REF"} },
		{ {"SINGLE-ECU-JOB"}, {"RELATED-DIAG-COMM-REF"} },
		{ {"MATCHING-PARAMETER"}, {"DIAG-COMM-SNREF"} },
		{ {"ECU-MEM-CONNECTOR"}, {"IDENT-DESC/DIAG-COMM-SNREF"} },
		{ {"ECU-MEM-CONNECTOR"}, {"SESSION-DESC/DIAG-COMM-SNREF"} }
	};
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		boolean isMember     = false;
		
		for( int i=0 ; i<REFERERS.length ; i++ )
		{
			XmlObject[] referers = odx.selectPath("$this//" + REFERERS[i][REFERERS_REFERER][0]);

			for( int j=0 ; j<referers.length ; j++ )
			{
				for( int k=0 ; k<REFERERS[i][REFERERS_REFERENCE].length ; k++ )
				{
					// The search runs over descendants, so a path such as
					// IDENT-DESC/DIAG-COMM-SNREF matches at any depth below the referer; only
					// references[0], the first match, is tested and reported.
					XmlObject[] references = referers[j].selectPath("$this//" + REFERERS[i][REFERERS_REFERENCE][k]);
					
					if( references.length == 0 )
					{
						continue;					
					}
					else
					{						
						if( REFERERS[i][REFERERS_REFERER][0].equals("ECU-MEM-CONNECTOR") )
						{
							//DIAGLAYER und referenzierten DiagComm holen
							ECUMEMCONNECTOR con  	 = (ECUMEMCONNECTOR)referers[j];
							isMember			= true;
							
							if (con.isSetLAYERREFS()) 
							{
								ODXLINK[] layerRefs = con.getLAYERREFS().getLAYERREFArray();

								// isMember is part of the loop condition, so the loop stops at the
								// first failing layer; a connector passes only when its reference
								// is visible from each resolvable LAYER-REF target, so one without
								// LAYER-REFS passes.
								for( int m=0; isMember && (m<layerRefs.length); m++ )
								{
									XmlObject target = storage.getElementByID( layerRefs[m] );
									
									// Links that do not resolve, or that resolve to something
									// other than a DIAGLAYER, are skipped and do not count against
									// the connector.
									if( (target==null) || !(target instanceof DIAGLAYER) )
									{
										continue;
									}
									
									isMember = isMember && isHierarchyMember( storage, (DIAGLAYER)target, references[0] );
								}
							}
						}
						else if( REFERERS[i][REFERERS_REFERER][0].equals("MATCHING-PARAMETER") )
						{
							//Variantenlayer holen
							MATCHINGPARAMETER wrapper = (MATCHINGPARAMETER)referers[j];
							// Visibility is tested against the base variant the resolver returns
							// for the layer containing the MATCHING-PARAMETER, not against that
							// layer itself.
							DIAGLAYER layer 			= storage.getInheritanceResolver( storage.getContainingLayer(wrapper) ).getBaseVariant();
							isMember					= isHierarchyMember( storage, layer, references[0] );
						}
						else
						{
							// For all other referers, the layer that directly contains the
							// referring element is the scope.
							isMember = isHierarchyMember( storage, storage.getContainingLayer(referers[j]), references[0] );							
						}						
					
						//Nur falls nicht in der Vererbungshierarchie gemeldet wird ...
						if( !isMember )
						{
							// The reference element, not the referer, is attached, so the message
							// points at the link that cannot be seen.
							report( ERROR_NOTINSCOPE, lang, references[0], mq );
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
			return "Die DIAG-COMM, die von ACCESS-LEVEL, COMM-RELATION, DIAG-COMM oder MATCHING-PARAMETER referenziert wird muß sichtbar sein.";
			
			default	://english
			return "The DIAG-COMM, referenced by ACCESS-LEVEL, COMM-RELATION, DIAG-COMM, or MATCHING-PARAMETER must be visible.";
		}
	}
	
	public String getDescription( int lang )
	{
		switch( lang )
		{
			case 1	://german
			return "ACCESS-LEVEL, COMM-RELATION, DIAG-COMM und MATCHING-PARAMETER dürfen nur eine DIAG-COMM referenzieren, die in der Vererbungshierarchie des umschließenden Layers existieren.";
			
			default	://english
			return "ACCESS-LEVEL, COMM-RELATION, DIAG-COMM, and MATCHING-PARAMETER may only reference a DIAG-COMM which resides in the enclosing layers inheritance hierarchy.";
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
		return 10;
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
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}
	
	private void report( int code, int lang, XmlObject obj, IF_MessageQueue mq )
	{
		String message = null;
		
		switch( code )
		{
			case ERROR_NOTINSCOPE:
			{				
				switch( lang )
				{
					case 1	://german
					message = "Die referenzierte DIAG-COMM liegt nicht im Sichtbarkeitsbereich der Vererbungshierarchie des umschließenden DiagLayers.";
					break;
						
					default	://englisch
					message = "The referenced DIAG-COMM is not inside the scope of the enclosing DiagLayers inheritance hierarchy.";
				}
				break;
			}
		}
		
		mq.writeMessage( this.getClass().getName(), "A058-" + code, message, getLevel(), getRTRelevance(), obj );
	}

	/**
	 * Decides whether ref is visible from layer. A short-name reference is looked up by name
	 * through the layer's inheritance resolver. An ID reference is resolved and accepted when its
	 * containing layer is layer itself or one of the resolver's involved layers. A null layer or
	 * ref, an unresolved ID, or no match returns false.
	 */
	private boolean isHierarchyMember( IF_OdxDataStorage storage, DIAGLAYER layer, XmlObject ref )
	{
		if( (layer == null) || (ref==null) )
		{
			return false;
		}

		IF_InheritanceResolver iRes = storage.getInheritanceResolver( layer );
		
		if( ref instanceof SNREF )
		{
			// Any DIAG-COMM the resolver finds under that short name counts as visible; its kind
			// and position in the hierarchy are not checked.
			if( iRes.getDiagComm( ((SNREF)ref).getSHORTNAME() ) != null )
			{
				return true;
			}
		}
		else
		{
			XmlObject obj = storage.getElementByID( ref );
			
			if( obj != null )
			{
				DIAGLAYER targetLayer = storage.getContainingLayer( obj );

				//Dieselben Layer
				if( layer == targetLayer )
				{
					return true;
				}
			
				//Referenz auf Layer in der Vererbungshierarchie
				Iterator iter = iRes.getInvolvedLayers().iterator();
				while( iter.hasNext() )
				{
					// Layers are compared with ==, so a match needs the very object the storage
					// returned for the containing layer.
					if( targetLayer == (DIAGLAYER)iter.next() )
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}
}
