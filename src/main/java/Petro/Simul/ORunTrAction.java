package Petro.Simul;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Simul.MocaSimulationHelper;
import Petri12.SimulLog.Actions.RunTrAction;
import Petri12.SimulLog.SimulAction;
import Petri12.SimulLog.SimulActionWithParam;

import Petro.Simul.Ihm.OPanelEditTrRunAction;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Firing of a transition in a test of simulation of a Petro document. The transition is one of
 * the network simulated, chosen among the transitions of the model of a component (property
 * "comp", the component) or given by its name.
 */
public class ORunTrAction extends RunTrAction {

	/** The component whose model holds the transition, none when the name is given directly. */
	public static final String PROP_COMP = "comp";

	public ORunTrAction() {
		super();
	}

	@Override
	public SimulAction clone() {
		final ORunTrAction clone = new ORunTrAction();
		clone.copy(this);
		return clone;
	}

	/** The component whose model holds the transition, null if none. */
	public Logical getComponent() {
		final Object fl = getProperty(PROP_COMP);
		// The property is stored as FormatLogicals, and any other value counts as no component.
		return (fl instanceof FormatLogicals) ? ((FormatLogicals) fl).getFirstLogical() : null;
	}

	@Override
	public void play(final Document doc, final MocaSimulationHelper helper, final MocaSimulationHelper.ErrorHandler errHandler) {
		super.play(doc, helper, errHandler);
		// Views are refreshed after the firing, so the graphics show the new state.
		if (doc != null && doc.getAppl() != null)
			doc.getAppl().updateAllView();
	}

	@Override
	protected String getParamText() {
		final Logical comp = getComponent();
		final String trans = super.getParamText();
		// With a component, the text is the component name, a colon and the transition, for
		// example "Pump1 : T12".
		return comp == null ? trans : comp.getUserUnderstandableName() + " : " + trans;
	}

	@Override
	protected SimulActionWithParam createOrEditAction(final JComponent source, final Document doc, final CmdArray cmds, final Logical logical,
			final SimulActionWithParam action) {
		final OPanelEditTrRunAction panel = new OPanelEditTrRunAction();
		panel.mng = doc.getLogicalManager();
		panel.desc = (String) action.getProperty(PROP_DESC);
		// An action of another type starts the panel with no component.
		panel.comp = (action instanceof ORunTrAction) ? ((ORunTrAction) action).getComponent() : null;
		panel.trans = (String) action.getProperty(PROP_TRANS);
		final DefaultBoxDialogEx box = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(source), panel);
		// On cancel, null is returned and the action is left unchanged.
		if (!box.DoModal())
			return null;
		action.setProperty(PROP_DESC, panel.desc);
		action.setProperty(PROP_TRANS, panel.trans);
		// When there is no component, an empty FormatLogicals is stored and the property is not
		// removed, so getComponent still finds a FormatLogicals.
		action.setProperty(PROP_COMP, panel.comp == null ? new FormatLogicals("") : new FormatLogicals(panel.comp));
		return action;
	}
}
