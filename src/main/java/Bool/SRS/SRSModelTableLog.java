package Bool.SRS;


import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.Delegates.ModelTableLogPropFL;
import Cvt.TableLog.Delegates.ModelTableLogPropString;

import SIL.Doc.RequestModeType;

/**
 * Table of the safety requirement specifications (data type 55): name, identifier and
 * description, the element whose results they check, the demand mode, the requirement (read
 * only: it is edited in the SRS editor) and the location of the function.
 */
@SuppressWarnings("serial")
public class SRSModelTableLog extends ModelTableLogWithDelegates
{
	public SRSModelTableLog(final Appl appl)
	{
		super(appl, LogSRS.DATA_TYPE);
	}

	@Override
	protected void addDelegates()
	{
		// The table has no page column: specifications are not drawn on pages.
		addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
		// The reference is shown read-only, because it is set when the specification is created or
		// in its editor.
		addDelegate("resultRef", new ModelTableLogPropFL(this, "SRS_RES_REF_MODEL", LogSRS.PROP_RESULT_REF).setEditable(false));
		addDelegate("request", new ModelTableLogPropEnum(this, PropSRS.getResKey(PropSRS.REQUEST), PropSRS.REQUEST,
				RequestModeType.class));
		addDelegate("requirement", new RequirementColumn(this));
		// Only the location, unit and function are shown as columns. The other properties are
		// edited in the SRS editor.
		for (final String prop : new String[] { "loc", "unit", "func" })
			addDelegate(prop, new ModelTableLogPropString(this, PropSRS.getResKey(prop), prop));
	}

	/** The requirement of each specification, as text. */
	private static final class RequirementColumn extends ModelTableLogPropString
	{
		RequirementColumn(final SRSModelTableLog table)
		{
			super(table, "SRS_REQUIREMENT", LogSRS.PROP_REQUIREMENT_USER);
			setEditable(false);
		}

		@Override
		public Object getValueAt(final int rowIndex, final int columnIndex)
		{
			final Logical log = getLogical(rowIndex);
			if (!(log instanceof LogSRS))
				return "";
			// This shows getRequirement, which may be a plugin value rather than the user
			// requirement named in the constructor.
			return ((LogSRS) log).getRequirement().toString();
		}

		@Override
		public boolean isCellEditable(final int r, final int c)
		{
			// Always false, whatever setEditable was given.
			return false;
		}
	}
}
