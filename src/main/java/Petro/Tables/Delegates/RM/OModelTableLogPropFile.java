package Petro.Tables.Delegates.RM;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.TableLog.Delegates.ModelTableLogPropString;
import Cvt.TableLog.ModelTableLogAbstract;

import Petro.Tables.PetriFileTableCellEditor;

import javax.swing.table.TableCellEditor;

/**
 * Colonne du fichier de modèle de Petri d'un composant (chemin relatif, voir
 * {@link PetriFileTableCellEditor}) : le fichier est choisi dans un sélecteur de fichiers.
 */
public class OModelTableLogPropFile extends ModelTableLogPropString
{
	public OModelTableLogPropFile(ModelTableLogAbstract baseTableModel, String logPropKey)
	{
		super(baseTableModel, "TABLEMODEL_PETRI_FILE", logPropKey);
		// The cell is hidden, not just locked, when the column is disabled.
		setHideIfDesable(true);
	}

	/** Un chemin vide efface le fichier (le modèle par défaut est alors utilisé). */
	@Override
	public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
	{
		// The path is trimmed. A null or blank path stores null, not an empty string.
		String path = item == null ? null : item.toString().trim();
		return new CmdLogChgDataProperty<String>(getDoc(), log, _logPropKey, path == null || path.isEmpty() ? null : path);
	}

	@Override
	public TableCellEditor getColumnCellEditor(int column)
	{
		return new PetriFileTableCellEditor(this);
	}
}
