package Petro.Simul.Data;

import Cvt.Logical.Logical;

import Petri12.Doc.QLogTab;
import Petri12.Doc.QNetManager;

import Petro.Doc.OComponentWithContributionToLoss;
import Petro.Export.OExportContribToLoss;

import Util.Bean.CvtNumber;

import java.util.List;

/**
 * Simulated contributions of a component to the losses of production (see
 * {@link OExportContribToLoss}), one value per contributor (data type 93, in their order): the
 * weight of the component for the contributor, its share of the current loss, its share of the
 * losses since the start, and the current total loss of the contributor.
 */
public class SimDataOComponentWithContributionToLoss extends SimData {

	private final Logical _contribNb;
	private final Logical _currentLoss;
	private final Logical _globalLoss;
	private final Logical _totalCurrentLoss;

	public SimDataOComponentWithContributionToLoss(final QNetManager qMng, final OComponentWithContributionToLoss comp) {
		super(qMng, (Logical) comp);
		final Logical log = (Logical) comp;
		// All four are watched as the same kind, 105, and are used only when each is a table, one
		// value per contributor.
		_contribNb = watch(105, OExportContribToLoss.getVarNameContribNb(log));
		_currentLoss = watch(105, OExportContribToLoss.getVarNameCurrentLoss(log));
		_globalLoss = watch(105, OExportContribToLoss.getVarNameGlobalLoss(log));
		// The total current loss has one fixed name, which is not built from the component, so
		// every component watches the same table.
		_totalCurrentLoss = watch(105, OExportContribToLoss.VAR_TOTAL_CURRENT_LOSS);
	}

	public boolean hasCurrentLoss() {
		// This is true only when all four are tables, because their values are read side by side
		// by contributor index. If one of them is missing, the loss data of the component is not
		// used.
		return _currentLoss instanceof QLogTab && _contribNb instanceof QLogTab && _globalLoss instanceof QLogTab && _totalCurrentLoss instanceof QLogTab;
	}

	public List<CvtNumber> getContribNb() {
		// A watched variable that is not a table is treated like a missing one.
		return getValues(_contribNb instanceof QLogTab ? (QLogTab) _contribNb : null);
	}

	public List<CvtNumber> getCurrentLoss() {
		return getValues(_currentLoss instanceof QLogTab ? (QLogTab) _currentLoss : null);
	}

	public List<CvtNumber> getGlobalLoss() {
		return getValues(_globalLoss instanceof QLogTab ? (QLogTab) _globalLoss : null);
	}

	public List<CvtNumber> getGlobalTotalCurrentLoss() {
		return getValues(_totalCurrentLoss instanceof QLogTab ? (QLogTab) _totalCurrentLoss : null);
	}
}
