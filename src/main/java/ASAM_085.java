/*
 * Reports every KEY-DOP-REF whose target, looked up by ID in the data storage, is not a
 * DATA-OBJECT-PROP. execute selects the references by path and resolves each one through
 * storage.getElementByID. report writes message A085-1 in German for lang 1 or English otherwise,
 * flagged as RT relevant.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

/**
 * This rule checks if the KEY-DOP-REF inside TABLEs really refers to DATA-OBJECT-PROPs.
 */
public class ASAM_085 extends AbstractRule {
  private static final int ERROR_ILLEGALTARGET = 1;
  
  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    ODXLINK[] keydoprefs;
    
    try {
      // If the selection result cannot be cast to an ODXLINK array, the rule stops without output.
      keydoprefs = (ODXLINK[])odx.selectPath("$this//KEY-DOP-REF");
    } catch (ClassCastException e) {
      return;
    }
    
    for (int i = 0; i < keydoprefs.length; i++) {
      // instanceof is false for null, so a reference that resolves to nothing is reported just
      // like one that points at another element type.
      if (!(storage.getElementByID(keydoprefs[i]) instanceof DATAOBJECTPROP)) {
        report(ERROR_ILLEGALTARGET, lang, keydoprefs[i], mq);
      }
    }
  }
  
  public String getShortDescription(int lang) {
    switch (lang) {
      case 1: { return "KEY-DOP-REF in TABLE mu\u00df auf eine DATA-OBJECT-PROP zeigen."; }
      default: { return "KEY-DOP-REF inside TABLE must refer to a DATA-OBJECT-PROP."; }
    }
  }
  
  public String getDescription(int lang) {
    switch (lang) {
      case 1: { return "KEY-DOP-REF in TABLE mu\u00df auf eine DATA-OBJECT-PROP zeigen."; }
      default: { return "KEY-DOP-REF inside TABLE must refer to a DATA-OBJECT-PROP."; }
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
    // Unlike the size and wildcard rules, this one marks its messages as RT relevant, and report
    // passes that flag on to the queue.
    return true;
  }
  
  public int getLevel() {
    return 2;
  }
  
  public String getRuleVersion() {
    // Returns 916, the text between the first and last space.
    String cvsVer = "$Revision: 916 $";
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }
  
  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
    String message = null;
    
    switch (code) {
      case ERROR_ILLEGALTARGET: {
        switch (lang) {
          case 1: { message = "KEY-DOP-REF in TABLE zeigt nicht auf eine DATA-OBJECT-PROP."; break; }
          default: { message = "KEY-DOP-REF inside TABLE does not refer to a DATA-OBJECT-PROP."; break; }
        }
        break;
      }
    }
    
    mq.writeMessage(getClass().getName(),
                    "A085-" + code,
                    message,
                    getLevel(),
                    getRTRelevance(),
                    obj);
  }
}
