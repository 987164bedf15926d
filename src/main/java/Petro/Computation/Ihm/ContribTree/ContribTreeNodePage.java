package Petro.Computation.Ihm.ContribTree;

import Cvt.Graphic.Page;

/**
 * Noeud d'une page (sous-système) du document : il regroupe les contributeurs dessinés sur cette
 * page.
 */
public class ContribTreeNodePage extends ContribTreeNode {

	private final Page _page;

	/**
	 * page is null for the node that groups contributors not drawn on any page.
	 */
	public ContribTreeNodePage(Page page, String name, String parentPath) {
		super(name, parentPath);
		_page = page;
	}

	/** @return la page (null pour les contributeurs sans page) */
	public Page getPage() {
		return _page;
	}
}
