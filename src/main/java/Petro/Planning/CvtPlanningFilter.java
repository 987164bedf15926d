package Petro.Planning;

/**
 * Filtre des périodes affichées dans un planning.
 */
public interface CvtPlanningFilter {

	/**
	 * @param period période à tester
	 * @return true si la période doit être masquée
	 */
	public boolean isFiltered(CvtPeriod period);
}
