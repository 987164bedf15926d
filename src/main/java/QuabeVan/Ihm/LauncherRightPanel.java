package QuabeVan.Ihm;

import Cvt.Launcher.QuabeVan;
import Cvt.Launcher.LockUtility;

import QuabeVan.QuabeVanAppl;
import QuabeVan.Res.ResLauncher;
import QuabeVan.Utils.QuabeVanUtils.GRIFModule;
import QuabeVan.Utils.QuabeVanUtils.GRIFPackage;

import Util.Logging.Loggeur;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.EventListener;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Base class of the panels displayed on the right of the launcher.
 *
 */
public abstract class LauncherRightPanel extends JPanel{

    /**
     * Shared gray used for subtitles by the right panels and the update panel.
     */
    public static final Color SUBTITLE_COLOR = new Color(127, 127, 127);
    
    /**
     * The color of the main title of the panel.
     */
    protected static final Color COLOR_TITLE = Color.BLACK;
    /**
     * The font of the main title of the panel.
     */
    protected static final Font FONT_TITLE   = new Font("SansSerif", Font.PLAIN,  20);
    
    /**
     * Shared background of the right panels and of the update panel.
     */
    public static final Color CENTER_RIGHT_PANEL_BG_COLOR = new Color(243, 243, 243);
    /**
     * Panel containing the buttons of the module. 
     * The content of this panel is created by the home panel as the new project panel. Thus the type is protected.
     */
    protected JPanel         _buttonsPanel;
    
    /**
     * Constructs a new right panel.
     */
    protected LauncherRightPanel() {
        super(new GridBagLayout());
        setBackground(CENTER_RIGHT_PANEL_BG_COLOR);
        // doCreate calls the overridable addCenterPanelElem and updatePanel from the constructor,
        // so subclass overrides run before subclass field initializers.
        doCreate();
    }
    /**
     * Create elements of the panel.
     */
    private void doCreate() {
        
        // Same layout the super constructor already set; repeating it has no effect on the result.
        setLayout(new GridBagLayout());

        // On cr\u00E9ait le sous-panel
        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.setBackground(CENTER_RIGHT_PANEL_BG_COLOR);
        // On appelle la m\u00E9thode qui ajoute les \u00E9l\u00E9ments rendant le panneau non vide
        addCenterPanelElem(centerPanel);
        // On ajoute dans le panel central le sous-panel
        add(centerPanel, new GBC(0, 0).setWeight(100, 100).setAnchor(GBC.CENTER).setFill(GBC.BOTH));
        
        // Initial content shows the BOOLEAN package until a package is selected.
        updatePanel(GRIFPackage.BOOLEAN);
    }
    
    /**
     * This method adds the elements of the center panel.
     * 
     * @param centerPanel the main panel.
     */
    protected void addCenterPanelElem(JPanel centerPanel) {
        
        // Compose the panel
        _buttonsPanel = new JPanel(new GridBagLayout());
        _buttonsPanel.setBackground(centerPanel.getBackground());
        // Row 1 with vertical weight 0: the buttons panel grows only horizontally in this default
        // layout.
        centerPanel.add(_buttonsPanel, new GBC(0, 1).setWeight(100, 0).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setInsets(10, 30, 2, 2));
    }
    /**
     * Update the panel.
     * This method is defined in the superclass because it must be called in the constructor.
     * @param selectedPackage the selected package.
     */
    protected abstract void updatePanel(GRIFPackage selectedPackage);
    
    /**
     * Create an action when the user open a file. Accord to che click of the user, it can do the action or another one.
     * 
     * @return the action to execute when the user open a file.
     */
    protected Function<File, EventListener> createActionOpenFile() {
        // Each file gets its own listener that keeps a reference to that file; clicks are filtered
        // in doActionOpenFile.
        return file -> new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                doActionOpenFile(e, file);
            }
        };
    }
    /**
     * Do the action when the user open a file. Different actions according to the type of the click.
     * 
     * @param e the click.
     * @param file the selected file.
     */
    protected void doActionOpenFile(MouseEvent e, File file) {
        // Only a left double click opens the file. The wait cursor shows during the launch call
        // plus a one-second pause, then is restored even if the launch failed.
        if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                QuabeVanAppl appl = ((QuabeVanAppl) QuabeVanAppl.getApplication());
                QuabeVan.openFile(file, new File("."), "-lang", appl.getLgg()+"");
                TimeUnit.SECONDS.sleep(1);
            } catch (IOException |InterruptedException err) {
                Loggeur.log(Level.SEVERE, err.getMessage());
            } 
            setCursor(Cursor.getDefaultCursor());
        }
    }
    /**
     * Create an action when the user open a module. Accord to che click of the user, it can do the action or another one.
     * 
     * @return the action to execute when the user open a module.
     */
    protected Function<GRIFModule, MouseAdapter> createActionOpenModule() {
        // Reacts on mousePressed, not on mouseClicked, so the click count is read at the press.
        return module -> new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                doActionOpenModule(evt, module);
            }
        };
    }
    /**
     * Do the action when the user open a module. Different actions according to the type of the click.
     * 
     * @param e the click.
     * @param module the selected module.
     */
    protected void doActionOpenModule(MouseEvent e, GRIFModule module) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        String moduleStr = module.getTag();
        
        // Checks lock files before anything else. If any remain, the module is taken as already
        // open and nothing is launched, even on a single click.
        List<File> remainingLockfiles = LockUtility.refreshLock(moduleStr);
        
        if(!remainingLockfiles.isEmpty()) {
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ResLauncher.msgFormat("MODULE_ALREADY_OPEN_MF", moduleStr));
            return;
        }
        
        if (e.getClickCount() == 2) {
            try {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                QuabeVanAppl appl = ((QuabeVanAppl) QuabeVanAppl.getApplication());
                // The module is started with the launcher's language as the -lang argument (0 or
                // 1), using the current directory as the base.
                QuabeVan.launchModule(module.getTag(), new File("."), new String[] { "-lang", appl.getLgg()+"" }, false);
                // The one-second sleep runs on the event thread, so the window does not respond
                // during that time.
                TimeUnit.SECONDS.sleep(1);
            } catch (IOException |InterruptedException err) {
                Loggeur.log(Level.SEVERE, err.getMessage());
            } 
            setCursor(Cursor.getDefaultCursor());
        }
    }

}
