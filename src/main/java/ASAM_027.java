/*
 * Checks every LOGICAL-LINK in a vehicle-info document so that the protocol it reaches is
 * unambiguous. execute resolves each link's base variant or functional group through the data
 * storage, walks the layers that the storage's inheritance resolver reports for it, and counts the
 * PROTOCOL layers among them. A link that names a PROTOCOL outside those layers, or that names
 * none while more than one is inherited, is passed to report. report builds a German or English
 * text and writes it to the message queue with this rule's level and real-time flag.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.Iterator;

import odx201.DIAGLAYER;
import odx201.HIERARCHYELEMENT;
import odx201.LOGICALLINK;
import odx201.ODX;
import odx201.PROTOCOL;

import org.apache.xmlbeans.XmlObject;

public class ASAM_027 extends AbstractRule
{

  /**
   * Message code for a link without a usable PROTOCOL-REF whose layer inherits more than one
   * protocol; it is sent as "A027-1".
   */
  private static final int ERROR_LINKAMBIGUOUS = 1;

  /**
   * Message code for a PROTOCOL-REF naming a protocol that is not among the layer's parents; it is
   * sent as "A027-2".
   */
  private static final int ERROR_PARENTNOTFOUND = 2;

  /**
   * Main check method.
   */
  public void execute( ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
      int lang )
  {
    // Documents without a VEHICLE-INFO-SPEC are left alone, and the rule returns without messages.
    if ( !odx.isSetVEHICLEINFOSPEC() )
      return;

    LOGICALLINK[] links = null;
    try
    {
      // If the path result cannot be cast, the whole check ends silently and no link is examined.
      links = (LOGICALLINK[])odx.selectPath( "$this//LOGICAL-LINK" );
    }
    catch ( ClassCastException ex )
    {
      // ignore
      return;
    }

    for ( int i = 0; i < links.length; i++ )
    {
      // get base-variant or functional-group
      HIERARCHYELEMENT layer = null;

      try
      {
        // BASE-VARIANT-REF wins over FUNCTIONAL-GROUP-REF when both are set; a link with neither
        // keeps layer null and is skipped.
        if ( links[i].isSetBASEVARIANTREF() )
          layer = (HIERARCHYELEMENT)storage.getElementByID( links[i]
              .getBASEVARIANTREF() );
        else if ( links[i].isSetFUNCTIONALGROUPREF() )
          layer = (HIERARCHYELEMENT)storage.getElementByID( links[i]
              .getFUNCTIONALGROUPREF() );
      }
      catch ( ClassCastException ex )
      {
        // A reference that resolves to something other than a hierarchy element is treated like a
        // missing one, so the link is skipped.
        layer = null;
      }

      // if base-variant or functional-group has been found
      if ( layer != null )
      {
        // A NullPointerException anywhere in this block skips the current link without a message,
        // and the loop moves on to the next link.
        try
        {
          // see if the link references a protocol
          PROTOCOL p = null;
          if ( links[i].isSetPROTOCOLREF() )
          {
            try
            {
              // A PROTOCOL-REF that resolves to a non-protocol element leaves p null, so the link
              // is judged as if it named no protocol.
              p = (PROTOCOL)storage.getElementByID( links[i].getPROTOCOLREF() );
            }
            catch ( ClassCastException ex )
            {
              p = null;
            }
          }

          // go through all parents
          Iterator parentIter = storage.getInheritanceResolver( layer )
              .getInvolvedLayers().iterator();
          boolean protocolRefOK = false;
          int protocolCount = 0;

          while ( parentIter.hasNext() )
          {
            DIAGLAYER parent = (DIAGLAYER)parentIter.next();

            // The count stops early once the referenced protocol is met. With p null no parent can
            // equal it, so all protocols are counted. Example: a base variant inheriting from two
            // protocols, linked without PROTOCOL-REF, gives protocolCount 2 and the ambiguity
            // message.
            if ( parent instanceof PROTOCOL )
            {
              protocolCount++;
              if ( parent == p )
              {
                protocolRefOK = true;
                break;
              }
            }
          }

          if ( !protocolRefOK )
          {
            // A named protocol missing from the parents always gives the not-found message,
            // whatever the count; a link with no reference and at most one inherited protocol
            // passes.
            if ( p != null )
              report( ERROR_PARENTNOTFOUND, lang, links[i], mq );
            else if ( protocolCount > 1 )
              report( ERROR_LINKAMBIGUOUS, lang, links[i], mq );
          }
        }
        catch ( NullPointerException ex )
        {
          continue;
        }
      }
    } // for
  } // execute


  /**
   * Get a short description of the rule for the given language id.
   */
  public String getShortDescription( int lang )
  {
    // Language 1 selects German; every other value falls back to English.
    switch ( lang )
    {
      case 1: // German
        return "Das Protokoll eines LOGICAL-LINKs mu\u00df eindeutig sein.";
      default:
        return "The protocol of a LOGICAL-LINK must be unambiguous.";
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
        return "Ein LOGICAL-LINK, der eine BASE-VARIANT oder FUNCTIONAL-GROUP "
            + "referenziert, die direkt oder indirekt von mehreren PROTOCOLs erbt, mu\u00df "
            + "auch eines dieser PROTOCOLs referenzieren, so da\u00df das Ziel "
            + "eindeutig wird.";
      default:
        return "A LOGICAL-LINK that references a BASE-VARIANT or FUNCTIONAL-GROUP which "
            + "directly or indirectly inherits from several PROTOCOLs must also reference "
            + "one of these PROTOCOLs, so its target becomes unambiguous.";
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
    return 10;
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
    String cvsVer = "$Revision: 952 $";
    // Takes the text between the first and last space of the tag, so "$Revision: 952 $" yields
    // "952".
    return cvsVer.substring( cvsVer.indexOf( ' ' ) + 1, cvsVer
        .lastIndexOf( ' ' ) );
  }


  /**
   * Picks the text by code and language and writes it with the id "A027-" plus the code, attached
   * to the offending link.
   */
  private void report( int code, int lang, XmlObject obj, IF_MessageQueue mq )
  {
    String message = null;

    switch ( code )
    {
      case ERROR_LINKAMBIGUOUS:
        switch ( lang )
        {
          case 1: // German
            message = "Das Ziel des LOGICAL-LINK ist nicht eindeutig. "
                + "(PROTOCOL angeben)";
            break;
          default:
            message = "The target of the LOGICAL-LINK is ambiguous. "
                + "(specify PROTOCOL)";
            break;
        }
        break;
      case ERROR_PARENTNOTFOUND:
        switch ( lang )
        {
          case 1: // German
            message = "Das vom LOGICAL-LINK referenzierte PROTOCOL geh\u00f6rt nicht zur "
                + "Vererbungshierarchie der referenzierten BASE-VARIANT oder FUNCTIONAL-GROUP.";
            break;
          default:
            message = "The PROTOCOL referenced by the LOGICAL-LINK is not a part of "
                + "the inheritance hierarchy of the referenced BASE-VARIANT or FUNCTIONAL-GROUP.";
            break;
        }
        break;
    } // switch
    mq.writeMessage( getClass().getName(), "A027-" + code, message,
        getLevel(), getRTRelevance(), obj );
  } //report

} //ASAM_027
