/*
 * Reports every SHORT-NAME element whose text is longer than 128 characters. execute finds all
 * SHORT-NAME elements below the document root with one XPath query and stores each text in the
 * shortname field before calling report, which reads that field to build the message.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_036 extends AbstractRule
  {
    private static final int ERROR_SNTOOLONG = 1;

    /**
     * Holds the text of the SHORT-NAME being checked; report relies on execute having set it
     * first.
     */
    private String shortname;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
      {
        XmlObject[] sns = odx.selectPath("$this//SHORT-NAME");

        for (int i = 0; i < sns.length; ++i)
          {
            XmlCursor cursor = sns[i].newCursor();

            shortname = cursor.getTextValue();

            // Length counts UTF-16 chars: a name of exactly 128 passes, and one of 129 is
            // reported.
            if (shortname.length() > 128)
              {
                report(ERROR_SNTOOLONG, lang, sns[i], mq);
              }

            // The cursor is disposed for every element, reported or not.
            cursor.dispose();
          }
      }

    public String getShortDescription(int lang)
      {
        switch (lang)
        {
          case 1:
            return "Ein SHORT-NAME darf nicht mehr als 128 Zeichen haben.";
        }

        return "A SHORT-NAME must not have more than 128 characters.";
      }

    public String getDescription(int lang)
      {
        switch (lang)
        {
          case 1:
            return "Ein SHORT-NAME darf nicht mehr als 128 Zeichen haben.";
        }

        return "A SHORT-NAME must not have more than 128 characters.";
      }

    public boolean init(File ruleDirectory)
      {
        return true;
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
        // Returns the text between the first and last space of the keyword string.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
      }

    private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
      {
        String message = null;

        switch (code)
        {
          case ERROR_SNTOOLONG:
            switch (lang)
            {
              case 1:
                message = "Der Shortname '" + shortname + "' entspricht nicht der zul\u00e4ssigen L\u00e4nge von max. 128 Zeichen.";

                break;

              default:
                message = "The shortname '" + shortname + "' violates the length limitation of 128 characters.";
                break;
            }

            break;
        }

        // The message key is A036-1, and the SHORT-NAME element itself is given as the location.
        mq.writeMessage(getClass().getName(), "A036-" + code, message, getLevel(), getRTRelevance(), obj);
      }
  }
