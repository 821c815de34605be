/*
 * Checks the UNCOMPRESSED-SIZE of each CHECKSUM in the ODX document. A value that parses as a
 * decimal long and is zero or negative is reported as not greater than zero. A value that does not
 * parse, or exceeds 0xFFFFFFFF, is reported as an invalid format. Both messages are attached to the
 * CHECKSUM.
 * report maps the error code and language to German or English text and writes it with ids
 * "A080-1" or "A080-2".
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.CHECKSUM;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

public class ASAM_080 extends AbstractRule {

  /**
   * Error codes become the suffix of the message id.
   */
  private static final int ERROR_NOTGREATERZERO = 1;
  private static final int ERROR_INVALIDFORMAT = 2;

  public void execute(ODX odx, IF_OdxDataStorage odxDataStorage, IF_MessageQueue messageQueue, int language) {
    int				i;
    CHECKSUM[]		chksum;

    try {
        // If the selected nodes are not CHECKSUM objects, the cast fails and nothing is reported.
        chksum = (CHECKSUM[])odx.selectPath("$this//CHECKSUM");
    }
    catch (ClassCastException cc) {
        return;
    }

    for (i = 0; i < chksum.length; i++) {
        // A CHECKSUM without UNCOMPRESSED-SIZE is not checked.
        if (chksum[i].isSetUNCOMPRESSEDSIZE()) {
            try {
                // The text is parsed as a decimal long: "-5" parses and is reported as not greater
                // than zero, while "12" and "3000000000" pass.
                long size = Long.parseLong(chksum[i].getUNCOMPRESSEDSIZE().getStringValue());
                if (size > 0xFFFFFFFFL) {
                    throw new NumberFormatException();
                }
                if (size <= 0) {
                    report(ERROR_NOTGREATERZERO, language, chksum[i], messageQueue);
                }
            }
            catch (IllegalArgumentException ex) {
                // Text such as "abc", which the getter rejects, or a number above the unsigned
                // 32-bit limit 4294967295 such as "5000000000", ends up here as an invalid format.
                report(ERROR_INVALIDFORMAT, language, chksum[i], messageQueue);
            }
        }
    }
  }

  public String getShortDescription(int language) {
    // Language 1 returns German, and any other value English.
    switch (language) {
      case 1:
        return "UNCOMPRESSED-SIZE in CHECKSUM muß größer als Null sein.";
      default:
        return "UNCOMPRESSED-SIZE inside CHECKSUM must be greater than zero.";
    }
  }

  public String getDescription(int language) {
    switch (language) {
      case 1:
        return "UNCOMPRESSED-SIZE in CHECKSUM muß größer als Null sein.";
      default:
        return "UNCOMPRESSED-SIZE inside CHECKSUM must be greater than zero.";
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
	 String cvsVer=("$Revision: 916 $");
	 // Returns the text between the first and the last space, "916".
	 return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
  }

  private void report(int errID, int language, XmlObject xmlObj, IF_MessageQueue messageQueue) {
    String message = null;

    switch (errID) {
        case ERROR_NOTGREATERZERO:
            switch (language) {
                case 1:
                    message = "Der Wert von UNCOMPRESSED-SIZE in CHECKSUM ist nicht größer als Null.";
                    break;
                default:
                    message = "The value of UNCOMPRESSED-SIZE in CHECKSUM is not greater than zero.";
                    break;
            }
            break;
        // Used when the size text could not be parsed as an unsigned 32-bit integer.
        case ERROR_INVALIDFORMAT:
            switch (language) {
                case 1:
                    message = "UNCOMPRESSED-SIZE muß eine natürliche Zahl (unsigned int, > 0) enthalten.";
                    break;
                default:
                    message = "UNCOMPRESSED-SIZE must contain an unsigned integer.";
                    break;
            }
            break;
    }
    // Sends the message with this class name, level 2 and runtime relevance false.
    messageQueue.writeMessage(this.getClass().getName(), "A080-" + errID, message, this.getLevel(),
    this.getRTRelevance(), xmlObj);
  }


}
