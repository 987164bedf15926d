package QuabeVan.Ihm;

import QuabeVan.QuabeVanAppl;
import QuabeVan.Ihm.Utils.LauncherButtonFactory;
import QuabeVan.Ihm.Utils.LinePanel;
import QuabeVan.Res.ResIconLauncher;
import QuabeVan.Res.ResLauncher;
import QuabeVan.Utils.QuabeVanUtils.GRIFModule;
import QuabeVan.Utils.QuabeVanUtils.GRIFPackage;

import Util.IconUtils;
import Util.Swing.GBC;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The content of the launcher window, in three columns:
 * <ul>
 * <li>on the left, the menu ({@link LauncherLeftPanel}): home, new project, open, share, and the
 * support, documentation and portal entries;</li>
 * <li>in the centre, the choice of the package (boolean, simulation, markovian, all modules),
 * which filters the modules and recent files shown on the right;</li>
 * <li>on the right, the version and language bar ({@link LauncherLastUpdatePanel}), the title of
 * the view and the view chosen in the menu: home ({@link LauncherHomePanel}), new project (the
 * modules to start with a new document), open (the "open from" button and the recent files) or
 * share ({@link LauncherSharePanel}).</li>
 * </ul>
 */
public class LauncherMainPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Key of the home view. */
    public static final String HOME = "HOME";
    /** Key of the new project view. */
    public static final String NEWPROJ = "NEWPROJ";
    /** Key of the open view. */
    public static final String OPEN = "OPEN";
    /** Key of the share view. */
    public static final String SHARE = "SHARE";

    /** Background of the centre column. */
    private static final Color CENTER_COLUMN_BG = new Color(232, 232, 232);
    /** Side of the package icons. */
    private static final int PACKAGE_ICON_SIZE = 40;

    private final QuabeVanAppl _appl;
    private LauncherLeftPanel _leftPanel;
    /**
     * Insertion order is kept, so selectPackage updates the views in the order they were added.
     */
    private final Map<String, LauncherRightPanel> _views = new LinkedHashMap<>();
    private final Map<GRIFPackage, AbstractButton> _packageButtons = new LinkedHashMap<>();
    private CardLayout _cards;
    private JPanel _cardsPanel;
    private JLabel _title;
    /**
     * At start the launcher shows the boolean package and the home view.
     */
    private GRIFPackage _package = GRIFPackage.BOOLEAN;
    private String _displayed = HOME;

    /**
     * @param appl the launcher
     */
    public LauncherMainPanel(QuabeVanAppl appl) {
        super(new GridBagLayout());
        _appl = appl;
        setBackground(LauncherRightPanel.CENTER_RIGHT_PANEL_BG_COLOR);
        doCreate();
    }

    private void doCreate() {
        _leftPanel = new LauncherLeftPanel(_appl, this);
        // A horizontal weight of 0 keeps the menu at its preferred width. Only the right column,
        // with weight 100, takes the extra width of the window.
        add(_leftPanel, new GBC(0, 0).setFill(GridBagConstraints.VERTICAL).setAnchor(GridBagConstraints.NORTHWEST).setWeight(0, 100));

        // This is a vertical separator between the menu and the package column.
        add(new LinePanel(Color.LIGHT_GRAY, Color.WHITE, false),
                new GBC(1, 0).setFill(GridBagConstraints.VERTICAL).setWeight(0, 100));

        add(createPackagesPanel(), new GBC(2, 0).setFill(GridBagConstraints.VERTICAL).setAnchor(GridBagConstraints.NORTH).setWeight(0, 100));

        add(createRightColumn(), new GBC(3, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 100));

        // This runs after createRightColumn because both calls use _views, _title and _cards,
        // which exist only from then on.
        selectPackage(_package);
        updateDisplayedPanel(HOME);
    }

    /**
     * The centre column: one toggle button a package.
     */
    private JPanel createPackagesPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBackground(CENTER_COLUMN_BG);
        // The fixed width of 170 keeps the column from resizing when the package names change with
        // the language.
        panel.setMinimumSize(new Dimension(170, 400));
        panel.setPreferredSize(new Dimension(170, 650));

        int y = 0;
        ButtonGroup grp = new ButtonGroup();
        // There is one button for each GRIFPackage value, in declaration order.
        for (GRIFPackage pkg : GRIFPackage.values()) {
            JToggleButton btn = new JToggleButton(getPackageName(pkg), getPackageIcon(pkg));
            btn.setFocusPainted(false);
            btn.setBorder(null);
            btn.setBackground(CENTER_COLUMN_BG);
            btn.setForeground(Color.BLACK);
            btn.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 15));
            btn.setHorizontalAlignment(SwingConstants.LEFT);
            btn.setIconTextGap(10);
            btn.setToolTipText(getPackageName(pkg));
            // The lambda captures the package of this iteration, so each button selects its own
            // package.
            btn.addActionListener(e -> selectPackage(pkg));
            // The group keeps a single package button selected at a time.
            grp.add(btn);
            _packageButtons.put(pkg, btn);
            // y has already been incremented when setInsets is evaluated. The first button sees y
            // == 1 and gets a top inset of 40; the others get 10.
            panel.add(btn, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.NORTHWEST)
                    .setWeight(100, 0).setInsets(y == 1 ? 40 : 10, 15, 10, 10));
        }

        JPanel filler = new JPanel();
        filler.setBackground(CENTER_COLUMN_BG);
        panel.add(filler, new GBC(0, y++).setFill(GridBagConstraints.BOTH).setWeight(100, 100));

        JLabel copyright = new JLabel(ResLauncher.getString(ResLauncher.COPYRIGHT));
        copyright.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 10));
        copyright.setForeground(LauncherRightPanel.SUBTITLE_COLOR);
        panel.add(copyright, new GBC(0, y).setAnchor(GridBagConstraints.SOUTHWEST).setInsets(5, 15, 10, 5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
        return panel;
    }

    /**
     * The right column: version and language bar, title and views.
     */
    private JPanel createRightColumn() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBackground(LauncherRightPanel.CENTER_RIGHT_PANEL_BG_COLOR);

        panel.add(new LauncherLastUpdatePanel(_appl), new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));

        _title = new JLabel();
        _title.setFont(LauncherRightPanel.FONT_TITLE);
        _title.setForeground(LauncherRightPanel.COLOR_TITLE);
        panel.add(_title, new GBC(0, 1).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST)
                .setWeight(100, 0).setInsets(0, 30, 0, 10));

        _cards = new CardLayout();
        _cardsPanel = new JPanel(_cards);
        _cardsPanel.setBackground(LauncherRightPanel.CENTER_RIGHT_PANEL_BG_COLOR);
        // Each key names the view in the map and the card in the CardLayout, and is also the
        // resource key of the title.
        addView(HOME, new LauncherHomePanel());
        addView(NEWPROJ, new NewProjectPanel());
        addView(OPEN, new OpenPanel());
        addView(SHARE, new LauncherSharePanel());
        panel.add(_cardsPanel, new GBC(0, 2).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
        return panel;
    }

    private void addView(String key, LauncherRightPanel view) {
        _views.put(key, view);
        _cardsPanel.add(view, key);
    }

    /**
     * Shows a view.
     *
     * @param key "HOME", "NEWPROJ", "OPEN" or "SHARE" (another key is ignored)
     */
    public void updateDisplayedPanel(String key) {
        // An unknown key changes nothing: the view shown and _displayed stay as they are.
        LauncherRightPanel view = _views.get(key);
        if (view == null) {
            return;
        }
        _displayed = key;
        // the view is filled again: the recent files may have changed since it was last shown
        view.updatePanel(_package);
        // The view key itself is looked up as the text of the title.
        _title.setText(ResLauncher.getString(key));
        _cards.show(_cardsPanel, key);
        revalidate();
        repaint();
    }

    /**
     * Chooses the package whose modules and files the views show.
     */
    public void selectPackage(GRIFPackage pkg) {
        if (pkg == null) {
            return;
        }
        _package = pkg;
        AbstractButton btn = _packageButtons.get(pkg);
        // setSelected does not fire an ActionEvent, so this only syncs the toggle when the package
        // is chosen in code, as in doCreate and buildContent, without calling selectPackage again.
        if (btn != null && !btn.isSelected()) {
            btn.setSelected(true);
        }
        // Every view is refilled, not only the one shown, so switching views later shows the new
        // package.
        for (LauncherRightPanel view : _views.values()) {
            view.updatePanel(pkg);
        }
        revalidate();
        repaint();
    }

    /**
     * @return the package chosen
     */
    public GRIFPackage getSelectedPackage() {
        return _package;
    }

    /**
     * @return the key of the view shown
     */
    public String getDisplayedPanel() {
        return _displayed;
    }

    /**
     * @return the launcher
     */
    public QuabeVanAppl getAppl() {
        return _appl;
    }

    private static String getPackageName(GRIFPackage pkg) {
        switch (pkg) {
        case BOOLEAN:
            return ResLauncher.getString(ResLauncher.BOOLEAN);
        case SIMULATION:
            return ResLauncher.getString(ResLauncher.SIMULATION);
        case MARKOV:
            return ResLauncher.getString(ResLauncher.MARKOVIAN);
        default:
            // Any value without its own case is named with the "ALL_MODULES" text.
            return ResLauncher.getString("ALL_MODULES");
        }
    }

    private static Icon getPackageIcon(GRIFPackage pkg) {
        // Without an image resource the icon is null, and the button shows only its text.
        URL url = ResIconLauncher.getInstance().getURLIcon(pkg.getRessImg());
        Image img = url == null ? null : IconUtils.getImageRes(url, PACKAGE_ICON_SIZE);
        return img == null ? null : new ImageIcon(img);
    }

    /**
     * The new project view: the modules of the package; a double click starts the module with a new
     * document (unless it is already running).
     */
    static class NewProjectPanel extends LauncherRightPanel {

        private static final long serialVersionUID = 1L;

        @Override
        protected void addCenterPanelElem(JPanel centerPanel) {
            JLabel label = new JLabel(ResLauncher.getString(ResLauncher.NEWPROJECT));
            label.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
            label.setForeground(SUBTITLE_COLOR);
            centerPanel.add(label, new GBC(0, 0).setAnchor(GridBagConstraints.NORTHWEST)
                    .setFill(GridBagConstraints.HORIZONTAL).setInsets(20, 30, 2, 2).setWeight(100, 0));
            super.addCenterPanelElem(centerPanel);
            JPanel filler = new JPanel();
            filler.setBackground(getBackground());
            centerPanel.add(filler, new GBC(0, 2).setWeight(100, 100).setFill(GridBagConstraints.BOTH));
        }

        @Override
        protected void updatePanel(GRIFPackage selectedPackage) {
            // The module buttons are replaced, so the panel is laid out and painted again.
            LauncherButtonFactory.fillPanelWithModuleBtns(_buttonsPanel, selectedPackage, createActionOpenModule());
            _buttonsPanel.revalidate();
            _buttonsPanel.repaint();
        }

        @Override
        protected void doActionOpenModule(MouseEvent e, GRIFModule module) {
            // Only a double click with the left button starts the module; single clicks and other
            // buttons do nothing.
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                super.doActionOpenModule(e, module);
            }
        }
    }

    /**
     * The open view: the "open from" button (any model file) and the recent files of the package; a
     * double click opens the file in its module.
     */
    static class OpenPanel extends LauncherRightPanel {

        private static final long serialVersionUID = 1L;

        @Override
        protected void addCenterPanelElem(JPanel centerPanel) {
            JLabel label = new JLabel(ResLauncher.getString(ResLauncher.OPENPROJECTS));
            label.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
            label.setForeground(SUBTITLE_COLOR);
            centerPanel.add(label, new GBC(0, 0).setAnchor(GridBagConstraints.NORTHWEST)
                    .setFill(GridBagConstraints.HORIZONTAL).setInsets(20, 30, 2, 2).setWeight(100, 0));
            super.addCenterPanelElem(centerPanel);
            JPanel filler = new JPanel();
            filler.setBackground(getBackground());
            centerPanel.add(filler, new GBC(0, 2).setWeight(100, 100).setFill(GridBagConstraints.BOTH));
        }

        @Override
        protected void updatePanel(GRIFPackage selectedPackage) {
            LauncherButtonFactory.fillPanelWithRecentlyOpenFiles(_buttonsPanel, selectedPackage, createActionOpenFile(), 3, 5, true);
        }
    }
}
