/*
 * Builds the rows of the repair team planning: teams are gathered from the document and ordered by
 * name. Each team then gives its dated availability set followed by its periodic sets, so one team
 * can fill zero, one or several rows.
 */
package Petro.Planning.Impl.Team;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPlanning;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Planning des équipes de réparation : une ligne par ensemble de périodes de disponibilité
 * (planning daté puis plannings périodiques) de chaque équipe.
 */
@SuppressWarnings("serial")
public class OPlanningTeam extends CvtPlanning {

	/** Clef des options du planning des équipes. */
	public static final String OPTION_KEY = "Planning.Team";

	public OPlanningTeam(Appl appl) {
		super(appl);
	}

	@Override
	public String getOptionPropertyKey() {
		return OPTION_KEY;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected List<CvtPeriodSet> collectPeriodSets(Document doc) {
		List<Logical> teams = new ArrayList<>();
		// The iterator can yield other logical kinds, so only OLogBlocRessourceTeam instances are
		// kept.
		Iterator<? extends Logical> it = doc.getLogicalManager().iterator(84);
		while (it.hasNext()) {
			Logical log = it.next();
			if (log instanceof OLogBlocRessourceTeam) {
				teams.add(log);
			}
		}
		teams.sort(new LogComparatorName());
		List<CvtPeriodSet> sets = new ArrayList<>();
		for (Logical log : teams) {
			OLogBlocRessourceTeam team = (OLogBlocRessourceTeam) log;
			CvtPeriodSet detailed = team.getPlanningDetailed();
			// Each kept set gets its team as provider, which the layout code reads to obtain the
			// evaluate helper for period starts and lengths. A null detailed or periodic set adds
			// no row.
			if (detailed != null) {
				detailed.setPeriodsProvider(team);
				sets.add(detailed);
			}
			for (CvtPeriodSet set : team.getPlanningPeriodic()) {
				if (set != null) {
					set.setPeriodsProvider(team);
					sets.add(set);
				}
			}
		}
		return sets;
	}
}
