/*
 * Declares the columns of the common cause failure resource table by registering delegates in
 * order, each one bound to one property of the resource. The eta and beta ageing parameters are
 * linked to the with-ageing boolean column through setEnabledIf. The repair efficiency value is
 * linked to the repair efficiency boolean column the same way, so these cells follow the boolean
 * columns of the same row.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.EfficiencyModel;
import Petro.Tables.Delegates.OModelTableDelegateBlocBasic;
import Petro.Util.Compiler.OCompilHelper;

/**
 * Table des ressources de défaillance de cause commune (DCC) : taux de défaillance, vieillissement
 * (eta, beta) et efficacité des réparations (modèle et efficacité).
 */
@SuppressWarnings("serial")
public class OModelTableBlocCCF extends ModelTableLogWithDelegates
{
	public OModelTableBlocCCF(Appl appl)
	{
		super(appl, 82);
	}

	@Override
	protected void addDelegates()
	{
		// The basic bloc delegate is registered first, so its columns lead the table; the rest
		// follow in the order of the addDelegate calls.
		addDelegate(new OModelTableDelegateBlocBasic(this));
		// The failure rate is parsed as an expression and checked with CHECK_POSITIVE, while eta
		// and beta below use CHECK_STRICTLY_POSITIVE.
		addDelegate(new OModelTableDelegateBlocBasic.Expr(this, "DLG_EDIT_TAB_FAILURE_LAMBDA", OLogBlocRessourceCCF.PROP_LAMBDA_CCF, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_POSITIVE));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_CCF_WITH_AGEING", OLogBlocRessourceCCF.PROP_WITH_AGEING));
		addDelegate(new OModelTableDelegateBlocBasic.Expr(this, "DLG_EDIT_TAB_FAILURE_ETA", OLogBlocRessourceCCF.PROP_AGEING_ETA, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_STRICTLY_POSITIVE)
				.setEnabledIf(OLogBlocRessourceCCF.PROP_WITH_AGEING, true));
		addDelegate(new OModelTableDelegateBlocBasic.Expr(this, "DLG_EDIT_TAB_FAILURE_BETA", OLogBlocRessourceCCF.PROP_AGEING_BETA, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_STRICTLY_POSITIVE)
				.setEnabledIf(OLogBlocRessourceCCF.PROP_WITH_AGEING, true));
		addDelegate(new OModelTableDelegateBlocBasic.Bool(this, "DLG_EDIT_CCF_WITH_REP_EFF", OLogBlocRessourceCCF.PROP_WITH_REP_EFF).setEnabledIf(OLogBlocRessourceCCF.PROP_WITH_AGEING));
		addDelegate(new ModelTableLogPropEnum(this, "AGEING_MODE", OLogBlocRessourceCCF.PROP_AGEING_MODE, EfficiencyModel.class).setDefault(false));
		// The repair efficiency value is checked with CHECK_PROBABILITY, and, like the mode column
		// above, it has setDefault(false) applied.
		addDelegate(new OModelTableDelegateBlocBasic.Expr(this, "DLG_EDIT_TAB_FAILURE_AGEING_REP_EFF", OLogBlocRessourceCCF.PROP_AGEING_REP_EFF, OCompilHelper.EXPRPARSING, CmdLogChgPropertyEX.CHECK_PROBABILITY)
				.setEnabledIf(OLogBlocRessourceCCF.PROP_WITH_REP_EFF, true).setDefault(false));
	}
}
