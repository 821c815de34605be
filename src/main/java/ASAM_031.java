/*
 * Checks that each ID-REF link inside a diagnostic layer points into a layer visible from it.
 * execute takes every layer from the data storage together with the layers the storage reports as
 * involved for it. It then resolves the element holding each ID-REF attribute and finds the layer
 * containing the target. A target outside the involved layers is reported, except that a link from
 * one ECU-VARIANT into another passes when both share the same BASE-VARIANT. report writes a
 * German or English message with id "A031-1", attached to the link element.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.BASEVARIANT;
import odx201.DIAGLAYER;
import odx201.ECUVARIANT;
import odx201.ODX;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_031 extends AbstractRule
{

  private static final int ERROR_TARGETNOTFOUND = 1;

  /**
   * Main check method.
   */
  public void execute( ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,
      int lang )
  {
    // get all layers
    DIAGLAYER[] diagLayers = storage.getDiagLayers( odx );
    for ( int n = 0; n < diagLayers.length; n++ )
    {
      DIAGLAYER layer = diagLayers[n];

      // layers visible from this layer
      DIAGLAYER[] involvedLayers = storage.getDiagLayersInvolved( layer );

      // get all id-refs (i.e. the new flat ODX linkage)
      XmlObject[] idrefs = layer.selectPath( "$this//@ID-REF" );

      for ( int i = 0; i < idrefs.length; i++ )
      {
        // if we have an ID-REF, it is contained in some XML tag in the ODX, get this tag
        XmlCursor cursor = idrefs[i].newCursor();
        // The path query yields the attribute, so the cursor moves to its owning element. That
        // element is what the storage resolves and what a message is attached to. The cursor is
        // disposed right after use.
        cursor.toParent();
        XmlObject linkobj = cursor.getObject();
        cursor.dispose();

        // get the link target
        XmlObject target = storage.getElementByID( linkobj );
        // Unresolvable links, and targets that lie in no layer, are skipped without a message.
        if ( target != null )
        {
          // get the layer containg the link target
          // (we don't know so far, if this one is in the scope!)
          DIAGLAYER layerOfTarget = storage.getContainingLayer( target );

          // targets outside of any layer are not checked
          if ( layerOfTarget != null )
          {
            // the special case: link from one ECU variant into another one
            if ( layer instanceof ECUVARIANT && layerOfTarget instanceof ECUVARIANT
                && layer != layerOfTarget )
            {
              // The BASE-VARIANT used for each side is the first one in that layer's involved
              // list, and identity comparison decides whether the two are the same.
              DIAGLAYER[] involvedTargetLayers = storage.getDiagLayersInvolved( layerOfTarget );
              BASEVARIANT bv1 = null;
              BASEVARIANT bv2 = null;
              for ( int j = 0; j < involvedLayers.length; j++ )
                if ( involvedLayers[j] instanceof BASEVARIANT )
                {
                  bv1 = (BASEVARIANT)involvedLayers[j];
                  break;
                }
              for ( int j = 0; j < involvedTargetLayers.length; j++ )
                if ( involvedTargetLayers[j] instanceof BASEVARIANT )
                {
                  bv2 = (BASEVARIANT)involvedTargetLayers[j];
                  break;
                }
              // Example: ECU variants E1 and E2 that both list base variant BV pass. If either
              // list has no BASE-VARIANT, the link is reported. The continue moves on to the next
              // ID-REF.
              if ( bv1 != null && bv2 != null && bv1 == bv2 )
                // ECUVARIANTs with same base variant (this rule's relaxation)
                continue;
              else
                //ECUVARIANTs with different base variants (violation)
                report( ERROR_TARGETNOTFOUND, lang, linkobj, mq );
            }
            else
            {
              // simple check if the link target is out of scope
              boolean inScope = false;
              // Handles every other pairing, including links within one ECU variant. The target's
              // layer must be one of the source layer's involved layers, compared by identity.
              for ( int j = 0; j < involvedLayers.length; j++ )
                if ( involvedLayers[j] == layerOfTarget )
                {
                  inScope = true;
                  break;
                }

              if ( !inScope )
                report( ERROR_TARGETNOTFOUND, lang, linkobj, mq );
            }
          }
        }

      } //for

    } // for

  } // execute


  /**
   * Get a short description of the rule for the given language id.
   */
  public String getShortDescription( int lang )
  {
    switch ( lang )
    {
      case 1: // German
        return "ODXLINK darf nur auf sichtbare Elemente zeigen.";
      default:
        return "ODXLINK must only point to visible elements.";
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
        return "ODXLINK darf nur auf Elemente zeigen, die im aktuellen Layer "
            + "durch Vererbung oder Import sichtbar sind.";
      default:
        return "ODXLINK must only point to elements that are visible from the "
            + "current layer through inheritance or import.";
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
    return 2;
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
   * Called with the link element, so the message points at the offending link rather than at its
   * target.
   */
  private void report( int code, int lang, XmlObject obj, IF_MessageQueue mq )
  {
    String message = null;

    switch ( code )
    {
      case ERROR_TARGETNOTFOUND:
        switch ( lang )
        {
          case 1: // German
            message = "Das Ziel des ODXLINK liegt nicht innerhalb eines "
                + "DIAG-LAYER, der durch Vererbung oder Import sichtbar ist.";
            break;
          default:
            message = "The target of a ODXLINK is not contained in a "
                + "DIAG-LAYER, that is visible through inheritance or import.";
            break;
        }
        break;
    }
    mq.writeMessage( getClass().getName(), "A031-" + code, message,
        getLevel(), getRTRelevance(), obj );
  } //report

} //ASAM_031
