package Petro.Doc.LogProp;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Petro.Util.ConditionUser.LineConditionProcess;
import Petro.Util.ConditionUser.LineModelData;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.HTMLExportable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

/**
 * Value of a logical made of an expression ("expression") whose terms are given by a list of
 * arguments ("args"): in the expression, "#1", "#2"... stand for the first, the second...
 * argument. For instance the expression "#1 &amp; #2" with the arguments "B1::state == 0" and
 * "B2::Ak &gt; 10".
 * <p>
 * The value is written in the content of its logical as an element named by
 * {@link #getXMLKey()}, with the name of the property as attribute "name".
 */
public abstract class LogPropWithFormatLogicalsExpression
        implements CvtCloneable, CompilFormater, HTMLExportable, LogPropParent, CvtProperties.WithParentRef {

    public static final String PROP_EXPRESSION = "expression";
    public static final String PROP_ARGS = "args";

    /** Reference to an argument in the expression: #1, #2... */
    protected static final Pattern ARG_PATTERN = Pattern.compile("#([0-9]+)");

    /** The expression. */
    protected FormatLogicals _expression = new FormatLogicals("");

    /** The arguments of the expression. */
    protected List<FormatLogicals> _args = new ArrayList<>();

    @Override
    public abstract LogPropWithFormatLogicalsExpression clone();

    /** Copies the expression and the arguments of src (new instances). */
    protected void copy(final LogPropWithFormatLogicalsExpression src) {
        // A null expression becomes an empty one. Null arguments keep their position, so each #i
        // still points to the same argument.
        _expression = src._expression == null ? new FormatLogicals("") : src._expression.clone();
        _args = new ArrayList<>();
        for (FormatLogicals fl : src._args)
            _args.add(fl == null ? null : fl.clone());
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this)
            return true;
        // Values are equal only when they have the same class and the same formatted texts of the
        // expression and of each argument, in order. The FormatLogicals instances themselves are
        // not compared.
        if (obj == null || obj.getClass() != getClass())
            return false;
        LogPropWithFormatLogicalsExpression o = (LogPropWithFormatLogicalsExpression) obj;
        if (!Objects.equals(getText(_expression), getText(o._expression)))
            return false;
        if (_args.size() != o._args.size())
            return false;
        for (int i = 0; i < _args.size(); i++)
            if (!Objects.equals(getText(_args.get(i)), getText(o._args.get(i))))
                return false;
        return true;
    }

    private static String getText(FormatLogicals fl) {
        return fl == null ? null : fl.getFormatedText();
    }

    @Override
    public int hashCode() {
        // The hash is built from the same texts as equals, so equal values hash alike. It changes
        // whenever the expression or an argument is edited.
        int h = Objects.hashCode(getText(_expression));
        for (FormatLogicals fl : _args)
            h = 31 * h + Objects.hashCode(getText(fl));
        return h;
    }

    // Properties

    @Override
    public Object getProperty(final String propName) {
        if (PROP_EXPRESSION.equals(propName))
            return _expression;
        if (PROP_ARGS.equals(propName))
            return _args;
        return null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object setProperty(final String propName, final Object value) {
        if (PROP_EXPRESSION.equals(propName)) {
            Object old = _expression;
            // A null value gives an empty expression. Any value other than a FormatLogicals throws
            // ClassCastException.
            _expression = value == null ? new FormatLogicals("") : (FormatLogicals) value;
            return old;
        }
        if (PROP_ARGS.equals(propName)) {
            Object old = _args;
            // The given list is copied, but not its elements: later changes to the caller's list
            // have no effect, while its FormatLogicals are shared. The previous list is returned.
            _args = value == null ? new ArrayList<>() : new ArrayList<>((List<FormatLogicals>) value);
            return old;
        }
        return null;
    }

    /** The expression. */
    public FormatLogicals getExpression() {
        return _expression;
    }

    /** The arguments. */
    public List<FormatLogicals> getArgs() {
        // This is the internal list itself, so changes made through it change this value.
        return _args;
    }

    /** The expression and every argument. */
    public List<FormatLogicals> getAllFls() {
        List<FormatLogicals> fls = new ArrayList<>();
        if (_expression != null)
            fls.add(_expression);
        for (FormatLogicals fl : _args)
            if (fl != null)
                fls.add(fl);
        return fls;
    }

    /** Every logical used by the expression or the arguments, each one once, in order of use. */
    public Set<Logical> getLogicals() {
        Set<Logical> logs = new LinkedHashSet<>();
        for (FormatLogicals fl : getAllFls()) {
            List<Logical> used = fl.getLogicals();
            if (used != null)
                for (Logical log : used)
                    if (log != null)
                        logs.add(log);
        }
        return logs;
    }

    /** True when there is no argument and the expression is empty. */
    public boolean isEmpty() {
        // Any argument, even an empty one, makes the value non-empty.
        if (!_args.isEmpty())
            return false;
        String txt = _expression == null ? null : _expression.getText();
        return txt == null || txt.trim().isEmpty();
    }

    // Texts

    /** The expression where each #i is replaced by the text of the argument i. */
    public String getFormatedText() {
        // With the expression "#1 & #2" and the arguments "A" and "B", this gives "A & B".
        return replaceArgs(_expression == null ? "" : _expression.getFormatedText(), fl -> fl.getFormatedText());
    }

    /**
     * The text given to the Petri12 model: the expression with its arguments, each argument in
     * parentheses.
     */
    public String getExportText() {
        if (this instanceof OConditionSet)
            return ((OConditionSet) this).getFormatedText(fl -> "(" + getExportText(fl) + ")");
        // The parentheses keep the precedence of each argument: "#1 & #2" with the arguments "a |
        // b" and "c" gives "(a | b) & (c)".
        return replaceArgs(_expression == null ? "" : _expression.getFormatedText(), fl -> "(" + getExportText(fl) + ")");
    }

    /**
     * Text of an argument in the Petri12 model: a condition on the process gives the variable of
     * the network it reads ('Pump1§Ak' &gt; 5 gives Pump1_Ak &gt; 5), a model data the variable
     * it maps; other arguments are written as they are.
     */
    protected String getExportText(FormatLogicals fl) {
        Logical parent = fl.getParent();
        // Without a parent or a document, the manager is null and the line is computed without it.
        DataManager mng = (parent == null || parent.getDoc() == null) ? null : parent.getDoc().getLogicalManager();
        if (this instanceof OConditionSet && !((OConditionSet) this).isConditionUtility()) {
            LineConditionProcess line = LineConditionProcess.computeLine(mng, fl, fl.getText());
            // A condition that resolves to neither a logical nor a variable falls back to its
            // formatted text.
            if (line._log != null || line._var != null)
                return line.getExportCondition();
        } else if (this instanceof OModelDataSet) {
            LineModelData line = LineModelData.computeLine(mng, fl);
            if (line != null) {
                // A variable of a model data takes precedence over the data itself. A data that is
                // not a Logical uses its own export text.
                if (line.getModelVar() != null && line.getModelData() instanceof Logical)
                    return line.getModelVar().getExportName((Logical) line.getModelData());
                if (line.getModelData() instanceof Logical)
                    return ((Logical) line.getModelData()).getExport();
                if (line.getModelData() != null)
                    return line.getModelData().getExport();
            }
        }
        return fl.getFormatedText();
    }

    /** Replaces each #i by the text of the argument i (1 based). */
    protected String replaceArgs(String expression, java.util.function.Function<FormatLogicals, String> text) {
        Matcher m = ARG_PATTERN.matcher(expression);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // The group takes all the digits, so "#12" is argument 12, never argument 1 followed
            // by "2". References are 1 based. "#0", a number beyond the arguments, or a null
            // argument leaves the reference as it is: with two arguments, "#3" stays "#3". A
            // number too long for an int makes parseInt throw NumberFormatException.
            int idx = Integer.parseInt(m.group(1)) - 1;
            String replacement = (idx >= 0 && idx < _args.size() && _args.get(idx) != null) ? text.apply(_args.get(idx)) : m.group();
            // quoteReplacement keeps "$" and "\" in an argument text literal. Otherwise
            // appendReplacement would read them as group references or escapes.
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    @Override
    public String toString() {
        return getFormatedText();
    }

    // Compilation and checks

    @Override
    public void compilFormat(final FormatLogsCompiler lfc) {
        if (_expression != null)
            lfc.action(_expression);
        for (FormatLogicals fl : _args)
            if (fl != null)
                lfc.action(fl);
    }

    /** Checks the value, the messages are given for the logical log. */
    public abstract boolean isCorrect(Logical log, GRIFMessages mess, OptionsToolsInterface opts, String propertyDesc);

    @Override
    public Consumer<LogPropParent> getParentRefUpdater() {
        return parent -> {
            // Parents that are not a Logical are ignored.
            if (parent instanceof Logical) {
                for (FormatLogicals fl : getAllFls())
                    fl.setParent((Logical) parent);
            }
        };
    }

    // XML

    /** Tag of the element. */
    protected abstract String getXMLKey();

    /** Writes the value as an element of the content of its logical. */
    public void writeExternalXML(final IndentWriter out, final String propName) throws IOException {
        out.write("<");
        out.write(getXMLKey());
        writeAttributtXML(out, propName);
        out.write(">\n");
        out.addIndent(1);
        writeContentXML(out);
        out.addIndent(-1);
        out.write("</");
        out.write(getXMLKey());
        out.write(">\n");
    }

    /** Writes the attributes of the element: the name of the property. */
    protected void writeAttributtXML(final IndentWriter out, final String propName) throws IOException {
        out.write(" name=\"");
        out.write(propName);
        out.write("\"");
    }

    /** Writes the expression and the arguments. */
    protected void writeContentXML(final IndentWriter out) throws IOException {
        LogXMLUtils.writeFLProperty(out, PROP_EXPRESSION, "", _expression);
        LogXMLUtils.writeFLProperties(out, PROP_ARGS, "", _args);
    }

    /** Reads the attributes of the element. */
    public void readAttributsXML(final Map attMap, final XMLHelperReader helper) throws SAXParseException {
    }
}
