package Cvt;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Donnée partagée par toute l'application (document courant, zoom, mode courant ...). Les
 * composants intéressés s'inscrivent comme {@link ChangeListener} et sont prévenus à chaque
 * changement de la valeur ({@link #fireChangeState()}).
 * La valeur est un objet; les accès numériques ou booléens la convertissent.
 */
public class CentralisedData {

    /** valeur courante */
    protected Object _value = null;

    private final EventListenerList _listeners = new EventListenerList();

    public CentralisedData() {
    }

    public CentralisedData(Object value) {
        _value = value;
    }

    /** @return la valeur courante */
    public Object objectValue() {
        return _value;
    }

    /**
     * Change la valeur; les écouteurs sont prévenus si elle a changé.
     * @param value la nouvelle valeur
     */
    public void setValue(Object value) {
        // Values that are equal by equals, including two nulls, fire nothing. Integer 2 after
        // Integer 2 is silent, but Double 2.0 after Integer 2 fires, since they are not equal.
        if (Objects.equals(_value, value))
            return;
        _value = value;
        fireChangeState();
    }

    /** @return la valeur sous forme de réel (0 si elle n'est pas numérique) */
    public double doubleValue() {
        Object value = objectValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue();
        // A boolean counts as 1 or 0; null and any other object give 0.
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? 1.0 : 0.0;
        return 0.0;
    }

    public void setValue(double value) {
        setValue(Double.valueOf(value));
    }

    /** @return la valeur sous forme d'entier (0 si elle n'est pas numérique) */
    public int intValue() {
        // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2. Values beyond the int
        // range saturate to Integer.MAX_VALUE or MIN_VALUE.
        return (int) doubleValue();
    }

    public void setValue(int value) {
        setValue(Integer.valueOf(value));
    }

    /** @return la valeur sous forme de booléen (false si elle n'est pas booléenne ou nulle) */
    public boolean booleanValue() {
        Object value = objectValue();
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0.0;
        return false;
    }

    public void setValue(boolean value) {
        setValue(Boolean.valueOf(value));
    }

    public void addChangeListener(ChangeListener l) {
        _listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        _listeners.remove(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners() {
        return _listeners.getListeners(ChangeListener.class);
    }

    /** Prévient tous les écouteurs d'un changement d'état */
    public void fireChangeState() {
        // A single event object is shared by all listeners.
        ChangeEvent evt = new ChangeEvent(this);
        Object[] listeners = _listeners.getListenerList();
        // Les écouteurs sont prévenus dans l'ordre d'inscription.
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == ChangeListener.class)
                ((ChangeListener) listeners[i + 1]).stateChanged(evt);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(objectValue());
    }
}
