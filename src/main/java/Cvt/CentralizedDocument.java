package Cvt;

/**
 * Document courant de l'application. Changer de document courant prévient les écouteurs
 * (l'application, la liste des documents ouverts).
 */
public class CentralizedDocument extends CentralisedData {

    public CentralizedDocument() {
        super();
    }

    /** @return le document courant, ou null */
    public Document getDocument() {
        Object value = objectValue();
        return value instanceof Document ? (Document) value : null;
    }

    /** Le document courant change seulement pour un document ou null */
    @Override
    public void setValue(Object value) {
        // Anything other than a Document or null is rejected with an exception, not ignored.
        if (value != null && !(value instanceof Document))
            throw new IllegalArgumentException("Not a document: " + value);
        // This compares identity: only a different document instance notifies, even if equals
        // would say two documents are the same.
        if (_value == value)
            return;
        _value = value;
        fireChangeState();
    }
}
