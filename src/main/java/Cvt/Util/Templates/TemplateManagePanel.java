/*
 * Edits the user's template library directories and shows the template tree in one dialog panel.
 * doCreate must run before copyToCtrl, which refills the directory list from the Template/Paths
 * option, initialises the tree panel and updates the remove button. Directories are added and
 * removed only in the list model. copyFromCtrl joins their absolute paths with ';'; it writes the
 * option and marks the options changed only when that string differs from the stored one.
 */
package Cvt.Util.Templates;

import Cvt.Appl;
import Cvt.ApplOptionsCreator;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Templates.Tree.TemplateTreePanel;

import Util.Exception.DialogException;
import Util.File.FileChooserUtility;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Gestion des modèles : les répertoires de bibliothèques de l'utilisateur (option "Template/Paths",
 * chemins séparés par des ';') et l'arbre des modèles, où un modèle peut être ouvert, supprimé ou
 * choisi comme modèle par défaut. Les répertoires sont enregistrés à la validation.
 */
public class TemplateManagePanel extends BoxDialogEXPanel {

	private final Appl _appl;
	/**
	 * Holds the listed directories; this model is the only state copyFromCtrl saves.
	 */
	private final DefaultListModel<File> _pathsModel = new DefaultListModel<>();
	private JList<File> _pathsList;
	private JButton _addBtn;
	private JButton _removeBtn;
	private TemplateTreePanel _treePanel;

	/**
	 * @param appl l'application
	 */
	public TemplateManagePanel(Appl appl) {
		super();
		_appl = appl;
	}

	@Override
	public String getTitle() {
		return ResCvt.getString("DLG_TEMPLATE_MANAGE_TITLE");
	}

	@Override
	public void doCreate() {
		_pathsList = new JList<>(_pathsModel);
		_pathsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Keeps the remove button enabled only while at least one directory is selected.
		_pathsList.addListSelectionListener(e -> updateButtons());

		_addBtn = new JButton(ResCvt.getString("GLOBAL_ADD"), ResIcon.getIcon("ADD_NEW"));
		_addBtn.addActionListener(e -> addDirectory());
		_removeBtn = new JButton(ResCvt.getString("GLOBAL_REMOVE"), ResIcon.getIcon("REMOVE"));
		_removeBtn.addActionListener(e -> removeDirectories());

		final CvtJPanel pathsPanel = new CvtJPanel();
		pathsPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_TEMPLATE_PATHS")));
		final JScrollPane pathsScroll = new JScrollPane(_pathsList);
		pathsScroll.setPreferredSize(new Dimension(400, 100));
		pathsPanel.add(pathsScroll, new GBC(0, 0, 1, 3).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(2));
		pathsPanel.add(_addBtn, new GBC(1, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(0, 0).setInsets(2));
		pathsPanel.add(_removeBtn, new GBC(1, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(0, 0).setInsets(2));

		_treePanel = new TemplateTreePanel(_appl, null);
		_treePanel.doCreate();
		_treePanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_TEMPLATE_AVAILABLE_LIST")));
		_treePanel.setPreferredSize(new Dimension(400, 300));

		add(pathsPanel, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setWeight(100, 0).setInsets(2));
		add(_treePanel, new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(2));
	}

	private void updateButtons() {
		_removeBtn.setEnabled(!_pathsList.isSelectionEmpty());
	}

	private void addDirectory() {
		final File dir = FileChooserUtility.chooserOpenDirectory(this, null);
		// Nothing is added when the chooser is cancelled or gives something that is not an
		// existing directory.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		final File abs = dir.getAbsoluteFile();
		// Choosing a directory already in the list leaves it listed once.
		if (!_pathsModel.contains(abs)) {
			_pathsModel.addElement(abs);
		}
		updateButtons();
	}

	private void removeDirectories() {
		final int[] selected = _pathsList.getSelectedIndices();
		// Indices are removed from the highest down so earlier removals do not shift the rest:
		// with rows 1 and 3 selected, removing 1 first would move the old row 3 to 2.
		for (int i = selected.length - 1; i >= 0; i--) {
			_pathsModel.remove(selected[i]);
		}
		updateButtons();
	}

	@Override
	public void copyToCtrl() {
		// Cleared first so that showing the panel again does not append the stored paths a second
		// time.
		_pathsModel.clear();
		final String paths = (String) _appl.getApplOptions().getProperty(ApplOptionsCreator.OPTION_TEMPLATE, ApplOptionsCreator.OPTION_TEMPLATE_PATHS);
		if (paths != null && !paths.isEmpty()) {
			for (String path : paths.split(";")) {
				// With "/a; ;/b" the blank middle entry is skipped and two directories are listed.
				if (!path.trim().isEmpty()) {
					_pathsModel.addElement(new File(path.trim()));
				}
			}
		}
		_treePanel.init();
		updateButtons();
	}

	@Override
	public void copyFromCtrl() throws DialogException {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _pathsModel.getSize(); i++) {
			// The separator goes before every path but the first, so an empty list gives an empty
			// string.
			if (sb.length() > 0) {
				sb.append(';');
			}
			sb.append(_pathsModel.get(i).getAbsolutePath());
		}
		final OptionsTools opts = _appl.getApplOptions();
		final String old = (String) opts.getProperty(ApplOptionsCreator.OPTION_TEMPLATE, ApplOptionsCreator.OPTION_TEMPLATE_PATHS);
		// If the option was never set, old is null, so even an empty list differs from it and the
		// empty string is written.
		if (!sb.toString().equals(old)) {
			opts.setProperty(ApplOptionsCreator.OPTION_TEMPLATE, ApplOptionsCreator.OPTION_TEMPLATE_PATHS, sb.toString());
			opts.changeIndice();
		}
	}
}
