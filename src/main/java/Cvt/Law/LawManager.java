package Cvt.Law;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Gestion des lois
 *
 * Proxy de gestion des lois :
 *
 * Contient la liste des lois et les informations sur celles-ci:
 *  - identifiant de la loi
 *  - nom de la loi
 *  - description de la loi
 *  - identifiant version sauvagarde
 *  - liste des parametres de la loi
 */
public abstract class LawManager {

    /**
     * The top bit marks a parameter option as optional; the remaining 31 bits carry the real
     * option, e.g. 101 | OPTIONAL_MASK keeps 101 under REAL_MASK.
     */
    public static final int OPTIONAL_MASK = 0x80000000;
    public static final int REAL_MASK = 0x7FFFFFFF;
    public static final int TYPE_NOTDATA = 0x40000000;

    public static final int NODEFAULT = 0x20000000;

    public static final int IDLAW_DEFAULT = -1;
    protected String _id;//identifiant de la classe
    protected ArrayList _types;
    protected ArrayList _laws; //liste des lois
    protected HashMap _params; //liste des parametres
    protected LawManager _paramManager;
    protected int _defaultLaw;

    public static boolean isFacultativOption(int option) {
        return (option & OPTIONAL_MASK) == OPTIONAL_MASK;
    }

    public static int getFacultativOption(int realOption) {
        return realOption | OPTIONAL_MASK;
    }

    public static int getRealOption(int option) {
        return option & REAL_MASK;
    }
    //Gestion des manager
    private static HashMap __managers = new HashMap();

    public final static int PARAM_TYPE_VALUE = 0;
    public final static int PARAM_TYPE_FILE = 1;
    public final static int PARAM_TYPE_LIST_OF_VALUE = 2;

    /**
     * Registers the manager and, recursively, its parameter manager; ids must be unique across
     * both, checked only when assertions are on, otherwise the later one replaces the earlier.
     */
    public static void addManager(LawManager mng) {
        assert !__managers.containsKey(mng._id) :
                "LawManager [" + mng._id + "] already added\n";
        __managers.put(mng._id, mng);

        //parametre
        LawManager paramMng = mng.getParamManager();
        if (paramMng != null) {
            addManager(paramMng);
        }
    }

    public static LawManager getManager(String id) {
        return (LawManager)__managers.get(id);
    }

    public LawManager(String id) {
        this(id, IDLAW_DEFAULT);
    }
    public LawManager(String id, int defaultLaw) {
        _id = id;
        _types = new ArrayList();
        _laws = new ArrayList();
        _params = new HashMap();
        _paramManager = null;
        _defaultLaw = defaultLaw;
    }

    public void setParamManager(LawManager mng) {
        _paramManager = mng;
    }

    public LawManager getParamManager() {
        return _paramManager;
    }

    /**
     * Verification est-ce que la fonction existe
     */
    public abstract boolean containsFunction(String name);

    /**
     * Acces methode
     */
    public String getID() {
        return _id;
    }

    /**
     * Simple liste d'identifiants.
     * Contient :
     *  - nom de la loi
     *  - desc
     *  - version
     *  - _lawDataId //identifiant specifique
     */
    protected class LawData extends ArrayList {
        public int _lawDataId;
        public String _label;
        public String _desc;
        public String _exportEngine;
        public String _XmlKey;
        public String _helpID;
        public int _version;
        public boolean _expressionList;
        public String _lawCode;

        public LawData(int id, String lbl,
                       String export, String xmlexport,
                       String helpID,
                       int version, boolean exprList) {
            _lawDataId = id;
            _label = lbl;
            // The code is the text before the first "/" of the resolved label, trimmed and
            // upper-cased, e.g. " norm / Normal" gives "NORM"; labels without "/" give a null code
            // that findLawId never matches.
            _lawCode = getCodeFromLawDesc(ResCvt.getString(lbl));
            _exportEngine = export;
            _XmlKey = xmlexport;
            _version = version;
            _helpID = helpID;
            _desc = lbl + "_DESC";
            _expressionList = exprList;
        }
    }

    protected final LawData findLaw(int id) {
        LawData cur;
        for (Iterator iter = _laws.iterator(); iter.hasNext(); ) {
            cur = (LawData)iter.next();
            if (cur._lawDataId == id) {
                return cur;
            }
        }
        return null;
    }

    /**
     * Matching is case-insensitive and ignores surrounding blanks because both sides are trimmed
     * and upper-cased; returns -1 when no law matches.
     */
    public final int findLawId(String code) {

        // format the law code
        String reformatCode = code.trim().toUpperCase();

        LawData cur;
        for (Iterator iter = _laws.iterator(); iter.hasNext(); ) {
            cur = (LawData)iter.next();
            if (reformatCode.equals(cur._lawCode)) {
                return cur._lawDataId;
            }
        }
        return -1;
    }

    public final static String getCodeFromLawDesc(String lawName) {
        int sepIdx = lawName.indexOf("/");
        if (sepIdx >= 0) {
            return lawName.substring(0, sepIdx).trim().toUpperCase();
        } else {
            return null;
        }
    }

    //******************
    //Definition des lois
    public final boolean defineLaw(int id, String lbl, String export) {
        return defineLaw(id, lbl, export, 0, false);
    }

    public final boolean defineLaw(int id, String lbl, String export,
                                   int version) {
        return defineLaw(id, lbl, export, version, false);
    }

    public final boolean defineLaw(int id, String lbl, String export,
                                   int version, boolean exprList) {
        return defineLaw(id, lbl, export, null, version, exprList);
    }

    public final boolean defineLaw(int id, String lbl, String export,
                                   int version, boolean exprList, String helpID) {
        return defineLaw(id, lbl, export, null, version, exprList, helpID);
    }


    public final boolean defineLaw(int id, String lbl, String export,
                                   String xmlExport,
                                   int version, boolean exprList) {
        return defineLaw(id, lbl, export, xmlExport, version, exprList, null);
    }


    public final boolean defineLaw(int id, String lbl, String export,
                                   String xmlExport,
                                   int version, boolean exprList,
                                   String helpID) {
        // Redefining an existing id replaces the old entry and drops any parameters already added
        // to it; the return value is false in that case.
        LawData old = findLaw(id);
        if (old != null) {
            _laws.remove(old);
        }
        // When another law already uses the same export name and no XML key is given, that older
        // law gets a distinct key of the form export + "-" + id, e.g. "norm-3", so XML keys stay
        // apart.
        int oldIDExport = this.findIdLawFromExport(export);
        if ((oldIDExport != -1) && (xmlExport == null)) {
            LawData oldExport = this.findLaw(oldIDExport);
            oldExport._XmlKey = oldExport._exportEngine + "-" + oldIDExport;
        }
        // Without an explicit XML key the export name doubles as the key.
        if (xmlExport == null) {
            xmlExport = export;
        }
        _laws.add(new LawData(id, lbl, export, xmlExport, helpID, version,
                              exprList));
        return old == null;
    }

    public final int getNbrLaw() {
        return _laws.size();
    }
    public final int[] getLaws() {
        int[] result = new int[_laws.size()];
        for (int i = 0; i < _laws.size(); i++) {
            result[i] = ((LawData)_laws.get(i))._lawDataId;
        }
        return result;
    }

    public final int getNbrParam(int idLaw) {
        LawData law = findLaw(idLaw);
        if (law == null) {
            return -1;
        }
        return law.size();
    }

    public final int[] getParams(int idLaw) {
        int[] result = null;
        LawData law = findLaw(idLaw);
        if (law != null) {
            result = new int[law.size()];
            for (int i = 0; i < law.size(); i++) {
                result[i] = ((Integer)law.get(i)).intValue();
            }
        }
        return result;
    }

    public final String getLawLabel(int idLaw) {
        LawData law = findLaw(idLaw);
        if (law == null) {
            return "";
        }
        return ResCvt.getString(law._label);
    }

    /**
     * Get law description.
     */
    public final String getLawDesc(int idLaw) {
        LawData law = findLaw(idLaw);
        if (law == null) {
            return "";
        }
        return ResCvt.findString(law._desc);
    }

    public final String getLawExport(int idLaw) {
        LawData law = findLaw(idLaw);
        if (law == null) {
            return "";
        }
        return law._exportEngine;
    }

    /**
     * The law id is appended only for a known law, e.g. id 5 gives "Lois.Lois.5", otherwise
     * "Lois.Lois"; the stored help id is not used.
     */
    public final String getLawHelp(int idLaw) {
        LawData law = findLaw(idLaw);
        StringBuilder sb = new StringBuilder("Lois.Lois");
        if (law != null) {
            sb.append(".");
            sb.append(String.valueOf(idLaw));
        }
        return sb.toString();
    }

    public final int getLawVersion(int idLaw) {
        LawData law = findLaw(idLaw);
        if (law == null) {
            return 0;
        }
        return law._version;
    }

    /**
     * Scans the whole list, so with duplicate export names the last defined law wins; -1 when none
     * matches.
     */
    protected final int findIdLawFromExport(String export) {
        int i = -1;
        for (Iterator it = _laws.iterator(); it.hasNext(); ) {
            LawData lawData = (LawData)it.next();
            if (export.equals(lawData._exportEngine)) {
                i = lawData._lawDataId;
            }
        }
        return i;
    }

    public final String getLawXmlKey(int idLaw) {
        LawData law = findLaw(idLaw);
        if (law == null) {
            return "Error";
        }
        return law._XmlKey;
    }

    /**
     * Same rule as findIdLawFromExport: the last matching law wins, -1 when none.
     */
    public final int findIdLawFromXmlKey(String xmlKey) {
        int i = -1;
        for (Iterator it = _laws.iterator(); it.hasNext(); ) {
            LawData lawData = (LawData)it.next();
            if (xmlKey.equals(lawData._XmlKey)) {
                i = lawData._lawDataId;
            }
        }
        return i;
    }

    //*****************
    //Definition des parametres
    protected class ParamData {
        public int _paramDataId;
        public String _label; // non internationalise
        public String _symbol; // non internationalise
        public String _toolTip; // non internationalise
        private ParameterMathType _mathType;
        public int _type;
        public double _default;
        public int _opt;
        public int _numberDataPerRow = -1;

        public ParamData(int id, String lbl, int idType,
                         double def, String symbol, String toolTip) {
            _paramDataId = id;
            _label = lbl;
            _type = idType;
            _default = def;
            _opt = 0;
            _symbol = symbol;
            if (toolTip != null) {
                _toolTip = toolTip;
            } else {
                _toolTip = lbl + "_DESC";
            }
        }

        public int getType() {
            return _type;
        }

        public ParameterMathType getMathType() {
            return _mathType;
        }

        public void setMathType(ParameterMathType mathType) {
            this._mathType = mathType;
        }

        public int getNumberDataPerRow() {
            return _numberDataPerRow;
        }

        public void setNumberDataPerRow(int nbr) {
            _numberDataPerRow = nbr;
        }
    }

    public boolean defineParam(int id, String lbl, int type, double def) {
        return defineParam(id, lbl, type, def, null);
    }

    public boolean defineParam(int id, String lbl, int type,
                               double def, String symbol) {
        return defineParam(id, lbl, type, def, symbol, null);
    }

    public boolean defineParam(int id, String lbl, int type,
                               double def, String symbol,
                               String toolTip) {

        // Double.MIN_VALUE is refused as a default, so no parameter can ever be stored with it as
        // its default value.
        if (def == Double.MIN_VALUE) {
            throw new IllegalArgumentException(
                "Default Value can't be Double.MIN_VALUE");
        }

        // A second definition under the same id replaces the first and returns false.
        ParamData old = (ParamData)_params.put(new Integer(id),
            new ParamData(id, lbl, type, def, symbol, toolTip));
        assert old == null;

        return old == null;
    }

    public void setParamOpt(int idParam, int option) {
        ParamData param = (ParamData)_params.get(idParam);
        if (param != null) {
            param._opt = option;
        }
    }

    public void setParamNumberPerRows(int idParam, int numberPerRows) {
        ParamData param = (ParamData)_params.get(idParam);
        if (param != null) {
            param._numberDataPerRow = numberPerRows;
        }
    }

    /**
     * Fails when either the law or the parameter is unknown; adding the same parameter twice is
     * caught only by the assertion.
     */
    public boolean addParam(int idLaw, int idParam) {
        LawData law = findLaw(idLaw);
        ParamData param = (ParamData)_params.get(idParam);
        if ((law != null) && (param != null)) {
            assert !law.contains(idParam);
            law.add(idParam);
            return true;
        }
        return false;
    }

    /**
     * Throws NullPointerException when the law id is unknown.
     */
    public boolean isLawExpressionList(int idLaw) {
        LawData law = findLaw(idLaw);
        return law._expressionList;
    }

    public String getParamLabel(int idParam) {
        ParamData param = (ParamData)_params.get(idParam);
        if (param == null) {
            return "Error";
        }
        return ResCvt.getString(param._label);
    }

    public String getParamSymbol(int idParam) {
        ParamData param = (ParamData)_params.get(idParam);
        if (param == null) {
            return "Error";
        }
        if (param._symbol == null) {
            return null;
        }
        return ResCvt.getString(param._symbol);
    }

    public String getParamToolTip(int idParam) {
        ParamData param = (ParamData)_params.get(idParam);
        if (param == null) {
            return "Error";
        }
        if (param._toolTip == null) {
            return null;
        }
        return ResCvt.findString(param._toolTip);
    }

    public ParameterMathType getParamMathType(int idParam) {
        ParamData param = (ParamData)_params.get(idParam);
        if (param == null) {
            return null;
        }
        return param.getMathType();
    }

    public void setParamMathType(int idParam, ParameterMathType mathType) {
        ParamData param = (ParamData)_params.get(idParam);
        assert param != null;
        param.setMathType(mathType);
    }

    public int getParamType(int idParam) {
        ParamData param = (ParamData)_params.get(idParam);
        if (param == null) {
            return -1;
        }
        return param.getType();
    }

    /**
     * Unknown laws are looked up in the parameter manager when one is set; a value is returned
     * only for list-of-value parameters, -1 otherwise.
     */
    public int getParamNumberPerRow(int idLaw, int i) {
        LawData law = findLaw(idLaw);
        if ((law == null) && (getParamManager() != null)) {
            return getParamManager().getParamNumberPerRow(idLaw, i);
        }
        if (law == null) {
            return -1;
        }
        // Slots may hold -1, which stands for no parameter at that position.
        int idParam = ((Integer)law.get(i)).intValue();
        if (idParam == -1) {
            return -1;
        }
        ParamData param = (ParamData)_params.get(idParam);
        if ((param != null) && (param.getType() == PARAM_TYPE_LIST_OF_VALUE)) {
            return param.getNumberDataPerRow();
        } else {
            return -1;
        }
    }

    /**
     * Same fallback to the parameter manager as getParamNumberPerRow for unknown laws.
     */
    public boolean isParamWithList(int idLaw, int i) {
        LawData law = findLaw(idLaw);
        if ((law == null) && (getParamManager() != null)) {
            return getParamManager().isParamWithList(idLaw, i);
        }
        if (law == null) {
            return false;
        }
        int idParam = ((Integer)law.get(i)).intValue();
        if (idParam == -1) {
            return false;
        }
        int paramType = getParamType(idParam);

        return paramType == PARAM_TYPE_LIST_OF_VALUE;
    }

    public double getDefValue(int idParam) {
        ParamData param = (ParamData)_params.get(idParam);
        if (param == null) {
            return 0.;
        } else {
            return param._default;
        }
    }

    //***********
    //Gestion de la liste des parametres
    public boolean isParamOpt(int idParam, int optType) {
        ParamData param = (ParamData)_params.get(idParam);
        assert param != null;
        // Still returns false for an unknown parameter when assertions are off.
        if (param == null) {
            return false;
        }
        return param._opt == optType;
    }

    public boolean isFacultativParam(int idParam) {
        ParamData param = (ParamData)_params.get(idParam);
        assert param != null;
        if (param == null) {
            return false;
        }
        return isFacultativOption(param._opt);
    }

    public String getParamFileExtension(int idParam) {
        return "txt";
    }

    public final int getOpt(int idParam) {
        ParamData param = (ParamData)_params.get(idParam);
        if (param == null) {
            return 0;
        }
        return param._opt;
    }

    //**************************************************************************
    //creation des objets Law
    public final Law createLaw(int idLaw) {
        // IDLAW_DEFAULT is mapped to the manager's default law, which must itself be defined.
        if (idLaw == IDLAW_DEFAULT) {
            idLaw = _defaultLaw;
        }
        assert idLaw != IDLAW_DEFAULT;
        LawData datalaw = findLaw(idLaw);
        assert datalaw != null : "No law (" + idLaw + ")";

        Law create = new Law(idLaw, this);
        for (int i = 0; i < datalaw.size(); i++) {
            Param par = createParam(((Integer)datalaw.get(i)).intValue());
            // One parameter that cannot be created makes the whole law null rather than partly
            // filled.
            if (par == null) {
                return null;
            }
            create.setParamAt(i, par);
        }
        return create;
    }

    public final Param createParam(int idParam) {
        ParamData data = (ParamData)_params.get(idParam);
        if (data == null) {
            return null;
        }

        int paramType = data.getType();
        if (PARAM_TYPE_VALUE == paramType) {
            return new ParamValue(idParam, this, data._default);
        } else if (PARAM_TYPE_FILE == paramType) {
            return new ParamFile(idParam, this);
        } else if (PARAM_TYPE_LIST_OF_VALUE == paramType) {
            // List-of-value parameters start as a plain value holding the default.
            return new ParamValue(idParam, this, data._default);
        } else {
            assert false;
        }
        return null;
    }

    // Creates the law in the parameter law manager:
    // the law whose export name matches, otherwise the default law
    public Law createUncertaintyLaw(String lawName) {
        assert _paramManager != null;
        if (_paramManager == null) {
            return null;
        }
        int[] laws = _paramManager.getLaws();
        int lawID;
        for (int i = 0; i < laws.length; i++) {
            lawID = laws[i];
            if (_paramManager.getLawExport(lawID).equals(lawName)) {
                return _paramManager.createLaw(lawID);
            }
        }
        return _paramManager.createLaw(IDLAW_DEFAULT);
    }

    //routine de gestion des inputs
    protected static Pattern __lawIdentifierPattern = Pattern.compile(
        "[a-zA-Z][a-zA-Z0-9\\-_]*");
    public boolean isLawIdentifier(String text) {
        return __lawIdentifierPattern.matcher(text).matches();
    }

    protected static Pattern __identifierPattern = Pattern.compile(
        "[a-zA-Z_][a-zA-Z0-9\\-_\\.]*");
    public boolean isIdentifier(String text) {
        return __identifierPattern.matcher(text).matches();
    }

    public String separator(boolean exprListParam) {
        return " ";
    }

    public Param parseParam(String text, int idLaw, int idParam) throws
        LawException {
        StringTokenizer st = new StringTokenizer(text);

        return parseParam(st, idLaw, idParam);
    }

    /**
     * Consumes tokens from the shared tokenizer, so parameters must be parsed in law order; an
     * exhausted tokenizer yields an empty optional parameter or an error for a required one.
     */
    protected Param parseParam(StringTokenizer st, int idLaw, int idParam) throws
        LawException {
        if (!st.hasMoreTokens()) {
            if (isFacultativParam(idParam)) {
                return new ParamOpt(idParam, this);
            } else {
                throw new LawException(ResCvt.getString(
                    "VERIFY_LAW_BAD_PARAM"));
            }
        }
        String token = null;
        boolean isLawExpressionList = isLawExpressionList(idLaw);
        boolean listOfValueParameter =
            getParamType(idParam) == PARAM_TYPE_LIST_OF_VALUE;
        // A list-of-value parameter swallows every remaining token, joined by the separator, so it
        // can only sit last in a law.
        if (listOfValueParameter) {
            StringBuffer params = new StringBuffer();
            while (st.hasMoreElements()) {
                params.append(st.nextElement());
                if (st.hasMoreElements()) {
                    params.append(separator(isLawExpressionList));
                }
            }
            token = params.toString();
        } else {
            token = st.nextToken(separator(isLawExpressionList));
        }

        // An identifier is first tried as a nested law of the parameter manager; if that parse
        // fails it is kept as a named reference. A failed nested parse may already have consumed
        // tokens from st.
        if (!listOfValueParameter && isIdentifier(token)) {
            if (_paramManager != null) {
                try {
                    Law law = _paramManager.parseLaw(token, st);
                    return createParamLaw(idParam, law);
                } catch (LawException e) {
                    // pass
                }
            }

            return new ParamNamed(idParam, this, token);
        }
        // handle list of value
        if (listOfValueParameter) {
            return new ParamNamed(idParam, this, token);
        }

        // Anything that is neither an identifier nor a number is rejected.
        try {
            double value = Double.parseDouble(token);
            return new ParamValue(idParam, this, value);
        } catch (NumberFormatException e) {
            throw new LawException(ResCvt.getString("VERIFY_LAW_BAD_PARAM"));
        }
    }

    public abstract ParamLaw createParamLaw(int idParam, Law law);

    public Law parseLaw(String text) throws LawException {
        StringTokenizer st = new StringTokenizer(text);
        if (!st.hasMoreTokens()) {
            throw new LawException(ResCvt.getString("VERIFY_LAW_BAD_PARAM"));
        }
        // The first token must look like a law identifier; the rest of the text supplies the
        // parameters.
        String token = st.nextToken();
        if (!isLawIdentifier(token)) {
            throw new LawException(ResCvt.getString("VERIFY_LAW_BAD_PARAM")
                                   + token);
        }
        return parseLaw(token, st);
    }

    protected Law parseLaw(String token,
                           StringTokenizer st
    )
        throws LawException {
        int idParam;
        Law result;

        LawData cur;
        for (Iterator iter = _laws.iterator(); iter.hasNext(); ) {
            cur = (LawData)iter.next();
            // Laws are matched on their export name, exactly; the first match is used.
            if (cur._exportEngine.compareTo(token) == 0) {
                result = new Law(cur._lawDataId, this);
                for (int i = 0; i < cur.size(); i++) {
                    idParam = ((Integer)cur.get(i)).intValue();
                    result.setParamAt(i, parseParam(st, cur._lawDataId,
                        idParam));
                }
                return result;
            }
        }
        throw new LawException(ResCvt.getString("VERIFY_LAW_UNKNOWNID")
                               + token);
    }

    public static void main(String args[]) {
        int pl = 101;
        System.out.println("type = " + pl);
        System.out.println("optionel :" + isFacultativOption(pl));
        int opt = getFacultativOption(pl);
        System.out.println("valeu opt =" + opt);
        System.out.println("valeu opt est optionelle :" + isFacultativOption(opt));
        System.out.println("reelle depuis opt = " + getRealOption(opt));
    }

    /**
     * Writes the law text format defined for an engine to a passed
     * Appendable word processor instance
     *
     * @param law the law to be processed
     * @param sb the Appendable word processor
     * @param evaluator the evaluation helper containing variable values
     * @param evaluate if true the law expressions will be evaluated with respect
     * to the contents of the evaluation helper. With false, variables will remain unresolved
     * @param engine the computation engine
     * @param paramPrefix the parameter prefix
     * @param paramSuffix the parameter suffix
     * @return true if the operation was successful; false if it failed
     * @throws java.io.IOException
     */
    protected final boolean writeForEngine(
        Law law,
        Appendable sb,
        EvaluateHelper evaluator,
        boolean evaluate,
        EngineManager engine,
        String paramPrefix,
        String paramSuffix)
        throws IOException {
        // A factor modifier wraps the whole law text as factor(<factor>,<law text>).
        final FormatLogicals modifierFactor = law.getFactorModifier();
        if (null != modifierFactor) {
            sb.append("factor(");
            sb.append((null != engine) ? engine.toEngineCode(modifierFactor) :
                      modifierFactor.getFormatedText());
            sb.append(",");
        }
        sb.append(getLawExport(law.getID()));
        sb.append(paramPrefix);
        boolean ret = writeForEngineParams(law, sb, evaluator, evaluate,
                                           engine);
        sb.append(paramSuffix);
        if (null != modifierFactor) {
            sb.append(")");
        }
        return ret;
    }

    /**
     * Writes the engine text format for each parameter
     * of a passed law to a passed
     * Appendable word processor instance
     *
     * @param law the law to be processed
     * @param sb the Appendable word processor
     * @param evaluator the evaluation helper containing variable values
     * @param evaluate if true the law expressions will be evaluated with
     * respect  to the contents of the evaluation helper.
     * With false, variables will remain unresolved
     * @param engine the computation engine manager
     * @return true if the operation was successful; false if it failed
     * @throws java.io.IOException
     */
    private final boolean writeForEngineParams(
        Law law,
        Appendable sb,
        EvaluateHelper evaluator,
        boolean evaluate,
        EngineManager engine)
        throws IOException {
        for (int i = 0; i < law.getNbrParam(); i++) {
            final StringBuffer paramStr = new StringBuffer();
            final Param param = law.getParamAt(i);
            if (!param.writeForEngine(paramStr, evaluator, evaluate, engine)) {
                return false;
            }
            // Empty output from an optional parameter is dropped; a separator is written only
            // before non-empty text after the first slot.
            if ((0 != paramStr.length()) || (!isFacultativParam(param.getID()))) {
                if ((paramStr.length() > 0) && (i > 0)) {
                    sb.append(separator(law.isExpressionList()));
                }
                sb.append(paramStr.toString());
            }
        }
        return true;
    }

    /**
     * Writes the current law object instance to a passed
     * Appendable word processor instance
     * This includes the data required for processing in the
     * computation engine
     *
     * @param law the law to be processed
     * @param sb the Appendable word processor
     * @param evaluator the evaluation helper containing variable values
     * @param evaluate if true the law expressions will be evaluated with
     * respect to the contents of the evaluation helper. With false,
     * variables will remain unresolved
     * @param engine the computation engine manager
     * @param computationOpts the computation options
     * @return true if the operation was successful; false if it failed
     * @throws java.io.IOException
     */
    public boolean writeForEngine(
        Law law,
        Appendable sb,
        EvaluateHelper evaluator,
        boolean evaluate,
        EngineManager engine,
        OptionsToolsInterface computationOpts)
        throws IOException {
        // Transformable laws are written through their transformed copy, so createTransformedLaw
        // must not return null for them.
        if (isTransformableLaw(law.getID())) {
            final Law newlaw =
                createTransformedLaw(law, evaluator);
            return writeForEngine(newlaw, sb, evaluator,
                                  evaluate, engine, " ", "");
        } else {
            return writeForEngine(law, sb, evaluator,
                                  evaluate, engine, " ", "");
        }
    }

    /**
     * Writes the current law object instance to a passed
     * Appendable word processor instance
     * This includes the data required for processing in the user Interface
     *
     * @param law the law to be processed
     * @param sb the Appendable word processor
     * @param evaluator the evaluation helper containing variable values
     * @param evaluate if true the law expressions will be evaluated
     * with respect to the contents of the evaluation helper.
     * With false, variables will remain unresolved
     * @param engine the computation engine manager
     * @param computationOpts the computation options
     * @return true if the operation was successful; false if it failed
     * @throws java.io.IOException
     */
    public boolean writeForUser(Law law,
                                Appendable sb,
                                EvaluateHelper evaluator,
                                boolean evaluate,
                                EngineManager engine,
                                OptionsToolsInterface computationOpts)
        throws IOException {
        return writeForEngine(law, sb, evaluator, evaluate, engine, " ", "");
    }

    /**
     * Writes the current law object instance to a passed
     * Appendable word processor instance
     * This includes the data required for processing the model
     *
     * @param law law the law to be processed
     * @param sb the Appendable word processor
     * @param evaluator the evaluation helper containing variable values
     * @param evaluate if true the law expressions will be evaluated with
     * respect to the contents of the evaluation helper.
     * With false, variables will remain unresolved
     * @param engine the computation engine manager
     * @param computationOpts the computation options
     * @return true if the operation was successful; false if it failed
     * @throws java.io.IOException
     */
    public boolean writeForModel(
        Law law,
        Appendable sb,
        EvaluateHelper evaluator,
        boolean evaluate,
        EngineManager engine,
        OptionsToolsInterface computationOpts)
        throws IOException {
        return writeForEngine(law, sb, evaluator,
                              evaluate, engine, " ", "");
    }

    /**
     * Returns true if this law has a transformed law method.
     *
     * @param lawID the law to be tested
     */
    public boolean isTransformableLaw(int lawID) {
        return false;
    }

    public final boolean isIncertitudeLaw(int lawID) {
        if (getParamManager() != null) {
            return getParamManager().findLaw(lawID) != null;
        } else {
            return false;
        }
    }

    /**
     * Create a new transformed law.
     *
     * @param law the original law to be transformed
     * @param evaluator the evaluation helper containing variable values
     * used to transform formats
     * @return the law law instance
     */
    public Law createTransformedLaw(Law law, EvaluateHelper evaluator) {
        return null;
    }

    /**
     * Throws NullPointerException when the law id is unknown.
     */
    public final String getLawCode(int id) {
        return findLaw(id)._lawCode;
    }

    public int[] getAvailableLaws() {
        return this.getLaws();
    }

}
