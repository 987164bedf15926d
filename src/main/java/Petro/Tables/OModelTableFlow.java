/*
 * Defines the flow table with the plain basic columns rather than the block ones, then the flow
 * type and time unit as enum choices, the volume unit as free text, and the colour.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtColor;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.Delegates.ModelTableLogPropString;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petro.Doc.OLogFlow;

import Util.Math.TimeUnit;

/**
 * Table des flux : type (liquide, gaz, autre), unités de volume et de temps, couleur.
 */
@SuppressWarnings("serial")
public class OModelTableFlow extends ModelTableLogWithDelegates
{
	public OModelTableFlow(Appl appl)
	{
		super(appl, 89);
	}

	@Override
	protected void addDelegates()
	{
		addDelegate(new ModelTableLogBasic(this));
		addDelegate(new ModelTableLogPropEnum(this, "DLG_EDIT_FLOW_TYPE", OLogFlow.PROP_TYPE, OLogFlow.FlowType.class));
		addDelegate(new ModelTableLogPropString(this, "DLG_EDIT_FLOW_VOL_UNIT", OLogFlow.PROP_VOL_UNIT));
		// The time-unit choices come from the shared TimeUnit enum, not from a flow-specific one.
		addDelegate(new ModelTableLogPropEnum(this, "DLG_EDIT_FLOW_TIME_UNIT", OLogFlow.PROP_TIME_UNIT, TimeUnit.class));
		addDelegate(new ModelTableLogPropCvtColor(this, "DLG_EDIT_FLOW_COLOR", OLogFlow.PROP_COLOR));
	}
}
