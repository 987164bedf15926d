/*
 * Supplies six table columns for partial stroking: an on/off flag, an X flag, a Pi value with its
 * time unit, an efficiency and a test count, for a table model that consults this delegate per
 * column. Each row is an SLogComponent from getLogical, and every switch maps the IDX_ constants,
 * ordered like the CODE_ strings and CODE_ORDER, to a class, title, property name, editor, width
 * or edit command. Editability comes from isCellEditableExt, which ties the five dependent columns
 * to the flag column and the law type; isCellEditable adds the Lock check and hideIfDisable uses
 * the rule alone.
 */
package SIL.Tables.delegates;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLogAbstract;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Res.ResSIL;

import Util.Bean.CvtBool;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Math.Interval;
import Util.Math.TimeUnit;

import javax.swing.table.TableCellEditor;

/**
* Table delegate managing columns dealing with partial stroking parameters
*/

public class SModelTablePartialStrokeDelegate extends SModelTableAbsDelegate {

	// Columns index
	protected static final int IDX_PARTIALSTROKING_WITH        	= 0;
	protected static final int IDX_PARTIALSTROKING_X      		= 1;
	protected static final int IDX_PARTIALSTROKING_PI  			= 2;
	protected static final int IDX_PARTIALSTROKING_PI_U  		= 3;
	protected static final int IDX_PARTIALSTROKING_EFF    	    = 4;
	protected static final int IDX_PARTIALSTROKING_NBTESTS	    = 5;
	/**
	 * Must equal the number of IDX_ constants, 0 to 5, and the length of CODE_ORDER.
	 */
	private static final int COL_COUNT = 6;

	// Columns param code
	protected static final String CODE_PARTIALSTROKING_WITH  	= "WITH_PARTIALSTROKING";
	/**
	 * Codes identify columns for getColumnCode, getColumnIndex and getColumnSetOrder; they differ
	 * from the logical property names returned by getProperty.
	 */
	protected static final String CODE_PARTIALSTROKING_X  		= "PARTIALSTROKING_X";
	protected static final String CODE_PARTIALSTROKING_PI 	 	= "PARTIALSTROKING_PI";
	protected static final String CODE_PARTIALSTROKING_PI_U 	= "PARTIALSTROKING_PI_UNIT";
	protected static final String CODE_PARTIALSTROKING_EFF  	= "PARTIALSTROKING_EFFICACITY";
	protected static final String CODE_PARTIALSTROKING_NBTESTS  = "PARTIALSTROKING_NBTESTS";


	public SModelTablePartialStrokeDelegate(ModelTableLogAbstract baseTableModel) {
		super(baseTableModel);
	}

	// Columns Definition:
	@Override
	public int getColumnCount() {
		return COL_COUNT;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// The two flag columns are Boolean, the unit column TimeUnit to match its combo editor,
		// and the rest are strings edited as expressions.
		switch (columnIndex) {
		case IDX_PARTIALSTROKING_WITH:
			return Boolean.class;
		case IDX_PARTIALSTROKING_X:
			return Boolean.class;
		case IDX_PARTIALSTROKING_PI:
			return String.class;
		case IDX_PARTIALSTROKING_PI_U:
			return TimeUnit.class;
		case IDX_PARTIALSTROKING_EFF:
			return String.class;
		case IDX_PARTIALSTROKING_NBTESTS:
			return String.class;
		default:
			assert false;
			return super.getColumnClass(columnIndex);
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case IDX_PARTIALSTROKING_WITH:
			return ResSIL.getString("TABLEMODEL_PARTIALSTROKING_WITH");
		case IDX_PARTIALSTROKING_X:
			return ResSIL.getString("TABLEMODEL_PARTIALSTROKING_X");
		case IDX_PARTIALSTROKING_PI:
			return ResSIL.getString("TABLEMODEL_PARTIALSTROKING_PI");
		case IDX_PARTIALSTROKING_PI_U:
			// The unit column reuses the Pi label, passed through formatWithUnit.
			return formatWithUnit(ResSIL.getString("TABLEMODEL_PARTIALSTROKING_PI"));
		case IDX_PARTIALSTROKING_EFF:
			return ResSIL.getString("TABLEMODEL_PARTIALSTROKING_EFF");
		case IDX_PARTIALSTROKING_NBTESTS:
			return ResSIL.getString("TABLEMODEL_PARTIALSTROKING_NBTESTS");
		default:
			assert false;
			return super.getColumnName(column);
		}
	}

	// Editable Data Management:
	
	@Override
	public boolean hideIfDisable(int row, int column) {
		// Hiding ignores Lock: a locked row shows its enabled cells read-only, while cells
		// disabled by law type or the flag are hidden.
		return ! isCellEditableExt(row, column);
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Lock blocks every column of the row; otherwise the per-column rule applies.
		SLogComponent log = (SLogComponent) getLogical(rowIndex);
		boolean isLocked = log.getBoolProperty("Lock");
		if (isLocked)
			return false;
		return isCellEditableExt(rowIndex, columnIndex);
	}

	protected boolean isCellEditableExt(int rowIndex, int columnIndex) {
		SLogComponent comp = (SLogComponent) getLogical(rowIndex);
		// Rows that are not SLogComponentActuSensor are never editable in these columns.
		if (! (comp instanceof SLogComponentActuSensor))
			return false;
		SLogComponentActuSensor log = (SLogComponentActuSensor) comp;

		LawType lawType = (LawType) log.getProperty("LawType");
		// Law types EXP and CST disable all six columns; any other law enables the flag column,
		// and the rest also need PartialStroking set. Example: a TPC row with PartialStroking
		// false has only column 0 editable; setting it true opens columns 1 to 5, the unit column
		// only if isCellEditableFromUnit also accepts the Pi property.
		boolean lawWithAdvCfg =  (lawType != LawType.EXP && lawType != LawType.CST);
		boolean withPartialStroking = lawWithAdvCfg && log.getBoolProperty("PartialStroking");
		switch (columnIndex) {
		case IDX_PARTIALSTROKING_WITH:
			return lawWithAdvCfg;
		case IDX_PARTIALSTROKING_X:
			return withPartialStroking;
		case IDX_PARTIALSTROKING_PI:
			return withPartialStroking;
		case IDX_PARTIALSTROKING_PI_U:
			return withPartialStroking && isCellEditableFromUnit(comp,"PiPartialStroking");
		case IDX_PARTIALSTROKING_EFF:
			return withPartialStroking;
		case IDX_PARTIALSTROKING_NBTESTS:
			return withPartialStroking;
		default:
			assert false;
			return false;
		}
	}

	// Logicals BDD Management:

	
	@Override
	public String getProperty(int columnIndex) {
		// Logical property each column reads and writes; an unknown index gives null without
		// asserting.
		switch (columnIndex) {
		case IDX_PARTIALSTROKING_WITH:
			return "PartialStroking";
		case IDX_PARTIALSTROKING_X:
			return "KhiPartialStroking";
		case IDX_PARTIALSTROKING_PI:
			return "PiPartialStroking";
		case IDX_PARTIALSTROKING_PI_U:
			return "PiUnitPartialStroking";
		case IDX_PARTIALSTROKING_EFF:
			return "EffPartialStroking";
		case IDX_PARTIALSTROKING_NBTESTS:
			return "nbTestsPartialStroking";
		default:
			return null;
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		SLogComponent log = (SLogComponent) getLogical(rowIndex);
		// The unit cell is computed from the Pi value together with its stored unit; other columns
		// come from the parent's generic read.
		if (columnIndex == IDX_PARTIALSTROKING_PI_U)
			return getValueFromUnit(log,"PiPartialStroking","PiUnitPartialStroking");
			else
				return super.getValueAt(rowIndex, columnIndex);
	}

	@Override
	public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex) throws GrifException, GrifRuntimeException {
		switch (columnIndex) {
		case IDX_PARTIALSTROKING_WITH:
			// Flag columns wrap the edited value in CvtBool before storing it.
			return new CmdLogChgDataProperty(getDoc(), log, "PartialStroking", new CvtBool(value));
		case IDX_PARTIALSTROKING_X:
			return new CmdLogChgDataProperty(getDoc(), log, "KhiPartialStroking", new CvtBool(value));
		case IDX_PARTIALSTROKING_PI:
			// Pi and the test count are bounded below by 0 with no finite upper limit, the
			// efficiency by 0 and 100; the unit is stored as given.
			return createExprModifier(getDoc(), log, value, "PiPartialStroking", new Interval(0.,Double.POSITIVE_INFINITY, true, true));
		case IDX_PARTIALSTROKING_PI_U:
			return new CmdLogChgDataProperty(getDoc(), log, "PiUnitPartialStroking", value);
		case IDX_PARTIALSTROKING_EFF:
			return createExprModifier(getDoc(), log, value, "EffPartialStroking", new Interval(0.,100.,true,true));
		case IDX_PARTIALSTROKING_NBTESTS:
			return createExprModifier(getDoc(), log, value, "nbTestsPartialStroking", new Interval(0.,Double.POSITIVE_INFINITY, true, true));
		default:
			assert false;
			return null;
		}
	}

	// custom tables editors
	
	@Override
	public TableCellEditor getColumnCellEditor(int column) {
		switch(column) {
		case IDX_PARTIALSTROKING_WITH:
			// Flag columns keep the parent's default editor; expression columns get an expression
			// editor over _dataManager and the unit column a unit combo.
			return super.getColumnCellEditor(column);
		case IDX_PARTIALSTROKING_X:
			return super.getColumnCellEditor(column);
		case IDX_PARTIALSTROKING_PI:
			return createExprEditor(_dataManager);
		case IDX_PARTIALSTROKING_PI_U:
			return createUnitCombo();
		case IDX_PARTIALSTROKING_EFF:
			return createExprEditor(_dataManager);
		case IDX_PARTIALSTROKING_NBTESTS:
			return createExprEditor(_dataManager);
		default:
			assert false;
			return null;
		}
	}

	// default size of some columns
	
	@Override
	public int getColPreferedSize(int col){
		// Width 10 for each column except the unit combo at 20; an unknown column gives 0.
		int baseSize = 10;
		
		switch (col) {
		case IDX_PARTIALSTROKING_WITH:
			return baseSize;
		case IDX_PARTIALSTROKING_X:
			return baseSize;
		case IDX_PARTIALSTROKING_PI: 
			return baseSize;
		case IDX_PARTIALSTROKING_PI_U:
			return baseSize*2;
		case IDX_PARTIALSTROKING_EFF:
			return baseSize;
		case IDX_PARTIALSTROKING_NBTESTS:
			return baseSize;
		default:
			assert false;
			return 0;
		}
	}

	/**
	 * Codes in column index order, returned as is by getColumnSetOrder.
	 */
	protected static final String[] CODE_ORDER = {
		CODE_PARTIALSTROKING_WITH,
		CODE_PARTIALSTROKING_X,
		CODE_PARTIALSTROKING_PI,
		CODE_PARTIALSTROKING_PI_U,
		CODE_PARTIALSTROKING_EFF,
		CODE_PARTIALSTROKING_NBTESTS};

	@Override
	public boolean isColumnBDD(int modelcol) {
		switch (modelcol) {
		case IDX_PARTIALSTROKING_WITH:
		case IDX_PARTIALSTROKING_X:
		case IDX_PARTIALSTROKING_PI:
		case IDX_PARTIALSTROKING_PI_U:
		case IDX_PARTIALSTROKING_EFF:
		case IDX_PARTIALSTROKING_NBTESTS:
			return true;
		default:
			assert false;
			return false;
		}
	}

	@Override
	public String getColumnCode(int modelcol) {
		// Index to code, the inverse of getColumnIndex; an unknown index gives null after the
		// assertion.
		switch (modelcol) {
		case IDX_PARTIALSTROKING_WITH  :
			return CODE_PARTIALSTROKING_WITH;
		case IDX_PARTIALSTROKING_X	   :
			return CODE_PARTIALSTROKING_X;
		case IDX_PARTIALSTROKING_PI    :
			return CODE_PARTIALSTROKING_PI;
		case IDX_PARTIALSTROKING_PI_U  :
			return CODE_PARTIALSTROKING_PI_U;
		case IDX_PARTIALSTROKING_EFF   :
			return CODE_PARTIALSTROKING_EFF;
		case IDX_PARTIALSTROKING_NBTESTS:
			return CODE_PARTIALSTROKING_NBTESTS;
		default:
			assert false;
			return null;
		}
	}

	@Override
	public int getColumnIndex(String code) {
		// An unknown code gives -1; a null code throws NullPointerException from the String
		// switch.
		switch (code) {
		case CODE_PARTIALSTROKING_WITH  :
			return IDX_PARTIALSTROKING_WITH;
		case CODE_PARTIALSTROKING_X	   :
			return IDX_PARTIALSTROKING_X;
		case CODE_PARTIALSTROKING_PI    :
			return IDX_PARTIALSTROKING_PI;
		case CODE_PARTIALSTROKING_PI_U  :
			return IDX_PARTIALSTROKING_PI_U;
		case CODE_PARTIALSTROKING_EFF   :
			return IDX_PARTIALSTROKING_EFF;
		case CODE_PARTIALSTROKING_NBTESTS:
			return IDX_PARTIALSTROKING_NBTESTS;
		default:
			return -1;
		}
	}

	@Override
	public String[] getColumnSetOrder() {
		return CODE_ORDER;
	}	
}
