package Bool.Tables;

import Bool.Doc.LogAcceptability;

import Cvt.Appl;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtColor;

/**
 * Table of the acceptability levels of the risks (data type 58): name, identifier and
 * description, whether the level is an objective (acceptable risks) and its colour in the risk
 * matrices.
 */
@SuppressWarnings("serial")
public class ModelTableAcceptability extends ModelTableLogWithDelegates
{
	public ModelTableAcceptability(final Appl appl)
	{
		super(appl, LogAcceptability.DATA_TYPE);
	}

	@Override
	protected void addDelegates()
	{
		// The basic columns (name, identifier, description) are added without the page column.
		addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
		// The objective and colour columns are registered under their property keys, so each can
		// be found by the property it shows.
		addDelegate(LogAcceptability.PROP_OBJECTIF, new ModelTableLogPropCvtBool(this, "DLG_ACCEPTABILITY_OBJECTIF",
				LogAcceptability.PROP_OBJECTIF));
		addDelegate(LogAcceptability.PROP_COLOR, new ModelTableLogPropCvtColor(this, "GLOBAL_COLOR",
				LogAcceptability.PROP_COLOR));
	}
}
