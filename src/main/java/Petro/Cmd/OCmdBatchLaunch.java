package Petro.Cmd;

import Computation.Bank.ResultBankDir;
import Computation.Batch.CmdManualBatchLaunch;

import Cvt.Document;

/**
 * Lancement d'une série de calculs (batch) d'un document Petro, depuis un batch de la banque de
 * résultats ; la boîte de paramétrage du batch est ouverte ou non.
 */
public class OCmdBatchLaunch extends CmdManualBatchLaunch {

	/**
	 * @param doc document
	 * @param batchDir batch de la banque de résultats (null pour un nouveau batch)
	 * @param showDialog ouvre la boîte de paramétrage du batch
	 */
	public OCmdBatchLaunch(Document doc, ResultBankDir batchDir, boolean showDialog) {
		// Adds no behaviour to CmdManualBatchLaunch.
		super(doc, batchDir, showDialog);
	}

	public OCmdBatchLaunch(Document doc) {
		super(doc);
	}
}
