package Moca.Computation;

import Computation.Batch.CmdAutoBatchLaunch;

import Cvt.Document;

/**
 * Serie automatique de calculs Moca : les cas sont les combinaisons des valeurs choisies pour des
 * parametres du modele.
 */
public class MocaCmdAutoBatchLaunch extends CmdAutoBatchLaunch
{
  /**
   * All batch behaviour comes from CmdAutoBatchLaunch; this type only makes the Moca variant.
   */
  public MocaCmdAutoBatchLaunch(Document doc)
  {
    super(doc);
  }
}
