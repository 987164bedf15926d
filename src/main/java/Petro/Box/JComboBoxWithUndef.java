package Petro.Box;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.combo.CvtComboBox;

/**
 * Combo box whose edit state follows the selected item: a Logical found in the model's data
 * manager is locked, anything else non-null can be typed over.
 */
@SuppressWarnings("serial") public class JComboBoxWithUndef extends CvtComboBox
{
    public JComboBoxWithUndef()
    {
        super();
    }

    public JComboBoxWithUndef(OLogComboModelEditable model)
    {
        super(model);
    }

    @Override
    public void setSelectedItem(Object anObject)
    {
        // Changer l'etat d'edition en function du parametre et de la combo
        setEditable(isEditableCombo(anObject));

        // Invocation standard
        super.setSelectedItem(anObject);
    }

    /**
     * Returns false for null, for a model other than OLogComboModelEditable or for a model without
     * data manager; true for any non-Logical object such as a typed string.
     */
    private boolean isEditableCombo(Object o)
    {
        if (o == null)
            return false;
        if (getModel() == null || !(getModel() instanceof OLogComboModelEditable))
            return false;
        OLogComboModelEditable model = (OLogComboModelEditable) getModel();
        if (model.getDataManager() == null)
            return false;

        if (o instanceof Logical)
        {
            Logical log = (Logical) o;
            // Non existant dans le gestionnaire (pas trouve) : editable
            return (!model.getDataManager().contains(log.getDataType(), log));
        }
        return true;
    }

    /**
     * Obtenir l'objet selectionne de la liste, dans le cas d'un Logical. <br>
     * Si l'objet est un logical > verification qu'il est bien defini dans la liste, si oui le retourner, sinon DialogException <br>
     * Si l'objet est une string ou null > levee de DialogException <br>
     */
    public Logical getSelectedData() throws DialogException
    {
        // Only a Logical known to the data manager is returned; a string, null or an unknown
        // Logical raises a DialogException anchored on this combo.
        Object o = getSelectedItem();
        if (o instanceof Logical)
        {
            Logical log = (Logical) o;
            // Assumes the model is an OLogComboModelEditable with a data manager; another model
            // type gives a ClassCastException.
            OLogComboModelEditable model = (OLogComboModelEditable) getModel();
            if (!model.getDataManager().contains(log.getDataType(), log))
                throw new DialogException(ResCvt.getString("VERIFY_DEFINE_DETACH"), this);
            return log;
        }
        // L'objet n'est pas un logical > invalide
        throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), this);
    }
}
