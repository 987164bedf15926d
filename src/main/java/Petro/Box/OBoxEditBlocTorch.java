/*
 * Edits a flare block in a dialog: absolute or relative capacity, environmental charges, the
 * allowed threshold and its time constant, the Tm and Qm limits with a reset delay, start
 * conditions and optional reinitialisation conditions. copyToCtrl initialises the text fields with
 * _mng and loads the public fields and both condition panels. copyFromCtrl validates the entries
 * through ComponentCheck, reads the condition panels and only then writes back. Four check boxes
 * share one listener that runs updateCtrls, which toggles the capacity fields, enables Tm, Qm and
 * the delay, and shows or hides the reinitialisation panel.
 */
package Petro.Box;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Affichage et saisie des torchères : capacité (absolue ou relative), charges environnementales,
 * seuil autorisé et sa constante de temps, limites de torchage (durée maximale Tm et/ou quantité
 * maximale Qm), délai de remise à zéro, conditions de démarrage et conditions de
 * réinitialisation.
 */
@SuppressWarnings("serial")
public class OBoxEditBlocTorch extends BoxEditLogNameIDDesc
{
	/**
	 * Command list passed to each ComponentCheck call and to both condition panels; it stays null
	 * unless setOtherCommands is called.
	 */
	private CmdArray _otherCmds;

	// Donnees
	public boolean _modeTm;
	/**
	 * _modeTm and _modeQm can both be true. Each one decides whether its own limit is validated.
	 */
	public boolean _modeQm;
	public String _nk;
	public String _nkRel;
	public boolean _withNkRel;
	public String _chargeEnv;
	public String _allowedThreshold;
	public String _tauThreshold;
	public String _qm;
	public String _tm;
	public String _delay;
	public OConditionSet _condToStart;
	/**
	 * When false, copyFromCtrl keeps the previous _condToInit (as a clone) instead of reading the
	 * panel.
	 */
	public boolean _withCondToInit;
	public OConditionSet _condToInit;

	// CTRL
	private CvtJTextField _nkCtrl;
	private JCheckBox _withNkRelCtrl;
	private CvtJTextField _nkRelCtrl;
	private CvtJTextField _chargeEnvCtrl;
	private CvtJTextField _allowedThresholdCtrl;
	private CvtJTextField _tauThresholdCtrl;
	private JCheckBox _modeTmCtrl;
	private CvtJTextField _tmCtrl;
	private JCheckBox _modeQmCtrl;
	private CvtJTextField _qmCtrl;
	private CvtJTextField _delayCtrl;
	private OPanelEditConditions _condToStartPanel;
	private JCheckBox _withCondToInitCtrl;
	private OPanelEditConditions _condToInitPanel;

	/**
	 * Takes any Window and passes it straight to the base constructor, without the owner-type
	 * dispatch done by the create methods of the other block dialogs.
	 */
	public OBoxEditBlocTorch(Window parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Flare";
	}

	/** Commandes annexes (création de variables). */
	public void setOtherCommands(CmdArray cmds)
	{
		_otherCmds = cmds;
	}

	private static void addLine(JPanel pane, int y, String key, JComponent ctrl)
	{
		JLabel lbl = new JLabel(ResPetro.getString(key));
		lbl.setToolTipText(ResPetro.getString(key + "_TOOLTIP"));
		ctrl.setToolTipText(ResPetro.getString(key + "_TOOLTIP"));
		pane.add(lbl, new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		pane.add(ctrl, new GBC(1, y).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();

		// One listener instance is shared by four check boxes, so clicking any of them re-runs the
		// full updateCtrls.
		ActionListener update = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateCtrls();
			}
		};

		_nkCtrl = new CvtJTextField(8);
		_withNkRelCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_TORCH_WITH_NKREL"));
		_withNkRelCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TORCH_WITH_NKREL_TOOLTIP"));
		_withNkRelCtrl.addActionListener(update);
		_nkRelCtrl = new CvtJTextField(8);
		_chargeEnvCtrl = new CvtJTextField(8);
		_allowedThresholdCtrl = new CvtJTextField(8);
		_tauThresholdCtrl = new CvtJTextField(8);
		_modeTmCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_TORCH_MODE_TM"));
		_modeTmCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TORCH_MODE_TM_TOOLTIP"));
		_modeTmCtrl.addActionListener(update);
		_tmCtrl = new CvtJTextField(8);
		_modeQmCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_TORCH_MODE_QM"));
		_modeQmCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TORCH_MODE_QM_TOOLTIP"));
		_modeQmCtrl.addActionListener(update);
		_qmCtrl = new CvtJTextField(8);
		_delayCtrl = new CvtJTextField(8);

		// capacite et charges
		JPanel capaPanel = new CvtJPanel();
		int y = 0;
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TORCH_NK", _nkCtrl);
		// The check box spans both grid columns on its own row, between the absolute and the
		// relative capacity lines.
		capaPanel.add(_withNkRelCtrl, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TORCH_NKREL", _nkRelCtrl);
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TORCH_ENV_CHARGES", _chargeEnvCtrl);
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TORCH_ALLOWED_THRESHOLD", _allowedThresholdCtrl);
		addLine(capaPanel, y++, "DLG_EDIT_BLOC_TORCH_TAU_THRESHOLD", _tauThresholdCtrl);
		capaPanel.add(new CvtJPanel(), new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));

		// limites
		JPanel limitPanel = new CvtJPanel();
		y = 0;
		limitPanel.add(_modeTmCtrl, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		addLine(limitPanel, y++, "DLG_EDIT_BLOC_TORCH_TM", _tmCtrl);
		limitPanel.add(_modeQmCtrl, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		addLine(limitPanel, y++, "DLG_EDIT_BLOC_TORCH_QM", _qmCtrl);
		addLine(limitPanel, y++, "DLG_EDIT_BLOC_TORCH_DELAY_RESET", _delayCtrl);
		limitPanel.add(new CvtJPanel(), new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));

		// conditions
		_condToStartPanel = new OPanelEditConditions();
		_withCondToInitCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_TORCH_WITH_COND_TO_INIT"));
		_withCondToInitCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_TORCH_WITH_COND_TO_INIT_TOOLTIP"));
		_withCondToInitCtrl.addActionListener(update);
		_condToInitPanel = new OPanelEditConditions();
		// The titled border marks the reinitialisation panel inside its tab, where it sits under
		// the enabling check box.
		_condToInitPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_TORCH_COND_TO_INIT")));
		JPanel initPanel = new CvtJPanel();
		initPanel.add(_withCondToInitCtrl, new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		initPanel.add(_condToInitPanel, new GBC(0, 1).setInsets(5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TORCH_CAPACITY"), capaPanel);
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TORCH_LIMITS"), limitPanel);
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TORCH_CONDITION_START"), _condToStartPanel);
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_TORCH_COND_TO_INIT"), initPanel);

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(450, 500));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 10));
		pane.add(tabs, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 90));
		return pane;
	}

	/** Active les saisies selon les options cochées. */
	private void updateCtrls()
	{
		boolean rel = _withNkRelCtrl.isSelected();
		_nkRelCtrl.setEnabled(rel);
		_nkCtrl.setEnabled(!rel);
		_tmCtrl.setEnabled(_modeTmCtrl.isSelected());
		_qmCtrl.setEnabled(_modeQmCtrl.isSelected());
		// The reset delay is editable when at least one limit mode is on; for example, Tm off and
		// Qm on still enables it.
		_delayCtrl.setEnabled(_modeTmCtrl.isSelected() || _modeQmCtrl.isSelected());
		// The panel is hidden rather than disabled. Its contents are kept and reloaded, but
		// copyFromCtrl ignores them while the box is unticked.
		_condToInitPanel.setVisible(_withCondToInitCtrl.isSelected());
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		CvtJTextField[] ctrls = { _nkCtrl, _nkRelCtrl, _chargeEnvCtrl, _allowedThresholdCtrl, _tauThresholdCtrl, _tmCtrl, _qmCtrl, _delayCtrl };
		for (CvtJTextField ctrl : ctrls)
			CvtTextComponentFactory.init(ctrl, _mng);

		_nkCtrl.setText(_nk);
		_nkRelCtrl.setText(_nkRel);
		_withNkRelCtrl.setSelected(_withNkRel);
		_chargeEnvCtrl.setText(_chargeEnv);
		_allowedThresholdCtrl.setText(_allowedThreshold);
		_tauThresholdCtrl.setText(_tauThreshold);
		_modeTmCtrl.setSelected(_modeTm);
		_tmCtrl.setText(_tm);
		_modeQmCtrl.setSelected(_modeQm);
		_qmCtrl.setText(_qm);
		_delayCtrl.setText(_delay);
		_withCondToInitCtrl.setSelected(_withCondToInit);

		// Both panels are loaded even when reinitialisation is off, so ticking the box later shows
		// the stored conditions.
		_condToStartPanel.init(_mng, _log, _condToStart, _otherCmds);
		_condToInitPanel.init(_mng, _log, _condToInit, _otherCmds);
		// Run last, because setSelected on the check boxes does not fire their shared listener.
		updateCtrls();
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();

		boolean withNkRel = _withNkRelCtrl.isSelected();
		// Only the capacity in use is validated as a constant; the other field is still stored as
		// typed.
		if (withNkRel)
			ComponentCheck.checkConstant(_mng, _otherCmds, _nkRelCtrl, _nkRelCtrl.getText());
		else
			ComponentCheck.checkConstant(_mng, _otherCmds, _nkCtrl, _nkCtrl.getText());
		ComponentCheck.checkVariable(_mng, _otherCmds, _chargeEnvCtrl);
		ComponentCheck.checkVariable(_mng, _otherCmds, _allowedThresholdCtrl);
		ComponentCheck.checkVariable(_mng, _otherCmds, _tauThresholdCtrl);
		boolean modeTm = _modeTmCtrl.isSelected();
		boolean modeQm = _modeQmCtrl.isSelected();
		if (modeTm)
			ComponentCheck.checkVariable(_mng, _otherCmds, _tmCtrl);
		if (modeQm)
			ComponentCheck.checkVariable(_mng, _otherCmds, _qmCtrl);
		// The delay is checked regardless of the Tm and Qm boxes, unlike the two limits above.
		ComponentCheck.checkVariable(_mng, _otherCmds, _delayCtrl);

		OConditionSet condToStart = _condToStartPanel.getOConditionSet();
		boolean withCondToInit = _withCondToInitCtrl.isSelected();
		// With reinitialisation off, the panel is ignored: the previous set is cloned, or an empty
		// OConditionSet is created when there was none.
		OConditionSet condToInit = withCondToInit ? _condToInitPanel.getOConditionSet() : (_condToInit == null ? new OConditionSet() : _condToInit.clone());

		// The public fields are assigned only after every check and both condition reads. If any
		// of those throws, none of the public fields has changed yet.
		_withNkRel = withNkRel;
		_nk = _nkCtrl.getText();
		_nkRel = _nkRelCtrl.getText();
		_chargeEnv = _chargeEnvCtrl.getText();
		_allowedThreshold = _allowedThresholdCtrl.getText();
		_tauThreshold = _tauThresholdCtrl.getText();
		_modeTm = modeTm;
		_modeQm = modeQm;
		_tm = _tmCtrl.getText();
		_qm = _qmCtrl.getText();
		_delay = _delayCtrl.getText();
		_condToStart = condToStart;
		_withCondToInit = withCondToInit;
		_condToInit = condToInit;
	}
}
