package Cvt.Logical;

import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperties;
import Util.Bean.CloneableLogProperty;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLAttributHelper;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Valeur associée par un Logical à un {@link Associable} (un attribut, une zone géographique, un
 * flux ...). Elle porte deux propriétés :
 * <ul>
 * <li>"attribut" : un FormatLogicals qui désigne l'Associable;</li>
 * <li>"value" : la valeur associée (un FormatLogicals, un nombre, une {@link AssocValues} ...).</li>
 * </ul>
 * Elle s'écrit comme une propriété complexe :
 * {@code <logprop class="Cvt.Logical.AssocValue" name=".."><logprop name="attribut" ...>...</logprop>}.
 */
public class AssocValue extends CvtProperties implements CloneableLogProperty, CompilFormater {

    /** L'Associable désigné */
    public static final String PROP_ATTRIBUT = "attribut";
    /** La valeur associée */
    public static final String PROP_VALUE = "value";

    public AssocValue() {
        super();
    }

    @Override
    public AssocValue clone() {
        AssocValue clone = new AssocValue();
        clone.copy(this);
        return clone;
    }

    /** @return le FormatLogicals qui désigne l'Associable, ou null */
    public FormatLogicals getAttributFL() {
        Object fl = getProperty(PROP_ATTRIBUT);
        // A property of any other type counts as no designation.
        return fl instanceof FormatLogicals ? (FormatLogicals) fl : null;
    }

    /** @return l'Associable désigné, même s'il est détaché, ou null */
    public Associable getAssociable() {
        return getAssociable(true);
    }

    /**
     * @param withDetached false pour ne rendre l'Associable que s'il est attaché
     * @return l'Associable désigné, ou null
     */
    public Associable getAssociable(boolean withDetached) {
        FormatLogicals fl = getAttributFL();
        if (fl == null)
            return null;
        // A detached designation yields null here, even though its Logical could still be found.
        if (!withDetached && fl.withDetach())
            return null;
        // Only the first Logical of the designation is used. If it is not an Associable, the
        // result is null.
        Logical log = fl.getFirstLogical();
        return log instanceof Associable ? (Associable) log : null;
    }

    /** @return la valeur associée */
    public Object getValue() {
        return getProperty(PROP_VALUE);
    }

    /** @return true si l'Associable ou un Logical de la valeur est détaché */
    public boolean withDetach() {
        FormatLogicals fl = getAttributFL();
        // The designation is checked first. Values other than FormatLogicals or AssocValues, such
        // as numbers, never count as detached.
        if (fl != null && fl.withDetach())
            return true;
        Object value = getValue();
        if (value instanceof FormatLogicals)
            return ((FormatLogicals) value).withDetach();
        if (value instanceof AssocValues)
            return ((AssocValues) value).withDetach();
        return false;
    }

    /** Rattache les Logicals utilisés (Associable et valeur) */
    public void attachs() {
        // The action always returns true, so every FormatLogicals of the designation and of the
        // value is reached.
        compilFormat(value -> {
            value.attachs();
            return true;
        });
    }

    /** Détache les Logicals utilisés (Associable et valeur) */
    public void detachs() {
        compilFormat(value -> {
            value.detachs();
            return true;
        });
    }

    /** Présente la désignation de l'Associable puis les FormatLogicals de la valeur */
    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        FormatLogicals fl = getAttributFL();
        // When the compiler answers false on the designation, the value is not visited. The answer
        // for the value is not needed, because nothing follows it.
        if (fl != null && !lfc.action(fl))
            return;
        Object value = getValue();
        if (value instanceof FormatLogicals)
            lfc.action((FormatLogicals) value);
        else if (value instanceof CompilFormater)
            ((CompilFormater) value).compilFormat(lfc);
    }

    /**
     * Vérifie la valeur auprès de son Associable
     * @param mess les messages d'erreur
     * @param opts options de vérification
     * @param parent le Logical qui porte la valeur
     */
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts, Logical parent) {
        Associable associable = getAssociable(true);
        // Without an Associable there is nothing to check against, so the value is accepted.
        if (associable == null)
            return true;
        Object value = getValue();
        // A non-null value that is not a CloneableLogProperty is accepted unchecked. A null value
        // is still passed to the Associable.
        if (value != null && !(value instanceof CloneableLogProperty))
            return true;
        return associable.isCorrectValue(mess, opts, parent, (CloneableLogProperty) value);
    }

    // ----------------------------------------------------------------------------------
    // CloneableLogProperty
    // ----------------------------------------------------------------------------------

    @Override
    public boolean isComplexProperty() {
        return true;
    }

    /** La désignation et la valeur sont lues dans les éléments contenus */
    @Override
    public CloneableLogProperty readLogPropertyXML(Map atts, XMLAttributHelper helper) throws SAXParseException {
        // The instance is returned as it is. The designation and the value come from the nested
        // logprop elements.
        return this;
    }

    @Override
    public void writeLogPropertyXML(IndentWriter out, String propName) throws IOException {
        out.append("<logprop class=\"");
        out.append(getClass().getCanonicalName());
        out.append("\" name=\"");
        out.append(propName);
        out.append("\">\n");
        out.addIndent(1);
        FormatLogicals fl = getAttributFL();
        // A missing designation is not written, and writeValueXML writes nothing for a null value.
        if (fl != null)
            fl.writeLogPropertyXML(out, PROP_ATTRIBUT);
        writeValueXML(out, PROP_VALUE, getValue());
        out.addIndent(-1);
        out.append("</logprop>");
    }

    /** Écrit une valeur quelconque sous forme de logprop */
    static void writeValueXML(IndentWriter out, String propName, Object value) throws IOException {
        // A null value writes nothing at all, not even the trailing newline.
        if (value == null)
            return;
        // CloneableLogProperty is tested before Enum, so an enum that implements it is written in
        // its own form.
        if (value instanceof CloneableLogProperty)
            ((CloneableLogProperty) value).writeLogPropertyXML(out, propName);
        else if (value instanceof Enum)
            CloneableLogProperties.writeEnumProperty(out, (Enum) value, propName);
        else
            CloneableLogProperties.writeStringProperty(out, value.toString(), propName);
        out.append("\n");
    }

    @Override
    public String toString() {
        Object value = getValue();
        // This is empty when there is no value. AssocValues.toString appends it after the
        // Associable's name.
        return value == null ? "" : value.toString();
    }
}
