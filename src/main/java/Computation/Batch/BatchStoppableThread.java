package Computation.Batch;

import Computation.Case.CAParams;
import Computation.Case.CaseAnalysis;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.Logical;

import Plugins.DBCst.DBPlugin;

import Util.Action.StoppableThread;
import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Base thread for batch computations
 *
 */
public abstract class BatchStoppableThread extends StoppableThread {
	/** analyzes messages */
	protected GRIFMessages globalMsgs = new GRIFMessages();
	/** if the building of the results was successful */
	protected boolean isResultOK = true;

	/**
	 * Initializes the name
	 */
	public BatchStoppableThread(String name) {
		// isResultOK combines the base thread's status with this batch flag, so both must be true
		// for success.
		super(name);
	}
	
	@Override
	public boolean isResultOK() {
		return super.isResultOK() && isResultOK;
	}
	
	/**
	 * Computation of a case : database and model modifications are undone afterwards
	 * @param doc document
	 * @param caCompute case to compute
	 * @param runner code running Monte carlo
	 * @return true if no error occurred
	 */
	protected boolean launchCA(Document doc, CaseAnalysis caCompute, Runnable runner) {
		CmdArray paramModifFromBdd  = null;
		ModelModifier modifier = null;
		try {
			CAParams caparams = caCompute.getParams();
			String dbIdentifier = (String) caparams.getProperty("db-cst", "identifier");
			// A database switch happens only when the case names a "db-cst" identifier.
			if (!(dbIdentifier == null || dbIdentifier.isEmpty())) { 
				GRIFMessages localMsgs = new GRIFMessages();
				List<Logical> logs = new ArrayList<Logical>(doc.getLogicalManager().logicals(101));
				paramModifFromBdd = DBPlugin.getInstance().switchDatabase(doc, localMsgs, dbIdentifier, logs, "Init");
				// The switch command is applied right away and kept so that finally can undo it.
				if (paramModifFromBdd != null) 
					paramModifFromBdd.firstdo();
				if (!localMsgs.isEmpty()) {
					globalMsgs.addMessages(localMsgs);
					// Any switch message aborts this case before the model is modified; finally
					// still undoes the switch.
					return false;
				}
			}
			// Do effective modification of model
			modifier = caparams.getModelModifier();
			// The model is modified just before the run so that finally always restores it, even
			// when the run throws.
			if (modifier != null)
				modifier.modify();
			// launch Monte Carlo
			runner.run();
		} catch (Exception e) {
			// Exceptions are recorded rather than propagated, so a batch goes on to its next case.
			globalMsgs.addError(e.getMessage());
		} finally {
			// undo model modification
			if (modifier != null)
				modifier.unmodify();
			// reinit bdd
			if (paramModifFromBdd != null && !paramModifFromBdd.noEffect()) 
				paramModifFromBdd.undo();
		}
	
		// Errors build up in globalMsgs across cases, so after one failure this returns false for
		// every later case too.
		return !globalMsgs.containsErrors();
	}

	
}
