package Cvt.Logical;

import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CloneableLogProperty;
import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLAttributHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Ensemble des valeurs associées par un Logical à des {@link Associable} : les valeurs
 * d'attributs d'une donnée ("Atts"), les débits par flux d'un bloc ... Il y a au plus une valeur
 * par Associable. Un ensemble peut lui-même être la valeur d'une {@link AssocValue} (tableau à deux
 * entrées).
 * <p>
 * Il s'écrit comme une propriété complexe qui contient ses valeurs :
 * {@code <logprop class="Cvt.Logical.AssocValues" name="Atts"> <logprop class="Cvt.Logical.AssocValue" name="assoc">...}.
 */
public class AssocValues implements CloneableLogProperty, CompilFormater, CvtCloneable {

    /** Nom des valeurs contenues dans l'écriture XML */
    public static final String XML_VALUE_NAME = "assoc";

    /**
     * Each Associable has at most one entry, matched by identity. add keeps this rule by replacing
     * entries.
     */
    private final List<AssocValue> _values = new ArrayList<>();

    public AssocValues() {
        super();
    }

    /**
     * @param values l'ensemble, peut être null
     * @param associable l'Associable cherché (null désigne la valeur sans Associable)
     * @param defaultValue la valeur rendue si l'ensemble n'a pas de valeur pour cet Associable
     * @return la valeur associée, ou la valeur par défaut
     */
    public static Object getAssocValue(AssocValues values, Associable associable, Object defaultValue) {
        if (values == null)
            return defaultValue;
        // A null Associable matches an entry whose designation is missing or is not an Associable.
        AssocValue value = values.get(associable);
        // A stored null value falls back to the default, just like a missing entry.
        if (value == null || value.getValue() == null)
            return defaultValue;
        return value.getValue();
    }

    /**
     * @param associable l'Associable cherché (null désigne la valeur sans Associable)
     * @return la valeur associée à l'Associable, ou null
     */
    public AssocValue get(Associable associable) {
        for (AssocValue value : _values) {
            // This is a linear scan by identity. Detached designations still match.
            if (value.getAssociable(true) == associable)
                return value;
        }
        return null;
    }

    /** @return les valeurs, dans l'ordre d'ajout (vue non modifiable) */
    public Collection<AssocValue> getAttValues() {
        return Collections.unmodifiableList(_values);
    }

    /**
     * Ajoute une valeur; elle remplace la valeur du même Associable s'il y en a une.
     */
    public void add(AssocValue value) {
        if (value == null)
            return;
        Associable associable = value.getAssociable(true);
        for (int i = 0; i < _values.size(); i++) {
            // The replacement takes the old entry's position, so the order of first addition is
            // kept.
            if (_values.get(i).getAssociable(true) == associable) {
                _values.set(i, value);
                return;
            }
        }
        _values.add(value);
    }

    /** Retire une valeur */
    public boolean remove(AssocValue value) {
        // List.remove removes the first entry equal to value under AssocValue.equals, which need
        // not be the same instance.
        return _values.remove(value);
    }

    public int size() {
        return _values.size();
    }

    public boolean isEmpty() {
        return _values.isEmpty();
    }

    /** @return true si l'une des valeurs utilise un Logical détaché */
    public boolean withDetach() {
        for (AssocValue value : _values) {
            if (value.withDetach())
                return true;
        }
        return false;
    }

    /** Présente les FormatLogicals de chaque valeur; s'arrête si le compilateur le demande */
    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        // A one-element array is used because the lambda cannot assign a local variable.
        final boolean[] stop = { false };
        // AssocValue.compilFormat does not say whether it stopped, so this wrapper records a false
        // answer to end the outer loop.
        FormatLogsCompiler guard = fl -> {
            boolean goOn = lfc.action(fl);
            if (!goOn)
                stop[0] = true;
            return goOn;
        };
        // The loop runs over a copy, so an action that adds or removes values does not break the
        // iteration.
        for (AssocValue value : new ArrayList<>(_values)) {
            value.compilFormat(guard);
            if (stop[0])
                return;
        }
    }

    /**
     * Vérifie chaque valeur auprès de son Associable
     * @param mess les messages
     * @param opts options de vérification
     * @param parent le Logical qui porte l'ensemble
     * @return true si toutes les valeurs sont correctes
     */
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts, Logical parent) {
        boolean correct = true;
        // Checking goes on after a failure, so every incorrect value adds its message.
        for (AssocValue value : _values) {
            if (!value.isCorrect(mess, opts, parent))
                correct = false;
        }
        return correct;
    }

    /** Copie profonde : les valeurs sont clonées */
    @Override
    public AssocValues clone() {
        AssocValues clone = new AssocValues();
        // Each value is cloned, so changes to the clone's entries do not reach this set.
        for (AssocValue value : _values)
            clone._values.add(value.clone());
        return clone;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof AssocValues))
            return false;
        // Equality depends on order: the same values added in a different order are not equal.
        return _values.equals(((AssocValues) obj)._values);
    }

    @Override
    public int hashCode() {
        // The hash uses only the size. This is consistent with equals, since equal lists have the
        // same size, but sets of the same size all collide.
        return _values.size();
    }

    // ----------------------------------------------------------------------------------
    // XML
    // ----------------------------------------------------------------------------------

    /**
     * Écrit l'ensemble comme propriété d'un Logical; un ensemble vide n'est pas écrit.
     * @param propName le nom de la propriété qui contient l'ensemble ("Atts")
     */
    public void writeExternalXML(IndentWriter out, String propName) throws IOException {
        // An empty set writes nothing, not even an empty element.
        if (isEmpty())
            return;
        writeLogPropertyXML(out, propName);
        out.write("\n");
    }

    @Override
    public void writeLogPropertyXML(IndentWriter out, String propName) throws IOException {
        out.append("<logprop class=\"");
        out.append(getClass().getCanonicalName());
        out.append("\" name=\"");
        out.append(propName);
        out.append("\">\n");
        out.addIndent(1);
        for (AssocValue value : _values) {
            value.writeLogPropertyXML(out, XML_VALUE_NAME);
            out.append("\n");
        }
        out.addIndent(-1);
        out.append("</logprop>");
    }

    /** Les valeurs sont lues dans les éléments contenus */
    @Override
    public CloneableLogProperty readLogPropertyXML(Map atts, XMLAttributHelper helper) throws SAXParseException {
        // Old values are cleared before the nested elements are read, so a reused instance keeps
        // none of them.
        _values.clear();
        return this;
    }

    @Override
    public boolean isComplexProperty() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (AssocValue value : _values) {
            if (sb.length() > 0)
                sb.append("; ");
            Associable associable = value.getAssociable(true);
            // The "name=" prefix appears only when the Associable is a Logical. For example, two
            // entries give "A=1.0; B=2.0", and an entry without one gives just "1.0".
            if (associable instanceof Logical)
                sb.append(((Logical) associable).getProperty(Logical.PROP_NAME)).append("=");
            sb.append(value);
        }
        return sb.toString();
    }
}
