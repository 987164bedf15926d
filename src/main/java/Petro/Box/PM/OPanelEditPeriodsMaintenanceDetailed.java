/*
 * Edits a table of maintenance periods, one row per period, on top of
 * OPanelEditPeriodsDetailedAbstract, whose model columns are 0 name, 1 desc, 2 t0, 3 length, 4
 * type, 5 cost, 6 efficiency model and 7 ageing value. The class supplies the table model,
 * comparator and cached dialogs, and keeps the set's "optime" flag in step with two radio buttons.
 * getPeriod turns a row into an OPeriodMaintenance. actionMultiEdit pushes one dialog's values
 * into every selected row. An optional XLS importer plugin, driven by a JSON definition, returns
 * parallel value lists that the listener turns into new periods.
 */
package Petro.Box.PM;

import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.ActionPlugin;
import Cvt.Plugin.Plugins.GRIFPlugin;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.File.GrifDirectories;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Petro.Doc.EfficiencyModel;
import Petro.Doc.PetroDoc;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodComparator;
import Petro.Planning.Impl.PM.Box.OBoxNewPeriodMaintenance;
import Petro.Planning.Impl.PM.Box.OBoxSelectComponents;
import Petro.Planning.Impl.PM.Box.OPanelEditPeriodMaintenance;
import Petro.Planning.Impl.PM.OPeriodMaintenance;
import Petro.Planning.Impl.PM.OPeriodMaintenanceComparator;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;
import Petro.Util.OComponentUtils;

import Util.Bean.CvtBool;
import Util.Exception.DialogException;
import Util.File.FileCopyUtility;
import Util.IO.StringBuilderOutputStream;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JRadioButton;

/**
 * Display part for database period of maintenance.
 */
public class OPanelEditPeriodsMaintenanceDetailed extends OPanelEditPeriodsDetailedAbstract {

    /**
     * These stay null until createButtonsBarMiddleActions builds them, and copyToCtrl and
     * copyFromCtrl dereference them without a check.
     */
    protected JRadioButton _calendarTimeBut;
    protected JRadioButton _operationalTimeBut;

    @Override
    protected OModelTablePM createModel() {
        return new OModelTablePM();
    }

    @Override
    protected String getOptionKeyColFilter() {
        return "PM.RM.Cols";
    }

    @Override
    protected CvtPeriodComparator<?> getPeriodsComparator() {
        // A new comparator is built on each call from the manager's current evaluate helper.
        EvaluateHelper helper = _mng.getEvaluateHelper();
        return new OPeriodMaintenanceComparator(helper);
    }

    @Override
    public void copyToCtrl() {
        super.copyToCtrl();
        // Exactly one button ends up selected: false selects calendar time, true selects
        // operational time.
        boolean operTime = _periodSet.isBoolProperty("optime");
        _calendarTimeBut.setSelected(operTime == false);
        _operationalTimeBut.setSelected(operTime);
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
        // Written under the same "optime" key that copyToCtrl reads, so the choice survives a copy
        // out and back in.
        _periodSet.setProperty("optime", new CvtBool(_operationalTimeBut.isSelected()));
    }

    /**
     * @param withAgeing set true to display ageing-related columns, false to hide them.
     * Cost is displayed if document has costs.
     */
    @Override
    protected void refreshVisibleColumns(boolean withAgeing) {
        // Columns 5 (cost), 6 (efficiency model) and 7 (ageing value) are toggled as a group,
        // first cost, then the two ageing columns.
        boolean withCost = ((PetroDoc) _mng.getDoc()).withCosts();
        CvtJXTableColumnFilter colFilter = _periodTable.getColumnFilter();
        //reset
        colFilter.getUnmodifiableColumns().clear();
        //cost column
        if (!withCost) {
            // Locked and hidden when the document has no costs. Clearing the locked set first
            // means a column locked on an earlier call becomes free again. For example, withCost
            // false then true leaves column 5 selected and unlocked.
            colFilter.getUnmodifiableColumns().add(5);
            //hide cost column
            colFilter.getSelectedColumns().remove(5);
        } else {
            colFilter.getSelectedColumns().add(5);
        }
        //model-related columns
        if (!withAgeing) {
            colFilter.getUnmodifiableColumns().add(6);
            colFilter.getUnmodifiableColumns().add(7);
            //hide model-related columns
            colFilter.getSelectedColumns().remove(6);
            colFilter.getSelectedColumns().remove(7);
        } else {
            colFilter.getSelectedColumns().add(6);
            colFilter.getSelectedColumns().add(7);
        }

        // The filter was changed in place, and it is handed back to the table here.
        _periodTable.setColumnFilter(colFilter);
    }

    /**
     * Lazy building dlgNewPeriod.
     */
    private static OBoxNewPeriodMaintenance _dlgNewPeriod = null;
    private static int _codeRefreshNewPeriod = -1;

    @Override
    final protected OBoxNewPeriodMaintenance getDlgNewPeriod() {
        Appl appl = Appl.getAppl();
        if (appl.needRefresh(_dlgNewPeriod, _codeRefreshNewPeriod)) {
            _dlgNewPeriod = new OBoxNewPeriodMaintenance(appl.getCurrentModal());
            _dlgNewPeriod.setTitle(ResCvt.getString("GLOBAL_PROPERTIES"));
            _dlgNewPeriod.setDisplayExploitation(false);
            _dlgNewPeriod.setDisplayPeriodic(true);
            _dlgNewPeriod.setForcePeriodic(false);
            _dlgNewPeriod.setDisplayOpTime(false);
            _codeRefreshNewPeriod = appl.getCodeRefresh();
        }
        // This is set on every call, outside the rebuild branch, because the shared cached dialog
        // may be reused by panels with a different _ageing value.
        _dlgNewPeriod.setDisplayAgeing(_ageing);
        return _dlgNewPeriod;
    }

    /**
     * Lazy building _dlgEditMultiPeriod.
     */
    private static DefaultBoxDialogEx _dlgEditMultiPeriod = null;
    /**
     * This holds the refresh code recorded when _dlgEditMultiPeriod was last built. The starting
     * value -1 is what needRefresh receives before any build.
     */
    private static int _codeRefreshEditMultiPeriod = -1;

    @Override
    protected DefaultBoxDialogEx getDlgEditMultiPeriod() {
        Appl appl = Appl.getAppl();
        if (appl.needRefresh(_dlgEditMultiPeriod, _codeRefreshEditMultiPeriod)) {
            // The panel is built here and handed to the dialog, and the dialog is told it is
            // already built. actionMultiEdit later casts dlg.getPanel() back to this type.
            OPanelEditPeriodMaintenance panel = new OPanelEditPeriodMaintenance();
            panel.doCreate();
            panel.setT0toTranslateLbl();
            _dlgEditMultiPeriod = new DefaultBoxDialogEx(appl.getCurrentModal(), panel);
            _dlgEditMultiPeriod.setTitle(ResCvt.getString("GLOBAL_PROPERTIES"));
            _dlgEditMultiPeriod.setPanelAlreadyConstructed(true);
            _codeRefreshEditMultiPeriod = appl.getCodeRefresh();
        }
        return _dlgEditMultiPeriod;
    }

    /**
     * Lazy building _dlgDuplicatePeriods.
     */
    private static OBoxSelectComponents _dlgDuplicatePeriods = null;
    private static int _codeRefreshDuplicatePeriods = -1;

    @Override
    protected OBoxSelectComponents getDlgSelectComponents() {
        Appl appl = Appl.getAppl();
        if (appl.needRefresh(_dlgDuplicatePeriods, _codeRefreshDuplicatePeriods)) {
            // The cached selection dialog is rebuilt under the same refresh-code rule as the other
            // two dialogs.
            _dlgDuplicatePeriods = new OBoxSelectComponents(appl.getCurrentModal(), 20);
            _codeRefreshDuplicatePeriods = appl.getCodeRefresh();
        }
        return _dlgDuplicatePeriods;
    }

    @Override
    protected void createButtonsBarMiddleActions(Box toolBar) {
        super.createButtonsBarMiddleActions(toolBar);

        _calendarTimeBut = new JRadioButton(ResPetro.getString("DLG_EDIT_TAB_PM_CALENDAR_TIME"));
        _calendarTimeBut.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_PM_CALENDAR_TIME_TOOLTIP"));

        _operationalTimeBut = new JRadioButton(ResPetro.getString("DLG_EDIT_TAB_PM_OPERATIONAL_TIME"));
        _operationalTimeBut.setToolTipText(ResPetro.getString("DLG_EDIT_TAB_PM_OPERATIONAL_TIME_TOOLTIP"));

        // The group makes the two time-base buttons mutually exclusive.
        ButtonGroup grp = new ButtonGroup();
        grp.add(_calendarTimeBut);
        grp.add(_operationalTimeBut);
        toolBar.add(_calendarTimeBut);
        toolBar.add(_operationalTimeBut);
    }

    /**
     * Edit multi period properties in database.
     */
    @Override
    protected void actionMultiEdit() {
        // Selected view rows are mapped to model indices, because every later read and write goes
        // through _periodModel, whose row order can differ from the view's when the table is
        // sorted or filtered.
        int[] rows = _periodTable.getSelectedRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        int[] rowsModel = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            rowsModel[i] = _periodTable.convertRowIndexToModel(rows[i]);
        }
        DefaultBoxDialogEx dlg = getDlgEditMultiPeriod();
        OPanelEditPeriodMaintenance panel = (OPanelEditPeriodMaintenance) dlg.getPanel();

        //name
        panel.setNamePeriod((String) _periodModel.getValueAt(rowsModel[0], 0));
        // The T0 field starts at "0" because it holds an offset to apply to each row's t0, not an
        // absolute time.
        panel.setT0("0");
        panel.setLength((String) _periodModel.getValueAt(rowsModel[0], 3));
        //desc: take first selected desc
        panel.setDesc((String) _periodModel.getValueAt(rowsModel[0], 1));
        //type
        panel.setMaintenanceType((OPeriodMaintenance.MaintenanceType) _periodModel.getValueAt(rowsModel[0], 4));
        //cost
        panel.setCost((String) _periodModel.getValueAt(rowsModel[0], 5));
        //ageing
        panel.getAgeingPanel().setMode((EfficiencyModel) _periodModel.getValueAt(rowsModel[0], 6));
        panel.getAgeingPanel().setAgeingRepEff((String) _periodModel.getValueAt(rowsModel[0], 7));

        panel.setDisplayAgeing(_ageing);
        //initialize variables
        panel.init(_mng, _otherCmds);
        //modify ?
        if (dlg.DoModal() == false) {
            return;
        }
        for (int i = 0; i < rowsModel.length; i++) {
            //name
            _periodModel.setValueAt(panel.getNamePeriod(), rowsModel[i], 0);
            //desc
            _periodModel.setValueAt(panel.getDesc(), rowsModel[i], 1);
            //delta t0
            Double deltaT = OComponentUtils.getCstValueIfPossible(_mng, panel.getT0());
            // A null, NaN or non-zero offset rewrites t0 as "offset+oldT0". For example, offset
            // "10" and an old t0 of "100" give "10+100". An offset that evaluates to exactly 0
            // leaves each row's t0 untouched.
            if (deltaT == null || Double.isNaN(deltaT) || deltaT != 0) {
                String t0 = (String) _periodModel.getValueAt(rowsModel[i], 2);
                _periodModel.setValueAt(panel.getT0() + "+" + t0, rowsModel[i], 2);
            }
            // Length, type, cost and the ageing columns overwrite every selected row with the same
            // value, even where the rows differed before the edit.
            _periodModel.setValueAt(panel.getLength(), rowsModel[i], 3);
            _periodModel.setValueAt(panel.getMaintenanceType(), rowsModel[i], 4);

            //cost
            _periodModel.setValueAt(panel.getCost(), rowsModel[i], 5);

            //ageing
            _periodModel.setValueAt(panel.getAgeingPanel().getMode(), rowsModel[i], 6);
            _periodModel.setValueAt(panel.getAgeingPanel().getAgeingRepEff(), rowsModel[i], 7);
        }
        // A single notification is fired after all rows have been updated.
        _periodModel.fireTableDataChanged();
    }

    @Override
    public CvtPeriod createPeriod() {
        return new OPeriodMaintenance();
    }

    @Override
    public CvtPeriod getPeriod(int row, boolean verify) throws DialogException {
        // The base class builds the common period from the row. This override adds the maintenance
        // columns 4 to 7.
        CvtPeriod p = super.getPeriod(row, verify);
        OPeriodMaintenance.MaintenanceType type = (OPeriodMaintenance.MaintenanceType) _periodModel.getValueAt(row, 4);
        String cost = (String) _periodModel.getValueAt(row, 5);
        EfficiencyModel effModel = (EfficiencyModel) _periodModel.getValueAt(row, 6);
        String agan = (String) _periodModel.getValueAt(row, 7);
        if (verify) {
            // With verify set, cost (column 5) is always checked, and the ageing value (column 7)
            // is checked only when ageing is enabled.
            ComponentCheck.checkVariable(_mng, _otherCmds, _periodTable, row, 5);
            if (_ageing) {
                ComponentCheck.checkVariable(_mng, _otherCmds, _periodTable, row, 7);
            }
        }

        // Add maintenance properties.
        p.setProperty("Type", type);
        p.setProperty("Cost", new FormatLogicals(cost));
        // When ageing is disabled, the efficiency model and ageing value are read but never
        // stored, so they do not reach the period.
        if (_ageing) {
            p.setProperty("AganPM", new FormatLogicals(agan));
            p.setProperty("efficiencymodel", effModel);
        }
        return p;
    }

    @Override
    protected JButton createButtonImportXLs() {

        // The button is created only when the XLS importer plugin is loaded. Otherwise null is
        // returned.
        GRIFPlugin plugin = PluginManager.getInstance().getPlugin("grif-importer-xls");
        if (plugin == null) {
            return null;
        }
        JButton btn = new JButton(ResIcon.getIcon("EXPORT_XLS"));
        btn.setName("pm.grif-importer-xls");
        btn.addActionListener((e) -> {
            actionImportXLS();
        });
        btn.setBorder(BorderFactory.createEtchedBorder());
        btn.setToolTipText(ResPetro.getString("IMPORT_PM_FROM_XLSX"));
        return btn;
    }

    protected void actionImportXLS() {
        // The plugin is looked up again at click time. A missing plugin makes the action return
        // silently.
        ActionPlugin plugin = (ActionPlugin) PluginManager.getInstance().getPlugin("grif-importer-xls");
        if (plugin == null) {
            return;
        }
        GrifPluginAction actionDefine = plugin.getAction("action-define-from-json");
        // The definition is the JSON text from getMaintenanceDefinition. Null means neither the
        // file nor the class resource could be read.
        String definitionFile = getMaintenanceDefinition();
        if (definitionFile == null) {
            CvtOptionPane.showErrorDialog(this, ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR"));
            return;
        }
        actionDefine.putValue("json", definitionFile);
        // Removing the listener before adding it keeps exactly one registration on the action, so
        // repeated imports do not add each result twice.
        actionDefine.removePropertyChangeListener(_xlsPluginResultListener);
        actionDefine.addPropertyChangeListener(_xlsPluginResultListener);
        // Results are not returned by this call. They arrive as a "result" property change handled
        // by _xlsPluginResultListener.
        actionDefine.actionPerformed(new ActionEvent(this, 0, null));
    }

    private PropertyChangeListener _xlsPluginResultListener = new PropertyChangeListener() {
        @Override
        @SuppressWarnings("unchecked")
        public void propertyChange(PropertyChangeEvent e) {
            if (e.getPropertyName() == "result") {
                Map<String, List<?>> newValue = (Map<String, List<?>>) e.getNewValue();
                Collection<CvtPeriod> periodsToAdd = new ArrayList<>();

                // Each list holds one value per imported row, matched by index across keys.
                List<Double> times = (List<Double>) newValue.get("t0");
                List<Double> length = (List<Double>) newValue.get("length");
                List<OPeriodMaintenance.MaintenanceType> types = (List<OPeriodMaintenance.MaintenanceType>) newValue.get("Type");

                // t0, length and Type are mandatory and must be parallel lists of equal, non-zero
                // size; a missing key gives a null list here and shows the error dialog.
                // Example: 3 t0 values with 2 lengths rejects the whole import.
                if (times == null || length == null || types == null
                        || times.isEmpty() || (times.size() != length.size()) || times.size() != types.size()) {
                    CvtOptionPane.showErrorDialog(_periodTable, ResPetro.getString("INVALID_XLS_IMPORT_FOR_PM"));
                    return;
                }
                List<String> names = (List<String>) newValue.get("Name");
                List<String> descs = (List<String>) newValue.get("Desc");
                List<Double> costs = (List<Double>) newValue.get("Cost");

                // An optional list is used only when its size matches t0. For example, 3 t0 values
                // with 2 names sets no names at all, rather than misaligning them.
                boolean withNames = names != null && names.size() == times.size();
                boolean withDesc = descs != null && descs.size() == times.size();
                boolean withCost = costs != null && costs.size() == times.size();

                for (int i = 0; i < times.size(); i++) {
                    // A row missing any mandatory value is skipped on its own, and the remaining
                    // rows are still imported.
                    if (times.get(i) == null || length.get(i) == null || types.get(i) == null) {
                        continue;
                    }
                    OPeriodMaintenance pm = (OPeriodMaintenance) createPeriod();
                    pm.setT0(times.get(i));
                    pm.setLength(length.get(i));
                    pm.setType(types.get(i));
                    if (withNames && names.get(i) != null) {
                        pm.setName(names.get(i));
                    }
                    if (withDesc && descs.get(i) != null) {
                        pm.setDesc(descs.get(i));
                    }
                    if (withCost && costs.get(i) != null) {
                        // The numeric cost becomes its decimal text, so 250.0 is stored as
                        // "250.0".
                        pm.setProperty("Cost", new FormatLogicals(String.valueOf(costs.get(i))));
                    }
                    periodsToAdd.add(pm);
                }
                // All collected periods are added in one call. The collection can be empty if
                // every row was skipped.
                addPeriodsToModel(periodsToAdd);
            }
        }
    };

    /**
     * Reads the PM import definition as UTF-8 text. It first tries the file resolved by
     * GrifDirectories. On any exception it falls back to the class-path resource of the same name
     * next to ResPetro, and returns null if that also fails.
     */
    private String getMaintenanceDefinition() {

        try {
            File f = GrifDirectories.getResource(ResPetro.class, "grif-xls-pm-detailed.json");
            return Files.readString(f.toPath(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Try to read file as resource
            InputStream stream = ResPetro.class.getResourceAsStream("grif-xls-pm-detailed.json");
            // The first exception is logged only when the fallback cannot be used either.
            if (stream == null) {
                Loggeur.log(e);
                return null;
            }
            StringBuilderOutputStream ref = new StringBuilderOutputStream(StandardCharsets.UTF_8);

            try {
                // The resource stream is copied into a UTF-8 string buffer. A copy failure logs
                // both exceptions and returns null.
                FileCopyUtility.copy(stream, ref);
            } catch (IOException ex) {
                Loggeur.log(ex);
                Loggeur.log(e);
                return null;
            }
            return ref.toString();
        }
    }
}
