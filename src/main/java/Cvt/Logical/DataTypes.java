package Cvt.Logical;

/**
 * Types de données des principaux éléments des modèles de chaque module (ceux qui portent la
 * description d'un composant). Un module ne connaît que certains d'entre eux; les autres sont
 * ignorés par les composants qui filtrent selon le gestionnaire.
 */
public final class DataTypes {

    /** événements de base des arbres de défaillance */
    public static final int TREE_EVENT = 10;
    /** blocs des diagrammes de fiabilité */
    public static final int BLOC = 20;
    /** connecteurs des procédés */
    public static final int PROCESS_CONNECTOR = 21;
    /** noeuds des graphes de Markov et des réseaux */
    public static final int NODE = 30;
    /** liens des réseaux */
    public static final int NET_LINK = 31;
    /** places des réseaux de Petri */
    public static final int PLACE = 3;
    /** transitions des réseaux de Petri */
    public static final int TRANSITION = 4;
    /** conséquences des arbres d'événements */
    public static final int ETREE_CONSEQUENCE = 43;
    /** barrières des matrices de risque */
    public static final int RISK_BARRIER = 48;
    /** composants génériques des procédés flexibles */
    public static final int FLEX_COMPONENT = 69;
    /** événements des matrices de risque */
    public static final int RISK_EVENT = 300;
    /** composants des fonctions instrumentées de sécurité */
    public static final int SIL_COMPONENT = 500;

    /**
     * Kept private and handed out only as a copy, so no caller can change the shared list.
     */
    private static final int[] MAIN_TYPES = {
        TREE_EVENT, BLOC, PROCESS_CONNECTOR, NODE, NET_LINK, PLACE, TRANSITION, ETREE_CONSEQUENCE,
        RISK_BARRIER, FLEX_COMPONENT, RISK_EVENT, SIL_COMPONENT
    };

    /**
     * Holds only constants and is never instantiated.
     */
    private DataTypes() {
    }

    /** @return les types des principaux éléments des modèles (une copie) */
    public static int[] getMainTypes() {
        // A new array on each call, so a caller that edits its result leaves MAIN_TYPES unchanged.
        return MAIN_TYPES.clone();
    }
}
