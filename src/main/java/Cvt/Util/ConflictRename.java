package Cvt.Util;

/**
 * Résolution d'un conflit de nom lors de l'import de données d'un autre gestionnaire : le type
 * de donnée à utiliser dans le gestionnaire destination et le nom à donner à la donnée importée.
 */
public class ConflictRename {

	/** Type de donnée dans le gestionnaire destination */
	public Integer dataType;
	/** Nouveau nom, null pour garder le nom */
	public String newName;

	/**
	 * @param dataType le type de donnée dans le gestionnaire destination
	 * @param newName le nouveau nom, null pour garder le nom
	 */
	public ConflictRename(Integer dataType, String newName) {
		this.dataType = dataType;
		this.newName = newName;
	}

	@Override
	public String toString() {
		// Prints the name only when one is set, e.g. "ConflictRename[3]" to keep the name, or
		// "ConflictRename[3, Panne2]" for a new name.
		return "ConflictRename[" + dataType + (newName == null ? "" : ", " + newName) + "]";
	}
}
