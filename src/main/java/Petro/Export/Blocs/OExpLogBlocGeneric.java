/*
 * Exports a generic block into the target net. createVar adds a run-condition variable when the
 * component has one, then hands the rest to the exporter that StrategyFactory returns for the
 * mode. configureGenerics walks the block's model properties and finds the target variable for
 * each one by its rdp name. Depending on how the property is defined, it swaps that variable with
 * a resource or switchable variable, writes an evaluated numeric initial value, or installs and
 * compiles a formula. configureRdp only assigns ids to stopped-affectation components, and
 * configureForStats delegates to the state-variable statistics setup.
 */
package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogCompilerFixParent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.LogNode;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogBlocRessourceGeneric;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithConditionsToRun;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithRdp;
import Petro.Doc.OComponentWithStoppedAffectation;
import Petro.Doc.PetroManager;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;
import Petro.Export.Strategy.StrategyFactory;
import Petro.Util.GenericPropDefine;
import Petro.Util.OLogBlocGenericUtils;

import Util.Bean.CvtNumber;
import Util.Exception.GrifException;

import java.util.Map;

public class OExpLogBlocGeneric extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

    @Override
    public void createVar(DataManager qMng, OComponentExportPetri12.ExportMode mode, OComponent comp, Page pageSupervisor) throws GrifException {
        if (comp instanceof OComponentWithConditionsToRun) {
            // The run-condition variable is added before the strategy exporter runs, as a BOOL
            // with initial formula "true".
            addToManager(qMng, createConditionToRun((OComponentWithConditionsToRun) comp));
        }

        // getExporter may return null for a mode, and then only the run-condition variable is
        // created here.
        OComponentExportPetri12 exporter = StrategyFactory.getInstance().getExporter(this, mode);
        if (exporter != null) {
            exporter.createVar(qMng, mode, comp, pageSupervisor);
        }
    }

    private Logical createConditionToRun(OComponentWithConditionsToRun log) {
        return createVar(log.getVarNameConditionToRun(), CvtDomain.BOOL, "true");
    }

    @Override
    public void optimFlowPropagation(DataManager qMng, OComponentExportPetri12.ExportMode mode, OComponentWithFlow comp, long[] flowFlags) {
        // The assertion is checked only when assertions are enabled; otherwise any mode is passed
        // on to the exporter.
        assert (mode == OComponentExportPetri12.ExportMode.PETRO_PROCESS);
        // optimisation
        OComponentExportPetri12 exporter = StrategyFactory.getInstance().getExporter(this, mode);
        if (exporter != null) {
            exporter.optimFlowPropagation(qMng, mode, comp, flowFlags);
        }

    }  	
    
    public static void configureGenerics(QNetManager qMng, PetroManager petroMng, OComponentWithRdp comp) throws GrifException {
    	LogNode log = (LogNode) comp;
		FormatLogsCompileHelper compiler = qMng.getCompileHelper();
		// The compiler target and the single fixParent instance are set up once and reused by
		// every formula compiled in the loop below.
		compiler.setTarget(2);
		FormatLogCompilerFixParent fixParent = new FormatLogCompilerFixParent();
		Map<String, GenericPropDefine> mapProperties = OLogBlocGenericUtils.getModelProperties(log);

		for (String petroPropName:mapProperties.keySet()) {
			GenericPropDefine define = mapProperties.get(petroPropName);
			FormatLogicals fl = define.getDefine();
        	// The petro property name is mapped to its petri name and then to this block's rdp
        	// variable name; properties with no such variable in the target are skipped.
        	String petriPropName = getVarNameFromRdp(log, OLogBlocGenericUtils.toPetriPropName(petroPropName));
			LogVar var = OLogBlocGenericUtils.getProperty(qMng, petriPropName);
        	if (var==null) continue;
			Logical resLog = fl.getFirstLogical();
			// Resource branch: the property is defined by a team, spare, CCF or generic resource
			// block.
			if (resLog!=null && ((resLog instanceof OLogBlocRessourceTeam)
					|| (resLog instanceof  OLogBlocRessourceSpare)
					|| (resLog instanceof  OLogBlocRessourceCCF)
					|| (resLog instanceof OLogBlocRessourceGeneric))) {
				QLogVar bloc_var = (QLogVar) var;
				// The definition text is split on the section sign, and the second part names the
				// resource variable; for "a§b", codes[1] is "b". Text with no separator throws
				// ArrayIndexOutOfBoundsException here.
				String[]codes = fl.getText().split("\u00a7");
				QLogVar res_var = (QLogVar) qMng.findByName(100, getVarNameFromRdp(resLog,codes[1]));
				if(checkData(qMng, (OComponentWithRdp) log, bloc_var, 100, petriPropName, true) ){
					// Matching the block variable to itself would be a self swap, so it is
					// reported as a type conflict instead.
					if(bloc_var == res_var){
						throw new GrifException(ResCvt.msgFormat("DLG_CLIPBORD_PASTE_CONFLICT_TYPE_TOOLTIP", bloc_var.getExport(), qMng.getTypeName(100)));
					}
					switchLogs(qMng, bloc_var, res_var);
				}
			} else if (resLog!=null && define.getSwitchable()) {
				QLogVar petri_var = (QLogVar) var;
				QLogVar petro_var = (QLogVar) qMng.findByName(100, resLog.getExport());
				if(petro_var!=null && checkData(qMng, (OComponentWithRdp) log, petri_var, 100, petriPropName, true) ){
					if(petri_var == petro_var){
						throw new GrifException(ResCvt.msgFormat("DLG_CLIPBORD_PASTE_CONFLICT_TYPE_TOOLTIP", petri_var.getExport(), qMng.getTypeName(100)));
					}
					switchLogs(qMng, petri_var, petro_var);
				}
			} else {
				// Plain value branch: type 101 gets an evaluated numeric Init, type 100 gets a
				// compiled formula, and any other type is left unchanged.
				CvtDomain domain = (CvtDomain)var.getProperty("Domain");
				if (var.getDataType() == 101) {
					try {
						// The formula is evaluated in the source manager, printed with
						// String.valueOf and parsed back in the variable's Domain; for example 2.5
						// becomes "2.5". A failure in either the evaluation or the parse is passed
						// to throwException together with the block and the variable.
						double value = petroMng.evaluate(fl);
						CvtNumber propVal = CvtNumber.parseValue(String.valueOf(value), domain);
						var.setProperty("Init", propVal);
					} catch (NumberFormatException error) {
						throwException(log, var, new GrifException(error));
					} catch (GrifException e) {
						throwException(log, var, e);
					}
				} else if (var.getDataType() == 100) {
					// The definition text is set first and then compiled with the helper
					// initialised for this variable; the fixParent pass comes last, with this
					// variable set as its parent.
					setVarDefine((QLogVar) var, domain, fl.toString());
					compiler.init(qMng, var);
					var.compilFormat(compiler);
					fixParent.setParent(var);
					var.compilFormat(fixParent);
				}
			}
		}
    }
    
	@Override
	public void configureRdp(QDoc docDst, OComponentExportPetri12.ExportMode mode, OComponentWithRdp comp, Page dstPage, OLogBlocRessourceTeam teamGen, OLogBlocRessourceSpare spareGen, boolean contributionToLosses, boolean contributionToComponents) throws GrifException {
		// This assumes the destination document's logical manager is a QNetManager.
		QNetManager qMng = (QNetManager) docDst.getLogicalManager();
		if (comp instanceof OComponentWithStoppedAffectation) {
			((OComponentWithStoppedAffectation) comp).defineID(qMng);
		}
	}

	
	@Override
	public void configureGenerics(QDoc docDst, OComponentWithRdp comp, Page dstPage) throws GrifException {
		// Bridges to the static version, using the target's QNetManager and the source document's
		// PetroManager.
		configureGenerics((QNetManager) docDst.getLogicalManager(), (PetroManager) comp.getDoc().getLogicalManager(), comp);
	}
	
	@Override
	public void configureForStats(QDoc dstDoc, OComponentWithRdp comp) throws GrifException{
		this.configureForStatsOnStateVars(dstDoc, comp); 
	}
}
