/*
 * Builds the rows of the cost planning by collecting the document's cost data, sorting them by
 * name and turning each cost's planning into a period set tied back to that cost. Table settings
 * are kept under their own option key.
 */
package Petro.Planning.Impl.Cost;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;

import Petro.Doc.OLogCost;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPlanning;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Planning des coûts : une ligne par coût du document (données de type 94), montrant ses périodes
 * de dépense.
 */
@SuppressWarnings("serial")
public class OPlanningCost extends CvtPlanning {

	/** Clef des options du planning des coûts. */
	public static final String OPTION_KEY = "Planning.Cost";

	public OPlanningCost(Appl appl) {
		super(appl);
	}

	@Override
	public String getOptionPropertyKey() {
		return OPTION_KEY;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected List<CvtPeriodSet> collectPeriodSets(Document doc) {
		List<Logical> costs = new ArrayList<>();
		// Only OLogCost instances among the logicals iterated for type 94 are kept. Any other
		// logical is skipped.
		Iterator<? extends Logical> it = doc.getLogicalManager().iterator(94);
		while (it.hasNext()) {
			Logical log = it.next();
			if (log instanceof OLogCost) {
				costs.add(log);
			}
		}
		costs.sort(new LogComparatorName());
		List<CvtPeriodSet> sets = new ArrayList<>();
		for (Logical log : costs) {
			CvtPeriodSet set = ((OLogCost) log).getPlanning();
			if (set != null) {
				// The provider lets the planning model read the row's name and description from
				// the cost through getLogical. A cost whose planning is null gets no row.
				set.setPeriodsProvider((OLogCost) log);
				sets.add(set);
			}
		}
		return sets;
	}
}
