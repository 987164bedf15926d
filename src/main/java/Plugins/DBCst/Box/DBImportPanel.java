/*
 * Builds a dialog panel that lets the user pick one database from the plugin's configured list and
 * then several of its records, and turns that choice into a list of DBLogProps. Picking a database
 * row in the upper selector fires selectionChanged, which loads that database into the lower
 * record selector. copyToCtrl resets both panels, and copyFromCtrl reads them back in the same
 * order.
 */
package Plugins.DBCst.Box;

import Cvt.Box.BoxDialogEXPanel;

import Plugins.DBCst.BDDRecord;
import Plugins.DBCst.DBLogProps;
import Plugins.DBCst.DBPlugin;
import Plugins.DBCst.Res.ResDBPlugin;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;

public class DBImportPanel extends BoxDialogEXPanel {

    /**
     * Result of copyFromCtrl: one entry per selected record, each holding the database identifier
     * and the record ID as a string; empty, not null, when nothing was selected.
     */
    public List<DBLogProps> selectedRecords;

    private DBPluginConfPanel _dbPanel;
    private DBRecordSelectorPanel _recordPanel;

    @Override
    public String getTitle() {
        return ResDBPlugin.getString("DB_ACTION_COPY");
    }

    @Override
    public void doCreate() {
        _dbPanel = new DBPluginConfPanel("DB_SELECT_DATABASE") {
            @Override
            protected void selectionChanged() {
                String dbName = _dbPanel.selectedDbIdentifier;
                _recordPanel.bdd = DBPlugin.getInstance().getDataBase(dbName);
                _recordPanel.selectedRecords = null;
                _recordPanel.copyToCtrl();
            }
        };
        _dbPanel.displayMode = DBPluginConfPanel.DISPLAY_MODE_SELECTOR;
        _dbPanel.doCreate();

        _recordPanel = new DBRecordSelectorPanel(true, false);
        _recordPanel.doCreate();
        _recordPanel.setBorder(BorderFactory.createTitledBorder(ResDBPlugin.getString("DB_SELECT_DATAS")));

        add(_dbPanel, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
        add(_recordPanel, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
    }

    @Override
    public void copyToCtrl() {
        // The record panel is reset before the database panel is filled, because
        // _dbPanel.copyToCtrl selects a row (the first one, as no identifier is preset) and the
        // resulting selectionChanged call replaces bdd and the selection.
        _recordPanel.bdd = null;
        _recordPanel.selectedRecords = new ArrayList<BDDRecord>();
        _recordPanel.copyToCtrl();

        _dbPanel.properties = DBPlugin.getInstance().getOptions();
        _dbPanel.selectedDbIdentifier = null;
        _dbPanel.copyToCtrl();
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        _dbPanel.copyFromCtrl();
        _recordPanel.copyFromCtrl();
        selectedRecords = new ArrayList<DBLogProps>();
        if (_recordPanel.selectedRecords != null) {
            for(BDDRecord rec : _recordPanel.selectedRecords) {
                DBLogProps p = new DBLogProps();
                p.setProperty("database", _recordPanel.bdd.getOptions().getProperty("identifier"));
                p.setProperty("id", String.valueOf(rec.getID()));
                selectedRecords.add(p);
            }
        }
    }

}
