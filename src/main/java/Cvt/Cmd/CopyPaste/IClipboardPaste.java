package Cvt.Cmd.CopyPaste;

import Cvt.Logical.Logical;
import Cvt.Util.LogicalRenamer;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Map;

/**
 * Paramètres et résultats d'une commande de collage du presse-papiers (voir {@link CmdClipboardPaste}).
 * <p>
 * Settings and results of a clipboard paste command.
 */
public interface IClipboardPaste
{
	/**
	 * @param pastePoint le point où placer le coin supérieur gauche de la sélection collée (null : décalage
	 *            automatique par rapport à l'origine).
	 */
	void setPastePoint(Point2D pastePoint);

	/**
	 * @param furtherLogicalsToPaste des logiques à coller en plus de celles de la sélection.
	 */
	void setFurtherLogicalsToPaste(Collection<Logical> furtherLogicalsToPaste);

	/**
	 * @param force vrai pour utiliser, dans un autre document, la logique existante de même nom plutôt que de
	 *            créer une copie renommée.
	 */
	void setUsedExistingLogWhenConflictsName(boolean force);

	/**
	 * @param pasteAndRenum vrai pour demander à l'utilisateur comment renommer et renuméroter les logiques
	 *            collées.
	 */
	void setActivatePasteAndRenum(boolean pasteAndRenum);

	/**
	 * @param autoRenum vrai pour renommer et renuméroter automatiquement les logiques collées.
	 */
	void setAutoRenumAndRename(boolean autoRenum);

	/**
	 * @param mapDatatypeRenamer le renommeur de chaque type de logique.
	 */
	void setRenamers(Map<Integer, LogicalRenamer> mapDatatypeRenamer);

	/** @return le nouveau nom de chaque logique d'origine renommée. */
	Map<Logical, String> getNewNames();

	/** @return la correspondance logique d'origine -&gt; logique collée. */
	Map<Logical, Logical> getSwitchMapLogSrcDst();

	/** @return la correspondance logique collée -&gt; logique d'origine. */
	Map<Logical, Logical> getSwitchMapLogDstSrc();
}
