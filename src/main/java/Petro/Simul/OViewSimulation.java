package Petro.Simul;

import Cvt.Action.GrifUIAction;
import Cvt.Appl;

import Petri12.Tables.QViewSimulation;

import Util.Exception.GrifUIException;

import java.awt.Component;

import javax.swing.JToolBar;

/**
 * Panel of the interactive simulation of a Petro document: the history, the schedule and the time
 * of the simulation of the network exported, with the commands of the simulation and the
 * commands showing the contributors of the Petro document.
 */
public class OViewSimulation extends QViewSimulation {

	/** Commands of the Petro document added to the toolbar. */
	private static final String[] PETRO_ACTIONS = { "simulContibutors", "simulContibutorsDebug" };

	public OViewSimulation(final Appl appl) {
		super(appl);
	}

	@Override
	protected Component createToolbar() {
		final Component toolbar = super.createToolbar();
		if (toolbar instanceof JToolBar) {
			final JToolBar panel = (JToolBar) toolbar;
			boolean separator = false;
			for (String name : PETRO_ACTIONS) {
				try {
					final GrifUIAction action = _appl.getAction(name);
					if (action == null)
						continue;
					if (!separator) {
						// The separator is added only before the first action that exists, so
						// nothing is added when neither command is registered.
						panel.addSeparator();
						separator = true;
					}
					action.addTo(panel);
				} catch (GrifUIException e) {
					Util.Logging.Loggeur.log(e);
				}
			}
		}
		return toolbar;
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		// Commands that are not registered are skipped, as in the toolbar.
		for (String name : PETRO_ACTIONS) {
			final GrifUIAction action = _appl.getAction(name);
			if (action != null)
				action.refreshUI();
		}
	}
}
