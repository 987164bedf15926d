package SIL.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Doc.CCFGroupTypes;
import Bool.Doc.DagVariable;
import Bool.Doc.LogCCF;
import Bool.WithBooleanReference;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import SIL.Res.ResSIL;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Variable of a SIF that holds other variables: the SIF (its parts), a part (its chanels), a
 * chanel (its components or groups of actuators) and a group of actuators (its actuators).
 * <p>
 * The sons are the logicals of the "sons" list, in their order. A variable that refers to an
 * existing one of the same kind ("Boolref") takes the sons of the referenced one: the methods
 * {@link #getSons()}, {@link #getTrueSonAt(int)}... give the sons in effect, {@link #getSons(boolean)}
 * with false the variable's own list. The common cause failures generated for the sons are held
 * in the "ccfs" list, one per kind given by {@link #getCCFGroupTypes()}.
 */
public abstract class SLogWithSons extends LogSILBDDVariable implements WithSpuriousTrip {

    /** Property holding the CCF generated for the sons. */
    public static final String PROP_CCFS = "ccfs";

    /** Property: all the sons take part in one single function (their spurious trips add up). */
    public static final String PROP_UNIQUE_FUNCTION = "uniqueFonction";

    public SLogWithSons() {
        super();
        // Every variable starts with empty lists of sons and CCF, and is not in a single function.
        setProperty(PROP_SONS, new FormatLogicals(""));
        setProperty(PROP_CCFS, new FormatLogicals(""));
        setProperty(PROP_UNIQUE_FUNCTION, new CvtBool(false));
    }

    @Override
    public void copy(Logical src) {
        super.copy(src);
        // The parent is copied too, so the copy sits under the same parent as the source. A source
        // of another kind leaves the parent unchanged.
        if (src instanceof LogSILBDDVariable) {
            _parent = ((LogSILBDDVariable) src).getParent();
        }
    }

    // ==========================================================================
    // Sons
    // ==========================================================================

    /**
     * @return the variable of the same kind that this one refers to ("Boolref"), null when none
     */
    @Override
    public LogSILBDDVariable getReference() {
        // Only a variable that can hold a reference has one. The reference must be another object
        // of exactly the same class; a subclass or the variable itself gives null.
        if (this instanceof WithBooleanReference) {
            BooleanReference ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) this);
            if ((ref != null) && (ref != this) && ref.getClass() == getClass()) {
                return (LogSILBDDVariable) ref;
            }
        }
        return null;
    }

    /**
     * @return the sons in effect (those of the referenced variable when there is one)
     */
    public List<? extends LogSILBDDVariable> getSons() {
        return getSons(true);
    }

    /**
     * @param withRef true for the sons in effect, false for the sons held by the variable itself
     * @return the sons, in their order (a new list)
     */
    public List<? extends LogSILBDDVariable> getSons(boolean withRef) {
        if (withRef) {
            LogSILBDDVariable ref = getReference();
            // The referenced variable is also asked for its sons in effect, so a chain of
            // references ends at the last variable.
            if (ref instanceof SLogWithSons) {
                return ((SLogWithSons) ref).getSons(true);
            }
        }
        // A new list is built on each call, and logicals that are not SIL variables are skipped.
        List<LogSILBDDVariable> sons = new ArrayList<>();
        Object fl = getProperty(PROP_SONS);
        if ((fl instanceof FormatLogicals) && (((FormatLogicals) fl).getLogicals() != null)) {
            for (Logical log : ((FormatLogicals) fl).getLogicals()) {
                if (log instanceof LogSILBDDVariable) {
                    sons.add((LogSILBDDVariable) log);
                }
            }
        }
        return sons;
    }

    /** @return the number of sons in effect */
    public final int getSonsCount() {
        // Each call rebuilds the list, so a loop over the sons rebuilds it on every step.
        return getSons(true).size();
    }

    /** @return the son in effect at this index */
    public final LogSILBDDVariable getSonAt(int idx) {
        // An index outside 0..count-1 throws IndexOutOfBoundsException, from List.get.
        return getSons(true).get(idx);
    }

    /** @return the number of sons in effect, those used to compute the variable */
    public final int getTrueSonsCount() {
        return getSonsCount();
    }

    /** @return the son in effect at this index */
    public final LogSILBDDVariable getTrueSonAt(int idx) {
        return getSonAt(idx);
    }

    /** @return the son at this index as a variable of the DAG */
    public final DagVariable getDagVariableAt(int idx) {
        return getTrueSonAt(idx);
    }

    /**
     * @return the maximum number of sons of this kind of variable
     */
    public int getMaxSonsNumber() {
        return Integer.MAX_VALUE;
    }

    /**
     * @return every variable under this one, depth first (sons in effect)
     */
    public final List<LogSILBDDVariable> getAllSonsRec() {
        return getAllSonsRec(true);
    }

    /**
     * @param withRef true to follow the sons in effect, false the sons held by each variable
     * @return every variable under this one, depth first
     */
    public final List<LogSILBDDVariable> getAllSonsRec(boolean withRef) {
        List<LogSILBDDVariable> result = new ArrayList<>();
        addSonsRec(result, withRef);
        return result;
    }

    private void addSonsRec(List<LogSILBDDVariable> result, boolean withRef) {
        for (LogSILBDDVariable son : getSons(withRef)) {
            // A variable reached by several paths is listed once, at its first depth-first place.
            // This also stops the walk on a loop of variables.
            if (result.contains(son)) {
                continue;
            }
            result.add(son);
            if (son instanceof SLogWithSons) {
                ((SLogWithSons) son).addSonsRec(result, withRef);
            }
        }
    }

    /**
     * @param var a variable
     * @return true when the variable is one of the sons held by this variable, or a son of them
     */
    public final boolean isParentOf(LogSILBDDVariable var) {
        // Only the sons held by each variable are searched, so sons seen through a reference do
        // not count.
        return (var != null) && getAllSonsRec(false).contains(var);
    }

    /**
     * @return the components under this variable (sons in effect)
     */
    public final List<? extends SLogComponent> getAllComponentsRec() {
        return getAllComponentsRec(true);
    }

    /**
     * @param withRef true to follow the sons in effect, false the sons held by each variable
     * @return the components under this variable, in the order of the SIF
     */
    public final List<? extends SLogComponent> getAllComponentsRec(boolean withRef) {
        List<SLogComponent> comps = new ArrayList<>();
        for (LogSILBDDVariable var : getAllSonsRec(withRef)) {
            if (var instanceof SLogComponent) {
                comps.add((SLogComponent) var);
            }
        }
        return comps;
    }

    /**
     * @return true when a component under this variable is not an instrument (an action of an
     *         operator or a procedure)
     */
    public final boolean containsNonInstrumComp() {
        for (SLogComponent comp : getAllComponentsRec(true)) {
            // Any nature other than INSTRUM counts, including a missing one.
            if (comp.getTrueProperty("CompNature") != SCompNature.INSTRUM) {
                return true;
            }
        }
        return false;
    }

    // ==========================================================================
    // Configuration
    // ==========================================================================

    /**
     * @return the number k of the koon vote of the sons (0 when the vote is written by hand)
     */
    protected int getK() {
        Object k = getTrueProperty("cgfk");
        // A missing or non-numeric "cgfk" yields 1.
        return (k instanceof CvtNumber) ? ((CvtNumber) k).Int() : 1;
    }

    @Override
    public String getConfiguration() {
        // For example, k = 2 with three sons in effect gives "2oo3".
        return getK() + "oo" + getTrueSonsCount();
    }

    // ==========================================================================
    // Spurious trips
    // ==========================================================================

    @Override
    public String getSpuriousValue() {
        // The variable's own spurious trip is its spurious variable name.
        return getSpuriousVarName();
    }

    /**
     * @return the expression of the spurious trip of the son in effect at this index
     */
    public final String getSpuriousValueAt(int idx) {
        LogSILBDDVariable son = getTrueSonAt(idx);
        // Sons that have no spurious trip expression of their own fall back to their spurious
        // variable name.
        if (son instanceof WithSpuriousTrip) {
            return ((WithSpuriousTrip) son).getSpuriousValue();
        }
        return son.getSpuriousVarName();
    }

    /**
     * Flags the variable, then the variable it refers to, or else its sons in effect.
     */
    @Override
    public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
        if (!changeFlag(flag, incr)) {
            return;
        }
        // A variable with a reference flags only the referenced one and none of its own sons.
        if (this instanceof WithBooleanReference) {
            BooleanReference ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) this);
            if (ref != null) {
                ref.flagDAGChildren(flag, incr, opts);
                return;
            }
        }
        for (int i = 0; i < getTrueSonsCount(); i++) {
            getDagVariableAt(i).flagDAGChildren(flag, incr, opts);
        }
    }

    // ==========================================================================
    // CCF
    // ==========================================================================

    /**
     * @return the kinds of common cause failures generated between the sons of this variable
     */
    public CCFGroupTypes[] getCCFGroupTypes() {
        // The base kind generates no CCF.
        return new CCFGroupTypes[0];
    }

    /**
     * @return the CCF generated for the sons of this variable
     */
    public final Collection<LogCCF> getCCFs() {
        Object fl = getProperty(PROP_CCFS);
        // A missing list gives an empty list that cannot be modified; otherwise a new list of the
        // CCF found.
        if (!(fl instanceof FormatLogicals) || ((FormatLogicals) fl).getLogicals() == null) {
            return Collections.emptyList();
        }
        List<LogCCF> ccfs = new ArrayList<>();
        for (Logical log : ((FormatLogicals) fl).getLogicals()) {
            if (log instanceof LogCCF) {
                ccfs.add((LogCCF) log);
            }
        }
        return ccfs;
    }

    /**
     * @param type a kind of CCF
     * @return the CCF of this kind generated for the sons, null when there is none
     */
    public final LogCCF getCCF(CCFGroupTypes type) {
        // The first CCF of this kind is returned.
        for (LogCCF ccf : getCCFs()) {
            if (ccf.getCCFGroupTypes() == type) {
                return ccf;
            }
        }
        return null;
    }

    // ==========================================================================
    // Checks
    // ==========================================================================

    /**
     * A common cause failure can not be computed between components tested periodically and
     * components never tested (exponential law).
     *
     * @return false, with an error, when the components under this variable mix both
     */
    public boolean isCorrectMixedTest(GRIFMessages mess, OptionsToolsInterface opts) {
        boolean withTest = false;
        boolean withoutTest = false;
        for (SLogComponent comp : getAllComponentsRec(true)) {
            Object lawType = comp.getTrueProperty("LawType");
            // Law types that are neither EXP nor tested count on neither side, so they never cause
            // this error.
            if (lawType == LawType.EXP) {
                withoutTest = true;
            } else if ((lawType == LawType.TESTUNITSTOP) || (lawType == LawType.TESTUNITWORK) || (lawType == LawType.TPC)) {
                withTest = true;
            }
        }
        if (withTest && withoutTest) {
            GRIFMessageLog.addLogicalError(mess, this, ResSIL.getString("VERIFY_MIXED_LAW_TESTED_NOTTESTED_NO_DCC"));
            return false;
        }
        return true;
    }

    /**
     * Checks that a beta factor (a percentage) lies between 0 and 100.
     *
     * @param propKey the property of the beta factor
     * @param titleKey the resource key of its title, used in the message
     * @return false, with an error, when the value is out of range
     */
    public boolean isCorrectBeta(GRIFMessages mess, OptionsToolsInterface opts, String propKey, String titleKey) {
        Object val = getTrueProperty(propKey);
        // A missing or non-numeric value is not checked here.
        if (!(val instanceof CvtNumber)) {
            return true;
        }
        double beta = ((CvtNumber) val).Float();
        // NaN is rejected as well. For example, 120 is reported as "... 120.0 (0 - 100 %)".
        if (Double.isNaN(beta) || (beta < 0.0) || (beta > 100.0)) {
            GRIFMessageLog.addLogicalError(mess, this, ResSIL.getString(titleKey) + " : "
                    + ResSIL.getString("VERIFY_GLOBAL_VALUE_ERROR") + " " + beta + " (0 - 100 %)");
            return false;
        }
        return true;
    }

    /**
     * A variable may refer to an existing one (and so drop its own sons) only when none of its
     * components is locked to a model or a database.
     *
     * @param log the variable that would hold the reference
     * @param msg receives the reason of a refusal, may be null
     * @return false when the reference is refused
     */
    protected boolean isReferenceAllowed(SLogWithSons log, StringBuffer msg) {
        // The components checked are those held by the variable itself, the ones a reference would
        // replace.
        for (SLogComponent comp : log.getAllComponentsRec(false)) {
            if (comp.isBoolProperty("Lock")) {
                // Without a buffer, the refusal is only returned as false.
                if (msg != null) {
                    msg.append(ResSIL.getString("DLG_SIF_EXIST_IMPOSSIBLE_WITH_LOCK"));
                }
                return false;
            }
        }
        return true;
    }

    // ==========================================================================
    // Formulas, tree and XML
    // ==========================================================================

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        super.compilFormat(lfc);
        FormatLogicals sons = getFLProperty(PROP_SONS);
        if (sons != null) {
            lfc.action(sons);
        }
        FormatLogicals ccfs = getFLProperty(PROP_CCFS);
        if (ccfs != null) {
            lfc.action(ccfs);
        }
    }

    @Override
    public Collection<CvtTreeUserObject> getChilds() {
        List<CvtTreeUserObject> childs = new ArrayList<>();
        // The tree shows the sons held by the variable, not those of a referenced one.
        for (LogSILBDDVariable son : getSons(false)) {
            childs.add(son);
        }
        return childs;
    }

    /**
     * Writes the list of sons then the list of generated CCF.
     */
    @Override
    protected void writeXMLContent(IndentWriter out) throws IOException {
        // The sons are written before the CCF.
        writeFLRessource(out, PROP_SONS);
        writeFLRessource(out, PROP_CCFS);
    }

    @Override
    public void writeAttributXML(IndentWriter out) throws IOException {
        super.writeAttributXML(out);
        // The default false matches the constructor and the value used when reading.
        writePropertyXML(out, PROP_UNIQUE_FUNCTION, CvtBool.False);
    }

    @Override
    public void readExternalXML(java.util.Map attMap, Cvt.Import.XMLHelperReader helper)
            throws org.xml.sax.SAXParseException {
        super.readExternalXML(attMap, helper);
        readBoolPropertyXML(attMap, helper, PROP_UNIQUE_FUNCTION, false);
    }
}
