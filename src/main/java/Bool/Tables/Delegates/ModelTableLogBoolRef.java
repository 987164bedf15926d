/*
 * Shows and edits a logical's boolean reference in one column. getValueAt resolves the reference
 * through BooleanReferenceUtils and shows its name. getCellEditor builds a per-row combo box from
 * the document's logicals that pass canBeRef. getModificationCommand checks the chosen item again
 * and wraps it in a CmdLogModifierFormatLogical on PROP_BOOLREF. The cast of the row's logical to
 * WithBooleanReference there relies on isCellEditable having let only such logicals be edited.
 */
package Bool.Tables.Delegates;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Res.ResAralia;
import Bool.WithBooleanReference;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;

import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.TableCellEditor;

/**
 * Delegate of a table of logicals of the multi-model program: the column of their boolean
 * reference (property "Boolref"), the variable of another model that stands for the logical in
 * the DAG. It is chosen among the variables that may be its reference.
 */
public class ModelTableLogBoolRef extends ModelTableLogDelegate
{
	public ModelTableLogBoolRef(final ModelTableLogAbstract baseTableModel)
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
		return ResAralia.getString("DLG_BOOLEAN_REFERENCE");
	}

	@Override
	public String getHeaderToolTip(final int col)
	{
		return ResAralia.getString("DLG_BOOLEAN_REFERENCE_TOOLTIP");
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return Object.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final Logical log = getLogical(rowIndex);
		// Logicals without a boolean reference get an empty cell, and isCellEditable refuses them.
		if (!(log instanceof WithBooleanReference))
			return "";
		final BooleanReference ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) log);
		return ref == null ? "" : ref.getUserUnderstandableName();
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		return getLogical(rowIndex) instanceof WithBooleanReference;
	}

	@Override
	public String getProperty(final int columnIndex)
	{
		return WithBooleanReference.PROP_BOOLREF;
	}

	@Override
	public int getColumnIdxForProp(final String prop)
	{
		return WithBooleanReference.PROP_BOOLREF.equals(prop) ? 0 : -1;
	}

	/**
	 * The choices of a row: no reference, then the variables of the document that may be the
	 * reference of its logical.
	 */
	@Override
	public TableCellEditor getCellEditor(final int row, final int col)
	{
		final Logical log = getLogical(row);
		final List<Object> choices = new ArrayList<>();
		// The empty string comes first so the user can clear the reference. getModificationCommand
		// turns any item that is not a reference Logical into an empty FormatLogicals.
		choices.add("");
		if (log instanceof WithBooleanReference && log.getDoc() != null)
		{
			// All logicals of the document manager are scanned, not only the table's rows, so the
			// list can offer variables shown in no table.
			for (final Iterator<? extends Logical> it = log.getDoc().getLogicalManager().iterator(); it.hasNext();)
			{
				final Logical candidate = it.next();
				// A null message builder makes the check a filter only; the reason for a refusal
				// is collected only when the choice is committed.
				if (candidate instanceof BooleanReference
						&& BooleanReferenceUtils.canBeRef((WithBooleanReference) log, (BooleanReference) candidate, null))
					choices.add(candidate);
			}
		}
		return new DefaultCellEditor(new JComboBox<>(choices.toArray()));
	}

	@Override
	public CmdLogModifier getModificationCommand(final Object item, final Logical log, final int col)
			throws GrifException
	{
		final FormatLogicals newRef;
		if (item instanceof BooleanReference && item instanceof Logical)
		{
			final StringBuilder msg = new StringBuilder();
			// The check is repeated on commit, this time filling msg, so a refused reference
			// reaches the user as the GrifException text.
			if (!BooleanReferenceUtils.canBeRef((WithBooleanReference) log, (BooleanReference) item, msg))
				throw new GrifException(msg.toString());
			// The chosen variable is wrapped in a FormatLogicals built for log, the same kind of
			// value the empty choice produces below.
			newRef = FormatLogicals.createUnAttachedFormatLogicals((Logical) item, log);
		}
		else
			newRef = new FormatLogicals("");
		return new CmdLogModifierFormatLogical(getDoc(), log, WithBooleanReference.PROP_BOOLREF, newRef);
	}
}
