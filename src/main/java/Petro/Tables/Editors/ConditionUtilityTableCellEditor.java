package Petro.Tables.Editors;

import Cvt.TableLog.TableModelWithDataManager;

/**
 * Editeur de cellule d'un ensemble de conditions sur les utilities : les lignes ne proposent que
 * les composants utility.
 */
public class ConditionUtilityTableCellEditor extends ConditionProcessTableCellEditor
{
	public ConditionUtilityTableCellEditor(TableModelWithDataManager tablemodel)
	{
		// true makes the dialog edit utility conditions and use the utility title.
		super(tablemodel, true);
	}
}
