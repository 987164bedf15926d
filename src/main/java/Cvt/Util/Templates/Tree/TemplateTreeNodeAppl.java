package Cvt.Util.Templates.Tree;

import Cvt.Appl;
import Cvt.ApplOptionsCreator;
import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;

/**
 * Racine de l'arbre des modèles d'une application : ses enfants sont les bibliothèques de modèles,
 * c'est-à-dire le répertoire des modèles de l'utilisateur, celui des modèles livrés et ceux de
 * l'option "Template/Paths", quand ils existent.
 */
public class TemplateTreeNodeAppl extends TemplateTreeNode {

	private final Appl _appl;
	/** Composant parent des curseurs d'attente et messages de construction des index. */
	private final Component _parent;
	/** Bibliothèques au moment de la construction. */
	private final List<File> _directories;

	/**
	 * @param appl l'application
	 * @param parent composant parent des curseurs d'attente, ou null
	 */
	public TemplateTreeNodeAppl(Appl appl, Component parent) {
		super();
		_appl = appl;
		_parent = parent;
		// The list is taken once. checkSync compares it with a freshly built one.
		_directories = getLibraryDirectories(appl);
	}

	/**
	 * @param appl l'application
	 * @return les répertoires de modèles existants, sans doublon, dans l'ordre : utilisateur, livrés, options
	 */
	public static List<File> getLibraryDirectories(Appl appl) {
		final List<File> candidates = new ArrayList<>();
		candidates.add(GrifDirectories.getUserTemplateDir(appl.getID()));
		candidates.add(GrifDirectories.getBuiltInTemplateDir());
		final GRIFMessages msgs = new GRIFMessages();
		// Problems with the option paths are only logged and never block the tree.
		candidates.addAll(ApplOptionsCreator.getOptionTemplatePaths(msgs, appl.getApplOptions(), false));
		if (!msgs.isEmpty()) {
			Loggeur.log(Loggeur.WARNING, msgs.getMessages());
		}
		final List<File> dirs = new ArrayList<>();
		for (File f : candidates) {
			// Null entries and paths that are not existing directories are skipped.
			if (f == null || !f.isDirectory()) {
				continue;
			}
			// The path is made absolute, so a library given both relatively and absolutely appears
			// once. File.equals compares path text, so "a/../b" and "b" stay distinct.
			final File abs = f.getAbsoluteFile();
			if (!dirs.contains(abs)) {
				dirs.add(abs);
			}
		}
		return dirs;
	}

	/**
	 * @return l'application
	 */
	public Appl getAppl() {
		return _appl;
	}

	@Override
	public Collection<CvtTreeUserObject> getChilds() {
		final Collection<CvtTreeUserObject> childs = new ArrayList<>();
		for (File dir : _directories) {
			// New library nodes are created on each call, which reads their index again.
			childs.add(new TemplateTreeNodeBiblio(_appl, _parent, dir));
		}
		return childs;
	}

	@Override
	public String getDisplayedName() {
		return ResCvt.getString("DLG_TEMPLATE_AVAILABLE_LIST");
	}

	@Override
	public Icon getDisplayedIcon() {
		return null;
	}

	@Override
	public String getToolTip(MouseEvent me) {
		final StringBuilder sb = new StringBuilder();
		for (File dir : _directories) {
			// Each library is shown on its own line.
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(dir.getAbsolutePath());
		}
		return sb.toString();
	}

	/**
	 * The root is out of sync when the list of libraries has changed.
	 */
	@Override
	public boolean checkSync() {
		// List.equals depends on order, so a reordered list of the same libraries also counts as
		// out of sync.
		return _directories.equals(getLibraryDirectories(_appl));
	}

	/**
	 * There is one root per application: the path of a selection built with a new root node still
	 * finds the tree's root.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TemplateTreeNodeAppl)) {
			return false;
		}
		// Applications are compared by identity, not by equals.
		return ((TemplateTreeNodeAppl) obj)._appl == _appl;
	}

	@Override
	public int hashCode() {
		// An identity hash goes with the identity test in equals.
		return System.identityHashCode(_appl);
	}
}
