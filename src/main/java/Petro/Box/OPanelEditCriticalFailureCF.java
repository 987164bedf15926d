/*
 * Edits a table of critical failures, where each row holds a name, a share of the failure rate
 * between 0 and 1, a repair team, a spare and, when the document has costs, a cost. doCreate
 * builds the model, the cell editors and the buttons, and init must follow it because it fills the
 * combo models and rebuilds the columns. setList turns CriticalFailure objects into rows.
 * getNewList validates each row and turns it back into new CriticalFailure objects. The team and
 * spare buttons run creation commands at once and append them to the command list shared with
 * validation.
 */
package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Ctrl.DataComboBoxModel;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.CvtComboBoxStatic;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;
import Cvt.Util.Swing.table.editor.CvtStringCellEditorWithCompletion;
import Cvt.Util.Swing.table.editor.CvtStringCellEditorWithSelection;

import Petro.Cmd.OCmdCreateSpare;
import Petro.Cmd.OCmdCreateTeam;
import Petro.Doc.Blocs.OLogRotatingMachine;
import Petro.Doc.LogProp.CriticalFailure;
import Petro.Doc.PetroDoc;
import Petro.Res.Blocs.Misc.ResourceSpare;
import Petro.Res.Blocs.Misc.ResourceTeam;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;
import Petro.Util.OComponentUtils;

import Util.Exception.DialogException;
import Util.Exception.UserInterruptException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;


public class OPanelEditCriticalFailureCF extends CvtJPanel{

	/**
	 * Set by init and read lazily by the editors and buttons, so none of them may be used before
	 * init.
	 */
	private DataManager _mng;
	private OLogRotatingMachine _log;
	private CmdArray _otherCmds;
	
	
	/**
	 * The two editors are created once in doCreate; init only replaces their combo models.
	 */
	protected ComboBoxCellEditor _cboTeam = null;
	protected ComboBoxCellEditor _cboSpare = null;

	//tab
	protected CvtDefaultTableModel _criticalFailuresModel;
	protected CvtJXTable _criticalFailuresCtrl;
	
	/**
	 * Column order of each row; addList and createColumns follow this order, and IDX_COST exists
	 * only when costs are enabled.
	 */
	public static final int IDX_NAME = 0;
	public static final int IDX_LAMBDA = 1;
	public static final int IDX_TEAM = 2;
	public static final int IDX_SPARE = 3;
	public static final int IDX_COST = 4;
	
	/**
	 * Chosen per document in init; it decides whether rows and columns get the cost entry.
	 */
	private boolean _withCost = false;

	/**
	 * Any pending cell edit is cancelled and existing rows dropped before the combos and columns
	 * are rebuilt, so rows from a previous logical do not survive.
	 */
	public void init(DataManager mng, OLogRotatingMachine log, CmdArray otherCmds){
		_mng = mng;
		_log = log;
		_otherCmds = otherCmds;
		_criticalFailuresCtrl.fireEditingCanceled();
		_criticalFailuresModel.clearRows();
		
		//init combo repair team
		_cboTeam.setModel(new DataComboBoxModel(_mng, 84).setNoValue(""));
		
		//init combo spare
		_cboSpare.setModel(new DataComboBoxModel(_mng, 83).setNoValue(""));
		
		// The team combo uses data kind 84 and the spare combo kind 83, the same codes getNewList
		// checks those columns against, each with an empty entry for "no value".
		Document doc = mng.getDoc();
		_currency = doc.getDocOptions().getStrProperty("Options", "Currency");
		_withCost = ((PetroDoc)doc).withCosts();

		// Columns are rebuilt only after _withCost and _currency are known, so the cost column
		// appears only for documents with costs.
		_criticalFailuresModel.clearTable();
		createColumns();
	}
	

	/**
	 * Rows are appended to what the model already holds, so setList is expected after init has
	 * cleared it.
	 */
	public void setList(List<CriticalFailure> lst){
		for(CriticalFailure f : lst){
			addList(f);
		}
	}
	
	/**
	 * Each property is stored as a FormatLogicals and shown through its formatted text; the cost
	 * cell is left out when costs are disabled, keeping the row as wide as the columns.
	 */
	private void addList(CriticalFailure cf){
		List<Object> row = new ArrayList<Object> ();
		String name = (String)cf.getProperty("name");
		FormatLogicals lambda = (FormatLogicals)cf.getProperty("lambdaPrct");
		FormatLogicals spare = (FormatLogicals)cf.getProperty("spare");
		FormatLogicals team = (FormatLogicals)cf.getProperty("team");
		FormatLogicals cost = (FormatLogicals)cf.getProperty("cost");
		
		row.add(name);
		row.add(lambda.getFormatedText());
		row.add(team.getFormatedText());
		row.add(spare.getFormatedText());
		if(_withCost){
			row.add(cost.getFormatedText());			
		}
		_criticalFailuresModel.addRow(row);
	}
	
	
	/**
	 * Returns freshly built objects in table order, or throws when a row fails validation or the
	 * user cancels the percentage warning.
	 */
	public List<CriticalFailure> getNewList() throws DialogException{
		List<CriticalFailure> critFailures = new ArrayList<CriticalFailure>(); 
		// Commits a cell still being edited, so its text is part of the values read below.
		_criticalFailuresCtrl.fireEditingStopped();
		int size = _criticalFailuresModel.getRowCount();
		double sum = 0.0;
		Double lbdaCst;
		for(int i = 0; i < size; i++){
			String name = (String)_criticalFailuresModel.getValueAt(i, IDX_NAME);
			ComponentCheck.checkNotNull(_mng, _criticalFailuresCtrl, i, IDX_NAME);
			if(!_mng.verifyName(100, name)){
				CvtJXTable.throwError(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _criticalFailuresCtrl, name, i, IDX_NAME);
			}
			
			ComponentCheck.checkVariable(_mng, _otherCmds, _criticalFailuresCtrl, i, IDX_LAMBDA);
			String lbdaPrct = (String)_criticalFailuresModel.getValueAt(i, IDX_LAMBDA);
			// The lambda text may be an expression or variable; it must resolve to a constant in
			// [0, 1], but the stored property keeps the original text, not the constant.
			lbdaCst = OComponentUtils.getCstValueIfPossible(_mng, null, null, lbdaPrct, "");
			if (lbdaCst==null || lbdaCst.doubleValue()<0.0 || lbdaCst.doubleValue()>1.0) {
				CvtJXTable.throwError(
									ResCvt.msgFormat("VERIFY_GLOBAL_NUMBER_ERROR_MSG", 
											ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_LAMBDA"), 
											"0", 
											"1"),
									_criticalFailuresCtrl, 
									name, 
									i, 
									IDX_LAMBDA);
										
			}
			sum += lbdaCst;

			// The final true argument is passed to both team and spare checks alike; blank cells
			// are later stored as empty strings.
			ComponentCheck.checkLogical(_mng, 84, _criticalFailuresCtrl, i, IDX_TEAM, true);
			String team = (String)_criticalFailuresModel.getValueAt(i, IDX_TEAM);

			ComponentCheck.checkLogical(_mng, 83, _criticalFailuresCtrl, i, IDX_SPARE, true);
			String spare = (String)_criticalFailuresModel.getValueAt(i, IDX_SPARE);
			
			String cost = null;
			if(_withCost){
				ComponentCheck.checkVariable(_mng, _otherCmds, _criticalFailuresCtrl, i, IDX_COST);
				cost = (String)_criticalFailuresModel.getValueAt(i, IDX_COST);
			}
			
			// Missing team or spare become "", and a missing cost becomes "0.0", so every returned
			// object has all five properties.
			CriticalFailure cf = new CriticalFailure();
			cf.setProperty("name", name);
			cf.setProperty("lambdaPrct", new FormatLogicals(lbdaPrct));
			cf.setProperty("team", new FormatLogicals((team == null)?"":team));
			cf.setProperty("spare", new FormatLogicals((spare == null)?"":spare));
			cf.setProperty("cost", new FormatLogicals((cost == null)?"0.0":cost));
			critFailures.add(cf);
		
		}
		
		// the critical failure percentages are expected to add up to 100%
		if(!Double.isNaN(sum) && Math.abs(sum - 1.0) > 1e-8){
			// Shares that do not total 1 within 1e-8 only warn. For example, rows of 0.3 and 0.6
			// give a sum of 0.9 and a message showing 90. An empty table gives 0. Only Cancel
			// aborts with UserInterruptException; OK or closing the dialog returns the list. A NaN
			// sum skips the check.
			int res = CvtOptionPane.showConfirmDialog(_criticalFailuresCtrl, ResCvt.msgFormat("VERIFY_CRITICAL_FAILURE_LAMBDA_PRCT", String.valueOf(sum * 100)), ResCvt.getString("GLOBAL_INFORMATION"), JOptionPane.OK_CANCEL_OPTION);
			if(res == JOptionPane.CANCEL_OPTION){
				throw new UserInterruptException(null, _criticalFailuresCtrl);
			}
		}
		return critFailures;
	}
	
	/* SWING METHODS */
	/*****************/
	
	public void doCreate(){
		
		// Every column is text and editable; typed values are validated only in getNewList.
		_criticalFailuresModel = new CvtDefaultTableModel(){

			public Class<?> getColumnClass(int columnIndex) {
				switch(columnIndex){
				case IDX_NAME : return String.class;
				case IDX_LAMBDA : return String.class;
				case IDX_TEAM : return String.class;
				case IDX_SPARE : return String.class;
				case IDX_COST : return String.class;
				default : return null;
				}
				
			}


			public boolean isCellEditable(int row, int column) {
				return true;
			}
			
			// The cost header tooltip names the document currency; other columns use the default
			// tooltip.
			public String getHeaderToolTip(int column){
				switch(column){
				case IDX_COST :
					return ResCvt.msgFormat("DLG_EDIT_TAB_ADDITIONALFAILURES_COST_TOOLTIP", _currency);
				default :
					return super.getHeaderToolTip(column);
				}
			}

			
		};
		// Called here before init, _withCost is still false, so the table starts with four
		// columns.
		createColumns();
		
		//COMBO
		_cboTeam = new ComboBoxCellEditor(new CvtComboBoxStatic());
		// Team and spare can only be picked from their combo lists, not typed.
		_cboTeam.setEditable(false);
		
		_cboSpare = new ComboBoxCellEditor(new CvtComboBoxStatic());
		_cboSpare.setEditable(false);
		
		
		// Lambda cells offer completion from the data manager's list, fetched when the editor asks
		// rather than at creation time.
		CvtStringCellEditorWithSelection lambdaEditor = new CvtStringCellEditorWithCompletion() {
			@Override
			public Collection<Object> getCompletionList() {
				return _mng.getCompletionList();
			}

			@Override
			protected DataManager getDataManager() {
				return _mng;
			}
		};
		
		// Column editors are chosen per column: completion for lambda, the combos for team and
		// spare, and the table default for name and cost.
		_criticalFailuresCtrl  = new CvtJXTableDigits(_criticalFailuresModel){
			@Override
			public TableCellEditor getColumnCellEditor(int col) {
				if(col == IDX_LAMBDA) {
					return lambdaEditor;
				}
				if(col == IDX_TEAM){
					return _cboTeam;
				}
				if(col == IDX_SPARE){
					return _cboSpare;
				}
				return super.getColumnCellEditor(col);
			}
		};
		
		
		_criticalFailuresCtrl.activateClipboardPaste();
		JScrollPane scrolPane = new JScrollPane(_criticalFailuresCtrl);
		_criticalFailuresCtrl.setPreferredScrollableViewportSize(new Dimension(200, 100));

		// Buttons sit at the top right above the scrolling table, which takes all the spare space.
		JPanel buttonsPanel = createButtonsPanel(
				createAddAction(_criticalFailuresCtrl), createDelAction(_criticalFailuresCtrl));
		add(buttonsPanel, new GBC(0, 0).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.NORTHEAST).setInsets(0));
		add(scrolPane, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setAnchor(GBC.NORTHWEST));
	}
	
	private void createColumns(){
		_criticalFailuresModel.setColumn(IDX_NAME, ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_NAME"), null);
		_criticalFailuresModel.setColumn(IDX_LAMBDA, ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_LAMBDA"), null);
		_criticalFailuresModel.setColumn(IDX_TEAM, ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_TEAM"), null);
		_criticalFailuresModel.setColumn(IDX_SPARE, ResPetro.getString("DLG_EDIT_TAB_CRITICAL_FAILURE_SPARE"), null);
		if(_withCost){
			_criticalFailuresModel.setColumn(IDX_COST, ResCvt.msgFormat("DLG_EDIT_TAB_ADDITIONALFAILURES_COST", _currency), null);
		}
	}
	
	
	/**
	 * Currency name read from document options in init; used in the cost column title and header
	 * tooltip.
	 */
	private String _currency; 
	private JPanel createButtonsPanel(Action add, Action del) {
		JPanel buttons = new JPanel(new GridBagLayout());
		buttons.setBorder(new EmptyBorder(0, 0, 0, 0));

		Box but = Box.createHorizontalBox();
		but.setMinimumSize(new Dimension(200, 35));
		but.add(Box.createRigidArea(new Dimension(10, 35)));
		JButton addFreq = new JButton(add);
		addFreq.setBorder(BorderFactory.createEtchedBorder());
		but.add(addFreq);
		but.add(Box.createRigidArea(new Dimension(10, 35)));
		JButton delFreq = new JButton(del);
		delFreq.setBorder(BorderFactory.createEtchedBorder());
		but.add(delFreq);
		
		//TEAM
		but.add(Box.createRigidArea(new Dimension(10, 35)));
		// Creates a new repair team at once through a command and records it in _otherCmds, the
		// same list used when checking variables.
		JButton addTeam = new JButton(ResourceTeam.NEW_TEAM_ICON);
		addTeam.setToolTipText(ResCvt.getString("GLOBAL_ADD"));
		addTeam.setPreferredSize(new Dimension(25, 25));
		addTeam.setBorder(BorderFactory.createEtchedBorder());
		addTeam.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				OCmdCreateTeam cmd = new OCmdCreateTeam(_mng.getDoc());
				cmd.firstdo();
				_otherCmds.add(cmd);
			}			
		});
		but.add(addTeam);
		
		//SPARE
		but.add(Box.createRigidArea(new Dimension(10, 35)));
		// Same pattern as the team button, but creating a spare.
		JButton addSpare = new JButton(ResourceSpare.NEW_SPARE_ICON);
		addSpare.setToolTipText(ResCvt.getString("GLOBAL_ADD"));
		addSpare.setPreferredSize(new Dimension(25, 25));
		addSpare.setBorder(BorderFactory.createEtchedBorder());
		addSpare.addActionListener(new ActionListener()  {
			public void actionPerformed(ActionEvent e) {
				OCmdCreateSpare cmd = new OCmdCreateSpare(_mng.getDoc());
				cmd.firstdo();
				_otherCmds.add(cmd);
			}			
		});
		but.add(addSpare);
		
		//end
		but.add(Box.createRigidArea(new Dimension(10, 35)));		
		buttons.add(but, new GBC(0, 0).setAnchor(GBC.NORTHEAST).setFill(GBC.HORIZONTAL));
		return buttons;
	}

	/**
	 * New rows are named from the current row count plus one; for example, with two rows the new
	 * row is "CriticalFailure3". Only the name is set before the row is added.
	 */
	private Action createAddAction(final JTable table) {
		Action add = new AbstractAction(null, ResIcon.getIcon("ADD_NEW")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				CriticalFailure newAddFailure = new CriticalFailure();
				newAddFailure.setProperty("name", "CriticalFailure" + (_criticalFailuresCtrl.getRowCount() + 1));
				addList(newAddFailure);
			}
		};
		return add;
	}
	

	/**
	 * Selected view rows are mapped to model indices before removal, so sorting does not remove
	 * the wrong rows; with nothing selected it only beeps.
	 */
	private Action createDelAction(final JTable table) {
		Action del = new AbstractAction(null, ResIcon.getIcon("REMOVE")) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				CvtDefaultTableModel model = ((CvtDefaultTableModel) table.getModel());
				int[] rowsInModel = CvtJXTable.getSelectedRowsInModel(table);
				if (rowsInModel.length == 0) {
					Toolkit.getDefaultToolkit().beep();
				} else {
					model.removeRows(rowsInModel);
				}
			}
		};
		return del;
	}
}
