package Cvt.Option;

/**
 * La valeur de l'option est la valeur du composant, sans conversion. La valeur enregistree est une
 * copie, de sorte que le composant ne modifie pas la valeur des options apres l'enregistrement.
 */
public class PropertyUtilitySimple extends PropertyUtility
{
	public PropertyUtilitySimple(OptionItem item)
	{
		super(item);
	}

	@Override
	protected Object toComponentValue(Object propertyValue)
	{
		return propertyValue;
	}

	@Override
	protected Object toPropertyValue(Object componentValue)
	{
		// The stored value is a copy, so later edits in the component do not change the saved
		// option.
		return OptionsTools.cloneObject(componentValue);
	}
}
