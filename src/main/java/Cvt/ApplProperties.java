package Cvt;

import java.util.Properties;

/**
 * Propriétés d'exécution d'une application, enregistrées dans son fichier ".ini" (taille et
 * position des fenêtres, fichiers récents, profils d'options ...). Les lectures typées rendent la
 * valeur par défaut lorsque la clé est absente ou mal formée.
 */
public class ApplProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public ApplProperties() {
        super();
    }

    public ApplProperties(Properties defaults) {
        super(defaults);
    }

    public String readStringProperty(String key, String defaultValue) {
        // getProperty also looks in the defaults given to the constructor.
        String value = getProperty(key);
        return value == null ? defaultValue : value;
    }

    /** Une valeur nulle retire la clé */
    public void writeStringProperty(String key, String value) {
        // Properties rejects null values, so null removes the key; a value in the defaults then
        // shows again.
        if (value == null)
            remove(key);
        else
            setProperty(key, value);
    }

    public long readLongProperty(String key, long defaultValue) {
        String value = getProperty(key);
        if (value == null)
            return defaultValue;
        try {
            // Spaces around the value are ignored.
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                // Decimal text is truncated toward zero: "12.7" gives 12, "-3.9" gives -3, "1e3"
                // gives 1000; "NaN" gives 0 and values beyond the long range give Long.MIN_VALUE
                // or Long.MAX_VALUE.
                return (long) Double.parseDouble(value.trim());
            } catch (NumberFormatException e1) {
                return defaultValue;
            }
        }
    }

    public void writeLongProperty(String key, long value) {
        setProperty(key, String.valueOf(value));
    }

    public double readDoubleProperty(String key, double defaultValue) {
        String value = getProperty(key);
        if (value == null)
            return defaultValue;
        try {
            // "NaN" and "Infinity" are read as such, not replaced by the default.
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void writeDoubleProperty(String key, double value) {
        setProperty(key, String.valueOf(value));
    }

    /** "true" (sans tenir compte de la casse) est vrai, "false" est faux, le reste est la valeur par défaut */
    public boolean readBooleanProperty(String key, boolean defaultValue) {
        String value = getProperty(key);
        if (value == null)
            return defaultValue;
        // "yes" or "1" give the default, not true.
        value = value.trim();
        if (value.equalsIgnoreCase("true"))
            return true;
        if (value.equalsIgnoreCase("false"))
            return false;
        return defaultValue;
    }

    public void writeBooleanProperty(String key, boolean value) {
        setProperty(key, String.valueOf(value));
    }
}
