package Bool.Law;

import Cvt.Cmd.CmdArray;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithDataManager;

import Util.Exception.DialogException;
import Util.Exception.UserInterruptException;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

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

	@Override
	protected JDialog createBox(final Window owner)
	{
		final JDialog dlg = new JDialog(owner, ResCvt.getString("GLOBAL_LAW"), Dialog.ModalityType.APPLICATION_MODAL);
		_lawPanel = new ArlLawPanel(LawManager.getManager(ArlLawManager.ID), _withFactor);
		_lawPanel.doCreate();

		final JButton ok = new JButton(ResCvt.getString("GLOBAL_OK"));
		final JButton cancel = new JButton(ResCvt.getString("GLOBAL_CANCEL"));
		ok.addActionListener(e -> {
			try
			{
				_lawPanel.copyFromCtrl();
			}
			catch (UserInterruptException ex)
			{
				return;
			}
			catch (DialogException ex)
			{
				GRIFMessagesBox.showMessages(dlg, ex);
				return;
			}
			dlg.setVisible(false);
			fireEditionStopped();
		});
		cancel.addActionListener(e -> cancel(dlg));
		dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dlg.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(final WindowEvent e)
			{
				cancel(dlg);
			}
		});
		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		_lawPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.getContentPane().add(_lawPanel, BorderLayout.CENTER);
		dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		dlg.pack();
		dlg.setLocationRelativeTo(owner);
		return dlg;
	}

	private void cancel(final JDialog dlg)
	{
		_lawPanel.onCancel();
		if (_cmds != null)
			_cmds.undo();
		dlg.setVisible(false);
		fireEditionCanceled();
	}

	@Override
	protected void initialiseDialogBox(final Object value, final Logical log)
	{
		final DataManager mng = _tablemodel.getDataManager();
		_cmds = new CmdArray(mng == null ? null : mng.getDoc());
		final Law law = value instanceof Law ? (Law) value : null;
		_lawPanel.init(mng, _cmds, law, log);
		_lawPanel.copyToCtrl();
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
		if (_cmds != null && _cmds.sizeOfCmds() > 0)
			TableCellEditorHelper.getInstance().storeCommands(law, _cmds);
		return law;
	}

	@Override
	protected String getCellText(final Object value)
	{
		return value == null ? "" : value.toString();
	}
}
