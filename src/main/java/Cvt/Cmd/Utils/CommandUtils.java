package Cvt.Cmd.Utils;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Outils communs aux commandes.
 */
public final class CommandUtils
{
	private CommandUtils()
	{
	}

	/**
	 * Donne les logiques d'une sélection qui peut mêler des logiques (sélection d'un tableau) et des graphiques
	 * (sélection d'une page). Un renvoi (noeud qui désigne une source) donne la logique de sa source. Les objets
	 * sans logique sont ignorés et chaque logique n'apparait qu'une fois, dans l'ordre de la sélection.
	 *
	 * @param doc le document de la sélection.
	 * @param objs les objets sélectionnés (Logical ou ToolGraph), peut être null.
	 * @return les logiques.
	 */
	public static List<Logical> getListLogs(Document doc, List<?> objs)
	{
		// The LinkedHashSet drops duplicates while keeping the order of the selection.
		Set<Logical> logs = new LinkedHashSet<Logical>();
		if (objs != null)
		{
			for (Object obj : objs)
			{
				Logical log = null;
				if (obj instanceof Logical)
				{
					log = (Logical) obj;
				}
				else if (obj instanceof ToolGraph)
				{
					ToolGraph tg = (ToolGraph) obj;
					// A node with a source is replaced by its source, so a reference and its
					// source yield one logical.
					if (tg instanceof ToolNode && ((ToolNode) tg).getSource() != null)
					{
						tg = ((ToolNode) tg).getSource();
					}
					log = doc.getMediator().getLogical(tg);
				}
				// Other object types and graphics without a logical end here with null and are
				// skipped.
				if (log != null)
				{
					logs.add(log);
				}
			}
		}
		return new ArrayList<Logical>(logs);
	}
}
