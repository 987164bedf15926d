package Cvt.Util.Swing.table.editor;

import Cvt.Logical.DataManager;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import java.awt.Component;
import java.util.Collection;

import javax.swing.JTable;

/**
 * Editeur de texte d'une cellule avec complétion (raccourci [control] [espace]) et tooltip
 * d'évaluation : la liste de complétion est redemandée à chaque édition.
 */
public class CvtStringCellEditorWithCompletion extends CvtStringCellEditorWithSelection
{
    public CvtStringCellEditorWithCompletion()
    {
        super();
    }

    /**
     * @return les entrées proposées à la complétion, null pour aucune
     */
    public Collection<Object> getCompletionList()
    {
        return null;
    }

    /**
     * @return le gestionnaire des données pour le tooltip d'évaluation, null pour aucun
     */
    protected DataManager getDataManager()
    {
        return null;
    }

    /**
     * @param editable faux pour n'autoriser que la lecture du texte
     */
    public void setEditable(boolean editable)
    {
        getJTextField().setEditable(editable);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // Both are asked at each edit, so they can follow the current data.
        final DataManager mng = getDataManager();
        final Collection<Object> completion = getCompletionList();
        // With a data manager, the full init adds the evaluation tooltip. Without one, only
        // completion is set up.
        if (mng != null)
            CvtTextComponentFactory.init(getJTextField(), mng, completion);
        else
            CvtTextComponentFactory.setAutoCompletionManager(getJTextField(), completion);
        // The completion is set before the parent fills the text and selects it.
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }
}
