/*
 * A Swing table model delegate that shows one column per matrix coefficient for consequence rows:
 * the risk key first, then the risk coefficients, then the frequency coefficients, all read once
 * from the matrix by initCoeffs at construction. Each cell reads the row's FormatLogicals property
 * named after its coefficient and shows it as text, or as an empty string when unset. An edit
 * becomes a command: empty input clears the property, and any other input is wrapped in a new
 * FormatLogicals parented to the consequence. When the matrix has "RiskModeSimplified" set, the
 * risk-key column stores an index into "RiskNames", edited through a combo box, rendered back as
 * the name, and checked by getRiskIdx on both paths.
 */
package ETree.Tables.Delegates;

import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.Util.Swing.table.editor.CvtGenericCellEditorWithSelection;

import Util.Exception.GrifException;
import Util.Logging.Loggeur;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * TableModel des données des coefficients.
 */
public class EModelTableConsequenceMatCoeff extends EModelTableConsequenceMatAbstract {
   /**
    * Header background colours for each coefficient type, applied by getColumnHeaderCellRenderer.
    */
   public static final Color RISK_KEY_COLOR = Color.ORANGE;
   public static final Color RISK_COLOR = Color.YELLOW;
   public static final Color FREQUENCE_COLOR = Color.GREEN;


   /**
    * The position in this list is the table column index; it is filled by initCoeffs from the
    * constructor and never refreshed elsewhere in this class.
    */
   protected transient List<MatrixCoeff> _coeffs = new ArrayList<>();

   /**
    * Constructeur
    *
    * @param baseTableModel ModelTableLogAbstract proprietaire.
    * @param eLogMatrix     LogMatrixModel columns sources.
    */
   public EModelTableConsequenceMatCoeff(ModelTableLogAbstract baseTableModel,
                                         LogMatrixModel eLogMatrix) {
      super(baseTableModel, eLogMatrix);

      // The column list is built here; getColumnCount and every per-column method read it
      // afterwards.
      initCoeffs();
   }

   protected void initCoeffs() {
      // The risk key takes column 0; e.g. with two risk and three frequency coefficients there are
      // six columns: key at 0, risk at 1-2, frequency at 3-5.
      _coeffs.add(getMatrix().getRiskKey());
      _coeffs.addAll(getMatrix().getRiskCoeffs());
      _coeffs.addAll(getMatrix().getFreqCoeffs());
   }

   @Override
   public int[] getUnmodifiableSelColumns() {
      // Every index from 0 to n-1 is returned, so all columns are reported; e.g. four coefficients
      // give {0,1,2,3}.
      final int colsCount = getColumnCount();
      int[] cols = new int[colsCount];
      for (int j = 0; j < colsCount; j++) {
         cols[j] = j;
      }

      return cols;
   }

   @Override
   public int getColumnCount() {
      return _coeffs.size();
   }

   /**
    * List.get throws IndexOutOfBoundsException for a column outside the coefficient list.
    */
   private MatrixCoeff getCoeff(int column) {
      return _coeffs.get(column);
   }

   @Override
   public String getColumnName(int column) {
      MatrixCoeff coeff = getCoeff(column);
      return coeff.getName();
   }

   @Override
   public Class getColumnClass(int column) {
      // Cells always hold text: the FormatLogicals string, or the risk index as a string in
      // simplified mode.
      return String.class;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex) {
      return true;
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex) {
      Logical log = getLogical(rowIndex);
      MatrixCoeff coeff = getCoeff(columnIndex);
      // The property name derives from the coefficient, so each column maps to one property of the
      // row; an unset property shows as "" rather than null.
      FormatLogicals fl = log.getFLProperty(LogConsequence.getPropName(coeff));
      return (fl == null) ? "" : fl.toString();
   }

   /**
    * Parses item as an index into the matrix's "RiskNames" array and returns -1 for null, empty,
    * non-numeric or out-of-range input; e.g. with three names, "2" gives 2, while "3", "-1" or
    * "abc" give -1, and the non-numeric case is also logged.
    */
   private static int getRiskIdx(LogMatrixModel matrix, String item) {
      if ((item == null) || item.isEmpty()) {
         return -1;
      }

      String[] riskNames =
         LogMatrixModel.makeArrayFromProperty(matrix, "RiskNames");
      int riskIdx = -1;
      try {
         riskIdx = Integer.valueOf(item).intValue();
      } catch (NumberFormatException e) {
         Loggeur.log(e);
         riskIdx = -1;
      }

      if ((riskIdx < 0) || (riskIdx >= riskNames.length)) {
         riskIdx = -1;
      }
      return riskIdx;
   }

   /**
    * Retourne la commande de modification des données de la cellule.
    *
    * @param item Object item.
    * @param log  Logical log concerne par la modification.
    * @param c    int indice de la colonne.
    * @return CmdLogModifier.
    * @throws GrifException
    */
   @Override
   public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
      // The cast requires every row logical to be a LogConsequence; any other type throws
      // ClassCastException.
      LogConsequence consequence = (LogConsequence)log;
      Document doc = _appl.getDocument();
      MatrixCoeff coeff = getCoeff(c);
      String propName = LogConsequence.getPropName(coeff);
      LogMatrixModel matrix = getMatrix();
      // Only the risk-key column in simplified mode stores an index; every other column stores the
      // typed text unchanged.
      if (coeff.getType().equals(MatrixCoeff.CoeffType.RISK_KEY) &&
          matrix.getBoolProperty("RiskModeSimplified")) {
         // The combo editor returns the chosen index as a string, or "" for the blank entry; "" or
         // an invalid index gives -1, which clears the property.
         int riskIdx = getRiskIdx(matrix, (String)item);
         if (riskIdx < 0) {
            return new CmdLogChgDataProperty(doc, consequence, propName, null);
         }

         // The index is rewritten from the parsed int, so e.g. "01" is stored as "1".
         FormatLogicals newFL = new FormatLogicals(String.valueOf(riskIdx));
         newFL.setParent(consequence);
         return new CmdLogModifierFormatLogical(doc, consequence, propName, newFL);
      } else {
         // Null or empty text clears the property instead of storing an empty value.
         if ((item == null) || item.toString().isEmpty()) {
            return new CmdLogChgDataProperty(doc, consequence, propName, null);
         }

         FormatLogicals newFL = new FormatLogicals(item.toString());
         newFL.setParent(consequence);

         return new CmdLogModifierFormatLogical(doc, consequence, propName, newFL);
      }
   }

   /**
    * Retourne l'Editor associé à une colonne.
    *
    * @param col int indice de la colonne
    * @return TableCellEditor de la case.
    */
   @Override
   public TableCellEditor getColumnCellEditor(int col) {
      MatrixCoeff coeff = getCoeff(col);
      return getCoeffValueEditor(coeff);
   }

   /**
    * Retourne le Renderer associé à une colonne.
    *
    * @param col int indice de la colonne
    * @return TableCellRenderer pour la cellule
    */
   @Override
   public TableCellRenderer getColumnCellRenderer(int col) {
      MatrixCoeff coeff = getCoeff(col);
      return getCoeffValueRenderer(coeff);
   }

   /**
    * Retourne la taille preferee pour la colonne.
    *
    * @param col int indice de la colonne.
    * @return int taille preferee (en pixel).
    */
   @Override
   public int getColPreferedSize(int col) {
      // Every column gets the same preferred width of 20 pixels.
      return 20;
   }

   /**
    * Retourne le TableCellRenderer pour les headers de colonne.
    * Fond de couleur selon le type
    *
    * @param column indice de la colonne.
    * @return TableCellRenderer pour les headers de colonne.
    */
   @Override
   public TableCellRenderer getColumnHeaderCellRenderer(final int column) {
      // A new renderer is made on each call; the colour uses the captured column argument, not the
      // columnInTable passed in by Swing.
      return new DefaultTableCellRenderer() {

         @Override
         public Component getTableCellRendererComponent(JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int rowInTable,
                                                        int columnInTable) {
            // The superclass call sets the text and default colours; a coefficient of any other
            // type keeps the default background.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowInTable,
                                                columnInTable);

            MatrixCoeff coeff = getCoeff(column);
            if (MatrixCoeff.CoeffType.FREQUENCE.equals(coeff.getType())) {
               setBackground(FREQUENCE_COLOR);
            } else if (MatrixCoeff.CoeffType.RISK_KEY.equals(coeff.getType())) {
               setBackground(RISK_KEY_COLOR);
            } else if (MatrixCoeff.CoeffType.RISK.equals(coeff.getType())) {
               setBackground(RISK_COLOR);
            }
            setHorizontalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            return this;
         }
      };
   }

   /**
    * Retourne le tooltip du header de colonne selon le type du coefficient.
    *
    * @param column indice de la colonne.
    * @return String tooltip du header de colonne.
    */
   @Override
   public String getHeaderToolTip(int column) {
      MatrixCoeff coeff = getCoeff(column);

      LogMatrixModel matrix = getMatrix();
      StringBuilder sb = new StringBuilder();
      // The tooltip has three lines: the matrix export name, a label for the type, and the
      // coefficient description; for a risk coefficient the label names the matrix's current risk
      // key.
      sb.append(ResCvt.msgFormat("MENU_NET_MATRIX", matrix.getExport()));
      sb.append("\n");

      if (MatrixCoeff.CoeffType.FREQUENCE.equals(coeff.getType())) {
         sb.append(ResAralia.getString("DLG_COEFF_FREQ_TABLE"));
      } else if (MatrixCoeff.CoeffType.RISK_KEY.equals(coeff.getType())) {
         sb.append(ResAralia.getString("DLG_RISK_KEY"));
      } else if (MatrixCoeff.CoeffType.RISK.equals(coeff.getType())) {
         MatrixCoeff key = matrix.getRiskKey();
         sb.append(ResCvt.msgFormat("DLG_COEFF_RISK_TABLE_MF", key.getName()));
      }
      sb.append("\n");
      sb.append(coeff.getDesc());
      return sb.toString();
   }

   // -------------------------------------
   // Renderer / Editor
   // -------------------------------------

   /**
    * Retourne un editeur de colonne.
    *
    * @param coeff MatrixCoeff coefficient associe.
    * @return TableCellEditor.
    */
   public static TableCellEditor getCoeffValueEditor(MatrixCoeff coeff) {
      // The matrix is taken from the coefficient, so this static factory needs no table model
      // instance.
      LogMatrixModel matrix = coeff.getParent();
      if (coeff.getType().equals(MatrixCoeff.CoeffType.RISK_KEY) &&
          matrix.getBoolProperty("RiskModeSimplified")) {

         String[] riskNames =
            LogMatrixModel.makeArrayFromProperty(matrix, "RiskNames");
         // Slot 0 holds null as a blank choice that clears the value, so the names shift by one:
         // combo position i stands for risk index i-1.
         final String[] riskNamesWithNoValue = new String[riskNames.length + 1];
         riskNamesWithNoValue[0] = null;
         System.arraycopy(riskNames, 0, riskNamesWithNoValue, 1, riskNames.length);

         return new ComboBoxCellEditor(new JComboBox(riskNamesWithNoValue)) {

            @Override
            public Object getCellEditorValue() {
               Object selectedItem = _editor.getSelectedItem();
               for (int i = 0; i < riskNamesWithNoValue.length; i++) {
                  // Matches by reference against the array entries; position 0 or no match returns
                  // "", and e.g. position 2 returns "1".
                  if (riskNamesWithNoValue[i] == selectedItem) {
                     return (i > 0) ? String.valueOf(i - 1) : "";
                  }
               }
               return "";
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value,
                                                         boolean isSelected, int row, int column) {

               // The reverse mapping: a stored index k selects position k+1, and an empty or
               // invalid value selects the blank at 0; e.g. "0" selects the first risk name.
               int riskIdx = (value == null) ? -1 : getRiskIdx(matrix, value.toString());
               int selectedIdx = (riskIdx < 0) ? 0 : riskIdx + 1;
               Object selectedItem = _editor.getItemAt(selectedIdx);
               // Sets both the editor field and the selection, so each shows the current value
               // when editing starts.
               _editor.getEditor().setItem(selectedItem);
               _editor.setSelectedItem(selectedItem);
               return _editor;
            }
         };
      } else {
         // All other columns get a free-text string editor.
         return new CvtGenericCellEditorWithSelection(String.class);
      }
   }

   /**
    * Retourne le Renderer associé à une colonne.
    *
    * @param coeff MatrixCoeff coefficient associe.
    * @return TableCellRenderer pour la cellule.
    */
   public static TableCellRenderer getCoeffValueRenderer(final MatrixCoeff coeff) {
      return new CvtTableCellRenderer() {

         @Override
         protected String getText(JTable table,
                                  Object value,
                                  boolean isSelected,
                                  boolean hasFocus,
                                  int row,
                                  int column) {
            // Empty cells render blank before any index lookup.
            if (value == null || value.toString().isEmpty()) {
               return "";
            }

            LogMatrixModel matrix = coeff.getParent();
            if (coeff.getType().equals(MatrixCoeff.CoeffType.RISK_KEY) &&
                matrix.getBoolProperty("RiskModeSimplified")) {
               // Maps the stored index to its name, e.g. "1" shows the second risk name; an
               // invalid index trips the assert when assertions are enabled and otherwise renders
               // blank.
               int riskIdx = getRiskIdx(matrix, value.toString());
               if (riskIdx < 0) {
                  assert (false); // valeur interne non valide
                  return "";
               }

               String[] riskNames = LogMatrixModel.makeArrayFromProperty(
                  matrix, "RiskNames"
               );
               return riskNames[riskIdx];
            } else {
               return value.toString();
            }
         }
      };
   }
}
