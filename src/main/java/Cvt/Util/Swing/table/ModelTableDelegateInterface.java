package Cvt.Util.Swing.table;

import Util.Swing.Table.ModelTableInterface;

/**
 * Délégué de modèle de table : il fournit un bloc de colonnes (indices locaux à partir de 0)
 * à un modèle composé de plusieurs délégués.
 * {@see Util.Swing.Table.ModelTableDelegate}, {@see Cvt.TableLog.ModelTableLogDelegateInterface}
 */
public interface ModelTableDelegateInterface extends ModelTableInterface
{
}
