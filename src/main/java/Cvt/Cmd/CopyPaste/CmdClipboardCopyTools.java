package Cvt.Cmd.CopyPaste;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;

import java.awt.datatransfer.Clipboard;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Copie dans le presse-papiers de l'application de graphiques donnés (au lieu de la sélection de
 * l'utilisateur). La page de la copie est celle du premier graphique.
 * <p>
 * Copies given graphics to the application clipboard.
 */
public class CmdClipboardCopyTools extends CmdClipboardCopy
{
	private final ToolGraph[] _tools;
	private final Set<ToolGraph> _toolSet;

	/**
	 * @param doc le document des graphiques.
	 * @param tgs les graphiques à copier.
	 */
	public CmdClipboardCopyTools(Document doc, ToolGraph... tgs)
	{
		super(doc);
		_tools = tgs == null ? new ToolGraph[0] : tgs;
		// Identity set: membership means the same object, not an equal one.
		_toolSet = Collections.newSetFromMap(new IdentityHashMap<ToolGraph, Boolean>());
		_toolSet.addAll(Arrays.asList(_tools));
		// The copy's page is that of the first graphic with a page; null entries are skipped, and
		// without any page the current page is left as it is.
		initPage();
	}

	/**
	 * @param doc le document des graphiques.
	 * @param tgs les graphiques à copier.
	 */
	public CmdClipboardCopyTools(Document doc, Collection<? extends ToolGraph> tgs)
	{
		this(doc, tgs.toArray(new ToolGraph[0]));
	}

	/**
	 * @param doc le document des graphiques.
	 * @param clipboard le presse-papiers à remplir.
	 * @param tgs les graphiques à copier.
	 */
	public CmdClipboardCopyTools(Document doc, Clipboard clipboard, ToolGraph... tgs)
	{
		super(doc, clipboard);
		_tools = tgs == null ? new ToolGraph[0] : tgs;
		_toolSet = Collections.newSetFromMap(new IdentityHashMap<ToolGraph, Boolean>());
		_toolSet.addAll(Arrays.asList(_tools));
		initPage();
	}

	private void initPage()
	{
		for (ToolGraph tg : _tools)
		{
			if (tg != null && tg.getParentPage() != null)
			{
				setCurrentPage(tg.getParentPage());
				return;
			}
		}
	}

	@Override
	protected void select()
	{
		for (ToolGraph tg : _tools)
			if (tg != null)
				tg.propageFlag(_flag, null);
	}

	/**
	 * Comme la copie de la sélection, mais sur la page de la copie un lien n'est pris que s'il est parmi les
	 * graphiques donnés (et ses deux extrémités copiées).
	 */
	@Override
	protected boolean isToMemorized(ToolGraph grf)
	{
		// Only graphics marked for this copy are kept.
		if (grf.getFlag() != _flag)
			return false;
		if (grf instanceof ToolLink)
		{
			// On the copy's page a link must be one of the given graphics; on other pages only its
			// ends matter.
			if (grf.getParentPage() == _page && !_toolSet.contains(grf))
				return false;
			ToolLink lk = (ToolLink) grf;
			// Both ends must also be kept: a link from a given node to a node not given is
			// dropped.
			return lk.getSource() != null && lk.getDestination() != null && isToMemorized(lk.getSource())
					&& isToMemorized(lk.getDestination());
		}
		return true;
	}
}
