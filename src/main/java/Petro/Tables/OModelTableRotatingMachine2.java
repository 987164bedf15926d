/*
 * Defines the rotating-machine table, with its columns split into named groups: identification,
 * capacity, critical, degraded and hidden failure, ageing, teething, start, preventive
 * maintenance, conditions, cost and attributes. addDelegates clears the group map, then each
 * group() call creates and records a group before its delegates are added, so the LinkedHashMap
 * keeps the groups in display order for getGroups. getGroupName turns each key into text through
 * the resource strings. Most numeric columns come from the expr and cst helpers and are enabled
 * only when the group's leading flag is set on the row.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogProp;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Cmd.OCmdChgIconOfRotatingMachine;
import Petro.Doc.BlocTypeWithIcon;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.EfficiencyModel;
import Petro.Doc.OComponentWithPM;
import Petro.Doc.OComponentWithSIMOPS;
import Petro.Doc.OComponentWithUtilities;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Res.ResPetro;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Tables.Delegates.OModelTableLogPropCondition;
import Petro.Tables.Delegates.RM.OModelTableLogPropFLOneLogCCF;
import Petro.Tables.Delegates.RM.OModelTableLogPropFLOneLogSpare;
import Petro.Tables.Delegates.RM.OModelTableLogPropFLOneLogTeam;
import Petro.Tables.Delegates.RM.OModelTableLogPropFile;
import Petro.Tables.Delegates.RM.OModelTableLogPropRelTo;
import Petro.Tables.Editors.IconTypeCellEditor;
import Petro.Util.Compiler.OCompilHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;

/**
 * Table des équipements (rotating machines), par groupes de colonnes : identification (type,
 * modèle de Petri), capacité, défaillance critique, défaillance dégradée, défaillance cachée,
 * vieillissement, problèmes de jeunesse, démarrage, maintenance préventive, conditions, coût et
 * attributs.
 */
@SuppressWarnings("serial")
public class OModelTableRotatingMachine2 extends ModelTableLogWithDelegates implements ModelTableLogWithDelegateWithGroupedCol
{
	/**
	 * Maps each group key to its group in insertion order; each Group must be usable as a List of
	 * strings to be stored here, and the map is rebuilt on every addDelegates call.
	 */
	private final Map<String, List<String>> _groups = new LinkedHashMap<String, List<String>>();

	public OModelTableRotatingMachine2(Appl appl)
	{
		super(appl, 80);
	}

	/**
	 * Registers the group before it receives any delegate; if a key were used twice, the later
	 * group would replace the earlier one in the map but keep its first position.
	 */
	private Group group(String key)
	{
		Group g = new Group(this, key);
		_groups.put(key, g);
		return g;
	}

	/**
	 * expr parses full expressions while cst parses constants only: the capacity and degraded
	 * relative-capacity columns use cst, while failure rates, repair times, delays, probabilities
	 * and cost use expr.
	 */
	private OModelTableDelegateBlocBasic.Expr expr(String key, String prop, int check)
	{
		return new OModelTableDelegateBlocBasic.Expr(this, key, prop, OCompilHelper.EXPRPARSING, check);
	}

	private OModelTableDelegateBlocBasic.Expr cst(String key, String prop, int check)
	{
		return new OModelTableDelegateBlocBasic.Expr(this, key, prop, OCompilHelper.CSTPARSING, check);
	}

	/** Type d'équipement (icône), changé par {@link OCmdChgIconOfRotatingMachine}. */
	private static class EngineTypeProp extends ModelTableLogProp
	{
		/**
		 * Binds the column to the engine-type property under the GLOBAL_TYPE label key.
		 */
		EngineTypeProp(ModelTableLogAbstract base)
		{
			super(base, "GLOBAL_TYPE", OLogRotatingMachine.PROP_ENGINE_TYPE);
		}

		@Override
		public Class getColumnClass(int column)
		{
			return OLogRotatingMachine.EngineType.class;
		}

		@Override
		public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
		{
			// The casts require the row logical to be a rotating machine and the edited value to
			// implement BlocTypeWithIcon; any other value throws ClassCastException.
			return new OCmdChgIconOfRotatingMachine(getDoc(), (OLogRotatingMachine) log, (BlocTypeWithIcon) item);
		}

		@Override
		public TableCellEditor getColumnCellEditor(int column)
		{
			// A new editor is built on each call and gets this delegate and the same code that the
			// table's constructor passes.
			return new IconTypeCellEditor(this, 80);
		}
	}

	@Override
	protected void addDelegates()
	{
		// Clearing first stops a rebuild from keeping the groups of the previous build.
		_groups.clear();

		Group ident = group("TABLEMODEL_GROUP_IDENTIFICATION");
		ident.addDelegate(new OModelTableDelegateBlocBasic(this));
		ident.addDelegate(new EngineTypeProp(this));
		ident.addDelegate(new OModelTableLogPropFile(this, OLogRotatingMachine.PROP_PETRI_FILE).setDefault(false));

		Group capa = group("TABLEMODEL_GROUP_CAPACITY");
		capa.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_DESCRIPTION_WITH_NKREL", OLogRotatingMachine.PROP_WITH_NK_REL));
		// Absolute and relative capacity depend on opposite values of the same flag, so one of the
		// two is editable on each row; the direction column below is not tied to the flag.
		capa.addDelegate(cst("DLG_EDIT_TAB_DESCRIPTION_CAPACITY", OLogRotatingMachine.PROP_NK, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_NK_REL, false));
		capa.addDelegate(cst("DLG_EDIT_TAB_DESCRIPTION_NKREL", OLogRotatingMachine.PROP_NK_REL, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_NK_REL, true));
		capa.addDelegate(new OModelTableLogPropRelTo(this, "DLG_EDIT_TAB_DESCRIPTION_CAPACITY_DIR", OLogRotatingMachine.PROP_NK_REL_TO));

		Group critical = group("DLG_EDIT_TAB_CRITICAL_FAILURE");
		critical.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_WITH_CF", OLogRotatingMachine.PROP_WITH_CF));
		critical.addDelegate(expr("DLG_EDIT_TAB_FAILURE_LAMBDA", OLogRotatingMachine.PROP_LAMBDA_C, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_CF, true));
		critical.addDelegate(expr("DLG_EDIT_TAB_FAILURE_COMPONENT_MTTR", OLogRotatingMachine.PROP_MTTR_C, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_CF, true));
		// The team, spare and common-cause columns are not tied to the critical-failure flag, and
		// all three set setWithNoValue(true).
		critical.addDelegate(new OModelTableLogPropFLOneLogTeam(this, "DLG_EDIT_TAB_CRITICAL_FAILURE_TEAM", OLogRotatingMachine.PROP_TEAM).setWithNoValue(true));
		critical.addDelegate(new OModelTableLogPropFLOneLogSpare(this, "DLG_EDIT_TAB_CRITICAL_FAILURE_SPARE", OLogRotatingMachine.PROP_SPARE).setWithNoValue(true));
		critical.addDelegate(new OModelTableLogPropFLOneLogCCF(this, "DLG_EDIT_TAB_CRITICAL_FAILURE_CCF", OLogRotatingMachine.PROP_CCF).setWithNoValue(true).setDefault(false));
		critical.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_ADDITIONALFAILURES", OLogRotatingMachine.PROP_WITH_ADDITIONAL_FAILURES).setDefault(false));

		Group degraded = group("TABLEMODEL_GROUP_DEGRADED_FAILURE");
		degraded.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_WITH_DF", OLogRotatingMachine.PROP_WITH_DEGRADED_FAILURE).setDefault(false));
		degraded.addDelegate(expr("DLG_EDIT_TAB_FAILURE_LAMBDA_D", OLogRotatingMachine.PROP_LAMBDA_D, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_DEGRADED_FAILURE, true).setDefault(false));
		degraded.addDelegate(expr("DLG_EDIT_TAB_FAILURE_MTTR_D", OLogRotatingMachine.PROP_MTTR_D, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_DEGRADED_FAILURE, true).setDefault(false));
		degraded.addDelegate(cst("DLG_EDIT_TAB_FAILURE_NKREL_D", OLogRotatingMachine.PROP_NK_REL_D, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_DEGRADED_FAILURE, true).setDefault(false));
		// These two flags call setEnabledIf with the property alone, while the numeric degraded
		// columns pass true explicitly.
		degraded.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_NK_DEG_REPAIR", OLogRotatingMachine.PROP_NK_DEG_REPAIR).setEnabledIf(OLogRotatingMachine.PROP_WITH_DEGRADED_FAILURE).setDefault(false));
		degraded.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_DF_IMPACTING_CF", OLogRotatingMachine.PROP_DF_IMPACTING_CF).setEnabledIf(OLogRotatingMachine.PROP_WITH_DEGRADED_FAILURE).setDefault(false));

		Group hidden = group("TABLEMODEL_GROUP_HIDDEN_FAILURE");
		hidden.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_WITH_HF", OLogRotatingMachine.PROP_WITH_HIDDEN_FAILURE).setDefault(false));
		hidden.addDelegate(expr("DLG_EDIT_TAB_FAILURE_LAMBDA_H", OLogRotatingMachine.PROP_LAMBDA_H, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_HIDDEN_FAILURE, true).setDefault(false));
		// The test period uses the strictly positive check, while the hidden failure rate above
		// uses the positive check.
		hidden.addDelegate(expr("DLG_EDIT_TAB_FAILURE_TEST_PERIOD_H", OLogRotatingMachine.PROP_TEST_PERIOD_H, CmdLogChgPropertyEX.CHECK_STRICTLY_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_HIDDEN_FAILURE, true).setDefault(false));
		hidden.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_WITH_BYPASS", OLogRotatingMachine.PROP_WITH_BYPASS).setDefault(false));
		// The bypass delay depends on the bypass flag, not on the hidden-failure flag, even though
		// both sit in this group.
		hidden.addDelegate(expr("DLG_EDIT_TAB_FAILURE_BYPASS_DELAY", OLogRotatingMachine.PROP_BYPASS_DELAY, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_BYPASS, true).setDefault(false));

		Group ageing = group("TABLEMODEL_GROUP_AGEING");
		ageing.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_WITH_AGEING", OLogRotatingMachine.PROP_WITH_AGEING).setDefault(false));
		ageing.addDelegate(expr("DLG_EDIT_TAB_FAILURE_ETA", OLogRotatingMachine.PROP_AGEING_ETA, CmdLogChgPropertyEX.CHECK_STRICTLY_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_AGEING, true).setDefault(false));
		ageing.addDelegate(expr("DLG_EDIT_TAB_FAILURE_BETA", OLogRotatingMachine.PROP_AGEING_BETA, CmdLogChgPropertyEX.CHECK_STRICTLY_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_AGEING, true).setDefault(false));
		// The ageing mode is not tied to the ageing flag, unlike eta, beta and repair efficiency.
		ageing.addDelegate(new ModelTableLogPropEnum(this, "AGEING_MODE", OLogRotatingMachine.PROP_AGEING_MODE, EfficiencyModel.class).setDefault(false));
		// Repair efficiency, like gamma below, uses the probability check.
		ageing.addDelegate(expr("DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF", OLogRotatingMachine.PROP_AGEING_REP_EFF, CmdLogChgPropertyEX.CHECK_PROBABILITY).setEnabledIf(OLogRotatingMachine.PROP_WITH_AGEING, true).setDefault(false));

		Group teething = group("TABLEMODEL_GROUP_TEETHING");
		teething.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_WITH_TEETHING", OLogRotatingMachine.PROP_WITH_TEETHING).setDefault(false));
		teething.addDelegate(expr("DLG_EDIT_TAB_FAILURE_TEETHING_DURATION", OLogRotatingMachine.PROP_TEETHING_DURATION, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_TEETHING, true).setDefault(false));
		teething.addDelegate(expr("DLG_EDIT_TAB_FAILURE_TEETHING_COEFF", OLogRotatingMachine.PROP_TEETHING_COEFF, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_TEETHING, true).setDefault(false));

		Group start = group("TABLEMODEL_GROUP_START");
		start.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_WITH_START_DELAY", OLogRotatingMachine.PROP_WITH_START_DELAY).setDefault(false));
		start.addDelegate(expr("DLG_EDIT_TAB_FAILURE_START_DELAY", OLogRotatingMachine.PROP_START_DELAY, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogRotatingMachine.PROP_WITH_START_DELAY, true).setDefault(false));
		start.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_FAILURE_WITH_GAMMA", OLogRotatingMachine.PROP_WITH_GAMMA).setDefault(false));
		start.addDelegate(expr("DLG_EDIT_TAB_FAILURE_GAMMA", OLogRotatingMachine.PROP_GAMMA, CmdLogChgPropertyEX.CHECK_PROBABILITY).setEnabledIf(OLogRotatingMachine.PROP_WITH_GAMMA, true).setDefault(false));

		Group pm = group("TABLEMODEL_GROUP_PM");
		pm.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_PM_WITH_PM", OComponentWithPM.PROP_WITH_PM).setDefault(false));
		// The preventive-maintenance team is chosen among team logicals and passes the same code
		// as the team table's constructor; it is not tied to the PM flag here.
		pm.addDelegate(new OModelTableDelegateBlocBasic.OneLog(this, "DLG_EDIT_TAB_PM_TEAM", OComponentWithPM.PROP_PM_TEAM, OLogBlocRessourceTeam.class, 84, OCompilHelper.COMPONENTPARSING, true)
				.setDefault(false));
		pm.addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_TAB_DESCRIPTION_WITH_SIMOPS", OComponentWithSIMOPS.PROP_WITH_SIMOPS).setDefault(false));

		Group cond = group("DLG_EDIT_TAB_CONDITIONS");
		cond.addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_TAB_CONDITIONS", OLogBlocWithAttributsAndUtilities.PROP_USER_COND_START).setDefault(false));
		// The utilities column reuses the condition delegate, marked with setIsUtility(true).
		cond.addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_TAB_DESCRIPTION_WITH_UTILITIES", OComponentWithUtilities.PROP_UTILITIES).setIsUtility(true).setDefault(false));

		Group cost = group("TABLEMODEL_GROUP_COST");
		cost.addDelegate(expr("DLG_EDIT_TAB_DESCRIPTION_COST", OLogRotatingMachine.PROP_COST, CmdLogChgPropertyEX.CHECK_NONE).setDefault(false));

		// The attributes group is registered last, so it comes last in getGroups.
		group("TABLEMODEL_GROUP_ATTRIBUTES").addDelegate(new ModelTableAttValuesDelegate(this));
	}

	@Override
	public Map<String, List<String>> getGroups()
	{
		// Returns the live map, so callers see it cleared and refilled on the next addDelegates.
		return _groups;
	}

	@Override
	public String getGroupName(String groupKey)
	{
		// Group keys are also resource keys, so the conditions group and its first condition
		// column show the same text, since both use DLG_EDIT_TAB_CONDITIONS.
		return ResPetro.getString(groupKey);
	}
}
