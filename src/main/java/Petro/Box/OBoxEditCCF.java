/*
 * Dialog for a common-cause failure resource. Either a constant rate lambda applies, or, with
 * ageing ticked, Weibull parameters eta and beta plus an optional repair-efficiency block handled
 * by OPanelEditEfficiency. copyToCtrl initialises each text field and the efficiency panel with
 * _mng (and the panel also with _otherCmds), loads the public fields, then calls updateCtrls so
 * enabling matches both checkboxes. Both checkboxes also call updateCtrls on each click.
 * copyFromCtrl validates only the fields of the active options, then copies every value back,
 * including those of disabled controls. The panel receives _otherCmds in copyToCtrl, so
 * setOtherCommands has to come before it for the panel to see the commands.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.EfficiencyModel;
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
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Affichage et saisie des ressources de défaillance de cause commune (DCC) : taux de défaillance
 * ou, avec vieillissement, loi de Weibull (eta, beta), et efficacité des réparations (modèle et
 * efficacité).
 */
@SuppressWarnings("serial")
public class OBoxEditCCF extends BoxEditLogNameIDDesc
{
	/**
	 * Passed to each variable check and to the efficiency panel's init; null until
	 * setOtherCommands sets it.
	 */
	private CmdArray _otherCmds;

	// Donnees
	public String lambda;
	public String eta;
	public String beta;
	public String eff;
	/**
	 * When true, eta and beta are used instead of lambda.
	 */
	public boolean withAgeing;
	/**
	 * Holds the raw checkbox state. The efficiency panel is shown and validated only when both
	 * this and withAgeing are true.
	 */
	public boolean withEff;
	/**
	 * A null mode is displayed as EfficiencyModel.DEFAULT_MODEL.
	 */
	public EfficiencyModel mode;

	// CTRL
	private JLabel _lambdaLbl;
	private CvtJTextField _lambdaCtrl;
	private JCheckBox _withAgeingCtrl;
	private JLabel _etaLbl;
	private CvtJTextField _etaCtrl;
	private JLabel _betaLbl;
	private CvtJTextField _betaCtrl;
	private JCheckBox _withEffCtrl;
	private OPanelEditEfficiency _effPanel;

	// -----------------------------------------------
	// Creation
	public static OBoxEditCCF create(Window win)
	{
		// A JFrame or JDialog owner goes to the matching constructor, and any other window, null
		// included, uses the application's main frame.
		OBoxEditCCF dlg = null;
		if (win instanceof JFrame)
			dlg = new OBoxEditCCF((JFrame) win);
		else if (win instanceof JDialog)
			dlg = new OBoxEditCCF((JDialog) win);
		else
			dlg = new OBoxEditCCF(Appl.getAppl().getFrame());
		return dlg;
	}

	protected OBoxEditCCF(JFrame parent)
	{
		super(parent);
	}

	protected OBoxEditCCF(JDialog parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Resources.CCF";
	}

	/** Commandes annexes (création de variables). */
	public void setOtherCommands(CmdArray cmds)
	{
		_otherCmds = cmds;
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();

		// One listener is shared by both checkboxes, so either toggle recomputes every dependent
		// enabled and visible state.
		ActionListener update = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateCtrls();
			}
		};

		_lambdaLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_LAMBDA"));
		_lambdaLbl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_LAMBDA_TOOLTIP"));
		_lambdaCtrl = new CvtJTextField(8);
		_lambdaCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_LAMBDA_TOOLTIP"));
		_withAgeingCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_CCF_WITH_AGEING"));
		_withAgeingCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_CCF_WITH_AGEING_TOOLTIP"));
		_withAgeingCtrl.addActionListener(update);
		_etaLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_ETA"));
		_etaLbl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_ETA_TOOLTIP"));
		_etaCtrl = new CvtJTextField(8);
		_betaLbl = new JLabel(ResPetro.getString("DLG_EDIT_TAB_FAILURE_BETA"));
		_betaLbl.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_FAILURE_BETA_TOOLTIP"));
		_betaCtrl = new CvtJTextField(8);
		_withEffCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_CCF_WITH_REP_EFF"));
		_withEffCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_CCF_WITH_REP_EFF_TOOLTIP"));
		_withEffCtrl.addActionListener(update);
		_effPanel = new OPanelEditEfficiency();
		_effPanel.doCreate();

		JPanel failPanel = new CvtJPanel();
		failPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_CCF_FAILURE")));
		// y advances after the last cell of each row, giving the rows: lambda, ageing box, eta,
		// beta, efficiency box, efficiency panel.
		int y = 0;
		failPanel.add(_lambdaLbl, new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		failPanel.add(_lambdaCtrl, new GBC(1, y++).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		failPanel.add(_withAgeingCtrl, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		failPanel.add(_etaLbl, new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		failPanel.add(_etaCtrl, new GBC(1, y++).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		failPanel.add(_betaLbl, new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		failPanel.add(_betaCtrl, new GBC(1, y++).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
		failPanel.add(_withEffCtrl, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		failPanel.add(_effPanel, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(400, 450));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		pane.add(failPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		return pane;
	}

	/** Le vieillissement remplace le taux constant par la loi de Weibull. */
	private void updateCtrls()
	{
		boolean ageing = _withAgeingCtrl.isSelected();
		// Lambda and the Weibull pair exclude each other: ticking ageing disables lambda and
		// enables eta, beta and the efficiency checkbox.
		_lambdaLbl.setEnabled(!ageing);
		_lambdaCtrl.setEnabled(!ageing);
		_etaLbl.setEnabled(ageing);
		_etaCtrl.setEnabled(ageing);
		_betaLbl.setEnabled(ageing);
		_betaCtrl.setEnabled(ageing);
		_withEffCtrl.setEnabled(ageing);
		// The efficiency panel is hidden rather than disabled and needs both boxes ticked. For
		// example, ageing off with efficiency ticked still hides it.
		_effPanel.setVisible(ageing && _withEffCtrl.isSelected());
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// Each text field is initialised with _mng before its text is set below.
		CvtTextComponentFactory.init(_lambdaCtrl, _mng);
		CvtTextComponentFactory.init(_etaCtrl, _mng);
		CvtTextComponentFactory.init(_betaCtrl, _mng);
		_effPanel.init(_mng, _otherCmds);

		_lambdaCtrl.setText(lambda);
		_etaCtrl.setText(eta);
		_betaCtrl.setText(beta);
		_withAgeingCtrl.setSelected(withAgeing);
		_withEffCtrl.setSelected(withEff);
		// A null mode falls back to the default model, so the panel always receives a model.
		_effPanel.setMode(mode == null ? EfficiencyModel.DEFAULT_MODEL : mode);
		// The value is handed to the panel before the panel's own copyToCtrl, so that call can put
		// it into the panel's controls.
		_effPanel.setAgeingRepEff(eff);
		_effPanel.copyToCtrl();
		// setSelected fires no action event, so updateCtrls is called explicitly to sync the
		// controls with the loaded flags.
		updateCtrls();
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		boolean ageing = _withAgeingCtrl.isSelected();
		// Repair efficiency requires ageing. For example, ageing off with efficiency ticked gives
		// repEff false.
		boolean repEff = ageing && _withEffCtrl.isSelected();
		// Only the active failure law is checked: eta and beta with ageing, lambda without. If a
		// check throws, none of the fields below are assigned.
		if (ageing)
		{
			ComponentCheck.checkVariable(_mng, _otherCmds, _etaCtrl);
			ComponentCheck.checkVariable(_mng, _otherCmds, _betaCtrl);
		}
		else
		{
			ComponentCheck.checkVariable(_mng, _otherCmds, _lambdaCtrl);
		}
		// The panel's own copyFromCtrl runs only when repair efficiency applies.
		if (repEff)
			_effPanel.copyFromCtrl();

		// All three texts are saved whatever the mode, so the values typed for the inactive law
		// are kept.
		lambda = _lambdaCtrl.getText();
		eta = _etaCtrl.getText();
		beta = _betaCtrl.getText();
		withAgeing = ageing;
		// The raw checkbox state is stored rather than repEff, so the tick survives while ageing
		// is off.
		withEff = _withEffCtrl.isSelected();
		// The mode and efficiency are read from the panel even when its copyFromCtrl was skipped.
		mode = _effPanel.getMode();
		eff = _effPanel.getAgeingRepEff();
	}
}
