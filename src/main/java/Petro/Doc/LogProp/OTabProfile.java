package Petro.Doc.LogProp;

import Cvt.Document;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Util.Xml.LogXMLUtils;

import Petri12.Doc.QLogTabProfils;

import Petro.Util.Compiler.OCompilHelper;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Production profiles of a component: the table of flow profiles used ("Profiles", a
 * FormatLogicals on one QLogTabProfils, data type 107) and the coefficient applied to it
 * ("Profiles_Coeff", an expression). An empty "Profiles" means the component has no profile.
 */
public class OTabProfile extends CvtProperties implements CompilFormater, CvtProperties.WithParentRef {

    /**
     * The empty text is what isEmpty() reads as "no profile", so a new component starts without
     * one.
     */
    public static final String PROP_PROFILES = "Profiles";
    public static final String PROP_COEFF = "Profiles_Coeff";

    public static final String ID_XML = "tabprofile";

    public OTabProfile() {
        super();
        setProperty(PROP_PROFILES, new FormatLogicals(""));
        // 1.0 leaves the profiles unscaled; toString() omits a coefficient of "1.0" or "1".
        setProperty(PROP_COEFF, new FormatLogicals("1.0"));
    }

    public OTabProfile(FormatLogicals profiles, FormatLogicals coeff) {
        super();
        // Null arguments fall back to the same defaults as the no-argument constructor, so both
        // properties always exist after construction.
        setProperty(PROP_PROFILES, profiles == null ? new FormatLogicals("") : profiles);
        setProperty(PROP_COEFF, coeff == null ? new FormatLogicals("1.0") : coeff);
    }

    @Override
    public OTabProfile clone() {
        // Built through the default constructor, then copy() overwrites both default properties
        // with this instance's values.
        OTabProfile clone = new OTabProfile();
        clone.copy(this);
        return clone;
    }

    /** The table of profiles, null if none. */
    public QLogTabProfils getTabProfils() {
        FormatLogicals fl = getFLProperty(PROP_PROFILES);
        if (fl == null)
            return null;
        // Only the first logical of the expression counts; a logical of any other type gives null,
        // the same as no table.
        Logical log = fl.getFirstLogical();
        return (log instanceof QLogTabProfils) ? (QLogTabProfils) log : null;
    }

    /** The coefficient applied to the profiles. */
    public FormatLogicals getCoeff() {
        return getFLProperty(PROP_COEFF);
    }

    /** True when no table of profiles is chosen. */
    public boolean isEmpty() {
        FormatLogicals fl = getFLProperty(PROP_PROFILES);
        // Text made only of blanks also counts as empty.
        return fl == null || fl.getText() == null || fl.getText().trim().isEmpty();
    }

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        lfc.action(getFLProperty(PROP_PROFILES));
        lfc.action(getFLProperty(PROP_COEFF));
    }

    /**
     * Compiles the expressions of the profiles for the component: the table of profiles as a
     * profile name, the coefficient as an expression.
     * @return the compiled expressions
     */
    public static List<FormatLogicals> compile(Document doc, Logical log, OTabProfile profiles, OCompilHelper compil) {
        // With null profiles the result is an empty list, not null.
        List<FormatLogicals> fls = new ArrayList<>();
        if (profiles == null)
            return fls;
        compil.init(doc.getLogicalManager(), log);
        compil.setTarget(1);
        // The parsing type is set before each action(), because the table is parsed as a profile
        // name and the coefficient as an expression.
        FormatLogicals tab = profiles.getFLProperty(PROP_PROFILES);
        if (tab != null) {
            compil.setParsingType(OCompilHelper.TABPROFILPARSING);
            // Empty text is not compiled but is still added, so the list keeps the table first and
            // the coefficient second.
            if (tab.getText() != null && tab.getText().length() > 0)
                compil.action(tab);
            fls.add(tab);
        }
        FormatLogicals coeff = profiles.getFLProperty(PROP_COEFF);
        if (coeff != null) {
            compil.setParsingType(OCompilHelper.EXPRPARSING);
            if (coeff.getText() != null && coeff.getText().length() > 0)
                compil.action(coeff);
            fls.add(coeff);
        }
        return fls;
    }

    /**
     * The table, when chosen, must exist; the coefficient must be a correct expression.
     */
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts, Logical log, String propertyDesc) {
        // The &= does not short-circuit, so both checks run and every message is reported.
        boolean result = true;
        FormatLogicals tab = getFLProperty(PROP_PROFILES);
        if (tab != null)
            result &= tab.isCorrect(log, mess, opts, propertyDesc, true);
        // The coefficient is only checked when a table is chosen; an unused coefficient raises no
        // error.
        if (!isEmpty()) {
            FormatLogicals coeff = getFLProperty(PROP_COEFF);
            if (coeff != null)
                result &= coeff.isCorrect(log, mess, opts, propertyDesc, false);
        }
        return result;
    }

    @Override
    public Consumer<LogPropParent> getParentRefUpdater() {
        // Parents that are not logicals are ignored, and both expressions keep their previous
        // parent.
        return parent -> {
            if (parent instanceof Logical) {
                FormatLogicals tab = getFLProperty(PROP_PROFILES);
                if (tab != null)
                    tab.setParent((Logical) parent);
                FormatLogicals coeff = getFLProperty(PROP_COEFF);
                if (coeff != null)
                    coeff.setParent((Logical) parent);
            }
        };
    }

    /** Writes the profiles in the content of their component. */
    public void writeExternalXML(IndentWriter out, String propName) throws IOException {
        out.write("<" + ID_XML + " name=\"" + propName + "\">\n");
        out.addIndent(1);
        // These defaults, "" and "1.0", are the same as the constructor defaults.
        LogXMLUtils.writeFLProperty(out, PROP_PROFILES, "", getFLProperty(PROP_PROFILES));
        LogXMLUtils.writeFLProperty(out, PROP_COEFF, "1.0", getFLProperty(PROP_COEFF));
        out.addIndent(-1);
        out.write("</" + ID_XML + ">\n");
    }

    @Override
    public String toString() {
        QLogTabProfils tab = getTabProfils();
        if (tab == null)
            return "";
        String coeff = getCoeff() == null ? "1.0" : getCoeff().getFormatedText();
        // For example, a table exported as "P1" with coefficient "2.5" gives "P1 x 2.5", and with
        // "1" gives just "P1".
        if (coeff == null || coeff.isEmpty() || "1.0".equals(coeff) || "1".equals(coeff))
            return tab.getExport();
        return tab.getExport() + " x " + coeff;
    }
}
