/*
 * Defines the timer table, with its columns in the order a timer runs: the start condition and its
 * assignment, the delay and its memory flag, the end condition and its assignment, then the
 * waiting-reset and reset conditions with the reset assignment.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Blocs.OLogBlocRessourceTimer;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Tables.Delegates.OModelTableLogPropCondition;
import Petro.Util.Compiler.OCompilHelper;

/**
 * Table des temporisateurs : conditions de démarrage, de fin et de remise à zéro, durée (avec
 * mémoire ou non), affectations au démarrage, à la fin et à la remise à zéro.
 */
@SuppressWarnings("serial")
public class OModelTableBlocTimer extends ModelTableLogWithDelegates
{
	public OModelTableBlocTimer(Appl appl)
	{
		super(appl, 88);
	}

	/**
	 * All three assignment columns share the assignment parsing mode, skip value checking and call
	 * setTarget(7), so they are set up alike; the helper returns the Expr so callers can chain
	 * setDefault.
	 */
	private OModelTableDelegateBlocBasic.Expr affect(String key, String prop)
	{
		return new OModelTableDelegateBlocBasic.Expr(this, key, prop, OCompilHelper.AFFECTATION_TR_PARSING, CmdLogChgPropertyEX.CHECK_NONE).setTarget(7);
	}

	@Override
	protected void addDelegates()
	{
		addDelegate(new OModelTableDelegateBlocBasic(this));
		addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_BLOC_TIMER_START", OLogBlocRessourceTimer.PROP_COND_START));
		addDelegate(affect("DLG_EDIT_BLOC_TIMER_AFFECT_START", OLogBlocRessourceTimer.PROP_AFFECT_START).setDefault(false));
		// The delay is the only numeric column and the only one checked, for a positive value.
		addDelegate(new OModelTableDelegateBlocBasic.Expr(this, "DLG_EDIT_BLOC_TIMER_DELAY", OLogBlocRessourceTimer.PROP_DELAY, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_BLOC_TIMER_DELAY_MEM", OLogBlocRessourceTimer.PROP_DELAY_MEM));
		addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_BLOC_TIMER_END", OLogBlocRessourceTimer.PROP_COND_END));
		addDelegate(affect("DLG_EDIT_BLOC_TIMER_AFFECT_END", OLogBlocRessourceTimer.PROP_AFFECT_END).setDefault(false));
		addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_BLOC_TIMER_COND_RESET_WAITING", OLogBlocRessourceTimer.PROP_COND_RESET_WAITING).setDefault(false));
		addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_BLOC_TIMER_COND_RESET", OLogBlocRessourceTimer.PROP_COND_RESET).setDefault(false));
		addDelegate(affect("DLG_EDIT_BLOC_TIMER_AFFECT_RESET", OLogBlocRessourceTimer.PROP_AFFECT_RESET).setDefault(false));
	}
}
