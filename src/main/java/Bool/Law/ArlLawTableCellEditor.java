package Bool.Law;

import Cvt.Cmd.CmdArray;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithDataManager;

import java.awt.Window;

import javax.swing.JDialog;

/**
 * Cell editor of the laws of the Aralia law manager: the law of the row is edited in a dialog box
 * holding an {@link ArlLawPanel}. The parameters created while editing (named parameters that did
 * not exist) are kept with the law as commands of the edition.
 */
public class ArlLawTableCellEditor extends DialogLogTableCellEditor
{
	private static final long serialVersionUID = 1L;

	private final boolean _withFactor;
	private ArlLawPanel _lawPanel;
	private CmdArray _cmds;

	/**
	 * @param tablemodel the table model (for its data manager)
	 * @param withFactor true to let the user give a factor to the law
	 */
	public ArlLawTableCellEditor(final TableModelWithDataManager tablemodel, final boolean withFactor)
	{
		super(tablemodel);
		_withFactor = withFactor;
	}

	/**
	 * The box is a {@link DefaultBoxDialogExEditor} around the law panel, which the law panel's
	 * own controls find as their parent box. The panel is built here, as
	 * {@link #initialiseDialogBox(Object, Logical)} fills it before the box is shown.
	 */
	@Override
	protected JDialog createBox(final Window owner)
	{
		_lawPanel = new ArlLawPanel(LawManager.getManager(ArlLawManager.ID), _withFactor);
		_lawPanel.doCreate();
		final DefaultBoxDialogExEditor box = new DefaultBoxDialogExEditor(owner, _lawPanel, this);
		box.setPanelAlreadyConstructed(true);
		return box;
	}

	/**
	 * The parameters created while editing are removed again.
	 */
	@Override
	public void fireEditionCanceled()
	{
		// _cmds stays null until initialiseDialogBox has run, so a cancel before that undoes
		// nothing. Undoing first removes the parameters created while editing, before the table
		// hears of the cancel.
		if (_cmds != null)
			_cmds.undo();
		super.fireEditionCanceled();
	}

	@Override
	protected void initialiseDialogBox(final Object value, final Logical log)
	{
		final DataManager mng = _tablemodel.getDataManager();
		// A new command array for each edition, so the commands of an earlier edition are never
		// undone or stored again. Without a data manager the array has no document.
		_cmds = new CmdArray(mng == null ? null : mng.getDoc());
		// A copy: the panel writes the parameters it accepts into its law, and the row's law must
		// stay as it is until the edition is stopped (it is also the old value of the command).
		final Law law = value instanceof Law ? ((Law) value).clone() : null;
		_lawPanel.init(mng, _cmds, law, log);
		// The title is set only once the box exists; it names the logical when there is one.
		if (_dlg != null)
			_dlg.setTitle(log == null ? ResCvt.getString("GLOBAL_LAW")
					: ResCvt.getString("GLOBAL_LAW") + " - " + log.getUserUnderstandableName());
	}

	/**
	 * The commands made while editing (creation of parameters) are stored with the law, for the
	 * command that sets it (see {@link TableCellEditorHelper}).
	 */
	@Override
	protected Object retrieveObjectFromDialogBox()
	{
		final Law law = _lawPanel.getLaw();
		// Commands are stored only when some parameter was created, so an empty array is never
		// attached to the law.
		if (_cmds != null && _cmds.sizeOfCmds() > 0)
			TableCellEditorHelper.getInstance().storeCommands(law, _cmds);
		return law;
	}

	@Override
	protected String getCellText(final Object value)
	{
		// A null value shows as an empty cell.
		return value == null ? "" : value.toString();
	}
}
