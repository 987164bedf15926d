package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Export.OExportUtils;

/**
 * Simulated stock of spare parts: the parts available, the parts ordered and the components
 * waiting for a part.
 */
public class SimDataOLogBlocRessourceSpare extends SimData {

	private final Logical _stockR;
	private final Logical _stockP;
	private final Logical _waiting;

	public SimDataOLogBlocRessourceSpare(final QNetManager qMng, final OLogBlocRessourceSpare spare) {
		super(qMng, spare);
		// These names must match the names the model gives to its spare variables. If they do not
		// match, the fields stay null and the has methods return false.
		_stockR = watchVar(OExportUtils.getVarNameFromRdp(spare, "Spare_stock_r"));
		_stockP = watchVar(OExportUtils.getVarNameFromRdp(spare, "Spare_stock_p"));
		_waiting = watchVar(OExportUtils.getVarNameFromRdp(spare, "Spare_waiting_comp"));
	}

	public boolean hasStock() {
		return _stockR != null;
	}

	/** The parts available. */
	public double getStock() {
		// This reads the stock even when hasStock is false.
		return getDouble(_stockR);
	}

	public boolean hasStockOrdered() {
		return _stockP != null;
	}

	/** The parts ordered and not yet delivered. */
	public double getStockOrdered() {
		return getDouble(_stockP);
	}

	public boolean hasWaitingComponents() {
		return _waiting != null;
	}

	/** The components waiting for a part. */
	public double getWaitingComponents() {
		return getDouble(_waiting);
	}
}
