/*
 * Reports each SEGMENT whose address range is not fully covered by the FILTER ranges of its own
 * DATABLOCK. Only DATABLOCKs that have both filters and segments are examined. execute first
 * builds the inclusive filter ranges, then writes each segment's inclusive range into the sRange
 * field and trims it against every filter. When a non-empty part remains, report writes a message
 * on that segment quoting the remaining range. report reads that range from sRange, so it relies
 * on execute having just filled it.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;

import odx201.ADDRDEFFILTER;
import odx201.DATABLOCK;
import odx201.FILTER;
import odx201.ODX;
import odx201.SEGMENT;
import odx201.SIZEDEFFILTER;

import org.apache.xmlbeans.XmlHexBinary;
import org.apache.xmlbeans.XmlObject;

public class ASAM_078 extends AbstractRule {

  /**
   * Written as message id "A078-1".
   */
  private static final int ERROR_NOTINFILTER = 1;
  /**
   * Indexes into the two-element start/end arrays used for both filter and segment ranges.
   */
  private static final int RANGE_START = 0;
  private static final int RANGE_END = 1;

  /**
   * The current segment's range, trimmed in place by execute and read by report when it builds the
   * message text.
   */
  private BigInteger[] sRange = new BigInteger[2];

  public void execute(ODX odx, IF_OdxDataStorage odxDataStorage, IF_MessageQueue messageQueue, int language) {
    int				    i;
    int				    j;
    DATABLOCK[]		    datab;
    SEGMENT[]          segments;
    FILTER[]           filters;
    XmlHexBinary        xmlHMemAddr = XmlHexBinary.Factory.newInstance();
    BigInteger[][]     fRanges;

    try {
        // If the cast fails because the selected nodes are not DATABLOCK objects, the rule writes
        // nothing.
        datab = (DATABLOCK[])odx.selectPath("$this//DATABLOCK");
    }
    catch (ClassCastException cc) {
        return;
    }

    for (i = 0; i < datab.length; i++) {
      // A DATABLOCK that lacks either filters or segments is skipped.
      if (datab[i].isSetFILTERS() && datab[i].isSetSEGMENTS()) {
          filters = datab[i].getFILTERS().getFILTERArray();
          // One row per filter, holding its inclusive start and end.
          fRanges = new BigInteger[filters.length][2];

          for (j = 0; j < filters.length; j++) {
              // One hex holder serves both start and end; each value is parsed before the holder
              // is overwritten.
              xmlHMemAddr.setByteArrayValue(filters[j].getFILTERSTART());
              fRanges[j][RANGE_START] = new BigInteger(xmlHMemAddr.getStringValue(), 16);
              if (filters[j] instanceof ADDRDEFFILTER) {
                  xmlHMemAddr.setByteArrayValue(((ADDRDEFFILTER)filters[j]).getFILTEREND());
                  fRanges[j][RANGE_END] = new BigInteger(xmlHMemAddr.getStringValue(), 16);
              }
              else {
                  // Any filter that is not address-defined is read as size-defined: FILTER-SIZE
                  // 0x100 from start 0x8000 gives end 0x80FF.
                  fRanges[j][RANGE_END] = fRanges[j][RANGE_START].add(BigInteger.valueOf(((SIZEDEFFILTER)filters[j]).getFILTERSIZE()-1));
              }
          }

          segments = datab[i].getSEGMENTS().getSEGMENTArray();
          for (j = 0; j < segments.length; j++) {

              xmlHMemAddr.setByteArrayValue(segments[j].getSOURCESTARTADDRESS());
              sRange[RANGE_START] = new BigInteger(xmlHMemAddr.getStringValue(), 16);

              if (segments[j].isSetSOURCEENDADDRESS()) {
                // The end address bytes are copied into the holder to obtain their hex text.
                xmlHMemAddr.setByteArrayValue(segments[j].getSOURCEENDADDRESS().getByteArrayValue());
                sRange[RANGE_END] = new BigInteger(xmlHMemAddr.getStringValue(), 16);
              }
              else {
                  // Here the uncompressed size sets the end: start 0x100 with size 0x200 gives end
                  // 0x2FF.
                  sRange[RANGE_END] = sRange[RANGE_START].add(BigInteger.valueOf(segments[j].getUNCOMPRESSEDSIZE().getLongValue()-1));
              }

              // cut the parts covered by the filter ranges off the segment range; a pass that cut
              // something is followed by another, as the new start or end may lie in a filter
              // already passed
              boolean cut = false;
              for (int k = 0; k < fRanges.length; k++) {
                  // A start that lies inside a filter moves just past it: segment [0x100,0x2FF]
                  // with filter [0x000,0x1FF] becomes [0x200,0x2FF].
                  if ((sRange[RANGE_START].compareTo(fRanges[k][RANGE_START]) >= 0) &&
                      (sRange[RANGE_START].compareTo(fRanges[k][RANGE_END]) <= 0)) {
                      sRange[RANGE_START] = fRanges[k][RANGE_END].add(BigInteger.ONE);
                      cut = true;
                  }

                  // An end that lies inside a filter moves just before it: with filter
                  // [0x200,0x2FF] the range [0x200,0x2FF] becomes [0x200,0x1FF]. Start is now
                  // above end, so the range counts as empty and no message is written.
                  if ((sRange[RANGE_END].compareTo(fRanges[k][RANGE_END]) <= 0) &&
                      (sRange[RANGE_END].compareTo(fRanges[k][RANGE_START]) >= 0)) {
                      sRange[RANGE_END] = fRanges[k][RANGE_START].subtract(BigInteger.ONE);
                      cut = true;
                  }

                  if (cut && (k == fRanges.length - 1)) {
                      cut = false;
                      k = -1;
                  }
              }

              // a non-empty remainder lies outside the filters
              if (sRange[RANGE_START].compareTo(sRange[RANGE_END]) <= 0) {
                  // The message is attached to the segment itself rather than to its DATABLOCK.
                  report(ERROR_NOTINFILTER, language, segments[j], messageQueue);
              }
          }
      }
    }
  }

  public String getShortDescription(int language) {
    // Language 1 gives German, and any other value gives English.
    switch (language) {
      case 1:
        return "SEGMENTs müssen in dem FILTER Bereich ihres DATABLOCKs liegen.";
      default:
        return "SEGMENTs must be in the FILTER range of their DATABLOCK.";
    }
  }

  public String getDescription(int language) {
    switch (language) {
      case 1:
        return "Jedes SEGMENT muß vollständig in einem Bereich liegen, der durch einen oder mehrere FILTER des gleichen DATABLOCK definiert ist.";
      default:
        return "Every SEGMENT must be completely in a range defined by one ore more FILTERs of the same DATABLOCK.";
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

  public int getLevel () {
	 return(2);
  }

  public String getRuleVersion() {
	 // Returns the part between the first and the last space, "916".
	 String cvsVer=("$Revision: 916 $");
	 return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
  }

  private void report(int errID, int language, XmlObject xmlObj, IF_MessageQueue messageQueue) {
    String message = null;

    switch (errID) {
        case ERROR_NOTINFILTER:
            switch (language) {
                case 1:
                    // toString(16) prints lowercase digits without padding, so a remainder from
                    // 0x300 to 0x3FF appears as "0x300-0x3ff".
                    message = "Das SEGMENT liegt nicht (vollständig) innerhalb des FILTER Bereichs seines DATABLOCKs. (ungefilterter Bereich: 0x" +
                    sRange[RANGE_START].toString(16) + "-0x" + sRange[RANGE_END].toString(16) + ")";
                    break;
                default:
                    message = "The SEGMENT is not (completly) inside the FILTER range of its DATABLOCK. (unfiltered range: 0x" +
                    sRange[RANGE_START].toString(16) + "-0x" + sRange[RANGE_END].toString(16) + ")";
                    break;
            }
            break;
    }
    // Level 2 and runtime relevance false are sent with the message.
    messageQueue.writeMessage(this.getClass().getName(), "A078-" + errID, message, this.getLevel(),
    this.getRTRelevance(), xmlObj);
  }


}
