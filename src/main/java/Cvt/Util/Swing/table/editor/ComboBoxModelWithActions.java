package Cvt.Util.Swing.table.editor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Modèle de combo qui montre les éléments d'un autre modèle suivis d'actions ({@link CvtComboAction}).
 * Le choix d'une action est traité par {@link CvtComboBoxEditorWithActions}.
 */
public class ComboBoxModelWithActions extends AbstractListModel<Object> implements ComboBoxModel<Object>
{
    /** Le modèle des valeurs. */
    private final ComboBoxModel _innerModel;
    /** Les actions, par clé, dans l'ordre d'ajout. */
    private final Map<String, CvtComboAction> _actions = new LinkedHashMap<String, CvtComboAction>();
    /** Action choisie, null si la sélection est une valeur. */
    private CvtComboAction _selectedAction;

    /**
     * @param innerModel le modèle des valeurs
     */
    public ComboBoxModelWithActions(ComboBoxModel innerModel)
    {
        // Inner events are forwarded with the same indices. That holds because the values fill
        // positions 0 to innerSize - 1 of this model and the actions come after them.
        _innerModel = innerModel;
        _innerModel.addListDataListener(new ListDataListener()
        {
            @Override
            public void intervalAdded(ListDataEvent e)
            {
                fireIntervalAdded(ComboBoxModelWithActions.this, e.getIndex0(), e.getIndex1());
            }

            @Override
            public void intervalRemoved(ListDataEvent e)
            {
                fireIntervalRemoved(ComboBoxModelWithActions.this, e.getIndex0(), e.getIndex1());
            }

            @Override
            public void contentsChanged(ListDataEvent e)
            {
                fireContentsChanged(ComboBoxModelWithActions.this, e.getIndex0(), e.getIndex1());
            }
        });
    }

    /**
     * Ajoute une action après les valeurs et les actions déjà ajoutées ; une action de même clé est remplacée.
     * @param key clé de l'action
     * @param action l'action
     */
    public void addAction(String key, CvtComboAction action)
    {
        _actions.put(key, action);
        // The whole range is reported changed. Re-putting an existing key keeps its place in the
        // LinkedHashMap, so a replaced action stays where it was.
        fireContentsChanged(this, 0, getSize() - 1);
    }

    /**
     * @param key clé de l'action
     * @return l'action de cette clé, ou null
     */
    public CvtComboAction getAction(String key)
    {
        return _actions.get(key);
    }

    /**
     * @return le modèle des valeurs
     */
    public ComboBoxModel getInnerModel()
    {
        return _innerModel;
    }

    private List<CvtComboAction> getActions()
    {
        // The values are copied into a list for index access. The copy is rebuilt at each call.
        return new ArrayList<CvtComboAction>(_actions.values());
    }

    @Override
    public int getSize()
    {
        // For example, 3 values and 2 actions give a size of 5, with the actions at indices 3 and
        // 4.
        return _innerModel.getSize() + _actions.size();
    }

    @Override
    public Object getElementAt(int index)
    {
        final int innerSize = _innerModel.getSize();
        if (index < innerSize)
            return _innerModel.getElementAt(index);
        final List<CvtComboAction> actions = getActions();
        final int actionIdx = index - innerSize;
        // An index past the last action gives null.
        return actionIdx < actions.size() ? actions.get(actionIdx) : null;
    }

    @Override
    public void setSelectedItem(Object anItem)
    {
        // An action is kept here and never passed to the inner model, which keeps its last value
        // selection.
        if (anItem instanceof CvtComboAction)
        {
            _selectedAction = (CvtComboAction) anItem;
        }
        else
        {
            _selectedAction = null;
            _innerModel.setSelectedItem(anItem);
        }
        // The range -1, -1 reports a change of the selection, not of the elements.
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public Object getSelectedItem()
    {
        // A chosen action wins until a value is selected again.
        if (_selectedAction != null)
            return _selectedAction;
        return _innerModel.getSelectedItem();
    }
}
