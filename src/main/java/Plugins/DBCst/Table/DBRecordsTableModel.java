package Plugins.DBCst.Table;

import Plugins.DBCst.BDDRecord;
import Plugins.DBCst.Database;

/**
 * The records of a database of constants, one a row, in the order read.
 */
public class DBRecordsTableModel extends AbstractBDDRecordsTableModel {

    private static final long serialVersionUID = 1L;

    private final Database _bdd;

    /**
     * @param bdd the database (read)
     */
    public DBRecordsTableModel(Database bdd) {
        _bdd = bdd;
    }

    /**
     * @return the database shown
     */
    public Database getDatabase() {
        return _bdd;
    }

    @Override
    public int getRowCount() {
        // With no database the table is empty.
        return _bdd == null ? 0 : _bdd.getRecords().size();
    }

    @Override
    protected BDDRecord getRecord(int rowIndex) {
        // Out-of-range rows give the empty record, as the base class requires, instead of failing.
        if (_bdd == null || rowIndex < 0 || rowIndex >= _bdd.getRecords().size()) {
            return BDDRecord.EMPTYRECORD;
        }
        return _bdd.getRecords().getRecord(rowIndex);
    }
}
