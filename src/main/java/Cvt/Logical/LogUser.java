package Cvt.Logical;

/**
 * Utilisateur d'un Logical : objet rangé dans une propriété d'un Logical parent qui fait référence
 * à d'autres Logicals (typiquement une {@link Cvt.Logical.FormatLogicals.FormatLogicals}).
 * Chaque Logical référencé connaît ses utilisateurs ({@link Logical#getUsers()}) et les prévient
 * lorsqu'il est détaché, rattaché, modifié ou remplacé.
 */
public interface LogUser {

    /** @return le Logical qui porte cet utilisateur dans une de ses propriétés, ou null */
    Logical getParent();

    /** Le Logical src n'est plus utilisable (suppression) : la référence est rompue. */
    void detach(Logical src);

    /** Le Logical src est de nouveau utilisable : la référence est rétablie. */
    void attach(Logical src);

    /** Le Logical src a été modifié (nom, valeur ...) */
    void change(Logical src);

    /**
     * Remplace la référence à oldSrc par une référence à newSrc.
     * @param oldSrc le Logical référencé jusqu'ici
     * @param newSrc le Logical qui le remplace
     * @param attach true si la nouvelle référence est attachée (utilisateur inscrit chez newSrc)
     * @param updateParentData true pour prévenir le parent du changement
     */
    void move(Logical oldSrc, Logical newSrc, boolean attach, boolean updateParentData);
}
