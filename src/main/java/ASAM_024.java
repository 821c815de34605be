/*
 * Flags every ODXLINK below a COMPARAM-SPEC that carries a DOCREF attribute. execute finds all
 * ID-REF attributes below any COMPARAM-SPEC, steps from each attribute to the element that owns
 * it, and reports that element if it also has DOCREF. report writes the German or English message
 * under the id "A024-1".
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ODX;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

/**
 *This rule is an implementation of ASAM-024:<br>
 *
 *ODXLINKs in einer COMPARAM-SPEC dürfen nicht das DOCREF Attribut verwenden.<br>
 *
 *ODXLINKs in a COMPARAM-SPEC must not use the DOCREF attribute.<br>
 */
public class ASAM_024 extends AbstractRule{
	private static final int ERROR_DOCREFNOTALLOWED = 1;

	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq,int lang) {
		// Matching on ID-REF identifies the link elements; the path returns the attribute nodes
		// themselves, not their elements.
		XmlObject[] objs = odx.selectPath("$this//COMPARAM-SPEC//@ID-REF");
		for (int i=0;i<objs.length;i++) {
			XmlCursor cursor = objs[i].newCursor();
			// toParent moves the cursor from the attribute to the element that holds it; if the
			// move fails, the attribute is skipped.
			if (cursor.toParent()) {
				XmlObject referencingElem = cursor.getObject();
				XmlObject[] docrefs = referencingElem.selectPath("$this/@DOCREF");
				// Any DOCREF, whatever its value, triggers one report located at the link element.
				if (docrefs.length > 0)
					report(ERROR_DOCREFNOTALLOWED,lang,cursor.getObject(),mq);					
			}	
			cursor.dispose();
		}				
	}

	public String getShortDescription(int lang) {
		switch (lang) {
		case 1 :
			return "ODXLINKs in einer COMPARAM-SPEC d\u00fcrfen nicht das DOCREF Attribut verwenden.";
			
		default :
			return "ODXLINKs in a COMPARAM-SPEC must not use the DOCREF attribute.";
		}
	}

	public String getDescription(int lang) {
		switch (lang) {
		case 1 :
			return "ODXLINKs in einer COMPARAM-SPEC d\u00fcrfen nicht das DOCREF Attribut verwenden.";
			
		default :
			return "ODXLINKs in a COMPARAM-SPEC must not use the DOCREF attribute.";
		}
	}

	public boolean init(File ruleDirectory) {	
		return true;
	}

	public int getPrio() {
		return 6;
	}

	public boolean getRTRelevance() {
		return true;
	}

	public int getLevel() {
		return 2;
	}

	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}
	
	private void report(int code,int lang,XmlObject obj,IF_MessageQueue mq){
		String message = null;
		switch (code) {
			case ERROR_DOCREFNOTALLOWED:
				switch (lang) {
					case 1 :
						message = "ODXLINK in COMPARAM-SPEC verwendet das DOCREF Attribut.";
						break;
					default :
						message = "ODXLINK in COMPARAM-SPEC is using the DOCREF attribute.";
						break;
				}			
				break;
		}
		mq.writeMessage(this.getClass().getName(), "A024-" + String.valueOf(code), message, getLevel(), getRTRelevance(), obj);
	}
}
