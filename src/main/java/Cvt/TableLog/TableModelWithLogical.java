package Cvt.TableLog;

import Cvt.Logical.Logical;

import javax.swing.table.TableModel;

/**
 * Modèle de table dont chaque ligne représente un {@link Logical}.
 * Les indices de ligne sont ceux du modèle.
 */
public interface TableModelWithLogical extends TableModel
{
	/**
	 * @param row ligne du modèle
	 * @return le logical de la ligne, ou null si la ligne n'en a pas
	 */
	public Logical getLogical(int row);

	/**
	 * Indice de la ligne du logical. Par défaut, parcourt les lignes du modèle.
	 * @param log le logical cherché
	 * @return la ligne du modèle, ou -1 s'il n'est pas dans le modèle
	 */
	public default int indexOf(Logical log)
	{
		final int rowCount = getRowCount();
		for (int row = 0; row < rowCount; row++)
		{
			// Compares references, not equals. The lookup is linear in the row count.
			if (getLogical(row) == log)
				return row;
		}
		return -1;
	}
}
