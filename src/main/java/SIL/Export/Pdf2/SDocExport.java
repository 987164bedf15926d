/*
 * Writes the body and the summary of the PDF report of a SIL document. exportContent collects the
 * SIF and systems of the document, sorted by identifier, writes each SIF through SifExport on its
 * own page and records in _sifPages the page where it starts, then adds the optional tables of
 * sojourn times and proof tests and the system reports through SysExport. exportSummary builds its
 * table from _sifPages, so it only lists the SIF recorded by the last exportContent call, and
 * shifts their page numbers by the size of the summary and the first page number of the print
 * options. A RuntimeException during the content is logged and turns into a false result, while a
 * DocumentException goes on to the caller.
 */
package SIL.Export.Pdf2;

import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;

import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.WrongResultsComputationException;

import Cvt.Export.Pdf.DocExport;
import Cvt.Export.Pdf.HeaderFooterListener;
import Cvt.Logical.Logical;

import SIL.Doc.LawType;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogSys;
import SIL.Doc.SSIF;
import SIL.Export.Pdf2.LayoutSif.Fonts;
import SIL.Export.Pdf2.LayoutSif.LayoutConfiguration;
import SIL.Export.Pdf2.LayoutSif.SifExport;
import SIL.Export.Pdf2.LayoutSys.SysExport;
import SIL.Res.ResSIL;
import SIL.Util.SILComputationUtils;

import Util.EnumWithDesc;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The PDF report of a SIL document: one report per SIF (drawing, chart and result, description,
 * configuration, conclusion), then, with the options of the report, the time spent in each SIL
 * band, the periods of the proof tests and the reports of the systems of SIF. With the summary, a
 * table of the SIF (requirement, conclusion, page) is put in front.
 */
public class SDocExport extends DocExport {

    /** The first page of the report of each SIF. */
    private final Map<SSIF, Integer> _sifPages = new LinkedHashMap<SSIF, Integer>();

    @Override
    protected HeaderFooterListener createHeaderFooterListener() {
        return new HeaderFooterListener(_doc, _printOptions);
    }

    /** @return the SIF of the document, by identifier */
    public List<SSIF> getSifs() {
        List<SSIF> sifs = new ArrayList<SSIF>();
        // The iterator may give logicals of other types, so only those that are SSIF are kept.
        Iterator<? extends Logical> it = _doc.getLogicalManager().getSubManager(2).iterator(501);
        while (it.hasNext()) {
            Logical log = it.next();
            if (log instanceof SSIF) {
                sifs.add((SSIF) log);
            }
        }
        // Ascending by PROP_ID; List.sort is stable, so SIF with equal identifiers keep the
        // iteration order.
        sifs.sort((s1, s2) -> Long.compare(s1.getLongProperty(Logical.PROP_ID), s2.getLongProperty(Logical.PROP_ID)));
        return sifs;
    }

    /** @return the systems of SIF of the document, by identifier */
    public List<SLogSys> getSystems() {
        List<SLogSys> systems = new ArrayList<SLogSys>();
        // Same walk as getSifs, keeping only SLogSys instances.
        Iterator<? extends Logical> it = _doc.getLogicalManager().getSubManager(2).iterator(505);
        while (it.hasNext()) {
            Logical log = it.next();
            if (log instanceof SLogSys) {
                systems.add((SLogSys) log);
            }
        }
        systems.sort((s1, s2) -> Long.compare(s1.getLongProperty(Logical.PROP_ID), s2.getLongProperty(Logical.PROP_ID)));
        return systems;
    }

    /** @return true when the option of the report is set (true when it is not defined) */
    private boolean isExportOption(String key) {
        Object value = getOptions().getProperty("Export", key);
        // A missing or non-Boolean option counts as set, so with no "Export"/"Systems" property
        // the system reports are still written.
        return !(value instanceof Boolean) || ((Boolean) value).booleanValue();
    }

    @Override
    protected boolean exportContent() throws DocumentException, IOException {
        try {
            // Emptied first so that a second export does not keep SIF of an earlier run; the
            // LinkedHashMap keeps the sorted order, which the summary then follows.
            _sifPages.clear();
            List<SSIF> sifs = getSifs();
            for (SSIF sif : sifs) {
                // Read before the SIF is written, so it is the page where its report starts; the
                // newPage after each report makes the next one start on a fresh page.
                _sifPages.put(sif, _pdfWriter.getPageNumber());
                new SifExport(this, sif).export();
                _docIText.newPage();
            }
            // With no SIF, neither the sojourn table nor the test table is written, whatever the
            // options.
            if (!sifs.isEmpty() && isExportOption("SojournTime")) {
                exportSojournTimes(sifs);
                _docIText.newPage();
            }
            if (!sifs.isEmpty() && isExportOption("TestPeriods")) {
                exportTestPeriods(sifs);
                _docIText.newPage();
            }
            if (isExportOption("Systems")) {
                for (SLogSys sys : getSystems()) {
                    new SysExport(this, sys).export();
                    _docIText.newPage();
                }
            }
            return true;
        } catch (DocumentException e) {
            // A PDF failure is passed on unchanged; any other runtime error is logged and reported
            // as a false result, with what was already added left in the document.
            throw e;
        } catch (RuntimeException e) {
            Loggeur.log(e);
            return false;
        }
    }

    /** The part of the mission time spent in each SIL band, for each SIF. */
    private void exportSojournTimes(List<SSIF> sifs) throws DocumentException {
        PdfPTable table = new PdfPTable(6);
        table.setWidthPercentage(100);
        table.setHeaderRows(1);
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_TOC_SIF_ID")));
        for (int sil = 0; sil <= 4; sil++) {
            table.addCell(LayoutConfiguration.formatCellTitle("SIL " + sil + " (" + ResSIL.getString("EXPORT_PDF_PERCENTAGE") + ")"));
        }
        boolean withRows = false;
        for (SSIF sif : sifs) {
            BDDCAResult<?> result = getResult(sif);
            // The loop below reads intervals 0 to 4, so a result with fewer than 5 intervals would
            // fail; such SIF get no row.
            if (result == null || result.getIntervalSize() < 5) {
                continue;
            }
            withRows = true;
            table.addCell(LayoutConfiguration.formatCellValue(sif.getUserUnderstandableName(), false));
            // the intervals go from SIL 4 (index 0) to SIL 0 (index 4)
            for (int sil = 0; sil <= 4; sil++) {
                double duration = result.getInterval(4 - sil).getDuration();
                table.addCell(LayoutConfiguration.formatCellValue(getFormatPrct().format(duration), false));
            }
        }
        // Title and table are added only if at least one SIF had a row, so an empty table with its
        // header is never printed.
        if (!withRows) {
            return;
        }
        _docIText.add(createTitlePhrase(ResSIL.getString("EXPORT_PDF_SOJOURN_TIME")));
        _docIText.add(table);
    }

    /** @return the result (PFD or PFH) of the SIF with its SIL bands, null when it is not computed */
    private BDDCAResult<?> getResult(SSIF sif) {
        CaseAnalysis ca = SILComputationUtils.getCA(sif);
        if (ca == null) {
            return null;
        }
        try {
            CATarget target = ca.getTarget(_doc.getLogicalManager().getComputeHelper(), sif.getVariableName());
            // PFD SIF are read with the PR compute type, the others with UFI; anything that is not
            // a BDDCAResult gives null.
            Object result = ca.getCAResult(0, sif.isPFD() ? BDDComputeTypes.PR : BDDComputeTypes.UFI, target);
            return (result instanceof BDDCAResult) ? (BDDCAResult<?>) result : null;
        } catch (WrongResultsComputationException e) {
            return null;
        }
    }

    /** The proof tests of the components: their interval and their first test. */
    private void exportTestPeriods(List<SSIF> sifs) throws DocumentException {
        PdfPTable table = new PdfPTable(5);
        table.setWidthPercentage(100);
        table.setWidths(new int[] { 60, 140, 120, 60, 60 });
        table.setHeaderRows(1);
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_TEST_REPERE")));
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_TEST_TYPE")));
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_TEST_SIF")));
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_CONF_T1")));
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_CONF_T0")));
        boolean withRows = false;
        for (SSIF sif : sifs) {
            for (SLogComponent comp : sif.getAllComponentsRec()) {
                Object law = comp.getTrueProperty("LawType");
                // Only components with one of the three test laws get a row; every other law type
                // is skipped.
                if (law != LawType.TESTUNITSTOP && law != LawType.TESTUNITWORK && law != LawType.TPC) {
                    continue;
                }
                withRows = true;
                table.addCell(LayoutConfiguration.formatCellValue(comp.getCode(), false));
                Object type = comp.getTrueProperty("TypeInstru");
                // The type cell is empty when the property is not an EnumWithDesc.
                table.addCell(LayoutConfiguration.formatCellValue((type instanceof EnumWithDesc) ? ((EnumWithDesc) type).getDesc() : "", false));
                table.addCell(LayoutConfiguration.formatCellValue(sif.getUserUnderstandableName(), false));
                table.addCell(LayoutConfiguration.formatCellValue(formatTime(comp, "T1", "T1Unit"), false));
                table.addCell(LayoutConfiguration.formatCellValue(formatTime(comp, "T0", "T0Unit"), false));
            }
        }
        if (!withRows) {
            return;
        }
        _docIText.add(createTitlePhrase(ResSIL.getString("EXPORT_PDF_TEST_TITLE")));
        _docIText.add(table);
    }

    private String formatTime(SLogComponent comp, String key, String unitKey) {
        Object unit = comp.getTrueProperty(unitKey);
        // The unit text is appended right after the formatted value, and is left out when the unit
        // property is not a TimeUnit.
        return getFormatDigits().format(comp.getNumericValue(key)) + ((unit instanceof TimeUnit) ? ((TimeUnit) unit).getDesc() : "");
    }

    /**
     * The summary: the SIF with their requirement, their conclusion and their page.
     *
     * @param tocSize number of pages of the summary (-1 while it is measured)
     */
    @Override
    protected void exportSummary(int tocSize) throws DocumentException {
        _docIText.newPage();
        _docIText.add(createTitlePhrase(ResSIL.getString("EXPORT_PDF_TOC_TITLE")));
        PdfPTable table = new PdfPTable(4);
        table.setWidthPercentage(100);
        table.setWidths(new int[] { 150, 60, 250, 40 });
        table.setHeaderRows(1);
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_TOC_SIF_ID")));
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_TOC_REQUIRED")));
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_TOC_CONCLUSION")));
        table.addCell(LayoutConfiguration.formatCellTitle(ResSIL.getString("EXPORT_PDF_TOC_PAGE")));
        // Pages recorded in _sifPages count from the start of the content, so the summary pages
        // and the first page number are added; with tocSize 2, first page 1 and a SIF recorded at
        // page 3, the cell shows 3 + 2 + 0 = 5. While the summary is measured, tocSize -1 is
        // clamped to 0.
        int offset = Math.max(0, tocSize) + getPrintOptionsFirstPage() - 1;
        for (Map.Entry<SSIF, Integer> entry : _sifPages.entrySet()) {
            SSIF sif = entry.getKey();
            // The required cell is empty when the SIF has no SRS or the SRS has no "expvalue";
            // otherwise it reads "SIL " followed by that value.
            Object required = (sif.getSRS() == null) ? null : sif.getSRS().getProperty("expvalue");
            table.addCell(LayoutConfiguration.formatCellValue(sif.getUserUnderstandableName(), false));
            table.addCell(LayoutConfiguration.formatCellValue((required == null) ? "" : "SIL " + required, false));
            table.addCell(LayoutConfiguration.formatCellValue(sif.getConclusion(), false));
            PdfPCell page = LayoutConfiguration.formatCellValue(String.valueOf(entry.getValue() + offset), false);
            table.addCell(page);
        }
        _docIText.add(table);
        Paragraph note = new Paragraph(ResSIL.getString("EXPORT_PDF_FOOT_1"), Fonts.getFontNote());
        _docIText.add(note);
    }

    private int getPrintOptionsFirstPage() {
        // Without print options numbering starts at 1, which adds nothing to the offset.
        return (_printOptions == null) ? 1 : _printOptions.getNumPageStart();
    }
}
