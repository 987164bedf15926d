/*
 * Gathers into the collection passed to init every visited FormatLogicals that has a non-null
 * logical list.
 */
package Cvt.Logical.FormatLogicals;

import java.util.Collection;

public class FormatLogsRecupUsers implements FormatLogsRecupData
{
	Collection _uses = null;
	
	public boolean action(FormatLogicals logsFormat)
	{
		if( _uses != null && logsFormat.getLogicals() != null )
			_uses.add(logsFormat);
		return true;
	}
	
	public void init(Collection uses)
	{
		_uses=uses;
	}
}
