/*
 * Prints each finding as one line of source, line, ERROR or WARNING, id, rule, an [RT] mark, the
 * message and the element's ID, SHORT-NAME or tag, and counts errors and warnings for the summary
 * and exit code.
 */
package com.tsystems.checker;

import java.io.PrintStream;

import com.tsystems.odx.V201.QNames;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlLineNumber;
import org.apache.xmlbeans.XmlObject;

/** Prints each message on one line and counts them. */
public class MessageQueue implements IF_MessageQueue {

    private final PrintStream out;
    /**
     * The fallback source name, set by Checker before the rules run on each file.
     */
    private String file;
    private int warnings;
    private int errors;

    public MessageQueue(PrintStream out) {
        this.out = out;
    }

    /** The file that the following messages are about, where the element doesn't name its own. */
    public void setFile(String file) {
        this.file = file;
    }

    public void writeMessage(String rule, String id, String message, int level,
            boolean rtRelevant, XmlObject element) {
        // Any level below 2, including 0 or a negative one, counts and prints as a warning.
        if (level >= 2) {
            errors++;
        } else {
            warnings++;
        }
        String source = element == null ? null : element.documentProperties().getSourceName();
        out.println((source == null ? file : source) + ":" + line(element) + ": " + (level >= 2 ? "ERROR " : "WARNING ") + id
                + " " + rule + (rtRelevant ? " [RT]" : "") + ": " + message + where(element));
    }

    public int getErrors() {
        return errors;
    }

    public int getWarnings() {
        return warnings;
    }

    private static int line(XmlObject element) {
        if (element == null) {
            return 0;
        }
        XmlCursor c = element.newCursor();
        if (c.isAttr()) {
            // Line-number bookmarks sit on elements, so for an attribute the owning element's line
            // is used; 0 means no line is known.
            c.toParent();
        }
        XmlLineNumber ln = (XmlLineNumber) c.getBookmark(XmlLineNumber.class);
        c.dispose();
        return ln == null ? 0 : ln.getLine();
    }

    /** The element's ID, else its SHORT-NAME, else its tag. */
    private static String where(XmlObject element) {
        if (element == null) {
            return "";
        }
        XmlCursor c = element.newCursor();
        try {
            String id = c.getAttributeText(QNames.ID);
            if (id != null) {
                return " (ID '" + id + "')";
            }
            // The child is matched by the bare name SHORT-NAME with no namespace, and its whole
            // text content is printed.
            if (c.toChild("SHORT-NAME")) {
                return " (SHORT-NAME '" + c.getTextValue() + "')";
            }
            return c.getName() == null ? "" : " (" + c.getName().getLocalPart() + ")";
        } finally {
            c.dispose();
        }
    }
}
