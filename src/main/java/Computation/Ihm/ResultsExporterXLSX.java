/*
 * Exports an XLSExportable component, or one of its tables, to an .xlsx workbook. export first
 * asks the current document whether export is forbidden. It then uses the preset file or asks the
 * user for one, writes the workbook under a wait cursor, and shows any exception in an error box.
 */
package Computation.Ihm;

import Cvt.Appl;
import Cvt.Box.BoxLaunchError;
import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Export.Excel.XlsWriter;
import Util.File.FileChooserUtility;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.Cursor;
import java.awt.Window;
import java.io.File;

public class ResultsExporterXLSX
{
    private File _destFile;
    private XLSExportable _component;
    private CvtJXTable _table;

    public ResultsExporterXLSX(XLSExportable comp)
    {
        this._component = comp;
    }

    public ResultsExporterXLSX(XLSExportable comp, CvtJXTable table)
    {
        this._component = comp;
        this._table = table;
    }

    public void setFile(File file)
    {
        this._destFile = file;
    }

    public void export()
    {
        Window window = Appl.getAppl().getCurrentWindowFocusOwner();
        // Blocage de l'export en fonction des options
        GRIFMessages msgs = new GRIFMessages();
        Document currentDoc = Appl.getAppl().getDocument();

        // With no current document the export check is skipped.
        if ((currentDoc != null) && currentDoc.isExportForbiden(msgs))
        {
            GRIFMessagesBox.showMessages(window, msgs);
            return;
        }

        // Choix du nom du fichier
        if (_destFile == null)
        {
            // The chosen file is kept in the field, so later calls on this exporter reuse it
            // without asking again.
            _destFile = FileChooserUtility.chooserSaveAsFile(window, "xlsx", null);
        }
        // Cancelling the chooser leaves the file null and ends the export before the cursor
        // changes.
        if (_destFile == null)
            return;

        window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        XlsWriter xlsWriter = new XlsWriter(_destFile);
        xlsWriter.startWorkbook();
        try
        {
            // A table passed to the constructor selects table export; otherwise the whole
            // component is exported.
            if (_table!= null)
                _component.exportTable(xlsWriter, _table);
            else
                _component.export(xlsWriter);
            xlsWriter.write(true);
        }
        catch (Exception e)
        {
            Loggeur.log(e);
            BoxLaunchError errbox = new BoxLaunchError(window, ResCvt.getString("GLOBAL_ERROR"));
            errbox.append(e.getMessage());
            errbox.DoModal();
        }

        // Reached after a success and after a handled exception alike, so the normal cursor comes
        // back in both cases.
        window.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}
