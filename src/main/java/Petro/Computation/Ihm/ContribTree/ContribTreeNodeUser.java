package Petro.Computation.Ihm.ContribTree;

import Cvt.Arbo.CvtTreeNodeDisplay;

import java.awt.event.MouseEvent;

import javax.swing.Icon;

/**
 * Objet d'un noeud de l'arbre des contributions aux pertes : un nom, un chemin dans l'arbre, une
 * perte (dans l'unité du flux) et une part des pertes totales (entre 0 et 1).
 */
public abstract class ContribTreeNodeUser implements CvtTreeNodeDisplay {

	protected final String _name;
	protected final String _path;
	/**
	 * NaN means "not computed". The getters box the value, so they never return null.
	 */
	protected double _loss = Double.NaN;
	protected double _contrib = Double.NaN;

	/**
	 * @param name nom affiché
	 * @param parentPath chemin du parent (null pour la racine)
	 */
	protected ContribTreeNodeUser(String name, String parentPath) {
		_name = name == null ? "" : name;
		// A parent path "A" with the name "B" gives "A.B". An empty parent path is treated like
		// the root.
		_path = parentPath == null || parentPath.isEmpty() ? _name : parentPath + "." + _name;
	}

	@Override
	public String getDisplayedName() {
		return _name;
	}

	/** @return le chemin du noeud (noms des noeuds depuis la racine, séparés par des points) */
	public String getPath() {
		return _path;
	}

	/** @return la perte, NaN si elle n'est pas calculée */
	public Double getLoss() {
		return _loss;
	}

	public void setLoss(double loss) {
		_loss = loss;
	}

	/** @return la part des pertes totales, entre 0 et 1 (NaN si inconnue) */
	public Double getContrib() {
		return _contrib;
	}

	public void setContrib(double contrib) {
		_contrib = contrib;
	}

	@Override
	public Icon getDisplayedIcon() {
		return null;
	}

	@Override
	public String getToolTip(MouseEvent me) {
		return _path;
	}

	@Override
	public String toString() {
		return _name;
	}
}
