package SIL.Export.Pdf2.LayoutSys;

import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.TextFormater;
import Cvt.Logical.Logical;

import SIL.Doc.SLogSys;
import SIL.Doc.SSIF;
import SIL.Export.Pdf2.SDocExport;
import SIL.Res.ResSIL;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;

/**
 * The report of one system of SIF in the PDF report of a document: its SIF and how they are
 * combined, then its conclusion.
 */
public class SysExport {

    private final SDocExport _exporter;
    private final SLogSys _sys;

    /**
     * @param exporter the report of the document
     * @param sys the system
     */
    public SysExport(SDocExport exporter, SLogSys sys) {
        _exporter = exporter;
        _sys = sys;
    }

    /** @return the report of the document */
    public SDocExport getExporter() {
        return _exporter;
    }

    /** @return the system */
    public SLogSys getSys() {
        return _sys;
    }

    /**
     * Writes the report of the system in the PDF.
     *
     * @throws DocumentException when the PDF cannot be written
     */
    public void export() throws DocumentException {
        Document pdfDoc = _exporter.getItextDoc();
        pdfDoc.add(SDocExport.createTitlePhrase(ResSIL.getString(ResSIL.GLOBAL_SIFSYS) + " " + _sys.getUserUnderstandableName()));

        // SIF names are joined with ", ". A system without SIF gives an empty list after the " :
        // ".
        StringBuilder sifs = new StringBuilder();
        for (SSIF sif : _sys.getSifs()) {
            if (sifs.length() > 0) {
                sifs.append(", ");
            }
            sifs.append(sif.getUserUnderstandableName());
        }
        // When the property is missing or not a Config, only the list of SIF is written.
        Object config = _sys.getProperty("Config");
        StringBuilder text = new StringBuilder();
        text.append(ResSIL.getString(ResSIL.DLG_EDIT_SIFSYS_SIFS)).append(" : ").append(sifs);
        if (config instanceof SLogSys.Config) {
            text.append('\n').append(ResSIL.getString(ResSIL.DLG_EDIT_SIFSYS_CONF)).append(" : ")
                    .append(((SLogSys.Config) config).getDesc());
            // The formula is added only for the manual configuration, and only when one is set.
            if (config == SLogSys.Config.MANUAL) {
                FormatLogicals manual = _sys.getFLProperty("ConfigManual");
                if (manual != null) {
                    // the SIF are written by their names
                    String formula = manual.getFormatedText(new TextFormater() {
                        @Override
                        public void apprendLog(StringBuffer buf, Logical log) {
                            buf.append(log.getUserUnderstandableName());
                        }
                    });
                    text.append(" (").append(formula).append(')');
                }
            }
        }
        // Font size 10 on the base font; the 10 points after it keep the conclusion apart.
        Paragraph desc = new Paragraph(text.toString(), new com.lowagie.text.Font(SDocExport.getBaseFont(), 10));
        desc.setSpacingAfter(10);
        pdfDoc.add(desc);
        pdfDoc.add(LayoutConclusionSys.createLayout(this));
    }
}
