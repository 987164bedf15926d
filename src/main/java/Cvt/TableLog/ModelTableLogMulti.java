package Cvt.TableLog;

import Cvt.Appl;
import Cvt.Logical.Logical;

import java.util.ArrayList;

/**
 * Cvt implémentation d'un modèle pour tableau de Logicals multi-type.
 * Les lignes sont celles des types gérés, dans l'ordre de ces types.
 * Le data manager n'est défini qu'à l'exécution.
 *
 */
public abstract class ModelTableLogMulti extends ModelTableLogDocListener
{
	// Attributs
	/**
	 * La liste des types de logical gérées par ce model.
	 */
	private int[] _dataTypes;
	
	/**
	 * Construction de la classe.
	 * @param appl : l'application.
	 * @param dataTypes : la list des types d'éléments gérées par le modèle.
	 */
	public ModelTableLogMulti(Appl appl, int... dataTypes)
	{
		super(appl);
		
		_dataTypes = dataTypes;
	}
	
	/**
	 * Retourne le log de la ligne idx.
	 * @param idx : la ligne dans le tableau.
	 * @return le log, null si aucun.
	 */
	@Override
	public Logical getLogical(int idx)
	{
		// Rows are laid out type by type in _dataTypes order; with sizes 2 and 3, row 3 is element
		// 1 of the second type.
		assert _dataManager != null;
		
		// Un modèle figé est utilisé s'il existe
		if(_blockModel != null)
		{
			// While a frozen model exists it answers alone, so rows do not move while the data
			// manager changes.
			return _blockModel.get(idx);
		}
		
		// Calcul du type.
		int rowcount = 0;
		for(int dataType : _dataTypes)
		{
			int nexSize = _dataManager.size(dataType);
			// An index past the total of all sizes falls through every type and returns null.
			if(idx < rowcount+nexSize)
			{
				return _dataManager.get(dataType, idx-rowcount);
			}
			rowcount += nexSize;
		}
		return null;
	}
	
	/**
	 * Retourne l'index du log dans la table si elle est contenu dans le modèle.
	 * @param log : le log qui nous intéresse.
	 * @return l'index du log dans la table s'il est contenu, -1 sinon.
	 */
	@Override
	public int indexOf(Logical log)
	{
		assert _dataManager != null;
		
		// Un modèle figé est utilisé s'il existe
		if(_blockModel != null)
		{
			return _blockModel.indexOf(log);
		}
		
		// Calcul du type.
		int rowcount = 0;
		for(int dataType : _dataTypes)
		{
			if(log.getDataType() == dataType)
			{
				// The per-type index is offset by the sizes of all types listed before it; if the
				// data manager's indice reports absence as a negative value, the sum is not -1.
				return rowcount + _dataManager.indice(dataType, log);
			}
			// A type not in _dataTypes adds every size and returns -1.
			rowcount += _dataManager.size(dataType);
		}		
		return -1;
	}
	
	/**
	 * Retourne vrai si le log est contenu dans le modèle.
	 * @param log : le log qui nous intéresse.
	 * @return vrai si le log est contenu dans le modèle.
	 */
	@Override
	public boolean contains(Logical log)
	{
		assert _dataManager != null;
		
		// Un modèle figé est utilisé s'il existe
		if(_blockModel != null)
		{
			return _blockModel.contains(log);
		}
		
		for(int dataType : _dataTypes)
		{
			if(log.getDataType() == dataType)
			{
				return _dataManager.contains(dataType, log);
			}
		}
		return false;
	}
	
	/**
	 * Retourne le nombre de lignes dans le modèle.
	 * @return le nombre de lignes.
	 */
	@Override
	public int getRowCount()
	{
		// Without a data manager the table is empty, unlike the other methods, which assert it is
		// set.
		if(_dataManager == null) return 0;
		
		int rowcount = 0;
		for(int dataType : _dataTypes)
		{
			rowcount += _dataManager.size(dataType);
		}
		return rowcount;
	}

	
	@Override
	protected boolean isDataForMe(Logical log)
	{
		return isTypeForMe(log.getDataType());
	}

	@Override
	public boolean isTypeForMe(int type)
	{
		for(int dataType : _dataTypes)
		{
			if(type == dataType) return true;
		}
		return false;
	}

	/**
	 * Convertie l'indice de la data manager en indice pour le model.
	 * @param type : le type de la data convertie.
	 * @param logIndice : l'indice de la data dans la data manager (par rapport au type).
	 * @return l'indice de la data convertie dans le model, -1 si le type n'est pas géré.
	 */
	@Override
	protected int convertDataManagerIndexToModel(int type, int logIndice)
	{
		int rowCount = 0;
		for(int dataType : _dataTypes)
		{
			// Uses the current sizes, so it must be called once the data manager reflects the
			// change being converted.
			if(type == dataType) return rowCount+logIndice;
			rowCount += _dataManager.size(dataType);
		}
		return -1;
	}
	
	
	/**
	 * Retourne la liste de tous les log géré dans le model.
	 * @return la liste de tous les log géré dans le model.
	 */
	@Override 
	protected ArrayList<Logical> getAllLogicals()
	{
		ArrayList<Logical> model = new ArrayList<Logical>();
		for(int dataType : _dataTypes)
		{
			// Concatenated in _dataTypes order, matching the row numbering of getLogical.
			model.addAll(_dataManager.collect(dataType));
		}
		return model;
	}
	
	
	@Override
	public abstract String getFullSavingProperty();
}
