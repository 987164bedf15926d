/*
 * Supplies the shared logic for boolean-model compute helpers. It picks the failure-mode laws that
 * matter for the chosen computation targets and derives the time points to compute from them. It
 * also checks case-analysis options before a run and writes the model's DAG for the arnica and
 * moca engines. State is shared through the data manager _mng and through bit flags set on its
 * logicals: getBestTimes and getInitiatorsParents clear the flag they use, so results do not
 * depend on earlier calls. verifyModel runs either the moca checks or verifyComputeOptions, which
 * calls getBestTimes for "auto" time options; writeDataEngine prints DAG parts through the
 * subclass printDag and then merges them.
 */
package Bool.Computation;

import Bool.AraliaOptions;
import Bool.Doc.BooleanManager;
import Bool.Doc.CCFType;
import Bool.Doc.DagVariable;
import Bool.Doc.FailureMode;
import Bool.Doc.IGate;
import Bool.Doc.LogCCF;
import Bool.Doc.WithLawBehavior;
import Bool.Law.ArlBestPointsFinder;
import Bool.Law.ArlLawManager;
import Bool.Law.ParameterMathTypeArl;
import Bool.Res.ResAralia;

import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;
import Computation.ComputeManager;
import Computation.EngineComputeHelper;
import Computation.EngineManager;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.Law;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Moca.ResMoca;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Collection.NonNegativeDoubleTreeSet;
import Util.Collection.TreeRank;
import Util.Exception.GrifException;
import Util.IO.CRCWriter;
import Util.Logging.GRIFMessages;
import Util.Math.TimeUnit;

import com.total.albizia.api.AlbiStore;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public abstract class BoolComputeHelper implements EngineComputeHelper {

    public static final String UNAVAIL_PREFIX = "UnAvail.";
    public static final String UNRELIAB_PREFIX = "UnReliab.";

    /**
     * Each flag is a distinct power of two, so several can live in one long on a logical and be
     * set, tested (matchFlag) or cleared (resetFlagBin) independently; a new flag must take an
     * unused bit such as 4096.
     */
    public static final long INITIATOR_FLAG = 1l;
    public static final long NEGATION_FLAG = 2l;
    public static final long SELECTED_FOR_DAG_PRINTING = 4l;
    public static final long FLAG_DAG_PHASE1 = 8l;
    public static final long FLAG_VERIFY_DAG_IN_PROCESS = 16l;
    public static final long FLAG_VERIFY_DAG_FINISHED = 32l;
    public static final long FLAG_PRINTING_DAG_IN_PROCESS = 64l;
    public static final long FLAG_PRINTING_DAG_FINISHED = 128l;
    /**
     * Private, and used here only by getBestTimes to mark the DAG children of a partial target
     * selection.
     */
    private static final long FLAG_CHILDREN_FOR_BEST_TIME = 256l;
    public static final long FLAG_FOR_INDEXING = 512l;

    /**
     * @deprecated Not used anymore.
     */
    @Deprecated
    public static final long FLAG_FM_USED = 1024l;
    public static final long FLAG_FOR_SCRIPT = 2048l;

    
    
    /**
     * Holds the BooleanManager given to the constructor, cast to DataManager; the argument must
     * implement both types or the constructor throws ClassCastException, and getDataManager casts
     * it back.
     */
    protected DataManager _mng;

    public BoolComputeHelper(BooleanManager mng) {
        super();
        _mng = (DataManager) mng;
    }

    public Document getDoc() {
        return _mng.getDoc();
    }

    /**
     * Returns the logical manager of the document, which can differ from _mng (verifyModel tests
     * isManagerOfTheDoc); flagDagChildren iterates this one.
     */
    protected final DataManager getMngOfDoc() {
        return _mng.getDoc().getLogicalManager();
    }

    public BooleanManager getDataManager() {
        return (BooleanManager) _mng;
    }

    public final Set<Double> getBestTimes(double limit, OptionsToolsInterface opts,
            String targetoptKey) {

        // The target option is stored as a long and used as an ordinal into
        // ComputationTarget.values(), so it must stay within the enum's range and follow its
        // declaration order.
        ComputationTarget probaTgt = ComputationTarget.values()[(int) opts.getLongProperty("Aralia",
                targetoptKey)];

        TreeRank partialSelection = new TreeRank();
        // Each selected name is unquoted and looked up in data type 0; if any name is not found,
        // the whole selection is dropped and every variable is targeted instead.
        if (probaTgt == ComputationTarget.TARGET_SELECTED) {
            List<String> selectedLogVarNames = AraliaOptions.getTargetsSelected(opts);
            for (String varName : selectedLogVarNames) {
                Logical log = _mng.findByName(0, AlbiziaEngineManager.unQuote(varName));
                if (log == null) {
                    probaTgt = ComputationTarget.TARGET_ALL;
                    partialSelection.clear();
                    break;
                }
                partialSelection.add(log);
            }
        } else if (probaTgt.isATargetOnObservable()) {
            for (final Iterator<? extends Logical> dagVar = _mng.iterator(); dagVar.hasNext();) {
                Logical logical = dagVar.next();
                if (logical.isBoolProperty(probaTgt.getPropertyName())) {
                    partialSelection.add(logical);
                }
            }
        }
        // An empty selection (no selected names, or no observed logical) leaves
        // partialSelectionTgt false, and then only TARGET_ALL or TARGET_ROOT collect laws below,
        // so no law is found.
        boolean partialSelectionTgt = !partialSelection.isEmpty();
        if (partialSelectionTgt) {
            // The flag is cleared on every logical before re-flagging, so children marked by an
            // earlier call do not stay selected.
            for (final Iterator<? extends Logical> dagVar = _mng.iterator(); dagVar.hasNext();) {
                Logical logical = dagVar.next();
                logical.resetFlagBin(FLAG_CHILDREN_FOR_BEST_TIME);
            }
            for (Object target : partialSelection) {
                if (target instanceof DagVariable) {
                    ((DagVariable) target).flagDAGChildren(FLAG_CHILDREN_FOR_BEST_TIME, true, opts);
                }
            }
        }

        // A TreeSet keeps each law once even when several failure modes share it; only
        // leaf-capable failure modes whose law is not forced contribute.
        TreeSet<Law> laws = new TreeSet<>();
        for (final Iterator<? extends Logical> dagVar = _mng.iterator(); dagVar.hasNext();) {
            Logical logical = dagVar.next();
            if ((probaTgt == ComputationTarget.TARGET_ALL ||
                    probaTgt == ComputationTarget.TARGET_ROOT || (partialSelectionTgt && logical.matchFlag(
                            FLAG_CHILDREN_FOR_BEST_TIME)))
                    && logical instanceof FailureMode) {
                FailureMode fm = (FailureMode) logical;
                if (fm.canBeLeafInDag() && (!(fm instanceof WithLawBehavior) || !((WithLawBehavior) fm).isForced())) {
                    Law law = fm.getLaw();
                    if (law != null) {
                        laws.add(law);
                    }
                }
            }
        }
        EvaluateHelper evaluator = _mng.getEvaluateHelper();
        Set<Double> computationTimes = new NonNegativeDoubleTreeSet();
        boolean allCsts = true;
        for (Law law : laws) {
            int lawID = law.getID();
            // Constant laws and law IDs 7 and 9 are skipped; every other law adds its best points
            // up to limit and clears allCsts.
            if (ArlLawManager.isConstantLaw(lawID) || lawID == 7 ||
                    lawID == 9) {
                // these laws add no best points
            } else {
                ArlBestPointsFinder.addBestPoints(law, evaluator, computationTimes, limit);
                allCsts = false;
            }
        }
        // When no law added points, including when the law set is empty, the result falls back to
        // the two bounds: with limit 8760 it is {0, 8760}.
        if (allCsts) {
            computationTimes.add(0d);
            computationTimes.add(limit);
        }
        // Standard points are added only for the probability target key "Target" and only when at
        // least one of the listed probability or mean options is on.
        if (!allCsts &&
                targetoptKey.equals("Target") &&
                AraliaOptions.countTrueOptions(opts, "Probaw",
                "Probalbdeq", "ProbaR",
                "ProbaF", "Mean") > 0) {
            ArlBestPointsFinder.addStandardPoints(computationTimes, limit);
        }
        // Forbidden values are removed last, for every collected law, so they also remove points
        // added by the fallback and standard-point steps above.
        for (Law law : laws) {
            ArlBestPointsFinder.cleanForbidenTimeValue(law, evaluator, computationTimes, limit);
        }
        return computationTimes;
    }

    /**
     * Returns the names of the variables flagged as parents of the
     * initiators.
     */
    public final List<String> getInitiatorsParents(OptionsToolsInterface opts) {
        //flag the parents of all initiators
        Iterator<? extends Logical> nodes = _mng.iterator();
        // Pass one flags the parents of each logical with the Initiator property; the cast assumes
        // such logicals are DagVariables.
        while (nodes.hasNext()) {
            Logical log = nodes.next();
            if (log.isBoolProperty("Initiator")) {
                ((DagVariable) log).flagDAGParent(INITIATOR_FLAG, true, true);
            }
        }

        List<String> initiatorsEnginesID = new ArrayList<>();
        nodes = _mng.iterator();
        while (nodes.hasNext()) {
            Logical log = nodes.next();
            if (log.matchFlag(INITIATOR_FLAG)) {
                initiatorsEnginesID.add(getVariableNameForParentInitPart((DagVariable) log));
            }
        }
        // Pass three clears the flag on every logical, so the next call starts with no parents
        // marked.
        nodes = _mng.iterator();
        while (nodes.hasNext()) {
            nodes.next().resetFlagBin(INITIATOR_FLAG);
        }
        return initiatorsEnginesID;
    }

    /**
     * Subclasses can override this to name the variables returned by getInitiatorsParents.
     */
    protected String getVariableNameForParentInitPart(DagVariable var) {
        return var.getVariableName();
    }

    public abstract ComputationTarget[] getTargets();

    public final String printDagOnCaseAnalysis(CaseAnalysis ca,
            boolean evaluateExpression, boolean clearDagPart) throws IOException {
        // An empty manager writes nothing and returns null instead of a CRC.
        if (_mng.isEmptyManager()) {
            return null;
        }
        CaseAnalysisWithDags caWithDags = (CaseAnalysisWithDags) ca;
        // With clearDagPart false both files are opened for appending, so several calls can
        // accumulate DAG parts; with true each call overwrites them.
        try (CRCWriter formulaWriter = new CRCWriter(new BufferedWriter(
                new FileWriter(caWithDags.getFileOfGenModeFormula(), !clearDagPart)))) {
            try (Writer lawsAndParameterWriter = new BufferedWriter(new FileWriter(
                    caWithDags.getFileOfGenModeLawsAndParams(), !clearDagPart))) {
                // The "arnica" engine is always passed to printDag here, whatever engine the case
                // analysis uses.
                EngineManager engine = ComputeManager.getEngine("arnica");
                CAParams opts = ca.getParams();
                printDag(engine, opts, formulaWriter, lawsAndParameterWriter, evaluateExpression);
                // The CRC covers the text written through formulaWriter and is recorded against
                // the formula file before both writers are closed by try-with-resources.
                String crc = formulaWriter.getCRC();
                caWithDags.setFileCRC(caWithDags.getFileOfGenModeFormula(), crc);
                return crc;
            }
        }
    }

    public abstract void printDag(EngineManager engine, OptionsToolsInterface opts,
            Appendable formulaWriter, Appendable lawsAndParameterWriter,
            boolean evaluateExpression) throws IOException;

    public void prepareGeneration(DataManager mng, OptionsToolsInterface opts) throws GrifException {
        //nothing to do
    }

    public abstract void flagDAGChildren(long flag, boolean incr,
            ComputationTarget target, OptionsToolsInterface opts);

    public abstract boolean flagNegativPart(long flag, boolean incr,
            OptionsToolsInterface opts);

    public boolean flagNegativeIGate(int dataType, long flag, boolean incr,
            OptionsToolsInterface opts) {
        // Flags the DAG children of every non-coherent gate of the given data type and returns
        // true when at least one such gate was found.
        boolean withNeg = false;
        for (final Object log : _mng.logicals(dataType)) {
            if (log instanceof IGate) {
                IGate iGate = (IGate) log;
                if (iGate.getGateType().isNonCoherent()) {
                    iGate.flagDAGChildren(flag, incr, opts);
                    if (!withNeg) {
                        withNeg = true;
                    }
                }
            }
        }
        return withNeg;
    }

    public final void flagAllDagVar(long flag) {
        // Sets the flag on every logical of _mng, of any data type it iterates.
        for (Iterator<? extends Logical> it = _mng.iterator(); it.hasNext();) {
            it.next().setFlag(flag);
        }
    }

    public String getMocaVariableName(Logical log, String mocaPreffix) {
        // The prefixed name is quoted: prefix UNAVAIL_PREFIX and Name P1 give 'UnAvail.P1'.
        StringBuilder sb = new StringBuilder();
        sb.append('\'').append(mocaPreffix).
                append(log.getProperty("Name")).
                append('\'');
        return sb.toString();
    }

    @Override
    public boolean verifyModel(CaseAnalysis ca, GRIFMessages sb) {
        // When _mng is not the document's own manager, no check is made and the model counts as
        // valid.
        if(!_mng.isManagerOfTheDoc()){
            return true;
        }
        boolean result = _mng.isCorrect(sb, ca.getParams());
        if (ca.getEngineID().equals("moca")) {
            // For moca, every logical of data type 51 is read as a LogCCF and must have type
            // BETA_TOTAL; each mismatch adds one error.
            for (final Iterator<? extends Logical> ccfs = _mng.iterator(51); ccfs.hasNext();) {
                LogCCF ccf = (LogCCF) ccfs.next();
                CCFType ccfType = (CCFType) ccf.getProperty("Type");
                if (ccfType != CCFType.BETA_TOTAL) {
                    GRIFMessageLog.addLogicalError(sb, ccf,
                            ResCvt.getString("VERIFY_CCF_MOCA_TOTAL_ONLY"));
                    result = false;
                }
            }
            // Each failure mode with a law is also checked by isMocaCompatible, which may add
            // several errors.
            for (final Iterator<? extends Logical> dagVars = _mng.iterator(); dagVars.hasNext();) {
                Logical logical = dagVars.next();
                if (logical instanceof FailureMode) {
                    Law law = ((FailureMode) logical).getLaw();
                    if (law != null && !isMocaCompatible(law, logical, sb)) {
                        result = false;
                    }
                }
            }
        } else {
            // verifyComputeOptions is called before reading result, so its messages are always
            // reported even when earlier checks have already failed.
            result = verifyComputeOptions(ca, sb) && result;
        }
        return result;
    }

    /*
     * Verifies the computation options, including the number of points to
     * compute for the selected targets.
     */
    private boolean verifyComputeOptions(CaseAnalysis ca, GRIFMessages err) {
        boolean result = true;
        CAParams opts = ca.getParams();

        result = verifyTargets(opts, err) && result;

        result = verifyAlgorithm(opts, err) && result;

        result = verifyTriesNumber(opts, err) && result;

        result &= verifyUncertaintyParam(opts, err);

        double nbPointsPr;
        String optTimesProba;
        TimeUnit unitForProba;
        int logCount = _mng.size(0);

        TreeSet<Double> computationTimesForPRoba = new TreeSet<>();

        // Without a Times option, one point at time 1 is used; a value containing "auto" instead
        // takes its maximum time in hours and derives the points from getBestTimes.
        optTimesProba = (String) opts.getProperty("Aralia", "Times");
        if (optTimesProba == null) {
            optTimesProba = "at 1";
        }
        unitForProba = TimeUnit.getUnit((String) opts.getProperty("Aralia",
                "TimesUnit"));
        if (!optTimesProba.contains("auto")) {
            computationTimesForPRoba.addAll(TimeUnit.getSetTime(optTimesProba, unitForProba));
        } else {
            double autoTime = TimeUnit.getMaximumTimeInHour(optTimesProba, unitForProba,
                    0d);
            computationTimesForPRoba.addAll(getBestTimes(autoTime, opts, "Target"));
        }

        int nbProbaCalculus = AraliaOptions.countTrueOptions(opts,
                "Probability",
                "Availability",
                "Probaw",
                "Probalbdeq",
                "ProbaR",
                "ProbaF");

        // Probability points = enabled options × time points × systems, where systems is the
        // logical count only for TARGET_ALL: 2 options, 10 times and 50 logicals give 1000.
        ComputationTarget probaTgt = AraliaOptions.getTarget(opts, "Target");
        int nbSystemsPr = ComputationTarget.TARGET_ALL == probaTgt ? logCount : 1;
        nbPointsPr = nbProbaCalculus * computationTimesForPRoba.size() * nbSystemsPr;

        double nbPointsIf;

        String optTimesIF;
        TimeUnit unitForIF;
        TreeSet<Double> computationTimesForIF = new TreeSet<>();
        optTimesIF = (String) opts.getProperty("Aralia",
                "TimesIF");
        if (optTimesIF == null) {
            optTimesIF = "at 1";
        }
        unitForIF = TimeUnit.getUnit((String) opts.getProperty(
                "Aralia",
                "TimesUniIFt"));
        if (!optTimesIF.contains("auto")) {
            computationTimesForIF.addAll(TimeUnit.getSetTime(optTimesIF, unitForIF));
        } else {
            double autoTime = TimeUnit.getMaximumTimeInHour(optTimesIF, unitForIF, 0d);
            computationTimesForIF.addAll(getBestTimes(autoTime, opts, "TargetsIF"));
        }
        int nbIFCalculus = AraliaOptions.countTrueOptions(opts,
                "Factormif",
                "Factorcif",
                "Factordif",
                "Factorrrw",
                "Factorraw",
                "Factorbp");
        ComputationTarget ifTgt = AraliaOptions.getTarget(opts, "TargetsIF");
        int nbSystemsIf = ComputationTarget.TARGET_ALL == ifTgt ? logCount : 1;
        // Importance-factor points carry an extra factor of the logical count: 1 factor, 5 times,
        // one system and 200 logicals give 1000.
        nbIFCalculus = nbIFCalculus * computationTimesForIF.size() * nbSystemsIf * logCount;
        nbPointsIf = nbIFCalculus;

        // The limit comes from the system property max.points.warning and defaults to 1,000,000.
        int limitOfPoints = Integer.getInteger("max.points.warning", 1000000);
        if (nbPointsPr + nbPointsIf > limitOfPoints) {
            // The map is keyed by point count, so logicals with equal counts overwrite each other;
            // pollLastEntry then returns the one with the most points, which is named in the
            // warning.
            TreeMap<Integer, String> pointsForLeave = new TreeMap<>();
            for (Iterator<? extends Logical> vars = _mng.iterator(); vars.hasNext();) {
                Logical var = vars.next();
                Set<Double> pts = new TreeSet<>();
                ArlBestPointsFinder.addBestPoints(var, pts, AraliaOptions.getMaxProbaTime(opts));
                pointsForLeave.put(pts.size(), var.getUserUnderstandableName());
            }
            Map.Entry<Integer, String> entry = pointsForLeave.pollLastEntry();
            StringBuilder top = new StringBuilder();
            top.append(entry.getValue()).append('(').append(entry.getKey()).append(')');
            err.addWarning(ResCvt.msgFormat("DLG_MSG_COMPUTE_TO_MANY_POINT", nbPointsPr,
                    top.toString()));
            result = false;
        }

        // Fewer than 500 probability time points with ProbaF, ProbaR or RamsMeanValues enabled
        // adds a warning and also fails verification.
        if (computationTimesForPRoba.size() < 500 &&
                AraliaOptions.countTrueOptions(opts, "ProbaF", "ProbaR",
                        "RamsMeanValues") > 0) {
            err.addWarning(ResCvt.getString("DLG_MSG_COMPUTE_NOT_ENOUGHT_POINT_LAMBDAEQ"));
            result = false;
        }

        result = verifyBack(opts, err) && result;
        return result;
    }

    private final boolean verifyTriesNumber(OptionsToolsInterface opts, GRIFMessages err) {
        boolean result = true;
        // With propagation active, the Nbhisto option must be at least the number of quantile
        // intervals.
        if (opts.isProperty("Aralia", "Activatepropag")) {
            int nbQuantiles = QuantilisableResultUtil.getNbOfItvQuantilesProba(opts);
            long nbTries = opts.getLongProperty("Aralia", "Nbhisto");
            if (nbTries < nbQuantiles) {
                err.addError(ResAralia.getString("MSG_DATABOX_NOT_ENOUGH_TRIES_FORQUANTILES"));
                result = false;
            }
        }
        return result;
    }

    private final boolean verifyUncertaintyParam(OptionsToolsInterface opts, GRIFMessages err) {
        boolean withUncertProba = (Boolean) opts.getProperty("Aralia",
                "Activatepropag");
        boolean withUncertIF = (Boolean) opts.getProperty("Aralia",
                "ActivatepropagIF");
        // When both propagations are on, the two confidence percentages must be exactly equal.
        if (withUncertIF && withUncertProba) {
            double confProba = opts.getFloatProperty("Aralia",
                    "ConfPercent");
            double confIF = opts.getFloatProperty("Aralia",
                    "ConfPercentIF");
            if (confProba != confIF) {
                err.addError(ResAralia.getString("MSG_DATABOX_DIFFERENT_CONF_QUANTILES"));
                return false;
            }
        }
        return true;
    }

    private final boolean verifyTargets(OptionsToolsInterface opts, GRIFMessages err) {
        // A selected-targets computation needs a non-blank TargetsSelected option; this check and
        // the observable ones stop at the first failure.
        if (AraliaOptions.containsComputationTarget(opts, ComputationTarget.TARGET_SELECTED)) {
            Object selectedsProp = opts.getProperty("Aralia",
                    "TargetsSelected");
            String selecteds = selectedsProp == null ? null : selectedsProp.toString();
            if (selecteds == null || selecteds.trim().length() == 0) {
                err.addError(ResCvt.getString("VERIFY_NO_TARGET"));
                return false;
            }
        }
        if (!verifyTargetObservable(opts, ComputationTarget.TARGET_OBSERVED, err)) {
            return false;
        }
        if (!verifyTargetObservable(opts, ComputationTarget.TARGET_OBSERVED_TIME_SPENT, err)) {
            return false;
        }
        if (!verifyTargetObservable(opts, ComputationTarget.TARGET_OBSERVED_CUTS, err)) {
            return false;
        }
        return true;
    }

    private final boolean verifyTargetObservable(OptionsToolsInterface opts,
            ComputationTarget target, GRIFMessages err) {
        if (!AraliaOptions.containsComputationTarget(opts, target)) {
            return true;
        }
        // The target is accepted as soon as one logical has its property set; otherwise one error
        // naming the target is added.
        for (Iterator<? extends Logical> vars = _mng.iterator(); vars.hasNext();) {
            if (vars.next().isBoolProperty(target.getPropertyName())) {
                return true;
            }
        }
        err.addError(ResCvt.msgFormat("VERIFY_COMPUTATION_TARGET_EMPTY_CANNOT_START_MF",
                target.getDesc()));
        return false;
    }

    private final boolean verifyAlgorithm(OptionsToolsInterface opts, GRIFMessages err) {
        boolean computeProducts = AraliaOptions.withComputeProducts(opts);
        boolean piAlgo = opts.getProperty("Aralia",
                "CutsetsAlgo").equals("PI");
        boolean bddNotNull = opts.getLongProperty("Aralia",
                "BDDTruncatedOrder") > 0;
        boolean zbddNotNull = opts.getLongProperty("Aralia",
                "ZBDDTruncatedOrder") > 0;
        // The PI algorithm with product computation is rejected when either the BDD or the ZBDD
        // truncation order is positive.
        if (computeProducts && (piAlgo) && (bddNotNull || zbddNotNull)) {
            err.addError(ResAralia.getString("VERIFY_COMPUTATION_PI_WITH_TRUNCATION"));
            return false;
        }
        return true;
    }

    private final boolean verifyBack(OptionsToolsInterface opts, GRIFMessages err) {
        // When withBackSoP is on, a positive BDD truncation order, product computation or the
        // forceZBDD option, and an algorithm other than PI are all required.
        if (opts.isProperty("Aralia", "withBackSoP")) {
            boolean bddTruncation = opts.getLongProperty("Aralia",
                    "BDDTruncatedOrder") > 0;
            boolean cutsPr = AraliaOptions.withComputeProducts(opts);
            boolean forceBDD = opts.isProperty("Aralia", "forceZBDD");
            boolean isAlgoPI = opts.getProperty("Aralia",
                    "CutsetsAlgo").equals("PI");
            if (!bddTruncation || (!cutsPr && !forceBDD) || isAlgoPI) {
                err.addError(ResAralia.getString("VERIFY_BACK_COMPUTATION"));
                return false;
            }
        }
        return true;
    }

    protected final boolean verifyHeuristic(CaseAnalysis ca, GRIFMessages err) {
        if(!_mng.isManagerOfTheDoc()){
            return true;
        }
        CAParams opts = ca.getParams();
        String heuristic = (String) opts.getProperty("Aralia",
                "AlbiziaIndexHeuristic");
        // The ATTRIBUTE_INDEXING heuristic is rejected; the error joins the heuristic label, its
        // name and a global error text.
        if (heuristic.equals(AlbiStore.Indexing.ATTRIBUTE_INDEXING.name())) {
            err.addError(ResAralia.getString("DLG_DATABOXADV_HEURISTIC_LABEL") +
                    heuristic + " = " + ResCvt.getString("GLOBAL_ERROR"));
            return false;
        }
        return true;
    }

    /**
     * Verify is the given law is compatible with Moca.
     *
     * @param law a law
     * @param log the logical which is linked with this law
     * @param msgs a collection of messages
     * @return true if moca compatible
     */
    private boolean isMocaCompatible(Law law, Logical log, GRIFMessages msgs) {
        boolean result = true;
        int lawType = law.getID();
        // Law ID 23 is rejected only when its W parameter evaluates to a non-zero value.
        if (lawType == 23) {
            if (law.getParamWithID(ParameterMathTypeArl.W).getDoubleValue(_mng.getEvaluateHelper()) != 0.) {
                GRIFMessageLog.addLogicalError(msgs, log,
                        ResCvt.msgFormat("VERIFY_LAW_VERSION_ERROR_MF",
                                ResMoca.getString("GLOBAL_MOCA")));
                result = false;
            }
        }
        // Law IDs 25, 26, 28 and 29 are always rejected for moca.
        if (lawType == 29
                || lawType == 28
                || lawType == 25
                || lawType == 26) {
            GRIFMessageLog.addLogicalError(msgs, log,
                    ResCvt.msgFormat("VERIFY_LAW_VERSION_ERROR_MF",
                            ResMoca.getString("GLOBAL_MOCA")));
            result = false;
        }
        return result;
    }

    @Override
    public void writeDataEngine(CaseAnalysis ca, Appendable wr)
            throws IOException, GrifException {
        String engineID = ca.getEngineID();
        // Arnica output is printed without evaluating expressions and moca output with them; both
        // overwrite the DAG parts, merge them into the full DAG, then write the merged parts to
        // wr, and any other engine writes nothing.
        if (engineID.equals("arnica")) {
            printDagOnCaseAnalysis(ca, false, true);
            ((CaseAnalysisWithDags) ca).mergeDagPartsToFullDag();
            ((CaseAnalysisWithDags) ca).mergeDagParts(wr);
        } else {
            if (engineID.equals("moca")) {
                printDagOnCaseAnalysis(ca, true, true);
                ((CaseAnalysisWithDags) ca).mergeDagPartsToFullDag();
                ((CaseAnalysisWithDags) ca).mergeDagParts(wr);
            }
        }
    }

    public abstract void computeIndexOrder(OptionsToolsInterface opts);

    protected List<DagVariable> getLogicalsForTargetSelected(List<String> dagVarNames, int... dataTypes) {
        List<DagVariable> vars = new ArrayList<>();
        // An empty name list returns an empty list without scanning the manager.
        if (!dagVarNames.isEmpty()) {
            Map<String, DagVariable> mapDagVarName = new HashMap<>();
            // Names map to logicals of the given data types; when two logicals share a variable
            // name, the later one wins.
            for (final Iterator<? extends Logical> it = _mng.iterator(dataTypes); it.hasNext();) {
                DagVariable logical = (DagVariable) it.next();
                mapDagVarName.put(logical.getVariableName(), logical);
            }
            // The result follows the order of dagVarNames, drops unknown names and repeats a
            // logical for each repeated name.
            for (String system : dagVarNames) {
                DagVariable logical = mapDagVarName.get(system);
                if (logical != null) {
                    vars.add(logical);
                }
            }
        }
        return vars;
    }

    protected void flagDAGChildrenForSelection(long flag,
            boolean incr,
            OptionsToolsInterface opts,
            int... dataTypes) {
        // Only selected targets whose variable name matches a logical of the given data types get
        // their children flagged.
        List<String> systems = AraliaOptions.getTargetsSelected(opts);
        List<DagVariable> vars = getLogicalsForTargetSelected(systems, dataTypes);
        for (DagVariable var : vars) {
            var.flagDAGChildren(flag, incr, opts);
        }
    }

    protected void flagDagChildren(long flag, boolean incr, OptionsToolsInterface opts, String propKey, int... dataTypes) {
        for (final Iterator<? extends Logical> it = getMngOfDoc().iterator(dataTypes); it.hasNext();) {
            Logical logical = it.next();
            // A null propKey flags the children of every logical in the document's manager;
            // otherwise only logicals whose boolean property is true are used, and each must be a
            // DagVariable.
            if (propKey != null && !logical.getBoolProperty(propKey)) {
                continue;
            }
            ((DagVariable) logical).flagDAGChildren(flag, incr, opts);
        }
    }
}
