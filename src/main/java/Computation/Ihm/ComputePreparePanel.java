/*
 * Lets the user prepare computations. The user picks a document, selects cases or case directories
 * in a bank tree, adds them to a cases table, and edits, duplicates or removes them there.
 * Choosing a document refreshes the tree for that document and selects its last computing case, or
 * its default case. The add button gathers the selected cases, runs a modal LoadCasesBoxWaiting,
 * then appends one row per case paired with the chosen document. The cases model is obtained from
 * the ComputePreparePanelAction, and on validation the same object builds the stoppable action
 * from it. Closing the panel clears the tree's document.
 */
package Computation.Ihm;

import Computation.Bank.BankTree;
import Computation.Bank.BankTreeModel;
import Computation.Bank.CmdDuplicateBankNode;
import Computation.Bank.ResultBank;
import Computation.Bank.ResultBankDir;
import Computation.Case.CaseAnalysis;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.BoxEditMultiTable;
import Cvt.Box.CurrentDocsPanel;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Action.ActionStoppable;
import Util.Exception.DialogException;
import Util.LanguageChangeListener;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.SwingUtils;
import Util.Swing.Table.JTableHTMLImportable;
import Util.Xml.HtmlTableHandlerForTableModel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ComputePreparePanel extends BoxDialogEXPanel implements LanguageChangeListener {

	private Appl _appl;
	private CurrentDocsPanel _docsPanel;
	
	private MyBankTree _bankTree;
	private CvtJXTable _casesCtrl;
	private CaseAnalysisTableModel _casesModel;
	private ComputePreparePanelAction _action;
	private ActionStoppable _actionResult = null;


	/**
	 * Only references are stored here; doCreate builds the controls.
	 */
	public ComputePreparePanel(Appl appl, ComputePreparePanelAction action){
		_appl = appl;
		_action = action;
	}

	public void register(){
		_appl.addLggChgListener(this);
	}

	@Override
	public void doCreate() {
		_docsPanel = new CurrentDocsPanel(_appl) {
			@Override
			protected void selectionChanged(Document doc) {
				// A null selection leaves the tree and its selection as they were.
				if (doc == null)
					return;
				BankTreeModel treeModel = (BankTreeModel) _bankTree.getModel();
				treeModel.refreshDoc(doc);
				CaseAnalysis selection = doc.getResultBank().getLastComputingCaseAnalysis();
				if( selection == null)
					selection = doc.getResultBank().getDefaultCaseAnalysis();
				// Any previous multi-selection in the tree is replaced by this single path.
				_bankTree.getSelectionModel().setSelectionPath( new TreePath( ResultBank.getCAPath( selection) ));
				_bankTree.updateAction();
			}
		};

		_docsPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_COMPUTE_PREPARE_DOCUMENTS_TITLE")));

		CvtJPanel panelBank = createBankPanel();
		panelBank.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_COURBE_CA_SELECT_CA")));
		
		AbstractButton addButton = createAddButton();
		addButton.setHideActionText(true);
		addButton.setSize(32, 32);

		CvtJPanel panelCases = createCasesPanel();
		panelCases.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_COMPUTE_PREPARE_CASES_TITLE")));

		// The top row splits width 20/30/30/20 across an empty spacer, the documents panel, the
		// bank tree and the add button. The button is anchored west with a 20 px left inset. The
		// top row takes 40% of the panel's height and the cases table 60%.
		JPanel panelTop = new CvtJPanel();
		panelTop.add(new JPanel(), 			new GBC(0,0).setFill(GridBagConstraints.BOTH).setWeight(20, 100));
		panelTop.add(_docsPanel, 			new GBC(1,0).setFill(GridBagConstraints.BOTH).setWeight(30, 100));
		panelTop.add(panelBank,  			new GBC(2,0).setFill(GridBagConstraints.BOTH).setWeight(30, 100));
		panelTop.add(addButton,  			new GBC(3,0).setFill(GridBagConstraints.NONE).setWeight(20, 100).setAnchor(GridBagConstraints.WEST).setInsets(0,20,0,0));

		add(panelTop,				new GBC(0,0).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.CENTER).setWeight(100, 40));
		add(panelCases,			new GBC(0,1).setFill(GridBagConstraints.BOTH).setWeight(100, 60));
	}

	@Override
	public void copyToCtrl() {
		assert _action!=null;
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		// Reset first so that if verifyAndCreateAction throws DialogException, getAction returns
		// null instead of an earlier action.
		_actionResult = null;
		_actionResult = _action.verifyAndCreateAction(Appl.getAppl().getFrame(), _casesModel);
	}
	
	public ActionStoppable getAction(){ return _actionResult; }
	
	@Override
	public void onClosing() {
		super.onClosing();
		BankTreeModel treeModel = (BankTreeModel) _bankTree.getModel();
		treeModel.refreshDoc(null);
	}

	@Override
	public void refreshUI() {
		
	}

	private CvtJPanel createCasesPanel() {
		// The table is built on the model owned by _action, which is the same model copyFromCtrl
		// later passes to verifyAndCreateAction.
		_casesModel = _action.getCATableModel();		
		_casesCtrl = new CvtJXTable(_casesModel){
			@Override
			public HtmlTableHandlerForTableModel getHtmlTableHandlerForTableModel(JTableHTMLImportable table, TableModel tableModel, int startingRow, int startingCol) {
				return new HtmlTableHandlerForTableModel(table, startingRow, startingCol, false);
			}
		};
		_casesCtrl.activateClipboardPaste();

		JPanel buttonsPanel = SwingUtils.createButtonsPanel(null,
				createEditAction(),
				createMultiActionActionAllCols(),
				createDuplicateAction(),
				null,
				createDelAction());

		CvtJPanel casesPanel = new CvtJPanel();
		casesPanel.add(buttonsPanel, 	new GBC(0,0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setAnchor(GridBagConstraints.NORTHWEST).setInsets(0, 10, 0, 0));
		casesPanel.add(new JScrollPane(_casesCtrl), 	new GBC(0,1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(0));

		return casesPanel;
	}
	
	private CvtJPanel createBankPanel(){
		_bankTree = new MyBankTree(_appl);
		_bankTree.setAllowModifications(true);
		// Discontiguous selection lets the user add several cases and directories in one click.
		_bankTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		
		Action[] actions = _bankTree.getActionsForButtons().toArray(new Action[0]);
		JPanel buttonsPanel = SwingUtils.createButtonsPanel(actions);

		CvtJPanel bankTreePanel = new CvtJPanel();
		bankTreePanel.add(buttonsPanel, 	new GBC(0,0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setAnchor(GridBagConstraints.NORTHWEST).setInsets(0, 10, 0, 0));
		bankTreePanel.add(new JScrollPane(_bankTree), 	new GBC(0,1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(0));

		return bankTreePanel;
	}
	
	private AbstractButton createAddButton(){
		GrifAbstractAction addAction = new GrifAbstractAction("DLG_COMPUTE_PREPARE_ADD", ResIcon.getIcon("ADD_DOWN")){
			@Override
			public void actionPerformed(ActionEvent e) {
				// Nodes that are neither a CaseAnalysis nor a matching ResultBankDir are ignored.
				// The list is not de-duplicated, so a case reached twice gives two rows.
				List<CvtTreeNode> nodes = _bankTree.getSelectedNodes();
				List<CaseAnalysis> cases = new ArrayList<>();
				for (CvtTreeNode node : nodes) {
					if( node instanceof CaseAnalysis){
						cases.add((CaseAnalysis) node);
					}
					// a bank directory of type 1 contributes all the cases it holds
					else if( node instanceof ResultBankDir &&  ((ResultBankDir) node).getObjectType() == 1){
						ResultBankDir bankDir = (ResultBankDir) node;
						cases.addAll( bankDir .getAllCases());
					}
				}
				if( cases.isEmpty()){
					CvtOptionPane.showErrorDialog(_bankTree, ResCvt.getString("DLG_COMPUTE_PREPARE_INVALID_SELECTION"));
					return;
				}

				Document doc = _docsPanel.getSelection();
				// DoModal's result is ignored: rows are added after the box closes in every case,
				// all paired with the document selected in the documents panel.
				LoadCasesBoxWaiting box = new LoadCasesBoxWaiting(doc, cases, _bankTree);
				box.DoModal();

				for(int i=0 ; i<cases.size() ; i++){
					CaseAnalysis ca = cases.get(i);
					_casesModel.addNewRow(doc, ca);
				}
			}
		};
		return addAction.createButton();		
	}

	
	private GrifAbstractAction createDelAction() {
		return new GrifAbstractAction("GLOBAL_REMOVE", 
				ResIcon.getIcon("REMOVE")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] rows = _casesCtrl.getSelectedRows();
				if (rows.length == 0)
					return;
				// Selected view rows are converted to model indices, since sorting or filtering
				// can make the two differ. All of them are then removed in one call.
				int[] modelRows = new int[rows.length];
				for (int i = 0; i < rows.length; i++)
					modelRows[i] = _casesCtrl.convertRowIndexToModel(rows[i]);
				_casesModel.removeRow(modelRows);
			}
		};
	}

	private GrifAbstractAction createEditAction(){
		return new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"),KeyStroke.getKeyStroke("alt ENTER")){
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] rows = _casesCtrl.getSelectedRows();
				// Acts only when exactly one row is selected. The row is repainted only when
				// editOptions reports a change.
				if( rows.length != 1)
					return;
				int rowModel = _casesCtrl.convertRowIndexToModel( rows[0] );
				Document doc =_casesModel.getDoc(rowModel);
				CaseAnalysis caSrc = _casesModel.getCA(rowModel);
				if( !caSrc.editOptions(getParentBox(), doc))
					return;
				_casesModel.fireTableRowsUpdated(rowModel, rowModel);
			}
		};
	}
	
	private GrifAbstractAction createDuplicateAction(){
		return new GrifAbstractAction("GLOBAL_DUPLICATE", ResIcon.getIcon("duplicate.gif")){
			@Override
			public void actionPerformed(ActionEvent e) {
				int[] rows = _casesCtrl.getSelectedRows();
				if( rows.length != 1)
					return;
				int rowModel = _casesCtrl.convertRowIndexToModel( rows[0] );
				Document doc =_casesModel.getDoc(rowModel);
				CaseAnalysis caSrc = _casesModel.getCA(rowModel);
				CmdDuplicateBankNode cmd = new CmdDuplicateBankNode(doc, caSrc, _bankTree);
				// If the duplicate command has no effect, nothing is added. Otherwise the copy is
				// appended as a new row with the same document. The view index that was selected
				// before is then selected again.
				cmd.firstdo();
				if( cmd.noEffect())
					return;
				CaseAnalysis newCa = (CaseAnalysis) cmd.getDuplicate();
				_casesModel.addNewRow(doc, newCa);
				_casesCtrl.setSelectedIdx(rows[0]);
			}
		};
	}


	private GrifAbstractAction createMultiActionActionAllCols(){
		return new GrifAbstractAction("DLG_MULTIEDIT", ResIcon.getIcon("multiEdit.gif")){
			@Override
			public void actionPerformed(ActionEvent e) {
				int [] rows = _casesCtrl.getSelectedRows();
				if (rows.length == 0)
				return;
				// Command recording is switched on before the multi-edit box opens. When the box
				// returns true, each recorded command goes onto its document's undo stack.
				// Otherwise each undoable command is undone, in list order. Recording is then
				// switched off again.
				_casesModel.setCommandHandlerEnable(true);
				BoxEditMultiTable box = BoxEditMultiTable.create(getParentWindow(), _casesCtrl, rows, true);
				List<Command> cmds = _casesModel.getCommandHandler();
				boolean ok = box.DoModal();
				if (cmds != null) {
					for (Command cmd : cmds) {
						if (ok) {
							cmd.getDoc().addCommandUndo(cmd);
						} else {
							if (cmd.isUndoable())
								cmd.undo();						
						}
					}
				}
				_casesModel.setCommandHandlerEnable(false);
			}
		};
	};


	/**
	 * Limits the tree's toolbar to refresh/expand/collapse, then add/duplicate/delete, all taken
	 * from the base class's _actionsMap. The null entry between the two groups is passed through
	 * to createButtonsPanel.
	 */
	private class MyBankTree extends BankTree{

		public MyBankTree(Appl appl) {
			super(new BankTreeModel(), appl);
		}
		@Override
		public List<GrifAbstractAction> getActionsForButtons() {
			List<GrifAbstractAction> actions = new ArrayList<GrifAbstractAction>();
			actions.add(_actionsMap.get("ACTION_REFRESH"));
			actions.add(_actionsMap.get("ACTION_EXPAND"));
			actions.add(_actionsMap.get("ACTION_COLLAPSE"));
			actions.add(null);
			actions.add(_actionsMap.get("ACTION_ADD_CA"));		
			actions.add(_actionsMap.get("ACTION_DUPLICATE"));		
			actions.add(_actionsMap.get("ACTION_DEL"));		
			return actions;
		}
		@Override
		public void updateAction() {
			super.updateAction();
		}
	}
}
