package Cvt.Law;

import Computation.EngineManager;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtCloneable;
import Util.DigitsFormater;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtDimension;
import Util.Math.CvtUnit;

import java.io.IOException;

/**
 * Paramètre d'une loi. Un paramètre est identifié par son identifiant dans le gestionnaire de lois
 * ({@link LawManager}) qui en donne le libellé, le type et la valeur par défaut. Les sous-classes
 * portent une valeur numérique ({@link ParamValue}), une expression ({@link ParamNamed}), un
 * fichier ({@link ParamFile}), une loi ({@link ParamLaw}) ou rien ({@link ParamOpt}).
 */
public abstract class Param implements CvtCloneable, CompilFormater {

    /** Valeurs de l'attribut "type" de l'élément XML d'un paramètre */
    public static final String XML_TYPE_VALUE = "value";
    /**
     * These are written as the type attribute of each param element. Changing one changes the
     * saved files.
     */
    public static final String XML_TYPE_NAMED = "named";
    public static final String XML_TYPE_FILE = "file";
    public static final String XML_TYPE_LAW = "law";
    public static final String XML_TYPE_OPT = "opt";

    /** identifiant du paramètre dans le gestionnaire */
    protected int _id;
    /** gestionnaire de lois du paramètre */
    protected LawManager _mng;

    protected Param(int id, LawManager mng) {
        _id = id;
        _mng = mng;
    }

    public final int getID() {
        return _id;
    }

    public final LawManager getManager() {
        return _mng;
    }

    /** @return le type du paramètre dans son gestionnaire (valeur, fichier, liste de valeurs) */
    public int getType() {
        // -1 when the parameter has no manager.
        return _mng == null ? -1 : _mng.getParamType(_id);
    }

    /** @return la signification mathématique du paramètre, ou null */
    public ParameterMathType getMathType() {
        return _mng == null ? null : _mng.getParamMathType(_id);
    }

    /** @return la dimension du paramètre (donnée par sa signification mathématique) */
    public CvtDimension getDimension() {
        ParameterMathType type = getMathType();
        // No meaning, or a meaning without a dimension, both give OTHER, so the result is never
        // null.
        if (type == null)
            return CvtDimension.OTHER;
        CvtDimension dim = type.getDimension();
        return dim == null ? CvtDimension.OTHER : dim;
    }

    /** @return l'unité de saisie du paramètre, null si elle n'est pas précisée */
    public CvtUnit getUnit() {
        // Base case with no unit. Subclasses that carry a unit override this.
        return null;
    }

    /**
     * Valeur du paramètre, dans l'unité standard de sa dimension
     * @param evaluator évaluateur des expressions, peut être null
     * @return la valeur, NaN si elle ne peut être calculée
     */
    public abstract double getDoubleValue(EvaluateHelper evaluator);

    /**
     * Écrit le paramètre pour un moteur de calcul, dans l'unité standard de sa dimension.
     * @param sb destination
     * @param evaluator évaluateur des expressions
     * @param evaluate true pour écrire la valeur des expressions plutôt que leur texte
     * @param engine moteur de calcul (traduction des expressions), peut être null
     * @return false si le paramètre ne peut être écrit
     */
    public abstract boolean writeForEngine(Appendable sb, EvaluateHelper evaluator, boolean evaluate, EngineManager engine)
            throws IOException;

    /**
     * Écrit la valeur du paramètre telle qu'elle est présentée dans le panneau d'édition de loi.
     * @param sb destination
     * @param formater formateur des nombres, peut être null
     */
    public abstract void writeBaseValueForLawPanel(Appendable sb, DigitsFormater formater) throws IOException;

    /**
     * Texte du paramètre pour un moteur
     * @see #writeForEngine(Appendable, EvaluateHelper, boolean, EngineManager)
     */
    public String toString(EvaluateHelper evaluator, boolean evaluate, EngineManager engine) {
        StringBuilder sb = new StringBuilder();
        try {
            // Errors are logged, and whatever was written before them is returned.
            writeForEngine(sb, evaluator, evaluate, engine);
        } catch (IOException e) {
            Loggeur.log(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {
            writeBaseValueForLawPanel(sb, null);
        } catch (IOException e) {
            Loggeur.log(e);
        }
        return sb.toString();
    }

    /** Un paramètre sans expression n'a rien à compiler */
    @Override
    public void compilFormat(FormatLogsCompiler lfc) {
    }

    /** @return true si le paramètre fait référence à des données du modèle */
    public boolean isAttachedToModel() {
        return false;
    }

    /** @return une copie du paramètre dont les expressions ne sont plus liées aux données */
    public Param createUncompiledClone() {
        // A plain clone is enough for parameters that hold no expression. Subclasses with
        // expressions override this.
        return clone();
    }

    /**
     * Vérifie le paramètre
     * @param log le Logical porteur de la loi
     * @param mess réceptacle des messages
     * @param localisation préfixe des messages
     * @param opts options de vérification
     * @return true si le paramètre est correct
     */
    public boolean isCorrect(Logical log, GRIFMessages mess, String localisation, OptionsToolsInterface opts) {
        return true;
    }

    @Override
    public abstract Param clone();

    /** Attribut "type" de l'élément XML */
    protected abstract String getXMLType();

    /** Écrit les attributs propres au paramètre (après id et type) */
    protected void writeAttributXML(IndentWriter out) throws IOException {
    }

    /** @return true si l'élément XML du paramètre a un contenu (expression, loi) */
    protected boolean hasContentXML() {
        return false;
    }

    /** Écrit le contenu de l'élément XML */
    protected void writeContentXML(IndentWriter out) throws IOException {
    }

    /** Écrit l'élément XML du paramètre : {@code <param id=".." type="..".../>} */
    public void writeExternalXML(IndentWriter out) throws IOException {
        // Attribute order is id, type, then the subclass attributes. The element self-closes when
        // it has no content.
        out.write("<param id=\"");
        out.write(String.valueOf(_id));
        out.write("\" type=\"");
        out.write(getXMLType());
        out.write("\"");
        writeAttributXML(out);
        if (hasContentXML()) {
            out.write(">");
            writeContentXML(out);
            out.write("</param>");
        } else {
            out.write("/>");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        // Classes must match exactly, so parameters of different kinds with the same id are never
        // equal.
        if (obj == null || obj.getClass() != getClass())
            return false;
        Param other = (Param) obj;
        // Managers are compared by identity.
        return other._id == _id && other._mng == _mng;
    }

    @Override
    public int hashCode() {
        // Class and id only. Equal parameters share both, so subclasses may add their own fields
        // to the hash.
        return getClass().hashCode() * 31 + _id;
    }
}
