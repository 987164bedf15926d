/*
 * Shows and edits a parameter's uncertainty law held as a formula in the "Uncert" property. The
 * cell is editable only when "UncertActivate" is true, and is hidden otherwise. On commit,
 * startsWithDistribution checks the text against the engine's distribution keys, and
 * ModelTableLogUtils builds the command that stores it.
 */
package Bool.Tables.Delegates;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Exception.GrifException;


import javax.swing.table.TableCellEditor;

/**
 * Delegate of the table of the parameters: the column of the law of the uncertainty of a parameter
 * (property "Uncert", such as {@code uniform(1e-5, 1e-4)}), editable when its uncertainty is
 * activated ("UncertActivate").
 */
public class ModelTableLogLawUncertaintyDelegate extends ModelTableLogDelegate
{
	private static final String PROP_UNCERT = "Uncert";
	private static final String PROP_UNCERT_ACTIVATE = "UncertActivate";

	public ModelTableLogLawUncertaintyDelegate(final ModelTableLogAbstract baseTableModel)
	{
		super(baseTableModel);
	}

	@Override
	public int getColumnCount()
	{
		return 1;
	}

	@Override
	public String getColumnName(final int column)
	{
		return ResAralia.getString("DLG_PARAM_UNCERTAINTY_LAW");
	}

	@Override
	public String getHeaderToolTip(final int col)
	{
		// The header tooltip lists the keys with their parentheses as syntax hints, while the
		// error on commit lists the bare keys.
		return ResAralia.msgFormat("DLG_PARAM_UNCERTAINTY_LAW_TOOLTIP_MF",
				String.join(", ", AlbiziaEngineManager.getUncertaintiesKeysWithParenthesis()));
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return String.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final Logical log = getLogical(rowIndex);
		// A row with no logical or no formula shows an empty string rather than null.
		final FormatLogicals fl = log == null ? null : log.getFLProperty(PROP_UNCERT);
		return fl == null ? "" : fl.getFormatedText();
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		final Logical log = getLogical(rowIndex);
		// When the activation flag is false, the cell is both read-only and hidden, since
		// hideIfDisable returns true.
		return log != null && log.isBoolProperty(PROP_UNCERT_ACTIVATE);
	}

	@Override
	public boolean hideIfDisable(final int row, final int column)
	{
		return true;
	}

	@Override
	public String getProperty(final int columnIndex)
	{
		return PROP_UNCERT;
	}

	@Override
	public int getColumnIdxForProp(final String prop)
	{
		return PROP_UNCERT.equals(prop) ? 0 : -1;
	}

	@Override
	public int[] getBatchMofiableColumns()
	{
		return new int[] { 0 };
	}

	@Override
	public TableCellEditor getColumnCellEditor(final int column)
	{
		return ModelTableLogUtils.createExprEditor(getDataManager(), true);
	}

	/**
	 * The law must be one of the distributions of the engine.
	 */
	@Override
	public CmdLogModifier getModificationCommand(final Object item, final Logical log, final int col)
			throws GrifException
	{
		final String code = item == null ? "" : item.toString().trim();
		// An empty entry is not checked, so it clears the uncertainty law. Any other entry must
		// open with a known distribution.
		if (!code.isEmpty() && !startsWithDistribution(code))
			throw new GrifException(ResAralia.msgFormat("VERIFY_PARAM_UNCERTAINTY_LAW_MF", code,
					String.join(", ", AlbiziaEngineManager.getUncertaintiesKeys())));
		return ModelTableLogUtils.getFLCmdLogModifier(log, PROP_UNCERT, code);
	}

	private static boolean startsWithDistribution(final String code)
	{
		for (String key : AlbiziaEngineManager.getUncertaintiesKeys())
		{
			// Only the opening is checked, not the arguments. With a key "uniform", both
			// "uniform(1e-5, 1e-4)" and "uniform (1e-5, 1e-4)" pass, but "uniform" alone and
			// "uniformx(1)" fail.
			if (code.startsWith(key + "(") || code.startsWith(key + " ("))
				return true;
		}
		return false;
	}
}
