/*
 * Reports PHYS-MEM elements whose PHYS-SEGMENTs have overlapping address ranges, and PHYS-SEGMENTs
 * of unknown subtype. For each PHYS-MEM, execute turns every segment into a start and end address
 * pair and keeps the pairs in a list ordered by start address through insertSorted. It then
 * compares each pair with the one after it. Overlaps are reported on the PHYS-MEM, once per
 * overlapping neighbour pair, while an unknown segment type is reported on the segment itself.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;

import odx201.ADDRDEFPHYSSEGMENT;
import odx201.ODX;
import odx201.PHYSMEM;
import odx201.PHYSSEGMENT;
import odx201.SIZEDEFPHYSSEGMENT;

import org.apache.xmlbeans.XmlObject;

/**
 * This rule checks if the ranges of PHYS-SEGMENTs within the same PHYS-MEM
 * do not overlap.
 */
public class ASAM_083 extends AbstractRule {
  /**
   * Error codes form the suffix of the message ID, such as A083-1.
   */
  private static final int ERROR_OVERLAPPINGRANGE = 1;
  private static final int ERROR_INVALIDTYPE = 2;
  
  /**
   * Indexes into the two-element BigInteger array that holds one range.
   */
  private static final int RANGE_STARTADDR = 0;
  private static final int RANGE_ENDADDR = 1;
  
  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    // get all PHYS-MEMs
    XmlObject[] memories = odx.selectPath("$this//PHYS-MEM");
    
    // iterate over all PHYS-MEMs
    for (int i=0; i<memories.length; i++) {
      PHYSMEM physmem = (PHYSMEM)memories[i];
      
      // get all PHYS-SEGMENTs for this PHYS-MEM
      PHYSSEGMENT[] segs = physmem.getPHYSSEGMENTS().getPHYSSEGMENTArray();
      
      // this container holds all ranges in sorted order
      ArrayList ranges = new ArrayList();
      
      // iterate over all PHYS-SEGMENTs
      for (int j=0; j<segs.length; j++) {
        // Addresses are converted with signum 1, which reads the bytes as an unsigned big-endian
        // magnitude, so a leading byte with the high bit set still gives a positive address.
        PHYSSEGMENT seg = segs[j];
        // create new range array
        BigInteger[] range = new BigInteger[2];
        // set start address
        range[RANGE_STARTADDR] = new BigInteger(1, seg.getSTARTADDRESS());
        // End addresses come from ENDADDRESS for ADDRDEF segments or from start plus SIZE for
        // SIZEDEF ones; start 0x100 with SIZE 0x20 gives end 0x11F.
        if (seg instanceof ADDRDEFPHYSSEGMENT) {
          // for ADDRDEF-PHYS-SEGMENT, endaddress can be read
          range[RANGE_ENDADDR] = new BigInteger(1, ((ADDRDEFPHYSSEGMENT)seg).getENDADDRESS());
        } else if (seg instanceof SIZEDEFPHYSSEGMENT) {
          // for SIZEDEF-PHYS-SEGMENT, endaddress must be calculated
          range[RANGE_ENDADDR] = range[RANGE_STARTADDR].add(BigInteger.valueOf(((SIZEDEFPHYSSEGMENT)seg).getSIZE()-1));
        } else {
          // illegal PHYS-SEGMENT type
          report(ERROR_INVALIDTYPE, lang, seg, mq);
          // A segment of unknown type is never added, so it takes no part in the overlap check.
          continue;
        }
        // sorted insertion
        insertSorted(ranges, range);
      }
      
      // now check for overlapping ranges, now everything is sorted
      for (int j=0; j<ranges.size()-1; j++) {
        BigInteger[] range1 = (BigInteger[])ranges.get(j);
        // Only neighbours in start order are compared, and an end equal to the next start counts
        // as overlap: 0x100–0x120 followed by 0x120–0x140 is reported. With zero or one segment
        // the loop does not run.
        BigInteger[] range2 = (BigInteger[])ranges.get(j+1);
        
        // check if end address of range1 is greater than or equal to
        // start address of range2
        if (range1[RANGE_ENDADDR].compareTo(range2[RANGE_STARTADDR]) >= 0)
          report(ERROR_OVERLAPPINGRANGE, lang, physmem, mq);
      }
    }
  }
  
  public String getShortDescription(int lang) {
    switch (lang) {
      case 1: { return "Die Bereiche von PHYS-SEGMENTs im gleichen PHYS-MEM d\u00fcrfen sich nicht \u00fcberlappen."; }
      default: { return "Ranges of PHYS-SEGMENTs within the same PHYS-MEM may not overlap."; }
    }
  }
  
  public String getDescription(int lang) {
    switch (lang) {
      case 1: { return "Die Bereiche von PHYS-SEGMENTs im gleichen PHYS-MEM d\u00fcrfen sich nicht \u00fcberlappen."; }
      default: { return "Ranges of PHYS-SEGMENTs within the same PHYS-MEM may not overlap."; }
    }
  }
  
  public boolean init(File ruleDirectory) {
    // do nothing
    return true;
  }
  
  public int getPrio() {
    return 8;
  }
  
  public boolean getRTRelevance() {
    return false;
  }
  
  public int getLevel() {
    return 2;
  }
  
  public String getRuleVersion() {
    // Yields 931 from the revision text between its first and last space.
    String cvsVer = "$Revision: 931 $";
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }
  
  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
    String message = null;
    
    switch (code) {
      case ERROR_OVERLAPPINGRANGE: {
        switch (lang) {
          case 1 : { message = "Die Range eines PHYS-SEGMENT \u00fcberlappt mit der eines anderen im gleichen PHYS-MEM."; break; }
          default: { message = "The range of a PHYS-SEGMENT overlaps with another in the same PHYS-MEM."; break; }
        }
        break;
      }
      case ERROR_INVALIDTYPE: {
        switch (lang) {
          case 1: { message = "Der Typ von PHYS-SEGMENT ist unbekannt. Das muss entweder SIZEDEF-PHYS-SEGMENT oder ADDRDEF-PHYS-SEGMENT sein."; break; }
          default: { message = "The type of PHYS-SEGMENT is unknown. It must be either SIZEDEF-PHYS-SEGMENT or ADDRDEF-PHYS-SEGMENT."; break; }
        }
        break;
      }
    }
    
    mq.writeMessage(getClass().getName(),
                    "A083-" + code,
                    message,
                    getLevel(),
                    getRTRelevance(),
                    obj);
  }
  
  /**
   * Inserts by linear scan before the first range whose start is not smaller, keeping the list
   * ascending; with starts 5 and 10 present, a new start of 10 goes between them, ahead of the
   * existing 10.
   */
  private void insertSorted(ArrayList list, BigInteger[] range) {
    // find a position inside the given list
    int position = 0;
    while ((list.size() > position) && (((BigInteger[])list.get(position))[RANGE_STARTADDR].compareTo(range[RANGE_STARTADDR]) < 0)) {
      position++;
    }
    
    // finally, add the new range
    list.add(position, range);
  }
}
