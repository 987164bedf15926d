package Risk.Export.Pdf;

import Bool.Computation.BDDComputeTypes;
import Bool.Doc.DagVariable;

import Computation.Case.CaseAnalysis;

import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.DocExport;
import Cvt.Logical.Logical;

import Risk.Computation.DRequirementsDefineUtils;

import Util.DigitsFormater;

import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;

/**
 * Base of the sections of the report of a risk model that are one table (states, barriers,
 * feared events): a title, then the table built by the subclass. The results shown are those of
 * the default case analysis of the document.
 */
public abstract class LayoutRiskTable {

    /** Background of the titles of the columns */
    protected static final Color TITLE_BACKGROUND = new Color(230, 230, 230);

    protected final DocExport _exporter;
    protected final String _title;
    /** The document exported */
    protected final Cvt.Document _cvtDoc;
    /** The format of the numbers of the document */
    protected final DigitsFormater _formatter;

    /**
     * @param export the exporter of the report
     * @param title the title of the section
     */
    public LayoutRiskTable(DocExport export, String title) {
        _exporter = export;
        _title = title;
        _cvtDoc = export.getCvtDoc();
        _formatter = export.getFormatDigits();
    }

    /**
     * @return the table of the section (in general a paragraph holding a PdfPTable)
     * @throws Exception when the table cannot be built
     */
    protected abstract Element createPDFTable() throws Exception;

    /**
     * Writes the title and the table in the report.
     *
     * @throws Exception when writing fails
     */
    public void export() throws Exception {
        DocExport.addTitle(_title, _exporter.getItextDoc());
        _exporter.getItextDoc().add(createPDFTable());
    }

    /**
     * Adds cells to a table.
     *
     * @param table the table
     * @param title true for titles of columns
     * @param texts the texts of the cells (null gives an empty cell)
     */
    protected void addCells(PdfPTable table, boolean title, String... texts) {
        for (String text : texts) {
            PdfPCell cell = new PdfPCell(new Phrase(text == null ? "" : text,
                    title ? CellStyleProvider.FONT_CELL_TITLE : CellStyleProvider.FONT_CELL));
            if (title) {
                cell.setBackgroundColor(TITLE_BACKGROUND);
            }
            table.addCell(cell);
        }
    }

    /**
     * @return the default case analysis of the document, null when there is none
     */
    protected CaseAnalysis getCaseAnalysis() {
        return _cvtDoc == null || _cvtDoc.getResultBank() == null ? null
                : _cvtDoc.getResultBank().getDefaultCaseAnalysis();
    }

    /**
     * @param log a variable of the model
     * @param type a type of result
     * @return the last value of the result of the variable in the default case analysis, formatted;
     *         empty when there is none
     */
    protected String getResult(Logical log, BDDComputeTypes type) {
        if (!(log instanceof DagVariable)) {
            return "";
        }
        return getResult(((DagVariable) log).getVariableName(), type);
    }

    /**
     * @param engineID a variable (quoted)
     * @param type a type of result
     * @return the last value of the result in the default case analysis, formatted; empty when
     *         there is none
     */
    protected String getResult(String engineID, BDDComputeTypes type) {
        CaseAnalysis ca = getCaseAnalysis();
        if (ca == null) {
            return "";
        }
        Cvt.Document doc = ca.isWithComputedDoc() && ca.getComputedDoc() != null ? ca.getComputedDoc() : _cvtDoc;
        return format(DRequirementsDefineUtils.getValue(ca, doc, engineID, type));
    }

    /**
     * @param value a value
     * @return its text, empty when unknown
     */
    protected String format(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return "";
        }
        return _formatter == null ? String.valueOf(value) : _formatter.format(value);
    }
}
