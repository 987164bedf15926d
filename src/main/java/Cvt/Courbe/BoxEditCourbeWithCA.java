/*
 * Builds a curve-editing dialog whose data comes from one or more case analyses picked in the
 * document's result bank tree. doCreate lays out a legend field, the bank tree panel, an optional
 * case panel supplied by subclasses, and a bottom area that puts a subclass axes panel above the
 * inherited bottom. The list _cases is the shared state: tree listeners and setCAPath rewrite it,
 * then call the abstract changeCA so subclasses can rebuild the views that depend on it.
 * copyToCtrl pushes _cases and the default-case flag into the controls, and copyFromCtrl validates
 * the tree selection and rebuilds _cases from it, throwing DialogException when the choice is
 * invalid.
 */
package Cvt.Courbe;

import Computation.Bank.BankNode;
import Computation.Bank.BankTree;
import Computation.Bank.BankTreeModel;
import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;

import Cvt.Arbo.CvtTreeNode;
import Cvt.Ctrl.CvtJLabel;
import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class BoxEditCourbeWithCA extends BoxEditCourbe {

	/**
	 * Selected case analyses; getSelectedCA reads only the first entry. setCases keeps the
	 * caller's list itself, so a later setCAPath clears and refills that same list.
	 */
	protected List<CaseAnalysis> _cases = null;
	/**
	 * True when the curve follows the case currently displayed in the result bank rather than a
	 * tree selection; copyFromCtrl recomputes it from the radio buttons.
	 */
	private boolean _useDefaultCA = false;
	protected Document _doc;
	/**
	 * Must be set before doCreate: it fixes the bank tree's selection mode and decides whether
	 * copyFromCtrl accepts several cases.
	 */
	private boolean _multiCaseAllowed = false;
	/**
	 * Combined in updateVisibleState with a non-null displayed case to decide whether the
	 * default/specific radio buttons are shown.
	 */
	private boolean _defaultCADisplayAllowed = false;
	private JRadioButton _useDefaultCACtrl;
	private JLabel _useDefaultCALbl;
	private JRadioButton _useSpecificCACtrl;
	private BankTree _bankTree;
	protected CvtJPanel _bankTreePanel;

	public BoxEditCourbeWithCA(JDialog parent, Document doc) {
		super(parent);
		_doc = doc;
	}
	
	@Override
	public String getTitle() {
		return ResCvt.getString("DLG_COURBE_EDIT_DATA");
	}

	@Override
	protected void doCreate() {
		CvtJPanel mainPanel = new CvtJPanel(new GridBagLayout());
		int y = 0;

		// Makes sure at least one case exists before createCaseTreePanel runs, falling back to the
		// bank's default case analysis so subclasses can build from getSelectedCA.
		if (_cases == null) {
			_cases = new ArrayList<CaseAnalysis>();
		}
		if (_cases.isEmpty()) {
			_cases.add(_doc.getResultBank().getDefaultCaseAnalysis());
		}

		// titre courbe
		JLabel titleLbl = new JLabel(ResCvt.getString("DLG_COURBE_DATA_LEGENDE"));
		_legend = new CvtJTextField(20);
		mainPanel.add(titleLbl, new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(10, 10, 5, 10).setWeight(0, 0));
		mainPanel.add(_legend, new GBC(1, y++).setAnchor(GridBagConstraints.EAST).setInsets(10, 10, 5, 10).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));

		_bankTreePanel = createBankTreePanel();
		CvtJPanel caseTreePanel = createCaseTreePanel();
		// When a subclass supplies a case panel, both panels share the expandable row inside a
		// user-resizable vertical split; otherwise the bank panel fills that row alone.
		if (caseTreePanel != null) {
			JSplitPane sp = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, _bankTreePanel, caseTreePanel);
			mainPanel.add(sp, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.BOTH).setInsets(5, 10, 5, 10).setWeight(100, 100));
		} else {
			mainPanel.add(_bankTreePanel, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.BOTH).setInsets(5, 10, 0, 10).setWeight(100, 100));
		}
		
		JPanel bottom = getBottom();
		if (bottom != null) {
			mainPanel.add(bottom, new GBC(0, y++, 2, 1).setAnchor(GridBagConstraints.CENTER).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(5, 10, 5, 10));
		}

		classicInit(mainPanel);
	}

	/**
	 * Builds the read-only bank tree with radio buttons that choose between the displayed case and
	 * a specific selection, and routes tree selection changes into _cases and changeCA.
	 */
	protected CvtJPanel createBankTreePanel() {
		// CaseAnalysis
		BankTreeModel model = new BankTreeModel(_doc.getResultBank());
		_bankTree = new BankTree(model, _doc.getAppl());
		_bankTree.setAllowModifications(false);
		if (_multiCaseAllowed) {
			_bankTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		} else {
			_bankTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		}
		_bankTree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Only additions are handled, so deselection and clearSelection never reach
				// changeCA. In multi mode, _cases is replaced by every selected node of object
				// type 3, cast to CaseAnalysis; in single mode, only such a node updates _cases
				// through setCAPath.
				if (e.isAddedPath() && _bankTree.getSelectionCount() > 0) {
					if (_multiCaseAllowed) {
						List<CvtTreeNode> nodes = _bankTree.getSelectedNodes();
						List<CaseAnalysis> cases = new ArrayList<CaseAnalysis>();
						for (CvtTreeNode cvtTreeNode : nodes) {
							BankNode node = (BankNode) cvtTreeNode;
							// 3 : noeud de type cas d'analyse
							if (node.getObjectType() == 3) {
								cases.add((CaseAnalysis) node);
							}
						}
						_cases = cases;
					} else {
						BankNode node = (BankNode) _bankTree.getSelectedNodes().get(0);
						if (node.getObjectType() == 3) {
							setCAPath((CaseAnalysis) node);
						}
					}
					// Also runs when the single selected node is not a case; subclasses then see
					// _cases unchanged.
					changeCA();
				}
			}
		});

		CvtJPanel bankTreePanel = new CvtJPanel(new GridBagLayout());
		bankTreePanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_COURBE_CA_SELECT_CA")));
		JScrollPane scrollBank = new CvtJScrollPane(_bankTree);
		scrollBank.setPreferredSize(new Dimension(150, 120));

		_useDefaultCACtrl = new JRadioButton(ResCvt.getString("DLG_COURBE_CA_SELECT_CA_DISPLAYED"));
		_useDefaultCACtrl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateEnableState();
			}
		});
		_useDefaultCALbl = new CvtJLabel(ResIcon.getIcon("EYE"));
		_useSpecificCACtrl = new JRadioButton(ResCvt.getString("DLG_COURBE_CA_SELECT_CA_SPEC"));
		_useSpecificCACtrl.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Seeds _cases with the bank's displayed case, if there is one, and lets
				// subclasses refresh. The tree selection, which was cleared while the default
				// option was active, is not set here.
				updateEnableState();
				CaseAnalysis ca = _doc.getResultBank().getDisplayedCase();
				if (ca != null) {
					setCAPath(ca);
					changeCA();
				}
			}
		});
		ButtonGroup grp = new ButtonGroup();
		grp.add(_useDefaultCACtrl);
		grp.add(_useSpecificCACtrl);
		// The default option starts selected; copyToCtrl sets the real state when the buttons are
		// visible.
		_useDefaultCACtrl.setSelected(true);

		bankTreePanel.add(_useDefaultCACtrl, new GBC(0, 0).setFill(GridBagConstraints.NONE).setWeight(0, 0).setAnchor(GridBagConstraints.WEST));
		bankTreePanel.add(_useDefaultCALbl, new GBC(1, 0).setFill(GridBagConstraints.NONE).setWeight(100, 0).setAnchor(GridBagConstraints.WEST));
		bankTreePanel.add(_useSpecificCACtrl, new GBC(0, 1, 2, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setAnchor(GridBagConstraints.WEST));
		bankTreePanel.add(scrollBank, new GBC(0, 2, 2, 1).setFill(GridBagConstraints.BOTH));

		return bankTreePanel;
	}

	/**
	 * Enables the scroll pane, which is the tree's grandparent through the viewport, only when a
	 * specific case is chosen; otherwise it also clears the tree selection.
	 */
	private void updateEnableState() {
		boolean useSpecificCA = _useSpecificCACtrl.isSelected();
		_bankTree.getParent().getParent().setEnabled(useSpecificCA);
		if (!useSpecificCA) {
			_bankTree.clearSelection();
		}
	}

	/**
	 * Shows the radio buttons and eye icon only if default display is allowed and the bank has a
	 * displayed case. The scroll pane is re-enabled because, with the buttons hidden, copyToCtrl
	 * skips updateEnableState. revalidate re-lays out the panel after the visibility changes.
	 */
	private void updateVisibleState() {
		boolean visible = _defaultCADisplayAllowed && _doc.getResultBank().getDisplayedCase() != null;
		_useDefaultCACtrl.setVisible(visible);
		_useSpecificCACtrl.setVisible(visible);
		_useDefaultCALbl.setVisible(visible);
		_bankTree.getParent().getParent().setEnabled(true);
		_useDefaultCACtrl.getParent().revalidate();
	}

	protected abstract CvtJPanel createCaseTreePanel();

	protected abstract JPanel createAxesPanel();

	/**
	 * Stacks the subclass axes panel, when there is one, above the inherited bottom panel in a
	 * single column.
	 */
	@Override
	protected JPanel getBottom() {
		JPanel panelAxes = createAxesPanel();
		JPanel panelBottom = super.getBottom();
		JPanel panel = new JPanel(new GridBagLayout());
		int y = 0;
		if (panelAxes != null) {
			panel.add(panelAxes, new GBC(0, y++).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH).setWeight(100, 0));
		}
		panel.add(panelBottom, new GBC(0, y++).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH).setWeight(100, 0));
		return panel;
	}

	protected abstract void changeCA();

	public void setCases(List<CaseAnalysis> cases) {
		_cases = cases;
	}

	/**
	 * Replaces the contents of _cases with this one case, reusing the existing list when there is
	 * one.
	 */
	public void setCAPath(CaseAnalysis ca) {
		if (_cases == null) {
			_cases = new ArrayList<CaseAnalysis>();
		} else {
			_cases.clear();
		}
		_cases.add(ca);
	}

	public void setMultiCaseAllowed(boolean multiCaseAllowed) {
		_multiCaseAllowed = multiCaseAllowed;
	}

	public void setDefaultCADisplayAllowed(boolean defaultCADisplayAllowed) {
		_defaultCADisplayAllowed = defaultCADisplayAllowed;
	}

	public void setDefaultCADisplay(boolean defaultCADisplay) {
		_useDefaultCA = defaultCADisplay;
	}

	public boolean isDefaultCADisplayed() {
		return _useDefaultCA;
	}

	public CaseAnalysis getSelectedCA() {
		// First case, or null when there is none; after a multi-selection this is the first
		// selected case node.
		return (_cases != null && !_cases.isEmpty()) ? _cases.get(0) : null;
	}
	
	public List<CaseAnalysis> getCases() {
		return _cases;
	}

	@Override
	protected void copyFromCtrl() throws DialogException {

		super.copyFromCtrl();
		_cases = new ArrayList<CaseAnalysis>();

		// The default case is used only if its button is visible and selected; when the buttons
		// are hidden, a tree selection is required.
		_useDefaultCA = _useDefaultCACtrl.isVisible() && _useDefaultCACtrl.isSelected();

		if (!_useDefaultCA) {
			// Single mode needs exactly one selected node and multi mode at least one; for
			// example, two nodes in single mode, or zero in either mode, raise the same message.
			if ((!_multiCaseAllowed && _bankTree.getSelectionCount() != 1) || (_multiCaseAllowed && _bankTree.getSelectionCount() == 0)) {
				throw new DialogException(ResCvt.getString("DLG_MSG_COURBE_CA_CARESULT_ONE"), _bankTree);
			}

			if (!_multiCaseAllowed) {
				// A selected node with children is rejected, so only leaves count as a choice.
				if (((TreeNode) _bankTree.getSelectionPath().getLastPathComponent()).getChildCount() > 0) {
					// on doit selectionner une feuille!!
					throw new DialogException(ResCvt.getString("DLG_MSG_COURBE_CA_CARESULT_ONE"), _bankTree);
				}
			} else {
				// multiple selection
				TreePath[] paths = _bankTree.getSelectionPaths();
				for (TreePath path : paths) {
					if (((TreeNode) path.getLastPathComponent()).getChildCount() > 0) {
						// on doit selectionner une feuille!!
						throw new DialogException(ResCvt.getString("DLG_MSG_COURBE_CA_CARESULT_ONE"), _bankTree);
					}
				}

				// faut qu'ils soient de la meme famille
				String engineID = null;
				// Every selected CaseAnalysis leaf must share the engine ID of the first one
				// found; leaves of other types are not compared.
				for (TreePath path : paths) {
					TreeNode node = (TreeNode) path.getLastPathComponent();
					if (node instanceof CaseAnalysis) {
						if (engineID == null) {
							engineID = ((CaseAnalysis) node).getEngineID();
						} else {
							if (!engineID.equals(((CaseAnalysis) node).getEngineID())) {
								throw new DialogException(ResCvt.getString("DLG_MSG_COURBE_CA_SAME_ENGINE"), _bankTree);
							}
						}
					}
				}
			}

			// Only nodes of object type 3 enter _cases, so a leaf of another type passes
			// validation but adds nothing.
			List<CvtTreeNode> nodes = _bankTree.getSelectedNodes();
			for (CvtTreeNode cvtTreeNode : nodes) {
				BankNode node = (BankNode) cvtTreeNode;
				if (node.getObjectType() == 3) {
					_cases.add((CaseAnalysis) node);
				}
			}
		} else {
			// The default button is visible only when updateVisibleState found a displayed case,
			// so this stores that bank case.
			CaseAnalysis caseToDisplay = _doc.getResultBank().getDisplayedCase();
			_cases.add(caseToDisplay);
		}
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		// With no cases, the bank root is selected; otherwise each case's path from
		// ResultBank.getCAPath is selected, and the view scrolls to the first selection.
		if (_cases == null) {
			_bankTree.setSelectionPath(new TreePath(_doc.getResultBank()));
		} else {
			TreePath[] paths = new TreePath[_cases.size()];
			for (int i = 0; i < _cases.size(); i++) {
				paths[i] = new TreePath(ResultBank.getCAPath(_cases.get(i)));
			}
			_bankTree.setSelectionPaths(paths);
		}
		_bankTree.scrollPathToVisible(_bankTree.getSelectionPath());
		updateVisibleState();
		// The radio state is restored only when the buttons are shown; updateEnableState then
		// enables the tree or clears its selection to match.
		if (_useDefaultCACtrl.isVisible()) {
			_useSpecificCACtrl.setSelected(!_useDefaultCA);
			_useDefaultCACtrl.setSelected(_useDefaultCA);
			updateEnableState();
		}
	}
}
