package Util.Swing.Table.Editor;

import Util.Bean.CvtColor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Editeur d'une couleur ({@link CvtColor}) : la cellule devient un bouton de la couleur courante qui
 * ouvre le choix de couleur. Une couleur choisie valide l'édition, une annulation la termine sans changement.
 */
public class ColorTableCellEditor extends CvtDefaultCellEditor
{
    /** Le bouton montré dans la cellule. */
    private final JButton _button = new JButton();
    /** La couleur éditée. */
    private CvtColor _color;
    /** La table en édition, parente de la boîte. */
    private JTable _table;

    /**
     * Constructeur par défaut
     */
    public ColorTableCellEditor()
    {
        super();
        // With no border and no content fill, the opaque button shows its background as a plain
        // colour swatch.
        _button.setBorderPainted(false);
        _button.setFocusPainted(false);
        _button.setContentAreaFilled(false);
        _button.setOpaque(true);
        _button.addActionListener(e -> chooseColor());
    }

    private void chooseColor()
    {
        // The chooser's parent is the editing table once an edit has started, otherwise the
        // button. The starting colour may be null.
        final Color chosen = JColorChooser.showDialog(_table == null ? _button : _table, null, _color);
        // A null result means the chooser was cancelled or closed, and the cell keeps its value.
        if (chosen == null)
        {
            fireEditionCanceled();
            return;
        }
        // The choice is kept as a CvtColor because getCellEditorValue returns this field.
        _color = new CvtColor(chosen);
        fireEditionStopped();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        _table = table;
        // A value that is not a Color gives a null colour, and the swatch takes the table
        // background.
        _color = value instanceof Color ? new CvtColor((Color)value) : null;
        _button.setBackground(_color == null ? table.getBackground() : _color);
        // The frame in the selection colour marks the cell being edited around the swatch.
        _button.setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, table.getSelectionBackground()));
        // The chooser opens once the button is shown in the cell.
        SwingUtilities.invokeLater(_button::doClick);
        return _button;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getCellEditorValue()
    {
        return _color;
    }
}
