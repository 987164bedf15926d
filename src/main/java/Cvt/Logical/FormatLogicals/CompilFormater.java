package Cvt.Logical.FormatLogicals;

/**
 * Objet qui contient des {@link FormatLogicals} (directement ou dans ses valeurs) et qui sait les
 * présenter un à un à un {@link FormatLogsCompiler}.
 */
public interface CompilFormater {

    /**
     * Présente chaque FormatLogicals contenu au compilateur, dans l'ordre de stockage.
     * @param lfc le compilateur
     */
    void compilFormat(FormatLogsCompiler lfc);
}
