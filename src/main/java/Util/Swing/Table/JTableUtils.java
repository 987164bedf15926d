package Util.Swing.Table;

import Util.Bean.CvtFloat;
import Util.Logging.GRIFMessages;

import javax.swing.table.TableModel;

/** Utilitaire pour les JTables */
public abstract class JTableUtils {
  /**
   * A private constructor and an abstract class mean this only holds static helpers.
   */
  private JTableUtils() {
  }

  /** Comparaison de contenu de JTable cellule par cellule (affiche les différences dans le msgs)
   * @param model1 table #1
   * @param model2 table #2
   * @param msgs pour loguer les différences
   * @param compareNumberAsNumber si false une différence de saisie 1.0 != 1.00000 occasionne un échec de la
   * comparaison, sinon 1.0 == 1.00000
   * @return true si modèles égaux
   */
  public static boolean equals(TableModel model1, TableModel model2, GRIFMessages msgs, boolean compareNumberAsNumber) {
    // Sizes are checked first so the cell loop never reads past either model.
    if (model1.getColumnCount() != model2.getColumnCount()) {
      msgs.addError("Different column count " + model1.getColumnCount() + " != " + model2.getColumnCount());
      return false;
    }
    if (model1.getRowCount() != model2.getRowCount()) {
      msgs.addError("Different row count " + model1.getRowCount() + " != " + model2.getRowCount());
      return false;
    }
    for (int col = 0; col < model1.getColumnCount(); col++) {
      for (int row = 0; row < model1.getRowCount(); row++) {
        // Cells are compared as text, so a null and the string "null" count as equal.
        Object v1 = String.valueOf(model1.getValueAt(row, col));
        Object v2 = String.valueOf(model2.getValueAt(row, col));
        if (!v1.equals(v2)) {
          final String sv1 = String.valueOf(v1);
          final String sv2 = String.valueOf(v2);
          // Two different texts can still match as numbers when both fit the number pattern. For
          // example, "1.0" and "1.00000" both parse to 1.0, and Double.compare gives 0.
          if (!(compareNumberAsNumber && CvtFloat.NUMBER_PATTERN.matcher(sv1).matches()
              && CvtFloat.NUMBER_PATTERN.matcher(sv2).matches()
              && Double.compare(CvtFloat.parseDouble(sv1), CvtFloat.parseDouble(sv2)) == 0)) {
            // Only the first differing cell is logged, because the comparison stops there.
            msgs.addError("l=" + row + "c=" + col + ":" + v1 + " != " + v2);
            return false;
          }
        }
      }
    }
    return true;
  }
}
