package Cvt.Ctrl;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

/**
 * Modèle du combo box renvoyant directement les Logical.
 *
 * @deprecated 
 */
@Deprecated
public class DataComboBoxModelLogWithNoValue extends DataComboBoxModel
{
    /**
     * Valeur par défaut intitulée "" si aucun type n'as été défini
     * par le constructeur.
     */
    public DataComboBoxModelLogWithNoValue()
    {
    }

    /**
     * Modèle avec un gestionnaire de données et plusieurs types de données.
     * Définit _noValue par défaut.
     */
    public DataComboBoxModelLogWithNoValue(DataManager data, boolean listenManager, int... type)
    {
        super(data, listenManager, type);
        setNoValue(DEFAULT_NO_VALUE);
    }

    /**
     * Modèle avec un gestionnaire de données et plusieurs types de données.
     * Définit _noValue par défaut.
     */
    public DataComboBoxModelLogWithNoValue(DataManager data, int... type)
    {
        super(data, type);
        setNoValue(DEFAULT_NO_VALUE);
    }

    /**
     * Modèle avec un gestionnaire de données, un type de données et une valeur "rien".
     */
    public DataComboBoxModelLogWithNoValue(DataManager data, int type, boolean listenManager, Object noValue)
    {
        super(data, listenManager, type);
        setNoValue(noValue);
    }

    /**
     * Modèle avec un gestionnaire de données, un type de données et une valeur "rien".
     */
    public DataComboBoxModelLogWithNoValue(DataManager data, int type, Object noValue)
    {
        super(data, type);
        setNoValue(noValue);
    }

    /**
     * @param index Indice de l'objet dans le combo.
     * @return Les données selon la {@link #getSize() taille} du modèle 
     * avec ou sans la valeur par défaut de référence.
     * Si le getLogicalAt() renvoit null et que _withNoValue est vrai :
     * on lui renvoit la valeur par défaut.
     */
    @Override
    public Object getElementAt(int index)
    {
        // Returns the Logical itself, not its text, so combos can read the selection as a Logical.
        Logical log = this.getLogicalAt(index);
        if (log == null && this._withNoValue)
            return this._noValue;

        // Null when the index is out of range and no no-value slot is active.
        return log;
    }
}
