/*
 * Holds one message made of a logging level, a growable text buffer and two optional objects for
 * origin and localization. The level defaults to SEVERE, and the text can be replaced or extended
 * after construction. Ordering puts higher levels first, then compares hash codes.
 */
package Util.Logging;

import java.util.logging.Level;

/**
 * Un message s'associant avec un niveau d'importance et un texte explicatif.
 */
public class DefaultGRIFMessage implements GRIFMessage
{
	protected Level         _level = Level.SEVERE;
	protected StringBuffer  _msg = new StringBuffer();
	
	private Object _origin;
	private Object _localization;


	
	public DefaultGRIFMessage( Level level, CharSequence msg)
	{
		this._level = level;
		this._msg.append(msg);
	}


	@Override
	public String toString()
	{
		return getMessage();
	}

	@Override
	public Level getLevel()
	{
		return _level;
	}


	/**
	 * @param level The level to set.
	 */
	public void setLevel(Level level)
	{
		this._level = level;
	}
	

	@Override
	public String getMessage()
	{
		return _msg.toString();
	}


	public void setMessage(CharSequence string)
	{
		// A new buffer is created, so any text added earlier through append is dropped before the
		// new text goes in.
		this._msg = new StringBuffer();
		this._msg.append(string);
	}


	public void append(CharSequence string)
	{
		_msg.append(string);
	}


	@Override
	public Object getOrigin()
	{
		return _origin;
	}

	public void setOrigin(Object origin)
	{
		this._origin = origin;
	}
	
	
	@Override
	public Object getLocalisation()
	{
		return _localization;
	}


	public void setLocalisation(Object loc)
	{
		this._localization = loc;
	}


	@Override
	public int compareTo(GRIFMessage o)
	{
		// Higher levels sort first: this SEVERE (1000) against o WARNING (900) gives 900 - 1000 =
		// -100, so this comes before o.
		int levelRes = o.getLevel().intValue()-getLevel().intValue();
		if (levelRes!=0)
			return levelRes;
		// When the levels are equal, the larger hash code comes first, and zero is returned only
		// when both hash codes match.
		return o.hashCode()-hashCode();
	}

	
}
