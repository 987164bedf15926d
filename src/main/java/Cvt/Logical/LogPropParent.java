package Cvt.Logical;

/**
 * Objet qui porte des propriétés nommées : un Logical, mais aussi une valeur composée rangée dans
 * la propriété d'un Logical (une {@link AssocValue}, une action de simulation ...). C'est le parent
 * que reçoivent les valeurs qui gardent une référence vers leur propriétaire
 * ({@link CvtProperties.WithParentRef}).
 */
public interface LogPropParent {

    /**
     * Lecture d'une propriété
     * @param key le nom de la propriété
     * @return la valeur, ou null si elle n'est pas définie
     */
    Object getProperty(String key);

    /**
     * Affecte une valeur à une propriété (null l'efface)
     * @param key le nom de la propriété
     * @param value la nouvelle valeur
     * @return l'ancienne valeur
     */
    Object setProperty(String key, Object value);
}
