package Util.Swing.Table.Editor;

import Util.Logging.Loggeur;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Editeur de cellule qui édite la valeur dans une boîte de dialogue.
 * La cellule montre un {@link DialogTableCellComponent} qui ouvre la boîte quand il reçoit le focus ;
 * la boîte appelle {@link #fireEditionStopped()} à la validation et {@link #fireEditionCanceled()}
 * à l'annulation. La boîte est créée une fois par fenêtre parente, par {@link #createBox(Window)}.
 */
public abstract class DialogTableCellEditor extends CvtDefaultCellEditor
{
    /** La boîte d'édition. */
    protected JDialog _dlg = null;
    /** La fenêtre parente de la boîte. */
    private Window _owner = null;
    /** Le composant de la cellule en édition. */
    protected DialogTableCellComponent _component = null;
    /** La valeur de la cellule : celle de départ, puis celle de la boîte. */
    protected Object _value = null;

    /**
     * Constructeur par défaut
     */
    public DialogTableCellEditor()
    {
        super();
    }

    /**
     * Doit créer une boite de dialogue appropriée
     * @param owner propriétaire
     * @return la boîte d'édition
     */
    protected abstract JDialog createBox(Window owner);

    /**
     * Initialise la boîte avec la valeur de la cellule, avant qu'elle soit montrée.
     * @param table la table
     * @param value la valeur de la cellule
     * @param row ligne de la table
     * @param column colonne de la table
     */
    protected abstract void initialiseDialogBox(JTable table, Object value, int row, int column);

    /**
     * Doit récupérer la valeur de la boite et la renvoyer (appelée à la validation).
     * @return la nouvelle valeur de la cellule
     */
    protected abstract Object retrieveObjectFromDialogBox();

    /**
     * @return le composant montré dans la cellule ; par défaut il ouvre la boîte au focus
     */
    protected DialogTableCellComponent createDialogTableCellComponent()
    {
        return new DialogTableCellComponent();
    }

    /**
     * @param value la valeur de la cellule
     * @return le texte montré dans la cellule pendant l'édition
     */
    protected String getCellText(Object value)
    {
        return value == null ? "" : value.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // The value is kept before anything else, so cancelling or failing leaves the starting
        // value in getCellEditorValue.
        _value = value;
        final Window owner = SwingUtilities.getWindowAncestor(table);
        // The box is built on first use and again whenever the table sits in a different window,
        // so it is always owned by the current window.
        if (_dlg == null || owner != _owner)
        {
            _owner = owner;
            _dlg = createBox(owner);
        }
        if (_component == null)
            _component = createDialogTableCellComponent();
        _component.setDlg(_dlg);
        _component.setText(getCellText(value));
        // The text cannot be typed in the cell; it changes only through the box.
        _component.setEditable(false);
        // This runs after createBox, because subclasses fill the widgets that createBox made.
        initialiseDialogBox(table, value, row, column);
        return _component;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getCellEditorValue()
    {
        // This is the starting value until fireEditionStopped replaces it.
        return _value;
    }

    /**
     * Reprend la valeur de la boîte puis termine l'édition.
     */
    @Override
    public void fireEditionStopped()
    {
        try
        {
            // If reading the box throws, the error is logged and the edit is cancelled, leaving
            // _value and the cell unchanged.
            _value = retrieveObjectFromDialogBox();
        }
        catch (RuntimeException e)
        {
            Loggeur.log(e);
            cancelCellEditing();
            return;
        }
        stopCellEditing();
    }
}
