package QuabeVan;

import Cvt.ApplProperties;
import Cvt.Launcher.LockUtility;
import Cvt.Launcher.QuabeVan;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Update.GRIFUpdateManager;
import Cvt.Util.File.GrifDirectories;

import Aladdin.CvtHasp;

import QuabeVan.Data.LauncherRecentFiles;
import QuabeVan.Ihm.LauncherMainPanel;
import QuabeVan.Res.ResIconLauncher;
import QuabeVan.Res.ResLauncher;

import Util.Appl.Application;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.Loggeur;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The GRIF launcher (module id "GRIF-Launcher"): a window from which the user starts a module,
 * opens a recent or any model file in its module, shares a recent file by e-mail, reads the
 * manuals, writes to the support, manages the licence and chooses the language passed to the
 * modules ({@code -lang 0|1}).
 * <p>
 * Each module runs in its own process, started through {@link QuabeVan}; the launcher's working
 * directory must be the installation directory. The launcher keeps its own settings (the language)
 * in {@code <GRIF user home>/GRIF-Launcher/GRIF-Launcher.ini} and holds the instance lock of the
 * id "GRIF-Launcher" while it runs (the update manager counts it).
 * <p>
 * Arguments: {@code -lang 0|1|fr|en} chooses the language (0 = French, otherwise English); any
 * other argument is a file, opened in its module as {@code QuabeVan} would.
 */
public class QuabeVanAppl extends Application {

    /** Module id of the launcher. */
    public static final String ID = QuabeVan.LAUNCHER_MODULE;
    /** Language index of French. */
    public static final int FRENCH = 0;
    /** Language index of English. */
    public static final int ENGLISH = 1;
    /** Key of the language in the settings. */
    private static final String PROP_LANGUAGE = "Language";

    /**
     * This is one shared reader that keeps no state: each request reads the modules' lists again.
     */
    private static final LauncherRecentFiles __recentFiles = new LauncherRecentFiles();

    private JFrame _frame;
    private LauncherMainPanel _mainPanel;
    /**
     * -1 means no language chosen yet. getLgg reads it as English, and create replaces it with the
     * system language.
     */
    private int _lgg = -1;
    private final ApplProperties _props = new ApplProperties();
    private final OptionsTools _applOptions = new OptionsTools();
    private final OptionsTools _docOptions = new OptionsTools();

    public QuabeVanAppl() {
        super();
    }

    /**
     * Starts the launcher.
     */
    public static void main(final String[] args) {
        final QuabeVanAppl appl = new QuabeVanAppl();
        // The application is registered before create runs, so code reached during creation finds
        // it.
        Application.setAppl(appl);
        // The window is built on the event thread.
        EventQueue.invokeLater(() -> {
            try {
                appl.create(args);
                Loggeur.log(QuabeVanAppl.class, Loggeur.INFO, "Launcher successfully started");
            } catch (Exception e) {
                Loggeur.log(QuabeVanAppl.class, Loggeur.SEVERE, e);
                if (!GraphicsEnvironment.isHeadless()) {
                    JOptionPane.showMessageDialog(null, String.valueOf(e), ResLauncher.getString(ResLauncher.GRIF),
                            JOptionPane.ERROR_MESSAGE);
                }
                // exit also writes the settings and removes the lock, even when create failed
                // before taking it.
                appl.exit(1);
            }
        });
    }

    /**
     * @return the recent files of the modules, as the launcher shows them
     */
    public static LauncherRecentFiles getRecentFilesManager() {
        return __recentFiles;
    }

    /**
     * Creates the window: reads the settings and the arguments, takes the instance lock, shows the
     * window, then opens the files given.
     *
     * @param args the arguments of the command line
     */
    public void create(String[] args) {
        // The saved language is read first, so a -lang argument overrides it. The system language
        // is used only when neither gives one.
        readProperties();
        String[] files = readArguments(args);
        if (_lgg < 0) {
            // For example, a default locale of fr_FR gives French, and de_DE gives English.
            _lgg = Locale.FRENCH.getLanguage().equals(Locale.getDefault().getLanguage()) ? FRENCH : ENGLISH;
        }
        // The texts are switched before the window is built, so it opens in the chosen language.
        applyLanguage();

        LockUtility.refreshLock(ID);
        LockUtility.createLock(ID);

        _frame = new JFrame(ResLauncher.getString(ResLauncher.GRIF));
        // Closing goes through exit, so the settings are saved and the lock is freed.
        _frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        _frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit(0);
            }
        });
        Image icon = ResIconLauncher.getImage(ResIconLauncher.GRIFICON);
        if (icon != null) {
            _frame.setIconImage(icon);
        }
        buildContent();
        _frame.setMinimumSize(new Dimension(1000, 650));
        _frame.setSize(new Dimension(1250, 720));
        _frame.setLocationRelativeTo(null);
        _frame.setVisible(true);

        // Files are opened only once the window is shown. A file that fails to open is logged, and
        // the remaining files are still opened.
        for (String file : files) {
            if (file == null) {
                continue;
            }
            try {
                // "." must be the installation directory, which is why the launcher has to be
                // started from there.
                QuabeVan.openFile(new File(file), new File("."), "-lang", String.valueOf(_lgg));
            } catch (IOException e) {
                Loggeur.log(e);
            }
        }
    }

    /**
     * Reads {@code -lang} and returns the other arguments (files to open).
     */
    private String[] readArguments(String[] args) {
        if (args == null) {
            return new String[0];
        }
        java.util.List<String> files = new java.util.ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // The value is consumed only when one follows. A trailing "-lang" falls through to the
            // last branch and is logged as ignored.
            if ("-lang".equalsIgnoreCase(arg) && i + 1 < args.length) {
                // The value is trimmed and lowercased first, so " FR " selects French.
                String val = args[++i].trim().toLowerCase(Locale.ROOT);
                if ("0".equals(val) || "fr".equals(val)) {
                    _lgg = FRENCH;
                } else if ("1".equals(val) || "en".equals(val)) {
                    _lgg = ENGLISH;
                } else {
                    Loggeur.log(Loggeur.WARNING, "Unknown language: " + val);
                }
            } else if (arg != null && !arg.startsWith("-")) {
                files.add(arg);
            } else {
                Loggeur.log(Loggeur.WARNING, "Argument ignored by the launcher: " + arg);
            }
        }
        return files.toArray(new String[0]);
    }

    /**
     * (Re)builds the content of the window, keeping the view and the package shown.
     */
    private void buildContent() {
        LauncherMainPanel old = _mainPanel;
        _mainPanel = new LauncherMainPanel(this);
        // The package is selected before the view is shown, so the restored view is filled for
        // that package.
        if (old != null) {
            _mainPanel.selectPackage(old.getSelectedPackage());
            _mainPanel.updateDisplayedPanel(old.getDisplayedPanel());
        }
        _frame.setContentPane(_mainPanel);
        _frame.setTitle(ResLauncher.getString(ResLauncher.GRIF));
        _frame.getContentPane().revalidate();
        _frame.repaint();
    }

    /**
     * @return the language: 0 for French, 1 for English
     */
    public int getLgg() {
        // -1 reads as English.
        return _lgg < 0 ? ENGLISH : _lgg;
    }

    /**
     * Changes the language of the launcher (and of the modules it starts from now on): the texts
     * are loaded again, the window rebuilt and the choice saved.
     *
     * @param lgg 0 for French, 1 for English
     */
    public void updateLgg(int lgg) {
        // Any value other than 0 means English; for example 2 becomes 1.
        int nLgg = lgg == FRENCH ? FRENCH : ENGLISH;
        // When the language is unchanged, nothing is reloaded, rebuilt or saved.
        if (nLgg == _lgg) {
            return;
        }
        _lgg = nLgg;
        applyLanguage();
        writeProperties();
        if (_frame != null) {
            // the panel that asked the change is replaced once its event is over
            SwingUtilities.invokeLater(this::buildContent);
        }
    }

    private void applyLanguage() {
        Locale locale = getLgg() == FRENCH ? Locale.FRENCH : Locale.ENGLISH;
        // This changes the JVM-wide default locale, so code that formats with the default locale
        // follows the choice.
        Locale.setDefault(locale);
        ResCvt.updateLocale(locale);
        ResLauncher.getInstance().updateLocale(locale, true);
        System.setProperty("lang", getLgg() == FRENCH ? "fr" : "en");
    }

    /**
     * The latest version published on the update site, or null if unknown (no site, no network).
     * It may take time: it is called out of the event thread.
     */
    public String getLatestVersion() {
        try {
            GRIFUpdateManager mng = GRIFUpdateManager.getInstance();
            mng.init(this, ID);
            return mng.getLatestVersion(mng.createDownloader());
        } catch (Exception | LinkageError e) {
            Loggeur.log(Loggeur.FINE, "Latest version unknown: " + e);
            return null;
        }
    }

    /**
     * @return true for the enterprise version (choice of the support address)
     */
    public boolean isVersionTotal() {
        try {
            // A failure of the licence check counts as not the enterprise version.
            return CvtHasp.getInstance().isVersionFullTotal();
        } catch (RuntimeException e) {
            Loggeur.log(e);
            return false;
        }
    }

    /**
     * Leaves the launcher: saves the settings and frees the instance lock.
     *
     * @param status the exit status
     */
    public void exit(int status) {
        // The settings are written before the lock is removed and the process ends.
        writeProperties();
        LockUtility.removeLock(ID);
        if (_frame != null) {
            _frame.dispose();
        }
        System.exit(status);
    }

    // ---------------------------------------------------------------- settings

    /**
     * @return the settings file of the launcher
     */
    public File getPropertiesFile() {
        return new File(GrifDirectories.getModuleHomeForUser(ID), ID + ".ini");
    }

    private void readProperties() {
        File file = getPropertiesFile();
        // Without a file the defaults are kept, and _lgg stays -1.
        if (!file.isFile()) {
            return;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            _props.load(in);
        } catch (IOException | IllegalArgumentException e) {
            Loggeur.log(Loggeur.WARNING, "Launcher settings not readable: " + file + " (" + e.getMessage() + ")");
        }
        // The language is read even when loading failed partway. "0" means French, and any other
        // value means English.
        String lgg = _props.getProperty(PROP_LANGUAGE);
        if (lgg != null) {
            _lgg = "0".equals(lgg.trim()) ? FRENCH : ENGLISH;
        }
    }

    private void writeProperties() {
        // -1 is not written, so the next start still follows the system language.
        if (_lgg >= 0) {
            _props.setProperty(PROP_LANGUAGE, String.valueOf(_lgg));
        }
        File file = getPropertiesFile();
        // A failed write is only logged; the caller, including exit, goes on.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            _props.store(out, ID);
        } catch (IOException e) {
            Loggeur.log(Loggeur.WARNING, "Launcher settings not saved: " + file + " (" + e.getMessage() + ")");
        }
    }

    // ---------------------------------------------------------------- Application

    @Override
    public Frame getFrame() {
        return _frame;
    }

    /**
     * @return the launcher window
     */
    public JFrame getJFrame() {
        return _frame;
    }

    /**
     * @return the main panel of the window
     */
    public LauncherMainPanel getMainPanel() {
        return _mainPanel;
    }

    @Override
    public String getUserHomeDir() {
        return "GRIF";
    }

    @Override
    public String getLogPropertiesPath() {
        return new File(GrifDirectories.getGRIFBinDir(), "log.properties").getAbsolutePath();
    }

    /** The launcher has no options of its own: the sets are empty. */
    @Override
    public OptionsToolsInterface getApplOptions() {
        return _applOptions;
    }

    @Override
    public OptionsToolsInterface getDocOptions() {
        return _docOptions;
    }

    @Override
    public OptionsToolsInterface getOptionsTools(int type) {
        switch (type) {
        case APPL_OPTIONS:
            return _applOptions;
        case DOC_OPTIONS:
            return _docOptions;
        default:
            // Any other option type gives null.
            return null;
        }
    }
}
