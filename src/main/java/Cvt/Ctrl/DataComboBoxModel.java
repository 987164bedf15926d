package Cvt.Ctrl;

import Cvt.Box.ComboWithDataManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.Logical;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Modèle du combo box pour les attributs/méthodes/package (type Logical).
 *
 */
public class DataComboBoxModel extends AbstractListModel implements ComboBoxModel, LogListener, ComboWithDataManager 
{
    /** Valeur "aucune valeur", par défaut : "". */
    public static final String DEFAULT_NO_VALUE = "";

    /** Value "aucune valeur". */
    protected Object _noValue;
    /** 
     * true si le model contient le _noValue à l'indice 0,
     * false sinon. 
     */
    protected boolean _withNoValue = false;

    /**
     * true si l'utilisateur peut entrer des valeurs au clavier dans le combobox,
     * false sinon. 
     */
    protected boolean _editable = false;
    
    /** Types des objets contenus dans ce modèle. */
    protected int[] _types = new int[0];
    
    /** Gestionnaire des données. */
    protected DataManager _mng;

    /**
     * Création d'un DataComboBoxModel. Initialise la valeur {@link #_noValue _noValue}
     * par défaut.
     */
    public DataComboBoxModel()
    {
        // The no-arg model has no manager and no types, so getSize is 0 plus the no-value slot:
        // one entry.
        setNoValue(DEFAULT_NO_VALUE);
    }

    /**
     * Création d'un DataComboBoxModel.
     * @param data Gestionnaire des données.
     * @param listenManager true pour écouter les changements dans le gestionnaire,
     * false pour ne pas l'écouter.
     * @param type Types des données à ajouter au modèle.
     * @see DataManager
     */
    public DataComboBoxModel(DataManager data, boolean listenManager, int... type)
    {
        // Keeping listenManager false leaves the model silent on manager changes until setManager
        // is called.
        _mng = data;
        _types = type;
        if (listenManager && _mng != null)
            _mng.addLogicalListener(this);
    }

    /**
     * Création d'un DataComboBoxModel.
     * @param data Gestionnaire des données.
     * @param type Types des données à ajouter au modèle.
     * @see DataManager
     */
    public DataComboBoxModel(DataManager data, int... type)
    {
        this(data, true, type);
    }

    /**
     * Définit _noValue et _withNoValue à true.
     * @param o L'élément repéchenté.
     */
    public DataComboBoxModel setNoValue(Object o)
    {
        _noValue = o;
        _withNoValue = true;
        return this;
    }

    /** @return Le repéchenté. */
    public Object getNoValue()
    {
        return _noValue;
    }

    /** @return this (réentrant). */
    public DataComboBoxModel setEditable(boolean editable)
    {
        _editable = editable;
        return this;
    }
    
    /**
     * Sélection courante.
     */
    protected Object _current = null;

    /**
     * Définit l'élément sélectionné.
     *
     * @param anItem Le nouvel élément sélectionné.
     * @see Logical
     */
    @Override
    public void setSelectedItem(Object anItem)
    {
        _current = anItem;
    }

    /**
     * @return La valeur actuellement sélectionnée.
     * @see Logical
     */
    @Override
    public Object getSelectedItem()
    {
        // Without a no-value slot, a null selection falls back to the first element, which is
        // DEFAULT_NO_VALUE when the model is empty.
        if (!_withNoValue && _current == null)
            return this.getElementAt(0);

        return _current;
    }

    /**
     * @return La taille du modèle (1 + le total des données repéchées des 
     * dataManager si {@link #_withNoValue _withNoValue} vaut true, 
     * total des données repéchées dans les dataManager sinon).
     */
    @Override
    public int getSize()
    {
        int size = 0;
        if (_mng == null)
            return size;

        // Each listed type contributes a contiguous block; a type listed twice is counted twice.
        for (int type : _types)
            size += _mng.size(type);

        if (_withNoValue)
            size++;

        return size;
    }

    /**
     * @param index L'indice du Logical dans le combo box (il oublie le _noValue).
     * @return Logical Le Logical repéché.
     */
    public final Logical getLogicalAt(int index)
    {
        // Combo index to manager index: with the no-value slot at 0, combo index 3 becomes 2, then
        // blocks of each type are skipped in _types order. With sizes 2 and 4, index 2 lands on
        // the second type at position 0.
        int tmpIndex = index;

        if (_withNoValue)
        {
            if (index == 0)
                return null;

            tmpIndex--;
        }

        if (_mng == null)
            return null;

        for (int type : _types)
        {
            int size = _mng.size(type);
            if (size > tmpIndex)
                return _mng.get(type, tmpIndex);

            tmpIndex -= size;
        }

        // Past the end, or with _types empty, null is returned rather than throwing.
        return null;
    }

    /**
     * @return Les différentes données (repéchées par leur toString) selon la 
     * {@link #getSize() taille} du modèle.
     * @param index L'indice sur lequel repécher l'objet dans le modèle.
     */
    @Override
    public Object getElementAt(int index)
    {
        Logical log = this.getLogicalAt(index);
        // A null Logical is shown as _noValue only when that slot is active; otherwise as an empty
        // string.
        if (log == null && this._withNoValue)
            return this._noValue;

        if (log == null)
            return DEFAULT_NO_VALUE;

        return log.toString();
    }
    
    /**
     * Offsets a manager-side index by the first combo index holding that class. When no such
     * element exists, 0 is returned, which points at the no-value slot or the first row.
     */
    protected int getIndexFromDataManager(Class clazz, int treeRankIdx) {
        int firstIdx = getFirstIndex(clazz);
        if (firstIdx == -1)
            return 0;
        return firstIdx + treeRankIdx;
    }

    private final int getFirstIndex(Class clazz) {
        int start = _withNoValue ? 1 : 0; 
        int end = getSize(); 
        // Linear scan from the first data row; cost grows with the model size on every event.
        for (int i = start; i < end; i++) {
            Logical log = getLogicalAt(i);
            // Exact class match, so subclasses of clazz are not found.
            if (null != log && log.getClass() == clazz) 
                return i;
        }

        return -1;
    }
    
    /** 
     * @return Le data manager. 
     */
    @Override
    public DataManager getDataManager()
    {
        return _mng;
    }

    /**
     * Associe un gestionnaire de données à ce model.
     *
     * @param manager Le gestionnaire.
     */    
    public void setManager(DataManager manager)
    {
        // Same manager: nothing to rewire, and the selection is left untouched.
        if (_mng == manager)
            return;

        // Unregister from the old manager first, else it would keep notifying this model.
        if (_mng != null)
            _mng.removeLogicalListener(this);
        
        _mng = manager;
        
        if (_mng != null)
            _mng.addLogicalListener(this);

        if (_withNoValue)
        {
            // Row 0 is the no-value slot and does not change, so only data rows are reported.
            fireContentsChanged(this, 1, getSize() - 1);
            // An editable combo keeps the typed text; a non-editable one resets to the no-value
            // entry since old items may be gone.
            if (!_editable)
                setSelectedItem(_noValue);
        }
        else
        {
            fireContentsChanged(this, 0, getSize() - 1);
            if (!_editable)
                setSelectedItem(null);
        }
    }

    /**
     * Définit les types des objets à inclure dans le modèle.
     * @param type Les types des objets.
     */
    public void setType(int... type)
    {
        // No change event is fired; listeners see the new types only after a later notification.
        _types = type;
    }

    /**
     * @return Les types des objets dans le modèle.
     */
    public int[] getType()
    {
        return _types;
    }
    
    /**
     * @param obj Objet à vérifier.
     * @return true si le modèle contient cet objet, false sinon.
     */
    public boolean contains(Object obj)
    {
        // Compares displayed elements, so obj is matched against toString values or _noValue, not
        // against Logical instances.
        for (int i = 0; i < getSize(); i++)
            if (getElementAt(i).equals(obj))
                return true;

        return false;
    }
    
    @Override
    public final void willBeAdded(LogEvent... evts) { }
    
    @Override
    public final void added(LogEvent... evts) 
    {
        for (LogEvent evt : evts)
        {
            // Events for types not listed in _types are ignored.
            if (withSameType(evt))
            {
                int idx = evt.getIndex();  // récupération de l'indice à partir de LogEvent.
                // An index of -1 means the manager gave no position, so no row-level event can be
                // fired.
                if (idx != -1)
                {
                    idx = getIndexFromDataManager(evt.getLogical().getClass(), idx);
                    fireIntervalAdded(this, idx, idx);  // avertie les écouteurs d'une ou plusieurs insertion d'éléments.
                }
            }
        }
    }

    @Override
    public final void willBeRemoved(LogEvent... evts) { }
    
    @Override
    public final void removed(LogEvent... evts) 
    {
        for (LogEvent evt : evts)
        {
            if (withSameType(evt))
            {
                int idx = evt.getIndex(); 
                if (idx != -1)
                {
                    idx = getIndexFromDataManager(evt.getLogical().getClass(), idx);
                    fireIntervalRemoved(this, idx, idx);  // avertie les écouteurs d'une ou plusieurs suppressions d'éléments.
                }
            }
        }
    }

    @Override
    public final void willBeModified(LogEvent... evts) { }
    
    @Override
    public final void modified(LogEvent... evts) 
    {
        for (LogEvent evt : evts)
        {
            if (withSameType(evt))
            {
                int idx = evt.getIndex(); 
                if (idx != -1)
                {
                    idx = getIndexFromDataManager(evt.getLogical().getClass(), idx);
                    fireContentsChanged(this, idx, idx); // avertie les écouteurs d'un changement de tous les éléments qui sont entre index0 et index1
                }
            }
        }
    }
    
    /**
     * Matches the event's Logical data type against every type this model shows.
     */
    private final boolean withSameType(LogEvent evt)
    {
        Logical log = evt.getLogical();
        boolean sameType = false;
        for (int type : _types)
            if (log.getDataType() == type)
            {
                sameType = true;
                break;
            }

        return sameType;      
    }
    
    @Override
    public final void modified(int type) 
    {
        doModify(type);
    }
    
    @Override
    public final void structureChange(int type) 
    {
        doModify(type);
    }
    
    /**
     * Any bulk change to a shown type refreshes the whole range, since row positions may have
     * shifted.
     */
    private final void doModify(int type)
    {
        boolean sameType = false;
        for (int typeCB : _types)
            if (typeCB == type)
            {
                sameType = true;
                break;
            }
        
        if (sameType)
            fireContentsChanged(this, 0, getSize() - 1);
    }
    
    @Override
    public void modified()
    {
        // With an empty model this fires 0 to -1.
        fireContentsChanged(this, 0, getSize() - 1);
    }
    
    @Override
    public void dispose() 
    {             
        // Called so a discarded model stops receiving manager events.
        if (this.getDataManager() != null)
            this.getDataManager().removeLogicalListener(this);
    }
}
