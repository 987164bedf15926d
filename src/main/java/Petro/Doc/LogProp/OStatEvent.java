/*
 * Holds one event of a statistics bloc as a name plus three expressions (minimum delay, maximum
 * delay, weight) and exposes them as named properties. compilFormat hands the three expressions to
 * the compiler, isCorrect checks them, and getParentRefUpdater binds them to the logical that owns
 * the event. writeExternalXML writes the event as an element inside its bloc's content.
 */
package Petro.Doc.LogProp;

import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Event of a statistics bloc: a shutdown of the equipments, named "name", whose duration is drawn
 * between "delayMin" and "delayMax", with the weight "weight" among the events of the bloc.
 */
public class OStatEvent implements CvtCloneable, CompilFormater, LogPropParent, CvtProperties.WithParentRef {

    /**
     * Tag of the element written by writeExternalXML.
     */
    public static final String ID_XML = "statevent";

    private String _name = "";
    /**
     * Each expression starts as "1.0", so a new event has a unit delay and a unit weight.
     */
    private FormatLogicals _delayMin = new FormatLogicals("1.0");
    private FormatLogicals _delayMax = new FormatLogicals("1.0");
    private FormatLogicals _weight = new FormatLogicals("1.0");

    public OStatEvent() {
    }

    /**
     * The weight is not given here and stays at its default "1.0".
     */
    public OStatEvent(String name, String delayMin, String delayMax) {
        _name = name;
        _delayMin = new FormatLogicals(delayMin);
        _delayMax = new FormatLogicals(delayMax);
    }

    /**
     * Each expression is cloned, so editing the clone's delays or weight leaves this event
     * unchanged; the name is a String and is shared as is.
     */
    @Override
    public OStatEvent clone() {
        OStatEvent clone = new OStatEvent();
        clone._name = _name;
        clone._delayMin = _delayMin.clone();
        clone._delayMax = _delayMax.clone();
        clone._weight = _weight.clone();
        return clone;
    }

    public String getName() {
        return _name;
    }

    public FormatLogicals getDelayMin() {
        return _delayMin;
    }

    public FormatLogicals getDelayMax() {
        return _delayMax;
    }

    public FormatLogicals getWeight() {
        return _weight;
    }

    @Override
    public Object getProperty(String key) {
        switch (key) {
        case "name":
            return _name;
        case "delayMin":
            return _delayMin;
        case "delayMax":
            return _delayMax;
        case "weight":
            return _weight;
        default:
            return null;
        }
    }

    @Override
    public Object setProperty(String key, Object value) {
        // The old value is read before the switch, so the caller gets back the replaced value; an
        // unknown key changes nothing and returns null.
        Object old = getProperty(key);
        switch (key) {
        case "name":
            // A null name is stored as "" so that getName and toString never return null.
            _name = value == null ? "" : value.toString();
            break;
        case "delayMin":
            // The value must be a FormatLogicals, otherwise the cast throws ClassCastException.
            _delayMin = (FormatLogicals) value;
            break;
        case "delayMax":
            _delayMax = (FormatLogicals) value;
            break;
        case "weight":
            _weight = (FormatLogicals) value;
            break;
        default:
            return null;
        }
        return old;
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        // The expressions go to the compiler in the same order they are checked and written:
        // delayMin, delayMax, weight.
        lfc.action(_delayMin);
        lfc.action(_delayMax);
        lfc.action(_weight);
    }

    /** The delays and the weight must be correct expressions. */
    public boolean isCorrect(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String propertyDesc) {
        boolean result = true;
        // The event name is appended to the description, so propertyDesc "Events" with the name
        // "Stop" gives "Events Stop".
        String desc = propertyDesc + " " + _name;
        // The &= operator runs every check even after one fails, so messages are reported for all
        // three expressions.
        result &= _delayMin.isCorrect(log, mess, opts, desc, false);
        result &= _delayMax.isCorrect(log, mess, opts, desc, false);
        result &= _weight.isCorrect(log, mess, opts, desc, false);
        return result;
    }

    @Override
    public Consumer<LogPropParent> getParentRefUpdater() {
        return parent -> {
            // The expressions are rebound only when the parent is a Logical; any other parent
            // leaves them unchanged.
            if (parent instanceof Logical) {
                _delayMin.setParent((Logical) parent);
                _delayMax.setParent((Logical) parent);
                _weight.setParent((Logical) parent);
            }
        };
    }

    /** Writes the event in the content of its bloc. */
    public void writeExternalXML(IndentWriter out, String propName) throws IOException {
        // The name attribute holds the property name; the event's own name is written separately
        // as the "event" attribute.
        out.write("<" + ID_XML + " name=\"" + propName + "\"");
        Util.Xml.XMLUtils.writeStringPropertyXML(out, "event", false, _name);
        out.write(">\n");
        out.addIndent(1);
        LogXMLUtils.writeFLProperty(out, "delayMin", "", _delayMin);
        LogXMLUtils.writeFLProperty(out, "delayMax", "", _delayMax);
        LogXMLUtils.writeFLProperty(out, "weight", "", _weight);
        out.addIndent(-1);
        out.write("</" + ID_XML + ">\n");
    }

    @Override
    public String toString() {
        return _name;
    }
}
