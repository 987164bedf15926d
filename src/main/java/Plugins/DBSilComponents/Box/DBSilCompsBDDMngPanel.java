/*
 * Shows the plugin's database files as a single-selection list that the user grows with a file
 * chooser and shrinks by removing the selected row. It moves data both ways with the shared
 * ApplProperties set through setOptions, so setOptions must come before copyToCtrl or
 * copyFromCtrl. copyToCtrl fills the list from the stored indexed paths and selects the current
 * one. copyFromCtrl writes every row back as an indexed path with the count, current path and
 * connected flag.
 */
package Plugins.DBSilComponents.Box;

import Cvt.ApplProperties;
import Cvt.Box.BoxDialogEXPanel;

import Plugins.DBSilComponents.DBSilCompsPluginOptionsCreator;
import Plugins.DBSilComponents.Res.ResDBSilCompsPlugin;
import Plugins.DBSilComponents.Res.ResDBSilCompsPluginIcon;

import Util.CvtDesktop;
import Util.Exception.DialogException;
import Util.File.FileChooserUtility;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class DBSilCompsBDDMngPanel extends BoxDialogEXPanel {

    /**
     * Liste des bases de données
     */
    private JList<File> _list;

    /**
     * Les options
     */
    private ApplProperties _opts;

    /**
     * Construction de l'interface graphique.
     */
    @Override
    public void doCreate() {
        JButton addDBbtn = new JButton(ResDBSilCompsPluginIcon.getIcon("DB_ADD"));
        addDBbtn.addActionListener(e -> addDB());
        JButton delDBbtn = new JButton(ResDBSilCompsPluginIcon.getIcon("DB_DEL"));
        delDBbtn.addActionListener(e -> delDB());
        add(addDBbtn, new GBC(0, 0).setFill(GBC.NONE).setAnchor(GBC.WEST).setInsets(5, 5, 2, 2).setWeight(0, 0));
        add(delDBbtn, new GBC(1, 0).setFill(GBC.NONE).setAnchor(GBC.WEST).setInsets(5, 2, 2, 2).setWeight(0, 0));
        _list = new JList<File>();
        _list.setModel(new DefaultListModel<File>());
        _list.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The default renderer shows each File through its string form, the path; this override
        // only switches the selected row to a bold copy of the look-and-feel label font.
        _list.setCellRenderer( new DefaultListCellRenderer()
        {
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,boolean isSelected, boolean cellHasFocus)
            {
                JLabel lbl = (JLabel)super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
                Font defaultFont = UIManager.getFont("Label.font");
                if(isSelected) {
                    lbl.setFont(new Font(defaultFont.getName(), Font.BOLD, defaultFont.getSize()));
                }
                else {
                    lbl.setFont(defaultFont);
                }
                return lbl;
            }
        });
        JPanel panel = new CvtJPanel();
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.BLACK, 1), ResDBSilCompsPlugin.getString("DB_SIL_CHOICE_DATABASE")));
        panel.add(new JScrollPane(_list), new GBC(0, 0).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setWeight(100.0, 100.0));
        // The list frame sits under both buttons, spans three grid columns and takes all the extra
        // space.
        add(panel, new GBC(0, 1, 3, 1).setFill(GBC.BOTH).setAnchor(GBC.CENTER).setWeight(100.0, 100.0));
    }

    /**
     * Copier les options activés dans l'interface graphique.
     */
    @Override
    public void copyToCtrl() {
        ((DefaultListModel)_list.getModel()).clear();
        String currentPath = DBSilCompsPluginOptionsCreator.getProperty(_opts, DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS_CURRENT_PATH);
        // Paths come from a HashSet, so rows may not follow their stored index order, and repeated
        // paths show once.
        Set<String> set = DBSilCompsPluginOptionsCreator.getDatabasePaths(_opts);
        int i = 0;
        for(String path: set ) {
            ((DefaultListModel)_list.getModel()).addElement(new File(path));
            // The row is added before it is selected, so index i points at it; if no stored path
            // equals the current path exactly, nothing is selected.
            if(path != null && path.equals(currentPath)) {
                _list.setSelectedIndex(i);
            }
            i++;
        }
    }

    /**
     * Copier les options activés dans les paramètres.
     */
    @Override
    public void copyFromCtrl() throws DialogException {
        // Without a selection nothing is written and the dialog gets an error instead.
        if(_list.getSelectedIndex()==-1){
            throw new DialogException(ResDBSilCompsPlugin.getString("DB_SIL_ERROR_NO_DATABASE_SELECTED"), this);
        }
        int count = _list.getModel().getSize();
        boolean withSelection = false;
        for(int i=0;i<count;i++){
            String dbPath = _list.getModel().getElementAt(i).getAbsolutePath();
            if(_list.getSelectedIndex() == i) {
                DBSilCompsPluginOptionsCreator.setProperty(_opts, DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS_CURRENT_PATH, dbPath);
                withSelection = true;
            }
            // The key is "DBPath." plus the row index, and setProperty prefixes it, so row 2
            // becomes "DBSilComps$DBPath.2"; keys past the new count stay in the properties but
            // readers stop at DBCount.
            StringBuilder sb = new StringBuilder();
            sb.append(DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS_DBPATH);
            sb.append('.');
            sb.append(i);
            DBSilCompsPluginOptionsCreator.setProperty(_opts, sb.toString(), dbPath);
        }
        DBSilCompsPluginOptionsCreator.setProperty(_opts, DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS_COUNT, String.valueOf(count));
        // The check above guarantees a selected row, so withSelection is true by this point.
        DBSilCompsPluginOptionsCreator.setProperty(_opts, DBSilCompsPluginOptionsCreator.OPT_DBSILCOMPS_CONNECTED, Boolean.valueOf(withSelection).toString()) ;

    }

    /**
     * Ajouter une base de données choisie par l'utilisateur à la liste.
     */
    private void addDB() {
        // Only an existing file is added; a cancelled chooser gives nothing, and the same file can
        // be added twice.
        File f = FileChooserUtility.chooserOpenFile(this, ".xlsx;.xls", CvtDesktop.getUserHome());
        if(f != null && f.exists()) {
            ((DefaultListModel)_list.getModel()).addElement(f);
        }
    }

    /**
     * Retirer de la liste la base de données sélectionnée.
     */
    private void delDB() {
        int idx = _list.getSelectedIndex();
        // With no selected row the list stays as it is.
        if(idx < 0) {
            return;
        }
        DefaultListModel<File> model = (DefaultListModel)_list.getModel();
        model.remove(idx);
    }

    public void setOptions(ApplProperties opts) {
        // The panel keeps this reference and writes into it, so changes land in the caller's
        // properties object.
        if(_opts == null || _opts != opts) {
            _opts = opts;
        }
    }

    /**
     * Returns the absolute path of each row in list order, including rows not yet saved by
     * copyFromCtrl.
     */
    public List<String> getDataPaths() {
        List<String> list = new ArrayList<String>();
        for(int i=0;i<_list.getModel().getSize();i++){
            File f = _list.getModel().getElementAt(i);
            String absPath = f.getAbsolutePath();
            list.add(absPath);
        }
        return list;
    }

}
