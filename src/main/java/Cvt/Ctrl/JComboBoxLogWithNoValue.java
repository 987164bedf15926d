package Cvt.Ctrl;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * JComboBox avec un modèle de type Log.
 *
 * @deprecated
 */
@Deprecated
public class JComboBoxLogWithNoValue extends JComboBox
{
    /**
     * Créé un combo box initialisé à avec un modèle vide.
     */
    public JComboBoxLogWithNoValue()
    {
        super(new DataComboBoxModelLogWithNoValue());
    }
    
    /**
     * Créé un combo box avec un modèle de type {@link DataComboBoxModelLogWithNoValue}
     * @param aModel Modèle de type {@link DataComboBoxModelLogWithNoValue}
     */
    public JComboBoxLogWithNoValue(DataComboBoxModelLogWithNoValue aModel)
    {
        super(aModel);
    }
    
    /**
     * Définit le model du combo box ainsi que son gestionnaire de donnés.
     * N'accepte que des objets de types DataComboBoxModelLogWithNoValue.
     * @param aModel Un objet DataComboBoxModelLogWithNoValue
     */
    @Override
    public void setModel(ComboBoxModel aModel)
    {
        // Only checked when assertions are on.
        assert (aModel instanceof DataComboBoxModelLogWithNoValue);
        
        // Null during construction; the old model is detached from its manager before replacement.
        DataComboBoxModelLogWithNoValue oldModel = (DataComboBoxModelLogWithNoValue)getModel();
        if (oldModel != null && oldModel.getDataManager() != null)
            oldModel.getDataManager().removeLogicalListener(oldModel);

        super.setModel(aModel);
    }
}
