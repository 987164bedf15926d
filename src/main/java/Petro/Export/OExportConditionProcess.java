package Petro.Export;

import Cvt.Appl;
import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.OComponentWithAttributs;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogVar;
import Petro.Doc.PetroDoc;
import Petro.Util.ConditionUser.LineConditionProcess;
import Petro.Util.ConditionUser.LineModel;
import Petro.Util.ConditionUser.OModelVarDelta;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OExportConditionProcess {
	/**
	 * Builds a checksum over every variable the condition reads, so the supervisor can tell when
	 * the condition's inputs have changed. The order of entries matters, because the same names in
	 * a different order give a different list.
	 */
	private static String buildCrcForLineConditionProcess(OComponentWithAttributs current,OConditionSet condSet) {
		List<String> vars=new ArrayList<>();
		final List<LineModel> conditions = LineConditionProcess.computeLines(((Logical) current).getDoc().getLogicalManager(),condSet);
		for (Iterator<LineModel> itCond = conditions.iterator(); itCond.hasNext();) {
			final LineConditionProcess condition = (LineConditionProcess) itCond.next();
			String exportCode = condition.getExpression("_");
			// patch tabsFlow
			if (!((PetroDoc)Appl.getAppl().getDocument()).isTabsFlow()) {
				// Without tabsFlow, brackets in the expression become underscores so that it
				// matches the flat variable names used in the export.
				exportCode=exportCode.replaceAll("\\[", "_");
				exportCode=exportCode.replaceAll("\\]", "_");
			}
			if(condition._var instanceof OModelVarDelta) {
				OModelVarDelta var=(OModelVarDelta)condition._var;
				// A delta line is expected to split into three parts: "ite" followed by two
				// operands. Both operands are added unquoted.
				final String[] exportsCode = LineConditionProcess.computeCondVars(exportCode);
				assert exportsCode.length==3;
				assert "ite".equals(exportsCode[0]);
				vars.add(DataManager.unQuote(exportsCode[1]));
				vars.add(DataManager.unQuote(exportsCode[2]));

				// If the downstream side of delta2 is known, its Dr variable toward delta2 is
				// used. Otherwise delta2's own Dr variable toward the current component is used,
				// indexed by the flow index.
				if(var.getAvalDelta2()!=null) {
					// already accessible
					OComponentWithFlow aval2=(OComponentWithFlow)var.getAvalDelta2();				
					vars.add(OExportUtils.getTabVar(aval2.getVarNameDr((OComponentWithFlow)var.getDelta2()),var.getFlowIdx()));
				}else {
					// not accessible we must use local var
					OComponentWithFlow delta2=(OComponentWithFlow)var.getDelta2();				
					vars.add(OExportUtils.getTabVar(delta2.getVarNameDr(current),var.getFlowIdx()));
				}
				// The component state is also part of the checksum for delta lines.
				vars.add(current.getVarNameState());
									
			}else {
				// for CondVar LineConditionProcess return exportCondition without doubles()
				vars.add(DataManager.unQuote(exportCode));
				
			}
		}
		
		// parcours des variables user des FL
		for (FormatLogicals fl : condSet.getAllFls()) {
			// Format logicals with no first logical are skipped. User variables are added only
			// once, though entries from the lines above may already contain duplicates.
			if (fl.getFirstLogical() == null) {
				continue;
			}
			List<Logical> logs = fl.getLogicals();
			for (Logical log : logs) {
				if (log instanceof OLogVar) {
					String export = log.getExport();
					if (!vars.contains(export)) {
						vars.add(export);
					}
				}
			}
		}
	
		
		return (OExportUtils.crc(vars));
		
	}
	/**
	 * create user vars and supervisor to update these vars
	 * @param qMng where to create conditions
	 * @param src component with condition
	 * @param pageSupervisor page to create the supervisor
	 * @param condSet user condition
	 * @param conditionVarName name of user condition in networks
	 * @param defaultConditionDefine default value of var
	 * @param priorityID priority of supervisor
	 * @param isUtility updating if not paused and not failed
	 * @param withSuperviseur créé ou non le superviseur
	 * @return true if condition found
	 */
	public static boolean createCondition(final DataManager qMng,final OComponentWithAttributs src,final Page pageSupervisor,final OConditionSet condSet,final String conditionVarName,final String defaultConditionDefine,final String priorityID,final boolean isUtility,final boolean withSuperviseur) {
		// A null or empty condition set creates nothing and returns false.
		if(condSet==null||condSet.isEmpty()) {
			return false;
		}

		final String userCond=condSet.getExportText();
		// With a supervisor, the boolean keeps its default value until the supervisor fires. It
		// fires whenever the _CRC variable differs from the computed checksum. The _CRC variable
		// starts at -1.0 so the first evaluation always fires.
		if (withSuperviseur) {
			Logical var=OExportUtils.createVar(conditionVarName, CvtDomain.BOOL, defaultConditionDefine); 		
			OExportUtils.addToManager(qMng, var);


			final String crc=buildCrcForLineConditionProcess(src,condSet);
			var=OExportUtils.createVar(conditionVarName+"_CRC", CvtDomain.FLOAT, "-1.0"); 		
			OExportUtils.addToManager(qMng, var);

			// construction du superviseur
			final StringBuilder msgInAffectation = new StringBuilder();
			final StringBuilder msgOutAffectation = new StringBuilder();
			// superviseur pour maj des paramètres d'entrées
			OExportUtils.appendCondVar(conditionVarName+"_CRC", "!=", crc, msgInAffectation);
			// The supervisor writes the user condition into the variable and then stores the
			// checksum, so it stays quiet until the checksum changes again.
			OExportUtils.appendVar(conditionVarName, userCond,null, msgOutAffectation);
			OExportUtils.appendVar(conditionVarName+"_CRC", crc, null,msgOutAffectation);

			OExportUtils.createSuperviseur(src.getDoc(), qMng.getDoc(), conditionVarName+"_update", pageSupervisor, msgInAffectation.toString(),msgOutAffectation.toString(), priorityID, isUtility, true,true);
		}else {
			// Without a supervisor, the user condition itself becomes the variable's initial
			// expression.
			final Logical var=OExportUtils.createVar(conditionVarName, CvtDomain.BOOL, userCond); 		
			OExportUtils.addToManager(qMng, var);
			Loggeur.log(Loggeur.FINER, conditionVarName+" a été généré sans superviseur");
		}
		return true;
	}
}
