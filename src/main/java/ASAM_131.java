/*
 * Checks that each of the three message references in a DYN-ID-DEF-MODE-INFO points to a
 * DIAG-SERVICE with the matching DIAGNOSTIC-CLASS. The clear, read and define services are
 * expected to have int values 6, 4 and 5 respectively. execute resolves every reference either by
 * ID through the data storage or by short name through the inheritance resolver of the layer
 * holding the element, then compares the class's int value. Before each check it sets the
 * diagClass field, which report reads to name the reference and the expected class, so that
 * assignment must precede the matching report call. One element can yield up to three A131-1
 * messages, all attached to it.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGSERVICE;
import odx201.DYNIDDEFMODEINFO;
import odx201.ODX;

import org.apache.xmlbeans.XmlObject;

// $Revision: 916 $
public class ASAM_131 extends AbstractRule
{
   private static final int ERROR_WRONGDIAGCLASS = 1;
   
   /**
    * Expected int values of DIAGNOSTIC-CLASS for the three references; report also uses them to
    * tell the references apart.
    */
   private static final int DIAGCLASS_CLEARDYNDEFMSG = 6;
   private static final int DIAGCLASS_READDYNDEFMSG =4;
   private static final int DIAGCLASS_DYNDEFMSG = 5;
   
   // DIAGNOSTIC-CLASS currently being checked; selects the wording in report()
   private int diagClass = 0;
   
   public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
   {
      DYNIDDEFMODEINFO[] ddlInfos;
      try
      {
         // A result that is not a DYN-ID-DEF-MODE-INFO[] array ends the rule without any report.
         ddlInfos = (DYNIDDEFMODEINFO[])odx.selectPath("$this//DYN-ID-DEF-MODE-INFO");
      }
      catch(ClassCastException e)
      {
         return;
      }
      
      for (int i = 0; i < ddlInfos.length; i++)
      {
         // One resolver per element, obtained for its containing layer, so short-name references
         // are resolved relative to that layer.
         IF_InheritanceResolver resolver = storage.getInheritanceResolver(storage.getContainingLayer(ddlInfos[i]));
         
         diagClass = DIAGCLASS_CLEARDYNDEFMSG;
         DIAGSERVICE service;
         // The ID reference takes precedence; the short-name reference is resolved only when the
         // ID reference is absent.
         if(ddlInfos[i].isSetCLEARDYNDEFMESSAGEREF())
            service = (DIAGSERVICE)storage.getElementByID(ddlInfos[i].getCLEARDYNDEFMESSAGEREF());
         else
         {
            service = (DIAGSERVICE)resolver.getElement(ddlInfos[i].getCLEARDYNDEFMESSAGESNREF());
         }
         // An unset DIAGNOSTIC-CLASS counts as a mismatch, so it is reported just like a wrong
         // class.
         if(!service.isSetDIAGNOSTICCLASS() || (service.getDIAGNOSTICCLASS().intValue() != DIAGCLASS_CLEARDYNDEFMSG))
            report(ERROR_WRONGDIAGCLASS, lang, ddlInfos[i], mq);
         
         diagClass = DIAGCLASS_READDYNDEFMSG;
         if(ddlInfos[i].isSetREADDYNDEFMESSAGEREF())
            service = (DIAGSERVICE)storage.getElementByID(ddlInfos[i].getREADDYNDEFMESSAGEREF());
         else
         {
            service = (DIAGSERVICE)resolver.getElement(ddlInfos[i].getREADDYNDEFMESSAGESNREF());
         }
         // Example: a read service whose class has int value 5 fails here because 4 is expected,
         // and report names READ-DYN-DEF-MESSAGE-REF.
         if(!service.isSetDIAGNOSTICCLASS() || (service.getDIAGNOSTICCLASS().intValue() != DIAGCLASS_READDYNDEFMSG))
            report(ERROR_WRONGDIAGCLASS, lang, ddlInfos[i], mq);
         
         diagClass = DIAGCLASS_DYNDEFMSG;
         // Third check, after which diagClass stays at 5 until the next element resets it to 6.
         if(ddlInfos[i].isSetDYNDEFMESSAGEREF())
            service = (DIAGSERVICE)storage.getElementByID(ddlInfos[i].getDYNDEFMESSAGEREF());
         else
         {
            service = (DIAGSERVICE)resolver.getElement(ddlInfos[i].getDYNDEFMESSAGESNREF());
         }
         if(!service.isSetDIAGNOSTICCLASS() || (service.getDIAGNOSTICCLASS().intValue() != DIAGCLASS_DYNDEFMSG))
            report(ERROR_WRONGDIAGCLASS, lang, ddlInfos[i], mq);
      }
   }
   
   public String getShortDescription(int lang)
   {
      switch(lang)
      {
         case 1:
            return "CLEAR-DYN-DEF-MESSAGE-REF, READ-DYN-DEF-MESSAGE-REF und DYN-DEF-MESSAGE-REF müssen auf einen DIAG-SERVICE mit passender DIAGNOSTIC-CLASS zeigen.";
          
         default:
            return "CLEAR-DYN-DEF-MESSAGE-REF, READ-DYN-DEF-MESSAGE-REF und DYN-DEF-MESSAGE-REF must point to a DIAG-SERVICE with suitable DIAGNOSTIC-CLASS.";
      }
   }

   public String getDescription(int lang)
   {
      switch(lang)
      {
         case 1:
            return "CLEAR-DYN-DEF-MESSAGE-REF, READ-DYN-DEF-MESSAGE-REF und DYN-DEF-MESSAGE-REF müssen auf einen DIAG-SERVICE mit passender DIAGNOSTIC-CLASS zeigen.";
          
         default:
            return "CLEAR-DYN-DEF-MESSAGE-REF, READ-DYN-DEF-MESSAGE-REF und DYN-DEF-MESSAGE-REF must point to a DIAG-SERVICE with suitable DIAGNOSTIC-CLASS.";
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
         case ERROR_WRONGDIAGCLASS:
            switch(lang)
            {
               case 1:
                  // Any diagClass other than 6 or 4 falls to the DYN-DEF-MESSAGE wording, so value
                  // 5 relies on this default branch.
                  message = 
                     "Der DIAG-SERVICE, der von " +
                     (diagClass == DIAGCLASS_CLEARDYNDEFMSG ? "CLEAR-DYN-DEF-MESSAGE-REF" : 
                         diagClass == DIAGCLASS_READDYNDEFMSG ? "READ-DYN-DEF-MESSAGE-REF" : "DYN-DEF-MESSAGE-REF") +
                     " referenziert wird, muss den Attributwert " + 
                     "DIAGNOSTIC-CLASS=" + 
                     (diagClass == DIAGCLASS_CLEARDYNDEFMSG ? "CLEAR-DYN-DEF-MESSAGE" : 
                         diagClass == DIAGCLASS_READDYNDEFMSG ? "READ-DYN-DEFINED-MESSAGE" : "DYN-DEF-MESSAGE") +
                     " haben";
                  break;
               default:
                  message = 
                     "The DIAG-SERVICE referenced by " +
                     (diagClass == DIAGCLASS_CLEARDYNDEFMSG ? "CLEAR-DYN-DEF-MESSAGE-REF" : 
                         diagClass == DIAGCLASS_READDYNDEFMSG ? "READ-DYN-DEF-MESSAGE-REF" : "DYN-DEF-MESSAGE-REF") +
                     " must have DIAGNOSTIC-CLASS=" + 
                     (diagClass == DIAGCLASS_CLEARDYNDEFMSG ? "CLEAR-DYN-DEF-MESSAGE" : 
                         diagClass == DIAGCLASS_READDYNDEFMSG ? "READ-DYN-DEFINED-MESSAGE" : "DYN-DEF-MESSAGE");
            }
            break;
      }
         
      mq.writeMessage(this.getClass().getName(), "A131-" + code, message, getLevel(), getRTRelevance(), obj);
   }

   public boolean init(File ruleDirectory)
   {
      return true;
   }
}
