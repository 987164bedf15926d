/*
 * Supplies a five-column Swing table model for editing how each risk-matrix curve is drawn. Each
 * row is one CourbeData from _datas, and it shows that curve's computation result plus the Show,
 * Color, Point and Heavy entries of the "Courbe" section of its CourbeStyleOptions, found by the
 * data's ID. getValueAt turns stored values into objects the editors and renderers use: a color
 * code becomes a ColorWithName and a style number becomes a PointStyle. setValueAt turns them back
 * before writing, then fires a row update. The editor, renderer, header, width, class and name
 * methods all switch on the same IDX_ constants, so they must agree on the column order.
 */
package ETree.Courbe.riskmatrix;

import Bool.Computation.Riskmatrix.CAResultWithPhase;

import Computation.Case.CAResult;
import Computation.Case.CATarget;

import Cvt.Courbe.ColorWithName;
import Cvt.Courbe.CourbeCA;
import Cvt.Courbe.CourbeData;
import Cvt.Courbe.CourbeStyleOptions;
import Cvt.Courbe.CourbesStyleTableModel;
import Cvt.Courbe.JComboBoxColor;
import Cvt.Courbe.line.PointStyle;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import ETree.Res.ResETree;

import Risk.Computation.CATargetWithPhase;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Modèle de données de la table des styles des courbes de la matrice de risque
 */
public class CourbesStyleRiskMatrixTableModel extends CourbesStyleTableModel {

    /**
     * Column indices 0 to 4. getColumnCount returns the literal 5, so adding or removing a column
     * means changing that count and every switch in this class.
     */
    protected static final int IDX_RESULTS = 0;
    protected static final int IDX_SHOW = 1;
    protected static final int IDX_COLOR = 2;
    protected static final int IDX_STYLE = 3;
    protected static final int IDX_LINE_WIDTH = 4;


    /**
     * @param datas        les CourbeData associés à la table
     * @param courbeOptions les options de style des courbes associées aux IDs de la liste des CourbeData
     */
    public CourbesStyleRiskMatrixTableModel(List<CourbeData> datas, HashMap<Long, CourbeStyleOptions> courbeOptions) {
        super(datas, courbeOptions);
    }

    /**
     * One row per entry of _datas. getValueAt and setValueAt reach a row through getCourbeData
     * with the same index.
     */
    public int getRowCount() {
        return _datas.size();
    }

    public int getColumnCount() {
        return 5;
    }

    /**
     * A new editor is built on each call. The style editor offers only square and oval points, and
     * columns without a case get null.
     */
    public TableCellEditor getColumnCellEditor(int column)
    {
        switch (column)
        {
            case IDX_COLOR :
                return new DefaultCellEditor(new JComboBoxColor());
            case IDX_STYLE :
                return new DefaultCellEditor(new JComboBoxForEnum(new PointStyle.PointStyleEnum[] {PointStyle.PointStyleEnum.SQUAREPOINTS, PointStyle.PointStyleEnum.OVALPOINTS}));
            case IDX_LINE_WIDTH :
                // The items are boxed as Long to match getColumnClass and the (Long) cast in
                // setValueAt. All values from 1 to 8 pass the 0 < width < 20 check there.
                return new DefaultCellEditor(new JComboBox(new Long[]{1L,2L,3L,4L,5L,6L, 7L, 8L}));
            default :
                return null;
        }
    }

    /**
     * Permet d'obtenir la classe ou l'objet ou un rendu sur demieure
     *
     * @param column l'indice de la colonne
     * @return la classe du TableCellRenderer, null si c'est DefaultTableCellRenderer
     */
    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        // The result column shows the engine ID, with a phase name added when the result carries a
        // phase. The color column fills the cell with the chosen color.
        switch (column) {
            case IDX_RESULTS:
                return (new CvtTableCellRenderer()
                {
                    @Override
                    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                    {
                        CAResult caRes = (CAResult)value;
                        // The value is null for rows that are not CourbeCA (see getValueAt), and a
                        // result may have no target. Both cases show the no-matrix message instead
                        // of failing on getTarget or getEngineID.
                        if (caRes == null) return ResETree.getString("DLG_COURBE_CA_NO_MATRIX");
                        CATarget tgt = caRes.getTarget();
                        if (tgt == null) return ResETree.getString("DLG_COURBE_CA_NO_MATRIX");
                        // Phased results are shown as the engine ID, a space, and the phase
                        // display name from CATargetWithPhase. Other results show the engine ID
                        // alone.
                        if (caRes instanceof CAResultWithPhase)
                        {
                            StringBuilder sb = new StringBuilder();
                            sb.append(tgt.getEngineID());
                            sb.append(" ");
                            sb.append(CATargetWithPhase.getPhaseDisplayName(((CAResultWithPhase)caRes).getPhase(), true));
                            return sb.toString();
                        }
                        else
                            return tgt.getEngineID();
                    }

                    @Override
                    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
                    {
                        // The tooltip repeats the cell text, so a label cut off by the column
                        // width can still be read in full.
                        return getText(table, value, isSelected, hasFocus, row, column);
                    }
                });
            case IDX_COLOR:
                return (new CvtTableCellRenderer() {
                    @Override
                    protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                        // getValueAt supplies a ColorWithName here. Setting the foreground and the
                        // background to the same color paints the whole cell in that color.
                        ColorWithName color = (ColorWithName) value;
                        comp.setForeground(color.getColor());
                        comp.setBackground(color.getColor());
                    }
                });
            default:
                return null;
        }
    }

    /**
     * Permet d'obtenir la classe ou l'objet ou un rendu sur demieure pour l'entete de colonne
     *
     * @param column l'indice de la colonne
     * @return la classe du TableCellRenderer, null si c'est DefaultTableCellRenderer
     */
    @Override
    public TableCellRenderer getHeaderRenderer(int column) {
        // Only the line-width header gets its own renderer. That column is 30 wide, so it shows an
        // icon instead of text, and the column name moves into the tooltip.
        if (column == IDX_LINE_WIDTH) {
            return (new DefaultTableCellRenderer() {
                /**
                 * Returns the default table cell renderer.
                 *
                 * @param table      the <code>JTable</code>
                 * @param value      the value to assign to the cell at
                 *                   <code>[row, column]</code>
                 * @param isSelected true if cell is selected
                 * @param hasFocus   true if cell has focus
                 * @param row        the row of the cell to render
                 * @param column     the column of the cell to render
                 * @return the default table cell renderer
                 * @see javax.swing.table.TableCellRenderer
                 */
                @Override
                public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    JLabel comp = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    // Copies the header's colors and font so this cell matches the other header
                    // cells. This step is skipped when the table has no header.
                    JTableHeader header = table.getTableHeader();
                    if (header != null) {
                        comp.setForeground(header.getForeground());
                        comp.setBackground(header.getBackground());
                        comp.setFont(header.getFont());
                    }
                    comp.setText(null);
                    comp.setIcon(ResIcon.getIcon("curve-width.gif"));
                    comp.setHorizontalAlignment(SwingConstants.CENTER);
                    comp.setBorder(BorderFactory.createEtchedBorder());
                    comp.setToolTipText(getColumnName(IDX_LINE_WIDTH));
                    // DefaultTableCellRenderer returns itself, so this is the same label that was
                    // configured above as comp.
                    return this;
                }
            });
        }
        return null;
    }

    /**
     * Indique la taille prefere de la colonne
     * @param column
     * @return une valeur prefere pour la colonne (-1 s'il n'y a pas de preference)
     */
    @Override
    public int getPreferedColumnWidth(int column) {
        // The line-width column has a preferred and a maximum width of 30 each, which fixes its
        // size. The result column gets the widest preferred width and no maximum.
        switch (column) {
            case IDX_RESULTS:
                return 150;
            case IDX_LINE_WIDTH :
                return 30;
            case IDX_SHOW:
                return 40;
            case IDX_STYLE:
                return 75;
            case IDX_COLOR:
                return 70;
            default:
                return -1;
        }
    }

    /**
     * Indique la taille max de la colonne
     * @param column
     * @return une valeur max pour la colonne (-1 s'il n'y a pas de max)
     */
    @Override
    public int getMaxColumnWidth(int column) {
        // IDX_RESULTS falls to the default case, so the result column is the only one with no
        // maximum width.
        switch (column) {
            case IDX_LINE_WIDTH :
                return 30;
            case IDX_SHOW:
                return 50;
            case IDX_STYLE:
                return 80;
            case IDX_COLOR:
                return 100;
            default:
                return -1;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case IDX_SHOW:
                return Boolean.class;
            case IDX_STYLE:
                return PointStyle.class;
            case IDX_LINE_WIDTH :
                return Long.class;
            case IDX_COLOR:
                return ColorWithName.class;
            case IDX_RESULTS:
                return CAResult.class;
            default:
                return String.class;
        }
    }

    public String getColumnName(int column)
    {
        switch (column) {
            case IDX_RESULTS:
                // The result column's header text comes from ResETree. The four style columns use
                // ResCvt keys.
                return ResETree.getString("DLG_MATRIX_PANEL");
            case IDX_SHOW:
                return ResCvt.getString("DLG_COURBE_STYLE_SHOW");
            case IDX_COLOR:
                return ResCvt.getString("DLG_COURBE_COLOR");
            case IDX_STYLE:
                return ResCvt.getString("DLG_COURBE_STYLE");
            case IDX_LINE_WIDTH:
                return ResCvt.getString("DLG_COURBE_HEAVY");
            default:
                return null;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The row's data ID is read once here. Every option column looks up its CourbeStyleOptions
        // through this ID.
        CourbeData data = getCourbeData(rowIndex);
        long dataId = data.getID();
        switch (columnIndex) {
            case IDX_RESULTS:
                if (data instanceof CourbeCA) {
                    CourbeCA courbeCA = (CourbeCA) data;
                    return courbeCA.getCAResult();
                } else return null;
            case IDX_SHOW:
                // Show and Heavy are returned exactly as stored. Only Color and Point are
                // converted.
                return getCourbeOptions(dataId).getProperty("Courbe", "Show");
            case IDX_COLOR:
                // The option holds a color code string, which becomes the ColorWithName that the
                // color renderer expects. setValueAt stores getHtmlCode back, so the two
                // directions match.
                String keyColor = (String) getCourbeOptions(dataId).getProperty("Courbe", "Color");
                return ColorWithName.getColorWithName(keyColor);
            case IDX_STYLE:
                long styleLine = (Long) getCourbeOptions(dataId).getProperty("Courbe", "Point");
                return  PointStyle.getPointStyle(styleLine);
            case IDX_LINE_WIDTH:
                return getCourbeOptions(dataId).getProperty("Courbe", "Heavy");
            default:
                return null;
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        switch (columnIndex) {
            case IDX_SHOW:
                return true;
            case IDX_COLOR:
                return true;
            case IDX_STYLE:
                return true;
            case IDX_LINE_WIDTH:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // The options object is changed in place. Writes go straight into the CourbeStyleOptions
        // held under this row's data ID.
        CourbeData data = getCourbeData(rowIndex);
        long dataId = data.getID();
        CourbeStyleOptions opt = getCourbeOptions(dataId);
        // on crée une copie des options avant modif
        CourbeStyleOptions oldOpt = opt.clone();
        switch (columnIndex) {

            case IDX_SHOW:
                opt.setProperty("Courbe", "Show", aValue);
                break;
            case IDX_COLOR:
                assert (aValue instanceof ColorWithName);
                // The color is stored as its HTML code string, the form that getValueAt passes
                // back to ColorWithName.getColorWithName.
                opt.setProperty("Courbe", "Color", ((ColorWithName) aValue).getHtmlCode());
                break;
            case IDX_STYLE:
                assert (aValue instanceof PointStyle || aValue instanceof PointStyle.PointStyleEnum);
                // The combo editor yields a PointStyleEnum, which is mapped to a PointStyle
                // through its ordinal. The enum's declaration order must therefore match the style
                // numbers that getPointStyle expects.
                if(aValue instanceof PointStyle.PointStyleEnum) aValue = PointStyle.getPointStyle(((PointStyle.PointStyleEnum) aValue).ordinal());

                opt.setProperty("Courbe", "Point", ((PointStyle) aValue).getStyle());
                break;
            case IDX_LINE_WIDTH:
                // Only widths from 1 to 19 are stored. For example, 0 or 20 leaves Heavy
                // unchanged, but the row update below still fires.
                long epaisseur = (Long) aValue;
                if (epaisseur > 0 && epaisseur < 20)
                    opt.setProperty("Courbe", "Heavy", aValue);
                break;
        }
        // This fires for every column, including when no property changed, so the view redraws the
        // row from the current options.
        fireTableRowsUpdated(rowIndex, rowIndex);
    }
}
