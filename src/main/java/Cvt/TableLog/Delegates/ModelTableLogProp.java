/*
 * Single-column delegate that shows one Logical property, named by _logPropKey, in the owning
 * table. Subclasses supply the column class, the cell editor and the command built from an edited
 * value. This class handles the header text, reading the value, lock checks and the flags set
 * through chainable setters. Since there is only one column, the column index arguments are
 * ignored, and the property key answers getProperty and getColumnIdxForProp.
 */
package Cvt.TableLog.Delegates;

import Bool.SRS.WithTrueProperty;

import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.WithPluginDefine;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.TableModelWithLogProp;

/**
 * @see TableModelWithLogProp
 */
public abstract class ModelTableLogProp extends ModelTableLogDelegate implements TableModelWithLogProp{

	/**
	 * Resource key for the header; it may be null, which gives an empty title.
	 */
	private String _columnKeyName;
	/**
	 * Optional tooltip key set by setToolTipKey; when null, the header falls back to the column
	 * key plus "_TOOLTIP".
	 */
	private String _columnKeyTip;
	
	/**
	 * Property of the Logical read and written by this column; subclasses use it directly.
	 */
	protected String _logPropKey;
	private boolean _isEditable = true;
	private boolean _isBatchable = true;
	
	/**
	 * Whether column 0 is returned by getDefaultCols.
	 */
	private boolean _isDefault = true;
	
	/**
	 * Returned as-is by hideIfDisable for every cell.
	 */
	private boolean _hideIfDesable = false;
	
	/**
	 * @param columnKeyName cle de ecriture de la colone
	 */
	public ModelTableLogProp(ModelTableLogAbstract baseTableModel, String columnKeyName, String logPropKey) {
		super(baseTableModel);
		_columnKeyName = columnKeyName;
		// The assert only runs when assertions are enabled, so callers must still pass a non-null
		// key.
		assert logPropKey != null;
		_logPropKey = logPropKey;
	}
	

	@Override public int getColumnCount() { return 1; }


	
	@Override
	public String getColumnName(int column) {
		return _columnKeyName != null ?  ResCvt.getString(_columnKeyName) : "";
	}


	/**
	 * Lookup order: the explicit tooltip key, then the "<name>_TOOLTIP" resource found with
	 * findString, then the parent's tooltip.
	 */
	@Override public String getHeaderToolTip(int col) {
		if(_columnKeyTip != null){
			return ResCvt.getString(_columnKeyTip);
		}else{
			String tip = ResCvt.findString(_columnKeyName+"_TOOLTIP");
			if(tip != null) return tip;
		}
		return super.getHeaderToolTip(col);
	}
	
	@Override
	public int getColPreferedSize(int col) {
		return 20;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Logicals implementing WithTrueProperty are read through getTrueProperty; other Logicals
		// use getProperty with the same key.
		Logical log = getLogical(rowIndex);
		return (log instanceof WithTrueProperty) ? ((WithTrueProperty)log).getTrueProperty(_logPropKey) : log.getProperty(_logPropKey);
	}


	/**
	 * A cell is editable only if the column is editable and the property is locked neither by a
	 * reference nor by a plugin; the checks are OR-ed, so either lock is enough.
	 */
	@Override public boolean isCellEditable(int r, int c) {
		if(!_isEditable) return false;
		
		Logical log = getLogical(r);
		boolean locked = false;
		if(log instanceof WithTrueProperty) locked |= ((WithTrueProperty)log).isLockedByRef(_logPropKey);
		if(log instanceof WithPluginDefine) locked |= ((WithPluginDefine)log).isLockedByPlugin(_logPropKey);
		return !locked;
	}
	
	// BATCH TABLE STUFF
	
	@Override public final int[] getBatchMofiableColumns() {
		// Offers column 0 for batch edit, or no column when batching is off.
		return _isBatchable ?  new int[]{0} : new int[]{};
	}
	
	// ACSCEPT
	

	@Override public final String getProperty(int columnIndex) {
		return _logPropKey;
	}
	
	/**
	 * Any key other than this column's property gives -1.
	 */
	@Override public final int getColumnIdxForProp(String prop) {
		if(_logPropKey.equals(prop)){
			return 0;
		}
		return -1;
	}
	
	@Override public final int[] getDefaultCols(){
		return _isDefault ? new int[]{0} : new int[]{};
	}
	
	@Override public final boolean hideIfDisable(int row, int column) {
		return _hideIfDesable;
	}
	
	// SETTER METHOD BUILDER
	
	/* vrai par defaut, si faux le champ ne sera pas editable */
	public ModelTableLogProp setEditable(boolean isEditable) { this._isEditable = isEditable; return this;}
	
	/** si vrai la colonne fait partie des colonnes par defaut */
	public ModelTableLogProp setDefault(boolean isDefault) { this._isDefault = isDefault; return this;}
	
	/**
	 * Returns this for chaining; the color column turns batching off in its constructor.
	 */
	public ModelTableLogProp setBatchable(boolean isBatchable) { this._isBatchable = isBatchable; return this;}

	public ModelTableLogProp setHideIfDesable(boolean hideIfDesable) { this._hideIfDesable = hideIfDesable;	return this; }
	

	/** cle de ressource du tooltip de l'entete, prioritaire sur la cle par defaut */
	public ModelTableLogProp setToolTipKey(String tipKey) {	_columnKeyTip = tipKey; return this;}
	// OVERIDE

	@Override public String toString() {		
		// Debug text showing only the key and the editable and default flags.
		StringBuilder b = new StringBuilder();
		b.append("ColumModel: ").append("key=").append(_logPropKey);
		b.append(" editable=").append(_isEditable);
		b.append(" default=").append(_isDefault);
		return b.toString();
	}
}
