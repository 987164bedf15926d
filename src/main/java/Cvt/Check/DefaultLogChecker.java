package Cvt.Check;

import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.Logical;

import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Vérification d'une propriété des Logicals d'un type de donnée : la valeur de la propriété est
 * passée à chaque vérificateur de valeur ({@link ValueChecker}). Une propriété absente n'est pas
 * vérifiée.
 */
public class DefaultLogChecker implements LogChecker
{
	/** Type de donnée vérifié */
	protected final int _dataType;
	/** Propriété vérifiée */
	protected final String _propKey;
	/** Clé du libellé de la propriété pour les messages */
	protected final String _propKeyForUser;
	/** Vérificateurs de la valeur */
	protected final List<ValueChecker> _valueCheckers = new ArrayList<ValueChecker>();

	/**
	 * @param dataType le type de donnée vérifié
	 * @param propKey la propriété vérifiée
	 * @param propKeyForUser la clé de son libellé (messages)
	 */
	public DefaultLogChecker(int dataType, String propKey, String propKeyForUser)
	{
		_dataType = dataType;
		_propKey = propKey;
		_propKeyForUser = propKeyForUser;
	}

	/** Ajoute un vérificateur de la valeur */
	public void addValueChecker(ValueChecker checker)
	{
		// A null checker is ignored, so check never meets a null entry.
		if (checker != null)
			_valueCheckers.add(checker);
	}

	public int getDataType()
	{
		return _dataType;
	}

	public String getPropKey()
	{
		return _propKey;
	}

	@Override
	public boolean canCheck(Logical log)
	{
		return log != null && log.getDataType() == _dataType;
	}

	@Override
	public boolean check(Logical log, GRIFMessages msgs)
	{
		Object value = log.getProperty(_propKey);
		// A missing property counts as correct, and no checker runs.
		if (value == null)
			return true;
		Document doc = log.getDoc();
		// A Logical without a document gives the checkers a null helper.
		EvaluateHelper evaluateHelper = doc == null ? null : doc.getLogicalManager().getEvaluateHelper();
		boolean correct = true;
		for (ValueChecker checker : _valueCheckers)
			correct &= checker.check(evaluateHelper, value, log, msgs, _propKeyForUser);
		return correct;
	}
}
