/*
 * Shows the launcher's home view as three columns: module buttons, a thin vertical line and the
 * recently opened files. The base constructor first calls addCenterPanelElem to build the columns
 * and then updatePanel(GRIFPackage.BOOLEAN), so both run before this subclass's constructor body.
 * The three fields are set during that call, which is why they must keep having no initializers:
 * an initializer would run after super() and overwrite them. updatePanel rebuilds both lists for a
 * package. A single click on a module button narrows the recent files to that module; a double
 * click opens the module.
 */
package QuabeVan.Ihm;

import QuabeVan.Ihm.Utils.LauncherButtonFactory;
import QuabeVan.Ihm.Utils.LinePanel;
import QuabeVan.Res.ResLauncher;
import QuabeVan.Utils.QuabeVanUtils.GRIFModule;
import QuabeVan.Utils.QuabeVanUtils.GRIFPackage;

import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The home panel is the panel displayed when the launcher starts (or when the user click on home).
 * 
 *
 */
public class LauncherHomePanel extends LauncherRightPanel {

    /**
     * Panel containing the module buttons (see {@link #createModulesPanel()}.
     */
    JPanel _modulesPanel;
    /**
     * Panel containing the recently open panel (see {@link #createRecentlyOpenPanel()}.
     */
    JPanel _recentlyOpensPanel;
    
    /**
     * Vertical separator between the module column and the recent-files column; hidden together
     * with the module column when all packages are selected.
     */
    JPanel _linePanelModules;
    
    @Override
    protected void addCenterPanelElem(JPanel centerPanel) {
        // Compose the panel
        _modulesPanel = createModulesPanel();
        _modulesPanel.setBackground(getBackground());
        // Column 0 gets weight 100 in both directions, so it shares spare space with column 2
        // while the separator stays narrow.
        centerPanel.add(_modulesPanel, new GridBagConstraints(0, 0, 1, 1, 100, 100, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        _linePanelModules = new LinePanel(Color.LIGHT_GRAY, getBackground(), false);
        // Weight x of 0 and VERTICAL fill keep the separator one line wide and stretched to the
        // full height.
        centerPanel.add(_linePanelModules, new GridBagConstraints(1, 0, 1, 1, 0, 100, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(2, 2, 2, 2), 0, 0));

        JPanel opensPanel = createRecentlyOpenPanel();
        opensPanel.setBackground(getBackground());
        centerPanel.add(opensPanel, new GridBagConstraints(2, 0, 1, 1, 100, 100, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    
    }

    /**
     * Create the panel of the modules (containing a button for each available module).
     * 
     * @return the panel (see description).
     */
    private JPanel createModulesPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        // Fixed minimum and preferred size of 250x380 stops the grid from shrinking the module
        // column when the buttons panel is empty.
        panel.setMinimumSize(new Dimension(250, 380));
        panel.setPreferredSize(new Dimension(250, 380));
        JLabel label = new JLabel(ResLauncher.getString("MODULES"));
        label.setFont(new Font("SansSerif", Font.PLAIN, 13));
        label.setForeground(LauncherRightPanel.SUBTITLE_COLOR);
        panel.add(label,           new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(20, 30, 2, 2), 0, 0));
        
        // Assigns the inherited _buttonsPanel, which replaces the base class's own version of
        // addCenterPanelElem.
        _buttonsPanel = new JPanel(new GridBagLayout());
        _buttonsPanel.setBackground(this.getBackground());
        panel.add(_buttonsPanel, new GridBagConstraints(0, 1, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 30, 2, 2), 0, 0));
        return panel;
    }
    /**
     * Create the panel of the recently open files.
     * 
     * @return the panel (see description).
     */
    private JPanel createRecentlyOpenPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        
        JLabel titleLbl = new JLabel(ResLauncher.getString("RECENTLYOPENPROJECT"));
        titleLbl.setFont(new Font("SansSerif", Font.PLAIN, 13));
        titleLbl.setForeground(LauncherRightPanel.SUBTITLE_COLOR);
        panel.add(titleLbl,           new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(20, 30, 2, 2), 0, 0));
        
        _recentlyOpensPanel = new JPanel(new GridBagLayout());
        _recentlyOpensPanel.setBackground(this.getBackground());
        // A width of 400 with height 0 fixes the column width while the grid weight alone sets its
        // height.
        _recentlyOpensPanel.setPreferredSize(new Dimension(400, 0));
        _recentlyOpensPanel.setMinimumSize(new Dimension(400, 0));
        panel.add(_recentlyOpensPanel, new GridBagConstraints(0, 1, 1, 1, 100, 100, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(10, 30, 2, 2), 0, 0));
        return panel;
    }
    @Override
    protected void updatePanel(GRIFPackage selectedPackage) {
        
        // Both lists are cleared before refilling because the factory methods add to the panel and
        // would otherwise stack on old entries.
        _buttonsPanel.removeAll();
        
        // On masque la liste des modules lorsque tous les packages sont s\u00E9lectionn\u00E9s
        this._linePanelModules.setVisible(GRIFPackage.ALL != selectedPackage);
        this._modulesPanel    .setVisible(GRIFPackage.ALL != selectedPackage);

        _recentlyOpensPanel.removeAll();
        
        // With ALL the module column is hidden, so no module buttons are built.
        if (GRIFPackage.ALL != selectedPackage) {
            

            // On cr\u00E9ait la liste des modules s\u00E9lectionn\u00E9e
            LauncherButtonFactory.fillPanelWithModuleBtns(_buttonsPanel, selectedPackage, createActionOpenModule());
        }
        
        // The fourth argument is 3 when ALL is selected and 2 otherwise; the next three arguments
        // are the same in both cases.
        LauncherButtonFactory.fillPanelWithRecentlyOpenFiles(_recentlyOpensPanel, selectedPackage, createActionOpenFile(), GRIFPackage.ALL == selectedPackage ? 3 : 2, 5, false);
        
        // Empty filler in row 4 spanning two columns with weight 100; it absorbs leftover space so
        // the module buttons stay packed at the top left.
        JPanel panel = new JPanel();
        panel.setBackground(_buttonsPanel.getBackground());

        // On ajoute un penel vide pour occuper tout la zone de droite
        _buttonsPanel.add(panel, new GBC(0, 4, 2, 1).setWeight(100, 100).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.CENTER));

        // Children were removed and added on an already displayed panel, so layout and painting
        // must be redone.
        _buttonsPanel      .revalidate();
        _buttonsPanel      .repaint   ();
        
        _recentlyOpensPanel.revalidate();
        _recentlyOpensPanel.repaint   ();
    
    }
    @Override
    protected void doActionOpenModule(MouseEvent e, GRIFModule module) {
        // Only the left button acts; other buttons are ignored before any click-count check.
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        // A double click uses the base behaviour: lock-file check, then module launch.
        if (e.getClickCount() == 2) {
            super.doActionOpenModule(e, module);
        }
        else {
            // A single click refills the recent-files panel filtered to the clicked module, with
            // the same 2 and 5 arguments as the non-ALL case in updatePanel.
            LauncherButtonFactory.fillPanelWithRecentlyOpenFiles(_recentlyOpensPanel, module, createActionOpenFile(), 2, 5, false);
        }
    }


}
