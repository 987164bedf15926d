/*
 * Serves as the logical manager of SIL documents. It declares which data types share the DAG
 * variable name space and lazily creates its verify, compile and compute helpers. Its nested
 * compute helper first lets flagDAGChildren mark the variables needed for a computation target,
 * then printDag writes only the marked variables. Next come the systems and, outside component
 * mode, the spurious trips, the failure-mode laws and the common data. The helper also numbers
 * failure modes for indexing and links names to logicals for case analyses.
 */
package SIL.Doc;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDNodeWithDescTarget;
import Bool.Computation.BoolComputeHelper;
import Bool.Computation.ComputationTarget;
import Bool.Doc.BoolLogCst;
import Bool.Doc.BooleanManager;
import Bool.Doc.BooleanManagerUtils;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureMode;
import Bool.Law.ArlLawManager;
import Bool.Parsing.BoolVerifyHelper;
import Bool.Parsing.ParamCompiler;
import Bool.WithBooleanReference;

import Computation.Case.CATarget;
import Computation.Case.CATargetNotConnected;
import Computation.Case.CaseAnalysis;
import Computation.EngineManager;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Logical manager of the SIL documents (manager type 2): the SIF, their parts, chanels, groups,
 * components and failure modes, the systems of SIF, with the data of the boolean models (CCF,
 * parameters, SRS, matrices). Its compute helper writes the SIF as an Aralia DAG for the boolean
 * engine.
 */
public class SManager extends DataManager implements BooleanManager {

    /** Data types whose logicals are variables of the DAG, so share one name space. */
    private static final Set<Integer> DAGVAR_NAMESPACE = new HashSet<>(Arrays.asList(500, 501, 502, 503, 504, 505, 53, 51, 101));

    /** Data types of the variables of the SIF, in the order of their writing. */
    static final int[] SIL_TYPES = { 501, 502, 503, 504, 500 };

    /**
     * Each helper is created on first request and then reused by this manager.
     */
    private FormatLogsVerifyHelper _verifyHelper;
    private FormatLogsCompileHelper _compiler;
    private SComputeHelper _computeHelper;

    public SManager() {
        super();
    }

    public SManager(Document doc) {
        super(doc);
    }

    @Override
    protected LogTypeDefineFactory getFactory() {
        return new SLogDefineFactory();
    }

    @Override
    public int getType() {
        // Manager type 2 identifies SIL documents.
        return 2;
    }

    @Override
    public String getModelName() {
        return "MENU_NET_MODEL_SIF";
    }

    @Override
    public boolean isLink(int type) {
        // No data type is a link here, so getLinkDataType answers -1 for every type.
        return false;
    }

    @Override
    public int getLinkDataType(int type) {
        return -1;
    }

    @Override
    public boolean isEmptyManager() {
        // Emptiness depends only on the count of SIF (type 501). A manager holding only systems or
        // failure modes still counts as empty.
        return size(501) == 0;
    }

    @Override
    public Set<Integer> getDataTypesInDagVarNameSpace() {
        return DAGVAR_NAMESPACE;
    }

    @Override
    public Set<Integer> getDataTypesOfSameNamespace(int dataType) {
        // A type in the DAG name space shares names with all the others listed there. Any other
        // type falls back to the inherited rule.
        if (DAGVAR_NAMESPACE.contains(dataType)) {
            return DAGVAR_NAMESPACE;
        }
        return super.getDataTypesOfSameNamespace(dataType);
    }

    @Override
    public LogVar createVar(String name, Double value, CvtDomain domain, CvtDimension dim, boolean cst) {
        // Every variable becomes a BoolLogCst, whatever the domain and cst flag. The value is
        // unboxed, so a null value throws NullPointerException.
        return new BoolLogCst(name, value.doubleValue(), dim);
    }

    @Override
    public boolean isKeyWord(int dataType, String name) {
        // Names reserved by the boolean engine are refused as well as the inherited keywords.
        return super.isKeyWord(dataType, name) || AlbiziaEngineManager.isKeyWord(name);
    }

    @Override
    public boolean verifyLogicals(Collection<Logical> logs, GRIFMessages mess, OptionsToolsInterface opts) {
        // A manager that is not the document's own skips the checks and reports success.
        if (!isManagerOfTheDoc()) {
            return true;
        }
        boolean result = super.verifyLogicals(logs, mess, opts);
        // &= runs the boolean checks even when the inherited checks already failed, so all
        // messages are collected.
        result &= BooleanManagerUtils.verifyLogicals(logs, this, mess, opts);
        return result;
    }

    @Override
    public EvaluateHelper getEvaluateHelper() {
        return ArlLawManager.getEvaluator(this);
    }

    @Override
    public FormatLogsVerifyHelper getSyntaxVerifyHelper() {
        if (_verifyHelper == null) {
            _verifyHelper = new BoolVerifyHelper();
        }
        return _verifyHelper;
    }

    @Override
    public FormatLogsCompileHelper getCompileHelper() {
        if (_compiler == null) {
            _compiler = new ParamCompiler();
        }
        return _compiler;
    }

    @Override
    public BoolComputeHelper getComputeHelper() {
        if (_computeHelper == null) {
            _computeHelper = new SComputeHelper(this);
        }
        return _computeHelper;
    }

    // ==========================================================================
    // Utilities
    // ==========================================================================

    /**
     * @param log a component
     * @return the boolean reference in effect for the component: its own, or the one of the first
     *         of its parents (group, chanel, part) that refers to another variable; null when none
     */
    public static BooleanReference getBooleanReferenceIncludeParents(LogSILBDDVariable log) {
        // The walk goes upward from the variable itself, so its own reference comes first. For
        // example, a component without a reference inside a chanel that has one gets the chanel's
        // reference.
        LogSILBDDVariable cur = log;
        while (cur != null) {
            if (cur instanceof WithBooleanReference) {
                BooleanReference ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) cur);
                if (ref != null) {
                    return ref;
                }
            }
            cur = cur.getParent();
        }
        return null;
    }

    /**
     * @param toolSif the drawing of a SIF
     * @return the chart of the SIF (on the page of the SIF), null when it has none
     */
    public static SToolCourbe getSToolCourbe(ToolSIF toolSif) {
        if (toolSif == null) {
            return null;
        }
        Page page = toolSif.getParentPage();
        if (page == null) {
            return null;
        }
        for (Iterator<?> it = page.iterator(); it.hasNext();) {
            Object grf = it.next();
            // The result is the first matching chart in page iteration order. User charts are
            // skipped even though they are SToolCourbe.
            if ((grf instanceof SToolCourbe) && !(grf instanceof SToolCourbeUser)) {
                return (SToolCourbe) grf;
            }
        }
        return null;
    }

    // ==========================================================================
    // Compute helper
    // ==========================================================================

    /**
     * Writes the SIF as an Aralia DAG: one equation per variable of the SIF (SIF, parts,
     * chanels, groups, components), the laws of the failure modes of the components, the CCF
     * between them and, with the option "Bool/SpuriousComp", the equations of the spurious trips.
     * In the mode of components ("Bool/SysCompMode" = 1) the components are the basic events.
     */
    public static class SComputeHelper extends BoolComputeHelper {

        /**
         * These are the targets offered. flagDAGChildren treats the selected and the three
         * observed kinds specially, and all others as TARGET_ALL.
         */
        private static final ComputationTarget[] COMPUTATION_TARGETS = { ComputationTarget.TARGET_ALL,
                ComputationTarget.TARGET_SELECTED, ComputationTarget.TARGET_OBSERVED,
                ComputationTarget.TARGET_OBSERVED_TIME_SPENT, ComputationTarget.TARGET_OBSERVED_CUTS };

        public SComputeHelper(SManager mng) {
            super(mng);
        }

        @Override
        public ComputationTarget[] getTargets() {
            return COMPUTATION_TARGETS;
        }

        private static boolean withSpurious(OptionsToolsInterface opts) {
            // Null options mean no spurious trips are written.
            return opts != null && opts.isProperty("Bool", "SpuriousComp");
        }

        private static boolean isComponentMode(OptionsToolsInterface opts) {
            // Component mode applies only when the long option equals 1. Null options mean the
            // normal mode.
            return opts != null && opts.getLongProperty("Bool", "SysCompMode") == 1L;
        }

        @Override
        public void printDag(EngineManager engine, OptionsToolsInterface opts, Appendable formulaWriter,
                Appendable lawsAndParameterWriter, boolean evaluateExpression) throws IOException {
            EvaluateHelper evaluator = ArlLawManager.getEvaluator(_mng);
            boolean compMode = isComponentMode(opts);

            formulaWriter.append("\n/* SIF specification */\n");
            // Variables are written type by type in SIL_TYPES order: 501, 502, 503, 504, then 500.
            for (int type : SIL_TYPES) {
                for (Iterator<? extends Logical> it = _mng.iterator(type); it.hasNext();) {
                    LogSILBDDVariable var = (LogSILBDDVariable) it.next();
                    // Only variables carrying flag 4 are written.
                    if (!var.matchFlag(4L)) {
                        continue;
                    }
                    printVariable(var, formulaWriter, lawsAndParameterWriter, evaluator, evaluateExpression, engine, opts,
                            compMode);
                    // Observed attributes are written for each printed variable, including those
                    // printed as a reference.
                    BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, var);
                }
            }
            // systems of SIF
            for (Iterator<? extends Logical> it = _mng.iterator(505); it.hasNext();) {
                SLogSys sys = (SLogSys) it.next();
                if (sys.matchFlag(4L)) {
                    sys.printDAG(formulaWriter);
                    BooleanManagerUtils.printObservedAttributs(lawsAndParameterWriter, sys);
                }
            }

            // In component mode the output ends with the systems: no spurious trips, laws or
            // common data are written.
            if (!compMode) {
                // the spurious trips
                if (withSpurious(opts)) {
                    formulaWriter.append("\n/* Spurious trips */\n");
                    for (int type : SIL_TYPES) {
                        for (Iterator<? extends Logical> it = _mng.iterator(type); it.hasNext();) {
                            LogSILBDDVariable var = (LogSILBDDVariable) it.next();
                            if (var.matchFlag(4L)) {
                                // Spurious trip equations use the same flag test and type order as
                                // the main equations.
                                var.printSpuriousDag(formulaWriter, evaluator);
                            }
                        }
                    }
                }
                // the laws of the failure modes
                lawsAndParameterWriter.append("\n/* Laws specification */\n");
                // The laws are written for the flagged failure modes (type 53).
                for (Iterator<? extends Logical> it = _mng.iterator(53); it.hasNext();) {
                    SLogFailureMode fm = (SLogFailureMode) it.next();
                    if (fm.matchFlag(4L)) {
                        BooleanManagerUtils.printEquation((Logical) fm, formulaWriter, lawsAndParameterWriter, evaluator,
                                evaluateExpression, engine, opts, false);
                    }
                }
                // Common data is written after the laws, still outside component mode.
                BooleanManagerUtils.printCommonData(_mng, formulaWriter, lawsAndParameterWriter, opts, evaluateExpression);
            }
        }

        private void printVariable(LogSILBDDVariable var, Appendable formulaWriter, Appendable lawsWriter,
                EvaluateHelper evaluator, boolean evaluate, EngineManager engine, OptionsToolsInterface opts, boolean compMode)
                throws IOException {
            // a variable that refers to another one is that one
            if (var instanceof WithBooleanReference) {
                BooleanReference ref = BooleanReferenceUtils.getBooleanReference((WithBooleanReference) var);
                // A reference with a name makes the variable an alias such as "X := Y;" and skips
                // its own equation. A reference without a name falls through to normal writing.
                if ((ref != null) && (ref.getVariableName() != null)) {
                    formulaWriter.append(var.getVariableName()).append(" := ").append(ref.getVariableName()).append(";\n");
                    return;
                }
            }
            // In component mode the variable is written in the component form instead of its full
            // form.
            if (compMode) {
                var.printDAGModeComponent(formulaWriter);
            } else {
                var.printDAG(formulaWriter, lawsWriter, evaluator, evaluate, engine, opts);
            }
        }

        @Override
        public void flagDAGChildren(long flag, boolean incr, ComputationTarget target, OptionsToolsInterface opts) {
            switch (target) {
            case TARGET_SELECTED:
                // For a selection, the selected logicals of the SIF types and systems are the
                // starting points of the flagging.
                flagDAGChildrenForSelection(flag, incr, opts, 501, 505, 502, 503, 504, 500);
                break;
            case TARGET_OBSERVED:
            case TARGET_OBSERVED_TIME_SPENT:
            case TARGET_OBSERVED_CUTS:
                // Observed targets start from the logicals whose property named by the target is
                // set, across every SIF type and systems.
                flagDagChildren(flag, incr, opts, target.getPropertyName(), 501, 502, 503, 504, 500, 505);
                break;
            default:
                // TARGET_ALL and any other target start from every SIF and system. Parts, chanels
                // and components are reached through their flagDAGChildren.
                flagDagChildren(flag, incr, opts, null, 501, 505);
                break;
            }
        }

        @Override
        public boolean flagNegativPart(long flag, boolean incr, OptionsToolsInterface opts) {
            // the architecture of a SIF has no negation
            return false;
        }

        @Override
        public void computeIndexOrder(OptionsToolsInterface opts) {
            // Indexing starts at 1. It follows the SIF order, then the components depth first,
            // then each failure mode. Each failure mode's setIndexing returns the next index. A
            // NaN return leaves the index unchanged, so the next failure mode gets the same start.
            double idx = 1.0;
            for (Iterator<? extends Logical> it = _mng.iterator(501); it.hasNext();) {
                SSIF sif = (SSIF) it.next();
                for (SLogComponent comp : sif.getAllComponentsRec(true)) {
                    for (FailureMode fm : comp.getFailureModes()) {
                        double next = ((DagVariable) fm).setIndexing(opts, idx, false);
                        if (!Double.isNaN(next)) {
                            idx = next;
                        }
                    }
                }
            }
        }

        @Override
        public void createConnectionMap(CaseAnalysis ca) {
            // The standard data connections are always made. Everything after this check is made
            // only for the Albizia engine.
            BooleanManagerUtils.createStandardDataConnectionMap(ca, _mng);
            if (!AlbiziaEngineManager.ENGINE_ID.equals(ca.getEngineID())) {
                return;
            }
            for (int type : new int[] { 501, 502, 503, 504, 500, 505, 53 }) {
                BooleanManagerUtils.createConnectionMap(ca, _mng, type);
            }
            // The CCF of the failure modes (type 53) get connections too.
            BooleanManagerUtils.createWithCCFConnectionMap(ca, _mng, 53);
            // the variables of the spurious trips
            for (int type : SIL_TYPES) {
                for (Iterator<? extends Logical> it = _mng.iterator(type); it.hasNext();) {
                    LogSILBDDVariable var = (LogSILBDDVariable) it.next();
                    String name = var.getVariableName();
                    // Only named variables get a connection, made under their own type with the
                    // spurious trip name.
                    if ((name != null) && !name.isEmpty()) {
                        ca.addConnection(type, var.getSpuriousVarName(), var);
                    }
                }
            }
        }

        @Override
        public CATarget createTarget(CaseAnalysis ca, int dataType, String engineID, boolean onComputedDoc) {
            // Engines other than Albizia get a not-connected target.
            if (!AlbiziaEngineManager.ENGINE_ID.equals(ca.getEngineID())) {
                return new CATargetNotConnected(engineID);
            }
            // Types are tried in this order, and the first one where the case analysis finds a
            // logical for the engine ID becomes the BDD target. Otherwise the target is looked up
            // among the common data.
            for (int type : new int[] { 501, 502, 503, 504, 500, 505, 53 }) {
                Logical log = ca.getLogical(Integer.valueOf(type), engineID, onComputedDoc);
                if (log != null) {
                    return new BDDNodeWithDescTarget(log, engineID);
                }
            }
            return BooleanManagerUtils.createTargetForAlbiziaCommonData(ca, dataType, engineID, onComputedDoc);
        }

        @Override
        public boolean verifyModel(CaseAnalysis ca, GRIFMessages sb) {
            // An empty manager that is not the document's own passes without verification.
            if (_mng.isEmptyManager() && !_mng.isManagerOfTheDoc()) {
                return true;
            }
            return super.verifyModel(ca, sb);
        }

        /**
         * @return the SIF whose variables are flagged for the writing of the DAG
         */
        public List<SSIF> getFlaggedSIFs() {
            List<SSIF> sifs = new ArrayList<>();
            for (Iterator<? extends Logical> it = _mng.iterator(501); it.hasNext();) {
                SSIF sif = (SSIF) it.next();
                // The result reflects only the last flagging with flag 4, so it is meaningful
                // after flagDAGChildren has run.
                if (sif.matchFlag(4L)) {
                    sifs.add(sif);
                }
            }
            return sifs;
        }
    }
}
