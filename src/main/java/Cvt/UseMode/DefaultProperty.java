package Cvt.UseMode;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.Logical;

import java.util.Arrays;

/**
 * Valeur par defaut, fixee par un mode d'utilisation, d'une propriete des logicals d'une classe.
 * <p>
 * La valeur est rangee dans les options du document sous la cle du mode ({@link #getOptKey()}, fixee
 * par le mode) et l'ID {@link #getOptID()}. Les logicals nouveaux la recoivent ; une propriete
 * verrouillee pour les logicals ({@link #isLockedForLog()}) ne peut pas etre changee logical par
 * logical et suit la valeur du mode ; une propriete verrouillee pour le mode
 * ({@link #isLockedForMode()}) ne peut pas etre changee dans les options du mode.
 * <p>
 * La valeur d'option et la valeur de propriete sont les memes par defaut ;
 * {@link #convertOptionToLogProp(Object)} et {@link #convertLogPropToOption(Object)} sont a
 * redefinir quand elles different.
 */
public class DefaultProperty
{
	/** Classe des logicals concernes (et de leurs sous-classes). */
	private final Class<? extends Logical> _logClass;
	/** Types de donnees des logicals concernes. */
	private final int[] _dataTypes;
	/** Cle de la propriete. */
	private final String _propKey;
	/** Valeur initiale du mode. */
	private final Object _initValue;
	/** Commande de modification de la propriete (un DefaultCmdLogModifier construit avec le Document). */
	private final Class<? extends CmdLogModifier> _cmdClass;
	/** Propriete non modifiable logical par logical. */
	private final boolean _lockedForLog;
	/** Valeur non modifiable dans les options du mode. */
	private final boolean _lockedForMode;
	/** Cle d'option du mode. */
	private String _optKey;

	/**
	 * @param logClass la classe des logicals concernes
	 * @param dataTypes les types de donnees des logicals concernes
	 * @param propKey la cle de la propriete
	 * @param initValue la valeur initiale du mode
	 * @param cmdClass la commande qui modifie la propriete (constructeur (Document))
	 * @param lockedForLog vrai si la propriete suit la valeur du mode et n'est pas modifiable par logical
	 * @param lockedForMode vrai si la valeur n'est pas modifiable dans les options du mode
	 */
	public DefaultProperty(Class<? extends Logical> logClass, int[] dataTypes, String propKey, Object initValue,
			Class<? extends CmdLogModifier> cmdClass, boolean lockedForLog, boolean lockedForMode)
	{
		_logClass = logClass;
		_dataTypes = dataTypes;
		_propKey = propKey;
		_initValue = initValue;
		_cmdClass = cmdClass;
		_lockedForLog = lockedForLog;
		_lockedForMode = lockedForMode;
	}

	public Class<? extends Logical> getLogClass()
	{
		return _logClass;
	}

	public int[] getDataTypes()
	{
		// The array itself is returned, so changes made by a caller change this default property.
		return _dataTypes;
	}

	public String getPropKey()
	{
		return _propKey;
	}

	public Object getInitValue()
	{
		return _initValue;
	}

	public Class<? extends CmdLogModifier> getCmdClass()
	{
		return _cmdClass;
	}

	public boolean isLockedForLog()
	{
		return _lockedForLog;
	}

	public boolean isLockedForMode()
	{
		return _lockedForMode;
	}

	/**
	 * @return la cle d'option du mode (null tant que le mode ne l'a pas fixee)
	 */
	public String getOptKey()
	{
		return _optKey;
	}

	public void setOptKey(String optKey)
	{
		// Until this is called, getOptKey returns null.
		_optKey = optKey;
	}

	/**
	 * @return l'ID de l'option sous la cle du mode : classe des logicals et cle de propriete
	 */
	public String getOptID()
	{
		// Only the simple class name is used, for example "Wire.Color". Two logical classes with
		// the same simple name in different packages and the same property key share one option
		// ID.
		return _logClass.getSimpleName() + "." + _propKey;
	}

	/**
	 * @return la valeur de propriete d'une valeur d'option (la meme par defaut)
	 */
	public Object convertOptionToLogProp(Object optValue)
	{
		return optValue;
	}

	/**
	 * @return la valeur d'option d'une valeur de propriete (la meme par defaut)
	 */
	public Object convertLogPropToOption(Object logValue)
	{
		return logValue;
	}

	/**
	 * Indique si la propriete d'un logical peut prendre une nouvelle valeur.
	 * @param log le logical
	 * @param newValue la nouvelle valeur
	 * @param fromMode vrai quand c'est le mode qui impose sa valeur aux logicals existants (changement
	 *        de mode ou de la valeur du mode) ; faux pour une modification du logical lui-meme
	 * @return pour le mode : vrai si le logical est concerne, la propriete verrouillee pour les
	 *         logicals et sa valeur differente ; pour une modification du logical : vrai sauf si la
	 *         propriete est verrouillee pour les logicals
	 */
	public boolean isPropertyToModify(Logical log, Object newValue, boolean fromMode)
	{
		// Logicals outside the class are never touched by the mode, and the lock does not apply to
		// their own edits.
		if (!_logClass.isInstance(log))
			return !fromMode;
		// A direct edit of a concerned logical is refused only when the property is locked for
		// logicals.
		if (!fromMode)
			return !_lockedForLog;
		// When the mode applies its value, an unlocked property leaves existing logicals alone;
		// only new logicals receive the value.
		if (!_lockedForLog)
			return false;
		// A locked property whose value is already equal is skipped, so no command is issued for a
		// value that would not change.
		return !CvtProperties.equals(log.getProperty(_propKey), newValue);
	}

	@Override
	public String toString()
	{
		return _logClass.getSimpleName() + "." + _propKey + Arrays.toString(_dataTypes);
	}
}
