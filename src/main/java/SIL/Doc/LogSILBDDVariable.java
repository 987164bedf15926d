package SIL.Doc;

import Bool.Computation.AlbiziaEngineManager;

import Computation.EngineManager;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogUser;
import Cvt.Logical.Logical;

import SIL.Util.SBDDVariableUtils;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtNumber;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Base of the variables of the architecture of a SIF: {@link SSIF}, {@link SPart},
 * {@link SChanel}, {@link SComponentGroup} and the components ({@link SLogComponent}).
 * <p>
 * Each variable knows its parent (the variable whose "sons" list holds it). A variable may take
 * its values from another variable of the same kind: a component declared identical to another
 * one, a part or a chanel that refers to an existing one. {@link #getProperty(String)} gives the
 * value held by the variable itself, {@link #getTrueProperty(String)} gives the value in effect,
 * read on the referenced variable for every property that is not one of the variable's own
 * properties ({@link #getOwnProperties()}).
 */
public abstract class LogSILBDDVariable extends Logical implements SBDDVariable, CvtTreeUserObject {

    /** Property holding the sons of a variable (a list of logicals). */
    public static final String PROP_SONS = "sons";

    /**
     * Properties that always belong to the variable itself: identification, links and position
     * in the SIF.
     */
    private static final Set<String> ALWAYS_OWN_PROPERTIES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            PROP_ID, PROP_NAME, PROP_DESC, PROP_CREATE, PROP_AUTONAME, PROP_DESABLE, PROP_ATTS, PROP_INTERN,
            PROP_LOCALISATION, "Boolref", "IdenticalTo", PROP_SONS, "ccfs", "Logicals", "Code", "partid",
            "chanelid", "grpid", "Lock", "LockedFile", "Nickname")));

    /** Parent of the variable, null for a SIF or a variable not yet placed. */
    protected SLogWithSons _parent;

    /** Last mark ({@link Util.UniqFlag}) of a walk that visited this variable. */
    private long _visitMark = 0;

    public LogSILBDDVariable() {
        super();
        // A new variable starts with automatic naming on.
        setProperty(PROP_AUTONAME, new CvtBool(true));
    }

    // ==========================================================================
    // Place in the SIF
    // ==========================================================================

    @Override
    public SLogWithSons getParent() {
        return _parent;
    }

    /**
     * Places the variable under a new parent.
     *
     * @param parent the new parent, null to detach the variable
     * @param notify true to tell the views of the document that the structure of the SIFs changed
     *            (only done when the variable already belongs to the document)
     */
    public void setParent(SLogWithSons parent, boolean notify) {
        _parent = parent;
        // Views are told only for a variable already in the document, so a variable being built or
        // read fires nothing. The change is announced for data type 501 (the SIF) whatever the
        // kind of this variable.
        if (notify && (getDoc() != null) && getDoc().getLogicalManager().containsData(this)) {
            getDoc().getLogicalManager().fireLogicalStructureChange(501);
        }
    }

    /**
     * @return the SIF holding this variable (itself for a SIF), null when the variable is not
     *         placed in a SIF
     */
    public SSIF getSif() {
        return SBDDVariableUtils.getSif(this);
    }

    /**
     * Keeps the parent up to date when the variable enters the "sons" list of another variable
     * (reading of a file, undo and redo of the commands that change the lists of sons).
     */
    @Override
    public void addUser(LogUser logU) {
        super.addUser(logU);
        // Only the sons list of another variable sets the parent. A parent already known is never
        // cleared here.
        SLogWithSons owner = getSonsOwner(logU);
        if (owner != null) {
            _parent = owner;
        }
    }

    @Override
    public void delUser(LogUser logU) {
        super.delUser(logU);
        // Only a list owned by the current parent is considered; that list may also be one of its
        // other lists, such as its CCF.
        if ((_parent != null) && (logU instanceof FormatLogicals) && (((FormatLogicals) logU).getParent() == _parent)) {
            Object sons = _parent.getProperty(PROP_SONS);
            // The parent is forgotten only when its current list does not hold the variable any
            // more: an exchange of lists (old one detached, new one attached) keeps it.
            if (!(sons instanceof FormatLogicals) || !isIn((FormatLogicals) sons)) {
                _parent = null;
            }
        }
    }

    private SLogWithSons getSonsOwner(LogUser logU) {
        if (!(logU instanceof FormatLogicals)) {
            return null;
        }
        FormatLogicals fl = (FormatLogicals) logU;
        Logical owner = fl.getParent();
        // The lists of a variable never make it its own parent.
        if (!(owner instanceof SLogWithSons) || owner == this) {
            return null;
        }
        // Only the list of sons makes a parent; the other lists (CCF, references) do not.
        if (owner.getProperty(PROP_SONS) != fl) {
            return null;
        }
        return (SLogWithSons) owner;
    }

    private boolean isIn(FormatLogicals sons) {
        // A list without logicals does not hold the variable.
        if (sons.getLogicals() == null) {
            return false;
        }
        for (Logical log : sons.getLogicals()) {
            // Identity, not equals: only this very object counts.
            if (log == this) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the given variable and all its ancestors to the set. Each variable is added once per
     * walk (mark): a walk reaching a variable already visited with this mark stops there.
     *
     * @param set the set to fill, in the order found (the variable first, the SIF last)
     * @param log the starting variable
     * @param flag the mark of the walk ({@link Util.UniqFlag#get()})
     */
    public static void getParentRec(Set<SLogWithSons> set, SLogWithSons log, long flag) {
        // A walk stops at the first variable already marked. For two components of the same
        // chanel, the second walk adds only the component itself. A flag of 0 stops at once,
        // because a new variable starts with mark 0, so each walk needs a fresh flag.
        SLogWithSons cur = log;
        while (cur != null) {
            LogSILBDDVariable var = cur;
            // The mark also ends the walk if the parents ever loop.
            if (var._visitMark == flag) {
                return;
            }
            var._visitMark = flag;
            set.add(cur);
            cur = cur.getParent();
        }
    }

    // ==========================================================================
    // Properties in effect
    // ==========================================================================

    /**
     * @return the variable whose values this one takes for the properties that are not its own,
     *         null when it holds its own values
     */
    public LogSILBDDVariable getReference() {
        // The base holds its own values; subclasses that take values from another variable
        // override this.
        return null;
    }

    /**
     * @return the keys of the properties that belong to the variable even when it takes its
     *         values from another one (beside its identification and links)
     */
    protected String[] getOwnProperties() {
        // By default only the identification and links always belong to the variable.
        return new String[0];
    }

    /**
     * @param key a property key
     * @return true when the property belongs to the variable itself, whatever its reference
     */
    public final boolean isOwnProperty(String key) {
        // The fixed set is checked first, then the list of the subclass, scanned in order.
        if (ALWAYS_OWN_PROPERTIES.contains(key)) {
            return true;
        }
        for (String own : getOwnProperties()) {
            if (own.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gives the value in effect of a property: the value of the referenced variable (component
     * declared identical, part or chanel referring to an existing one) for the properties that are
     * not the variable's own ones, the variable's own value otherwise.
     *
     * @param key the key of the property
     * @return the value in effect, null when there is none
     */
    public Object getTrueProperty(String key) {
        LogSILBDDVariable ref = getReference();
        // A variable referring to itself reads its own value. A chain is followed to its end: A
        // identical to B, identical to C, reads C's value.
        if ((ref != null) && (ref != this) && !isOwnProperty(key)) {
            return ref.getTrueProperty(key);
        }
        return getProperty(key);
    }

    /**
     * @param key the key of a boolean property
     * @return its value in effect, false when it is not set
     */
    public final boolean isTrueProperty(String key) {
        Object val = getTrueProperty(key);
        // A CvtNumber goes through Bool() and a Boolean is taken as it is. Anything else, text and
        // null included, gives false.
        if (val instanceof CvtNumber) {
            return ((CvtNumber) val).Bool();
        }
        if (val instanceof Boolean) {
            return (Boolean) val;
        }
        return false;
    }

    /**
     * Gives the expression in effect of a property, in the syntax of the boolean engine (names of
     * the parameters for the logicals that a formula uses).
     *
     * @param key the key of the property
     * @return the expression, null when the property is not set
     */
    public final String getTrueExpr(String key) {
        return getTrueExpr(key, false);
    }

    /**
     * Same as {@link #getTrueExpr(String)}, with the expression between parentheses when it is
     * neither a number nor a single name and parenthesis is true (so it can be used as an operand).
     */
    public final String getTrueExpr(String key, boolean parenthesis) {
        Object val = getTrueProperty(key);
        // An unset property gives null, not an empty expression.
        if (val == null) {
            return null;
        }
        String expr;
        if (val instanceof FormatLogicals) {
            // A formula becomes the code of the boolean engine; any other value is taken by its
            // text. Both are trimmed.
            expr = AlbiziaEngineManager.toAlbiziaCode((FormatLogicals) val).trim();
        } else {
            expr = String.valueOf(val).trim();
        }
        return parenthesis ? AlbiziaEngineManager.parenthesis(expr) : expr;
    }

    // ==========================================================================
    // DAG
    // ==========================================================================

    /**
     * Writes the equations of the variable for the boolean engine.
     *
     * @param wrForm the formulas part of the DAG
     * @param wrLaw the laws part of the DAG
     * @param evaluator evaluator of the parameters
     * @param evaluate true to write the values instead of the parameters
     * @param engine the engine the DAG is written for
     * @param opts the computation options
     */
    public abstract void printDAG(Appendable wrForm, Appendable wrLaw, EvaluateHelper evaluator, boolean evaluate,
            EngineManager engine, OptionsToolsInterface opts) throws IOException;

    /**
     * Writes the equation of the variable with the components as basic events (the failure modes
     * are not developed), used to find the combinations of failed components.
     */
    public abstract void printDAGModeComponent(Appendable wrForm) throws IOException;

    /**
     * Writes the equation of the spurious trips of the variable.
     */
    public abstract void printSpuriousDag(Appendable wrForm, EvaluateHelper evaluator) throws IOException;

    /**
     * @return the name of the variable of the spurious trips of this variable in the DAG
     */
    public String getSpuriousVarName() {
        // The name is the spurious prefix followed by the variable name, so each variable has its
        // own spurious variable.
        return WithSpuriousTrip.SPURIOUS_PREFIX + getVariableName();
    }

    // ==========================================================================
    // Display and state
    // ==========================================================================

    /**
     * @return the configuration of the variable shown to the user (for example "2oo3"), empty when
     *         it has none
     */
    public String getConfiguration() {
        return "";
    }

    /**
     * @return true when the results of the SIF holding this variable are not valid any more
     */
    public boolean isInvalidate() {
        SSIF sif = getSif();
        // A variable outside any SIF is never invalid. For a SIF itself, this base version gives
        // false.
        return (sif != null) && (sif != this) && sif.isInvalidate();
    }

    /**
     * Tells whether the variables can be deleted together: none of them may be the reference
     * ("Boolref") or the model ("IdenticalTo") of a variable that stays in the document.
     *
     * @param varsToBeDeleted the variables deleted together (this one and its sons)
     * @param msgs receives the reason of a refusal
     * @return true when they can be deleted
     */
    public boolean canBeDeleted(Set<LogSILBDDVariable> varsToBeDeleted, Util.Logging.GRIFMessages msgs) {
        boolean canBeDeleted = true;
        for (LogSILBDDVariable var : varsToBeDeleted) {
            for (Logical user : var.getParentUsers()) {
                // A user deleted in the same operation does not block: a component and the one
                // declared identical to it can go together.
                if (varsToBeDeleted.contains(user)) {
                    continue;
                }
                // Only the reference and the model links block a deletion; other uses do not.
                for (String key : new String[] { "Boolref", "IdenticalTo" }) {
                    FormatLogicals fl = user.getFLProperty(key);
                    if ((fl != null) && (fl.getAttachedLogicals() != null) && fl.getAttachedLogicals().contains(var)) {
                        if (msgs != null) {
                            Cvt.Logging.GRIFMessageLog.addLogicalError(msgs, var, Cvt.Res.ResCvt.msgFormat(
                                    "DLG_MSG_DELETE_USED_BY_REFERENCE_MF", var.getUserUnderstandableName(),
                                    user.getUserUnderstandableName()));
                        }
                        // The walk goes on after a refusal so that every blocking use is reported.
                        // With msgs null, only the answer is given.
                        canBeDeleted = false;
                    }
                }
            }
        }
        return canBeDeleted;
    }

    /**
     * @return the name of the XML element of this kind of variable
     */
    public abstract String getIdXML();

    @Override
    public String getBaseName() {
        return getIdXML();
    }

    // ==========================================================================
    // XML
    // ==========================================================================

    /**
     * Writes the element, its attributes, then its content ({@link #writeXMLContent(IndentWriter)}).
     */
    @Override
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<");
        out.write(getIdXML());
        // The attributes are written between the element name and ">", inside the opening tag.
        writeAttributXML(out);
        out.write(">\n");
        out.addIndent(+1);
        writeXMLContent(out);
        // The indent is restored before the closing tag, so that tag lines up with the opening
        // one.
        out.addIndent(-1);
        out.write("</");
        out.write(getIdXML());
        out.write(">\n");
    }

    /**
     * Writes the content of the element (the formulas and lists of the variable).
     */
    protected void writeXMLContent(IndentWriter out) throws IOException {
    }
}
