/*
 * Edits a multi-line text cell in a modal dialog that the parent editor builds once per owner
 * window. createBox builds the text area and the OK and Cancel buttons, initialiseDialogBox loads
 * the cell value into the area, and OK ends the edit with the area's text as the new value. Cancel
 * and the title bar close button end the edit without changing the cell.
 */
package Util.Swing.Table.Editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Editeur d'un texte sur plusieurs lignes (description, commentaire) dans une boîte de dialogue modale.
 */
public class DialogTxtTableCellEditor extends DialogTableCellEditor
{
    /** Titre de la boîte. */
    private final String _title;
    /** La zone de texte de la boîte. */
    private JTextArea _txtArea;

    /**
     * @param title titre de la boîte
     */
    public DialogTxtTableCellEditor(String title)
    {
        super();
        _title = title;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JDialog createBox(Window owner)
    {
        // Application-modal, so the table and the other windows of the application cannot be used
        // while the text is being edited.
        final JDialog dlg = new JDialog(owner, _title, Dialog.ModalityType.APPLICATION_MODAL);
        // The area is replaced for each new box, so initialiseDialogBox and
        // retrieveObjectFromDialogBox always work on the latest dialog's area; 8 rows by 40
        // columns give the preferred size used by pack.
        _txtArea = new JTextArea(8, 40);
        _txtArea.setLineWrap(true);
        _txtArea.setWrapStyleWord(true);

        final JButton ok = new JButton(UIManager.getString("OptionPane.okButtonText"));
        final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
        // The dialog is hidden first; fireEditionStopped then reads the area's text as the cell
        // value, or cancels the edit if reading throws a runtime exception.
        ok.addActionListener(e -> {
            dlg.setVisible(false);
            fireEditionStopped();
        });
        cancel.addActionListener(e -> {
            dlg.setVisible(false);
            fireEditionCanceled();
        });
        // Hiding instead of disposing keeps the box for the next edit in the same window; the
        // listener below makes closing it count as Cancel.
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
        dlg.getContentPane().setLayout(new BorderLayout());
        dlg.getContentPane().add(new JScrollPane(_txtArea), BorderLayout.CENTER);
        dlg.getContentPane().add(buttons, BorderLayout.SOUTH);
        dlg.getRootPane().setDefaultButton(ok);
        dlg.setMinimumSize(new Dimension(300, 200));
        dlg.pack();
        dlg.setLocationRelativeTo(owner);
        return dlg;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void initialiseDialogBox(JTable table, Object value, int row, int column)
    {
        _txtArea.setText(value == null ? "" : value.toString());
        // Putting the caret at the start makes a long text open on its first lines.
        _txtArea.setCaretPosition(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object retrieveObjectFromDialogBox()
    {
        return _txtArea.getText();
    }

    /**
     * The cell shows the first line only.
     */
    @Override
    protected String getCellText(Object value)
    {
        // For example, "first\nsecond" gives "first"; a text without a line break, including the
        // empty text shown for null, comes back unchanged.
        final String txt = super.getCellText(value);
        final int eol = txt.indexOf('\n');
        return eol < 0 ? txt : txt.substring(0, eol);
    }
}
