package Petro.Computation.Ihm.ContribTree;

import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Computation.CATargetContributionToLoss;
import Petro.Computation.ContribGroups.OContribGroupUtils;
import Petro.Doc.OLogContrib;

import Util.DigitsFormater;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * Modèle de l'arbre des contributions aux pertes d'une contribution : la racine (pertes totales),
 * puis une branche par page du document où sont dessinés les contributeurs, puis les
 * contributeurs, rangés par perte décroissante.
 */
@SuppressWarnings("serial")
public class ContribTreeModel extends DefaultTreeModel {

	private final OLogContrib _contrib;
	private final DigitsFormater _df;

	/**
	 * @param group résultats de la contribution
	 * @param df format des nombres
	 */
	public ContribTreeModel(OContribGroupUtils.ContribGroup group, DigitsFormater df) {
		// The root stays null until build has run. setRoot then installs it.
		super(null);
		// This stays null when the group's contribution is not an OLogContrib. The root node still
		// receives the contribution as a Logical.
		_contrib = group.getContrib() instanceof OLogContrib ? (OLogContrib) group.getContrib() : null;
		_df = df == null ? new DigitsFormater() : df;
		setRoot(build(group));
	}

	/** @return la contribution (sortie et flux des pertes) */
	public OLogContrib getContrib() {
		return _contrib;
	}

	/** @return le format des nombres de l'arbre */
	public DigitsFormater getDigitsFormater() {
		return _df;
	}

	private CvtDefaultMutableTreeNode build(OContribGroupUtils.ContribGroup group) {
		ContribTreeNodeRoot rootUser = new ContribTreeNodeRoot(group.getContrib());
		CvtDefaultMutableTreeNode root = new CvtDefaultMutableTreeNode(rootUser);
		double total = group.getTotalLoss();
		rootUser.setLoss(total);
		// All shares in the tree are NaN unless the total is positive. A zero or negative total
		// therefore never causes a division.
		rootUser.setContrib(total > 0. ? 1. : Double.NaN);

		// regroupement des contributeurs par page
		Map<Page, List<Logical>> byPage = new LinkedHashMap<>();
		for (Logical comp : group.getContributors()) {
			// A LinkedHashMap keeps the pages in the order of their first contributor. Components
			// not drawn on any page share the null key and appear under one "others" node.
			byPage.computeIfAbsent(getPage(comp), p -> new ArrayList<>()).add(comp);
		}
		for (Map.Entry<Page, List<Logical>> entry : byPage.entrySet()) {
			Page page = entry.getKey();
			String pageName = page == null ? ResCvt.getString("GLOBAL_OTHERS") : page.getName();
			ContribTreeNodePage pageUser = new ContribTreeNodePage(page, pageName, rootUser.getPath());
			CvtDefaultMutableTreeNode pageNode = new CvtDefaultMutableTreeNode(pageUser);
			double pageLoss = 0.;
			for (Logical comp : entry.getValue()) {
				CATargetContributionToLoss tgt = group.getTarget(comp);
				// A contributor without a target gets no leaf and adds nothing to any sum, so a
				// page node can end up with no children.
				if (tgt == null) {
					continue;
				}
				Map<CATargetContributionToLoss.ContributionType, Double> byType = group.getLossByType(comp);
				ContribTreeNodeContributor compUser = new ContribTreeNodeContributor(tgt, byType, pageUser.getPath());
				double loss = group.getLoss(comp);
				compUser.setLoss(loss);
				compUser.setContrib(total > 0. ? loss / total : Double.NaN);
				// A NaN loss stays on the leaf but is left out of the page sum.
				if (!Double.isNaN(loss)) {
					pageLoss += loss;
				}
				for (Map.Entry<CATargetContributionToLoss.ContributionType, Double> e : byType.entrySet()) {
					// Losses by type are added to both the page and the root. The root's own loss
					// remains the group total, not the sum of its pages.
					pageUser.addLossByType(e.getKey(), e.getValue());
					rootUser.addLossByType(e.getKey(), e.getValue());
				}
				pageNode.add(new CvtDefaultMutableTreeNode(compUser));
			}
			pageUser.setLoss(pageLoss);
			pageUser.setContrib(total > 0. ? pageLoss / total : Double.NaN);
			// Page shares are measured against the overall total, not the page's loss.
			pageUser.computeContribByType(total);
			root.add(pageNode);
		}
		// This runs only after every page has added its losses by type to the root.
		rootUser.computeContribByType(total);
		return root;
	}

	/** @return la page où est dessiné le composant, null s'il n'est pas dessiné */
	private static Page getPage(Logical comp) {
		Document doc = comp.getDoc();
		if (doc == null || doc.getMediator() == null) {
			return null;
		}
		ToolGraph tg = doc.getMediator().getGraph(comp);
		return tg == null ? null : tg.getParentPage();
	}

	/**
	 * Ajoute à la liste l'objet du noeud puis, en profondeur, ceux de tous ses descendants.
	 *
	 * @param user objet du noeud de départ
	 * @param list liste complétée
	 */
	public void fillList(ContribTreeNodeUser user, List<ContribTreeNodeUser> list) {
		// The node is found by identity. An unknown user leaves the list unchanged.
		CvtDefaultMutableTreeNode node = findNode((CvtDefaultMutableTreeNode) getRoot(), user);
		if (node == null) {
			return;
		}
		Enumeration<TreeNode> e = node.preorderEnumeration();
		while (e.hasMoreElements()) {
			Object n = e.nextElement();
			if (n instanceof CvtDefaultMutableTreeNode
					&& ((CvtDefaultMutableTreeNode) n).getUserObject() instanceof ContribTreeNodeUser) {
				list.add((ContribTreeNodeUser) ((CvtDefaultMutableTreeNode) n).getUserObject());
			}
		}
	}

	/**
	 * The search walks in preorder and compares user objects with ==, returning the first node
	 * that matches.
	 */
	private static CvtDefaultMutableTreeNode findNode(CvtDefaultMutableTreeNode from, ContribTreeNodeUser user) {
		if (from == null) {
			return null;
		}
		Enumeration<TreeNode> e = from.preorderEnumeration();
		while (e.hasMoreElements()) {
			Object n = e.nextElement();
			if (n instanceof CvtDefaultMutableTreeNode && ((CvtDefaultMutableTreeNode) n).getUserObject() == user) {
				return (CvtDefaultMutableTreeNode) n;
			}
		}
		return null;
	}
}
