package Cvt.Util.Templates.Tree;

import Cvt.Arbo.CvtTreeUserObject;

/**
 * Objet d'un noeud de l'arbre des modèles (bibliothèque, répertoire ou document modèle).
 * Un noeud sait si ce qu'il montre est encore à jour par rapport aux fichiers
 * ({@link #checkSync()}) ; l'arbre mémorise ce résultat ({@link #setSync(boolean)}) pour l'affichage.
 */
public abstract class TemplateTreeNode implements CvtTreeUserObject {

	/** Vrai tant que le noeud correspond aux fichiers. */
	private boolean _sync = true;

	protected TemplateTreeNode() {
		super();
	}

	/**
	 * @return vrai si le noeud correspond encore aux fichiers qu'il montre
	 */
	public abstract boolean checkSync();

	/**
	 * @param sync résultat du dernier {@link #checkSync()}
	 */
	public void setSync(boolean sync) {
		// This only records the value. Call checkSync to compute it; the renderer reads it through
		// isSync.
		_sync = sync;
	}

	/**
	 * @return le résultat du dernier contrôle, vrai par défaut
	 */
	public boolean isSync() {
		return _sync;
	}

	/**
	 * @return vrai si le noeud peut avoir des enfants ; les documents modèles sont des feuilles
	 */
	public boolean getAllowsChildren() {
		// hashCode depends on this value, so a subclass must return a constant here.
		return true;
	}

	/**
	 * Nodes are equal by the file they show (see the subclasses' equals), and a file can move from a
	 * directory node to a document node only through a reload, so one hash per node kind is enough
	 * to keep equal nodes in the same bucket.
	 */
	@Override
	public int hashCode() {
		return getAllowsChildren() ? 1 : 2;
	}

	@Override
	public String toString() {
		return getDisplayedName();
	}
}
