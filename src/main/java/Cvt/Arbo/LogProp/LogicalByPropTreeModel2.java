package Cvt.Arbo.LogProp;

import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTree;
import Cvt.Arbo.CvtTreeNodeDisplay;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListener;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Arbre des données d'un type du document, rangées par les valeurs de quelques propriétés : sous
 * la racine, un niveau par propriété (un noeud par valeur rencontrée), puis les données en feuilles.
 * Le modèle suit les changements des données de ce type et se reconstruit.
 */
public class LogicalByPropTreeModel2 extends DefaultTreeModel implements LogListener
{
	private static final long serialVersionUID = 1L;

	private final int _dataType;
	private final String[] _props;

	private DataManager _dataManager;
	private CvtTree _tree;

	/** Une reconstruction est déjà demandée (les évènements arrivent par paquets). */
	private boolean _rebuildPending = false;

	/**
	 * @param dataType type des données montrées
	 * @param props propriétés de rangement, de la plus générale à la plus fine
	 */
	public LogicalByPropTreeModel2(int dataType, String... props)
	{
		// No root until refreshDoc is called.
		super(null);
		_dataType = dataType;
		// With no property the data sit directly under the root.
		_props = props == null ? new String[0] : props;
	}

	/**
	 * @param tree l'arbre qui montre le modèle : il est déplié et garde sa sélection après chaque
	 *        reconstruction
	 */
	public void setTree(CvtTree tree)
	{
		_tree = tree;
	}

	/**
	 * @return le document montré, ou null
	 */
	public Document getDocument()
	{
		return _dataManager == null ? null : _dataManager.getDoc();
	}

	/**
	 * Change de document et reconstruit l'arbre.
	 */
	public void refreshDoc(Document doc)
	{
		// Leave the old manager first, so its events no longer trigger rebuilds; calling again
		// with the same document registers only once.
		if (_dataManager != null)
			_dataManager.removeLogicalListener(this);
		_dataManager = doc == null ? null : doc.getLogicalManager();
		if (_dataManager != null)
			_dataManager.addLogicalListener(this);
		rebuild();
	}

	/**
	 * Reconstruit l'arbre ; la donnée sélectionnée le reste.
	 */
	public void rebuild()
	{
		// Cleared first, so events arriving while rebuilding queue a new rebuild.
		_rebuildPending = false;
		// Read before setRoot, which replaces every node and loses the tree's selection.
		Logical selected = getSelectedLogical();

		if (_dataManager == null)
		{
			// A null root leaves the tree empty.
			setRoot(null);
			return;
		}

		CvtDefaultMutableTreeNode root = new CvtDefaultMutableTreeNode(
				new GroupDisplay(_dataManager.getTypeName(_dataType), null));

		List<Logical> logs = new ArrayList<>();
		// A null collection means no data; objects that are not Logical are skipped.
		Collection<?> all = _dataManager.logicals(_dataType);
		if (all != null)
		{
			for (Object obj : all)
			{
				if (obj instanceof Logical)
					logs.add((Logical) obj);
			}
		}
		// Leaves are sorted by name without case; group nodes come in the order their first data
		// is met, not sorted.
		logs.sort(Comparator.comparing(Logical::getUserUnderstandableName, String.CASE_INSENSITIVE_ORDER));

		CvtDefaultMutableTreeNode selectedNode = null;
		for (Logical log : logs)
		{
			CvtDefaultMutableTreeNode parent = root;
			// One level per property: with props ("a", "b"), a data with a = X and b = Y lands
			// under root, X, then Y.
			for (String prop : _props)
				parent = getGroupNode(parent, prop, valueText(log.getProperty(prop)));
			CvtDefaultMutableTreeNode leaf = new CvtDefaultMutableTreeNode(log);
			parent.add(leaf);
			// Matched by identity: if the manager replaced the object, the selection is lost.
			if (log == selected)
				selectedNode = leaf;
		}
		setRoot(root);

		if (_tree != null)
		{
			// The tree is fully expanded after each rebuild.
			_tree.expandAll();
			if (selectedNode != null)
			{
				TreePath path = new TreePath(selectedNode.getPath());
				_tree.setSelectionPath(path);
				_tree.scrollPathToVisible(path);
			}
		}
	}

	/**
	 * @return le noeud de la valeur sous le parent (créé s'il n'existe pas encore)
	 */
	private CvtDefaultMutableTreeNode getGroupNode(CvtDefaultMutableTreeNode parent, String prop, String value)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			// Every node this model creates is a CvtDefaultMutableTreeNode.
			CvtDefaultMutableTreeNode child = (CvtDefaultMutableTreeNode) parent.getChildAt(i);
			Object obj = child.getUserObject();
			// Groups are matched by their text, so different values with the same text share one
			// node; leaves never match.
			if (obj instanceof GroupDisplay && value.equals(((GroupDisplay) obj)._name))
				return child;
		}
		CvtDefaultMutableTreeNode node = new CvtDefaultMutableTreeNode(
				new GroupDisplay(value, _dataManager.getPropertyName(_dataType, prop)));
		parent.add(node);
		return node;
	}

	/**
	 * Texte d'une valeur de propriété : le nom d'une donnée, le texte d'une autre valeur, et
	 * "aucune" pour une valeur absente ou vide.
	 */
	private static String valueText(Object value)
	{
		String text;
		if (value instanceof Logical)
			text = ((Logical) value).getUserUnderstandableName();
		else
			text = value == null ? "" : value.toString();
		// Absent, null-named, empty and blank values all share the "none" group.
		return (text == null || text.isBlank()) ? ResCvt.getString("GLOBAL_NONE") : text;
	}

	private Logical getSelectedLogical()
	{
		// The tree must show this model, otherwise its selection belongs to another model.
		if (_tree == null || _tree.getModel() != this)
			return null;
		TreePath path = _tree.getSelectionPath();
		if (path == null || !(path.getLastPathComponent() instanceof CvtDefaultMutableTreeNode))
			return null;
		Object obj = ((CvtDefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
		return obj instanceof Logical ? (Logical) obj : null;
	}

	/**
	 * Reconstruction différée, une fois les évènements d'une modification tous reçus.
	 */
	private void rebuildLater()
	{
		// However many events arrive, only one rebuild is queued; it runs later on the event
		// thread.
		if (_rebuildPending)
			return;
		_rebuildPending = true;
		EventQueue.invokeLater(this::rebuild);
	}

	private boolean concernsMe(LogEvent... evts)
	{
		for (LogEvent evt : evts)
		{
			Logical log = evt.getLogical();
			// An event without a data counts as concerning this type, so the tree is rebuilt.
			if (log == null || log.getDataType() == _dataType)
				return true;
		}
		return false;
	}

	// -------------------------------------------------------------------------------------
	// LogListener

	@Override
	public void willBeAdded(LogEvent... evts)
	{
		// La reconstruction suit l'ajout.
	}

	@Override
	public void added(LogEvent... evts)
	{
		if (concernsMe(evts))
			rebuildLater();
	}

	@Override
	public void willBeRemoved(LogEvent... evts)
	{
		// La reconstruction suit la suppression.
	}

	@Override
	public void removed(LogEvent... evts)
	{
		if (concernsMe(evts))
			rebuildLater();
	}

	@Override
	public void willBeModified(LogEvent... evts)
	{
		// La reconstruction suit la modification.
	}

	@Override
	public void modified(LogEvent... evts)
	{
		if (concernsMe(evts))
			rebuildLater();
	}

	@Override
	public void modified(int type)
	{
		if (type == _dataType)
			rebuildLater();
	}

	@Override
	public void structureChange(int type)
	{
		if (type == _dataType)
			rebuildLater();
	}

	/**
	 * Noeud de rangement : la valeur d'une propriété (ou le nom du type pour la racine).
	 */
	private static final class GroupDisplay implements CvtTreeNodeDisplay
	{
		private final String _name;
		/** Nom de la propriété rangée (null pour la racine). */
		private final String _prop;

		GroupDisplay(String name, String prop)
		{
			_name = name;
			_prop = prop;
		}

		@Override
		public String getDisplayedName()
		{
			return _name;
		}

		@Override
		public Icon getDisplayedIcon()
		{
			return null;
		}

		@Override
		public String getToolTip(MouseEvent me)
		{
			// With a property, the tooltip reads "property : value".
			return _prop == null ? _name : _prop + " : " + _name;
		}

		@Override
		public String toString()
		{
			return _name;
		}
	}
}
