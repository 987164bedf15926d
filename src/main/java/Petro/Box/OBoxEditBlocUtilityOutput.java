/*
 * Dialog for a utility output's profile option: a checkbox saying whether demand follows a profile
 * expression, plus a text field holding that expression. copyToCtrl loads _withProfiles and
 * _profiles into the controls. Both copyToCtrl and the checkbox listener go through
 * updateProfiles, so the field is enabled only while the box is ticked. copyFromCtrl validates the
 * expression when the box is ticked and stores both values back. The check receives whatever
 * _otherCmds holds at that moment, which is null if setOtherCommands was never called.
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

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Affichage et saisie des sorties utility : la demande suit, si demandé, une expression de
 * profil.
 */
@SuppressWarnings("serial")
public class OBoxEditBlocUtilityOutput extends BoxEditLogNameIDDesc
{
	/**
	 * Passed through to ComponentCheck.checkVariable when the profile expression is validated;
	 * null until setOtherCommands sets it.
	 */
	private CmdArray _otherCmds;

	// Donnees
	public boolean _withProfiles;
	/**
	 * Expression text; it is kept even while _withProfiles is false.
	 */
	public String _profiles;

	// CTRL
	private JCheckBox _withProfilesCtrl;
	private JLabel _profilesLbl;
	private CvtJTextField _profilesCtrl;

	// -----------------------------------------------
	// Creation
	public static OBoxEditBlocUtilityOutput create(Window win)
	{
		// A JFrame or JDialog owner goes to the matching constructor, and any other window, null
		// included, uses the application's main frame.
		OBoxEditBlocUtilityOutput dlg = null;
		if (win instanceof JFrame)
			dlg = new OBoxEditBlocUtilityOutput((JFrame) win);
		else if (win instanceof JDialog)
			dlg = new OBoxEditBlocUtilityOutput((JDialog) win);
		else
			dlg = new OBoxEditBlocUtilityOutput(Appl.getAppl().getFrame());
		return dlg;
	}

	protected OBoxEditBlocUtilityOutput(JFrame parent)
	{
		super(parent);
	}

	protected OBoxEditBlocUtilityOutput(JDialog parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Utility.Output";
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

		_withProfilesCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_UTILITY_OUTPUT_WITH_PROFILES"));
		_withProfilesCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_UTILITY_OUTPUT_WITH_PROFILES_TOOLTIP"));
		// Each click on the checkbox re-derives the enabled state of the label and field together.
		_withProfilesCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				updateProfiles();
			}
		});
		_profilesLbl = new JLabel(ResPetro.getString("DLG_EDIT_BLOC_UTILITY_OUTPUT_PROFILES"));
		_profilesCtrl = new CvtJTextField(12);
		_profilesCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_UTILITY_OUTPUT_PROFILES_TOOLTIP"));

		JPanel profPanel = new CvtJPanel();
		// The checkbox spans both columns of the first row, and the label and field share the
		// second row.
		profPanel.add(_withProfilesCtrl, new GBC(0, 0, 2, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		profPanel.add(_profilesLbl, new GBC(0, 1).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		profPanel.add(_profilesCtrl, new GBC(1, 1).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(350, 280));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		pane.add(profPanel, new GBC(0, grdy++).setInsets(0, 5, 10, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		return pane;
	}

	private void updateProfiles()
	{
		// An unticked box greys out the label and field but does not clear the text.
		boolean with = _withProfilesCtrl.isSelected();
		_profilesLbl.setEnabled(with);
		_profilesCtrl.setEnabled(with);
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// The text field is initialised with the dialog's _mng before it receives the stored
		// expression.
		CvtTextComponentFactory.init(_profilesCtrl, _mng);
		_withProfilesCtrl.setSelected(_withProfiles);
		_profilesCtrl.setText(_profiles);
		// setSelected does not fire an action event, so the enabled state is synced here by hand
		// to match the loaded flag.
		updateProfiles();
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		_withProfiles = _withProfilesCtrl.isSelected();
		// The expression is checked only when the box is ticked. If the check throws,
		// _withProfiles has already been updated but _profiles keeps its previous value.
		if (_withProfiles)
			ComponentCheck.checkVariable(_mng, _otherCmds, _profilesCtrl);
		// The text is stored even when the box is unticked, so an unused expression is kept.
		_profiles = _profilesCtrl.getText();
	}
}
