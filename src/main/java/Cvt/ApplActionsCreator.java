/*
 * Builds every application-level Swing action and registers each one in a GrifActionMap under a
 * string key, which menus, toolbars and key bindings later look up. The constructor only stores
 * the application and the map; nothing is registered until createApplActions runs, which calls the
 * private create methods in a fixed order and then adds a few entries inline. Most actions either
 * forward to Appl or Document, or build a Cmd object, run it with firstdo and push it with
 * addCommandUndo so it can be undone. DocGrifAbstractAction and ContextualGrifAbstractAction
 * entries receive the current Document, while the inner ViewGrifAbstractAction hands over the
 * current View and beeps when there is none. GrifUIAction entries supply their own components for
 * toolbars and menus.
 */
package Cvt;

import Aladdin.CvtHasp;

import Computation.Batch.CmdAutoBatchLaunch;

import Cvt.Action.ColorChooserAction;
import Cvt.Action.ContextualGrifAbstractAction;
import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifAbstractCheckAction;
import Cvt.Action.GrifActionMap;
import Cvt.Action.GrifUIAction;
import Cvt.Action.SizeChooserAction;
import Cvt.Box.BoxReportNavigate;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.DocInfo.StatisticBox;
import Cvt.Box.Group.BoxSearchGroup;
import Cvt.Box.SelectionInfo.BoxSelectionInfo;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Cmd.CmdCleanUnused;
import Cvt.Cmd.CmdCommentChangeImage;
import Cvt.Cmd.CmdCourbeControleurImport;
import Cvt.Cmd.CmdCourbesRefresh;
import Cvt.Cmd.CmdCreateGroup;
import Cvt.Cmd.CmdCreateGroupEmpty;
import Cvt.Cmd.CmdDisplayResults;
import Cvt.Cmd.CmdDocAnonymiser;
import Cvt.Cmd.CmdEditGroup;
import Cvt.Cmd.CmdEditRmkDimension;
import Cvt.Cmd.CmdEditRmkDimensionAuto;
import Cvt.Cmd.CmdEditRmkDimensionAutoMax;
import Cvt.Cmd.CmdGeneralInfo;
import Cvt.Cmd.CmdGlobalAction;
import Cvt.Cmd.CmdGlueCreate;
import Cvt.Cmd.CmdGlueDestroy;
import Cvt.Cmd.CmdGraphCopyFont;
import Cvt.Cmd.CmdGraphEditCfg;
import Cvt.Cmd.CmdGraphEditCfgFactory;
import Cvt.Cmd.CmdGraphEditFont;
import Cvt.Cmd.CmdGraphEditFontBold;
import Cvt.Cmd.CmdGraphEditFontColor;
import Cvt.Cmd.CmdGraphEditFontFull;
import Cvt.Cmd.CmdGraphEditFontItalic;
import Cvt.Cmd.CmdGraphEditFontSize;
import Cvt.Cmd.CmdGraphEditFontUnderline;
import Cvt.Cmd.CmdGraphEditLine;
import Cvt.Cmd.CmdGraphEditShapeBgColor;
import Cvt.Cmd.CmdGraphEditShapeOutlineColor;
import Cvt.Cmd.CmdGraphicsAlignment;
import Cvt.Cmd.CmdGraphicsLower;
import Cvt.Cmd.CmdGraphicsRaise;
import Cvt.Cmd.CmdGroupDevelopp;
import Cvt.Cmd.CmdGroupImage;
import Cvt.Cmd.CmdImportDocument;
import Cvt.Cmd.CmdLinksRedress;
import Cvt.Cmd.CmdLinksReverse;
import Cvt.Cmd.CmdPageAdministrator;
import Cvt.Cmd.CmdPageChange;
import Cvt.Cmd.CmdPageEdit;
import Cvt.Cmd.CmdPageResize;
import Cvt.Cmd.CmdRepareDocument;
import Cvt.Cmd.CmdReportPermute;
import Cvt.Cmd.CmdUniqNameAndID;
import Cvt.Courbe.CourbeControleur;
import Cvt.Ctrl.CvtPanelPages;
import Cvt.Export.Img.SVGBatikExport;
import Cvt.Graphic.NodeObserver;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Help.CvtHelp;
import Cvt.Help.CvtHelpAction;
import Cvt.Launcher.GRIFLicenceConfigPanelAction;
import Cvt.Launcher.GRIFNetworkConfigPanelAction;
import Cvt.Launcher.YearLenghConfigurator;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Option.OptionsTools;
import Cvt.Plugin.PluginManager;
import Cvt.Res.ComputeManagerIcon;
import Cvt.Res.Icon.ToolDataIcon;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Update.GRIFUpdateManager;
import Cvt.Util.Compare.CompareDocumentsPanel;
import Cvt.Util.Compare.CompareDocumentsResultsPanel;
import Cvt.Util.File.GrifDirectories;
import Cvt.Util.Swing.JComboPages;
import Cvt.Util.Swing.PageAndGroupCombo;
import Cvt.Util.Templates.CmdCreateTemplate;
import Cvt.Util.Templates.CmdManageTemplate;

import JUnit.IconsReport.IconStateOfTheArtExporter;
import JUnit.IconsReport.IconStateOfTheArtRunner;
import JUnit.LogTypeDefines.LogTypeDefinesExporter;

import Util.BoxDialog.BoxDialog;
import Util.CvtDesktop;
import Util.Exception.GrifUIException;
import Util.File.FileChooserUtility;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;
import Util.Swing.RectangleIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Holds the public action-key constants and, per instance, fills one action map with anonymous
 * action objects that capture the _appl field. Several registrations use string literals that
 * equal constants declared here ("files", "copyFont", "pasteFont", "drawToggleBar"), so a changed
 * constant value has to be matched in those literals, or the two keys stop pointing at the same
 * entry.
 */
@SuppressWarnings("ucd")
public class ApplActionsCreator
{
    /**
     * Key of the alt+Enter action that opens the properties of the single selected graph,
     * registered in createActionMenuEdit.
     */
    public static final String PROPERTY = "property";
    /** Action d’ouverture de la frame de préparation des calculs   */
    public static final String PREPARE_COMPUTE = "prepareCompute";
    /** Action d’ouverture du gestionnaire de calculs      */
    public static final String COMPUTE_MANAGER = "computeManager";
    /** Action d’ouverture de la frame d'affichage des attributs   */
    public static final String ATTS = "atts";
    /** Action d’ouverture de la frame d'affichage des lois */
    public static final String CSTS = "csts";
    /** Action d’ouverture de la frame d'affichage des données */
    public static final String ALLDATA = "alldata";
    /** Action d’ouverture de la frame de gestion des fichiers associés   */
    public static final String FILES = "files";
    /** Action d’ouverture de la frame d'affichage des hypothèses  */
    public static final String ASSUMPTIONS = "assumptions";
    /** Action d’ouverture de la frame d'affichage des actions     */
    public static final String ACTIONS = "actions";
    /** Action de création d’un nouveau réseau     */
    public static final String NEW = "new";
    /** Action d’ouverture d’un nouveau document vide    */
    public static final String NEW_BLANK = "new_blank";
    /** Action d’ouverture d’un nouveau réseau */
    public static final String OPEN = "open";
    /** Action d’ouverture d’un réseau XML */
    public static final String OPEN_XML = "openXML";
    /** Action de création d’un nouveau réseau depuis un modèle */
    public static final String NEW_FROM_TEMPLATE = "newFromTemplate";
    /** Action d’enregistrement du réseau   */
    public static final String SAVE = "save";
    /** Action "Enregistrer sous"   */
    public static final String SAVE_AS = "saveAs";
    /** Action "Exporter" sans les banques   */
    public static final String EXPORT_WITHOUT_BANK = "exportWithoutBank";
    /** Action de fermeture du réseau     */
    public static final String CLOSE = "close";
    /** Action d’impression   */
    public static final String PRINT = "print";
    /**  Liste des réseaux récents  */
    public static final String RECENT_FILES = "recentFile";
    /**  Sortie de GRIF  */
    public static final String EXIT = "exit";
    /** Action de fenêtre d ’information sur la sélection  */
    public static final String INFOSELECT = "infoselect";
    /** Action de combo d’ajustement du zoom */
    public static final String ZOOM_COMBO_SELECT = "zoom-combo-select";
    /** Action d’ajustement du zoom   */
    public static final String ZOOM_0 = "zoom0";
    /** Action d’agrandissement du zoom  */
    public static final String ZOOM_PLUS = "zoom+";
    /** Action de diminution du zoom     */
    public static final String ZOOM_MINUS = "zoom-";
    /** Action de changement de réseau                   */
    public static final String CURRENT_DOCS = "currentDoc";
    /** Action de changement de réseau (suivant)         */
    public static final String NEXT_DOC = "next-doc";
    /** Action de changement de réseau (précédent)       */
    public static final String PREVIOUS_DOC = "previous-doc";
    /** Action de fenêtre d ’information sur GRIF  */
    public static final String ABOUT = "about";
    /** Action d’activation/désactivation des modes */
    public static final String MODES = "modes";
    /** Action d'affichage/masquage de la barre des réseaux ouverts */
    public static final String OPENED_DOCS = "drawToggleBar";
    /** Action de fenêtre d ’information sur le réseau */
    public static final String STATISTICS = "statistics";
    /** Action de fenêtre de comparaison de réseaux      */
    public static final String COMPARE_DOCS = "compareDocs";
    /** Action de fenêtre de comparaison de résultats de réseaux      */
    public static final String COMPARE_RESULTS_FROM_DIF_DOCS = "compareResultsFromDifDocs";

    /** Action d’activation/désactivation des modes d'utilisation (Démo....) */
    public static final String USEMODES = "useModes";

    /** Action d’édition des modes d'utilisation (Démo....) */
    public static final String USEMODES_EDIT = "useModesEdit";

    /** Action d’affichage de l’aide en ligne  */
    public static final String HELP = "help";
    /** Action d’affichage de l’aide contextuelle  */
    public static final String HELP_CONTEXT = "helpContext";
    /** Action d’activation ou de désactivation du mode lecture seule   */
    public static final String READ_ONLY = "readOnly";
    /** Action d’affichage du panneau de navigation  */
    public static final String REPORT_NAVIGATE = "reportNavigate";
    /** Action permutation de renvois     */
    public static final String REPORT_PERMUTE = "reportPermute";
    /** Action de recherche     */
    public static final String SEARCH = "search";
    /** Action de copie du format graphique   */
    public static final String COPY_FONT = "copyFont";
    /** Action mettant en place le FormatPainter   */
    public static final String PASTE_FONT = "pasteFont";
    /** Action d’update de GRIF  */
    public static final String GRIF_UPDATE = "grifUpdate";
    // Actions pour la configuration du réseau de Licences Flottante
    /** Action de configuration du réseau de Licences Flottante  */
    public static final String GRIF_NET_CONFIG = "grifNetConf";
    /** Action de mise en place de l'association de fichiers locale à l'utilisateur */
    public static final String GRIF_FILE_ASSOC_USER = "grifFileAssocUser";
    /** Action de mise en place de l'association de fichiers à tous les utilisateurs */
    public static final String GRIF_FILE_ASSOC_ALL = "grifFileAssocAll";
    /** Action de changement de la durée de l'année */
    public static final String SETUP_YEAR_DURATION = "yearLenghtSetUp";
    // Action cases attributs
    /** Action d'ajustement d'une taille de case        */    
    public static final String ACTION_RMK_DIMENSION_EDIT = "rmkDimEdit";
    /** Action de ré-initialisation d'une taille de case        */    
    public static final String ACTION_RMK_DIMENSION_RESET = "rmkDimReset";
    /** Action d'ajustement d'une taille de case selon le contenu  */    
    public static final String ACTION_RMK_DIMENSION_ADJUST = "rmkDimAdjust";
    /** Action d'ajustement d'une taille de case (maximale) selon le contenu  */    
    public static final String ACTION_RMK_DIMENSION_ADJUST_MAX = "rmkDimAdjustMax";
    /** Action de ré-initialisation  de l'ensemble des tailles de case du réseau      */    
    public static final String ACTION_RMK_DIMENSION_RESET_WHOLE_DOC = "rmkDimResetDoc";
    /** Action d'ajustement  de l'ensemble des tailles de case du réseau selon le contenu      */    
    public static final String ACTION_RMK_DIMENSION_ADJUST_WHOLE_DOC = "rmkDimAdjustDoc";
    /** Action d'ajustement  de l'ensemble des tailles de case (maximale) du réseau selon le contenu      */    
    public static final String ACTION_RMK_DIMENSION_ADJUST_MAX_WHOLE_DOC = "rmkDimAdjustMaxDoc";
    /** Action de mise en gras du contenu        */    
    public static final String ACTION_RMK_FONT_BOLD = "rectFontBold";
    /** Action de mise en italique du contenu     */    
    public static final String ACTION_RMK_FONT_ITALIC = "rectFontItalic";
    /** Action de soulignement du contenu     */    
    public static final String ACTION_RMK_FONT_UNDERLINE = "rectFontUnderlined";
    /** Action de mise en couleur du contenu     */    
    public static final String ACTION_RMK_FONT_COLOR = "rectFontColor";
    /** Action de mise en couleur du contenu   (boîte de dialogue)  */    
    public static final String ACTION_RMK_FONT_COLOR_PLUS = "rectFontColorPlus";
    /**  Action de mise en taille du contenu */    
    public static final String ACTION_RMK_FONT_SIZE = "rectFontSize";
    /**  Action de mise en taille du contenu   (boîte de dialogue)  */    
    public static final String ACTION_RMK_FONT_SIZE_PLUS = "rectFontSizePlus";
    /** couleur de bord de case     */    
    public static final String ACTION_RMK_PAINT_COLOR = "rectPaintColor";
    /** couleur de bord de case     */    
    public static final String ACTION_RMK_PAINT_COLOR_PLUS = "rectPaintColorPlus";
    /** couleur de fond de  la case      */    
    public static final String ACTION_RMK_BG_COLOR = "rectBackGroundColor";
    /** couleur de fond de la case     */    
    public static final String ACTION_RMK_BG_COLOR_PLUS = "rectBackGroundColorPlus";    
    
    /**
     * Groups the seven font-related box keys (bold, italic, underline, colour, colour chooser,
     * size, size chooser) so callers can iterate over them as a set; the outline and background
     * colour keys are not part of it.
     */
    public final static String[] RMK_FONT_ACTIONS = {
        ACTION_RMK_FONT_BOLD,
        ACTION_RMK_FONT_ITALIC,
        ACTION_RMK_FONT_UNDERLINE,
        ACTION_RMK_FONT_COLOR,
        ACTION_RMK_FONT_COLOR_PLUS,
        ACTION_RMK_FONT_SIZE,
        ACTION_RMK_FONT_SIZE_PLUS
    };
    
    /**
     * Key of the plugins entry whose addTo methods fill a menu or bar through PluginManager
     * instead of adding a normal button.
     */
    public static final String PLUGINS = "plugins";
    /**
     * Target of every addAction call in this class; it is final and given by the constructor, so
     * all actions end up in the caller's map.
     */
    private final GrifActionMap _actionMap;
    /**
     * Application shared by almost all the anonymous actions below; they read it when they fire,
     * not when they are built, so they always see its current document, view and options.
     */
    private final Appl _appl;

    /**
     * Only stores its two arguments; the map stays empty until createApplActions is called.
     */
    public ApplActionsCreator(Appl appl, GrifActionMap map)
    {
        super();
        _appl = appl;
        _actionMap = map;
    }

    /**
     * Runs each group creator once, in menu order, then registers the Escape handler, the modes
     * and tools entries and the use-mode entries. A second call would register every key again in
     * the same map. createActionMenuToolsGraphicsRmk is not called from here.
     */
    public void createApplActions()
    {
        createActionMenuFile();
        createActionMenuFilePrintAndExport();
        createActionMenuFileTemplate();
        createActionMenuEdit();
        createActionMenuEditSelection();
        createActionMenuTools();
        createActionMenuToolsPage();
        createActionMenuToolsGraphics();
        createActionMenuToolsGraphicsAlign();
        createActionMenuToolsGraphicsFont();
        createActionMenuToolsView();
        createActionMenuToolsWindows();
        createActionMenuDocument();
        createActionMenuDataAndCompute_Data();
        createActionMenuDataAndCompute_Compute();
        createActionMenuGroup();
        createActionMenuHelp();
        createActionMenuPlugins();
        createActionTools();
        createActionToolsCourbe();
        createActionDebug();
        // Escape is bound to this document action. It uses doc.getAppl() rather than _appl, so it
        // works through whatever application the document reports.
        _actionMap.addAction("returntoselecttool", new DocGrifAbstractAction("MENU_NET_SELECT", null,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0)) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                Appl appl = doc.getAppl();
                // The tool switches to "Select" only while the current mode reports itself as the
                // "create" mode for the active document; in any other mode Escape does nothing
                // here.
                if (appl.getCurrentMode().isMode(appl.getDocument(), "create")) {
                    appl.getCurrentMode().setCurrentTool("Select");
                }
            }

        });
        // Wraps the application's mode selector so it can be placed in a menu; it has no toolbar
        // form and no key.
        _actionMap.addAction(MODES,
                new GrifUIAction()
                {

                    @Override
                    public Component addTo(JComponent bar) throws GrifUIException
                    {
                        // Placing MODES on a toolbar is rejected with a GrifUIException carrying
                        // the GLOBAL_ERROR text, so layouts must only put this key in a menu.
                        throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
                    }

                    @Override
                    public Component addTo(JMenu menu) throws GrifUIException
                    {
                        // The menu item comes from the modes object itself; whatever component it
                        // returns is handed back to the caller as the added element.
                        return _appl.getModes().add(menu);
                    }

                    @Override
                    public Component addTo(JPopupMenu menu) throws GrifUIException
                    {
                        // Popup menus get nothing: returning null instead of throwing lets a popup
                        // layout list this key without failing.
                        return null;
                    }

                    @Override
                    public void setEnabled(boolean enable)
                    {
                        // Enabling or disabling the MODES entry acts on the mode tools, the same
                        // call the "tools" entry makes below, so toggling either one affects both.
                        _appl.getModes().setToolsEnabled(enable);
                    }

                    @Override
                    public void refreshUI()
                    {

                    }

                    @Override
                    public String getKey()
                    {
                        // A null key means this entry has no resource label of its own; the labels
                        // come from the modes object.
                        return null;
                    }
                });
        // Puts the tool buttons of the current modes into a bar or a menu; both placements
        // delegate to addTools and popups receive null.
        _actionMap.addAction("tools", new GrifUIAction()
        {

            @Override
            public Component addTo(JComponent bar) throws GrifUIException
            {
                return _appl.getModes().addTools(bar);
            }

            @Override
            public Component addTo(JMenu menu) throws GrifUIException
            {
                return _appl.getModes().addTools(menu);
            }

            @Override
            public Component addTo(JPopupMenu menu) throws GrifUIException
            {
                return null;
            }

            @Override
            public void setEnabled(boolean enable)
            {
                _appl.getModes().setToolsEnabled(enable);
            }

            @Override
            public void refreshUI()
            {
                // Unlike MODES, this entry refreshes the modes UI, so a language or look change
                // reaches the tool buttons through the "tools" key.
                _appl.getModes().refreshUI();
            }

            @Override
            public String getKey()
            {
                return null;
            }
        });
        // The use-mode control only exists on toolbars, and only when the application runs with
        // use modes.
        _actionMap.addAction(USEMODES, new GrifUIAction()
        {

            @Override
            public Component addTo(JComponent bar) throws GrifUIException
            {
                // When use modes are off, nothing is added and null is returned, so callers of
                // addTo must accept a null component.
                if (_appl.withUseModes()) {
                    return bar.add(_appl.getUseModeCtrl());
                } else {
                    return null;
                }
            }

            @Override
            public Component addTo(JMenu menu) throws GrifUIException
            {
                // Both menu placements throw, so this key can only appear in toolbar layouts.
                throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
            }

            @Override
            public Component addTo(JPopupMenu menu) throws GrifUIException
            {
                throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
            }

            @Override
            public void setEnabled(boolean enable)
            {
                _appl.getUseModeCtrl().setEnabled(enable);
            }

            @Override
            public void refreshUI()
            {
            }

            @Override
            public String getKey()
            {
                return null;
            }

        });
        // Opens the document options box directly on its use-mode tab, and appears on a toolbar
        // only when use modes are active.
        _actionMap.addAction(USEMODES_EDIT, new DocGrifAbstractAction("GLOBAL_EDIT",ResIcon.getSvgIcon("Global.Edit")){

            @Override
            public Component addTo(JComponent bar) throws GrifUIException {
                // Returns null instead of a button when use modes are off, matching the USEMODES
                // control so both vanish together.
                if(!_appl.withUseModes()) {
                    return null;
                }
                return super.addTo(bar);
            }

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // The clone taken before the dialog opens is the only copy of the previous
                // options; it serves both to restore them on cancel and as the "old" side of
                // doAfterOptionChanged.
                OptionsTools oldOpts = doc.getDocOptions().clone();
                BoxDialog box = doc.getAppl().getOptionManager().getOptionBox(Appl.getAppl().getFrame(), doc, "OPTION_TAB_004_USEMODE");
                // Fixes the preferred size of the options box at 800 by 600 pixels for this tab
                // only.
                box.setPreferredSize(new Dimension(800, 600));
                // On cancel the clone is copied back into the live document options, which undoes
                // any edits the box already made to them, and nothing else runs.
                if (!box.DoModal()) {
                    doc.getDocOptions().copy(oldOpts, true);
                    return;
                }
                OptionsTools newOpts = doc.getDocOptions();
                // After OK, newOpts is the document's live options object itself, so
                // doAfterOptionChanged compares the pre-dialog clone against the edited options.
                doc.doAfterOptionChanged(oldOpts, newOpts);
            }

        });
    }

    /**
     * Base for actions that need the current View instead of a Document; subclasses only implement
     * the View overload.
     */
    protected abstract class ViewGrifAbstractAction extends GrifAbstractAction
    {

        public ViewGrifAbstractAction(String name, Icon icon, KeyStroke keyStroke)
        {
            super(name, icon, keyStroke);
        }

        public ViewGrifAbstractAction(String name, Icon icon)
        {
            super(name, icon);
        }

        public ViewGrifAbstractAction(String name)
        {
            super(name);
        }

        @Override
        public void actionPerformed(ActionEvent evt)
        {
            View view = _appl.getView();
            // When the application has no view, for example with no document open, the action
            // emits a system beep and does nothing else.
            if (view == null) {
                Toolkit.getDefaultToolkit().beep();
            } else {
                actionPerformed(view);
            }
        }

        /**
         * Called only with a non-null view, so implementations need no null check.
         */
        public abstract void actionPerformed(View view);
    }

    /**
     * Registers the file-menu actions: new, open, save, import, mail, close, recent files, exit,
     * statistics, properties, associated files and anonymisation.
     */
    private void createActionMenuFile()
    {
        // NEW uses the template label and ctrl+N and calls selectedNew, while NEW_BLANK below has
        // no shortcut and calls selectedNewBlank; both share the same icon.
        _actionMap.addAction(NEW, new GrifAbstractAction("MENU_FILE_NEW_TEMPLATE", ResIcon.getIcon("NEW_FILE"), KeyStroke.getKeyStroke("ctrl N"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.selectedNew();
            }
        });
        _actionMap.addAction(NEW_BLANK, new GrifAbstractAction("MENU_FILE_NEW", ResIcon.getIcon("NEW_FILE"), null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.selectedNewBlank();
            }
        });
        _actionMap.addAction(OPEN, new GrifAbstractAction("MENU_FILE_OPEN", ResIcon.getIcon("open.gif"), KeyStroke.getKeyStroke("ctrl O"))
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // OPEN passes an empty filter while OPEN_XML passes "xml"; this argument is the
                // only difference between the two actions apart from the shortcut.
                _appl.selectedOpen("");
            }
        });
        _actionMap.addAction(OPEN_XML, new GrifAbstractAction("MENU_FILE_OPEN_XML", ResIcon.getIcon("open.gif"), KeyStroke.getKeyStroke("ctrl shift O"))
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.selectedOpen("xml");
            }
        });
        // Save and the other DocGrifAbstractAction entries only receive a Document, so saving is
        // always done by the current document, not by the application.
        _actionMap.addAction(SAVE, new DocGrifAbstractAction("MENU_FILE_SAVE", ResIcon.getIcon("save.gif"), KeyStroke.getKeyStroke("ctrl S"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedSave();
            }
        });
        _actionMap.addAction(SAVE_AS, new DocGrifAbstractAction("MENU_FILE_SAVEAS", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedSaveAs();
            }
        });
        _actionMap.addAction(EXPORT_WITHOUT_BANK, new DocGrifAbstractAction("MENU_FILE_EXPORT_WITHOUT_BANK", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.exportWithoutBank();
            }
        });
        // Imports another document into the current one; auto-renaming is switched on before the
        // command runs.
        _actionMap.addAction("importDoc", new DocGrifAbstractAction("MENU_FILE_IMPORT_ACTION", ResIcon.getIcon("IMPORT"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdImportDocument cmd = new CmdImportDocument(doc);
                // setAutoRename must be called before firstdo, since firstdo performs the import.
                cmd.setAutoRename(true);
                cmd.firstdo();
                // Registered after firstdo, so undo reverts the import as a single entry.
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction("sendMail", new DocGrifAbstractAction("MENU_FILE_SENDMAIL", ResIcon.getIcon("email.gif"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedSendMail();
            }

        });
        // Closing goes through the application rather than a document, so the action can fire even
        // when no document is given.
        _actionMap.addAction(CLOSE, new GrifAbstractAction("MENU_FILE_CLOSE", null, KeyStroke.getKeyStroke("ctrl F4"))
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.selectedClose();
            }
        });
        // Recent files are handled by the application's _recentFiles object, which builds its own
        // menu items.
        _actionMap.addAction(RECENT_FILES,
                new GrifUIAction()
                {

                    @Override
                    public Component addTo(JComponent bar) throws GrifUIException
                    {
                        throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
                    }

                    @Override
                    public Component addTo(JMenu menu) throws GrifUIException
                    {
                        // The menu attachment receives the application so that picking a recent
                        // file can reach it.
                        return _appl._recentFiles.attachToMenu(menu, _appl);
                    }

                    @Override
                    public void setEnabled(boolean enable)
                    {
                        _appl._recentFiles.setEnabled(enable);
                    }

                    @Override
                    public void refreshUI()
                    {
                        _appl._recentFiles.refreshUI();
                    }

                    @Override
                    public Component addTo(JPopupMenu menu) throws GrifUIException
                    {
                        throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
                    }

                    @Override
                    public String getKey()
                    {
                        // Unlike the other GrifUIAction entries, this one returns a resource key,
                        // "MENU_FILE_RECENT", which labels the recent-file submenu.
                        return "MENU_FILE_RECENT";
                    }

                });
        _actionMap.addAction(EXIT, new GrifAbstractAction("MENU_FILE_EXIT", null, KeyStroke.getKeyStroke("ctrl Q"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.selectedExit();
            }
        });
        // Opens a modal statistics box for the current document, titled with the DLG_STAT_INFO
        // resource string.
        _actionMap.addAction(STATISTICS, new DocGrifAbstractAction("MENU_FILE_STAT", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                StatisticBox statBox = new StatisticBox(_appl.getFrame(), doc, ResCvt.getString("DLG_STAT_INFO"));
                statBox.DoModal();
            }

            // The help id ties this action to the "Presentation.Menus" help page, which the
            // properties action below shares.
            @Override
            public String getHelpId() {
                return "Presentation.Menus";
            }
        });
        // Editing the general information goes through a command, so the change lands on the undo
        // stack.
        _actionMap.addAction("generalInfo", new DocGrifAbstractAction("MENU_FILE_PROPERTIES_DOC", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdGeneralInfo cmd = new CmdGeneralInfo(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "Presentation.Menus";
            }
        });
        // Opens the associated-files frame by its resource key; it needs no document, hence the
        // plain GrifAbstractAction.
        _actionMap.addAction("files",
                new GrifAbstractAction("DLG_EDIT_FILE", null, null)
                {

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        _appl.displayFrame("DLG_EDIT_FILE");
                    }
                });
        // Anonymises the current document through CmdDocAnonymiser.
        _actionMap.addAction("anonymiser",
                new DocGrifAbstractAction("MENU_DEBUG_ANONYMISER", null, null){

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdDocAnonymiser cmd = new CmdDocAnonymiser(doc);
                // The command is run but never passed to addCommandUndo, so anonymisation does not
                // appear in the undo history.
                cmd.firstdo();
            }
            
        });
    }

    /**
     * Registers the page-format, print, RTF and SVG export actions.
     */
    private void createActionMenuFilePrintAndExport()
    {
        // Page-format settings are stored in the document's print options, not in the application.
        _actionMap.addAction("printPageFormat", new DocGrifAbstractAction("MENU_FILE_PRINTFORMAT", ResIcon.getIcon("pagesetup.gif"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.getPrintOptions().selectedPageFormat();
                // The frame is revalidated after the page format dialog so the layout reflects the
                // new format.
                _appl.getFrame().revalidate();
            }

            @Override
            public String getHelpId() {
                return "Impression";
            }
        });
        // Printing is bound to ctrl+P and shares the "Impression" help page with the page-format
        // action.
        _actionMap.addAction(PRINT, new DocGrifAbstractAction("MENU_FILE_PRINT", ResIcon.getIcon("print.gif"), KeyStroke.getKeyStroke("ctrl P"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedPrint();
            }

            @Override
            public String getHelpId() {
                return "Impression";
            }
        });
        _actionMap.addAction("saveToRtf", new DocGrifAbstractAction("MENU_FILE_SAVERTF", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedSaveToRtf();
            }

            @Override
            public String getHelpId() {
                return "enregistrer.Enregistrer.fichier.rtf";
            }
        });
        // Exports the document to SVG through SVGBatikExport.
        _actionMap.addAction("exportSVG", new DocGrifAbstractAction("MENU_FILE_EXPORT_SVG", null, null)
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                SVGBatikExport cmd = new SVGBatikExport(doc);
                // The export is run with firstdo only and is not added to the undo stack.
                cmd.firstdo();
            }
        });

    }

    /**
     * Registers the template actions: new from template, import, save as template, manage and set
     * as default.
     */
    private void createActionMenuFileTemplate()
    {
        _actionMap.addAction(NEW_FROM_TEMPLATE, new GrifAbstractAction("MENU_OPEN_TEMPLATE", ResIcon.getIcon("NEW_FILE"), null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Creating from a template and importing a template go through Appl, so they work
                // with no document open.
                _appl.selectedNewFromTemplate();
            }
        });
        _actionMap.addAction("importTemplate", new GrifAbstractAction("MENU_IMPORT_TEMPLATE", ResIcon.getIcon("IMPORT"), null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.selectedImportTemplate();
            }
        });
        // Saving as a template is a command and is pushed onto the undo stack like the other
        // document edits.
        _actionMap.addAction("saveAsTemplate", new DocGrifAbstractAction("MENU_SAVE_AS_TEMPLATE", ResIcon.getIcon("save.gif"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdCreateTemplate cmd = new CmdCreateTemplate(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction("manageTemplate", new DocGrifAbstractAction("MENU_MANAGE_TEMPLATE", ResIcon.getIcon("open.gif"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdManageTemplate cmd = new CmdManageTemplate(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Creates a template the same way as saveAsTemplate, then may record the created file as
        // the application's default template.
        _actionMap.addAction("setDefaultTemplate", new DocGrifAbstractAction("MENU_DEFAULT_TEMPLATE", ResIcon.getIcon("save.gif"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdCreateTemplate cmd = new CmdCreateTemplate(doc);
                cmd.firstdo();
                // The template file is read after firstdo, because only the executed command knows
                // which file it wrote.
                File file = cmd.getTemplateFile();
                doc.addCommandUndo(cmd);
                // A null file leaves the default template option unchanged; the command is still
                // pushed onto the undo stack before this check.
                if (file != null) {
                    OptionsTools opt = _appl.getApplOptions();
                    // The default is stored as the file's path string under section "Template",
                    // key "Default" of the application options.
                    opt.setProperty("Template", "Default", file.toString());
                    // changeIndice is called after setProperty, as after the options dialogs, to
                    // mark the application options as changed.
                    opt.changeIndice();
                }
            }
        });
    }

    /**
     * Registers undo, redo, clipboard, delete, selection, properties and the two modify-all
     * commands.
     */
    private void createActionMenuEdit()
    {
        // Undo (ctrl+Z) and redo (ctrl+shift+Z) are handled by the document, which owns the
        // command stack that the other actions fill.
        _actionMap.addAction("undo", new DocGrifAbstractAction("MENU_EDIT_UNDO", ResIcon.getIcon("undo.gif"), KeyStroke.getKeyStroke("ctrl Z"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedUndo();
            }
        });
        _actionMap.addAction("redo", new DocGrifAbstractAction("MENU_EDIT_REDO", ResIcon.getIcon("redo.gif"), KeyStroke.getKeyStroke("ctrl shift Z"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedRedo();
            }
        });
        _actionMap.addAction("copy", new DocGrifAbstractAction("MENU_EDIT_COPY", ResIcon.getIcon("copy.gif"), KeyStroke.getKeyStroke("ctrl C"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedCopy();
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.CCRSansRenvoi";
            }
        });
        _actionMap.addAction("cut", new DocGrifAbstractAction("MENU_EDIT_CUT", ResIcon.getIcon("cut.gif"), KeyStroke.getKeyStroke("ctrl X"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedCut();
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.CCRSansRenvoi";
            }
        });
        _actionMap.addAction("paste", new DocGrifAbstractAction("MENU_EDIT_PASTE", ResIcon.getIcon("paste.gif"), KeyStroke.getKeyStroke("ctrl V"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Pasting is ignored unless the current mode is a create mode, so ctrl+V does
                // nothing in other modes.
                if (!_appl.getCurrentMode().isCreateMode()) {
                    return;
                }
                // The previous cursor is saved before the wait cursor is set and put back once
                // selectedPaste returns.
                Cursor oldCursor = _appl.getApplCursor();
                _appl.setApplCursor(Cursor.WAIT_CURSOR);
                doc.selectedPaste();
                _appl.setApplCursor(oldCursor);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.CC";
            }
        });
        // Paste-and-renumber (ctrl+R) follows the same create-mode rule as plain paste but does
        // not change the cursor.
        _actionMap.addAction("pasteAndRenum", new DocGrifAbstractAction("MENU_EDIT_PASTE_RENUM", ResIcon.getIcon("paste-renum.gif"), KeyStroke.getKeyStroke("ctrl R"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                if (!_appl.getCurrentMode().isCreateMode()) {
                    return;
                }
                doc.selectedPasteAndRenum();
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.CCRSansRenvoi";
            }
        });
        // Delete is bound to the DELETE key and handled by the document's selection logic.
        _actionMap.addAction("remove", new DocGrifAbstractAction("MENU_EDIT_REMOVE", ResIcon.getIcon("TRASH"), KeyStroke.getKeyStroke("DELETE"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedDelete();
            }
        });
        _actionMap.addAction("selectAll", new DocGrifAbstractAction("MENU_EDIT_SELECT_ALL", null, KeyStroke.getKeyStroke("ctrl A"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedSelectAll();
            }
        });
        _actionMap.addAction("selectNone", new DocGrifAbstractAction("MENU_EDIT_SELECT_NONE")
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedSelectNone();
            }
        });
        // The property dialog opens only for the single selected graph returned by
        // getSelectedGraph.
        _actionMap.addAction(PROPERTY, new DocGrifAbstractAction("MENU_EDIT_PROPERTY", ResIcon.getIcon("Global.Edit"),
                KeyStroke.getKeyStroke("alt ENTER"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // No selection returns at once without a message.
                ToolGraph grf = doc.getGraphicManager().getSelectedGraph();
                if (grf == null) {
                    return;
                }
                // The graph must allow property edits and the document must not be read-only;
                // otherwise the action does nothing.
                if (grf.isPropertiesModificable() && !doc.isReadOnly()) {
                    grf.setProperties();
                }
            }
        });
        // Runs the global modify command with the int array {2, 1} and with only-selection off, so
        // it is not limited to the selection.
        _actionMap.addAction("globalAction", new DocGrifAbstractAction("MENU_TOOLS_MODIFY_GLOBAL", null, KeyStroke.getKeyStroke("ctrl shift H"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // The array is passed unchanged to CmdGlobalAction; the ctrl+H variant below
                // passes a longer array, {4, 16, 2, 1, 128}.
                CmdGlobalAction cmd = new CmdGlobalAction(doc, new int[]{
                    2, 1
                });
                // setActionOnlySelect(false) is the other difference from selectAction, and it
                // must be set before firstdo.
                cmd.setActionOnlySelect(false);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Same command as globalAction but limited to the selection and with its own int array;
        // ctrl+H versus ctrl+shift+H.
        _actionMap.addAction("selectAction", new DocGrifAbstractAction("MENU_TOOLS_MODIFY_SELECT", null, KeyStroke.getKeyStroke("ctrl H"))
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdGlobalAction cmd = new CmdGlobalAction(doc, new int[]{
                    4, 16, 2, 1, 128
                });
                // Set before firstdo so the command applies only to the current selection.
                cmd.setActionOnlySelect(true);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
    }

    /**
     * Registers the three graph-selection actions: connected, downstream and upstream.
     */
    private void createActionMenuEditSelection()
    {
        _actionMap.addAction("connexSelect", new DocGrifAbstractAction("MENU_EDIT_SELECT_CONNEX", null,
                KeyStroke.getKeyStroke("ctrl shift A"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Each selection action first switches the application into a create mode and
                // picks the "Select" tool, so the new selection is shown with the selection tool
                // active.
                ToolsMode createMode = _appl.getModes().getACreateMode();
                _appl.getModes().setValue(createMode);
                createMode.setCurrentTool("Select");
                // The graphic manager computes the connected part of the graph from the current
                // selection.
                doc.getGraphicManager().selectConnexGraph();
                // All views are refreshed after the selection changes so every open view shows it.
                _appl.updateAllView();
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Connex";
            }
        });
        // Downstream selection is bound to shift+F4 and upstream to F4; apart from that the two
        // follow the same sequence.
        _actionMap.addAction("avalSelect", new DocGrifAbstractAction("MENU_EDIT_SELECT_AVAL", null,
                KeyStroke.getKeyStroke("shift F4"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                ToolsMode createMode = _appl.getModes().getACreateMode();
                _appl.getModes().setValue(createMode);
                createMode.setCurrentTool("Select");
                doc.getGraphicManager().selectDownStreamGraph();
                _appl.updateAllView();
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Connex";
            }
        });
        _actionMap.addAction("amontSelect", new DocGrifAbstractAction("MENU_EDIT_SELECT_AMONT", null,
                KeyStroke.getKeyStroke("F4"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                ToolsMode createMode = _appl.getModes().getACreateMode();
                _appl.getModes().setValue(createMode);
                createMode.setCurrentTool("Select");
                doc.getGraphicManager().selectUpStreamGraph();
                _appl.updateAllView();
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Connex";
            }
        });
    }

    /**
     * Registers the document and application option dialogs, selection info, comparison boxes and
     * year-length setup.
     */
    private void createActionMenuTools()
    {
        // Document options change through CmdChgOptionDoc, so the change can be undone.
        _actionMap.addAction("optionsDoc", new DocGrifAbstractAction("MENU_TOOLS_OPTIONS_DOC", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdChgOptionDoc cmd = new CmdChgOptionDoc(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Application options are edited in a modal box; nothing changes on cancel.
        _actionMap.addAction("optionsAppl", new GrifAbstractAction("MENU_TOOLS_OPTIONS_APPL", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The clone taken before the box opens is the "old" options later passed to
                // doAfterOptionChanged.
                OptionsTools oldOpts = _appl.getApplOptions().clone();
                BoxDialog box = _appl._optionManager.getOptionBox(_appl.getFrame(), _appl);
                // DoModal returns true only when the box is confirmed; the steps below run only
                // then.
                if (box.DoModal()) {
                    // Both the application and the document option sets are marked as changed,
                    // since the box can edit both.
                    _appl.getApplOptions().changeIndice();
                    _appl.getDocOptions().changeIndice();
                    Document doc = _appl.getDocument();
                    // With a current document and the Options/Synchrodoc flag on, the edited
                    // document options are applied to that document through an undoable command.
                    // The property is cast to Boolean and unboxed, so it must hold a Boolean.
                    if (doc != null && (Boolean) _appl.getApplOptions().getProperty("Options", "Synchrodoc")) {
                        CmdChgOptionDoc cmd = new CmdChgOptionDoc(doc, _appl.getDocOptions());
                        cmd.firstdo();
                        doc.addCommandUndo(cmd);
                    }
                    // Called last, after any document update, with the pre-dialog clone and the
                    // edited application options.
                    _appl.doAfterOptionChanged(oldOpts, _appl.getApplOptions());
                }
            }
        });
        // Shows a box about the current selection, bound to ctrl+alt+I; the box is built with the
        // application, not the document.
        _actionMap.addAction(INFOSELECT, new DocGrifAbstractAction("MENU_TOOLS_SELECTION_INFO", null, KeyStroke.getKeyStroke("ctrl alt I"))
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                BoxSelectionInfo box = new BoxSelectionInfo(_appl.getFrame(), _appl);
                box.DoVisible();
            }
        });
        // Opens a document comparison box holding a new CompareDocumentsPanel each time.
        _actionMap.addAction(COMPARE_DOCS, new GrifAbstractAction("MENU_TOOLS_COMPARE_DOCS")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                DefaultBoxDialogEx box = new DefaultBoxDialogEx(_appl.getFrame(), new CompareDocumentsPanel());
                box.DoVisible();
            }
        });
        _actionMap.addAction(COMPARE_RESULTS_FROM_DIF_DOCS, new GrifAbstractAction("MENU_TOOLS_COMPARE_RESULTS_FROM_DIF_DOCS")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The results-comparison box overrides addButtons with an empty body, unlike the
                // COMPARE_DOCS box which keeps the inherited method.
                DefaultBoxDialogEx box = new DefaultBoxDialogEx(_appl.getFrame(), new CompareDocumentsResultsPanel())
                {
                    @Override
                    protected void addButtons()
                    {

                    }
                };
                box.DoVisible();
            }
        });
        // Year-length setup takes only the frame and needs no document.
        _actionMap.addAction(SETUP_YEAR_DURATION, new GrifAbstractAction("MENU_TOOLS_YEAR_DURATION_SETUP")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                YearLenghConfigurator.setUpYearLenght(_appl.getFrame());
            }
        });

    }

    /**
     * Registers the page selectors and the page commands: new, manage, move, resize and reset
     * sizes.
     */
    private void createActionMenuToolsPage()
    {
        // Toolbar page selector built from the application's pages; menus and popups are rejected.
        _actionMap.addAction("page-combo-select", new GrifUIAction()
        {

            // Created lazily by getChoicePage and then reused for every later call.
            JComboPages m_ChoicePage;

            // setEnabled also calls this, so enabling before the first addTo creates the combo
            // early.
            public JComboPages getChoicePage()
            {
                if (m_ChoicePage == null) {
                    m_ChoicePage = new JComboPages(_appl.getPages());
                }
                return m_ChoicePage;
            }

            @Override
            public Component addTo(JComponent bar) throws GrifUIException
            {
                // A fresh borderless panel wraps the single combo on each call; since a Swing
                // component has one parent, adding the combo to a second panel removes it from the
                // first.
                JPanel panel = new JPanel();
                panel.setBorder(BorderFactory.createEmptyBorder());
                panel.add(getChoicePage());
                bar.add(panel);
                return panel;
            }

            @Override
            public Component addTo(JMenu menu) throws GrifUIException
            {
                // Page selectors have no menu form, so menu and popup placement throws
                // GrifUIException.
                throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
            }

            @Override
            public void setEnabled(boolean enable)
            {
                getChoicePage().setEnabled(enable);
            }

            @Override
            public void refreshUI()
            {
            }

            @Override
            public Component addTo(JPopupMenu menu) throws GrifUIException
            {
                throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
            }

            @Override
            public String getKey()
            {
                return null;
            }
        });
        // Same lazy pattern as page-combo-select but with a PageAndGroupCombo built from the
        // application with the flag true.
        _actionMap.addAction("page-group-combo-select", new GrifUIAction()
        {

            PageAndGroupCombo m_ChoicePage;

            public PageAndGroupCombo getChoicePage()
            {
                if (m_ChoicePage == null) {
                    // The combo is built from _appl rather than from the page list, unlike the
                    // plain page combo.
                    m_ChoicePage = new PageAndGroupCombo(_appl, true);
                }
                return m_ChoicePage;
            }

            @Override
            public Component addTo(JComponent bar) throws GrifUIException
            {
                JPanel panel = new JPanel();
                panel.setBorder(BorderFactory.createEmptyBorder());
                panel.add(getChoicePage());
                bar.add(panel);
                return panel;
            }

            @Override
            public Component addTo(JMenu menu) throws GrifUIException
            {
                throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
            }

            @Override
            public void setEnabled(boolean enable)
            {
                getChoicePage().setEnabled(enable);
            }

            @Override
            public void refreshUI()
            {
            }

            @Override
            public Component addTo(JPopupMenu menu) throws GrifUIException
            {
                throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
            }

            @Override
            public String getKey()
            {
                return null;
            }
        });
        // Toolbar page buttons; each addTo builds a new CvtPanelPages instead of reusing one.
        _actionMap.addAction("page-button-select", new GrifUIAction()
        {

            @Override
            public Component addTo(JComponent bar) throws GrifUIException
            {
                CvtPanelPages pages = new CvtPanelPages(_appl.getPages());
                // Each new panel is registered as a change listener of the application's pages so
                // it follows page changes; setEnabled and refreshUI do nothing for this entry.
                _appl.getPages().addChangeListener(pages);
                bar.add(pages);
                return pages;
            }

            @Override
            public Component addTo(JMenu menu) throws GrifUIException
            {
                throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
            }

            @Override
            public void setEnabled(boolean enable)
            {
            }

            @Override
            public void refreshUI()
            {
            }

            @Override
            public Component addTo(JPopupMenu menu) throws GrifUIException
            {
                throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
            }

            @Override
            public String getKey()
            {
                return null;
            }
        });
        // Creates a new page in the current document, passing true to selectedPageNew.
        _actionMap.addAction("page-new", new DocGrifAbstractAction("MENU_TOOLS_PAGE_NEW", ResIcon.getIcon("NEW_PAGE"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedPageNew(true);
            }
        });
        // Page management and page moves are commands pushed onto the undo stack.
        _actionMap.addAction("page-administrator", new DocGrifAbstractAction("MENU_TOOLS_PAGE_MANAGER", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdPageAdministrator cmd = new CmdPageAdministrator(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction("changePage", new DocGrifAbstractAction("MENU_TOOLS_PAGE_CHANGE", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdPageChange cmd = new CmdPageChange(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Grows the current page by the factor 1.25 on ctrl+numpad plus; the shrink action uses
        // 0.8, and 1.25 × 0.8 = 1.0, so the two factors are reciprocals.
        _actionMap.addAction("increasePage", new DocGrifAbstractAction("MENU_TOOLS_INCREASEPAGE", null, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, InputEvent.CTRL_MASK))
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // With no current page the action does nothing.
                Page page = doc.getCurrentPage();
                if (page != null) {
                    CmdPageResize resize = new CmdPageResize(doc, page, 1.25);
                    resize.firstdo();
                    doc.addCommandUndo(resize);
                    Dimension dim = page.getSize();
                    // The page size is read after the resize and shown for 1000 as a popup message
                    // such as "Dimension(1200,850)".
                    doc.getAppl().displayPopupMessage("Dimension(" + dim.width + "," + dim.height + ")", 1000);
                }
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.PageSize";
            }
        });
        // Shrinks with factor 0.8 on ctrl+numpad minus and then reports the size the same way.
        _actionMap.addAction("decreasePage", new DocGrifAbstractAction("MENU_TOOLS_DECREASEPAGE", null, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, InputEvent.CTRL_MASK))
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                Page page = doc.getCurrentPage();
                if (page != null) {
                    CmdPageResize resize = new CmdPageResize(doc, page, 0.8);
                    resize.firstdo();
                    doc.addCommandUndo(resize);
                    Dimension dim = page.getSize();
                    doc.getAppl().displayPopupMessage("Dimension(" + dim.width + "," + dim.height + ")", 1000);
                }
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.PageSize";
            }
        });
        // Opens a page-size edit for the current page, bound to ctrl+numpad divide, as an undoable
        // command.
        _actionMap.addAction("newPageSize", new DocGrifAbstractAction("MENU_TOOLS_NEW_PAGE_SIZE", null, KeyStroke.getKeyStroke(KeyEvent.VK_DIVIDE, InputEvent.CTRL_MASK))
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                Page page = doc.getCurrentPage();
                if (page != null) {
                    CmdPageEdit resize = new CmdPageEdit(doc, page);
                    resize.firstdo();
                    doc.addCommandUndo(resize);
                }
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.PageSize";
            }
        });
        // Resets every page of the document to the standard page size and records all changes in
        // one CmdArray.
        _actionMap.addAction("resetPageSizes", new DocGrifAbstractAction("MENU_TOOLS_PAGE_SIZE_RESET")
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Iterates over all pages of the graphic manager, not only the current one.
                Iterator<Page> pagesIt = doc.getGraphicManager().pageIterator();
                CmdArray cmds = new CmdArray(doc);
                while (pagesIt.hasNext()) {
                    Page page = pagesIt.next();
                    // A fresh clone of the document options is made on every loop pass, so each
                    // option command starts from the options as the previous pass left them.
                    OptionsTools newoptions = doc.getDocOptions().clone();
                    // The default page width is set to 1200 and the height to 850 in the clone.
                    newoptions.setProperty("Display", "DefaultPgW", Integer.valueOf(1200));
                    newoptions.setProperty("Display", "DefaultPgH", Integer.valueOf(850));

                    // The option change runs before the resize of the same page and both are added
                    // to the array, option command first.
                    CmdChgOptionDoc modifOpts = new CmdChgOptionDoc(doc, newoptions);
                    modifOpts.firstdo();
                    cmds.add(modifOpts);

                    // The target size is copied from doc.getStandardSizePage() into a new
                    // Dimension, and the resize uses scale factor 1.0.
                    CmdPageResize resize = new CmdPageResize(doc, page, new Dimension(doc.getStandardSizePage()), 1.0);
                    resize.firstdo();
                    cmds.add(resize);
                }
                // The whole array is passed once to addCommandUndo; with no pages it is pushed
                // while empty.
                doc.addCommandUndo(cmds);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.PageSize";
            }
        });
    }

    /**
     * Registers raise, lower, link redress, link reversal and glue create or delete.
     */
    private void createActionMenuToolsGraphics()
    {
        _actionMap.addAction("raise", new DocGrifAbstractAction("MENU_TOOLS_RAISE", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdGraphicsRaise cmd = new CmdGraphicsRaise(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction("lower", new DocGrifAbstractAction("MENU_TOOLS_LOWER", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdGraphicsLower cmd = new CmdGraphicsLower(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Link straightening and reversal act through commands on the document and are undoable.
        _actionMap.addAction("redressLink", new DocGrifAbstractAction("MENU_TOOLS_LINK_REDRESS", ResIcon.getIcon("liendroit.gif"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdLinksRedress cmd = new CmdLinksRedress(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction("reverseLink", new DocGrifAbstractAction("MENU_TOOLS_LINK_REVERSE", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdLinksReverse cmd = new CmdLinksReverse(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Glue creation and removal share the "AideSaisie.Glue" help page and have no shortcut.
        _actionMap.addAction("glueCreate", new DocGrifAbstractAction("DLG_GLUE_GLUE", ResIcon.getIcon("glue.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdGlueCreate createGlue = new CmdGlueCreate(doc);
                createGlue.firstdo();
                doc.addCommandUndo(createGlue);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Glue";
            }
        });
        _actionMap.addAction("glueDelete", new DocGrifAbstractAction("DLG_GLUE_UNGLUE", ResIcon.getIcon("unglue.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGlueDestroy delGlue = new CmdGlueDestroy(doc);
                delGlue.firstdo();
                doc.addCommandUndo(delGlue);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Glue";
            }
        });
    }

    /**
     * Registers the font, colour and size actions for boxes, the chooser variants backed by
     * command factories, and copy or paste of the graphic format.
     */
    private void createActionMenuToolsGraphicsFont()
    {
        // Case annotation : mise en gras
        _actionMap.addAction(ACTION_RMK_FONT_BOLD, new ContextualGrifAbstractAction("DLG_TXTPAINT_BOLD",
                CmdGraphEditFontBold.ICON_BOLD, KeyStroke.getKeyStroke("ctrl G"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Création de la commande
                CmdGraphEditFont cmd = new CmdGraphEditFontBold(doc);
                // Every font command here is given cfg ID 1 before firstdo; the outline and
                // background colour commands below get no cfg ID.
                cmd.setCfgID(1);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // mise en italique
        _actionMap.addAction(ACTION_RMK_FONT_ITALIC, new ContextualGrifAbstractAction("DLG_TXTPAINT_ITALIC",
                CmdGraphEditFontItalic.ICON_ITALIC, KeyStroke.getKeyStroke("ctrl I"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Création de la commande
                CmdGraphEditFont cmd = new CmdGraphEditFontItalic(doc);
                cmd.setCfgID(1);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });

        // Souligné
        _actionMap.addAction(ACTION_RMK_FONT_UNDERLINE, new ContextualGrifAbstractAction("DLG_TXTPAINT_UNDERLINE",
                CmdGraphEditFontUnderline.ICON_UNDERLINED, KeyStroke.getKeyStroke("ctrl U"))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Création de la commande
                CmdGraphEditFont cmd = new CmdGraphEditFontUnderline(doc);
                cmd.setCfgID(1);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });

        // Couleur
        _actionMap.addAction(ACTION_RMK_FONT_COLOR, new ContextualGrifAbstractAction("DLG_TXTPAINT_COLOR",
                CmdGraphEditFontColor.LAST_USED_COLOR_ICON, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdGraphEditFontColor cmd = new CmdGraphEditFontColor(doc);
                cmd.setCfgID(1);
                // The flag passed to setAskCfgObject comes from isCtrlPressed on the event, so the
                // same action behaves differently when Ctrl is held.
                cmd.setAskCfgObject(isCtrlPressed(ae));
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });

        // Factory for the colour chooser action: it builds a font colour command with cfg ID 1 but
        // does not run it.
        CmdGraphEditCfgFactory rectFontColorFactory = new CmdGraphEditCfgFactory()
        {

            @Override
            public CmdGraphEditCfg createCommand(Document doc)
            {
                CmdGraphEditFontColor cmd = new CmdGraphEditFontColor(doc);
                cmd.setCfgID(1);
                return cmd;
            }
        };
        // The chooser variant shares the label of the plain colour action and receives commands
        // only through the factory.
        _actionMap.addAction(ACTION_RMK_FONT_COLOR_PLUS, new ColorChooserAction("DLG_TXTPAINT_COLOR",
                rectFontColorFactory));

        // Taille de police

        _actionMap.addAction(ACTION_RMK_FONT_SIZE, new ContextualGrifAbstractAction("DLG_TXTPAINT_FONT_SIZE",
                CmdGraphEditFontSize.LAST_USED_SIZE_ICON, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Création de la commande
                CmdGraphEditFontSize cmd = new CmdGraphEditFontSize(doc);
                cmd.setCfgID(1);
                cmd.setAskCfgObject(isCtrlPressed(ae));
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });

        CmdGraphEditCfgFactory rectFontSizeFactory = new CmdGraphEditCfgFactory()
        {

            @Override
            public CmdGraphEditCfg createCommand(Document doc)
            {
                CmdGraphEditFontSize cmd = new CmdGraphEditFontSize(doc);
                cmd.setCfgID(1);
                return cmd;
            }
        };
        _actionMap.addAction(ACTION_RMK_FONT_SIZE_PLUS, new SizeChooserAction("DLG_TXTPAINT_FONT_SIZE",
                rectFontSizeFactory));

        // Border colour works like font colour, with the Ctrl flag, but without a cfg ID.
        _actionMap.addAction(ACTION_RMK_PAINT_COLOR, new ContextualGrifAbstractAction("DLG_SHAPEPAINT_BORDER_COLOR",
                CmdGraphEditShapeOutlineColor.LAST_USED_COLOR_ICON, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Création de la commande
                CmdGraphEditShapeOutlineColor cmd = new CmdGraphEditShapeOutlineColor(doc);
                // Ctrl is read from this event, as in the font colour and size actions.
                cmd.setAskCfgObject(isCtrlPressed(ae));
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });

        // Factory for the border colour chooser; it returns a new unexecuted command on each call.
        CmdGraphEditCfgFactory rectPainColorFactory = new CmdGraphEditCfgFactory()
        {

            @Override
            public CmdGraphEditCfg createCommand(Document doc)
            {
                // Création de la commande
                return new CmdGraphEditShapeOutlineColor(doc);
            }
        };
        _actionMap.addAction(ACTION_RMK_PAINT_COLOR_PLUS, new ColorChooserAction("DLG_SHAPEPAINT_BORDER_COLOR",
                rectPainColorFactory));
        _actionMap.addAction(ACTION_RMK_BG_COLOR, new ContextualGrifAbstractAction("DLG_SHAPEPAINT_BACKGROUND_COLOR",
                CmdGraphEditShapeBgColor.LAST_USED_COLOR_ICON, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Création de la commande
                CmdGraphEditShapeBgColor cmd = new CmdGraphEditShapeBgColor(doc);
                cmd.setAskCfgObject(isCtrlPressed(ae));
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        CmdGraphEditCfgFactory rectBgColorFactory = new CmdGraphEditCfgFactory()
        {

            @Override
            public CmdGraphEditCfg createCommand(Document doc)
            {
                // Création de la commande
                return new CmdGraphEditShapeBgColor(doc);
            }
        };
        _actionMap.addAction(ACTION_RMK_BG_COLOR_PLUS, new ColorChooserAction("DLG_SHAPEPAINT_BACKGROUND_COLOR",
                rectBgColorFactory));

        // Copying the format records the selected graph through a static call; no command is
        // created, so nothing enters the undo stack.
        _actionMap.addAction("copyFont", new ContextualGrifAbstractAction("MENU_EDIT_COPY_FONT", ResIcon.getIcon("COPY_FONT"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                ToolGraph selected = doc.getGraphicManager().getSelectedGraph();
                if (selected == null) {
                    return;
                }
                // The recorded configuration is static and therefore shared across all documents
                // until the next copy.
                CmdGraphCopyFont.setLastCfg(selected);
            }
        });
        // Pasting the format is a command and is undoable.
        _actionMap.addAction("pasteFont", new ContextualGrifAbstractAction("MENU_EDIT_PASTE_FONT", ResIcon.getIcon("PASTE_FONT"), null)
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphCopyFont cmd = new CmdGraphCopyFont(doc);
                // Asking for a reference is turned off, so the command uses the format stored by
                // the copy action.
                cmd.setAskForReference(false);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
    }

    /**
     * Registers six alignments with codes 0 to 5 and the same six again with the extra true flag.
     */
    private void createActionMenuToolsGraphicsAlign()
    {
        _actionMap.addAction("align-left", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_LEFT", ResIcon.getIcon("alignleft.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                // Code 0 goes with the align-left key, 1 center, 2 right, 3 top, 4 middle and 5
                // bottom; the "2" keys below reuse the same codes.
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 0);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-center", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_CENTER", ResIcon.getIcon("aligncenter.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 1);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-right", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_RIGHT", ResIcon.getIcon("alignright.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 2);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-top", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_TOP", ResIcon.getIcon("aligntop.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 3);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-middle", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_MIDDLE", ResIcon.getIcon("aligncenter-horiz.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 4);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-bottom", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_BOTTOM", ResIcon.getIcon("alignbottom.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 5);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        // uniformisation des champs des cases
        _actionMap.addAction("align-left2", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_LEFT", ResIcon.getIcon("alignleft2.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                // The third argument true is the only difference from align-left; both keys share
                // a label and help page but use different icons.
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 0, true);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-center2", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_CENTER", ResIcon.getIcon("aligncenter2.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 1, true);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-right2", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_RIGHT", ResIcon.getIcon("alignright2.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 2, true);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-top2", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_TOP", ResIcon.getIcon("aligntop2.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 3, true);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-middle2", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_MIDDLE", ResIcon.getIcon("aligncenter-horiz2.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 4, true);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
        _actionMap.addAction("align-bottom2", new DocGrifAbstractAction("MENU_TOOLS_ALIGN_BOTTOM", ResIcon.getIcon("alignbottom2.gif"), (KeyStroke) null) {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGraphicsAlignment cmd = new CmdGraphicsAlignment(doc, 5, true);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Alignement";
            }
        });
    }
    // annotation:

    public void createActionMenuToolsGraphicsRmk()
    {
        // The box-size edit action uses a rectangle icon of icon size by half icon size and
        // alt+F9. createApplActions does not call this method; it registers seven box-dimension
        // actions when invoked.
        _actionMap.addAction(ACTION_RMK_DIMENSION_EDIT, new ContextualGrifAbstractAction("MENU_EDIT_RMK_DIMENSION_EDIT",
                new RectangleIcon(ApplFrame.getIconSize(), ApplFrame.getIconSize() / 2, null, Color.BLACK), KeyStroke.getKeyStroke("alt F9"))
        {
            
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdEditRmkDimension cmd = new CmdEditRmkDimension(doc); 
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });  
        _actionMap.addAction(ACTION_RMK_DIMENSION_RESET, new ContextualGrifAbstractAction("MENU_EDIT_RMK_DIMENSION_RESET",
       
                null, KeyStroke.getKeyStroke("F9")) 
        {          
            
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdEditRmkDimension cmd = new CmdEditRmkDimension(doc);
                // Reset passes a dimension of -1 by -1 as the new size; the edit action leaves the
                // new dimension unset.
                cmd.setNewDimension(new Dimension( -1, -1)); 
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction(ACTION_RMK_DIMENSION_RESET_WHOLE_DOC, new ContextualGrifAbstractAction("MENU_EDIT_RMK_DIMENSION_RESET_WHOLE_DOC", 
         
                null, KeyStroke.getKeyStroke("ctrl F9")) 
        {           
            
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // The whole-document variants walk every page and build one command per page.
                Iterator<Page>pgs = doc.getGraphicManager().pageIterator();
                // The selection is cleared before any command is built, in all three
                // whole-document variants.
                doc.getGraphicManager().clearAllSelection();
                CmdArray cmds = new CmdArray(doc);
                while(pgs.hasNext())
                {
                    Page page = pgs.next();
                    CmdEditRmkDimension cmd = new CmdEditRmkDimension(doc);
                    // setCurrentPage points each command at the page of this loop pass before
                    // firstdo runs.
                    cmd.setCurrentPage(page);
                    cmd.setNewDimension(new Dimension( -1, -1)); 
                    cmd.firstdo();
                    cmds.add(cmd);
                }
                // All per-page commands are pushed through a single addCommandUndo call.
                doc.addCommandUndo(cmds);
            }
        });
        
        // The "ab" outline icon is built once and shared by the single-box and whole-document
        // adjust actions.
        TxtIcon  adjustIcon = new TxtIcon("ab");
        adjustIcon.setOutline(true);
        adjustIcon.setFont("Monospaced",10,Font.PLAIN);
        _actionMap.addAction(ACTION_RMK_DIMENSION_ADJUST, new ContextualGrifAbstractAction("MENU_EDIT_RMK_DIMENSION_ADJUST",
         	adjustIcon, KeyStroke.getKeyStroke("F11")) 
        {           
            
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Adjusting to content (F11) takes no size; the command decides the dimension
                // itself.
                CmdEditRmkDimensionAuto cmd = new CmdEditRmkDimensionAuto(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction(ACTION_RMK_DIMENSION_ADJUST_WHOLE_DOC, new ContextualGrifAbstractAction("MENU_EDIT_RMK_DIMENSION_ADJUST_WHOLE_DOC",
         	adjustIcon, KeyStroke.getKeyStroke("ctrl F11")) 
        {           
            
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                Iterator<Page>pgs = doc.getGraphicManager().pageIterator();
                doc.getGraphicManager().clearAllSelection();
                CmdArray cmds = new CmdArray(doc);
                while(pgs.hasNext())
                {
                    Page page = pgs.next();
                    CmdEditRmkDimensionAuto cmd = new CmdEditRmkDimensionAuto(doc);
                    cmd.setCurrentPage(page);
                    cmd.firstdo();
                    cmds.add(cmd);
                }
                doc.addCommandUndo(cmds);
            }
        });
        // The " a " outline icon is shared by the two max-adjust actions, F12 and ctrl+F12.
        TxtIcon  adjustMaxIcon = new TxtIcon(" a ");
        adjustMaxIcon.setOutline(true);
        adjustMaxIcon.setFont("Monospaced",10,Font.PLAIN);
        _actionMap.addAction(ACTION_RMK_DIMENSION_ADJUST_MAX, new ContextualGrifAbstractAction("MENU_EDIT_RMK_DIMENSION_ADJUST_MAX",
         	adjustMaxIcon, KeyStroke.getKeyStroke("F12")) 
        {           
            
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Same pattern as the plain adjust, using CmdEditRmkDimensionAutoMax.
                CmdEditRmkDimensionAutoMax cmd = new CmdEditRmkDimensionAutoMax(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
         _actionMap.addAction(ACTION_RMK_DIMENSION_ADJUST_MAX_WHOLE_DOC, new ContextualGrifAbstractAction("MENU_EDIT_RMK_DIMENSION_ADJUST_MAX_WHOLE_DOC",
         	adjustMaxIcon, KeyStroke.getKeyStroke("ctrl F12")) 
        {           
            
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                Iterator<Page>pgs = doc.getGraphicManager().pageIterator();
                doc.getGraphicManager().clearAllSelection();
                CmdArray cmds = new CmdArray(doc);
                while(pgs.hasNext())
                {
                    Page page = pgs.next();
                    CmdEditRmkDimensionAutoMax cmd = new CmdEditRmkDimensionAutoMax(doc);
                    cmd.setCurrentPage(page);
                    cmd.firstdo();
                    cmds.add(cmd);
                }
                doc.addCommandUndo(cmds);
            }
        });

    }


    /**
     * Registers zoom selection, global zoom lock, zoom in and out, page refresh and the zoom
     * frame.
     */
    private void createActionMenuToolsView()
    {
        // Toolbar entry showing a label and the application's zoom control; menus and popups are
        // rejected.
        _actionMap.addAction(ZOOM_COMBO_SELECT,
                new GrifUIAction()
                {

                    // The label is created once per entry and reused on every addTo call.
                    private final JLabel _zoomLbl = new JLabel(ResCvt.getString("GLOBAL_DISPLAY"));

                    @Override
                    public Component addTo(JComponent bar) throws GrifUIException
                    {
                        JPanel panel = new JPanel();
                        panel.setBorder(BorderFactory.createEmptyBorder());
                        panel.add(_zoomLbl);
                        // The zoom control belongs to the application, so setEnabled acts on that
                        // same control.
                        panel.add(_appl.getZoomCtrl());
                        bar.add(panel);
                        return panel;
                    }

                    @Override
                    public Component addTo(JMenu menu) throws GrifUIException
                    {
                        throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
                    }

                    @Override
                    public Component addTo(JPopupMenu menu) throws GrifUIException
                    {
                        throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
                    }

                    @Override
                    public void setEnabled(boolean enable)
                    {
                        _appl.getZoomCtrl().setEnabled(enable);
                    }

                    @Override
                    public void refreshUI()
                    {
                        // refreshUI only resets the label text, so a language change updates it.
                        _zoomLbl.setText(ResCvt.getString("GLOBAL_DISPLAY"));
                    }

                    @Override
                    public String getKey()
                    {
                        return null;
                    }

                });

        // Check action that switches zoom between global and per-page.
        _actionMap.addAction("zoom-global", new GrifAbstractCheckAction("MENU_TOOLS_ZOOM")
        {

            @Override
            public Component addTo(JComponent bar) throws GrifUIException
            {
                // The button returned by super.addTo must be an AbstractButton; its text is
                // removed and lock or unlock icons mark the state.
                AbstractButton ret = (AbstractButton) super.addTo(bar);
                deleteTextButtons();
                ret.setIcon(ResIcon.getIcon("unlock.png"));
                ret.setSelectedIcon(ResIcon.getIcon("lock.png"));
                // The initial selected state is read from the application's global-zoom value.
                ret.setSelected(_appl.getZoomGlobal().booleanValue());
                return ret;
            }

            @Override
            public void actionPerformed(ActionEvent e)
            {
                AbstractButton src = (AbstractButton) e.getSource();
                // The new state is read from the event source, which must be an AbstractButton.
                boolean selected = src.isSelected();
                _appl.getZoomGlobal().setValue(selected);
                // Every button of this action gets the tooltip of the new state, not only the one
                // that was clicked.
                for (AbstractButton but : getButtonList()) {
                    if (selected) {
                        but.setToolTipText(ResCvt.getString("MENU_TOOLS_ZOOM_GLOBAL_TOOLTIP"));
                    } else {
                        but.setToolTipText(ResCvt.getString("MENU_TOOLS_ZOOM_PAGE_TOOLTIP"));
                    }
                }
                // refreshSelect applies the same state to the other buttons of the action.
                refreshSelect(selected);
            }

            @Override
            public void refreshUI()
            {
                // Text is removed again after the inherited refresh, which could otherwise bring
                // it back.
                super.refreshUI();
                deleteTextButtons();
            }
        });
        // Zoom in multiplies by 1.5 and zoom out by 0.6666666666666666, about 2/3, so one step in
        // followed by one out gives 1.5 × 2/3 = 1.0.
        _actionMap.addAction(ZOOM_PLUS, new ViewGrifAbstractAction("MENU_TOOLS_ZOOM_INCREASE", null, KeyStroke.getKeyStroke("PLUS"))
        {

            @Override
            public void actionPerformed(View view)
            {
                view.selectedZoom(1.5d);
            }
        });
        // Passes 0 to selectedZoom instead of a factor.
        _actionMap.addAction(ZOOM_0, new ViewGrifAbstractAction("MENU_TOOLS_ZOOM", null, null)
        {

            @Override
            public void actionPerformed(View view)
            {
                view.selectedZoom(0d);
            }
        });
        _actionMap.addAction(ZOOM_MINUS, new ViewGrifAbstractAction("MENU_TOOLS_ZOOM_DECREASE", null, KeyStroke.getKeyStroke("MINUS"))
        {

            @Override
            public void actionPerformed(View view)
            {
                view.selectedZoom(0.6666666666666666d);
            }
        });
        // F5 refreshes the view and then recomputes the charts.
        _actionMap.addAction("refreshPage", new ViewGrifAbstractAction("MENU_TOOLS_PAGE_REFRESH", ResIcon.getIcon("REFRESH"),
                KeyStroke.getKeyStroke("F5"))
        {

            @Override
            public void actionPerformed(View view)
            {
                view.updateAllView();
                // Recalcule des courbes
                Document doc = _appl.getDocument();
                // Without a document the view is still refreshed, but no chart command runs.
                if (doc == null) {
                    return;
                }
                CmdCourbesRefresh cmd = new CmdCourbesRefresh(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);

            }
        });
        // Opens the zoom frame; it shares its MENU_TOOLS_ZOOM label with ZOOM_0.
        _actionMap.addAction("zoomFrame", new GrifAbstractAction("MENU_TOOLS_ZOOM", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.displayFrame("DLG_EDIT_ZOOM");
            }
        });

    }

    /**
     * Registers the toggles for the open-documents bar and the graphical toolbar.
     */
    private void createActionMenuToolsWindows()
    {
        _actionMap.addAction("drawToggleBar", new GrifAbstractCheckAction("MENU_TOOLS_TOGGLE_BAR", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Action activable
                if (_appl.getDocsBarScroll() == null) {
                    // With no documents bar scroll the action disables itself and keeps that
                    // state.
                    setEnabled(false);
                    return;
                }
                // Visibility is toggled from the application's current state, and refreshSelect
                // then updates the check state of the buttons to match.
                boolean visible = !_appl.isDocsBarScrollVisible();
                _appl.setDocsBarScrollVisible(visible);
                refreshSelect(visible);
            }

        });
        // Same toggle pattern for the graphical tools bar scroll.
        _actionMap.addAction("toogleGraphicalToolsBar", new GrifAbstractCheckAction("MENU_TOOLS_TOGGLE_GRAPHICAL_TOOLBAR", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Action activable
                if (_appl.getToolsBarScroll() == null) {
                    setEnabled(false);
                    return;
                }
                boolean visible = !_appl.isToolsBarScrollVisible();
                _appl.setToolsBarScrollVisible(visible);
                refreshSelect(visible);

            }
        });
    }

    /**
     * Registers the open-documents menu and next or previous document navigation.
     */
    private void createActionMenuDocument()
    {
        // Menu-only entry: the toolbar throws, popups get null.
        _actionMap.addAction(CURRENT_DOCS, new GrifUIAction()
        {

            @Override
            public Component addTo(JComponent bar) throws GrifUIException
            {
                throw new GrifUIException(ResCvt.getString("GLOBAL_ERROR"));
            }

            @Override
            public Component addTo(JMenu menu) throws GrifUIException
            {
                // The application's _currentDocs builds the menu of open documents.
                return _appl._currentDocs.attachToMenu(menu);
            }

            @Override
            public Component addTo(JPopupMenu menu) throws GrifUIException
            {
                return null;
            }

            @Override
            public void setEnabled(boolean enable)
            {
                _appl._currentDocs.setEnabled(enable);
            }

            @Override
            public void refreshUI()
            {
            }

            @Override
            public String getKey()
            {
                return null;
            }

        });
        // ctrl+F6 moves to the next document and ctrl+shift+F6 to the previous one through the
        // same method, with true and false.
        _actionMap.addAction(NEXT_DOC, new GrifAbstractAction("MENU_DOC_NEXT", null, KeyStroke.getKeyStroke("ctrl F6"))
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl._currentDocs.selectedNavigateDoc(true);
            }
        });
        _actionMap.addAction(PREVIOUS_DOC, new GrifAbstractAction("MENU_DOC_PREV", null, KeyStroke.getKeyStroke("ctrl shift F6"))
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl._currentDocs.selectedNavigateDoc(false);
            }
        });
    }

    /**
     * Registers the data panel openers and the verify, clean, unique-name and filter actions.
     */
    private void createActionMenuDataAndCompute_Data()
    {

        // Each call registers one action that opens a panel: the first key is the map key, the
        // second the panel frame key, the third the label, the fourth the icon.
        createActionsDataPanel(_actionMap, ALLDATA, "GLOBAL_DATA", "MENU_DATA_AND_COMPUTE_ALLDATA", null);
        // Only this panel gets a ToolDataIcon, built with 101 and null and set up as a button
        // icon.
        createActionsDataPanel(_actionMap, CSTS, "DLG_EDIT_CST", "MENU_DATA_AND_COMPUTE_CST", new ToolDataIcon(101, null).configure(ToolIcon.IconConfiguration.BUTTON));
        createActionsDataPanel(_actionMap, ATTS, "DLG_EDIT_ATT", "MENU_DATA_AND_COMPUTE_ATT", ResIcon.getIcon("ATTRIBUTS_16"));
        createActionsDataPanel(_actionMap, ASSUMPTIONS, "GLOBAL_ASSUMPTIONS", "GLOBAL_ASSUMPTIONS", ResIcon.getIcon("ASSUMPTIONS_16"));
        createActionsDataPanel(_actionMap, ACTIONS, "GLOBAL_ACTIONS", "GLOBAL_ACTIONS", ResIcon.getIcon("ACTIONS"));
        // Verification collects messages into a fresh GRIFMessages and shows them all in one box.
        _actionMap.addAction("verify", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_VERIF", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                GRIFMessages msgs = new GRIFMessages();
                // The first argument true and the document options are passed to verify unchanged.
                doc.verify(true, doc.getDocOptions(), msgs);
                GRIFMessagesBox.showMessages(_appl.getFrame(), msgs, (String) null, null, false);
            }
        });
        // Removing unused data is a command and is undoable.
        _actionMap.addAction("cleanData", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_CLEAN_DATA", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdCleanUnused cmd = new CmdCleanUnused(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Unique names and IDs run with both flags true.
        _actionMap.addAction("unique", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_UNIQ_NAME", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdUniqNameAndID cmd = new CmdUniqNameAndID(doc, true, true);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Filter and sort are switched on or off application-wide, with true and false.
        _actionMap.addAction("filtreSortActivate", new GrifAbstractAction("MENU_TOOLS_FILTER_AND_SORT_ACTIVATE", null, null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.setFiltreNSort(true);
            }
        });
        _actionMap.addAction("filtreSortDeactivate", new GrifAbstractAction("MENU_TOOLS_FILTER_AND_SORT_DESACTIVATE", null, null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.setFiltreNSort(false);
            }
        });
    }

    /**
     * Registers the compute manager, automatic batch and results display.
     */
    private void createActionMenuDataAndCompute_Compute()
    {
        // The compute manager is an application frame, so no document is needed.
        _actionMap.addAction(COMPUTE_MANAGER,
                new GrifAbstractAction("MENU_DATA_AND_COMPUTE_MANAGER", ResIcon.getIcon("COMPUTE_MANAGER"), null)
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        _appl.displayFrame("DLG_COMPUTE_TITLE");
                    }

                    @Override
                    public Component addTo(JComponent comp) throws GrifUIException
                    {
                        // The added component is cast to JButton; on a JToolBar its icon is
                        // replaced with a ComputeManagerIcon built on that button, while menus
                        // keep the plain icon.
                        AbstractButton but = (JButton) super.addTo(comp);
                        if (comp instanceof JToolBar) {
                            but.setIcon(new ComputeManagerIcon(but));
                        }
                        return but;
                    }
                });
        // The batch launch is a command pushed onto the undo stack like other edits.
        _actionMap.addAction("autobatch", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_AUTOBATCH", ResIcon.getIcon("batch.gif"))
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdAutoBatchLaunch cmd = new CmdAutoBatchLaunch(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Showing results is also done through a command and pushed onto the undo stack.
        _actionMap.addAction("displayca", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_DISPLAY_RESULTS", null, null)
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdDisplayResults cmd = new CmdDisplayResults(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });

    }

    /**
     * Registers group creation, empty group, renaming, ungrouping, group editing and image
     * changes, all sharing one help page.
     */
    private void createActionMenuGroup()
    {
        // Grouping acts on the document through CmdCreateGroup, while the empty-group action uses
        // CmdCreateGroupEmpty.
        _actionMap.addAction("grouping", new DocGrifAbstractAction("MENU_GROUP_GROUP", null, null)
        {
            @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
            }

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdCreateGroup group = new CmdCreateGroup(doc);
                group.firstdo();
                doc.addCommandUndo(group);
            }
        });
        _actionMap.addAction("groupnew", new DocGrifAbstractAction("MENU_GROUP_GROUP_NEW", null, null)
        {
            @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
            }

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdCreateGroupEmpty group = new CmdCreateGroupEmpty(doc);
                group.firstdo();
                doc.addCommandUndo(group);
            }
        });
        // F2 renames the group through an undoable CmdEditGroup.
        _actionMap.addAction("groupChangeName", new DocGrifAbstractAction("MENU_GROUP_CHANGE_NAME", null, KeyStroke.getKeyStroke("F2"))
        {
            @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
            }

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdEditGroup group = new CmdEditGroup(doc);
                group.firstdo();
                doc.addCommandUndo(group);
            }
        });
        _actionMap.addAction("ungrouping", new DocGrifAbstractAction("MENU_GROUP_UNGROUP", null, null)
        {
            @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
            }

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGroupDevelopp group = new CmdGroupDevelopp(doc);
                group.firstdo();
                doc.addCommandUndo(group);
            }
        });
        // Entering and leaving group editing are view actions, so they beep when there is no view.
        _actionMap.addAction("groupEdition", new ViewGrifAbstractAction("MENU_GROUP_ENTER", ResIcon.getIcon("editgrp.gif"), null)
        {
            @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
            }

            @Override
            public void actionPerformed(View view) {
                view.selectedEditGroup();
            }
        });
        _actionMap.addAction("groupEditionQuit", new ViewGrifAbstractAction("MENU_GROUP_QUIT", ResIcon.getIcon("fineditgrp.gif"), null)
        {
            @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
            }

            @Override
            public void actionPerformed(View view) {
                view.selectedQuitGroup();
            }
        });

        // The group image and comment image actions share the same label but use different
        // commands.
        _actionMap.addAction("groupImage", new DocGrifAbstractAction("MENU_GROUP_CHANGE_IMAGE", null, null)
        {
            @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
            }

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdGroupImage group = new CmdGroupImage(doc);
                group.firstdo();
                doc.addCommandUndo(group);
            }
        });
        _actionMap.addAction("commentImage", new DocGrifAbstractAction("MENU_GROUP_CHANGE_IMAGE", null, null)
        {
            @Override
                public String getHelpId() {
                    return "Reseau.PagesGroupes";
            }

            @Override
            public void actionPerformed(Document doc, ActionEvent ae) {
                CmdCommentChangeImage chImg = new CmdCommentChangeImage(doc);
                chImg.firstdo();
                doc.addCommandUndo(chImg);
            }
        });
    }

    /**
     * Registers about, logs, language, help, licence, update, file association and network
     * configuration.
     */
    private void createActionMenuHelp()
    {
        _actionMap.addAction(ABOUT, new GrifAbstractAction("MENU_HELP_ABOUT", null, null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl.selectedAbout();
            }
        });
        // Log sending goes through the document, so it needs an open one.
        _actionMap.addAction("sendLogs", new DocGrifAbstractAction("MENU_FILE_SENDLOGS", ResIcon.getIcon("ATTACHED_FILE"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                doc.selectedSendLogs();
            }
        });
        // French passes 0 and English passes 1 to setLanguage, both with true.
        _actionMap.addAction("languageFR", new DocGrifAbstractAction("GLOBAL_FRENCH", ResIcon.getIcon("flag_francais"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                _appl.setLanguage(0, true);
            }
        });
        _actionMap.addAction("languageEN", new DocGrifAbstractAction("GLOBAL_ENGLISH", ResIcon.getIcon("flag_english"), null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                _appl.setLanguage(1, true);
            }
        });
        // alt+F1 opens the "UserManual" help module with the event.
        _actionMap.addAction(HELP, new GrifAbstractAction("MENU_HELP_HELP", null, KeyStroke.getKeyStroke("alt F1"))
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                CvtHelp.displayModuleHelp(_appl.getFrame(), "UserManual",e);
            }

        });
        // Context help is a ready-made CvtHelpAction for "UserManual".
        _actionMap.addAction(HELP_CONTEXT, new CvtHelpAction("UserManual", null));
        // The generate actions pass true and the fingerprint action passes false to
        // generateUpdateInformation.
        _actionMap.addAction("license_HL_generate", new GrifAbstractAction("MENU_HELP_LICENSE_GENERATE", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                CvtHasp.generateUpdateInformation(_appl, true);
            }

        });
        _actionMap.addAction("license_HL_apply", new GrifAbstractAction("MENU_HELP_LICENSE_APPLY", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                CvtHasp.updateKey(_appl);
            }
        });
        _actionMap.addAction("license_SL_fingerprint", new GrifAbstractAction("MENU_HELP_LICENSE_FINGERPRINT", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                CvtHasp.generateUpdateInformation(_appl, false);
            }
        });
        _actionMap.addAction("license_SL_h2h", new GrifAbstractAction("MENU_HELP_LICENSE_H2H", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // _copyrightStopChecker is set before the rehost call and reset in finally, so it
                // is cleared even when the call throws.
                _appl._copyrightStopChecker = true;
                try {
                    CvtHasp.rehostLicense(true, null);
                } finally {
                    _appl._copyrightStopChecker = false;
                }
            }
        });
        _actionMap.addAction("license_SL_generate", new GrifAbstractAction("MENU_HELP_LICENSE_GENERATE", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                CvtHasp.generateUpdateInformation(_appl, true);
            }

        });
        _actionMap.addAction("license_SL_apply", new GrifAbstractAction("MENU_HELP_LICENSE_APPLY", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                CvtHasp.updateKey(_appl);
            }
        });
        // Same flag handling around the licence configuration change, called with false.
        _actionMap.addAction("license_config", new GrifAbstractAction("MENU_HELP_LICENSE_CONF", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                _appl._copyrightStopChecker = true;
                try {
                    GRIFLicenceConfigPanelAction.changeConfigRestart(_appl, false);
                } finally {
                    _appl._copyrightStopChecker = false;
                }
            }
        });
        // The update check is skipped for the TIME version, which shows an expiry message instead.
        _actionMap.addAction(GRIF_UPDATE, new GrifAbstractAction("MENU_HELP_UPDATE", null, null) {

            @Override
            public String getHelpId() {
                return "Updates";
            }
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                if(CvtHasp.getVersion() == CvtHasp.GRIFVersion.TIME){
                    CvtOptionPane.showMessageDialog(_appl.getFrame(), ResCvt.getString("DLG_MSG_EXPIRED_VERSION"));
                }else{
                    GRIFUpdateManager.getInstance().askForUpdate(_appl);
                }
            }
        });
        // The user and all-users associations differ only in the flag passed to doGrifFileAssoc.
        _actionMap.addAction(GRIF_FILE_ASSOC_USER, new GrifAbstractAction("MENU_HELP_FILE_ASSOC_USER", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                doGrifFileAssoc(false);
            }
        });
        _actionMap.addAction(GRIF_FILE_ASSOC_ALL, new GrifAbstractAction("MENU_HELP_FILE_ASSOC_PRIVILEGED", null, null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                doGrifFileAssoc(true);
            }
        });
        _actionMap.addAction(GRIF_NET_CONFIG, new GrifAbstractAction("MENU_HELP_NET_CONF", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                GRIFNetworkConfigPanelAction.configure();
            }
        });
    }

    /**
     * Exécute le exe permettant d'associer les fichiers au format Grif
     * (uniquement sous Windows)
     */
    private void doGrifFileAssoc(boolean allUser)
    {
        // Off Windows the method returns without doing anything.
        if (CvtDesktop.isWindows()) {
            // allUser true picks the install program, false the per-user one.
            String exe = allUser ? "GRIF-File-Association-Install.exe" : "GRIF-File-Association.exe";
            // The path is built as module execution path, "..", "GRIF-Launcher", exe; for example
            // "/app/bin" gives "/app/bin/../GRIF-Launcher/GRIF-File-Association.exe".
            File pathToExecutable = new File(GrifDirectories.getModuleExecutionPath() + File.separator + ".." + File.separator + "GRIF-Launcher" + File.separator + exe);
            // A missing executable ends the method silently.
            if (!pathToExecutable.exists()) {
                return;
            }
            try {
                // Only the file name is passed to cmd.exe /C, so the working directory set next is
                // what lets it be found.
                ProcessBuilder builder = new ProcessBuilder("cmd.exe", "/C", pathToExecutable.getName());
                builder.directory(pathToExecutable.getParentFile());
                // Error output is merged into standard output so a single reader collects both.
                builder.redirectErrorStream(true);
                Process process = builder.start();
                // All output is read before waitFor, because an unread output pipe can stall the
                // child process.
                Scanner s = new Scanner(process.getInputStream());
                StringBuilder text = new StringBuilder();
                while (s.hasNextLine()) {
                    text.append(s.nextLine());
                    text.append("\n");
                }
                s.close();
                // The exit code and collected output are logged at INFO level.
                int result = process.waitFor();
                Loggeur.log(Level.INFO, "Process exited with result" + result + " and output " + text);
                // The second process, ie4uinit.exe -show, is run and logged the same way but
                // without a working directory.
                builder = new ProcessBuilder("ie4uinit.exe", "-show");
                builder.redirectErrorStream(true);
                process = builder.start();
                s = new Scanner(process.getInputStream());
                text = new StringBuilder();
                while (s.hasNextLine()) {
                    text.append(s.nextLine());
                    text.append("\n");
                }
                s.close();
                result = process.waitFor();
                Loggeur.log(Level.INFO, "Process exited with result" + result + " and output " + text);
            } catch (IOException | InterruptedException ioe) {
                Loggeur.log(Loggeur.SEVERE, ioe.getMessage());
                CvtOptionPane.showMessageDialog(null, ioe.getMessage());
            }
        }
    }

    /**
     * Registers the font dialog, report navigation, report permutation, line edit and search.
     */
    private void createActionTools()
    {
        // fenêtre de définition de la police
        _actionMap.addAction("txtpaint", new DocGrifAbstractAction("MENU_EDIT_FONT",
                CmdGraphEditFontFull.FONT_ICON, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Création de la commande
                CmdGraphEditFont cmd = new CmdGraphEditFontFull(doc);
                // The full font dialog is a CmdGraphEditFontFull command and is undoable.
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        // Panneau de navigation
        _actionMap.addAction(REPORT_NAVIGATE, new DocGrifAbstractAction("MENU_TOOLS_REPORT_NAVIGATE", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Contrôle de la sélection
                ArrayList<ToolGraph> graphs = doc.getGraphicManager().getSelectedGraphs();
                // Builds the nodes to navigate from: a selected report counts as its source node,
                // other nodes count as themselves, and non-node graphs are skipped.
                ArrayList<ToolNode> nodes = new ArrayList<>();
                for (ToolGraph tg : graphs) {
                    if (tg instanceof ToolNode) {
                        // The report branch runs only for reports that are also ToolNode, since it
                        // sits inside the ToolNode test.
                        if (tg instanceof ToolReport) {
                            nodes.add(((ToolReport) tg).getSource());
                        } else {
                            nodes.add((ToolNode) tg);
                        }
                    }
                }
                // Exactly one entry is required; selecting a node and a report that points to it
                // yields two entries for the same node, so the message is shown.
                if (nodes.size() != 1) {
                    CvtOptionPane.showMessageDialog(_appl.getFrame(), ResCvt.getString("DLG_MSG_NAVIGUATE_ONE_NODE_ONLY"));
                    return;
                }
                // Vérification de la présence d'un renvoi
                boolean containsShortcut = false;
                // The node must have at least one observer that is a ToolReport, checked by
                // scanning its observer list.
                List<NodeObserver> observers = nodes.get(0).getObservers();
                for (NodeObserver observer : observers) {
                    if (observer instanceof ToolReport) {
                        containsShortcut = true;
                        break;
                    }
                }
                // No report observer shows a message and returns before the navigation box is
                // built.
                if (!containsShortcut) {
                    CvtOptionPane.showMessageDialog(_appl.getFrame(), ResCvt.getString("DLG_MSG_NAVIGUATE_NO_REPORT"));
                    return;
                }

                //Création de la boîte de navigation
                BoxReportNavigate box = new BoxReportNavigate(_appl.getFrame(), nodes.get(0));
                // The navigation box is modal and opens on the single node found above.
                box.DoModal();
            }

            @Override
            public String getHelpId() {
                return "AideSaisie.Naviguer.Renvois";
            }
        });
        _actionMap.addAction(REPORT_PERMUTE, new DocGrifAbstractAction("MENU_TOOLS_REPORT_PERMUTE", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Contrôle de la sélection
                ToolGraph report = doc.getGraphicManager().getSelectedGraph();
                // Permutation runs only when the single selected graph is a ToolReport; otherwise
                // nothing happens.
                if (report instanceof ToolReport) {
                    CmdReportPermute cmd = new CmdReportPermute(doc, (ToolReport) report);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            }
        });
        // Line editing acts through CmdGraphEditLine and is undoable.
        _actionMap.addAction("lineEdit", new DocGrifAbstractAction("MENU_EDIT_LINE", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdGraphEditLine cmd = new CmdGraphEditLine(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction(SEARCH, new DocGrifAbstractAction("MENU_TOOLS_SEARCH_GROUP", null, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK))
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // ctrl+F opens the search box obtained through BoxSearchGroup.getBox and shows it
                // modally.
                BoxSearchGroup box = BoxSearchGroup.getBox(_appl.getFrame(), _appl);
                box.DoModal();
            }
        });
    }

    /**
     * Registers chart refresh and the chart model save and import actions.
     */
    private void createActionToolsCourbe()
    {
        // alt+C recomputes the charts as an undoable command, the same command F5 runs after
        // refreshing the view.
        _actionMap.addAction("refreshCourbes", new DocGrifAbstractAction("MENU_DATA_AND_COMPUTE_REFRESH_CHARTS", null,
                KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK)) {

                    @Override
                    public void actionPerformed(Document doc, ActionEvent ae) {
                        CmdCourbesRefresh cmd = new CmdCourbesRefresh(doc);
                        cmd.firstdo();
                        doc.addCommandUndo(cmd);
                    }
                });

        _actionMap.addAction("saveChartModel", new DocGrifAbstractAction("MENU_TOOLS_COURBES_SAVEASMODEL", null, null)
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Each chart model action works only when the selected graph is a ToolCourbe.
                ToolGraph grf = doc.getGraphicManager().getSelectedGraph();
                if (grf != null && grf instanceof ToolCourbe) {
                    try {
                        // The save dialog is filtered on "xml"; a null file means cancel and saves
                        // nothing.
                        File modelFile = FileChooserUtility.chooserSaveAsFile(_appl.getFrame(), "xml", null);
                        if (modelFile != null) {
                            // The chart's logical controller is written to the chosen file; an
                            // IOException message is shown in a dialog.
                            doc.saveAsModel(((ToolCourbe) grf).getLogical(), modelFile);
                        }
                    } catch (IOException e) {
                        CvtOptionPane.showMessageDialog(_appl.getFrame(), e.getMessage());
                    }
                }
            }
        });

        _actionMap.addAction("saveChartDefaultModel", new DocGrifAbstractAction("MENU_TOOLS_COURBES_SAVEASDEFAULTMODEL", null, null)
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                ToolGraph grf = doc.getGraphicManager().getSelectedGraph();
                if (grf != null && grf instanceof ToolCourbe) {
                    try {
                        CourbeControleur logical = ((ToolCourbe) grf).getLogical();
                        // The default model file sits in the user's module home for this
                        // application ID, under CourbeControleur's default model name.
                        File tmpFile = new File(GrifDirectories.getModuleHomeForUser(_appl.getID()), CourbeControleur.getDefaultModelName());
                        doc.saveAsModel(logical, tmpFile);
                        // Success is confirmed with an information dialog; failure shows the
                        // exception message as an error.
                        CvtOptionPane.showMessageDialog(_appl.getFrame(), ResCvt.getString("DLG_COURBE_CONTROLEUR_MODEL_SUCCESSFUL_WRITING"),
                                ResCvt.getString("GLOBAL_OK"),
                                JOptionPane.INFORMATION_MESSAGE);
                    } catch (IOException ex) {
                        CvtOptionPane.showMessageDialog(_appl.getFrame(), ex.getMessage(),
                                ResCvt.getString("GLOBAL_ERROR"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        _actionMap.addAction("importChartModel", new DocGrifAbstractAction("MENU_TOOLS_COURBES_USEMODEL", null, null)
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                ToolGraph grf = doc.getGraphicManager().getSelectedGraph();
                if (grf != null && grf instanceof ToolCourbe) {
                    // Passes null as the model file, where the default-model import below passes
                    // the fixed default path.
                    CmdCourbeControleurImport cmd = new CmdCourbeControleurImport(doc, (ToolCourbe) grf, null);
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            }
        });
        _actionMap.addAction("importDefaultChartModel", new DocGrifAbstractAction("MENU_TOOLS_COURBES_USEDEFAULTMODEL", null, null)
        {
            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                ToolGraph grf = doc.getGraphicManager().getSelectedGraph();
                if (grf != null && grf instanceof ToolCourbe) {
                    // Uses the same file path that saveChartDefaultModel writes to.
                    CmdCourbeControleurImport cmd = new CmdCourbeControleurImport(doc, (ToolCourbe) grf, new File(GrifDirectories.getModuleHomeForUser(_appl.getID()), CourbeControleur.getDefaultModelName()));
                    cmd.firstdo();
                    doc.addCommandUndo(cmd);
                }
            }
        });
    }

    /**
     * Static so it can be called without an instance; the action reaches the application through
     * Appl.getAppl() instead of _appl.
     */
    public static void createActionsDataPanel(GrifActionMap map, final String xmlActionKey, final String panelKey, final String titleKey, Icon icon)
    {
        map.addAction(xmlActionKey, new GrifAbstractAction(titleKey, icon, null)
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The wait cursor is shown on the frame while the panel frame is displayed.
                Appl.getAppl().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                Appl.getAppl().displayFrame(panelKey);
                // The default cursor is set back once displayFrame returns.
                Appl.getAppl().getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            @Override
            public String getHelpId() {
                return "Reseau.Tableaux";
            }
        });
    }

    /**
     * Registers the plugins entry, whose content is built by PluginManager.
     */
    private void createActionMenuPlugins()
    {
        // The action body is empty; only its addTo overrides do anything.
        _actionMap.addAction(PLUGINS, new GrifAbstractAction("MENU_PLUGINS")
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {

            }

            // The plugin items are put into the menu by PluginManager and null is returned instead
            // of a component.
            @Override
            public Component addTo(JMenu menu) throws GrifUIException
            {
                PluginManager.getInstance().createActionsPluginsMenu(menu);
                return null;
            }

            @Override
            public Component addTo(JComponent bar) throws GrifUIException
            {
                // Toolbar placement also delegates to PluginManager and returns null.
                PluginManager.getInstance().createActionsPluginsMenu(bar);
                return null;
            }

        });
    }

    /**
     * Registers the debug and maintenance actions: icon reports, logical defines, user checks,
     * garbage collection, repair, option documentation, read-only toggle and XML export.
     */
    private void createActionDebug()
    {
        _actionMap.addAction("generateIconStateOfTheArt", new GrifAbstractAction("generateIconStateOfTheArt", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The original console streams are kept so they can be restored afterwards.
                PrintStream consoleErr = System.err;
                PrintStream consoleOut = System.out;
                try {
                    // Standard output goes to "icons.log" in the working directory, overwriting
                    // it.
                    File file = new File("icons.log");
                    FileOutputStream fos = new FileOutputStream(file);
                    PrintStream ps = new PrintStream(fos);
                    System.setOut(ps);

                    // Error output goes to "../icons.err" in append mode.
                    file = new File("../icons.err");
                    fos = new FileOutputStream(file, true);
                    ps = new PrintStream(fos);
                    System.setErr(ps);
                } catch (FileNotFoundException e1) {
                    System.setErr(consoleErr);
                    System.setOut(consoleOut);
                    e1.printStackTrace();
                }
                // The runner loads, runs, saves and prints its information in that order.
                IconStateOfTheArtRunner exporter = new IconStateOfTheArtRunner();
                exporter.load();
                exporter.run();
                exporter.save();
                exporter.printInfos();
                // Both streams are restored after the runner finishes.
                System.setErr(consoleErr);
                System.setOut(consoleOut);
            }
        });
        _actionMap.addAction("generateIconStateOfTheArtXLS", new GrifAbstractAction("generateIconStateOfTheArtXLS", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                PrintStream consoleOut = System.out;
                try {
                    // Output goes to "../icons.log", one directory above the file used by the
                    // previous action, and overwrites it; error output is not redirected.
                    File file = new File("../icons.log");
                    FileOutputStream fos = new FileOutputStream(file);
                    PrintStream ps = new PrintStream(fos);
                    System.setOut(ps);

                } catch (FileNotFoundException e1) {

                    // On failure only standard output is restored.
                    System.setOut(consoleOut);
                    e1.printStackTrace();
                }
                IconStateOfTheArtExporter exporter = new IconStateOfTheArtExporter();
                exporter.load();
                exporter.printInfos();
                exporter.export();
                System.setOut(consoleOut);
            }
        });
        // An IOException from printInfos is printed as a stack trace.
        _actionMap.addAction("generateLogicalDefines", new GrifAbstractAction("generateLogicalDefines", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                LogTypeDefinesExporter exporter = new LogTypeDefinesExporter();
                try {
                    exporter.printInfos();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        });
        _actionMap.addAction("verifyLogicalUsers", new DocGrifAbstractAction("MENU_DEBUG_VERIFY_USERS", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // Collects the verification report in a StringBuffer with an initial capacity of
                // 1024.
                StringBuffer sb = new StringBuffer(1024);
                // A false result shows a short message and logs the collected report as SEVERE.
                if (!DocumentVerifier.verifyLogicalUsers(doc, sb)) {
                    CvtOptionPane.showMessageDialog(_appl.getFrame(), "Problemes\n Voir logs");
                    Loggeur.log(Loggeur.SEVERE, sb.toString());
                }
            }
        });
        // Correction calls DocumentVerifier directly, without an undoable command.
        _actionMap.addAction("correctionLogicalUsers", new DocGrifAbstractAction("MENU_DEBUG_CORRECT_USERS", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                DocumentVerifier.correctionLogicalUsers(doc);
            }
        });
        _actionMap.addAction("garbageCollector",
                new GrifAbstractAction("MENU_DEBUG_GARBAGE_COLLECTOR", null, null)
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Asks the JVM to run garbage collection.
                        System.gc();
                    }
                });
        // Document repair is a command pushed onto the undo stack.
        _actionMap.addAction("repareDocument", new DocGrifAbstractAction("MENU_DEBUG_REPARE_DOCUMENT", null, null)
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                CmdRepareDocument cmd = new CmdRepareDocument(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        });
        _actionMap.addAction("generateDocOption", new GrifAbstractAction("MENU_TOOLS_DOCUMENTATION_OPTIONS", null, null)
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // A null file from the save dialog means cancel; otherwise the option
                // documentation is written there.
                File optionFile = FileChooserUtility.chooserSaveAsFile(_appl.getFrame(), "xml", null);
                if (optionFile != null) {
                    _appl._optionManager.generateDoc(optionFile);
                }
            }
        });
        // Switches the current document between read-only and writable.
        _actionMap.addAction(READ_ONLY, new DocGrifAbstractAction("MENU_EDIT_READ_ONLY_WRITE")
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
                // The flag is flipped first, then the document updates its read-only state.
                doc.setReadOnly(!doc.isReadOnly());
                doc.updateReadOnly();
                // changeDocument runs last so the application picks up the new state.
                _appl.changeDocument();
            }
        });
        _actionMap.addAction("ExportDocXML", new DocGrifAbstractAction("MENU_DEBUG_EXPORT_DOCUMENT_XML")
        {

            @Override
            public void actionPerformed(Document doc, ActionEvent ae)
            {
            }
        });

    }
}
