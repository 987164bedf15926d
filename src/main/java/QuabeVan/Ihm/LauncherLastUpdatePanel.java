/*
 * Builds the launcher's update panel. The title sits in row 0. Row 1 holds, from left to right, a
 * label with the latest and current version numbers, an icon button that opens the licence popup,
 * and a language combo box. The constructor sets the background and then calls doCreate. That
 * method starts a background thread which asks the application for the latest version and, when
 * one is returned, rewrites the label. The language combo maps its two items to the values passed
 * to the application's updateLgg. createButton produces fixed-size icon buttons that show a border
 * only while the mouse is over them.
 */
package QuabeVan.Ihm;

import QuabeVan.QuabeVanAppl;
import QuabeVan.Ihm.Utils.LauncherButtonFactory;
import QuabeVan.Res.ResIconLauncher;
import QuabeVan.Res.ResLauncher;

import Util.Appl.Application;
import Util.IconUtils;
import Util.Swing.combo.CvtComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Panel which displays information about the update of the launcher.
 * 
 *
 */
public class LauncherLastUpdatePanel extends JPanel{
    
    /**
     * Link to the application.
     */
    private QuabeVanAppl _appl;

    /**
     * Side length of the square buttons and height of the combo; the icon is drawn at SIZE_BTN - 8
     * (24 pixels) and the popup's x offset also uses it.
     */
    private static final int SIZE_BTN = 32;

    /**
     * Consruct a new panel.
     * 
     * @param appl link to the launcher.
     */
    public LauncherLastUpdatePanel(QuabeVanAppl appl) {
        super(new GridBagLayout());
        _appl = appl;
        setBackground(LauncherRightPanel.CENTER_RIGHT_PANEL_BG_COLOR);
        doCreate();
    }
    /**
     * Create elements of the panel.
     */
    private void doCreate() {
        // y is incremented only after the title, so every later component shares row 1.
        int y = 0;
        JLabel title = new JLabel(ResLauncher.getString("GRIF_TECHNOLOGY_LBL"));
        title.setForeground(LauncherRightPanel.SUBTITLE_COLOR);
        title.setFont(new Font("SansSerif", Font.PLAIN, 14));
        add(title,          new GridBagConstraints(0, y++, 2, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 20, 20, 20), 0, 0));
        // On d\u00E9termine la derni\u00E8re version dans un thread s\u00E9par\u00E9
        final JLabel latestVersLbl = new JLabel(ResLauncher.msgFormat("LAST_AND_CURRENT_UPDATE_MF", "-", "15.17.0.0"));
        // The lookup runs on its own thread so the panel can be built and shown without waiting
        // for it; until it returns, the label shows "-" as the latest version.
        new Thread(()-> {
           QuabeVanAppl appl = ((QuabeVanAppl) Application.getApplication()); 
           String latestVersion = appl.getLatestVersion();
           // A null result leaves the "-" placeholder text in place.
           if(latestVersion != null) {
               latestVersLbl.setText(ResLauncher.msgFormat("LAST_AND_CURRENT_UPDATE_MF", latestVersion, "15.17.0.0"));
           }
       }).start();
        
        latestVersLbl.setForeground(LauncherRightPanel.SUBTITLE_COLOR);
        latestVersLbl.setFont(new Font("SansSerif", Font.PLAIN, 14));
        add(latestVersLbl,  new GridBagConstraints(0, y, 1, 1, 100, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 40, 0), 0, 0));
        

        // On ajoute une combo box pour changer la langue
        int currentLgg = _appl.getLgg();
        // Two items, 0 and 1; the renderer and listener below give them their meaning.
        final CvtComboBox<Integer> lggCB = new CvtComboBox<>(new Integer[] { Integer.valueOf(0), Integer.valueOf(1) });
        // Item 0 is rendered with the FRENCH_LGG text and icon; any other value uses ENGLISH_LGG.
        lggCB.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value,
                    int index, boolean isSelected, boolean cellHasFocus) {
                JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                Integer lgg = (Integer) value;
                String text = ResLauncher.getString(lgg.intValue() == 0 ? "FRENCH_LGG" : "ENGLISH_LGG");
                lbl.setText(text );
                Icon icon = ResIconLauncher.getIcon(lgg.intValue() == 0 ? "FRENCH_LGG" : "ENGLISH_LGG");
                lbl.setIcon(icon);
                return lbl;
            }
        });
        // The selected item 0 is passed as 0 and anything else as 1, so updateLgg only ever
        // receives those two values.
        lggCB.addUserActionListener((e) -> {
            Object selectedVal = lggCB.getSelectedItem();
            ((QuabeVanAppl)QuabeVanAppl.getApplication()).updateLgg((Integer)selectedVal == 0 ? 0 : 1);
        });
        // Preselects the application's current language so the combo matches the running setting.
        lggCB.setSelectedItemCvt(currentLgg);
        lggCB.setPreferredSize(new Dimension(70, SIZE_BTN));
        lggCB.setBorder(null);

        // A new licence popup is built on each click.
        JButton updateLicenceBtn = createButton("CONFIGURATE_LICENCE", ResLauncher.getString("UPDATE_LICENCE_TOOLTIP"), (e) -> {
            JPopupMenu updateLicenceMenu = LauncherButtonFactory.createLicencePopUp();
            // The button's own x and y are in this panel's coordinates, so adding SIZE_BTN to x
            // places the popup just right of the button.
            updateLicenceMenu.show(this, ((JButton)e.getSource()).getX() + SIZE_BTN, ((JButton)e.getSource()).getY());
        });

        // The button and the combo sit in columns 1 and 2 of row 1 with zero weight, anchored to
        // the bottom right; the version label's weight of 100 pushes them to the right.
        add(updateLicenceBtn,     new GridBagConstraints(1, y, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 10, 30, 5), 0, 0));
        add(lggCB, new GridBagConstraints(2, y, 1, 1, 0, 0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE, new Insets(10, 5, 30, 30), 0, 0));

    }
    /**
     * Create a button with an icon, and a tooltip.
     * 
     * @param resIcon resource identifier of the icon.
     * @param tooltip tooltip of the button.
     * @param action action to execute when the user click on the button.
     * @return the created button.
     * 
     */
    private JButton createButton(String resIcon, String tooltip, ActionListener action) {
        // Scaling the image to 24x24 leaves a 4-pixel margin on each side inside the 32-pixel
        // button.
        ImageIcon icon = new ImageIcon(IconUtils.getImageRes(ResIconLauncher.getInstance().getURLIcon(resIcon), SIZE_BTN - 8, SIZE_BTN - 8));
        JButton btn = new JButton(icon);
        btn.setFocusPainted(false);
        // The default look-and-feel border is saved before being cleared, so the rollover listener
        // can put it back.
        Border border = (Border)UIManager.get("Button.border");
        btn.setBorder(null);
        btn.setBackground(null);
        btn.addActionListener(action);
        // Model changes include rollover changes; the border is shown while hovered and removed
        // otherwise.
        btn.getModel().addChangeListener((e) -> {
           if(btn.getModel().isRollover()) {
               btn.setBorder(border);
           }
           else {
               btn.setBorder(null);
           }
        });
        // Equal maximum, preferred and minimum sizes keep the button square at 32x32 whatever the
        // layout offers.
        btn.setMaximumSize(new Dimension(SIZE_BTN, SIZE_BTN));
        btn.setPreferredSize(new Dimension(SIZE_BTN, SIZE_BTN));
        btn.setMinimumSize(new Dimension(SIZE_BTN, SIZE_BTN));
        btn.setToolTipText(tooltip);
        return btn;
    }
}
