/*
 * Checks that a STRUCTURE's declared BYTE-SIZE fits its parameters. Every diag layer from the data
 * storage is resolved through its inheritance resolver, and each STRUCTURE among the resolved DOPs
 * that sets BYTE-SIZE has that size in bits compared with the parameters' summed bit length. A
 * negative sum raises the dynamic-length finding, and a sum larger than the declared size raises
 * the length finding. Both go through report, which picks German text for language 1 and English
 * otherwise.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGLAYER;
import odx201.DOPBASE;
import odx201.ODX;
import odx201.STRUCTURE;

import org.apache.xmlbeans.XmlObject;

public class ASAM_156 extends AbstractRule
{
  /**
   * Finding codes that select the message text in report and form the message id suffix, for
   * example "A156-1".
   */
  private static final int ERROR_LENGTH = 1;
  private static final int ERROR_DYNAMIC = 2;
  
  public void execute(ODX odx, IF_OdxDataStorage ds, IF_MessageQueue mq, int lang)
  {
    DIAGLAYER diagLayers[] = ds.getDiagLayers(odx);
    IF_InheritanceResolver resolvedLayer;
    DIAGLAYER layer;
    for (int n=0;n<diagLayers.length;n++)
    {
      layer = diagLayers[n];
      resolvedLayer = ds.getInheritanceResolver(layer);
      // Layers without an inheritance resolver are skipped, so their DOPs are never checked.
      if (resolvedLayer!=null)
      {
        DOPBASE dops[] = resolvedLayer.getDops();
        for (int n2 = 0; n2 < dops.length; n2++)
        {
          if (dops[n2] instanceof STRUCTURE)
          {
            STRUCTURE structure = (STRUCTURE) dops[n2];
            if (structure.isSetBYTESIZE())
            {
              // The 8L literal makes the multiplication long; a BYTE-SIZE of 4 becomes 32 bits.
              long bytesizeAsBit =  structure.getBYTESIZE() * 8L;
              // The bit count is summed over the STRUCTURE's PARAMS by the resolver, so inherited
              // definitions are taken into account.
              long bitcount = resolvedLayer.getBitlenByParams(structure.getPARAMS()); 
              // a negative bit count means the parameters have a dynamic length
              if (bitcount < 0) 
              {
                  report(ERROR_DYNAMIC, lang, dops[n2], mq);
              }
              // Only a strictly larger sum is reported; 40 bits against 32 fails, while 32 against
              // 32 or 24 against 32 passes, leaving unused bytes allowed.
              if (bitcount > bytesizeAsBit)
              {
                report(ERROR_LENGTH, lang, dops[n2], mq);
              }
            } 

          }      
        }
      }    
    }
  } 
  
  public String getDescription(int lang)
  {
    switch (lang)
    {
      case 1:
        return "BYTE-SIZE darf nicht kleiner sein als die Gesamtgröße aller in der STRUCTURE enthaltenen Parameter. " +
               "Beinhaltet die STRUCTURE einen Parameter dynamischer Länge darf die " +
               "BYTE-SIZE nicht definiert sein.";
               
      default:
        return "BYTE-SIZE must not be less than the total size of the included parameters. If the STRUCTURE has any dynamic components " +
               "(e.g. MUX or any FIELD with dynamic length) the BYTE-SIZE must not be specified.";      
    }
  }

  public int getLevel()
  {
    return 1;
  }

  public int getPrio()
  {
    return 8;
  }

  public boolean getRTRelevance()
  {
    return true;
  }

  public String getRuleVersion()
  {
    String cvsVer = "$Revision: 916 $"; 
    // Takes the text between the first and last space of the keyword string, giving "916" here.
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));  
  }

  public String getShortDescription(int lang)
  {
    switch (lang)
    {
      case 1:
        return "BYTE-SIZE darf nicht kleiner sein als die Gesamtgröße aller in der STRUCTURE enthaltenen Parameter. "+
               "Beinhaltet die STRUCTURE einen Parameter dynamischer Länge darf die BYTE-SIZE nicht definiert sein.";
               
      default:
        return "BYTE-SIZE must not be less than the total size of the included parameters. " +
               "If the STRUCTURE has any dynamic components the BYTE-SIZE must not be specified.";
    }
  }

  public boolean init(File ruleDirectory)
  {
    return true;
  }

  /**
   * The message is chosen first by finding code and then by language; the rule's level and runtime
   * relevance travel with it, and obj marks the offending STRUCTURE.
   */
  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
  {
    String message = null;
    switch (code)
    {
      case ERROR_LENGTH:
        switch (lang)
        {
          case 1:
            message = "BYTE-SIZE ist kleiner als die Gesamtgröße aller in der STRUCTURE enthaltenen Parameter.";
            break;
          default:
            message = "BYTE-SIZE is less than the total size of the included parameters.";
            break;
        }
        break;
      case ERROR_DYNAMIC:
        switch (lang)
        {
          case 1:
            message = "BYTE-SIZE sollte nicht definiert sein, weil die STRUCTURE dynamische Länge hat.";
            break;
          default:
            message = "BYTE-SIZE should not be set because the STRUCTURE has a dynamic length.";
            break;
        }
        break;
    }
      
    mq.writeMessage(getClass().getName(), "A156-" + code, message, getLevel(), getRTRelevance(), obj);
  }

}
