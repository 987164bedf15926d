package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.Blocs.OLogBlocTank;
import Petro.Doc.OComponentWithFlow;

/**
 * Simulated flows and stock of a tank: the flows of a bloc, the quantity stored and whether the
 * tank is full or empty.
 */
public class SimDataOLogBlocTank extends SimDataOComponentWithFlow {

	private final Logical _stock;
	private final Logical _full;
	private final Logical _empty;

	public SimDataOLogBlocTank(final QNetManager qMng, final OLogBlocTank bloc, final OComponentWithFlow amont, final OComponentWithFlow aval) {
		// The flow variables are watched by the superclass first, and the stock variables are
		// added after them.
		super(qMng, bloc, amont, aval);
		_stock = watchVar(bloc.getVarNameStock());
		_full = watchVar(bloc.getVarNameFull());
		_empty = watchVar(bloc.getVarNameEmpty());
	}

	public boolean hasStock() {
		return _stock != null;
	}

	public double getStock() {
		return getDouble(_stock);
	}

	public boolean hasFull() {
		return _full != null;
	}

	public boolean getFull() {
		// This reads the variable even when hasFull is false.
		return getBoolean(_full);
	}

	public boolean hasEmpty() {
		return _empty != null;
	}

	public boolean getEmpty() {
		return getBoolean(_empty);
	}
}
