package Tree.Doc;

/**
 *
 * Les éléments avec un symbole et des remarques (rectangle) au dessus du symbole.
 * Le symbole peut apparaître si <code>withReportSymbol = true</code> en bas à droite.
 * Un nom peut être affiché à côté du symbole ou en dessous du symbole.
 *
 */
public interface TToolWithSymbolReport {
	/**
	 * Retourne si affiche on affiche le symbole de report (le triangle blanc) 
	 */
	public boolean withReportSymbol();
	/**
	 * Retourne la taille en abscisse du symbole de report (triangle blanc)
	 */
	public int getShortcutTriangleWidth();
	/**
	 * Retourne la taille en ordonnée du symbole de report (triangle blanc)
	 */
	public int getShortcutTriangleHeight();
}
