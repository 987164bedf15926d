/*
 * Edits a generic block. On top of the base dialog's name, ID and description header, it holds the
 * path of an XML file and three panels for variables, constants and resources whose content is
 * built from that file. When the file control's value changes, the file is rebuilt through
 * OGenericContentHelper and the three panels are refilled. updateTabbedPane then keeps only the
 * tabs whose panel reports differing data. copyToCtrl hands _filePath, the manager, the logical
 * and _otherCmds to the controls. copyFromCtrl rebuilds the file to validate it, then merges the
 * properties of every visible tab into a new _mapProperties.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Res.ResCvt;

import Petro.Doc.OLogBlocRessource;
import Petro.Doc.PetroDoc;
import Petro.Res.ResPetro;
import Petro.Util.GenericPropDefine;
import Petro.Util.OGenericContentHelper;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial") public class OBoxEditBlocGeneric extends BoxEditLogNameIDDesc
{
    // Commande de modification des variables/donnees des calculs
    private CmdArray _otherCmds;

    // Contenu du fichier reel XML
    public String _filePath;
    /**
     * File control. It is an anonymous subclass, built in createPanel, that refills the three tabs
     * whenever its file value changes.
     */
    private OPanelEditFile _filePanel;

    // Variables
    public Map<String, GenericPropDefine> _mapProperties;
    /**
     * Holds the three tabs. updateTabbedPane adds and removes them, and copyFromCtrl reads only
     * the tabs that are present in it at validation time.
     */
    private JTabbedPane _rootTabbedPane;
    private OPanelEditGenericLogVar _tabVars, _tabCsts;
    private OPanelEditGenericRessources _tabRessources;

    // ---------------------------------------------------------
    // Creation
    public static OBoxEditBlocGeneric create(Window win)
    {
        // Picks the constructor that matches the owner window. Any other Window, null included,
        // falls back to the application's main frame.
        OBoxEditBlocGeneric dlg = null;
        if (win instanceof JFrame)
            dlg = new OBoxEditBlocGeneric((JFrame) win);
        else if (win instanceof JDialog)
            dlg = new OBoxEditBlocGeneric((JDialog) win);
        else
            dlg = new OBoxEditBlocGeneric(Appl.getAppl().getFrame());
        return dlg;
    }

    protected OBoxEditBlocGeneric(JFrame parent)
    {
        super(parent);
    }

    public OBoxEditBlocGeneric(JDialog parent)
    {
        super(parent);
    }

    @Override
    public String getJavaHelpID()
    {
        return "Diagramme.Saisie.Bloc.Gen";
    }

    // ---------------------------------------------------------
    // Initialisation et sauvegarde

    // Commandes de modification des variables
    public void setOtherCommands(CmdArray otherCmds)
    {
        // The same array is passed to all three tab panels in copyToCtrl, so it has to be set
        // before that runs.
        _otherCmds = otherCmds;
    }

    // Mise a jour des onglets
    public static void updateTabbedPane(JTabbedPane rootTabPane, JComponent tabVars, JComponent tabCsts, JComponent tabRessources)
    {
        // A tab may be passed wrapped in a JScrollPane, so its view is unwrapped first. Only the
        // two panel types can report differing data; any other component counts as empty, and its
        // tab is removed.
        Predicate<JComponent> hasDiffData = jcomp -> {
            Component compToTest = null;
            if (jcomp instanceof JScrollPane)
                compToTest = ((JScrollPane) jcomp).getViewport().getView();
            else
                compToTest = jcomp;
            if (compToTest instanceof OPanelEditGenericLogVar)
                return ((OPanelEditGenericLogVar) compToTest).hasDiffData();
            if (compToTest instanceof OPanelEditGenericRessources)
                return ((OPanelEditGenericRessources) compToTest).hasDiffData();
            return false;
        };

        // A tab is added only when indexOfComponent returns -1, so repeated calls never add it
        // twice. A tab that is added again goes to the end, so the order can change: if variables
        // were hidden and come back, they follow constants.
        if (hasDiffData.test(tabVars))
        {
            if (rootTabPane.indexOfComponent(tabVars) == -1)
                rootTabPane.addTab(ResCvt.getString("GLOBAL_VARIABLES"), tabVars);
        } else
            rootTabPane.remove(tabVars);
        if (hasDiffData.test(tabCsts))
        {
            if (rootTabPane.indexOfComponent(tabCsts) == -1)
                rootTabPane.addTab(ResCvt.getString("GLOBAL_CONSTANTS"), tabCsts);
        } else
            rootTabPane.remove(tabCsts);
        if (hasDiffData.test(tabRessources))
        {
            if (rootTabPane.indexOfComponent(tabRessources) == -1)
            {
                rootTabPane.addTab(ResPetro.getString("MENU_NET_RESSOURCES"), tabRessources);
            }
        } else
            rootTabPane.remove(tabRessources);
    }

    /** Creation composants dialogue */
    @Override
    protected JComponent createPanel()
    {
        // The base header panel becomes the first row of the layout below.
        JComponent headerPanel = super.createPanel();

        // Controle edition du nom du fichier XML
        _filePanel = new OPanelEditFile()
        {
            @Override
            public void copyFromCtrl()
            {
                // Appel fonction mere : mettre a jour le CurrentFile ...
                super.copyFromCtrl();

                // Sur changement fichier > recreer tous les donnees, sauf les connecteurs
                OGenericContentHelper genericContent = null;
                try
                {
                    String filePath = getPathFromFileCtrl();
                    // Rebuilds the content from the newly chosen path. The second argument to
                    // build is false for a resource block and true for every other logical.
                    genericContent = new OGenericContentHelper((PetroDoc) OBoxEditBlocGeneric.this._mng.getDoc(), filePath, null);
                    genericContent.build(false, !(OBoxEditBlocGeneric.this._log instanceof OLogBlocRessource));
                } catch (GrifException e)
                {
                    // On failure the error is shown and all three panels get null content. Tab
                    // visibility is not updated on this path.
                    CvtOptionPane.showErrorDialog(_filePanel, e.getMessage());
                    // Vide des donnees
                    _tabVars.setProperties(null, _mapProperties);
                    _tabCsts.setProperties(null, _mapProperties);
                    _tabRessources.setProperties(null, _mapProperties);
                    return;
                }

                // Mises a jour des onglets
                _tabVars.setProperties(genericContent.getVars(), _mapProperties);
                _tabCsts.setProperties(genericContent.getCsts(), _mapProperties);
                _tabRessources.setProperties(genericContent, _mapProperties);
                // After the refill, tabs whose panels report no differing data are hidden.
                updateTabbedPane(_rootTabbedPane, _tabVars, _tabCsts, _tabRessources);
            }
        };

        // Panneaux pour les donnees
        _tabVars = new OPanelEditGenericLogVar();
        // Each panel is created before being added to the tabbed pane.
        _tabVars.doCreate();
        _tabCsts = new OPanelEditGenericLogVar();
        _tabCsts.doCreate();
        _tabRessources = new OPanelEditGenericRessources();
        _tabRessources.doCreate();

        // Panel par onglets
        _rootTabbedPane = new JTabbedPane();
        // All three tabs start out present. Their visibility is only adjusted when the file
        // control's callback calls updateTabbedPane.
        _rootTabbedPane.add(_tabVars, ResCvt.getString("GLOBAL_VARIABLES"));
        _rootTabbedPane.add(_tabCsts, ResCvt.getString("GLOBAL_PARAMETERS"));
        _rootTabbedPane.add(_tabRessources, ResPetro.getString("MENU_NET_RESSOURCES"));

        // Panneau descriptif
        JPanel panelDesc = createDescPanel();

        JPanel pane = new CvtJPanel();
        pane.setPreferredSize(new Dimension(500, 400));

        int grdy = 0;
        // The rows are header, description, file control and tabs. The vertical weights 0, 15, 0
        // and 100 give most of the extra height to the tabs and a little to the description.
        pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
        pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 15));
        pane.add(_filePanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
        pane.add(_rootTabbedPane, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));

        return pane;
    }

    // Intialisation dialogue
    @Override
    protected void copyToCtrl()
    {
        // Appel methode mere
        super.copyToCtrl();

        // Fichier : toujours valider afin d'avoir le messsage d'erreur ...
        _filePanel.setCurrentFile(_filePath);

        // Mise a jour des autres composants de variables
        _tabVars.init(_mng, _log, 100, _otherCmds);
        // Variables and constants use the same panel class, told apart by the int argument (100
        // and 101). All three panels share one command array.
        _tabCsts.init(_mng, _log, 101, _otherCmds);
        _tabRessources.init(_mng, _log, _otherCmds);

        // REFRESH CTRLS
        _filePanel.updateFileCtrl();
    }

    // Validation dialogue
    @Override
    protected void copyFromCtrl() throws DialogException
    {
        // Appel methode mere
        super.copyFromCtrl();

        // Le fichier interne est mis a jour sur changement d'onglet
        _filePath = _filePanel.getCurrentFile();

        // Validation du contenu du fichier par complete re construction ...
        OGenericContentHelper genericContent = null;
        // The file is rebuilt from scratch to validate it. A GrifException becomes a
        // DialogException attached to the file panel, so validation stops before any properties
        // are collected and _mapProperties keeps its previous value.
        try
        {
            genericContent = new OGenericContentHelper((PetroDoc) _mng.getDoc(), _filePath, null);
            genericContent.build(false, !(_log instanceof OLogBlocRessource));
        } catch (GrifException e)
        {
            throw new DialogException(e.getMessage(), _filePanel);
        }

        // Depuis les controles : actualisation generique des proprietes
        Component oldSelection = _rootTabbedPane.getSelectedComponent();
        // A new map is built on every validation. Tabs are merged in the order variables,
        // constants, resources, so a key that appears in several tabs keeps the later tab's value.
        // Hidden tabs add nothing.
        _mapProperties = new HashMap<>();
        boolean withVars = (_rootTabbedPane.indexOfComponent(_tabVars) != -1);
        if (withVars)
        {
            _rootTabbedPane.setSelectedComponent(_tabVars);
            _mapProperties.putAll(_tabVars.getProperties());
        }
        boolean withCsts = (_rootTabbedPane.indexOfComponent(_tabCsts) != -1);
        if (withCsts)
        {
            _rootTabbedPane.setSelectedComponent(_tabCsts);
            _mapProperties.putAll(_tabCsts.getProperties());
        }
        boolean withRessources = (_rootTabbedPane.indexOfComponent(_tabRessources) != -1);
        if (withRessources)
        {
            _rootTabbedPane.setSelectedComponent(_tabRessources);
            _mapProperties.putAll(_tabRessources.getProperties());
        }
        // The user's tab comes back as the selection. When no tab was selected, the last tab read
        // stays selected.
        if (oldSelection != null)
            _rootTabbedPane.setSelectedComponent(oldSelection);
    }
}
