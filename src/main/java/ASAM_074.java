/*
 * Checks every SEGMENT in the document that has a SOURCE-END-ADDRESS and reports when its
 * SOURCE-START-ADDRESS is greater, or when a value is not valid hexadecimal. The start address
 * goes from bytes to hex text through a single reused XmlHexBinary holder, and the end address is
 * taken as text. Both are compared as BigIntegers. report maps the error code and language to a
 * German or English text and writes it with the rule's level and runtime relevance.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.math.BigInteger;

import odx201.ODX;
import odx201.SEGMENT;

import org.apache.xmlbeans.XmlHexBinary;
import org.apache.xmlbeans.XmlObject;

public class ASAM_074 extends AbstractRule {

  // error codes
  private final static int ERROR_INVALIDRANGE = 1;
  private final static int ERROR_INVALIDFORMAT = 2;

  public void execute(ODX input, IF_OdxDataStorage dataStorage, IF_MessageQueue messageQueue, int language) {

    // get all SEGMENTs
    SEGMENT[] segs;
    try{
      // When the selection cannot be cast to a SEGMENT array, nothing is checked or reported.
      segs = (SEGMENT[])input.selectPath("$this//SEGMENT");
    } catch (ClassCastException cce) {
      return;
    } 
     
    // var to check start number 
    XmlHexBinary startAddr = XmlHexBinary.Factory.newInstance();
    
    // Segments without an end address are skipped, so their start address goes unchecked.
    for (int i=0; i<segs.length; i++){
      
      // SOURCE-END-ADDRESS is optional
      if (segs[i].isSetSOURCEENDADDRESS()) {
      
        try 
  	{
	// set start address in startAddr
        startAddr.setByteArrayValue(segs[i].getSOURCESTARTADDRESS());
    	  BigInteger start = new BigInteger(startAddr.getStringValue(), 16);
    	  // Both values are read in radix 16, so leading zeros do not matter: "00FF" and "FF" both
    	  // equal 255.
    	  BigInteger end = new BigInteger(segs[i].getSOURCEENDADDRESS().getStringValue() , 16);
    
    	    // Equal addresses give 0 and pass; only a start above the end, such as 256 against
    	    // 255, gives 1 and a range error.
    	    if ( 1 == start.compareTo(end))
    	      report (ERROR_INVALIDRANGE, language, segs[i], messageQueue);
    		
	} catch(IllegalArgumentException nfe) {
	  // A value the getter or BigInteger cannot parse reports the format error for this segment,
	  // and the next segment is still checked.
	  report (ERROR_INVALIDFORMAT, language, segs[i], messageQueue);
	}     
      }
    }
  }
  
  public String getShortDescription(int language) {
    switch (language) {
     case 1:
       return "SOURCE-START-ADDRESS in SEGMENT muß kleiner oder gleich SOURCE-END-ADDRESS sein.";
    default:
      return "SOURCE-START-ADDRESS in SEGMENT must be less or equal to SOURCE-END-ADDRESS.";
    } 
  }
  
  public String getDescription(int language) {
    switch (language) {
      case 1:
       return "SOURCE-START-ADDRESS in SEGMENT muß kleiner oder gleich SOURCE-END-ADDRESS sein.";
      default:
        return "SOURCE-START-ADDRESS in SEGMENT must be less or equal to SOURCE-END-ADDRESS.";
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
    // Returns "916", the text between the first and last space.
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
    // The id is "A074-" plus the error code, with the segment attached.
    messageQueue.writeMessage(this.getClass().getName(),
      "A074-" + errorCode,
      text,
      getLevel(),
      getRTRelevance(),
      obj);
  }
}
