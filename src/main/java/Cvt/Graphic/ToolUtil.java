package Cvt.Graphic;

/**
 * Marque les graphiques utilitaires (commentaires, champs dynamiques) : leur logique ne sert qu'à
 * porter leur contenu et n'entre pas dans le modèle calculé. Leur suppression et sa restauration
 * retirent et rendent cette logique au médiateur.
 */
public interface ToolUtil {
}
