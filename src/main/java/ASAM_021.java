/*
 * Checks that DTC-VALUE codes are unique within each ENV-DATA-DESC, covering values nested
 * anywhere in the descriptor and values inside the ENV-DATA entries it links to. A fresh TreeSet
 * per descriptor holds the codes seen so far as Long, so the same code in two different
 * descriptors is not flagged. Each repeat after the first occurrence produces a message through
 * report, which reads the field dtcvalueContent for the code to print.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.TreeSet;

import odx201.DTCVALUE;
import odx201.ENVDATA;
import odx201.ENVDATADESC;
import odx201.ODX;
import odx201.ODXLINK;

import org.apache.xmlbeans.XmlObject;

/**
 * All DTC-VALUEs must be unique.
 */
public class ASAM_021 extends AbstractRule
{
	private static final int ERROR_DUPLICATE = 1;
	
	/**
	 * Set before each report call so that report can put the duplicate code in the message; it
	 * keeps the last value stored between calls.
	 */
	private Long dtcvalueContent;
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang)
	{
		XmlObject[] envDataDescs = odx.selectPath("$this//ENV-DATA-DESC");
		for (int i = 0; i < envDataDescs.length; i++)
		{
			ENVDATADESC envDataDesc = (ENVDATADESC) envDataDescs[i];
			TreeSet dtcValueSet = new TreeSet();

			XmlObject[] dtcValues = envDataDesc.selectPath("$this//DTC-VALUE");
			for (int j = 0; j < dtcValues.length; j++)
			{
				DTCVALUE dtcValue = (DTCVALUE) dtcValues[j];
				// Example: inline values 5, 7, 5 store 5 and 7, and the third is reported on its
				// own DTC-VALUE element.
				dtcvalueContent = new Long(dtcValue.getLongValue());
				if (dtcValueSet.contains(dtcvalueContent))
				{
					report(ERROR_DUPLICATE, lang, dtcValues[j], mq);
				} else
				{
					dtcValueSet.add(dtcvalueContent);
				}
			}

			ODXLINK[] envDataRefs = envDataDesc.getENVDATAS().getENVDATAREFArray();
			for (int j = 0; j < envDataRefs.length; j++)
			{
				XmlObject obj = storage.getElementByID(envDataRefs[j]);
				// Links that do not resolve to an ENV-DATA are skipped without a message.
				if ((obj != null) && (obj instanceof ENVDATA))
				{
					ENVDATA envData = (ENVDATA) obj;
					dtcValues = envData.selectPath("$this//DTC-VALUE");
					for (int k = 0; k < dtcValues.length; k++)
					{
						DTCVALUE dtcValue = (DTCVALUE) dtcValues[k];
						Long code = new Long(dtcValue.getLongValue());
						if (dtcValueSet.contains(code))
						{
							// Duplicates from a linked ENV-DATA are reported on the link element,
							// not on the DTC-VALUE; the field is set first so the message shows
							// the repeated code.
							dtcvalueContent = code;
							report(ERROR_DUPLICATE, lang, envDataRefs[j], mq);
						} else
						{
							dtcValueSet.add(code);
						}
					}
				}
			}
		}
	}
	
	public String getShortDescription(int lang)
	{
		// Text for lang 1 is German; any other value falls back to English.
		switch (lang)
		{
		case 1:
			return "Alle DTC-VALUEs m\u00fcssen eindeutig sein.";
		default:
			return "All DTC-VALUEs must be unique.";
		}
	}
	
	public String getDescription(int lang)
	{
		switch (lang)
		{
		case 1:
			return "Jeder ENV-DATA/DTC-VALUE mu\u00df innherhalb eines ENV-DATA-DESC eindeutig sein.";
		default:
			return "Every ENV-DATA/DTC-VALUE must be unique inside one ENV-DATA-DESC.";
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
	
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
	{
		String message = null;
		
		switch (code)
		{
		case ERROR_DUPLICATE:
			switch (lang)
			{
			case 1:
				message = "DTC-VALUE (" + dtcvalueContent + ") ist nicht eindeutig in ENV-DATA-DESC.";
				break;
			default:
				message = "DTC-VALUE (" + dtcvalueContent + ") is not unique in ENV-DATA-DESC.";
				break;
			}
			break;
		default: break;
		}
		
		mq.writeMessage(getClass().getName(), "A021-"+code, message, getLevel(), getRTRelevance(), obj);
	}
}
