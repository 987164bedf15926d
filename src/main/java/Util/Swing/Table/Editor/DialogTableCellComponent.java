package Util.Swing.Table.Editor;

import Util.BoxDialog.BoxDialog;
import Util.Logging.Loggeur;

import java.awt.EventQueue;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JDialog;
import javax.swing.JTextField;

/**
 * Utilisable comme composant d'Edition d'une cellule de JTable<br/>
 * Utilise comme dialogue, un composant JDialog ou une BoxDialog
 */
public class DialogTableCellComponent extends JTextField
{
    /** La dialogue à montrer lors du focus */
    protected JDialog _dlg = null;

    /**
     * Constructeur par défaut
     */
    public DialogTableCellComponent()
    {
        addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                // Temporary focus changes (window switch, popup) are ignored so the dialog is not
                // reopened each time the window regains focus.
                if (e.isTemporary())
                    return;
                // Deferred to the event queue so the focus change completes before a possibly
                // modal dialog blocks the thread.
                EventQueue.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showOnFocusGained();
                    }
                });
            }
        });
    }

    /**
     * Comportement lors de l'obtention du focus : montrer {@link #_dlg}
     */
    protected void showOnFocusGained()
    {
        // Any failure while showing the dialog is only logged, so it never propagates out of the
        // event dispatch.
        try
        {
            showDialog();
        }
        catch (Throwable ex)
        {
            Loggeur.log(ex);
        }
    }
    /**
     * Montre {@link #_dlg} en tant que BoxDialog ou juste visible.
     */
    protected void showDialog()
    {
        // With no dialog assigned, gaining focus does nothing and the field behaves as a plain
        // text field.
        if (_dlg != null)
        {
            // A BoxDialog is opened through DoModal; any other JDialog is only made visible.
            if (_dlg instanceof BoxDialog)
                ((BoxDialog)_dlg).DoModal();
            else
                _dlg.setVisible(true);
        }
    }

    /**
     * Permet d'assigner une dialogue pour le Focus.
     * @param dlg
     */
    public void setDlg(JDialog dlg)
    {
        _dlg = dlg;
    }
    /**
     * @return la dialogue courante
     */
    public JDialog getDialog()
    {
        return _dlg;
    }
}
