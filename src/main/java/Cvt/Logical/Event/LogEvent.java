package Cvt.Logical.Event;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

/**
 * <p>
 * Informations necessaires pour les evenements.
 * </p>
 * <p>
 * Contient l'info de l'elements a traiter et eventuellement son index dans le modele. - eventuellement -1 si l'index est inconnu (fonctionnement standard)
 * ET un bolléen pour savoir s'il faut rafraichir les utilisateurs parent dans certains cas (ajout et suppression uniquement)
 */

public class LogEvent
{
	/** Elements concerne */
	protected Logical _log;

	/** Position d'insertion */
	protected int _index;

	/** Besoin de raffraichir les zones user parent */
	protected boolean _needRefreshParentUsers;

	/**
	 * Renvoie l'index d'un element dans le modele, ou -1 si l'element n'est pas pas dans le modele;
	 */
	protected static int getModelIndex(final Logical log)
	{
		// -- Note : utiliser pour l'instant uniquement pour un seul Log
		Document doc = log.getDoc();
		// Returns -1 when there is no document, no manager, or the element is not held. In those
		// cases indice is never called.
		if (doc == null)
		{
			return -1;
		}

		DataManager mng = doc.getLogicalManager();
		if (mng == null)
		{
			return -1;
		}

		if (!mng.contains(log.getDataType(), log))
		{
			return -1;
		}

		return (mng.indice(log.getDataType(), log));

	}

	/**
	 * Constructor
	 */
	public LogEvent()
	{
		// Refreshing parent users is on by default. The index stays 0, not -1, until setLogical or
		// setIndex is called.
		_needRefreshParentUsers = true;
	}

	/**
	 * Constructor
	 */
	public LogEvent(final Logical log, final int idx)
	{
		_needRefreshParentUsers = true;
		_log = log;
		_index = idx;
	}

	/**
	 * Constructor
	 * 
	 * @param modelIdx : true -> auto detections de l'index dans le model, false -> index inconnue par defaut = -1
	 */
	public LogEvent(final Logical log, final boolean modelIdx)
	{
		// When modelIdx is true, log must be non-null, because getModelIndex dereferences it.
		this(log, modelIdx ? getModelIndex(log) : -1);
	}

	/**
	 * Donne l'element a traiter et son index
	 */
	public void setLogical(final Logical log, final int idx)
	{
		_log = log;
		_index = idx;
	}

	/**
	 * Retourne l'element a traiter
	 */
	public Logical getLogical()
	{
		return _log;
	}

	/**
	 * Donne l'index de l'element
	 * 
	 * @param index.
	 */
	public void setIndex(final int index)
	{
		_index = index;
	}

	/**
	 * Retourne l'index de l'element a traiter
	 */
	public int getIndex()
	{
		return _index;
	}

	/**
	 * Doit-on rafraichir les utilisateurs parent dans certain cas ?
	 * 
	 * @param needRefreshParentUsers
	 */
	public void setNeedRefreshParentUsers(final boolean needRefreshParentUsers)
	{
		_needRefreshParentUsers = needRefreshParentUsers;
	}

	/**
	 * Doit-on rafraichir les utilisateurs parent dans certain cas ?
	 */
	public boolean getNeedRefreshParentUsers()
	{
		return _needRefreshParentUsers;
	}
}
