/*
 * Prepares, launches and reads back computations of the Albizia BDD engine for a case analysis,
 * and supplies static helpers that put names, attribute values and formulas into Albizia syntax.
 * createAction drives a fixed order: model verification (skipped for batch cases), generation
 * setup, the connections map, writeModel writing one to three DAG files, then prepareComputation
 * storing computed time lists back into the case options. After that it returns either an
 * in-process action or a process running an external launcher script. parseResult later clears the
 * case's results and refills them from the XML "Result" file, then derives the extra quantities
 * the options request. Static tables of key words, uncertainty law names and autocomplete hints
 * are built once at class initialisation and shared by every caller.
 */
package Bool.Computation;

import Bool.AraliaOptions;
import Bool.Cmd.CmdChangeAraliaData;
import Bool.Cmd.CmdComputeAlbizia;
import Bool.Doc.ComputeCacheProvider;
import Bool.Indexing.LogIndexingUtils;
import Bool.Res.ResAralia;

import Computation.Bank.ResultBankDir;
import Computation.Batch.CmdManualBatchLaunch;
import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeWithAvgSum;
import Computation.CmdEditCAParams;
import Computation.ComputationException;
import Computation.EngineComputeHelper;
import Computation.EngineManager;
import Computation.WrongResultsComputationException;

import Cvt.Appl;
import Cvt.ApplProperties;
import Cvt.Cmd.CmdCompute;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Option.NumberListOption;
import Cvt.Option.StringListOption;
import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Util.Action.ActionStoppable;
import Util.Action.ThreadProcess;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtFloat;
import Util.Collection.NonNegativeDoubleTreeSet;
import Util.CvtDesktop;
import Util.Exception.GrifException;
import Util.File.TemporaryFileCreator;
import Util.Logging.GRIFMessageSaxParseException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtMath;
import Util.Math.TimeUnit;
import Util.Time.DurationCounter;
import Util.Txt.StringUtils;

import com.total.albizia.api.AlbiBDDManager;
import com.total.albizia.api.AlbiStore;
import com.total.albizia.expression.ExpressionRandomDeviate;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.SAXParseException;

/*
 * Albizia Engine. Contains the basics and low level programming included in
 * the Albizia Engine: BDD manager and cut set building.
 */
public class AlbiziaEngineManager extends EngineManager {

    /**
     * character corresponding to @infinity in Albizia language
     */
    public static final String INFINITY = "Infinity";

    /**
     * Identifier passed to the EngineManager superclass and to every case analysis this manager
     * creates.
     */
    public static final String ENGINE_ID = "arnica";

    /**
     * Evaluates to "arnicaDefault".
     */
    public static final String CA_DEFAULT = ENGINE_ID + "Default";

    /**
     * Pattern for node identifiers: any non empty text without quotes or
     * backquotes.
     */
    private static final Pattern NODE_PATTERN = Pattern.compile("[^'\"`]+");

    /**
     * A parameter name starts with a letter followed by letters, digits, '_', '.' or '-': "P_1.a"
     * matches, "1P" and "a b" do not; quote and parenthesis leave matching text untouched.
     */
    private static final Pattern PARAM_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_\\.\\-]*");
    /**
     * Same shape as PARAM_PATTERN; quoteAttribut writes values that match it without quotes.
     */
    private static final Pattern ATTRIBUT_VALUE_PATTERN = Pattern.compile("[A-Za-z][A-Za-z0-9_\\.\\-]*");
    /**
     * Character class of the characters allowed after the first letter of a parameter name, reused
     * by both patterns below.
     */
    private static final String AUTORIZEDCHAR = "[A-Za-z0-9_\\.\\-]";
    /**
     * Matches any run, possibly empty, of allowed characters.
     */
    private static final Pattern AUTORIZEDCHAR_PATTERN = Pattern
            .compile(AUTORIZEDCHAR + "*");

    /**
     * Matches exactly one allowed character, so callers can test characters one at a time.
     */
    public static final Pattern PARAM_PATTERN_AUTORIZEDCHAR = Pattern.compile(AUTORIZEDCHAR);

    /**
     * Filled before the static block further down runs, because static initialisers run in text
     * order; createVariableFunctionPattern reads this list there.
     */
    private static final List<String> UNCERTAINTY_KEYS = getAlbiUncertaintiesKey();

    /**
     * Built as an empty list here; getUncertaintiesKeysWithParenthesis fills it on its first call.
     */
    private static final List<String> UNCERTAINTY_KEYS_PARENTHESIS = getAlbiUncertaintiesFunctions();

    /**
     * Autocomplete hints: every uncertainty key plus the literals true, false, pi and Infinity.
     */
    private static final List<String> EVALUABLE_FUNCTIONS = getAutoComplete();

    /**
     * All engine-specific behaviour hangs off the ENGINE_ID given to the superclass.
     */
    public AlbiziaEngineManager() {
        super(ENGINE_ID);
    }

    /**
     * Collects the export name of each ExpressionRandomDeviate type, in the enum's declaration
     * order; these names are the law function names recognised by containsFunction.
     */
    private static final List<String> getAlbiUncertaintiesKey() {
        List<String> keys = new ArrayList<>();
        ExpressionRandomDeviate.Type[] deviates = ExpressionRandomDeviate.Type.values();
        for (int i = 0; i < deviates.length; i++) {
            keys.add(deviates[i].getExportName());
        }
        return keys;
    }

    private static final List<String> getAlbiUncertaintiesFunctions() {
        List<String> functs = new ArrayList<>();
        List<String> keys = getAlbiUncertaintiesKey();
        for (String key : keys) {
            StringBuilder sb = new StringBuilder();
            sb.append(key);
            sb.append("(");
        }
        return functs;
    }

    /**
     * Starts from a fresh copy of the uncertainty keys, so adding the literals does not touch
     * UNCERTAINTY_KEYS.
     */
    private static final List<String> getAutoComplete() {
        List<String> hints = new ArrayList<>(getAlbiUncertaintiesKey());
        hints.add("true");
        hints.add("false");
        hints.add("pi");
        hints.add(INFINITY);
        return hints;
    }

    /**
     * Computation command for this engine, built for the given document and case.
     */
    @Override
    public CmdCompute getCmdCompute(Document doc, CaseAnalysis ca) {
        return new CmdComputeAlbizia(doc, ca);
    }

    /**
     * Command used to edit the case's parameters.
     */
    @Override
    public CmdEditCAParams getModificationCommand(Document doc, CaseAnalysis ca) {
        return new CmdChangeAraliaData(doc, ca);
    }

    /**
     * Resets the flag of every DAG variable to 0, then flags with 4 the descendants of the targets
     * of each requested analysis (probability, importance factors, products). A target reached by
     * several analyses is flagged again with the same value. writeModel calls it before each DAG
     * file so every file starts from a cleared state.
     */
    public static void flagManagerForDagPrinting(BoolComputeHelper boolManager, OptionsToolsInterface options) {
        boolManager.flagAllDagVar(0L);
        if (withProbaComputation(options)) {
            ComputationTarget target = AraliaOptions.getTarget(options, "Target");
            boolManager.flagDAGChildren(4L, false, target, options);
        }
        if (AraliaOptions.containsImportanceFactorOpts(options)) {
            ComputationTarget target = AraliaOptions.getTarget(options, "TargetsIF");
            boolManager.flagDAGChildren(4L, false, target, options);
        }

        if (AraliaOptions.containsProductsComputation(options)) {
            ComputationTarget target = AraliaOptions.getTarget(options, "TargetsProduct");
            boolManager.flagDAGChildren(4L, false, target, options);
        }
    }

    /**
     * If verifyModel fails with real errors, the computation aborts with those messages. If only
     * warnings were collected, they are shown in a dialog over the current modal window. A dialog
     * result of -1 aborts with a ComputationException carrying no messages, and any other result
     * lets the computation go on.
     */
    protected void verify(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages err)
            throws ComputationException {
        if (!helper.verifyModel(ca, err)) {
            if (err.containsErrors()) {
                throw new ComputationException(ca, err);
            } else {
                int result = GRIFMessagesBox.showMessages(Appl.getAppl().getCurrentModal(), err, null);
                if (result == -1) {
                    throw new ComputationException(ca, null);
                }
            }
        }
    }

    /**
     * Writes the "Data" DAG with SysCompMode 0, followed by the UFI attributes and, when the index
     * heuristic is ATTRIBUTE_INDEXING, the computed indexing attributes. Each optional product
     * file ("DagWithComp" with mode 1, "DagWithSystems" with mode 2) is then written with the
     * flags recomputed for its mode. SysCompMode is stored in the case options before flagging and
     * writing, so it must be set first. Each writer is flushed and closed in a finally block, even
     * when writing throws.
     */
    @Override
    protected final void writeModel(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages err)
            throws GrifException, IOException {
        BoolComputeHelper boolManager = (BoolComputeHelper) helper;

        CAParams options = ca.getParams();

        File dagfile = ca.getFile("Data");
        BufferedWriter normalDagWriter = new BufferedWriter(new FileWriter(dagfile));

        options.setProperty("Bool", "SysCompMode", 0L);
        flagManagerForDagPrinting(boolManager, options);
        try {
            helper.writeDataEngine(ca, normalDagWriter);
            // Configures the UFI/MIF and cut-set options on the helper and returns the logicals
            // whose attributes are written next.
            List<Logical> ufiWithoutLog = UFIMIFOptionConfigurator.configureUFIMIFAndCutsets(boolManager, options);
            // writing attributes
            UFIMIFOptionConfigurator.writeAttributesUFIWithout(normalDagWriter, ufiWithoutLog,
                    (BDDDefaultCaseAnalysis) ca);

            if (ca.getParams().getProperty("Aralia", "AlbiziaIndexHeuristic")
                    .equals(AlbiStore.Indexing.ATTRIBUTE_INDEXING.name())) {
                // The buffer starts with a newline so the indexing attributes begin on a fresh
                // line after the attributes already written.
                StringBuilder attributsIdx = new StringBuilder("\n");
                // The index order must be computed before writeIndexingAttributes reads it from
                // the helper.
                boolManager.computeIndexOrder(ca.getParams());
                LogIndexingUtils.writeIndexingAttributes(boolManager, attributsIdx);
                normalDagWriter.write(attributsIdx.toString());
            }

        } finally {
            normalDagWriter.flush();
            normalDagWriter.close();
        }

        // The product files are written after the main file is closed, and each one overwrites
        // SysCompMode in the options; after this method the options hold the mode of the last file
        // written.
        boolean productsWithComp = options.isProperty("Aralia", "ProductsFailureComponent");
        if (productsWithComp) {
            File dagfileWithComp = ca.getFile("DagWithComp");
            BufferedWriter dagfileWithCompWriter = new BufferedWriter(new FileWriter(dagfileWithComp));

            options.setProperty("Bool", "SysCompMode", 1L);
            flagManagerForDagPrinting(boolManager, options);
            try {
                helper.writeDataEngine(ca, dagfileWithCompWriter);
            } finally {
                dagfileWithCompWriter.flush();
                dagfileWithCompWriter.close();
            }

        }

        boolean productsWithSystems = options.isProperty("Aralia", "ProductsFailureSystems");
        if (productsWithSystems) {
            File dagfileWithSyst = ca.getFile("DagWithSystems");
            BufferedWriter dagfileWithSysWriter = new BufferedWriter(new FileWriter(dagfileWithSyst));

            options.setProperty("Bool", "SysCompMode", 2L);
            flagManagerForDagPrinting(boolManager, options);
            try {
                helper.writeDataEngine(ca, dagfileWithSysWriter);
            } finally {
                dagfileWithSysWriter.flush();
                dagfileWithSysWriter.close();
            }
        }

    }

    /**
     * Builds the sorted, duplicate-free set of times at which probabilities are computed. An
     * explicit "Times" list is parsed in "TimesUnit". If the text contains "auto", the maximum
     * time is converted to hours and the helper chooses times for the "Target" nodes. When cut
     * sets need a computation time, "CutsTime" is added, so a list of 10 and 20 with a cut time of
     * 20 still gives two times.
     */
    private TreeSet<Double> createComputationTimesForProba(CaseAnalysis ca, BoolComputeHelper boolManager,
            GRIFMessages err) {
        CAParams options = ca.getParams();

        TreeSet<Double> computationTimesForPRoba = new NonNegativeDoubleTreeSet();

        String optTimesProba = options.getProperty("Aralia", "Times").toString();
        TimeUnit unitForProba = TimeUnit.getUnit(options.getProperty("Aralia", "TimesUnit").toString());

        // Any occurrence of "auto" in the text selects the automatic branch, whatever else the
        // text holds.
        if (!optTimesProba.contains("auto")) {
            computationTimesForPRoba.addAll(TimeUnit.getSetTime(optTimesProba, unitForProba));
        } else {
            double autoTime = TimeUnit.getMaximumTimeInHour(optTimesProba, unitForProba, 0);
            computationTimesForPRoba.addAll(boolManager.getBestTimes(autoTime, options, "Target"));
        }

        if (AraliaOptions.withComputeTimeForCuts(options)) {
            String optTimesCuts = options.getProperty("Aralia", "CutsTime").toString();
            double timesCuts = TimeUnit.getTimeWithEpilon(optTimesCuts);
            computationTimesForPRoba.add(timesCuts);
        }
        return computationTimesForPRoba;

    }

    /**
     * Same steps as the probability times, but reads "TimesIF", takes automatic times from the
     * "TargetsIF" nodes and adds no cut-set time. The result is a plain TreeSet, so it is sorted
     * and holds no duplicates.
     */
    protected TreeSet<Double> createComputationTimesForIF(CaseAnalysis ca, BoolComputeHelper boolManager,
            GRIFMessages err) {
        CAParams options = ca.getParams();

        TreeSet<Double> computationTimesForIF = new TreeSet<>();

        String optTimesIF = options.getProperty("Aralia", "TimesIF").toString();
        TimeUnit unitForIF = TimeUnit.getUnit(options.getProperty("Aralia", "TimesUniIFt").toString());

        if (!optTimesIF.contains("auto")) {
            computationTimesForIF.addAll(TimeUnit.getSetTime(optTimesIF, unitForIF));
        } else {
            double autoTime = TimeUnit.getMaximumTimeInHour(optTimesIF, unitForIF, 0);
            computationTimesForIF.addAll(boolManager.getBestTimes(autoTime, options, "TargetsIF"));
        }
        return computationTimesForIF;
    }

    /**
     * Hands the helper's own data manager and the options to the helper so it can set itself up
     * before the model is written.
     */
    @Override
    public final void prepareGeneration(EngineComputeHelper helper, OptionsToolsInterface opts) throws GrifException {
        BoolComputeHelper boolManager = (BoolComputeHelper) helper;
        boolManager.prepareGeneration(boolManager._mng, opts);
    }

    /**
     * Stores results derived from the model into the case options under "@"-prefixed keys. These
     * are the initiators' parent systems when Probaw or W for cuts is asked, and the probability
     * and importance-factor time lists. createAction runs this after writeModel and before
     * building either action, so both kinds of action see the filled options.
     */
    @Override
    public void prepareComputation(CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages err) {
        BoolComputeHelper boolManager = (BoolComputeHelper) helper;
        CAParams options = ca.getParams();

        if (withProbaComputation(options)) {
            // Parent systems of initiators are only computed when a W quantity is requested,
            // either directly or for cut sets.
            if (options.isProperty("Aralia", "Probaw") || AraliaOptions.withWForCuts(options)) {
                List<String> vars = boolManager.getInitiatorsParents(options);
                options.setProperty("Aralia", "@SYSTEMSPARENTSOFINITITORS",
                        new StringListOption(vars));
            }
            TreeSet<Double> computationTimesForPRoba = createComputationTimesForProba(ca, boolManager, err);

            options.setProperty("Aralia", "@COMPUTATIONTIMESFORPROBA",
                    new NumberListOption(new ArrayList<>(computationTimesForPRoba)));
        }
        if (AraliaOptions.containsImportanceFactorOpts(options)) {
            TreeSet<Double> computationTimesForIF = createComputationTimesForIF(ca, boolManager, err);
            options.setProperty("Aralia", "@COMPUTATIONTIMESFORIF",
                    new NumberListOption(new ArrayList<>(computationTimesForIF)));

        }
    }

    /**
     * Builds a process that runs the Albizia launcher script in a separate JVM. It first checks
     * that the script exists and, on Windows, that the bundled javaw.exe exists, throwing a
     * GrifException naming the missing file. The case options are stored in a temporary ini file.
     * The arguments are, in order: script, JVM memory option, ini file, "Data",
     * "DagLawsAndParams", optional "DagWithComp" and "DagWithSystems", then "-xml" and the
     * "Result" path. The optional files are added under the same two options that made writeModel
     * write them.
     */
    private ActionStoppable createActionExtern(final CaseAnalysis ca, EngineComputeHelper helper, GRIFMessages err)
            throws IOException, GrifException {

        CAParams options = ca.getParams();
        boolean productsWithComp = options.isProperty("Aralia", "ProductsFailureComponent");
        boolean productsWithSystems = options.isProperty("Aralia", "ProductsFailureSystems");

        StringBuilder shell = new StringBuilder();
        // The script path is <module execution path>/../Albizia-Launcher-Int/Albizia-Launcher
        // followed by the platform's batch-file suffix.
        shell.append(GrifDirectories.getModuleExecutionPath());
        shell.append(File.separator);
        shell.append("..");
        shell.append(File.separator);
        shell.append("Albizia-Launcher-Int");
        shell.append(File.separator);
        shell.append("Albizia-Launcher");
        shell.append(CvtDesktop.getBatchFileSuffix());

        File batFile = new File(shell.toString());
        if (!batFile.exists()) {
            throw new GrifException(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", batFile.getAbsolutePath()));
        }

        if (CvtDesktop.isWindows()) {
            StringBuilder java1 = new StringBuilder();
            java1.append(GrifDirectories.getGRIFBinDir());
            java1.append(File.separator);
            java1.append("Java/bin/javaw.exe");
            if (!(new File(java1.toString()).exists())) {
                throw new GrifException(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", java1.toString()));
            }
        }

        String memOption = (String) options.getProperty("Aralia", "Externaljvmoptions");
        // A missing or blank JVM option falls back to -mx1024M.
        if (memOption == null || memOption.trim().length() == 0) {
            memOption = "-mx1024M";
        }

        ApplProperties ini = new ApplProperties();
        options.writeProfile(ini);
        File iniFile = TemporaryFileCreator.createTempFile("albizia", ".ini");
        FileWriter iniWr = new FileWriter(iniFile);
        ini.store(iniWr, "Albizia Ini File from GRIF");
        // The ini writer is closed here, before the process is built, so the file is complete when
        // the launcher reads it.
        iniWr.close();

        List<String> cmds = new ArrayList<>();
        cmds.add(shell.toString());
        cmds.add(memOption);
        cmds.add(iniFile.getAbsolutePath());
        cmds.add(ca.getFile("Data").getAbsolutePath());
        cmds.add(ca.getFile("DagLawsAndParams").getAbsolutePath());
        if (productsWithComp) {
            cmds.add(ca.getFile("DagWithComp").getAbsolutePath());
        }
        if (productsWithSystems) {
            cmds.add(ca.getFile("DagWithSystems").getAbsolutePath());
        }
        cmds.add("-xml");
        cmds.add(ca.getFile("Result").getAbsolutePath());

        // The anonymous subclass makes the process visible and shows it under the case's name.
        ThreadProcess tp = new ThreadProcess(cmds.toArray(new String[0]), (String) null, null, "AlbiziaExternal") {

            @Override
            public boolean isVisible() {
                return true;
            }

            @Override
            public String getActionName() {
                return ca.getName();
            }

        };

        // The launcher receives modulePath; on Linux, LD_LIBRARY_PATH also points at the
        // application's library directory.
        Map<String, String> env = new HashMap<>();
        env.put("modulePath", GrifDirectories.getModuleExecutionPath());

        if (CvtDesktop.isLinux()) {
            env.put("LD_LIBRARY_PATH", GrifDirectories.getLibDir().getAbsolutePath());
        }
        tp.setEnv(env);
        return tp;

    }

    /**
     * Turns a case into a runnable action, recording each phase in the case's chrono. Verification
     * is skipped for "batch" cases. If verification throws, the chrono is stopped before the
     * exception is rethrown, so it does not keep running. IOException and GrifException from the
     * later phases are wrapped in a ComputationException together with the collected messages.
     */
    @Override
    protected final ActionStoppable createAction(DataManager mng, CaseAnalysis ca, EngineComputeHelper helper)
            throws ComputationException {
        assert helper instanceof BoolComputeHelper;
        GRIFMessages err = new GRIFMessages();
        DurationCounter chrono = ca.getChrono();
        if (!"batch".equals(ca.getCAType())) {
            chrono.startStep(ResCvt.getString("DLG_COMPUTATION_CHRONO_MODEL_VERIF"));
            try {
                verify(ca, helper, err);
            } catch (Exception e) {
                chrono.stop();
                throw e;
            }
        }

        try {
            chrono.startStep(ResCvt.getString("DLG_COMPUTATION_CHRONO_MODEL_WRITING"));

            CAParams options = ca.getParams();
            prepareGeneration(helper, options);

            // The connections map is built after generation is prepared and before the model is
            // written.
            ca.createConnectionsMap(helper);

            writeModel(ca, helper, err);
            chrono.startStep(ResAralia.getString("DLG_COMPUTATION_CHRONO_POINTS_CONFIG"));
            prepareComputation(ca, helper, err);

            // The Externaljvm option picks between the external launcher process and the
            // in-process action.
            boolean externJVM = options.isProperty("Aralia", "Externaljvm");
            if (externJVM) {
                return createActionExtern(ca, helper, err);
            } else {
                Document doc = mng.getDoc();
                // The in-process action gets the document as a result cache only when the document
                // implements ComputeCacheProvider; otherwise it gets null.
                ComputeCacheProvider cacheProvider = doc instanceof ComputeCacheProvider ? (ComputeCacheProvider) doc
                        : null;
                return new AlbiziaStoppableAction(ca, cacheProvider);
            }
        } catch (IOException e) {
            throw new ComputationException(ca, err.addException(e));
        } catch (GrifException e) {
            throw new ComputationException(ca, err.addException(e));
        }
    }

    /**
     * True when any of three requests is present: probability or frequency results, probabilities
     * for cut sets, or W for cut sets; prepareComputation and flagManagerForDagPrinting use it to
     * decide whether probability times and target flags are needed.
     */
    public static boolean withProbaComputation(OptionsToolsInterface options) {
        boolean withproba = false;
        withproba |= AraliaOptions.containsProbaOrFreqOpts(options);
        withproba |= AraliaOptions.withProbaForCuts(options);
        withproba |= AraliaOptions.withWForCuts(options);
        return withproba;
    }

    /**
     * Reads the engine's XML result into the case. Cases that are not BDDDefaultCaseAnalysis are
     * only logged. A missing or empty result file returns before clearResults, so the results
     * already held stay in place. After parsing, reliability (ProbaR, then ProbaF), availability,
     * shortest-cut synthesis, margins and costs are derived only when their options or the cost
     * setting ask for them.
     */
    @Override
    protected void parseResult(CaseAnalysis ca, EngineComputeHelper helper) throws WrongResultsComputationException {
        if (!(ca instanceof BDDDefaultCaseAnalysis)) {
            Loggeur.log(Loggeur.SEVERE, "AlbiziaEngineManager parseResult() expect BDDDefaultCaseAnalysis)");
            return;
        }

        BDDDefaultCaseAnalysis bddCa = (BDDDefaultCaseAnalysis) ca;

        try {
            File resFile = ca.getFile("Result");
            if (!resFile.exists() || resFile.length() == 0) {
                return;
            }

            ca.clearResults();

            Aralia4XMLReader v4Reader = new Aralia4XMLReaderCuts((BDDDefaultCaseAnalysis) ca, helper);
            v4Reader.process(resFile, false);

            CAParams opts = ca.getParams();

            if (opts.isProperty("Aralia", "ProbaR")) {
                bddCa.computeReliability(false);
            }
            if (opts.isProperty("Aralia", "ProbaF")) {
                bddCa.computeReliability(true);
            }
            if (opts.isProperty("Aralia", "Availability")) {
                bddCa.computeAvailability();
            }

            if (opts.isProperty("Aralia", "ShortestCutSynt")) {
                bddCa.computeCutOrderByEvent();
            }

            if (opts.isProperty("Aralia", "Allocation")) {
                bddCa.computeMargin();
            }

            if (bddCa.withCost()) {
                bddCa.computeCost(helper);
            }

            // In test mode, checks the PR and UFI results for consistent time means.
            if (CvtDesktop.isTUMode()) {
                testTimeMean(bddCa.getCAResults(BDDComputeTypes.PR));

                testTimeMean(bddCa.getCAResults(BDDComputeTypes.UFI));
            }
        } catch (SAXParseException spe) {
            throw new WrongResultsComputationException(ca, GRIFMessageSaxParseException.createMessage(spe));
        } catch (OutOfMemoryError oofmem) {
            Loggeur.log(oofmem);
            throw new WrongResultsComputationException(ca, oofmem.getMessage());
        } catch (Exception e) {
            Loggeur.log(e);
            throw new WrongResultsComputationException(ca, e.getMessage());
        }
    }

    /**
     * For each non-empty result whose last point carries an average, compares that point's time
     * mean with the result's overall time mean using a tolerance of 1E-6. A mismatch is only
     * logged as SEVERE and does not interrupt parsing.
     */
    private void testTimeMean(final Collection<BDDCAResult<CAPoint>> results) {
        for (BDDCAResult<CAPoint> res : results) {
            if (res.isEmpty()) {
                continue;
            }

            CAPoint last = res.getLast();

            if (last instanceof CAPointTimeWithAvgSum) {
                double meanLastPt = ((CAPointTimeWithAvgSum) last).getTimeMean();

                double meanScale = res.getTimeMean().getValue();

                double err = 1E-6;
                if (!CvtMath.equalsDouble(meanLastPt, meanScale, err)) {
                    Loggeur.log(Level.SEVERE, "Erreur: la moyenne au dernier point diffère de la moyenne générique (%err " + (err * 100) + ") "+ meanLastPt + " != "+ meanScale );
                }
            }
        }
    }

    /**
     * New cases carry ENGINE_ID and the name "default-Albizia".
     */
    @Override
    public CaseAnalysis createEmptyCaseAnalysis(String type) {
        BDDDefaultCaseAnalysis ca = new BDDDefaultCaseAnalysis(ENGINE_ID, type);
        ca.setName("default-Albizia");
        return ca;
    }

    /**
     * Runs the batch command with the flag set to true, then pushes it onto the document's undo
     * stack so it can be undone.
     */
    @Override
    public void editBatch(Document doc, ResultBankDir batchDir) {
        CmdManualBatchLaunch cmd = new CmdManualBatchLaunch(doc, batchDir, true);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }

    /**
     * Same as editBatch but with the flag set to false.
     */
    @Override
    public void computeBatch(Document doc, ResultBankDir batchDir) {
        CmdManualBatchLaunch cmd = new CmdManualBatchLaunch(doc, batchDir, false);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }

    /**
     * Surrond by '' the name when needed
     */
    public static final String quote(String grifName) {

        // Names that are valid parameter names, or that already start with a quote or backquote,
        // are returned unchanged; anything else is wrapped in single quotes: "P1" stays "P1", "my
        // node" becomes "'my node'".
        if (PARAM_PATTERN.matcher(grifName).matches()) {
            return grifName;
        } else if (grifName.startsWith("`") || grifName.startsWith("'")) {
            return grifName;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("'");
            sb.append(grifName);
            sb.append("'");
            return sb.toString();
        }

    }

    /**
     * Reverse of quote: when the first character is a quote or backquote, the first and last
     * characters are dropped, so "'my node'" gives "my node". Any other name is returned as is. An
     * empty name trips the assertion when assertions are enabled and otherwise returns "".
     */
    public static final String unQuote(String albiziaName) {
        if (albiziaName.isEmpty()) {
            assert false;
            return "";
        } else if (albiziaName.charAt(0) != '\'' && albiziaName.charAt(0) != '`') {
            return albiziaName;
        } else {
            return albiziaName.substring(1, albiziaName.length() - 1);
        }
    }

    /**
     * Null becomes the bare text "null". Numbers and identifier-like values are written unquoted.
     * Otherwise the value goes to StringUtils.doubleQuote, after every double quote inside it is
     * replaced by two single quotes, so a"b is passed on as a''b.
     */
    public static final String quoteAttribut(String grifValue) {
        String attStringInAlbizia = null;
        if (grifValue == null) {
            attStringInAlbizia = "null";
        } else if (CvtFloat.NUMBER_PATTERN.matcher(grifValue).matches()
                || ATTRIBUT_VALUE_PATTERN.matcher(grifValue).matches()) {
            attStringInAlbizia = grifValue;
        } else if (grifValue.contains("\"")) {
            attStringInAlbizia = StringUtils
                    .doubleQuote(grifValue.replaceAll(Pattern.quote("\""), Matcher.quoteReplacement("''")));
        } else {
            attStringInAlbizia = StringUtils.doubleQuote(grifValue);
        }
        return attStringInAlbizia;
    }

    /**
     * Return the pattern that reflect an identifier of a node according to
     * Albizia rules.
     *
     * @return pattern that reflect an identifier of a node according to Albizia
     * rules.
     */
    public static Pattern getNodeIdentifierPattern() {
        return NODE_PATTERN;
    }

    /**
     * Return the pattern that reflect a parameter name according to Albizia
     * rules.
     *
     * @return pattern that reflect a parameter name according to Albizia rules.
     */
    public static Pattern getParameterPattern() {
        return PARAM_PATTERN;
    }

    // ========================================================
    // ============= Engine Interpreter Utilities
    // ========================================================
    /**
     * According to Albizia rules return the expression with parenthisis when
     * necessary. Numbers and params are not concerned. If expr is null, null is
     * returned. If expr is an empty string, the empty string is returned.
     *
     * @return expr with parenthisis if necessary
     * @param expr
     */
    public static final String parenthesis(String expr) {
        // Null or blank text is returned unchanged; a number or parameter name needs no brackets;
        // anything else is bracketed, so "a+b" becomes "(a+b)" while "lambda" stays "lambda".
        if ((expr == null) || expr.isBlank()) {
            return expr;
        } else if (CvtFloat.NUMBER_PATTERN.matcher(expr).matches()) {
            return expr; // number
        } else if (PARAM_PATTERN.matcher(expr).matches()) {
            return expr; // params
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(expr);
            sb.append(")");
            return sb.toString();
        }

    }

    /**
     * This engine's code for a formula is its Albizia code.
     */
    @Override
    public String toEngineCode(FormatLogicals def) {
        return toAlbiziaCode(def);
    }

    /**
     * Converts the formula text to Albizia code, replacing each $n$ reference
     * by the code of the attached logical.
     */
    public static String toAlbiziaCode(FormatLogicals def) {
        // Text with no attached logicals is returned as typed, without any rewriting.
        List<Logical> logicals = def.getLogicals();
        String text = def.getText();
        if (logicals == null || logicals.isEmpty()) {
            return text;//--> there may be some forbidden char but don't know the engine!!
        }
        StringBuilder sb = new StringBuilder(text.length() + logicals.size() * 16);
        for (int i = 0; i < text.length(); i++) {
            char car = text.charAt(i);
            if (car != '$') {
                sb.append(car);
                continue;
            }
            // Digits up to the closing '$' are read as a 1-based index: "$12$" gives 12. The inner
            // loop stops on the closing '$', and the outer loop's increment then steps past it.
            int idx = 0;
            i++;
            for (; i < text.length(); i++) {
                car = text.charAt(i);
                if (car == '$') {
                    break;
                }
                assert Character.isDigit(car);
                idx *= 10;
                idx += (car - '0');
            }
            // "$$" yields index 0 and is written back as one literal '$'.
            if (idx == 0) {
                sb.append('$');
                continue;
            }
            // Converted to 0-based, so "$2$" refers to logicals.get(1).
            idx--;
            if (!def.isAttached(idx)) {
                sb.append("<undef>");
                continue;
            }
            Logical log = logicals.get(idx);
            int dataType = log.getDataType();
            if (dataType == 101) {
                // For data type 101, an activated uncertainty on a macro parameter is expanded
                // recursively from its "Uncert" formula and wrapped in brackets; otherwise the
                // logical's name is written, quoted when needed.
                if (log.isBoolProperty("UncertActivate") && log.isBoolProperty("MacroParam")) {
                    sb.append("(");
                    sb.append(toAlbiziaCode(log.getFLProperty("Uncert")));
                    sb.append(")");
                } else {
                    sb.append(quote((String) log.getProperty("Name")));// leaf, attached to entries.
                }
            } else {
                assert false;//nothing to do yet. Attached resource have to been treated too.
                sb.append(log.getExport());
            }
        }
        return sb.toString();
    }

    // **************************************************
    // ************** BDD MANAGER FACTORY METHODS
    // **************************************************
    /**
     * Create an albizia bdd manager with default properties
     */
    public static final AlbiBDDManager createAlbiBDDManager() {
        // A config file named by the system property albizia.config.file is used when the property
        // is non-empty and the file exists. Otherwise the manager loads
        // Albizia/AlbiziaBDDManager.config under the tools install directory.
        AlbiBDDManager albiBDDManager = AlbiBDDManager.createBDDManager();

        String albiziaConfig = System.getProperty("albizia.config.file");
        File configFile = null;
        if (albiziaConfig != null && !albiziaConfig.isEmpty()) {
            configFile = new File(albiziaConfig);
            if (configFile.exists() == false) {
                configFile = null;
            }
        }

        if (configFile == null) {
            File albiziaDir = new File(GrifDirectories.getToolsInstallDir(), "Albizia");
            configFile = new File(albiziaDir, "AlbiziaBDDManager.config");
        }
        albiBDDManager.loadProperties(configFile);
        return albiBDDManager;
    }

    /**
     * Reserved words of the Albizia language. The set is case-sensitive, which is why both
     * "Infinity" and "infinity" are listed.
     */
    private static final TreeSet<String> KEY_WORDS = new TreeSet<>();

    private static final Pattern FUNCTIONS_PATTERN;

    static {
        KEY_WORDS.add("exists");
        KEY_WORDS.add("forall");
        KEY_WORDS.add("cofactor");
        KEY_WORDS.add("exclusive-cofactor");
        KEY_WORDS.add("uniform");
        KEY_WORDS.add("normal");
        KEY_WORDS.add("lognormal");
        KEY_WORDS.add("constant");
        KEY_WORDS.add("NRD");
        KEY_WORDS.add("exponential");
        KEY_WORDS.add("GLM");
        KEY_WORDS.add("asymptotic-exponential");
        KEY_WORDS.add("GLM-asymptotic");
        KEY_WORDS.add("Weibull");
        KEY_WORDS.add("periodic-test");
        KEY_WORDS.add("CMT");
        KEY_WORDS.add("dormant");
        KEY_WORDS.add("bound-time");

        KEY_WORDS.add("factor");
        KEY_WORDS.add("law");
        KEY_WORDS.add("ccf");
        KEY_WORDS.add("parameter");
        KEY_WORDS.add("set");
        KEY_WORDS.add("attribute");
        KEY_WORDS.add("true");
        KEY_WORDS.add("false");
        KEY_WORDS.add("pi");
        KEY_WORDS.add(INFINITY);
        KEY_WORDS.add("infinity");

        KEY_WORDS.add("leaf");
        KEY_WORDS.add("root");
        KEY_WORDS.add("gate");
        KEY_WORDS.add("leaves");
        KEY_WORDS.add("roots");
        KEY_WORDS.add("children");
        KEY_WORDS.add("parents");
        KEY_WORDS.add("descendants");
        KEY_WORDS.add("ancestors");

        KEY_WORDS.add("NaN");
        KEY_WORDS.add("Sum_of_Costs");

        // Built last in this block; it only needs UNCERTAINTY_KEYS, which is already initialised
        // above.
        FUNCTIONS_PATTERN = createVariableFunctionPattern();
    }

    /**
     * Exact, case-sensitive lookup in KEY_WORDS.
     */
    public static boolean isKeyWord(String name) {
        return KEY_WORDS.contains(name);
    }

    public static List<String> getFunctions() {
        return EVALUABLE_FUNCTIONS;
    }

    public static List<String> getUncertaintiesKeys() {
        return UNCERTAINTY_KEYS;
    }

    /**
     * On its first call, fills the shared list with each uncertainty key followed by '('; later
     * calls return the same filled list.
     */
    public static List<String> getUncertaintiesKeysWithParenthesis() {
        if (UNCERTAINTY_KEYS_PARENTHESIS.isEmpty()) {
            for (String key : getUncertaintiesKeys()) {
                UNCERTAINTY_KEYS_PARENTHESIS.add(key + "(");
            }
        }
        return UNCERTAINTY_KEYS_PARENTHESIS;
    }

    /**
     * True when any uncertainty law name appears anywhere in the text followed by optional spaces
     * and '(', because find searches for a match rather than matching the whole text.
     */
    public static boolean containsFunction(String txt) {
        return FUNCTIONS_PATTERN.matcher(txt).find();
    }

    /**
     * Produces "((k1)|(k2)|...)\s*\(" from the uncertainty keys, taken in enum order. Each key's
     * text is placed in the regex exactly as it is; with no keys the result is "()\s*\(".
     */
    private static Pattern createVariableFunctionPattern() {
        StringBuilder pattern = new StringBuilder();
        pattern.append("(");
        boolean first = true;
        for (String function : UNCERTAINTY_KEYS) {
            if (first == false) {
                pattern.append("|");
            } else {
                first = false;
            }
            pattern.append("(");
            pattern.append(function);
            pattern.append(")");
        }
        pattern.append(")\\s*\\(");
        return Pattern.compile(pattern.toString());
    }

}
