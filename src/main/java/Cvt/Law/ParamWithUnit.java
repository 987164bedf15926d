package Cvt.Law;

import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Math.CvtUnit;
import Util.Xml.XMLEscape;

import java.io.IOException;

/**
 * Paramètre dont la valeur est saisie dans une unité choisie par l'utilisateur. La valeur est
 * gardée telle que saisie; elle est convertie dans l'unité standard de sa dimension lorsqu'elle
 * est évaluée ou écrite pour un moteur de calcul.
 */
public abstract class ParamWithUnit extends Param {

    /** unité de saisie, null pour l'unité standard */
    protected CvtUnit _unit = null;

    protected ParamWithUnit(int id, LawManager mng) {
        super(id, mng);
    }

    @Override
    public CvtUnit getUnit() {
        return _unit;
    }

    public void setUnit(CvtUnit unit) {
        _unit = unit;
    }

    /** @return true si la valeur doit être convertie pour être dans l'unité standard */
    protected final boolean isConvertedUnit() {
        // A null unit or a standard unit means no conversion is done.
        return _unit != null && !_unit.isStandardUnit();
    }

    /** Conversion d'une valeur saisie dans l'unité standard */
    protected final double toStandardValue(double value) {
        return isConvertedUnit() ? _unit.toStandardValue(value) : value;
    }

    @Override
    protected void writeAttributXML(IndentWriter out) throws IOException {
        if (_unit != null) {
            out.write(" unit=\"");
            out.write(XMLEscape.toXML(unitToXML(_unit)));
            out.write("\"");
        }
    }

    /** Forme écrite d'une unité : nom de la classe de l'unité et nom de la constante */
    public static String unitToXML(CvtUnit unit) {
        // The form is "class:CONSTANT". getDeclaringClass is used because a constant with its own
        // body has an anonymous subclass as its class.
        if (unit instanceof Enum)
            return ((Enum) unit).getDeclaringClass().getName() + ":" + ((Enum) unit).name();
        // A unit that is not an enum is written as its class name only. A class name has no ':',
        // so unitFromXML reads it back through CvtUnitUtils.getUnit.
        return unit.getClass().getName();
    }

    /** Lecture d'une unité écrite par {@link #unitToXML(CvtUnit)}, null si elle est inconnue */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static CvtUnit unitFromXML(String txt) {
        if (txt == null || txt.isEmpty())
            return null;
        int sep = txt.lastIndexOf(':');
        if (sep < 0)
            return Util.Math.CvtUnitUtils.getUnit(txt);
        try {
            Class clazz = Class.forName(txt.substring(0, sep));
            Object unit = Enum.valueOf(clazz, txt.substring(sep + 1));
            return (CvtUnit) unit;
        } catch (Exception e) {
            Loggeur.log(Loggeur.WARNING, "Unknown unit " + txt);
            return null;
        }
    }

    /** Copie l'unité dans un clone */
    protected final <T extends ParamWithUnit> T copyUnitTo(T clone) {
        // The unit reference is shared with the clone, not copied.
        clone._unit = _unit;
        return clone;
    }
}
