package Petri12.Tables;

import Cvt.Action.GrifUIAction;
import Cvt.Appl;
import Cvt.Res.ResIcon;

import Petri.ApplSimul;
import Petri.Simul.CentralizedSimul;
import Petri.Simul.PPanelHistory;
import Petri.Simul.PPanelSheduler;
import Petri.Simul.PPanelTimeView;

import Util.Exception.GrifUIException;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.CvtSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Panel pour la simulation.
 */
public class QViewSimulation extends CvtJPanelWithTitleAndIcon {

	/** l'application en cours */
	protected Appl _appl;

	/** historique des simulations */
	private PPanelHistory _historyPanel;

	/** panel can se regler le temps du sleep entre 2 actions */
	private PPanelTimeView _timePanel;

	/** panel qui montre l'affectation des variables */
	private PPanelSheduler _schedulerPAnel;

	/**
	 * Constructeur
	 * 
	 * @param appl
	 *            l'application en cours
	 */
	public QViewSimulation(Appl appl) {
		// The title key and icon are set before createPanel so the panel is fully described before
		// its children are added.
		super(new BorderLayout());
        _keyTitle = "DLG_VIEW_SIMUL"; //$NON-NLS-1$
        // icone
        _icon = ResIcon.getIcon("icon-sim.gif"); //$NON-NLS-1$
		_appl = appl;
		createPanel();
	}

	/**
	 * Creation du panel
	 */
	private void createPanel() {
		// The cast assumes the application given to the constructor implements ApplSimul; any
		// other Appl fails here with a ClassCastException during construction.
		CentralizedSimul centralizedSimu=((ApplSimul)_appl).getSimul();
		// creer une toolbar
		add(createToolbar(), BorderLayout.NORTH);
		// creer le panel avec l'historique et le scheduler
		add(createDataPanel(centralizedSimu), BorderLayout.CENTER);
		// creer le panel qui gere le temps pour le petri net comme TimeB
		add(createStatebar(centralizedSimu), BorderLayout.SOUTH);
	}// createPanel()

	/**
	 * Toolbar de toutes les commandes associees a la simulation
	 */
	protected Component createToolbar() {
		JToolBar panel = new JToolBar();
		// Each missing action is skipped, so the toolbar only shows the commands the application
		// registers; separators are added regardless.
		GrifUIAction action=null;
		try {
			action = _appl.getAction("simulStartOpt"); //$NON-NLS-1$
			if (action != null) {
				action.addTo(panel);
			}
			panel.addSeparator();
			action = _appl.getAction("simulGoInitialState"); //$NON-NLS-1$
			if (action != null) {
				action.addTo(panel);
			}
			action = _appl.getAction("simulGoBackardOpt"); //$NON-NLS-1$
			if (action != null) {
				action.addTo(panel);
			}
			action = _appl.getAction("simulGoForwardOpt"); //$NON-NLS-1$
			if (action != null) {
				action.addTo(panel);
			}
			action = _appl.getAction("simulGoNextOpt"); //$NON-NLS-1$
			if (action != null) {
				action.addTo(panel);
			}
			panel.addSeparator();
			action = _appl.getAction("simulStop"); //$NON-NLS-1$
			if (action != null) {
				action.addTo(panel);
			}
			panel.addSeparator();
			action = _appl.getAction("simulOptions"); //$NON-NLS-1$
			if (action != null) {
				action.addTo(panel);
			}
		} catch (GrifUIException exc) {
			// An exception stops the remaining buttons from being added, but the partly filled
			// toolbar is still returned.
			exc.printStackTrace();
		}
		return panel;
	}

	/**
	 * creer le panel avec l'historique et le scheduler
	 */
	private Component createDataPanel(CentralizedSimul centralizedSimu) {
		_historyPanel = new PPanelHistory(centralizedSimu, true);
		_schedulerPAnel = new PPanelSheduler(centralizedSimu);
		CvtSplitPane split=new CvtSplitPane(JSplitPane.VERTICAL_SPLIT, _historyPanel, _schedulerPAnel);
		split.setOneTouchExpandable(true);
		// 0.6 gives the history panel sixty percent of any extra height when the split is resized.
		split.setResizeWeight(0.6);
		return split;
	}// createDataPanel()

	/**
	 * Creer le state bar
	 */
	private Component createStatebar(CentralizedSimul centralizedSimu) {
		_timePanel = new PPanelTimeView(centralizedSimu);
		return _timePanel;
	}// createStatebar()

	@Override
	public void refreshUI() {
		// These fields are set only by createPanel, so refreshUI relies on the constructor having
		// completed.
		_historyPanel.refreshUI();
		_schedulerPAnel.refreshUI();
		_timePanel.refreshUI();
		// The same action names as the toolbar are refreshed, so a command added there must be
		// added here too to keep its enabled state current.
		GrifUIAction action = _appl.getAction("simulStartOpt"); //$NON-NLS-1$
		if (action != null) {
			action.refreshUI();
		}
		action = _appl.getAction("simulGoInitialState"); //$NON-NLS-1$
		if (action != null) {
			action.refreshUI();
		}
		action = _appl.getAction("simulGoBackardOpt"); //$NON-NLS-1$
		if (action != null) {
			action.refreshUI();
		}
		action = _appl.getAction("simulGoForwardOpt"); //$NON-NLS-1$
		if (action != null) {
			action.refreshUI();
		}
		action = _appl.getAction("simulGoNextOpt"); //$NON-NLS-1$
		if (action != null) {
			action.refreshUI();
		}
		action = _appl.getAction("simulStop"); //$NON-NLS-1$
		if (action != null) {
			action.refreshUI();
		}
		action = _appl.getAction("simulOptions"); //$NON-NLS-1$
		if (action != null) {
			action.refreshUI();
		}
	}
}
