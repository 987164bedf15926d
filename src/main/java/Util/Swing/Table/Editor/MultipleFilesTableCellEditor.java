package Util.Swing.Table.Editor;

import Cvt.TableLog.LogicalSelectEditor;
import Cvt.TableLog.TableModelWithDataManager;

/**
 * Editeur d'une liste de fichiers attachés à un logical : les fichiers (logicals de type 109)
 * du document sont proposés dans la boîte de sélection des logicals, et la liste choisie
 * devient la valeur de la propriété éditée.
 */
public class MultipleFilesTableCellEditor extends LogicalSelectEditor
{
    /** Type des fichiers attachés. */
    public static final int TYPE_FILE = 109;

    /**
     * @param tablemodel le modèle de la table
     * @param propName la propriété qui contient les fichiers du logical
     */
    public MultipleFilesTableCellEditor(TableModelWithDataManager tablemodel, String propName)
    {
        super(tablemodel, propName);
        // Only logicals of TYPE_FILE are offered in the tables.
        setTypesInTables(new int[]{TYPE_FILE});
        // An empty type list is given for the tree.
        setTypesInTree(new int[0]);
    }
}
