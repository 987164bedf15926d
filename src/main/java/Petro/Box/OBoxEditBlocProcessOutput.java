/*
 * Edits an output 'Process' block. It holds an observed-flows panel, a check box for reference
 * profiles, and a tabbed pane with the profiles table plus, while the box is ticked, a reference
 * profiles table. updateProfilsRefPanel keeps the second tab in step with the check box, both on a
 * click and after copyToCtrl. init supplies the manager, the logical and the command array.
 * copyToCtrl needs the logical to be an OLogBlocProcessOutput. copyFromCtrl reads the profiles,
 * then the optional reference profiles, and validates the flows last.
 */
package Petro.Box;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.LogProp.OTabProfile;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Affichage et saisie des bloc de type 'Process' en sortie. <br>
 */
@SuppressWarnings("serial") public class OBoxEditBlocProcessOutput extends BoxEditLogNameIDDesc
{
    private CmdArray _otherCmds;

    // Options
    public boolean _withProfilesRef;

    // CTRL options
    private JCheckBox _withProfilesRefCtrl;

    // Panneaux
    private JTabbedPane _tabPanels;

    // Donnees
    public OTabProfile _profiles;
    /**
     * Set to null by copyFromCtrl whenever the reference option is unticked.
     */
    public OTabProfile _profilesRef;

    // CTRL panneaux 
    private OPanelEditTabProfile _profilesPanel;
    private OPanelEditTabProfile _profilesPanelRef;
    private OPanelEditObservedFlows _flowsPanel;

    // -----------------------------------------------
    // Creation
    public OBoxEditBlocProcessOutput(Window parent)
    {
        super(parent);
    }

    @Override
    public String getJavaHelpID()
    {
        return "Diagramme.Saisie.Process.Output";
    }

    @Override
    protected JComponent createPanel()
    {
        JComponent headerPanel = super.createPanel();

        // Donnees - panneau d'aide
        JPanel panelDesc = createDescPanel();
        // A width of 0 leaves the width to the split; the description starts 51 pixels high.
        panelDesc.setPreferredSize(new Dimension(0, 51));

        // ---------------------------------------------------
        // Panel pour les profils
        _profilesPanel = new OPanelEditTabProfile();
        _profilesPanel.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_TOOLTIP"));
        _profilesPanel.doCreate();
        // Profils de reference
        _withProfilesRefCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_WITH_REF"));
        _withProfilesRefCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_REF_TOOLTIP"));
        // A click adds or removes the reference tab at once, before any validation.
        _withProfilesRefCtrl.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateProfilsRefPanel();
            }
        });

        _profilesPanelRef = new OPanelEditTabProfile();
        _profilesPanelRef.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_REF_TOOLTIP"));
        _profilesPanelRef.doCreate();

        // Les 2 tableaux dans un onglet
        _tabPanels = new JTabbedPane();
        _tabPanels.addTab(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES"), _profilesPanel);
        // Index 0 is the profiles tab, which always stays first.
        _tabPanels.setToolTipTextAt(0, ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_TOOLTIP"));

        // Panneau avec cases a cochees et panneaux
        _flowsPanel = new OPanelEditObservedFlows();
        _flowsPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_FLOWS")));
        _flowsPanel.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_FLOWS_TOOLTIP"));

        // Donnees
        JPanel downpane = new CvtJPanel();
        // The rows are flows, check box and tabs. Only the tabs row has vertical weight, so it
        // takes the extra height.
        downpane.add(_flowsPanel, new GBC(0, 0).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTH).setWeight(100, 0));
        downpane.add(_withProfilesRefCtrl, new GBC(0, 1).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTH).setWeight(100, 0));
        downpane.add(_tabPanels, new GBC(0, 2).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTH).setWeight(100, 100));
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelDesc, downpane);

        // Panneau global
        JPanel pane = new CvtJPanel();
        // The minimum size is set on the dialog itself, not on the pane. It enforces a 400-pixel
        // width and no minimum height.
        setMinimumSize(new Dimension(400, 0));
        int grdy = 0;
        pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
        pane.add(split, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
        return pane;
    }

    private void updateProfilsRefPanel()
    {
        // When ticked and absent, the reference panel becomes tab 1, gets its tooltip and is
        // selected. When unticked, the same panel object is removed, so its content comes back if
        // the box is ticked again.
        if (_withProfilesRefCtrl.isSelected())
        {
            if (_tabPanels.indexOfComponent(_profilesPanelRef) == -1)
            {
                _tabPanels.addTab(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_REF"), _profilesPanelRef);
                // Index 1 is valid because the profiles tab is the only other tab.
                _tabPanels.setToolTipTextAt(1, ResPetro.getString("DLG_EDIT_BLOC_PROCESS_OUTPUT_PROFILES_REF_TOOLTIP"));
                _tabPanels.setSelectedComponent(_profilesPanelRef);
            }
        } else
            _tabPanels.remove(_profilesPanelRef);
    }

    /**
     * Initialisation (a faire apres le constructeur).
     */
    public void init(DataManager mng, Logical log, CmdArray cmds)
    {
        // Sets the base dialog's _mng and _log. copyToCtrl passes them to the panels, so init has
        // to be called first.
        _mng = mng;
        _log = log;
        _otherCmds = cmds;
    }

    /** Initialisation dialogue */
    @Override
    protected void copyToCtrl()
    {
        // Appel fonction mere
        super.copyToCtrl();

        // Flux
        _flowsPanel.init(_mng, (OLogBlocProcessOutput) _log, _otherCmds);
        // The cast throws ClassCastException if the logical is not an OLogBlocProcessOutput.
        _flowsPanel.copyToCtrl();

        // Profils
        _profilesPanel.init(_mng, _log, _profiles, _otherCmds);
        _profilesPanel.copyToCtrl();
        // The reference panel is filled even when the option is off. Its data is then ready if the
        // user ticks the box.
        _profilesPanelRef.init(_mng, _log, _profilesRef, _otherCmds);
        _profilesPanelRef.copyToCtrl();
        // Calling setSelected from code fires no ActionEvent, so the tab has to be synced by the
        // explicit call that follows.
        _withProfilesRefCtrl.setSelected(_withProfilesRef);
        updateProfilsRefPanel();
    }

    /** Copie des informations saisies dans les attributs */
    @Override
    protected void copyFromCtrl() throws DialogException
    {
        // Appel fonction mere
        super.copyFromCtrl();

        // Profils
        _profilesPanel.copyFromCtrl();
        // Profiles are validated first. A DialogException here stops the method before the option,
        // the reference profiles or the flows are read.
        _profiles = _profilesPanel.getNewTabProfile();

        // Profils de reference, optionnel
        _withProfilesRef = _withProfilesRefCtrl.isSelected();
        // Resetting to null drops an earlier reference table when the option is unticked. The
        // hidden reference panel is never validated, so its errors cannot block the dialog.
        _profilesRef = null;
        if (_withProfilesRef)
        {
            _profilesPanelRef.copyFromCtrl();
            _profilesRef = _profilesPanelRef.getNewTabProfile();
        }

        // Validation sur flux apres validations autres panneaux
        _flowsPanel.copyFromCtrl();
    }
}
