package Petri12;

import Cvt.TableLog.TableModelWithDataManager;

import Moca.MocaCodeEditor;
import Moca.MocaPanelEditCode;

import Petri12.Tables.QPanelEditCode;

/**
 * Editeur de cellule de table pour le code Moca des reseaux de Petri quantitatifs : ouvre le
 * panneau {@link QPanelEditCode} (verification syntaxique et semantique, selecteurs de
 * variables, constantes et fonctions).
 */
public class QCodeEditor extends MocaCodeEditor
{
  /**
   * @param targetType le type de cible du code (1 expression, 2 garde, 4
   *          affectation, 7 affectation sans garde...)
   * @param tablemodel la table editee
   */
  public QCodeEditor(int targetType, TableModelWithDataManager tablemodel)
  {
    super(targetType, tablemodel);
  }

  public QCodeEditor(int targetType, boolean allowEmptyCode, TableModelWithDataManager tablemodel)
  {
    // allowEmptyCode is handed to the base editor unchanged.
    super(targetType, allowEmptyCode, tablemodel);
  }

  /**
   * Overridden so the cell editor opens the quantitative Petri net panel, built with this editor's
   * target type.
   */
  @Override
  protected MocaPanelEditCode createPanelCode()
  {
    return new QPanelEditCode(_targetType);
  }
}
