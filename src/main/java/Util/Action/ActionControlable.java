package Util.Action;

/**
 * Tâche entièrement contrôlable depuis l'interface (voir {@link ActionControler}) : elle peut être
 * arrêtée, suspendue et reprise, rend compte de sa progression et déclare les processeurs qu'elle
 * occupe.
 */
public interface ActionControlable extends ActionStoppable, ActionPausable, ActionWithProgress, ActionWithRessource
{
}
