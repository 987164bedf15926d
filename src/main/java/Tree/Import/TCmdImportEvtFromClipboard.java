/*
 * Supplies the event import with a table read from an HTML table on the system clipboard. The
 * clipboard HTML is parsed into a growing, string-typed table model. A null result, when there is
 * no table or parsing fails, makes the inherited import stop.
 */
package Tree.Import;

import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Swing.Table.CvtDefaultTableModel;
import Util.Xml.HtmlTableHandlerForTableModel;
import Util.Xml.HtmlTableUtilities;

import java.io.StringReader;

import javax.swing.table.TableModel;

/**
 * Implements grouped Event import form clipboard
 */
public class TCmdImportEvtFromClipboard extends TCmdImportEvtFromTable {

    public TCmdImportEvtFromClipboard(Document doc) {
        super(doc);
    }
    
    protected TableModel createTableModel() {
        StringBuilder clipboard = new StringBuilder();
        boolean html = HtmlTableUtilities.getSystemClipboardHTMLTable(clipboard);
        if (!html) { // no table found in clipboard
            return null;
        }
        // The model starts at one cell, and the handler may add columns and lines as the HTML
        // table is read; every column reports String.
        final CvtDefaultTableModel model = new CvtDefaultTableModel(1,1) {
            public Class<?> getColumnClass(int columnIndex) {
                return String.class;
            }
        };
        CvtJXTable table = new CvtJXTable(model);
        HtmlTableHandlerForTableModel htmlHandler = new HtmlTableHandlerForTableModel(table);
        htmlHandler.setAutoAddCol(true);
        htmlHandler.setAutoAddLine(true);
        try{
            htmlHandler.process(new StringReader(clipboard.toString()));
            return model;
        } catch (Exception e) {
            // A parse failure is shown to the user and turned into a null model rather than passed
            // upward.
            GRIFMessagesBox.showMessages(_parentComp, e);
            return null;
        }
    }

}
