package Computation.Case;

import Cvt.Option.OptionsTools;

/**
 * Options de calcul d'une Case-Analyse (voir CAParams) : des options comme celles du document,
 * dont les copies restent des CAOptionsTools.
 */
public class CAOptionsTools extends OptionsTools
{
	public CAOptionsTools()
	{
		super();
	}

	/**
	 * Copie les options (valeurs clonées) et les profileurs ; les écouteurs ne sont pas copiés.
	 */
	@Override
	public CAOptionsTools clone()
	{
		OptionsTools clone = super.clone();
		// The base copy may come back as a plain OptionsTools; the properties are then moved into
		// a new CAOptionsTools, so callers always get this class.
		if (clone instanceof CAOptionsTools)
			return (CAOptionsTools) clone;
		// Copie de secours si la copie de base ne garde pas la classe.
		CAOptionsTools copy = new CAOptionsTools();
		copy.defineProperties(this);
		return copy;
	}

	/**
	 * @return une copie des seules options dont la clé est l'une des clés données
	 */
	@Override
	public CAOptionsTools cloneKey(String... keyIds)
	{
		OptionsTools clone = super.cloneKey(keyIds);
		if (clone instanceof CAOptionsTools)
			return (CAOptionsTools) clone;
		CAOptionsTools copy = new CAOptionsTools();
		// Copied from the key-filtered clone, not from this, so only the given keys are kept.
		copy.defineProperties(clone);
		return copy;
	}
}
