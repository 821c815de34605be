/*
 * Checks every CHECKSUM element in the document that has a SOURCE-END-ADDRESS and reports when its
 * SOURCE-START-ADDRESS is greater than that end address, or when either value is not valid
 * hexadecimal. The start address is turned from bytes into hex text through one reused
 * XmlHexBinary holder, while the end address is read directly as text. Both are compared as
 * BigIntegers, and any finding goes through report, which chooses a German or English text and
 * writes it to the message queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;

import odx201.CHECKSUM;
import odx201.ODX;

import org.apache.xmlbeans.XmlHexBinary;
import org.apache.xmlbeans.XmlObject;

public class ASAM_072 extends AbstractRule {

  // error codes
  private final static int ERROR_INVALIDRANGE = 1;
  private final static int ERROR_INVALIDFORMAT = 2;

  public void execute(ODX input, IF_OdxDataStorage dataStorage, IF_MessageQueue messageQueue, int language) {

    // get all CHECKSUMs
    CHECKSUM[] chksums;
    try{
      // A selection that cannot be cast to a CHECKSUM array ends the rule without any message.
      chksums = (CHECKSUM[])input.selectPath("$this//CHECKSUM");
    } catch (ClassCastException cce) {
      return;
    } 
     
    // var to check start 
    XmlHexBinary startAddr = XmlHexBinary.Factory.newInstance();
    
    // Checksums without an end address are skipped entirely, so their start address is never
    // checked for format.
    for (int i=0; i<chksums.length; i++){
      
      // SOURCE-END-ADDRESS is optional
      if (chksums[i].isSetSOURCEENDADDRESS()) {
      
	try
	{
	// set start address in startAddr
        startAddr.setByteArrayValue(chksums[i].getSOURCESTARTADDRESS());
	  // Both values are read as radix-16 numbers: start "FF" (255) against end "0100" (256) gives
	  // compareTo -1 and no report; swapped, it gives 1 and a range error.
	  if ( new BigInteger (startAddr.getStringValue(), 16) 
		.compareTo(new BigInteger ( chksums[i].getSOURCEENDADDRESS().getStringValue(), 16)) > 0)
    	    report (ERROR_INVALIDRANGE, language, chksums[i], messageQueue);
    		
	} catch(IllegalArgumentException nfe) {
    	  // A value that the getter or BigInteger cannot parse reports the format error for this
    	  // checksum; checking continues with the next one.
    	  report (ERROR_INVALIDFORMAT, language, chksums[i], messageQueue);
	}
      }
    }
  }
  
  public String getShortDescription(int language) {
    switch(language) {
	case 1:
	  return "SOURCE-START-ADDRESS in CHECKSUM muß kleiner oder gleich SOURCE-END-ADDRESS sein.";
	default:
	  return "SOURCE-START-ADDRESS in CHECKSUM must be less or equal to SOURCE-END-ADDRESS.";
    }
  }
  
  public String getDescription(int language) {
    switch(language) {
  	case 1:
  	  return "SOURCE-START-ADDRESS in CHECKSUM muß kleiner oder gleich SOURCE-END-ADDRESS sein.";
      default:
        return "SOURCE-START-ADDRESS in CHECKSUM must be less or equal to SOURCE-END-ADDRESS.";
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
    // Returns the text between the first and last space, "916".
    return cvsVer.substring(cvsVer.indexOf(' ')+1,cvsVer.lastIndexOf(' '));
  }
  
  private void report(int errorCode, int language, XmlObject obj, IF_MessageQueue messageQueue) {
    String text = null;
        
    switch(errorCode){
      case ERROR_INVALIDRANGE:
	switch(language) {
	  case 1:
	    text = "Der Wert von SOURCE-START-ADDRESS ist größer als der Wert von SOURCE-END-ADDRESS.";
	    break;
	  default:
	    text = "The value of SOURCE-START-ADDRESS is greater than the value of SOURCE-END-ADDRESS.";
	}
       break;
      case ERROR_INVALIDFORMAT:
        switch(language) {
	  case 1:
	    text = "Die Werte von SOURCE-START-ADDRESS und SOURCE-END-ADDRESS sind hexadezimal anzugeben.";
	    break;
	  default:
	    text = "The values of SOURCE-START-ADDRESS and SOURCE-END-ADDRESS must be given in hexadecimal format.";
	}
	break; 
    }
    // The message id is "A072-" plus the error code, and the checksum element is attached to the
    // message.
    messageQueue.writeMessage(this.getClass().getName(), 
        "A072-" + errorCode,
        text,
        getLevel(),
        getRTRelevance(),
        obj);
  }
}
