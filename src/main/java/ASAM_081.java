/*
 * Checks every SEGMENT element in the ODX document that has an UNCOMPRESSED-SIZE, and reports
 * values that parse to zero or less and values that do not parse or exceed 0xFFFFFFFF. execute selects
 * the SEGMENTs by path, parses each size, and hands each failure to report. report picks a German
 * text for lang 1 and English for any other value, then writes it to the queue with an ID of the
 * form A081-code, this rule's level and its RT relevance. The remaining methods return fixed
 * metadata.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.SEGMENT;

import org.apache.xmlbeans.XmlObject;

/**
 * This rule checks if every UNCOMPRESSED-SIZE inside a SEGMENT is greater than zero.
 */
public class ASAM_081 extends AbstractRule {
  /**
   * Each error constant is also the suffix of the message ID, so 1 becomes A081-1.
   */
  private static final int ERROR_NOTGREATERZERO = 1;
  private static final int ERROR_INVALIDFORMAT = 2;
  
  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    SEGMENT[] segs;

    try {
      // If the selected nodes cannot be cast to a SEGMENT array, the rule ends without any
      // message.
      segs = (SEGMENT[])odx.selectPath("$this//SEGMENT");
    } catch (ClassCastException e) {
      return;
    }
    
    for (int i = 0; i < segs.length; i++) {
      if (segs[i].isSetUNCOMPRESSEDSIZE()) {
        try {
          // This one read decides both errors: "0" or "-3" give code 1, while "12a" or
          // "5000000000", which exceeds the unsigned 32-bit range, throw and give code 2.
          long size = Long.parseLong(segs[i].getUNCOMPRESSEDSIZE().getStringValue());
          if (size > 0xFFFFFFFFL)
            throw new NumberFormatException();
          if (size <= 0)
            report(ERROR_NOTGREATERZERO, lang, segs[i], mq);
        } catch (IllegalArgumentException e) {
          report(ERROR_INVALIDFORMAT, lang, segs[i], mq);
        }
      }
    }
  }
  
  public String getShortDescription(int lang) {
    switch (lang) {
      case 1: { return "UNCOMPRESSED-SIZE in SEGMENT mu\u00df gr\u00f6\u00dfer als Null sein."; }
      default: { return "UNCOMPRESSED-SIZE inside SEGMENT must be greater than zero."; }
    }
  }
  
  public String getDescription(int lang) {
    switch (lang) {
      case 1: { return "UNCOMPRESSED-SIZE in SEGMENT mu\u00df gr\u00f6\u00dfer als Null sein."; }
      default: { return "UNCOMPRESSED-SIZE inside SEGMENT must be greater than zero."; }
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
    // The version is the text between the first and last space, so this returns 916.
    String cvsVer = "$Revision: 916 $";
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }
  
  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
    String message = null;
    
    switch (code) {
      case ERROR_NOTGREATERZERO: {
        switch (lang) {
          case 1: { message = "Der Wert von UNCOMPRESSED-SIZE in SEGMENT ist nicht gr\u00f6\u00dfer als Null."; break; }
          default: { message = "The value of UNCOMPRESSED-SIZE in SEGMENT is not greater than zero."; break; }
        }
        break;
      }
      case ERROR_INVALIDFORMAT: {
        switch (lang) {
          case 1: { message = "UNCOMPRESSED-SIZE mu\u00df eine nat\u00fcrliche Zahl (unsigned int, > 0) enthalten."; break; }
          default: { message = "UNCOMPRESSED-SIZE must contain an unsigned integer."; break; }
        }
        break;
      }
    }
    
    mq.writeMessage(getClass().getName(),
                    "A081-" + code,
                    message,
                    getLevel(),
                    getRTRelevance(),
                    obj);
  }
}
