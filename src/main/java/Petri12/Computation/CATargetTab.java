package Petri12.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;

import Cvt.Logical.Logical;

/**
 * Cible d'analyse associée à un indicateur présenté en tableau.
 */
public class CATargetTab extends CATargetLogical {
    
    /** Séparateur entre le nom de l'indicateur et le n° du tableau dans
     * l'identifiant utilisé pour identifier la cible dans le moteur.
     */
    public static final String TAB_INDEX_SEP = "_"; 

    // Données membres.
    /** Numéro du tableau utilisant la cible. */
    private int _tabIndex;
    
    /** 
     * Constructeur d'une cible utilisant un indicateur pour les présentations
     * en tableaux.
     * @param log Indicateur.
     * @param engineID Identifiant Engine de la cible.
     * @param index Numéro du tableau.
     */
    public CATargetTab(Logical log, String engineID, int index) {
        super(log, engineID);
        _tabIndex = index;
    }
    
    /** 
     * Met à jour l'identifiant de la cible pour le moteur. Il s'agit ici de l'index
     * du tableau à la suite d'une chaine unique qui identifie la cible (le nom).
     */
    public void updateEngineID() {
        // The engine ID is the Name property, "_", then the table index, e.g. "Foo" and 2 give
        // "Foo_2". A null Name gives "null_2".
        StringBuffer sb = new StringBuffer();
        sb.append(_logical.getProperty("Name"));
        sb.append(TAB_INDEX_SEP);
        sb.append(String.valueOf(_tabIndex));
        _engineID = sb.toString();
    }
    
    /**
     * Donne une copie de la cible.
     */
    public CATarget clone() {
        // The copy shares the same logical instance.
        return new CATargetTab(_logical, _engineID, _tabIndex);
    }
    
    /**
     * Nom utilisateur de la cible : "Nom[NumTableau]".
     * @return Le nom utilisateur.
     */
    public String getUserFriendlyExport() {
        // For target name "Foo" and table 2 this gives "Foo[2]".
        StringBuffer sb = new StringBuffer();
        sb.append(getTargetName());
        sb.append("[");
        sb.append(String.valueOf(_tabIndex));
        sb.append("]");
        return sb.toString();
    }
    
    /** 
     * Fournit le nom "convivial" de la cible.
     * @return Le nom de la cible.
     */
    public String toString() {
        return getUserFriendlyExport();
    }
    
    /**
     * Test d'égalité entre deux cibles. Si l'autre objet est une cible, l'identifiant est utilisé.
     * @param obj L'objet à comparer.
     * @return Si les deux sont égaux.
     */
    public boolean equals(Object obj) {
        // l'objet est valide
        if (obj == null) {
            return false;
        }
        
        // même objet
        if (obj == this) {
            return true;
        }
        
        // si même type d'objet traitement spécifique
        if (getClass().equals(obj.getClass())) {
            // Two CATargetTab are equal when they have the same logical instance and the same
            // table index; the engine ID is not compared.
            return (((CATargetTab)obj)._logical==_logical)&&(((CATargetTab)obj)._tabIndex==_tabIndex);
        }
        
        if (!(obj instanceof CATarget)) {
            return false;
        }
        // Other kinds of target are compared by engine ID.
        return ((CATarget) obj).getEngineID().equals(getEngineID());
    }    
}
