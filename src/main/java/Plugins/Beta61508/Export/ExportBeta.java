/*
 * Picks out the variables of one SIF that carry a beta definition from this plugin and exports
 * each definition as a table, either into the PDF document or as titled JTables for an XLSX
 * export. exportVars does the filtering, and getLogProps rebuilds the same property key to fetch
 * each variable's BetaLogProps. Both export methods work on the filtered list only, so every
 * variable they handle is known to have a non-null definition. In the PDF path, a section title is
 * written first, then one styled table per variable.
 */
package Plugins.Beta61508.Export;

import Cvt.Export.Pdf.DocExport;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;

import Plugins.Beta61508.BetaLogProps;
import Plugins.Beta61508.BetaPlugin;
import Plugins.Beta61508.Res.ResBetaPlugin;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SSIF;
import SIL.Export.Pdf2.LayoutSif.SifExport;
import SIL.Export.Pdf2.SDocExport;

import Util.Export.Pdf.JTablePDFExport;
import Util.Export.Pdf.PdfTableWriter;
import Util.Logging.Loggeur;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** Export de plugin Beta Norme 61508 pour le pliage des données de beta dans le pdf
 */
public class ExportBeta {

    /**
     * @return la liste des sifvar contenus dans les sifs avec des infos de Beta
     */
    private static List<SLogWithSons> exportVars(SSIF sif) {
        // Always returned, possibly empty; a null or empty son list from the SIF gives an empty
        // result.
        List<SLogWithSons> logsWithBeta = new ArrayList<>();
        List<LogSILBDDVariable> list = sif.getAllSonsRec();
        if (list != null && !list.isEmpty()) {
            for (LogSILBDDVariable  variable : list) {
                // Only SLogWithSons offer the data type and property lookup needed below; other
                // variables are skipped.
                if (!(variable instanceof SLogWithSons var)) continue ;
                // Key built from the variable's data type, the plugin id and "beta"; getLogProps
                // builds the identical key, so the two must stay in step.
                String property = LogicalDefinePlugin.getLogPropKeyPlugin(var.getDataType(), BetaPlugin.PLUGIN_ID, "beta");
                BetaLogProps logProps = (BetaLogProps) var.getProperty(property);
                // Dropping variables with no definition here is what lets both exports call
                // getLogProps(son).export() without a null check.
                if (logProps == null) continue;
                logsWithBeta.add(var);
            }
            return logsWithBeta;
        }
        return logsWithBeta;
    }
    /**
     * @return les LogProps de beta
     */
    public static BetaLogProps getLogProps(SLogWithSons var) {
        // Returns null when the variable has no beta definition; callers in this class only pass
        // variables already filtered by exportVars.
        String property = LogicalDefinePlugin.getLogPropKeyPlugin(var.getDataType(), BetaPlugin.PLUGIN_ID, "beta");
        return (BetaLogProps) var.getProperty(property);
    }

    /**
     * Export pdf d'une table de beta
     */
    public static void exportPDFLayout(SifExport export) throws DocumentException {
        SDocExport doc = export.getExporter();
        Document pdfDoc = doc.getItextDoc();
        BetaPlugin plugin = (BetaPlugin) PluginManager.getInstance().getPlugin(BetaPlugin.PLUGIN_ID);
        // Without the registered plugin nothing is written at all, not even the section title.
        if (plugin == null) return;
        PdfTableWriter tableWriter = new PdfTableWriter(doc.getPdfWriter(), pdfDoc);

        List<SLogWithSons> list = exportVars(export.getSif());

        // The title is added only when at least one variable qualifies, so a SIF without beta
        // definitions leaves no empty heading.
        if (!list.isEmpty()) {
            Paragraph p = DocExport.createTitlePhrase(
                    ResBetaPlugin.getString(ResBetaPlugin.BETA_EXPORT_CONFIGURATIONS));
            p.setSpacingAfter(10);
            pdfDoc.add(p);
        }

        for (SLogWithSons son : list) {
            BetaLogProps props = getLogProps(son);
            TableModel model = props.export();
            // Each table is written in its own try, so one failing table is logged and the loop
            // goes on with the next variable.
            try {
                tableWriter.writeTable(ResBetaPlugin.msgFormat(ResBetaPlugin.BETA_EXPORT_CONFIGURATION_MF,
                                son.getUserUnderstandableName()), new JTablePDFExport(model) {
                    @Override
                    public void configureCell(PdfPCell cell, int row, int column) {
                        // A null cell value is printed as an empty string.
                        Object obj = getValueAt(row, column);
                        String str = (obj != null ? obj.toString() : "");
                        // Column 0 holds labels: it gets a right border only when column 1 has a
                        // value, either a non-String or a non-empty String. For example, a row
                        // whose column 1 is "" loses that border.
                        if (column == 0) {
                            obj =  getValueAt(row, 0+1);
                            if (obj != null && (!(obj instanceof String)|| !((String)obj).isEmpty()))
                                cell.enableBorderSide(PdfPCell.RIGHT);
                            else
                                cell.disableBorderSide(PdfPCell.RIGHT);
                            // Labels are bold 10 pt; values in the branch below use the same font
                            // at regular weight.
                            cell.setPhrase(new Phrase(str,
                                    new Font(SDocExport.getBaseFont(), 10.0f, Font.BOLD)));
                        } else {
                            // Value cells with content get a left border and a white background;
                            // empty ones keep the light blue fill without a left border.
                            if (obj != null && (!(obj instanceof String)|| !((String)obj).isEmpty())) {
                                cell.enableBorderSide(PdfPCell.LEFT);
                                cell.setBackgroundColor(Color.WHITE);
                            } else {
                                cell.disableBorderSide(PdfPCell.LEFT);
                                cell.setBackgroundColor(SDocExport.BLUE_LIGHT);
                            }
                            cell.setPhrase(new Phrase(str,
                                    new Font(SDocExport.getBaseFont(), 10.0f)));
                        }
                    }

                    @Override
                    public void configureTable(PdfPTable table) {
                        // These defaults apply to every cell; configureCell then overrides borders
                        // and background cell by cell.
                        table.getDefaultCell().setBorderColor(SDocExport.BLUE_BORDER);
                        table.getDefaultCell().setBackgroundColor(SDocExport.BLUE_LIGHT);
                        table.getDefaultCell().setVerticalAlignment(Element.ALIGN_MIDDLE);
                        table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
                        table.getDefaultCell().setPaddingLeft(5.0f);
                        table.getDefaultCell().setPaddingBottom(5.0f);
                    }
                }, false);
            }
            catch(Exception error) {
                // Only the exception message is logged, not the stack trace.
                Loggeur.log(Level.SEVERE, error.getMessage());
            }
        }
    }

    /**
     * Export XLSX d'une table de beta
     */
    public static void exportXLSXLayout(SSIF sif, Map<String, JTable> mapTitleToTable) {
        List<SLogWithSons> list = exportVars(sif);
        for (SLogWithSons son : list) {
            // The map key is the formatted title, so two variables with the same display name keep
            // only the later table.
            mapTitleToTable.put(ResBetaPlugin.msgFormat(ResBetaPlugin.BETA_EXPORT_CONFIGURATION_MF,
                    son.getUserUnderstandableName()),
                    new JTable(getLogProps(son).export()));
        }
    }

}
