/*
 * Adds a second tree listing the results that a ResultProvider offers for the first selected case.
 * Each result choice is kept as an Object[] of node values rather than as tree nodes, so it can
 * survive a change of case. changeCA reads the current leaf selection, rebuilds the tree from the
 * new provider, maps each stored path back onto the new nodes with convertPath, and falls back to
 * the first leaf. copyToCtrl restores _memorizedPath the same way, and copyFromCtrl validates the
 * leaf selection and stores it. After each selection change, subclasses refresh their axes and
 * root-dependent panels through refreshAxePanel and refreshGenerics.
 */
package Cvt.Courbe;

import Computation.Case.CAResultNode;
import Computation.Case.CAResultNodeTree;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.ResultProvider;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public abstract class BoxEditCourbeWithCAResult extends BoxEditCourbeWithCA {

	/**
	 * Sets the result tree's selection mode and decides whether copyFromCtrl accepts several
	 * results.
	 */
	private boolean _multiResultAllowed = false;
	protected JTree _caTree;
	protected ResultProvider _currentProvider;

	public BoxEditCourbeWithCAResult(JDialog parent, Document doc) {
		super(parent, doc);
	}

	public void setMultiCAResultAllowed(boolean multiCaREsultAllowed) {
		_multiResultAllowed = multiCaREsultAllowed;
	}

	/**
	 * Stored result paths, each an Object[] of node values. This stays null until a setter or
	 * copyFromCtrl assigns it; while it is null, copyToCtrl leaves the result tree as built.
	 */
	private List<Object[]> _memorizedPath = null;

	/**
	 * A null path gives an empty list rather than null, so copyToCtrl still rebuilds the tree but
	 * selects no path.
	 */
	public void setResultPath(Object[] path) {
		_memorizedPath = new ArrayList<Object[]>();
		if (path != null) {
			_memorizedPath.add(path);
		}
	}

	public void setResultPath(List<Object[]> path) {
		_memorizedPath = path;
	}

	public Object[] getResultPath() {
		return _memorizedPath.size() > 0 ? _memorizedPath.get(0) : null;
	}

	public List<Object[]> getResultPaths() {
		return _memorizedPath;
	}

	protected abstract void refreshAxePanel();

	// refresh any panel that depend on result root
	protected abstract void refreshGenerics();

	/**
	 * Provider for the first selected case, or null when there is no case.
	 */
	protected ResultProvider createResultProvider() {
		CaseAnalysis ca = getSelectedCA();
		if (ca != null) {
			return ca.createResultProvider();
		}
		return null;
	}

	/**
	 * Builds the result tree from the provider of the case selected when the dialog is created;
	 * changeCA and copyToCtrl later replace its model.
	 */
	@Override
	protected CvtJPanel createCaseTreePanel() {

		_currentProvider = createResultProvider();
			_caTree = new JTree();
			if (_multiResultAllowed) {
				_caTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			} else {
				_caTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
			}
			_caTree.setModel(new DefaultTreeModel(_currentProvider.getRoot()));
			_caTree.addTreeSelectionListener(new TreeSelectionListener() {
				@Override
				public void valueChanged(TreeSelectionEvent e) {
					// For each selected leaf, a null or empty column list from getAvailableData
					// shows a message. This happens only while the tree is on screen, so
					// selections made before the dialog appears raise no message.
					if (e.isAddedPath() && _caTree.getSelectionCount() > 0) {
						List<Object[]> selectedResultPath = getSelectedCAResult();
						for (Object[] resultPAth : selectedResultPath) {
							String[] cols = _currentProvider.getAvailableData(resultPAth);
							if (_caTree.isShowing() && (cols == null || cols.length == 0)) {
								CvtOptionPane.showMessageDialog(BoxEditCourbeWithCAResult.this,
										ResCvt.getString("DLG_MSG_COURBE_CA_CARESULT_NO_RESULT"));
							}
						}
						refreshAxePanel();
						refreshGenerics();
					}
				}
			});

		CvtJPanel caseTreePanel = new CvtJPanel(new GridBagLayout());
		caseTreePanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_COURBE_CA_SELECT_CARESULT")));
		JScrollPane scrollTargets = new JScrollPane(_caTree);
		scrollTargets.setPreferredSize(new Dimension(150, 150));
		caseTreePanel.add(scrollTargets, new GBC(0, 0).setFill(GridBagConstraints.BOTH));
		return caseTreePanel;
	}

	/**
	 * Rebuilds the result tree for the new case and keeps the earlier result choices wherever the
	 * new tree has matching values.
	 */
	@Override
	protected void changeCA() {
		CaseAnalysis selection = getSelectedCA();
		if (selection == null) {
			return;
		}
		_currentProvider = createResultProvider();

		// Read before the model is replaced, because getSelectedCAResult converts nodes of the old
		// tree.
		List<Object[]> previouslySelectedResults = getSelectedCAResult();

		_caTree.setModel(new DefaultTreeModel(_currentProvider.getRoot()));

		TreePath[] goodPaths = new TreePath[previouslySelectedResults.size()];
		for (int i = 0; i < previouslySelectedResults.size(); i++) {
			Object[] caResultPath = previouslySelectedResults.get(i);
			goodPaths[i] = convertPath(caResultPath);
		}

		// With no earlier leaf selection, descends through first children down to a leaf, for
		// example root, then its first group, then that group's first item.
		if (goodPaths.length == 0) {
			goodPaths = new TreePath[1];
			// selectionner une feuille
			TreeNode node = (TreeNode) _caTree.getModel().getRoot();
			while (node.getChildCount() != 0) {
				node = node.getChildAt(0);
			}
			goodPaths[0] = getPath(node);
		}

		_caTree.setSelectionPaths(goodPaths);
		for (TreePath treePath : goodPaths) {
			_caTree.expandPath(treePath);
		}
		_caTree.scrollPathToVisible(goodPaths[0]);

		refreshAxePanel();
		refreshGenerics();
	}

	/**
	 * Requires at least one result leaf, and exactly one unless multiple results are allowed;
	 * getSelectedCAResult drops nodes with children, so selecting only groups fails here.
	 */
	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		List<Object[]> selectedCAResult = getSelectedCAResult();
		if (selectedCAResult.size() == 0) {
			throw new DialogException(ResCvt.getString("DLG_MSG_COURBE_CA_CARESULT_ONE"), _caTree);
		}
		if (!_multiResultAllowed && selectedCAResult.size() != 1) {
			throw new DialogException(ResCvt.getString("DLG_MSG_COURBE_CA_CARESULT_ONE"), _caTree);
		}
		_memorizedPath = selectedCAResult;
	}

	/**
	 * Converts each selected leaf into its value path and skips nodes with children; returns an
	 * empty list when nothing is selected.
	 */
	protected List<Object[]> getSelectedCAResult() {
		List<Object[]> results = new ArrayList<Object[]>();
		TreePath[] paths = _caTree.getSelectionPaths();
		if (paths == null) {
			return results;
		}
		for (TreePath treePath : paths) {
			if (((TreeNode) treePath.getLastPathComponent()).getChildCount() > 0) {
				// on doit selectionner une feuille!!
				continue;
			}
			results.add(convertPath(treePath));
		}
		return results;
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		setResultPaths(_memorizedPath);
	}

	private void setResultPaths(List<Object[]> memorizedPath) {
		if (memorizedPath != null) {
			// A fresh provider's root is installed before mapping, so the paths are looked up in
			// the current case's tree.
			_caTree.setModel(new DefaultTreeModel(createResultProvider().getRoot()));
			TreePath[] goodPaths = new TreePath[memorizedPath.size()];
			for (int i = 0; i < memorizedPath.size(); i++) {
				Object[] caResultPath = memorizedPath.get(i);
				goodPaths[i] = convertPath(caResultPath);
			}
			_caTree.setSelectionPaths(goodPaths);
			_caTree.scrollPathToVisible(_caTree.getSelectionPath());
		}
	}

	/**
	 * Permet de rechercher un chemin dans l'arbo.
	 */
	private TreePath convertPath(Object[] pathMemorised) {
		// Walks down from the root, consuming path entries: at each level the first child that
		// matches at position k is appended and becomes the new parent. The search stops at the
		// first level with no match, so a partial match yields the deepest matching prefix; for
		// example, {A,B,X} with X absent gives root, A, B.
		CAResultNodeTree rootInTree = (CAResultNodeTree) _caTree.getModel().getRoot();
		List<TreeNode> pathForJTree = new ArrayList<TreeNode>();
		pathForJTree.add(rootInTree);

		CAResultNodeTree parent = rootInTree;
		int k = 0;
		Object nodePathValue; 
		boolean found = true;
		while (k < pathMemorised.length && found) {
			found = false;
			for (int j = 0; j < parent.getChildCount(); j++) {
				CAResultNodeTree child = (CAResultNodeTree) parent.getChildAt(j);

				boolean sameValue = true;
				nodePathValue = child.getPathValue();

				// A path-to-ignore node adds no value of its own (convertPath(TreePath) skips it),
				// so the entry is matched against its children, and both the node and the matching
				// child join the path.
				if (child.isPathToIgnore()) {
					Object valToSearch = pathMemorised[k];
					for (int l = 0; l < child.getChildCount(); l++) {
						CAResultNodeTree subChild = (CAResultNodeTree) child.getChildAt(l);
						nodePathValue = subChild.getPathValue();
						if (isSamePathValue(nodePathValue, valToSearch)) {
							// ok
							k++;
							pathForJTree.add(child);
							pathForJTree.add(subChild);
							parent = subChild;
							found = true;
							break;
						}
					}
					if (found) {
						break;
					}
				} else {
					if (nodePathValue instanceof Object[]) {
						Object[] nodePathValues = (Object[]) nodePathValue;
						for (int i = 0; i < nodePathValues.length; i++) {
							// A multi-value node consumes several entries, e.g. values {x,y} at
							// k=2 compare entries 2 and 3. If the memorized path is shorter, the
							// node does not match.
							if (k + i >= pathMemorised.length || !isSamePathValue(nodePathValues[i], pathMemorised[k + i])) {
								// les nodes ne sont pas identiques
								sameValue = false;
								break;
							}
						}
						if (sameValue) {
							// On a match, k advances by the number of values, for example from 2
							// to 4 for {x,y}.
							k += nodePathValues.length;
							// ok
							pathForJTree.add(child);
							parent = child;
							found = true;
							break;
						} else {
							continue;
						}
					} else {

						// il s'agit d'un seul element
						Object valToSearch = pathMemorised[k];
						if (isSamePathValue(nodePathValue, valToSearch)) {
							// ok
							k++;
							pathForJTree.add(child);
							parent = child;
							found = true;
							break;
						}
					}
				}
			}
		}
		return new TreePath(pathForJTree.toArray());
	}

	/**
	 * Both null match, CATargets match on engine ID, integer strings match by value, and anything
	 * else falls back to equals. For example, "7" and 7 match, "100" and 0 match through the
	 * second test, and "a" fails parsing and goes to equals.
	 */
	private boolean isSamePathValue(Object nodePathValue, Object valToSearch) {
		if (nodePathValue == null && valToSearch == null) {
			return true;
		}
		if (nodePathValue == null || valToSearch == null) {
			return false;
		}
		if (nodePathValue instanceof CATarget && valToSearch instanceof CATarget) {
			return ((CATarget) nodePathValue).getEngineID().equals(((CATarget) valToSearch).getEngineID());
		}
		try {
			// 0 et 100 sont consideres comme equivalents
			int a = Integer.parseInt(nodePathValue.toString());
			int b = Integer.parseInt(valToSearch.toString());
			if (a == b) {
				return true;
			}
			if ((a == 0 || a == 100) && (b == 0 || b == 100)) {
				return true;
			}
		} catch (Exception e) {
		}
		return nodePathValue.equals(valToSearch);
	}
	
	/**
	 * Permet de recuperer le path courant (et de tenir compte des pathForResult)
	 */
	private Object[] convertPath(TreePath pathInTree) {
		// Flattens the node values along the tree path, expanding Object[] values in order and
		// skipping ignored nodes; for example, values null, A, {x,y} give {A,x,y} once leading
		// nulls are dropped.
		ArrayList<Object> params = new ArrayList<Object>();
		for (int i = 0; i < pathInTree.getPathCount(); i++) {
			CAResultNode node = (CAResultNode) pathInTree.getPathComponent(i);
			Object pathValue = node.getPathValue();
			if (!node.isPathToIgnore()){
				if (pathValue instanceof Object[]) {
					// cela veut dire que l'on a plusieurs valeurs à ajouter
					Object[] pathValues = (Object[]) pathValue;
					for (int j = 0; j < pathValues.length; j++) {
						params.add(pathValues[j]);
					}
				} else {
					params.add(pathValue);
				}
			}
		}
		// on supprime les null au début
		while (!params.isEmpty() && params.get(0) == null) {
			params.remove(0);
		}
		return params.toArray();
	}

	/**
	 * Builds the root-to-node path by walking up the parents and inserting each one at the front.
	 */
	private TreePath getPath(TreeNode treeNode) {
		List<Object> nodes = new ArrayList<Object>();
		nodes.add(treeNode);
		TreeNode parent = treeNode.getParent();
		while (parent != null) {
			nodes.add(0, parent);
			parent = parent.getParent();
		}
		return new TreePath(nodes.toArray());
	}
}
