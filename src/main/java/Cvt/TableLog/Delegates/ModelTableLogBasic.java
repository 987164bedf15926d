/*
 * Delegate table model that exposes a Logical's identity columns (number, name, auto-name flag,
 * description and, optionally, page) to the owning table model. Each column index stands for one
 * property key: ID, Name, AutoName, Desc or @Localisation. getValueAt reads that property,
 * getModificationCommand turns an edited value into a command through ModelTableLogUtils, and
 * getProperty and getColumnIdxForProp translate between index and key. The PageColCfg given at
 * construction decides whether the page column exists, which changes the column count, the default
 * columns and find/replace eligibility.
 */
package Cvt.TableLog.Delegates;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.util.List;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * modele de base pour les tableau de Logical
 * donne les colonnes numero, nom, nom automatique, description et page
 */
public class ModelTableLogBasic extends ModelTableLogDelegate {


	public static final String TABLE_KEY = "BasicTableModel";
	
	public static final int IDX_ID = 0;	// TODO refacto les index de table ensemble ????? 
	public static final int IDX_NAME = IDX_ID + 1;
	public static final int IDX_AUTONAME = IDX_ID + 2;
	public static final int IDX_DESC = IDX_ID + 3;
	public static final int IDX_PAGE = IDX_ID + 4;
	
	/**
	 * Tells whether a page column is appended after the four fixed columns; _nbAddCol is the
	 * number of extra columns added in getColumnCount.
	 */
	public static enum PageColCfg{
		NO_PAGE(0),
		PAGE_ONLY(1)
		;
		private int _nbAddCol;
		private PageColCfg(int nbCol){
			_nbAddCol = nbCol;
		}
	}
	
	/**
	 * Set once by the constructor; stays NO_PAGE unless the two-argument constructor receives
	 * another value.
	 */
	private ModelTableLogBasic.PageColCfg _pageColCfg = ModelTableLogBasic.PageColCfg.NO_PAGE;
		

	/**
	 * Builds the four-column layout, with no page column.
	 */
	public ModelTableLogBasic(ModelTableLogAbstract baseTableModel) {
		 this(baseTableModel, ModelTableLogBasic.PageColCfg.NO_PAGE );
	}

	public ModelTableLogBasic(ModelTableLogAbstract baseTableModel, ModelTableLogBasic.PageColCfg pageCfg) {
		super(baseTableModel);
		_pageColCfg = pageCfg;
	}

	// ----------------- TABLE MODEL CONTENT
	
	@Override
	public TableCellEditor getColumnCellEditor(int column) { return (column == 3) ? ModelTableLogUtils.getDescCellEditor(this, column) : super.getColumnCellEditor(column); }
	
	/**
	 * The description column (3) gets a CvtTableCellRenderer, in line with the description editor;
	 * other columns use the parent's renderer.
	 */
	@Override
	public TableCellRenderer getColumnCellRenderer(int column) { return (column == 3) ? new CvtTableCellRenderer() : super.getColumnCellRenderer(column); }

	/**
	 * Four fixed columns plus the configured extra: NO_PAGE gives 4 (indexes 0 to 3) and PAGE_ONLY
	 * gives 5, which makes IDX_PAGE (4) reachable.
	 */
	@Override
	public int getColumnCount() { return 4+_pageColCfg._nbAddCol;}

	/**
	 * The auto-name column (2) is never a default; the page column is added only when it exists.
	 */
	@Override
	public int[] getDefaultCols() {
		if(_pageColCfg == ModelTableLogBasic.PageColCfg.NO_PAGE) {
			return new int[]{IDX_ID, IDX_NAME, IDX_DESC};
		}
		return new int[]{IDX_ID, IDX_NAME, IDX_DESC, IDX_PAGE};
	}
	
	/**
	 * Titles come from resource keys; an unknown index gets an empty title.
	 */
	@Override
	public String getColumnName(int column) {
		switch(column){
		case 0 : return ResCvt.getString("GLOBAL_NUMBER");
		case 1 : return ResCvt.getString("GLOBAL_NAME");
		case 2 : return ResCvt.getString("GLOBAL_AUTOMATIC");
		case 3 : return ResCvt.getString("GLOBAL_DESCRIPTION");
		case 4 : return ResCvt.getString("GLOBAL_PAGE");
		default : 
			return ""; 
		}
	}

	
	/**
	 * CvtLong for the number and Boolean for the auto-name flag let the table choose matching
	 * renderers and editors; the other columns are text.
	 */
	@Override public Class getColumnClass(int column) {
		switch(column){
		case 0 : return CvtLong.class;
		case 1 : return String.class;
		case 2 : return Boolean.class;
		case 3 : return String.class;
		case 4 : return String.class;			
		default : 
			return Object.class; 
		}
	}

	

	/**
	 * Preferred widths per column, with -1 for an unknown index.
	 */
	@Override
	public int getColPreferedSize(int col) {
		switch(col){
		case 0 : return 25;
		case 1 : return 40;
		case 2 : return 20;
		case 3 : return 80;
		case 4 : return 35;
		default : 
			return -1; 
		}
	}

	/**
	 * Each index reads one property of the row's Logical, and the auto-name flag goes through
	 * getBoolProperty to match the Boolean column class. Keep this order aligned with getProperty
	 * and getColumnIdxForProp.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		switch(columnIndex){
		case 0 : return log.getProperty("ID");		
		case 1 : return log.getProperty("Name");		
		case 2 : return log.getBoolProperty("AutoName");
		case 3 : return log.getProperty("Desc");
		case 4 : return log.getProperty("@Localisation");
		default : 
			return ""; 
		}
	}
	/**
	 * The page column stays visible even when its row is disabled; other columns follow the
	 * parent's rule.
	 */
	@Override public boolean hideIfDisable(int row, int column) {
		return column == IDX_PAGE ? false : super.hideIfDisable(row, column);
	}
	
	/**
	 * Only the page column (4) is read-only, which is why getModificationCommand has no case for
	 * it.
	 */
	@Override public boolean isCellEditable(int r, int c) { return c != 4; }
	// ----------------- BATCH TABLE MODEL ----
	
	@Override public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
		// Number and name cannot be set on several selected rows at once; other columns defer to
		// the parent.
		if(col == 0 || col == 1) {
			return false;
		}
		return super.isMultipleEditAllowed(col, selectedRows);
	}
	
	// ----------------- LOGICALS UPDATE / MODIFICATION COMMANDE ----
	
	/** l'objet item sera utilise dans le constructeur de la commande*/
	@Override public CmdLogModifier getModificationCommand(Object item, Logical log, @SuppressWarnings("hiding") int c) throws GrifException {
		// A null Logical is rejected before any command helper sees it. Column 4 and any unknown
		// index fall to default and return null, which means no command.
		if(log == null) throw new IllegalArgumentException("Can't create modification commande for a null Logical");
		switch(c){	// TODO : utilisation des fonction ascseept pour la creation des command ??? 
		case 0 : return ModelTableLogUtils.getNodeIDModificationCommand(item, log);
		case 1 : return ModelTableLogUtils.getNodeNameModificationCommand(item, log);
		case 2 : return ModelTableLogUtils.getNodeAutoNameModificationCommand(item, log);
		case 3 : return ModelTableLogUtils.getDescModificationCommand(item, log);		
		default : 
			return null; 
		}
	}

	// ----------------- SRS

	@Override
	public int getColumnIdxForProp(String prop) {
		// Inverse of getProperty: for example "Desc" maps to 3, and getProperty(3) gives back
		// "Desc". Keys not handled here go to the parent.
		if("ID".equals(prop)){
			return 0;
		}else if("Name".equals(prop)){
			return 1;		// TODO Sybc avec dessous
		}else if("Desc".equals(prop)){
			return 3;
		}else if("AutoName".equals(prop)){
			return 2;
		}else if("@Localisation".equals(prop)){
			return 4;
		}
		return super.getColumnIdxForProp(prop);
	}

	/**
	 * Maps each column to the Logical property key read in getValueAt; both switches must change
	 * together.
	 */
	@Override public String getProperty(int columnIndex) {
		switch(columnIndex){		// TODO merge ca avec switch getColumnIdxForProp
		case 0 : return "ID";
		case 1 : return "Name";
		case 2 : return "AutoName";
		case 3 : return "Desc";
		case 4 : return "@Localisation";
		default :
			return super.getProperty(columnIndex);
		}
	}

	/**
	 * With PAGE_ONLY, column 4 is excluded from find/replace whatever the parent says; with
	 * NO_PAGE the parent's answer stands unchanged.
	 */
	@Override
	public boolean isFindReplaceColumn(int colIdx) {
		return super.isFindReplaceColumn(colIdx) && !(_pageColCfg != ModelTableLogBasic.PageColCfg.NO_PAGE && colIdx == ModelTableLogBasic.IDX_PAGE);
	}



}
