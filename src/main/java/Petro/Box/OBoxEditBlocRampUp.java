/*
 * Edits the delay expressions of a ramp-up block in a dialog. copyToCtrl loads the public string
 * and boolean fields into text fields and a check box. copyFromCtrl validates the text fields
 * through ComponentCheck.checkVariable and writes them back into the same public fields. The
 * public fields are therefore the exchange point with the caller: copyToCtrl reads them and
 * copyFromCtrl overwrites them. The preservation check box decides which preservation fields are
 * editable and which are validated; the four other delays are validated on every save.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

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
 * Affichage et saisie des blocs de montée en production (ramp-up) : délai avant la montée en
 * production, préservation (délai avant préservation, durée de préservation) et délais de
 * redémarrage à chaud et à froid.
 */
@SuppressWarnings("serial")
public class OBoxEditBlocRampUp extends BoxEditLogNameIDDesc
{
	/**
	 * Command list passed to every ComponentCheck.checkVariable call in copyFromCtrl. It stays
	 * null unless setOtherCommands is called, and it is passed on as is.
	 */
	private CmdArray _otherCmds;

	// Donnees (expressions)
	public String _delayBeforeRampUp;
	/**
	 * Mirrors _withPreservationCtrl. When false, copyFromCtrl skips validating the two
	 * preservation delays but still stores their text.
	 */
	public boolean _withPreservation;
	public String _delayBeforePreservation;
	public String _delayPreservation;
	public String _delayWarmCold;
	public String _delayWarm;
	public String _delayCold;

	// CTRL
	private CvtJTextField _delayBeforeRampUpCtrl;
	private JCheckBox _withPreservationCtrl;
	/**
	 * Unlike the other labels, these two are kept as fields so that updatePreservation can grey
	 * them out together with their text fields.
	 */
	private JLabel _delayBeforePreservationLbl;
	private CvtJTextField _delayBeforePreservationCtrl;
	private JLabel _delayPreservationLbl;
	private CvtJTextField _delayPreservationCtrl;
	private CvtJTextField _delayWarmColdCtrl;
	private CvtJTextField _delayWarmCtrl;
	private CvtJTextField _delayColdCtrl;

	// -----------------------------------------------
	// Creation
	public static OBoxEditBlocRampUp create(Window win)
	{
		// Picks the constructor that matches the owner window's type. Any other window, including
		// null (which fails both instanceof tests), falls back to the application's main frame.
		OBoxEditBlocRampUp dlg = null;
		if (win instanceof JFrame)
			dlg = new OBoxEditBlocRampUp((JFrame) win);
		else if (win instanceof JDialog)
			dlg = new OBoxEditBlocRampUp((JDialog) win);
		else
			dlg = new OBoxEditBlocRampUp(Appl.getAppl().getFrame());
		return dlg;
	}

	protected OBoxEditBlocRampUp(JFrame parent)
	{
		super(parent);
	}

	protected OBoxEditBlocRampUp(JDialog parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.RampUp";
	}

	/** Commandes annexes (création de variables). */
	public void setOtherCommands(CmdArray cmds)
	{
		_otherCmds = cmds;
	}

	private static void addLine(JPanel pane, int y, JLabel lbl, JComponent ctrl, String tooltipKey)
	{
		// The label and the control get the same tooltip text, so hovering over either one shows
		// it. Column 0 holds the label at its natural width, and column 1 (weight 100) takes all
		// the horizontal stretch.
		lbl.setToolTipText(ResPetro.getString(tooltipKey));
		ctrl.setToolTipText(ResPetro.getString(tooltipKey));
		pane.add(lbl, new GBC(0, y).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		pane.add(ctrl, new GBC(1, y).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();

		// Eight columns is only the preferred width; the field stretches with column 1 of its
		// panel.
		_delayBeforeRampUpCtrl = new CvtJTextField(8);
		_withPreservationCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_WITH_PRESERVATION"));
		_withPreservationCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_WITH_PRESERVATION_TOOLTIP"));
		// The enabled state is re-evaluated on every click, so the preservation delays follow the
		// box immediately.
		_withPreservationCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updatePreservation();
			}
		});
		_delayBeforePreservationLbl = new JLabel(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_DELAY_BEFORE_PRESERVATION"));
		_delayBeforePreservationCtrl = new CvtJTextField(8);
		_delayPreservationLbl = new JLabel(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_DELAY_PRESERVATION"));
		_delayPreservationCtrl = new CvtJTextField(8);
		_delayWarmColdCtrl = new CvtJTextField(8);
		_delayWarmCtrl = new CvtJTextField(8);
		_delayColdCtrl = new CvtJTextField(8);

		JPanel rampPanel = new CvtJPanel();
		rampPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_DELAYS")));
		// y is a row counter shared by successive addLine calls. The post-increment puts each line
		// on the next grid row, here rows 0 to 3.
		int y = 0;
		addLine(rampPanel, y++, new JLabel(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_DELAY_BEFORE_RAMPUP")), _delayBeforeRampUpCtrl, "DLG_EDIT_BLOC_RAMPUP_DELAY_BEFORE_RAMPUP_TOOLTIP");
		addLine(rampPanel, y++, new JLabel(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_DELAY_WARM_COLD")), _delayWarmColdCtrl, "DLG_EDIT_BLOC_RAMPUP_DELAY_WARM_COLD_TOOLTIP");
		addLine(rampPanel, y++, new JLabel(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_DELAY_WARM")), _delayWarmCtrl, "DLG_EDIT_BLOC_RAMPUP_DELAY_WARM_TOOLTIP");
		addLine(rampPanel, y++, new JLabel(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_DELAY_COLD")), _delayColdCtrl, "DLG_EDIT_BLOC_RAMPUP_DELAY_COLD_TOOLTIP");

		JPanel presPanel = new CvtJPanel();
		presPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_RAMPUP_PRESERVATION")));
		y = 0;
		// The check box spans both grid columns on row 0, so the two preservation lines land on
		// rows 1 and 2 below it.
		presPanel.add(_withPreservationCtrl, new GBC(0, y++, 2, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		addLine(presPanel, y++, _delayBeforePreservationLbl, _delayBeforePreservationCtrl, "DLG_EDIT_BLOC_RAMPUP_DELAY_BEFORE_PRESERVATION_TOOLTIP");
		addLine(presPanel, y++, _delayPreservationLbl, _delayPreservationCtrl, "DLG_EDIT_BLOC_RAMPUP_DELAY_PRESERVATION_TOOLTIP");

		JPanel pane = new CvtJPanel();
		// Fixed preferred size of 400 by 450 pixels. grdy places the four sub-panels on rows 0 to
		// 3 from top to bottom.
		pane.setPreferredSize(new Dimension(400, 450));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		// Only the description panel has vertical weight, so extra dialog height goes to it while
		// the delay panels keep their preferred height.
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		pane.add(rampPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(presPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		return pane;
	}

	/** Les délais de préservation ne sont saisis qu'avec la préservation. */
	private void updatePreservation()
	{
		boolean with = _withPreservationCtrl.isSelected();
		_delayBeforePreservationLbl.setEnabled(with);
		_delayBeforePreservationCtrl.setEnabled(with);
		_delayPreservationLbl.setEnabled(with);
		_delayPreservationCtrl.setEnabled(with);
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// Each text field is initialised against _mng before its text is set. All six fields are
		// included, the preservation ones too.
		CvtJTextField[] ctrls = { _delayBeforeRampUpCtrl, _delayBeforePreservationCtrl, _delayPreservationCtrl, _delayWarmColdCtrl, _delayWarmCtrl, _delayColdCtrl };
		for (CvtJTextField ctrl : ctrls)
			CvtTextComponentFactory.init(ctrl, _mng);
		_delayBeforeRampUpCtrl.setText(_delayBeforeRampUp);
		_withPreservationCtrl.setSelected(_withPreservation);
		_delayBeforePreservationCtrl.setText(_delayBeforePreservation);
		_delayPreservationCtrl.setText(_delayPreservation);
		_delayWarmColdCtrl.setText(_delayWarmCold);
		_delayWarmCtrl.setText(_delayWarm);
		_delayColdCtrl.setText(_delayCold);
		// Called after the check box has been set, because setSelected does not fire an action
		// event. Without this call, the enabled state would not match a loaded value.
		updatePreservation();
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// The four delays outside preservation are checked first. If one of these checks throws,
		// no text has yet been copied into the public fields.
		ComponentCheck.checkVariable(_mng, _otherCmds, _delayBeforeRampUpCtrl);
		ComponentCheck.checkVariable(_mng, _otherCmds, _delayWarmColdCtrl);
		ComponentCheck.checkVariable(_mng, _otherCmds, _delayWarmCtrl);
		ComponentCheck.checkVariable(_mng, _otherCmds, _delayColdCtrl);
		// This flag is stored before the two preservation checks, so it is already updated if one
		// of them throws. The string fields below are written only after every check has passed.
		_withPreservation = _withPreservationCtrl.isSelected();
		if (_withPreservation)
		{
			ComponentCheck.checkVariable(_mng, _otherCmds, _delayBeforePreservationCtrl);
			ComponentCheck.checkVariable(_mng, _otherCmds, _delayPreservationCtrl);
		}
		// The preservation texts are copied even when preservation is off, so reopening the dialog
		// shows them again unchanged.
		_delayBeforeRampUp = _delayBeforeRampUpCtrl.getText();
		_delayBeforePreservation = _delayBeforePreservationCtrl.getText();
		_delayPreservation = _delayPreservationCtrl.getText();
		_delayWarmCold = _delayWarmColdCtrl.getText();
		_delayWarm = _delayWarmCtrl.getText();
		_delayCold = _delayColdCtrl.getText();
	}
}
