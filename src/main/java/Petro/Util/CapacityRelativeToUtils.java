package Petro.Util;

import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;

import Petro.Doc.OComponentWithFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Référence de la capacité relative d'un équipement (propriété "NkRelTo", un niveau) :
 * <ul>
 * <li>0 : le flux amont de l'équipement ({@link OComponentWithFlow.FlowDir#AMONT}) ;</li>
 * <li>-1 : son flux aval ({@link OComponentWithFlow.FlowDir#AVAL}) ;</li>
 * <li>n &gt; 0 : le n-ième groupe (page) qui contient l'équipement, 1 étant sa propre page.</li>
 * </ul>
 */
public final class CapacityRelativeToUtils {

	private CapacityRelativeToUtils() {
	}

	/**
	 * @param tg graphique de l'équipement (peut être null)
	 * @return la référence (direction de flux ou page) du niveau, null si elle n'existe pas
	 */
	public static Object getGroupForLvl(ToolGraph tg, int lvl) {
		// For example level 1 is the equipment's own page and level 2 its parent page. A level
		// deeper than the page chain gives null.
		if (lvl == 0) {
			return OComponentWithFlow.FlowDir.AMONT;
		}
		if (lvl < 0) {
			return OComponentWithFlow.FlowDir.AVAL;
		}
		List<Page> pages = getPages(tg);
		return lvl <= pages.size() ? pages.get(lvl - 1) : null;
	}

	/**
	 * @param tg graphique de l'équipement (peut être null)
	 * @param group référence choisie (direction de flux ou page)
	 * @return le niveau de la référence ; 0 (flux amont) si elle n'est pas reconnue
	 */
	public static int getLvlForGroup(ToolGraph tg, Object group) {
		// AMONT, unknown objects and pages outside the chain all map to 0.
		if (group == OComponentWithFlow.FlowDir.AVAL) {
			return -1;
		}
		if (group instanceof Page) {
			int idx = getPages(tg).indexOf(group);
			if (idx >= 0) {
				// idx + 1 mirrors getGroupForLvl, so converting a page of the chain to a level and
				// back returns the same page.
				return idx + 1;
			}
		}
		return 0;
	}

	/** @return les pages qui contiennent le graphique, de la plus proche à la page racine */
	public static List<Page> getPages(ToolGraph tg) {
		List<Page> pages = new ArrayList<>();
		Page page = tg == null ? null : tg.getParentPage();
		// The contains test stops the walk if the parent chain loops.
		while (page != null && !pages.contains(page)) {
			pages.add(page);
			page = page.getParentPage();
		}
		return pages;
	}

	/** @return toutes les références possibles : les directions de flux puis les pages */
	public static Object[] getGroups(ToolGraph tg) {
		List<Object> groups = new ArrayList<>();
		groups.add(OComponentWithFlow.FlowDir.AMONT);
		groups.add(OComponentWithFlow.FlowDir.AVAL);
		// The order is AMONT, AVAL, then the pages from nearest to root.
		groups.addAll(getPages(tg));
		return groups.toArray();
	}
}
