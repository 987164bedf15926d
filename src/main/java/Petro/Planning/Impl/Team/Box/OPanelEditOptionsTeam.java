package Petro.Planning.Impl.Team.Box;

import Petro.Planning.Box.CvtPanelEditPlanningOptions;
import Petro.Res.ResPetro;

/**
 * Options du planning des équipes : l'apparence des périodes de disponibilité.
 */
@SuppressWarnings("serial")
public class OPanelEditOptionsTeam extends CvtPanelEditPlanningOptions {

	/** Clef (catégorie "Display") de l'apparence des périodes d'équipe. */
	public static final String OPTION_TEAM_PERIOD = "Planning.Team";

	public OPanelEditOptionsTeam() {
		super();
	}

	@Override
	protected String[] getDisplayKeys() {
		// This is a single appearance row, so getDisplayLabel ignores idx.
		return new String[] { OPTION_TEAM_PERIOD };
	}

	@Override
	protected String getDisplayLabel(int idx) {
		return ResPetro.getString("DLG_PLANNING_TEAM_PERIOD");
	}
}
