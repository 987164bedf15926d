/*
 * Shows and edits the factor of the Law held in a logical's "Law" property. getLaw returns null
 * when the property is missing or is not a Law, which empties the cell and disables editing. On
 * commit, an uncompiled clone of the law gets the new factor and is set back by a command that
 * compiles its parameters.
 */
package Bool.Tables.Delegates;

import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Law.Law;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;

/**
 * Delegate of a table of logicals: the column of the factor of their law (the probability of the
 * law is multiplied by it), an expression of the parameters of the model; empty for no factor.
 */
public class ModelTableLogFactorDelegate extends ModelTableLogDelegate
{
	private static final String PROP_LAW = "Law";

	public ModelTableLogFactorDelegate(final ModelTableLogAbstract baseTableModel)
	{
		super(baseTableModel);
	}

	private Law getLaw(final Logical log)
	{
		// A null logical or a non-Law property both yield null, so every caller only has to test
		// one case.
		final Object law = log == null ? null : log.getProperty(PROP_LAW);
		return law instanceof Law ? (Law) law : null;
	}

	@Override
	public int getColumnCount()
	{
		return 1;
	}

	@Override
	public String getColumnName(final int column)
	{
		return ResAralia.getString("DLG_LAW_FACTOR");
	}

	@Override
	public String getHeaderToolTip(final int col)
	{
		return ResAralia.getString("DLG_LAW_FACTOR_TOOLTIP");
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return String.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final Law law = getLaw(getLogical(rowIndex));
		// A law with no factor modifier shows an empty cell, the same as a logical with no law.
		if (law == null || law.getFactorModifier() == null)
			return "";
		return law.getFactorModifier().getFormatedText();
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		return getLaw(getLogical(rowIndex)) != null;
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
	 * The law is set again, with its new factor, by a command that compiles it.
	 */
	@Override
	public CmdLogModifier getModificationCommand(final Object item, final Logical log, final int col)
			throws GrifException
	{
		final Law law = getLaw(log);
		if (law == null)
			throw new GrifException(ResAralia.getString("DLG_LAW_FACTOR_NO_LAW"));
		// The current law is left untouched; only the clone gets the new factor, and the command
		// sets it on the logical.
		final Law newLaw = law.createUncompiledClone();
		// The input is trimmed before the emptiness test: "  2*k " becomes "2*k", while "   "
		// becomes empty and removes the factor (null modifier).
		final String code = item == null ? "" : item.toString().trim();
		newLaw.setFactorModifier(code.isEmpty() ? null : new FormatLogicals(code));
		final CmdLogModifierLawBoolParamCompiler cmd = new CmdLogModifierLawBoolParamCompiler(getDoc(), log, PROP_LAW,
				newLaw);
		cmd.setAutoCreate(false);
		return cmd;
	}
}
