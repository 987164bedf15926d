package Risk.Export.Pdf;

import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.DocExport;

import Risk.Computation.CaseAnalysisRisk;

import Util.DigitsFormater;
import Util.Export.Pdf.PdfTableWriter;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

/**
 * Section of a report giving a table of the results of a risk model (SIL assignment or
 * achievement): a title, then the rows of the table model accepted by the row filter.
 */
public class LayoutTableResult {

    private final Document _pdfDoc;
    private final Cvt.Document _cvtDoc;
    private final DigitsFormater _formatter;
    private final PdfWriter _writer;
    private final CaseAnalysisRisk _ca;
    private final String _title;
    private final TableModel _model;
    private final CellStyleProvider _styleProvider;
    private RowFilter<?, Integer> _filter;

    /**
     * @param exporter the exporter of the report of the document
     * @param ca the case analysis of the results
     * @param title the title of the section
     * @param model the table of the results
     */
    public LayoutTableResult(DocExport exporter, CaseAnalysisRisk ca, String title, TableModel model) {
        this(exporter.getItextDoc(), exporter.getCvtDoc(), exporter.getFormatDigits(), exporter.getPdfWriter(), ca,
                title, model, PdfTableWriter.checkForProvider());
    }

    /**
     * @param pdfDoc the PDF document written
     * @param cvtDoc the document of the study
     * @param formatter the format of the numbers
     * @param writer the PDF writer
     * @param ca the case analysis of the results
     * @param title the title of the section
     * @param model the table of the results
     * @param styleProvider the style of the cells
     */
    public LayoutTableResult(Document pdfDoc, Cvt.Document cvtDoc, DigitsFormater formatter, PdfWriter writer,
            CaseAnalysisRisk ca, String title, TableModel model, CellStyleProvider styleProvider) {
        _pdfDoc = pdfDoc;
        _cvtDoc = cvtDoc;
        _formatter = formatter;
        _writer = writer;
        _ca = ca;
        _title = title;
        _model = model;
        _styleProvider = styleProvider == null ? CellStyleProvider.DEFAULT_STYLE_PROVIDER : styleProvider;
    }

    /**
     * @param filter the rows printed (null for all of them)
     */
    public void setRowFilter(RowFilter<?, Integer> filter) {
        _filter = filter;
    }

    /**
     * @return the case analysis of the results
     */
    public CaseAnalysisRisk getCaseAnalysis() {
        return _ca;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private boolean include(final int row) {
        if (_filter == null) {
            return true;
        }
        RowFilter.Entry entry = new RowFilter.Entry() {
            @Override
            public Object getModel() {
                return _model;
            }

            @Override
            public int getValueCount() {
                return _model.getColumnCount();
            }

            @Override
            public Object getValue(int index) {
                return _model.getValueAt(row, index);
            }

            @Override
            public Object getIdentifier() {
                return Integer.valueOf(row);
            }
        };
        return ((RowFilter) _filter).include(entry);
    }

    /**
     * Writes the title and the table.
     *
     * @throws Exception when writing fails
     */
    public void export() throws Exception {
        DocExport.addTitle(_title, _pdfDoc);
        int cols = _model.getColumnCount();
        if (cols == 0) {
            return;
        }
        PdfPTable table = new PdfPTable(cols);
        table.setWidthPercentage(100f);
        table.setHeaderRows(1);
        for (int col = 0; col < cols; col++) {
            table.addCell(PdfTableWriter.formatCellTitle(_writer, _styleProvider, _model.getColumnName(col)));
        }
        for (int row = 0; row < _model.getRowCount(); row++) {
            if (!include(row)) {
                continue;
            }
            for (int col = 0; col < cols; col++) {
                Object value = _model.getValueAt(row, col);
                if (value instanceof Double && _formatter != null) {
                    value = _formatter.format(((Double) value).doubleValue());
                }
                table.addCell(PdfTableWriter.formatCell(_writer, _styleProvider, value == null ? "" : value));
            }
        }
        Paragraph p = new Paragraph();
        p.add(table);
        p.setSpacingAfter(10f);
        _pdfDoc.add(p);
    }
}
