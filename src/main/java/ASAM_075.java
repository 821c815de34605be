/*
 * Walks every token of the ODX document with a cursor and checks each element whose name is in a
 * set of seven. For each such element, its text value must fit the data type named in its TYPE
 * attribute, and elements that do not are reported. The set is static and filled only by init, so
 * init must run before execute or no element matches. Only the unsigned 32-bit and byte-field
 * types are checked; any other TYPE value passes. report writes one German or English message per
 * failing element.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import javax.xml.namespace.QName;

import odx201.ODX;
import odx201.SESSIONSUBELEMTYPE;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_075 extends AbstractRule {
  
  // error codes
  private final static int ERROR_INVALIDFORMAT = 1;
  
  // elements that should be checked
  private final static HashSet TYPECONTAINERS = new HashSet();
  
  // attribute that contains data type
  private static final QName ATTR_TYPE = new QName("TYPE");
   
  public void execute(ODX input, IF_OdxDataStorage dataStorage, IF_MessageQueue messageQueue, int language) {
    
    // The cursor starts at the document itself, and the do-while examines that first token before
    // advancing.
    XmlCursor cursor = input.newCursor(); 
    
    do {
  	 
      if (cursor.isStart()) {
  	// QName.toString gives the bare local name only when the namespace URI is empty, so only
  	// elements in no namespace can match these names.
  	if (TYPECONTAINERS.contains(cursor.getName().toString())) {
  	 
    	  // get TYPE and value of container
  	  String attr = cursor.getAttributeText(ATTR_TYPE);
  	  // getTextValue returns the element's text including that of any descendants.
  	  String value = cursor.getTextValue();
  	  
  	  try {
  	    // check if value fits its type
  	    if (attr.equals(SESSIONSUBELEMTYPE.A_UINT_32.toString())) {
  	      // Long.parseLong rejects non-digits such as "12a" with NumberFormatException, and a
  	      // parsed value outside 0 to 4294967295, such as "-5" or "4294967296", is rejected the
  	      // same way.
  	      long number = Long.parseLong(value);
  	      if ((number < 0) || (number > 0xFFFFFFFFL))
  	        throw new NumberFormatException();
  	    } else if (attr.equals(SESSIONSUBELEMTYPE.A_BYTEFIELD.toString())) {
  	      // A byte field needs two hex digits per byte, so odd length is rejected: "0A1" has
  	      // length 3, and 3 & 1 is 1.
  	      if ((value.length() & 1) == 1)
  	        throw new NumberFormatException();
  	      for (int i=0; i<value.length(); i++) {
  	        char ch = value.charAt(i);
  	        // Only 0-9, A-F and a-f are accepted; "0G" fails at 'G'.
  	        if ((ch < '0' || ch > '9') && (ch < 'A' || ch > 'F') && (ch < 'a' || ch > 'f'))
  	          throw new NumberFormatException();
  	      }
  	    }
  	  } catch (NumberFormatException nfe) {
  	    // The cursor's current object is the failing element, and it is attached to the message.
  	    report(ERROR_INVALIDFORMAT, language, cursor.getObject(), messageQueue);
  	  }
  	} 
      }	
    } while (!cursor.toNextToken().isNone());
      
  // Releases the cursor once toNextToken reports no more tokens.
  cursor.dispose();
  }
  
  public String getShortDescription(int language) {
    switch(language) {
      case 1:
        return "Die Werte von SECURITY-METHOD, FW-CHECKSUM, VALIDITY-FOR, FW-SIGNATURE, CHECKSUM-RESULT, IDENT-VALUE und ENCRYPT-COMPRESS-METHOD müssen zu ihren TYPE Attributen passen.";
      default:
        return "The values of SECURITY-METHOD, FW-CHECKSUM, VALIDITY-FOR, FW-SIGNATURE, CHECKSUM-RESULT, IDENT-VALUE and ENCRYPT-COMPRESS-METHOD must conform to their TYPE attributes.";
    }
  }
  
  public String getDescription(int language) {
    switch(language) {
      case 1:
        return "Die Werte von SECURITY-METHOD, FW-CHECKSUM, VALIDITY-FOR, FW-SIGNATURE, CHECKSUM-RESULT, IDENT-VALUE und ENCRYPT-COMPRESS-METHOD müssen als Werte des im dazugehörigen TYPE Attribut angegebenen Typs interpretierbar sein.";
      default:
        return "The values of SECURITY-METHOD, FW-CHECKSUM, VALIDITY-FOR, FW-SIGNATURE, CHECKSUM-RESULT, IDENT-VALUE and ENCRYPT-COMPRESS-METHOD must be interpretable as values of the datatype specified in the corresponding TYPE attribute.";
    }
  }
   
  public boolean init(File ruleDir) {
    // The set is a HashSet, so calling init again adds no duplicate names.
    TYPECONTAINERS.add("SECURITY-METHOD");
    TYPECONTAINERS.add("FW-CHECKSUM");
    TYPECONTAINERS.add("VALIDITY-FOR");
    TYPECONTAINERS.add("FW-SIGNATURE");
    TYPECONTAINERS.add("CHECKSUM-RESULT");
    TYPECONTAINERS.add("IDENT-VALUE");
    TYPECONTAINERS.add("ENCRYPT-COMPRESS-METHOD");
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
    return cvsVer.substring(cvsVer.indexOf(' ')+1,cvsVer.lastIndexOf(' '));
  }
  
  private void report(int errorCode, int language, XmlObject obj, IF_MessageQueue messageQueue) {
    String text = null;
    
    switch(errorCode){
      case ERROR_INVALIDFORMAT:
	switch(language) {
	  case 1:
	    text = "Der Wert des Elements passt nicht zu seinem TYPE Attribut.";
	    break;
	  default:
	    text = "The value of this element does not conform to its TYPE attribute.";
	}
	break;
    }
    
    // The id is always "A075-1", the only error code.
    messageQueue.writeMessage(this.getClass().getName(),
        "A075-" + errorCode,
        text,
        getLevel(),
        getRTRelevance(),
        obj);
  }
}
