package Cvt.Arbo;

import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifActionMap;
import Cvt.Res.ResIcon;

import Util.Logging.Loggeur;
import Util.Txt.TextWrapper;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Class gérant l'arbre
 * 
 */
public class CvtTree extends JTree {

	protected static final String ACTION_EXPAND = "ACTION_EXPAND";
	protected static final String ACTION_COLLAPSE = "ACTION_COLLAPSE";
	protected static final String ACTION_REFRESH = "ACTION_REFRESH";
	protected static final String ACTION_DEL = "ACTION_DEL";
	protected static final String ACTION_ENTER = "ACTION_ENTER";
	protected final Map<String, GrifAbstractAction> _actionsMap = new HashMap<String, GrifAbstractAction>();

	/**
	 * Constructeur
	 * 
	 */
	public CvtTree(TreeModel model) {
		super(model);

		// Large-model mode goes with setRowHeight(0) below, which lets each row take its
		// renderer's own height.
		setLargeModel(true);

		// getModel casts to DefaultTreeModel, so any other model type would fail there.
		assert (model == null || model instanceof DefaultTreeModel);

		// ajout de l'arbre au manager d'info bulle
		ToolTipManager.sharedInstance().registerComponent(this);

		// creation du renderer
		setCellRenderer(createRenderer());

		//
		// listeners
		addMouseListener(new CvtTreeMouseListener(this));

		// The actions must exist before addActionKeys and refreshPopup, which read them from
		// _actionsMap.
		createAction();

		setRowHeight(0);

		InputMap imap = getInputMap(JComponent.WHEN_FOCUSED);
		ActionMap amap = getActionMap();
		//
		GrifActionMap.addActionKeys(_actionsMap, imap, amap);

		refreshPopup();
		//
		if(isPopupDynamic()) {
			// A dynamic popup is rebuilt on every selection change; otherwise the one built above
			// is kept.
			addTreeSelectionListener(e -> {
				refreshPopup();
			});
		}

	}

	/**
	 * rafraichit le popup
	 */
	private void refreshPopup() {
		JPopupMenu popupMenu = new JPopupMenu();
		fillPopup(popupMenu);
		setComponentPopupMenu(popupMenu);
	}

	/**
	 * retourne la classe de rendu des noeuds
	 * 
	 * @return renderer
	 */
	protected DefaultTreeCellRenderer createRenderer() {
		return new CvtTreeCellRenderer();
	}

	/**
	 * retourne true si l'arbre ne presente pas de boucle
	 * 
	 * @return true/false
	 */
	protected boolean verifyLoop(CvtTreeNode node) {
		// The default accepts every node; a subclass may refuse a node so expand or collapse skips
		// it.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.JTree#getModel()
	 */
	public DefaultTreeModel getModel() {
		return (DefaultTreeModel) super.getModel();
	}

	/**
	 * renvoie le path correspondant à un noeud
	 * 
	 * @param node
	 * @return TreePath
	 */
	public TreePath getPath(TreeNode node) {
		return new TreePath(getModel().getPathToRoot(node));
	}

	/**
	 * renvoie le noeud correspondant à un TreePath
	 * 
	 * @param path
	 * @return CvtTreeNode
	 */
	public CvtTreeNode getNode(TreePath path) {
		return (CvtTreeNode) path.getLastPathComponent();
	}

	/**
	 * retourne la racine du model
	 */
	public CvtTreeNode getRoot() {
		return (CvtTreeNode) getModel().getRoot();
	}

	/**
	 * retourne la liste des noeuds selectionnés
	 * 
	 * @return the selected elements ( possibly empty list !!! )
	 */
	public List<CvtTreeNode> getSelectedNodes() {
		List<CvtTreeNode> nodes = new ArrayList<CvtTreeNode>();
		TreePath[] paths = getSelectionPaths();
		if(paths != null) {
			for(int i = 0; i < paths.length; i++) {
				nodes.add((CvtTreeNode) paths[i].getLastPathComponent());
			}
		}
		return nodes;
	}

	/**
	 * return the current object only if only one is selected
	 * 
	 * @return node or null
	 */
	public CvtTreeNode getSelectedNode() {
		List<CvtTreeNode> nodes = getSelectedNodes();
		if(nodes.size() == 1) {
			return nodes.get(0);
		}
		return null;
	}

	/**
	 * gestion du ToolTip
	 */
	public String getToolTipText(MouseEvent event) {
		// recuperation du noeud
		Point p = event.getPoint();
		int selRow = getRowForLocation(p.x, p.y);
		if(selRow != -1) {
			TreePath path = getPathForRow(selRow);
			if(path != null) {
				CvtTreeNode node = getNode(path);
				if(node != null && node.getToolTip(event) != null) {
					// Tooltip text is wrapped into HTML at 40 characters per line so long texts
					// stay readable.
					return TextWrapper.wrapToHtml(node.getToolTip(event), 40);
				}
			}
		}
		return super.getToolTipText(event);
	}

	/**
	 * mise à jour des languages RAZ des textes
	 */
	public final void refreshUI() {
		for(Map.Entry<String, GrifAbstractAction> entry : _actionsMap.entrySet()) {
			GrifAbstractAction action = entry.getValue();
			if(null != action) {
				action.refreshUI();
				// Button texts are removed after the refresh so toolbar buttons show only icons in
				// the new language.
				action.deleteTextButtons();
			}
		}
	}

	/**
	 * expand recursive des tableaux
	 * 
	 * @param node
	 * @param depth
	 */
	protected void expandRecursiv(CvtTreeNode node, int depth) {
		// expand de la page
		expandPath(getPath(node));

		// findChildPages returns every nested folder in depth-first order, so one pass expands the
		// whole subtree; depth is not used.
		List<CvtTreeNode> childDirs = findChildPages(node);

		for(CvtTreeNode page : childDirs) {
			expandPath(getPath(page));
		}
	}

	/**
	 * collapse recursive de tous les dossiers de page
	 * 
	 * @param node
	 */
	protected void collpaseRecursiv(CvtTreeNode node) {
		List<CvtTreeNode> childDirs = findChildPages(node);

		// The walk runs in reverse, so the deepest folders close before their parents, which would
		// otherwise stay expanded inside a collapsed parent.
		for(int i = childDirs.size() - 1; i >= 0; i--) {
			collapsePath(getPath(childDirs.get(i)));
		}

		// collapse de ce dossier ( après ses enfants !!!)
		collapsePath(getPath(node));
	}

	/**
	 * recherche tous les dossiers de pages enfants
	 * 
	 * @param node
	 * @return List<CvtTreeNode>
	 */
	private List<CvtTreeNode> findChildPages(CvtTreeNode node) {
		ArrayList<CvtTreeNode> dirs = new ArrayList<CvtTreeNode>();

		// Only nodes that allow children count as folders; leaves are neither returned nor
		// searched.
		if(node.getAllowsChildren()) {
			for(int i = 0; i < node.getChildCount(); i++) {
				CvtTreeNode child = (CvtTreeNode) node.getChildAt(i);
				if(child.getAllowsChildren()) {
					dirs.add(child);
					dirs.addAll(findChildPages(child));
				}
			}
		}
		return dirs;
	}

	/**
	 * creation des actions
	 */
	protected void createAction() {
		_actionsMap.put(ACTION_EXPAND, new GrifAbstractAction("GLOBAL_EXPAND",
				ResIcon.getIcon("expand.gif"), null) {

			public void actionPerformed(ActionEvent e) {
				TreePath[] paths = getSelectionPaths();
				if(paths == null) {
					return;
				}
				for(int i = 0; i < paths.length; i++) {
					CvtTreeNode node = getNode(paths[i]);
					if(verifyLoop(node)) {
						expandRecursiv(node, 0);
					}
				}
			}
		});

		//
		_actionsMap.put(ACTION_COLLAPSE, new GrifAbstractAction("GLOBAL_COLLAPSE",
				ResIcon.getIcon("collapse.gif"), null) {

			public void actionPerformed(ActionEvent e) {
				TreePath[] paths = getSelectionPaths();
				if(paths == null) {
					return;
				}
				for(int i = 0; i < paths.length; i++) {
					CvtTreeNode node = getNode(paths[i]);
					if(verifyLoop(node)) {
						collpaseRecursiv(node);
					}
				}
			}
		});

		//
		_actionsMap.put(ACTION_REFRESH, new GrifAbstractAction("GLOBAL_REFRESH",
				ResIcon.getIcon("REFRESH"), null) {

			public void actionPerformed(ActionEvent e) {
				getModel().reload();
			}
		});

		// ///////////////////////////////////////
		// ACTION_DEL
		// ///////////////////////////////////////
		_actionsMap.put(ACTION_DEL, new GrifAbstractAction("GLOBAL_REMOVE",
				ResIcon.getIcon("REMOVE"), KeyStroke.getKeyStroke("DELETE")) {

			public void actionPerformed(ActionEvent e) {
				if(!canModifyModel())
					return;

				deleteSelection();
			}
		});

		// ////////////////// ACTION ENTER
		_actionsMap.put(ACTION_ENTER, new GrifAbstractAction("GLOBAL_PROPERTIES",
				ResIcon.getIcon("Global.Edit"), KeyStroke.getKeyStroke("ENTER")) {

			public void actionPerformed(ActionEvent e) {
				if(!canModifyModel())
					return;

				defaultAction();
			}
		});

	}

	/**
	 * met à jour l'état des action en fonction de la selection
	 */
	protected void updateAction() {
		// activation/desactivation des raccourcis
		// selection d'un dossier -> expand/collapse

		boolean nodeWithChild = false;
		List<CvtTreeNode> nodes = getSelectedNodes();
		for(CvtTreeNode cvtTreeNode : nodes) {
			if(cvtTreeNode.getChildCount() > 0) {
				nodeWithChild = true;
				break;
			}
		}
		if(null != _actionsMap.get(CvtTree.ACTION_EXPAND)) {
			_actionsMap.get(CvtTree.ACTION_EXPAND).setEnabled(nodeWithChild);
		}
		if(null != _actionsMap.get(CvtTree.ACTION_COLLAPSE)) {
			_actionsMap.get(CvtTree.ACTION_COLLAPSE).setEnabled(nodeWithChild);
		}
		//
		if(null != _actionsMap.get(CvtTree.ACTION_REFRESH)) {
			_actionsMap.get(CvtTree.ACTION_REFRESH).setEnabled(true);
		}
		/** la suppression. */
		boolean selection = canModifyModel() && !nodes.isEmpty();
		//
		if(null != _actionsMap.get(CvtTree.ACTION_DEL)) {
			// Deleting is refused when any selected node has children, so only leaves can be
			// removed.
			_actionsMap.get(CvtTree.ACTION_DEL).setEnabled(selection && !nodeWithChild);
		}
		/** les propriétés. */
		if(null != _actionsMap.get(CvtTree.ACTION_ENTER)) {
			_actionsMap.get(CvtTree.ACTION_ENTER).setEnabled(selection);

		}
	}

	// /////////////////////////////////////////////
	// Modifications du model possibles ?
	// /////////////////////////////////////////////

	/**
	 * flag d'autorisation de modifications par l'arbre
	 */
	protected boolean _allowModifications = true;

	/**
	 * autorise ou non la modification du model par l'arbre
	 * 
	 * @param allow
	 */
	public void setAllowModifications(boolean allow) {
		_allowModifications = allow;
	}

	/**
	 * return true si le model peut être modifié
	 * 
	 */
	protected boolean canModifyModel() {
		return _allowModifications;
	}

	/**
	 * on doit pouvoir editer que la feuille
	 * 
	 * @return boolean
	 */
	protected boolean editOnlyLeafOnDbleClick() {
		return true;
	}

	/**
	 * Click Adapter pour avoir la methode editSelection()
	 * 
	 * 
	 */
	private class CvtTreeMouseListener extends MouseAdapter {

		private CvtTree _tree;

		private CvtTreeMouseListener(CvtTree tree) {
			_tree = tree;
		}

		/**
		 * on double click on this, edit
		 */
		public void mouseClicked(MouseEvent e) {
			// A double-click while editing is allowed edits only a single selection, and by
			// default only a leaf; every other click just refreshes action states.
			if(e.getClickCount() == 2 && canModifyModel()) {
				// verification etat actions
				updateAction();

				// si un seul element est selectionné : edit
				List<CvtTreeNode> nodes = getSelectedNodes();
				if(nodes.size() == 1) {
					if(!editOnlyLeafOnDbleClick() || nodes.get(0).getChildCount() == 0) {

						defaultAction();
					}
				}
			} else {
				updateAction();
			}
		}

	}

	/**
	 * action par defaut : en general la premiere du popup... liée à la touche
	 * enter
	 */
	protected void defaultAction() {
		// en géneral on edite la selection
		editSelection();
	}

	/**
	 * supprime la selection.
	 */
	protected void deleteSelection() {
		// par défaut rien
	}

	/**
	 * edite la selection.
	 */
	protected void editSelection() {
		// par défaut rien
	}


	/**
	 * 
	 * @return true if popup is dynamic
	 */
	protected boolean isPopupDynamic() {
		return false;
	}

	/**
	 * rempli le popup menu
	 * 
	 * @param popup
	 */
	protected void fillPopup(JPopupMenu popup) {
		// Delete and properties stay out of the default popup and are reached through their key
		// strokes.
		popup.add(_actionsMap.get(CvtTree.ACTION_EXPAND));
		popup.add(_actionsMap.get(CvtTree.ACTION_COLLAPSE));
		popup.add(_actionsMap.get(CvtTree.ACTION_REFRESH));
	}

	/**
	 * @return liste des actions pour les boutons
	 */
	public List<GrifAbstractAction> getActionsForButtons() {
		return new ArrayList<GrifAbstractAction>();
	}

	/**
	 * Reload du model en cas de problème du !!! processEvent()
	 */
	protected void processEvent(AWTEvent e) {
		try {
			// Any exception from Swing event handling, often a model out of step with the view, is
			// logged and the model reloaded, so the tree keeps working.
			super.processEvent(e);
		} catch(Exception ex) {
			// en cas d'exception on fait un fix du model
			getModel().reload();
			Loggeur.log(Loggeur.WARNING, getClass() + " processEvent() error => reload");
			Loggeur.log(Loggeur.FINEST, ex);
		}
	}

	/**
	 * 
	 * @return parent window
	 */
	public Window getParentWindow() {
		return (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
	}

	/**
	 * Expand toutes les lignes de l'arbre
	 */
	public void expandAll() {
		// getRowCount grows as rows expand, so newly shown children are expanded later in the same
		// loop.
		for(int i = 0; i < this.getRowCount(); i++) {
			this.expandRow(i);
		}
	}

}// CvtTree
