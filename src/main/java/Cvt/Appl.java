/*
 * Abstract base for the desktop application object. It builds the main window, holds the open
 * documents, the option sets and the lazily created shared models for document, zoom, pages, tool
 * modes and use modes, and it routes a selection between the graphical view, the graph tree and
 * the data tables. Startup goes through run, which queues create on the event thread. create
 * checks the environment, loads resources, options and properties, validates the licence through
 * CvtHasp, loads plugins, calls initAppl to build actions, modes and the frame, then opens a first
 * document and reads the command line. The shared models fire change listeners that call
 * changeDocument, changePage and modeChanged, which keep the view, tree, tables and title in step.
 * Exit goes through selectedExit: it closes each document with a save prompt, then doExit writes
 * the ini file, releases the licence and the lock and stops the JVM.
 */
package Cvt;

import Aladdin.CvtHasp;
import Aladdin.HaspException;

import Computation.Bank.ResultBankPanel;
import Computation.ComputeManager;
import Computation.Ihm.ComputeManagerPanel;

import Cvt.Action.ContextualActionsManager;
import Cvt.Action.CvtContextualActionsManager;
import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifAbstractCheckAction;
import Cvt.Action.GrifActionMap;
import Cvt.Action.GrifUIAction;
import Cvt.Action.GrifUIActionVisitor;
import Cvt.Action.GrifUIDOM;
import Cvt.Action.GrifUIMenuEnabler;
import Cvt.Action.ReadOnlyActionEnabler;
import Cvt.Arbo.ArboPanel;
import Cvt.Arbo.CvtTreeModel;
import Cvt.Arbo.GraphFilter;
import Cvt.Assumption.PanelEditLogAssumption;
import Cvt.Att.Tables.PanelEditAttribut;
import Cvt.Bloc.LogConnect;
import Cvt.Box.BoxAbout;
import Cvt.Box.BoxContract;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.SelectionInfo.CvtLogInfoPanelFactory;
import Cvt.Box.SelectionInfo.DefaultCvtLogInfoPanel;
import Cvt.Box.Update.UpdateToast;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Cmd.CmdImportDocument;
import Cvt.Ctrl.CvtComboZoom;
import Cvt.Ctrl.GlassCtrlAction;
import Cvt.Events.ApplPublisher;
import Cvt.Export.Pdf.TableProviderExportPDF;
import Cvt.File.PanelEditLogFile;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolComment;
import Cvt.Graphic.ToolCourbe;
import Cvt.Graphic.ToolDynaField;
import Cvt.Graphic.ToolEllipse;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Graphic.ToolLine;
import Cvt.Graphic.ToolPolygon;
import Cvt.Graphic.ToolRectangle;
import Cvt.Graphic.ToolSelect;
import Cvt.Help.CvtHelp;
import Cvt.Images.ImageUtilities;
import Cvt.Import.DocumentEntityImporter;
import Cvt.Import.DocumentProvider;
import Cvt.Launcher.GRIFFileExtension;
import Cvt.Launcher.QuabeVan;
import Cvt.Launcher.GRIFSetup;
import Cvt.Launcher.LaunchFileInspector;
import Cvt.Launcher.LockUtility;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogDelegate;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;
import Cvt.Option.OptionManager;
import Cvt.Option.OptionsTools;
import Cvt.Plugin.PluginManager;
import Cvt.Res.Fonts.ResFont;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResCvt;
import Cvt.Res.ResDocbook;
import Cvt.Res.ResGreek;
import Cvt.Res.ResIcon;
import Cvt.Res.ResLatin;
import Cvt.Res.ResLogProp;
import Cvt.Script.ScriptItemDataResolver;
import Cvt.Script.ScriptItemDataResolverMng;
import Cvt.Script.ScriptItemLogProp;
import Cvt.TableLog.PanelEditLog;
import Cvt.TableLog.PanelEditLogAction;
import Cvt.ToolsMode.ToolsMode;
import Cvt.Update.GRIFUpdateManager;
import Cvt.UseMode.CentralisedUseMode;
import Cvt.UseMode.UseMode;
import Cvt.Util.File.GrifDirectories;
import Cvt.Util.FileIniUtils;
import Cvt.Util.Swing.CvtJTabbedPaneToolBar;
import Cvt.Util.Swing.JTabbedPanelEdits;
import Cvt.Util.Swing.WindowIconUtils;
import Cvt.Util.Templates.DefaultTemplateTreeFactory;
import Cvt.Util.Templates.TemplateChooserBox;
import Cvt.Util.Templates.TemplateDocProvider;
import Cvt.Util.Templates.Tree.TemplateTree;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;
import Cvt.Util.Templates.Tree.TemplateTreePanel;
import Cvt.Util.WithLogDelegateUtils;

import Moca.ResMoca;

import Util.Action.ActionControler;
import Util.Action.CaptureAction;
import Util.Appl.Application;
import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.Bean.CvtLong;
import Util.BoxDialog.BoxDialog;
import Util.CvtDesktop;
import Util.CvtDropperReceiver;
import Util.Debug;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.File.FileChooserUtility;
import Util.File.FileCopyUtility;
import Util.File.FileDropTargetHandler;
import Util.File.FileUtility;
import Util.File.TemporaryFileCreator;
import Util.Filter;
import Util.Graphics.AntiAliasingUtility;
import Util.History;
import Util.LanguageChangeListener;
import Util.Logging.CvtHandler;
import Util.Logging.DefaultGRIFMessage;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;
import Util.Network.AutoDetect.ResProxy;
import Util.Network.ProxyCfg;
import Util.SSLUtils;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.ICvtTabbedablePanel;
import Util.Swing.JToolBarMultiLineLayout;
import Util.Swing.combo.CvtComboBox;
import Util.Update.DownloadUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.DefaultKeyboardFocusManager;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SplashScreen;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.nio.charset.Charset;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TooManyListenersException;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Classe generique d'application.
 */
public abstract class Appl extends Application implements CvtDropperReceiver  {

    /**
     * Language indices stored in _language and in the Language property. getLocale and
     * refreshLanguageRessources treat 0 as French and every other value, including the initial -1,
     * as English.
     */
    public static final int FRENCH_LANGAGE = 0;
    public static final int ENGLISH_LANGAGE = 1;

	/** the copyright string */
	public final static String INITIAL_COPYRIGHT = " GRIF (c) Northwind ";
	 /** gestion des actions sur l'application **/
	protected GrifActionMap _actionMap;

    /** Index sur la langue courante */
    protected int _language = -1;

    /** Nom initial de l'application, cf ResCvt**/
    protected String m_Name;

    /** Chemin vers le fichier de propriétes **/
    protected String m_PropertiesPath;
    /** Proprietes de l'application **/
    protected ApplProperties m_Prop;
    /** Options des documents editables**/
    protected OptionsTools _optTools;

    /** Options centralisees **/
    protected OptionsTools _optAppl;

    /** Fichiers recents **/
    protected RecentFiles _recentFiles;

    /** Les documents en cours **/
    protected CurrentDocs _currentDocs;

    /** Frame des panneaux externes **/
    protected HashMap<String, Appl.ExternalPane> _otherFrames ;
    /** Chemin de recherche courant **/
    protected String m_CurrentPath = null;

    /** Bloc textuel **/
    protected Clipboard m_Clipboard;
    /**
     * Chaines de code associees a chaque identifiant HASP.
     * Une fois dechiffrees par la cle, elles donnent la chaine de verification.
     */
    private final static String[] __codes = { "96a64251c842e25142870c988f8724fd769894867f80b0ff",
                                            "6709186641a471384d5aa92604c9ae44073f2d9b51fe0ac9",
                                            "c4eef109ad20a95e1b8021d574f7fea1fa55b3319a3c9cc7",
                                            null, null, null, null, null, null, null, null,
                                            null, null, null, null, null, null, null, null,
                                            "154d597b896520b3f1d35b5a5ebd3296a3e0455b26cc5673",
                                            "b2010f24a20ab5fbcf142f9f50492c3d93216067397c346d",
                                            "808f175dda3e47b1424167b4341d555056d53bff69471cf7",
                                            "45a6acf8372ea700270e3387d5c7a6b58a7a8126cf90c3fa",
                                            "6f5e6ebb3afbb96b49139d42c91c93e8c8a70b0b36bae3e6",
                                            "51c6111b7f2d3418fd455a053dc20b4179d38dc8ad74d87b",
                                            null,
                                            "b54f723c16ffbc8738a3f8b8d0ffbeaabf4d82604298de4c",
                                            "febbccfe83a52b63552cf1f7426f0ec6b1f8e30fd32a3fa1",
                                            "664548ca718ffcb4739f52b0e64e1097e9f09c751cd7f711",
                                            "d68a14aff865b66d8366878aaf56d6328e1d0c3b44032c9a",
                                       };
    /** Chaine de verification **/
    private String _copyright = INITIAL_COPYRIGHT;

	/** Frame principale de l'application**/
    private ApplFrame _applFrame;
    /**
     * Set by createComputeManager during initAppl and initialised there. It is null before that
     * point, so getComputeManager returns null if it is called earlier in create.
     */
    protected ComputeManager _computeManager;
    /** Temps d'affichage initial du tip en millisecondes **/
    public static final int TOOLTIP_INITIAL_DELAY = 750;
    /** Intervalle à partir duquel TimeTip considère qu'il y a
	 * repositionnement */
    public static final int TOOLTIP_RESHOW_DELAY = 500;
    /** Temps de disparition du message **/
    public static final int TOOLTIP_DISMISS_DELAY = 10000;

    /**
     * The encoding comes from the system property, with ISO8859_15 as the default. create copies
     * the result into file.encoding after prepare has run, so a value set during prepare is the
     * one applied.
     */
    public static final String getFileEncoding(){
        return 	System.getProperty("GRIF.file.encoding","ISO8859_15");
    }

    /** @return l'application courante. */
    public static Appl getAppl() {
        // Casts the instance registered through Application.setAppl in run. Code reached from
        // create, such as the listeners and the drop handler, depends on that registration having
        // happened first.
        return (Appl) Application.getApplication();
    }

    @Override
    public ApplFrame getFrame() {
        // Null in console mode and before initAppl builds the frame. That is why many methods here
        // return early in console mode or test the frame for null before using it.
        return _applFrame;
    }

    @Override
    public String getUserHomeDir() {
    	// A fixed relative folder name, the same for every subclass that does not override it.
    	return "GRIF";
    }

    @Override
    public String getLogPropertiesPath() {
		// Logging configuration is taken from the binary directory and returned as an absolute
		// path, not from the per-user home.
		return new File(GrifDirectories.getGRIFBinDir(), "log.properties").getAbsolutePath();
    }
    
    /**
     * Collects the warnings and errors met during startup: demo licence, plugin problems, a failed
     * default template and a document class that cannot be loaded. create shows them once the
     * frame is visible, and run shows them when create throws.
     */
    protected GRIFMessages _launchingErrors = new GRIFMessages(); 

    /**
     * Builds the appl
     */
    public Appl() {
        // The log root is set before loadConfig so that log files go to the module's per-user
        // home. getID is abstract and is called here from the superclass constructor, so a
        // subclass must answer it without relying on its own fields, which are not yet
        // initialised.
        CvtHandler.setLogRoot(GrifDirectories.getModuleHomeForUser(getID()));
        Loggeur.loadConfig(this);
        Loggeur.log(getClass(), Loggeur.INFO, "###############################################################");
        StringBuilder versionAndCopyright = new StringBuilder();
        versionAndCopyright.append("GRIF version ").append("2023.17");
        versionAndCopyright.append(" (").append("15.17.0.0").append(") ");
        versionAndCopyright.append(INITIAL_COPYRIGHT);
        Loggeur.log(Loggeur.INFO, versionAndCopyright);
        Loggeur.log(Loggeur.INFO, "Module : " + getID());
        Loggeur.logSystemConfig();
        Loggeur.log(Loggeur.INFO, "UserHome : " + GrifDirectories.getModuleHomeForUser(getID()).getAbsolutePath());
        Loggeur.log(Loggeur.INFO, "ModulePath : " + GrifDirectories.getModuleExecutionPath());
        Loggeur.log(Loggeur.INFO, "TmpPath : " + TemporaryFileCreator.getTmpDir().getAbsolutePath());
    }

    public static void run(final Appl appl, final String[] args) {
        // Startup is deferred onto the event thread because create builds Swing components. Any
        // exception from create is logged, added to the launch errors and shown. It then ends the
        // JVM with status 1, unless CvtDesktop.isTUMode is true.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Registration must come before create, because create and the listeners it
                // installs reach this instance through getAppl.
                Application.setAppl(appl);
                try {
                    appl.create(args);         //creation de la fenetre
                    Loggeur.log(Appl.class, Loggeur.INFO, "Application successfully started");
                    Loggeur.log(Loggeur.class, Loggeur.FINE, "Available memory : " + CvtDesktop.getAvailableMemory() / (1024 * 1024) + " MB");
                } catch (Exception e) {
                    Loggeur.log(Appl.class, Loggeur.SEVERE, e);
                    appl.getLaunchingErrors().addException(e);
                    appl.displayLaunchError();
                    if (!CvtDesktop.isTUMode()) {
                        System.exit(1);
                    }
                }
                System.gc();
            }
        });
    }

    /**
     * With optionnal true, a Yes/No confirmation decides, and any answer other than Yes returns
     * false without touching the documents or windows.
     */
    public static boolean restart(Appl appl, boolean optionnal) {
        if (optionnal) {
            int res = CvtOptionPane.showConfirmDialog(appl.getFrame(), ResCvt.getString("DLG_MSG_APPLICATION_RESTART_OPTIONAL"), ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_OPTION);
            if (res != JOptionPane.YES_OPTION) {
                return false;
            }
        } else {
            CvtOptionPane.showConfirmDialog(appl.getFrame(), ResCvt.getString("DLG_MSG_APPLICATION_RESTART"), ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_OPTION);
        }

        return doRestart(appl);
    }

    /**
     * Remembers the files of documents saved at least once and closes every document through
     * selectedClose, so the user can still cancel and get false. It then tears the application
     * down without ending the JVM, launches the module again with the remembered paths and exits
     * with status 0.
     */
    private static boolean doRestart(Appl appl) {
        CurrentDocs docs = appl.getCurrentDocs();
        int size = docs.getSize();
        List<File> lstFiles = new ArrayList<File>();

        // New documents that were never saved have no path worth reopening and are left out of the
        // relaunch list.
        for (int i = 0; i < size; i++) {
            Document doc = docs.get(i);
            if (doc.getFile() != null && doc.isFileAlreadySaved()) {
                lstFiles.add(doc.getFile());
            }
        }

        //tant que des docs sont ouvert on demande leurs fermeture et donc leurs enregistrement eventuel
        while (appl.getDocument() != null) {
            // A single cancel on a save prompt aborts the restart, and the remaining documents
            // stay open.
            if (!appl.selectedClose()) {
                return false;
            }
        }
        //Cloture de toutes les fenêtres
        appl.doExit(false);
        String[] paths = new String[lstFiles.size()];
        for (int i = 0; i < lstFiles.size(); i++) {
            paths[i] = lstFiles.get(i).getAbsolutePath();
        }
        //relancement de l'appl
        try {
            // Hands this module's ID and the remembered paths to QuabeVan.launchModule. An
            // IOException is only logged, and the current process still exits just after.
            QuabeVan.launchModule(appl.getID(), paths, false);
        } catch (IOException e) {
            Loggeur.log(e);
        }
        Loggeur.closeLogger();
        System.exit(0);

        return true;
    }

    /**
     * Method called on create or renew.
     *
     * @param args arguments de la ligne de commande
     * @throws GrifException si l'application ne peut pas demarrer
     */
    public final void create(final String[] args) throws GrifException {
        // The environment checks are skipped when either test mode flag is set. The GrifException
        // from verifyEnvironement therefore only stops normal launches.
        if (!CvtDesktop.isTUMode() && !CvtDesktop.isExternalTUMode()) {
            verifyEnvironement();
        }

        // prepare runs before anything reads options or properties, which lets subclasses act on
        // the command line early. The base version does nothing.
        prepare(args);
        // file.encoding is overwritten with the module encoding. Code that reads the property
        // later in this JVM sees that value.
        System.setProperty("file.encoding", getFileEncoding()); 
        Loggeur.log(Level.FINER,"Adding certificates on current JRE");
        // Certificates found in the install Certificates folder and then in the per-user one are
        // handed to SSLUtils.addCertsToJRE before any network use in this method.
        SSLUtils.addCertsToJRE(new File(GrifDirectories.getToolsInstallDir(), "Certificates").getAbsolutePath());
        SSLUtils.addCertsToJRE(new File(GrifDirectories.getGrifHomeForUser(), "Certificates").getAbsolutePath());
        // The certificate download runs on its own background thread, so startup does not wait for
        // it. The file goes into the per-user Certificates folder, which has already been scanned
        // above and is therefore only picked up at a later start.
        new Thread(){
            @Override
            public void run(){
                DownloadUtils.downloadCertificate(new File(GrifDirectories.getGrifHomeForUser(),"Certificates/download-grif-northwind-example.der"));
            }
        }.start();
     
        if (!CvtDesktop.isTUMode()) {
            // Outside test mode, an uncaught exception in any thread is published, logged with its
            // stack, followed by a dump of the current document, and shown with a contact message.
            // With assertions enabled, the assert throws first, so the dump and the message box
            // are skipped.
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                	ApplPublisher.getInstance().notifyErrorOccured(e);
                	Loggeur.log(Loggeur.SEVERE, e.getMessage());
                	for(StackTraceElement trace : e.getStackTrace()){
                		Loggeur.log(Loggeur.SEVERE, trace.toString());
                	}
                    assert false;

                    dump();

                    GRIFMessages msgs = new GRIFMessages();
                    msgs.addError(ResCvt.getString("DLG_MSG_RESALER_CONTACT"));
                    msgs.addException(e);

                    // si deja une MSGBOX a l'ecran alors on ne cree pas une autre erreur
                    // sinon on risque d'avoir des msgbox en cascade si l'exception c'est a cause d'un affichage
                    if (getCurrentModal() instanceof GRIFMessagesBox) return;
                    // The box is parented on the current modal window, so it appears above
                    // whatever dialog was active when the exception happened.
                    GRIFMessagesBox.showMessages(getCurrentModal(), msgs);
                }
            });
        }

        // The user ini path is <module user home>/<ID>.ini. readProperties creates it from the
        // install copy when it is missing, and onCloseAppl writes it back on exit.
        m_PropertiesPath = GrifDirectories.getModuleHomeForUser(getID()) + File.separator + getID() + ".ini";
        // initAttributes must run before createOptionsTools and readProperties, because it creates
        // _optTools, _optAppl, _recentFiles and the action map that those steps dereference.
        defineRessources();
        defineManager();
        initAttributes();
		createOptionsTools();
        
        getCentralisedUseMode().defineOptionsTab(_optionManager, _optAppl, _optTools);
        // m_Prop is created empty here and filled by readProperties. The readXxxProperty helpers
        // called before this point return their defaults because m_Prop is still null.
        m_Prop = new ApplProperties();
        readProperties();

        if (!CvtDesktop.isConsoleMode()) {
            // The look and feel is chosen from the appl options just read, so it is applied after
            // readProperties and before initAppl builds any frame.
            initApplTheme();
        }

        GRIFMessages msgForLicences = new GRIFMessages();
        // CvtHasp gathers its own diagnostics. They are logged, and depending on the licence state
        // below they either become part of the fatal error or are folded into a launch warning.
        CvtHasp hasp = CvtHasp.getInstance();
        msgForLicences.addMessages(hasp.getMessages());

        Loggeur.log(Loggeur.CONFIG, "HaspID=" + hasp.getLicenseSerial());
        Loggeur.log(Loggeur.CONFIG, "License.Type=" + CvtHasp.getVersion());

        if (!msgForLicences.isEmpty()) msgForLicences.log();

        // There are three outcomes. An unusable licence aborts startup, with a not-found error
        // inserted before the collected messages. A demo licence adds a warning to the launch
        // errors and continues. Any other usable licence continues silently.
        if (!hasp.isVersionUsable()) {
            msgForLicences.insertErrorFirst(ResCvt.getString("MSG_LICENCE_NOT_FOUND_EXIT"));
            throw new GrifException(msgForLicences);
        } else if (hasp.isVersionDemo()) {
            DefaultGRIFMessage msg = new DefaultGRIFMessage(Loggeur.WARNING, 
            		ResCvt.msgFormat("MSG_LICENCE_UNDETECTED_DEMO_ACTIVATED_MF", msgForLicences.toString()));
            msg.setOrigin(ResCvt.getString("DLG_FIRSTSTART_LICENCE"));
            _launchingErrors.addMessage(msg);
        }

        // SplashScreen.getSplashScreen returns null when no splash image was configured, and it
        // can throw in headless environments. Both cases leave javaSplash null.
        SplashScreen javaSplash;
        try{
        	javaSplash = SplashScreen.getSplashScreen();
        }catch(Exception e){
        	javaSplash = null;
        }
    	// In GUI mode the licence edition text is drawn over the splash image. In console mode an
    	// existing splash is closed at once, and any error while closing it is ignored.
    	if (!CvtDesktop.isConsoleMode() && javaSplash != null) {
        	//Affiche version GRIF
            Graphics2D g2d = javaSplash.createGraphics();
            AntiAliasingUtility.setAA(g2d,true, true);

			g2d.setColor(Color.BLACK);
			Font f = new Font("SansSerif", Font.PLAIN, 20);
			g2d.setFont(f);
			String splashMessage;
			// The colour and text follow the licence: red for the full total edition, blue for
			// full standard, and black with the demo text in every other case.
			if (CvtHasp.getInstance().isVersionFullTotal()) {
				g2d.setColor(Color.RED);
				splashMessage = ResCvt.getString("DLG_SPLASH_VERSION_TE");
			} else if(CvtHasp.getInstance().isVersionFullStandard()){
				g2d.setColor(Color.BLUE);
				splashMessage = ResCvt.getString("DLG_SPLASH_VERSION_COM");
			}else {
				g2d.setColor(Color.BLACK);
				splashMessage = ResCvt.getString("DLG_SPLASH_VERSION_DEMO");
			}
			// Each line's baseline is placed one font height below the previous one, starting from
			// the fixed point. For example, with y at 315 and a font height of 24, the first line
			// is drawn at 339 and the second at 363.
			int x = 725;
			int y = 315;// a modifier selon le splash
			for(String line : splashMessage.split("\n")){
				g2d.drawString(line, x, y += g2d.getFontMetrics().getHeight());
			}
			javaSplash.update();
        }else if(CvtDesktop.isConsoleMode() && javaSplash != null){
        	try{
        		javaSplash.close();
        	}catch(Exception e){
        		
        	}
        }

        m_Name = ResCvt.getString("DLG_TITLE_DEFAULT");
        
        // The first-launch flag is cleared only after firstLaunch returns. If the contract is
        // refused there, System.exit runs first, the ini is never written, and the questions are
        // asked again at the next start.
        Boolean firstLaunch = (Boolean) getApplOptions().getProperty("Appl", "First");
        if (firstLaunch) {
            firstLaunch();
            getApplOptions().setProperty("Appl", "First", new Boolean(false));
        }

        // The year length from the setup properties is normalised by TimeUnit and exported under
        // the system property name yearlenght, spelled exactly as in the code.
        String yearLenght = GRIFSetup.getInstance().getProperties().getProperty("Options.YearLength");
        System.setProperty("yearlenght", String.valueOf(TimeUnit.normalizeYearDuration(yearLenght)));

        //si on est en mode console
        if (CvtDesktop.isConsoleMode()){
        	Loggeur.log(Loggeur.CONFIG,"Console Mode");
        }
        
    	//Chargement des plugins s'il y en a
        loadPlugins();
        
        // Plugins are loaded before initAppl because createActions, called from it, asks
        // PluginManager for the plugin actions.
        initAppl();
        Loggeur.log(getClass(), Loggeur.INFO, "Module is initialized");

        // In GUI mode the frame is made visible before the first document is created, and failing
        // to create that document is fatal. Console mode starts without any document.
        if (!CvtDesktop.isConsoleMode()) {
            updateFrameTitle();
            Loggeur.log(Loggeur.INFO, "Setting frame visible");
            getFrame().setVisible(true);
            Loggeur.log(Loggeur.INFO, "Frame displayed on screen:" + getFrame().getGraphicsConfiguration().getDevice().getIDstring());
            if (selectedNew() == null) {
                throw new GrifException("Fatal error while creating first document");
            }
        }

        // Launch errors are shown only after the frame is visible, so that the message box has a
        // parent window.
        if (!getLaunchingErrors().isEmpty()) {
            Loggeur.log(getClass(), Loggeur.FINER, "Displaying errors");
            displayLaunchError();
        }
        
        // The lock marks this module as running (see isStarted), and the launch-file inspector is
        // started only once the lock exists. doExit removes both.
        LockUtility.createLock(getID());

        Loggeur.log(Loggeur.FINER, "Starting launcher inspection");
        LaunchFileInspector.startInspection(getID());
        Loggeur.log(Loggeur.FINER, "Displaying disclamer");
        disclamer();
        
        Loggeur.log(Loggeur.FINER, "Reading arguments");
        // createArgsReader lets subclasses replace command-line handling. When start returns true,
        // waitQueueAndExit closes the application through the normal exit path.
        ArgumentReader reader = createArgsReader(args);
        if (reader.start()) {
        	waitQueueAndExit();
        }
    }
    
    protected ArgumentReader createArgsReader(String[] args){
    	return new DefaultArgumentReader(this, args);
    }
    
    /**
     * Running means that the lock created near the end of create is present. doExit removes it
     * again.
     */
    public boolean isStarted(){
    	return LockUtility.isLocked(getID());
    }

    /**
     * Plugin loading messages are always logged, but they are added to the launch errors only when
     * they contain a warning or an error, so purely informative messages do not open the launch
     * box at startup.
     */
    protected void loadPlugins(){
    	GRIFMessages pluginLoadingErrors = new GRIFMessages();
		PluginManager.getInstance().loadPlugins(pluginLoadingErrors);
    	pluginLoadingErrors.log();
    	if(pluginLoadingErrors.containsWarnings() || pluginLoadingErrors.containsErrors()){
    		_launchingErrors.addMessages(pluginLoadingErrors);
    	}
    	// Only the CONFIG log line below depends on whether the setup enables the monitoring
    	// plugin.
    	boolean monitoringMustBeActivated =
    			GRIFSetup.getInstance().withGRIFMonitoringPlugin();
    	// si le plugin n'est pas chargé et que la licence ne le permet pas on n'affiche pas de message
    	if (!PluginManager.getInstance().hasPlugin("grif-monitoring") && 
    			!monitoringMustBeActivated) {
    	}
    	
    	if(!monitoringMustBeActivated){
    		Loggeur.log(Level.CONFIG,"GRIF-monitoring not activated");
    	}
    }
       
    /**
     * The JVM must have been started with a java.library.path containing ../lib, ..\lib or
     * ./run/lib, compared case-insensitively; otherwise startup fails with a hint naming
     * CvtDesktop.getBatchFileSuffix. On Windows only the versions accepted by isWindows5,
     * isWindows6 or isWindows10 pass; other systems are not checked here.
     */
    protected void verifyEnvironement() throws GrifException {
        // Verification de la valeur du paramètre de la JVM java.library.path
        String libraryPath = System.getProperty("java.library.path");
        if (libraryPath == null || !(libraryPath.toLowerCase().contains("../lib") || libraryPath.toLowerCase().contains("..\\lib") 
        		|| libraryPath.toLowerCase().contains("./run/lib") )) {
            throw new GrifException("java.library.path not set, please use " +  CvtDesktop.getBatchFileSuffix());
        }

        // Verification de la version windows
        if ((CvtDesktop.isWindows() && !CvtDesktop.isWindows5() && !CvtDesktop.isWindows6() && !CvtDesktop.isWindows10())){
            throw new GrifException("Windows version not supported");
        }
    }

    /**
     * Permet de initialiser l'application lors du premier démarrage de GRIF.
     */
    protected void firstLaunch() {
        //On récupere la langue demandée lors de l'installation
        GRIFSetup setup = GRIFSetup.getInstance();
        // The language chosen at installation is read from the setup properties.
        Properties setupProperties = setup.getProperties();

        int lgg;
        try {
            // A missing value also lands in the catch, because Integer.parseInt(null) throws
            // NumberFormatException. That case and a non-numeric value both fall back to 1, which
            // is English.
            lgg = Integer.parseInt(setupProperties.getProperty("Appl.Language"));
            getApplOptions().setProperty("Appl", "Language", String.valueOf(lgg));
            // refreshUI is false because during create the frame and panels do not exist yet.
            setLanguage(lgg, false);
        } catch (NumberFormatException error) {
            getApplOptions().setProperty("Appl", "Language", String.valueOf(1));
            setLanguage(1, false);
        }

        // Full total licences get a one-off notice here, and they skip the contract dialog below.
        if(CvtHasp.getInstance().isVersionFullTotal()){
        	CvtOptionPane.showMessageDialog(null, ResCvt.getString("GLOBAL_DISCLAMER_TOTAL"));
        }
        
        // detection du client mail thunderbird si possible
        if (CvtDesktop.isThunderbird()) {
            // When CvtDesktop detects that mail client, its name becomes the default MailClient
            // option.
            getApplOptions().setProperty("MailClient", "Name", CvtDesktop.MailClient.THUNDERBIRD.toString());
        }

        /** Affichage de la boite Licence */
        if (!CvtDesktop.isTUMode() && !CvtDesktop.isExternalTUMode() && !CvtDesktop.isConsoleMode()) {
        	// Outside test and console modes, non-total licences must accept the contract.
        	// Refusing ends the JVM at once with status 0, before the properties, the lock or the
        	// first-launch flag are written.
        	if(!CvtHasp.getInstance().isVersionFullTotal()){
		        BoxContract boxContract = new BoxContract(this);
		        DefaultBoxDialogEx box = new DefaultBoxDialogEx(null, boxContract) {
		            @Override
		            protected void addButtons() {
		                addButtons(true, true, false);
		            }
		        };
		        WindowIconUtils.setIcon(box, getApplIconKey());
		        if (!box.DoModal()) {
		            System.exit(0);
		        }
        	}
        }
    }

    /**
     * Si GRIF STANDARD uniquement : si l'annee de la licence est depassee,
     * un message de fin de maintenance est affiche au plus une fois par mois.
     */
    protected void disclamer() {
        // Only full standard licences are affected. Appl/Maintenance holds the month (1 to 12) in
        // which the notice was last shown. Example: the licence year is before the current year,
        // it is March (3) and the stored value is 2; since 2 < 3 the notice shows and 3 is stored,
        // so later launches in March stay silent. While the licence year is current, the value is
        // reset to 0.
        CvtHasp hasp = CvtHasp.getInstance();
        if (hasp.isVersionFullStandard()) {
            int actualYear = Calendar.getInstance().get(Calendar.YEAR);
            int lastPayedYear = hasp.getLicenseYear();

            if (actualYear > lastPayedYear) {
                int actualMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
                Long lastMonthWarning = (Long) getApplOptions().getProperty("Appl", "Maintenance");
                // message affiche si pas encore affiche ce mois-ci
                if (lastMonthWarning < actualMonth) {
                    CvtOptionPane.showMessageDialog(getFrame(), ResCvt.msgFormat("DLG_ABOUT_MAINTENANCE_LIMIT_MF", "" + lastPayedYear));
                    getApplOptions().setProperty("Appl", "Maintenance", new Long(actualMonth));
                }
            } else {
                getApplOptions().setProperty("Appl", "Maintenance", new Long(0));
            }
        }
    }

    /**
     * The Compute/CPUDetected option wins when it is at least 1. A missing, zero or negative value
     * falls back to the processor count the JVM reports. Demo licences are capped at 2: 8 detected
     * gives 2, and 1 gives 1.
     */
    public int getMaxCPUNb() {
        Number nbProc = (Number) getApplOptions().getProperty("Compute", "CPUDetected");
        // option absente ou invalide : nombre de processeurs vus par la JVM
        if (nbProc == null || nbProc.intValue() < 1) {
            nbProc = Runtime.getRuntime().availableProcessors();
        }
        int nbProcInt = nbProc.intValue();
        if (CvtHasp.getInstance().isVersionDemo()) {
            nbProcInt = Math.min(nbProc.intValue(), 2);
        }
        return nbProcInt;
    }

    /**
     * The factory result is stored first and then initialised, so getComputeManager can return an
     * instance whose init has not finished only if init itself calls back into it.
     */
    protected void createComputeManager() {
        _computeManager = ComputeManager.create();
        _computeManager.init();
    }
    /**
     * getter
     *
     * @return le _computeManager
     */
    public ComputeManager getComputeManager() {
        return _computeManager;
    }

    /**
     * Only the current document is dumped, and nothing happens without one. It is called from the
     * uncaught-exception handler installed in create.
     */
    public void dump() {
        if (getDocument() != null) {
            getDocument().dump();
        }
    }

    /**
     * The cursor is applied to the main frame and to every external pane window, so a long task
     * shows the same cursor everywhere. In console mode there is no window and the call does
     * nothing.
     */
    public void setApplCursor(Cursor cursor) {
        if (CvtDesktop.isConsoleMode()) return;
        getFrame().setCursor(cursor);
        if (_otherFrames != null) {
            for (Appl.ExternalPane xPanel : _otherFrames.values()) {
                xPanel._parent.setCursor(cursor);
            }
        }
    }

    /**
     * Converts a predefined cursor ID such as Cursor.WAIT_CURSOR and delegates to the Cursor
     * overload.
     */
    public void setApplCursor(int CursorID) {
        if (CvtDesktop.isConsoleMode()) return;
        Cursor cursor = Cursor.getPredefinedCursor(CursorID);
        setApplCursor(cursor);
    }

    public Cursor getApplCursor() {
        if (CvtDesktop.isConsoleMode()) return null;
        return getFrame().getCursor();
    }

    /**
     * Lays out, validates and repaints the main frame. It does nothing before the frame exists or
     * in console mode.
     */
    public void refreshAppl() {
        ApplFrame frame = getFrame();
        if (frame == null) return;

        getFrame().getContentPane().doLayout();
        getFrame().validate();
        getFrame().repaint();
    }


    /**
     * Hook called from create after the resource bundles are defined and before the attributes are
     * built. The base version does nothing.
     */
    protected void defineManager() {
    }

    public abstract String getID();

    /**
     * The setup property Options.LicenceType, PACKAGE by default, chooses between the package and
     * the module identifier; any other LicenceType constant selects the module one. A value that
     * is not a constant name makes valueOf throw IllegalArgumentException.
     */
    public final int getHaspID() {
        String licenceTypeStr = GRIFSetup.getInstance().getProperties().getProperty("Options.LicenceType", GRIFSetup.LicenceType.PACKAGE.name());
        GRIFSetup.LicenceType licenceType = GRIFSetup.LicenceType.valueOf(licenceTypeStr);

        return licenceType == GRIFSetup.LicenceType.PACKAGE ? getPackageHaspID() : getModuleHaspID();
    }

    /**
     * Spécifie l'id du package concerné.
     *
     * @return l'id du package
     */
    public abstract int getPackageHaspID();

    /**
     * Spécifie l'id du module concerné.
     * @return l'id du module
     */
    public abstract int getModuleHaspID();


    /** retourne la clef de l'icon de l'application **/
    public String getApplIconKey() {
        // Icon key used by setIcon for the main frame and by firstLaunch for the contract dialog.
        return "logo-total.gif";
    }

    /**
     * Retourne les erreurs de lancement.
     * 
     * @return les erreurs de lancement
     */
    public GRIFMessages getLaunchingErrors() {
        // Returns the live collection, so callers such as run and selectedNew append to it
        // directly.
        return _launchingErrors;
    }

    /**
     * Affiche les messages d'erreurs de lancement de l'application
     *
     */
    public final void displayLaunchError() {
        // In the test modes, launch messages without errors are only logged, so no modal box
        // blocks the run. Otherwise, and whenever there is an error, they are shown in a box
        // titled with the application title.
        if ((CvtDesktop.isTUMode() || CvtDesktop.isExternalTUMode()) && !_launchingErrors.containsErrors()) {
            Loggeur.log(Level.WARNING, _launchingErrors.getMessages());
        } else {
        	GRIFMessagesBox.showMessages(getFrame(), _launchingErrors, getApplTitle() +  " " + ResCvt.getString("DLG_APPL_ERRORBOX_TITLE"));
        }
    }

    /**
     * Listeners are notified in registration order by fireListenerLggChg, and this class offers no
     * way to remove them.
     */
    private final ArrayList<LanguageChangeListener> _lggChgListeners = new ArrayList<LanguageChangeListener>();// stocke tous les objets qui ont besoin de réagir qd on change la langue

    /**
     * Permet d'enregistrer un simple listener sur la gestion du changement de langue
     *
     * @param listener listener à ajouter
     */
    public void addLggChgListener(LanguageChangeListener listener) {
        _lggChgListeners.add(listener);
    }

    /**
     * Appelé qd une notification de changement de langue vient d etre emit
     */
    private void fireListenerLggChg() {
        for (LanguageChangeListener listener : _lggChgListeners) {
            listener.refreshUI();
        }
    }

    /**
     * Refreshes every language-dependent part in a fixed order: plugins, contextual actions when
     * they exist, the action map, options, views, external panes and registered listeners, and
     * finally the frame layout. It needs _actionMap and _optionManager, which exist only after
     * create has built them.
     */
    public void refreshUI() {
    	PluginManager.getInstance().refreshUI();
    	ContextualActionsManager ctxActionMng = getContextualActionManager();
    	if(ctxActionMng != null){
    		ctxActionMng.refreshUI();
    	}
    	_actionMap.refreshUI();
    	_optionManager.refreshUI();
    	updateAllView();
    	refreshExtPanelUI();
        fireListenerLggChg();
        refreshAppl();
    }

    /**
     * Getter sur la langue courante.
     *
     * @return l'index de la langue courante
     */
    public int getLanguage() {
        return _language;
    }
    
    public Locale getLocale(){
    	// Only index 0 gives French. 1 and any other value, including the initial -1, give
    	// English.
    	return _language == FRENCH_LANGAGE ? Locale.FRENCH : Locale.ENGLISH;
    }

    /**
     * Permet de spécifier la langue courante.
     *
     * @param language index de la langue
     * @param refreshUI determine si l'interface doit etre updaté immediatement
     */
    public boolean setLanguage(int language, boolean refreshUI) {
        // Returns false without doing anything when the index is unchanged. Because _language
        // starts at -1, the first call with a real index always reloads the resources.
        if (_language == language) return false;
        _language = language;
        // on (re)charge les ressources associées, et on avertit les users !
        refreshLanguageRessources();
        CurrentDocs docs = getCurrentDocs();
        if (docs != null) {
            // docs is still null when readProperties calls this during create, since initAppl
            // builds the CurrentDocs later.
            docs.changeIndice();
        }
        // on indique qu'il faut refreshUI le tout
        if (refreshUI) {
            refreshUI();
        }
        return true;
    }

    /**
     * Recharge les éléments dépendants de la langue.
     */
    public void refreshLanguageRessources() {
    	// Sets the JVM default Locale, then pushes the same locale into each resource holder.
    	// Docbook resources are updated only in doc mode.
    	Locale lgg = _language == FRENCH_LANGAGE ? Locale.FRENCH : Locale.ENGLISH;
    	Locale.setDefault(lgg);
        ResCvt.updateLocale(lgg);
        ResIcon.updateLocale();
        PluginManager.getInstance().updateLocale(lgg);
        ResLogProp.getInstance().updateLocale(lgg);
        ResProxy.updateLocale(lgg);
        if (CvtDesktop.isDocMode()) {
        	ResDocbook.getInstance().updateLocale(lgg);
        }
        // The lang system property mirrors the choice as fr or en, using the same 0-means-French
        // rule.
        System.setProperty("lang", _language == FRENCH_LANGAGE ? "fr" : "en");
    }

    /**
     * Permet de mettre a jour tous les panels externes.
     */
    public void refreshExtPanelUI() {
        // Each external window's title is looked up again from its stored resource key (_title).
        // Content that listens to language changes is refreshed. Windows that are neither JFrame
        // nor JDialog keep their title.
        if (_otherFrames != null) {
            Iterator i = _otherFrames.values().iterator();
            while (i.hasNext()) {
                Appl.ExternalPane xPane = (Appl.ExternalPane) i.next();
                Window window = xPane._parent;
                if (window instanceof JFrame) {
                    ((JFrame) window).setTitle(ResCvt.getString(xPane._title));
                } else if (window instanceof JDialog) {
                    ((JDialog) window).setTitle(ResCvt.getString(xPane._title));
                }
                JComponent panel = xPane._content;
                if (panel instanceof LanguageChangeListener) {
                    ((LanguageChangeListener) panel).refreshUI();
                }
            }
        }
    }

    /**
     * Last value given to setFiltreNSort; it starts true.
     */
    protected boolean _filterNSort = true;

    /**
     * Permet de choisir si le filtre des tableaux est active.
     *
     * @param filterNsort true si les filtres sont actifs.
     */
    public void setFiltreNSort(boolean filterNsort) {
        //recuperation des frames ouvertes
        if (_otherFrames != null) {
            // External edit tables are updated first, then the main tabbed tables.
            Iterator i = _otherFrames.values().iterator();
            while (i.hasNext()) {
                Appl.ExternalPane xPane = (Appl.ExternalPane) i.next();
                JComponent panel = xPane._content;
                if (panel instanceof PanelEditLog) {
                    ((PanelEditLog) panel).setSortAndFilter(filterNsort);
                }
            }
        }
        // et on avertit les panels de base
        getTabbedDataPanels().setSortNFilter(filterNsort);
        // The flag is recorded only after every panel has been updated. This method needs the main
        // frame, since getTabbedDataPanels returns null without it.
        _filterNSort = filterNsort;
    }
    
    /**
     * A counter kept by the action map. Dialogs remember it when they are filled, so that
     * needRefresh can tell whether the application state has moved on since.
     */
    public int getCodeRefresh() {
        return _actionMap.getCodeRefresh();
    }

    /**
     * A dialog needs no refresh only when it exists, its remembered code equals the current one,
     * and it has no parent window or its parent is the current modal window. For example, the same
     * code with a parent that is no longer the active modal window gives true. A null dialog
     * always gives true.
     */
    public boolean needRefresh(BoxDialog dlg, int dlgCodeRefresh) {
        Window parent = getCurrentModal();
        int applCodeRefresh = getCodeRefresh();
        if (dlg != null && (applCodeRefresh == dlgCodeRefresh) && (dlg.getParentWindow() == null || dlg.getParentWindow() == parent))
            return false;
        return true;
    }

    /**
     * Same rule as the BoxDialog overload, applied to BoxDialogEXPanel dialogs.
     */
    public boolean needRefresh(BoxDialogEXPanel dlg, int dlgCodeRefresh) {
        Window parent = getCurrentModal();
        int applCodeRefresh = getCodeRefresh();
        if (dlg != null && (applCodeRefresh == dlgCodeRefresh) && (dlg.getParentWindow() == null || dlg.getParentWindow() == parent))
            return false;
        return true;
    }
    
    public GrifUIAction getAction(String code) {
        return _actionMap.getAction(code);
    }

    public GrifActionMap getActionMap() {
        return _actionMap;
    }

    /**
     * contient les fichiers de resources
     **/
    protected static ArrayList<String> _resBundlesStringPaths = new ArrayList<String>();
    /**
     * Static lists shared by every Appl instance. defineRessources appends to them, and the
     * getters below return the lists themselves, not copies.
     */
    protected static ArrayList<String> _resBundlesIconsPaths = new ArrayList<String>();
    protected static ArrayList<String> _resBundlesFontPaths = new ArrayList<String>();
    protected static ArrayList<String> _resBundlesLogPropsPaths = new ArrayList<String>();
    protected static ArrayList<String> _resDocBookPaths = new ArrayList<String>();

    /**
     * Definit les bundles de ressources propres a l'application.
     */
    protected void defineRessources() {
        // String bundles are appended in this order. ResFont.registerFonts is called only after
        // the font bundle path has been added.
        _resBundlesStringPaths.add(ResMoca.RESOURCES);
        _resBundlesStringPaths.add(ResCvt.RESOURCES);
        _resBundlesStringPaths.add(ResGreek.RESOURCES);
        _resBundlesStringPaths.add(ResLatin.RESOURCES);
        _resBundlesIconsPaths.add("Cvt.Res.CvtIconResources");
        _resBundlesLogPropsPaths.add("Cvt.Res.CvtLogPropResources");
        _resDocBookPaths.add("Cvt.Res.CvtDocbookResources");
        _resDocBookPaths.add("Plugins.DBCst.Res.DBDocbookResources");
        _resDocBookPaths.add("Moca.MocaDocbookResources");
        _resBundlesFontPaths.add(ResFont.RESOURCES);
        ResFont.registerFonts();
    }

    /**
     * Returns the live static list, so a caller that adds to it changes the bundles seen by
     * everyone.
     */
    public static ArrayList<String> getResourceBundles() {
        return _resBundlesStringPaths;
    }

    /**
     * Retourne les chemins vers les fichiers de resources pour les icones.
     *
     * @return tous les chemins de ressouces pour les icones.
     */
    public static ArrayList<String> getResourceIconsBundles() {
        return _resBundlesIconsPaths;
    }

    /**
     * Retourne les chemins vers les fichiers de resources pour les polices de charactères.
     *
     * @return tous les chemins de ressouces pour les polices de charactères.
     */
    public static ArrayList<String> getResourceFontBundles() {
        return _resBundlesFontPaths;
    }

    /**
     * Retourne les chemins vers les fichiers de resources pour les proprietes des logicals.
     *
     * @return tous les chemins de ressouces pour les  proprietes des logicals.
     */
    public static ArrayList<String> getResourceLogPropBundles() {
        return _resBundlesLogPropsPaths;
    }

    public static ArrayList<String> getResourceDocBookBundles() {
        return _resDocBookPaths;
    }

    /**
     * Lazily created shared models. Each getter builds its model on first use and attaches the
     * listener that spreads its changes to the document and the view.
     */
    private CentralizedZoom _zoom = null;
    private CentralizedZoomGlobal _zoomGlobal = null;
    private CvtComboZoom _zoomComboCtrl = null;
    private CentralizedPages _pages = null;

    /**
     * Retourne le ratio de zoom constant pour toutes pages.
     *
     * @return le ratio de zoom.
     */
    public final CentralizedZoom getZoom() {
        // On first use the zoom starts from the Document/Zoom doc option. Its listener saves each
        // new value to that option and stores it on the current document. It then applies the
        // value either to the whole view (global zoom) or only to the current page, and finally
        // scrolls back to the centre that was visible before. It stops right after saving when
        // there is no document, no view in global mode, or no page in per-page mode.
        if (_zoom == null) {
            _zoom = new CentralizedZoom();
            _zoom.setValue(_optTools.getFloatProperty("Document", "Zoom"));
            _zoom.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    View view = getView();
                    // The visible centre is captured before any scale changes, since it is the
                    // point scrolled back to afterwards.
                    Rectangle2D previousVisibleCenter = null;
                    if (view != null) {
                        previousVisibleCenter = view.getCurrentVisibleCenter();
                    }
                    double zoom = _zoom.doubleValue();
                    boolean zoomGlobal = getZoomGlobal().booleanValue();
                    _optTools.setProperty("Document", "Zoom", new Double(zoom));
                    Document doc = getDocument();
                    if (doc == null) return;
                    doc.setZoom(zoom);
                    if (zoomGlobal) {
                        if (view == null) return;
                        view.setScaleZoom(zoom);
                    } else {
                        Page page = doc.getCurrentPage();
                        if (page == null) return;
                        page.setZoom(zoom);
                    }
                    if (view != null) {
                        view.updateAllView();
                        view.scrollToSelection(previousVisibleCenter);
                    }
                }
            });
        }
        return _zoom;
    }

    /**
     * Retourne si le zoom est global ou particulier à chaque page.
     *
     * @return true si le zoom est constant pour toutes les pages.
     */
    public final CentralizedZoomGlobal getZoomGlobal() {
        // Starts from Document/ZoomGlobal. Turning global mode on takes the current page's zoom as
        // the view scale and copies the view scale into getZoom. Turning it off loads the current
        // page's zoom into getZoom. In both cases the zoom combo then shows the scale actually in
        // use.
        if (_zoomGlobal == null) {
            _zoomGlobal = new CentralizedZoomGlobal();
            _zoomGlobal.setValue(_optTools.isProperty("Document", "ZoomGlobal"));
            _zoomGlobal.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    View view = getView();
                    Rectangle2D previousVisibleCenter = null;
                    if (view != null) {
                        previousVisibleCenter = view.getCurrentVisibleCenter();
                    }
                    boolean zoomGlobal = _zoomGlobal.booleanValue();
                    _optTools.setProperty("Document", "ZoomGlobal", new Boolean(zoomGlobal));
                    Document doc = getDocument();
                    if (doc == null) return;
                    doc.setZoomGlobal(zoomGlobal);
                    if (zoomGlobal) {
                        if (view == null) return;
                        // le zoom global est change
                        // numero de page pour mettre le zoom
                        Page page = doc.getCurrentPage();
                        if (page != null) view.setScaleZoom(page.getZoom());
                        // ratio utilise dans les zones a zoom
                        getZoom().setValue(view.getScaleZoom());
                    } else {
                        //le zoom ne sera applique que sur une page
                        Page page = doc.getCurrentPage();
                        if (page == null) return;
                        getZoom().setValue(page.getZoom());
                    }
                    if (view != null) {
                        view.updateAllView();
                        view.scrollToSelection(previousVisibleCenter);
                    }
                }
            });
        }
        return _zoomGlobal;
    }

    /**
     * Retourne la combo de gestion des zooms.
     *
     * @return la combo de gestion des zooms
     */
    public final CvtComboZoom getZoomCtrl() {
        // One combo shared by the application and bound to the central zoom model. changeDocument
        // enables it only while a document is current.
        if (_zoomComboCtrl == null) {
            _zoomComboCtrl = new CvtComboZoom(getZoom());
        }
        return _zoomComboCtrl;
    }

    /**
     * Retourne la gestion centralisée des pages.
     *
     * @return la gestion centralisée des pages
     */
    public CentralizedPages getPages() {
        // Every change on the shared page model runs changePage.
        if (_pages == null) {
            _pages = new CentralizedPages();
            _pages.addChangeListener(new javax.swing.event.ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    changePage();
                }
            });
        }
        return _pages;
    }

    /**
     * Methode de changement de page.
     * Mise a jour de toutes les donnees associees.
     */
    protected void changePage() {
        // Reloads the zoom matching the new page: the view scale in global mode, the page's own
        // zoom otherwise. It then relays out and repaints the view, reveals and selects the page
        // in the graph tree, updates the title and lets the document refresh its enabled commands.
        // Nothing happens when no document is current.
        Document doc = getDocument();
        if (doc == null) {
            return;
        }

        boolean zoomGlobal = getZoomGlobal().booleanValue();
        View view = getView();
        if (zoomGlobal) {
            if (view != null) getZoom().setValue(view.getScaleZoom());
        } else {
            //le zoom ne sera applique que sur la page en cours
            Page page = doc.getCurrentPage();
            if (page != null) getZoom().setValue(page.getZoom());
        }

        if (view != null) {
            view.getParent().doLayout();
            view.updateAllView();
        }
        ArboPanel panelArbo = getArboPanel();
        if (panelArbo != null) {
            Page page = doc.getCurrentPage();
            if (page != null) {
                panelArbo.expandNode(page);
                panelArbo.selectNode(page);
            }
        }

        updateFrameTitle();
        doc.modifEnabledCommand();
    }


    /**
     * Un ToolGraph pour cet identificateur.
     *
     * @param key identificateur de l'outil a creer
     * @return le ToolGraph correspondant
     */
    public static ToolGraph defineTool(String key) {
        // Maps a tool key to a fresh tool instance. Circle passes true and Ellipse false to
        // ToolEllipse, and Picture builds a ToolComment with true. Simul and any other key,
        // including TOOL_ID_SELECT, OneLink and Link, give a ToolSelect. A null key throws
        // NullPointerException from equals.
        if (key.equals(TOOL_ID_COMMENT)) return new ToolComment();
        if (key.equals(TOOL_ID_DYNAFIELD)) return new ToolDynaField();
        if (key.equals(TOOL_ID_GROUP)) return new ToolGroup();
        if (key.equals(TOOL_ID_POLYGON)) return new ToolPolygon();
        if (key.equals(TOOL_ID_CIRCLE)) return new ToolEllipse(true);
        if (key.equals(TOOL_ID_ELLIPSE)) return new ToolEllipse(false);
        if (key.equals(TOOL_ID_LINE)) return new ToolLine();
        if (key.equals(TOOL_ID_RECTANGLE)) return new ToolRectangle();
        if (key.equals(TOOL_ID_CURVE)) return new ToolCourbe();
        if (key.equals(TOOL_ID_SIMUL)) return new ToolSelect();
        if (key.equals(TOOL_ID_PICTURE)) return new ToolComment(true);
        return new ToolSelect();
    }

    /**
     * Keys accepted by defineTool and used to look tools up in the modes, for example
     * TOOL_ID_GROUP in createNewToolGroup.
     */
    public static final String TOOL_ID_SELECT = "Select";
    public static final String TOOL_ID_SIMUL = "Simul";
    public static final String TOOL_ID_GROUP = "Group";
    public static final String TOOL_ID_COMMENT = "Comment";
    public static final String TOOL_ID_DYNAFIELD = "CommentDyn";
    public static final String TOOL_ID_CURVE = "Courbe";
    public static final String TOOL_ID_CIRCLE = "Circle";
    public static final String TOOL_ID_POLYGON = "Polygon";
    public static final String TOOL_ID_ELLIPSE = "Ellipse";
    public static final String TOOL_ID_LINE = "Line";
    public static final String TOOL_ID_RECTANGLE = "Rectangle";
    public static final String TOOL_ID_PICTURE = "Picture";
    public static final String TOOL_ID_ONELINK = "OneLink";
    public static final String TOOL_ID_LINK  = "Link";

    /**
     * Created lazily by getModes and getDoc, which also attach their change listeners.
     */
    protected CentralizedMode _modes = null;
    protected CentralizedDocument _doc = null;

    /**
     * Creates and associates tools to the modes available in this application.
     */
    protected abstract void createModes();

    /**
     * Initialise une ToolGroup a partir du ToolGroup du mode de creation de la page.
     *
     * @param grp Le groupe cadre du nouveau groupe
     * @return le ToolGroup initialise
     */
    public ToolGroup createNewToolGroup(Group grp) {
        // The manager type comes from the parent page, or from the document's logical manager when
        // there is none; the page type likewise comes from the parent page, or from the group itself.
        int mngType = -1;
        int pageType;
        if (grp.getParentPage() != null) {
        	mngType = grp.getParentPage().getMngType();
        	pageType = grp.getParentPage().getPageType();
        } else {
        	// Without a parent page, a current document is required, because its logical manager
        	// supplies the manager type.
        	mngType = getDocument().getLogicalManager().getType();
        	pageType = grp.getPageType();
        }
        // The group tool registered in the matching creation mode serves as a prototype, and a
        // plain ToolGroup is used when that mode has none.
        ToolGroup tgrpInTools = (ToolGroup) getModes().getCreateMode(mngType, pageType).getTool(TOOL_ID_GROUP);

        if (tgrpInTools == null) {
            tgrpInTools = new ToolGroup();
        }
        // A clone, not the prototype held by the mode, receives the group.
        ToolGroup tgrp = (ToolGroup) tgrpInTools.clone();
        tgrp.setGroup(grp);

        return tgrp;
    }

    /**
     * getter
     *
     * @return le CentralizedMode unique
     */
    public CentralizedMode getModes() {
        if (_modes == null) {
            _modes = new CentralizedMode();
            _modes.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    modeChanged();
                }
            });
        }
        return _modes;
    }

    /**
     * Changement de mode, update du document associé
     */
    protected void modeChanged() {
        // The current document records the ID of the mode just selected. With no document, nothing
        // is stored.
        Document doc = getDocument();
        if (doc != null) {
            String mode = getCurrentMode().getID();
            doc.setDocMode(mode);
        }
    }

    /**
     * Recuperation du ToolsMode courant
     *
     * @return le ToolsMode courant
     */
    public ToolsMode getCurrentMode() {
        CentralizedMode modes = getModes();
        return modes.getMode();
    }

    /**
     * Retourne l'outil graphique courant.
     *
     * @return l'outil graphique courant ou null
     */
    public ToolGraph getCurrentTool() {
        ToolsMode mode = getCurrentMode();
        // Null when no mode is selected.
        return mode == null ? null : mode.getCurrentToolGraph();
    }

    /**
     * Getter sur la gestion centralisee du document courant de l'application.
     *
     * @return la gestion centralisee du document courant
     */
    public final CentralizedDocument getDoc() {
        // The current document is the value of this model, and setting it runs changeDocument. The
        // CurrentDocs list created in initAppl also listens to it.
        if (_doc == null) {
            _doc = new CentralizedDocument();
            _doc.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    changeDocument();
                }
            });
        }
        return _doc;
    }

    /**
     * Cette methode est appelee a chaque fois que l'on change de document courant.
     */
    protected void changeDocument() {
        // Console mode has no UI to update, so the method returns at once. With no document, pages
        // and use mode are cleared and the tools and zoom combo are disabled. With a document, the
        // tools follow its read-only state, zoom values are loaded from it, pages and use mode
        // switch to it, and its selected graphic, if any, is shown everywhere.
        if (CvtDesktop.isConsoleMode()) return;
        Document doc = getDocument();
        if (doc == null) {
            getPages().changeDocument(null);
            getCentralisedUseMode().changeDocument(null);
            getModes().setToolsEnabled(false);
            getZoomCtrl().setEnabled(false);
        } else {
            getZoomCtrl().setEnabled(true);
            if (doc.isReadOnly()) {
                getModes().setToolsEnabled(false);
            } else {
                getModes().setToolsEnabled(true);
                getModes().refreshEnabledTools();
            }

            // The zoom and global-zoom models are loaded from the document, which fires their
            // listeners while the new document is already current.
            getZoom().setValue(doc.getZoom());
            getZoomGlobal().setValue(doc.getZoomGlobal());
            getPages().changeDocument(doc);
            getCentralisedUseMode().changeDocument(doc);

            ToolGraph tg = doc.getGraphicManager().getSelectedGraph();
            if (tg != null) {
                displayGraphical(tg);
            }
        }
        
        // The delay combo is managed only when a subclass turns withDelayCombo on. registerDoc
        // moves the options listener to the new document, or just removes it when doc is null.
        if (withDelayCombo()) {
            getDelayCtrl().setEnabled(doc != null);
            getDelayCtrl().setEditable(doc != null);
            _delayUpdater.registerDoc(doc);
        }
        
        updateAllView();
        updateFrameTitle();

        // Tab navigation history belongs to the previous document and is cleared. A page change
        // event is then fired so that page-dependent UI follows the new document.
        History navigationHistotyInTabs = getTabbedDataHistory();
        if (navigationHistotyInTabs != null) navigationHistotyInTabs.clear();
        getAppl().getPages().fireChangeState();
    }

    /**
     * Retourne le document courant de l'application.
     *
     * @return document courant
     */
    public Document getDocument() {
        CentralizedDocument doc = getDoc();
        if (doc.objectValue() != null) return (Document) doc.objectValue();
        else return null;
    }

    /**
     * Cette methode tente d'ajouter un doc comme courant
     *
     * @param doc document à ajouter en courant
     * @return true si le doc a été ajouté, false sinon (pour ex si deja un doc en cours, et qu'il ne peut etre mis en pause)
     */
    public boolean addCurrentDoc(Document doc) {
        // A new document becomes current only if the current one accepts being switched off
        // through canBeOnOff(false, false). Otherwise false is returned and the new document is
        // not added.
        if (getDocument() != null && !getDocument().canBeOnOff(false, false)) {
            return false;
        }
        _currentDocs.add(doc);
        updateFrameTitle();
        return true;
    }

    public CurrentDocs getCurrentDocs() {
        return _currentDocs;
    }

    protected void setCurrentDocs(CurrentDocs doc) {
        _currentDocs = doc;
    }

    /**
     * Lock actions
     */
    private static ActionControler __controlerAction = null;

    /**
     * The controller is static: the first Appl to ask creates a GlassCtrlAction bound to itself,
     * and every later call, from any instance, gets that same object.
     */
    public ActionControler createControlerAction() {
        if (__controlerAction == null) {
            __controlerAction = new GlassCtrlAction(this);
        }
        return __controlerAction;
    }

    protected abstract String defineDocClassName();
    
    /**
     * Indique l'état de la mémoire.
     * 
     * @param ctx text ajouté au message.
     */
    public static final void printMemory(String ctx) {
        // Logs at FINEST the JVM's maximum, free and currently allocated heap. Each is divided by
        // 1024*1024 with integer division, so 1.9 MB is logged as 1.
        Runtime runtime = Runtime.getRuntime();
        int mb = 1024 * 1024;
        long maxMemory = runtime.maxMemory();
        long freeMemory = runtime.freeMemory();
        long totalMemory = runtime.totalMemory();
        Loggeur.log(Loggeur.FINEST, "[" + ctx + "] maxMemory (taille total que pourra avoir la JVM)" + maxMemory / mb + " Mo");
        Loggeur.log(Loggeur.FINEST, "[" + ctx + "] freeMemory (taille libre dans la JVM) " + freeMemory / mb + " Mo");
        Loggeur.log(Loggeur.FINEST, "[" + ctx + "] totalMemory (taille qu'occupe actuellement la JVM)" + totalMemory / mb + " Mo");
    }

    /**
     * Initialisations finales menees en fonction des paramètres détermines.
     */
    protected void initAppl() throws GrifException {
        // For full standard licences outside debug, a daemon timer periodically asks CvtHasp to
        // decrypt the code entry for this licence and stores the text in _copyright. The task
        // scheduled in initAttributes compares _copyright with INITIAL_COPYRIGHT and shuts the
        // application down when they differ.
        if (CvtHasp.getInstance().isVersionFullStandard() && !Debug.isDebug()) {
            //Task timer to check Code
            TimerTask hasp = new TimerTask() {
                public void run() {
                    synchronized (_copyrightStopChecker) {
                        //recuperation du code
                        String code = __codes[getHaspID() - 1];
                        // The table is indexed by getHaspID() - 1, so licence ID 1 reads the first
                        // entry.
                        byte[] data1;
                        data1 = CvtLong.toByte(code);
                        try {
                            CvtHasp.getInstance().decrypt(data1);
                            _copyright = new String(data1);
                        } catch (HaspException e) {
                            Loggeur.log(e);
                            if (!_copyrightStopChecker) {
                                _copyright = "GRIF - Northwind";
                            }
                        }
                    }
                }
            };
            // The true argument makes this a daemon timer, so it never keeps the JVM alive on its
            // own.
            Timer timer = new Timer("verif", true);
            // The first run waits 1000 ms plus 0 to 5999 ms: nextLong modulo 6000 lies between
            // -5999 and 5999 and its sign is dropped. For example, -4321 becomes 4321, giving a
            // first run after 5321 ms.
            long delay = new Random().nextLong();
            delay %= 6000;
            if (delay < 0) delay *= -1;
            // The task repeats every 3 s, or every 3 minutes for a network licence.
            long period = 3000;
            if (CvtHasp.getInstance().isNet()) {
                period = 180000;
            }
            timer.schedule(hasp, 1000 + 1L * delay, 1L * period);
        }

        // The multi-document list is created here and subscribed to getDoc so that it follows the
        // current document.
        _currentDocs = new CurrentDocs(this, 10);
        getDoc().addChangeListener(_currentDocs);

        // Modes and actions must exist before the frame is built, because initApplFrame reads the
        // tools from the modes and the menus from the action map.
        createModes();
        createActions();
        createComputeManager();

        createScriptItemDataResolvers();

        if (!CvtDesktop.isConsoleMode()) {
            // The frame is built on the default screen's configuration. initApplFrame registers
            // the panels and construct lays them out, so construct must come second.
            GraphicsConfiguration gc = CvtDesktop.getDefaultScreenDevice().getDefaultConfiguration();
            _applFrame = new ApplFrame(gc);
            Loggeur.log(Loggeur.FINE, "Starting frame construction ...");
            initApplFrame(_applFrame);  //on link les composants de la fenetre (main app)
            _applFrame.construct(); //on construit l'interface du logiciel
            Loggeur.log(Loggeur.FINE, "Frame constructed");

            // The system property noicon replaces the application icon with a blank text icon of
            // the frame's icon size.
            if (Boolean.getBoolean("noicon")) {
                getFrame().setIconImage(ImageUtilities.getImage(new TxtIcon(" ", ApplFrame.getIconSize(), ApplFrame.getIconSize())));
            } else {
                setIcon();
            }
            //creation des Panels Info relatifs à la classe fille
            Loggeur.log(Loggeur.FINE, "Creating InfoPanels ...");
            createLogInfoPanels();

            Loggeur.log(Loggeur.FINE, "Activate Help ...");
            activateHelpShortCut();

            Loggeur.log(Loggeur.FINE, "Reading properties ...");
            _applFrame.readProperties(m_Prop);
            // Because create itself runs on the event thread, this deferred task runs only after
            // create has returned, once the frame is visible.
            EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    configureApplFrameAfterOpening(_applFrame);
                }
            });
        }

        // The base verifyEngines does nothing; subclasses add their engine checks there.
        Loggeur.log(Loggeur.FINE, "Verifying engines ...");
        //verification du bon chargement et fonctionnement des moteurs de calculs
        verifyEngines();
    }

    /**
     * Registers the names that scripts may use to read logical properties: name, id and rmk for
     * every Logical, koon for connection blocks, unit for constants, and definition, dimension and
     * domain for variables.
     */
    protected void createScriptItemDataResolvers() {
        ScriptItemDataResolverMng scriptMng = ScriptItemDataResolverMng.getInstance();
        scriptMng.addResolveur(Logical.class, new ScriptItemLogProp("name", "Name"));
        scriptMng.addResolveur(Logical.class, new ScriptItemLogProp("id", "ID"));
        scriptMng.addResolveur(Logical.class, new ScriptItemLogProp("rmk", "Desc"));
        scriptMng.addResolveur(LogConnect.class, new ScriptItemLogProp("koon", "KofN"));
        scriptMng.addResolveur(LogCst.class, new ScriptItemLogProp("unit", "Unit"));
        scriptMng.addResolveur(LogVar.class, new ScriptItemLogProp("definition", "Define"));
        scriptMng.addResolveur(LogVar.class, new ScriptItemLogProp("dimension", "Dimension"));
        scriptMng.addResolveur(LogVar.class, new ScriptItemLogProp("domain", "Domain"));
        // The value resolver returns the variable's current value and null for any object that is
        // not a LogVar.
        scriptMng.addResolveur(LogVar.class, new ScriptItemDataResolver() {
            @Override
            public Object resolveScript(Object log) {
                if (log instanceof LogVar) return ((LogVar) log).getValue();
                return null;
            }

            @Override
            public String getScriptCode() {
                return "value";
            }
        });
    }

    protected void setIcon() {
        WindowIconUtils.setIcon(_applFrame, getApplIconKey());
    }

    /**
     * Display/Windowslaf chooses the system look and feel. It is applied before defineApplTheme,
     * and both run before the frame is built.
     */
    protected void initApplTheme() {
        boolean windowsLAF = getApplOptions().isProperty("Display", "Windowslaf");
        ApplFrame.setSystemLAF(windowsLAF);
        ApplFrame.defineApplTheme();
    }

    protected void initApplFrame(ApplFrame frame) {
        // Builds every panel the frame can show and registers each under a key (graphicalToolsBar,
        // view, viewScroll, graphTree, openedDocs, dataTables, iconcmdtoolsbar), then assigns keys
        // to frame regions. Other methods fetch panels back by these keys through getPanel.
        CvtJTabbedPaneToolBar toolBarTools = new CvtJTabbedPaneToolBar(JTabbedPane.LEFT, JTabbedPane.SCROLL_TAB_LAYOUT);
        if (ApplFrame.isFlatLightLaf()) {
        	toolBarTools.initFlatLafUI();
        }
        // Selecting a tab of the vertical tool bar clicks its toggle button if it is not already
        // selected, so the selected tab and the selected tool stay in step. doClick(0) fires the
        // button without a press delay.
        toolBarTools.addChangeListener(e1 -> {
            int idx1 = toolBarTools.getSelectedIndex();
            if (idx1 == -1) return;
            JToggleButton but = (JToggleButton) toolBarTools.getTabComponentAt(idx1);
            if (but == null) return;
            if (!but.isSelected())
                but.doClick(0);
        });

        getModes().addTools(toolBarTools);
        frame.addAvailablePanel("graphicalToolsBar", toolBarTools);

        View view = createApplView();
        frame.addAvailablePanel("view", view);
        view.setFocusable(true);
        // The view receives the frame's key events, and it must be focusable to take keyboard
        // focus itself.
        frame.addKeyListener(view);

        JScrollPane scrollView = frame.createScrollView(view);
        frame.addAvailablePanel("viewScroll", scrollView);

        ArboPanel arboPanel = createArboPanel();
        arboPanel.doCreate();
        // A filter saved as GraphFilter by writeProperties is restored into the tree model. An
        // empty or blank string leaves the default model untouched.
        String savedClasses = readStringProperty("GraphFilter", "");
        if (!savedClasses.trim().isEmpty()) {
	        GraphFilter savedFilter = new GraphFilter();
	        savedFilter.initFromString(savedClasses);
	        CvtTreeModel model = (CvtTreeModel)arboPanel.getTree().getModel();
	        model.setFilter(savedFilter);
	        model.reload();
        }
        addLggChgListener(arboPanel);
        frame.addAvailablePanel("graphTree", arboPanel);

        // The open-documents strip starts hidden.
        JTabbedPane scrollDocs = new JTabbedPane(JTabbedPane.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
        getCurrentDocs().addTo(scrollDocs);
        frame.addAvailablePanel("openedDocs", scrollDocs);
        scrollDocs.setVisible(false);

        // The drawToggleBar action is performed once when ToogleBar.Show is true (the default).
        // Its check mark is then set from the strip's real visibility.
        GrifAbstractCheckAction actionToggle = (GrifAbstractCheckAction) getAction("drawToggleBar");
        boolean visibleToggle = readBooleanProperty("ToogleBar.Show", true);
        if (visibleToggle) {
            actionToggle.actionPerformed(new ActionEvent(this, -1, "barHide"));
        }
        actionToggle.refreshSelect(scrollDocs.isVisible());

        JTabbedPanelEdits tabbedPanelEdits = createDataTables();
        tabbedPanelEdits.readProperties();
        frame.addAvailablePanel("dataTables", tabbedPanelEdits);

        JMenuBar menuBar = new JMenuBar();
        JToolBar cmdToolBar = new JToolBar();
        cmdToolBar.setLayout(new JToolBarMultiLineLayout(0));
        // Menus and the command tool bar are built from the module's XML description (see
        // getXmlUIPath). hidenMenu collects pairs of key stroke and popup menu for addListeners. A
        // parsing failure is only logged, leaving the menu bar and tool bar empty.
        GrifUIDOM dom = new GrifUIDOM();
        ArrayList hidenMenu = new ArrayList();
        try {
            String xmlUIFile = getXmlUIPath();
            org.w3c.dom.Document doc = dom.XMLParse(new File(xmlUIFile));
            dom.createUI(doc, menuBar, cmdToolBar, hidenMenu, _actionMap);
        } catch (Exception e) {
            Loggeur.log(e);
        }

        frame.addAvailablePanel("iconcmdtoolsbar", cmdToolBar);
        frame.setJMenuBar(menuBar);
        // creation du context menu de la toolbar
        JPopupMenu toolBarPopupMenu = new JPopupMenu();
        // Each sub tool bar bound to a check action gets an entry in the tool bar's context menu.
        // Bars saved as hidden are hidden now by performing their action.
        for (int i = 0; i < cmdToolBar.getComponentCount(); i++) {
            Component bar = cmdToolBar.getComponent(i);
            if (bar instanceof JToolBar) {
                GrifUIAction action = _actionMap.getAction(bar.getName());
                if (action != null && action instanceof GrifAbstractCheckAction) {
                    final GrifAbstractCheckAction currentAction = (GrifAbstractCheckAction) action;
                    boolean visible = readBooleanProperty("ToolBar." + bar.getName() + ".Show", true);
                    if (!visible) {
                        ((GrifAbstractAction) action).actionPerformed(new ActionEvent(this, -1, "barHide"));
                    }
                    // The item asks the action for its selected state each time it is painted, so
                    // it also reflects changes made from the main menu.
                    JCheckBoxMenuItem item = new JCheckBoxMenuItem((GrifAbstractCheckAction) action) {
                        @Override
                        public boolean isSelected() {
                            return currentAction.isSelected();
                        }
                    };
                    toolBarPopupMenu.add(item);
                }
            }
        }
        cmdToolBar.setComponentPopupMenu(toolBarPopupMenu);
        // ajout au layout
        frame.setComponentPosition(ApplFrame.NORTH, "iconcmdtoolsbar");        // barre de menu et actions (1 ligne)
        frame.setComponentPosition(ApplFrame.WEST, "graphicalToolsBar");        // barre d'outils
        frame.setComponentPosition(ApplFrame.LEFT_SPLIT_TOP, "graphTree");       // arborecence
        // Empty bottom slots can be filled later; for example, addArboTemplate puts the template
        // tree under the graph tree.
        frame.setComponentPosition(ApplFrame.LEFT_SPLIT_BOTTOM, null);
        frame.setComponentPosition(ApplFrame.CENTER_SPLIT_TOP, "viewScroll");   // document graphique
        frame.setComponentPosition(ApplFrame.CENTER_SPLIT_BOTTOM, null);
        frame.setComponentPosition(ApplFrame.RIGHT_SPLIT_TOP, "dataTables");    // donnnees
        frame.setComponentPosition(ApplFrame.RIGHT_SPLIT_BOTTOM, null);
        frame.setComponentPosition(ApplFrame.SOUTH, "openedDocs");   // ligne multidoc

        addListeners(frame, hidenMenu);
    }

    protected ArboPanel createArboPanel() {
        return new ArboPanel(this);
    }

    /**
     * Adds a template tree below the graph tree. A double click opens a TemplateChooserBox
     * preselected on the clicked entries. It is titled with the document's displayed name when the
     * last selected object is a template document, and with a generic title otherwise.
     */
    protected final TemplateTreePanel addArboTemplate() {
        TemplateTree.ActionOneTreeSelection defaultTemplateDbleClickAction = new TemplateTree.ActionOneTreeSelection() {
            private TemplateTreeNodeDoc getDoc(Object... userObjects) {
                if (userObjects == null || userObjects.length == 0) return null;
                if (userObjects[userObjects.length - 1] instanceof TemplateTreeNodeDoc) {
                    return (TemplateTreeNodeDoc) userObjects[userObjects.length - 1];
                }
                return null;
            }

            @Override
            public void doAction(TemplateTree tree, Object... userObjects) {
                TemplateChooserBox box = new TemplateChooserBox(getFrame(), TemplateTree.__defaultDnd);
                TemplateTreeNodeDoc doc = getDoc(userObjects);
                if (doc == null)
                    box.setTitle(ResCvt.getString("MENU_EDIT_PROPERTY"));
                else
                    box.setTitle(ResCvt.msgFormat("DLG_EDIT_TITLE_SIMPLE_MF", doc.getDisplayedName()));
                box.setSelected(userObjects);
                box.setHideArbo(true);
                if (!box.DoModal()) return;
            }
        };
        TemplateTreePanel arboTemplatePanel = new TemplateTreePanel(this, defaultTemplateDbleClickAction);
        arboTemplatePanel.doCreate();
        arboTemplatePanel.init();
        addLggChgListener(arboTemplatePanel);
        getFrame().addAvailablePanel("templates", arboTemplatePanel);
        getFrame().setComponentPosition(ApplFrame.LEFT_SPLIT_BOTTOM, "templates");
        return arboTemplatePanel;
    }

    /**
     * hidenMenu alternates key strokes and popup menus. Each non-null stroke is bound in the root
     * pane's ancestor input map to an action named HideMenu<n>, where n is the pair's index, and
     * that action shows the popup centred on the frame. For example, the third pair is bound as
     * HideMenu2. The list must have an even length, or the second next() throws.
     */
    public void addListeners(ApplFrame frame, ArrayList hidenMenu) {
        InputMap imap = getFrame().getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap amap = getFrame().getRootPane().getActionMap();
        Iterator i = hidenMenu.iterator();
        int cpt = 0;
        // la liste alterne raccourci clavier et menu a afficher
        while (i.hasNext()) {
            KeyStroke strocke = (KeyStroke) i.next();
            final JPopupMenu menu = (JPopupMenu) i.next();
            if (strocke != null) {
                final String code = "HideMenu" + cpt;
                imap.put(strocke, code);
                class ShowPopupMenu extends AbstractAction {
                    JPopupMenu _menu;
                    JFrame _frm;

                    public ShowPopupMenu(JPopupMenu menu, JFrame frm) {
                        _menu = menu;
                        _frm = frm;
                    }

                    public void actionPerformed(ActionEvent e) {
                        _menu.setBorderPainted(true);
                        Dimension popup = _menu.getPreferredSize();
                        Dimension appl = _frm.getSize();
                        // Centring: a 1000x800 frame and a 200x100 popup give the point (400, 350)
                        // in frame coordinates.
                        _menu.show(_frm, appl.width / 2 - popup.width / 2, appl.height / 2 - popup.height / 2);
                    }
                }
                amap.put(code, new ShowPopupMenu(menu, getFrame()));
            }
            cpt++;
        }
        _actionMap.addActionKeys(imap, amap);

        // gestion du drag and drop
        DropTarget target = new DropTarget();
        // Files dropped on the main frame go to FileDropTargetHandler. A second listener on the
        // same target would throw TooManyListenersException, which is only logged here.
        try {
            target.addDropTargetListener(new FileDropTargetHandler(getAppl()));
        } catch (TooManyListenersException e1) {
            Loggeur.log(e1);
        }
    	frame.setDropTarget(target);

        // fenetre exit
        frame.addWindowListener(new WindowAdapter() {
            // Closing the window runs the same path as the exit command. When the user cancels a
            // save prompt, the handler simply returns.
            public void windowClosing(WindowEvent e) {
                if (!selectedExit()) {
                    // l'utilisateur ne veut pas quitter
                    return;
                }
            }
        });
    }


    /**
     * Creates the compute panel's window without showing it, so that compute messages have a
     * receiver from the start. If Window.External.Persiste is not 0 (default 1), each external
     * panel saved as visible is shown again and the main frame is brought back to the front. The
     * frame's own post-opening properties are read last.
     */
    protected void configureApplFrameAfterOpening(ApplFrame frame) {
        // construit le panel de calcul pour la propagation des messages
        getFrame("DLG_COMPUTE_TITLE", true);
        //on affiche les fenetres externes
        if (readLongProperty("Window.External.Persiste", 1) != 0) {
            boolean otherFrame = false;
            String[] keys = getKeysExternalPanel();
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                if (readLongProperty("Window." + key + ".Visible", 0) != 0) {
                    displayFrame(key);
                    otherFrame = true;
                }
            }
            if (otherFrame) {
                frame.toFront();
            }
        }
        /** lire les proprietés personnalisées **/
        frame.readPropertiesAfterOpening(m_Prop);
    }

    public void refreshToolBar() {
        refreshToolBar(getModes().getToolsModes());
    }

    /**
     * Rebuilds the graphical tool bar from scratch: the buttons held by the modes are forgotten,
     * the components removed, each given mode adds its own buttons in list order, and the bar is
     * revalidated. It does nothing in console mode.
     */
    protected final void refreshToolBar(List<ToolsMode> modesToBeUSed) {
        if (CvtDesktop.isConsoleMode()) return;
        JComponent toolBarTools = getToolsBarScroll();
        CentralizedMode modes = getModes();
        modes.clearButtonsOfToolModes();
        toolBarTools.removeAll();
        for (int i = 0; i < modesToBeUSed.size(); i++) {
            ToolsMode toolsMode = modesToBeUSed.get(i);
            toolsMode.add(toolBarTools);
        }
        toolBarTools.revalidate();
        toolBarTools.repaint();
    }

    /**
     * The UI description file is <module execution path>/<ID>.xml.
     */
    protected String getXmlUIPath() {
        return GrifDirectories.getModuleExecutionPath() + File.separator + getID() + ".xml";
    }

    public abstract int getMaxDtdVersion(int version);

    public abstract String getDocType(int version);

    /**
     * Always returns true after applying the visibility and relaying out the frame.
     */
    public boolean setToolsBarScrollVisible(boolean visible) {
        getToolsBarScroll().setVisible(visible);
        refreshAppl();
        return true;
    }

    public boolean isToolsBarScrollVisible() {
        return getToolsBarScroll().isVisible();
    }

    public JComponent getToolsBarScroll() {
        return getFrame().getPanel("graphicalToolsBar");
    }

    protected abstract View createApplView();

    /**
     * Getter
     *
     * @return vue de la frame
     */
    public View getView() {
        // Null in console mode or before the frame exists.
        ApplFrame frame = getFrame();
        if (frame == null) return null;
        return (View) frame.getPanel("view");
    }

    /**
     * Construction des tableaux de données.
     *
     * @return tableaux de données
     */
    protected JTabbedPanelEdits createDataTables() {
        return createDataTables(getKeysTabbedPanel());
    }

    protected JTabbedPanelEdits createJTabbedPanelEdits() {
        return new JTabbedPanelEdits(true);
    }
    
    /**
     * A null key inserts a separator in both the tab row and its popup. Other keys become tabs
     * only when createPanelInfo returns an ICvtTabbedablePanel, and each tab is titled by its key.
     */
    protected JTabbedPanelEdits createDataTables(String[] keys) {
        JTabbedPanelEdits tabbedDataTables = createJTabbedPanelEdits();
        addLggChgListener(tabbedDataTables);
        for (int i = 0; i < keys.length; i++) {
            if (keys[i] == null) {
                tabbedDataTables.addTabSeperator(0);
                tabbedDataTables.addPopUpSeperator();
            } else {
                JComponent panelData = createPanelInfo(keys[i]);
                // Tables shown as tabs get navigation history turned on, which
                // getTabbedDataHistory later exposes.
                if (panelData instanceof PanelEditLog) {
                	PanelEditLog panelEditLog = (PanelEditLog)panelData;
                	panelEditLog.setActivateHistory(true);
                }
                if (panelData instanceof ICvtTabbedablePanel) {
                    ((ICvtTabbedablePanel) panelData).setKeyTitle(keys[i]);
                    tabbedDataTables.addAvailableTab(keys[i], (ICvtTabbedablePanel) panelData);
                }
            }
        }
        return tabbedDataTables;
    }

    public boolean setDocsBarScrollVisible(boolean visible) {
        getDocsBarScroll().setVisible(visible);
        refreshAppl();
        return true;
    }

    public boolean isDocsBarScrollVisible() {
        return getDocsBarScroll().isVisible();
    }

    public JComponent getDocsBarScroll() {
        return getFrame().getPanel("openedDocs");
    }

    /**
     * Indique que le document vient d'etre modifie.
     */
    public void docModified(Document doc) {
        // Only the documents strip is refreshed, so that it shows the document's changed state.
        _currentDocs.refreshUI();
    }


    /**
     * Definit les coordonnees de la souris par rapport a la vue.
     *
     * @param x abscisse
     * @param y ordonnee
     * @return true
     */
    public boolean setCoord(int x, int y) {

        return true;
    }

    /**
     * Ecritures de donnees d'execution dans les proprietes
     */
    public void writeStringProperty(String key, String value) {
        // Writes go into the in-memory m_Prop and reach the ini file only when onCloseAppl stores
        // it.
        m_Prop.writeStringProperty(key, value);
    }

    public void writeLongProperty(String key, long value) {
        m_Prop.writeLongProperty(key, value);
    }

    public void writeDoubleProperty(String key, double value) {
        m_Prop.writeDoubleProperty(key, value);
    }

    public void writeBooleanProperty(String key, boolean value) {
        m_Prop.writeBooleanProperty(key, value);
    }

    /**
     * Lecture de donnees d'execution dans les proprietes
     */
    public String readStringProperty(String key, String defaut) {
        // Reads fall back to the default while m_Prop is still null, that is, before create has
        // built it.
        if (m_Prop == null) return defaut;
        return m_Prop.readStringProperty(key, defaut);
    }

    public long readLongProperty(String key, long defaut) {
        if (m_Prop == null) return defaut;
        return m_Prop.readLongProperty(key, defaut);
    }

    public double readDoubleProperty(String key, double defaut) {
        if (m_Prop == null) return defaut;
        return m_Prop.readDoubleProperty(key, defaut);
    }

    public boolean readBooleanProperty(String key, boolean defaut) {
        if (m_Prop == null) return defaut;
        return m_Prop.readBooleanProperty(key, defaut);
    }

    /**
     * The Template/Default appl option is used as a model when that file exists. If reading it
     * fails, the error is logged and recorded as a launch error, and a blank document is created,
     * as when no template is set.
     */
    public Document selectedNew() {
        OptionsTools opt = getApplOptions();
        String path = (String) opt.getProperty("Template", "Default");
        File defaultTemplate = new File(path);
        if (defaultTemplate.exists()) {
            Document doc = selectedNewFromTemplate(defaultTemplate);
            if (doc != null) {
                return doc;
            }
            // The same message goes both to the log and to the launch errors that create displays.
            Loggeur.log(Level.SEVERE, ResCvt.getString("DLG_MSG_FILE_OPEN_TEMPLATE_ERROR"));
            getLaunchingErrors().addError(ResCvt.getString("DLG_MSG_FILE_OPEN_TEMPLATE_ERROR"));
        }

        return selectedNew("");
    }

    /**
     * Définit le nouveau document en vide et non basé sur le modèle de l'utilisateur.
     */
    public void selectedNewBlank(){
    	selectedNew("");
    }

    /**
     * Affiche une boite de dialogue permettant de sélectionner un template.
     * @return Document d'exemple correpondant à un template.
     */
    public Document selectTemplate() {
        // Template folders are searched in order: the module's user templates, the built-in
        // templates, then folders named in the options. Only files with the module's main
        // extension count.
        GRIFMessages msgs = new GRIFMessages();

        String docExtension = GRIFFileExtension.getMainExtension(getID());
        List<File> directories = new ArrayList<File>();
        directories.add(GrifDirectories.getUserTemplateDir(getID()));
        directories.add(GrifDirectories.getBuiltInTemplateDir());
        directories.addAll(ApplOptionsCreator.getOptionTemplatePaths(msgs, getApplOptions(), true));

        List<File> templates = new ArrayList<File>();
        for (File f : directories) {
            List<File> addUserTemplates = GrifDirectories.getDocFiles(f, docExtension);
            templates.addAll(addUserTemplates);
        }

        // When no template is found, the error lists every folder that was searched, one per line,
        // and null is returned.
        if (templates.isEmpty()) {
            StringBuffer templatesDirs = new StringBuffer();
            for (File dir : directories) {
                templatesDirs.append("\n");
                templatesDirs.append(dir.getAbsolutePath());
            }

            msgs.addError(ResCvt.msgFormat("DLG_MSG_TEMPLATE_NO_TEMPLATE_FOUND_MF", templatesDirs));
            GRIFMessagesBox.showMessages(getFrame(), msgs);
            return null;
        }

        // A double click in the chooser's tree acts as pressing OK in the enclosing
        // TemplateChooserBox.
        TemplateTree.ActionOneTreeSelection defaultTemplateDbleClickAction = new TemplateTree.ActionOneTreeSelection() {
            @Override
            public void doAction(TemplateTree tree, Object... userObjects) {
                Window parent = SwingUtilities.getWindowAncestor(tree);
                assert (parent instanceof TemplateChooserBox);
                TemplateChooserBox box = (TemplateChooserBox) parent;
                box.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "OK"));
            }
        };
        TemplateChooserBox box = new TemplateChooserBox(getFrame(), defaultTemplateDbleClickAction);
        if (!box.DoModal()) {
            return null;
        }

        // Null when OK is pressed but no template is selected.
        String templatePath = box.getTemplateAbsolutePath();
        if (templatePath == null) {
            return null;
        }
        // Loading errors from TemplateDocProvider are shown and give null, even when a document
        // was partly read.
        msgs = new GRIFMessages();
        Document doc = TemplateDocProvider.getInstance().getDoc(msgs, templatePath);
        if (msgs.containsErrors()) {
            GRIFMessagesBox.showMessages(getFrame(), msgs);
            return null;
        }

        return doc;
    }

    /**
     * Affiche une boite de dialogue permettant de sélectionner un template
     * et définit le nouveau document à partir de celui-ci.
     */
    public void selectedNewFromTemplate() {
        // The chosen template must match the module's open filter. Otherwise an error box is shown
        // and nothing is created.
        Document docTemplate = selectTemplate();
        if (docTemplate == null) {
            return;
        }

        String filter = getOpenSuffix();
        if (!GRIFFileExtension.matchFilter(docTemplate.getFile(), filter)) {
            CvtOptionPane.showErrorDialog(getFrame(), ResCvt.msgFormat("DLG_TEMPLATE_OPEN_NOT_SUPPORTED", filter));
            return;
        }

        selectedNewFromTemplate(docTemplate.getFile());
    }

    /**
     * The template is copied to a temporary file and read from the copy, not from the original. On
     * success the document is detached from that file and provider, marked unsaved, and given a
     * new-document name from the current counter before being opened without entering the recent
     * files.
     */
    protected final Document selectedNewFromTemplate(File defaultTemplate) {
        File srcFile;
        File dstFile;
        try {
            srcFile = defaultTemplate;
            // The copy keeps the template's extension, so the reader recognises the same format.
            dstFile = TemporaryFileCreator.createTempFile("newDoc", "." + GRIFFileExtension.getExtension(srcFile));
            FileUtility.copyFile(srcFile, dstFile);

            GRIFMessages msgs = new GRIFMessages();
            Document doc = readDocument(dstFile, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
            new DocumentEntityImporter(doc).run();
            if (msgs.containsErrors()) {
                Loggeur.log(Loggeur.WARNING, msgs.getMessages());
                CvtOptionPane.showErrorDialog(getFrame(), ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR"));
                return null;
            } else {
                // Clearing the file and provider makes a later save ask for a new location instead
                // of writing to the temporary copy.
                doc.setFile(null);
                doc.setDocumentProvider(null);
                doc.setFileAlreadySaved(false);
                doc.createDocumentFile(_nbrNewDocument);
                openNewDocument(doc, false);
                return doc;
            }
        } catch (IOException e) {
            Loggeur.log(Loggeur.SEVERE, e);
            CvtOptionPane.showErrorDialog(getFrame(), ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR"));
            return null;
        }
    }

    /**
     * Affiche une boite de dialogue permettant de sélectionner un template
     * et importe le document sélectionné dans le document courant.
     */
    public void selectedImportTemplate() {
        // Nothing happens unless there is both a template and a current document.
        Document docTemplate = selectTemplate();
        Document doc = getDocument();
        if (docTemplate == null || doc == null) {
            return;
        }

        // The import goes through CmdImportDocument and the undo list, so it can be undone.
        CmdImportDocument cmd = new CmdImportDocument(doc);
        cmd.setModelDocument(docTemplate);
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }

    /**
     * An empty path keeps the generated file name. The print commands are enabled once a document
     * exists.
     */
    public Document selectedNew(String filePath) {
        Document doc = onFileNew(filePath);
        setEnabledCommand("printPageFormat", true);
        setEnabledCommand("print", true);
        return doc;
    }
    
    /**
     * Methode de sortie, avec demande de sauvegarde si besoin est
     * @return false si la sortie a ete annulee
     */
    public boolean selectedExit() {
        // fermeture des documents courants
        while (getDocument() != null) {
            // selectedClose closes one document per call, and the loop runs until none is current.
            // A single cancel stops the exit and leaves the remaining documents open.
            if (!selectedClose()) {
                return false;
            }
        }

        // doExit(true) ends the JVM, so this method returns true only in theory after that point.
        doExit(true);

        return true;
    }

    /**
     * The exit is scheduled through CvtDesktop.startActionFromCommandLine instead of being called
     * directly, and it goes through selectedExit so that open documents are still closed.
     */
    public void waitQueueAndExit() {
        CvtDesktop.startActionFromCommandLine(new Runnable() {
            @Override
            public void run() {
               Appl.this.selectedExit();
            }
        });     
    }

    protected void doExit(boolean exitJvm) {
        // arrete le timer
        _copyrightStopChecker = true;

        // Throwable is caught so that a failure while saving cannot prevent the licence release
        // and lock removal that follow.
        try {
            onCloseAppl();
        } catch (Throwable e) {
            Loggeur.log(Loggeur.SEVERE, e);
        }

        // libération effective du HASP
        CvtHasp haspInstance = CvtHasp.getInstance();
        // Full standard licences log out from the key. A TIME licence instead stores the current
        // time in an environment entry named after the build string.
        if (haspInstance.isVersionFullStandard()) {
            try {
                haspInstance.logout();
            } catch (HaspException e) {
                CvtOptionPane.showMessageDialog(getFrame(), e.getMessage(), "HaspKey Error", JOptionPane.WARNING_MESSAGE);
                Loggeur.log(getClass(), Loggeur.SEVERE, e);
            }
        } else if (CvtHasp.getVersion() == CvtHasp.GRIFVersion.TIME) {
            CvtDesktop.setEnv("15.17.0.0", String.valueOf(System.currentTimeMillis()));
        }
        Loggeur.log(getClass(), Loggeur.INFO, "Exiting ...");

        // The timer is cancelled and dropped so that its task cannot fire during the rest of the
        // shutdown.
        if (_timerCopyright != null) {
            Loggeur.log(getClass(), Loggeur.FINE, "Stopping timer");
            _timerCopyright.cancel();
            _timerCopyright = null;
        }
        Loggeur.log(getClass(), Loggeur.FINE, "Stopping inspector");
        LaunchFileInspector.stopInspection();
        
        Loggeur.log(getClass(), Loggeur.FINE, "Removing application lock");
        LockUtility.removeLock(getID());

        if (!CvtDesktop.isConsoleMode()) {
            Loggeur.log(getClass(), Loggeur.FINE, "Closing frame");
            getFrame().dispose();
        }
        Loggeur.log(Loggeur.class, Loggeur.FINE, "Available memory (exit): " + CvtDesktop.getAvailableMemory() / (1024 * 1024) + " MB");
        // With exitJvm false the frame is gone, but the JVM stays up for the relaunch done by
        // doRestart.
        if (exitJvm) {
            Loggeur.log(getClass(), Loggeur.FINE, "Closing log system");
            Loggeur.closeLogger();
            Loggeur.log(getClass(), Loggeur.INFO, "Exit");
            System.exit(0);
        } else {
            Loggeur.log(getClass(), Loggeur.INFO, "Restart");
            System.gc();
        }
    }

    public abstract String getOpenSuffix();

    /**
     * Retourne le titre du logiciel.
     * 
     * @return Titre de la fenêtre principale (GRIF [version])
     */
    public String getApplTitle(){
    	// m_Name, set from the resources during create, falls back to a fixed name while it is
    	// null. The hard-coded version is appended in brackets, and demo licences also get [DEMO].
    	StringBuilder title = new StringBuilder();
        title.append(m_Name == null ? "GRIF" : m_Name);
        title.append(" - [").append("2023.17").append("]");
        if(CvtHasp.getInstance().isVersionDemo()){
        	title.append("[DEMO]");
        }
        return title.toString();
    }
    /**
     * MAJ du titre de la frame
     */
    public void updateFrameTitle() {
        // The title is the application title, followed for a document with a file by its name, a *
        // when it is modified, and the current page path. Read-only documents get a READ ONLY
        // marker. For example, a modified doc1 on page /P1 gives "<title> - doc1 *  - /P1".
        ApplFrame frame = getFrame();
        if (frame == null) return;
        StringBuffer title = new StringBuffer();
        title.append(getApplTitle());
        Document doc = getDocument();
        if (doc != null) {
            if (doc.getFile() != null) {
                title.append(" - ");
                title.append(doc.getFileName());
                if (doc.isModified()) title.append(" *");

                title.append("  - ");
                // The page path comes from the graphic manager's current page, which a document
                // with a file is expected to have.
                Page pg = doc.getGraphicManager().getCurrentPage();
                title.append(pg.getPath());
            }
            if (doc.isReadOnly()) title.append(" --> ").append("READ ONLY !").append(" <-- ");
        }
        frame.setTitle(title.toString());
    }

    /**
     * Concatenates tokens until the end of a line: words verbatim, other tokens as single
     * characters. It returns null at end of file when nothing was read, or on an I/O error. A last
     * line without an end-of-line is still returned. End-of-line tokens appear only if the caller
     * enabled eolIsSignificant on the tokenizer.
     */
    protected String readLine(StreamTokenizer inStream) {
        StringBuffer line = new StringBuffer();
        int token;
        try {
            token = inStream.nextToken();
            while (true) {
                switch (token) {
                    case StreamTokenizer.TT_EOF:
                        // An empty line at end of file is reported as null, which callers use as
                        // the end marker.
                        if (line.toString().length() == 0) {
                            return null;
                        }
                        return line.toString();
                    case StreamTokenizer.TT_EOL:
                        return line.toString();
                    case StreamTokenizer.TT_WORD:
                        line.append(inStream.sval);
                        break;
                    default:
                        line.append((char) token);
                }
                token = inStream.nextToken();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Character-by-character equality. Any null argument gives false, even when both are null.
     */
    protected boolean isEqual(String str1, String str2) {
        if (str1 != null && str2 != null) {
            char[] s1 = str1.toCharArray();
            char[] s2 = str2.toCharArray();
            int l1 = str1.length();
            int l2 = str2.length();

            if (l1 != l2) {
                return false;
            }
            for (int i = 0; i < l1; i++) {
                if (s1[i] != s2[i]) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Affiche la boite d'informations sur le logiciel.
     */
    protected final void selectedAbout() {
        BoxAbout dlg = new BoxAbout(getFrame(), ResCvt.getString("MENU_NET"));
        dlg.setVisible(true);
    }

    /**
     * Stores the document class that createDocument and createDocumentTmp instantiate.
     */
    protected void addDocClass(Class clDoc) {
        m_ClassDoc = clDoc;
    }

    public Class getDocClass() {
        return m_ClassDoc;
    }

    /**
     * Lecture et initialisation des donnees de la fenetre.
     * Le fichier .ini utilisateur est cree, s'il n'existe pas, a partir de celui du repertoire d'execution du module.
     */
    protected boolean readProperties() {
    	// When the user ini is missing, it is created from the install copy if that copy exists.
    	// It is then read as UTF-8, and any failure is logged, keeping whatever was loaded.
    	// Afterwards the values are pushed into the language, both option sets, the recent files
    	// and the current path.
    	boolean userIniExist = true;
        try {
        	File userIni = new File(m_PropertiesPath);
        	if(!userIni.exists()){
        		userIniExist = false;
        		File iniOfInstall = new File(GrifDirectories.getModuleExecutionPath(), getID() + ".ini");
        		if(iniOfInstall.exists()){
        			FileCopyUtility.copyFile(iniOfInstall, userIni);
        		}
        	}
            try (FileInputStream in = new FileInputStream(m_PropertiesPath)){
                m_Prop.load(new InputStreamReader(in, Charset.forName("UTF-8")));
            }
        } catch (Exception e) {
            Loggeur.log(getClass(), Loggeur.SEVERE, e.getMessage());
            e.printStackTrace();
        }
        // Language defaults to 0 (French) when the ini has no value.
        setLanguage((int) m_Prop.readLongProperty("Language", 0), false);
        _optTools.readProfile(m_Prop);
        _optAppl.readProfile(m_Prop);
        _recentFiles.read(m_Prop);
        setCurrentPath(m_Prop.readStringProperty("Last.Path", null));

        // Paste/Nonameconflict is forced to true at every start, whatever the ini says.
        _optAppl.setProperty("Paste", "Nonameconflict", new Boolean(true));
        ProxyCfg proxy = ProxyCfg.getInstance();
        Loggeur.log(Loggeur.CONFIG, proxy.toString());
        
        String oldVersion = m_Prop.readStringProperty("Appl$Version", null);
        // On the first start with a fresh user ini, the example files are added to the recent
        // files.
        if (!userIniExist && _recentFiles != null){// premier démarrage de la nouvelle version 
        	Set<File> examplesFiles = FileIniUtils.getExamplesFiles(false, getID());
        	for(File file : examplesFiles){
        		_recentFiles.add(file);
        	}
        }
        
        // The post-update tasks run for a fresh user ini, or when the stored Appl$Version differs
        // from the current build string, which includes a missing value.
        if(!userIniExist || !"15.17.0.0".equals(oldVersion)){
        	doAfterVersionUpdate();
        }
        
        return true;
    }

    /**
     * Builds a brand new ApplProperties, so keys not written here disappear from the ini. It
     * replaces m_Prop, which onCloseAppl then stores to disk.
     */
    private boolean writeProperties() {
        m_Prop = new ApplProperties();
        _recentFiles.write(m_Prop);
        _optAppl.writeProfile(m_Prop);
        _optTools.writeProfile(m_Prop);

        writeStringProperty("Appl$Version", "15.17.0.0");
        writeStringProperty("Last.Path", getCurrentPath());
        writeLongProperty("Time", System.currentTimeMillis());

        if (!CvtDesktop.isConsoleMode()) {
            // In GUI mode only, it also saves the visibility of each action-bound command sub bar,
            // the documents strip, the frame layout, the language, and each external window's
            // size, position and visibility. Console runs keep only options, recent files, the
            // path and the time.
            JToolBar cmdToolBar = (JToolBar) getFrame().getPanel("iconcmdtoolsbar");
            for (int i = 0; i < cmdToolBar.getComponentCount(); i++) {
                Component bar = cmdToolBar.getComponent(i);
                if (bar instanceof JToolBar) {
                    GrifUIAction action = _actionMap.getAction(bar.getName());
                    if (action != null) {
                        writeBooleanProperty("ToolBar." + bar.getName() + ".Show", bar.isVisible());
                    }
                }
            }
            writeBooleanProperty("ToogleBar.Show", getFrame().getPanel("openedDocs").isVisible());
            getFrame().writeProperties(m_Prop);
            writeLongProperty("Language", _language);
            //recuperation des frames ouvertes
            if (_otherFrames != null) {
                Iterator i = _otherFrames.entrySet().iterator();
                while (i.hasNext()) {
                    Map.Entry entry = (Map.Entry) i.next();
                    String key = (String) entry.getKey();
                    ExternalPane xPane = (ExternalPane) entry.getValue();

                    Dimension sz = xPane._parent.getSize();
                    writeLongProperty("Window." + key + ".Width", sz.width);
                    writeLongProperty("Window." + key + ".Height", sz.height);

                    Point pt = xPane._parent.getLocation();
                    writeLongProperty("Window." + key + ".X", pt.x);
                    writeLongProperty("Window." + key + ".Y", pt.y);

                    // Visible is stored as 1 or 0. configureApplFrameAfterOpening reopens windows
                    // stored with a non-zero value.
                    writeLongProperty("Window." + key + ".Visible",
                            xPane._parent.isVisible() ? 1 : 0);
                }
            }
            // The tabbed tables save their own state. The tree filter is written as GraphFilter
            // only when one is set, so initApplFrame restores the default model otherwise.
            getTabbedDataPanels().writeProperties();
            if (getArboPanel() != null) {
	            Filter filtre = ((CvtTreeModel)getArboPanel().getTree().getModel()).getFilter();
	            if (filtre != null) {
	            	writeStringProperty("GraphFilter",filtre.toString());
	            }
            }
        }

        return true;
    }
    
    /**
     * Permet de réaliser les tâches nécessaire après la mise à jour d'une nouvelle version 
     */
    protected void doAfterVersionUpdate(){
    	// Only for full total licences: when the default template option is empty, blank or points
    	// to a missing file, it is set to the built-in default template if that file exists.
    	if(CvtHasp.getInstance().isVersionFullTotal()){
	    	String path = (String) getApplOptions().getProperty("Template", "Default");
	    	if(path == null || path.isBlank() || !(new File(path).exists())){
	    		File defaultTemplate = getTotalDefaultTemplate();
	    		if(defaultTemplate != null && defaultTemplate.exists()){
	    			getApplOptions().setProperty("Template", "Default", defaultTemplate.getPath());
	    		}
	    	}
    	}
    }
    
    protected File getTotalDefaultTemplate(){
    	File templatePath = GrifDirectories.getBuiltInTemplateDir();
    	String docExtension = GRIFFileExtension.getMainExtension(getID());
    	return GrifDirectories.getTotalDefaultTemplate(templatePath, docExtension);
    }
    
    /**
     * A change of Display/Windowslaf switches the look and feel live: the theme is redefined, and
     * the whole main frame tree is updated and repacked.
     */
    protected void doAfterOptionChanged(OptionsTools oldOpt, OptionsTools newOpt) {
        boolean oldSystemLaf = oldOpt.isProperty("Display", "Windowslaf");
        boolean newSystemLaf = newOpt.isProperty("Display", "Windowslaf");
        if (oldSystemLaf != newSystemLaf) {
            ApplFrame.setSystemLAF(newSystemLaf);
            ApplFrame.defineApplTheme();
            SwingUtilities.updateComponentTreeUI(Appl.getAppl().getFrame());
            Appl.getAppl().getFrame().pack();
        }
        // The use-mode handling runs for every option change, whether or not the look and feel
        // changed.
        getAppl().getCentralisedUseMode().doAfterOptionChanged(this, oldOpt, newOpt);
    }


    /**
     * Closes the current document. It returns false if there is none, if the document refuses to
     * be switched off, if the user keeps its non-modal dialogs, or if the user cancels the save
     * prompt. Console and test modes skip both prompts.
     */
    public boolean selectedClose() {
        Document doc = getDocument();
        if (doc == null) return false;
        Loggeur.log(Loggeur.FINEST, "Closing: " + doc.getFileName());

        // canBeOnOff(false, true) differs from the check in addCurrentDoc by its second argument,
        // which is true only on this closing path.
        if (!doc.canBeOnOff(false, true)) {
            return false;
        }

        // on se met toujours dans un mode de création de page avant de sortir
        if (!getCurrentMode().isCreateMode()) {
            Page currentPage = doc.getCurrentPage();
            getModes().setValue(getModes().getCreateMode(currentPage.getMngType(), currentPage.getPageType()));
        }

        // fermeture des dialogues non modaux restants si accepte par l'utilisateur
        Collection<JDialog> dialogs = doc.getRemainingNonModal();
        // Non-modal dialogs still attached to the document are hidden and disposed once the user
        // agrees; in test mode they are closed without asking.
        if (!CvtDesktop.isConsoleMode()) {
            if (!dialogs.isEmpty()) {
                if (!CvtDesktop.isTUMode()) {
                    int res = CvtOptionPane.showConfirmDialog(getFrame(), ResCvt.getString("DLG_DOC_NONMODAL_DIALOG_WARNING"), ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_OPTION);
                    if (res != JOptionPane.YES_OPTION) return false;
                }
                for (JDialog jDialog : dialogs) {
                    jDialog.setVisible(false);
                    jDialog.dispose();
                }
            }
        }

        //demande si besoin sauvegarde
        if (CvtDesktop.isConsoleMode() || CvtDesktop.isTUMode() || questionSave(doc)) {
            // Removing the document from CurrentDocs lets another one become current, which the
            // loops in selectedExit and doRestart rely on.
            _currentDocs.remove(doc);
            updateAllView();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Demande a l'utilisateur s'il faut sauvegarder le document modifie.
     *
     * @param doc document a fermer
     * @return false si l'utilisateur annule
     */
    protected boolean questionSave(Document doc) {
        // Returns true when closing may proceed. Unmodified or read-only documents need no
        // question. Yes saves through selectedSave and then closes, No closes without saving.
        // Cancel or closing the box, that is any other answer, returns false.
        if (doc == null) return false;
        if (!doc.isModified()) return true;
        if (doc.isReadOnly()) return true;

        String message = ResCvt.getString("DLG_MSG_FILE_MODIFIED") + doc.getFileName();
        message += '\n' + ResCvt.getString("DLG_MSG_FILE_QUESTION_SAVE");

        int selection = CvtOptionPane.showConfirmDialog(getFrame(), message, "Question", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (selection == JOptionPane.YES_OPTION) {
            doc.selectedSave();
            return true;
        } else if (selection == JOptionPane.NO_OPTION) {
            return true;
        } else //JOptionPane.CANCEL_OPTION or other
        {
            return false;
        }
    }

    /**
     * writeProperties rebuilds m_Prop, which is then stored as UTF-8 over the user ini. An I/O
     * error is only logged, and the rest of the shutdown continues.
     */
    protected void onCloseAppl() {
        //sauvegarde des proprietes
        writeProperties();
        try {
            PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(m_PropertiesPath), Charset.forName("UTF-8")));
            m_Prop.store(out, "Propriete de l'executable : " + m_Name);
            out.close();
        } catch (IOException e) {
            Loggeur.log(getClass(), Loggeur.SEVERE, e);
        }
        // Plugins are told to exit before the frame is hidden and disposed.
        PluginManager.getInstance().exit();
        if (!CvtDesktop.isConsoleMode()) {
            getFrame().setVisible(false);
            getFrame().dispose();
        }
    }

    public boolean displayGraphical(ToolGraph grf) {
        return displayGraphical(grf, null);
    }

    /**
     * callerIdentifier names the panel that triggered the display (view, graphTree or dataTables),
     * so the selection is not pushed back into that panel. The tree and the tables follow only
     * when the caller is null or the view and their Synchro option is on. For example, from
     * graphTree: view yes, tree no, tables no.
     */
    public boolean displayGraphical(ToolGraph grf, String callerIdentifier) {
        if (CvtDesktop.isConsoleMode()) return false;
        if (getDocument() == null) {
            return false;
        }
        OptionsTools opts = getApplOptions();

        // A null caller updates the view, and also the tree and tables when their Synchro options
        // allow it.
        boolean onView = callerIdentifier == null ? true : !"view".equals(callerIdentifier);
        // synchronisation de l'arbo seulement depuis la vue ou sans appelant
        boolean syncViewArbo = opts.isProperty("View", "Synchroarbo");
        boolean canDisplayArbo = callerIdentifier == null ? true : !"graphTree".equals(callerIdentifier);
        boolean onArbo = (callerIdentifier == null || "view".equals(callerIdentifier)) && syncViewArbo;
        // synchronisation des tables seulement depuis la vue ou sans appelant
        boolean syncViewTables = opts.isProperty("View", "Synchrotables");
        boolean canDisplayTables = callerIdentifier == null ? true : !"dataTables".equals(callerIdentifier);
        boolean onTables = (callerIdentifier == null || "view".equals(callerIdentifier)) && syncViewTables;
        return displayGraphical(grf, onView, onTables && canDisplayTables, onArbo && canDisplayArbo, true);
    }

    /**
     * Applies the choices worked out by the public overload. It always returns true.
     */
    private boolean displayGraphical(ToolGraph grf, boolean onView, boolean onTables, boolean onArbo, boolean resetOnview) {
        if (onView) {
            displayGraphOnView(resetOnview, grf);
        }
        if (onArbo) {
            displayGraphOnArbo(grf);
        }
        if (onTables) {
            Logical[] logs = getLogDisplayableOnTableFromTool(grf);
            displayLogicalOnTable(logs);
        }
        return true;
    }

    public boolean displayGraphical(List<ToolGraph> grfs) {
        return displayGraphical(grfs, null);
    }

    /**
     * Unlike the single-graphic overload, the tree and the tables follow their Synchro options for
     * any caller other than themselves; for example, from dataTables the tree still updates when
     * Synchroarbo is on. An empty list returns false.
     */
    public boolean displayGraphical(List<ToolGraph> grfs, String callerIdentifier) {
        if (CvtDesktop.isConsoleMode()) return false;
        if (getDocument() == null) {
            return false;
        }
        if (grfs.isEmpty()) {
            return false;
        }
        OptionsTools opts = getApplOptions();

        boolean onView = callerIdentifier == null ? true : !"view".equals(callerIdentifier);
        boolean onTables = callerIdentifier == null ? true : !"dataTables".equals(callerIdentifier);
        onTables &= opts.isProperty("View", "Synchrotables");
        boolean onArbo = callerIdentifier == null ? true : !"graphTree".equals(callerIdentifier);
        onArbo &= opts.isProperty("View", "Synchroarbo");

        return displayGraphical(grfs, onView, onTables, onArbo, true);
    }

    private boolean displayGraphical(List<ToolGraph> grfs, boolean onView, boolean onTables, boolean onArbo, boolean resetOnview) {
        // The list is copied into an array for the varargs helpers below.
        ToolGraph[] tgs = grfs.toArray(new ToolGraph[0]);
        if (onView) {
            displayGraphOnView(resetOnview, tgs);
        }
        if (onArbo) {
            displayGraphOnArbo(tgs);
        }
        if (onTables) {
            Logical[] logs = getLogDisplayableOnTableFromTool(tgs);
            displayLogicalOnTable(logs);
        }
        return true;
    }

    public void displayLogical(Logical log) {
        displayLogical(log, true, true, true, true);
    }

    /**
     * Only logicals of the current document are displayed, and a logical from another document is
     * ignored. A null logical trips an assertion and otherwise just returns. The tables get the
     * logical or its delegate, while the view and the tree get the owner when the logical is a
     * delegate used by exactly one logical.
     */
    public void displayLogical(Logical log, boolean onView, boolean onTables, boolean onArbo, boolean resetOnview) {
        if (CvtDesktop.isConsoleMode()) return;
        if (log == null) {
            assert (false);
            return;
        }
        Document currentdoc = getDocument();
        if (currentdoc == null) {
            return;
        }
        // Every logical is expected to belong to a document.
        Document logDoc = log.getDoc();
        // le logical doit avoir un doc
        assert (logDoc != null);
        if (logDoc != currentdoc) {
            return;
        }
        if (onTables) {
            displayLogicalOnTable(log);
        }
        if (onView) {
            Logical logDisp = getLogDisplayableOnView(log);
            displayLogicalOnView(resetOnview, logDisp);
        }
        if (onArbo) {
            Logical logDisp = getLogDisplayableOnView(log);
            displayLogicalOnArbo(logDisp);
        }
    }

    /**
     * Null in console mode, when there is no tabbed tables panel.
     */
    public History getTabbedDataHistory() {
        JTabbedPanelEdits tabs = getTabbedDataPanels();
        if (tabs == null) return null;
        return tabs.getHistory();
    }

    /**
     * Affiche un logical dans les panels externes qui gerent son type.
     *
     * @param log logical à afficher
     * @return true si un panel l'a selectionne
     */
    protected boolean displayLogicalOnOtherFrames(Logical log) {
        // Each external edit table that handles the logical's data type tries to select it. The
        // result is true if any of them selected it.
        boolean display = false;
        if (_otherFrames != null) {
            Iterator i = _otherFrames.values().iterator();
            while (i.hasNext()) {
                Appl.ExternalPane xPane = (Appl.ExternalPane) i.next();
                JComponent panel = xPane._content;
                if (panel instanceof PanelEditLog) {
                    PanelEditLog panelLog = (PanelEditLog) panel;
                    if (panelLog.isTypeForMe(log.getDataType()))
                        display |= panelLog.select(log);
                }
            }
        }
        return display;
    }

    /**
     * Ignores the per-logical result, since displayLogicalOnTable reports only on the main tables.
     */
    private void displayLogicalOnOtherFrames(Logical... logs) {
    	for(Logical log : logs){
    		displayLogicalOnOtherFrames(log);
    	}
	}

	/**
	 * Logicals are first replaced by their delegates. The main tabbed tables then display the list
	 * and each external table tries too. The result is true when the tabbed panel returned a
	 * table.
	 */
	public boolean displayLogicalOnTable(Logical ... logs) {
        Logical[] logDisplayble = getLogDisplayableOnTable(logs);
        PanelEditLog panel = getTabbedDataPanels().displayLogicalOnTable(Arrays.asList(logDisplayble));
        //pour tous les autres panels affiche le logical
        displayLogicalOnOtherFrames(logDisplayble);
        return panel != null;
    }

    /**
     * Affiche les ToolGraph associés aux logicals dans la vue graphique
     *
     * @param resetOnview true si la selection courante est réinitialisée
     * @param logs logicals à afficher
     * @return true
     */
    protected boolean displayLogicalOnView(boolean resetOnview, Logical ... logs) {
    	// Logicals that have no graphic in the document's mediator are skipped. A current document
    	// is required.
    	List<ToolGraph> tgs = new ArrayList<ToolGraph>();
    	for (Logical log : logs) {
	        ToolGraph grf = getDocument().getMediator().getGraph(log);
	        if (grf != null) {
	        	tgs.add(grf);
	        }
    	}
	    displayGraphOnView(resetOnview, tgs.toArray(ToolGraph[]::new));
        return true;
    }

    /**
     * Affiche les ToolGraph associés aux logicals dans l'arborescence
     *
     * @param logs logicals à afficher
     * @return true
     */
    protected boolean displayLogicalOnArbo(Logical ... logs) {
    	List<ToolGraph> tgs = new ArrayList<ToolGraph>();
    	for (Logical log : logs) {
    		ToolGraph grf = getDocument().getMediator().getGraph(log);
    		if (grf != null) {
                tgs.add(grf);
            }
    	}
    	displayGraphOnArbo(tgs.toArray(new ToolGraph[0]));
        return true;
    }

    /**
     * Only logicals of the first data type found are kept, so that a mixed selection shows in a
     * single table. For example, graphics mapping to types A, B, A give the two A logicals, each
     * replaced by its delegate if it has one. Graphics without a logical are skipped.
     */
    private Logical[] getLogDisplayableOnTableFromTool(ToolGraph... tgs){
    	List<Logical> logsDisp = new ArrayList<Logical>();
    	Document currentdoc = getDocument();
        Mediator med = currentdoc.getMediator();
        int dataType = -1;
        // seuls les logicals du meme type que le premier sont retenus
    	for(ToolGraph tg : tgs){
    		// The mediator maps each graphic back to its logical. A null result is skipped and
    		// does not fix the data type.
    		Logical log = med.getLogical(tg);
    		if(log != null && dataType == -1){
    			dataType = log.getDataType();
    		}
    		if(log != null && log.getDataType() == dataType){
    			logsDisp.add(getLogDisplayableOnTable(log));
    		}
    	}
    	return logsDisp.toArray(Logical[]::new);

    }

    /**
     * Same length and order as the input, with each logical replaced by its table target.
     */
    private Logical[] getLogDisplayableOnTable(Logical... logs){
    	Logical[] logsDisp = new Logical[logs.length];
    	for(int i = 0; i < logs.length; i++){
    		logsDisp[i] = getLogDisplayableOnTable(logs[i]);
    	}
    	return logsDisp;
    }

    /**
     * Retourne le logical a afficher dans les tableaux : le delegue du logical
     * s'il en possede un, sinon le logical lui-meme.
     *
     * @param log la source d'affichage
     * @return la cible correspondante
     */
    protected Logical getLogDisplayableOnTable(Logical log) {
        if (log instanceof WithLogDelegate) {
        	Logical logDisplayble = ((WithLogDelegate) log).getLogDelegate();
            // A WithLogDelegate whose delegate is null is shown as itself.
            if (logDisplayble != null) {
            	return logDisplayble;
            }
        }
        return log;
    }

    /**
     * Retourne le logical a afficher dans la vue : pour un delegue utilise par
     * un seul logical, ce logical ; sinon le logical lui-meme.
     *
     * @param log la source d'affichage
     * @return la cible correspondante
     */
    protected Logical getLogDisplayableOnView(Logical log) {
        if (log instanceof LogDelegate) {
        	// A delegate shared by several logicals, or by none, stays itself because no single
        	// owner can be chosen.
        	List<Logical> withDelegates = WithLogDelegateUtils.getLogWithDelegates(log);
            if (withDelegates.size() == 1) {
            	return withDelegates.iterator().next();
            }
        }
        return log;
    }

    /**
     * With one graphic, its page becomes current, the view scrolls to its bounds scaled by the
     * view zoom, and it is selected; then the area returned by setSelected and its own bounds are
     * repainted. For example, bounds (100, 50, 20, 10) at zoom 2 scroll to (200, 100, 40, 20).
     */
    private void displayGraphOnView(boolean resetSelect, ToolGraph... grf) {
    	GraphManager mng = getDocument().getGraphicManager();
    	if (grf.length == 1) {
            getPages().setSelectedItem(grf[0].getParentPage());
            //centrage de la vue sur l'element vise
            //et changement de currentPage
            View vw = getView();
            Rectangle2D toolBounds = grf[0].getBounds();
            // Graphic bounds are in document units, and the view zoom converts them to view
            // pixels.
            double r = vw.getZoom();
            double x = toolBounds.getX() * r;
            double y = toolBounds.getY() * r;
            double w = toolBounds.getWidth() * r;
            double h = toolBounds.getHeight() * r;
            vw.scrollRectToVisible(new Rectangle((int) x, (int) y,
                    (int) w, (int) h));
            //selection de l'element correspondant dans la vue graphique
            vw.addClipArea(mng.setSelected(grf[0], true, resetSelect));
            vw.addClipArea(toolBounds);
            vw.updateView();
    	} else {
    		// With several graphics and resetSelect, each page owning one of them is cleared
    		// first. Each graphic is then added to the selection, without scrolling. An empty
    		// array selects nothing.
    		if (resetSelect) {
    			Set<Page> parentsPages = new HashSet<Page>();
    			for(ToolGraph tg : grf) {
    				parentsPages.add(tg.getParentPage());
    			}
    			for (Page pge : parentsPages) {
    				mng.setSelected(pge, false);
				}
    		}
    		for(ToolGraph tg : grf) {
    			mng.setSelected(tg, true);    			
    		}
    	}
    }

    /**
     * A graphic that is not a leaf has its parent expanded first, and a group tool is shown as its
     * group node. Several graphics are selected together. Without a tree panel nothing is done.
     */
    private void displayGraphOnArbo(ToolGraph ... grfs) {
    	ArboPanel arboPanel = getArboPanel();
        if (arboPanel == null) return;
        
        if(grfs.length == 1) {
	        if (!grfs[0].isLeaf()) {
	        	arboPanel.expandNode(grfs[0].getParent());
	        }
	        if (grfs[0] instanceof ToolGroup) {
	        	arboPanel.selectNode(((ToolGroup) grfs[0]).getGroup());
	        } else {
	        	arboPanel.selectNode(grfs[0]);
	        }
        } else {
        	// Several graphics are selected together, without expanding or mapping groups.
        	arboPanel.selectNode(Arrays.asList(grfs));
        }
    }

    /**
     * The chooser opens in the current path, and a chosen file becomes the new current path.
     * Cancel gives null.
     */
    public File chooserOpenFile(String ext) {
        File selectedFile = FileChooserUtility.chooserOpenFile(getFrame(), ext, getCurrentPath());
        if (selectedFile == null) return null;
        setCurrentPath(selectedFile.getPath());
        return selectedFile;
    }

    /**
     * For documents, a file that is already open in another document is refused with a message and
     * null. Saving over the current document's own file is allowed.
     */
    public File chooserSaveAsFile(String ext, File defaultFile, boolean doc) {
        File selectedFile = FileChooserUtility.chooserSaveAsFile(getFrame(), ext, getCurrentPath(), defaultFile);
        if (selectedFile == null) return null;

        if (doc) {
            // refus si le fichier choisi est deja ouvert dans un autre document
            if (_currentDocs.get(selectedFile.getAbsolutePath()) != null && _currentDocs.get(selectedFile.getAbsolutePath()) != getDocument()) {
                // The refusal leaves the current path unchanged.
                CvtOptionPane.showMessageDialog(getFrame(), ResCvt.getString("DLG_DOC_SAVEAS_ALREADY_LOADED") + selectedFile, ResCvt.getString("GLOBAL_ERROR"), JOptionPane.INFORMATION_MESSAGE);
                return null;
            }
        }

        setCurrentPath(selectedFile.getPath());
        return selectedFile;
    }

    /**
     * Selectionne et ouvre le fichier choisi par l'utilisateur.
     *
     * @param type non utilise
     */
    protected final void selectedOpen(String type) {
        // Any failure to open, including a missing file, also shows a generic error with the
        // absolute path.
        File selectedFile = chooserOpenFile(getOpenSuffix());
        if (selectedFile == null) return;
        if (!selectedOpen(selectedFile, "", true)) {
            CvtOptionPane.showMessageDialog(getFrame(), ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR") + " " + selectedFile.getAbsolutePath());
        }
    }

    /**
     * The type argument is ignored. It delegates to selectedOpenXML with the autosave lookup
     * enabled.
     */
    public boolean selectedOpen(File openFile, String type, boolean displayError) {
        return selectedOpenXML(openFile, displayError, true);
    }

    /**
     * A missing file is reported, shown in a box or logged depending on displayError, and false is
     * returned. The current path moves to the file before the remaining checks.
     */
    public final boolean selectedOpenXML(File openFile, boolean displayError, boolean loadAutosave) {
        if (!openFile.exists()) {
            String message = ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", openFile.getAbsolutePath());
            if (displayError)
                CvtOptionPane.showMessageDialog(getFrame(), message);
            else
                Loggeur.log(Loggeur.INFO, message);
            return false;
        }
        setCurrentPath(openFile.getPath());

        // The current document must accept being switched off before another one is loaded.
        if (getDocument() != null && !getDocument().canBeOnOff(false, false)) {
            return false;
        }
        //si deja charge on propose de le recharger
        Document alreadyLoadedDoc = _currentDocs.get(openFile.getAbsolutePath());
        // An already open copy is made current. Unless the user confirms the reload, the method
        // returns true and keeps that copy; in test mode it reloads without asking. On reload the
        // old copy is removed before the file is read again.
        if (alreadyLoadedDoc != null) {
            getDoc().setValue(alreadyLoadedDoc);
            if (!CvtDesktop.isTUMode()) {
                int res = CvtOptionPane.showConfirmDialog(getFrame(), ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_ALREADY_LOADED_MF", openFile.getAbsolutePath()), ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_OPTION);
                if (res != JOptionPane.YES_OPTION) {
                    return true;
                }
            }
            _currentDocs.remove(alreadyLoadedDoc);
        }

        // After the wait cursor is set, every return path below restores the previous cursor.
        Cursor old = getApplCursor();
        setApplCursor(Cursor.WAIT_CURSOR);
        Document doc = null;
        GRIFMessages msgs = new GRIFMessages();
        // lecture autosave
        if (loadAutosave)
            doc = AutoSaveManagerAppl.loadAutoSaveFile(this, openFile, msgs);
        // A document recovered from the autosave file takes precedence; the file itself is read
        // only when there is none.
        if (doc == null) {
            doc = readDocument(openFile, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, true);

        }
        if (doc != null) {
            GRIFMessages lockMsgs = new GRIFMessages();
            // Without a lock file the document opens read-only. In interactive use the message box
            // can still abort: a result of -1 returns false.
            File lock = LockUtility.createLockFileForDoc(doc, openFile, lockMsgs);
            if (lock == null) {
                if (displayError) {
                    int res = GRIFMessagesBox.showMessages(getCurrentModal(), lockMsgs);
                    if (res == -1) {
                        setApplCursor(old);
                        return false;
                    }
                } else {
                    Loggeur.log(Loggeur.SEVERE, lockMsgs.toString());
                }
                doc.setReadOnly(true);
            }
        }
        if (doc != null) {
            // The history check looks only at the last history entry.
            String[] histo = doc.getGenInfo().getHisto();
            // avertissement si la derniere version de l'historique est plus recente que l'appl
            if (histo != null && !GRIFVersions.isDescendantVersion(histo[histo.length -1], true)) {
            	msgs.addWarning(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ASCENDANT_VERSION", histo[histo.length -1], "15.17.0.0"));	
            }
        }
        if (!msgs.isEmpty()) {
            if (displayError) {
                GRIFMessagesBox.showMessages(getFrame(), msgs);
            } else {
                Loggeur.log(Loggeur.SEVERE, msgs.toString());
            }
        }
        // openNewDocument can still refuse the document, when opening is forbidden or the current
        // document cannot be switched off.
        if (doc != null && openNewDocument(doc, true)) {
            setApplCursor(old);
            return true;
        }
        setApplCursor(old);
        return false;
    }

    /**
     * Lit le fichier associe au document
     *
     * @param fileTypeFlag type de fichier a lire
     * @param msgs error messages
     * @return le document lu
     */
    public Document readDocument(File openFile, int fileTypeFlag, GRIFMessages msgs, boolean lazyLoad) {
        // Hook over DocumentProvider.readDoc for subclasses. Problems go into msgs, and callers
        // handle a null result.
        return DocumentProvider.readDoc(openFile, fileTypeFlag, msgs, lazyLoad);
    }

    /**
     * append <code>openFile</code> to <code>doc</code>
     *
     * @param doc document
     * @param openFile fichier à importer
     * @param fileTypeFlag type de fichier a lire
     * @param msgs error messages
     */
    public void appendDocument(Document doc, File openFile, int fileTypeFlag, GRIFMessages msgs) {
        // Same hook pattern for appending a file's content into an existing document.
        DocumentProvider.appendDoc(doc, openFile, fileTypeFlag, msgs);
    }

    /**
     * Ajout d'un document à la gestion multidoc
     *
     * @param doc document à ajouter
     * @param addToRecentFile true si ajout aux fichiers récents
     * @return false si document non ouvert
     */
    public final boolean openNewDocument(Document doc, boolean addToRecentFile) {
        // A document can forbid its own opening. Otherwise it becomes current, optionally enters
        // the recent files, and gets its autosave period from Options/autosavetimer in minutes;
        // for example, 5 gives 300000 ms.
        GRIFMessages msgs = new GRIFMessages();
        if (doc.isOpeningForbiden(msgs)) {
            GRIFMessagesBox.showMessages(_applFrame, msgs);
            return false;
        }

        if (!addCurrentDoc(doc)) return false;
        if (addToRecentFile) {
            _recentFiles.add(doc.getFile());
        }
        updateFrameTitle();

        //Gestion AutoSave
        OptionsTools applOpt = getApplOptions();
        // The option is read in minutes and converted to milliseconds for the autosave manager.
        long timeinMin = applOpt.getLongProperty("Options", "autosavetimer");
        doc.getAutoSaveManager().setAutoSaveScheduleTime(timeinMin * 1000 * 60);
        return true;
    }

    /**
     * Method from CvtDropperReceiver
     */
    @Override
    public void receiveFile(java.util.List<File> files) {
        // The dropped files are opened one after the other. A failure shows a message, and the
        // next file is still tried.
        for (File file : files) {
            if (!selectedOpen(file, "", true)) {
                CvtOptionPane.showMessageDialog(getFrame(), ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR") + " " + file.getAbsolutePath());
            }
        }
    }

    /**
     * Looks only one level below each top menu: an open sub-menu yields its first item, and an
     * armed item yields itself. Null when neither is found.
     */
    public java.awt.Component getSelectedMenuItem() {
        JMenuBar menuBar = getFrame().getJMenuBar();
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu menu = menuBar.getMenu(i);
            for (int j = 0; j < menu.getMenuComponentCount(); j++) {
                java.awt.Component comp = menu.getMenuComponent(j);
                if (comp != null
                        && comp instanceof JMenu) {
                    if (((JMenu) comp).isPopupMenuVisible()) {
                        return ((JMenu) comp).getItem(0);
                    }
                } else if (comp != null
                        && comp instanceof JMenuItem) {
                    if (((JMenuItem) comp).isArmed()) {
                        return comp;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Permet l'ajout d'options avant le lancement de l'application.
     *
     * @param args de ligne de commande
     */
    public void prepare(String[] args) {
    }
    
    public DefaultTemplateTreeFactory getTemplateTreeFactoryImpl(){
    	return new DefaultTemplateTreeFactory();
    }
    
    /**
     * Day-first pattern for French, month-first for any other locale.
     */
    public DateFormat getSimpleDateFormat(){
    	return new SimpleDateFormat(getLocale() == Locale.FRENCH ? "dd/MM/yyyy" : "MM/dd/yyyy");
    }

    //////////////////////
    // GESTION AUTO COMPUTE - DELAY
    //////////////////////
    protected CvtComboBox _ctrlDelay = null;
    
    /**
     * A single listener object that follows whichever document is current. changeDocument calls
     * registerDoc only when withDelayCombo is true.
     */
    private DelayComboUpdater _delayUpdater = new DelayComboUpdater();

    /**
     * Keeps the delay combo in step with the current document's options by listening to them.
     */
    private class DelayComboUpdater implements OptionsToolsListener{

        private Document _docToListenTo = null;

        /**
         * Reacts only to the subclass's delay option key with the value or unit ID. Any other
         * option change is ignored.
         */
        @Override
        public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
            assert(_docToListenTo != null);
            if (newOpt != null) {
                if (getDelayOptionKey().equals(newOpt.getKey())) {
                    String id = newOpt.getID();
                    if (id.equals(getDelayOptionID()) || id.equals(getDelayUnitOptionID())) {
                        updateAutoComputeCombo(_docToListenTo.getDocOptions());
                    }
                }
            }
        }

        /**
         * Unsubscribes from the previous document before subscribing to the new one, so no
         * document keeps a stale listener. A null document only unsubscribes. The combo is
         * refreshed at once from the new document's options.
         */
        public void registerDoc(Document doc) {
            if (_docToListenTo != null) {
                _docToListenTo.getDocOptions().removeOptionsToolsListener(this);
            }
            _docToListenTo = doc;
            if (_docToListenTo != null) {
                _docToListenTo.getDocOptions().addOptionsToolsListener(this);
                updateAutoComputeCombo(_docToListenTo.getDocOptions());
            }
        }
    }

    /**
     * Converts the stored time and its unit into hours with TimeUnit, then into years for display,
     * so the combo shows the same duration expressed in years.
     */
    private void updateAutoComputeCombo(OptionsToolsInterface newOpt) {
        String optTimes = (String) newOpt.getProperty(getDelayOptionKey(), getDelayOptionID());
        TimeUnit unitTimes = TimeUnit.getUnit((String) newOpt.getProperty(getDelayOptionKey(), getDelayUnitOptionID()));
        double max = TimeUnit.getMaximumTimeInHour(optTimes, unitTimes, 0.);
        getDelayCtrl().setSelectedItemCvt(String.valueOf(TimeUnit.YEAR.fromStandardValue(max)));
    }

    /**
     * The combo text must parse as a double, otherwise a DialogException points at the combo. The
     * value is stored through getDelayOptionValue, with the unit forced to YEAR.
     */
    public void updateOptionsFromCombo(OptionsToolsInterface opt) throws DialogException {
        String autoYears = (String) getDelayCtrl().getSelectedItem();
        double years = 10;
        try {
            years = Double.parseDouble(autoYears);
        } catch (Exception e) {
            throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), getDelayCtrl());
        }

        opt.setProperty(getDelayOptionKey(), getDelayOptionID(), getDelayOptionValue(years));
        opt.setProperty(getDelayOptionKey(), getDelayUnitOptionID(), TimeUnit.YEAR.name());
    }

    /**
     * An editable combo with preset year counts. A user edit writes back into the current
     * document's options, and a parse error shows an error box anchored on the combo.
     */
    public CvtComboBox getDelayCtrl() {
        if (_ctrlDelay == null) {
            _ctrlDelay = new CvtComboBox(new String[]{"1", "2", "3", "4", "5", "6", "10", "15", "20", "25", "30"});
            _ctrlDelay.setEditable(true);
            // met a jour les options du document a partir de la combo
            _ctrlDelay.addUserActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Document doc = getDocument();
                    if (doc != null) {
                        try {
                            updateOptionsFromCombo(doc.getDocOptions());
                        } catch (DialogException e1) {
                            CvtOptionPane.showErrorDialog(_ctrlDelay, e1.getMessage());
                        }
                    }
                }
            });
        }
        return _ctrlDelay;
    }

    /**
     * Subclasses that return true must also override the delay getters below, because their null
     * defaults are used as option keys and compared with equals.
     */
    protected boolean withDelayCombo() {
        return false;
    }

    /**
     * Default hooks that return null; only meaningful when withDelayCombo is overridden.
     */
    protected String getDelayOptionKey() {
        return null;
    }

    protected String getDelayOptionID() {
        return null;
    }

    protected String getDelayUnitOptionID() {
        return null;
    }

    protected String getDelayOptionValue(double years) {
        return null;
    }

    /**
     * The same conversion as updateAutoComputeCombo, returned in hours for the given options.
     */
    public double getExploitationTime(OptionsToolsInterface opt) {
        String optTimes = (String) opt.getProperty(getDelayOptionKey(), getDelayOptionID());
        TimeUnit unitTimes = TimeUnit.getUnit((String) opt.getProperty(getDelayOptionKey(), getDelayUnitOptionID()));
        return TimeUnit.getMaximumTimeInHour(optTimes, unitTimes, 0.);
    }

    /**
     * The updates are always recorded. The notice and the grifUpdate action appear only outside
     * console mode, for STANDARD or TOTAL licences, and when the French entry of the map is not
     * empty.
     */
    public void notifyUpdates(String lastDeployedUpdate, Map<Integer, String> mapLggToUpdates) {
        GRIFUpdateManager.getInstance().setUpdates(lastDeployedUpdate, mapLggToUpdates);
        boolean canBeUpdated = !CvtDesktop.isConsoleMode();
        canBeUpdated &= (CvtHasp.getVersion() == CvtHasp.GRIFVersion.STANDARD || CvtHasp.getVersion() == CvtHasp.GRIFVersion.TOTAL);
        canBeUpdated &= (mapLggToUpdates != null) && !mapLggToUpdates.get(Appl.FRENCH_LANGAGE).isEmpty();
        if (canBeUpdated) {
            // The toast is shown from a new thread started on the event thread.
            EventQueue.invokeLater(() -> new Thread() {
                public void run() {
                    UpdateToast toast = new UpdateToast(Appl.this);
                    toast.setVisible(true);
                }
            }.start());

            // The update action stays disabled unless this branch runs.
            _actionMap.getAction("grifUpdate").setEnabled(true);
        }
    }


    //////////////////////
    // GESTION DES DIFFERENTS MODES
    //////////////////////
    protected CentralisedUseMode _useMode = null;
    private CvtJPanel _useModeCtrl = null;
    private CvtComboBox _useModeComboCtrl = null;

    /**
     * Built on first use from getAvailableUseModes, with a listener that keeps the use-mode combo
     * in sync.
     */
    public final CentralisedUseMode getCentralisedUseMode() {
        if (_useMode == null) {
            _useMode = new CentralisedUseMode(getAvailableUseModes());
            _useMode.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
                    useModeChanged();
                }
            });
            // defineModes runs after the listener is attached, so changes it makes already reach
            // useModeChanged.
            _useMode.defineModes();
        }
        return _useMode;
    }

    /**
     * Retourne les UseModes disponibles.
     * Le premier sera utilisé comme valeur par défaut.
     *
     * @return les UseModes disponibles (sinon null)
     */
    protected UseMode[] getAvailableUseModes() {
        // The first mode returned is the default. The base returns null.
        return null;
    }

    /**
     * Méthode appelée lors du changement de Mode d'utilisation
     */
    protected void useModeChanged() {
        // The combo exists only when there are at least two use modes.
        if (_useModeComboCtrl != null) {
            _useModeComboCtrl.setSelectedItemCvt(_useMode.getMode());
        }
    }

    /**
     * The panel stays empty unless there are at least two modes.
     */
    public final CvtJPanel getUseModeCtrl() {
        if (_useModeCtrl == null) {
            _useModeCtrl = new CvtJPanel();

            List<UseMode> modes = getCentralisedUseMode().getAvailableModes();
            if (modes != null && modes.size() > 1) {
                _useModeComboCtrl = new CvtComboBox(modes.toArray(new UseMode[0]));
                _useModeComboCtrl.addUserActionListener(e -> {
                    UseMode mode = (UseMode) _useModeComboCtrl.getSelectedItem();
                    Document doc = getDocument();
                    if (doc != null) {
                        // The combo changes the document's UseMode option through an undoable
                        // command, so the choice is stored per document and can be undone.
                        CmdChgOptionDoc cmd = new CmdChgOptionDoc(doc, "UseMode", "UseModeChoice", mode.getOptKey());
                        cmd.firstdo();
                        doc.addCommandUndo(cmd);
                    }
                });
                _useModeComboCtrl.setPreferredSize(new Dimension(140, 25));
                _useModeComboCtrl.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 2));

                _useModeCtrl.add(new JLabel(ResCvt.getString("OPTION_OPTION_USEMODE")), new GBC(0, 0).setFill(GridBagConstraints.NONE).setWeight(100, 0).setInsets(0, 0, 0, 10));
                _useModeCtrl.add(_useModeComboCtrl, new GBC(1, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
            }
        }

        return _useModeCtrl;
    }

    public final boolean withUseModes() {
        return !getCentralisedUseMode().getAvailableModes().isEmpty();
    }

    /////////////////////////////
    // GESTION DES PANEL EXTERIEURS
    // ( Liste des propriétés associées à chaque panel extérieur )
    ////////////////////////////

    public static final String PanelInfoZoom = "DLG_EDIT_ZOOM";
    /**
     * Resource keys used both as external panel identifiers and as window titles looked up with
     * ResCvt.getString.
     */
    public static final String PanelInfoVar = "DLG_EDIT_VAR";
    public static final String PanelInfoCst = "DLG_EDIT_CST";
    public static final String PanelInfoAtt = "DLG_EDIT_ATT";
    public static final String PanelInfoFile = "DLG_EDIT_FILE";
    public static final String PanelInfoAssumption = "GLOBAL_ASSUMPTIONS";
    public static final String PanelInfoAction = "GLOBAL_ACTIONS";
    public static final String PanelInfoCstBdd = "DLG_EDIT_CST_BDD";
    public static final String PanelInfoResultBank = "DLG_EDIT_RESULT_BANK";
    public static final String PanelInfoCompute = "DLG_COMPUTE_TITLE";
    public static final String PanelInfoAllData = "GLOBAL_DATA";

    /** Cle de la taille par defaut d'un panel externe **/
    protected static final String CVT_FRAME_DEF_SIZE = "Cvt.Frame.defSize";

    public abstract String[] getKeysExternalPanel();

    /**
     * Derives the tab list from the external panel keys. The result bank moves to the front
     * followed by a null separator, and the file, zoom and compute panels are removed. For
     * example, [ZOOM, VAR, RESULT_BANK, COMPUTE] gives [RESULT_BANK, null, VAR]. The result bank
     * and the separator are added even when the result bank was not among the external keys.
     */
    protected String[] getKeysTabbedPanel() {
        List<String> keys = new ArrayList<String>(Arrays.asList(getKeysExternalPanel()));
        keys.remove(PanelInfoResultBank);   // En premiere position
        keys.add(0, null);
        keys.add(0, PanelInfoResultBank);
        keys.remove(PanelInfoFile);
        keys.remove(PanelInfoZoom);
        keys.remove(PanelInfoCompute);
        return keys.toArray(new String[0]);
    }

    protected String[] getKeysTabbedPanelAllData() {
        return getKeysTabbedPanel();
    }

    /**
     * Dimensionne et positionne une fenetre externe a partir des proprietes sauvegardees.
     */
    protected void prepareFrame(final Window win, String titleKey, JComponent content, ApplProperties properties) {
        // The size comes from the saved Window.<key>.Width/Height, otherwise from the content's
        // Cvt.Frame.defSize client property, otherwise from the packed size.
        Dimension defSize = (Dimension) content.getClientProperty(CVT_FRAME_DEF_SIZE);
        if (defSize == null) {
            win.pack();
            defSize = win.getSize();
        }
        Rectangle maxSize = CvtDesktop.getScreenSize(win);
        // The size is capped at 80% of the screen: on a 1920x1080 screen a saved 1800x1000 becomes
        // 1536x864.
        int width = (int) properties.readLongProperty("Window." + titleKey + ".Width", defSize.width);
        int height = (int) properties.readLongProperty("Window." + titleKey + ".Height", defSize.height);
        // taille limitee a 80% de l'ecran
        win.setSize(new Dimension(Math.min((int) (maxSize.width * 0.8), width),
                Math.min((int) (maxSize.height * 0.8), height)));
        // A saved position is kept only if the window fits on screen there, otherwise the window
        // is centred. Without a saved position, CvtDesktop centres it with no parent.
        int x = (int) properties.readLongProperty("Window." + titleKey + ".X", -1L);
        int y = (int) properties.readLongProperty("Window." + titleKey + ".Y", -1L);
        if (x >= 0 && y >= 0) {
            if (x + win.getWidth() <= maxSize.width && x >= 0 && y + win.getHeight() <= maxSize.height && y >= 0) {
                win.setLocation(x, y);
            } else {
                // hors ecran : centrage
                win.setLocation((int) ((maxSize.getWidth() - win.getWidth()) / 2.0),
                        (int) ((maxSize.getHeight() - win.getHeight()) / 2.0));
            }
        } else {
            CvtDesktop.setLocationRelativeTo(win, null);
        }
        // Closing only hides the window, so getFrame can show the same instance again later.
        win.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                win.setVisible(false);
            }
        });
    }

    /**
     * Cree la fenetre d'un panel externe, JDialog ou JFrame selon les options.
     */
    public Window createFrame(String title, JComponent content, ApplProperties properties, String frameKey) {
        // A non-zero Options/Display.Window creates a non-modal JDialog owned by the main frame.
        // Otherwise a free JFrame with the main frame's icons is created. Both get the universal
        // shortcuts, help, the capture action and the saved geometry.
        Long windowType = (Long) getApplOptions().getProperty("Options", "Display.Window");
        if (windowType != null && windowType.longValue() != 0L) {
            JDialog dlg = new JDialog(getFrame(), title, false);
            dlg.getContentPane().add(content);
            InputMap imap = dlg.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
            ActionMap amap = dlg.getRootPane().getActionMap();
            addUniversalActionKey(imap, amap);
            CvtHelp.addHelpSystem(dlg, "UserManual");
            CaptureAction.installCaptureAction(dlg);
            prepareFrame(dlg, frameKey, content, properties);
            return dlg;
        }
        // Only the JFrame copies the main icons; an owned JDialog gets none here.
        JFrame frm = new JFrame(title);
        frm.getContentPane().add(content);
        frm.setIconImages(getFrame().getIconImages());
        InputMap imap = frm.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap amap = frm.getRootPane().getActionMap();
        addUniversalActionKey(imap, amap);
        CvtHelp.addHelpSystem(frm, "UserManual");
        CaptureAction.installCaptureAction(frm);
        prepareFrame(frm, frameKey, content, properties);
        return frm;
    }

    /**
     * Test mode always answers the main frame. Otherwise the focused window is returned, or the
     * main frame when no window has focus.
     */
    public Window getCurrentWindowFocusOwner() {
        if (CvtDesktop.isTUMode()) {
            return getFrame();
        }
        Window windowFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        if (windowFocusOwner != null) {
            return windowFocusOwner;
        }
        return getFrame();
    }

    /**
     * Shortcuts that work from any external window: undo, redo, exit, open, and return to the
     * select tool.
     */
    protected void addUniversalActionKey(InputMap imap, ActionMap amap) {
        _actionMap.addActionKey(imap, amap, "undo");
        _actionMap.addActionKey(imap, amap, "redo");
        _actionMap.addActionKey(imap, amap, "exit");
        _actionMap.addActionKey(imap, amap, "open");
        _actionMap.addActionKey(imap, amap, "returntoselecttool");
    }

    /**
     * Creation des panels dans un frame
     *
     * @param type cle du panel
     * @return le panel cree ou null
     */
    protected JComponent createPanelInfo(String type) {
        // Builds the component for a panel key. Each edit panel is initialised and given a default
        // size for prepareFrame. Unknown keys return null, and so does the constant-table key,
        // after tripping an assertion.
        if (type.equals(PanelInfoZoom)) {
            JPanel panel = new JPanel(new GridLayout(1, 1));
            panel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
            CvtComboZoom ctrl = new CvtComboZoom(getZoom());
            panel.add(ctrl);
            panel.doLayout();
            return panel;
        } else if (type.equals(PanelInfoCst)) assert (false);
            // attributs
        else if (type.equals(PanelInfoAtt)) {
            PanelEditAttribut res = new PanelEditAttribut(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
            return res;
            // les fichiers
        } else if (type.equals(PanelInfoFile)) {
            PanelEditLogFile res = new PanelEditLogFile(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(500, 300));
            return res;
            // les assumption 
        } else if (type.equals(PanelInfoAssumption)) {
            PanelEditLogAssumption res = new PanelEditLogAssumption(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
            return res;
            // les actions
        } else if (type.equals(PanelInfoAction)) {
            PanelEditLogAction res = new PanelEditLogAction(this);
            res.init();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
            return res;
        } else if (type.equals(PanelInfoResultBank)) {
        	ResultBankPanel res = new ResultBankPanel(this);
        	res.registerDocumentChanging();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(300, 300));
            return res;
        } else if (type.equals(PanelInfoCompute)) {
            ComputeManagerPanel res = new ComputeManagerPanel(this);
            res.doCreate();
            res.register();
            res.putClientProperty("Cvt.Frame.defSize", new Dimension(700, 300));
            return res;
        } else if (type.equals(PanelInfoAllData)) {
            // The all-data panel is itself a tabbed set of tables built from
            // getKeysTabbedPanelAllData.
            return createDataTables(getKeysTabbedPanelAllData());
        }
        return null;
    }

    protected TableProviderExportPDF _tableProvider = null;

    /**
     * Created on first use and then reused.
     */
    public TableProviderExportPDF getTableProviderExportPDF() {
        if (_tableProvider == null) _tableProvider = new TableProviderExportPDF();
        return _tableProvider;
    }
    /////////////////////////////
    // GESTION DES PANEL EN HASHMAP
    // (Creation, destruction, suppression, cache )
    ////////////////////////////
    /**
     * contient les frames externes
     **/
    public class ExternalPane {

        /**
         * Window, content and resource key of one external panel. The pane is stored in
         * _otherFrames under that same key.
         */
        public Window _parent;
        public JComponent _content;
        public String _title;

        /**
         * A glass pane with empty mouse handlers. Registered as its own listener and made visible,
         * it catches mouse events so that the window underneath cannot be clicked.
         */
        class LockGlassPane extends JComponent implements MouseListener {

            public void mouseClicked(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
            }

        }
        LockGlassPane _glassPane = new LockGlassPane();

        public ExternalPane(Window win, JComponent content, String title) {
            _parent = win;
            _glassPane = new LockGlassPane();
            if (_parent instanceof JFrame) {
                ((JFrame) _parent).setGlassPane(_glassPane);
            } else if (_parent instanceof JDialog) {
                ((JDialog) _parent).setGlassPane(_glassPane);
            } else if (_parent instanceof JWindow) {
                ((JWindow) _parent).setGlassPane(_glassPane);
            }
            _content = content;
            _title = title;
        }

        /**
         * Registering the pane as its own mouse listener is what makes it swallow clicks.
         * Unlocking removes the listener as well as hiding the pane.
         */
        public void setGlassVisible(boolean visible) {
            if (visible) {
                _glassPane.addMouseListener(_glassPane);
            } else {
                _glassPane.removeMouseListener(_glassPane);
            }
            _glassPane.setVisible(visible);
        }
    }

    /**
     * Permet l'interdiction des fenetres ouvertes. On installe un
     * keyboard manager dédie.
     */
    class LockKeyboardFocusManager extends DefaultKeyboardFocusManager {

        /**
         * Lets key events through only when their component sits in a modal JDialog. Events for
         * any other window are reported as handled by returning true, so they reach nothing while
         * the application is locked.
         */
        List<KeyEventDispatcher> _emptyList = new ArrayList<KeyEventDispatcher>();

        /**
         * Finds the window of the event's component and accepts only modal dialogs.
         */
        protected boolean testEvent(KeyEvent e) {
            Component c = e.getComponent();
            Window w = SwingUtilities.getWindowAncestor(c);
            if ((w instanceof JDialog) && ((JDialog) w).isModal()) {
                return true;
            }
            return false;
        }

        /**
         * Non-modal targets are consumed here, before the default dispatching runs.
         */
        @Override
        public boolean dispatchKeyEvent(KeyEvent e) {
            if (testEvent(e)) {
                return super.dispatchKeyEvent(e);
            } else {
                return true;
            }
        }

        @Override
        public boolean postProcessKeyEvent(KeyEvent e) {
            if (testEvent(e)) {
                return super.postProcessKeyEvent(e);
            } else {
                return true;
            }
        }

        /**
         * Same modal-dialog rule applied when the manager processes a key event for the focused
         * component.
         */
        @Override
        public void processKeyEvent(Component focusedComponent, KeyEvent e) {
            Component c = focusedComponent;
            Window w = SwingUtilities.getWindowAncestor(c);
            if ((w instanceof JDialog) && ((JDialog) w).isModal()) {
                super.processKeyEvent(focusedComponent, e);
            } else {
                return;
            }
        }

        @Override
        protected synchronized java.util.List<KeyEventDispatcher> getKeyEventDispatchers() {
            return super.getKeyEventDispatchers();
        }
    }
    /**
     * Created on the first call to setLockApplication and reused afterwards.
     */
    KeyboardFocusManager _glassKeyboardLock = null;
    KeyboardFocusManager _glassKeyboardUnlock = null;

    /**
     * On the first call, the manager currently installed is remembered as the unlock manager and a
     * locking one is created.
     */
    public void setLockApplication(boolean lock) {
        if (_glassKeyboardLock == null) {
            _glassKeyboardLock = new LockKeyboardFocusManager();
        }
        if (_glassKeyboardUnlock == null) {
            _glassKeyboardUnlock = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        }

        //recuperation des frames ouvertes
        if (_otherFrames != null) {
            for (ExternalPane xPanel : _otherFrames.values()) {
                xPanel.setGlassVisible(lock);
            }
        }
        // Locking shows the glass panes on all external windows and installs the locking focus
        // manager; unlocking reverts both.
        KeyboardFocusManager.setCurrentKeyboardFocusManager(lock ? _glassKeyboardLock : _glassKeyboardUnlock);
    }

    /**
     * Permet de mettre a jour tous les panels principaux et externes.
     */
    public void updateAllPanels() {
        // Repaints the main frame and then every external window.
        getFrame().repaint();
        if (_otherFrames != null) {
            //recuperation des frames ouvertes
            for (ExternalPane xPanel : _otherFrames.values()) {
                xPanel._parent.repaint();
            }
        }
    }

    public final void clearFrame(String key) {
        assert false;
        _otherFrames.remove(key);
    }

    /**
     * Returns the cached external pane for a key, building its window on demand when create is
     * true. Console mode returns null, and so does a key that createPanelInfo cannot build, which
     * is logged.
     */
    public final ExternalPane getFrame(String key, boolean create) {
        if (CvtDesktop.isConsoleMode()) return null;

        if (_otherFrames == null) {
            _otherFrames = new HashMap<String, ExternalPane>();
        }

        ExternalPane xPane = _otherFrames.get(key);
        // The map is created lazily, so this is the only place where panes are added to it.
        if (xPane == null && create) {
            JComponent panel = createPanelInfo(key);
            if (panel == null) {
                Loggeur.log(Loggeur.SEVERE, "error create panel in displayFrame(" + key + ")");
                return null;
            }
            xPane = new ExternalPane(createFrame(ResCvt.getString(key), panel, m_Prop, key), panel, key);
            // A panel with a title icon lends that icon to its window.
            if (panel instanceof CvtJPanelWithTitleAndIcon) {
                Icon icon = ((CvtJPanelWithTitleAndIcon) panel).getIcon();
                if (icon != null) {
                    Image imageIco = ImageUtilities.getImage(icon);
                    xPane._parent.setIconImage(imageIco);
                }
            }
            _otherFrames.put(key, xPane);
        }
        return xPane;
    }

    public final ExternalPane getFrame(String key) {
        return getFrame(key, true);
    }

    public ExternalPane displayFrame(String key) {
        return displayFrame(key, true);
    }


    /**
     * With visible false, the lookup does not create anything, so hiding a pane that was never
     * built returns null. With visible true, the pane is created if needed, then a visible window
     * is raised or a hidden one is shown.
     */
    public ExternalPane  displayFrame(String key, boolean visible) {
        ExternalPane xPane = getFrame(key, visible);
        if (xPane == null) return null;

        if (visible) {
            if (xPane._parent.isVisible())
                xPane._parent.toFront();
            else
                xPane._parent.setVisible(true);
        } else {
            xPane._parent.setVisible(false);
        }
        return xPane;
    }


    /**
     * Null in console mode or before the frame exists.
     */
    public JTabbedPanelEdits getTabbedDataPanels() {
        ApplFrame frame = getFrame();
        if (frame == null) return null;
        return (JTabbedPanelEdits) frame.getPanel("dataTables");
    }

    /**
     * Delegates to the tabbed tables. These two lookups have no console check and need the frame.
     */
    public PanelEditLog getTabbedPanelEdit(int type) {
        return getTabbedDataPanels().getPanelEditLog(type);
    }

    public PanelEditLog getTabbedPanelEdit(int type, String key) {
        return getTabbedDataPanels().getPanelEditLog(type, key);
    }

    /**
     * The display and enable helpers below return early in console mode and otherwise delegate to
     * the tabbed tables.
     */
    public void displayTabbedPanelEdit(int type) {
        if (CvtDesktop.isConsoleMode()) return;
        getTabbedDataPanels().displayTabbedPanelEdit(type);
    }

    public void displayTabbedPanelEdit(String key) {
        if (CvtDesktop.isConsoleMode()) return;
        getTabbedDataPanels().displayTabbedPanelEdit(key);
    }

    public ICvtTabbedablePanel getTabbedPanelEdit(String key) {
        if (CvtDesktop.isConsoleMode()) return null;
        return getTabbedDataPanels().getTabbedPanelEdit(key);
    }

    public void setTabbedDataEnable(String key, boolean enable) {
        if (CvtDesktop.isConsoleMode()) return;
        getTabbedDataPanels().setTabbedDataEnable(key, enable);
    }

    /**
     * Null in console mode or before the frame exists.
     */
    public ArboPanel getArboPanel() {
        ApplFrame frame = getFrame();
        if (frame == null) return null;
        return (ArboPanel) frame.getPanel("graphTree");
    }

    /**
     * Console mode has no view. Otherwise the view registered under the key view is updated.
     */
    public void updateView() {
        if (CvtDesktop.isConsoleMode()) return;
        getView().updateView();
    }

    public void updateAllView() {
        if (CvtDesktop.isConsoleMode()) return;
        getView().updateAllView();
    }

    /**
     * The message is shown on the view for the given time.
     */
    public void displayPopupMessage(String message, int time) {
        if (CvtDesktop.isConsoleMode()) return;
        getView().displayPopupMessage(message, time);
    }

    /**
     * Construction des fonctionnalités sur l'application.
     */
    protected void createActions() {
        // Application actions are created first, then plugin actions. The contextual action
        // manager is created last.
        ApplActionsCreator creator = new ApplActionsCreator(this, _actionMap);
        creator.createApplActions();
        // Exceptions and errors from plugins are only printed and logged, so startup continues
        // without their actions.
        try {
            PluginManager.getInstance().createActions(_actionMap);
        } catch (Exception | Error e) {
            e.printStackTrace();
            Loggeur.log(Loggeur.SEVERE, "Plugin loading error : " + e.getMessage());
        }
        _contextualActionsManager = createContextualActionManager();
    }

    /**
     * Binds the help and context-help actions on the main frame's root pane, for any focused
     * component in it.
     */
    protected void activateHelpShortCut() {
        ApplFrame applFrame = getFrame();
        InputMap imap = applFrame.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        ActionMap amap = applFrame.getRootPane().getActionMap();

        _actionMap.addActionKey(imap, amap, "helpContext");
        _actionMap.addActionKey(imap, amap, "help");
    }

    /**
     * Unknown keys are ignored.
     */
    public void setEnabledCommand(String key, boolean enable) {
        GrifUIAction action = _actionMap.getAction(key);
        if (action != null) {
            action.setEnabled(enable);
        }
    }
    
    /**
     * Run over all actions right after the read-only visitor in setReadOnlyMode.
     */
    protected final GrifUIMenuEnabler _menuEnabler = new GrifUIMenuEnabler();

    private ReadOnlyActionEnabler _readOnlyEnabler = null;

    /**
     * Définit les droits de modification. Désactive les actions qui ne sont
     * active que si l'option ReadOnly du document n'est pas activée
     * @param readOnly droit de modification
     */
    public void setReadOnlyMode(boolean readOnly) {
        // The read-only visitor runs first, then the menu enabler goes over the same actions.
        _actionMap.visit(getReadOnlyEnabler(readOnly));
        _actionMap.visit(_menuEnabler);
    }
    
    /**
     * One visitor is reused, and its read-only flag is reset on each call.
     */
    protected GrifUIActionVisitor getReadOnlyEnabler(boolean readOnly){
        if(_readOnlyEnabler == null){
            _readOnlyEnabler = new ReadOnlyActionEnabler(Appl.getAppl());
        }
        _readOnlyEnabler.setReadOnly(readOnly);
        return _readOnlyEnabler;
    }

    // gestion des menu contextuel
    ContextualActionsManager _contextualActionsManager;

    /**
     * Null until createActions has run.
     */
    public ContextualActionsManager getContextualActionManager() {
        return _contextualActionsManager;
    }
    
    /**
     * Hook for subclasses that need their own contextual menus.
     */
    protected ContextualActionsManager createContextualActionManager(){
        return new CvtContextualActionsManager(this);
    }

    /**
     * Registers the info panel factory for language changes and maps type 0 to the default info
     * panel.
     */
    protected void createLogInfoPanels() {
        addLggChgListener(CvtLogInfoPanelFactory.getInstance());
        CvtLogInfoPanelFactory.getInstance().addType(new Integer(0), DefaultCvtLogInfoPanel.class);
    }

    //////////////////////////////////
    // GESTION DES OPTIONS
    //////////////////////////////////
    protected OptionManager _optionManager;

    public final OptionManager getOptionManager() {
        return _optionManager;
    }

    /**
     * ApplOptionsCreator fills both option sets and the option manager. It runs during create,
     * after initAttributes has created the empty sets.
     */
    protected void createOptionsTools() {
        _optionManager = new OptionManager(this);
        ApplOptionsCreator.createApplOptions(_optionManager, _optAppl, _optTools, _otherFrames);
    }

    /**
     * Verifie que les solveurs associes a l'application répondent.
     */
    protected void verifyEngines() {
    }

    /**
     * Retourne le chemin absolu de l'executable du moteur defini dans les options,
     * et le rend executable si besoin.
     *
     * @param engineID l'identifiant du moteur
     * @return le PATH correspondant
     */
    public String getEnginePath(String engineID) {
        // The engine path comes from the Compute option named by engineID. A relative path is
        // resolved against the module execution folder.
        String execPath = getApplOptions().getProperty("Compute", engineID).toString();
        File engineFile = new File(execPath);
        if (!engineFile.isAbsolute()) {
            File modulePath = new File(GrifDirectories.getModuleExecutionPath());
            engineFile = new File(modulePath, execPath);
        }
        // A file that is not executable gets the execute permission before its absolute path is
        // returned.
        if (!engineFile.canExecute()) engineFile.setExecutable(true);
        return engineFile.getAbsolutePath();
    }

    /* Gestion des propriétés */
    @Override
    public OptionsTools getDocOptions() {
        // Document-level options, as opposed to getApplOptions.
        return _optTools;
    }

    @Override
    public OptionsTools getApplOptions() {
        return _optAppl;
    }

    @Override
    public OptionsTools getOptionsTools(int type) {
        // 1 gives the application options, 2 the document options, and any other value null.
        switch (type) {
            case 1:
                return getApplOptions();
            case 2:
                return getDocOptions();
        }
        return null;
    }

    /**
     * Retourne la repertoire courant (maj a chaque import ou open).
     *
     * @return le PATH courant
     */
    public String getCurrentPath() {
        // Defaults lazily to the module's per-user home when no path has been set.
        if (m_CurrentPath == null) {
            m_CurrentPath = GrifDirectories.getModuleHomeForUser(getID()).getAbsolutePath();
        }
        return m_CurrentPath;
    }

    /**
     * Permet de specifier le chemin courant (updated after import or open).
     *
     * @param path le chemin a specifier
     */
    public void setCurrentPath(String path) {
        // Null, and strings that Paths.get rejects (for example, one containing a NUL character),
        // leave the current path unchanged.
        if (path == null) return;
        try {
            Paths.get(path);
        } catch (InvalidPathException | NullPointerException exception) {
            return;
        }
        m_CurrentPath = path;
    }

    /**
     * Retourne le clipboard.
     *
     * @return le clipboard
     */
    public Clipboard getClipboard() {
        // The clipboard created in initAttributes, private to the application rather than the
        // system clipboard.
        return m_Clipboard;
    }

    /**
     * Creation du document
     */
    public final Document createDocument() {
        // Instantiates the class named by defineDocClassName through its no-argument constructor.
        // A failure is printed and the method returns what was built so far, null if instantiation
        // itself failed.
        Document doc = null;
        try {
            doc = (Document) m_ClassDoc.newInstance();
            // The counter is increased before naming, so the first new document gets 1.
            doc.createDocumentFile(++_nbrNewDocument);
            doc.setAppl(this);
            doc.initDoc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Creation d'un document temporaire.
     */
    public final Document createDocumentTmp() {
        return createDocumentTmp(m_ClassDoc);
    }

    /**
     * Temporary documents are flagged with TEMPLATE_FLAG and do not touch the new-document
     * counter.
     */
    public final Document createDocumentTmp(Class<?> documentClass) {
        Document doc = null;
        try {
            doc = (Document) documentClass.newInstance();
            doc.setFlag(Document.TEMPLATE_FLAG);
            doc.setAppl(this);
            doc.initDoc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }

    /**
     * Crée un document.
     *
     * @return le document créé ou null si non créé
     */
    protected final Document onFileNew(String filePath) {
        Document doc = createDocument();
        if (doc == null) return null;
        // An empty path keeps the generated file name.
        if (filePath.length() != 0) {
            doc.setFile(new File(filePath));
        }
        // The document is opened without entering the recent files, then initNewDoc lets
        // subclasses finish it.
        openNewDocument(doc, false);
        initNewDoc(doc);
        return doc;
    }

    /**
     * Redéfinir cette méthode pour réaliser des initialisations supplémentaires
     */
    protected void initNewDoc(Document doc) {

    }

    /**
     * Increased by createDocument for each new document. selectedNewFromTemplate reads it without
     * increasing it.
     */
    protected int _nbrNewDocument = 0;	//compteur de nouveau document de l'appli

    /* Gestion des timers */
    private boolean _stopTimerTask = false;
    /**
     * Created in initAttributes for licences that use a key, and cancelled in doExit.
     */
    private Timer _timerCopyright = null;
    /**
     * doExit sets this to true so that the code check no longer replaces _copyright after a failed
     * decryption.
     */
    protected Boolean _copyrightStopChecker = false;
    /**
     * The document class set through addDocClass. It stays null when the class named by
     * defineDocClassName cannot be loaded.
     */
    protected Class m_ClassDoc;

    /**
     * Construction des options et préférences associées à l'application.
     *
     * @return true
     */
    protected final boolean initAttributes() {

        // Creates the clipboard, action map and recent files, the key-watch timer, both option
        // sets and the document class. createOptionsTools and readProperties rely on these.
        m_Clipboard = new Clipboard("Cvt");
        _actionMap = new GrifActionMap();
        _recentFiles = new RecentFiles(this);

        // verification periodique de la presence de la cle
        if (CvtHasp.isVersionWithHasp()) {
            // Every 2 s after a 4.5 s delay, the task checks _copyright and returns while it still
            // equals INITIAL_COPYRIGHT.
            TimerTask hasp = new TimerTask() {
                public void run() {
                    // _stopTimerTask makes the shutdown below run only once, even though the timer
                    // keeps firing.
                    if (_copyright.equals(INITIAL_COPYRIGHT) || _stopTimerTask) {
                        return;
                    }
                    _stopTimerTask = true;

                    Loggeur.log(Loggeur.SEVERE, "Sentinel key disconnected");
                    // On the event thread it shows an error, closes the documents through
                    // selectedClose and calls doExit. The finally block ends the JVM even if
                    // closing throws.
                    EventQueue.invokeLater(new Runnable() {
                        public void run() {
                            try {
                                CvtOptionPane.showErrorDialog(_applFrame, "Sentinel key disconnected");
                                // fermeture des documents courants
                                while (getDocument() != null) {
                                    selectedClose();
                                }
                                doExit(true);
                            } finally {
                                System.exit(0);
                            }
                        }
                    });
                }
            };
            // A daemon timer, so it does not keep the JVM alive.
            _timerCopyright = new Timer("copyright", true);
            _timerCopyright.schedule(hasp, 4500L, 2000L);
        }

        // Both option sets start empty. createOptionsTools and readProperties fill them later.
        _optTools = new OptionsTools();
        _optAppl = new OptionsTools();

        try {
            // A class name that cannot be loaded is recorded as a launch error, and m_ClassDoc
            // then stays null.
            addDocClass(Class.forName(defineDocClassName()));
        } catch (ClassNotFoundException e) {
            _launchingErrors.addException(e);
            Loggeur.log(e);
        }
        return true;
    }
}
