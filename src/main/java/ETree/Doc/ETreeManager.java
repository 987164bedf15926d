/*
 * Manages the data of an event tree document: it plugs ETreeLogDefineFactory into DataManager,
 * groups the event tree types into one shared name space, and hands out the helpers that verify,
 * compile, evaluate and compute its logicals. The verify, compile and compute helpers are created
 * on first request and then reused for the life of the manager, while the evaluate helper is
 * fetched from ArlLawManager on every call. Verification only runs when this manager is the
 * document's manager.
 */
package ETree.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BoolComputeHelper;
import Bool.Doc.BoolLogCst;
import Bool.Doc.BooleanManager;
import Bool.Doc.BooleanManagerUtils;
import Bool.Law.ArlLawManager;
import Bool.Parsing.BoolVerifyHelper;
import Bool.Parsing.ParamCompiler;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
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

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ETreeManager extends DataManager implements BooleanManager {

    public static final String EXPORT_SUCCESS_SUFFIX = "_SUCCESS";

    /**
     * Constructor.
     *
     * @param doc document
     */
    public ETreeManager(Document doc) {
        super(doc);
    }

    @Override
    protected LogTypeDefineFactory getFactory() {
        // A new factory instance is returned on every call.
        return new ETreeLogDefineFactory();
    }

    @Override
    public int getType() {
        return 10;
    }

    @Override
    public String getModelName() {
        return "MENU_NET_MODEL_ETREE";
    }


    /**
     * Only ELogLink counts as a link.
     */
    @Override
    public boolean isLink(int type) {
        return type == ELogLink.DATA_TYPE;
    }

    @Override
    public int getLinkDataType(int mngType) {
        // The argument is ignored, so every manager type maps to the same link type.
        return ELogLink.DATA_TYPE;
    }

    /**
     * This static attribute contains the data types that share the same name space.
     */
    private static final Set<Integer> DAGVAR_NAMESPACE = new HashSet<>(
            Arrays.asList(101,
                    ELogBarrier.DATA_TYPE,
                    ELogNodeBarrier.DATA_TYPE,
                    ELogInitEvt.DATA_TYPE,
                    ELogSequence.DATA_TYPE,
                    44,
                    ELogColumn.INIT_EVENT_COLUMN,
                    ELogColumn.SEQUENCE_COLUMN,
                    ELogBarrierLaw.DATA_TYPE,
                    58,
                    57,
                    51));

    //Verify helper
    private FormatLogsVerifyHelper _verifyHelper;
    //Compile helper
    private FormatLogsCompileHelper _compiler = null;
    //Compute helper
    private ETreeComputeHelper _computeHelper;

    @Override
    public Set<Integer> getDataTypesInDagVarNameSpace() {
        return DAGVAR_NAMESPACE;
    }

    /**
     * Every type listed in DAGVAR_NAMESPACE gets the whole set back as its name space; types
     * outside it, ELogLink among them, fall back to the parent's rule.
     */
    @Override
    public Set<Integer> getDataTypesOfSameNamespace(int dataType) {
        if(DAGVAR_NAMESPACE.contains(dataType))
            return DAGVAR_NAMESPACE;
        return super.getDataTypesOfSameNamespace(dataType);
    }

    /**
     * Get all the types that can be computed like a target (e.g. sequence, consequence).
     *
     * @return array of allowed types.
     */
    public int[] getTypesForEnginesTaget() {
        // Targets include links and barrier laws but not barrier nodes, barriers or columns; a new
        // array is built on each call, so a caller changing it affects no one else.
        return new int[]{
                101,
                ELogInitEvt.DATA_TYPE,
                ELogBarrierLaw.DATA_TYPE,
                ELogSequence.DATA_TYPE,
                44,
                ELogLink.DATA_TYPE};
    }

    /**
     * Creates a constant variable from the given parameters.
     *
     * @param varName the name of this variable.
     * @param varValue the value of that variable.
     * @param varDomain the domain of this variable.
     * @param varDim the dimension of this variable.
     * @param isLogConstant true if this variable is constant
     * @return the created variable.
     */
    @Override
    public LogVar createVar(String varName, Double varValue, CvtDomain varDomain, CvtDimension varDim, boolean isLogConstant) {
        // These assertions state the preconditions: only float constants are created here, and
        // varValue must be non-null since doubleValue is called on it.
        assert isLogConstant;
        assert varDomain == CvtDomain.FLOAT;
        return new BoolLogCst(varName, varValue.doubleValue(), varDim);
    }

    @Override
    public boolean isKeyWord(int dataType, String value) {
        // A word is reserved if either the parent or AlbiziaEngineManager reports it as a keyword.
        return super.isKeyWord(dataType, value) || AlbiziaEngineManager.isKeyWord(value);
    }


    @Override
    public boolean isEmptyManager() {
        // Emptiness is judged by initial events only: a document holding sequences or barriers but
        // no initial event still counts as empty.
        return size(ELogInitEvt.DATA_TYPE) == 0;
    }

    @Override
    public boolean verifyLogicals(Collection<Logical> logicals, GRIFMessages messager, OptionsToolsInterface options) {
        // When this manager is not the document's manager, nothing is checked and the call reports
        // success.
        if(!isManagerOfTheDoc()) {
            return true;
        }
        boolean result = true;
        // The &= operator does not short-circuit, so the Boolean checks still run and report their
        // messages after the parent's checks fail; the result is true only if both pass.
        result &= super.verifyLogicals(logicals, messager, options);
        result &= BooleanManagerUtils.verifyLogicals(logicals, this, messager, options);
        return result;
    }


    @Override
    public EvaluateHelper getEvaluateHelper() {
        return ArlLawManager.getEvaluator(this);
    }

    @Override
    public FormatLogsVerifyHelper getSyntaxVerifyHelper() {
        // Created on the first call and cached, so later calls return the same BoolVerifyHelper;
        // the compile helper below follows the same pattern.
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
            // The compute helper is given this manager and, like the other cached helpers, is
            // built only once.
            _computeHelper = new ETreeComputeHelper(this);
        }
        return _computeHelper;
    }

}
