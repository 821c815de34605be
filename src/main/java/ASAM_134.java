/*
 * Checks ODX data to ensure that the output parameter named by each MATCHING-PARAMETER,
 * MATCHING-COMPONENT or IDENT-DESC is not nested inside a FIELD. It also reports that parameter
 * when its DOP is not a simple data object property or when it uses a table reference. doExecute
 * gathers these elements by XPath and resolves the referenced diag-comm or multiple-ECU job. It
 * then hands the wanted short name to the check methods, which walk response or job parameters
 * through the overloaded examine methods and carry a list of enclosing FIELDs. Per-element state
 * (iRes, currentLocation, visited, field) is shared by all of these methods and must be set before
 * each walk.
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
import odx201.COMPLEXDOP;
import odx201.DATAOBJECTPROP;
import odx201.DEFAULTCASE;
import odx201.DIAGCOMM;
import odx201.DIAGLAYER;
import odx201.DIAGSERVICE;
import odx201.DOPBASE;
import odx201.ECUMEMCONNECTOR;
import odx201.ENVDATA;
import odx201.ENVDATADESC;
import odx201.FIELD;
import odx201.IDENTDESC;
import odx201.MATCHINGCOMPONENT;
import odx201.MATCHINGPARAMETER;
import odx201.MULTIPLEECUJOB;
import odx201.MULTIPLEECUJOBSPEC;
import odx201.MUX;
import odx201.ODX;
import odx201.ODXLINK;
import odx201.OUTPUTPARAM;
import odx201.PARAM;
import odx201.POSRESPONSE;
import odx201.SINGLEECUJOB;
import odx201.SNREF;
import odx201.TABLE;
import odx201.TABLEENTRY;
import odx201.TABLEKEY;
import odx201.TABLEROW;
import odx201.VALUE;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;

public class ASAM_134 extends AbstractRule{

	private IF_OdxDataStorage storage;
	/**
	 * Resolver for the layer or job spec of the element being checked; reassigned per element and
	 * used to resolve DOP short-name references, so it must be set before any check method runs.
	 */
	private IF_InheritanceResolver    iRes = null;
    private IF_MessageQueue mq;
    private int lang;
    /**
     * Params, complex DOPs and table rows already examined in the current walk; stops recursion on
     * cyclic or shared references.
     */
    private Set visited = null;
    /**
     * Last FIELD found on the path of a matching param; report reads it to name the field in the
     * message.
     */
    private FIELD field;
	private static final int ERROR_FOUNDINFIELD = 1;
	private static final int ERROR_COMPLEXDOP = 2;
    /**
     * Matching element currently being checked; report takes its element name for the message text
     * and attaches every message to it.
     */
    private XmlObject currentLocation = null;
	
	public void execute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang){
		try{
			// doExecute clears this set in its check methods, so it must exist before doExecute
			// runs; the finally block resets it to null afterwards.
			visited = new HashSet();
			
			doExecute(odx, storage, mq, lang);
		}
		finally{
			this.storage = null;
			this.iRes = null;
			this.mq = null;
			this.visited = null;
			this.field = null;
			this.currentLocation = null;
		}
	}

	
	public void doExecute(ODX odx, IF_OdxDataStorage storage, IF_MessageQueue mq, int lang){
		this.storage = storage;
		this.mq = mq;
		this.lang = lang;
		
		XmlObject[] locs = odx.selectPath("$this//MATCHING-PARAMETER");
		
		for(int i = 0;i < locs.length;i ++){
			MATCHINGPARAMETER mparam = (MATCHINGPARAMETER)locs[i];
			// Set before the check so any report names this MATCHING-PARAMETER.
			currentLocation = mparam;
			DIAGLAYER layer = storage.getContainingLayer(mparam);
			iRes = storage.getInheritanceResolver(layer);
			// The diag-comm is found by short name through the resolver of the layer containing
			// the matching parameter; a name that does not resolve is skipped.
			DIAGCOMM dc = iRes.getDiagComm(mparam.getDIAGCOMMSNREF().getSHORTNAME());
			if(dc != null){
				checkDIAGCOMM(dc, mparam.getOUTPARAMIFSNREF().getSHORTNAME());
			}
		}


		locs = odx.selectPath("$this//MATCHING-COMPONENT");

		for(int i = 0;i < locs.length;i ++){
			MATCHINGCOMPONENT mcomp = (MATCHINGCOMPONENT)locs[i];
			currentLocation = mcomp;
			// A component references either a diag-comm or a multiple-ECU job by ID; the resolver
			// comes from the target's own layer or spec, not from the component's location.
			if(mcomp.isSetDIAGCOMMREF()){
				XmlObject target = storage.getElementByID(mcomp.getDIAGCOMMREF());
				if(target != null && target instanceof DIAGCOMM){
					DIAGCOMM dc = (DIAGCOMM)target;
					DIAGLAYER layer = storage.getContainingLayer(dc);
					iRes = storage.getInheritanceResolver(layer);
					checkDIAGCOMM(dc, mcomp.getOUTPARAMIFSNREF().getSHORTNAME());
				}
			}
			else if(mcomp.isSetMULTIPLEECUJOBREF()){
				XmlObject target = storage.getElementByID(mcomp.getMULTIPLEECUJOBREF());
				if(target != null && target instanceof MULTIPLEECUJOB){
					MULTIPLEECUJOB job = (MULTIPLEECUJOB)target;
					// Assumes the category containing a multiple-ECU job is its job spec, whose
					// resolver is then used for short-name lookups.
					MULTIPLEECUJOBSPEC spec = (MULTIPLEECUJOBSPEC)storage.getContainingOdxCategory(job);
					iRes = storage.getInheritanceResolver(spec);
					checkMULTIPLEECUJOB(job, mcomp.getOUTPARAMIFSNREF().getSHORTNAME());
				}
			}
		}


		locs = odx.selectPath("$this//IDENT-DESC");
		
		for(int i = 0;i < locs.length;i ++){
			IDENTDESC idesc = (IDENTDESC)locs[i];
			currentLocation = idesc;
			String paramSnref = idesc.getOUTPARAMIFSNREF().getSHORTNAME();
			// The cursor climbs two levels from the IDENT-DESC to its ECU-MEM-CONNECTOR and is
			// disposed once the object is taken.
			XmlCursor cursor = idesc.newCursor();
			cursor.toParent();
			cursor.toParent();
			ECUMEMCONNECTOR emc = (ECUMEMCONNECTOR)cursor.getObject();
			cursor.dispose();
			if(emc.getLAYERREFS() != null){
				ODXLINK[] layerRefs = emc.getLAYERREFS().getLAYERREFArray();
				// The diag-comm is resolved again in each referenced layer, so one IDENT-DESC can
				// be checked, and reported, once per layer; checkDIAGCOMM ignores a null result.
				for(int k = 0;k < layerRefs.length;k ++){
					XmlObject target = storage.getElementByID(layerRefs[k]);
					if(target != null && target instanceof DIAGLAYER){
						DIAGLAYER layer = (DIAGLAYER)target;
						iRes = storage.getInheritanceResolver(layer);
						DIAGCOMM dc = iRes.getDiagComm(idesc.getDIAGCOMMSNREF().getSHORTNAME());
						checkDIAGCOMM(dc, paramSnref);
					}
				}
			}
		}
	}


	public String getShortDescription(int lang){
		switch(lang){
				case 1: return "Der von MATCHING-PARAMETER, MATCHING-COMPONENT und IDENT-DESC referenzierte Parameter soll nicht in einem FIELD enthalten sein.";
				default: return "The parameter referenced by MATCHING-PARAMETER, MATCHING-COMPONENT and IDENT-DESC shall not be contained within a FIELD.";
		}
	}

	
	public String getDescription(int lang){
		switch(lang){
				case 1: return "Der Parameter, der durch OUT-PARAM-IF-SNREF in MATCHING-PARAMETER, MATCHING-COMPONENT und IDENT-DESC referenziert wird, soll nicht (indirekt) in einem FIELD enthalten sein.";
				default: return "The parameter referenced by OUT-PARAM-IF-SNREF in MATCHING-PARAMTER, MATCHING-COMPONENT and IDENT-DESC shall not be (indirectly) contained within a FIELD.";
		}
	}

	
	public boolean init(File ruleDirectory){
		return true;
	}


	public int getPrio(){
		return 8;
	}


	public boolean getRTRelevance(){
		return true;
	}

	public int getLevel(){
		return 2;
	}

	public String getRuleVersion(){
		String cvsVer = "$Revision: 933 $";
		// Keeps the text between the first and last space, e.g. "$Revision: 933 $" yields "933".
		return cvsVer.substring(cvsVer.indexOf(' ')+1, cvsVer.lastIndexOf(' '));
	}

	/**
	 * Builds a German message for lang 1 and English otherwise; the message id is "A134-" plus the
	 * code, e.g. "A134-1" for a parameter found in a field. ERROR_FOUNDINFIELD needs field set
	 * first.
	 */
	private void report(int code, int lang, XmlObject obj, IF_MessageQueue mq){
		String message = null;

        XmlCursor c = currentLocation.newCursor();
        String locName = c.getName().getLocalPart();
        c.dispose();
		switch(code){
			case ERROR_FOUNDINFIELD:
				if(lang == 1){
					message = "Der von " + locName + " referenzierte Parameter ist in dem FIELD " + field.getSHORTNAME() + " enthalten.";
				}
				else{
					message = "The parameter referenced by the " + locName + " is contained in the FIELD " + field.getSHORTNAME() + ".";
				}
				break;

			case ERROR_COMPLEXDOP:
				if(lang == 1){
					message = "Der von " + locName + " referenzierte Parameter referenziert einen komplexen DOP.";
				}
				else{
					message = "The parameter referenced by the " + locName + " refers to a complex DOP.";
				}
				break;
		}


		mq.writeMessage(
			this.getClass().getName(),
			"A134-" + code,
			message, 
			getLevel(),
			getRTRelevance(),
			obj);
	}

    /**
     * Single-ECU jobs go to their own check; for services each positive response's params are
     * examined with a new empty path.
     */
    private void checkDIAGCOMM(DIAGCOMM dc, String outparam){
		if(dc == null){
			return;
		}
		if(dc instanceof SINGLEECUJOB){
			checkSINGLEECUJOB((SINGLEECUJOB)dc, outparam);
			return;
		}

        if(((DIAGSERVICE)dc).isSetPOSRESPONSEREFS()){
            ODXLINK[] presRefs = ((DIAGSERVICE)dc).getPOSRESPONSEREFS().getPOSRESPONSEREFArray();
            for(int i = 0;i < presRefs.length;i ++){
                XmlObject target = storage.getElementByID(presRefs[i]);
                if(target != null && target instanceof POSRESPONSE){
                    POSRESPONSE resp = (POSRESPONSE)target;
                    PARAM[] ps = resp.getPARAMS().getPARAMArray();
					// Cleared per response, so a param shared by two responses is examined, and
					// possibly reported, in each.
					visited.clear();
                    for(int j = 0;j < ps.length;j ++){
						examine(ps[j], outparam, new ArrayList());
                    }
                }
            }
        }
    }

	/**
	 * Scans output params in order: a direct name match only checks its DOP type and ends the
	 * scan, so later params are not searched; otherwise a param with a complex DOP is searched for
	 * the name.
	 */
	private void checkSINGLEECUJOB(SINGLEECUJOB job, String outparam){
		if(!job.isSetOUTPUTPARAMS()){
			return;
		}
		OUTPUTPARAM[] params = job.getOUTPUTPARAMS().getOUTPUTPARAMArray();
		// Cleared once per job, so a structure reached through two output params is walked only
		// once.
		visited.clear();
		for(int i = 0;i < params.length;i ++){
			OUTPUTPARAM p = params[i];
			if(p.getSHORTNAME().equals(outparam)){
				checkComplexDop(p);
				return;
			}
	
			XmlObject target = storage.getElementByID(params[i].getDOPBASEREF());
			if(target != null && target instanceof COMPLEXDOP){
				COMPLEXDOP dop = (COMPLEXDOP)target;
				examine(dop, outparam, new ArrayList());
			}
		}
	}

	/**
	 * Same scan as for single-ECU jobs, applied to the output params of a multiple-ECU job.
	 */
	private void checkMULTIPLEECUJOB(MULTIPLEECUJOB job, String outparam){
		if(!job.isSetOUTPUTPARAMS()){
			return;
		}
		OUTPUTPARAM[] params = job.getOUTPUTPARAMS().getOUTPUTPARAMArray();
		OUTPUTPARAM p = null;
		visited.clear();
		for(int i = 0;i < params.length;i ++){
			p = params[i];
			if(p.getSHORTNAME().equals(outparam)){
				checkComplexDop(p);
				return;
			}
			
			XmlObject target = storage.getElementByID(params[i].getDOPBASEREF());
			if(target != null && target instanceof COMPLEXDOP){
				COMPLEXDOP dop = (COMPLEXDOP)target;
				examine(dop, outparam, new ArrayList());
			}
		}
	}


	/**
	 * Looks for the first DOP reference child: an ID reference is resolved through storage, a
	 * short-name reference through iRes, and any table reference is reported at once. A DOP that
	 * resolves to anything other than a DATAOBJECTPROP is reported; a missing or unresolved
	 * reference produces no report.
	 */
	private void checkComplexDop(XmlObject param){
		XmlObject dop = null;
		XmlCursor c = param.newCursor();
		if(c.toChild("DOP-REF") || c.toChild("DOP-BASE-REF")){
			ODXLINK odxlink = (ODXLINK)c.getObject();
			dop = storage.getElementByID(odxlink);
		}
		else if(c.toChild("DOP-SNREF")){
			SNREF snref = (SNREF)c.getObject();
			dop = iRes.getDop(snref.getSHORTNAME());
		}
		else if(c.toChild("TABLE-REF") || c.toChild("TABLE-ROW-REF") || c.toChild("TABLE-KEY-REF")){
			c.dispose();
			report(ERROR_COMPLEXDOP, lang, currentLocation, mq);
			return;
		}
		c.dispose();
	
		if(dop == null){
			return;
		}
		if(!(dop instanceof DATAOBJECTPROP)){
			report(ERROR_COMPLEXDOP, lang, currentLocation, mq);
		}
	}


	/**
	 * A matching param has its DOP checked and yields one report per FIELD on the path, e.g. a
	 * path of two nested fields gives two messages, with field left at the inner one. The matching
	 * param's own contents are not searched.
	 */
	private void examine(PARAM param, String outparam, List path){
		if(visited.contains(param)){
			return;
		}
		visited.add(param);
		
		if(param.getSHORTNAME().equals(outparam)){
			checkComplexDop(param);
			for(int i = 0;i < path.size();i ++){
				Object obj = path.get(i);
				if(obj instanceof FIELD){
					field = (FIELD)obj;
					report(ERROR_FOUNDINFIELD, lang, currentLocation, mq);
				}
			}
			return;
		}
		// VALUE params continue into their DOP only when it is complex; DOP-REF takes precedence
		// over DOP-SNREF.
		if(param instanceof VALUE){
			VALUE value = (VALUE)param;
			DOPBASE dop = null;
			if(value.isSetDOPREF()){
				dop = (DOPBASE)storage.getElementByID(value.getDOPREF());
			}
			else if(value.isSetDOPSNREF()){
				dop = iRes.getDop(value.getDOPSNREF().getSHORTNAME());
			}
			if(dop != null && dop instanceof COMPLEXDOP){
				examine((COMPLEXDOP)dop, outparam, path);
			}
		}
		else if(param instanceof TABLEKEY){
			TABLEKEY tablekey = (TABLEKEY)param;
			if(tablekey.isSetTABLEROWREF()){
				XmlObject target = storage.getElementByID(tablekey.getTABLEROWREF());
				if(target != null && target instanceof TABLEROW){
					examine((TABLEROW)target, outparam, path);
				}
			}
			else{
				XmlObject target = storage.getElementByID(tablekey.getTABLEREF());
				if(target != null && target instanceof TABLE){
					TABLE table = (TABLE)target;
					TABLEROW[] tablerows = table.getTABLEROWArray();
					for(int i = 0;i < tablerows.length;i ++){
						examine(tablerows[i], outparam, path);
					}
					ODXLINK[] tablerowrefs = table.getTABLEROWREFArray();
					for(int i = 0;i < tablerowrefs.length;i ++){
						XmlObject rowTarget = storage.getElementByID(tablerowrefs[i]);
						if(rowTarget != null && rowTarget instanceof TABLEROW){
							examine((TABLEROW)rowTarget, outparam, path);
						}
					}
				}
			}
		}
		else if(param instanceof TABLEENTRY){
			TABLEENTRY tableentry = (TABLEENTRY)param;
			XmlObject target = storage.getElementByID(tableentry.getTABLEROWREF());
			if(target != null && target instanceof TABLEROW){
				examine((TABLEROW)target, outparam, path);
			}
		}
	}

	
	/**
	 * Dispatches on the kind of complex DOP and recurses into every structure it can reach,
	 * sharing one path list and the visited set.
	 */
	private void examine(COMPLEXDOP dop, String outparam, List path){
		if(visited.contains(dop)){
			return;
		}
		visited.add(dop);
		if(dop instanceof BASICSTRUCTURE){
			PARAM[] params = ((BASICSTRUCTURE)dop).getPARAMS().getPARAMArray();
			for(int i = 0;i < params.length;i ++){
				examine(params[i], outparam, path);
			}
		}
		else if(dop instanceof FIELD){
			FIELD field = (FIELD)dop;
			// The field is pushed before descending and popped afterwards, so params outside this
			// field are not reported as inside it.
			path.add(field);
			if(field.isSetBASICSTRUCTUREREF()){
				XmlObject target = storage.getElementByID(field.getBASICSTRUCTUREREF());
				if(target != null && target instanceof BASICSTRUCTURE){
					examine((BASICSTRUCTURE)target, outparam, path);
				}
			}
			else if(field.isSetENVDATADESCREF()){
				XmlObject target = storage.getElementByID(field.getENVDATADESCREF());
				if(target != null && target instanceof ENVDATADESC){
					examine((ENVDATADESC)target, outparam, path);
				}
			}
			path.remove(path.size()-1);
		}
		else if(dop instanceof ENVDATADESC){
			// Inline env-data entries are walked first, then env-data referenced by ID that
			// resolve to basic structures.
			ENVDATA[] envdataArray = ((ENVDATADESC)dop).getENVDATAS().getENVDATAArray();
			for(int i = 0;i < envdataArray.length;i ++){
				examine(envdataArray[i], outparam, path);
			}
			ODXLINK[] refs = ((ENVDATADESC)dop).getENVDATAS().getENVDATAREFArray();
			for(int i = 0;i < refs.length;i ++){
				XmlObject target = storage.getElementByID(refs[i]);
				if(target != null && target instanceof BASICSTRUCTURE){
					examine((BASICSTRUCTURE)target, outparam, path);
				}
			}
		}
		else if(dop instanceof MUX){
			// The default case is optional, and both it and every case follow their structure only
			// when a structure reference is set.
			DEFAULTCASE defCase = ((MUX)dop).getDEFAULTCASE();
			if(defCase != null && defCase.isSetSTRUCTUREREF()){
				XmlObject target = storage.getElementByID(defCase.getSTRUCTUREREF());
				if(target != null && target instanceof COMPLEXDOP){
					examine((COMPLEXDOP)target, outparam, path);
				}
			}
			CASE[] cases = ((MUX)dop).getCASES().getCASEArray();
			for(int i = 0;i < cases.length;i ++){
				if(cases[i].isSetSTRUCTUREREF()){
					XmlObject target = storage.getElementByID(cases[i].getSTRUCTUREREF());
					if(target != null && target instanceof COMPLEXDOP){
						examine((COMPLEXDOP)target, outparam, path);
					}
				}
			}
		}
	}


	/**
	 * Guards against revisits, then follows the row's STRUCTURE-REF when it resolves to a basic
	 * structure.
	 */
	private void examine(TABLEROW tablerow, String outparam, List path){
		if(visited.contains(tablerow)){
			return;
		}
		visited.add(tablerow);
		XmlObject target = storage.getElementByID(tablerow.getSTRUCTUREREF());
		if(target != null && target instanceof BASICSTRUCTURE){
			examine((BASICSTRUCTURE)target, outparam, path);
		}
	}
}
