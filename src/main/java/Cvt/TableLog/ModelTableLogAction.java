/*
 * Builds the table model for logicals by adding column delegates in a fixed order. The columns
 * are: basic columns without a page column, text and date properties, three list columns edited
 * through selectors, and attribute values. The three list columns each use ModelTableLogicals with
 * a different editor. The files column also attaches to its modification command the commands that
 * TableCellEditorHelper holds for the edited value.
 */
package Cvt.TableLog;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogPropDate;
import Cvt.TableLog.Delegates.ModelTableLogPropString;

import Util.Exception.GrifException;
import Util.Filter;
import Util.Swing.Table.Editor.MultipleFilesTableCellEditor;

/**
 *
 * Table model for the action logicals
 */
@SuppressWarnings("serial")
public class ModelTableLogAction extends ModelTableLogWithDelegates {

    public ModelTableLogAction(Appl appl) {
        super(appl, 56);
    }

    @Override
    protected void addDelegates() {
        addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
        addDelegate(new ModelTableLogPropString(this, "DLG_LOGACTION_CATEGORY", "Category"));
        addDelegate(new ModelTableLogPropDate(this, "DLG_LOGACTION_STARTDATE", "Dateplanned"));
        addDelegate(new ModelTableLogPropDate(this, "DLG_LOGACTION_REALDATE", "Daterealised"));
        addDelegate(new ModelTableLogPropDate(this, "DLG_LOGACTION_VERIFDATE", "Dateverif"));
        addDelegate(new ModelTableLogPropString(this, "DLG_LOGACTION_CREATOR", "Creator"));
        addDelegate(new ModelTableLogPropString(this, "DLG_LOGACTION_VERIFIER", "Verificator"));
        addDelegate(createLogsImpactedTableModel());
        addDelegate(createAssumptionsTableModel());
        addDelegate(createFilesTableModel());

        addDelegate(new ModelTableAttValuesDelegate(this));
    }

    private ModelTableLogDelegateInterface createLogsImpactedTableModel() {
        // The impacted-logicals selector accepts any logical except those of data type 56, the
        // same number passed to the super constructor.
        LogicalSelectEditor logSelector = new LogicalSelectEditor(this, "LogsImpacted", new Filter() {
            @Override
            public boolean matchFilter(Object obj) {
                Logical log = (Logical) obj;
                return (log.getDataType() != 56);
            }

            @Override
            public boolean isUseFull() {
                return true;
            }
        });
        // Sets type 0 for both the table and the tree of this selector; the assumptions selector
        // below sets only its table types.
        logSelector.setTypesInTables(new int[]{0});
        logSelector.setTypesInTree(new int[]{0});

        ModelTableLogicals model = new ModelTableLogicals(this, "DLG_LOGACTION_LOGSIMPACTED", "LogsImpacted", logSelector);

        return model;
    }

    private ModelTableLogDelegateInterface createAssumptionsTableModel() {
        // Only logicals of data type 110 pass, matching the table types set for this selector.
        LogicalSelectEditor logSelector = new LogicalSelectEditor(this, "Assumptions", new Filter() {
            @Override
            public boolean matchFilter(Object obj) {
                Logical log = (Logical) obj;
                return (log.getDataType() == 110);
            }

            @Override
            public boolean isUseFull() {
                return true;
            }
        });
        logSelector.setTypesInTables(new int[]{110});

        ModelTableLogicals model = new ModelTableLogicals(this, "GLOBAL_ASSUMPTIONS", "Assumptions", logSelector);

        return model;
    }

    private ModelTableLogDelegateInterface createFilesTableModel() {
        MultipleFilesTableCellEditor logSelector = new MultipleFilesTableCellEditor(this, "Files");

        ModelTableLogicals model = new ModelTableLogicals(this, "GLOBAL_FILES", "Files", logSelector) {
            @Override
            public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
                // The cast requires the parent to return a CmdLogModifierFormatLogical. The
                // commands the editor helper holds for this item are attached to it as external
                // commands.
                CmdLogModifierFormatLogical cmd = (CmdLogModifierFormatLogical) super.getModificationCommand(item, log, c);
                CmdArray cmds = TableCellEditorHelper.getInstance().getCommand(item);
                cmd.setExternalCommands(cmds);
                return cmd;
            }

        };

        return model;
    }
}
