package Cvt.Util.Swing;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.TableModelWithDataManager;

import Util.Swing.CvtJTextArea;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Editeur de cellule d'un texte sur plusieurs lignes (description, commentaire...) d'une donnée,
 * dans une boîte modale dont le titre nomme la donnée. La cellule montre la première ligne.
 */
public class DialogLogTxtTableCellEditor extends DialogLogTableCellEditor
{
	/** Titre de la boîte (le nom de la propriété éditée). */
	private final String _title;

	/** La zone de texte de la boîte. */
	private CvtJTextArea _txtArea;

	/**
	 * @param tablemodel le modèle de la table
	 * @param title le nom de la propriété éditée, titre de la boîte
	 */
	public DialogLogTxtTableCellEditor(TableModelWithDataManager tablemodel, String title)
	{
		super(tablemodel);
		_title = title;
	}

	@Override
	protected JDialog createBox(Window owner)
	{
		// Application modal: every other window of the application waits while the box is open.
		final JDialog dlg = new JDialog(owner, _title, Dialog.ModalityType.APPLICATION_MODAL);
		// 8 rows of 40 columns; long lines wrap at word boundaries.
		_txtArea = new CvtJTextArea(8, 40);
		_txtArea.setLineWrap(true);
		_txtArea.setWrapStyleWord(true);

		final JButton ok = new JButton(ResCvt.getString("GLOBAL_OK"));
		final JButton cancel = new JButton(ResCvt.getString("GLOBAL_CANCEL"));
		ok.addActionListener(e -> {
			dlg.setVisible(false);
			fireEditionStopped();
		});
		cancel.addActionListener(e -> {
			dlg.setVisible(false);
			fireEditionCanceled();
		});
		// The box is only hidden on closing, and closing it counts as a cancel.
		dlg.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		dlg.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				fireEditionCanceled();
			}
		});

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		final JScrollPane scroll = new JScrollPane(_txtArea);
		// 10 pixels around the text area except at the bottom, where the buttons follow.
		scroll.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10), scroll.getBorder()));
		dlg.getContentPane().setLayout(new BorderLayout());
		dlg.getContentPane().add(scroll, BorderLayout.CENTER);
		dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Set before pack, so the packed box is never smaller than 300 x 200.
		dlg.setMinimumSize(new Dimension(300, 200));
		dlg.pack();
		dlg.setLocationRelativeTo(owner);
		return dlg;
	}

	/**
	 * Le texte de la cellule remplit la zone ; le titre nomme la donnée de la ligne.
	 */
	@Override
	protected void initialiseDialogBox(Object value, Logical log)
	{
		// A null value shows an empty area.
		_txtArea.setText(value == null ? "" : value.toString());
		// The caret goes to the start so that the top of a long text is shown.
		_txtArea.setCaretPosition(0);
		// The title is only changed once the box exists; it then names the row's data.
		if (_dlg != null)
			_dlg.setTitle(log == null ? _title : _title + " - " + log.getUserUnderstandableName());
	}

	@Override
	protected Object retrieveObjectFromDialogBox()
	{
		return _txtArea.getText();
	}

	/**
	 * La cellule montre la première ligne du texte.
	 */
	@Override
	protected String getCellText(Object value)
	{
		final String txt = super.getCellText(value);
		final int eol = txt.indexOf('\n');
		// "first\nsecond" shows "first". Only '\n' ends the line, so a "\r\n" text keeps its '\r'.
		return eol < 0 ? txt : txt.substring(0, eol);
	}
}
