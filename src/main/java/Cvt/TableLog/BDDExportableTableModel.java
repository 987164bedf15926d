package Cvt.TableLog;

/**
 * Modèle de table de logicals qui peut être enregistré dans une base de données :
 * chaque ligne est un logical et chaque colonne une propriété de ce logical.
 */
public interface BDDExportableTableModel extends TableModelWithLogical, TableModelWithLogProp
{
}
