package Petro.Computation.Ihm.ContribTree;

import Cvt.Logical.Logical;

/**
 * Racine de l'arbre des contributions aux pertes : la contribution elle-même (pertes totales de sa
 * sortie pour son flux).
 */
public class ContribTreeNodeRoot extends ContribTreeNode {

	private final Logical _contrib;

	public ContribTreeNodeRoot(Logical contrib) {
		// A null parentPath makes the root's path equal to its name, which is empty when contrib
		// is null.
		super(contrib == null ? "" : contrib.getExport(), null);
		_contrib = contrib;
	}

	public Logical getContribLogical() {
		return _contrib;
	}
}
