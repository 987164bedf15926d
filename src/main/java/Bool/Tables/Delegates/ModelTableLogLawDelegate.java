package Bool.Tables.Delegates;

import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;
import Bool.Doc.WithLawBehavior;
import Bool.Law.ArlLawTableCellEditor;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Law.Law;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.CvtLawTableCellRenderer;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.TableCellEditorHelper;

import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Delegate of a table of logicals: the column of their law (property "Law", of the Aralia law
 * manager), edited in a dialog box. A law is not shown for a logical whose behaviour is forced.
 */
public class ModelTableLogLawDelegate extends ModelTableLogDelegate
{
	/** The property of the law. */
	protected static final String PROP_LAW = "Law";

	/**
	 * Passed to every law editor this delegate creates.
	 */
	private final boolean _withFactor;

	/**
	 * @param baseTableModel the table model
	 * @param withFactor true to let the user give a factor to the laws
	 */
	public ModelTableLogLawDelegate(final ModelTableLogAbstract baseTableModel, final boolean withFactor)
	{
		super(baseTableModel);
		_withFactor = withFactor;
	}

	@Override
	public int getColumnCount()
	{
		return 1;
	}

	@Override
	public String getColumnName(final int column)
	{
		return ResCvt.getString("GLOBAL_LAW");
	}

	@Override
	public Class<?> getColumnClass(final int columnIndex)
	{
		return Law.class;
	}

	@Override
	public Object getValueAt(final int rowIndex, final int columnIndex)
	{
		final Logical log = getLogical(rowIndex);
		return log == null ? null : log.getProperty(PROP_LAW);
	}

	@Override
	public boolean isCellEditable(final int rowIndex, final int columnIndex)
	{
		final Logical log = getLogical(rowIndex);
		// The law of a logical whose behaviour is forced cannot be edited; hideIfDisable then
		// hides it.
		return log != null && !(log instanceof WithLawBehavior && ((WithLawBehavior) log).isForced());
	}

	/**
	 * A forced behaviour hides the law.
	 */
	@Override
	public boolean hideIfDisable(final int row, final int column)
	{
		// This applies to every cell that is not editable, including rows without a logical.
		return true;
	}

	@Override
	public String getProperty(final int columnIndex)
	{
		return PROP_LAW;
	}

	@Override
	public int getColumnIdxForProp(final String prop)
	{
		return PROP_LAW.equals(prop) ? 0 : -1;
	}

	@Override
	public int[] getBatchMofiableColumns()
	{
		return new int[] { 0 };
	}

	@Override
	public int getColPreferedSize(final int col)
	{
		return 60;
	}

	@Override
	public TableCellEditor getColumnCellEditor(final int column)
	{
		// A new editor is made for each call, carrying the factor option.
		return new ArlLawTableCellEditor(this, _withFactor);
	}

	@Override
	public TableCellRenderer getColumnCellRenderer(final int column)
	{
		return new CvtLawTableCellRenderer(this);
	}

	@Override
	public Object cloneValue(final Object prop, final Logical forLog, final int modelCol)
	{
		// A copied law is an uncompiled clone, so the copy and the source do not share one Law
		// object; other values are passed as they are.
		return prop instanceof Law ? ((Law) prop).createUncompiledClone() : prop;
	}

	/**
	 * The law is set by a command that compiles its parameters; the commands made while editing
	 * it (parameters created) go with it.
	 */
	@Override
	public CmdLogModifier getModificationCommand(final Object item, final Logical log, final int col)
			throws GrifException
	{
		// The edited law is cloned for the command; anything other than a Law gives the command a
		// null law.
		final Law law = item instanceof Law ? ((Law) item).clone() : null;
		final CmdLogModifierLawBoolParamCompiler cmd = new CmdLogModifierLawBoolParamCompiler(getDoc(), log, PROP_LAW,
				law);
		// The commands recorded for this item while it was edited, such as parameters created, are
		// attached so that they are done and undone with the law.
		final CmdArray cmds = TableCellEditorHelper.getInstance().getCommand(item);
		if (cmds != null)
			cmd.setExternalCommands(cmds);
		return cmd;
	}
}
