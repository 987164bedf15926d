package Petro.Planning.Impl.Team;

import Cvt.Appl;

import Petro.Planning.CvtPanelEditPlanning;
import Petro.Planning.CvtPlanning;
import Petro.Planning.Impl.Team.Box.OPanelEditOptionsTeam;

import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.Box;
import javax.swing.JToolBar;

/**
 * Dlg pour éditer un planning d'équipe.
 */
@SuppressWarnings("serial")
public class OPanelEditPlanningTeam extends CvtPanelEditPlanning {
	/**
	 * Constructeur.
	 * 
	 * @param appl
	 *            Application de base.
	 */
	public OPanelEditPlanningTeam(final Appl appl) {
		super(appl);
	}

	/**
	 * Création du contrôle.
	 * 
	 * @return Contrôle associé.
	 */
	@Override
	protected CvtPlanning createCtrl() {
		return new OPlanningTeam(_appl);
	}

	/**
	 * Ajoute les actions.
	 * 
	 * @param but tool bar
	 * @return prochaine position libre dans la tool bar
	 */
	@Override
	protected int addActions(JToolBar but) {
		// Numbering carries on from the next free column the parent returns.
		int x = super.addActions(but);

		but.add(createLayoutAction(true), new GBC(x++, 0).setFill(GridBagConstraints.NONE).setWeight(0,
				0));

		// This glue has the only horizontal weight, so it pushes the option action to the right
		// end of the bar.
		but.add(Box.createGlue(), new GBC(x++, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100,
				0));

		// This action is added without constraints, but x is still increased so the returned count
		// includes it.
		but.add(createOptionAction(OPanelEditOptionsTeam.class));
		x++;

		return x;
	}
}
