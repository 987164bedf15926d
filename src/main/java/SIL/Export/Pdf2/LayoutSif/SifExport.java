package SIL.Export.Pdf2.LayoutSif;

import Cvt.Graphic.ToolGraph;

import Plugins.Beta61508.Export.ExportBeta;

import SIL.Doc.SManager;
import SIL.Doc.SSIF;
import SIL.Doc.SToolCourbe;
import SIL.Doc.ToolSIF;
import SIL.Export.Pdf2.SDocExport;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;

/**
 * The report of one SIF in the PDF report of a document: the drawing of the SIF with its chart and
 * its result, its description, its configuration, its conclusion, and the tables of the beta
 * factors when the plug-in of the beta factors is used.
 */
public class SifExport {

    private final SDocExport _exporter;
    private final SSIF _sif;

    /**
     * @param exporter the report of the document
     * @param sif the SIF
     */
    public SifExport(SDocExport exporter, SSIF sif) {
        _exporter = exporter;
        _sif = sif;
    }

    /** @return the report of the document */
    public SDocExport getExporter() {
        return _exporter;
    }

    /** @return the SIF */
    public SSIF getSif() {
        return _sif;
    }

    /** @return the drawing of the SIF (null when it has none) */
    public ToolSIF getToolSif() {
        ToolGraph tool = _exporter.getCvtDoc().getMediator().getGraph(_sif);
        // The graph of the SIF may be missing or of another kind; either way this returns null,
        // and the report leaves out the drawing.
        return (tool instanceof ToolSIF) ? (ToolSIF) tool : null;
    }

    /** @return the chart of the SIF (null when it has none) */
    public SToolCourbe getToolCourbe() {
        return SManager.getSToolCourbe(getToolSif());
    }

    /**
     * Writes the report of the SIF in the PDF.
     *
     * @throws DocumentException when the PDF cannot be written
     */
    public void export() throws DocumentException {
        Document pdfDoc = _exporter.getItextDoc();
        // The drawing, chart and result are written only when the SIF has a drawing.
        if (getToolSif() != null) {
            pdfDoc.add(LayoutTools.createLayout(this));
        }
        // The description is written only when the SIF has an SRS.
        if (_sif.getSRS() != null) {
            pdfDoc.add(LayoutDesc.createLayout(this));
        }
        pdfDoc.add(LayoutConfiguration.createLayout(this));
        pdfDoc.add(LayoutConclusion.createLayout(this));
        // Runs after the conclusion is added, and is given this report rather than returning a
        // layout to add.
        ExportBeta.exportPDFLayout(this);
    }
}
