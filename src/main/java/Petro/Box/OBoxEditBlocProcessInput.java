/*
 * Edits an input 'Process' block. Below the base header, a description panel and a profile table
 * editor sit in a vertical split. init supplies the manager, the logical and the command array.
 * copyToCtrl hands those and _profiles to the profile panel, and copyFromCtrl validates the panel
 * and replaces _profiles with the table the panel builds.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OTabProfile;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

/**
 * Affichage et saisie des bloc de type 'Process' en entree. <br>
 */
@SuppressWarnings("serial") public class OBoxEditBlocProcessInput extends BoxEditLogNameIDDesc
{
    private CmdArray _otherCmds;

    // Donnees
    public OTabProfile _profiles;

    // CTRL panneaux 
    private OPanelEditTabProfile _profilesPanel;

    // -----------------------------------------------
    // Creation
    public static OBoxEditBlocProcessInput create(Window win)
    {
        // Chooses the constructor from the owner window type. Any other window, null included,
        // falls back to the application's main frame.
        OBoxEditBlocProcessInput dlg = null;
        if (win instanceof JFrame)
            dlg = new OBoxEditBlocProcessInput((JFrame) win);
        else if (win instanceof JDialog)
            dlg = new OBoxEditBlocProcessInput((JDialog) win);
        else
            dlg = new OBoxEditBlocProcessInput(Appl.getAppl().getFrame());
        return dlg;
    }

    protected OBoxEditBlocProcessInput(JFrame parent)
    {
        super(parent);
    }

    public OBoxEditBlocProcessInput(JDialog parent)
    {
        super(parent);
    }

    @Override
    public String getJavaHelpID()
    {
        return "Diagramme.Saisie.Process.Input";
    }

    @Override
    protected JComponent createPanel()
    {
        JComponent headerPanel = super.createPanel();

        // Donnees - panneau d'aide
        JPanel panelDesc = createDescPanel();
        // A width of 0 leaves the width to the split; only the 60-pixel starting height of the
        // description counts.
        panelDesc.setPreferredSize(new Dimension(0, 60));

        // Panel pour les profils
        _profilesPanel = new OPanelEditTabProfile();
        _profilesPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_EDIT_BLOC_PROCESS_INPUT_PROFILES")));
        // The panel is created before being placed in the split pane.
        _profilesPanel.doCreate();

        JSplitPane ts = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelDesc, _profilesPanel);

        JPanel pane = new CvtJPanel();
        pane.setPreferredSize(new Dimension(350, 400));

        int grdy = 0;
        // The header row has a vertical weight of 0, so all extra height goes to the split.
        pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
        pane.add(ts, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));

        return pane;
    }

    /**
     * Initialisation (a faire apres le constructeur).
     */
    public void init(DataManager mng, Logical log, CmdArray cmds)
    {
        // Sets the base dialog's _mng and _log directly. copyToCtrl passes them to the profile
        // panel, so init has to come first.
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

        // Profils
        _profilesPanel.init(_mng, _log, _profiles, _otherCmds);
        // The panel receives its data through init before it fills its own controls.
        _profilesPanel.copyToCtrl();
    }

    /** Copie des informations saisies dans les attributs */
    @Override
    protected void copyFromCtrl() throws DialogException
    {
        // Appel fonction mere
        super.copyFromCtrl();

        // Validation saisies 
        _profilesPanel.copyFromCtrl();
        // _profiles is replaced only after the panel's own validation returns. If that throws a
        // DialogException, the previous table stays.
        _profiles = _profilesPanel.getNewTabProfile();
    }
}
