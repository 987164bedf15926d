package Cvt.Ctrl;

import Cvt.Logical.Logical;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * JComboBox avec un modèle de type Log.
 *
 * @deprecated
 */
@Deprecated
public class JComboBoxLog extends JComboBox
{
    /**
     * Créé un combo box initialisé à avec un modèle vide.
     */
    public JComboBoxLog()
    {
        // Unlike the other constructors, this model has no no-value slot.
        super(new DataComboBoxModelLog());
    }
    
    /**
     * Créé un combo box avec un modèle de type {@link DataComboBoxModelLog}
     * @param aModel Modèle de type {@link DataComboBoxModelLog}
     */
    public JComboBoxLog(DataComboBoxModelLog aModel)
    {
        super(aModel);
    }
    
    /**
     * Définit le model du combo box ainsi que son gestionnaire de donnés.
     * N'accepte que des objets de types DataComboBoxModelLog.
     * @param aModel Un objet DataComboBoxModelLog
     */
    @Override
    public void setModel(ComboBoxModel aModel)
    {
        // Only checked when assertions are on; otherwise a foreign model fails at the cast on the
        // next call.
        assert (aModel instanceof DataComboBoxModelLog);
        
        // During JComboBox construction, getModel still returns null, so the null check covers the
        // first call.
        DataComboBoxModelLog oldModel = (DataComboBoxModelLog)getModel();
        // Detach the old model from its manager so it is not kept alive and updated after
        // replacement.
        if (oldModel != null && oldModel.getDataManager() != null)
            oldModel.getDataManager().removeLogicalListener(oldModel);

        super.setModel(aModel);
    }
    
    /**
     * @param anObject Sélection a définir.
     * Doit être un Logical ou null.
     */    
    @Override
    public void setSelectedItem(Object anObject)
    {
        // Only Logical or null may be selected, matching the cast in getSelectedItem.
        assert (anObject == null || anObject instanceof Logical);
        super.setSelectedItem(anObject);
    }

    /**
     * @return L'élément sélectionné. 
     */
    @Override
    public Logical getSelectedItem()
    {
        return (Logical)super.getSelectedItem();
    }
}
