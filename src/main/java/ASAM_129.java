/*
 * Checks that every STRUCTURE reached from a MUX case has IS-VISIBLE set to false. execute walks
 * all MUX elements and resolves the STRUCTURE-REF of each CASE and of the DEFAULT-CASE through the
 * data storage's ID lookup. It calls report for each structure that is visible. Reports are
 * attached to the referring CASE or DEFAULT-CASE, so a structure shared by three cases yields
 * three A129-1 messages.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.CASE;
import odx201.COMPLEXDOP;
import odx201.DEFAULTCASE;
import odx201.MUX;
import odx201.ODX;
import odx201.STRUCTURE;

import org.apache.xmlbeans.XmlObject;

// $Revision: 916 $
public class ASAM_129 extends AbstractRule
{
   private static final int ERROR_ISVISIBLE = 1;

   public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
   {
      MUX[] muxs;
      try
      {
         // A result that is not a MUX[] array makes the cast fail, and the rule then returns with
         // no report.
         muxs = (MUX[])odx.selectPath("$this//MUX");
      }
      catch(ClassCastException e)
      {
         return;
      }
      
      for (int i = 0; i < muxs.length; i++)
      {
         // CASES and DEFAULT-CASE are checked independently, so a MUX may have either, both or
         // neither.
         if(muxs[i].isSetCASES())
         {
            CASE[] cases = muxs[i].getCASES().getCASEArray();
            
            for (int j = 0; j < cases.length; j++)
            {
               COMPLEXDOP cDop = (COMPLEXDOP)storage.getElementByID(cases[j].getSTRUCTUREREF());
               
               // Other complex DOP types are skipped, and so is a null lookup result, since
               // instanceof is false for null.
               if(cDop instanceof STRUCTURE)
               {
                  if(((STRUCTURE)cDop).getISVISIBLE())
                  {
                     report(ERROR_ISVISIBLE, lang, cases[j], mq);
                  }
               }
            }
         }
         if(muxs[i].isSetDEFAULTCASE())
         {
            DEFAULTCASE defcase = muxs[i].getDEFAULTCASE();
            // Same test as for each CASE, applied to the single default case.
            COMPLEXDOP cDop = (COMPLEXDOP)storage.getElementByID(defcase.getSTRUCTUREREF());
            
            if(cDop instanceof STRUCTURE)
            {
               if(((STRUCTURE)cDop).getISVISIBLE())
               {
                  report(ERROR_ISVISIBLE, lang, defcase, mq);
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
            return "STRUCTUREs, die von einem CASE refernziert werden, müssen IS-VISIBLE = false setzen.";
          
         default:
            return "STRUCTUREs referenced by a CASE must set IS-VISIBLE = false.";
      }
   }

   public String getDescription(int lang)
   {
      switch(lang)
      {
         case 1:
            return "Die STRUCTURE, die von einem CASE referenziert wird muß ihr IS-VISIBLE Attribut auf false gesetzt haben.";
          
         default:
            return "The STRUCTURE referenced by a CASE must have its IS-VISIBLE attribute set to false.";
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

      switch(code)
      {
         case ERROR_ISVISIBLE:
            switch(lang)
            {
               case 1:
                  message = "Die referenzierte STRUCTURE muß IS-VISIBLE=false haben.";
                  break;
               default:
                  message = "The referenced STRUCTURE must have IS-VISIBLE=false.";
            }
            break;
      }
         
      // The message code joins the prefix and the error number, here always A129-1; level 2 and
      // the runtime flag come from the getters above.
      mq.writeMessage(this.getClass().getName(), "A129-" + code, message, getLevel(), getRTRelevance(), obj);
   }

   public boolean init(File ruleDirectory)
   {
      return true;
   }
}
