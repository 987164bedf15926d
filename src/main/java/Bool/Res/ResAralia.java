package Bool.Res;

import Cvt.Res.ResCvt;

/**
 * Resources of the boolean ("Aralia") layer shared by the fault-tree, block-diagram, network,
 * event-tree, risk and SIL modules. Every key is read through {@link #getString(String)}; the lookup
 * itself is done by ResCvt, in which this bundle is registered by the applications.
 */
public class ResAralia
{
	/**
	 * Built from the package name when the class loads: in package Bool.Res this gives
	 * "Bool.Res.AraliaStringResources", so moving or renaming the package changes the bundle name.
	 */
	public static final String	RESOURCES	= ResAralia.class.getPackage().getName() + ".AraliaStringResources";

	/**
	 * Static access only.
	 */
	private ResAralia()
	{
	}

	/**
	 * @param id the key of the text
	 * @return the text of the key in the current language (what comes back for an unknown key is
	 *         decided by ResCvt)
	 */
	public static String getString(final String id)
	{
		// Keys of this bundle share one lookup with every other bundle registered in ResCvt.
		return ResCvt.getString(id);
	}

	/**
	 * @param idFormat the key of the format
	 * @param args the arguments put in the format's placeholders, in this order
	 * @return the formatted message
	 */
	public static String msgFormat(final String idFormat, final Object... args)
	{
		// The arguments fill the format's placeholders in order; the array is passed on as is.
		return ResCvt.msgFormat(idFormat, args);
	}
}
