package Cvt.Check;

import Cvt.Logical.Logical;

/**
 * Vérification d'une propriété limitée aux Logicals d'une classe donnée (parmi ceux du type de
 * donnée vérifié).
 */
public class ClassLogChecker extends DefaultLogChecker
{
	/** Classe des Logicals vérifiés */
	private final Class<?> _logClass;

	/**
	 * @param dataType le type de donnée vérifié
	 * @param propKey la propriété vérifiée
	 * @param propKeyForUser la clé de son libellé (messages)
	 * @param logClass la classe des Logicals vérifiés
	 */
	public ClassLogChecker(int dataType, String propKey, String propKeyForUser, Class<?> logClass)
	{
		super(dataType, propKey, propKeyForUser);
		_logClass = logClass;
	}

	@Override
	public boolean canCheck(Logical log)
	{
		// A null class restricts nothing, so every Logical of the data type is checked. isInstance
		// also accepts subclasses of the class.
		return super.canCheck(log) && (_logClass == null || _logClass.isInstance(log));
	}
}
