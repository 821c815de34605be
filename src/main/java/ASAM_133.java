/*
 * Checks every DIAG-VARIABLE in an ODX document and reports each COMM-RELATION whose referenced
 * input or output parameter is reached only by descending into a FIELD. doExecute resolves each
 * relation's DIAG-COMM, then the check methods pick the request, the positive responses or the job
 * parameters as roots and pass them to the three examine overloads. These recurse across
 * parameters, complex DOPs and table rows, resolving links through the storage, while a shared
 * path list records the FIELDs currently entered. Fields hold the current variable, relation and
 * FIELD so report can build its message, and visited stops nodes from being walked twice within
 * one traversal.
 */
import com.tsystems.checker.AbstractRule;
import com.tsystems.checker.IF_MessageQueue;
import com.tsystems.odx.V201.IF_InheritanceResolver;
import com.tsystems.odx.V201.IF_OdxDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import odx201.BASICSTRUCTURE;
import odx201.CASE;
import odx201.COMMRELATION;
import odx201.COMPLEXDOP;
import odx201.DEFAULTCASE;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DIAGVARIABLE;
import odx201.DOPBASE;
import odx201.ENVDATA;
import odx201.ENVDATADESC;
import odx201.FIELD;
import odx201.INPUTPARAM;
import odx201.MUX;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.OUTPUTPARAM;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.REQUEST;
import odx201.SINGLEECUJOB;
import odx201.TABLE;
import odx201.TABLEENTRY;
import odx201.TABLEKEY;
import odx201.TABLEROW;
import odx201.VALUE;

import org.apache.xmlbeans.XmlObject;

/**
 * Per-run state lives in fields shared by all methods, so a single instance cannot run two checks
 * at once.
 */
public class ASAM_133 extends AbstractRule
{

	/**
	 * Message code; report turns it into the message id "A133-1".
	 */
	private static final int		ERROR_FOUNDINFIELD			= 1;

	private IF_OdxDataStorage		storage;
	/**
	 * Resolver for the layer that contains the current DIAG-VARIABLE; examine uses it to resolve
	 * the DOP short-name references of VALUE parameters.
	 */
	private IF_InheritanceResolver	ir							= null;
	private IF_MessageQueue			mq;
	private int						lang;
	/**
	 * Nodes already examined since the last clear; it stops cycles and duplicate walks through the
	 * link graph.
	 */
	private Set						visited						= null;
	/**
	 * FIELD being reported; it is set just before each report call because report reads it for the
	 * message text.
	 */
	private FIELD					field						= null;
	/**
	 * DIAG-VARIABLE being checked, named in every message.
	 */
	DIAGVARIABLE					diagVariable				= null;
	/**
	 * COMM-RELATION being checked; messages are attached to it rather than to the parameter or the
	 * FIELD.
	 */
	private XmlObject				currentLocation				= null;

	public void execute(ODX odx, IF_OdxDataStorage storage,
		IF_MessageQueue mq, int lang)
	{
		try
		{
			// visited must exist before doExecute runs, because the check methods clear and fill
			// it.
			this.visited = new HashSet();
			this.doExecute(odx, storage, mq, lang);
		}
		finally
		{
			// Runs even if doExecute throws, releasing the resolver and the traversal state.
			this.storage = null;
			this.ir = null;
			this.mq = null;
			this.visited = null;
			this.field = null;
			this.diagVariable = null;
			this.currentLocation = null;
		}
	}

	public void doExecute(ODX odx, IF_OdxDataStorage storage,
		IF_MessageQueue mq, int lang)
	{

		this.storage = storage;
		this.mq = mq;
		this.lang = lang;

		// The XPath selects DIAG-VARIABLE elements at any depth of the document.
		XmlObject[] locs = odx.selectPath("$this//DIAG-VARIABLE");

		for (int i = 0; i < locs.length; i++)
		{
			this.diagVariable = (DIAGVARIABLE) locs[i];

			if (this.diagVariable.isSetCOMMRELATIONS())
			{
				// The resolver is fetched per variable because DOP short names must be resolved in
				// the layer that contains that variable.
				DIAGLAYER layer = storage.getContainingLayer(this.diagVariable);
				this.ir = storage.getInheritanceResolver(layer);

				COMMRELATION[] rels = this.diagVariable.getCOMMRELATIONS()
					.getCOMMRELATIONArray();
				for (int r = 0; r < rels.length; r++)
				{
					// Relations whose DIAG-COMM-REF does not resolve to a DIAG-COMM are skipped
					// without a message.
					XmlObject target = storage.getElementByID(rels[r].getDIAGCOMMREF());
					// Set before the checks so that each message points at this relation.
					this.currentLocation = rels[r];

					if (target != null && target instanceof DIAGCOMM)
					{
						DIAGCOMM dc = (DIAGCOMM) target;
						// A relation may name both an output and an input parameter, and each is
						// searched separately. Outputs are searched in the positive responses or
						// job outputs; inputs in the request or job inputs.
						if (rels[r].isSetOUTPARAMIFSNREF())
							checkDIAGCOMM(dc, rels[r].getOUTPARAMIFSNREF().getSHORTNAME());
						if (rels[r].isSetINPARAMIFSNREF())
							checkDIAGCOMMsInParams(dc,rels[r].getINPARAMIFSNREF().getSHORTNAME());
					}
				}
			}
		}
	}

	public String getShortDescription(int lang)
	{
		// lang 1 selects German text; any other value selects English.
		switch (lang)
		{
			case 1:
				return "Parameter, die von einer COMM-RELATION referenziert werden, sollten nicht in einem FIELD enthalten sein.";

			default:
				return "Parameters referenced by a COMM-RELATION shall not be contained within a FIELD.";
		}
	}

	public String getDescription(int lang)
	{
		switch (lang)
		{
			case 1:
				return "Parameter, die von einer DIAG-VARIABLE/COMM-RELATION referenziert werden, sollten nicht indirekt in einem FIELD enthalten sein.";

			default:
				return "Parameters referenced by a DIAG-VARIABLE/COMM-RELATION shall not be indirectly contained within a FIELD.";
		}
	}

	/**
	 * Always returns true.
	 */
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
		String cvsVer = "$Revision: 933 $";
		// Keeps the text between the first and last space, so "$Revision: 933 $" yields "933".
		return cvsVer.substring(cvsVer.indexOf(' ') + 1,
		                        cvsVer.lastIndexOf(' '));
	}


	/**
	 * Builds the message from diagVariable and field, so callers must set both first; codes other
	 * than ERROR_FOUNDINFIELD leave the message null.
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq)
	{
		String message = null;

		switch (code)
		{
			case ERROR_FOUNDINFIELD:
				switch (lang)
				{
					case 1:
						message = "Eine COMM-RELATION in der DIAG-VARIABLE " +
							this.diagVariable.getSHORTNAME() +
							" referenziert einen Parameter, der auch indirekt in dem FIELD " +
							this.field.getSHORTNAME() + " enthalten ist.";
						break;

					default:
						message = "A COMM-RELATION in the DIAG-VARIABLE " +
							this.diagVariable.getSHORTNAME() +
							" references a parameter which is also indirectly contained in the FIELD " +
							this.field.getSHORTNAME() + ".";
						break;
				}
				break;

			default:
				break;
		}

		mq.writeMessage(this.getClass().getName(),
			"A133-" + code,
			message, this.getLevel(), this.getRTRelevance(), obj);
	}

	/**
	 * Job DIAG-COMMs are handled separately; any other is cast to DIAGSERVICE, and a service
	 * without positive response references yields nothing.
	 */
	private void checkDIAGCOMM(DIAGCOMM dc, String outparam)
	{
		if (dc instanceof SINGLEECUJOB)
		{
			checkSINGLEECUJOB((SINGLEECUJOB) dc, outparam);
			return;
		}

		DIAGSERVICE serv = (DIAGSERVICE) dc;
		if (!serv.isSetPOSRESPONSEREFS())
			return;

		ODXLINK[] presRefs = serv.getPOSRESPONSEREFS().getPOSRESPONSEREFArray();

		for (int i = 0; i < presRefs.length; i++)
		{
			XmlObject target = this.storage.getElementByID(presRefs[i]);

			if (target != null && target instanceof POSRESPONSE)
			{
				POSRESPONSE resp = (POSRESPONSE) target;

				PARAM[] ps = resp.getPARAMS().getPARAMArray();
				// Cleared once per response, so each response is walked on its own even when
				// responses share structures.
				this.visited.clear();

				for (int j = 0; j < ps.length; j++)
				{
					// Each top-level parameter starts with an empty path because no FIELD has been
					// entered yet.
					this.examine(ps[j], outparam, new ArrayList());
				}
			}
		}
	}

	private void checkSINGLEECUJOB(SINGLEECUJOB job, String outparam)
	{
		if (!job.isSetOUTPUTPARAMS())
			return;
		OUTPUTPARAM[] params = job.getOUTPUTPARAMS().getOUTPUTPARAMArray();
		// Cleared once for the whole job, so structures shared between its outputs are walked only
		// once.
		this.visited.clear();
		for (int i = 0; i < params.length; i++)
		{
			OUTPUTPARAM p = params[i];
			// A direct output parameter with the searched name ends the check, since no FIELD can
			// lie on its path; outputs before it have already been examined.
			if (p.getSHORTNAME().equals(outparam))
				return;
			// Only outputs whose DOP resolves to a complex DOP can nest a FIELD, so simple DOPs
			// are not followed.
			XmlObject target = this.storage.getElementByID(params[i].getDOPBASEREF());
			if (target != null && target instanceof COMPLEXDOP)
			{
				COMPLEXDOP dop = (COMPLEXDOP) target;
				this.examine(dop, outparam, new ArrayList());
			}
		}
	}

	private void checkDIAGCOMMsInParams(DIAGCOMM dc, String inparam)
	{
		if (dc instanceof SINGLEECUJOB)
		{
			checkSINGLEECUJOBsInParams((SINGLEECUJOB) dc, inparam);
			return;
		}

		// The request is reached through the service's REQUEST-REF; if that does not resolve to a
		// REQUEST, nothing is checked.
		XmlObject target = this.storage.getElementByID(((DIAGSERVICE)dc).getREQUESTREF());

		if (target != null && target instanceof REQUEST)
		{
			REQUEST req = (REQUEST) target;

			PARAM[] ps = req.getPARAMS().getPARAMArray();
			this.visited.clear();

			for (int j = 0; j < ps.length; j++)
			{
				this.examine(ps[j], inparam, new ArrayList());
			}
		}
	}

	private void checkSINGLEECUJOBsInParams(SINGLEECUJOB job, String inparam)
	{
		if (!job.isSetINPUTPARAMS())
			return;
		INPUTPARAM[] params = job.getINPUTPARAMS().getINPUTPARAMArray();
		this.visited.clear();
		for (int i = 0; i < params.length; i++)
		{
			INPUTPARAM p = params[i];
			// Same early return as for job outputs when the name matches a direct input parameter.
			if (p.getSHORTNAME().equals(inparam))
				return;
			XmlObject target = this.storage.getElementByID(p.getDOPBASEREF());
			if (target != null && target instanceof COMPLEXDOP)
			{
				COMPLEXDOP dop = (COMPLEXDOP) target;
				this.examine(dop, inparam, new ArrayList());
			}
		}
	}

	/**
	 * Stops at a parameter whose short name matches; otherwise follows the DOP, table row or table
	 * it links to, passing the same path on.
	 */
	private void examine(PARAM param, String outparam, List path)
	{
		if (this.visited.contains(param)) return;
		this.visited.add(param);

		// referenced parameter found: report every FIELD on the way to it
		if (param.getSHORTNAME().equals(outparam))
		{
			// One message per FIELD on the path, outermost first. A parameter inside FIELD A whose
			// structure holds FIELD B yields two messages.
			for (int i = 0; i < path.size(); i++)
			{
				Object obj = path.get(i);
				if (obj instanceof FIELD)
				{
					this.field = (FIELD) obj;
					this.report(ERROR_FOUNDINFIELD, this.lang, this.currentLocation, this.mq);
				}
			}
			return;
		}

		if (param instanceof VALUE)
		{
			VALUE value = (VALUE) param;
			DOPBASE dop = null;
			if (value.isSetDOPREF())
				dop = (DOPBASE) this.storage.getElementByID(value.getDOPREF());
			else if (value.isSetDOPSNREF())
				dop = this.ir.getDop(value.getDOPSNREF().getSHORTNAME());

			if (dop != null && dop instanceof COMPLEXDOP)
				this.examine((COMPLEXDOP) dop, outparam, path);
		}
		else if (param instanceof TABLEKEY)
		{
			TABLEKEY tablekey = (TABLEKEY) param;
			// A TABLE-ROW-REF limits the search to that row; otherwise every inline and referenced
			// row of the table is searched.
			if (tablekey.isSetTABLEROWREF())
			{
				XmlObject target = this.storage.getElementByID(tablekey.getTABLEROWREF());

				if (target != null && target instanceof TABLEROW)
					this.examine((TABLEROW) target, outparam, path);
			}
			else
			{
				XmlObject target = this.storage.getElementByID(tablekey.getTABLEREF());
				if (target != null && target instanceof TABLE)
				{
					TABLE table = (TABLE) target;
					TABLEROW[] tablerows = table.getTABLEROWArray();
					for (int i = 0; i < tablerows.length; i++)
						this.examine(tablerows[i], outparam, path);
					ODXLINK[] tablerowrefs = table.getTABLEROWREFArray();
					for (int i = 0; i < tablerowrefs.length; i++)
					{
						XmlObject rowTarget = this.storage.getElementByID(tablerowrefs[i]);
						if (rowTarget != null && rowTarget instanceof TABLEROW)
							this.examine((TABLEROW) rowTarget, outparam, path);
					}
				}
			}
		}
		else if (param instanceof TABLEENTRY)
		{
			TABLEENTRY tableentry = (TABLEENTRY) param;

			XmlObject target = this.storage.getElementByID(tableentry.getTABLEROWREF());

			if (target != null && target instanceof TABLEROW)
				this.examine((TABLEROW) target, outparam, path);
		}
	}

	/**
	 * Dispatches on the DOP kind; only the FIELD branch changes the path.
	 */
	private void examine(COMPLEXDOP dop, String outparam, List path)
	{
		if (this.visited.contains(dop)) return;
		this.visited.add(dop);

		if (dop instanceof BASICSTRUCTURE)
		{
			PARAM[] params = ((BASICSTRUCTURE) dop).getPARAMS().getPARAMArray();
			for (int i = 0; i < params.length; i++)
			{
				this.examine(params[i], outparam, path);
			}
		}
		else if (dop instanceof FIELD)
		{
			FIELD field = (FIELD) dop;
			// Pushed before descending and popped afterwards, so path lists exactly the FIELDs
			// that enclose the node being examined.
			path.add(field);
			// The FIELD's item structure comes from its BASIC-STRUCTURE-REF, or, when that is
			// absent, from its ENV-DATA-DESC-REF.
			if (field.isSetBASICSTRUCTUREREF())
			{
				XmlObject target = this.storage.getElementByID(field.getBASICSTRUCTUREREF());
				if (target != null && target instanceof BASICSTRUCTURE)
					this.examine((BASICSTRUCTURE) target, outparam, path);
			}
			else if (field.isSetENVDATADESCREF())
			{
				XmlObject target = this.storage.getElementByID(field.getENVDATADESCREF());
				if (target != null && target instanceof ENVDATADESC)
					this.examine((ENVDATADESC) target, outparam, path);
			}
			path.remove(path.size() - 1);
		}
		else if (dop instanceof ENVDATADESC)
		{
			ENVDATA[] envdataArray = ((ENVDATADESC) dop).getENVDATAS().getENVDATAArray();
			for (int i = 0; i < envdataArray.length; i++)
			{
				this.examine(envdataArray[i], outparam, path);
			}
			// Referenced ENV-DATAs are followed only when the link resolves to a BASICSTRUCTURE.
			ODXLINK[] refs = ((ENVDATADESC) dop).getENVDATAS().getENVDATAREFArray();
			for (int i = 0; i < refs.length; i++) {
				XmlObject target = this.storage.getElementByID(refs[i]);
				if (target != null && target instanceof BASICSTRUCTURE)
					this.examine((BASICSTRUCTURE) target, outparam, path);
			}
		}
		else if (dop instanceof MUX)
		{
			// Both the default case and every CASE structure are searched, since the parameter may
			// sit in any branch.
			DEFAULTCASE defCase = ((MUX) dop).getDEFAULTCASE();

			if (defCase != null && defCase.isSetSTRUCTUREREF()) {

				XmlObject target = this.storage.getElementByID(defCase.getSTRUCTUREREF());

				if (target != null && target instanceof COMPLEXDOP)
					this.examine((COMPLEXDOP) target, outparam, path);
			}
			CASE[] cases = ((MUX) dop).getCASES().getCASEArray();
			for (int i = 0; i < cases.length; i++)
			{
				if (cases[i].isSetSTRUCTUREREF()) {

					XmlObject target = this.storage.getElementByID(cases[i].getSTRUCTUREREF());

					if (target != null && target instanceof COMPLEXDOP)
						this.examine((COMPLEXDOP) target, outparam, path);
				}
			}
		}
	}

	/**
	 * A row contributes only through its STRUCTURE-REF; if that does not resolve to a
	 * BASICSTRUCTURE, the search ends at the row.
	 */
	private void examine(TABLEROW tablerow, String outparam, List path)
	{
		if (this.visited.contains(tablerow))
			return;
		this.visited.add(tablerow);

		XmlObject target = this.storage.getElementByID(tablerow.getSTRUCTUREREF());

		if (target != null && target instanceof BASICSTRUCTURE)
			this.examine((BASICSTRUCTURE) target, outparam, path);
	}
}
