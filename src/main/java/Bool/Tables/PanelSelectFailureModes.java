/*
 * Selection panel that shows failure modes from one table of fixed data types. Four toggle buttons
 * above the table act on it: a row filter, and three switches that hide SIL failure modes, hide
 * those forced to false, or keep only dangerous SIL ones. Each switch rebuilds the table structure
 * while keeping the selection. The rows shown depend on isAllowed, which the table's row filter
 * calls for each row. copyToCtrl sets the SIL switch from the current selection, so SIL failure
 * modes stay visible whenever one is already selected.
 */
package Bool.Tables;

import Bool.Doc.FailureMode;
import Bool.Doc.WithLawBehavior;
import Bool.Res.ResAralia;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.PanelSelectLogicals;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilterUtils;
import Cvt.Util.Swing.table.filter.CvtJXTableRowFilterUtils;

import SIL.Doc.SLogFailureMode;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.ToolBarButtonUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;

/**
 * Panel for the user to select failure modes
 * 
 */
public class PanelSelectFailureModes extends PanelSelectLogicals {
    /**
     * Holder panel for the toolbar; the filter action uses it as its container.
     */
    private CvtJPanel _buts;
    private JToolBar _butsToolBar;

    /**
     * Toggle buttons are created in addActions; they stay null until then, so isAllowed and the
     * model check for null.
     */
    private JToggleButton _filter;
    private JToggleButton _filterSIL;
    private JToggleButton _filterSafe;
    private JToggleButton _filterForced;

    /**
     * Constructor
     */
    public PanelSelectFailureModes() {
        // The type lists and allowed filter are fixed here, and the matching setters below do
        // nothing, so later calls cannot change them.
        _inTablesdataTypes = new int[] { 10, 20, 31, 30, 48, 300, 53 };
        _inTreedataTypes = new int[] { 10, 20, 31, 30 };
        _allowedFilter = FailureMode.ALLOWED_FILTER;
    }

    /**
     * Disabled
     * 
     * @param filter
     *            Disabled
     */
    @Override
    public void setAllowedFilter(Predicate filter) {
        // Read-only
    }

    /**
     * Disabled
     * 
     * @param mng
     *            Disabled
     * @param types
     *            Disabled
     */
    @Override
    public void setInTablesDataTypes(DataManager mng, int... types) {
        // Read-only
    }

    /**
     * Disabled
     * 
     * @param mng
     *            Disabled
     * @param types
     *            Disabled
     */
    @Override
    public void setInTreeDataTypes(DataManager mng, int... types) {
        // Read-only
    }

    @Override
    protected void createDataTablePanels() {
        // Only one table panel is built; the type passed is mapped to key 0 by getTableDataType.
        int y = 0;
        CvtJPanel tablePanel = createDataTablePanel(53);
        _dataTablesPanel.add(tablePanel, new GBC(0, y++).setFill(GridBagConstraints.BOTH));
    }

    @Override
    protected CvtJPanel createDataTablePanel(int dataType) {
        // The model asks withBehavior whenever its structure is rebuilt, so the behaviour columns
        // follow the SIL toggle, present only while SIL failure modes are not filtered out.
        ModelTableLogDocListener model = new ModelTableLaw(Appl.getAppl(), false, _inTablesdataTypes) {
            @Override
            protected boolean withBehavior() {
                return _filterSIL == null || !_filterSIL.isSelected();
            }
        };
        // The model must be initialised and filled from the document before the table is built on
        // it.
        model.init();
        model.refreshDoc(_mng.getDoc());
        CvtJXTableLog table = new CvtJXTableLog(model);
        table.getTableHeader().adjustHeight();
        table.setPreferredScrollableViewportSize(new Dimension(600, 100));
        // Each row is kept or hidden by isAllowed, which reads the toggle states at filtering
        // time.
        table.setDevRowFilter(new RowFilter<ModelTableLogDocListener, Integer>() {
            @Override
            public boolean include(RowFilter.Entry<? extends ModelTableLogDocListener, ? extends Integer> entry) {
                Logical o = entry.getModel().getLogical(entry.getIdentifier());
                return isAllowed(o);
            }
        });
        // A column filter is only installed when autoHideColumns returns one.
        CvtJXTableColumnFilter colFilter = CvtJXTableColumnFilterUtils.autoHideColumns(table);
        if (colFilter != null) {
            table.setColumnFilter(colFilter);
        }
        table.setSelectionModeCvt(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setEditable(false);
        table.revalidate();
        // Stored under key 0, which is what getTable reads back.
        _logSelectionLists.put(getTableDataType(dataType), table);

        CvtJPanel buts = createButtonsPanel();

        CvtJPanel tablePanel = new CvtJPanel();
        tablePanel.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("GLOBAL_FAILURE_MODES")));

        tablePanel.add(buts, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(2).setWeight(100, 0));
        tablePanel.add(new JScrollPane(table), new GBC(0, 1).setFill(GridBagConstraints.BOTH).setInsets(2).setWeight(100, 100));
        return tablePanel;
    }

    @Override
    public void copyToCtrl() {
        // The superclass copy runs first so getSelectedItems reflects the data being shown.
        super.copyToCtrl();
        List<Logical> selection = getSelectedItems();
        boolean withFM = false;
        for (Logical sel : selection) {
            if (sel instanceof SLogFailureMode) {
                withFM = true;
                break;
            }
        }
        // Show SIL failure modes if we select them
        _filterSIL.setSelected(withFM);
        _filterSIL.doClick(0);
    }

    @Override
    protected int getTableDataType(int dataType) {
        // Every data type maps to the same key, so there is only ever one table.
        return 0; // Single table
    }

    protected CvtJXTableLog getTable() {
        return (CvtJXTableLog) _logSelectionLists.get(0);
    }

    /**
     * Make buttons panel (basically operations on selection)
     * 
     * @return Button panel
     */
    private CvtJPanel createButtonsPanel() {
        _buts = new CvtJPanel();
        _buts.setBorder(BorderFactory.createEmptyBorder());
        // A zero minimum width lets the toolbar shrink with the panel while keeping one button's
        // height.
        _butsToolBar = new JToolBar() {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, ToolBarButtonUtils.getDefaultButtonHeight());
            }
        };
        _butsToolBar.setFloatable(false);
        addActions(_butsToolBar);

        _buts.add(_butsToolBar, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setInsets(2, 0, 0, 0).setWeight(100, 100).setAnchor(GridBagConstraints.NORTHWEST));
        return _buts;
    }

    private void addActions(JToolBar but) {
        // All four buttons must exist before any filtering, since isAllowed reads them.
        _filter = createToggleButton(createFilterAction());
        _filterSIL = createToggleButton(createFilterSILAction());
        _filterSafe = createToggleButton(createFilterSILSafeFM());
        _filterForced = createToggleButton(createFilterForcedTo0());

        but.add(_filter);
        but.add(_filterSIL);
        but.add(_filterForced);
        but.add(_filterSafe);
    }

    private JToggleButton createToggleButton(GrifAbstractAction action) {
        JToggleButton but = action.createToggleButton();
        ToolBarButtonUtils.configureSize(but);
        return but;
    }

    /**
     * Initialize action to filter table
     * 
     * @return Filter action
     */
    private GrifAbstractAction createFilterAction() {
        // Supplies the table and the container the shared row-filter utility acts on.
        CvtJXTableRowFilterUtils filterUtils = new CvtJXTableRowFilterUtils() {
            @Override
            protected CvtJXTable getTable() {
                return PanelSelectFailureModes.this.getTable();
            }

            @Override
            protected Container getPanelContainer() {
                return _buts;
            }
        };
        return filterUtils.createFilterAction();
    }

    /**
     * Filter failure modes for SIL
     * 
     * @return Filter action
     */
    private GrifAbstractAction createFilterSILAction() {
        return new GrifAbstractAction("DLG_FILTER_SIL", ResIcon.getIcon("filter-ccf")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The three switch actions just rebuild the table; the toggle state itself is read
                // by isAllowed and the model.
                fireTableStructureChanged();
            }
        };
    }

    private GrifAbstractAction createFilterForcedTo0() {
        return new GrifAbstractAction("DLG_EDIT_FM_FORCED", ResIcon.getIcon("filter-fm-forced")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireTableStructureChanged();
            }
        };
    }

    private GrifAbstractAction createFilterSILSafeFM() {
        return new GrifAbstractAction("DLG_EDIT_FM_SAFE", ResIcon.getIcon("filter-fm-safe")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireTableStructureChanged();
            }
        };
    }

    /**
     * Special filter for new filter actions
     * 
     * @param log
     *            Element to check
     * @return
     *         <code>true</code> if the element is allowed
     */
    @Override
    protected boolean isAllowed(Logical log) {
        // Checks run in order: superclass filter, must be a FailureMode, SIL switch,
        // forced-to-false switch, then the safe switch. For example a SIL failure mode with the
        // SIL switch on is rejected before the safe check.
        boolean allowed = super.isAllowed(log);
        if (!allowed) {
            return false;
        }
        if (!(log instanceof FailureMode)) {
            return false;
        }
        if (_filterSIL != null && _filterSIL.isSelected() && log instanceof SLogFailureMode) {
            return false;
        }
        if (_filterForced != null && _filterForced.isSelected() && log instanceof WithLawBehavior
                && ((WithLawBehavior) log).isForcedToFalse()) {
            return false;
        }
        // With the safe switch on, a SIL failure mode is kept only if its type is dangerous; other
        // failure modes fall through and are kept.
        if (_filterSafe != null && _filterSafe.isSelected() && log instanceof SLogFailureMode) {
            return ((SLogFailureMode) log).getFMType().isDangerous();
        }
        return true;
    }

    private void fireTableStructureChanged() {
        // The structure change is wrapped so the selected rows are restored after the columns are
        // rebuilt.
        getTable().actionKeepingSelection(() -> {
            getTable().getModelTableLog().fireTableStructureChanged();
        });
    }

}
