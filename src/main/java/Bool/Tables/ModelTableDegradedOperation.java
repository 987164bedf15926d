/*
 * Table model listing degraded operations in five fixed columns: id, name, description, type and
 * compute behavior. Cells are read from the logical's "ID", "Name", "Desc" and "Behavior"
 * properties, while the type comes from the data manager's name for the data type. Edits become
 * property-change commands, with name changes built by ModelTableLogUtils. Cells can only be
 * edited in create mode, and the type column never. The description uses a text dialog editor and
 * the behavior an enum combo.
 */
package Bool.Tables;

import Bool.Doc.ComputeBehavior;
import Bool.Res.ResAralia;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierName;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogMulti;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.Util.Swing.DialogLogTxtTableCellEditor;

import Petro.Res.ResPetro;

import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;

public class ModelTableDegradedOperation extends ModelTableLogMulti {

    /**
     * These column indices are used by every switch below and must stay between 0 and
     * getColumnCount() - 1.
     */
    public static final int IDX_ID = 0;
    public static final int IDX_NAME = 1;
    public static final int IDX_DESC = 2;
    public static final int IDX_TYPE = 3;
    protected static final int BEHAVIOR_IDX = 4;

    /**
     * Constructor
     *
     * @param appl      application
     * @param dataTypes data type managed
     */
    public ModelTableDegradedOperation(Appl appl, int... dataTypes) {
        super(appl, dataTypes);
    }

    @Override
    public void changeDoc(Document doc) {
        super.changeDoc(doc);
    }

    @Override
    public int getColumnCount() {
        // The count is fixed, so the default branches are only reached with an out-of-range index.
        return 5;
    }

    @Override
    public Class getColumnClass(int column) {
        switch (column) {
            case IDX_ID:
            case IDX_NAME:
            case IDX_DESC:
            case IDX_TYPE:
                return String.class;
            case BEHAVIOR_IDX:
                return ComputeBehavior.class;
            default:
                return super.getColumnClass(column);
        }
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case IDX_ID:
                return ResCvt.getString("GLOBAL_ID");
            case IDX_NAME:
                return ResCvt.getString("GLOBAL_NAME");
            case IDX_DESC:
                return ResCvt.getString("GLOBAL_DESCRIPTION");
            case IDX_TYPE:
                return ResPetro.getString("GLOBAL_TYPE");
            case BEHAVIOR_IDX:
                return ResAralia.getString("DLG_BEHAVIOR");
        }
        return super.getColumnName(column);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // editing only available in create mode
        if(!_appl.getCurrentMode().isCreateMode()) return false;
        // Outside create mode nothing can be edited; in create mode every column except the type
        // can be.
        return columnIndex != IDX_TYPE;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Logical log = getLogical(rowIndex);
        // A row with no logical shows null in every column.
        if (log == null)
            return null;

        switch (columnIndex) {
            case IDX_ID:
                return log.getProperty("ID");
            case IDX_NAME:
                return log.getProperty("Name");
            case IDX_DESC:
                return log.getProperty("Desc");
            case IDX_TYPE:
                // The type is derived from the logical's data type, not stored as a property,
                // which is why it has no edit command.
                return _dataManager.getTypeName(log.getDataType());
            case BEHAVIOR_IDX:
                return log.getProperty("Behavior");
        }

        return null;
    }

    @Override
    public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex) throws GrifException {
        // Only the behavior command uses this application document; the id and description
        // commands use getDoc().
        Document doc = _appl.getDocument();
        switch (columnIndex) {
            case IDX_ID:
                // String.valueOf turns a null value into the text "null" instead of throwing.
                return new CmdLogChgDataProperty(getDoc(), log, "ID", String.valueOf(value));
            case IDX_NAME:
                return ModelTableLogUtils.getNodeNameModificationCommand(value, log);
            case IDX_DESC:
                return new CmdLogChgDataProperty(getDoc(), log, "Desc", String.valueOf(value));
            case BEHAVIOR_IDX:
                // The behavior text is converted back with ComputeBehavior.fromString; a null
                // value throws NullPointerException at toString.
                return new CmdLogChgDataProperty(doc, log, "Behavior", ComputeBehavior.fromString(value.toString()));
        }
        // The type column and unknown columns give no command.
        return null;
    }


    /**
     * Checks the new name against the logical's data type with the data manager; a rejected name
     * throws GrifException with the VERIFY_GLOBAL_NAME_ERROR message, otherwise a renaming command
     * is returned.
     */
    protected final CmdLogModifier getNodeNameModificationCommand(Object item, Logical log) throws GrifException {
        assert (item instanceof String);
        String newName = item.toString();

        // verify on the name
        int type = log.getDataType();

        if (!getDataManager().verifyName(type, newName)) {
            throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
        }

        return new CmdLogModifierName(getDoc(), newName, log);
    }


    @Override
    public TableCellEditor getColumnCellEditor(int i) {
        if (i == IDX_DESC)
            return new DialogLogTxtTableCellEditor(this, ResCvt.getString("GLOBAL_DESCRIPTION"));
        // Behavior is picked from a combo listing every ComputeBehavior value.
        if (i == BEHAVIOR_IDX)
            return ModelTableLogUtils.createEnumCombo(ComputeBehavior.values());
        return super.getColumnCellEditor(i);
    }

    @Override
    public String getFullSavingProperty() {
        return "DegradedOperations";
    }
}
