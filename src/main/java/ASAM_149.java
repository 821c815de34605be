/*
 * Checks, for every ECU-MEM-CONNECTOR under FLASH, that each IDENT-IF-SNREF nested in it names the
 * short name of an OWN-IDENT or EXPECTED-IDENT found anywhere inside the ECU-MEM that the
 * connector's ECU-MEM-REF resolves to through the storage. execute collects those short names into
 * a set for each connector. It passes each unmatched reference to report, which picks German or
 * English text by lang and writes one message per reference to the queue. The remaining methods
 * return fixed values that the message carries (level, runtime relevance) or that describe the
 * rule.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.ECUMEM;
import odx201.ECUMEMCONNECTOR;
import odx201.EXPECTEDIDENT;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.OWNIDENT;
import odx201.SNREF;

import org.apache.xmlbeans.XmlObject;

/**
 * This class implements the logic for the ASAM rule 149
 */
public class ASAM_149 extends AbstractRule {
  private static final int ERROR_NOLINKTARGET = 1;
  
  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    // Without FLASH or its connector list there is nothing to check, so the rule emits no
    // messages.
    if (!odx.isSetFLASH() || !odx.getFLASH().isSetECUMEMCONNECTORS()) return;
    ECUMEMCONNECTOR c[] = odx.getFLASH().getECUMEMCONNECTORS().getECUMEMCONNECTORArray();
    for (int i = 0; i < c.length; i++) {
      XmlObject identRefs[] = c[i].selectPath("$this//IDENT-IF-SNREF");
      ODXLINK l = c[i].getECUMEMREF();
      // Connectors with no short-name references or no memory link are skipped, since there is
      // nothing to resolve or compare.
      if (identRefs.length == 0 || l == null) continue;
      ECUMEM m = (ECUMEM)storage.getElementByID(l);
      // An ECU-MEM that the storage cannot resolve produces no message here.
      if (m != null) {
        XmlObject ownIdents[] = m.selectPath("$this//OWN-IDENT");
        XmlObject expectedIdents[] = m.selectPath("$this//EXPECTED-IDENT");
        // The set merges own and expected identifiers, so a reference matching either kind passes,
        // and duplicate names collapse into one entry.
        HashSet snSet = new HashSet();
        for (int n = 0; n < ownIdents.length; n++) {
          snSet.add(((OWNIDENT)ownIdents[n]).getSHORTNAME());
        }
        for (int n = 0; n < expectedIdents.length; n++) {
          snSet.add(((EXPECTEDIDENT)expectedIdents[n]).getSHORTNAME());
        }
        for (int j = 0; j < identRefs.length; j++) {
          // Matching is exact string equality through the set: a reference to "SW_VERSION" passes
          // only if some OWN-IDENT or EXPECTED-IDENT has exactly that short name.
          if (!snSet.contains(((SNREF)identRefs[j]).getSHORTNAME())) report(ERROR_NOLINKTARGET, lang, identRefs[j], mq);
        }
      }
    }
  }

  public boolean init(File ruleDirectory) {
    return true;
  }
  
  /**
   * Raise an error
   * @param code RULE-ID
   * @param lang translation ID
   * @param obj XmlObject with problems 
   * @param mq error reference
   */
  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
    String message = null;
    switch (code) {
      case ERROR_NOLINKTARGET:
        switch (lang) {
          case 1:
            message = "Es existiert kein IDENT-IF objekt mit dem entsprechenden Namen. (Ungültiger Link)";
            break;
          default:
            message = "The choosen IDENT-IF object doesn't exsist. (invlaid link)";
            break;
        }
        break;
      default:
        break;
    }
    // The message id joins the rule number and the code, giving "A149-1"; level and runtime
    // relevance come from this class's own getters.
    mq.writeMessage(this.getClass().getName(), "A149-" + code, message, this.getLevel(), this.getRTRelevance(),obj);
  }

  public String getShortDescription(int lang) {
    switch (lang) {
      case 1:
        return "IDENT-IF-SNREF muss ein IDENT-IF objekt referenzieren, welches in der durch von ECU-MEM-CONNECTOR referenzierten ECU-MEM Struktur existiert.";
      default:
        return "IDENT-IF-SNREF must reference to a IDENT-IF that exists within the namespace of the ECU-MEM referenced by the ECU-MEM-CONNECTOR the IDENT-DESC is contained in.";
    }
  }

  public String getDescription(int lang) {
    switch (lang) {
      case 1:
        return "IDENT-IF-SNREF muss ein IDENT-IF objekt referenzieren, welches in der durch von ECU-MEM-CONNECTOR referenzierten ECU-MEM Struktur existiert.";
      default:
        return "IDENT-IF-SNREF must reference to a IDENT-IF that exists within the namespace of the ECU-MEM referenced by the ECU-MEM-CONNECTOR the IDENT-DESC is contained in.";
    }
  }

  public int getLevel() {
    return 2;
  }

  public int getPrio() {
    return 8;
  }

  public boolean getRTRelevance() {
    return true;
  }

  public String getRuleVersion() {
    String cvsVer = "$Revision: 916 $";
    // Takes the text between the first and last space of the keyword string, so "$Revision: 916 $"
    // yields "916".
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }

}
