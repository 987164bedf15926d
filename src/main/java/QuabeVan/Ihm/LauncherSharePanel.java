/*
 * Builds the launcher's share view: a title label in grid row 0, the inherited center content,
 * then a filler in row 2 that soaks up spare space. The recent files of the selected package are
 * laid out as buttons, and a left double-click on one opens an email carrying that file, with
 * subject and body formatted from its name.
 */
package QuabeVan.Ihm;

import QuabeVan.Ihm.Utils.LauncherButtonFactory;
import QuabeVan.Res.ResLauncher;
import QuabeVan.Utils.QuabeVanUtils;

import Util.CvtDesktop;
import Util.Swing.GBC;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LauncherSharePanel extends LauncherRightPanel{

    
    @Override
    protected void addCenterPanelElem(JPanel centerPanel) {
        //Title of the Recent Files Buttons 
        JLabel sharelbl = new JLabel(ResLauncher.getString("SHAREPROJECTS"));
        sharelbl.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 13));
        sharelbl.setForeground(SUBTITLE_COLOR);
        sharelbl.setBackground(centerPanel.getBackground());
        centerPanel.add(sharelbl, new GBC(0, 0)
                .setWeight(0, 0)
                .setAnchor(GridBagConstraints.NORTHWEST)
                .setFill(GridBagConstraints.HORIZONTAL)
                .setInsets(20, 30, 2, 2)
        );
        
        // Runs after the title and before the filler, whose weight of 100 pushes everything above
        // it to the top.
        super.addCenterPanelElem(centerPanel);
        
        // Add an empty panel with vertical weight
        JPanel panel = new JPanel();
        panel.setBackground(this.getBackground());
        centerPanel.add(panel, new GBC(0, 2)
                .setWeight(100, 100)
                .setAnchor(GridBagConstraints.CENTER)
                .setFill(GridBagConstraints.BOTH)
        );
    }
 
    @Override
    protected void updatePanel(QuabeVanUtils.GRIFPackage selectedPackage) {
        // Allows 3 columns of 5 rows, so at most 15 files, with no "open from" button; empty slots
        // become blank panels.
        LauncherButtonFactory.fillPanelWithRecentlyOpenFiles(this._buttonsPanel, 
               selectedPackage, createActionOpenFile(), 3, 5, false);
    }

    
    @Override
    protected void doActionOpenFile(MouseEvent e, File file){
        // Other mouse buttons and single clicks return early, so only a left double-click sends
        // the file.
        if(!SwingUtilities.isLeftMouseButton(e)) return;
        if(e.getClickCount() != 2) return;
       
       String name = file.getName();
       CvtDesktop.sendFileEmail(file, false,
               ResLauncher.msgFormat("TITLE_MAIL_MF", name),
               ResLauncher.msgFormat("BODY_MAIL_MF",name));
       
    }

    
}
