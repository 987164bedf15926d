/*
 * Defines the repair-team table: common block columns, the team count and hourly costs, then
 * mobilisation, working hours and availability, each section opened by a flag. The expr helper
 * fixes expression parsing, so each column supplies only its label, property and check. Dependent
 * columns are registered right after the flag they depend on, so they appear next to it.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Tables.Delegates.OModelTableLogPropCondition;
import Petro.Util.Compiler.OCompilHelper;

/**
 * Table des équipes de réparation : effectif, coûts, mobilisation, horaires de travail et
 * disponibilité.
 */
@SuppressWarnings("serial")
public class OModelTableBlocTeam extends ModelTableLogWithDelegates
{
	public OModelTableBlocTeam(Appl appl)
	{
		super(appl, 84);
	}

	private OModelTableDelegateBlocBasic.Expr expr(String key, String prop, int check)
	{
		return new OModelTableDelegateBlocBasic.Expr(this, key, prop, OCompilHelper.EXPRPARSING, check);
	}

	@Override
	protected void addDelegates()
	{
		addDelegate(new OModelTableDelegateBlocBasic(this));
		addDelegate(expr("DLG_BLOC_TEAM_COUNT", OLogBlocRessourceTeam.PROP_TEAM_COUNT, CmdLogChgPropertyEX.CHECK_POSITIVE_INTEGER));
		addDelegate(expr("DLG_BLOC_TEAM_COST_HOUR", OLogBlocRessourceTeam.PROP_COST_HOUR, CmdLogChgPropertyEX.CHECK_NONE));
		addDelegate(expr("DLG_BLOC_TEAM_COST_HOUR_AVAILABLE", OLogBlocRessourceTeam.PROP_COST_HOUR_AVAILABLE, CmdLogChgPropertyEX.CHECK_NONE));
		// mobilisation
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_BLOC_TEAM_WITH_MOB", OLogBlocRessourceTeam.PROP_WITH_MOB));
		// Mobilisation time, failures to start and both mobilisation costs can be edited only on
		// rows whose mobilisation flag is true.
		addDelegate(expr("DLG_BLOC_TEAM_MOB_TIME", OLogBlocRessourceTeam.PROP_MOB_TIME, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogBlocRessourceTeam.PROP_WITH_MOB, true));
		addDelegate(expr("DLG_BLOC_TEAM_NB_FAIL_TO_START", OLogBlocRessourceTeam.PROP_NB_FAIL_TO_START, CmdLogChgPropertyEX.CHECK_POSITIVE_INTEGER).setEnabledIf(OLogBlocRessourceTeam.PROP_WITH_MOB, true));
		addDelegate(expr("DLG_BLOC_TEAM_COST_MOB", OLogBlocRessourceTeam.PROP_COST_MOB, CmdLogChgPropertyEX.CHECK_NONE).setEnabledIf(OLogBlocRessourceTeam.PROP_WITH_MOB, true).setDefault(false));
		addDelegate(expr("DLG_BLOC_TEAM_COST_HOUR_MOB", OLogBlocRessourceTeam.PROP_COST_HOUR_MOB, CmdLogChgPropertyEX.CHECK_NONE).setEnabledIf(OLogBlocRessourceTeam.PROP_WITH_MOB, true).setDefault(false));
		// The zones flag stands alone: no column in this table depends on it.
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_BLOC_TEAM_WITH_ZONES", OLogBlocRessourceTeam.PROP_WITH_ZONES).setDefault(false));
		// horaires
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_BLOC_TEAM_WITH_HOURS", OLogBlocRessourceTeam.PROP_WITH_HOURS));
		// This setEnabledIf passes only the property with no expected value, unlike the hour
		// columns below, which pass true.
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_BLOC_TEAM_NEVER_STOP", OLogBlocRessourceTeam.PROP_NEVER_STOP_IF_STARTED).setEnabledIf(OLogBlocRessourceTeam.PROP_WITH_HOURS));
		// Start and stop hours get only the positive check, so nothing here bounds them to a day
		// or requires start to come before stop.
		addDelegate(expr("DLG_BLOC_TEAM_START_HOUR", OLogBlocRessourceTeam.PROP_START_HOUR, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogBlocRessourceTeam.PROP_WITH_HOURS, true));
		addDelegate(expr("DLG_BLOC_TEAM_STOP_HOUR", OLogBlocRessourceTeam.PROP_STOP_HOUR, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogBlocRessourceTeam.PROP_WITH_HOURS, true));
		// disponibilite
		addDelegate(new ModelTableLogPropEnum(this, "DLG_BLOC_TEAM_AVAILABLE_MODE", OLogBlocRessourceTeam.PROP_AVAILABLE_MODE, OLogBlocRessourceTeam.AvailableMode.class));
		// The availability condition follows the mode enum, but its editability is not tied to the
		// mode in this table.
		addDelegate(new OModelTableLogPropCondition(this, "DLG_BLOC_TEAM_AVAILABLE_CONDITION", OLogBlocRessourceTeam.PROP_AVAILABLE_COND).setDefault(false));
	}
}
