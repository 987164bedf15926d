/*
 * Copies every AlbiErrorHandler entry, in iteration order, into GRIF messages using its toString
 * text: warning entries become warnings and all other entries become errors.
 */
package Bool.Computation;

import Util.Logging.GRIFMessages;

import com.total.albizia.api.AlbiError;
import com.total.albizia.api.AlbiErrorHandler;

import java.util.Iterator;

public class AlbiziaMessages extends GRIFMessages
{

	public AlbiziaMessages( AlbiErrorHandler albiErrorHandler )
	{
		Iterator<AlbiError> iError = albiErrorHandler.iterator();
		while( iError.hasNext() )
		{
			AlbiError err = iError.next();
			if( err.isWarning() )
			{
				addWarning(err.toString());
			}
			else
			{
				addError(err.toString());
			}
		}
	}
}
