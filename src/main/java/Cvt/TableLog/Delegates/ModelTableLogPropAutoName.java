/*
 * Single-column delegate that shows and edits a Logical's AutoName flag as a Boolean check column.
 * Values come from getBoolProperty("AutoName"), and edits become commands through
 * ModelTableLogUtils.getNodeAutoNameModificationCommand. The cell is editable on every row, and
 * multi-row edits are always allowed.
 */
package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Exception.GrifException;

import java.util.List;

public class ModelTableLogPropAutoName extends ModelTableLogDelegate {

	/**
	 * The only column index; shared by getColumnIdxForProp and getColumnClass.
	 */
	public static final int IDX_AUTONAME = 0;
	
	public ModelTableLogPropAutoName(ModelTableLogAbstract baseTableModel) {
		super(baseTableModel);		
	}

	
	@Override
	public int getColumnCount() { return 1;}

	/**
	 * Only "AutoName" maps to a column; other keys give -1 without asking the parent.
	 */
	@Override
	public int getColumnIdxForProp(String prop) {
		if("AutoName".equals(prop)){
			return IDX_AUTONAME;		
		}
		return -1;
	}
	
	@Override
	public String getColumnName(int column) {
		switch(column){
		case 0 : return ResCvt.getString("GLOBAL_AUTOMATIC");
		default : 
			return ""; 
		}
	}
	
	@Override
	public Class getColumnClass(int column) {
		switch(column){
		case IDX_AUTONAME : return Boolean.class;
		default : 
			return Object.class; 
		}
	}
	
	@Override
	public int getColPreferedSize(int col) {
		switch(col){
		case 0 : return 20;
		default : 
			return -1; 
		}
	}

	/**
	 * An index other than 0 returns an empty string.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		switch(columnIndex){			
		case 0 : return log.getBoolProperty("AutoName");
		default : 
			return ""; 
		}
	}

	// ----------------- BATCH TABLE MODEL ----
	
	@Override public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
		return true;
	}
	
	// BATCH TABLE STUFF
	
	@Override public boolean isCellEditable(int r, int c) { return true; }
	
	// ----------------- LOGICALS UPDATE / MODIFICATION COMMANDE ----
	
	/** l'objet item sera utilise dans le constructeur de la commande*/
	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {		
		// The assert only runs when assertions are enabled; a column other than 0 returns null, so
		// no command is built.
		assert log != null;
		switch(c){		
		case 0 : return ModelTableLogUtils.getNodeAutoNameModificationCommand(item, log);
		default : 
			return null; 
		}
	}
}
