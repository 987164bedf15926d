package Plugins.ImportExcel.Box.ImportExcelConf;

import Cvt.ApplProperties;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Document;
import Cvt.Util.Swing.table.CvtJXTable;

import Plugins.ImportExcel.Box.ImportExcelLogPropsEditPanel;
import Plugins.ImportExcel.Profile;
import Plugins.ImportExcel.Res.ResImportExcel;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ListSelectionModel;

/**
 * Configuration of the import-excel plug-in and choice of the profiles to import: the workbooks
 * (added, edited and removed with the wizard), the profiles of the workbook selected (several may
 * be chosen) and the values of the profile selected.
 */
public class ImportExcelConfigPanel extends BoxDialogEXPanel {

    private static final long serialVersionUID = 1L;

    private final Document _doc;
    private ImportExcelLogPropsEditPanel _panel;
    private ApplProperties _properties;
    private List<Profile> _selectedProfiles = new ArrayList<Profile>();

    /**
     * @param doc the document the profiles are imported into
     */
    public ImportExcelConfigPanel(Document doc) {
        super();
        _doc = doc;
    }

    @Override
    public String getTitle() {
        return ResImportExcel.getString("IMPORT_EXCEL_PLUGIN_NAME");
    }

    @Override
    public void doCreate() {
        // doCreate must run before the other methods, which all use _panel.
        _panel = new ImportExcelLogPropsEditPanel(_doc, true);
        _panel.doCreate();
        add(_panel, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
    }

    @Override
    public void copyToCtrl() {
        _panel.copyToCtrl();
        CvtJXTable profiles = _panel.getTableProfiles();
        if (profiles != null) {
            // This is set after the panel has filled its controls, so several profiles can be
            // chosen each time.
            profiles.setSelectionModeCvt(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        _panel.getImportExcelPanel().copyFromCtrl();
        _properties = _panel.getImportExcelPanel().getProperties();
        // A new list each time, so a list returned earlier is not changed.
        _selectedProfiles = new ArrayList<Profile>();
        CvtJXTable table = _panel.getTableProfiles();
        if (table != null) {
            for (int row : table.getSelectedRows()) {
                // The profile is read from column 0 at the selected view row; rows with another
                // value are skipped.
                Object value = table.getValueAt(row, 0);
                if (value instanceof Profile) {
                    _selectedProfiles.add((Profile) value);
                }
            }
        }
    }

    /**
     * @return the options of the plug-in, with the workbooks configured
     */
    public ApplProperties getProperties() {
        // Before copyFromCtrl, this gives the panel's current options.
        return _properties == null ? _panel.getImportExcelPanel().getProperties() : _properties;
    }

    /**
     * @return the profiles chosen
     */
    public List<Profile> getSelectedProfiles() {
        return _selectedProfiles;
    }
}
