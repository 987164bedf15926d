package Computation.Case;

import Cvt.Logical.DataManager;

/**
 * Cible connue du moteur seulement, sans objet du document (places d'un réseau généré, cibles
 * lues sans document ouvert, ...). Une information de plus, donnée par le moteur (le nom de
 * l'objet dans le moteur par exemple), peut lui être attachée.
 */
public class CATargetNotConnected extends CATarget
{
	/**
	 * Not part of equals, hashCode or the order: targets that differ only here are equal.
	 */
	private String _otherInfo = null;

	public CATargetNotConnected(String engineID)
	{
		super(engineID);
	}

	public CATargetNotConnected(String engineID, String otherInfo)
	{
		super(engineID);
		_otherInfo = otherInfo;
	}

	/** @return l'information donnée par le moteur en plus de l'engineID, null sans information */
	public String getOtherInfo()
	{
		return _otherInfo;
	}

	public void setOtherInfo(String otherInfo)
	{
		_otherInfo = otherInfo;
	}

	/** @return l'engineID sans ses quotes */
	@Override
	public String getTargetName()
	{
		String eid = getEngineID();
		// A null or empty engineID is returned as is, without unQuote.
		if (eid == null || eid.isEmpty())
			return eid;
		return DataManager.unQuote(eid);
	}

	@Override
	public CATarget clone()
	{
		// The copy keeps the extra information.
		return new CATargetNotConnected(_engineID, _otherInfo);
	}
}
