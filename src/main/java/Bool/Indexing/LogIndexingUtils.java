package Bool.Indexing;

import Bool.Computation.BoolComputeHelper;
import Bool.Doc.BooleanManagerUtils;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Util.Bean.CvtLinkedHashMap;
import Util.Logging.Loggeur;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * The indexes of the variables of the DAG for the attribute indexing heuristic of the boolean
 * engine: each logical keeps, in its property {@value #PROP_INDEXING_MAP}, the index of each of its
 * variables (a logical may have several: state and output...). The indexes are written in the DAG
 * as the attribute {@value #ATTR_INDEX} of the variables. Not instantiable.
 */
public final class LogIndexingUtils
{
	/** Property of the logicals: the map of their variable names to their indexes. */
	public static final String PROP_INDEXING_MAP = "indexingMAP";
	/** Attribute of the variables of the DAG that gives their index. */
	public static final String ATTR_INDEX = "index_GRIF";

	private LogIndexingUtils()
	{
	}

	/**
	 * Gives its index to a variable of a logical. An index already given is kept unless
	 * overwriteIfExisting is set.
	 *
	 * @param log the logical
	 * @param varName the name of the variable (as written in the DAG)
	 * @param index the index
	 * @param overwriteIfExisting true to replace an index already given
	 * @return true when the variable has the index given, false when it keeps another one
	 */
	@SuppressWarnings("unchecked")
	public static boolean setIndexing(final Logical log, final String varName, final double index,
			final boolean overwriteIfExisting)
	{
		// A null logical or name stores nothing and gives false.
		if (log == null || varName == null)
			return false;
		Object prop = log.getProperty(PROP_INDEXING_MAP);
		// A missing property, or one that is not a map, is replaced by a new empty map, and the
		// old value is lost.
		if (!(prop instanceof Map))
		{
			prop = new CvtLinkedHashMap<Object, Object>();
			log.setProperty(PROP_INDEXING_MAP, prop);
		}
		final Map<Object, Object> map = (Map<Object, Object>) prop;
		final Object old = map.get(varName);
		// True only when the kept index equals the one asked. For example, an old 3.0 with index 3
		// gives true, and an old 4.0 gives false.
		if (old != null && !overwriteIfExisting)
			return old instanceof Number && ((Number) old).doubleValue() == index;
		// Always stored as a Double, whatever the type of the value it replaces.
		map.put(varName, Double.valueOf(index));
		return true;
	}

	/**
	 * Writes the indexes of the variables of the model of a helper as attributes of the DAG.
	 *
	 * @param helper the helper of the model
	 * @param sb receives the attributes
	 */
	public static void writeIndexingAttributes(final BoolComputeHelper helper, final StringBuilder sb)
	{
		final DataManager mng = (DataManager) helper.getDataManager();
		for (final Iterator<? extends Logical> it = mng.iterator(); it.hasNext();)
		{
			final Logical log = it.next();
			final Object prop = log.getProperty(PROP_INDEXING_MAP);
			if (!(prop instanceof Map))
				continue;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) prop).entrySet())
			{
				if (!(entry.getValue() instanceof Number))
					continue;
				final double idx = ((Number) entry.getValue()).doubleValue();
				// A whole index is written without decimals: 12.0 gives "12" and 12.5 gives
				// "12.5".
				final String value = idx == Math.rint(idx) ? String.valueOf((long) idx) : String.valueOf(idx);
				try
				{
					// The map key is used as the variable name in the DAG.
					BooleanManagerUtils.printAttribut(sb, entry.getKey().toString(), ATTR_INDEX, value);
				}
				catch (IOException e)
				{
					// a StringBuilder does not fail
					Loggeur.log(e);
				}
			}
		}
	}
}
