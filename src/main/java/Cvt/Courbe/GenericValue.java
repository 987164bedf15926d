package Cvt.Courbe;

import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionsToolsInterface;

/**
 * Valeur générique d'une courbe (minimum, maximum, moyenne...) : une clé, un nom affiché (clé de
 * ressource), une valeur, et le choix de l'afficher ou non dans la légende du graphique.
 */
public abstract class GenericValue
{
	/** Clé de la valeur ("Min", "Max", "Mean"...). */
	protected final String _key;

	/** Clé de ressource du nom affiché. */
	protected final String _nameKey;

	/** Affichage de la valeur dans la légende. */
	protected boolean _display = false;

	protected GenericValue(String key, String nameKey)
	{
		_key = key;
		_nameKey = nameKey;
	}

	public String getKey()
	{
		return _key;
	}

	/** @return le nom affiché de la valeur */
	public String getName()
	{
		// Without a resource key, the key itself is shown.
		if (_nameKey == null || _nameKey.isEmpty())
			return _key;
		return ResCvt.getString(_nameKey);
	}

	public boolean isDisplayed()
	{
		return _display;
	}

	public void setDisplay(boolean display)
	{
		_display = display;
	}

	/** @return la valeur */
	public abstract Object getValue();

	/**
	 * @param options options d'affichage (format des nombres "Digits"/"Format"), peut être null
	 * @return la valeur mise en forme
	 */
	public abstract String getFormatedValue(OptionsToolsInterface options);

	/**
	 * @return "nom = valeur", tel qu'affiché dans la légende du graphique
	 */
	public String getResume(OptionsToolsInterface options)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getName());
		sb.append(" = ");
		// E.g. "Min = " followed by the value formatted by the subclass.
		sb.append(getFormatedValue(options));
		return sb.toString();
	}

	@Override
	public String toString()
	{
		// Null options: the subclass formats with its defaults.
		return getResume(null);
	}
}
