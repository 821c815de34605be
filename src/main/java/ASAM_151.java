/*
 * Reports DATA-OBJECT-PROPs whose COMPU-INTERNAL-TO-PHYS scales overlap in value range. A DOP is
 * examined only if its compu method category is not one of the skipped ones, its coded base type
 * is an integer or float type, and it has more than one COMPU-SCALE. execute turns every scale
 * into a four-slot array of lower limit, upper limit and their interval types, then sorts the
 * arrays with this class acting as the Comparator. It tests each neighbouring pair with
 * isOverlapping. Every overlapping pair produces its own message on the DOP, so one DOP can be
 * reported several times.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import odx201.COMPUSCALE;
import odx201.COMPUSCALES;
import odx201.DATAOBJECTPROP;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * This class implements the logic for the ASAM rule 151
 */
public class ASAM_151 extends AbstractRule implements Comparator {
  private static final int ERROR_OVERLAP = 1;
  
  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    XmlObject[] dops = odx.selectPath("$this//DATA-OBJECT-PROP");
    for (int i = 0; i < dops.length; i++) {
      DATAOBJECTPROP dop = (DATAOBJECTPROP)dops[i];
      String category = dop.getCOMPUMETHOD().getCATEGORY().toString();
      COMPUSCALES compuScales = null;
      String codedType = null;
      // compu scales with the following compu-methods are not checked.
      if ("IDENTICAL".equals(category) || "LINEAR".equals(category) || "COMPUCODE".equals(category) || "RAT-FUNC".equals(category) || "TEXTTABLE".equals(category)) continue;

      // DOPs without an internal-to-physical conversion have no scales to compare.
      if (dop.getCOMPUMETHOD().isSetCOMPUINTERNALTOPHYS()) {

        compuScales = dop.getCOMPUMETHOD().getCOMPUINTERNALTOPHYS().getCOMPUSCALES();
        codedType = dop.getDIAGCODEDTYPE().getBASEDATATYPE().toString();

        // A single scale cannot overlap anything, so at least two are required.
        if (compuScales.getCOMPUSCALEArray().length > 1) {
          // only integer or  float compu scales are checked
          if (codedType.startsWith("A_UINT") || codedType.startsWith("A_INT") || codedType.startsWith("A_FLOAT")) {
            // put compu scales in ascending order
            COMPUSCALE[] compuScaleArray = compuScales.getCOMPUSCALEArray();
            ArrayList compuScaleList = new ArrayList();
            for (int j = 0; j < compuScaleArray.length; j++) {
              COMPUSCALE compuScale = compuScaleArray[j];
              // Object[] = {  LowerLimit, UpperLimit, LowerIntervalType, UpperIntervalType }
              Object[] item = new Object[4];
              try {
                if (compuScale.getLOWERLIMIT() != null) {
                  // An INFINITE lower bound becomes -Double.MAX_VALUE marked CLOSED, so it sorts
                  // before every finite limit.
                  if ( (compuScale.getLOWERLIMIT().getINTERVALTYPE() != null) && 
                       ("INFINITE".equals(compuScale.getLOWERLIMIT().getINTERVALTYPE().toString()))) {
                    item[0] = new Double(-Double.MAX_VALUE);
                    item[2] = "CLOSED";
                  } else {
                    // new Double parses the limit text; a non-numeric value throws
                    // NumberFormatException, and the empty catch below drops that whole scale from
                    // the comparison.
                    item[0] = new Double(compuScale.getLOWERLIMIT().getStringValue());
                    // Without an explicit interval type the bound counts as CLOSED, which is the
                    // case isOverlapping treats as touching.
                    if (compuScale.getLOWERLIMIT().isSetINTERVALTYPE()) {
                      item[2] = compuScale.getLOWERLIMIT().getINTERVALTYPE().toString();
                    } else {
                      item[2] = "CLOSED";
                    }
                  }
                } else {
                  // A missing lower limit leaves the scale unbounded below, like an INFINITE one.
                  item[0] = new Double(-Double.MAX_VALUE);
                  item[2] = "CLOSED";
                }
                
                // A missing upper limit turns the scale into the single point at its lower limit,
                // e.g. lower 5 gives the closed interval 5..5.
                if (compuScale.getUPPERLIMIT() == null) {
                  item[1] = item[0];
                  item[3] = "CLOSED";
                } else {
                  if ( (compuScale.getUPPERLIMIT().getINTERVALTYPE() != null) && 
                       ("INFINITE".equals(compuScale.getUPPERLIMIT().getINTERVALTYPE().toString()))) {
                    // An INFINITE upper bound becomes Double.MAX_VALUE, so any later scale
                    // starting at a finite value is seen as overlapping it.
                    item[1] = new Double(Double.MAX_VALUE);
                    item[3] = "CLOSED";
                  } else {
                    item[1] = new Double(compuScale.getUPPERLIMIT().getStringValue());
                    if (compuScale.getUPPERLIMIT().isSetINTERVALTYPE()) {
                      item[3] = compuScale.getUPPERLIMIT().getINTERVALTYPE().toString();
                    } else {
                      item[3] = "CLOSED";
                    }
                  }
                }
                  
                // Situation should not appear
                if ( ((Double)item[0]).doubleValue() > ((Double)item[1]).doubleValue() ) {
                  // Swaps the two limits so that item[0] is not greater than item[1] for sorting
                  // and comparison.
                  Double tmp = (Double)item[0];
                  item[0] = item[1];
                  item[1] = tmp;
                }
                
                compuScaleList.add(item);                 
              } catch (NumberFormatException nfe) {
              }
            }
            // Sorting by lower limit means only neighbours need comparing: each scale's upper
            // limit is checked against the next scale's lower limit.
            Collections.sort(compuScaleList, this);
            
            Object[] lastItem = null;
            Iterator it = compuScaleList.iterator();
            while (it.hasNext()) {
              Object[] item = (Object[])it.next();
              // For the first item lastItem is still null, so isOverlapping returns false and
              // nothing is reported.
              if (isOverlapping(lastItem, item)) report(ERROR_OVERLAP, lang, dop, mq);
              lastItem = item;
            }
          }
        }
      }
    }
  }

  public boolean init(File ruleDirectory) {
    return true;
  }
  
  /**
   * Raise an error
   * @param code RULE-ID
   * @param lang translation ID
   * @param obj XmlObject with problems 
   * @param mq error reference
   */
  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
    String message = null;
    switch (code) {
      case ERROR_OVERLAP:
        switch (lang) {
          case 1:
            message = "Ein Wertebereich überlappt mit Wertebereichen benachbarter COMPU-SCALEs im DOP '" +
                      ((DATAOBJECTPROP)obj).getSHORTNAME() + "'.";
            break;
          default:
            message = "The value range of a COMPU-SCALE overlap with another COMPU-SCALE definition within the DOP '" +
                      ((DATAOBJECTPROP)obj).getSHORTNAME() + "'.";
            break;
        }
        break;
      default:
        break;
    }
    // The message id is "A151-" plus the code, i.e. "A151-1"; the DOP short name in the text
    // locates the offending scales.
    mq.writeMessage(this.getClass().getName(), "A151-" + code, message, this.getLevel(), this.getRTRelevance(),obj);
  }

  public String getShortDescription(int lang) {
    switch (lang) {
      case 1:
        return "Die COMPU-SCALEs einer Umrechnungsmethode dürfen sich nicht überlappen.";
      default:
        return "Each range of COMPU-SCALE must not overlap any other range.";
    }
  }

  public String getDescription(int lang) {
    switch (lang) {
      case 1:
        return "";
      default:
        return "";
    }
  }

  public int getLevel() {
    return 2;
  }

  public int getPrio() {
    return 8;
  }

  public boolean getRTRelevance() {
    return true;
  }

  public String getRuleVersion() {
    String cvsVer = "$Revision: 918 $";
    // Takes the text between the first and last space, so "$Revision: 918 $" yields "918".
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }

  /**
   * For two scales in sorted order, this is true when the first's upper limit exceeds the second's
   * lower limit, or when they are equal and both bounds are CLOSED. E.g. 0..10 and 10..20, both
   * closed, overlap at 10; marking either bound at 10 OPEN removes the overlap; 0..15 and 10..20
   * overlap because 15 > 10.
   */
  private boolean isOverlapping(Object[] item1, Object[] item2) {
    if (item1 == null || item2 == null) return (false);
    
    Double upperLimit1 = (Double)item1[1];
    String upperIntervalType1 = (String)item1[3];
    Double lowerLimit2 = (Double)item2[0];
    String lowerIntervalType2 = (String)item2[2];
    if (upperLimit1.doubleValue() > lowerLimit2.doubleValue()) return(true);
    if (upperLimit1.doubleValue() == lowerLimit2.doubleValue() && upperIntervalType1.equals("CLOSED") && lowerIntervalType2.equals("CLOSED")) return(true); 
    return (false);
  }
  
  /**
   * Orders the limit arrays by lower limit using Double.compareTo; upper limits play no part, so
   * scales sharing a lower limit keep their list order because Collections.sort is stable.
   */
  public int compare(Object o1, Object o2) {
    Double lowerLimit1 = (Double)((Object[])o1)[0];
    Double lowerLimit2 = (Double)((Object[])o2)[0];
    return lowerLimit1.compareTo(lowerLimit2);
  }

}
