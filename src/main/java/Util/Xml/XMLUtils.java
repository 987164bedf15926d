package Util.Xml;

import Util.Bean.CloneableLogProperties;
import Util.Bean.CloneableLogProperty;
import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Classe utilitaire pour écrire et lire des propriétés dans des fichiers XML
 */
public abstract class XMLUtils
{
    /**
     * Encodage ISO-8859-1
     */
    public final static String XML_ENCODING_ISO8859_1 = "ISO-8859-1";
    /**
     * Encodage ISO-8859-15
     */
    public final static String XML_ENCODING_ISO8859_15 = "ISO-8859-15";
    /**
     * Encodage UTF-8
     */
    public final static String XML_ENCODING_UTF_8 = "UTF-8";

    //************************ GESTION DU XML ****************************************/

    /**
     * Writer une propriété en XML, on essaie de ne pas écrire les valeurs par défaut
     *
     * @param out le writer sur lequel on va écrire
     * @param prop la propriété à écrire
     * @param val la valeur avec laquelle écrire
     * @throws IOException
     */
    public static void writePropertyXML(IndentWriter out, String prop, Object val) throws IOException
    {

        // With CvtBool.False as the default, a value equal to it is skipped like any other default
        // value.
        writePropertyXML(out, prop, CvtBool.False, val);
    }

    /**
     * Writer une propriété en XML, on essaie de ne pas écrire les valeurs par défaut
     *
     * @param out le writer sur lequel on va écrire
     * @param prop la propriété à écrire
     * @param defaultNumber la valeur par defaut
     * @param val la valeur avec laquelle écrire
     * @throws IOException
     */
    public static void writePropertyXML(IndentWriter out, String prop, CvtNumber defaultNumber, Object val) throws IOException
    {
        if (val == null)
        {
            return;
        }
        // An empty string is never written. When the file is read back, the attribute is missing
        // rather than empty.
        if (val instanceof String && val.equals(""))
        {
            return;
        }

        // Only CvtNumber values are compared with the default. Other types are written whatever
        // their value, and a null default never causes a skip.
        if (val instanceof CvtNumber && val.equals(defaultNumber))
        {
            return;
        }

        out.write(" ");
        // Property names are written in lower case. The readers below also lower-case the name
        // before looking it up, so names match whatever case the caller uses.
        out.write(prop.toLowerCase());
        out.write("=\"");
        out.write(XMLEscape.toXML(String.valueOf(val), true));
        out.write("\"");

    }

    /**
     * Writes a log property
     *
     * @param out wher to write
     * @param prop the property name
     * @param val the value
     * @param defaultValue is this value is equals to the log property to write, it won't be written
     * @throws IOException
     */
    public static void writeLogPropertyXML(IndentWriter out, String prop, Object val, Object defaultValue) throws IOException
    {
        if (val == null)
        {
            return;
        }

        // The comparison uses val.equals, so a null default never matches and the value is always
        // written.
        if (val.equals(defaultValue))
        {
            return;
        }

        if (val instanceof CloneableLogProperty propLog)
        {
            propLog.writeLogPropertyXML(out, prop);
        }
        else if (val instanceof String)
        {
            CloneableLogProperties.writeStringProperty(out, (String) val, prop);
        }
        else if (val instanceof Enum)
        {
            CloneableLogProperties.writeEnumProperty(out, (Enum) val, prop);
        }
        else
        {
            // This is reached for types other than CloneableLogProperty, String and Enum. With
            // assertions off, nothing is written for such values.
            assert false;
        }

    }

    /**
     * Writes a Log Property
     *
     * @param out where to write
     * @param prop the property name
     * @param val the value of the property
     * @throws IOException
     */
    public static void writeLogPropertyXML(IndentWriter out, String prop, Object val) throws IOException
    {
        writeLogPropertyXML(out, prop, val, null);
    }

    /**
     * Writer une valeur énumérée
     *
     * @param out le stream sur lequel écrire
     * @param prop la propriété à écrire
     * @param val la valeur
     */
    public static void writeEnumPropertyXML(IndentWriter out, String prop, Enum val) throws IOException
    {
        writeEnumPropertyXML(out, prop, null, val);
    }

    /**
     * Writer une valeur énumérée
     *
     * @param out le stream sur lequel écrire
     * @param prop la propriété à écrire
     * @param val la valeur
     * @param defaultEnum la valeur par defaut
     */
    public static void writeEnumPropertyXML(IndentWriter out, String prop, Enum defaultEnum, Enum val) throws IOException
    {

        // Enums are compared by identity, which is enough because each constant is a singleton.
        // The name() is written, so renaming a constant breaks files that were already saved.
        if (val == null || val == defaultEnum)
        {
            return;
        }

        out.write(" ");
        out.write(prop.toLowerCase());
        out.write("=\"");
        out.write(val.name());
        out.write("\"");
    }

    /**
     * Méthode utilisée pour écrire une couleur
     *
     * @param out le writer vers lequel écrire
     * @param prop la propriété
     * @param val la couleur
     * @throws IOException
     */
    public static void writeColorPropertyXML(IndentWriter out, String prop, CvtColor val) throws IOException
    {

        // White is the implicit default, so a white colour is never written. readColorPropertyXML
        // without a default throws through the helper when the attribute is missing, so white
        // should be read with the overload that takes a default.
        writeColorPropertyXML(out, prop, CvtColor.CVT_WHITE, val);
    }

    /**
     * Méthode utilisée pour écrire une couleur
     *
     * @param out le writer vers lequel écrire
     * @param prop la propriété
     * @param defaultColor la couleur par defaut qui n'est pas écrite
     * @param val la couleur
     * @throws IOException
     */
    public static void writeColorPropertyXML(IndentWriter out, String prop, CvtColor defaultColor, CvtColor val) throws IOException
    {
        // Colours are compared through getRGB, so two CvtColor objects with the same integer count
        // as equal. defaultColor must not be null.
        if (val == null || val.getRGB() == defaultColor.getRGB())
        {
            return;
        }

        out.write(" ");
        out.write(prop.toLowerCase());
        out.write("=\"");
        // The colour is stored as the signed int from getRGB, for example -1 for opaque white. The
        // readers parse it back as a Long and call intValue.
        out.write(String.valueOf(val.getRGB()));
        out.write("\"");

    }

    /**
     * Méthode utilisée pour écrire une propriété de type <code>String</code>.
     *
     * @param out le writer vers lequel écrire
     * @param prop l'attribut de la propriété
     * @param val la valeur de la propriété
     * @throws IOException
     */
    public static void writeStringPropertyXML(IndentWriter out, String prop, boolean xmlEscapeCR, String val) throws IOException
    {
        // With "" as the default, an empty string is not written, the same as in writePropertyXML.
        writeStringPropertyXML(out, prop, xmlEscapeCR, "", val);

    }

    /**
     * Méthode utilisée pour écrire une propriété de type <code>String</code>.
     *
     * @param out le writer vers lequel écrire
     * @param prop l'attribut de la propriété
     * @param defaultVal la valeur par defaut pour laquelle il ne faut pas écrire la valeur
     * @param val la valeur de la propriété
     * @throws IOException
     */
    public static void writeStringPropertyXML(IndentWriter out, String prop, boolean xmlEscapeCR, String defaultVal, String val) throws IOException
    {
        if (val == null || val.equals(defaultVal))
        {
            return;
        }

        out.write(" ");
        out.write(prop.toLowerCase());
        out.write("=\"");
        out.write(XMLEscape.toXML(val, xmlEscapeCR));
        out.write("\"");

    }

    /**
     * Methode utilïsée pour lire une propriété de classe String.
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName nom de la propriété à lire
     * @param xmlEscapeCR option transmise à XMLEscape.fromXML
     * @return la propriété
     */
    public static String readStringPropertyXML(Map attMap, XMLAttributHelper helper, String propName, boolean xmlEscapeCR)
            throws SAXParseException
    {
        String prop = helper.getAttribut(attMap, propName.toLowerCase());
        prop = XMLEscape.fromXML(prop, xmlEscapeCR);
        return prop;
    }

    /**
     * Methode utilïsée pour lire une propriété de classe String.
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName nom de la propriété à lire
     * @param xmlEscapeCR option transmise à XMLEscape.fromXML
     * @param defaultVal la valeur par defaut
     * @return la nouvelle valeur
     */
    public static String readStringPropertyXML(Map attMap, XMLAttributHelper helper, String propName, boolean xmlEscapeCR,
            String defaultVal)
    {
        String propLowerCse = propName.toLowerCase();
        // Unlike the overload above, the map is read directly and the helper is not used. A
        // missing attribute gives defaultVal without any exception, and an empty one is unescaped
        // as an empty string.
        String prop = (String) attMap.get(propLowerCse);
        if (prop == null)
        {
            return defaultVal;
        }

        prop = XMLEscape.fromXML(prop, xmlEscapeCR);
        return prop;
    }

    /**
     * Methode utilïsée pour lire une propriété de classe Boolean.
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut...
     * @param propName le nom de la propriété
     * @return une nouvelle propriété
     */
    public static Boolean readBoolPropertyXML(Map attMap, XMLAttributHelper helper, String propName) throws SAXParseException
    {
        return helper.getBoolAttribut(attMap, propName.toLowerCase());

    }

    /**
     * Methode utilïsée pour lire une propriété de classe Boolean.
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut...
     * @param propName le nom de la propriété
     * @param defaultVal la valeur par defaut à utiliser si la propriété n'existe pas
     * @return une nouvelle propriété
     */
    public static Boolean readBoolPropertyXML(Map attMap, XMLAttributHelper helper, String propName, boolean defaultVal)
    {
        String propLowerCse = propName.toLowerCase();
        String str = (String) attMap.get(propLowerCse);
        if (str == null)
        {
            return defaultVal;
        }

        // Any text other than "true" (in any case) gives false. Bad values are not reported.
        return Boolean.parseBoolean(str);
    }

    /**
     * Methode utilïsée pour lire une propriété de classe Enum.
     *
     * @param attMap la liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName le nom de la propriété
     * @return une nouvelle propriété
     */
    public static Enum readEnumPropertyXML(Map attMap, XMLAttributHelper helper, String propName, Class classeEnum)
            throws SAXParseException
    {
        return helper.getEnumAttribut(attMap, propName.toLowerCase(), classeEnum);
    }

    /**
     * Methode utilïsée pour lire une propriété de classe Enum.<br/>
     *
     * @param attMap la liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName le nom de la propriété
     * @param defVal la valeur renvoyée si la propriété est absente ou vide
     * @return une nouvelle propriété
     */
    public static Enum readEnumPropertyXML(Map attMap, XMLAttributHelper helper, String propName, Class classeEnum, Enum defVal)
            throws SAXParseException
    {

        Object str = attMap.get(propName.toLowerCase());
        // An empty attribute counts as missing here, and only a value that is present goes to the
        // helper. An unknown name can still throw SAXParseException.
        if (str == null || "".equals(str))
        {
            return defVal;
        }

        return helper.getEnumAttribut(attMap, propName.toLowerCase(), classeEnum);
    }

    /**
     * Methode utilisée pour lire une propriété de classe Number.
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName le nom de la propriété
     * @return une nouvelle propriété
     */
    public static Long readLongPropertyXML(Map attMap, XMLAttributHelper helper, String propName)
            throws SAXParseException
    {
        return helper.getLongAttribut(attMap, propName.toLowerCase());
    }


    /**
     * Methode utilisée pour lire une propriété de classe Number.
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName le nom de la propriété
     * @param defVal avec cette valeur par defaut si la propriété n'y est pas en XML
     * @return une nouvelle propriété
     */
    public static Long readLongPropertyXML(Map attMap, XMLAttributHelper helper, String propName, long defVal)
    {
        Object str = attMap.get(propName.toLowerCase());
        if (str == null)
        {
            return defVal;
        }

        try
        {
            // A number that cannot be parsed, or that is out of the long range, falls back to
            // defVal without being reported.
            return new Long(str.toString());
        }
        catch (NumberFormatException e)
        {// issue
            return defVal;
        }
    }


    /**
     * Methode utilisée pour lire une propriété de classe Number.
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName le nom de la propriété
     * @return une nouvelle propriété
     */
    public static Double readFloatPropertyXML(Map attMap, XMLAttributHelper helper, String propName)
            throws SAXParseException
    {
        return helper.getFloatAttribut(attMap, propName.toLowerCase());
    }

    /**
     * Methode utilisée pour lire une propriété de classe Number.
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName le nom de la propriété
     * @param defVal avec cette valeur par defaut si la propriété n'y est pas en XML
     * @return une nouvelle propriété
     */
    public static Double readFloatPropertyXML(Map attMap, XMLAttributHelper helper, String propName, double defVal)
    {
        Object str = attMap.get(propName.toLowerCase());
        if (str == null)
        {
            return defVal;
        }

        try
        {
            return new Double(str.toString());
        }
        catch (NumberFormatException e)
        {// issue
            return defVal;
        }
    }

    /**
     * Methode utilisée pour lire une propriété de classe couleur
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName le nom de la propriété à lire
     * @return la nouvelle propriété
     */
    public static CvtColor readColorPropertyXML(Map attMap, XMLAttributHelper helper, String propName)
            throws SAXParseException
    {
        Long prop = helper.getLongAttribut(attMap, propName.toLowerCase());
        // The value is narrowed with intValue, so a long outside the int range wraps around. For
        // example, 4294967295 becomes -1.
        return new CvtColor(prop.intValue());
    }

    /**
     * Methode utilisée pour lire une propriété de classe couleur
     *
     * @param attMap liste d'attribut
     * @param helper le helper qui relit l'attribut
     * @param propName le nom de la propriété à lire
     * @param color la couleur par defaut en cas d'issue à la lecture du fichier XML
     * @return la nouvelle propriété
     */
    public static CvtColor readColorPropertyXML(Map attMap, XMLAttributHelper helper, String propName, CvtColor color)
    {
        Object str = attMap.get(propName.toLowerCase());
        if (str == null)
        {
            return color;
        }

        try
        {
            // Any NumberFormatException, including one from an empty attribute, returns the
            // default colour.
            return new CvtColor(new Long(str.toString()).intValue());
        }
        catch (NumberFormatException e)
        {// issue
            return color;
        }
    }

}
