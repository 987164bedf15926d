package Cvt.Logical;

import java.util.List;

/**
 * Composant qui présente des Logicals et sait en sélectionner (tableau de données ...).
 */
public interface LogSelector {

    /**
     * Sélectionne un Logical et le rend visible
     * @return false si le Logical n'est pas présenté par ce composant
     */
    boolean select(Logical log);

    /**
     * Sélectionne des Logicals
     * @return false si aucun n'est présenté par ce composant
     */
    boolean select(List<Logical> logs);

    /** Sélectionne tous les Logicals présentés */
    void selectAll();

    /** Vide la sélection */
    void selectNone();
}
