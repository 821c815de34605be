/*
 * Reports each DIAG-CODED-TYPE inside the DIAG-DATA-DICTIONARY-SPEC of a MULTIPLE-ECU-JOB-SPEC
 * that carries the IS-HIGHLOW-BYTE-ORDER attribute. execute returns at once when either container
 * is absent. Otherwise it queries the dictionary for coded types and passes each offender to
 * report, which writes a German or English message with id "A030-1".
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGCODEDTYPE;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class ASAM_030 extends AbstractRule
{

  private static final int ERROR_ATTRIBUTESET = 1;

  /**
   * Main check method.
   */
  public void execute( ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
      int lang )
  {
    // Both containers must exist before the dictionary is read; documents of other kinds are left
    // alone.
    if ( !odx.isSetMULTIPLEECUJOBSPEC()
        || !odx.getMULTIPLEECUJOBSPEC().isSetDIAGDATADICTIONARYSPEC() )
      return;

    DIAGCODEDTYPE dct = null;

    // The query is scoped to the dictionary, so coded types elsewhere in the document are not
    // checked.
    XmlObject[] dcts = odx.getMULTIPLEECUJOBSPEC().getDIAGDATADICTIONARYSPEC().selectPath(
        "$this//DIAG-CODED-TYPE" );

    for ( int i = 0; i < dcts.length; i++ )
    {
      dct = (DIAGCODEDTYPE)dcts[i];

      // Only presence matters: the attribute is reported whether it is set to true or false.
      if ( dct.isSetISHIGHLOWBYTEORDER() )
        report( ERROR_ATTRIBUTESET, lang, dct, mq );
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
        return "DOP-BASE Elemente, die in einer MULTIPLE-ECU-JOB-SPEC "
            + "definiert sind, d\u00fcrfen nicht das IS-HIGHLOW-BYTE-"
            + "ORDER Attribut setzen.";
      default:
        return "DOP-BASE elements defined in a MULTIPLE-ECU-JOB-SPEC must not "
            + "set the IS-HIGHLOW-BYTE-ORDER attribute.";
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
        return "In einer MULTIPLE-ECU-JOB-SPEC darf das Attribut "
            + "IS-HIGHLOW-BYTE-ORDER f\u00fcr DOP-BASE Elemente "
            + "(=DATA-OBJECT-PROPs, alle COMPLEX-DOPs, DTC-DOPs) "
            + "nicht verwendet werden.";
      default:
        return "Within a MULTIPLE-ECU-JOB-SPEC the attribute IS-HIGHLOW-BYTE-ORDER "
            + "must remain unset for all DOP-BASE elements "
            + "(=DATA-OBJECT-PROPs, all COMPLEX-DOPs, DTC-DOPs).";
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
    // Returns 1, unlike the level 2 used by the neighbouring rules; report passes this value with
    // every message.
    return 1;
  }


  /**
   * The message is attached to the coded type that sets the attribute, and language 1 selects the
   * German text.
   */
  private void report( int code, int lang, XmlObject obj, IF_MessageQueue mq )
  {
    String message = null;

    switch ( code )
    {
      case ERROR_ATTRIBUTESET:
        switch ( lang )
        {
          case 1: // German
            message = "DOP in MULTIPLE-ECU-JOB-SPEC setzt das "
                + "IS-HIGHLOW-BYTE-ORDER Attribut.";
            break;
          default:
            message = "DOP in MULTIPLE-ECU-JOB-SPEC sets the "
                + "IS-HIGHLOW-BYTE-ORDER attribute.";
            break;
        }
        break;
    } // switch
    mq.writeMessage( getClass().getName(), "A030-" + code, message,
        getLevel(), getRTRelevance(), obj );
  } //report

} //ASAM_030
