/*
 * Checks that every ID-REF attribute in the document resolves to an element, and that the element
 * is of the type its reference expects. execute collects the ID-REF attributes with one XPath
 * query, moves to each attribute's owning element, and looks that element up in the data storage.
 * A missing target gives error 1. Otherwise the local name of the referencing element selects a
 * required XMLBeans type, and a mismatch gives error 2. Reference names without a fixed rule are
 * checked by name: the target element must be named like the reference minus its -REF suffix.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.BASEVARIANT;
import odx201.BASICSTRUCTURE;
import odx201.COMPARAM;
import odx201.DATAOBJECTPROP;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DOPBASE;
import odx201.ECUSHAREDDATA;
import odx201.ECUVARIANT;
import odx201.GATEWAYLOGICALLINK;
import odx201.INFOCOMPONENT;
import odx201.LENGTHKEY;
import odx201.ODX;
import odx201.TABLE;
import odx201.TABLEKEY;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_033 extends AbstractRule
  {
    /**
     * Raised when the storage finds no element for the ID-REF; report maps it to key A033-1.
     */
    private static final int ERROR_TARGETNOTFOUND = 1;
    /**
     * Raised when the target exists but is of the wrong kind; key A033-2.
     */
    private static final int ERROR_ILLEGALTARGET = 2;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
      {
        // The query matches ID-REF attributes at any depth below the ODX root, so each reference
        // is visited once.
        XmlObject[] refs = odx.selectPath("$this//@ID-REF");

        for (int i = 0; i < refs.length; ++i)
          {
            XmlCursor cursor = refs[i].newCursor();

            // From an attribute, toParent moves to the element that owns it; if that fails, the
            // reference is skipped without a report.
            if (cursor.toParent())
              {
                // The local name of the referencing element, for example DOP-REF, decides which
                // target type is accepted.
                String refName = cursor.getName().getLocalPart();
                // The lookup is given the referencing element itself, not the attribute text.
                XmlObject target = storage.getElementByID(cursor.getObject());

                // A null result means the storage knows no element with the referenced ID.
                if (target == null)
                  {
                    report(ERROR_TARGETNOTFOUND, lang, refs[i], mq);
                  }
                else if (refName.equals("DOP-REF") || refName.equals("DOP-BASE-REF"))
                  {
                    // DOP-REF and DOP-BASE-REF accept any DOP-BASE subtype, a DATA-OBJECT-PROP
                    // included.
                    if (!(target instanceof DOPBASE))
                      report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                  }
                else
                  if (refName.equals("BASIC-STRUCTURE-REF"))
                    {
                      if (!(target instanceof BASICSTRUCTURE))
                        report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                    }
                  else
                    if (refName.equals("COMPLEX-DOP-REF"))
                      {
                        // A complex DOP reference accepts any DOP-BASE except a DATA-OBJECT-PROP,
                        // so a DATA-OBJECT-PROP target is reported even though it is a DOP-BASE.
                        if (!(target instanceof DOPBASE) || (target instanceof DATAOBJECTPROP))
                          report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                      }
                    else
                      if (refName.equals("DIAG-COMM-REF"))
                        {
                          if (!(target instanceof DIAGCOMM))
                            report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                        }
                      else
                        if (refName.equals("DIAG-LAYER-REF"))
                          {
                            if (!(target instanceof DIAGLAYER))
                              report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                          }
                        else
                          if (refName.equals("LENGTH-KEY-REF"))
                            {
                              if (!(target instanceof LENGTHKEY))
                                report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                            }
                          else
                            if (refName.equals("IMPORT-REF"))
                              {
                                if (!(target instanceof ECUSHAREDDATA))
                                  report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                              }
                            else
                              if (refName.equals("KEY-DOP-REF"))
                                {
                                  // Key DOP references are limited to DATA-OBJECT-PROP, the
                                  // opposite of the COMPLEX-DOP-REF case.
                                  if (!(target instanceof DATAOBJECTPROP))
                                    report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                }
                              else
                                if (refName.equals("DYN-DEF-MESSAGE-REF") ||
                                        refName.equals("CLEAR-DYN-DEF-MESSAGE-REF") ||
                                        refName.equals("READ-DYN-DEF-MESSAGE-REF"))
                                  {
                                    // All three dynamic-definition message references expect a
                                    // diagnostic communication object.
                                    if (!(target instanceof DIAGCOMM))
                                      report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                  }
                                else
                                  if (refName.equals("PARENT-REF"))
                                    {
                                      if (!(target instanceof DIAGLAYER))
                                        report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                    }
                                  else
                                    if (refName.equals("RELATED-DIAG-COMM-REF"))
                                      {
                                        if (!(target instanceof DIAGSERVICE))
                                          report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                      }
                                    else
                                      if (refName.equals("SELECTION-TABLE-REF"))
                                        {
                                          if (!(target instanceof TABLE))
                                            report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                        }
                                      else
                                        if (refName.equals("LAYER-REF"))
                                          {
                                            // LAYER-REF is the one case that accepts either of two
                                            // unrelated types: a base variant or an ECU variant.
                                            if (!(target instanceof BASEVARIANT) && !(target instanceof ECUVARIANT))
                                              report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                          }
                                        else
                                          if (refName.equals("TABLE-KEY-REF"))
                                            {
                                              if (!(target instanceof TABLEKEY))
                                                report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                            }
                                          else
                                            if (refName.equals("GATEWAY-LOGICAL-LINK-REF"))
                                              {
                                                if (!(target instanceof GATEWAYLOGICALLINK))
                                                  report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                              }
                                            else
                                              if (refName.equals("LINK-COMPARAM-REF"))
                                                {
                                                  if (!(target instanceof COMPARAM))
                                                    report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                                }
                                              else
                                                if (refName.equals("ECU-PROXY-REF"))
                                                  {
                                                    if (!(target instanceof INFOCOMPONENT))
                                                      report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                                  }
                                                else
                                                  {
                                                    // the target element name must equal the reference name without "-REF"
                                                    XmlCursor tCursor = target.newCursor();
                                                    // The target's own element name is read through a
                                                    // second cursor, which is disposed right away.
                                                    String targetName = tCursor.getName().getLocalPart();
                                                    tCursor.dispose();

                                                    // Dropping the last four characters turns a
                                                    // reference name into the expected element name:
                                                    // UNIT-REF gives UNIT, so a UNIT target passes and
                                                    // any other element name is reported.
                                                    if (!targetName.equals(refName.substring(0, refName.length() - 4)))
                                                      report(ERROR_ILLEGALTARGET, lang, refs[i], mq);
                                                  }
              }

            // Disposed after every attribute, whether or not it was resolved or reported.
            cursor.dispose();
          }
      }

    public String getShortDescription(int lang)
      {
        switch (lang)
        {
          case 1:
            return "ODXLINK mu\u00df ein existierendes Element referenzieren.";
        }

        return "ODXLINK must reference an existing element.";
      }

    public String getDescription(int lang)
      {
        switch (lang)
        {
          case 1:
            return "ODXLINK mu\u00df ein existierendes Element referenzieren.";
        }

        return "ODXLINK must reference an existing element.";
      }

    public boolean init(File ruleDirectory)
      {
        return true;
      }

    public int getPrio()
      {
        return 2;
      }

    public boolean getRTRelevance()
      {
        return true;
      }

    /**
     * getLevel and getRTRelevance are also passed with each message written by report.
     */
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
        // The cursor sits on the ID-REF attribute, so getTextValue yields the referenced ID for
        // the message; it is disposed after the message is written.
        XmlCursor cursor = obj.newCursor();

        switch (code)
        {
          // Language code 1 selects German text; every other code falls back to English.
          case ERROR_TARGETNOTFOUND:
            switch (lang)
            {
              case 1:
                message = "Konnte das Ziel des ODXLINK (ID-REF='" + cursor.getTextValue() + "') nicht finden";
                break;
              default:
                message = "Could not find the target of odxlink (ID-REF='" + cursor.getTextValue() + "')";
                break;
            }
            break;
          case ERROR_ILLEGALTARGET:
            switch (lang)
            {
              case 1:
                message = "Der Typ des ODXLINK-Ziels (ID-REF='" + cursor.getTextValue() + "') ist falsch";
                break;
              default:
                message = "The type of the target of odxlink (ID-REF='" + cursor.getTextValue() + "') is wrong";
                break;
            }
            break;
        }

        // The attribute itself is passed as the location, so the message points at the failing
        // reference rather than at its element.
        mq.writeMessage(getClass().getName(), "A033-" + code, message, getLevel(), getRTRelevance(), obj);

        cursor.dispose();
      }
  }
