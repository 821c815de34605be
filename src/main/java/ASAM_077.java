/*
 * Checks that the address ranges of the FILTERs inside each DATABLOCK of an ODX document do not
 * overlap. execute selects the DATABLOCKs and turns each filter's start into an inclusive
 * BigInteger pair. The pair's end is taken from FILTER-END for an address-defined filter, or
 * derived from FILTER-SIZE for a size-defined one. insertSorted keeps the pairs ordered by start,
 * so execute only has to compare neighbours. report writes a German or English message for the
 * given error code to the queue, and the other methods return fixed rule data.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

import odx201.ADDRDEFFILTER;
import odx201.DATABLOCK;
import odx201.FILTER;
import odx201.ODX;
import odx201.SIZEDEFFILTER;

import org.apache.xmlbeans.XmlHexBinary;
import org.apache.xmlbeans.XmlObject;

public class ASAM_077 extends AbstractRule {

  /**
   * Error codes become part of the message id, for example "A077-2" for an invalid format.
   */
  private static final int ERROR_OVERLAPPINGRANGE = 1;
  private static final int ERROR_INVALIDFORMAT = 2;
  /**
   * Indexes into the two-element array that holds one inclusive range.
   */
  private static final int RANGE_STARTADDR = 0;
  private static final int RANGE_ENDADDR = 1;


  public void execute(ODX odx, IF_OdxDataStorage odxDataStorage, IF_MessageQueue messageQueue, int language) {
    int				  i;
    int				  j;
    DATABLOCK[]		  datab;
    FILTER[]  		  filters;
    BigInteger[]      range;
    ArrayList         rangeSortedList;
    // Separate hex holders are used for the start and end bytes, and both are reused for every
    // filter.
    XmlHexBinary      xmlHMemStart = XmlHexBinary.Factory.newInstance();
    XmlHexBinary      xmlHMemEnd = XmlHexBinary.Factory.newInstance();

    try {
        // If the selected nodes are not DATABLOCK objects, the cast fails and the rule ends
        // silently.
        datab = (DATABLOCK[])odx.selectPath("$this//DATABLOCK");
    }
    catch (ClassCastException cc) {
        return;
    }

    for (i = 0; i < datab.length; i++) {
      if (datab[i].isSetFILTERS()) {

          filters = datab[i].getFILTERS().getFILTERArray();
          rangeSortedList = new ArrayList();

          // An unreadable value in any filter skips the overlap check for this DATABLOCK and
          // writes one invalid-format message instead.
          try {
            for (j = 0; j < filters.length; j++) {
              range = new BigInteger[2];
              // The start bytes are read back as hex text and parsed in base 16; for example,
              // bytes 04 00 give "0400", which is 1024.
              xmlHMemStart.setByteArrayValue(filters[j].getFILTERSTART());
              range[RANGE_STARTADDR] = new BigInteger(xmlHMemStart.getStringValue(), 16);
              if (filters[j] instanceof ADDRDEFFILTER) {
                  xmlHMemEnd.setByteArrayValue(((ADDRDEFFILTER)filters[j]).getFILTEREND());
                  range[RANGE_ENDADDR] = new BigInteger(xmlHMemEnd.getStringValue(), 16);
              }
              else if (filters[j] instanceof SIZEDEFFILTER) {
                  // The end is inclusive: a FILTER-SIZE of 0x20 from start 0x400 gives end 0x41F.
                  range[RANGE_ENDADDR] = range[RANGE_STARTADDR].add(BigInteger.valueOf(((SIZEDEFFILTER)filters[j]).getFILTERSIZE()-1));
              }
              insertSorted(rangeSortedList, range);
            }
            // Every filter was inserted, so the list has filters.length entries and neighbouring
            // pairs cover the sorted order; zero or one filter means no comparison.
            for (j = 0; j < filters.length-1; j++) {
              // Equal end and next start already count as an overlap: [0x400,0x41F] followed by
              // [0x41F,0x43F] is reported, while a next start of 0x420 is not. Each overlapping
              // pair writes its own message.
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
    // Language 1 returns German, and any other value English.
    switch (language) {
      case 1:
        return "Die Bereiche von FILTERs im gleichen DATABLOCK dürfen nicht überlappen.";
      default:
        return "Ranges of FILTERs within the same DATABLOCK may not overlap.";
    }
  }

  public String getDescription(int language) {
    switch (language) {
      case 1:
        return "Die Bereiche von FILTERs im gleichen DATABLOCK dürfen nicht überlappen.";
      default:
        return "Ranges of FILTERs within the same DATABLOCK may not overlap.";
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
   * Returned level that report also sends with each message.
   */
  public int getLevel () {
	 return(2);
  }

  public String getRuleVersion() {
	 // Extracts the text between the first and the last space, giving "916".
	 String cvsVer=("$Revision: 916 $");
	 return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
  }

  private void report(int errID, int language, XmlObject xmlObj, IF_MessageQueue messageQueue) {
    String message = null;

    // The error code picks the text, and the language picks German for 1 or English otherwise.
    switch (errID) {
        case ERROR_OVERLAPPINGRANGE:
            switch (language) {
                case 1:
                    message = "Die Range eines FILTER überlappt mit der eines anderen im gleichen DATABLOCK.";
                    break;
                default:
                    message = "The range of a FILTER overlaps with another in the same DATABLOCK.";
                    break;
            }
            break;

        case ERROR_INVALIDFORMAT:
            switch (language) {
                case 1:
                    message = "Die Werte von FILTER-START und FILTER-END sind hexadezimal anzugeben.";
                    break;
                default:
                    message = "The values of FILTER-START and FILTER-END must be given in hexadecimal format.";
                    break;
            }
            break;
    }
    messageQueue.writeMessage(this.getClass().getName(), "A077-" + errID, message, this.getLevel(),
    this.getRTRelevance(), xmlObj);

  }

  // keeps the list ordered by start address
  private void insertSorted(ArrayList list, BigInteger[] range) {

    int i = 0;
        // Stops at the first entry whose start is not lower than the new one, so equal starts put
        // the new range first; adding 0x20 to starts 0x10, 0x30 yields 0x10, 0x20, 0x30.
        while ((list.size() > i) && (((BigInteger[])list.get(i))[RANGE_STARTADDR].compareTo(range[RANGE_STARTADDR]) < 0)) {
            i++;
        }
        list.add(i, range);
  }

}
