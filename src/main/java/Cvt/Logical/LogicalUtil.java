package Cvt.Logical;

/**
 * Logical d'un élément utilitaire d'une page (commentaire, champ dynamique, courbe, pied de page).
 * Ces éléments ne font pas partie du modèle calculé : leur nom n'a pas à être unique ni à suivre
 * les règles des noms de données.
 */
public abstract class LogicalUtil extends Logical {

    /** nom générique des éléments utilitaires */
    public static final String BASE_NAME = "Util";

    public LogicalUtil() {
        super();
    }

    @Override
    public String getBaseName() {
        return BASE_NAME;
    }

    /** Le nom d'un élément utilitaire n'est pas vérifié */
    @Override
    public boolean verifyName() {
        // Returning false skips the name checks, so utility elements may share a name or use any
        // text.
        return false;
    }
}
