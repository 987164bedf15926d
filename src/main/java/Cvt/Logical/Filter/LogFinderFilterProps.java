package Cvt.Logical.Filter;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Util.Exception.GrifRuntimeException;
import Util.Filter;
import Util.Logging.Loggeur;

import java.util.HashSet;
import java.util.Set;

/**
 * <p>
 * Title : LogFinderFilterProps Description : Filtre sur un ensemble de proprete d'un Recherche les logs potentiel parent d'un FormatLogical.
 * </p>
 */

public class LogFinderFilterProps implements Filter
{

	/**
	 * Liste des proprietes a ignorer
	 */
	protected Set<String> _propKeysToIgnore = new HashSet<String>();

	/**
	 * Keys go into a set, so duplicate keys collapse into one.
	 */
	public LogFinderFilterProps(final String... propKeysToIgnore)
	{
		for (String prop : propKeysToIgnore)
		{
			_propKeysToIgnore.add(prop);
		}
	}

	public boolean matchFilter(Object obj)
	{
		// obj must be a FormatLogicals; any other type throws ClassCastException.
		FormatLogicals lf = (FormatLogicals) obj;

		// -- Test la liste des proprietes ignorees
		if (_propKeysToIgnore == null)
		{
			return false;
		}

		Logical parent = lf.getParent();
		if (parent == null)
		{
			// A parentless FormatLogicals that uses no logs is just rejected. One that does use
			// logs is an inconsistent state: it asserts, logs as severe, and throws.
			if (!lf.useLogs())
			{
				return false;
			}
			else
			{
				StringBuilder err = new StringBuilder();
				err.append("LogFinderFilterProps : FormatLogicals : ").append(lf.getFormatedText()).append(" dont le parent est null");
				assert false : err.toString();
				Loggeur.log(Loggeur.SEVERE, err.toString());

				throw new GrifRuntimeException(err.toString());
			}
		}

		// -- Si aucune proprite juste dedans
		for (String key : _propKeysToIgnore)
		{
			Object o = parent.getProperty(key);
			// This is an identity test: it matches only if the parent holds this very instance
			// under one of the keys.
			if (o == lf)
			{
				return true;
			}
		}

		return false;
	}

	public boolean isUseFull()
	{
		return true;
	}
}
