package Cvt.Cmd.CopyPaste;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolDraw;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Images.ToolNodeImagesList;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompilerForSwitchMap;
import Cvt.Logical.LogComparator.LogComparatorCreate;
import Cvt.Logical.Logical;

import Util.Bean.CvtLong;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Aide au collage ({@link CmdClipboardPaste}) pour les données et la mise en place des graphiques.
 * <p>
 * Deux sortes de logiques sont collées :
 * <ul>
 * <li>les logiques des graphiques collés : elles sont copiées par la commande de collage elle-même, puis
 * renommées / renumérotées;</li>
 * <li>les logiques seulement utilisées par la sélection (données) : dans le même document, les copies
 * utilisent les mêmes données; dans un autre document, chacune est reliée à la donnée existante de même nom
 * (si {@link #setUsedExistingLogWhenConflictsName(boolean)}) ou copiée, renommée et ajoutée au document par
 * {@link #dataCreation(InfoSelect, Collection, Map, Map)}.</li>
 * </ul>
 * Ces dernières sont dites "connectées" ({@link #isConnectedLog(Logical)}) : la commande de collage ne les
 * copie pas.
 * <p>
 * Data and layout helper of the paste command.
 */
public class CmdClipboardPasteHelper
{
	/** Le document d'origine. */
	protected Document _srcDoc;
	/** Le document de destination. */
	protected Document _dstDoc;
	/** Les commandes du collage. */
	protected CmdArray _cmds;
	/** Correspondance logique d'origine -&gt; logique du document de destination. */
	protected Map<Logical, Logical> _mapSrcDst;
	/** Correspondance logique créée -&gt; logique d'origine. */
	protected Map<Logical, Logical> _mapDstSrc;

	/** Utilise la donnée existante de même nom (collage dans un autre document). */
	protected boolean _usedExisting = true;
	/** Prévient les utilisateurs des types de données créés. */
	protected boolean _evaluateData = true;

	/** Les logiques d'origine connectées (pas copiées par la commande de collage). */
	private final Set<Logical> _connected = Collections.newSetFromMap(new IdentityHashMap<Logical, Boolean>());
	/** Les logiques des graphiques collés. */
	private final Set<Logical> _graphicLogs = Collections.newSetFromMap(new IdentityHashMap<Logical, Boolean>());
	/** Les données créées dans le document de destination. */
	private final List<Logical> _createdLogs = new ArrayList<>();

	/**
	 * Prépare un collage.
	 *
	 * @param srcDoc le document d'origine.
	 * @param dstDoc le document de destination.
	 * @param cmds les commandes du collage.
	 * @param mapSrcDst la correspondance logique d'origine -&gt; logique de destination (remplie).
	 * @param mapDstSrc la correspondance logique créée -&gt; logique d'origine (remplie).
	 */
	public void init(Document srcDoc, Document dstDoc, CmdArray cmds, Map<Logical, Logical> mapSrcDst,
			Map<Logical, Logical> mapDstSrc)
	{
		// The maps are kept by reference: this helper fills the caller's maps in place.
		_srcDoc = srcDoc;
		_dstDoc = dstDoc;
		_cmds = cmds;
		_mapSrcDst = mapSrcDst;
		_mapDstSrc = mapDstSrc;
		// These sets are reset so that a reused helper carries nothing over from an earlier paste.
		_connected.clear();
		_graphicLogs.clear();
		_createdLogs.clear();
	}

	/** @return vrai si le collage se fait dans un autre document. */
	public boolean isInterDoc()
	{
		// Documents are compared by identity.
		return _srcDoc != _dstDoc;
	}

	/**
	 * @param force vrai pour relier les données à la donnée existante de même nom (autre document).
	 */
	public void setUsedExistingLogWhenConflictsName(boolean force)
	{
		_usedExisting = force;
	}

	/** @return vrai si les données sont reliées à la donnée existante de même nom. */
	public boolean isUsedExistingLogWhenConflictsName()
	{
		return _usedExisting;
	}

	/**
	 * @param evaluateData faux pour ne pas prévenir les utilisateurs des types de données créés (lecture du
	 *            presse-papiers sans recalcul).
	 */
	public void setEvaluateData(boolean evaluateData)
	{
		_evaluateData = evaluateData;
	}

	/**
	 * @param log une logique d'origine (peut être null).
	 * @return vrai si la logique n'est pas copiée par la commande de collage (donnée du même document,
	 *         donnée reliée à une donnée existante ou donnée déjà créée par l'aide).
	 */
	public boolean isConnectedLog(Logical log)
	{
		// This is an identity set, so a distinct logical that is only equal to a connected one
		// does not count.
		return log != null && _connected.contains(log);
	}

	/**
	 * @param dstLog une logique du document de destination.
	 * @return vrai si elle a été créée par le collage (et n'existait pas avant).
	 */
	public boolean isNewLogical(Logical dstLog)
	{
		// This is false before init. A data item linked to an existing logical is never in this
		// map, so it is not new.
		return dstLog != null && _mapDstSrc != null && _mapDstSrc.containsKey(dstLog);
	}

	/**
	 * @param log une logique d'origine.
	 * @return vrai si elle n'est qu'utilisée par la sélection (pas la logique d'un graphique collé).
	 */
	public boolean isUsedOnly(Logical log)
	{
		// Before computeLogicalsToCreate or dataCreation fills the set, every non-null logical
		// counts as used only.
		return log != null && !_graphicLogs.contains(log);
	}

	// ------------------------------------------------------------------------------------------
	// Données
	// ------------------------------------------------------------------------------------------

	/**
	 * Les logiques qui peuvent être créées par le collage (à renommer / renuméroter) : les logiques des
	 * graphiques collés et, dans un autre document, les logiques utilisées. Ordre de création.
	 *
	 * @param iSelect la sélection collée.
	 * @param logicalUsed les logiques utilisées par la sélection (y compris celles des graphiques).
	 * @return les logiques d'origine.
	 */
	public List<Logical> computeLogicalsToCreate(InfoSelect iSelect, Collection<Logical> logicalUsed)
	{
		// The set is rebuilt from this selection so that isUsedOnly matches it.
		_graphicLogs.clear();
		_graphicLogs.addAll(iSelect.getLogicals());
		// The linked set drops the used logicals that are also graphic logicals. The result is
		// then sorted by creation, so ids and names are given in that order.
		Set<Logical> res = new LinkedHashSet<>(_graphicLogs);
		// In the same document, used logicals keep their data, so only the graphic logicals are
		// created.
		if (isInterDoc() && logicalUsed != null)
			res.addAll(logicalUsed);
		return sortByCreation(res);
	}

	/**
	 * Traite les logiques seulement utilisées par la sélection : dans le même document elles restent les
	 * mêmes; dans un autre document, chacune est reliée à la donnée existante de même nom (nouveau nom) et de
	 * même type si c'est permis, sinon copiée avec son nouveau nom / identifiant et ajoutée au document.
	 * <p>
	 * Les logiques utilisées par les copies sont remplacées plus tard ({@link #dataConnection(InfoSelect)}).
	 *
	 * @param iSelect la sélection collée.
	 * @param logicalUsed les logiques utilisées par la sélection.
	 * @param newIds les nouveaux identifiants (par logique d'origine).
	 * @param newNames les nouveaux noms (par logique d'origine).
	 */
	public void dataCreation(InfoSelect iSelect, Collection<Logical> logicalUsed, Map<Logical, Long> newIds,
			Map<Logical, String> newNames)
	{
		// This fills the set when computeLogicalsToCreate was not called first.
		if (_graphicLogs.isEmpty())
			_graphicLogs.addAll(iSelect.getLogicals());
		if (logicalUsed == null)
			return;
		DataManager dstMng = _dstDoc.getLogicalManager();
		for (Logical log : sortByCreation(logicalUsed))
		{
			// Graphic logicals are copied by the paste command. Logicals already connected are
			// skipped, so a second call clones nothing twice.
			if (_graphicLogs.contains(log) || _connected.contains(log))
				continue;
			// A used logical that already belongs to the destination document is kept as it is,
			// even when pasting into another document.
			if (!isInterDoc() || log.getDoc() == _dstDoc)
			{
				// Same document: the pasted copies use the same data.
				_connected.add(log);
				continue;
			}
			// The lookup uses the name from the renamer helper if it gave one, otherwise the
			// original name.
			String name = newNames != null && newNames.get(log) != null ? newNames.get(log)
					: (String) log.getProperty(Logical.PROP_NAME);
			Logical existing = _usedExisting ? findExisting(dstMng, log, name) : null;
			// The logical is marked connected before the choice below, so the paste command copies
			// it in neither case.
			_connected.add(log);
			if (existing != null)
			{
				// The existing data is only mapped from the source. It is not added to _mapDstSrc
				// or _createdLogs, so undo never removes it.
				_mapSrcDst.put(log, existing);
				continue;
			}
			// The clone is moved to the destination document before it gets its new id and name
			// and is added.
			Logical clone = log.clone();
			clone.setDoc(_dstDoc);
			Long id = newIds == null ? null : newIds.get(log);
			if (id != null)
				clone.setProperty(Logical.PROP_ID, new CvtLong(id));
			if (newNames != null && newNames.get(log) != null)
				clone.setProperty(Logical.PROP_NAME, newNames.get(log));
			_mapSrcDst.put(log, clone);
			_mapDstSrc.put(clone, log);
			// The list keeps the creation order; undo walks it backwards.
			_createdLogs.add(clone);
			dstMng.addLogical(clone);
		}
	}

	/**
	 * @return la donnée du document de destination de même type et de même nom, ou null (toujours null pour
	 *         un nom vide).
	 */
	private static Logical findExisting(DataManager dstMng, Logical log, String name)
	{
		// A null or empty name never matches existing data.
		if (name == null || name.isEmpty())
			return null;
		Logical existing = dstMng.findByName(log.getDataType(), name);
		// The type is checked again on the result of the lookup.
		return existing != null && existing.getDataType() == log.getDataType() ? existing : null;
	}

	/**
	 * Remplace, dans toutes les logiques créées par le collage, les logiques d'origine utilisées par leurs
	 * correspondantes du document de destination (les logiques utilisées sont alors prévenues de leurs
	 * nouveaux utilisateurs).
	 *
	 * @param iSelect la sélection collée.
	 * @throws Util.Exception.GrifRuntimeException si une logique d'un autre document n'a pas de correspondante.
	 */
	public void dataConnection(InfoSelect iSelect)
	{
		// Nothing is done before init.
		if (_mapDstSrc == null)
			return;
		FormatLogsCompilerForSwitchMap lfc = new FormatLogsCompilerForSwitchMap(_mapSrcDst, _dstDoc);
		// Every created logical, whether cloned by the command or by dataCreation, is recompiled
		// against the source-to-destination map.
		for (Logical newLog : new ArrayList<>(_mapDstSrc.keySet()))
			newLog.compilFormat(lfc);
		// With evaluateData off, the users of the created types are not told.
		if (_evaluateData)
			fireCreatedTypes();
	}

	/** Retire les données créées (annulation du collage). */
	public void undoCreateData()
	{
		if (_createdLogs.isEmpty())
			return;
		DataManager dstMng = _dstDoc.getLogicalManager();
		// Removal runs in reverse creation order, and each logical is detached from what it uses
		// before it leaves the manager.
		for (int i = _createdLogs.size() - 1; i >= 0; i--)
		{
			Logical log = _createdLogs.get(i);
			log.fireUsedDetach();
			dstMng.removeLogical(log);
		}
		fireCreatedTypes();
	}

	/** Remet les données créées (rétablissement du collage). */
	public void redoCreateData()
	{
		if (_createdLogs.isEmpty())
			return;
		DataManager dstMng = _dstDoc.getLogicalManager();
		// Restoring mirrors undoCreateData: creation order, with the logical added before it is
		// reattached.
		for (Logical log : _createdLogs)
		{
			dstMng.addLogical(log);
			log.fireUsedAttach();
		}
		fireCreatedTypes();
	}

	private void fireCreatedTypes()
	{
		// The tree set fires each type once, in ascending order. For example, created types 3, 1
		// and 3 fire 1 and then 3.
		Set<Integer> types = new TreeSet<>();
		for (Logical log : _createdLogs)
			types.add(log.getDataType());
		for (int type : types)
			_dstDoc.getLogicalManager().fireLogicalModified(type);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static List<Logical> sortByCreation(Collection<Logical> logs)
	{
		List<Logical> list = new ArrayList<>(logs);
		// Collections.sort is stable, so logicals that compare equal keep their collection order.
		Collections.sort(list, (java.util.Comparator) new LogComparatorCreate());
		return list;
	}

	// ------------------------------------------------------------------------------------------
	// Graphiques
	// ------------------------------------------------------------------------------------------

	/**
	 * Prépare un graphique créé par le collage : nouvel index de création, document et page de destination,
	 * hors de toute colle, non sélectionné, sans observateurs (liens et indicateurs reconnectés ensuite) et
	 * avec sa propre liste d'images.
	 *
	 * @param grf le graphique créé.
	 * @param page sa page de destination (peut être null : graphique non placé).
	 */
	public void prepareGrf(ToolGraph grf, Page page)
	{
		if (grf == null)
			return;
		// The creation index comes from the destination manager, never from the source graphic.
		grf.setCreateIdx(_dstDoc.getGraphicManager().nextIdx());
		grf.setParentDoc(_dstDoc);
		grf.setParentPage(page);
		grf.setInGlue(null);
		// Deselection goes through the destination manager, not through the graphic alone.
		if (grf.isSelected())
			_dstDoc.getGraphicManager().setSelected(grf, false);
		// The node loses its observers here; links and reports are connected again later.
		if (grf instanceof ToolNode)
			((ToolNode) grf).clear();
		if (grf instanceof ToolDraw)
		{
			ToolDraw draw = (ToolDraw) grf;
			ToolNodeImagesList images = draw.getImagesList();
			if (images != null)
			{
				// The clone shares the list of its origin: it gets its own.
				ToolNodeImagesList own = new ToolNodeImagesList();
				// Only the list is new: it holds the same image objects. Pasting into another
				// document replaces them later in imageConnections.
				own.addAll(images);
				draw.setImagesList(own);
			}
		}
	}

	/**
	 * Place les graphiques collés d'une page : le coin supérieur gauche de leur ensemble va au point donné.
	 *
	 * @param iSelect la sélection collée.
	 * @param iPage la page collée.
	 * @param pastePoint le point.
	 */
	public void layoutGraphs(InfoSelect iSelect, InfoPage iPage, Point2D pastePoint)
	{
		List<ToolGraph> sons = collectSons(iPage);
		Rectangle2D bounds = null;
		for (ToolGraph son : sons)
		{
			// Links do not count in the bounds; they follow their nodes when moved.
			if (son instanceof ToolLink)
				continue;
			Rectangle2D r = son.getBounds(false);
			if (r == null)
				continue;
			// The first rectangle is cloned, and createUnion returns a new rectangle, so a
			// graphic's own bounds are never changed.
			bounds = bounds == null ? (Rectangle2D) r.clone() : bounds.createUnion(r);
		}
		// With no graphic that has bounds, or with no point, nothing moves.
		if (bounds == null || pastePoint == null)
			return;
		// For example, bounds at (40, 30) and a paste point at (100, 100) shift everything by (60,
		// 70).
		translate(sons, pastePoint.getX() - bounds.getX(), pastePoint.getY() - bounds.getY());
	}

	/**
	 * Décale les graphiques collés d'une page.
	 *
	 * @param iSelect la sélection collée.
	 * @param iPage la page collée.
	 * @param dx le décalage horizontal.
	 * @param dy le décalage vertical.
	 */
	public void layoutGraphs(InfoSelect iSelect, InfoPage iPage, int dx, int dy)
	{
		// A zero shift moves nothing.
		if (dx == 0 && dy == 0)
			return;
		translate(collectSons(iPage), dx, dy);
	}

	/** @return les graphiques créés pour une page collée. */
	private List<ToolGraph> collectSons(InfoPage iPage)
	{
		List<ToolGraph> sons = new ArrayList<>();
		for (InfoGraph iGrf : iPage)
		{
			// Graphics that are not copied, have no clone, or carry a connected logical are left
			// out.
			if (!iGrf.copy() || iGrf._son == null || isConnectedLog(iGrf._log))
				continue;
			sons.add(iGrf._son);
		}
		return sons;
	}

	/** Déplace des graphiques : les noeuds d'abord, puis les liens (qui suivent leurs noeuds). */
	private static void translate(List<ToolGraph> sons, double dx, double dy)
	{
		// Nodes move first so that the links move after them.
		for (ToolGraph son : sons)
			if (!(son instanceof ToolLink))
				son.translate(dx, dy, false);
		for (ToolGraph son : sons)
			if (son instanceof ToolLink)
				son.translate(dx, dy, false);
	}

	/**
	 * Les places d'insertion des graphiques collés d'une page : à la suite des graphiques de leur page de
	 * destination, dans l'ordre d'origine.
	 *
	 * @param iPage la page collée.
	 * @return la place de chaque graphique à insérer.
	 */
	public Map<InfoGraph, Integer> computeInsertIdxOrderVSimple(InfoPage iPage)
	{
		Map<InfoGraph, Integer> res = new HashMap<>();
		Map<Page, Integer> next = new IdentityHashMap<>();
		for (InfoGraph iGrf : iPage)
		{
			if (!iGrf.copy() || iGrf._son == null || isConnectedLog(iGrf._log))
				continue;
			Page dst = iGrf._son.getParentPage();
			if (dst == null)
			{
				// A graphic with no destination page gets index 0.
				res.put(iGrf, 0);
				continue;
			}
			// The first pasted graphic of a page goes after its existing graphics, and the next
			// ones follow. For example, a page of 5 graphics with three pasted gives 5, 6 and 7.
			int idx = next.containsKey(dst) ? next.get(dst) : dst.size();
			res.put(iGrf, idx);
			next.put(dst, idx + 1);
		}
		return res;
	}
}
