/*
 * Checks each ADDRDEF-FILTER in the document and reports when FILTER-START is numerically greater
 * than FILTER-END, or when either cannot be parsed as hexadecimal. execute selects all FILTER
 * elements and keeps only ADDRDEFFILTER instances, since only that type is read for FILTER-END. It
 * copies both byte values into reused XmlHexBinary holders to get hex text and compares them as
 * BigIntegers. report turns an error code into a German text for language 1 or English otherwise
 * and writes it to the queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;

import odx201.ADDRDEFFILTER;
import odx201.FILTER;
import odx201.ODX;

import org.apache.xmlbeans.XmlHexBinary;
import org.apache.xmlbeans.XmlObject;

public class ASAM_073 extends AbstractRule {
  
  // error codes
  private final static int ERROR_INVALIDRANGE = 1;
  private final static int ERROR_INVALIDFORMAT = 2;

  public void execute(ODX input, IF_OdxDataStorage dataStorage, IF_MessageQueue messageQueue, int language) {
    
    // get all FILTERs
    FILTER[] filters;
    try{
      // If the selected nodes cannot be cast to a FILTER array, the rule returns without
      // reporting.
      filters = (FILTER[])input.selectPath("$this//FILTER");
    } catch (ClassCastException cce) {
      return;
    } 
     
    XmlHexBinary startAddr = XmlHexBinary.Factory.newInstance();
    XmlHexBinary endAddr = XmlHexBinary.Factory.newInstance();
    
    for (int i=0; i<filters.length; i++)
    {  
      // Other FILTER kinds are skipped without any check.
      if (filters[i] instanceof ADDRDEFFILTER) 
      {
	try 
  	{
	// set start address in startAddr
        startAddr.setByteArrayValue(filters[i].getFILTERSTART());
	// set end address in endAddr
    	endAddr.setByteArrayValue(((ADDRDEFFILTER)filters[i]).getFILTEREND());
	
    	  BigInteger start = new BigInteger(startAddr.getStringValue(), 16);
    	  BigInteger end = new BigInteger(endAddr.getStringValue(), 16);
    
    	  // BigInteger.compareTo returns only -1, 0 or 1, so testing for 1 reports exactly when
    	  // start exceeds end: start "0200" (512) against end "01FF" (511) gives 1.
    	  if (1 == start.compareTo(end))
    	    report (ERROR_INVALIDRANGE, language, filters[i], messageQueue);
    	      
        } catch(IllegalArgumentException nfe){
    	  // An unparsable value gives the format error for this filter, and the loop moves on.
    	  report (ERROR_INVALIDFORMAT, language, filters[i], messageQueue);
	}     
      }
    }
  }

  public String getShortDescription(int language) {
    switch(language) {
          case 1:
            return "FILTER-START in ADDRDEF-FILTER muß kleiner oder gleich FILTER-END sein.";
          default:
            return "FILTER-START in ADDRDEF-FILTER must be less or equal to FILTER-END.";
        }
      }
  
  public String getDescription(int language) {
    switch(language) {
      case 1:
        return "FILTER-START in ADDRDEF-FILTER muß kleiner oder gleich FILTER-END sein.";
      default:
        return "FILTER-START in ADDRDEF-FILTER must be less or equal to FILTER-END.";
    }
  }
  
  public boolean init(File ruleDir) {
    return true;
  }
  
  public int getPrio(){
    return 8;
  }
  
  public boolean getRTRelevance() {
    return false;
  }

  public int getLevel() {
    return 2;
  }
  
  public String getRuleVersion() {
    String cvsVer = "$Revision: 916 $";
    // Yields "916", the text between the first and last space.
    return cvsVer.substring(cvsVer.indexOf(' ')+1,cvsVer.lastIndexOf(' '));
  }
  
  private void report(int errorCode, int language, XmlObject obj, IF_MessageQueue messageQueue) {
    String text = null;
    
    switch(errorCode){
      case ERROR_INVALIDRANGE:
	switch(language) {
          case 1:
            text = "Der Wert von FILTER-START ist größer als der Wert von FILTER-END.";
	    break;
	  default:
	    text = "The value of FILTER-START is greater than the value of FILTER-END.";
	}
      break;
      case ERROR_INVALIDFORMAT:
	switch(language) {
	  case 1:
	    text = "Die Werte von FILTER-START und FILTER-END sind hexadezimal anzugeben.";
	    break;
	  default:
	    text = "The values of FILTER-START and FILTER-END must be given in hexadecimal format.";
	}
	break;
    }
    
    // The id is "A073-" plus the error code, e.g. "A073-2" for a format error, and the filter
    // element is attached.
    messageQueue.writeMessage(this.getClass().getName(),
      "A073-" + errorCode,
      text,
      getLevel(),
      getRTRelevance(),
      obj);
  }
}
