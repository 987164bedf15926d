/*
 * Builds the flare table column by column. addDelegates registers the basic bloc delegate, then
 * one delegate per flare property, and the attribute values delegate last. Most numeric properties
 * go through the private expr helper, which only shortens the Expr constructor call. Several value
 * columns come right after a boolean column and are enabled through setEnabledIf on that boolean.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Blocs.OLogBlocTorch;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Tables.Delegates.OModelTableLogPropCondition;
import Petro.Util.Compiler.OCompilHelper;

/**
 * Table des torchères : capacité (absolue ou relative), charges environnementales, seuil
 * autorisé, limites de torchage (durée Tm, quantité Qm), délai de remise à zéro et conditions.
 */
@SuppressWarnings("serial")
public class OModelTableBlocFlare extends ModelTableLogWithDelegates
{
	public OModelTableBlocFlare(Appl appl)
	{
		super(appl, 85);
	}

	/**
	 * Creates an Expr delegate bound to this table; parsing is an OCompilHelper parsing mode and
	 * check is a CmdLogChgPropertyEX check constant.
	 */
	private OModelTableDelegateBlocBasic.Expr expr(String key, String prop, int parsing, int check)
	{
		return new OModelTableDelegateBlocBasic.Expr(this, key, prop, parsing, check);
	}

	@Override
	protected void addDelegates()
	{
		addDelegate(new OModelTableDelegateBlocBasic(this));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_BLOC_TORCH_WITH_NKREL", OLogBlocTorch.PROP_WITH_NK_REL));
		// The absolute and relative capacities depend on the same flag with opposite values (false
		// for NK, true for NK_REL), so only one of them is enabled in a row. Both use CSTPARSING,
		// unlike the expression columns below.
		addDelegate(expr("DLG_EDIT_BLOC_TORCH_NK", OLogBlocTorch.PROP_NK, OCompilHelper.CSTPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogBlocTorch.PROP_WITH_NK_REL, false));
		addDelegate(expr("DLG_EDIT_BLOC_TORCH_NKREL", OLogBlocTorch.PROP_NK_REL, OCompilHelper.CSTPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogBlocTorch.PROP_WITH_NK_REL, true));
		// The environmental charges are the only expression column here registered with
		// CHECK_NONE.
		addDelegate(expr("DLG_EDIT_BLOC_TORCH_ENV_CHARGES", OLogBlocTorch.PROP_ENV_CHARGES, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_NONE));
		addDelegate(expr("DLG_EDIT_BLOC_TORCH_ALLOWED_THRESHOLD", OLogBlocTorch.PROP_ALLOWED_THRESHOLD, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE));
		addDelegate(expr("DLG_EDIT_BLOC_TORCH_TAU_THRESHOLD", OLogBlocTorch.PROP_TAU_THRESHOLD, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setDefault(false));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_BLOC_TORCH_MODE_TM", OLogBlocTorch.PROP_MODE_TM));
		// Tm and Qm each follow their own mode flag, registered just before them, so both limits
		// are enabled when both flags are set.
		addDelegate(expr("DLG_EDIT_BLOC_TORCH_TM", OLogBlocTorch.PROP_TM, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogBlocTorch.PROP_MODE_TM, true));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_BLOC_TORCH_MODE_QM", OLogBlocTorch.PROP_MODE_QM));
		addDelegate(expr("DLG_EDIT_BLOC_TORCH_QM", OLogBlocTorch.PROP_QM, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogBlocTorch.PROP_MODE_QM, true));
		addDelegate(expr("DLG_EDIT_BLOC_TORCH_DELAY_RESET", OLogBlocTorch.PROP_DELAY_RESET, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setDefault(false));
		// The start condition uses a property key declared on OLogBlocWithAttributsAndUtilities
		// rather than on OLogBlocTorch.
		addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_BLOC_TORCH_CONDITION_START", OLogBlocWithAttributsAndUtilities.PROP_USER_COND_START).setDefault(false));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_BLOC_TORCH_WITH_COND_TO_INIT", OLogBlocTorch.PROP_WITH_COND_TO_INIT).setDefault(false));
		addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_BLOC_TORCH_COND_TO_INIT", OLogBlocTorch.PROP_COND_TO_INIT).setDefault(false));
		// Attribute value columns are added last, after all the flare properties.
		addDelegate(new ModelTableAttValuesDelegate(this));
	}
}
