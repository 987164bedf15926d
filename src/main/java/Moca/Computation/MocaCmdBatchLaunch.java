package Moca.Computation;

import Computation.Bank.ResultBankDir;
import Computation.Batch.CmdManualBatchLaunch;

import Cvt.Document;

/**
 * Lancement d'une serie de calculs Moca (batch) : nouveau batch (boite de parametrage), ou batch
 * de la banque de resultats, edite ou relance tel quel.
 */
public class MocaCmdBatchLaunch extends CmdManualBatchLaunch
{
  public MocaCmdBatchLaunch(Document doc)
  {
    super(doc);
  }

  /**
   * @param doc le document
   * @param batchDir le batch de la banque (null pour un nouveau batch)
   * @param showDialog true pour ouvrir la boite de parametrage du batch
   */
  public MocaCmdBatchLaunch(Document doc, ResultBankDir batchDir, boolean showDialog)
  {
    // batchDir null starts a new batch; showDialog false relaunches the bank batch as it is.
    super(doc, batchDir, showDialog);
  }
}
