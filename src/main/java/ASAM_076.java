/*
 * Checks that the address ranges of the SEGMENTs inside each DATABLOCK of an ODX document do not
 * overlap. execute selects the DATABLOCKs and turns each segment's start address and end address
 * into an inclusive BigInteger pair. The end address is either given directly or derived from the
 * uncompressed size. insertSorted keeps the pairs ordered by start, so execute only has to compare
 * neighbouring pairs. report turns an error code and a language into a message and writes it to
 * the message queue, and the remaining methods return fixed rule data.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

import odx201.DATABLOCK;
import odx201.ODX;
import odx201.SEGMENT;

import org.apache.xmlbeans.XmlHexBinary;
import org.apache.xmlbeans.XmlObject;

public class ASAM_076 extends AbstractRule {

  /**
   * Error codes are appended to the message id, so code 1 is written as "A076-1".
   */
  private static final int ERROR_OVERLAPPINGRANGE = 1;
  private static final int ERROR_INVALIDFORMAT = 2;
  /**
   * Indexes into the two-element BigInteger array that holds one inclusive range.
   */
  private static final int RANGE_STARTADDR = 0;
  private static final int RANGE_ENDADDR = 1;


  public void execute(ODX odx, IF_OdxDataStorage odxDataStorage, IF_MessageQueue messageQueue, int language) {
    int				  i;
    int				  j;
    DATABLOCK[]		  datab;
    SEGMENT[]  		  segments;
    BigInteger[]      range;
    ArrayList         rangeSortedList;
    XmlHexBinary      xmlHMem = XmlHexBinary.Factory.newInstance();;

    try {
        // If the selected nodes are not DATABLOCK objects, the cast fails and the rule ends
        // without writing any message.
        datab = (DATABLOCK[])odx.selectPath("$this//DATABLOCK");
    }
    catch (ClassCastException cc) {
        return;
    }

    for (i = 0; i < datab.length; i++) {
      if (datab[i].isSetSEGMENTS()) {

          segments = datab[i].getSEGMENTS().getSEGMENTArray();
          rangeSortedList = new ArrayList();

          // One unparsable address stops the whole DATABLOCK: no overlap check runs for it, and a
          // single invalid-format message is written instead.
          try {
            for (j = 0; j < segments.length; j++) {
              range = new BigInteger[2];
              // The start address bytes pass through the reusable hex holder to get their hex
              // text; for example, bytes 12 34 give "1234", which parses in base 16 as 4660.
              xmlHMem.setByteArrayValue(segments[j].getSOURCESTARTADDRESS());
              range[RANGE_STARTADDR] = new BigInteger(xmlHMem.getStringValue(), 16);
              if (segments[j].isSetSOURCEENDADDRESS()) {
                  range[RANGE_ENDADDR] = new BigInteger(segments[j].getSOURCEENDADDRESS().getStringValue(), 16);
              }
              else {
                  // Without an end address the range stops at start plus size minus one, so the
                  // end is inclusive: start 0x1000 with size 0x100 ends at 0x10FF.
                  range[RANGE_ENDADDR] = range[RANGE_STARTADDR].add(BigInteger.valueOf(segments[j].getUNCOMPRESSEDSIZE().getLongValue()-1));
              }
              insertSorted(rangeSortedList, range);
            }
            // The sorted list holds one entry per segment, so comparing neighbours is enough; with
            // zero or one segment nothing is compared.
            for (j = 0; j < segments.length-1; j++) {
              // Touching counts as overlap: an end of 0x10FF followed by a start of 0x10FF is
              // reported, but a start of 0x1100 is not. Each overlapping neighbour pair writes its
              // own message on the same DATABLOCK.
              if (((BigInteger[])rangeSortedList.get(j))[RANGE_ENDADDR].compareTo(((BigInteger[])rangeSortedList.get(j+1))[RANGE_STARTADDR]) >= 0) {
                  report(ERROR_OVERLAPPINGRANGE, language, datab[i], messageQueue);
              }
            }
          }
          catch (IllegalArgumentException iae) {
            report(ERROR_INVALIDFORMAT, language, datab[i], messageQueue);
          }
      }
    }
  }

  public String getShortDescription(int language) {
    // Language 1 selects the German text, and any other value the English one.
    switch (language) {
      case 1:
        return "Die Bereiche von SEGMENTs im gleichen DATABLOCK dürfen sich nicht überlappen.";
      default:
        return "Ranges of SEGMENTs within the same DATABLOCK may not overlap.";
    }
  }

  public String getDescription(int language) {
    switch (language) {
      case 1:
        return "Die Bereiche von SEGMENTs im gleichen DATABLOCK dürfen sich nicht überlappen.";
      default:
        return "Ranges of SEGMENTs within the same DATABLOCK may not overlap.";
    }
  }

  public boolean init(File ruleDirectory) {
    return(true);
  }

  public int getPrio () {
    return(8);
  }

  public boolean getRTRelevance () {
    return(false);
  }

  /**
   * This level is also sent with every message that report writes.
   */
  public int getLevel () {
	 return(2);
  }

  public String getRuleVersion() {
	 // Returns the text between the first and the last space, here "916".
	 String cvsVer=("$Revision: 916 $");
	 return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
  }

  private void report(int errID, int language, XmlObject xmlObj, IF_MessageQueue messageQueue) {
    String message = null;

    // The message is written with this class name, the rule level and runtime relevance false, and
    // it is attached to the given node.
    switch (errID) {
        case ERROR_OVERLAPPINGRANGE:
            switch (language) {
                case 1:
                    message = "Die Range eines SEGMENT überlappt mit der eines anderen im gleichen DATABLOCK.";
                    break;
                default:
                    message = "The range of a SEGMENT overlaps with another in the same DATABLOCK.";
                    break;
            }
            break;

        case ERROR_INVALIDFORMAT:
            switch (language) {
                case 1:
                    message = "Die Werte von SOURCE-START-ADDRESS und SOURCE-END-ADDRESS sind hexadezimal anzugeben.";
                    break;
                default:
                    message = "The values of SOURCE-START-ADDRESS and SOURCE-END-ADDRESS must be given in hexadecimal format.";
                    break;
            }
            break;
    }
    messageQueue.writeMessage(this.getClass().getName(), "A076-" + errID, message, this.getLevel(),
    this.getRTRelevance(), xmlObj);

  }

  // keeps the list ordered by start address
  private void insertSorted(ArrayList list, BigInteger[] range) {

    int i = 0;
        // The scan stops at the first entry whose start is not lower, so a range with an equal
        // start goes before the existing one; inserting start 0x20 into starts 0x10, 0x30 gives
        // 0x10, 0x20, 0x30.
        while ((list.size() > i) && (((BigInteger[])list.get(i))[RANGE_STARTADDR].compareTo(range[RANGE_STARTADDR]) < 0)) {
            i++;
        }
        list.add(i, range);
  }

}
