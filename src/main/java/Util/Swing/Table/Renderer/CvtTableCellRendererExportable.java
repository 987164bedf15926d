package Util.Swing.Table.Renderer;

import javax.swing.JTable;

/**
 * Rendu de cellule qui sait donner le texte de la cellule pour les exports (PDF, texte, tableur),
 * tel qu'il est montré à l'utilisateur.
 */
public interface CvtTableCellRendererExportable
{
	/**
	 * @param table la table
	 * @param value la valeur de la cellule
	 * @param tableRow ligne de la table
	 * @param tableColumn colonne de la table
	 * @return le contenu pour l'export PDF (texte ou image), ou null
	 */
	public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn);

	/**
	 * @param table la table
	 * @param value la valeur de la cellule
	 * @param tableRow ligne de la table
	 * @param tableColumn colonne de la table
	 * @return le texte brut (sans html) pour l'export texte
	 */
	public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn);

	/**
	 * @param table la table
	 * @param value la valeur de la cellule
	 * @param tableRow ligne de la table
	 * @param tableColumn colonne de la table
	 * @return la valeur pour le tableur : un nombre ou un booléen pour une cellule typée, sinon le texte
	 */
	public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn);
}
