/*
 * Reports every LAYER-REF element in the document whose resolved target is neither a BASE-VARIANT
 * nor an ECU-VARIANT. execute collects the references with a path query and resolves each through
 * the data storage. It hands each offending reference to report, which writes a German or English
 * message with id "A029-1" to the queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.BASEVARIANT;
import odx201.ECUVARIANT;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

public class ASAM_029 extends AbstractRule
{

  private static final int ERROR_ILLEGALTARGET = 1;

  /**
   * Main check method.
   */
  public void execute( ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
      int lang )
  {
    ODXLINK[] layerrefs = null;

    try
    {
      // Selects LAYER-REF elements anywhere below the root, not only inside ECU-MEM-CONNECTORs. If
      // the result cannot be cast, the check ends without messages.
      layerrefs = (ODXLINK[])odx.selectPath( "$this//LAYER-REF" );
    }
    catch ( ClassCastException ex )
    {
      // ignore
      return;
    }

    for ( int i = 0; i < layerrefs.length; i++ )
    {
      XmlObject obj = storage.getElementByID( layerrefs[i] );
      // References that resolve to nothing are not reported here; only a resolved target of
      // another type counts. Example: a LAYER-REF pointing to a PROTOCOL is reported, while one
      // pointing to an ECU-VARIANT is not.
      if ( obj != null && !( obj instanceof BASEVARIANT )
          && !( obj instanceof ECUVARIANT ) )
        report( ERROR_ILLEGALTARGET, lang, layerrefs[i], mq );
    }
  }


  /**
   * Get a short description of the rule for the given language id.
   */
  public String getShortDescription( int lang )
  {
    switch ( lang )
    {
      case 1: // German
        return "LAYER-REF darf nur auf BASE- oder ECU-VARIANT zeigen.";
      default:
        return "LAYER-REF must only point to BASE- or ECU-VARIANT.";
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
        return "Nur BASE-VARIANT und ECU-VARIANT sind g\u00fcltige Ziele f\u00fcr "
            + "LAYER-REF in ECU-MEM-CONNECTOR.";
      default:
        return "Only BASE-VARIANT and ECU-VARIANT are valid targets for "
            + "LAYER-REF in ECU-MEM-CONNECTOR.";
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
   * The error level of the rule.
   */
  public int getLevel()
  {
    return 2;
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
   * The message is attached to the LAYER-REF itself, not to its target, and language 1 selects the
   * German text.
   */
  private void report( int code, int lang, XmlObject obj, IF_MessageQueue mq )
  {
    String message = null;

    switch ( code )
    {
      case ERROR_ILLEGALTARGET:
        switch ( lang )
        {
          case 1: // German
            message = "Die LAYER-REF in ECU-MEM-CONNECTOR referenziert einen "
                + "nicht erlaubten Layer Typ (nur BASE-VARIANT und ECU-VARIANT "
                + "sind erlaubt).";
            break;
          default:
            message = "The LAYER-REF in ECU-MEM-CONNECTOR references an illegal "
                + "layer type (only BASE-VARIANT and ECU-VARIANT are allowed).";
            break;
        }
        break;
    } // switch
    mq.writeMessage( getClass().getName(), "A029-" + code, message,
        getLevel(), getRTRelevance(), obj );
  } //report

} //ASAM_029
