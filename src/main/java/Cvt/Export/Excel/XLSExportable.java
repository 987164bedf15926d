package Cvt.Export.Excel;

import Cvt.Util.Swing.table.CvtJXTable;

import Util.Export.Excel.XlsWriter;

/**
 * Component (result box, result panel...) that can write its contents in an Excel workbook
 * (see Computation.Ihm.ResultsExporterXLSX).
 */
public interface XLSExportable
{
    /**
     * Writes every table of the component, one sheet or more, in the workbook.
     */
    void export(XlsWriter writer) throws Exception;

    /**
     * Writes one table of the component in the workbook.
     */
    void exportTable(XlsWriter writer, CvtJXTable table) throws Exception;
}
