package Cvt.Att.Tables;

import Cvt.Appl;
import Cvt.Att.Attribut;
import Cvt.Att.CmdLogChgAttVal;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.TableModelWithLogical;
import Cvt.Util.Swing.table.ModelTableDelegateInterface;

import Util.Bean.CloneableLogProperty;
import Util.DigitsFormater;
import Util.Exception.GrifException;
import Util.Swing.Table.ModelTableWithDelegates;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/** Délégué de table qui affiche pour un ensemble de parent les valeurs des attributs.
 */
public class ModelTableAttValuesDelegate extends ModelTableLogDocListener implements ModelTableLogDelegateInterface {

	/** Table sur laquelle est branché cette table.*/
	private TableModelWithLogical _baseTableModel;
	/** indice à partir duquel on place les colonnes. */
	private int _delegateStartingIdx = -1;
	/** types qui ont des attributs. */
	private int[] _dataTypes = null;
	/** indices des attributs pour chaque colonne. */
	private int[] _attIndices = null;
	/** nom des colonnes. */
	private String[] _attColNames = null;
	
	/** Constructeur.
     * @param appl   		contexte applicatif.
	 * @param baseTableModel table sur laquelle est brancher le délégué.
	 * @param delegateStartingIdx	indice à partir duquel on ajoute les colonnes,	
	 * @param dataTypes			types qui ont des attributs.
	 */
	public ModelTableAttValuesDelegate(Appl appl,TableModelWithLogical baseTableModel, int delegateStartingIdx,int... dataTypes) {
		super(appl);
		_baseTableModel = baseTableModel;
		_delegateStartingIdx = delegateStartingIdx;
		
		_dataTypes = dataTypes;
		// At least one data type is needed, otherwise no attribute can be collected for the
		// columns.
		assert _dataTypes!=null && _dataTypes.length>0;
		
		init();
	}
	/** Constructeur.
	 * @param baseTableModel table sur laquelle est brancher le délégué.
	 * @param delegateStartingIdx	indice à partir duquel on ajoute les colonnes,
	 * @param dataTypes			types qui ont des attributs.
	 */
	public ModelTableAttValuesDelegate(ModelTableLogAbstract baseTableModel, int delegateStartingIdx,int... dataTypes) {
		this(baseTableModel.getAppl(),baseTableModel, delegateStartingIdx,dataTypes);
	}

	/** Constructeur.
	 * @param baseTableModel table sur laquelle est brancher le délégué.
	 * @param delegateStartingIdx	indice à partir duquel on ajoute les colonnes,
	 */
	public ModelTableAttValuesDelegate(ModelTableLog baseTableModel, int delegateStartingIdx) {
		this(baseTableModel,delegateStartingIdx,baseTableModel.getType());
	}
	/** Constructeur. S'il existe des colonnes pour la gestions des attributs alors elles commencent à cette indice.
	 * @param baseTableModel table sur laquelle est brancher le délégué.
	 */
	public ModelTableAttValuesDelegate(ModelTableLogWithDelegates baseTableModel) {
		// The int array is taken as the varargs data types, so this passes -1 and the base type as
		// types; the starting index is then recomputed in init.
		this(baseTableModel,new int[]{-1,baseTableModel.getType()});
	}
	/** Constructeur. S'il existe des colonnes pour la gestions des attributs alors elles commencent à cette indice,
	 * ou à la fin si elle n'existe pas.
	 * @param baseTableModel table sur laquelle est brancher le délégué.
	* @param dataTypes			types qui ont des attributs.
	*/
	public ModelTableAttValuesDelegate(ModelTableLogWithDelegates baseTableModel,int... dataTypes) {
		this(baseTableModel,-1,dataTypes);
	}
	
	@Override
	public Logical getLogical(int rawIdx) {
		return _baseTableModel.getLogical(rawIdx);
	}

	@Override
	public int indexOf(Logical log) {
		return _baseTableModel.indexOf(log);
	}
	
	@Override
	public int getRowCount() {
		return _baseTableModel.getRowCount();
	}

	/**
	 * The toString method is used to display the value.
	 */
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return String.class;
	}
	
	@Override
	public int getColPreferedSize(int col) {
		return 40;
	}
	
	/**
	 * @param columnIndex   colonne.
	 * @return retourne l'attribut associé à la colonne
	 */
	public Attribut getAttribut(int columnIndex) {
		DataManager mng = getDataManager();
		if (mng==null){
			return null;
		}
		// Columns store the attribute's index among type-108 logicals rather than the object, so
		// init must be rerun whenever attributes change.
		return (Attribut)mng.get(108,_attIndices[columnIndex]);
	}
	
	/**
	 * @return le nombre de colonnes de la table.
	 */
	@Override
	public int getColumnCount() {
		return _attIndices.length;
	}
	
	@Override
	public String getColumnName(int columnIndex) {
		return _attColNames[columnIndex];
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		if (log==null){
			return "";
		}
		Attribut attribut = getAttribut(columnIndex);
		// An attribute with no value on this row shows as an empty string, not "null".
		CloneableLogProperty value = log.getAttValue(attribut);
		
		return value ==null?"":value.toString();
	}
	
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		Logical log = getLogical(rowIndex);
		if (log==null){
			return false;
		}
		Attribut att = getAttribut(columnIndex);
		// Only rows whose data type is linked to the attribute can be edited; other cells are
		// hidden by the renderer.
		return att.isLinkedDataType(log.getDataType());
	}
	
	@Override
	public CmdLogModifier getModificationCommand(Object value, Logical log,int columnIndex) throws GrifException {
		Attribut att = getAttribut(columnIndex);
		// A null value clears the attribute value; anything else is passed on as its text form.
		return new CmdLogChgAttVal(getDoc(),log,att,value==null?null:new FormatLogicals(value.toString()));
	}
	
	@Override
	public TableCellEditor getColumnCellEditor(int columnIndex) {
		Attribut att = getAttribut(columnIndex);
		return AttValuesTableCellEditor.getDelegateEditor(this, att,columnIndex);
	}
	
	@Override
	public TableCellRenderer getColumnCellRenderer(int columnIndex) {
		return new CvtTableCellRendererDisableable(){
			@Override
			protected boolean hideValueIfDisable(JTable table, int row, int col) {
				return true;
			}
			
			@Override
			public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn) {
				DigitsFormater df =  ModelTableAttValuesDelegate.this.getDoc().getDocOptions().getFormater();
				if (value == null) return "";
				try {
					// Numeric text is exported with the document's digit format, e.g. "3.50" goes
					// through df.format(3.5); other text is kept as is.
					double d = Double.parseDouble((String) value);
					return df.format(d);
				} catch (java.lang.NumberFormatException err) {
					return value.toString();
				}
			}
		};
	}
	
	@Override
	public void fireTableStructureChanged() {
		// Columns are rebuilt before listeners are told, so they never read stale indices or
		// names; the base model is then told so its column count follows.
		init();
		super.fireTableStructureChanged();
		if (_baseTableModel instanceof AbstractTableModel){
			((AbstractTableModel)_baseTableModel).fireTableStructureChanged();
		}
	}
	
	@Override
	protected boolean isDataForMe(Logical log) {
		return log instanceof Attribut;
	}
	
	@Override
	public final void added(LogEvent... evts) {
		for (LogEvent evt:evts){
			Logical log = evt.getLogical();
			if (!isDataForMe(log)){
				continue;
			}
			int idx = evt.getIndex();
			if (idx == -1){
				continue;
			}
			// Each event on an attribute with a valid index rebuilds the whole column set; events
			// with index -1 are ignored.
			fireTableStructureChanged();
		}
	}
	
	@Override
	public final void removed(LogEvent... evts) {
		for (LogEvent evt:evts){
			Logical log = evt.getLogical();
			if (!isDataForMe(log)){
				continue;
			}
			int idx = evt.getIndex();
			if (idx == -1){
				continue;
			}
			fireTableStructureChanged();
		}
	}
	
	@Override
	public final void modified(LogEvent... evts) {
		for (LogEvent evt:evts){
			Logical log = evt.getLogical();
			if (!isDataForMe(log)){
				continue;
			}
			int idx = evt.getIndex();
			if (idx == -1){
				continue;
			}
			fireTableStructureChanged();
		}
	}

	@Override
	public final void modified(int type) {
		// Only changes to type 108, the attribute type, can alter the column set.
		if (type != 108){
			return;
		}
		fireTableStructureChanged();
	}
	
	@Override
	public final void structureChange(int type) {
		if (type != 108){
			return;
		}
		fireTableStructureChanged();
	}
	
	@Override
	public void changeDoc(Document doc) {
		super.changeDoc(doc);
		init();
	}
	
	@Override
	public void init() {
		// Reset first so that without a data manager the delegate shows zero columns instead of
		// keeping the old document's ones.
		_attIndices = new int[0];
		DataManager mng = getDataManager();
		if (mng ==null){
			return;
		}
		Collection<Attribut> atts = mng.collectAttributs(_dataTypes);
        Iterator<Attribut> it = atts.iterator();
        _attIndices = new int[atts.size()];
        for (int i=0;i<_attIndices.length;i++){
            _attIndices[i] = mng.indice(108,it.next());
        }
        
        assert _delegateStartingIdx>=0 || _baseTableModel instanceof ModelTableLogWithDelegates
		|| _baseTableModel instanceof ModelTableWithDelegates;
        
        //-- Ajuste l'indice de délégué s'il est négatif
        if (_baseTableModel instanceof ModelTableLogWithDelegates){
        	ModelTableLogWithDelegates baseModel = (ModelTableLogWithDelegates)_baseTableModel;
        	int delegateIdx = baseModel.getDelegateIdx(this);
        	ModelTableLogDelegateInterface precDelegate = baseModel.getDelegateByIdx(delegateIdx-1);
        	if (precDelegate == null){
        		_delegateStartingIdx = 0;
        	}else{
        		int precStartingIdx = baseModel.getDelegateStartingIdx(precDelegate);
        		_delegateStartingIdx = precStartingIdx+precDelegate.getColumnCount();
        	}
        }else if (_baseTableModel instanceof ModelTableWithDelegates){
        	ModelTableWithDelegates baseModel = (ModelTableWithDelegates)_baseTableModel;
        	int delegateIdx = baseModel.getDelegateIdx(this);
        	ModelTableDelegateInterface precDelegate = baseModel.getDelegateByIdx(delegateIdx-1);
        	if (precDelegate == null){
        		_delegateStartingIdx = 0;
        	}else{
        		int precStartingIdx = baseModel.getDelegateStartingIdx(precDelegate);
        		_delegateStartingIdx = precStartingIdx+precDelegate.getColumnCount();
        	}
        }
        
        assert _delegateStartingIdx>=0;
        
        // Names of the other columns, leaving out this delegate's own, so attribute names that
        // clash with them can be made distinct.
        Set<String> columns = new TreeSet<String>();
        int colCount = _baseTableModel.getColumnCount();
        for (int prentModelIdx=0;prentModelIdx<colCount;prentModelIdx++){
        	if (isColumnOfThis(prentModelIdx)) continue;
        	columns.add(_baseTableModel.getColumnName(prentModelIdx));
        }
        
        //-- construit les colones
        _attColNames = new String[atts.size()];
        for (int i=0;i<_attIndices.length;i++){
        	_attColNames[i] = createColumnName(i,columns);
        	// Each new name is added too, so later attributes are checked against earlier ones.
        	columns.add(_attColNames[i]);
        }
	}
	
	/**
	 * @param columnIndex	index de la colonne dans le délégué.
	 * @param forbiddens	noms exclus de nom de colones (conflit avec d'autres délégués).
	 * @return le nom de l'attribut associé à la colonne.
	 */
	private String createColumnName(int columnIndex,Set<String> forbiddens) {
		assert columnIndex<getColumnCount();
		String attName = getAttribut(columnIndex).getProperty("Name").toString();
		// rajoute un underscore s'il y a conflit de noms
		if (forbiddens.contains(attName)){
			// Only one underscore is added; a name that still clashes after that is not checked
			// again.
			return attName+"_";
		}
		return attName;
	}

	/**
	 * @param parentIdx tester s'il y a une colone virtuelle avec cet indice
	 * @return la colone existe dans le delegué
	 */
	private boolean isColumnOfThis(int parentIdx) {
		// True for parent columns in [start, start + count); for start 6 and 3 columns that is 6,
		// 7 and 8.
		return _delegateStartingIdx<=parentIdx && parentIdx<_delegateStartingIdx+getColumnCount();
	}

}
