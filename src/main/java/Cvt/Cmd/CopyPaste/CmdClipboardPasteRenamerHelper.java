package Cvt.Cmd.CopyPaste;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.RenamePanel;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Util.LogicalRenamer;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Logging.Loggeur;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Aide au collage ({@link CmdClipboardPaste}) pour le renommage et la renumérotation des logiques créées.
 * <p>
 * {@link #initialiseRenumAndRename(InfoSelect, Set)} calcule, avant toute création, le nouvel identifiant puis
 * le nouveau nom de chaque logique d'origine qui peut être créée (voir
 * {@link CmdClipboardPasteHelper#computeLogicalsToCreate(InfoSelect, Collection)}) :
 * <ul>
 * <li>identifiant : changé s'il est déjà utilisé dans le document de destination (ou par une autre logique
 * collée), ou toujours pour les types renumérotables en mode "coller et renuméroter"; un nom automatique suit
 * son identifiant;</li>
 * <li>nom : donné par le renommeur du type ({@link #setRenamers(Map)}), ou par la règle choisie par
 * l'utilisateur en mode "coller et renuméroter", ou gardé; un nom déjà utilisé est ensuite rendu unique (sauf
 * pour une donnée qui sera reliée à la donnée existante de même nom).</li>
 * </ul>
 * {@link #renameAndRenum(Logical, Logical)} les applique aux copies.
 * <p>
 * Renaming and renumbering helper of the paste command.
 */
public class CmdClipboardPasteRenamerHelper
{
	/** Le document d'origine. */
	protected Document _srcDoc;
	/** Le document de destination. */
	protected Document _dstDoc;
	/** Le type de gestionnaire de la page de collage. */
	protected int _mngType;
	/** L'aide aux données du même collage. */
	protected CmdClipboardPasteHelper _copyHelper;

	private boolean _usedExisting = true;
	private boolean _forceDataRenameable = false;
	private boolean _changeNameInDesc = false;
	private boolean _activatePasteAndRenum = false;
	private boolean _autoRenumAndRename = false;
	private Map<Integer, LogicalRenamer> _renamers = null;
	/** Le renommeur choisi par l'utilisateur (mode "coller et renuméroter"). */
	private LogicalRenamer _userRenamer = null;

	private final Map<Logical, Long> _newIds = new LinkedHashMap<>();
	private final Map<Logical, String> _newNames = new LinkedHashMap<>();

	/**
	 * Prépare un collage.
	 *
	 * @param srcDoc le document d'origine.
	 * @param dstDoc le document de destination.
	 * @param mngType le type de gestionnaire de la page de collage.
	 * @param copyHelper l'aide aux données du collage.
	 */
	public void init(Document srcDoc, Document dstDoc, int mngType, CmdClipboardPasteHelper copyHelper)
	{
		_srcDoc = srcDoc;
		_dstDoc = dstDoc;
		_mngType = mngType;
		_copyHelper = copyHelper;
		_userRenamer = null;
		_newIds.clear();
		_newNames.clear();
	}

	// ------------------------------------------------------------------------------------------
	// Paramètres
	// ------------------------------------------------------------------------------------------

	/**
	 * @param force vrai si une donnée utilisée est reliée à la donnée existante de même nom (son nom n'est
	 *            alors pas rendu unique).
	 */
	public void setUsedExistingLogWhenConflictsName(boolean force)
	{
		_usedExisting = force;
	}

	/**
	 * @param forceDataRenameable vrai pour donner un nom vide à une logique dont le nouveau nom est invalide
	 *            (sinon un nom dérivé de son nom d'origine est gardé).
	 */
	public void setForceDataRenameable(boolean forceDataRenameable)
	{
		_forceDataRenameable = forceDataRenameable;
	}

	/**
	 * @param force vrai pour remplacer aussi l'ancien nom par le nouveau dans la description des logiques
	 *            renommées.
	 */
	public void setChangeNameInDesc(boolean force)
	{
		_changeNameInDesc = force;
	}

	/**
	 * @param pasteAndRenum vrai pour le mode "coller et renuméroter" (règle de renommage demandée à
	 *            l'utilisateur, renumérotation des types renumérotables).
	 */
	public void setActivatePasteAndRenum(boolean pasteAndRenum)
	{
		_activatePasteAndRenum = pasteAndRenum;
	}

	/**
	 * @param autoRenum vrai pour renommer (automatiquement) et renuméroter sans rien demander.
	 */
	public void setAutoRenumAndRename(boolean autoRenum)
	{
		_autoRenumAndRename = autoRenum;
	}

	/**
	 * @param mapDatatypeRenamer le renommeur de chaque type de logique (un type absent garde ses noms).
	 */
	public void setRenamers(Map<Integer, LogicalRenamer> mapDatatypeRenamer)
	{
		_renamers = mapDatatypeRenamer;
	}

	/** @return le nouvel identifiant de chaque logique d'origine qui peut être créée. */
	public Map<Logical, Long> getNewIds()
	{
		return _newIds;
	}

	/** @return le nouveau nom de chaque logique d'origine nommée qui peut être créée. */
	public Map<Logical, String> getNewNames()
	{
		return _newNames;
	}

	// ------------------------------------------------------------------------------------------
	// Calcul
	// ------------------------------------------------------------------------------------------

	/**
	 * Calcule les nouveaux identifiants puis les nouveaux noms.
	 *
	 * @param iSelect la sélection collée.
	 * @param logicalUsed les logiques utilisées par la sélection.
	 * @return faux si l'utilisateur a abandonné (mode "coller et renuméroter").
	 */
	public boolean initialiseRenumAndRename(InfoSelect iSelect, Set<Logical> logicalUsed)
	{
		_newIds.clear();
		_newNames.clear();
		List<Logical> toCreate = _copyHelper.computeLogicalsToCreate(iSelect, logicalUsed);
		if (toCreate.isEmpty())
			return true;
		if (_activatePasteAndRenum && !_autoRenumAndRename && _renamers == null && _userRenamer == null)
		{
			if (!askRenamer())
				return false;
		}
		computeNewIds(toCreate);
		computeNewNames(toCreate);
		return true;
	}

	/**
	 * Demande la règle de renommage à l'utilisateur.
	 *
	 * @return faux si l'utilisateur a abandonné.
	 */
	protected boolean askRenamer()
	{
		if (_dstDoc.getAppl() == null)
		{
			_userRenamer = LogicalRenamer.AUTO_RENAME;
			return true;
		}
		RenamePanel panel = new RenamePanel();
		DefaultBoxDialogEx box = new DefaultBoxDialogEx(_dstDoc.getAppl().getFrame(), panel);
		if (!box.DoModal())
			return false;
		LogicalRenamer.RenamerType choice = panel.getChoice();
		if (choice == LogicalRenamer.RenamerType.AUTO)
			_userRenamer = new LogicalRenamer(choice);
		else
			_userRenamer = new LogicalRenamer(choice, panel.getFindRegExp(), panel.getReplaceRegExp());
		return true;
	}

	/** @return le gestionnaire de données de destination (celui du type de la page de collage). */
	protected DataManager getManager()
	{
		DataManager mng = _dstDoc.getLogicalManager();
		DataManager sub = mng.getSubManager(_mngType);
		return sub != null ? sub : mng;
	}

	private void computeNewIds(List<Logical> toCreate)
	{
		DataManager mng = _dstDoc.getLogicalManager();
		boolean renumAll = _activatePasteAndRenum || _autoRenumAndRename;
		Set<Integer> renumberable = toSet(mng.getRenumberableLogTypes());
		Map<Integer, Long> lastBySpace = new HashMap<>();
		Map<Integer, Set<Long>> assigned = new HashMap<>();
		for (Logical log : toCreate)
		{
			Object idObj = log.getProperty(Logical.PROP_ID);
			if (!(idObj instanceof CvtLong))
				continue;
			int type = log.getDataType();
			int space = spaceKey(mng, type);
			Set<Long> used = assigned.computeIfAbsent(space, k -> new HashSet<>());
			long id = ((CvtLong) idObj).Long();
			boolean conflict = id >= 0 && (used.contains(id) || mng.findByIdspace(type, new CvtLong(id)) != null);
			if (conflict || (renumAll && renumberable.contains(type)))
			{
				long next = lastBySpace.computeIfAbsent(space, k -> Math.max(0L, mng.getLastIDSpace(type))) + 1;
				while (used.contains(next) || mng.findByIdspace(type, new CvtLong(next)) != null)
					next++;
				lastBySpace.put(space, next);
				id = next;
			}
			used.add(id);
			_newIds.put(log, id);
		}
	}

	private static int spaceKey(DataManager mng, int type)
	{
		int key = type;
		for (int t : mng.getDataTypesOfSameIdspace(type))
			key = Math.min(key, t);
		return key;
	}

	private static Set<Integer> toSet(int[] types)
	{
		Set<Integer> set = new HashSet<>();
		if (types != null)
			for (int t : types)
				set.add(t);
		return set;
	}

	private void computeNewNames(List<Logical> toCreate)
	{
		Map<Integer, Set<String>> forbiddenBySpace = new HashMap<>();
		for (Logical log : toCreate)
		{
			Object nameObj = log.getProperty(Logical.PROP_NAME);
			if (!(nameObj instanceof String) || ((String) nameObj).isEmpty())
				continue;
			int type = log.getDataType();
			Set<String> forbidden = forbiddenBySpace.computeIfAbsent(Collections.min(getManager().getDataTypesOfSameNamespace(type)),
					k -> new HashSet<>());
			String newName;
			if (isAutoname(log) && _newIds.containsKey(log))
				newName = log.getBaseName() + _newIds.get(log);
			else
				newName = getNewName(log, getRenamer(type), forbidden);
			if (newName == null)
				newName = (String) nameObj;
			forbidden.add(newName);
			_newNames.put(log, newName);
		}
	}

	private static boolean isAutoname(Logical log)
	{
		Object auto = log.getProperty(Logical.PROP_AUTONAME);
		return auto instanceof CvtBool && ((CvtBool) auto).Bool();
	}

	/**
	 * @param type un type de logique.
	 * @return le renommeur du type : celui donné pour le type, sinon celui choisi par l'utilisateur ou le
	 *         renommage automatique (types renommables, mode "coller et renuméroter"), sinon null (nom gardé).
	 */
	protected LogicalRenamer getRenamer(int type)
	{
		if (_renamers != null)
		{
			LogicalRenamer renamer = _renamers.get(type);
			if (renamer != null)
				return renamer;
		}
		if (!toSet(_dstDoc.getLogicalManager().getRenamableLogTypes()).contains(type))
			return null;
		if (_userRenamer != null)
			return _userRenamer;
		if (_autoRenumAndRename)
			return LogicalRenamer.AUTO_RENAME;
		return null;
	}

	/**
	 * Nouveau nom d'une logique : celui du renommeur (ou son nom si pas de renommeur), rendu unique dans le
	 * document de destination et parmi les noms déjà donnés, sauf pour une donnée qui sera reliée à la donnée
	 * existante de même nom. Le renommeur {@link LogicalRenamer#NO_RENAME} garde le nom tel quel.
	 *
	 * @param log la logique d'origine.
	 * @param renamer le renommeur (null : nom gardé).
	 * @param forbiddenNames les noms déjà donnés aux logiques collées du même espace de noms.
	 * @return le nouveau nom.
	 */
	protected String getNewName(Logical log, LogicalRenamer renamer, Set<String> forbiddenNames)
	{
		String name = (String) log.getProperty(Logical.PROP_NAME);
		if (renamer == LogicalRenamer.NO_RENAME)
			return name;
		DataManager mng = getManager();
		String newName = renamer == null ? name : renamer.getNewName(mng, log, forbiddenNames);
		if (newName == null || newName.isEmpty())
			newName = name;
		boolean keepConflict = _usedExisting && _copyHelper.isInterDoc() && _copyHelper.isUsedOnly(log);
		if (!keepConflict)
			newName = makeUnique(mng, log.getDataType(), newName, forbiddenNames);
		return newName;
	}

	/** @return un nom non utilisé (dans l'espace de noms du type) et non interdit, dérivé du nom donné. */
	private static String makeUnique(DataManager mng, int type, String name, Set<String> forbiddenNames)
	{
		String newName = name;
		Set<String> forbidden = forbiddenNames == null ? new HashSet<>() : new HashSet<>(forbiddenNames);
		// A free name for the type may still be used by another type of its namespace.
		for (int i = 0; i < 1000 && (mng.findByNamespace(type, newName) != null || forbidden.contains(newName)); i++)
		{
			forbidden.add(newName);
			newName = mng.getNewName(newName, type, forbidden);
		}
		return newName;
	}

	// ------------------------------------------------------------------------------------------
	// Application
	// ------------------------------------------------------------------------------------------

	/**
	 * Donne à une copie le nouvel identifiant et le nouveau nom calculés pour sa logique d'origine.
	 *
	 * @param origin la logique d'origine.
	 * @param newLog la copie.
	 */
	public void renameAndRenum(Logical origin, Logical newLog)
	{
		if (origin == null || newLog == null)
			return;
		Long id = _newIds.get(origin);
		if (id != null)
			newLog.setProperty(Logical.PROP_ID, new CvtLong(id));
		String name = _newNames.get(origin);
		if (name == null)
			return;
		DataManager mng = getManager();
		if (!name.isEmpty() && !mng.verifyName(newLog.getDataType(), name))
		{
			Loggeur.log(Loggeur.WARNING, "CmdClipboardPasteRenamerHelper: invalid name " + name + " for " + origin);
			if (_forceDataRenameable)
				name = "";
			else
				name = makeUnique(mng, newLog.getDataType(), (String) origin.getProperty(Logical.PROP_NAME), new HashSet<>(_newNames.values()));
			_newNames.put(origin, name);
		}
		newLog.setProperty(Logical.PROP_NAME, name);
		if (isAutoname(newLog))
			newLog.updateAutoname();
	}

	/**
	 * Remplace, si c'est demandé ({@link #setChangeNameInDesc(boolean)}), l'ancien nom par le nouveau dans la
	 * description (texte) des logiques renommées créées par le collage.
	 *
	 * @param switchMap la correspondance logique d'origine -&gt; logique de destination.
	 */
	public void replaceAllLogicalPropDesc(Map<Logical, Logical> switchMap)
	{
		if (!_changeNameInDesc || switchMap == null)
			return;
		for (Map.Entry<Logical, Logical> entry : switchMap.entrySet())
		{
			Logical origin = entry.getKey();
			Logical newLog = entry.getValue();
			if (origin == newLog || !_copyHelper.isNewLogical(newLog))
				continue;
			String oldName = (String) origin.getProperty(Logical.PROP_NAME);
			String newName = (String) newLog.getProperty(Logical.PROP_NAME);
			if (oldName == null || oldName.isEmpty() || newName == null || oldName.equals(newName))
				continue;
			Object desc = newLog.getProperty(Logical.PROP_DESC);
			if (!(desc instanceof String))
				continue;
			Pattern p = Pattern.compile("\\b" + Pattern.quote(oldName) + "\\b");
			String newDesc = p.matcher((String) desc).replaceAll(Matcher.quoteReplacement(newName));
			if (!newDesc.equals(desc))
				newLog.setProperty(Logical.PROP_DESC, newDesc);
		}
	}

	/**
	 * Rend unique, dans sa page de destination, le nom d'un groupe collé.
	 *
	 * @param rootPage la page de collage.
	 * @param pageDst la page de destination du groupe.
	 * @param newGroup le groupe collé.
	 * @param switchTools la correspondance graphique d'origine -&gt; graphique collé.
	 */
	public void renamePageAndGroup(Page rootPage, Page pageDst, Group newGroup, Map<ToolGraph, ToolGraph> switchTools)
	{
		if (newGroup == null || pageDst == null)
			return;
		String name = newGroup.getName();
		if (name == null)
			return;
		String newName = pageDst.findAvailableGroupName(name);
		if (newName != null && !newName.equals(name))
			newGroup.setName(newName);
	}
}
