/*
 * Builds the column set of the ramp-up block table: the common block columns, four delay
 * expressions, a preservation flag with two delays that can be edited only when it is set, then
 * the attribute values. The framework calls addDelegates, and the order of the addDelegate calls
 * fixes the column order.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Blocs.OLogBlocRampUp;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Util.Compiler.OCompilHelper;

/**
 * Table des blocs de montée en production : délai avant la montée en production, préservation
 * et délais de redémarrage à chaud et à froid.
 */
@SuppressWarnings("serial")
public class OModelTableBlocRampUp extends ModelTableLogWithDelegates
{
	public OModelTableBlocRampUp(Appl appl)
	{
		super(appl, 87);
	}

	/**
	 * Every delay column parses its text as an expression and applies the positive check, so the
	 * four delays and the two preservation delays share one setup.
	 */
	private OModelTableDelegateBlocBasic.Expr delay(String key, String prop)
	{
		return new OModelTableDelegateBlocBasic.Expr(this, key, prop, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE);
	}

	@Override
	protected void addDelegates()
	{
		addDelegate(new OModelTableDelegateBlocBasic(this));
		addDelegate(delay("DLG_EDIT_BLOC_RAMPUP_DELAY_BEFORE_RAMPUP", OLogBlocRampUp.PROP_DELAY_BEFORE_RAMPUP));
		addDelegate(delay("DLG_EDIT_BLOC_RAMPUP_DELAY_WARM_COLD", OLogBlocRampUp.PROP_DELAY_WARM_COLD));
		addDelegate(delay("DLG_EDIT_BLOC_RAMPUP_DELAY_WARM", OLogBlocRampUp.PROP_DELAY_WARM));
		addDelegate(delay("DLG_EDIT_BLOC_RAMPUP_DELAY_COLD", OLogBlocRampUp.PROP_DELAY_COLD));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_BLOC_RAMPUP_WITH_PRESERVATION", OLogBlocRampUp.PROP_WITH_PRESERVATION));
		// Enabled only on rows whose preservation flag is true; the flag column is added just
		// above, so the dependent columns sit next to it.
		addDelegate(delay("DLG_EDIT_BLOC_RAMPUP_DELAY_BEFORE_PRESERVATION", OLogBlocRampUp.PROP_DELAY_BEFORE_PRESERVATION).setEnabledIf(OLogBlocRampUp.PROP_WITH_PRESERVATION, true));
		addDelegate(delay("DLG_EDIT_BLOC_RAMPUP_DELAY_PRESERVATION", OLogBlocRampUp.PROP_DELAY_PRESERVATION).setEnabledIf(OLogBlocRampUp.PROP_WITH_PRESERVATION, true));
		addDelegate(new ModelTableAttValuesDelegate(this));
	}
}
