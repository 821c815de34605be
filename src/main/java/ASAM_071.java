/*
 * Checks every ADDRDEF-PHYS-SEGMENT found anywhere below the ODX root and reports when its start
 * address is numerically greater than its end address, or when either address cannot be read as
 * hexadecimal. execute selects the segments and turns each address's bytes into hex text through
 * two reused XmlHexBinary holders. It then compares the two texts as BigIntegers and hands each
 * finding to report. report picks a German text for language 1 and English otherwise, then writes
 * it to the message queue with the rule's level and runtime relevance.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;

import odx201.ADDRDEFPHYSSEGMENT;
import odx201.ODX;
import odx201.PHYSSEGMENT;

import org.apache.xmlbeans.XmlHexBinary;
import org.apache.xmlbeans.XmlObject;

public class ASAM_071 extends AbstractRule {
  
  // error codes
  private final static int ERROR_INVALIDRANGE = 1;
  private final static int ERROR_INVALIDFORMAT = 2;

  public void execute(ODX input, IF_OdxDataStorage dataStorage, IF_MessageQueue messageQueue, int language) {

    // get all PHYSSEGMENTs
    PHYSSEGMENT[] physSegs;
    try{
      // If the selection cannot be cast to a PHYSSEGMENT array, the rule ends silently with no
      // message.
      physSegs = (PHYSSEGMENT[])input.selectPath("$this//PHYS-SEGMENT");
    } catch (ClassCastException cce) {
      return;
    } 
     
    // vars to check start- and endaddress
    XmlHexBinary startAddr = XmlHexBinary.Factory.newInstance();
    // Both holders are created once and overwritten for each segment.
    XmlHexBinary endAddr = XmlHexBinary.Factory.newInstance();
     
    for (int i = 0; i < physSegs.length; i++) {

      // operation only possible on ADDRDEF-PHYS-SEGMENTs
      if (physSegs[i] instanceof ADDRDEFPHYSSEGMENT) {
      
	try 
  	{
        // set start address in startAddr
        startAddr.setByteArrayValue(physSegs[i].getSTARTADDRESS());
      
        // set end address in endAddr
        endAddr.setByteArrayValue(((ADDRDEFPHYSSEGMENT)physSegs[i]).getENDADDRESS());
      
        // check start address  <= stop address
          // Radix 16 compares the addresses as plain numbers, whatever their byte length: start
          // bytes 10 00 give "1000" = 4096, end bytes 0F FF give "0FFF" = 4095, compareTo returns
          // 1 and a range error is reported; equal addresses pass.
          if (new BigInteger(startAddr.getStringValue(), 16).compareTo(new BigInteger(endAddr.getStringValue(), 16)) > 0)
            report(ERROR_INVALIDRANGE, language, physSegs[i], messageQueue);
  	} catch(IllegalArgumentException nfe){
  	  // Text that the getter or BigInteger cannot parse leads to the format error instead of a
  	  // range check for this segment, and the loop goes on with the next one.
  	  report(ERROR_INVALIDFORMAT, language, physSegs[i], messageQueue);
	}
      }
    }

  }

  public String getShortDescription(int language) {
    switch(language) {
  	case 1:
  	  return "In ADDRDEF-PHYS-SEGMENT muß START-ADDRESS kleiner oder gleich END-ADDRESS sein.";
      default:
        return "The START-ADDRESS of an ADDRDEF-PHYS-SEGMENT must be less or equal to END-ADDRESS.";
    }
  }
  
  public String getDescription(int language) {
    switch(language) {
  	case 1:
  	  return "In ADDRDEF-PHYS-SEGMENT muß START-ADDRESS kleiner oder gleich END-ADDRESS sein.";
      default:
        return "The START-ADDRESS of an ADDRDEF-PHYS-SEGMENT must be less or equal to END-ADDRESS.";
    }
  }
  
  public boolean init(File ruleDir) {
    return true;
  }
 
  public boolean getRTRelevance() {
    return false;
  }
  
  public int getLevel() {
    return 2;
  }
  
  public int getPrio(){
    return 8;
  }
  
  public String getRuleVersion() {
    String cvsVer = "$Revision: 916 $";
    // Takes the text between the first and last space, so "$Revision: 916 $" yields "916".
    return cvsVer.substring(cvsVer.indexOf(' ')+1,cvsVer.lastIndexOf(' '));
  }
  
  private void report(int errorCode, int language, XmlObject obj, IF_MessageQueue messageQueue) {
    String text = null;
        
    switch(errorCode){
      case ERROR_INVALIDRANGE:
    	switch(language) {
    	  case 1:
    	    text = "Der Wert von START-ADDRESS ist größer als der Wert von END-ADDRESS.";
    	    break;
  	  default:
  	    text = "The value of START-ADDRESS is greater than the value of END-ADDRESS.";
  	}
  	break;
      case ERROR_INVALIDFORMAT:
    	switch(language) {
      	  case 1:
      	    text = "Die Werte von START-ADDRESS und END-ADDRESS sind hexadezimal anzugeben.";
      	    break;
    	  default:
    	    text = "The values of START-ADDRESS and END-ADDRESS must be given in hexadecimal format.";
    	}
    	break;
    }
   
    // The message id joins the rule prefix and the error code, e.g. "A071-1" for a range error,
    // and the offending segment is attached to the message.
    messageQueue.writeMessage(this.getClass().getName(), 
	"A071-" + errorCode,
        text,
	getLevel(),
        getRTRelevance(),
        obj);
  }
  
}
