/*
 * Renders a cell that holds a consequence's minimal objective frequency as a risk interval,
 * followed by the icons or names of the matrix models involved. The tooltip is an HTML list of
 * those models. Subclasses supply the consequence for a model row, and each rendering path
 * converts the view row to a model row before asking. The interval comes from the matrix model
 * that owns the value's matrix coefficient, evaluated at the value's risk. The static helpers
 * build the text and can be called without a renderer.
 */
package ETree.Tables;

import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;
import Bool.Res.ResAralia;

import ETree.Res.ResETree;

import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import javax.swing.JTable;

public abstract class SeverityRenderer extends CvtTableCellRenderer {

    /**
     * Receives a model row index, not a view row; returning null produces no interval.
     */
    protected abstract LogConsequence getConsequence(int row);
    
    private String getRiskInterval(LogConsequence csq, LogConsequence.MinimalObjectifFreq v) {
        // If either argument is null the result is null, which getSeverityText turns into empty
        // text and the text export returns as is.
        if (csq != null && v != null) {
            MatrixCoeff c = v.getMatricCoeff();
            double risk = v.getRisk();
            LogMatrixModel mat = c.getParent();
            return mat.getRiskInterval(risk);
        }
        return null;
    }

    @Override
    protected String getText(final JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableColumn) {
        LogConsequence.MinimalObjectifFreq v = (LogConsequence.MinimalObjectifFreq)value;
        LogConsequence csq = getConsequence(table.convertRowIndexToModel(tableRow));
        String riskInterval = getRiskInterval(csq,v);
        return getSeverityText(riskInterval, v, false);
    }

    @Override
    protected String getToolTipText(final JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow, int tableCol) {
        LogConsequence.MinimalObjectifFreq v = (LogConsequence.MinimalObjectifFreq)value;
        // A null value gives an empty tooltip; otherwise every model is listed on its own line
        // with its risk coefficient name.
        if (value == null) return "";
        
        StringBuilder sb = new StringBuilder("<html>");
        printMatList(sb, v, true, true);
        sb.append("</html>"); 
        return sb.toString();
    }

    @Override
    public String getTextExportTxt(final JTable table, Object value, int tableRow, int tableColumn) {
        LogConsequence.MinimalObjectifFreq v = (LogConsequence.MinimalObjectifFreq)value;
        LogConsequence csq = getConsequence(table.convertRowIndexToModel(tableRow));
        // Plain-text export returns only the interval, without model icons or names.
        return getRiskInterval(csq,v);
    }

    @Override
    public Object getTextExportPdf(final JTable table, Object value, int tableRow, int tableColumn) {
        LogConsequence.MinimalObjectifFreq v = (LogConsequence.MinimalObjectifFreq)value;
        LogConsequence csq = getConsequence(table.convertRowIndexToModel(tableRow));
        String riskInterval = getRiskInterval(csq,v);
        // PDF export builds the same text as the cell, but wrapped in HTML and using HTML icons.
        return getSeverityText(riskInterval, v,true);
    }

    public static String getSeverityText(String severity, LogConsequence.MinimalObjectifFreq value, boolean html) {
        // A null severity returns an empty string before any icons are printed.
        if (severity == null) return "";
        StringBuilder sb = new StringBuilder();
        if (html)
            sb.append("<html>");

        sb.append(severity);
        printMatIcons(sb, value, html);
       
        if (html)
            sb.append("</html>");
        return sb.toString();
    }

    public static void printMatIcons(StringBuilder sb, LogConsequence.MinimalObjectifFreq v, boolean html) {
        // Appends " (a,b)", one entry per risk value: the model's icon as HTML or as its
        // description, or the model name when it has no MatIcon. An empty risk list gives " ()".
        sb.append(" (");
        boolean more = false;
        for (LogConsequence.MinimalObjectifGravity g: v.getRiskValues()) {
            if (more) {
                sb.append(",");
            }
            
            MatrixCoeff c = g.getMatricCoeff();
            LogMatrixModel mat = c.getParent();
            LogMatrixModel.MatrixIcon ico = (LogMatrixModel.MatrixIcon)mat.getProperty("MatIcon");
            if (ico != null) {
                sb.append(html ? ico.getHtml() : ico.getDesc());
            } else {
                sb.append(mat.getUserUnderstandableName());
            }
            more = true;
        }            
        sb.append(")");
    }

    public static void printMatList(StringBuilder sb, LogConsequence.MinimalObjectifFreq v, boolean html, boolean withRisk) {
        // The heading is the plural resource when there is more than one risk value. With
        // withRisk, each model goes on a new line followed by its coefficient name; without it,
        // entries are separated by commas. Example: models M1 and M2 without risk and without
        // icons give the heading, then " : M1,M2".
        sb.append(v.getRiskValues().size() > 1 ? ResAralia.getString("MENU_MATRIX_MODEL") : ResETree.getString("DLG_MATRIX_PANEL"));
        sb.append(" : ");            
        for (int i=0;i<v.getRiskValues().size();i++) {
            LogConsequence.MinimalObjectifGravity g = v.getRiskValues().get(i);
            MatrixCoeff c = g.getMatricCoeff();
            LogMatrixModel mat = c.getParent();
            if (withRisk)
                sb.append(html ? "<br/>" : "\n");

            sb.append(mat.getUserUnderstandableName());
            LogMatrixModel.MatrixIcon ico = (LogMatrixModel.MatrixIcon)mat.getProperty("MatIcon");
            if (ico != null) {
                sb.append(" (");
                sb.append(html ? ico.getHtml() : ico.getDesc());
                sb.append(")");
            }
            if (withRisk) {
                sb.append(" - ");
                sb.append(ResAralia.getString("DLG_RISK_KEY"));
                sb.append(" : ");
                sb.append(c.getName());
            } else if (i+1 < v.getRiskValues().size()) {
                sb.append(",");
            }
        }
        
    }
}
