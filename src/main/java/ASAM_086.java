/*
 * Checks that the KEY of each row of a TABLE can be read as the base data type of the
 * DATA-OBJECT-PROP that the TABLE's KEY-DOP-REF points to. execute selects all TABLEs, resolves
 * the KEY-DOP through the data storage, gathers inline and referenced TABLE-ROWs into one array,
 * and parses each KEY according to that type. Each failed parse is reported on its row as A086-1.
 * Tables without a KEY-DOP-REF, or whose reference is not a DATA-OBJECT-PROP, are skipped without
 * a message.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.DATAOBJECTPROP;
import odx201.ODX;
import odx201.PHYSICALDATATYPE;
import odx201.TABLE;
import odx201.TABLEROW;

import org.apache.xmlbeans.XmlObject;

/**
 * This rule checks if every KEY inside a TABLE matches the PHYSICAL-TYPE of the corresponding KEY-DOP.
 */
public class ASAM_086 extends AbstractRule {
  private static final int ERROR_TYPEMISMATCH = 1;
  
  public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang) {
    TABLE[] tables;
    
    try {
      tables = (TABLE[])odx.selectPath("$this//TABLE");
    } catch (ClassCastException e) {
      return;
    }
    
    for (int i = 0; i < tables.length; i++) {
      // Tables without a KEY-DOP-REF have no type to check against and produce no messages.
      if (tables[i].isSetKEYDOPREF()) {
        // KEY-DOP of current TABLE needs to be accessed to check if KEYs inside 
        // TABLE match that type.
        // It will usually be accessed 
        // through the KEY-DOP-REF. But since the KEY-DOP-REF may refer to an element
        // that is not a DATA-OBJECT-PROP, ClassCastException is thrown and we just try
        // with the next TABLE.
        
        // get all TABLE-ROWs for this TABLE (non-referenced)
        int rowCount = tables[i].sizeOfTABLEROWArray();
      
        // get all TABLE-ROWs for this TABLE (referenced)
        int refCount = tables[i].sizeOfTABLEROWREFArray();
        
        // create a container for all TABLE-ROWs
        TABLEROW[] rows = new TABLEROW[rowCount + refCount];
        
        DATAOBJECTPROP dop;
        try {
          // A null lookup result casts without error and is caught by the null test that follows,
          // which skips the table.
          dop = (DATAOBJECTPROP)storage.getElementByID(tables[i].getKEYDOPREF());
        } catch (ClassCastException e) {
          continue;
        }
        
        // sanity check
        if ((dop != null) && (tables[i].isSetKEYDOPREF())) {
        
          // get PHYSICAL-TYPE of KEY-DOP
          PHYSICALDATATYPE.Enum physType = dop.getPHYSICALTYPE().getBASEDATATYPE();
          
          // get all non-referenced TABLE-ROWs
          for (int j = 0; j < rowCount; j++) {
            // Inline rows fill the first rowCount slots and referenced rows follow, so 2 inline
            // and 3 referenced rows take indices 0–1 and 2–4.
            rows[j] = tables[i].getTABLEROWArray(j);
          }
          
          // get all referenced TABLE-ROWs
          for (int j = 0; j < refCount; j++) {
            // Each TABLE-ROW-REF is resolved through the storage and cast to TABLEROW; one that
            // does not resolve leaves its slot null.
            rows[rowCount + j] = (TABLEROW)storage.getElementByID(tables[i].getTABLEROWREFArray(j));
          }
          
          // check if all TABLE-ROWs match PHYSICAL-TYPE
          for (int j = 0; j < rows.length; j++) {
            // An unresolved TABLE-ROW-REF has no KEY to check.
            if (rows[j] == null)
              continue;
            String key = rows[j].getKEY();
            try {
              // Only the four types below are checked; a KEY for any other base data type is
              // accepted without parsing.
              if (physType == PHYSICALDATATYPE.A_UINT_32) {
                // The range test turns "-1" and "4294967296" into the same error as text that is
                // not a number at all.
                long value = Long.parseLong(key);
                if ((value < 0) || (value > 0xFFFFFFFFL))
                  throw new NumberFormatException();
              } else if (physType == PHYSICALDATATYPE.A_INT_32) {
                // Integer parsing rejects "2147483648" and "1.5" alike.
                Integer.parseInt(key);
              } else if ((physType == PHYSICALDATATYPE.A_FLOAT_32) || (physType == PHYSICALDATATYPE.A_FLOAT_64)) {
                // Both float types use float parsing, so "1.5e3" passes and "abc" fails.
                Float.parseFloat(key);
              }
            } catch (NumberFormatException e) {
              // report error
              report(ERROR_TYPEMISMATCH, lang, rows[j], mq);
            }
          }
        }
      }
    }
  }
  
  public String getShortDescription(int lang) {
    switch (lang) {
      case 1: { return "Der Wert jedes KEYs mu\u00df zum PHYSICAL-TYPE der KEY-DOP passen."; }
      default: { return "The value of each KEY must match the KEY-DOPs PHYSICAL-TYPE."; }
    }
  }
  
  public String getDescription(int lang) {
    switch (lang) {
      case 1: { return "Der Wert jedes KEYs einer TABLE-ROW mu\u00df als Wert des durch den PHYSICAL-TYPE/BASE-DATA-TYPE der KEY-DOP definierten Datentyps interpretierbar sein."; }
      default: { return "The value of each KEY in TABLE-ROW must be interpretable as a value of the datatype specified by the PHYSICAL-TYPE/BASE-DATA-TYPE of the KEY-DOP."; }
    }
  }
  
  public boolean init(File ruleDirectory) {
    // do nothing
    return true;
  }
  
  public int getPrio() {
    return 8;
  }
  
  public boolean getRTRelevance() {
    return true;
  }
  
  public int getLevel() {
    return 2;
  }
  
  public String getRuleVersion() {
    // Gives 916, the part between the first and last space.
    String cvsVer = "$Revision: 916 $";
    return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer.lastIndexOf(' '));
  }
  
  private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq) {
    String message = null;
    
    switch (code) {
      case ERROR_TYPEMISMATCH: {
        switch (lang) {
          case 1: { message = "Der Typ des KEYs passt nicht zum PHYSICAL-TYPE der KEY-DOP."; break; }
          default: { message = "The KEYs type does not match the KEY-DOPs PHYSICAL-TYPE."; break; }
        }
        break;
      }
    }
    
    mq.writeMessage(getClass().getName(),
                    "A086-" + code,
                    message,
                    getLevel(),
                    getRTRelevance(),
                    obj);
  }
}
