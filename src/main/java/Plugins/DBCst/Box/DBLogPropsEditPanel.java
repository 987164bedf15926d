/*
 * Edits one DBLogProps value that points at a single record: a database selector above, a
 * single-selection record list below. The value holds the keys "database" and "id". copyToCtrl
 * resolves them to a database and a record and preselects both, and copyFromCtrl writes the user's
 * choice back into the same value object. Choosing another database in the upper panel reloads the
 * lower panel through selectionChanged and drops the current record choice.
 */
package Plugins.DBCst.Box;

import Cvt.Plugin.Box.PluginLogCstValueEditPanel;
import Cvt.Plugin.Props.PluginLogPropsValue;

import Plugins.DBCst.BDDRecord;
import Plugins.DBCst.DBLogProps;
import Plugins.DBCst.DBPlugin;
import Plugins.DBCst.Database;
import Plugins.DBCst.Res.ResDBPlugin;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.util.ArrayList;

import javax.swing.BorderFactory;

public class DBLogPropsEditPanel extends PluginLogCstValueEditPanel {

    private DBLogProps _value;

    @Override
    public void setValue(PluginLogPropsValue value) {
        _value = (DBLogProps)value;
    }

    @Override
    public DBLogProps getValue() {
        return _value;
    }

    @Override
    public String getLogName() {
        // Name shown for the value: the referenced record's name, or null when no value is set or
        // the record cannot be resolved.
        if (_value == null) return null;
        BDDRecord rec = _value.getBDDRecord();
        if (rec == null) return null;
        return rec.getName();
    }

    private DBPluginConfPanel _dbPanel;
    private DBRecordSelectorPanel _recordPanel;

    @Override
    public void doCreate() {
        _dbPanel = new DBPluginConfPanel("DB_SELECT_DATABASE") {
            @Override
            protected void selectionChanged() {
                String dbName = _dbPanel.selectedDbIdentifier;
                // A null identifier, reached when the table has no rows, leaves the record panel
                // without a database.
                _recordPanel.bdd = dbName == null ? null : DBPlugin.getInstance().getDataBase(dbName);
                _recordPanel.selectedRecords = null;
                _recordPanel.copyToCtrl();
            }
        };
        _dbPanel.displayMode = DBPluginConfPanel.DISPLAY_MODE_SELECTOR;
        _dbPanel.doCreate();


        _recordPanel = new DBRecordSelectorPanel(false, false);
        _recordPanel.doCreate();
        _recordPanel.setBorder(BorderFactory.createTitledBorder(ResDBPlugin.getString("DB_SELECT_DATA")));

        add(_dbPanel, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
        add(_recordPanel, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
    }

    @Override
    public void copyToCtrl() {
        assert _value != null;
        DBPlugin plugin = DBPlugin.getInstance();
        String dbIdentifier = _value == null ? null : (String) _value.getProperty("database");
        Database db = DBPlugin.getInstance().getDataBase(dbIdentifier, false);
        BDDRecord rec = db == null ? null : db.getRecordByStringID((String) _value.getProperty("id"), null);
        _dbPanel.properties = plugin.getOptions();
        _dbPanel.selectedDbIdentifier = dbIdentifier;
        _dbPanel.copyToCtrl();

        // Filling the database panel above already loaded db into the record panel through
        // selectionChanged, so only the record needs to be preselected here; when the record is
        // not found the list stays unselected.
        if (rec != null){
            assert _recordPanel.bdd == db;
            _recordPanel.selectedRecords = new ArrayList<BDDRecord>();
            _recordPanel.selectedRecords.add(rec);
            _recordPanel.copyToCtrl();
        }
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        _dbPanel.copyFromCtrl();
        _recordPanel.copyFromCtrl();

        if (_value == null) return;

        _value.setProperty("database", _dbPanel.selectedDbIdentifier);
        // The record panel allows single selection, so only the first entry matters; no selection
        // stores a null id.
        if (_recordPanel.selectedRecords != null && _recordPanel.selectedRecords.size()>0) {
            _value.setProperty("id",String.valueOf(_recordPanel.selectedRecords.get(0).getID()));
        } else {
            _value.setProperty("id", null);
        }
    }


}
