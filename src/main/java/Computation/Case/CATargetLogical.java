package Computation.Case;

import Cvt.Document;
import Cvt.Logical.Logical;

import Util.Bean.CvtLong;

/**
 * Cible reliée à un logical du document.
 */
public class CATargetLogical extends CATarget
{
	/** Le logical du document correspondant à la cible. */
	protected Logical _logical;

	public CATargetLogical(Logical log, String engineID)
	{
		super(engineID);
		_logical = log;
	}

	public Logical getLogical()
	{
		return _logical;
	}

	/** @return le nom (export) du logical, ou l'engineID sans logical */
	@Override
	public String getTargetName()
	{
		if (_logical == null)
			return getEngineID();
		return _logical.getExport();
	}

	/**
	 * Vrai tant que le logical est encore dans le gestionnaire de données de son document.
	 */
	@Override
	public boolean isConnected()
	{
		if (_logical == null)
			return false;
		Document doc = _logical.getDoc();
		if (doc == null)
			return false;
		// A logical removed from the document's data manager is not connected, even though it
		// still knows its document.
		return doc.getLogicalManager().containsData(_logical);
	}

	/** @return l'identifiant (ID) du logical */
	@Override
	public CvtLong getTargetID()
	{
		if (_logical != null)
		{
			// The ID property is used only when it is a CvtLong; anything else falls back to the
			// number in the engineID.
			Object id = _logical.getProperty(Logical.PROP_ID);
			if (id instanceof CvtLong)
				return (CvtLong) id;
		}
		return super.getTargetID();
	}

	/**
	 * L'engineID reprend le nom du logical, entre les mêmes quotes que l'ancien identifiant.
	 */
	@Override
	public void updateEngineID()
	{
		if (_logical == null)
			return;
		String name = _logical.getExport();
		String old = _engineID;
		// The quotes are kept only when the old identifier starts and ends with the same quote or
		// backquote: old 'P1' with new name Q gives 'Q'.
		if (old != null && old.length() >= 2)
		{
			char first = old.charAt(0);
			if ((first == '\'' || first == '`') && old.charAt(old.length() - 1) == first)
			{
				_engineID = first + name + first;
				return;
			}
		}
		_engineID = name;
	}

	@Override
	public CATarget clone()
	{
		// The copy refers to the same logical object; the logical itself is not cloned.
		return new CATargetLogical(_logical, _engineID);
	}

	/**
	 * Deux cibles de cette classe ne sont égales que si elles ont le même logical ; les engineID
	 * sont aussi comparés.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		// Two targets of this class with different logical objects are unequal even with equal
		// engineIDs; against other classes only the engineIDs count.
		if (getClass().equals(obj.getClass()) && ((CATargetLogical) obj)._logical != _logical)
			return false;
		return super.equals(obj);
	}

	@Override
	public int hashCode()
	{
		// Equal targets always have equal engineIDs, so hashing on the engineID alone stays
		// consistent with equals.
		return super.hashCode();
	}
}
