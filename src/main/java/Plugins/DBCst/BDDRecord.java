package Plugins.DBCst;

import Util.Math.CvtDimension;

/**
 * A record of a database of constants: identifier, name, value, description, dimension and unit.
 * The identifier is a number (Long) or a text (String), as the database is configured.
 */
public class BDDRecord {

    /** Record shown in place of a missing one */
    public static final BDDRecord EMPTYRECORD = new BDDRecord(null, "", Double.valueOf(Double.NaN), "", CvtDimension.OTHER, "");

    private final Object _id;
    private final String _name;
    private final Double _value;
    private final String _desc;
    private final CvtDimension _dim;
    private final String _unit;

    /**
     * @param id the identifier (Long or String)
     * @param name the name of the constant
     * @param value its value
     * @param desc its description
     * @param dim its dimension
     * @param unit its unit (may be empty)
     */
    public BDDRecord(Object id, String name, Double value, String desc, CvtDimension dim, String unit) {
        _id = id;
        // Null texts become empty strings, so _name.equals and hashCode never meet null.
        _name = name == null ? "" : name;
        // A missing value becomes NaN, so getValue never returns null.
        _value = value == null ? Double.valueOf(Double.NaN) : value;
        _desc = desc == null ? "" : desc;
        _dim = dim == null ? CvtDimension.OTHER : dim;
        _unit = unit == null ? "" : unit;
    }

    public Object getID() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public Double getValue() {
        return _value;
    }

    public String getDesc() {
        return _desc;
    }

    public CvtDimension getDim() {
        return _dim;
    }

    public String getUnit() {
        return _unit;
    }

    /**
     * @param text the text of a dimension (its name, any case; empty for OTHER)
     * @return the dimension, OTHER when the text is not one
     */
    public static CvtDimension parseDimension(String text) {
        if (text == null || text.trim().isEmpty()) {
            return CvtDimension.OTHER;
        }
        for (CvtDimension dim : CvtDimension.values()) {
            // A dimension matches by enum name or by description, ignoring case and surrounding
            // spaces.
            if (dim.name().equalsIgnoreCase(text.trim()) || dim.getDesc().equalsIgnoreCase(text.trim())) {
                return dim;
            }
        }
        return CvtDimension.OTHER;
    }

    @Override
    public String toString() {
        // EMPTYRECORD always shows as empty text.
        return this == EMPTYRECORD ? "" : _name;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof BDDRecord)) {
            return false;
        }
        BDDRecord other = (BDDRecord) obj;
        // With an identifier, two records are equal by identifier alone, whatever their names.
        // Without one, they are equal by name. hashCode follows the same rule.
        return _id == null ? other._id == null && _name.equals(other._name) : _id.equals(other._id);
    }

    @Override
    public int hashCode() {
        return _id == null ? _name.hashCode() : _id.hashCode();
    }
}
