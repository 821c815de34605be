/*
 * Checks that every PHYS-CONSTANT-VALUE and PHYSICAL-DEFAULT-VALUE whose data object property uses
 * a TEXTTABLE compu method equals, case-sensitively, the VT text of one of that method's
 * COMPU-CONST entries. execute walks three sources: each diagnostic layer's services, requests,
 * responses and global negative responses; the jobs of a MULTIPLE-ECU-JOB-SPEC; and the
 * communication parameters of a COMPARAM-SPEC. The first two are traversed with the storage's
 * parameter iterator. Its callbacks resolve each parameter's DOP and pass the value, the DOP and
 * the parameter to the string check, which reports through report. A visited set shared across one
 * layer keeps each request or response from being iterated twice.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.IF_ParamIterator;
import com.tsystems.odx.V201.ParamIteratorCallback;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import javax.xml.namespace.QName;

import odx201.COMPARAM;
import odx201.COMPARAMSPEC;
import odx201.COMPUSCALE;
import odx201.COMPUSCALES;
import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.GLOBALNEGRESPONSE;
import odx201.INPUTPARAM;
import odx201.MULTIPLEECUJOB;
import odx201.MULTIPLEECUJOBSPEC;
import odx201.NEGRESPONSE;
import odx201.ODX;
import odx201.PARAM;
import odx201.PHYSCONST;
import odx201.POSRESPONSE;
import odx201.REQUEST;
import odx201.VALUE;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 * This class implements the logic for the ASAM rule 154
 */
public class ASAM_154 extends AbstractRule {
  private static final int ERROR_WRONG_VALUE = 1;
  
  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    DIAGLAYER dls[] = storage.getDiagLayers(odx);
    for (int i = 0; i < dls.length; i++) {
      check(dls[i], storage, mq, lang);
    }
    // Each multiple-ECU job gets a fresh visited set, so objects are not deduplicated between
    // jobs.
    if (odx.isSetMULTIPLEECUJOBSPEC()) {
      MULTIPLEECUJOBSPEC spec = odx.getMULTIPLEECUJOBSPEC();
      if (!spec.isSetMULTIPLEECUJOBS()) return;
      IF_InheritanceResolver ir = storage.getInheritanceResolver(spec);
      MULTIPLEECUJOB mjobs[] = spec.getMULTIPLEECUJOBS().getMULTIPLEECUJOBArray();
      for (int i = 0; i < mjobs.length; i++) {
        check(mjobs[i], ir, storage, mq, lang, new HashSet());
      }
    }
    if (odx.isSetCOMPARAMSPEC()) {
      COMPARAMSPEC spec = odx.getCOMPARAMSPEC();
      if (!spec.isSetCOMPARAMS()) return;
      COMPARAM cp[] = spec.getCOMPARAMS().getCOMPARAMArray();
      for (int i = 0; i < cp.length; i++) {
        // Communication parameters have no parameter list to iterate; their single default value
        // is checked directly against the DOP that their reference resolves to.
        XmlObject dop = storage.getElementByID(cp[i].getDATAOBJECTPROPREF());
        check(cp[i].getPHYSICALDEFAULTVALUE(), dop, cp[i], mq, lang);
      }
    }
  }

  private void check(DIAGLAYER dl, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    // One visited set serves the whole layer, so an object reached through several paths is
    // checked only once.
    Set checked = new HashSet();
    IF_InheritanceResolver ir = storage.getInheritanceResolver(dl);
    // Services are taken from the layer's inheritance resolver rather than read from the layer
    // element itself.
    DIAGCOMM diagcomms[] = ir.getDiagComms();
    for (int i = 0; i < diagcomms.length; i++) {
      check(diagcomms[i], ir, storage, mq, lang, checked);
    }
    // Requests and responses already reached from services sit in the set, because the callbacks
    // add them; this path-based pass then iterates only those that no service led to.
    XmlObject[] obj = dl.selectPath("$this//REQUEST|$this//POS-RESPONSE|$this//NEG-RESPONSE");
    for (int i = 0; i < obj.length; i++) {
      check(obj[i], ir, storage, mq, lang, checked);
    }
    GLOBALNEGRESPONSE[] resps = ir.getGlobNegResponses();
    for (int i = 0; i < resps.length; i++) {
      check(resps[i], ir, storage, mq, lang, checked);
    }
  }
  
  private void check(XmlObject obj, final IF_InheritanceResolver ir, final IF_OdxDataStorage storage, final IF_MessageQueue mq, final int lang, final Set checked) {
    // Marking the object before iterating stops a repeat visit when the same object arrives again
    // from another list.
    if (checked.contains(obj)) return;
    checked.add(obj);
    IF_ParamIterator it = storage.getParamIterator(ir, new ParamIteratorCallback() {
      public int callback(PARAM param) {
        if (param instanceof PHYSCONST) {
          PHYSCONST p = (PHYSCONST)param;
          // The DOP comes from DOP-REF by id when that is set, otherwise it is looked up by short
          // name through the resolver.
          XmlObject dop = p.isSetDOPREF() ? storage.getElementByID(p.getDOPREF()) : ir.getDop(p.getDOPSNREF().getSHORTNAME());
          ASAM_154.this.check(p.getPHYSCONSTANTVALUE(), dop, param, mq, lang);
        } else if (param instanceof VALUE) {
          VALUE p = (VALUE)param;
          // A VALUE parameter without a default has nothing to compare, so it is skipped.
          if (!p.isSetPHYSICALDEFAULTVALUE()) return 0;
          XmlObject dop = p.isSetDOPREF() ? storage.getElementByID(p.getDOPREF()) : ir.getDop(p.getDOPSNREF().getSHORTNAME());
          ASAM_154.this.check(p.getPHYSICALDEFAULTVALUE(), dop, param, mq, lang);
        }
        return 0;
      }

      public int callback(INPUTPARAM param) {
        if (!param.isSetPHYSICALDEFAULTVALUE()) return 0;
        // Input parameters name their DOP only through DOP-BASE-REF; a target that is not a
        // DATA-OBJECT-PROP is ignored by the string check.
        XmlObject dop = storage.getElementByID(param.getDOPBASEREF());
        ASAM_154.this.check(param.getPHYSICALDEFAULTVALUE(), dop, param, mq, lang);
        return 0;
      }
      
      public int callback(POSRESPONSE resp) {
        // Each response and request callback returns 1 for an object already in the shared set and
        // 0 after adding a new one; that code goes back to the iterator.
        if (checked.contains(resp)) return 1;
        checked.add(resp);
        return 0;
      }
      
      public int callback(NEGRESPONSE resp) {
        if (checked.contains(resp)) return 1;
        checked.add(resp);
        return 0;
      }
      
      public int callback(REQUEST req) {
        if (checked.contains(req)) return 1;
        checked.add(req);
        return 0;
      }
    });
    it.iterate(obj);
  }

  /**
   * Values are accepted without a message when their DOP is missing, is not a DATA-OBJECT-PROP or
   * has a category other than TEXTTABLE. A TEXTTABLE DOP lacking an internal-to-physical
   * conversion or its COMPU-SCALES is reported outright, since no entry can match. Otherwise the
   * value must equal some COMPU-CONST VT exactly, so "on" against a VT of "On" is reported.
   */
  private void check(String value, XmlObject dopbase, XmlObject param, IF_MessageQueue mq, int lang) {
    if (dopbase == null || !(dopbase instanceof DATAOBJECTPROP)) return;
    DATAOBJECTPROP dop = (DATAOBJECTPROP)dopbase;
    if (!"TEXTTABLE".equals(dop.getCOMPUMETHOD().getCATEGORY().toString())) return;
    if (!dop.getCOMPUMETHOD().isSetCOMPUINTERNALTOPHYS()) {
      report(ERROR_WRONG_VALUE, lang, param, mq);
    } else {
      COMPUSCALES compuscales = dop.getCOMPUMETHOD().getCOMPUINTERNALTOPHYS().getCOMPUSCALES();
      if (compuscales == null) {
        report(ERROR_WRONG_VALUE, lang, param, mq);
        return;
      }
      boolean exist = false;
      COMPUSCALE[] scales = compuscales.getCOMPUSCALEArray();
      for (int j = 0; j < scales.length; j++) {
        COMPUSCALE scale = scales[j];
        // Scales without a COMPU-CONST, or without a VT inside it, are passed over rather than
        // counted as mismatches; the loop keeps scanning after a match.
        if (scale.isSetCOMPUCONST() && scale.getCOMPUCONST().isSetVT() && value.equals(scales[j].getCOMPUCONST().getVT().getStringValue())) exist = true;   
      }
      if (!exist) report(ERROR_WRONG_VALUE, lang, param, mq);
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
      case ERROR_WRONG_VALUE:
        switch (lang) {
          case 1:
            message = "Der im " + getElemName(obj) + " definierte konstante oder Default-Wert existiert nicht in der zugehörigen Umrechnungsmethode TEXTTABLE";
            break;
          default:
            message = "The constant or default value defined in the " + getElemName(obj) + " doesn't exist in the corresponding TEXTTABLE.";
            break;
        }
        break;
      default:
        break;
    }
    // The message id becomes "A154-1"; the text names the offending element through getElemName.
    mq.writeMessage(this.getClass().getName(), "A154-" + code, message, this.getLevel(), this.getRTRelevance(),obj);
  }
  
  /**
   * Reads the XML local name of the element at a new cursor and falls back to "Parameter" for a
   * null or unnamed object; disposing the cursor releases it once the name is read.
   */
  private String getElemName(XmlObject obj) {
    if (obj == null) return "Parameter";
    XmlCursor c = obj.newCursor();
    QName qname = c.getName();
    String name = qname == null ? "Parameter" : qname.getLocalPart();
    c.dispose();
    return name;
  }

  public String getShortDescription(int lang) {
    switch (lang) {
      case 1:
        return "Eine PHYSICAL-DEFAULT-VALUE oder PHYS-CONSTANT-VALUE muss einem Wert in der TEXTTABLE entsprechen falls eine solche verwendet wird.";
      default:
        return "PHYSICAL-DEFAULT-VALUE or PHYS-CONSTANT-VALUE must match with an entry of the corresponding texttable.";
    }
  }

  public String getDescription(int lang) {
    switch (lang) {
      case 1:
        return "Eine PHYSICAL-DEFAULT-VALUE oder PHYS-CONSTANT-VALUE muss case-sensitiv einem Wert in der TEXTTABLE entsprechen falls eine solche Umrechnungsmethode verwendet wird.";
      default:
        return "In case of DOP/COMPUMETHOD/TEXTTABLE the values of PHYSICAL-DEFAULT-VALUE or PHYS-CONSTANT-VALUE must match case-sensitively with an entry of the corresponding texttable.";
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
    // Takes the text between the first and last space, so "$Revision: 916 $" yields "916".
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }

}
