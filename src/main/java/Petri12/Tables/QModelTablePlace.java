/*
 * Table model for places that extends the base place table with a boolean "SpecifResult" column at
 * index 8 and, from index 9 on, a variable number of attribute-value columns handled by a
 * ModelTableAttValuesDelegate. Most column methods first check the delegate's range and shift the
 * index down by 9, handle column 8 themselves, and pass anything else to the superclass. changeDoc
 * forwards the new document to the delegate so its columns follow the current document. Edits come
 * back as command objects rather than being written straight to the logical.
 */
package Petri12.Tables;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.Logical;

import Petri.Tables.PModelTablePlace;

import Petri12.Res.ResPetri12;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class QModelTablePlace extends PModelTablePlace  {

    /**
     * Columns 0 to 7 belong to the superclass, this is the first added column, and attribute
     * columns start just after it.
     */
    protected static final int IDX_SPECIF_RESULT = 8;
    private static final int ATT_VALUES_FIRST_IDX = IDX_SPECIF_RESULT + 1;
    /**
     * The delegate sees indexes relative to 9, so table column 11 is its column 2.
     */
    private ModelTableAttValuesDelegate _attValuesModel = new ModelTableAttValuesDelegate(this, ATT_VALUES_FIRST_IDX);

    public QModelTablePlace(Appl appl) {
        super(appl);
    }

    @Override
    public void changeDoc(Document doc) {
        super.changeDoc(doc);
        _attValuesModel.changeDoc(doc);
    }

    @Override
    public int[] getBatchMofiableColumns() {
        // Only the IDX_INIT column, published as property "Init", is offered for batch
        // modification.
        return new int[]{IDX_INIT};
    }

    @Override
    public String getProperty(final int columnIndex) {
        return switch (columnIndex) {
            case IDX_INIT -> "Init";
            default -> super.getProperty(columnIndex);
        };
    }

    @Override
    public int getColumnIdxForProp(String prop) {
        if ("Init".equals(prop)) {
            return IDX_INIT;
        } else {
            return super.getColumnIdxForProp(prop);
        }
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        if (column >= ATT_VALUES_FIRST_IDX) {
            return _attValuesModel.getColumnCellRenderer(column - ATT_VALUES_FIRST_IDX);
        } else {
            return super.getColumnCellRenderer(column);
        }
    }

    @Override
    public TableCellEditor getColumnCellEditor(int i) {
        if (i >= ATT_VALUES_FIRST_IDX) {
            return _attValuesModel.getColumnCellEditor(i - ATT_VALUES_FIRST_IDX);
        }   else {
            // Unlike the renderer method, columns below 9 get null here instead of the superclass
            // editor.
            return null;
        }
    }

    @Override
    public int getColumnCount() {
        // With 3 attribute columns the table has 9 + 3 = 12 columns.
        return ATT_VALUES_FIRST_IDX + _attValuesModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return switch (column) {
            case 0, 1, 2, 3, 4, 5, 6, 7 -> super.getColumnName(column);
            case IDX_SPECIF_RESULT -> ResPetri12.getString("DLG_PLACE_SPECIF_RESULT_SOJOURN");
            default -> {
                if (column >= ATT_VALUES_FIRST_IDX) {
                    yield _attValuesModel.getColumnName(column - ATT_VALUES_FIRST_IDX);
                } else {
                    yield super.getColumnName(column);
                }
            }
        };
    }

    @Override
    public Class getColumnClass(int column) {
        return switch (column) {
            case IDX_SPECIF_RESULT -> Boolean.class;
            default -> {
                if (column >= ATT_VALUES_FIRST_IDX) {
                    yield _attValuesModel.getColumnClass(column - ATT_VALUES_FIRST_IDX);
                } else {
                    yield super.getColumnClass(column);
                }
            }
        };
    }

    @Override
    public int[] getDefaultCols() {
        // The default visible set is the first four columns.
        return new int[]{0, 1, 2, 3};
    }

    @Override
    public int getColPreferedSize(int column) {
        return switch (column) {
            case 0, 1, 2, 3, 7, IDX_SPECIF_RESULT -> 40;
            default -> {
                if (column >= ATT_VALUES_FIRST_IDX) {
                    yield _attValuesModel.getColPreferedSize(column - ATT_VALUES_FIRST_IDX);
                } else {
                    yield super.getColPreferedSize(column);
                }
            }
        };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        assert(_dataManager != null);
        Logical log = _dataManager.get(3,rowIndex);
        assert(log != null);
        return switch (columnIndex) {
            case 0, 1, 2, 3, 4, 5, 6, 7 ->  super.getValueAt(rowIndex,columnIndex);
            case IDX_SPECIF_RESULT ->  log.getBoolProperty("SpecifResult");
            default -> {
                if (columnIndex >= ATT_VALUES_FIRST_IDX) {
                    yield _attValuesModel.getValueAt(rowIndex, columnIndex - ATT_VALUES_FIRST_IDX);
                } else {
                    // Columns 0 to 8 are matched above and 9 upward goes to the delegate, so only
                    // negative indexes reach this branch.
                    yield null;
                }
            }
        };
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        if (c >= ATT_VALUES_FIRST_IDX) {
            return _attValuesModel.isCellEditable(r, c - ATT_VALUES_FIRST_IDX);
        } else {
            // Below the attribute range, only columns up to IDX_INIT and the SpecifResult column
            // are editable.
            return (c <= IDX_INIT || c == IDX_SPECIF_RESULT);
        }
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
        assert(_dataManager != null);
        assert(_appl.getCurrentMode().isCreateMode());
        assert(log != null);
        return switch (c) {
            // Columns 4 to 7 fall through to the default branch and yield null, so no command is
            // built for them.
            case 0, 1, 2, 3 -> super.getModificationCommand(item, log, c);
            case IDX_SPECIF_RESULT -> {
                // The edited value is wrapped in a CvtBool and applied through a property-change
                // command on the document.
                final CvtBool newVal = new CvtBool(item);
                yield new CmdLogChgDataProperty(getDoc(), log, "SpecifResult", newVal);
            }
            default -> {
                if (c >= ATT_VALUES_FIRST_IDX) {
                    yield _attValuesModel.getModificationCommand(item, log, c - ATT_VALUES_FIRST_IDX);
                } else {
                    yield null;
                }
            }
        };
    }
}
