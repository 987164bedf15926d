package SIL.Export.Xls.Sif;

import SIL.Doc.SSIF;

import Util.DigitsFormater;

import java.text.NumberFormat;

import org.apache.poi.ss.usermodel.BorderStyle;

/**
 * Base of the tables of the workbook of a SIF: the SIF exported, the formats of the percentages
 * and of the numbers of the workbook, and the borders of the tables (thick outside, thin inside).
 */
public abstract class SifTable {

    /** Border of the outside of a table. */
    protected static final BorderStyle borderStyleExt = BorderStyle.THICK;
    /** Border between the cells of a table. */
    protected static final BorderStyle borderStyleIn = BorderStyle.THIN;

    /** The workbook of the SIF. */
    protected final SifSheets _exporter;
    /** The SIF exported. */
    protected final SSIF _sif;
    /** Format of the percentages. */
    protected final NumberFormat _pformat;
    /** Format of the numbers. */
    protected final DigitsFormater _dformat;

    /**
     * @param exporter the workbook of the SIF
     */
    protected SifTable(SifSheets exporter) {
        // The SIF and both formats are read once, when the table is built, so every table of one
        // export shares them; the workbook must already hold them at that point.
        _exporter = exporter;
        _sif = exporter.getSif();
        _pformat = exporter.getPFormat();
        _dformat = exporter.getDFormat();
    }
}
