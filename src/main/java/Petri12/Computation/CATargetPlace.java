package Petri12.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;

import Cvt.Logical.Logical;

/**
 * Cible d'analyse associee a une place : le moteur la designe par son numero (ID).
 */
public class CATargetPlace extends CATargetLogical
{
  public CATargetPlace(Logical log, String engineID)
  {
    super(log, engineID);
  }

  /** L'identifiant moteur d'une place est son numero */
  @Override
  public void updateEngineID()
  {
    // Without a logical, the engine ID is kept unchanged.
    if (_logical == null)
      return;
    // A place with ID 12 gets engine ID "12".
    _engineID = String.valueOf(_logical.getProperty("ID"));
  }

  /** "numero : nom" */
  @Override
  public String getUserFriendlyExport()
  {
    if (_logical == null)
      return super.getUserFriendlyExport();
    // A place with ID 12 named P shows "12 : P".
    return _logical.getProperty("ID") + " : " + _logical.getProperty("Name");
  }

  @Override
  public CATarget clone()
  {
    return new CATargetPlace(_logical, _engineID);
  }

  @Override
  public String toString()
  {
    return getUserFriendlyExport();
  }
}
