/*
 * Checks that each ENV-DATA-DESC in the ODX model has at most one ALL-VALUE. The count covers
 * ALL-VALUE elements anywhere inside the descriptor and the linked ENV-DATA entries that have
 * ALL-VALUE set. Each offending descriptor gets one message through report.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;

import odx201.ENVDATA;
import odx201.ENVDATADESC;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

/**
 * ALL-VALUE must not occur more than once per ENV-DATA-DESC.
 */
public class ASAM_020 extends AbstractRule
{
	private static final int ERROR_ONLYONEALLOWED = 1;
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		ENVDATADESC[] edds;
		try
		{
			// If the selected nodes cannot be cast to an ENVDATADESC array, the rule ends with no
			// messages.
			edds = (ENVDATADESC[])(odx.selectPath("$this//ENV-DATA-DESC"));
		} catch (ClassCastException e)
		{
			return;
		}
		
		for (int i = 0; i < edds.length; i++)
		{
			// Counts nested ALL-VALUE elements at any depth; linked ENV-DATAs are added below.
			// Example: one inline ENV-DATA with ALL-VALUE plus one linked ENV-DATA with ALL-VALUE
			// gives 2, so the descriptor is reported once.
			int allValueCount = edds[i].selectPath("$this//ALL-VALUE").length;
			
			ODXLINK[] refs = edds[i].getENVDATAS().getENVDATAREFArray();
			for (int r = 0; r < refs.length; r++)
			{
				// Links that resolve to nothing, or to another element type, are skipped.
				XmlObject obj = storage.getElementByID(refs[r]);
				if (obj instanceof ENVDATA && ((ENVDATA)obj).isSetALLVALUE()) allValueCount++;
			}
			
			if (allValueCount > 1)
			{
				report(ERROR_ONLYONEALLOWED, lang, edds[i], mq);
			}
		}
	}
	
	public String getShortDescription(int lang)
	{
		switch (lang)
		{
		case 1:
			return "ALL-VALUE darf nur einmal pro ENV-DATA-DESC vorkommen.";
		default:
			return "ALL-VALUE must not occur more than once per ENV-DATA-DESC.";
		}
	}
	
	public String getDescription(int lang)
	{
		switch (lang)
		{
		case 1:
			return "Es darf nur ein ENV-DATA mit gesetztem ALL-VALUE Element pro ENV-DATA-DESC geben.";
		default:
			return "Only one ENV-DATA with set ALL-VALUE element is allowed per ENV-DATA-DESC.";
		}
	}
	
	public boolean init(File ruleDirectory) { return true; }
	
	/**
	 * Return 8.
	 * 
	 * @return The priority.
	 */
	public int getPrio()
	{
		return 8;
	}
	
	/**
	 * Return "true".
	 */
	public boolean getRTRelevance()
	{
		return true;
	}
	
	public int getLevel()
	{
		return 2;
	}
	
	/**
	 * @return <tt>"$Revision: 916 $"</tt> without "$Revision: " and " $".
	 */
	public String getRuleVersion() {
		String cvsVer = "$Revision: 916 $";
		return cvsVer.substring(cvsVer.indexOf(' ') + 1, cvsVer
				.lastIndexOf(' '));
	}
	
	/**
	 * Only ERROR_ONLYONEALLOWED has text, so the message ID written is "A020-1".
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
	{
		String message = null;
		
		switch (code)
		{
		case ERROR_ONLYONEALLOWED:
			switch (lang)
			{
			case 1:
				message = "Mehrere ENV-DATAs mit dem Unterelement ALL-VALUE in ENV-DATA-DESC gefunden.";
				break;
			default:
				message = "Multiple ENV-DATAs with sub-element ALL-VALUE found in ENV-DATA-DESC.";
				break;
			}
			break;
		default: break;
		}
		
		mq.writeMessage(getClass().getName(), "A020-"+code, message, getLevel(), getRTRelevance(), obj);
	}
}
