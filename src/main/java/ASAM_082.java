/*
 * Reports every SIZEDEF-PHYS-SEGMENT whose SIZE is zero or negative. execute selects all
 * PHYS-SEGMENT elements and skips those of any other subtype, such as ADDRDEF-PHYS-SEGMENT. Each
 * offending segment goes to report, which writes message A082-1 in German for lang 1 and English
 * otherwise, at level 2 without RT relevance.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;
import odx201.PHYSSEGMENT;
import odx201.SIZEDEFPHYSSEGMENT;

import org.apache.xmlbeans.XmlObject;

/**
 * This rule checks if every SIZE inside a SIZEDEF-PHYS-SEGMENT is greater than zero.
 */
public class ASAM_082 extends AbstractRule {
  private static final int ERROR_NOTGREATERZERO = 1;
  
  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    PHYSSEGMENT[] segs;

    try {
      // When the selection result cannot be cast to a PHYS-SEGMENT array, no segment is checked
      // and nothing is reported.
      segs = (PHYSSEGMENT[])odx.selectPath("$this//PHYS-SEGMENT");
    } catch (ClassCastException e) {
      return;
    }
    
    for (int i = 0; i < segs.length; i++) {
      // The subtype test guards the cast below, since SIZE is read only from the size-defined
      // variant.
      if (segs[i] instanceof SIZEDEFPHYSSEGMENT) {
        // A SIZE of 0 is reported as well as negative values, since the test is less than or
        // equal.
        if (((SIZEDEFPHYSSEGMENT)segs[i]).getSIZE() <= 0)
          report(ERROR_NOTGREATERZERO, lang, segs[i], mq);
      }
    }
  }
  
  public String getShortDescription(int lang) {
    switch (lang) {
      case 1: { return "SIZE in SIZEDEF-PHYS-SEGMENT mu\u00df gr\u00f6\u00dfer als Null sein."; }
      default: { return "SIZE inside SIZEDEF-PHYS-SEGMENT must be greater than zero."; }
    }
  }
  
  public String getDescription(int lang) {
    switch (lang) {
      case 1: { return "SIZE in SIZEDEF-PHYS-SEGMENT mu\u00df gr\u00f6\u00dfer als Null sein."; }
      default: { return "SIZE inside SIZEDEF-PHYS-SEGMENT must be greater than zero."; }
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
    String cvsVer = "$Revision: 916 $";
    // Yields 916, the text between the first and last space.
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }
  
  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
    String message = null;
    
    switch (code) {
      case ERROR_NOTGREATERZERO: {
        switch (lang) {
          case 1: { message = "Der Wert von SIZE in SIZEDEF-PHYS-SEGMENT ist nicht gr\u00f6\u00dfer als Null."; break; }
          default: { message = "The value of SIZE in SIZEDEF-PHYS-SEGMENT is not greater than zero."; break; }
        }
        break;
      }
    }
    
    mq.writeMessage(getClass().getName(),
                    "A082-" + code,
                    message,
                    getLevel(),
                    getRTRelevance(),
                    obj);
  }
}
