package Petro.Doc;

import Computation.EngineComputeHelper;

import Cvt.Appl;
import Cvt.Bloc.BlocManager;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogTypeDefine;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.Logical;
import Cvt.TableLog.TableModelWithDataManager;
import Cvt.Util.Collection.TreeRankLog;

import Flex.Doc.ULogDefineFactory;

import Moca.Functions.MocaFunction;
import Moca.Moca12ManagerEx;
import Moca.MocaCodeEditor;

import Petri.ApplSimul;
import Petri.Simul.CentralizedSimul;
import Petri.Simul.PSimThreadGoInitialState;

import Petri12.QCodeEditor;
import Petri12.Doc.QNetManager;
import Petri12.QEvaluateHelper;
import Petri12.QHelpVerifyEvaluation;
import Petri12.QVerifyHelper;

import Petro.Computation.PetroComputeHelper;
import Petro.Simul.OSimulator;
import Petro.Util.Compiler.OCompilHelper;
import Petro.Util.Compiler.OHelpVerifyEvaluation;

import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Swing.CvtOptionPane;

import com.total.moca.MocaException;
import com.total.moca.MocaSimulator;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Manager of the logicals of a Petro (or Flex) document. Besides the data of the Petri12
 * networks (variables, constants, tables, profiles...), it holds the components: every kind of
 * bloc and of connector has its own data type, and the types 20 (blocs) and 21 (connectors)
 * collect all of them: iterator(20) goes through every bloc, size(21) counts every connector.
 * <p>
 * It also holds the interactive simulation of the document ({@link OSimulator}), which runs the
 * Petri12 network exported from the document.
 */
public class PetroManager extends BlocManager implements Moca12ManagerEx {

    /** Data types of the kinds of bloc, in the order of their definitions. */
    private int[] _blocTypes = new int[0];

    /** Data types of the kinds of connector, in the order of their definitions. */
    private int[] _connectTypes = new int[0];

    /** The interactive simulation, null when none is running. */
    private OSimulator _simul = null;

    public PetroManager() {
        this(null);
    }

    public PetroManager(Document doc) {
        super(doc);
        // Les types de blocs et de connecteurs s'ajoutent aux types de la fabrique.
        PetroLogDefineFactory factory = createPetroFactory();
        // The bloc and connector types are kept in definition order; a null definition is skipped.
        _blocTypes = addDefines(factory.getBlocDefines());
        _connectTypes = addDefines(factory.getConnectDefines());
        // Only the Flex factory also gets the Petro table types.
        if (factory instanceof ULogDefineFactory)
            addPetroTableDefines();
    }

    /**
     * Flex draws no tank, flare, utility input or output, nor any Petro connector, but its menus
     * open their tables: their types are defined as in Petro (the tables stay empty).
     */
    private void addPetroTableDefines() {
        PetroLogDefineFactory petro = new PetroLogDefineFactory();
        List<LogTypeDefine> defines = new ArrayList<>(petro.getBlocDefines());
        defines.addAll(petro.getConnectDefines());
        for (LogTypeDefine define : defines)
            if (Arrays.asList(75, 76, 77, 78, 79, 81, 85).contains(define.getDataType()))
                addNewDataset(define);
    }

    private int[] addDefines(List<LogTypeDefine> defines) {
        List<Integer> types = new ArrayList<>();
        for (LogTypeDefine define : defines) {
            // Skipped definitions leave no entry, so the array can be shorter than the list.
            if (define == null)
                continue;
            addNewDataset(define);
            types.add(define.getDataType());
        }
        int[] result = new int[types.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = types.get(i);
        return result;
    }

    /** Flex has its own components; the other applications have the Petro ones. */
    private static PetroLogDefineFactory createPetroFactory() {
        // Flex is chosen by application ID; with no application, the Petro factory is used.
        if (Appl.getAppl() != null && "Flex".equals(Appl.getAppl().getID()))
            return new ULogDefineFactory();
        return new PetroLogDefineFactory();
    }

    @Override
    protected LogTypeDefineFactory getFactory() {
        // A new factory on every call.
        return createPetroFactory();
    }

    @Override
    public String getModelName() {
        return "MENU_NET_MODEL_PETRO";
    }

    @Override
    public int getType() {
        return 11;
    }

    // Types

    /** The data types of the blocs. */
    public int[] getBlocTypes() {
        // A copy, so callers cannot change the manager's own arrays.
        return _blocTypes.clone();
    }

    /** The data types of the connectors. */
    public int[] getConnectTypes() {
        return _connectTypes.clone();
    }

    /** The data types of the components (blocs and connectors). */
    public int[] getComponentTypes() {
        // Blocs first, then connectors: blocs {30, 31} and connectors {40} give {30, 31, 40}.
        int[] types = Arrays.copyOf(_blocTypes, _blocTypes.length + _connectTypes.length);
        System.arraycopy(_connectTypes, 0, types, _blocTypes.length, _connectTypes.length);
        return types;
    }

    /** The data types whose logicals are instances of the class. */
    public int[] getTypesOf(Class<?> clazz) {
        List<Integer> types = new ArrayList<>();
        for (LogTypeDefine define : getLogTypeDefines()) {
            Class<?> logClass = define.getLogClass();
            // Definitions with no class are skipped; subclasses of clazz count.
            if (logClass != null && clazz.isAssignableFrom(logClass))
                types.add(define.getDataType());
        }
        int[] result = new int[types.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = types.get(i);
        return result;
    }

    /**
     * The types 20 and 21 gather the blocs and the connectors of every kind; they are not listed
     * with the real types, so that the iteration on all the types sees each logical once.
     */
    @Override
    public int[] getTypesLogical() {
        int[] types = super.getTypesLogical();
        int[] result = new int[types.length];
        int n = 0;
        for (int type : types)
            if (type != 20 && type != 21)
                result[n++] = type;
        // Trimmed to the types kept: {1, 20, 21, 5} gives {1, 5}.
        return Arrays.copyOf(result, n);
    }

    /**
     * The collection of the type; for 20 (blocs) and 21 (connectors), a new collection holding the
     * logicals of every kind of bloc or connector.
     */
    @Override
    public TreeRankLog collect(int type) {
        if (type == 20)
            return collectAll(20, _blocTypes);
        if (type == 21)
            return collectAll(21, _connectTypes);
        return super.collect(type);
    }

    private TreeRankLog collectAll(int type, int[] subTypes) {
        // If the gathering type itself has no collection, null is returned and no kind is
        // gathered.
        TreeRankLog own = super.collect(type);
        if (own == null)
            return null;
        LogTypeDefine define = null;
        // If several definitions share the type, the last one wins; with none, the comparator is
        // null.
        for (LogTypeDefine def : getLogTypeDefines())
            if (def.getDataType() == type)
                define = def;
        // A new collection on every call: adding to it or removing from it does not change the
        // manager.
        TreeRankLog all = new TreeRankLog(define == null ? null : define.getTreeRankComparator(), false, true);
        all.addAll(own);
        for (int subType : subTypes) {
            TreeRankLog sub = super.collect(subType);
            if (sub != null)
                all.addAll(sub);
        }
        return all;
    }

    @Override
    public boolean isEmptyManager() {
        // Empty means no bloc and no connector; flows, costs and other data do not count.
        return size(20) + size(21) == 0;
    }

    // Helpers

    /** Evaluates the expression (constants and variables of the document). */
    public double evaluate(FormatLogicals fl) throws GrifException {
        return getEvaluateHelper().evaluate(fl);
    }

    @Override
    public EvaluateHelper getEvaluateHelper() {
        // A new helper on every call, reading the document's own data.
        QEvaluateHelper helper = new QEvaluateHelper();
        helper.setDataManager(this);
        return helper;
    }

    /** During a simulation, the values of the simulation are used. */
    @Override
    public EvaluateHelper getEvaluateSimulationHelper() {
        QEvaluateHelper helper = new QEvaluateHelper();
        // While a simulation has an exported document, expressions read its manager, with
        // simulation values.
        if (_simul != null && _simul.getQDoc() != null) {
            helper.setDataManager(_simul.getQDoc().getLogicalManager());
            helper.setSimulationValues(true);
        } else {
            helper.setDataManager(this);
        }
        return helper;
    }

    private FormatLogsVerifyHelper _verifyHelper = null;

    @Override
    public FormatLogsVerifyHelper getSyntaxVerifyHelper() {
        // Built once and reused; the Moca check uses the Petro evaluation helper.
        if (_verifyHelper == null) {
            _verifyHelper = new QVerifyHelper() {
                @Override
                protected QHelpVerifyEvaluation createHelpVerifyMoca() {
                    return new OHelpVerifyEvaluation();
                }
            };
        }
        return _verifyHelper;
    }

    @Override
    public FormatLogsCompileHelper getCompileHelper() {
        // A new helper on every call, unlike the verify and compute helpers.
        return new OCompilHelper();
    }

    private PetroComputeHelper _computeHelper = null;

    @Override
    public EngineComputeHelper getComputeHelper() {
        // Built once and reused for the life of the manager.
        if (_computeHelper == null)
            _computeHelper = new PetroComputeHelper(this);
        return _computeHelper;
    }

    // Moca12ManagerEx

    @Override
    public int[] getDagNodesTypes() {
        return getComponentTypes();
    }

    /** Editor of the Moca code of the cells of the tables of the document. */
    @Override
    public MocaCodeEditor getCodeEditor(int targetType, TableModelWithDataManager tablemodel) {
        return new QCodeEditor(targetType, tablemodel);
    }

    @Override
    public List<MocaFunction> getMocaFunctions() {
        // A new empty list on every call.
        return new ArrayList<MocaFunction>();
    }

    /** Petro documents have no place: the places of the exported network have the type 3. */
    @Override
    public int getAllPlaceType() {
        return 3;
    }

    /** Shows the error of the simulation and goes back to the creation mode. */
    @Override
    public void traceMocaException(MocaException e) {
        // The dialog and the mode change must run on the event thread; from any other thread the
        // call is reposted, and it returns at once.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(() -> traceMocaException(e));
            return;
        }
        Document doc = getDoc();
        if (doc == null || doc.getAppl() == null)
            return;
        Page curPg = doc.getAppl().getDocument().getCurrentPage();
        // Goes back to the create mode that matches the manager and page type of the current page.
        doc.getAppl().getModes().setValue(doc.getAppl().getModes().getCreateMode(curPg.getMngType(), curPg.getPageType()));
        CvtOptionPane.showMessageDialog(doc.getAppl().getFrame(), e.getMessage());
    }

    // Simulation

    /** The simulation, once initialised. */
    public OSimulator getSimulator() {
        return getSimulator(false);
    }

    /**
     * The simulation.
     * @param evenIfNotStarted true to get it also before its initialisation
     */
    public OSimulator getSimulator(boolean evenIfNotStarted) {
        if (_simul == null)
            return null;
        // Before initialisation, the simulation is returned only when evenIfNotStarted is true.
        if (evenIfNotStarted || _simul.isStarted())
            return _simul;
        return null;
    }

    /**
     * Creates the simulation of the exported network.
     * @param qMng manager of the exported network
     * @param sim Moca simulator of the exported network, null to drop the simulation
     */
    public void createSimulator(QNetManager qMng, MocaSimulator sim) throws MocaException {
        // If either argument is null, the current simulation is dropped.
        if (sim == null || qMng == null)
            _simul = null;
        else
            _simul = new OSimulator(this, qMng, sim);
    }

    @Override
    public void clearSimulator() {
        if (_simul != null) {
            // Detached first, so it stops following the exported network before it is cleared.
            detachSimulator(_simul);
            _simul.clearSimulator();
        }
        _simul = null;
    }

    /** The simulation no longer follows the exported network. */
    private static void detachSimulator(OSimulator simul) {
        if (simul.getQDoc() != null && simul.getQDoc().getLogicalManager() != null)
            simul.getQDoc().getLogicalManager().removeLogicalListener(simul);
    }

    /** Initialises the simulation: the exported network goes to its initial state. */
    public boolean initSimulation() throws MocaException {
        if (_simul == null)
            return false;
        _simul.initSimulator();
        // the simulated data follow the changes of the exported network
        if (_simul.getQDoc() != null) {
            DataManager qMng = _simul.getQDoc().getLogicalManager();
            // Remove before add, so that initialising again never registers the listener twice.
            qMng.removeLogicalListener(_simul);
            qMng.addLogicalListener(_simul);
        }
        return true;
    }

    /**
     * Starts the simulation: the document goes to the "simul" mode and the simulator of the
     * exported network becomes the simulator of the application.
     */
    public boolean startSimulation() {
        if (_simul == null)
            return false;
        Document doc = getDoc();
        doc.setDocMode("simul");
        setTreeRankAccessible(false);
        // Listeners are told only after the mode and tree access have changed.
        fireLogicalModified(100);
        if (Appl.getAppl() instanceof ApplSimul) {
            CentralizedSimul centralizedSimul = ((ApplSimul) Appl.getAppl()).getSimul();
            centralizedSimul.setValue(_simul.getQSimulator());
            Object runAtStart = doc.getDocOptions().getProperty("Simul", "RunAtStart");
            // Only a Boolean true starts the run; a missing option or any other value does not.
            if (runAtStart instanceof Boolean && ((Boolean) runAtStart).booleanValue())
                centralizedSimul.startSimulThread(new PSimThreadGoInitialState(_simul.getQSimulator(), true));
            // Marked initialised only after the application simulator has been set.
            centralizedSimul.initialized(true);
        }
        return true;
    }

    /** Stops the simulation: the document goes back to the "create" mode. */
    public void stopSimulation() {
        Document doc = getDoc();
        setTreeRankAccessible(true);
        OSimulator simul = _simul;
        // The field is cleared before teardown, so getSimulator returns null during it and a
        // second stop finds nothing to stop.
        _simul = null;
        if (simul != null) {
            detachSimulator(simul);
            if (simul.getQSimulator() != null)
                simul.getQSimulator().stopSimulation();
            simul.clearSimulator();
        }
        fireLogicalModified(100);
        if (doc != null) {
            Iterator<Page> i = doc.getGraphicManager().pageIterator();
            while (i.hasNext())
                i.next().changeCpt("#Simul", 0);
        }
        if (Appl.getAppl() instanceof ApplSimul) {
            CentralizedSimul centralizedSimul = ((ApplSimul) Appl.getAppl()).getSimul();
            // The application's simulator is cleared before the document goes back to create mode.
            centralizedSimul.setValue(null);
            if (doc != null)
                doc.setDocMode("create");
            centralizedSimul.initialized(false);
        } else if (doc != null) {
            doc.setDocMode("create");
        }
    }

    @Override
    public void writeHeaderXML(IndentWriter out) throws IOException {
        out.write("<logicals-manager next-id=\"");
        out.write(Long.toString(getNextIdx()));
        out.write("\">\n");
        // The indent is raised for the logicals written after the header.
        out.addIndent(1);
    }

    /** The logicals of the component types, whatever their kind. */
    public List<Logical> getComponents() {
        // A new list: changing it does not change the manager.
        List<Logical> comps = new ArrayList<>();
        Iterator<? extends Logical> it = iterator(getComponentTypes());
        while (it.hasNext())
            comps.add(it.next());
        return comps;
    }
}
