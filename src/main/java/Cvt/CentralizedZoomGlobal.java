package Cvt;

/**
 * Indique si le zoom est commun à toutes les pages (true) ou propre à chaque page (false).
 */
public class CentralizedZoomGlobal extends CentralisedData {

    public CentralizedZoomGlobal() {
        super(Boolean.TRUE);
    }

    /** Seules les valeurs booléennes sont acceptées */
    @Override
    public void setValue(Object value) {
        // Non-boolean values, null included, are ignored, so the value always stays a Boolean.
        if (!(value instanceof Boolean))
            return;
        super.setValue(value);
    }
}
