/*
 * Provides the editing table for the additional failures of rotating machines, one row per machine
 * and failure, with columns for laws, expressions, boolean flags and team, spare and CCF
 * resources. createTable must run first: it builds the model, the three combo editors and the
 * table, which copyToCtrl and trash then use. copyToCtrl reloads the model from the data manager,
 * fills the combo models and restores the chosen visible columns. The model turns a machine and
 * failure into a row read from properties keyed by the failure index, and turns an edit into a
 * command on the same property. The table picks renderers, editors, sorters and completion lists
 * by model column.
 */
package Petro.Box.Failures;

import Cvt.Action.GrifAbstractAction;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Ctrl.DataComboBoxModelLogWithNoValue;
import Cvt.Law.Law;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilterUtilsWithOptions;

import Petri12.QCodeEditor;
import Petri12.Tables.Moca12TableCellEditor;

import Petro.Doc.Blocs.OLogBlocRessourceCCF;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.PetroManager;
import Petro.Res.ResPetro;
import Petro.Tables.OModelTableBlocAbstract;
import Petro.Util.FailureStatCode;
import Petro.Util.FailureUtils;

import Util.Bean.CvtBool;
import Util.DigitsFormater;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Filters;
import Util.Swing.Table.Renderer.BooleanRenderer;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import java.awt.Container;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Comparator;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class OPanelEditBlocFailuresAF extends OPanelEditBlocFailures {

	/**
	 * Combo editors for the team, spare and CCF columns. They are created in createTable, given
	 * models in copyToCtrl and emptied in trash, so they are null until createTable has run.
	 * getColumnCellEditor hands out the same instance for every row of its column.
	 */
	private ComboBoxCellEditor _cboTeam = null;
	private ComboBoxCellEditor _cboSpare = null;
	private ComboBoxCellEditor _cboCCF = null;

	/**
	 * Model column indices. Columns 0 and 1 hold the machine and the failure code, as set in
	 * createRow. Renderers, editors, sorter, completion and model all switch on these values, so a
	 * new column must be added to each switch that applies, and COL_LAST raised to match.
	 */
	private final static int COL_LAW_FAILURE            = 2;
	private final static int COL_FAILURE_MEM            = 3;
	private final static int COL_MEM_COND               = 4;
	private final static int COL_NK_FAILURE             = 5;
	private final static int COL_LAW_REP                = 6;
	private final static int COL_NK_REP                 = 7;
	private final static int COL_TEAM                   = 8;
	private final static int COL_SPARE                  = 9;
	private final static int COL_CCF                    = 10;
	private final static int COL_WITHSIMOPS             = 11;
	private final static int COL_WITHTEETHING           = 12;
	private final static int COL_PRIO                   = 13;
	private final static int COL_COEFFDC                = 14;
	private final static int COL_FAILURE_INHIB          = 15;
	private final static int COL_FAILURE_ASSIGN         = 16;
	private final static int COL_FAILURE_DYN            = 17;
	private final static int COL_REPAIR_ASSIGN          = 18;
	private final static int COL_REPAIR_COND            = 19;
	private final static int COL_REPAIR_DYN             = 20;
	private final static int COL_SEQGEN                 = 21;

	/**
	 * Highest column index. createRow sizes each row as COL_LAST + 1, which gives 22 entries for
	 * indices 0 to 21.
	 */
	private final static int COL_LAST                   = 21;


	public OPanelEditBlocFailuresAF() {
		super();
	}

	@Override
	protected boolean withCCF() {
		return true;
	}

	/**
	 * Holds the user's choice of visible columns. It is set up in copyToCtrl and supplies the
	 * action and label that addFilterColAction places.
	 */
	private CvtJXTableColumnFilterUtilsWithOptions _columnFilterUtils = new CvtJXTableColumnFilterUtilsWithOptions();

	@Override
	protected void addFilterColAction(Container parent, CvtJXTable table) {
		// Adds three things to parent, in this order: an icon-only toggle button for the column
		// chooser, a 10 by 35 pixel spacer, and the info label from the column filter utility.
		GrifAbstractAction action = _columnFilterUtils.createColsAction();
		JLabel lbl = _columnFilterUtils.createInfoLabel();
		JToggleButton filterBut = action.createToggleButton();
		filterBut.setHideActionText(true);
		parent.add(filterBut);
		parent.add(Box.createRigidArea(new Dimension(10, 35)));
		parent.add(lbl);
	}

	@Override
	public void copyToCtrl() {
		// The combo models are rebuilt from the current manager on each call. They use the same
		// numbers 84, 83 and 82 that convertStringToModelObject passes to findByName for typed
		// text. These lines need the editors that createTable creates.
		_cboTeam.setModel(new DataComboBoxModelLogWithNoValue(_mng, 84, null));
		_cboSpare.setModel(new DataComboBoxModelLogWithNoValue(_mng, 83, null));
		_cboCCF.setModel(new DataComboBoxModelLogWithNoValue(_mng, 82, null));

		// The user row filter is saved and removed while the model is cleared and then reloaded
		// with getDataManager() and _otherCmds. It is put back only at the end, after
		// super.copyToCtrl, so it applies to the reloaded rows.
		Filters filter = _failuresCtrl.getUserRowFilter();
		_failuresModel.init(null, null);
		_failuresCtrl.setUserRowFilter(null);
		_failuresModel.init(getDataManager(), _otherCmds);
		_failuresCtrl.setAllowCompletion(true);

		// Default visible model columns passed to the column filter utility.
		final int defaultCols[] = new int[] { 0, 1, //
				2, //law failure
				5,  // nk failure,
				6, //law rep
				7, // NK rep
				8, // Team
				9, // Spare
		} ;

		_columnFilterUtils.init(_failuresCtrl, _mng.getDoc().getDocOptions(), "Display", "AdditionalFailures.Failures.Cols", defaultCols);
		// Columns 0 and 1, the machine and the failure, cannot be hidden through the chooser.
		// setUserPreferedCols then applies the user's preferred selection.
		_columnFilterUtils.setUnmodifiableColumns(0, 1);
		_columnFilterUtils.setUserPreferedCols();

		super.copyToCtrl();
		_failuresCtrl.setUserRowFilter(filter);
	}

	/**
	 * Libère les ressources utilisées par l'éditeur.
	 */
	@Override
	public void trash() {
		// After the base cleanup, each combo gets an empty model in place of the one built from
		// the manager in copyToCtrl. Like copyToCtrl, this needs the editors from createTable.
		super.trash();
		_cboTeam.setModel(new DefaultComboBoxModel());
		_cboSpare.setModel(new DefaultComboBoxModel());
		_cboCCF.setModel(new DefaultComboBoxModel());
	}

	/**
	 * Renderers shared by every row and by any clone of the table, because OTableBlocFailuresAF is
	 * an inner class that reads them from its enclosing panel.
	 */
	private final BooleanRenderer _boolRenderer = new BooleanRenderer();
	private final CvtTableCellRenderer _prioRenderer = new CvtTableCellRenderer();
	private final CvtTableCellRendererDisableable _coeffDCRenderer = new CvtTableCellRendererDisableable();

	
	/**
	 * Builds the model before the table because the table's constructor takes it. It also creates
	 * the three combo editors here so that copyToCtrl and trash can use them; each editor is set
	 * non-editable.
	 */
	protected CvtJXTable createTable() {
		 _failuresModel = new OModelBlocFailuresAF();	
	
		_cboTeam = new ComboBoxCellEditor(new CvtComboBoxStatic());
		_cboTeam.setEditable(false);
		_cboSpare = new ComboBoxCellEditor(new CvtComboBoxStatic());  
		_cboSpare.setEditable(false);
		_cboCCF = new ComboBoxCellEditor(new CvtComboBoxStatic());
		_cboCCF.setEditable(false);

		// Formatter bounded by 0 and 100, passed on to the base table together with the model.
		final DigitsFormater df = new DigitsFormater(0d, 100d);
		_failuresCtrl = new OTableBlocFailuresAF(_failuresModel, df);

		return _failuresCtrl;
	}

	/**
	 * Table for the failure rows. As an inner class it uses the panel's renderers, combo editors,
	 * model and manager. It maps each view column to a model column before choosing what to do,
	 * because the column chooser can hide or move columns.
	 */
	public class OTableBlocFailuresAF extends OTableBlocFailures {
		public OTableBlocFailuresAF(OModelBlocFailures failuresModel,
				DigitsFormater df) {
			super(failuresModel, df);
		}

		protected OTableBlocFailuresAF() {
			super();
		}
		

		/**
		 * Créé et renvoie une copie de cet objet.
		 * 
		 * @return Copie de l'objet.
		 */
		public CvtJXTable clone() {
			// The clone is built with the no-argument constructor plus copy(this). Being created
			// inside this inner class, it is bound to the same enclosing panel, so it shares its
			// combo editors and renderers.
			final OTableBlocFailuresAF clone = new OTableBlocFailuresAF();
			clone.copy(this);
			return clone;
		}
		
		 @Override
		 public TableRowSorter<? extends TableModel> createDefaultRowSorter(
		 TableModel model) {
			 // The column given here is already a model index, so the constants are compared
			 // directly. Team, spare and CCF cells hold Logical objects and are ordered with
			 // LogComparatorName. All other columns keep the comparator of BlocFailuresRowSorter.
			 return new BlocFailuresRowSorter(model) {
		 	@Override
		 	public Comparator<?> getComparator(int column) {
		 	 switch (column) {
		 	 case COL_TEAM:
		 	 case COL_SPARE:
		 	  case COL_CCF:
		 		  return new LogComparatorName();
		 	 default:
		 		 return super.getComparator(column);
		 	 }
		 	}
		 	};
		 }
		 
		@Override
		protected Collection getAutoCompletionList(int col) {
			// Both NK columns take completions from the constant list of _mng cast to
			// PetroManager, which requires _mng to be one. The priority column takes the manager's
			// general list. With no manager, or for any other column, the result is null.
			final int modelCol = convertColumnIndexToModel(col);

			if (_mng!=null && (modelCol == COL_NK_FAILURE || modelCol==COL_NK_REP)) {
				return ((PetroManager)_mng).getCstCompletionList();
			}else if (_mng!=null && (modelCol == COL_PRIO )) {
				return _mng.getCompletionList();
			}
			else
				return null;
		}

		@Override
		public TableCellRenderer getColumnCellRenderer(int col) {
			// Chooses a renderer by model column: the six boolean columns share _boolRenderer, and
			// priority and CoeffDC have their own. Every other column falls back to the base
			// renderer, which still receives the view index.
			final int modelCol = convertColumnIndexToModel(col);

			switch (modelCol) {
				case COL_FAILURE_MEM:
				case COL_WITHSIMOPS:
				case COL_WITHTEETHING:
				case COL_FAILURE_DYN:
				case COL_REPAIR_DYN:
				case COL_SEQGEN:
					return _boolRenderer;
				case COL_PRIO:
					return _prioRenderer;
				case COL_COEFFDC:
					return _coeffDCRenderer;
				default:
					return super.getColumnCellRenderer(col);
			}
		}

	public TableCellEditor getColumnCellEditor(int col) {
		final int modelCol = convertColumnIndexToModel(col);
		Moca12TableCellEditor editor;

		// Both law columns get a new Moca12TableCellEditor on each call. Its getLogical maps the
		// view row to the model row, since sorting and filtering can reorder rows. It then reads
		// column 0, the machine that owns the row.
		if (modelCol == COL_LAW_FAILURE || modelCol == COL_LAW_REP) {
			editor = new Moca12TableCellEditor() {
				protected Logical getLogical(JTable table, Object val,
						int row, int col) {
					final Logical log = (Logical)OTableBlocFailuresAF.this.getModel().getValueAt(
							table.convertRowIndexToModel(row), 0);
					return log;
				}
			};
			editor.setType(5);
			return editor;
		} else if (modelCol == COL_TEAM)
			return _cboTeam;
		else if (modelCol == COL_SPARE)
			return _cboSpare;
		else if (modelCol == COL_CCF)
			return _cboCCF;
		else if (modelCol == COL_FAILURE_INHIB)
		   {
			// Expression columns get a fresh QCodeEditor bound to the failures model on each call.
			// The inhibition, repair and memory conditions pass 1 as the first argument, and the
			// two assignment columns pass 7.
			return new QCodeEditor(1, true,_failuresModel);
		   }
		else if (modelCol == COL_FAILURE_ASSIGN)
			{ return new QCodeEditor(7, true,_failuresModel);
			}
		else if (modelCol == COL_REPAIR_ASSIGN)
		{ return new QCodeEditor(7, true,_failuresModel);
		}
	    else if (modelCol == COL_REPAIR_COND)
		{
		return new QCodeEditor(1, true,_failuresModel);
		}
		else if (modelCol == COL_MEM_COND)
		{
		return new QCodeEditor(1, true,_failuresModel);
		}
		else 
			return super.getColumnCellEditor(col);
	}

			@Override
			protected boolean isAppendingPercentCharColumn(int modelColumnIndex) {
				// Receives a model index. It is true only for the two NK columns, the same pair
				// that gets constant completion.
				return modelColumnIndex == COL_NK_FAILURE || modelColumnIndex==COL_NK_REP;
			}
		

	}

	/**
	 * Modèle par défaut du tableau.
	 */
	public class OModelBlocFailuresAF extends OModelBlocFailures {

		/**
		 * Builds a model for failures of type A and sets the header of each column from 2 to 21
		 * from ResPetro. Headers for columns 0 and 1 are not set here.
		 */
		public OModelBlocFailuresAF() {
			super(FailureStatCode.FailureType.A); 

			setColumn(COL_LAW_FAILURE, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_LAW_FAILURE"),
					null);
			setColumn(COL_FAILURE_MEM, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_MEM"),
					null);
			setColumn(COL_MEM_COND, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_MEM_COND"),
					null);
			
			
			setColumn(COL_NK_FAILURE, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NK_REL_FAILURE"),
					null);
			setColumn(COL_LAW_REP, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_LAW_REP"), null);
			setColumn(COL_NK_REP, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NK_REL_REP"),
					null);
		
			setColumn(COL_TEAM, ResPetro
					.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_TEAM"), null);
			setColumn(COL_SPARE, ResPetro
					.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_SPARE"), null);
			setColumn(COL_CCF, ResPetro
					.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_CCF"), null);
			
			
			setColumn(COL_WITHSIMOPS, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_WITH_SIMPOPS"),
					null);
			setColumn(COL_WITHTEETHING,    ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_WITH_TEETHING"),
					null);
			setColumn(COL_PRIO, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_PRIO"),
					null);
			setColumn(COL_COEFFDC, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_COEFFDC"), null);
			
			
			setColumn(COL_FAILURE_INHIB, ResPetro   
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_INHIB"),
					null);
			setColumn(COL_FAILURE_ASSIGN, ResPetro  
						.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_ASSIGN"),
					null);   
			setColumn(COL_FAILURE_DYN, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_DYN"),
					null);
			setColumn(COL_REPAIR_ASSIGN, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_ASSIGN"),
					null);
			setColumn(COL_REPAIR_COND, ResPetro 
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_COND"),
					null);
			setColumn(COL_REPAIR_DYN, ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_DYN"),
					null);
			setColumn(COL_SEQGEN,ResPetro
					.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_SEQGEN"),
					null);
		}

		protected Object[] createRow(OLogRotatingMachine log,FailureStatCode failure) {
			// Every property is reached through getComplexProperty with AdditionalFailures, the
			// failure index and a property name. For example, for index 2 the repair law comes
			// from AdditionalFailures, 2 and lawRep. getModificationCommand writes to the same
			// names, so a renamed key must change in both places.
			final Object[] row = new Object[COL_LAST + 1]; 
			// The machine and failure code themselves fill columns 0 and 1. getLogical and
			// isCellEditable read them back from these positions.
			row[0] = log;
			row[1] = failure;

			FormatLogicals fl = null;
			int failureIndex = getFailureIdx(failure);
			
			row[COL_LAW_FAILURE] = log.getProperty(OLogRotatingMachine.
					getComplexProperty("AdditionalFailures",
							failureIndex, "lawFailure"));
			row[COL_FAILURE_MEM] = log.getBoolProperty(OLogRotatingMachine.
					getComplexProperty("AdditionalFailures",
							failureIndex, "failureMem")); 
			
			fl = log.getFLProperty(  OLogRotatingMachine.getComplexProperty("AdditionalFailures",failureIndex,"nkRelFailure"));
			
			// A formula property is shown as its formatted text, and an absent one becomes an
			// empty string rather than null, which matches the String class that getColumnClass
			// reports for these columns.
			row[COL_NK_FAILURE] = (fl ==null)?"":fl.getFormatedText();

			row[COL_LAW_REP] = log.getProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "lawRep"));
			
			
			fl = log.getFLProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "nkRelRep"));
			row[COL_NK_REP] = (fl ==null)?"":fl.getFormatedText();
 
			// Team and spare come from FailureUtils.getRessources, team at index 0 and spare at
			// index 1, rather than from an AdditionalFailures property as the other columns do.
			final Logical[] ressources = FailureUtils.getRessources(log, failure);
			row[COL_TEAM] = ressources[0];
			row[COL_SPARE] = ressources[1];
			

			// The CCF column keeps the first Logical of the ccf property, or null when the
			// property is absent, unlike the text columns, which use an empty string.
			fl = log.getFLProperty(OLogRotatingMachine.getComplexProperty("AdditionalFailures",failureIndex, "ccf"));
			row[COL_CCF] = (fl ==null)?null:fl.getFirstLogical();
			row[COL_WITHSIMOPS] = log.getBoolProperty(OLogRotatingMachine.getComplexProperty("AdditionalFailures",failureIndex, "simops"));
			row[COL_WITHTEETHING] = log.getBoolProperty(OLogRotatingMachine.getComplexProperty("AdditionalFailures",failureIndex, "teething")); 
			 
			fl = log.getFLProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "repairPriority"));
			row[COL_PRIO] = (fl ==null)?"":fl.getFormatedText();


			fl = log.getFLProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "CoeffDC"));
			row[COL_COEFFDC] = (fl ==null)?"":fl.getFormatedText();
			
			
			fl = log.getFLProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "FailInhibCond"));
			row[COL_FAILURE_INHIB] = (fl ==null)?"":fl.getFormatedText();
			
			
			fl = log.getFLProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "FailAssign"));
			row[COL_FAILURE_ASSIGN] = (fl ==null)?"":fl.getFormatedText();
			
			row[COL_FAILURE_DYN] = log.getBoolProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "FailureDyn")); 
			
			
			fl = log.getFLProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "RepairAssign"));
			row[COL_REPAIR_ASSIGN] = (fl ==null)?"":fl.getFormatedText();
			
			
			fl = log.getFLProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "RepairCond"));
			row[COL_REPAIR_COND] = (fl ==null)?"":fl.getFormatedText();
			
			
			fl = log.getFLProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "MemCond"));
			row[COL_MEM_COND] = (fl ==null)?"":fl.getFormatedText();
			
			row[COL_REPAIR_DYN] = log.getBoolProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "RepairDyn")); 
			
			row[COL_SEQGEN] = log.getBoolProperty(
					OLogRotatingMachine.getComplexProperty("AdditionalFailures",
							failureIndex, "SeqGen")); 
			
			return row;
		}


		@Override
		public Class getColumnClass(int col) {
			switch (col) {
				case COL_LAW_FAILURE:
				case COL_LAW_REP:
					return Law.class;
				case COL_TEAM:
					return OLogBlocRessourceTeam.class;
				case COL_SPARE:
					return OLogBlocRessourceSpare.class;
				case COL_CCF:
					return OLogBlocRessourceCCF.class;
	
				case COL_FAILURE_MEM:
				case COL_WITHSIMOPS:
				case COL_WITHTEETHING:
				case COL_FAILURE_DYN:
				case COL_REPAIR_DYN:
				case COL_SEQGEN:
					return Boolean.class;
				
				case COL_PRIO:
				case COL_NK_FAILURE:
				case COL_NK_REP:
				case COL_COEFFDC:
				case COL_FAILURE_INHIB:
				case COL_FAILURE_ASSIGN:
				case COL_REPAIR_ASSIGN:
				case COL_REPAIR_COND:
				case COL_MEM_COND:	
					return String.class;
				
			default:
					return super.getColumnClass(col);
			}
		}

		/**
		 * Renvoie le tooltip de l'entête de colonne.
		 * 
		 * @param col
		 *            Numéro de colonne.
		 * @return Valeur du tooltip.
		 */
		public String getHeaderToolTip(int col) {
			// Returns the header tooltip per model column from ResPetro. The two law columns and
			// the team, spare and CCF columns reuse their header keys, and columns 0 and 1 fall
			// back to the base class.
			switch (col) {
				case COL_LAW_FAILURE:
					return ResPetro
							.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_LAW_FAILURE");
				case COL_FAILURE_MEM:
					return ResPetro
							.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_MEM_TOOLTIP");
				case COL_MEM_COND:
					return ResPetro
							.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_MEM_COND_TOOLTIP");
				case COL_NK_FAILURE:
					return ResPetro
							.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NK_REL_FAILURE_TOOLTIP");
				case COL_LAW_REP:
					return ResPetro.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_LAW_REP");
				case COL_NK_REP:
					return ResPetro
							.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_NK_REL_REP_TOOLTIP");
				case COL_TEAM:
					return ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_TEAM");
				case COL_SPARE:
					return ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_SPARE");
				case COL_CCF:
					return ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_CCF");
				case COL_WITHSIMOPS:
					return ResPetro
							.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_WITH_SIMPOPS_TOOLTIP");
				case COL_WITHTEETHING:
					return ResPetro
							.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_WITH_TEETHING_TOOLTIP");
				case COL_PRIO:
					return ResPetro
							.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_PRIO_TOOLTIP");
				case COL_COEFFDC:
					return ResPetro
							.getString("DLG_EDIT_TAB_ADDITIONALFAILURES_COEFFDC_TOOLTIP");
		         case COL_FAILURE_INHIB:
		        	return ResPetro
		        							 .getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_INHIB_TOOLTIP");
		         
		         case COL_FAILURE_ASSIGN:
		        	return ResPetro
		        							 .getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_ASSIGN_TOOLTIP");
		         case COL_FAILURE_DYN:
			        	return ResPetro
			        							 .getString("DLG_EDIT_TAB_ADDITIONALFAILURES_FAILURE_DYN_TOOLTIP");
		         case COL_REPAIR_ASSIGN:
		        	return ResPetro
		        							 .getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_ASSIGN_TOOLTIP");
		         case COL_REPAIR_COND:
		        	return ResPetro
		        							 .getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_COND_TOOLTIP");
		         case COL_REPAIR_DYN:
			        	return ResPetro
			        							 .getString("DLG_EDIT_TAB_ADDITIONALFAILURES_REPAIR_DYN_TOOLTIP");  
		         case COL_SEQGEN:
			        	return ResPetro
			        							 .getString("DLG_EDIT_TAB_ADDITIONALFAILURES_SEQGEN_TOOLTIP");   
				default:
					return super.getHeaderToolTip(col);
			}
		}
 
			@Override
		public boolean isCellEditable(int row, int col) {
			// Every column from 2 to 21 is editable except the memory condition and CoeffDC, which
			// depend on the row. Columns 0 and 1 go to the base class.
			switch (col) {
				case COL_LAW_FAILURE:
				case COL_FAILURE_MEM:
				case COL_NK_FAILURE:
				case COL_LAW_REP:
				case COL_NK_REP:
				case COL_TEAM:
				case COL_SPARE:
				case COL_CCF:
				case COL_WITHSIMOPS:
				case COL_WITHTEETHING:
				case COL_PRIO:
			
				case COL_FAILURE_INHIB:
				case COL_FAILURE_ASSIGN:
				case COL_FAILURE_DYN:
				case COL_REPAIR_ASSIGN:
				case COL_REPAIR_COND:	
				case COL_REPAIR_DYN:
				case COL_SEQGEN:
					 
					return true;
				case COL_MEM_COND:
					// the memory condition is only editable when failure memory is enabled
					Boolean dyn = (Boolean) getValueAt(row, COL_FAILURE_MEM);
					return dyn; 
				// CoeffDC is editable only when the machine's additional failure at this failure
				// index reports a degraded failure. If that check throws GrifException, the cell
				// stays read-only.
				case COL_COEFFDC:
					final OLogRotatingMachine log = (OLogRotatingMachine) getValueAt(row,
							0);
					final FailureStatCode failure = (FailureStatCode) getValueAt(row,
							1);
					final int failureIdx = getFailureIdx(failure);
					try {
						return log.getAdditionalFailures().get(
								failureIdx).isDegradedFailure(log);
					} catch (GrifException e) {
						return false;
					}

				default:
					return super.isCellEditable(row, col);
			}
		}
			
			
		@Override
		protected CmdLogModifier getModificationCommand(OLogRotatingMachine  log, FailureStatCode failure,
					int row, int col, Object aValue) throws GrifRuntimeException {
			// Turns an edited value into a command on the same complex property that createRow
			// reads for the column, with the index computed once and shared by every case. Flags
			// are wrapped in CvtBool and laws go through createLawModifier. Expressions go through
			// createExprModifier with a per-column number, and the two assignment columns through
			// createAffectModifier.
			final int failureIdx = getFailureIdx(failure);
			switch (col) {
			case COL_LAW_FAILURE:
				return OModelTableBlocAbstract.createLawModifier(log.getDoc(), log, (Law) aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"lawFailure"));
			case COL_FAILURE_MEM:
				return new CmdLogChgDataProperty(log.getDoc(), log,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"failureMem"),
								new CvtBool(aValue));
				
			case COL_MEM_COND:
				return OModelTableBlocAbstract.createExprModifier(log.getDoc(), log, aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"MemCond"),
								0);

			case COL_REPAIR_DYN:
				    return new CmdLogChgDataProperty(log.getDoc(), log,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"RepairDyn"),
								new CvtBool(aValue));

			case COL_SEQGEN:
				    return new CmdLogChgDataProperty(log.getDoc(), log,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"SeqGen"),
								new CvtBool(aValue));
				
			case COL_NK_FAILURE:
				return OModelTableBlocAbstract.createExprModifier(log.getDoc(), log, aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"nkRelFailure"),
								3);
			case COL_LAW_REP:
				return OModelTableBlocAbstract.createLawModifier(log.getDoc(), log, (Law) aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"lawRep"));
				
			case COL_NK_REP:
				return OModelTableBlocAbstract.createExprModifier(log.getDoc(), log, aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"nkRelRep"),
								3);

			// Team and spare are changed through getTeamModificationCommand and
			// getSpareModificationCommand rather than a property path, mirroring createRow, which
			// reads them through FailureUtils.
			case COL_TEAM:
				return getTeamModificationCommand(log, failure, aValue);
			case COL_SPARE:
				return getSpareModificationCommand(log, failure, aValue);
			// CCF is written with createComponentModifier on the ccf property, the same property
			// whose first Logical createRow shows.
			case COL_CCF:
				return OModelTableBlocAbstract.createComponentModifier(log.getDoc(), log, aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"ccf"));
			case COL_WITHSIMOPS:
				return new CmdLogChgDataProperty(log.getDoc(), log,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"simops"),
								new CvtBool(aValue));
			case COL_WITHTEETHING:
				return new CmdLogChgDataProperty(log.getDoc(), log,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"teething"),
								new CvtBool(aValue));
			case COL_PRIO:
				return OModelTableBlocAbstract.createExprModifier(log.getDoc(), log, aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"repairPriority"),
								2);
			case COL_COEFFDC:
				return OModelTableBlocAbstract.createExprModifier(log.getDoc(), log, aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"CoeffDC"),
								1);
			case COL_FAILURE_INHIB:
				return OModelTableBlocAbstract.createExprModifier(log.getDoc(), log, aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"FailInhibCond"),
								0);
				
			case COL_FAILURE_ASSIGN:   
				return OModelTableBlocAbstract.createAffectModifier(log.getDoc(), log, aValue, 
						OLogRotatingMachine.getComplexProperty(
								   "AdditionalFailures", failureIdx,
								   "FailAssign"),
						0); 
					
			case COL_FAILURE_DYN:
				return new CmdLogChgDataProperty(log.getDoc(), log,
				   OLogRotatingMachine.getComplexProperty("AdditionalFailures", failureIdx, "FailureDyn")
				   ,new CvtBool(aValue));
				
			case COL_REPAIR_ASSIGN:
				return OModelTableBlocAbstract.createAffectModifier(log.getDoc(), log, aValue,

						OLogRotatingMachine.getComplexProperty(
								   "AdditionalFailures", failureIdx,
								   "RepairAssign"),

								0);
								
			case COL_REPAIR_COND:
				return OModelTableBlocAbstract.createExprModifier(log.getDoc(), log, aValue,
						OLogRotatingMachine.getComplexProperty(
								"AdditionalFailures", failureIdx,
								"RepairCond"),
								0);
				
		// Columns 0 and 1, and any index outside 2 to 21, are left to the base class.
		default:
			return super.getModificationCommand(log, failure, row, col, aValue);
	}
		}
		
		
		@Override
		public Object convertStringToModelObject(String value, Class expectedClass,int modelRowIdx, int modelColumnIdx) throws GrifException {
		 // Text for team, spare and CCF is resolved with findByName, using the same numbers as
		 // their combo models in copyToCtrl, so typed and picked values come from the same set.
		 // Other columns use the base conversion.
		 switch( modelColumnIdx )
		{
		case COL_TEAM: return _mng.findByName(84, value);
		case COL_SPARE: return _mng.findByName(83, value);
		case COL_CCF: return _mng.findByName(82, value);
		default: return super.convertStringToModelObject(value, expectedClass, modelRowIdx, modelColumnIdx);
		}
		}
			}
}
