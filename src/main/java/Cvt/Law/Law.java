package Cvt.Law;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtCloneable;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Loi de probabilité (loi de défaillance, de réparation, délai ...). Une loi est identifiée par
 * son identifiant dans son gestionnaire ({@link LawManager}), qui en définit le libellé, le nom
 * pour les moteurs et la liste des paramètres. La loi porte la valeur de chacun de ses paramètres,
 * dans l'ordre défini par le gestionnaire, et peut être multipliée par un facteur (expression).
 */
public class Law implements CvtCloneable, CompilFormater, Comparable<Law> {

    /** identifiant de la loi dans son gestionnaire */
    protected int _id;
    /** gestionnaire de la loi */
    protected LawManager _mng;
    /** paramètres, dans l'ordre du gestionnaire */
    protected final List<Param> _params = new ArrayList<>();
    /** facteur appliqué à la loi, null s'il n'y en a pas */
    protected FormatLogicals _factorModifier = null;

    public Law(int id, LawManager mng) {
        _id = id;
        _mng = mng;
    }

    public final int getID() {
        return _id;
    }

    public final LawManager getManager() {
        return _mng;
    }

    /** @return true si les paramètres de la loi forment une liste d'expressions */
    public boolean isExpressionList() {
        // The manager is asked whether the id is a known law before it is asked about expression
        // lists, so an unknown id gives false.
        return _mng != null && _mng.findLaw(_id) != null && _mng.isLawExpressionList(_id);
    }

    // ------------------------------------------------------------------
    // Paramètres
    // ------------------------------------------------------------------

    public final int getNbrParam() {
        return _params.size();
    }

    /** @return le paramètre à la position i, null s'il n'existe pas */
    public final Param getParamAt(int i) {
        if (i < 0 || i >= _params.size())
            return null;
        return _params.get(i);
    }

    /** Remplace (ou ajoute) le paramètre à la position i */
    public final void setParamAt(int i, Param param) {
        // Pads with null slots up to position i. For example, setParamAt(2, p) on an empty law
        // gives [null, null, p]. isCorrect reports the null slots.
        while (_params.size() <= i)
            _params.add(null);
        _params.set(i, param);
    }

    /** @return le paramètre d'identifiant id, null si la loi n'en a pas */
    public final Param getParamWithID(int id) {
        // Null slots are skipped. The first parameter with a matching id wins.
        for (Param param : _params) {
            if (param != null && param.getID() == id)
                return param;
        }
        return null;
    }

    /** @return le paramètre de la loi qui a cette signification, null si la loi n'en a pas */
    public final Param getParamWithID(ParameterMathType type) {
        int id = getParamID(type);
        return id == -1 ? null : getParamWithID(id);
    }

    /** @return l'identifiant du paramètre de la loi qui a cette signification, -1 s'il n'y en a pas */
    public final int getParamID(ParameterMathType type) {
        if (_mng == null || type == null)
            return -1;
        // The search runs over the manager's parameter ids for this law, not over the values held.
        // A type with no match gives -1.
        int[] ids = _mng.getParams(_id);
        if (ids == null)
            return -1;
        for (int id : ids) {
            if (type.equals(_mng.getParamMathType(id)))
                return id;
        }
        return -1;
    }

    /** Position dans la loi du paramètre d'identifiant id, -1 s'il n'en fait pas partie */
    private int getParamIndex(int id) {
        // The manager's order comes first. For example, with manager ids {5, 7, 9}, id 7 maps to
        // position 1 even if that slot is still null. Only when the manager does not list the id
        // are the held parameters scanned.
        if (_mng != null) {
            int[] ids = _mng.getParams(_id);
            if (ids != null) {
                for (int i = 0; i < ids.length; i++)
                    if (ids[i] == id)
                        return i;
            }
        }
        for (int i = 0; i < _params.size(); i++) {
            Param p = _params.get(i);
            if (p != null && p.getID() == id)
                return i;
        }
        return -1;
    }

    /** Remplace le paramètre d'identifiant id */
    public final void setParamWithID(int id, Param param) {
        int idx = getParamIndex(id);
        if (idx == -1) {
            // An unknown id is logged, and the assert fails only when assertions are enabled.
            // Otherwise the call changes nothing.
            Loggeur.log(Loggeur.SEVERE, "Law " + _id + " has no parameter " + id);
            assert false : "Law " + _id + " has no parameter " + id;
            return;
        }
        setParamAt(idx, param);
    }

    /** Remplace le paramètre qui a cette signification */
    public final void setParamWithID(ParameterMathType type, Param param) {
        // A type the law lacks gives -1, which goes down the unknown-id path above.
        setParamWithID(getParamID(type), param);
    }

    /** Donne une valeur numérique au paramètre qui a cette signification */
    public final void setParamValue(ParameterMathType type, double value) {
        int id = getParamID(type);
        // With an unknown type, the new value carries id -1 and is then rejected by
        // setParamWithID.
        setParamWithID(id, new ParamValue(id, _mng, value));
    }

    // ------------------------------------------------------------------
    // Facteur
    // ------------------------------------------------------------------

    public final FormatLogicals getFactorModifier() {
        return _factorModifier;
    }

    public final void setFactorModifier(FormatLogicals factor) {
        _factorModifier = factor;
    }

    // ------------------------------------------------------------------
    // Compilation
    // ------------------------------------------------------------------

    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
        // Null slots have nothing to compile. The factor is compiled after the parameters.
        for (Param param : _params) {
            if (param != null)
                param.compilFormat(lfc);
        }
        if (_factorModifier != null)
            lfc.action(_factorModifier);
    }

    /** @return true si une expression de la loi est liée aux données du modèle */
    public boolean isAttachedToModel() {
        for (Param param : _params) {
            if (param != null && param.isAttachedToModel())
                return true;
        }
        // The factor counts only once compiling has given it a non-empty list of logicals. Text
        // alone does not attach it.
        return _factorModifier != null && _factorModifier.getLogicals() != null && !_factorModifier.getLogicals().isEmpty();
    }

    /** @return une copie dont les expressions ne sont liées à aucune donnée (texte seul) */
    public Law createUncompiledClone() {
        Law clone = new Law(_id, _mng);
        for (int i = 0; i < _params.size(); i++) {
            Param param = _params.get(i);
            clone.setParamAt(i, param == null ? null : param.createUncompiledClone());
        }
        if (_factorModifier != null)
            clone._factorModifier = new FormatLogicals(_factorModifier.getFormatedText());
        return clone;
    }

    @Override
    public Law clone() {
        // The manager is shared, not copied. Parameters are cloned at the same positions, and null
        // slots stay null.
        Law clone = new Law(_id, _mng);
        for (int i = 0; i < _params.size(); i++) {
            Param param = _params.get(i);
            clone.setParamAt(i, param == null ? null : param.clone());
        }
        if (_factorModifier != null)
            clone._factorModifier = _factorModifier.clone();
        return clone;
    }

    // ------------------------------------------------------------------
    // Vérification
    // ------------------------------------------------------------------

    /**
     * Vérifie la loi : elle doit être connue de son gestionnaire et chacun de ses paramètres doit
     * être correct.
     * @param log le Logical porteur de la loi
     * @param mess réceptacle des messages
     * @param localisation préfixe des messages
     * @param opts options de vérification
     */
    public boolean isCorrect(Logical log, GRIFMessages mess, String localisation, OptionsToolsInterface opts) {
        // An unknown law stops the check with a single error.
        if (_mng == null || _mng.findLaw(_id) == null) {
            FormatLogicals.appendError(log, null, mess, localisation, ResCvt.getString("VERIFY_LAW_UNKNOWNID") + _id);
            return false;
        }
        boolean correct = true;
        int nbr = _mng.getNbrParam(_id);
        // A count mismatch returns at once, and no parameter is checked on its own.
        if (nbr != _params.size()) {
            FormatLogicals.appendError(log, null, mess, localisation, ResCvt.getString("VERIFY_LAW_BAD_PARAM"));
            return false;
        }
        // Each parameter message is prefixed by the location, a space and the parameter label.
        // With no location, only the label is used.
        String paramLoc = localisation == null ? "" : localisation;
        for (Param param : _params) {
            if (param == null) {
                FormatLogicals.appendError(log, null, mess, localisation, ResCvt.getString("VERIFY_LAW_BAD_PARAM"));
                correct = false;
            } else if (!param.isCorrect(log, mess, paramLoc + (paramLoc.isEmpty() ? "" : " ") + _mng.getParamLabel(param.getID()), opts)) {
                correct = false;
            }
        }
        // The factor is checked even when a parameter failed, so every error is reported in one
        // pass.
        if (_factorModifier != null && !_factorModifier.isCorrect(log, mess, opts, localisation, true))
            correct = false;
        return correct;
    }

    // ------------------------------------------------------------------
    // Écriture pour les moteurs et l'utilisateur
    // ------------------------------------------------------------------

    /** Écrit la loi au format du moteur (paramètres dans leur unité standard) */
    public boolean writeForEngine(Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine,
                                  OptionsToolsInterface computationOpts) throws IOException {
        return _mng.writeForEngine(this, sb, evaluator, evaluate, engine, computationOpts);
    }

    /** Écrit la loi pour l'utilisateur, en évaluant ou non ses expressions */
    public boolean writeForUser(Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine,
                                OptionsToolsInterface computationOpts) throws IOException {
        return _mng.writeForUser(this, sb, evaluator, evaluate, engine, computationOpts);
    }

    /** Écrit la loi pour l'utilisateur, expressions non évaluées */
    public boolean writeForUser(Appendable sb, EvaluateHelper evaluator, EngineManager engine,
                                OptionsToolsInterface computationOpts) throws IOException {
        return writeForUser(sb, evaluator, false, engine, computationOpts);
    }

    /** Écrit la loi pour le modèle */
    public boolean writeForModel(Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine,
                                 OptionsToolsInterface computationOpts) throws IOException {
        return _mng.writeForModel(this, sb, evaluator, evaluate, engine, computationOpts);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Without a manager, the id is the only text available.
        if (_mng == null)
            return String.valueOf(_id);
        try {
            // The user form is written with no evaluator, so expressions appear as text.
            writeForUser(sb, null, false, null, null);
        } catch (IOException e) {
            Loggeur.log(e);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------
    // XML
    // ------------------------------------------------------------------

    /**
     * Écrit la loi : {@code <law mng=".." key=".." id="..">} suivi de ses paramètres
     * ({@link Param#writeExternalXML(IndentWriter)}) et du facteur éventuel
     * ({@code <lawfactor>}).
     */
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<law mng=\"");
        // Without a manager, the mng and key attributes are written empty.
        out.write(XMLEscape.toXML(_mng == null ? "" : _mng.getID()));
        out.write("\" key=\"");
        out.write(XMLEscape.toXML(_mng == null ? "" : _mng.getLawXmlKey(_id)));
        out.write("\" id=\"");
        out.write(String.valueOf(_id));
        out.write("\">");
        for (Param param : _params) {
            // Null slots write nothing. Each param element carries its own id.
            if (param != null)
                param.writeExternalXML(out);
        }
        if (_factorModifier != null) {
            out.write("<lawfactor>");
            _factorModifier.writeExternalXML(out);
            out.write("</lawfactor>");
        }
        out.write("</law>");
    }

    // ------------------------------------------------------------------
    // Égalité
    // ------------------------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof Law))
            return false;
        Law other = (Law) obj;
        // Managers are compared by identity.
        if (other._id != _id || other._mng != _mng)
            return false;
        // Position-wise comparison with Param.equals, where two null slots count as equal.
        if (!_params.equals(other._params))
            return false;
        // Factors are compared by text, so compiled state does not matter.
        String f1 = _factorModifier == null ? null : _factorModifier.getFormatedText();
        String f2 = other._factorModifier == null ? null : other._factorModifier.getFormatedText();
        return Objects.equals(f1, f2);
    }

    @Override
    public int hashCode() {
        // Manager and factor are left out. Equal laws still hash alike, since they share id and
        // parameters.
        return _id * 31 + _params.hashCode();
    }

    /**
     * Ordre des lois (ensembles triés de lois) : gestionnaire, identifiant de la loi, puis
     * paramètres et facteur ; deux lois égales ({@link #equals(Object)}) sont à égalité.
     */
    @Override
    public int compareTo(Law other) {
        if (other == this)
            return 0;
        // A missing manager compares as the text "null".
        int res = String.valueOf(_mng == null ? null : _mng.getID())
                .compareTo(String.valueOf(other._mng == null ? null : other._mng.getID()));
        if (res != 0)
            return res;
        res = Integer.compare(_id, other._id);
        if (res != 0)
            return res;
        // Sizes are compared first. The loop runs only while res is 0, so both lists then have the
        // same length.
        res = Integer.compare(_params.size(), other._params.size());
        for (int i = 0; res == 0 && i < _params.size(); i++) {
            Param p1 = _params.get(i);
            Param p2 = other._params.get(i);
            if (p1 == null || p2 == null) {
                // A null slot sorts before a parameter.
                res = Boolean.compare(p1 != null, p2 != null);
                continue;
            }
            if (p1.equals(p2))
                continue;
            // Tie breaks between unequal parameters: class name, then display text, then id.
            res = p1.getClass().getName().compareTo(p2.getClass().getName());
            if (res == 0)
                res = p1.toString().compareTo(p2.toString());
            if (res == 0)
                res = Integer.compare(p1.getID(), p2.getID());
        }
        if (res != 0)
            return res;
        // Here a null factor is read as empty text. The last line separates the two cases.
        String f1 = _factorModifier == null ? "" : _factorModifier.getFormatedText();
        String f2 = other._factorModifier == null ? "" : other._factorModifier.getFormatedText();
        res = f1.compareTo(f2);
        if (res != 0)
            return res;
        // null et facteur vide s'écrivent pareil mais ne sont pas égaux
        return Boolean.compare(_factorModifier != null, other._factorModifier != null);
    }
}
