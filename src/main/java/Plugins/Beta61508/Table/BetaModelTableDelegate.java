package Plugins.Beta61508.Table;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Plugins.Beta61508.BetaLogProps;
import Plugins.Beta61508.BetaPlugin;
import Plugins.Beta61508.Enum.BetaFailureType;
import Plugins.Beta61508.Res.ResBetaPlugin;

/**
 * Columns of the beta-61508 plug-in in a table of logicals, for one group of properties: the
 * scores S and SD and the factors βint and βD,int (in percent) of the values of the plug-in. The
 * values are defined with the define action of the plug-in: the cells are read only.
 */
public class BetaModelTableDelegate extends ModelTableLogDelegate {

    private final String _propKeyPluginChoice;

    /**
     * @param baseTableModel the table
     * @param propKeyPluginChoice the property holding the choice of the plug-in of the group
     */
    public BetaModelTableDelegate(ModelTableLogWithDelegates baseTableModel, String propKeyPluginChoice) {
        super(baseTableModel);
        _propKeyPluginChoice = propKeyPluginChoice;
    }

    /**
     * Null unless the group has chosen this plug-in and stores BetaLogProps; such rows show empty
     * cells.
     */
    private BetaLogProps getProps(Logical log) {
        if (log == null || _propKeyPluginChoice == null) {
            return null;
        }
        if (!BetaPlugin.PLUGIN_ID.equals(log.getProperty(_propKeyPluginChoice))) {
            return null;
        }
        Object props = log.getProperty(LogicalDefinePlugin.getLogPropKeyPlugin(BetaPlugin.PLUGIN_ID, _propKeyPluginChoice));
        return props instanceof BetaLogProps ? (BetaLogProps) props : null;
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "S";
            case 1:
                return "SD";
            case 2:
                return ResBetaPlugin.getString(ResBetaPlugin.BETA_EXPORT_BETA_FAILURE_TYPE_DU);
            default:
                return ResBetaPlugin.getString(ResBetaPlugin.BETA_EXPORT_BETA_FAILURE_TYPE_DD);
        }
    }

    @Override
    public Class getColumnClass(int column) {
        // All four columns hold Double values, including the percentages.
        return Double.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        BetaLogProps props = getProps(getLogical(rowIndex));
        if (props == null) {
            return null;
        }
        switch (columnIndex) {
            case 0:
                // Scores are shown raw. The factor columns are always in percent, ignore
                // "betaPrct" and carry no MooN factor.
                return Double.valueOf(props.getScore(BetaFailureType.DU));
            case 1:
                return Double.valueOf(props.getScore(BetaFailureType.DD));
            case 2:
                return Double.valueOf(props.getBetaInt(BetaFailureType.DU) * 100.0);
            default:
                return Double.valueOf(props.getBetaInt(BetaFailureType.DD) * 100.0);
        }
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        // Cells are read-only because values are changed through the define action. No
        // modification command is given.
        return false;
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int col) {
        return null;
    }
}
