/*
 * Defines the tank table: common block columns, the stored flow chosen among flow logicals, an
 * absolute or relative capacity switched by a flag, the packing mode, stock levels with their
 * coefficients, the update step, the over-capacity, the start condition and the attribute values.
 * Columns are registered in addDelegates in display order, most of them built by the expr helper
 * with a parsing mode and a check.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Blocs.OLogBlocTank;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Doc.OLogFlow;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Tables.Delegates.OModelTableLogPropCondition;
import Petro.Util.Compiler.OCompilHelper;

/**
 * Table des réservoirs : flux stocké, capacité (absolue ou relative), mode de restitution,
 * niveaux du stock et leurs coefficients, pas de mise à jour, surcapacité et conditions de
 * démarrage.
 */
@SuppressWarnings("serial")
public class OModelTableBlocTank extends ModelTableLogWithDelegates
{
	/**
	 * A temporary tank instance is built only to ask for its data type; it is not kept.
	 */
	public OModelTableBlocTank(Appl appl)
	{
		// le type de données est celui des réservoirs
		super(appl, new OLogBlocTank().getDataType());
	}

	/**
	 * The parsing mode is a parameter here because the capacity and over-capacity columns parse
	 * constants while the stock columns parse expressions.
	 */
	private OModelTableDelegateBlocBasic.Expr expr(String key, String prop, int parsing, int check)
	{
		return new OModelTableDelegateBlocBasic.Expr(this, key, prop, parsing, check);
	}

	@Override
	protected void addDelegates()
	{
		addDelegate(new OModelTableDelegateBlocBasic(this));
		// The flow is chosen among flow logicals and passes the same code as the flow table's
		// constructor.
		addDelegate(new OModelTableDelegateBlocBasic.OneLog(this, "DLG_EDIT_BLOC_TANK_FLOW", OLogBlocTank.PROP_FLOW, OLogFlow.class, 89, OCompilHelper.FLOWPARSING, false));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_BLOC_TANK_WITH_NKREL", OLogBlocTank.PROP_WITH_NK_REL));
		// The absolute and relative capacity columns depend on opposite values of the same flag,
		// so on any row exactly one of them is enabled.
		addDelegate(expr("DLG_EDIT_BLOC_TANK_NK", OLogBlocTank.PROP_NK, OCompilHelper.CSTPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogBlocTank.PROP_WITH_NK_REL, false));
		addDelegate(expr("DLG_EDIT_BLOC_TANK_NKREL", OLogBlocTank.PROP_NK_REL, OCompilHelper.CSTPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setEnabledIf(OLogBlocTank.PROP_WITH_NK_REL, true));
		addDelegate(new ModelTableLogPropEnum(this, "DLG_EDIT_BLOC_TANK_PACKING", OLogBlocTank.PROP_PACKING, OLogBlocTank.Packing.class));
		addDelegate(expr("DLG_EDIT_BLOC_TANK_STOCK_MAX", OLogBlocTank.PROP_STOCK_MAX, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE));
		addDelegate(expr("DLG_EDIT_BLOC_TANK_STOCK_INIT", OLogBlocTank.PROP_STOCK_INIT, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE));
		addDelegate(expr("DLG_EDIT_BLOC_TANK_STOCK_NOMINAL", OLogBlocTank.PROP_STOCK_NOMINAL, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE));
		addDelegate(expr("DLG_EDIT_BLOC_TANK_NH", OLogBlocTank.PROP_NH, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE));
		// From here on the coefficient, update step, over-capacity and start-condition columns are
		// marked with setDefault(false), unlike the main stock levels above.
		addDelegate(expr("DLG_EDIT_BLOC_TANK_COEFF_NH", OLogBlocTank.PROP_COEFF_NH, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setDefault(false));
		addDelegate(expr("DLG_EDIT_BLOC_TANK_NB", OLogBlocTank.PROP_NB, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE));
		addDelegate(expr("DLG_EDIT_BLOC_TANK_COEFF_NB", OLogBlocTank.PROP_COEFF_NB, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setDefault(false));
		addDelegate(expr("DLG_EDIT_BLOC_TANK_UPDATE_STEP", OLogBlocTank.PROP_UPDATE_STEP, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_STRICTLY_POSITIVE).setDefault(false));
		addDelegate(expr("DLG_EDIT_BLOC_TANK_OVER_CAPACITY", OLogBlocTank.PROP_OVER_CAPACITY, OCompilHelper.CSTPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE).setDefault(false));
		addDelegate(new OModelTableLogPropCondition(this, "DLG_EDIT_BLOC_TANK_CONDITION_START", OLogBlocWithAttributsAndUtilities.PROP_USER_COND_START).setDefault(false));
		addDelegate(new ModelTableAttValuesDelegate(this));
	}
}
