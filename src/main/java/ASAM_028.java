/*
 * Checks that the parameter named by each IDENT-DESC of an ECU-MEM-CONNECTOR exists in the
 * diagnostic communication it references. execute builds one inheritance resolver per LAYER-REF of
 * the connector. For each IDENT-DESC it asks getDiagCommByShortname for the DIAG-COMM short name,
 * searching the resolvers in LAYER-REF order. For a DIAG-SERVICE the output parameter short name
 * must match a PARAM in every resolvable POS-RESPONSE; for a SINGLE-ECU-JOB it must match an
 * OUTPUT-PARAM. Each miss goes to report, which writes a German or English message with id "A028-"
 * plus the code to the queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.ECUMEMCONNECTOR;
import odx201.IDENTDESC;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.OUTPUTPARAM;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.SINGLEECUJOB;
import odx201.SNREF;

import org.apache.xmlbeans.XmlObject;

public class ASAM_028 extends AbstractRule
{

  /**
   * Code for a parameter missing from a service's positive responses, or for a service with no
   * POS-RESPONSE-REFS at all.
   */
  private static final int ERROR_PARAMNOTFOUNDINSERVICE = 1;

  /**
   * Code for a parameter missing from a single-ECU job's OUTPUT-PARAMS, or for a job without
   * OUTPUT-PARAMS.
   */
  private static final int ERROR_PARAMNOTFOUNDINJOB = 2;

  /**
   * Main check method.
   */
  public void execute( ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
      int lang )
  {
    // Shared across iterations but reset before each response or job search, so a result never
    // carries over from one search to the next.
    boolean paramFound = false;

    XmlObject[] ecumemcons = odx.selectPath( "$this//ECU-MEM-CONNECTOR" );

    for ( int i = 0; i < ecumemcons.length; i++ )
    {

      ECUMEMCONNECTOR connector = (ECUMEMCONNECTOR)ecumemcons[i];

      // Connectors without IDENT-DESCS or LAYER-REFS have nothing to check and are skipped before
      // their arrays are read.
      if ( !connector.isSetIDENTDESCS() || connector.getLAYERREFS() == null )
        // avoid invalid NullPointerExceptions
        continue;

      ODXLINK[] layerRefs = connector.getLAYERREFS().getLAYERREFArray();

      // Array slots match LAYER-REF positions. A slot stays null when its reference is unresolved
      // or does not point to a DIAG-LAYER, and getDiagCommByShortname skips such slots.
      IF_InheritanceResolver[] iResolvers = new IF_InheritanceResolver[layerRefs.length];
      for ( int j = 0; j < iResolvers.length; j++ )
      {
        XmlObject target = storage.getElementByID( layerRefs[j] );
        if ( target != null && ( target instanceof DIAGLAYER ) )
          iResolvers[j] = storage.getInheritanceResolver( (DIAGLAYER)target );
        else
          iResolvers[j] = null;
      }

      // go through all identdescs
      IDENTDESC[] idescs = connector.getIDENTDESCS().getIDENTDESCArray();
      for ( int j = 0; j < idescs.length; j++ )
      {
        SNREF dcSnref = idescs[j].getDIAGCOMMSNREF();
        String pSnref = idescs[j].getOUTPARAMIFSNREF().getSHORTNAME();

        // An IDENT-DESC whose DIAG-COMM is found in none of the layers produces no message here.
        DIAGCOMM dc = getDiagCommByShortname( dcSnref.getSHORTNAME(),
            iResolvers );

        // Only DIAG-SERVICE and SINGLE-ECU-JOB are examined; a DIAG-COMM of any other type passes
        // without a message.
        if ( dc != null )
        {
          // look for the parameter in the referenced service or job
          if ( dc instanceof DIAGSERVICE )
          {
            DIAGSERVICE ds = (DIAGSERVICE)dc;

            // A service without positive responses cannot contain the parameter, so the service
            // itself is reported.
            if ( !ds.isSetPOSRESPONSEREFS() )
            {
              report( ERROR_PARAMNOTFOUNDINSERVICE, lang, dc, mq );
            }
            else
            {
              // check all positive responses
              ODXLINK[] presRefs = ds.getPOSRESPONSEREFS().getPOSRESPONSEREFArray();
              for ( int k = 0; k < presRefs.length; k++ )
              {
                paramFound = false;

                // locate positive response
                XmlObject target = storage.getElementByID( presRefs[k] );
                // Response references that do not resolve to a POS-RESPONSE are passed over
                // without a message; only resolved responses are searched.
                if ( target != null && ( target instanceof POSRESPONSE ) )
                {
                  POSRESPONSE pres = (POSRESPONSE)target;

                  PARAM[] params = pres.getPARAMS().getPARAMArray();

                  // check for PARAM with given snref
                  for ( int m = 0; m < params.length; m++ )
                  {
                    // Short names are compared exactly, case-sensitively, with String.equals; the
                    // first match ends the search.
                    if ( params[m].getSHORTNAME().equals( pSnref ) )
                    {
                      paramFound = true;
                      break;
                    }
                  }

                  if ( !paramFound )
                  {
                    // Each response lacking the parameter is reported on its own. A service with
                    // three responses, two of which lack it, yields two messages.
                    report( ERROR_PARAMNOTFOUNDINSERVICE, lang, pres, mq );
                  }
                }
              } // for all pos responses
            }
          }
          else if ( dc instanceof SINGLEECUJOB )
          {
            SINGLEECUJOB sej = (SINGLEECUJOB)dc;

            // A job without OUTPUT-PARAMS is reported just like a job whose outputs lack the name.
            if ( sej.isSetOUTPUTPARAMS() )
            {
              OUTPUTPARAM[] params = sej.getOUTPUTPARAMS().getOUTPUTPARAMArray();
              paramFound = false;

              // check for output param with given snref
              for ( int m = 0; m < params.length; m++ )
              {
                if ( params[m].getSHORTNAME().equals( pSnref ) )
                {
                  paramFound = true;
                  break;
                }
              }

              if ( !paramFound )
              {
                report( ERROR_PARAMNOTFOUNDINJOB, lang, sej, mq );
              }
            }
            else
            {
              report( ERROR_PARAMNOTFOUNDINJOB, lang, sej, mq );
            }
          }
        }
      } // for all identdescs
    } // for all ecumemcons
  } // execute


  /**
   * Get a short description of the rule for the given language id.
   */
  public String getShortDescription( int lang )
  {
    switch ( lang )
    {
      case 1: // German
        return "Der von IDENT-DESC referenzierte Parameter mu\u00df existieren.";
      default:
        return "The parameter referenced by IDENT-DESC must exist.";
    }
  }


  /**
   * Get a description of the rule for the given language id.
   */
  public String getDescription( int lang )
  {
    switch ( lang )
    {
      case 1: // German
        return "Wenn IDENT-DESC einen DIAG-SERVICE referenziert mu\u00df der durch "
            + "OUT-PARAM-IF-SNREF referenzierte Parameter in allen POS-RESPONSEs "
            + "existieren bzw. wenn IDENT-DESC einen SINGLE-ECU-JOB referenziert mu\u00df "
            + "der Parameter in dessen OUTPUT-PARAMs vorkommen.";
      default:
        return "If IDENT-DESC references a DIAG-SERVICE the parameter referenced "
            + "by OUT-PARAM-IF-SNREF must exist in all POS-RESPONSEs and if IDENT-DESC "
            + "references a SINGLE-ECU-JOB it must exist in its OUTPUT-PARAMs.";
    }
  } // getDescription


  /**
   * Initialises the rule; nothing to do here.
   */
  public boolean init( File ruleDirectory )
  {
    return true;
  }


  /**
   * Get priority of the rule.
   */
  public int getPrio()
  {
    return 8;
  }


  /**
   * Indicates if the rule is relevant for real time system tests.
   */
  public boolean getRTRelevance()
  {
    return true;
  }


  /**
   * Returns the revision of this rule, extracted from the revision tag.
   * 
   * @return The revision of this rule.
   */
  public String getRuleVersion()
  {
    String cvsVer = "$Revision: 916 $";
    // Takes the text between the first and last space of the tag, so "$Revision: 916 $" yields
    // "916".
    return cvsVer.substring( cvsVer.indexOf( ' ' ) + 1, cvsVer
        .lastIndexOf( ' ' ) );
  }


  /**
   * The error level of the rule.
   */
  public int getLevel()
  {
    return 2;
  }


  /**
   * The message is attached to whatever element lacks the parameter: the service, the response or
   * the job.
   */
  private void report( int code, int lang, XmlObject obj, IF_MessageQueue mq )
  {
    String message = null;

    switch ( code )
    {
      case ERROR_PARAMNOTFOUNDINSERVICE:
        switch ( lang )
        {
          case 1: // German
            message = "Konnte den referenzierten PARAM nicht in der POS-RESPONSE "
                + "finden.";
            break;
          default:
            message = "Could not find the referenced PARAM in the POS-RESPONSE.";
            break;
        }
        break;
      case ERROR_PARAMNOTFOUNDINJOB:
        switch ( lang )
        {
          case 1: // German
            message = "Konnte den referenzierten PARAM nicht in den OUTPUT-PARAMS "
                + "finden.";
            break;
          default:
            message = "Could not find the referenced PARAM in the OUTPUT-PARAMS.";
            break;
        }
        break;
    } // switch
    mq.writeMessage( getClass().getName(), "A028-" + code, message,
        getLevel(), getRTRelevance(), obj );
  }


  /**
   * Returns the first DIAG-COMM that a non-null resolver finds for the short name, checking
   * resolvers in array order. It returns null when none finds one or the array is empty. Example:
   * with LAYER-REFs to layers A and B that both define the name, A's DIAG-COMM is returned.
   */
  private DIAGCOMM getDiagCommByShortname( String shortname,
      IF_InheritanceResolver[] resolvers )
  {
    for ( int i = 0; i < resolvers.length; i++ )
    {
      if ( resolvers[i] == null )
        // avoid invalid NullPointerExceptions
        continue;

      DIAGCOMM dc = resolvers[i].getDiagComm( shortname );
      if ( dc != null )
        return dc;
    }
    return null;
  }

} //ASAM_028
