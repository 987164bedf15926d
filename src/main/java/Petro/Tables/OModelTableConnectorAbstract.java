/*
 * Base table model for connector logicals, defining four columns at indices 0 to 3: ID, name,
 * automatic-name flag and description. Subclasses append columns after IDX_DESC and chain every
 * column method back to this class for the first four indices. Reading a cell pulls a property
 * from the row's logical. Writing one returns a command object built against the document instead
 * of changing the logical here. Rows are sorted by name by default.
 */
package Petro.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogUtils;

import Petro.Doc.OLogConnect;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;

import javax.swing.table.TableCellEditor;

public abstract class OModelTableConnectorAbstract extends ModelTableLog {

	/***********************************************************************************************
	 * CONSTANTS
	 **********************************************************************************************/
	
	protected static final int IDX_ID = 0; 
	/**
	 * Indices chain from IDX_ID, and subclasses continue the chain from IDX_DESC, so inserting a
	 * column here shifts every subclass index.
	 */
	protected static final int IDX_NAME = IDX_ID + 1 ; 
	protected static final int IDX_AUTONAME = IDX_NAME + 1 ; 
	protected static final int IDX_DESC = IDX_AUTONAME + 1; 
	
	
	/**********************************************************************************************
	 * CONSTRUCTORS
	 *********************************************************************************************/
	
	public OModelTableConnectorAbstract(Appl appl) {
		// Without an explicit type the model is created with type code 21; subclasses pass their
		// own code through the second constructor.
		super(appl, 21);
	}

	public OModelTableConnectorAbstract(Appl appl, int type) {
		super(appl, type);
	}

	
	/***********************************************************************************************
	 * ABSTRACTMODELTABLE IMPLEMENTATION
	 **********************************************************************************************/

	/** Pour vérifier que le logical est bien un OLogConnect. */
	@Override
	protected boolean isDataForMe(Logical log) {
		return (log instanceof OLogConnect);
	}
	
	@Override
	public int getDefaultColSorted() {
		return IDX_NAME;
	}
	
	@Override
	public int getColumnCount() {
		// Fixed at four; subclasses add their own counts to this value, for example 4 + 2 in
		// OModelTableConnectorConvDiv.
		return 4;
	}

	@Override
	public int[] getDefaultCols() {
		// The automatic-name column is not part of the default set.
		return new int[] { IDX_ID, IDX_NAME, IDX_DESC };
	}

	@Override
	public Class getColumnClass(int column) {
		switch (column) {
			case IDX_ID:
				return CvtLong.class;
			case IDX_NAME:
			case IDX_DESC:
				return String.class;
			case IDX_AUTONAME:
				return Boolean.class;
			default:
				return Object.class;
		}
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
			case IDX_ID:
				return ResCvt.getString("GLOBAL_ID");
			case IDX_NAME:
				return ResCvt.getString("GLOBAL_NAME");
			case IDX_AUTONAME:
				return ResCvt.getString("GLOBAL_AUTOMATIC");
			case IDX_DESC:
				return ResCvt.getString("GLOBAL_DESCRIPTION");
			// Indices outside 0 to 3 get the placeholder name "err"; getValueAt does the same,
			// getColumnClass gives Object and getModificationCommand returns null.
			default:
				return "err";
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Every base column, the ID included, is reported editable; subclasses decide editability
		// for the columns they add.
		return true;
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);

		switch (columnIndex) {
			case IDX_ID:
				return log.getProperty("ID");
			case IDX_NAME:
				// The name cell shows the logical's export name, not a "Name" property.
				return log.getExport();
			case IDX_AUTONAME:
				return log.getBoolProperty("AutoName");
			case IDX_DESC:
				return log.getProperty("Desc");
			default:
				return "err";
		}
	}

	@Override
	public CmdLogModifier getModificationCommand(Object value, Logical log, int columnIndex) throws GrifException {
		switch (columnIndex) {
			case IDX_ID:
				// ID, name and automatic-name edits are delegated to the shared helpers in
				// ModelTableLogUtils.
				return ModelTableLogUtils.getNodeIDModificationCommand(value, log);
			case IDX_NAME:
				return ModelTableLogUtils.getNodeNameModificationCommand(value, log);
			case IDX_AUTONAME:
				return ModelTableLogUtils.getNodeAutoNameModificationCommand(value, log);
			case IDX_DESC:
				// String.valueOf turns any value into text, null included, before the description
				// is stored.
				return new CmdLogChgDataProperty(getDoc(), log, "Desc", String.valueOf(value));
			default:
				return null;
		}
	}

	@Override
	public TableCellEditor getColumnCellEditor(int columnIndex) {
		// The description column is the only one here with a dedicated editor; the others use the
		// parent's default.
		if (columnIndex == IDX_DESC)
			return ModelTableLogUtils.getDescCellEditor(this, columnIndex);
		return super.getColumnCellEditor(columnIndex);
	}

		
}
