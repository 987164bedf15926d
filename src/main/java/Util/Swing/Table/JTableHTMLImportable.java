package Util.Swing.Table;

import Util.Exception.GrifException;
import Util.Xml.HtmlTableHandlerForTableModel;

import javax.swing.table.TableModel;

/**
 * Table importable à partir d'un handler HTML
 */
public interface JTableHTMLImportable {
   /** Fournit le handler HTML utilisé pour remplir le modèle
    */
   public HtmlTableHandlerForTableModel getHtmlTableHandlerForTableModel(final JTableHTMLImportable table, final TableModel model, final int rowIdx, final int colIdx);

  /**
   * Permet la surcharge en utilisant les mêmes outils que si c'etait dans la table
   *
   * @param value la chaine à transformer
   * @return l'objet si la conversion peut etre faite
   * @throws Util.Exception.GrifException si la chaine n'est pas parsable
   */
  public Object convertFromString(final String value, final int rowIdx, final int colIdx) throws GrifException;
}
