package Cvt.Script;

/**
 * Fournisseur des noms courts des types utilisés dans les scripts : types de données d'un
 * gestionnaire ("$data.Var...") ou types de résultats d'un cas d'analyse
 * ("$result.bank(..).target(/Var/...)").
 */
public interface ScriptItemTypeProvider {

	/**
	 * @param type un type
	 * @return son nom court dans les scripts, "" s'il n'en a pas
	 */
	String getTypeShortName(int type);

	/**
	 * @param shortName un nom court (la casse n'est pas prise en compte)
	 * @return le type de ce nom court, -1 s'il est inconnu
	 */
	int getShortNametype(String shortName);
}
