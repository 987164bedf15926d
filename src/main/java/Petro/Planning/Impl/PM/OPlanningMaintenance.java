/*
 * Builds the rows of the preventive maintenance planning: each component of the Petro document
 * that carries maintenance gives one period set, and the rows follow component name order. The key
 * returned to the base planning selects this planning's own options.
 */
package Petro.Planning.Impl.PM;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;

import Petro.Doc.OComponentWithPM;
import Petro.Doc.PetroManager;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPlanning;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Planning des maintenances préventives : une ligne par composant avec maintenance, montrant
 * toutes ses périodes (datées et périodiques).
 */
@SuppressWarnings("serial")
public class OPlanningMaintenance extends CvtPlanning {

	/** Clef des options du planning des maintenances. */
	public static final String OPTION_KEY = "Planning.PM";

	public OPlanningMaintenance(Appl appl) {
		super(appl);
	}

	@Override
	public String getOptionPropertyKey() {
		return OPTION_KEY;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected List<CvtPeriodSet> collectPeriodSets(Document doc) {
		// An empty list is returned when the document's manager is not a PetroManager, so the
		// planning then shows no rows.
		List<CvtPeriodSet> sets = new ArrayList<>();
		DataManager mng = doc.getLogicalManager();
		if (!(mng instanceof PetroManager)) {
			return sets;
		}
		PetroManager pMng = (PetroManager) mng;
		List<Logical> comps = new ArrayList<>();
		Iterator<? extends Logical> it = pMng.iterator(pMng.getComponentTypes());
		while (it.hasNext()) {
			Logical log = it.next();
			if (log instanceof OComponentWithPM) {
				comps.add(log);
			}
		}
		// Sorting comes before the sets are built, so row order is name order; a component with no
		// periods still gets a row here.
		comps.sort(new LogComparatorName());
		for (Logical log : comps) {
			sets.add(((OComponentWithPM) log).getAllPeriodsInOne());
		}
		return sets;
	}
}
