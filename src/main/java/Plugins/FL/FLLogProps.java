package Plugins.FL;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Util.Xml.LogXMLUtils;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Values of a plug-in that defines a property of a logical from other logicals (a formula over
 * them, a list...): the logicals chosen, held as format-logicals (property {@link #PROP_LOGICALS},
 * written in the content of the element of the plug-in). The subclasses give the plug-in and the
 * way the defined properties are computed ({@link #updateValues}).
 */
public abstract class FLLogProps extends PluginLogPropsValue {

    /** Property of the logicals chosen */
    public static final String PROP_LOGICALS = "logicals";

    /**
     * @param pluginID the identifier of the plug-in
     * @param version the version of the plug-in
     * @param fl the logicals chosen (may be null)
     */
    protected FLLogProps(String pluginID, String version, FormatLogicals fl) {
        setProperty(PROP_PLUGIN_ID, pluginID);
        setProperty(PROP_PLUGIN_VERSION, version);
        // The property is never null after construction: null is replaced by an empty
        // format-logicals.
        setProperty(PROP_LOGICALS, fl == null ? new FormatLogicals() : fl);
    }

    /**
     * @return the logicals chosen, as format-logicals
     */
    public FormatLogicals getFormatLogicals() {
        Object fl = getProperty(PROP_LOGICALS);
        // A value of another type set through the generic setProperty reads as null.
        return fl instanceof FormatLogicals ? (FormatLogicals) fl : null;
    }

    /**
     * @param fl the logicals chosen
     */
    public void setFormatLogicals(FormatLogicals fl) {
        setProperty(PROP_LOGICALS, fl == null ? new FormatLogicals() : fl);
    }

    /**
     * @return the logicals chosen (a new list, empty when there is none)
     */
    public List<Logical> getLogicals() {
        FormatLogicals fl = getFormatLogicals();
        // The list is new, so callers may change it without changing the logicals chosen.
        List<Logical> res = new ArrayList<Logical>();
        if (fl != null && fl.getLogicals() != null) {
            res.addAll(fl.getLogicals());
        }
        return res;
    }

    /**
     * Abstract so that each subclass returns a copy of its own type.
     */
    @Override
    public abstract FLLogProps clone();

    /**
     * The logicals chosen are written as a format-logicals resource.
     */
    @Override
    protected void writeContentsXML(IndentWriter out) throws IOException {
        FormatLogicals fl = getFormatLogicals();
        // Nothing is written when the property does not hold a format-logicals.
        if (fl != null) {
            LogXMLUtils.writeFLProperty(out, PROP_LOGICALS, fl);
            out.write("\n");
        }
    }

    @Override
    public String getUserUnderstandableName() {
        FormatLogicals fl = getFormatLogicals();
        // Empty text when there is no format-logicals.
        return fl == null ? "" : fl.getFormatedText();
    }
}
