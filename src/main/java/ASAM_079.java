/*
 * Reports every size-defined FILTER in the ODX document whose FILTER-SIZE is zero or negative, and
 * attaches the message to that filter. execute selects all FILTER nodes, report builds the German
 * or English text and writes it with id "A079-1", and the other methods return fixed rule data.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.FILTER;
import odx201.ODX;
import odx201.SIZEDEFFILTER;

import org.apache.xmlbeans.XmlObject;

public class ASAM_079 extends AbstractRule {

  private static final int ERROR_NOTGREATERZERO = 1;

  public void execute(ODX odx, IF_OdxDataStorage odxDataStorage, IF_MessageQueue messageQueue, int language) {
    int				i;
    FILTER[]		filters;

    try {
        // A failing cast to FILTER[] ends the rule without any message.
        filters = (FILTER[])odx.selectPath("$this//FILTER");
    }
    catch (ClassCastException cc) {
        return;
    }

    for (i = 0; i < filters.length; i++) {
      // Address-defined filters have no FILTER-SIZE and are not checked.
      if (filters[i] instanceof SIZEDEFFILTER) {
          // A size of 0 or -1 is reported, while a size of 1 passes.
          if (((SIZEDEFFILTER)filters[i]).getFILTERSIZE() <= 0) {
              report(ERROR_NOTGREATERZERO, language, filters[i], messageQueue);
          }
      }
    }
  }

  public String getShortDescription(int language) {
    // Language 1 selects German, and any other value English.
    switch (language) {
      case 1:
        return "FILTER-SIZE in SIZEDEF-FILTER muß größer als Null sein.";
      default:
        return "FILTER-SIZE inside SIZEDEF-FILTER must be greater than zero.";
    }
  }

  public String getDescription(int language) {
    switch (language) {
      case 1:
        return "FILTER-SIZE in SIZEDEF-FILTER muß größer als Null sein.";
      default:
        return "FILTER-SIZE inside SIZEDEF-FILTER must be greater than zero.";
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
	 // Yields the text between the first and the last space, "916".
	 return(cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' ')));
  }

  private void report(int errID, int language, XmlObject xmlObj, IF_MessageQueue messageQueue) {
    String message = null;

    switch (errID) {
        case ERROR_NOTGREATERZERO:
            // Language 1 gives the German message; every other value gives the English one.
            switch (language) {
                case 1:
                    message = "Der Wert von FILTER-SIZE in SIZEDEF-FILTER ist nicht größer als Null.";
                    break;
                default:
                    message = "The value of FILTER-SIZE in SIZEDEF-FILTER is not greater than zero.";
                    break;
            }
            break;
    }
    messageQueue.writeMessage(this.getClass().getName(), "A079-" + errID, message, this.getLevel(),
    this.getRTRelevance(), xmlObj);
  }


}
