package Computation.Case;

import Cvt.Logical.DataManager;

import Util.Bean.CvtLong;

/**
 * Cible d'un calcul : ce dont un moteur donne des résultats (variable, état, transition, ...).
 * Une cible est repérée dans le moteur par son identifiant (engineID) ; elle peut être reliée à
 * un logical du document (CATargetLogical) ou non (CATargetNotConnected).
 * <p>
 * Les cibles servent de clés aux résultats (TreeMap) : elles sont ordonnées par engineID, et deux
 * cibles de classes différentes sont égales quand leurs engineID le sont.
 */
public abstract class CATarget implements Comparable<CATarget>, Cloneable
{
	/** Identifiant de la cible dans le moteur. */
	protected String _engineID;

	protected CATarget(String engineID)
	{
		_engineID = engineID;
	}

	/** @return l'identifiant de la cible dans le moteur */
	public String getEngineID()
	{
		return _engineID;
	}

	/** @return le nom de la cible pour l'utilisateur */
	public abstract String getTargetName();

	/**
	 * Nom de la cible dans les exports et les tableaux de résultats.
	 */
	public String getUserFriendlyExport()
	{
		return getTargetName();
	}

	/**
	 * @return vrai si la cible est reliée à un objet toujours présent dans le document
	 */
	public boolean isConnected()
	{
		return false;
	}

	/**
	 * Numéro de la cible : l'identifiant de l'objet du document, ou l'engineID quand il est
	 * numérique ; null sinon.
	 */
	public CvtLong getTargetID()
	{
		String eid = getEngineID();
		// A null or empty engineID has no number.
		if (eid == null || eid.isEmpty())
			return null;
		try
		{
			// An engineID that is not a whole number, once unquoted and trimmed, gives null
			// instead of throwing.
			return new CvtLong(Long.parseLong(DataManager.unQuote(eid).trim()));
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	/**
	 * Recalcule l'engineID à partir de l'objet relié (après un renommage). Sans objet relié,
	 * l'identifiant ne change pas.
	 */
	public void updateEngineID()
	{
	}

	@Override
	public abstract CATarget clone();

	/**
	 * Ordre des engineID (sans tenir compte des quotes) ; les cibles sans engineID sont en tête.
	 */
	@Override
	public int compareTo(CATarget o)
	{
		if (o == this)
			return 0;
		String eid1 = getEngineID();
		String eid2 = o.getEngineID();
		// Targets without an engineID sort first; two of them compare equal.
		if (eid1 == null)
			return eid2 == null ? 0 : -1;
		if (eid2 == null)
			return 1;
		// Compared without quotes first, so a quoted and an unquoted form of the same name sort
		// next to each other.
		int res = unQuote(eid1).compareTo(unQuote(eid2));
		if (res != 0)
			return res;
		// The tie is broken on the raw strings, so 0 is returned only for identical engineIDs, in
		// line with equals.
		return eid1.compareTo(eid2);
	}

	private static String unQuote(String eid)
	{
		return eid.isEmpty() ? eid : DataManager.unQuote(eid);
	}

	/**
	 * Deux cibles sont égales quand leurs engineID sont égaux.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
			return true;
		if (!(obj instanceof CATarget))
			return false;
		String eid = ((CATarget) obj).getEngineID();
		// Equality rests only on the engineID, whatever the subclasses; hashCode must keep using
		// the same field.
		return eid == null ? getEngineID() == null : eid.equals(getEngineID());
	}

	@Override
	public int hashCode()
	{
		return getEngineID() == null ? 0 : getEngineID().hashCode();
	}

	@Override
	public String toString()
	{
		return getUserFriendlyExport();
	}
}
