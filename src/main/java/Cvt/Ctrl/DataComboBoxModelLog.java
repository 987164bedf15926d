package Cvt.Ctrl;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

/**
 * Modèle du combo box renvoyant directement les Logical (et non leur texte).
 * Sans {@link #setNoValue(Object)}, le modèle n'a pas d'élément "aucune valeur".
 */
public class DataComboBoxModelLog extends DataComboBoxModel
{
    /**
     * Modèle vide, sans gestionnaire ni type, et sans élément "aucune valeur".
     */
    public DataComboBoxModelLog()
    {
        super();
        // This constructor clears the "no value" element, so an index that is not a Logical gives
        // null.
        _noValue = null;
        _withNoValue = false;
    }

    /**
     * Modèle à l'écoute du gestionnaire.
     * @param data Gestionnaire des données.
     * @param type Types des données du modèle.
     */
    public DataComboBoxModelLog(DataManager data, int... type)
    {
        super(data, type);
    }

    /**
     * @param data Gestionnaire des données.
     * @param listenManager true pour suivre les changements du gestionnaire.
     * @param type Types des données du modèle.
     */
    public DataComboBoxModelLog(DataManager data, boolean listenManager, int... type)
    {
        super(data, listenManager, type);
    }

    /**
     * @return le Logical à l'indice, ou la valeur "aucune valeur" si le modèle en a une et que
     *         l'indice ne désigne pas de Logical (null sinon).
     */
    @Override
    public Object getElementAt(int index)
    {
        // The Logical itself is returned, not its text; null means the index holds no Logical.
        Logical log = this.getLogicalAt(index);
        // The "no value" element is returned only when the model has one; otherwise the null is
        // passed on.
        if (log == null && this._withNoValue)
            return this._noValue;
        return log;
    }
}
