package Petro.Planning;

/**
 * Donnée qui porte un planning détaillé (ensemble de périodes datées).
 */
public interface WithPlanning {

	/** @return le planning détaillé (peut être null) */
	public CvtPeriodSet getPlanningDetailed();
}
