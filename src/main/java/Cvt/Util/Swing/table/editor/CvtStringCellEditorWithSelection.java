package Cvt.Util.Swing.table.editor;

import Util.Swing.CvtJTextField;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Editeur de texte d'une cellule : le texte est entièrement sélectionné au début de l'édition,
 * pour être remplacé par la frappe. L'édition commence au double clic.
 */
public class CvtStringCellEditorWithSelection extends DefaultCellEditor
{
    public CvtStringCellEditorWithSelection()
    {
        super(new CvtJTextField());
        // Editing starts on a double click.
        setClickCountToStart(2);
        // The text is also selected on every focus gain, not only when editing starts.
        getJTextField().addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                getJTextField().selectAll();
            }
        });
    }

    /**
     * @return le champ de texte de l'éditeur
     */
    public CvtJTextField getJTextField()
    {
        return (CvtJTextField) getComponent();
    }

    /**
     * @param value la valeur de la cellule
     * @return le texte à éditer
     */
    protected String getTextToEdit(Object value)
    {
        // Null shows as empty. Subclasses override this for another text form.
        return value == null ? "" : value.toString();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        final CvtJTextField jtf = getJTextField();
        jtf.setText(getTextToEdit(value));
        // The text is selected once the field is shown and has the focus.
        SwingUtilities.invokeLater(() -> {
            jtf.requestFocusInWindow();
            jtf.selectAll();
        });
        return jtf;
    }

    @Override
    public Object getCellEditorValue()
    {
        // The typed text is returned as a String, without conversion.
        return getJTextField().getText();
    }
}
