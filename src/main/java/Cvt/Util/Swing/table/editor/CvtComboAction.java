package Cvt.Util.Swing.table.editor;

import Cvt.Res.ResCvt;

import javax.swing.AbstractAction;

/**
 * Action proposée dans la liste d'une combo d'édition de cellule ({@link CvtComboBoxEditorWithActions}).
 * Quand l'utilisateur la choisit, l'éditeur lui donne la valeur de la cellule et sa position dans le
 * modèle, puis l'exécute ; la valeur qu'elle laisse dans {@link #getCellEditorValue()} devient la
 * nouvelle valeur de la cellule.
 */
public abstract class CvtComboAction extends AbstractAction
{
    /** Valeur de la cellule : celle de départ, puis celle choisie par l'action. */
    private Object _cellEditorValue;
    /**
     * Stays at -1 until the editor gives the position of the edited cell.
     */
    private int _modelRow = -1;
    private int _modelCol = -1;

    /**
     * @param resKey clé de ressource du libellé affiché dans la combo
     */
    public CvtComboAction(String resKey)
    {
        // The resource text becomes the NAME of the action, which toString shows in the combo.
        super(ResCvt.getString(resKey));
    }

    public Object getCellEditorValue()
    {
        return _cellEditorValue;
    }

    public void setCellEditorValue(Object value)
    {
        _cellEditorValue = value;
    }

    /** @return la ligne du modèle de la cellule éditée */
    public int getModelRow()
    {
        return _modelRow;
    }

    public void setModelRow(int modelRow)
    {
        _modelRow = modelRow;
    }

    /** @return la colonne du modèle de la cellule éditée */
    public int getModelCol()
    {
        return _modelCol;
    }

    public void setModelCol(int modelCol)
    {
        _modelCol = modelCol;
    }

    /**
     * The combo shows the label.
     */
    @Override
    public String toString()
    {
        // The combo renders items through toString. A missing name shows as empty text.
        Object name = getValue(NAME);
        return name == null ? "" : name.toString();
    }
}
