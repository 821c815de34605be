/*
 * Checks the limits of COMPU-SCALE entries in every COMPU-METHOD whose category is neither LINEAR
 * nor RAT-FUNC. For each scale in the internal-to-physical conversion, a missing LOWER-LIMIT gives
 * A130-1. Otherwise, a scale with no UPPER-LIMIT whose lower limit is not CLOSED gives A130-2. At
 * most one message is written per scale, since the second test runs only when the lower limit
 * exists. Methods without COMPU-INTERNAL-TO-PHYS or without COMPU-SCALES are passed over silently.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.COMPUCATEGORY;
import odx201.COMPUINTERNALTOPHYS;
import odx201.COMPUMETHOD;
import odx201.COMPUSCALE;
import odx201.INTERVALTYPE;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

// $Revision: 916 $
public class ASAM_130 extends AbstractRule
{
   private static final int ERROR_LOWERLIMITMISSING = 1;
   private static final int ERROR_WRONGINTERVALTYPE = 2;

   public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
   {
      // Unlike the other rules, the whole array is not cast; each element is cast to COMPUMETHOD
      // inside the loop.
      XmlObject[] methods = odx.selectPath("$this//COMPU-METHOD");
      
      for (int i= 0; i < methods.length; i++)
      {
         COMPUMETHOD cm = (COMPUMETHOD)methods[i];
         
         // LINEAR and RAT-FUNC methods are exempt from both limit tests, whatever their scales
         // contain.
         if(!cm.getCATEGORY().equals(COMPUCATEGORY.LINEAR) && !cm.getCATEGORY().equals(COMPUCATEGORY.RAT_FUNC))
         {
            if(cm.isSetCOMPUINTERNALTOPHYS())
            {
               COMPUINTERNALTOPHYS ciToPhys = cm.getCOMPUINTERNALTOPHYS();
               if(ciToPhys.isSetCOMPUSCALES())
               {
                  COMPUSCALE[] scales = ciToPhys.getCOMPUSCALES().getCOMPUSCALEArray();
                  
                  for (int j = 0; j < scales.length; j++)
                  {
                     // Example: a scale with only an UPPER-LIMIT triggers A130-1, and the interval
                     // test below is never reached for it.
                     if(!scales[j].isSetLOWERLIMIT())
                        report(ERROR_LOWERLIMITMISSING, lang, scales[j], mq);
                     else
                     {
                        // Example: LOWER-LIMIT 0 with INTERVAL-TYPE OPEN and no UPPER-LIMIT gives
                        // A130-2; the same limit marked CLOSED passes, and so does any scale that
                        // also has an UPPER-LIMIT.
                        if(!scales[j].isSetUPPERLIMIT() && !scales[j].getLOWERLIMIT().getINTERVALTYPE().equals(INTERVALTYPE.CLOSED))
                           report(ERROR_WRONGINTERVALTYPE, lang, scales[j], mq);
                     }
                  }
               }
            }
         }
      }
   }
   
   public String getShortDescription(int lang)
   {
      switch(lang)
      {
         case 1:
            return "LOWER-LIMIT in COMPU-SCALE muß angegeben werden.";
          
         default:
            return "LOWER-LIMIT in COMPU-SCALE must be specified.";
      }
   }

   public String getDescription(int lang)
   {
      switch(lang)
      {
         case 1:
            return "LOWER-LIMIT in COMPU-SCALE muß angegeben werden, es sei denn COMPU-CATEGORY ist LINEAR oder RAT-FUNC. " +
            		    "Wenn kein UPPER-LIMIT angegeben ist muß der INTERVAL-TYPE von LOWER-LIMIT CLOSED sein.";
          
         default:
            return "LOWER-LIMIT in COMPU-SCALE must be specified except if COMPU-CATEGORY is LINEAR or RAT-FUNC. "+
                      "If no UPPER-LIMIT is given, then the INTERVAL-TYPE of LOWER-LIMIT must be CLOSED.";
      }
   }

   public int getPrio()
   {
      return 8;
   }

   public boolean getRTRelevance()
   {
      return true;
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

      // Each error code selects its own German (lang 1) or English wording, and the code number
      // also becomes the suffix of the message id.
      switch(code)
      {
         case ERROR_LOWERLIMITMISSING:
            switch(lang)
            {
               case 1:
                  message = "LOWER-LIMIT in COMPU-SCALE muß definiert sein, wenn COMPU-CATEGORY nicht LINEAR oder RAT-FUNC ist.";
                  break;
               default:
                  message = "LOWER-LIMIT in COMPU-SCALE must be defined if COMPU-CATEGORY is not LINEAR or RAT-FUNC.";
            }
            break;
         case ERROR_WRONGINTERVALTYPE:
            switch(lang)
            {
               case 1:
                  message = "Der INTERVAL-TYPE von LOWER-LIMIT in COMPU-SCALE muß CLOSED sein, wenn kein UPPER-LIMIT angegeben ist.";
                  break;
               default:
                  message = "INTERVAL-TYPE of LOWER-LIMIT in COMPU-SCALE must be CLOSED if no UPPER-LIMIT is given.";
            }
            break;
      }
         
      // Every message is tied to the offending COMPU-SCALE, not to its COMPU-METHOD.
      mq.writeMessage(this.getClass().getName(), "A130-" + code, message, getLevel(), getRTRelevance(), obj);
   }

   public boolean init(File ruleDirectory)
   {
      return true;
   }
}
