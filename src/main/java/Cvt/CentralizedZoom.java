package Cvt;

/**
 * Coefficient de zoom de la vue, partagé par la combo des zooms et l'application. 1 correspond à
 * 100 %.
 */
public class CentralizedZoom extends CentralisedData {

    /** zoom minimal accepté */
    public static final double MIN_ZOOM = 0.01;
    /** zoom maximal accepté */
    public static final double MAX_ZOOM = 100.0;

    public CentralizedZoom() {
        super(Double.valueOf(1.0));
    }

    @Override
    public double doubleValue() {
        Object value = objectValue();
        // A non-numeric value reads as 1 (100 %), not 0 as in the parent.
        return value instanceof Number ? ((Number) value).doubleValue() : 1.0;
    }

    /** Un zoom non numérique, nul ou négatif est refusé; il est borné à [MIN_ZOOM, MAX_ZOOM] */
    @Override
    public void setValue(Object value) {
        if (!(value instanceof Number))
            return;
        double zoom = ((Number) value).doubleValue();
        // Zero, negative values and NaN are rejected before clamping.
        if (Double.isNaN(zoom) || zoom <= 0)
            return;
        // 0.001 becomes 0.01 and 250 becomes 100; positive infinity also becomes 100.
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        // The comparison is made after clamping, so setting 150 when the zoom is already 100 fires
        // nothing.
        if (zoom == doubleValue())
            return;
        _value = Double.valueOf(zoom);
        fireChangeState();
    }
}
