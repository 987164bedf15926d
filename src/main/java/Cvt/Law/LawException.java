package Cvt.Law;

/**
 * Erreur de lecture ou de construction d'une loi (texte de loi mal formé, loi ou paramètre
 * inconnu).
 */
public class LawException extends Exception {

    /**
     * Fixed serial version. Change it only if the serialized form changes.
     */
    private static final long serialVersionUID = 1L;

    public LawException(String message) {
        super(message);
    }

    public LawException(String message, Throwable cause) {
        super(message, cause);
    }
}
