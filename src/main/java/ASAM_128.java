/*
 * Checks that every SYSTEM parameter in an ODX document carries one of eleven allowed SYSPARAM
 * values. init fills the shared static set of allowed values, and execute must run after it,
 * because with an empty set every SYSTEM parameter would be reported. execute walks all PARAM
 * elements, tests only those that are SYSTEM, and passes each mismatch to report, which writes one
 * message with code A128-1 to the queue. The description and report methods return German text for
 * lang 1 and English for any other value.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.HashSet;

import odx201.ODX;
import odx201.PARAM;
import odx201.SYSTEM;

import org.apache.xmlbeans.XmlObject;

// $Revision: 916 $
public class ASAM_128 extends AbstractRule
{
   private static final int ERROR_INVALIDVALUE = 1;

   /**
    * Static, so all instances share it; init clears it before refilling it, and lookup is
    * case-sensitive, so "year" fails where "YEAR" passes.
    */
   private static final HashSet enumeration = new HashSet();

   public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
   {
      PARAM[] params;
      try
      {
         // If the selection result is not a PARAM[] array, the cast fails and the rule ends
         // without any report.
         params = (PARAM[])odx.selectPath("$this//PARAM");
      }
      catch(ClassCastException e)
      {
         return;
      }
      
      for (int i = 0; i < params.length; i++)
      {
         if(params[i] instanceof SYSTEM)
         {
            // A value outside the set, such as WEEKDAY, leads to A128-1 attached to that PARAM.
            if(!enumeration.contains(((SYSTEM)params[i]).getSYSPARAM()))
               report(ERROR_INVALIDVALUE, lang, params[i], mq);
         }
      }
   }
   
   public String getShortDescription(int lang)
   {
      switch(lang)
      {
         case 1:
            return "SYSPARAM in SYSTEM darf nur einen gültigen, enumerierten Wert annehmen.";
          
         default:
            return "SYSPARAM in SYSTEM may only carry a valid, enumerated value.";
      }
   }

   public String getDescription(int lang)
   {
      switch(lang)
      {
         case 1:
            return "SYSPARAM in SYSTEM darf nur einen der folgenden Werte annehmen: TIMEZONE, YEAR, MONTH, DAY, HOUR, MINUTE, SECOND, " +
            		    "TESTERID, USERID, CENTURY und WEEK.";
          
         default:
            return "SYSPARAM in SYSTEM may only carry one of these values: TIMEZONE, YEAR, MONTH, DAY, HOUR, MINUTE, SECOND, " +
            		    "TESTERID, USERID, CENTURY and WEEK.";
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
      
      // Takes the text between the first and last space: "$Revision: 916 $" has spaces at indexes
      // 10 and 14, giving "916".
      return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
   }

   private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
   {
      String message = null;

      switch(code)
      {
         case ERROR_INVALIDVALUE:
            switch(lang)
            {
               case 1:
                  message = "Der Wert von SYSPARAM ist ungültig.";
                  break;
               default:
                  message = "The value of SYSPARAM is invalid.";
            }
            break;
      }
         
      mq.writeMessage(this.getClass().getName(), "A128-" + code, message, getLevel(), getRTRelevance(), obj);
   }

   public boolean init(File ruleDirectory)
   {
      enumeration.clear();
      enumeration.add("TIMEZONE");
      enumeration.add("YEAR");
      enumeration.add("MONTH");
      enumeration.add("DAY");
      enumeration.add("HOUR");
      enumeration.add("MINUTE");
      enumeration.add("SECOND");
      enumeration.add("TESTERID");
      enumeration.add("USERID");
      enumeration.add("CENTURY");
      enumeration.add("WEEK");
      
      return true;
   }
}
