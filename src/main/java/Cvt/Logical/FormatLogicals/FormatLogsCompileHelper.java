package Cvt.Logical.FormatLogicals;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

/**
 * Compilateur propre à un gestionnaire de Logicals ({@link DataManager#getCompileHelper()}) :
 * il analyse le texte d'un FormatLogicals et le lie aux Logicals du modèle qu'il désigne.
 */
public interface FormatLogsCompileHelper extends FormatLogsCompiler {

    /**
     * Prépare la compilation
     * @param mng le gestionnaire où chercher les Logicals nommés
     * @param parent le Logical qui portera les FormatLogicals compilés
     */
    void init(DataManager mng, Logical parent);

    /** @return la cible d'expression utilisée par défaut par ce compilateur */
    int getExpressionTarget();

    /**
     * Choisit la cible de l'expression (type d'expression attendu : valeur, garde, affectation ...)
     * @param target la cible, propre au module
     */
    void setTarget(int target);
}
