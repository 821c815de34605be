/*
 * Requires DOCREF and DOCTYPE to appear together on referencing elements. Every descendant element
 * carrying an ID-REF attribute is read through an XmlBeans cursor, which records whether each of
 * the two attributes is present. When exactly one of them is present, a finding with id "A157-1"
 * is written to the message queue. Messages use German for language 1 and English otherwise.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.QNames;

import java.io.File;

import odx201.ODX;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_157 extends AbstractRule
{
  private static final int ERROR_WRONG_DEFINITION = 1;

  public void execute(ODX odx, IF_OdxDataStorage ds, IF_MessageQueue mq, int lang)
  {
    // The XPath selects elements at any depth below the ODX root; elements without ID-REF are not
    // checked at all.
    XmlObject links[]  = odx.selectPath("$this//*[@ID-REF]");
    XmlCursor c;
    for (int i=0;i<links.length;i++)
    {
      c = links[i].newCursor();
      boolean docrefSet = c.getAttributeText(QNames.DOCREF)!=null;
      boolean doctypeSet = c.getAttributeText(QNames.DOCTYPE)!=null;
      // The cursor is disposed in every iteration once both attributes are read, before any report
      // is made.
      c.dispose();
      
      // This is an exclusive-or: elements with both attributes or with neither pass, and elements
      // with only one are reported.
      if (docrefSet && (!doctypeSet) || doctypeSet && (!docrefSet))
        report(ERROR_WRONG_DEFINITION, lang, links[i], mq);
    }
  } 
  
  public String getDescription(int lang)
  {
    switch (lang)
    {
      case 1:
        return "DOCREF und DOCTYPE darf nur gemeinsam definiert sein.";

      default:
        return "DOCREF and DOCTYPE must be specified either jointly or not at all.";
    }
  }

  public int getLevel()
  {
    // Level 2 is returned here, while ASAM_156 returns level 1 for its findings.
    return 2;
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
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));  
  }

  public String getShortDescription(int lang)
  {
    switch (lang)
    {
      case 1:
        return "DOCREF und DOCTYPE darf nur gemeinsam definiert sein.";
             
      default:
        return "DOCREF and DOCTYPE must be specified either jointly or not at all.";
    }
  }

  public boolean init(File ruleDirectory)
  {
    return true;
  }

  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
  {
    String message = null;
    switch (code)
    {
      case ERROR_WRONG_DEFINITION:
        switch (lang)
        {
          case 1:
            message = "DOCREF und DOCTYPE darf nur gemeinsam definiert sein.";
            break;
          default:
            message = "DOCREF and DOCTYPE must be specified either jointly or not at all.";
            break;
        }
        break;
    }
      
    mq.writeMessage(getClass().getName(), "A157-" + code, message, getLevel(), getRTRelevance(), obj);
  }

}
