/*
 * Specializes the bloc network manager for TalveVel documents with Boolean support. It supplies
 * BBlocLogDefineFactory for element type definitions and a fixed model name and type code. It
 * groups a fixed set of data-type codes into one shared name space and adds Boolean verification
 * on top of the inherited checks. It reads and writes the Moca attributes in the document XML. The
 * verify, compile and compute helpers are created on their first request, kept in fields and
 * returned again on later calls.
 */
package TalveVel.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BoolComputeHelper;
import Bool.Doc.BoolLogCst;
import Bool.Doc.BooleanManager;
import Bool.Doc.BooleanManagerUtils;
import Bool.Indexing.IndexableNetworkManager;
import Bool.Law.ArlLawManager;
import Bool.Parsing.BoolVerifyHelper;
import Bool.Parsing.ParamCompiler;

import Cvt.Bloc.BlocManager;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.LogTypeDefineFactory;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Moca.Moca12Manager;
import Moca.Moca12XMLUtility;

import Util.Appl.Option.OptionsToolsInterface;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXParseException;

/** This class overloads the logical component of the doc manager
 * when you have doc information that allows to determine you are
 * working with a {@link Bloc TalveVel} document.
 * <p>
 * It also enables {@link Bool Boolean} support
 */
public class BBlocManager
extends BlocManager
implements Moca12Manager,
           BooleanManager,
           IndexableNetworkManager {
    /** get a manager for TalveVel networks.
     */
    public BBlocManager() {
        super();
    }

    /** get a manager for TalveVel networks.
     */
    public BBlocManager(final Document doc) {
        super(doc);
    }

    @Override
    protected LogTypeDefineFactory getFactory() {
        return new BBlocLogDefineFactory();
    }

    @Override
    public String getModelName() {
        return "MENU_NET_MODEL_BLOC";
    }

    @Override
    public int getType() {
        return 3;
    }

    /**
     * One shared instance is returned by both name-space getters, so every caller sees the same
     * set object.
     */
    private final static Set<Integer> DAGVAR_NAMESPACE = new  HashSet<Integer>(Arrays.asList(
            20,
            101,
            21,
            51,
            52
    ));

    @Override
    public Set<Integer> getDataTypesInDagVarNameSpace() {
        return DAGVAR_NAMESPACE;
    }

    @Override
    public Set<Integer> getDataTypesOfSameNamespace(final int type) {
        // Any member code gets the whole group back: asking for 51 returns the five-code set,
        // while a code outside the group falls back to the inherited grouping.
        if (DAGVAR_NAMESPACE.contains(type)) {
            return DAGVAR_NAMESPACE;
        }
        return super.getDataTypesOfSameNamespace(type);
    }

    @Override
    public boolean verifyLogicals(final Collection<Logical> coll,
            final GRIFMessages mess,
            final OptionsToolsInterface opts) {
        // When this manager does not own the document, verification reports success without
        // running any check.
        if (!isManagerOfTheDoc()) {
            return true;
        }
        boolean res = super.verifyLogicals(coll, mess, opts);
        // The non-short-circuit &= runs the Boolean checks even after the inherited ones fail, so
        // both sets of messages are reported; the result is true only if both pass.
        res &= BooleanManagerUtils.verifyLogicals(
                coll,
                this,
                mess,
                opts);
        return res;
    }

    @Override
    public void readExternalXML(final Map attribMap, final XMLHelperReader helper)
    throws SAXParseException {
        super.readExternalXML(attribMap, helper);
        // Moca attributes are read only from files whose DTD version is 4 or higher; older files
        // get only the inherited attributes.
        if (helper.getDtdVersion() >= 4) {
            Moca12XMLUtility.readAttributXML(attribMap, helper, this);
        }
    }

    @Override
    public void writeHeaderXML(final IndentWriter out) throws IOException {
        // Only the Moca attributes are written here, with the next free index; the inherited
        // header is not written.
        Moca12XMLUtility.writeAttributXML(this, getNextIdx(), out);
    }

    @Override
    public LogVar createVar(final String id,
            final Double value,
            final CvtDomain domain,
            final CvtDimension dimension,
            final boolean isConst) {
        // Only float constants are expected. With assertions disabled, any input still becomes a
        // BoolLogCst, and a null value throws when it is unboxed.
        assert (isConst);
        assert (domain == CvtDomain.FLOAT);
        return new BoolLogCst(id, value.doubleValue(), dimension);
    }

    @Override
    public boolean verifyNameCharacters(final int type, final String val) {
        // An empty name is accepted for four of the name-space codes (101 is not among them); any
        // other code or a non-empty name goes through the inherited character check.
        if ((type == 20
                || type == 21
                || type == 51
                || type == 52)
                && val.length() == 0) {
            return true; // it's only a symbole
        }

        return super.verifyNameCharacters(type, val);
    }
    
    @Override
    public boolean isKeyWord(final int propType, final String name) {
        // A name is reserved if either the inherited rules or the compute engine treat it as a key
        // word.
        return super.isKeyWord(propType, name)
                || AlbiziaEngineManager.isKeyWord(name);
    }

    /** @return the supported types for external sink / source nodes.
     */
    @Override
    public int [] getDagNodesTypes() {
        // A new array is built on each call, so callers can change it without affecting later
        // calls.
        return new int[] {
            20,
            21
        };
    }

    @Override
    public EvaluateHelper getEvaluateHelper() {
        return ArlLawManager.getEvaluator(this);
    }

    @Override
    public FormatLogsVerifyHelper getSyntaxVerifyHelper(){
        if (_verifyHelper == null){
            _verifyHelper = new BoolVerifyHelper();
        }
        return _verifyHelper;
    }
    private FormatLogsVerifyHelper _verifyHelper;

    @Override
    public FormatLogsCompileHelper getCompileHelper(){
        if (_compiler ==null){
            _compiler = new ParamCompiler();
        }
        return _compiler;
    }

    @Override
    public BoolComputeHelper getComputeHelper() {
        if (_computeHelper == null) {
            // The compute helper is bound to this manager when it is created and is reused
            // afterwards.
            _computeHelper = new BBlocComputeHelper(this);
        }
        return _computeHelper;
    }
    private FormatLogsCompileHelper _compiler = null;

    private BBlocComputeHelper _computeHelper;

    /**
     * Prefix that BLogBlocRef puts before a bloc name to form its output variable name, for
     * example "Out.A" for bloc "A".
     */
    public static final String OUT_PREFIX_FOR_BDD = "Out."; //$NON-NLS-1$
}
