package Cvt.Util.Swing.table.editor;

import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Exception.GrifException;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Editeur d'une cellule d'un type donné (nombre, enum...) saisi comme texte : le texte est converti
 * dans la classe de la colonne à la validation, et l'édition continue tant qu'il est invalide.
 * Le texte est entièrement sélectionné au début de l'édition.
 */
public class CvtGenericCellEditorWithSelection extends DefaultCellEditor
{
    /** Le champ de saisie. */
    protected final CvtJTextField _jtf;
    /** La classe attendue. */
    protected final Class<?> _clazz;
    /** La valeur convertie à la validation. */
    private Object _value;
    /** La table et la cellule en édition, pour les conversions propres à la table. */
    private JTable _table;
    private int _row;
    private int _column;

    /**
     * @param clazz la classe de la valeur éditée
     */
    public CvtGenericCellEditorWithSelection(Class<?> clazz)
    {
        // The cast holds because this constructor creates and passes the field.
        super(new CvtJTextField());
        _jtf = (CvtJTextField) getComponent();
        _clazz = clazz;
        // Editing starts on a double click.
        setClickCountToStart(2);
    }

    /**
     * Contrôle de la valeur convertie, à redéfinir ; un refus doit prévenir l'utilisateur.
     * @param val la valeur convertie
     * @return vrai si la valeur est acceptée
     */
    public boolean isValid(Object val)
    {
        return true;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Keeps the starting value, so getCellEditorValue still returns it when editing is
        // cancelled.
        _value = value;
        _table = table;
        _row = row;
        _column = column;
        // Null shows as empty text. A CvtJXTable converts with its own rules for that row and
        // column.
        final String txt;
        if (value == null)
            txt = "";
        else if (table instanceof CvtJXTable)
            txt = ((CvtJXTable) table).convertToString(value, row, column, true);
        else
            txt = CvtJXTable.convertModelObjectToString(value, true);
        _jtf.setText(txt);
        // Delayed so focus and selection happen after the table has added and shown the field.
        SwingUtilities.invokeLater(() -> {
            _jtf.requestFocusInWindow();
            _jtf.selectAll();
        });
        return _jtf;
    }

    /**
     * Converts the text; a text that cannot be converted or an invalid value keeps the editor open.
     */
    @Override
    public boolean stopCellEditing()
    {
        final String txt = _jtf.getText();
        Object val;
        try
        {
            // A null text is taken as empty.
            final String text = txt == null ? "" : txt;
            // A CvtJXTable converts with its model, which knows, for example, logicals by name.
            val = (_table instanceof CvtJXTable) ? ((CvtJXTable) _table).convertFromString(text, _row, _column)
                : CvtJXTable.convertStringToModelObject(text, _clazz);
        }
        catch (GrifException | RuntimeException e)
        {
            // Any conversion failure shows the error and returns false, so the editor stays open
            // with the typed text.
            CvtOptionPane.showErrorDialog(_jtf, ResCvt.msgFormat("DLG_MSG_TABLE_VALUE_ERROR_MF", txt, _clazz.getSimpleName()));
            return false;
        }
        // A refused value also keeps editing. isValid has to warn the user itself.
        if (!isValid(val))
            return false;
        // Set only once the value is accepted, and before super fires editingStopped, so the table
        // reads the converted value.
        _value = val;
        return super.stopCellEditing();
    }

    @Override
    public Object getCellEditorValue()
    {
        return _value;
    }
}
