package Cvt.Option;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Logging.Loggeur;

/**
 * Passage de la valeur d'une option au composant d'un {@link OptionItem} et retour : la valeur
 * des options est convertie pour le composant ({@link #toComponentValue(Object)}) et la valeur du
 * composant est convertie pour les options ({@link #toPropertyValue(Object)}).
 */
public abstract class PropertyUtility
{
	/** L'element edite. */
	protected final OptionItem _item;

	public PropertyUtility(OptionItem item)
	{
		_item = item;
	}

	/**
	 * @return la valeur a afficher dans le composant pour la valeur des options
	 */
	protected abstract Object toComponentValue(Object propertyValue);

	/**
	 * @return la valeur a enregistrer dans les options pour la valeur du composant
	 */
	protected abstract Object toPropertyValue(Object componentValue);

	/**
	 * Charge la valeur de l'option dans le composant ; sans options, rien n'est charge.
	 */
	public void initValue()
	{
		OptionsToolsInterface opts = _item.getOptionsTools();
		if (opts == null)
			return;
		// The option is looked up by key and ID, the same pair saveProperty writes back.
		_item.setComponentValue(toComponentValue(opts.getProperty(_item.getKey(), _item.getID())));
	}

	/**
	 * Verifie la valeur du composant.
	 * @throws DialogException si elle ne peut etre enregistree
	 */
	public void verify() throws DialogException
	{
		try
		{
			// Only conversion is checked. A RuntimeException becomes a DialogException tied to the
			// component so the dialog can point at the faulty field.
			toPropertyValue(_item.getComponentValue());
		}
		catch (RuntimeException e)
		{
			throw new DialogException(e, _item.getComponent());
		}
	}

	/**
	 * Enregistre la valeur du composant dans les options.
	 * @return vrai si la valeur a ete enregistree
	 */
	public boolean saveProperty()
	{
		OptionsToolsInterface opts = _item.getOptionsTools();
		if (opts == null)
			return false;
		Object value;
		try
		{
			value = toPropertyValue(_item.getComponentValue());
		}
		catch (RuntimeException e)
		{
			Loggeur.log(Loggeur.WARNING, "Option " + _item.getKey() + "$" + _item.getID() + " not saved: " + e.getMessage());
			return false;
		}
		// A null converted value is never stored and the old option value stays.
		if (value == null)
			return false;
		opts.setProperty(_item.getKey(), _item.getID(), value);
		return true;
	}
}
