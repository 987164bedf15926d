package Petro.Doc;

/**
 * Base of the graphics of the resources (teams, spare parts, CCF, timers, statistics, user
 * resources). The documents list them as one kind of element ("MENU_ARBO_BLOC_RESSOURCE"), apart
 * from the blocs crossed by the flows; a resource is linked to no component.
 */
public abstract class OToolBlocRessource extends OToolBloc
{
  public OToolBlocRessource()
  {
    // Adds nothing to OToolBloc; the class only sets the resources apart.
    super();
  }
}
