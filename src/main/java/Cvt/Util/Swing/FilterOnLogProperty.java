package Cvt.Util.Swing;

import Cvt.Logical.Logical;

import Util.Filter;

/**
 * {@link FilterOnLogProperty} est un {@link Filter} qui laisse passer uniquement les {@link Logical} dont la propriété indiquée est une valeur spécifique fixée
 */
public class FilterOnLogProperty implements Filter
{
	private String _key;
	private Object _value;
	
	public FilterOnLogProperty(String key, Object value)
	{
		_key=key;
		_value=value;
	}
	
	@Override
	public boolean matchFilter(Object obj)
	{
		Logical log=(Logical)obj;
		// A null value makes the filter accept every Logical. Otherwise the stored value must
		// equal the property, compared with the stored value's equals(). The argument must be a
		// Logical, or the cast throws.
		if(_value!=null)
			return _value.equals(log.getProperty(_key));
		return true; // si on a pas de valeur alors on accepte tout
	}

	@Override
	public boolean isUseFull(){return true;}
}
