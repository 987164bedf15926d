package Risk.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BoolComputeHelper;
import Bool.Doc.BoolLogCst;
import Bool.Doc.BoolMultiManager;
import Bool.Doc.BooleanManager;
import Bool.Doc.BooleanManagerUtils;
import Bool.Indexing.IndexableNetworkManager;
import Bool.Law.ArlLawManager;
import Bool.Parsing.BoolVerifyHelper;
import Bool.Parsing.ParamCompiler;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.DataManagerTypes;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Logical.NetManager;
import Cvt.Res.ResCvt;

import Risk.Computation.DComputeHelper;
import Risk.Utils.DLopaBuilder;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Data manager of the risk models (manager type 12): states (300), state nodes (304), barrier
 * nodes (301), links (302), the LOPAs (303, 305 to 307) and the shared data of the boolean models
 * (barrier laws, consequences, matrices, parameters...).
 */
public class DNetManager extends DataManager implements BooleanManager, NetManager, IndexableNetworkManager {

    /** The data types whose names share the name space of the DAG variables */
    private static final Set<Integer> DAGVAR_NAMESPACE = new HashSet<Integer>(
            Arrays.asList(DLogState.DATA_TYPE, 301, DLogLink.DATA_TYPE, 304, 44, 48, 57, 101, 51));

    /**
     * The three helpers below are created on first use and then reused by every later call on this
     * manager.
     */
    private FormatLogsVerifyHelper _verifyHelper;
    private FormatLogsCompileHelper _compiler;
    private DComputeHelper _computeHelper;

    public DNetManager(Document doc) {
        super(doc);
    }

    /**
     * @param mng a manager: a risk manager, or the manager of a multi-model document
     * @return the risk manager of it, null when there is none
     */
    public static DNetManager getDNetManager(DataManager mng) {
        // A manager of a multi-model document holds the risk manager as its RISK sub-manager; any
        // other manager, or null, gives null.
        if (mng instanceof DNetManager) {
            return (DNetManager) mng;
        }
        if (mng instanceof BoolMultiManager) {
            DataManager sub = ((BoolMultiManager) mng).getSubManager(DataManagerTypes.RISK);
            if (sub instanceof DNetManager) {
                return (DNetManager) sub;
            }
        }
        return null;
    }

    @Override
    protected LogTypeDefineFactory getFactory() {
        return new DNetLogDefineFactory();
    }

    @Override
    public int getType() {
        return DataManagerTypes.RISK;
    }

    @Override
    public String getModelName() {
        return "MENU_NET_RISK_MODEL";
    }

    @Override
    public boolean isLink(int type) {
        // Only the link type is a link here, and every manager type gets the same link type.
        return type == DLogLink.DATA_TYPE;
    }

    @Override
    public int getLinkDataType(int mngType) {
        return DLogLink.DATA_TYPE;
    }

    @Override
    public Set<Integer> getDataTypesInDagVarNameSpace() {
        // The set is static and shared by every risk manager and caller, so a change to it changes
        // the name space of all of them.
        return DAGVAR_NAMESPACE;
    }

    @Override
    public Set<Integer> getDataTypesOfSameNamespace(int dataType) {
        // A type of the DAG name space shares it with all the others, so a state cannot take the
        // name of a link, for example. Other types keep the name spaces of the base manager.
        if (DAGVAR_NAMESPACE.contains(dataType)) {
            return DAGVAR_NAMESPACE;
        }
        return super.getDataTypesOfSameNamespace(dataType);
    }

    /**
     * @return the nodes of the graph, indexed from the ends of the scenarios
     */
    @Override
    public int[] getDagNodesTypes() {
        return new int[] { 304, 301 };
    }

    @Override
    public boolean isKeyWord(int dataType, String value) {
        // Words reserved by the computation engine are refused as names, on top of the base
        // keywords.
        return super.isKeyWord(dataType, value) || AlbiziaEngineManager.isKeyWord(value);
    }

    /**
     * A risk model without state is empty.
     */
    @Override
    public boolean isEmptyManager() {
        // Only states and state nodes count: a model holding only barrier nodes or links is still
        // empty.
        return size(DLogState.DATA_TYPE) + size(304) == 0;
    }

    @Override
    public LogVar createVar(String varName, Double varValue, CvtDomain varDomain, CvtDimension varDim,
            boolean isLogConstant) {
        // Only float constants come through here; the assertions are checked only when assertions
        // are enabled.
        assert isLogConstant;
        assert varDomain == CvtDomain.FLOAT;
        return new BoolLogCst(varName, varValue.doubleValue(), varDim);
    }

    /**
     * Two nodes, states or links with the same exported name are refused; then the checks common
     * to the boolean models, once, by the manager of the document.
     */
    @Override
    public boolean verifyLogicals(Collection<Logical> logs, GRIFMessages mess, OptionsToolsInterface opts) {
        // A sub-manager without states has nothing to check and reports nothing.
        if (!isManagerOfTheDoc() && isEmptyManager()) {
            return true;
        }
        boolean result = true;
        // The four types are checked together because they share one name space.
        result &= verifyExport(getConcernedLogicals(logs, DLogState.DATA_TYPE, 301, DLogLink.DATA_TYPE, 304).iterator(), mess,
                ResCvt.getString("VERIFY_DOUBLE_NODE"));
        // A sub-manager stops here; the common checks run once, on the manager of the document, so
        // each message is reported only once.
        if (!isManagerOfTheDoc()) {
            return result;
        }
        result &= super.verifyLogicals(logs, mess, opts);
        result &= BooleanManagerUtils.verifyLogicals(logs, this, mess, opts);
        return result;
    }

    /**
     * A node, a state or a link added: the LOPAs are built again.
     */
    @Override
    public void added(LogEvent... evts) {
        super.added(evts);
        // The LOPA rebuild is scheduled after the base handling of the events.
        scheduleLopas(evts);
    }

    /**
     * A node, a state or a link removed: the LOPAs are built again.
     */
    @Override
    public void removed(LogEvent... evts) {
        super.removed(evts);
        scheduleLopas(evts);
    }

    private void scheduleLopas(LogEvent... evts) {
        // Computed documents, and managers without a document, never rebuild their LOPAs.
        if (getDoc() == null || getDoc().isComputedDocument()) {
            return;
        }
        // At most one rebuild is scheduled per call, however many events there are; events without
        // a logical are skipped.
        for (LogEvent evt : evts) {
            Logical log = evt.getLogical();
            if (log == null) {
                continue;
            }
            int type = log.getDataType();
            // Only states, links and the types 301 and 304 trigger a rebuild; changes to laws,
            // parameters and other shared data do not.
            if (type == DLogState.DATA_TYPE || type == 301 || type == DLogLink.DATA_TYPE || type == 304) {
                DLopaBuilder.scheduleCreateMode(this);
                return;
            }
        }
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
            // The compute helper is bound to this manager.
            _computeHelper = new DComputeHelper(this);
        }
        return _computeHelper;
    }
}
