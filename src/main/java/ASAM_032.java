/*
 * Detects cycles formed by ODXLINK references and reports the link that closes each cycle. execute
 * walks every token of the document. For each ODXLINK it finds the nearest enclosing element with
 * an ID attribute, resolves the link target through the data storage, and records the edge from
 * that element to the target in a map used by isCyclic, isReachable and getCyclePath. Because edges
 * are added in document order, a cycle is found when the link that completes it is visited. The
 * cycle text is handed to report through the path field, so report must run after path is set.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;
import com.tsystems.odx.V201.QNames;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_032 extends AbstractRule
  {
    /**
     * Error code; report turns it into the message key A032-1.
     */
    private static final int ERROR_CYCLICREF = 1;

    /**
     * Cycle description built by execute and read by report; it holds a value only during execute
     * and is reset to null at its end.
     */
    private String path;

    /**
     * Elements already walked by isReachable in the current search, so that a cycle found before
     * does not make the walk run forever.
     */
    private Set visited = new HashSet();

    /**
     * Elements getCyclePath has already put on the cycle path, so that it does not walk round a
     * cycle found before.
     */
    private Set walked = new HashSet();

    public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
      {
        XmlCursor cursor = odx.newCursor();

        // Adjacency map of the link graph: each key is an ID-bearing element, and its value is
        // either the single element it links to or a HashSet once it links to more than one
        // target.
        HashMap map = new HashMap();

        do
          {
            XmlObject link = cursor.getObject();

            // Only start tokens carry elements; text, attribute and end tokens are passed over.
            if (cursor.isStart() && link instanceof ODXLINK)
              {
                // push saves the position so that pop can return the cursor to the link after
                // walking up; without it the scan would continue from the ancestor and revisit
                // tokens.
                cursor.push();

                XmlObject owner;

                // walk up to the nearest enclosing element that carries an ID, or to the document
                do
                  {
                    cursor.toParent();
                    owner = cursor.getObject();
                  }
                while (cursor.getAttributeText(QNames.ID) == null && cursor.isStart());

                // Resolves the link target; owner to target is the edge added to the graph below.
                XmlObject target = storage.getElementByID(link);

                if (isCyclic(map, owner, target))
                  {
                    walked.clear();
                    path = getCyclePath(map, owner, target);
                    // An empty path means the element links to itself, so the text repeats its own
                    // ID, for example A => A.
                    if (path != null && path.length() == 0)
                      path = getID(owner) + " => " + getID(owner);
                    else path = getID(owner) + path;

                    // The report is attached to the ODXLINK element that closed the cycle.
                    report(ERROR_CYCLICREF, lang, link, mq);
                  }

                cursor.pop();
              }
          }
        while (!cursor.toNextToken().isNone());

        cursor.dispose();

        path = null;
      }

    public String getShortDescription(int lang)
      {
        switch (lang)
        {
          case 1:
            return "Zyklische Referenzen sind nicht erlaubt.";
        }

        return "Cyclic references are not allowed.";
      }

    public String getDescription(int lang)
      {
        switch (lang)
        {
          case 1:
            return "Durch die Verwendung von ODXLINKs d\u00fcrfen keine direkten oder indirekten Zyklen" +
                    " entstehen.";
        }

        return "No direct or indirect cycles must arise from the use of ODXLINKs.";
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
          case ERROR_CYCLICREF:
            switch (lang)
            {
              case 1:
                message = "Der ODXLINK stellt einen Verweiszyklus her. (Zyklus: " + path + ")";
                break;
              default:
                message = "The ODXLINK establishs a cyclic reference. (Cycle: " + path + ")";
                break;
            }
            break;
        }

        mq.writeMessage(getClass().getName(), "A032-" + code, message, getLevel(), getRTRelevance(), obj);
      }

    /**
     * Reads the ID attribute through a temporary cursor, which is disposed before returning.
     */
    private String getID(Object obj)
      {
        XmlCursor cursor = ((XmlObject) obj).newCursor();
        String id = cursor.getAttributeText(QNames.ID);
        cursor.dispose();

        return id;
      }

    /**
     * Builds the chain of " => ID" steps from o back to x by following the map, taking the first
     * set member from which x is reachable without passing an element already on the path.
     * Example: links A to B, then B to A, give the map {A: B, B: A}; for x = B and o = A this
     * returns " => A" plus the empty string for B, and execute prefixes it to "B => A".
     */
    private String getCyclePath(Map map, XmlObject x, Object o)
      {
        if (x == o)
          return "";

        if (o instanceof Set)
          {
            Iterator iter = ((Set) o).iterator();

            while (iter.hasNext())
              {
                o = iter.next();

                visited.clear();
                visited.addAll(walked);
                if (isReachable(map, x, o))
                {
                  if (x == o)
                  {
                    return " => " + getID(o);
                  }
                  else
                  {
                    Object next = map.get(o);
                    if (next != null && walked.add(o))
                    {
                      return " => " + getID(o) + getCyclePath(map, x, next);
                    }
                  }
                }
              }

            return null;
          }
        else
          {
            Object next = map.get(o);
            if (next != null && walked.add(o))
              return " => " + getID(o) + getCyclePath(map, x, next);
          }

        return null;
      }

    /**
     * Adds the edge x to o, widening a single value into a HashSet on a second target, then asks
     * isReachable whether x is reachable from o.
     */
    private boolean isCyclic(Map map, XmlObject x, XmlObject o)
      {
        if (map.containsKey(x))
          {
            Object value = map.get(x);

            if (value instanceof Set)
              {
                ((Set) value).add(o);
              }
            else
              {
                HashSet set = new HashSet();
                set.add(value);
                set.add(o);

                map.put(x, set);
              }
          }
        else
          map.put(x, o);

        visited.clear();
        return isReachable(map, x, o);
      }

    /**
     * Depth-first reachability test: true when o is x, when any member of a set leads to x, or
     * when o's own map entry leads to x; an element without an entry ends that branch with false.
     */
    private boolean isReachable(Map map, XmlObject x, Object o)
      {
        if (x == o)
          return true;

        if (o instanceof Set)
          {
            Iterator iter = ((Set) o).iterator();

            while (iter.hasNext())
              {
                if (isReachable(map, x, iter.next()))
                  return true;
              }

            return false;
          }
        else if (visited.add(o))
          {
            o = map.get(o);
            if (o != null)
              return isReachable(map, x, o);
          }

        return false;
      }
  }
