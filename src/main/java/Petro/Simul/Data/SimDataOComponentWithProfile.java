/*
 * Exposes the simulated quantities (Qt) of a component that follows production profiles, one value
 * per flow, looked up once in the constructor from the component's Qt variable name and flow
 * count.
 */
package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;

import Petro.Doc.OComponentWithProfile;

import Util.Bean.CvtNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Simulated quantities (Qt) of a component following production profiles, one per flow.
 */
public class SimDataOComponentWithProfile extends SimData {

	private final FlowData _qt;

	public SimDataOComponentWithProfile(final QNetManager qMng, final OComponentWithProfile comp) {
		super(qMng, (Logical) comp);
		_qt = watchFlow(comp.getVarNameQt(), comp.getFlowSize());
	}

	public boolean hasQt() {
		return _qt != null;
	}

	public List<CvtNumber> getQt() {
		// A new empty list is returned when no Qt data was obtained, so callers can iterate
		// without checking hasQt first.
		return _qt == null ? new ArrayList<>() : _qt.getValues();
	}
}
