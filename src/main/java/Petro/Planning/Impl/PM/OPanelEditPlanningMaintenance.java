/*
 * Maintenance variant of the planning edit panel, adding toolbar actions and two kinds of filters.
 * A custom filter panel holds one "only with maintenance" checkbox, plus a checkbox and icon label
 * for each `MaintenanceType`. A row filter installed on the planning table hides rows whose
 * provider lacks `withPM` when the first box is ticked. `_pmTypesFilter` hides periods whose type
 * box is cleared. Checkbox states are saved into the document options under the table's key
 * property string and restored in `copyToCtrl`. Label icons are rebuilt from the "Display" options
 * whenever those options change.
 */
package Petro.Planning.Impl.PM;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Logical.Logical;
import Cvt.Util.Draw.ShapePaintConfiguration;
import Cvt.Util.Draw.ShapePaintPreviewIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableRowFilterUtils;

import Petro.Planning.CvtPanelEditPlanning;
import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPlanning;
import Petro.Planning.CvtPlanningFilter;
import Petro.Planning.CvtPlanningModel;
import Petro.Planning.CvtPlanningTable;
import Petro.Planning.Impl.PM.Box.OPanelEditOptionsPM;
import Petro.Res.ResPetro;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsInterface;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.RowFilter;

public class OPanelEditPlanningMaintenance extends CvtPanelEditPlanning {
    /**
     * Null until `createCustomFilterPanel` runs, which is why every reader checks it first.
     */
    private JCheckBox _filterRowOnlyWithPM;
    /**
     * Indexed by `MaintenanceType` ordinal: slot i is built from `values()[i]`, so `t.ordinal()`
     * and i name the same box.
     */
    private JCheckBox[] _filterRowOnPMType;
    private JLabel[] _filterRowOnPMTypeLbl;

    public OPanelEditPlanningMaintenance(Appl appl) {
        super(appl);
    }

    @Override
    protected CvtPlanning createCtrl() {
        return new OPlanningMaintenance(this._appl) {
            @Override
            protected CvtJXTable createTable() {
                final CvtJXTable table = super.createTable();
                // A row is kept when the filter checkbox is not built yet or not ticked, or when
                // the row's provider has `withPM` set. For example, with the box ticked and
                // `withPM` false, the row is hidden. The provider is cast to `Logical`.
                table.setDevRowFilter(new RowFilter<CvtPlanningModel, Integer>() {
                    public boolean include(RowFilter.Entry<? extends CvtPlanningModel, ? extends Integer> entry) {
                        final CvtPeriodSet periodSet = entry.getModel().getCvtPeriodSet(entry.getIdentifier().intValue());
                        return OPanelEditPlanningMaintenance.this._filterRowOnlyWithPM == null || !OPanelEditPlanningMaintenance.this._filterRowOnlyWithPM.isSelected() || ((Logical)periodSet.getPeriodsProvider()).isBoolProperty("withPM");
                    }
                });
                return table;
            }
        };
    }

    @Override
    protected int addActions(final JToolBar but) {
        // Returns the number of toolbar items added: the parent's count plus three (layout action,
        // spacer, options action).
        int x = super.addActions(but);
        but.add(this.createLayoutAction(true));
        ++x;
        but.add(Box.createRigidArea(new Dimension(20, 20)));
        ++x;
        but.add(this.createOptionAction(OPanelEditOptionsPM.class));
        ++x;
        return x;
    }

    @Override
    protected void copyToCtrl() {
        // Without a document there are no saved options to restore.
        super.copyToCtrl();
        if (this._doc == null) {
            return;
        }
        final OptionsToolsInterface opts = this._doc.getDocOptions();
        // This is the same key the checkbox listeners use when saving, so the stored filter state
        // round-trips per table.
        final String propKey = this._planningCtrl.getTable().getKeyPropertyString();
        if (this._filterRowOnlyWithPM != null) {
            // Firing a data change makes the table re-run the row filter with the restored state.
            this._filterRowOnlyWithPM.setSelected(opts.isProperty(propKey, "FilterMaintenance"));
            ((CvtPlanningModel)this._planningCtrl.getTable().getModel()).fireTableDataChanged();
        }
        if (this._filterRowOnPMType != null) {
            final OPeriodMaintenance.MaintenanceType[] types = OPeriodMaintenance.MaintenanceType.values();
            for (int i = 0; i < this._filterRowOnPMType.length; ++i) {
                // Each type is read from the option "FilterTypes." plus its enum name, the same
                // name its listener writes.
                this._filterRowOnPMType[i].setSelected(opts.isProperty(propKey, "FilterTypes." + types[i].name()));
                this.refreshPMTypeLbl(types[i]);
            }
            // The period filter is applied once, after every type box has been restored.
            this._planningCtrl.getPlanningPanel().applyFilter(this._pmTypesFilter);
        }
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        if (this._filterRowOnlyWithPM != null) {
            // Re-applies the localised texts after a UI refresh; type boxes take their description
            // from the enum.
            this._filterRowOnlyWithPM.setText(ResPetro.getString("DLG_PLANNING_FILTER_MAINTENANCE"));
        }
        if (this._filterRowOnPMType != null) {
            final OPeriodMaintenance.MaintenanceType[] types = OPeriodMaintenance.MaintenanceType.values();
            for (int i = 0; i < this._filterRowOnPMType.length; ++i) {
                this._filterRowOnPMType[i].setText(types[i].getDesc());
            }
        }
    }

    @Override
    public void optionChanged(final OptionToolsInterface oldOpt, final OptionToolsInterface newOpt) {
        super.optionChanged(oldOpt, newOpt);
        // the type labels only exist once the filter panel has been built
        if (this._filterRowOnPMTypeLbl == null) {
            return;
        }
        final OPeriodMaintenance.MaintenanceType[] types = OPeriodMaintenance.MaintenanceType.values();
        for (int i = 0; i < this._filterRowOnPMTypeLbl.length; ++i) {
            // Only types whose "Display" option key is affected by the change get their icon
            // rebuilt.
            if (OptionToolsInterface.concernProperty(oldOpt, newOpt, "Display", types[i].getOptionKey())) {
                this.refreshPMTypeLbl(types[i]);
            }
        }
    }

    private void refreshPMTypeLbl(final OPeriodMaintenance.MaintenanceType type) {
        if (this._doc == null) {
            return;
        }
        final ShapePaintConfiguration config = (ShapePaintConfiguration)this._doc.getDocOptions().getProperty("Display", type.getOptionKey());
        // Requires a display configuration and an already built label at the type's ordinal. The
        // label then gets a 16×16 preview icon with a 1-pixel margin, drawn from that
        // configuration.
        if (config != null && this._filterRowOnPMTypeLbl != null && this._filterRowOnPMTypeLbl.length > type.ordinal() && this._filterRowOnPMTypeLbl[type.ordinal()] != null) {
            final ShapePaintPreviewIcon ico = new ShapePaintPreviewIcon();
            ico.setMargin(1);
            ico.setIconWidth(16);
            ico.setIconHeight(16);
            ico.setConfig(config);
            this._filterRowOnPMTypeLbl[type.ordinal()].setIcon(ico);
        }
    }

    @Override
    protected GrifAbstractAction createFilterRowAction(final CvtJXTable table) {
        final CvtJXTableRowFilterUtils filterUtils = new CvtJXTableRowFilterUtils() {
            @Override
            protected CvtPlanningTable getTable() {
                return (CvtPlanningTable)table;
            }

            @Override
            protected Container getPanelContainer() {
                // The filter panel is placed in this panel's button container.
                return OPanelEditPlanningMaintenance.this._buts;
            }

            @Override
            protected JPanel createCustomFilterPanel() {
                int x = 0;
                final CvtJPanel filterPanel = new CvtJPanel();
                OPanelEditPlanningMaintenance.this._filterRowOnlyWithPM = new JCheckBox(ResPetro.getString("DLG_PLANNING_FILTER_MAINTENANCE"));
                // Ticking the box re-runs the row filter first, then stores the new state in the
                // document options.
                OPanelEditPlanningMaintenance.this._filterRowOnlyWithPM.addActionListener(e -> {
                    ((CvtPlanningModel)table.getModel()).fireTableDataChanged();
                    final OptionsToolsInterface opts = OPanelEditPlanningMaintenance.this._doc.getDocOptions();
                    final String propKey = this.getTable().getKeyPropertyString();
                    opts.defineProperty(propKey, "FilterMaintenance", OPanelEditPlanningMaintenance.this._filterRowOnlyWithPM.isSelected());
                });
                // `x++` puts each filter control in the next column of row 0.
                filterPanel.add(OPanelEditPlanningMaintenance.this._filterRowOnlyWithPM, new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100.0, 0.0));
                final OPeriodMaintenance.MaintenanceType[] types = OPeriodMaintenance.MaintenanceType.values();
                OPanelEditPlanningMaintenance.this._filterRowOnPMType = new JCheckBox[types.length];
                OPanelEditPlanningMaintenance.this._filterRowOnPMTypeLbl = new JLabel[types.length];
                for (int i = 0; i < types.length; ++i) {
                    final OPeriodMaintenance.MaintenanceType t = types[i];
                    // Each type box starts ticked; `copyToCtrl` may overwrite this from saved
                    // options.
                    OPanelEditPlanningMaintenance.this._filterRowOnPMType[i] = new JCheckBox(t.getDesc(), true);
                    // The lambda captures `t`, so it reads its own box by ordinal. It re-applies
                    // the period filter to the planning panel before saving the state.
                    OPanelEditPlanningMaintenance.this._filterRowOnPMType[i].addActionListener(e -> {
                        OPanelEditPlanningMaintenance.this._planningCtrl.getPlanningPanel().applyFilter(OPanelEditPlanningMaintenance.this._pmTypesFilter);
                        final OptionsToolsInterface opts = OPanelEditPlanningMaintenance.this._doc.getDocOptions();
                        final String propKey = this.getTable().getKeyPropertyString();
                        opts.defineProperty(propKey, "FilterTypes." + t.name(), OPanelEditPlanningMaintenance.this._filterRowOnPMType[t.ordinal()].isSelected());
                    });
                    OPanelEditPlanningMaintenance.this._filterRowOnPMTypeLbl[i] = new JLabel();
                    // The label is stored before this call because `refreshPMTypeLbl` looks it up
                    // in the array by ordinal.
                    OPanelEditPlanningMaintenance.this.refreshPMTypeLbl(t);
                    final CvtJPanel mPanel = new CvtJPanel();
                    mPanel.add(OPanelEditPlanningMaintenance.this._filterRowOnPMType[i], new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(0.0, 0.0));
                    mPanel.add(OPanelEditPlanningMaintenance.this._filterRowOnPMTypeLbl[i], new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(100.0, 0.0));
                    // Each checkbox and label pair sits in its own sub-panel; the checkbox has no
                    // weight, so the label takes the extra width.
                    filterPanel.add(mPanel, new GBC(x++, 0).setAnchor(GBC.EAST).setFill(GBC.HORIZONTAL).setWeight(100.0, 0.0));
                }
                return filterPanel;
            }
        };
        return filterUtils.createFilterAction();
    }

    private final CvtPlanningFilter _pmTypesFilter = new CvtPlanningFilter() {
        // Returns true when the checkbox at the period's type ordinal is cleared. Every period
        // passed in is cast to `OPeriodMaintenance`.
        public boolean isFiltered(CvtPeriod period) {
            final OPeriodMaintenance p = (OPeriodMaintenance) period;
            return !(OPanelEditPlanningMaintenance.this._filterRowOnPMType[p.getType().ordinal()].isSelected());
        }
    };

}
