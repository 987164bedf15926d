package Plugins.ImportExcel.Box.Table;

import Plugins.ImportExcel.Profile;
import Plugins.ImportExcel.Res.ResImportExcel;

import Util.Swing.Table.CvtDefaultTableModel;

import java.util.List;

/**
 * The profiles read from a workbook, one a row; the value of the row is the profile (shown by its
 * name).
 */
public class ImportExcelListTabProfilesTableModel extends CvtDefaultTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * @param profiles the profiles (null for none)
     */
    public ImportExcelListTabProfilesTableModel(List<Profile> profiles) {
        super(0, 1);
        if (profiles != null) {
            for (Profile prof : profiles) {
                addRow(prof);
            }
        }
    }

    @Override
    public String getColumnName(int column) {
        return ResImportExcel.getString("IMPORT_EXCEL_PROFILE_NAME");
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return Profile.class;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }

    /**
     * @param row a row
     * @return its profile
     */
    public Profile getProfile(int row) {
        return (Profile) getValueAt(row, 0);
    }
}
