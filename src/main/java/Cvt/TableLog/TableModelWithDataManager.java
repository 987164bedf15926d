package Cvt.TableLog;

import Cvt.Logical.DataManager;

/**
 * Modèle de table de logicals qui connaît le {@link DataManager} dont ils proviennent
 * (utilisé par les éditeurs et les rendus pour accéder au document, à ses options et à son évaluateur).
 */
public interface TableModelWithDataManager extends TableModelWithLogical
{
	/**
	 * @return le gestionnaire des logicals affichés, ou null s'il n'y en a pas encore
	 */
	public DataManager getDataManager();
}
