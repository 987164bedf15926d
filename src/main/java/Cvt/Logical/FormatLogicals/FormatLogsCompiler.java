package Cvt.Logical.FormatLogicals;

/**
 * Traitement appliqué à chacun des {@link FormatLogicals} d'un modèle lorsqu'on le parcourt
 * avec {@link CompilFormater#compilFormat(FormatLogsCompiler)} : compilation, recherche des
 * Logicals utilisés, attachement ...
 */
public interface FormatLogsCompiler {

    /**
     * Traite un FormatLogicals
     * @param lf le FormatLogicals rencontré
     * @return false pour signaler une erreur ou arrêter le parcours en cours, true sinon
     */
    boolean action(FormatLogicals lf);
}
