package Cvt.TableLog.Multi;

import Cvt.Util.Swing.table.multi.CvtJXTableModelMulti;
import Cvt.Util.Swing.table.multi.JTableRowForMulti;

/**
 * Table d'édition des propriétés de plusieurs logicals à la fois : une ligne par propriété.
 * Ses lignes ne sont pas des logicals : les éditeurs de logicals qui la reçoivent comme table
 * ne cherchent pas le logical de la ligne (voir {@link Cvt.TableLog.DialogLogTableCellEditor}).
 */
public class JTableRow extends JTableRowForMulti
{
	/**
	 * @param model le modèle multi-lignes
	 */
	public JTableRow(CvtJXTableModelMulti model)
	{
		// Rows are properties, not logicals. All behaviour comes from JTableRowForMulti.
		super(model);
	}
}
