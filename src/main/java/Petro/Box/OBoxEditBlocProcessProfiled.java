/*
 * Dialog for a profiled process bloc: a header, a description above tabs for the production
 * profiles and for the utility conditions. copyToCtrl hands the data manager, the edited logical,
 * the current data and the side commands to the two panels. copyFromCtrl reads back a new profile
 * table and condition set into the public fields. The side commands come from setOtherCommands; if
 * it is not called, the panels receive null.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Affichage et saisie des blocs process profilés : profils de production (tableau de profils et
 * coefficient) et conditions sur les utilities nécessaires au fonctionnement.
 */
@SuppressWarnings("serial")
public class OBoxEditBlocProcessProfiled extends BoxEditLogNameIDDesc
{
	/**
	 * Side commands passed to both panels, kept apart from the bloc's own changes.
	 */
	private CmdArray _otherCmds;

	// Donnees
	public OTabProfile _profiles;
	public OConditionSet _condUtility;

	// CTRL panneaux
	private OPanelEditTabProfile _profilesPanel;
	private OPanelEditConditions _condUtilityPanel;

	// -----------------------------------------------
	// Creation
	public static OBoxEditBlocProcessProfiled create(Window win)
	{
		// A JFrame or JDialog becomes the parent; any other window, null included, falls back to
		// the application's main frame.
		OBoxEditBlocProcessProfiled dlg = null;
		if (win instanceof JFrame)
			dlg = new OBoxEditBlocProcessProfiled((JFrame) win);
		else if (win instanceof JDialog)
			dlg = new OBoxEditBlocProcessProfiled((JDialog) win);
		else
			dlg = new OBoxEditBlocProcessProfiled(Appl.getAppl().getFrame());
		return dlg;
	}

	protected OBoxEditBlocProcessProfiled(JFrame parent)
	{
		super(parent);
	}

	protected OBoxEditBlocProcessProfiled(JDialog parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Process.Profiled";
	}

	/** Commandes annexes (création de tableaux de profils, de variables...). */
	public void setOtherCommands(CmdArray cmds)
	{
		_otherCmds = cmds;
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();

		JPanel panelDesc = createDescPanel();
		// Width 0 leaves the width to the split pane, while 60 gives the description a short
		// starting height.
		panelDesc.setPreferredSize(new Dimension(0, 60));

		_profilesPanel = new OPanelEditTabProfile();
		_profilesPanel.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_PROFILED_PROFILES_TOOLTIP"));
		_profilesPanel.doCreate();

		_condUtilityPanel = new OPanelEditConditions();
		_condUtilityPanel.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_PROFILED_UTILITIES_TOOLTIP"));

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_PROFILED_PROFILES"), _profilesPanel);
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_PROFILED_UTILITIES"), _condUtilityPanel);

		// The description sits on top and the tabs below, with the divider movable between them.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelDesc, tabs);

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(450, 450));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(split, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		return pane;
	}

	/** Initialisation dialogue */
	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();

		// The panel is initialised with its data before it copies that data to its controls.
		_profilesPanel.init(_mng, _log, _profiles, _otherCmds);
		_profilesPanel.copyToCtrl();

		_condUtilityPanel.initUtility(_mng, _log, _condUtility, _otherCmds);
	}

	/** Copie des informations saisies dans les attributs */
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();

		// The panel copies its entries before the new profile table is read from it.
		_profilesPanel.copyFromCtrl();
		_profiles = _profilesPanel.getNewTabProfile();

		_condUtility = _condUtilityPanel.getOConditionSet();
	}
}
