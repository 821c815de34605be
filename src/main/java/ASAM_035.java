/*
 * Reports VALUE and input parameters that carry a PHYSICAL-DEFAULT-VALUE while the DOP they
 * reference is not a DATA-OBJECT-PROP. execute checks each diagnostic layer and then, if present,
 * each multiple-ECU job. For a layer, the inheritance resolver supplies the diag-comms and global
 * negative responses, and an XPath query adds the requests and responses written in the layer.
 * Each start point goes through a parameter iterator whose callbacks test the parameters. One
 * checked set per layer, or one for all jobs, is shared by the start points and the message
 * callbacks so that no object is examined twice.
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

import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.GLOBALNEGRESPONSE;
import odx201.INPUTPARAM;
import odx201.MULTIPLEECUJOB;
import odx201.MULTIPLEECUJOBSPEC;
import odx201.NEGOUTPUTPARAM;
import odx201.NEGRESPONSE;
import odx201.ODX;
import odx201.OUTPUTPARAM;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.REQUEST;
import odx201.VALUE;

import org.apache.xmlbeans.XmlObject;

public class ASAM_035 extends AbstractRule
  {
    /**
     * Only error code; report maps it to key A035-1.
     */
    private static final int ERROR_NOTASIMPLEDOP = 1;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
      {
        DIAGLAYER[] layers = storage.getDiagLayers(odx);

        for (int i = 0; i < layers.length; ++i)
          {
            check(layers[i], storage, mq, lang);
          }

        if (odx.isSetMULTIPLEECUJOBSPEC())
          {
            MULTIPLEECUJOBSPEC spec = odx.getMULTIPLEECUJOBSPEC();

            // Without a MULTIPLE-ECU-JOBS element there is nothing more to check; the layers were
            // already handled above.
            if (!spec.isSetMULTIPLEECUJOBS())
              return;

            // One set spans all jobs, so a message reached from several jobs is checked once.
            Set checked = new HashSet();

            IF_InheritanceResolver ir = storage.getInheritanceResolver(spec);

            MULTIPLEECUJOB[] jobs = spec.getMULTIPLEECUJOBS().getMULTIPLEECUJOBArray();

            for (int i = 0; i < jobs.length; ++i)
              {
                check(jobs[i], storage, ir, mq, lang, checked);
              }
          }
      }

    private void check(DIAGLAYER layer, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
      {
        // Besides listing diag-comms and global negative responses, this resolver resolves DOP
        // short-name references inside the callbacks.
        IF_InheritanceResolver ir = storage.getInheritanceResolver(layer);
        DIAGCOMM[] servs = ir.getDiagComms();

        HashSet checked = new HashSet();

        for (int s = 0; s < servs.length; s++)
          {
            check(servs[s], storage, ir, mq, lang, checked);
          }

        // Messages already reached through a diag-comm were added to checked by the callbacks and
        // are skipped here.
        XmlObject[] messages = layer.selectPath("$this//REQUEST|$this//POS-RESPONSE|$this//NEG-RESPONSE");

        for (int i = 0; i < messages.length; ++i)
          {
            check(messages[i], storage, ir, mq, lang, checked);
          }

        GLOBALNEGRESPONSE[] resps = ir.getGlobNegResponses();

        for (int i = 0; i < resps.length; ++i)
          {
            check(resps[i], storage, ir, mq, lang, checked);
          }
      }

    private void check(XmlObject obj, final IF_OdxDataStorage storage, final IF_InheritanceResolver ir, final IF_MessageQueue mq,
            final int lang, final Set checked)
      {
        // Each start object is marked before iterating, so a later call for the same object
        // returns at once.
        if (checked.contains(obj))
          return;

        checked.add(obj);

        // callbacks return 0 to continue iterating, 1 to skip an already checked message
        IF_ParamIterator it = storage.getParamIterator(ir, new ParamIteratorCallback()
        {
          public int callback(PARAM param)
          {
            // Only VALUE parameters are tested; all others return 0 so iteration continues.
            if (!(param instanceof VALUE))
              return 0;

            VALUE value = (VALUE) param;

            if (!value.isSetPHYSICALDEFAULTVALUE())
              return 0;

            XmlObject dop = null;

            // DOP-REF is resolved by ID through the storage and takes precedence; DOP-SNREF is
            // resolved by short name through the resolver. With neither set, or with an unresolved
            // reference, dop stays null and nothing is reported.
            if (value.isSetDOPREF())
            {
              dop = storage.getElementByID(value.getDOPREF());
            }
            else if (value.isSetDOPSNREF())
            {
              dop = ir.getDop(value.getDOPSNREF().getSHORTNAME());
            }

            // Any other resolved DOP-BASE, for example a structure, is reported at the parameter.
            if (dop != null && !(dop instanceof DATAOBJECTPROP))
            {
              report(ERROR_NOTASIMPLEDOP, lang, param, mq);
            }

            return 0;
          }

          public int callback(INPUTPARAM param)
          {
            if (!param.isSetPHYSICALDEFAULTVALUE())
              return 0;

            // Input parameters are resolved only through their DOP-BASE-REF.
            XmlObject dop = storage.getElementByID(param.getDOPBASEREF());

            if (dop != null && !(dop instanceof DATAOBJECTPROP))
            {
              report(ERROR_NOTASIMPLEDOP, lang, param, mq);
            }

            return 0;
          }

          // Output parameters carry nothing this rule tests.
          public int callback(OUTPUTPARAM param)
          {
            return 0;
          }

          public int callback(NEGOUTPUTPARAM param)
          {
            return 0;
          }

          // Shares the checked set with the start points, so a response already examined from
          // another service or from the XPath list is not iterated again.
          public int callback(POSRESPONSE resp)
          {
            if (checked.contains(resp))
              return 1;

            checked.add(resp);

            return 0;
          }

          public int callback(NEGRESPONSE resp)
          {
            if (checked.contains(resp))
              return 1;

            checked.add(resp);

            return 0;
          }

          public int callback(REQUEST req)
          {
            if (checked.contains(req))
              return 1;

            checked.add(req);

            return 0;
          }
        });

        // Starts the traversal at obj; the callbacks above are invoked on the parameters and
        // messages it reaches.
        it.iterate(obj);
      }

    public String getShortDescription(int lang)
      {
        switch (lang)
        {
          case 1:
            return "PHYSICAL-DEFAULT-VALUE in VALUE darf nur existieren, wenn eine DATA-OBJECT-PROP referenziert wird.";
        }

        return "PHYSICAL-DEFAULT-VALUE VALUE must only exist if a DATA-OBJECT-PROP is referenced.";
      }

    public String getDescription(int lang)
      {
        switch (lang)
        {
          case 1:
            return "PHYSICAL-DEFAULT-VALUE in PARAM vom Typ VALUE darf nur existieren, wenn das von diesem PARAM referenzierte DOP-BASE Element eine DATA-OBJECT-PROP ist.";
        }

        return "PHYSICAL-DEFAULT-VALUE in PARAM of type VALUE must only exist if the referenced DOP-BASE element is a DATA-OBJECT-PROP.";
      }

    public boolean init(File ruleDirectory)
      {
        return true;
      }

    public int getPrio()
      {
        return 8;
      }

    /**
     * This value is passed with each message written by report.
     */
    public boolean getRTRelevance()
      {
        return false;
      }

    public int getLevel()
      {
        return 2;
      }

    public String getRuleVersion()
      {
        String cvsVer = "$Revision: 916 $";
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
      }

    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
      {
        String message = null;

        switch (code)
        {
          case ERROR_NOTASIMPLEDOP:
            switch (lang)
            {
              case 1:
                message = "PHYSICAL-DEFAULT-VALUE in PARAM vom Typ VALUE ist gesetzt obwohl die referenzierte DOP keine DATA-OBJECT-PROP ist.";
                break;
              default:
                message = "PHYSICAL-DEFAULT-VALUE in PARAM of type VALUE is set although the referenced DOP is not a DATA-OBJECT-PROP.";
                break;
            }
            break;
        }

        mq.writeMessage(getClass().getName(), "A035-" + code, message, getLevel(), getRTRelevance(), obj);
      }
  }
