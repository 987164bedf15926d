package Cvt.TableLog;

import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import javax.swing.table.TableModel;

/**
 * Table de résultats : en lecture seule, nombres formatés, tri alphanumérique des textes
 * (ainsi "a2" vient avant "a10").
 */
public class CvtJXTableResults extends CvtJXTableDigits
{
	/**
	 * @param dm le modèle des résultats
	 */
	public CvtJXTableResults(TableModel dm)
	{
		super(dm);
		// Results are read-only. Alphanumeric sorting puts "a2" before "a10".
		setEditable(false);
		setStringAlphaNumeric(true);
	}

	@Override
	public CvtJXTable clone()
	{
		// The clone is built with a null model, and copy(this) then gives it this table's state.
		CvtJXTableResults clone = new CvtJXTableResults(null);
		clone.copy(this);
		return clone;
	}
}
