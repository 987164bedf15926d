/*
 * Edits a timer through a dialog with three tabs, one each for start, end and reset. createPanel
 * builds the controls. init must run before copyToCtrl because copyToCtrl needs the manager, the
 * timer and the commands that init stores. copyToCtrl loads the public data fields into the
 * controls. copyFromCtrl checks the delay expression, reads the four condition sets and only then
 * writes the data fields back, so a failed check leaves this class's fields unchanged.
 */
package Petro.Box;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.Blocs.OLogBlocRessourceTimer;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialogue de saisie d'un temporisateur : conditions de démarrage, de fin, de remise à zéro (en
 * attente et en cours), durée (avec ou sans mémoire du temps écoulé) et affectations exécutées au
 * démarrage, à la fin et à la remise à zéro.
 */
@SuppressWarnings("serial")
public class OBoxEditTimer extends BoxEditLogNameIDDesc
{
	/**
	 * Commands given by init, passed to every conditions panel and to the delay expression check.
	 */
	private CmdArray _otherCmds;
	/**
	 * Timer being edited, passed to every conditions panel as the context of its conditions.
	 */
	private OLogBlocRessourceTimer _timer;

	// Donnees
	public OConditionSet _condToStart;
	/**
	 * Data fields are the dialog's input and output: copyToCtrl puts them in the controls and
	 * copyFromCtrl overwrites them once the checks pass.
	 */
	public String _affectStart;
	/**
	 * Delay kept as expression text; copyFromCtrl validates it with ComponentCheck before storing
	 * it.
	 */
	public String _delay;
	public boolean _delayMem;
	public OConditionSet _condToEnd;
	public String _affectEnd;
	/**
	 * Reset while waiting and reset while running are separate condition sets, each with its own
	 * panel on the reset tab; only the second has an assignment.
	 */
	public OConditionSet _condToResetWaiting;
	public OConditionSet _condToReset;
	public String _affectReset;

	// CTRL
	private OPanelEditConditions _condToStartPanel;
	private CvtJTextField _affectStartCtrl;
	private CvtJTextField _delayCtrl;
	private JCheckBox _delayMemCtrl;
	private OPanelEditConditions _condToEndPanel;
	private CvtJTextField _affectEndCtrl;
	private OPanelEditConditions _condToResetWaitingPanel;
	private OPanelEditConditions _condToResetPanel;
	private CvtJTextField _affectResetCtrl;

	public OBoxEditTimer(Window parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Resources.Timer";
	}

	/**
	 * Initialisation (après remplissage des données) : gestionnaire, commandes annexes et
	 * temporisateur édité.
	 */
	public void init(DataManager mng, CmdArray cmds, OLogBlocRessourceTimer log)
	{
		// These three values must be set before copyToCtrl, which passes them to the text fields
		// and the conditions panels.
		_mng = mng;
		_otherCmds = cmds;
		_timer = log;
	}

	/**
	 * Builds one tab page: an optional extra component on top, the conditions panel taking all
	 * spare height, then an optional label and field row for the assignment. For the end tab,
	 * extra is the delay panel at row 0, the conditions are at row 1 and the assignment is at row
	 * 2; for the start tab, the conditions are at row 0 and the assignment at row 1.
	 */
	private static JPanel createStep(OPanelEditConditions cond, String affectKey, CvtJTextField affectCtrl, JComponent extra)
	{
		JPanel pane = new CvtJPanel();
		int y = 0;
		if (extra != null)
			pane.add(extra, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(cond, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		if (affectCtrl != null)
		{
			// The label and the field share one tooltip.
			JLabel lbl = new JLabel(ResPetro.getString(affectKey));
			lbl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TIMER_AFFECT_TOOLTIP"));
			affectCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TIMER_AFFECT_TOOLTIP"));
			pane.add(lbl, new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
			pane.add(affectCtrl, new GBC(1, y++).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		}
		return pane;
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();

		_condToStartPanel = new OPanelEditConditions();
		_affectStartCtrl = new CvtJTextField(20);
		_delayCtrl = new CvtJTextField(8);
		_delayCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TIMER_DELAY_TOOLTIP"));
		_delayMemCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_TIMER_DELAY_MEM"));
		_delayMemCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TIMER_DELAY_MEM_TOOLTIP"));
		_condToEndPanel = new OPanelEditConditions();
		_affectEndCtrl = new CvtJTextField(20);
		_condToResetWaitingPanel = new OPanelEditConditions();
		_condToResetPanel = new OPanelEditConditions();
		_affectResetCtrl = new CvtJTextField(20);

		JPanel delayPanel = new CvtJPanel();
		delayPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_TIMER_DELAY")));
		delayPanel.add(new JLabel(ResPetro.getString("DLG_EDIT_BLOC_TIMER_DELAY")), new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		delayPanel.add(_delayCtrl, new GBC(1, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		delayPanel.add(_delayMemCtrl, new GBC(2, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));

		// The reset tab splits its height evenly between the waiting-reset conditions and the
		// running-reset conditions with their assignment.
		JPanel resetPanel = new CvtJPanel();
		_condToResetWaitingPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_TIMER_COND_RESET_WAITING")));
		_condToResetPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_TIMER_COND_RESET")));
		resetPanel.add(_condToResetWaitingPanel, new GBC(0, 0).setInsets(2).setFill(GBC.BOTH).setWeight(100, 50));
		resetPanel.add(createStep(_condToResetPanel, "DLG_EDIT_BLOC_TIMER_AFFECT_RESET", _affectResetCtrl, null), new GBC(0, 1).setInsets(2).setFill(GBC.BOTH).setWeight(100, 50));

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TIMER_START"), createStep(_condToStartPanel, "DLG_EDIT_BLOC_TIMER_AFFECT_START", _affectStartCtrl, null));
		// Only the end tab gets the delay panel, placed above its conditions.
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TIMER_END"), createStep(_condToEndPanel, "DLG_EDIT_BLOC_TIMER_AFFECT_END", _affectEndCtrl, delayPanel));
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TIMER_RESET"), resetPanel);

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(550, 550));
		int grdy = 0;
		// Vertical weights of 0, 10 and 90 keep the header at its natural height and give the tabs
		// most of the spare height.
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 10));
		pane.add(tabs, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 90));
		return pane;
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// Every copyToCtrl binds each expression field to the current manager before its text is
		// set.
		CvtTextComponentFactory.init(_delayCtrl, _mng);
		CvtTextComponentFactory.init(_affectStartCtrl, _mng);
		CvtTextComponentFactory.init(_affectEndCtrl, _mng);
		CvtTextComponentFactory.init(_affectResetCtrl, _mng);

		_condToStartPanel.init(_mng, _timer, _condToStart, _otherCmds);
		_affectStartCtrl.setText(_affectStart);
		_delayCtrl.setText(_delay);
		_delayMemCtrl.setSelected(_delayMem);
		_condToEndPanel.init(_mng, _timer, _condToEnd, _otherCmds);
		_affectEndCtrl.setText(_affectEnd);
		_condToResetWaitingPanel.init(_mng, _timer, _condToResetWaiting, _otherCmds);
		_condToResetPanel.init(_mng, _timer, _condToReset, _otherCmds);
		_affectResetCtrl.setText(_affectReset);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// The delay is validated first; if it throws, none of this class's data fields change.
		ComponentCheck.checkVariable(_mng, _otherCmds, _delayCtrl);
		// All four sets are read before any field is assigned.
		OConditionSet condToStart = _condToStartPanel.getOConditionSet();
		OConditionSet condToEnd = _condToEndPanel.getOConditionSet();
		OConditionSet condToResetWaiting = _condToResetWaitingPanel.getOConditionSet();
		OConditionSet condToReset = _condToResetPanel.getOConditionSet();

		_condToStart = condToStart;
		_affectStart = _affectStartCtrl.getText();
		_delay = _delayCtrl.getText();
		_delayMem = _delayMemCtrl.isSelected();
		_condToEnd = condToEnd;
		_affectEnd = _affectEndCtrl.getText();
		_condToResetWaiting = condToResetWaiting;
		_condToReset = condToReset;
		_affectReset = _affectResetCtrl.getText();
	}
}
