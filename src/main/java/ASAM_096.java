/*
 * Reports every PROTOCOL-SNREFS element that sits inside a PROTOCOL layer. execute selects all
 * PROTOCOL-SNREFS under the ODX root and walks upward from each with an XmlCursor until it reaches
 * the enclosing DIAGLAYER. If that layer is a PROTOCOL, execute passes the element to report,
 * which writes a fixed message to the queue.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DIAGLAYER;
import odx201.ODX;
import odx201.PROTOCOL;
import odx201.PROTOCOLSNREFS;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 *
 * Rule to test whether PROTOCOL-SNREFS do not occur in objects
 * being part of a PROTOCOL layer itself.
 */
public class ASAM_096 extends AbstractRule {

    // possible error types
    private static final int ERROR_NOTALLOWEDINPROTOCOL = 1;

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
        PROTOCOLSNREFS[] protocolRefs;
        try {
          // If the selected nodes cannot be cast to a PROTOCOL-SNREFS array, the rule stops
          // without any message.
          protocolRefs = (PROTOCOLSNREFS[])odx.selectPath("$this//PROTOCOL-SNREFS");
        } catch (ClassCastException e) {
          return;
        }
        for (int i = 0; i < protocolRefs.length; i++) {
          // Each element gets its own cursor, which is released after the check.
          XmlCursor cursor = protocolRefs[i].newCursor();
          XmlObject parent;
            do
            {
                // The cursor moves at least one level up before testing, so the start element
                // itself is never taken as the layer. The loop stops at the first, that is
                // nearest, DIAGLAYER ancestor.
                cursor.toParent();
            }
            while (!((parent = cursor.getObject()) instanceof DIAGLAYER));
            // now we are at a diag layer, let's check whether its a protocol!
            if (parent instanceof PROTOCOL) {
                // The message is attached to the PROTOCOL-SNREFS element, not to the layer.
                // Elements inside any other kind of DIAGLAYER pass silently.
                report(ERROR_NOTALLOWEDINPROTOCOL, lang, protocolRefs[i], mq);
            }
            // Disposing the cursor releases its resources, and a cursor is created for every match
            // in the loop.
            cursor.dispose();
        }
    }

    public String getShortDescription(int lang) {
        // A lang of 1 yields German, and every other value yields English.
        switch(lang){
            case 1:
                return "PROTOCOL-SNREFS darf nur in DIAG-COMMs vorkommen, "+
                        "die nicht selbst in einem PROTOCOL liegen.";
            default:
                return "PROTOCOL-SNREFS must only occur in DIAG-COMMs that "+
                    "do not reside in a PROTOCOL themselves.";
        }
    }

    public String getDescription(int lang) {
      switch(lang){
          case 1:
                return "PROTOCOL-SNREFS darf nur in DIAG-COMMs vorkommen, "+
                        "die nicht selbst in einem PROTOCOL liegen.";
          default:
              return "PROTOCOL-SNREFS must only occur in DIAG-COMMs that "+
                    "do not reside in a PROTOCOL themselves.";
      }
    }

    public boolean init(File ruleDirectory) {
        return true;
    }

    public int getPrio() {
        return 8;
    }

    public boolean getRTRelevance(){
        // Messages from this rule carry a runtime relevance of true.
        return true;
    }

    public int getLevel() {
        return 2;
    }


    public String getRuleVersion() {
        String cvsVer = "$Revision: 916 $";
        // Returns the text between the first and last space, 916.
        return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
    }

    // report a particular problem for the above defined reasons
    private void report(int code, int lang,
            XmlObject obj, IF_MessageQueue mq) {
        String message = null;
        switch(code) {
            case ERROR_NOTALLOWEDINPROTOCOL:
                switch (lang) {
                    case 1:
                      message = "PROTOCOL-SNREFS ist nicht erlaubt in DIAG-COMMs,"+
                                " die selbst in einem PROTOCOL liegen.";
                      break;
                    default:
                      message = "PROTOCOL-SNREFS is not allowed in a DIAG-COMM"+
                                " which itself resides in a PROTOCOL.";
                      break;
                }
                break;
        }
        // The id joins the rule prefix and the code, so this rule's only error produces A096-1.
        mq.writeMessage(this.getClass().getName(),
                "A096-"+code, message,
                getLevel(), getRTRelevance(), obj);
    }
}
