package Markov;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResIcon;

import Markov.Computation.AlbiziaMarkovEngineManager;
import Markov.Res.MToolNodeIcon;
import Markov.Res.MToolTransIcon;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

/**
 * Actions of the Markov application: the tables of the states, transitions and matrixes, and the
 * computation of the chain (with or without editing its options first).
 * <ul>
 * <li>"states", "transitions", "matrixes": show the tables;</li>
 * <li>"markovConfig": edits the options of the computation of the document;</li>
 * <li>"markov": computes the document;</li>
 * <li>"markovConfigAndCompute": edits the options, then computes if they were accepted.</li>
 * </ul>
 */
public class MApplActionsCreator {

	private final Appl _appl;
	private final GrifActionMap _actionMap;

	public MApplActionsCreator(Appl appl, GrifActionMap actionMap) {
		_appl = appl;
		_actionMap = actionMap;
	}

	/**
	 * Adds the actions to the map of the application.
	 */
	public void createApplActions() {
		createTablesActions();
		createComputeActions();
	}

	private void createTablesActions() {
		_actionMap.addAction("states", new DocGrifAbstractAction(MAppl.PanelInfoStates,
				new MToolNodeIcon(false, ApplFrame.getIconSize(), ApplFrame.getIconSize()), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				_appl.displayFrame(MAppl.PanelInfoStates);
			}
		});
		_actionMap.addAction("transitions", new DocGrifAbstractAction(MAppl.PanelInfoTranss,
				new MToolTransIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize(), 2.0), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				_appl.displayFrame(MAppl.PanelInfoTranss);
			}
		});
		_actionMap.addAction("matrixes", new DocGrifAbstractAction(MAppl.PanelInfoMatrixes, ResIcon.getIcon("matrice"), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				_appl.displayFrame(MAppl.PanelInfoMatrixes);
			}
		});
	}

	private void createComputeActions() {
		_actionMap.addAction("markovConfig", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MARKOV_CONFIG",
				ResIcon.getIcon("COMPUTE_CONFIG"), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				Command cmd = new AlbiziaMarkovEngineManager.CmdChangeMarkovData(doc);
				// A command is put on the undo list only when it had an effect, so it never leaves
				// an empty undo step.
				cmd.firstdo();
				if (!cmd.noEffect())
					doc.addCommandUndo(cmd);
			}
		});
		_actionMap.addAction("markov", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MARKOV", ResIcon.getIcon("COMPUTE"),
				KeyStroke.getKeyStroke("F9")) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				compute(doc);
			}
		});
		_actionMap.addAction("markovConfigAndCompute", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_MARKOV_CONFIG_AND_COMPUTE",
				ResIcon.getIcon("COMPUTE_CONFIG"), null) {
			@Override
			public void actionPerformed(Document doc, ActionEvent ae) {
				Command cmd = new AlbiziaMarkovEngineManager.CmdChangeMarkovData(doc);
				cmd.firstdo();
				// Options that were not accepted stop the action, so no computation runs.
				if (cmd.noEffect())
					return;
				// The options change is recorded before the computation, so the two undo steps
				// follow the order in which they were done.
				doc.addCommandUndo(cmd);
				compute(doc);
			}
		});
	}

	private static void compute(Document doc) {
		// Shared by "markov" and "markovConfigAndCompute".
		Command cmd = new AlbiziaMarkovEngineManager.CmdComputeMarkov(doc);
		cmd.firstdo();
		if (!cmd.noEffect())
			doc.addCommandUndo(cmd);
	}
}
