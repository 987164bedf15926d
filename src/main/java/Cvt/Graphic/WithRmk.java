package Cvt.Graphic;

/**
 * Graphique qui porte un ou plusieurs rectangles de remarque ({@link DescRectAbstract}), numérotés
 * à partir de 0.
 */
public interface WithRmk {

	/**
	 * @param idx l'index de la remarque
	 * @return la remarque, ou <code>null</code> si l'index n'existe pas
	 */
	DescRectAbstract getRmk(int idx);

	/**
	 * @return la première remarque.
	 */
	default DescRectAbstract getRmk() {
		// The first remark has index 0.
		return getRmk(0);
	}

	/**
	 * @param idx l'index de la remarque
	 * @return la propriété de la logique affichée dans la remarque : la description par défaut
	 */
	default String getRmkProperty(int idx) {
		return "Desc";
	}

	/**
	 * @param idx l'index de la remarque
	 * @return l'identifiant de la configuration de police de la remarque : {@link ToolGraph#RMK_CONFIG_ID}
	 *         pour la première, {@link ToolGraph#RMK2_CONFIG_ID} pour les suivantes
	 */
	default int getRmkConfigKey(int idx) {
		// Index 0 uses RMK_CONFIG_ID; every other index, negative ones included, uses
		// RMK2_CONFIG_ID.
		return idx == 0 ? ToolGraph.RMK_CONFIG_ID : ToolGraph.RMK2_CONFIG_ID;
	}

	/**
	 * @param idx l'index de la remarque
	 * @param width vrai pour la largeur, faux pour la hauteur
	 * @return la clé de l'option qui donne la taille par défaut de la remarque
	 */
	default String getRmkOption(int idx, boolean width) {
		// With no remark at this index there is no option key, and null is returned.
		DescRectAbstract rmk = getRmk(idx);
		if (rmk == null)
			return null;
		return width ? rmk.optionWidthID() : rmk.optionHeightID();
	}
}
