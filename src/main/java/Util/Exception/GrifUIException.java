package Util.Exception;

/**
 * Erreur de construction de l'interface (menus, barres d'outils, actions) : une action placée là où
 * elle ne peut l'être, une description d'interface mal formée...
 */
public class GrifUIException extends GrifException {

    /**
     * Use the two-argument form to keep an underlying error as the cause.
     */
    public GrifUIException(String message) {
        super(message);
    }

    public GrifUIException(String message, Throwable cause) {
        super(message, cause);
    }
}
