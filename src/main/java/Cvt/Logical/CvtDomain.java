package Cvt.Logical;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Domaine de définition d'une donnée (variable, constante, table) : booléen, entier ou réel.
 * Le nom de la constante ({@link #name()}) est la forme écrite dans les fichiers (attribut "dom").
 */
public enum CvtDomain implements EnumWithDesc {
    BOOL("GLOBAL_DOMAIN_BOOL"),
    INT("GLOBAL_DOMAIN_INT"),
    FLOAT("GLOBAL_DOMAIN_FLOAT");

    private final String _descKey;

    private CvtDomain(String descKey) {
        _descKey = descKey;
    }

    /** Libellé du domaine dans la langue courante */
    @Override
    public String getDesc() {
        return ResCvt.getString(_descKey);
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    @Override
    public String toString() {
        return getDesc();
    }

    /**
     * Lit un domaine écrit dans un fichier. La forme courante est le nom de la constante
     * ("BOOL", "INT", "FLOAT"); les anciens fichiers écrivent le nom en minuscules, ou l'indice
     * (0 booléen, 1 entier, 2 réel, comme {@link LogVar#BOOL}, {@link LogVar#INT} et
     * {@link LogVar#FLOAT}), ou encore "boolean", "integer", "long", "double", "real".
     * Une valeur absente ou inconnue donne {@link #FLOAT}.
     */
    public static CvtDomain fromXML(String value) {
        // Null and blank values give FLOAT, just as an unknown value does.
        if (value == null)
            return FLOAT;
        String val = value.trim();
        if (val.isEmpty())
            return FLOAT;
        // Constant names match in any case first, so the lowercase names "bool", "int" and "float"
        // are found here before the switch.
        for (CvtDomain dom : values()) {
            if (dom.name().equalsIgnoreCase(val))
                return dom;
        }
        // Lowercased so that "B" or "Boolean" also match. "2", "f", "double", "real" and any
        // unknown text all reach the default and give FLOAT.
        switch (val.toLowerCase()) {
            case "0":
            case "b":
            case "boolean":
                return BOOL;
            case "1":
            case "i":
            case "integer":
            case "long":
                return INT;
            case "2":
            case "f":
            case "double":
            case "real":
            default:
                return FLOAT;
        }
    }
}
