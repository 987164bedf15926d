package Petri12.Computation;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;

import Cvt.Logical.Logical;

/**
 * Cible d'analyse associee a une transition : le moteur la designe par son rang dans le reseau
 * ecrit (1 pour la premiere transition des pages), ce rang ne suit pas les renommages.
 */
public class CATargetTrans extends CATargetLogical
{
  public CATargetTrans(Logical log, String engineID)
  {
    // The engine ID given here is the rank and is never recomputed.
    super(log, engineID);
  }

  /** Le rang de la transition ne change pas avec son nom */
  @Override
  public void updateEngineID()
  {
  }

  /** Le nom de la transition, ou "T" suivi de son numero quand elle n'a pas de nom */
  @Override
  public String getUserFriendlyExport()
  {
    if (_logical == null)
      return super.getUserFriendlyExport();
    Object name = _logical.getProperty("Name");
    // A blank or whitespace-only name falls back to the export ID.
    if (name == null || name.toString().trim().length() == 0)
      return _logical.getExportID();
    return name.toString();
  }

  @Override
  public CATarget clone()
  {
    // The clone keeps the engine ID as it is, since it is never recomputed.
    return new CATargetTrans(_logical, _engineID);
  }

  @Override
  public String toString()
  {
    return getUserFriendlyExport();
  }
}
