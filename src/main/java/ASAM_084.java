/*
 * Reports each DATAFILE whose LATEBOUND-DATAFILE flag is false while its text contains an asterisk
 * or a question mark. execute selects all DATAFILE elements and tests each one. report writes
 * message A084-1 in German for lang 1 or English otherwise, at level 2 and without RT relevance.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAFILE;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

/**
 * If the content of DATAFILE uses wildcards (chars "*" and "?"), LATEBOUND-DATAFILE must have non-false value.
 */
public class ASAM_084 extends AbstractRule {
  /**
   * The constant doubles as the message ID suffix, giving A084-1.
   */
  private static final int ERROR_WILDCARDSNOTALLOWED = 1;
  
  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    DATAFILE[] files;
    
    try {
      // A failed cast of the selection result ends the rule without any message.
      files = (DATAFILE[])odx.selectPath("$this//DATAFILE");
    } catch (ClassCastException e) {
      return;
    }
    
    for (int i = 0; i < files.length; i++) {
      // The flag is tested first, so a late-bound file's text is never scanned; with the flag
      // false, "data*.hex" or "file?.bin" is reported while "data.hex" is not. One DATAFILE yields
      // at most one message, even if it holds both wildcards.
      if (!files[i].getLATEBOUNDDATAFILE() && ((files[i].getStringValue().indexOf('*') != -1) || (files[i].getStringValue().indexOf('?') != -1)))
        report(ERROR_WILDCARDSNOTALLOWED, lang, files[i], mq);
    }
  }
  
  public String getShortDescription(int lang) {
    switch (lang) {
      case 1: { return "Wenn LATEBOUND-DATAFILE in DATAFILE false ist, darf der Inhalt von DATAFILE keine Wildcards ('*', '?') verwenden."; }
      default: { return "If LATEBOUND-DATAFILE in DATAFILE is false the content of DATAFILE must not use wildcards ('*', '?')."; }
    }
  }
  
  public String getDescription(int lang) {
    switch (lang) {
      case 1: { return "Wenn LATEBOUND-DATAFILE in DATAFILE false ist, darf der Inhalt von DATAFILE keine Wildcards ('*', '?') verwenden."; }
      default: { return "If LATEBOUND-DATAFILE in DATAFILE is false the content of DATAFILE must not use wildcards ('*', '?')."; }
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
    // The substring between the first and last space is 916.
    String cvsVer = "$Revision: 916 $";
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }
  
  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
    String message = null;
    
    switch (code) {
      case ERROR_WILDCARDSNOTALLOWED: {
        switch (lang) {
          case 1: { message = "DATAFILE verwendet Wildcards obwohl LATEBOUND-DATAFILE false ist."; break; }
          default: { message = "DATAFILE uses wildcards although LATEBOUND-DATAFILE is false."; break; }
        }
        break;
      }
    }
    
    mq.writeMessage(getClass().getName(),
                    "A084-" + code,
                    message,
                    getLevel(),
                    getRTRelevance(),
                    obj);
  }
}
