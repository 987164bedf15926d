/*
 * Tabulates law logicals for a Swing table: three fixed columns for name, description and type,
 * followed by the columns of a law delegate and then those of a behavior delegate. Each table call
 * (class, name, value, editability, editor, renderer, visibility, modification command) tests the
 * behavior range first, then the law range, and forwards the column shifted to the delegate's own
 * zero-based index. The constructor picks the law delegate from its flag and derives where the
 * behavior range starts from that delegate's column count. changeDoc must hand both delegates the
 * current data manager.
 */
package Bool.Tables;

import Bool.Doc.ComputeBehavior;
import Bool.Law.ParameterMathTypeArl;
import Bool.Tables.Delegates.ModelTableBoolLawParamDelegate;
import Bool.Tables.Delegates.ModelTableLogLawDelegate;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierName;
import Cvt.Document;
import Cvt.Law.ParameterMathType;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.ModelTableLogMulti;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.Util.Swing.DialogLogTxtTableCellEditor;

import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ModelTableLaw extends ModelTableLogMulti {

	/**
	 * The law delegate must exist before BEHAVIOR_FIRST_IDX is computed, because the boundary is 3
	 * plus its column count; with a 4-column delegate, behavior columns start at 7.
	 */
	public ModelTableLaw(Appl appl, boolean withParamsDetails, int... dataTypes) {
		super(appl, dataTypes);

		if (withParamsDetails) {
			_lawModel = new ModelTableBoolLawParamDelegate(this, "Law",
					LAW_PARAMS);
		} else {
			_lawModel = new ModelTableLogLawDelegate(this, true);
		}
		BEHAVIOR_FIRST_IDX = LAW_FIRST_IDX + _lawModel.getColumnCount();
		// The behavior delegate's visibility follows withBehavior(), so a subclass returning false
		// hides these columns while getColumnCount still counts them.
		_behavior = new ModelTableLogPropEnum(this, "DLG_BEHAVIOR",
				"Behavior", ComputeBehavior.class) {
			@Override
			public boolean isVisible(int column) {
				return withBehavior();
			}
		};
	}

    protected boolean withBehavior() {
        return true;
    }

	@Override
	public int getColumnCount() {
		return LAW_FIRST_IDX+_lawModel.getColumnCount()+_behavior.getColumnCount();
	}

	public int[] getDefaultCols() {
		// These are column indices, not values: the default layout shows type first, then name and
		// description.
		return new int[] {2, 0, 1}; // type, name, desc
	}

	@Override
	public void changeDoc(Document doc) {
		// The base class handles the new document first, so the manager read here is the one the
		// delegates then use for their own cells.
		super.changeDoc(doc);
		_lawModel.setDataManager(getDataManager());
		_behavior.setDataManager(getDataManager());
	}

	public static final int IDX_NAME = 0;
	public static final int IDX_DESC = 1;
	public static final int IDX_TYPE = 2;
	private static final int LAW_FIRST_IDX = 3;

	@Override
	public Class getColumnClass(int column) {
		switch (column) {
		case IDX_NAME:
			return String.class;
		case IDX_DESC:
			return String.class;
		case IDX_TYPE:
			return String.class;
		default:
		    // The higher range is tested first, because testing LAW_FIRST_IDX first would also
		    // capture every behavior column. With law columns 3 to 6, column 8 goes to behavior
		    // column 1.
		    if (column >= BEHAVIOR_FIRST_IDX) {
                return _behavior.getColumnClass(column-BEHAVIOR_FIRST_IDX);
		    } else if (column >= LAW_FIRST_IDX) {
				return _lawModel.getColumnClass(column-LAW_FIRST_IDX);
			}
			return super.getColumnClass(column);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case IDX_NAME:
			return ResCvt.getString("GLOBAL_NAME");
		case IDX_DESC:
			return ResCvt.getString("GLOBAL_DESCRIPTION");
		case IDX_TYPE:
			return ResCvt.getString("GLOBAL_TYPE");
		default:
            if (column >= BEHAVIOR_FIRST_IDX) {
                return _behavior.getColumnName(column-BEHAVIOR_FIRST_IDX);
            } else if (column >= LAW_FIRST_IDX) {
				return _lawModel.getColumnName(column-LAW_FIRST_IDX);
			}
			return super.getColumnName(column);
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Nothing is editable outside create mode. In create mode the three fixed columns are
		// always editable, and the delegate columns decide row by row.
		if (!_appl.getCurrentMode().isCreateMode()) {
			return false;
		}
        if (column >= BEHAVIOR_FIRST_IDX) {
            return _behavior.isCellEditable(row,column-BEHAVIOR_FIRST_IDX);
        } else if (column >= LAW_FIRST_IDX) {
            return _lawModel.isCellEditable(row, column-LAW_FIRST_IDX);
        }
		return true;
	}

	@Override
	public boolean hideIfDisable(int row, int column) {
		switch (column) {
		case IDX_NAME:
			return false;
		case IDX_DESC:
			return false;
		case IDX_TYPE:
			return false;
		default:
            if (column >= BEHAVIOR_FIRST_IDX) {
                return _behavior.hideIfDisable(row,column-BEHAVIOR_FIRST_IDX);
            } else if (column >= LAW_FIRST_IDX) {
    			return _lawModel.hideIfDisable(row, column-LAW_FIRST_IDX);
    		}
			return super.hideIfDisable(row, column);
		}
	}

	@Override
	public Object getValueAt(int row, int column) {
		// A row without a logical yields null for every column.
		Logical log = getLogical(row);
		if (log == null) {
			return null;
		}
        switch (column) {
		case IDX_NAME:
			return log.getProperty("Name");
		case IDX_DESC:
			return log.getProperty("Desc");
		case IDX_TYPE:
			// The type column shows the data manager's name for the logical's data type rather
			// than a stored property.
			return _dataManager.getTypeName(log.getDataType());
		default:
	        if (column >= BEHAVIOR_FIRST_IDX) {
	            return _behavior.getValueAt(row,column-BEHAVIOR_FIRST_IDX);
	        } else if (column >= LAW_FIRST_IDX) {
	            return _lawModel.getValueAt(row, column-LAW_FIRST_IDX);
	        }
			return null;
        }
	}

	@Override
	public CmdLogModifier getModificationCommand(Object item, Logical log,
			int column) throws GrifException {
		// The type column is not matched here and lies below LAW_FIRST_IDX, so it yields null, as
		// does any unmapped column.
		switch (column) {
		case IDX_NAME:
			return ModelTableLogUtils.getNodeNameModificationCommand(item, log);
		case IDX_DESC:
			return new CmdLogChgDataProperty(getDoc(), log, "Desc", String
					.valueOf(item));
		default:
		    if (column >= BEHAVIOR_FIRST_IDX) {
                return _behavior.getModificationCommand(item,log,column-BEHAVIOR_FIRST_IDX);
		    } else if (column >= LAW_FIRST_IDX) {
                return _lawModel.getModificationCommand(item,log,column-LAW_FIRST_IDX);
            }
			return null;
		}
	}


	protected final CmdLogModifier getNodeNameModificationCommand(
			Object item, Logical log) throws GrifException {
		// A name the data manager refuses for this data type is rejected with a GrifException
		// carrying a localized message; otherwise a rename command for the logical is returned.
		assert (item instanceof String);
		String newName = item.toString();
		int type = log.getDataType();
		if (!getDataManager().verifyName(type, newName)) {
			throw new GrifException(ResCvt
					.getString("VERIFY_GLOBAL_NAME_ERROR"));
		}
		return new CmdLogModifierName(getDoc(), newName, log);
	}

	@Override
	public TableCellEditor getColumnCellEditor(int column) {
		// Descriptions are edited through a dialog text editor; the name and type columns fall
		// through to the base class editor.
		if (column == IDX_DESC) {
			return new DialogLogTxtTableCellEditor(this, ResCvt
					.getString("GLOBAL_DESCRIPTION"));
		}
		if (column >= BEHAVIOR_FIRST_IDX) {
		    return _behavior.getColumnCellEditor(column-BEHAVIOR_FIRST_IDX);
        }
		if (column >= LAW_FIRST_IDX) {
			return _lawModel.getColumnCellEditor(column-LAW_FIRST_IDX);
		}
		return super.getColumnCellEditor(column);
	}

	public TableCellRenderer getColumnCellRenderer(int column) {
        if (column >= BEHAVIOR_FIRST_IDX) {
            return _behavior.getColumnCellRenderer(column-BEHAVIOR_FIRST_IDX);
        } 
        if (column >= LAW_FIRST_IDX) {
			return _lawModel.getColumnCellRenderer(column - LAW_FIRST_IDX);
		}
		return super.getColumnCellRenderer(column);
	}
	@Override
	public boolean isVisible(int column) {
	    if (column >= BEHAVIOR_FIRST_IDX) {
            return _behavior.isVisible(column-BEHAVIOR_FIRST_IDX);
        } else if (column >= LAW_FIRST_IDX) {
            return _lawModel.isVisible(column-LAW_FIRST_IDX);
        }
	    return super.isVisible(column);
	}

	/**
	 * Every ARL math parameter type; it is only used when the detailed law delegate is requested.
	 */
	private static final ParameterMathType[] LAW_PARAMS = 
		ParameterMathTypeArl.values();

	private ModelTableLogDelegate _lawModel;
	/**
	 * First table column owned by the behavior delegate; it is fixed once in the constructor from
	 * the law delegate's column count.
	 */
	private final int BEHAVIOR_FIRST_IDX;
    private ModelTableLogDelegate _behavior;

    @Override
    public String getFullSavingProperty() {
        return "Laws";
    }

}
