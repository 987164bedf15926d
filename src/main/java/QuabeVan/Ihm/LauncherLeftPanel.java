package QuabeVan.Ihm;

import Cvt.Box.DefaultBoxDialogEx;

import QuabeVan.QuabeVanAppl;
import QuabeVan.Ihm.Utils.LauncherButtonFactory;
import QuabeVan.Ihm.Utils.LauncherModuleSelectionPanel;
import QuabeVan.Res.ResIconLauncher;
import QuabeVan.Res.ResLauncher;
import QuabeVan.Utils.QuabeVanUtils;

import Util.Appl.Application;
import Util.CvtDesktop;
import Util.Debug;
import Util.File.FileUtility;
import Util.IconUtils;
import Util.Logging.Loggeur;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The left panel, displayed on the left of the launcher.
 * 
 *
 */
public class LauncherLeftPanel extends JPanel{

    
    /**
     * GRIF left panel background color
     */
    private static final Color GRIF_LEFT_PANEL = Color.WHITE;
    /**
     * Reference to the launcher application.
     */
    private final QuabeVanAppl    _appl;
    /**
     * Reference to the main panel (containing the left, the center and the right panels).
     */
    private final LauncherMainPanel  _mainPanel;
    /**
     * Button allow to go to home panel.
     */
    private AbstractButton _btnHome;
    
    /**
     * Button allow to go to new project panel.
     */
    private AbstractButton    _btnNewProject;
    /**
     * Button allow to go to open project panel.
     */
    private AbstractButton    _btnOpen;
    /**
     * Button allow to go to share project panel.
     */
    private AbstractButton    _btnShare;
    
    /**
     * Construct a new left panel.
     * 
     * @param appl the launcher application.
     * @param mainPanel the main panel (containing the left, the center and the right panels).
     */
    public LauncherLeftPanel(QuabeVanAppl appl, LauncherMainPanel mainPanel) {
        super(new GridBagLayout());
        _appl=appl;
        _mainPanel=mainPanel;
        // Fixed 265x650 so the menu column keeps its width when the window is resized.
        setMinimumSize(new Dimension(265, 650));
        setPreferredSize(new Dimension(265, 650));
        doCreate();
        
    }
    /**
     * Create the elements of the panel.
     */
    private void doCreate() {
        int y = 0;
        
        // GRIF logo
        URL imgURL = ResIconLauncher.getInstance().getURLIcon("GRIF");
        // The logo image is scaled to 180x60 inside a 200x163 label that reserves the header area.
        JLabel lblImg = new JLabel(new ImageIcon(IconUtils.getImageRes(imgURL, 180, 60)));
        lblImg.setMinimumSize(new Dimension(200, 163));
        lblImg.setPreferredSize(new Dimension(200, 163));
        add(lblImg,            new GridBagConstraints(0, y++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));

        // Applied to the panel itself; the filler and the labels are set to the same color so the
        // column looks uniform.
        setBackground(GRIF_LEFT_PANEL);
        
        // action performed for the buttons of the menu (i.e. home, new project, open project and share project)
        // This action generate a change on the displayed column (center and left columns).
        ActionListener act = e -> updateDisplayedPanel();

        // Creation of buttons home, new project, open project and share project.
        ButtonGroup grp = new ButtonGroup();        
        // All four menu buttons share one ButtonGroup, so exactly one stays selected and
        // updateDisplayedPanel can test them in order.
        _btnHome       = LauncherButtonFactory.createMenuButton(this, ResLauncher.getString("HOME"      ), grp, y++, act, true);
        _btnNewProject = LauncherButtonFactory.createMenuButton(this, ResLauncher.getString("NEWPROJ"   ), grp, y++, act, true);
        _btnOpen       = LauncherButtonFactory.createMenuButton(this, ResLauncher.getString("OPEN"      ), grp, y++, act, true);
        _btnShare      = LauncherButtonFactory.createMenuButton(this, ResLauncher.getString("SHARE"     ), grp, y++, act, true);
        
        // Home is selected at start to match the home panel shown first.
        _btnHome.setSelected(true);
        
        
        JPanel tmpPanel = new JPanel();
        tmpPanel.setBackground(GRIF_LEFT_PANEL);
        // Vertical weight 30 filler pushes the support and documentation entries down. It takes
        // less space than the bottom logo, which has weight 100.
        add(tmpPanel, new GridBagConstraints(0, y++, 1, 1, 100, 30, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
        
        // No group and false as the last argument: these entries run an action instead of
        // switching the displayed panel.
        LauncherButtonFactory.createMenuButton(this, ResLauncher.getString("SUPPORT"      ), null, y++, e -> sendSupportEmail(), false);
        LauncherButtonFactory.createMenuButton(this, ResLauncher.getString("DOCUMENTATION"), null, y++, e -> openDocumentation(), false);

        AbstractButton workshopBtn =  LauncherButtonFactory.createMenuButton(this, "<html><u>software-portal.example</u></html>", null, y++, e -> {
            try {
                Desktop.getDesktop().browse(new URI("http://software-portal.example/"));
            } catch (IOException | URISyntaxException error) {
                Loggeur.log(Level.SEVERE, error.getMessage());
            }
        }, false);
        workshopBtn.setForeground(Color.BLUE);
        
        // logo at the bottom of the panel
        URL totalLogoUrl = ResIconLauncher.getInstance().getURLIcon("TOTALENERGIESLOGO");
        JLabel totalLogoImg = new JLabel(new ImageIcon(IconUtils.getImageRes(totalLogoUrl , 100, 73)));
        add(totalLogoImg,  new GridBagConstraints(0, y++, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

    }
    
    /**
     * Open the documentation of a module. The module is selected by a popup which appears when the user click on the button.
     */
    private void openDocumentation() {
        
        LauncherModuleSelectionPanel panel = new LauncherModuleSelectionPanel();
        
        DefaultBoxDialogEx box = new DefaultBoxDialogEx(SwingUtilities.getWindowAncestor(this), panel) {

            @Override
            protected void addButtons() {
                addButtons(true, true, false);
            }
            
        };
        
        if(!box.DoModal()) {
            return;
        }
        
        QuabeVanUtils.GRIFModule module = panel.getSelectedModule();
        
        // Builds a relative path such as ./Bin/<tag>/Help/fr/ on Windows outside debug mode, or
        // ./<tag>/Help/en/ elsewhere for language 1.
        StringBuilder path = new StringBuilder();
        path.append(".");
        path.append(File.separator);

        // Sous Windows (hors debug) les modules sont dans le dossier Bin
        if (CvtDesktop.isWindows() && !Debug.isDebug()) {
            path.append("Bin");
            path.append(File.separator);
        }
        path.append(module.getTag());
        path.append(File.separator);
        path.append("Help");
        path.append(File.separator);
        
        // Language 0 uses the fr folder; any other value uses en.
        if(_appl.getLgg() == 0) {
            path.append("fr");
        }
        else {
            path.append("en");
        }
        
        path.append(File.separator);
        
        File folderDoc = new File(path.toString());
        
        // A missing folder and a folder with no matching manual give the same message showing the
        // absolute path.
        if(!folderDoc.exists() || !folderDoc.isDirectory()) {
            JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ResLauncher.msgFormat("NO_DOC_FOUND_MF", folderDoc.getAbsolutePath()));
            return;
        }
        
        File pdfFile = null;
        for(File file : folderDoc.listFiles()) {
            // The first listed file whose name contains "man" or "Man" and ends in .pdf is opened;
            // the listing order is decided by the file system. The bracket class also matches a
            // literal '|' character.
            if(file.getName().matches(".*[m|M]an.*\\.pdf")) {
                pdfFile = file;
                break;
            }
        }
        
        if(pdfFile != null) {
            FileUtility.open(pdfFile);
            return;
        }
        
        JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(this), ResLauncher.msgFormat("NO_DOC_FOUND_MF", folderDoc.getAbsolutePath()));
        
    }
    /**
     * Update the displayed panel.
     */
    private void updateDisplayedPanel() {
        // Only the selected button changes the panel; if none is selected nothing happens.
        if(_btnHome.isSelected()) {
            _mainPanel.updateDisplayedPanel("HOME");
        }
        else if(_btnNewProject.isSelected()) {
            _mainPanel.updateDisplayedPanel("NEWPROJ");
        }
        else if(_btnOpen.isSelected()) {
            _mainPanel.updateDisplayedPanel("OPEN");
        }
        else if(_btnShare.isSelected()) {
            _mainPanel.updateDisplayedPanel("SHARE");
        }
    }
    
    /**
     * Send an email to the support address matching the version of the application.
     */
    private void sendSupportEmail() {
        String adress;
        // The support address depends on which version of the application is running.
        if(((QuabeVanAppl)Application.getApplication()).isVersionTotal()) {
            adress = "contact@vendor-a.example";
        }
        else {
            adress = "helpdesk@vendor-b.example";
        }
        CvtDesktop.sendFileEmail(null, false, "", "", adress);
    }

}
