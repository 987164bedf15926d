package Cvt.UseMode;

import Cvt.Option.OptionItem;
import Cvt.Option.OptionsTools;

/**
 * Option de document fixee par un mode d'utilisation.
 * <p>
 * La valeur du mode est rangee dans les options sous la cle du mode ({@link UseMode#getOptKey()}) et
 * l'identifiant {@link #getOptId(String, String)} de l'option du document : l'element d'option
 * ({@link #getOptionItem()}) qui l'edite porte cette cle et cet identifiant. Une option verrouillee
 * impose sa valeur a l'option du document tant que le mode est actif ; la valeur d'avant le mode est
 * gardee pour etre remise quand le mode est quitte.
 */
public class DefaultOption
{
	/** Separateur de la cle et de l'ID de l'option du document dans l'ID de l'option du mode. */
	private static final String DOC_KEY_ID_SEPARATOR = ".";

	/** Element qui edite la valeur du mode (cle du mode, ID {@link #getOptId(String, String)}). */
	private final OptionItem _optionItem;
	/** Cle et ID de l'option du document. */
	private final String _docOptKey;
	private final String _docOptID;
	/** Valeur du mode. */
	private final Object _value;
	/** L'option du document est imposee par le mode. */
	private final boolean _locked;
	/** Valeur de l'option du document avant l'application du mode (verrouillage). */
	private Object _valueBeforeModeApplyed;

	/**
	 * @param optionItem l'element qui edite la valeur du mode : sa cle est celle du mode et son ID est
	 *        {@link #getOptId(String, String)} de l'option du document ; son type est celui de l'option du document
	 * @param value la valeur du mode
	 * @param locked vrai si la valeur est imposee a l'option du document
	 */
	public DefaultOption(OptionItem optionItem, Object value, boolean locked)
	{
		_optionItem = optionItem;
		// optionItem must not be null. The ID is split at its first ".", for example "Grid.Step"
		// gives key "Grid" and ID "Step", and "A.B.C" gives key "A" and ID "B.C". A document key
		// containing "." therefore does not round-trip through getOptId.
		String[] docKeyID = getDocOptKeyID(optionItem.getID());
		_docOptKey = docKeyID[0];
		_docOptID = docKeyID[1];
		_value = value;
		_locked = locked;
	}

	/**
	 * @return l'ID, sous la cle d'un mode, de l'option de document de cle et d'ID donnes
	 */
	public static String getOptId(String docOptKey, String docOptID)
	{
		return docOptKey + DOC_KEY_ID_SEPARATOR + docOptID;
	}

	/**
	 * @return la cle (element 0) et l'ID (element 1) de l'option du document, lus dans l'ID d'une
	 *         option de mode ecrit par {@link #getOptId(String, String)}
	 */
	public static String[] getDocOptKeyID(String optId)
	{
		int idx = optId.indexOf(DOC_KEY_ID_SEPARATOR);
		// Without a separator the whole ID is taken as the document key and the document ID is
		// empty.
		if (idx < 0)
			return new String[] { optId, "" };
		// Skip the separator itself: for "Grid.Step", idx is 4 and the ID starts at index 5.
		return new String[] { optId.substring(0, idx), optId.substring(idx + DOC_KEY_ID_SEPARATOR.length()) };
	}

	/**
	 * @return l'identifiant complet de l'option du mode (cle du mode $ ID)
	 */
	public String getOptKeyID()
	{
		return OptionsTools.getfullID(_optionItem.getKey(), _optionItem.getID());
	}

	public OptionItem getOptionItem()
	{
		return _optionItem;
	}

	public String getDocOptKey()
	{
		return _docOptKey;
	}

	public String getDocOptID()
	{
		return _docOptID;
	}

	public Object getValue()
	{
		return _value;
	}

	public boolean isLocked()
	{
		return _locked;
	}

	/**
	 * Stays null until setValueBeforeModeApplyed is called.
	 */
	public Object getValueBeforeModeApplyed()
	{
		return _valueBeforeModeApplyed;
	}

	public void setValueBeforeModeApplyed(Object value)
	{
		_valueBeforeModeApplyed = value;
	}

	@Override
	public String toString()
	{
		return getOptKeyID() + (_locked ? " (locked)" : "");
	}
}
