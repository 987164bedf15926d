package Cvt.Logical.FormatLogicals;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;

import Util.Exception.GrifException;

/**
 * Vérificateur de syntaxe propre à un gestionnaire de Logicals
 * ({@link DataManager#getSyntaxVerifyHelper()}). Appliqué comme compilateur, il vérifie le texte
 * de chaque FormatLogicals rencontré; il peut créer les données manquantes (constantes), en
 * demandant leur définition à l'utilisateur ou automatiquement.
 */
public interface FormatLogsVerifyHelper extends FormatLogsCompiler {

    /**
     * Prépare la vérification
     * @param mng gestionnaire des Logicals du modèle
     * @param cmds commandes où ranger les créations de données
     * @param cst true si seules les constantes sont admises dans l'expression
     * @param target cible de l'expression
     * @param autoCreateData true pour créer les données manquantes sans interroger l'utilisateur
     */
    void init(DataManager mng, CmdArray cmds, boolean cst, int target, boolean autoCreateData);

    /**
     * Vérifie une expression
     * @return true si l'expression est correcte
     * @throws GrifException en cas d'erreur (ou d'avertissement) de vérification
     */
    boolean verifySyntax(DataManager mng, CmdArray cmds, boolean cst, int target, boolean autoCreateData, String expression)
            throws GrifException;

    /** @return la cible d'expression par défaut de ce vérificateur */
    int getDefaultExpressionTarget();

    /** @return true si l'utilisateur a interrompu la création d'une donnée manquante */
    boolean getUserInterrupt();

    /** @return true si la dernière vérification a relevé des erreurs */
    boolean hasErrors();

    /** @return le texte des erreurs de la dernière vérification */
    String getErrors();
}
