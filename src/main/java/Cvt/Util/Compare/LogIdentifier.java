package Cvt.Util.Compare;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Bean.CvtPair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mise en correspondance des logicals de deux documents pour les comparer. Deux logicals se
 * correspondent s'ils sont du même type et ont la même clé, selon le mode de comparaison :
 * <ul>
 * <li>clé interne : le numéro (ID) ;</li>
 * <li>clé externe : le nom d'export ;</li>
 * <li>par noms : le nom.</li>
 * </ul>
 * Le mode est celui du dernier {@link #init(CompareLogicalsPanel.ComparisonMode)} ; il sert aussi aux
 * comparaisons des propriétés qui référencent d'autres logicals.
 */
public class LogIdentifier
{
	private static final LogIdentifier __instance = new LogIdentifier();

	/**
	 * Shared by every caller of the single instance, so init changes the matching for all later
	 * comparisons.
	 */
	private CompareLogicalsPanel.ComparisonMode _mode = CompareLogicalsPanel.ComparisonMode.INTERNAL_KEYS;

	/**
	 * @return l'instance unique
	 */
	public static LogIdentifier getInstance()
	{
		return __instance;
	}

	protected LogIdentifier()
	{
	}

	/**
	 * @param mode le mode de comparaison des comparaisons suivantes (null : clés internes)
	 */
	public void init(CompareLogicalsPanel.ComparisonMode mode)
	{
		_mode = mode == null ? CompareLogicalsPanel.ComparisonMode.INTERNAL_KEYS : mode;
	}

	/**
	 * @return le mode de comparaison courant
	 */
	public CompareLogicalsPanel.ComparisonMode getMode()
	{
		return _mode;
	}

	/**
	 * @param log un logical
	 * @return sa clé de correspondance : le type et la clé du mode courant
	 */
	public String getIdentifier(Logical log)
	{
		final Object key;
		switch (_mode)
		{
			case EXTERNAL_KEYS:
				key = log.getExport();
				break;
			case BY_NAMES_NODES:
				key = log.getProperty(Logical.PROP_NAME);
				break;
			case INTERNAL_KEYS:
			default:
				key = log.getKey();
				break;
		}
		// The data type prefix keeps equal keys of different types apart: type 5 with key 12 gives
		// "5:12". A null key gives "5:null", so the keyless logicals of a type all match one
		// another.
		return log.getDataType() + ":" + String.valueOf(key);
	}

	/**
	 * @param l1 un logical (du document de gauche)
	 * @param l2 un logical (du document de droite)
	 * @return vrai s'ils se correspondent (deux null se correspondent)
	 */
	public boolean identify(Logical l1, Logical l2)
	{
		// Null pairs only with null.
		if (l1 == null || l2 == null)
			return l1 == l2;
		return getIdentifier(l1).equals(getIdentifier(l2));
	}

	/**
	 * Met en correspondance deux listes de logicals : d'abord les paires (gauche, droite) dans l'ordre
	 * de la liste de gauche, puis les logicals de gauche sans correspondant (gauche, null), puis ceux
	 * de droite (null, droite). Une clé présente plusieurs fois est appariée dans l'ordre des listes.
	 * @param logs1 les logicals de gauche
	 * @param logs2 les logicals de droite
	 * @return les paires
	 */
	public List<CvtPair<Logical, Logical>> identify(Collection<? extends Logical> logs1, Collection<? extends Logical> logs2)
	{
		final Map<String, List<Logical>> rights = new LinkedHashMap<>();
		if (logs2 != null)
		{
			for (Logical l2 : logs2)
			{
				// Null entries on either side are skipped.
				if (l2 != null)
					rights.computeIfAbsent(getIdentifier(l2), k -> new ArrayList<>()).add(l2);
			}
		}
		final List<CvtPair<Logical, Logical>> pairs = new ArrayList<>();
		final List<CvtPair<Logical, Logical>> leftOnly = new ArrayList<>();
		if (logs1 != null)
		{
			for (Logical l1 : logs1)
			{
				if (l1 == null)
					continue;
				final List<Logical> candidates = rights.get(getIdentifier(l1));
				// Each match takes the first remaining right logical of the key. Duplicates pair
				// in order, and a right logical is used only once.
				if (candidates != null && !candidates.isEmpty())
					pairs.add(new CvtPair<Logical, Logical>(l1, candidates.remove(0)));
				else
					leftOnly.add(new CvtPair<Logical, Logical>(l1, null));
			}
		}
		pairs.addAll(leftOnly);
		// Unmatched right logicals follow, grouped by key in order of first appearance. Right [x1,
		// y, x2], with x1 and x2 sharing a key and none matched, gives x1, x2, y.
		for (List<Logical> remaining : rights.values())
		{
			for (Logical l2 : remaining)
				pairs.add(new CvtPair<Logical, Logical>(null, l2));
		}
		return pairs;
	}

	/**
	 * @param mng1 les données de gauche
	 * @param mng2 les données de droite
	 * @param type le type des logicals comparés
	 * @return les paires des logicals de ce type (voir {@link #identify(Collection, Collection)})
	 */
	public List<CvtPair<Logical, Logical>> identify(DataManager mng1, DataManager mng2, int type)
	{
		return identify(collect(mng1, type), collect(mng2, type));
	}

	private static List<Logical> collect(DataManager mng, int type)
	{
		final List<Logical> logs = new ArrayList<>();
		// No manager gives an empty list, so every logical of the other side stays unpaired.
		if (mng == null)
			return logs;
		final int size = mng.size(type);
		for (int i = 0; i < size; i++)
			logs.add(mng.get(type, i));
		return logs;
	}
}
