package Cvt.Util.Templates.Tree;

import Cvt.Appl;
import Cvt.Arbo.CvtTree;
import Cvt.Document;
import Cvt.Help.CvtHelp;

import Util.Appl.Option.OptionToolsInterface;
import Util.Appl.Option.OptionsToolsListener;
import Util.LanguageChangeListener;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.TreeModel;

/**
 * Panel holding the template tree. Nothing is built until doCreate() runs.
 */
public class TemplateTreePanel extends JPanel implements LanguageChangeListener {

	private TemplateTreeModel _treeModel;
	private CvtTree _tree;
	private JPanel _rootPanel;
	private Appl _appl;
	private TemplateTree.ActionOneTreeSelection _defaultTemplateDbleClickAction = null;

	public TemplateTreePanel(Appl appl, TemplateTree.ActionOneTreeSelection defaultTemplateDbleClickAction) {
		super(new BorderLayout());
		this._appl = appl;
		this._defaultTemplateDbleClickAction = defaultTemplateDbleClickAction;
	}

	/**Va créer l'arborescence et l'afficher dans une scrollbar */
	public void doCreate() {

		// Si une arboressance a été créé, elle n'a pas été supprimée (_rootPanel==null et _tree=null)
		// doit peut etre être supprimée explicitemenent
		_rootPanel = new JPanel(new BorderLayout());

		_treeModel = new TemplateTreeModel(this._appl, this);
		_tree = new TemplateTree(this._appl, _treeModel, this._defaultTemplateDbleClickAction);

		// Hides the tree and disables the panel while no document is open. The null check covers
		// events that arrive after dispose().
		this._appl.getDoc().addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (_tree == null) {
					return;
				}
				Document doc = _appl.getDocument();
				_tree.setVisible(doc != null);
				TemplateTreePanel.this.setEnabled(doc != null);
			}

		});

		// Only a change to the Template/Paths option triggers a reload. init() needs _treeModel,
		// so this listener ignores changes that arrive after dispose().
		this._appl.getApplOptions().addOptionsToolsListener(new OptionsToolsListener() {
			@Override
			public void optionChanged(OptionToolsInterface oldOpt, OptionToolsInterface newOpt) {
				if (_treeModel == null) {
					return;
				}
				if (OptionToolsInterface.concernProperty(oldOpt, newOpt, "Template", "Paths")) {
					TemplateTreePanel.this.init();
				}
			}
		});

		_rootPanel.add(new JScrollPane(_tree), BorderLayout.CENTER);
		add(_rootPanel, BorderLayout.CENTER);

		// Each call adds new listeners and a new root panel without removing earlier ones, so
		// doCreate() is meant to run once per panel.
		CvtHelp.setHelpID(this, "Templates.Tree");
	}

	/**Recharge le modèle de l'arborescence*/
	public void init() {
		// Throws NullPointerException if called before doCreate() or after dispose().
		_treeModel.reload();
	}

	/**Libère le modèle et l'arborescence */
	public void dispose() {
		if (_treeModel != null) {
			_treeModel = null;
		}
		if (_tree != null) {
			// The model is detached before the reference is dropped so the tree no longer points
			// to it.
			_tree.setModel(null);
			_tree = null;
		}
	}

	// *************************************************************************
	// Interactions
	// *************************************************************************

	/**Raffraichissement du panneau */
	@Override
	public void refreshUI() {
		// Throws NullPointerException if called before doCreate() or after dispose().
		this._tree.refreshUI();
	}

	/**Retourne le modèle de l'arborescence
	*@post retourne "null" tant que doCreate() n'a pas été lancé */
	public TreeModel getTreeModel() {
		return this._treeModel;
	}

	/**Retourne l'arborescence
	*@post retourne "null" tant que doCreate() n'a pas été lancé */
	public CvtTree getTree() {
		return _tree;
	}

}
