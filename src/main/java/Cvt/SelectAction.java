package Cvt;

/**
 * Destinataire d'une sélection d'objets d'un document (graphiques et Logicals), par exemple la
 * boîte des actions globales ou la création d'un prototype : le document lui présente chacun des
 * objets concernés ({@link Document#prepareGlobalAction(SelectAction, java.util.Iterator)}).
 */
public interface SelectAction {

    /**
     * Ajoute un objet à la sélection
     * @param selected un graphique ({@link Cvt.Graphic.ToolGraph}) ou un
     *        {@link Cvt.Logical.Logical}
     */
    void addSelect(Object selected);
}
