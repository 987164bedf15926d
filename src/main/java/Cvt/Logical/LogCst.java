package Cvt.Logical;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogVar;
import Cvt.Import.XMLHelperReader;
import Cvt.Law.ParamWithUnit;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;
import Util.Math.CvtDimension;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Constante (paramètre) d'un modèle : une donnée de valeur fixe, type 101.
 * <p>
 * La valeur saisie ("Init") est exprimée dans l'unité de la constante ("Unit"); {@link #getValue()}
 * donne la valeur convertie dans l'unité standard de sa dimension (heures pour un temps, 1/h pour
 * un taux). Une constante peut aussi être définie par une formule ("Define") qui n'utilise que
 * d'autres constantes.
 * <p>
 * Elle s'écrit {@code <cst id=".." num=".." name=".." dom="FLOAT" val="1.0E-4" unit="RateUnit:FIT">}.
 */
public class LogCst extends LogVar {

    static final long serialVersionUID = 1L;

    /** Type de donnée des constantes */
    public static final int DATA_TYPE = 101;

    /** Unité de la valeur saisie */
    public static final String PROP_UNIT = "Unit";

    /** Nom de l'élément XML */
    public static final String ID_XML = "cst";

    /** Nom de base des constantes */
    public static final String BASE_NAME = "Cst";

    /** L'action globale associée aux constantes */
    private static final GlobalActionType _globalAction = new GlobalActionTypeForLogVar(DATA_TYPE);

    public static GlobalActionType getGlobalAction() {
        return _globalAction;
    }

    /**
     * Constante réelle sans nom, de valeur 0 et sans unité
     */
    public LogCst() {
        // Unnamed, value 0.0, dimension OTHER.
        this(null, 0.0, CvtDimension.OTHER);
    }

    /**
     * Constante réelle
     * @param name le nom de la constante
     * @param val sa valeur (dans son unité, sans unité à la création)
     * @param dim sa dimension
     */
    public LogCst(String name, double val, CvtDimension dim) {
        // A null dimension is replaced by OTHER, so the dimension is never null.
        super(name, val, dim == null ? CvtDimension.OTHER : dim);
        // Set after super so that every constant has a unit. NO_UNIT means the value entered is
        // already standard.
        setProperty(PROP_UNIT, NoUnit.NO_UNIT);
    }

    @Override
    public int getDataType() {
        return DATA_TYPE;
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    @Override
    public Logical clone() {
        LogCst clone = new LogCst();
        clone.copy(this);
        return clone;
    }

    /**
     * Une formule est constante quand tous les Logicals qu'elle utilise sont des constantes (une
     * formule sans Logical, "2*3", est constante).
     * @param fl la formule, null est considéré comme constant
     */
    public static boolean isCstLogicalFormats(FormatLogicals fl) {
        if (fl == null)
            return true;
        // No list of Logicals counts as constant, like "2*3".
        List<Logical> logs = fl.getLogicals();
        if (logs == null)
            return true;
        for (Logical log : logs) {
            // A single Logical that is not a LogCst makes the formula non-constant. Subclasses of
            // LogCst pass.
            if (!(log instanceof LogCst))
                return false;
        }
        return true;
    }

    /** @return l'unité de la valeur saisie, {@link NoUnit#NO_UNIT} si elle n'en a pas */
    public CvtUnit getUnit() {
        Object unit = getProperty(PROP_UNIT);
        // Any value that is not a CvtUnit, null included, is treated as having no unit.
        return unit instanceof CvtUnit ? (CvtUnit) unit : NoUnit.NO_UNIT;
    }

    /** @return la valeur saisie, exprimée dans l'unité de la constante */
    public CvtNumber getBaseValue() {
        Object init = getProperty(PROP_INIT);
        if (init instanceof CvtNumber)
            return (CvtNumber) init;
        // A missing or non-numeric Init gives NaN, and NaN then comes out of getValue.
        return new CvtFloat(Double.NaN);
    }

    /** @return la valeur de la constante dans l'unité standard de sa dimension */
    @Override
    public double getValue() {
        CvtNumber base = getBaseValue();
        double val = base.Float();
        CvtUnit unit = getUnit();
        // Booleans are never converted, and without a unit the value is returned as entered.
        // Otherwise the unit converts it, for example a time is returned in hours.
        if (unit == NoUnit.NO_UNIT || base instanceof CvtBool)
            return val;
        return unit.toStandardValue(val);
    }

    // ----------------------------------------------------------------------------------
    // XML
    // ----------------------------------------------------------------------------------

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // Init must be a CvtNumber when present; any other type throws ClassCastException.
        CvtNumber init = (CvtNumber) getProperty(PROP_INIT);
        if (init != null) {
            out.write(" val=\"");
            out.write(String.valueOf(init));
            out.write("\"");
        }
        CvtUnit unit = getUnit();
        // The unit attribute is left out for NO_UNIT. On reading, a missing unit becomes NO_UNIT
        // again, so the value survives a save and reload.
        if (unit != NoUnit.NO_UNIT) {
            out.write(" unit=\"");
            out.write(ParamWithUnit.unitToXML(unit));
            out.write("\"");
        }
    }

    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<" + ID_XML);
        writeAttributXML(out);
        // Written as an empty element when there is no content.
        if (!hasContentXML()) {
            out.write("/>");
        } else {
            out.write(">");
            out.addIndent(1);
            writeContentXML(out);
            out.addIndent(-1);
            out.write("</" + ID_XML + ">");
        }
    }

    /**
     * Lit la valeur ("val", à défaut "init") selon le domaine lu, puis l'unité.
     */
    @Override
    public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
        // super is read first so that the domain is known before the value is parsed.
        super.readExternalXML(attMap, helper);
        Object val = attMap.get("val");
        // "init" is read only when "val" is absent, so "val" wins if both are present.
        if (val == null)
            val = attMap.get("init");
        if (val != null) {
            CvtDomain domain = (CvtDomain) getProperty(PROP_DOMAIN);
            setProperty(PROP_INIT, parseValue(val.toString().trim(), domain, helper));
        }
        Object unit = attMap.get("unit");
        if (unit != null) {
            CvtUnit u = ParamWithUnit.unitFromXML(unit.toString());
            // An unreadable unit falls back to NO_UNIT, and the value is then used unconverted.
            setProperty(PROP_UNIT, u == null ? NoUnit.NO_UNIT : u);
        } else {
            // Without the attribute the unit is reset, so a unit set earlier does not carry over.
            setProperty(PROP_UNIT, NoUnit.NO_UNIT);
        }
    }

    private static CvtNumber parseValue(String txt, CvtDomain domain, XMLHelperReader helper) throws SAXParseException {
        try {
            if (domain == CvtDomain.BOOL) {
                // "1" and "1.0" mean true. Any other text goes through parseBoolean: "true" in any
                // case gives true, and everything else, "0" included, gives false without error.
                if ("1".equals(txt) || "1.0".equals(txt))
                    return new CvtBool(true);
                return new CvtBool(Boolean.parseBoolean(txt));
            }
            if (domain == CvtDomain.INT)
                return new CvtLong((long) Double.parseDouble(txt));
            // Accepts forms such as "1.0E-4", as well as "NaN" and "Infinity".
            return new CvtFloat(Double.parseDouble(txt));
        } catch (NumberFormatException e) {
            // The locator gives the error its position in the file.
            throw new SAXParseException("Bad constant value " + txt, helper.getLocator(), e);
        }
    }
}
