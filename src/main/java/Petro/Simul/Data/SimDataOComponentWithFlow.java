package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.OComponentWithFlow;

import Util.Bean.CvtNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Simulated flows a component exchanges with a neighbour: the capacities (K), productions (P) and
 * availabilities (N) it sends to its downstream component aval, and the demands (Dr, Dp) it sends
 * to its upstream component amont. For a connector, one data is made per neighbour (the other side
 * being null); for a bloc, both sides are given.
 */
public class SimDataOComponentWithFlow extends SimData {

	private final OComponentWithFlow _amont;
	private final OComponentWithFlow _aval;
	private final FlowData _k;
	private final FlowData _p;
	private final FlowData _n;
	private final FlowData _dr;
	private final Logical _dp;

	public SimDataOComponentWithFlow(final QNetManager qMng, final OComponentWithFlow comp, final OComponentWithFlow amont, final OComponentWithFlow aval) {
		super(qMng, (Logical) comp);
		_amont = amont;
		_aval = aval;
		// Every watched flow has the same size n, one value per flow of the component.
		final int n = comp.getFlowSize();
		final boolean bloc = isBloc(comp);
		// downstream side: the flows sent to aval (a bloc names them without its neighbour)
		if (aval != null || bloc || amont == null) {
			_k = watchFlow(comp.getVarNameK(aval), n);
			_p = watchFlow(comp.getVarNameP(aval), n);
			_n = watchFlow(comp.getVarNameN(aval), n);
		} else {
			_k = null;
			_p = null;
			_n = null;
		}
		// upstream side: the demands sent to amont
		if (amont != null || bloc || aval == null) {
			_dr = watchFlow(comp.getVarNameDr(amont), n);
			_dp = watchVar(comp.getVarNameDp(amont));
		} else {
			_dr = null;
			_dp = null;
		}
	}

	/** A bloc names its flows without its neighbours. */
	private static boolean isBloc(final OComponentWithFlow comp) {
		return comp instanceof Petro.Doc.OLogBloc;
	}

	/** The upstream component, null for the data of a downstream side. */
	public OComponentWithFlow getAmont() {
		return _amont;
	}

	/** The downstream component, null for the data of an upstream side. */
	public OComponentWithFlow getAval() {
		return _aval;
	}

	public boolean hasK() {
		return _k != null;
	}

	public List<CvtNumber> getK() {
		// A missing side gives a new empty list, never null, so callers can loop over it without a
		// has check.
		return _k == null ? new ArrayList<>() : _k.getValues();
	}

	public boolean hasP() {
		return _p != null;
	}

	public List<CvtNumber> getP() {
		return _p == null ? new ArrayList<>() : _p.getValues();
	}

	public boolean hasN() {
		return _n != null;
	}

	public List<CvtNumber> getN() {
		return _n == null ? new ArrayList<>() : _n.getValues();
	}

	public boolean hasDr() {
		return _dr != null;
	}

	public List<CvtNumber> getDr() {
		return _dr == null ? new ArrayList<>() : _dr.getValues();
	}

	public boolean hasDp() {
		return _dp != null;
	}

	public double getDp() {
		// Dp is a single value, not one per flow. This reads it even when hasDp is false.
		return getDouble(_dp);
	}
}
