package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxWaitReport;
import Cvt.Document;
import Cvt.Export.Box.BoxSelectPrintDocumentForReport;
import Cvt.Export.Pdf.DocExport;
import Cvt.Export.Pdf.TableProviderExportPDF;
import Cvt.Export.PrintOptions;
import Cvt.Logging.GRIFMessagesBox;

import Util.Action.StoppableThread;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;

import java.awt.print.PageFormat;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.Locale;

/**
 * Exports a report as a PDF. In firstdo, each step may set withoutEffect, which stops the steps
 * that follow.
 */
abstract public class CmdCreateReport extends Command
{
    protected boolean _externReport;
    protected File _destFile;
    /**
     * Language code 0 gives "fr", and any other value gives "en".
     */
    protected String _lgg = Appl.getAppl().getLanguage() == 0 ? "fr" : "en";

    private PageFormat _pageFormat;
    private PrintOptions _printOptions;

    private final boolean _threaded;

    /**
     * Cree une commande pour sortir un rapport. Le rapport peut etre genere dans
     * une autre thread afin de ne pas bloquer l'interface pendant sa generation.
     * @param doc      Document associe
     * @param threaded Si vrai l'execution de la commande se fera dans une autre thread
     */
    public CmdCreateReport(Document doc, boolean threaded)
    {
        super(doc);
        _threaded = threaded;
    }

    @Override
    public void firstdo()
    {
        GRIFMessages msgs = new GRIFMessages();
        if (_doc.isExportForbiden(msgs))
        {
            GRIFMessagesBox.showMessages(getView(), msgs);
            return;
        }
        updatePrintOptions();
        if (withoutEffect)
        {
            return;
        }
        verifyAndCompute();
        if (withoutEffect)
        {
            return;
        }
        selectDestFile();
        if (withoutEffect)
        {
            return;
        }

        // lance l'execution de la commande dans une thread
        // celle-ci executera la fonction export()
        if (_threaded)
        {
            // In threaded mode, export() runs in the thread handed to the modal wait box.
            StoppableThreadReport th = new StoppableThreadReport("Report");
            BoxWaitReport waitBox = new BoxWaitReport(_doc.getAppl().getCurrentModal());
            waitBox.setAction(th);
            waitBox.DoModal();
        }
        else
        {
            export();
        }

        refresh(false);
    }

    @Override
    public void undo()
    {
    }

    @Override
    public void redo()
    {
    }

    @Override
    public boolean isUndoable()
    {
        return false;
    }

    protected abstract DocExport createDocExporter();

    protected abstract BoxSelectPrintDocumentForReport getBox();

    /**
     * Cree l'exporteur approprie et execute l'exportation
     */
    protected void export()
    {
        // The document is switched to the report language for the export and switched back
        // once the export has ended, whether it succeeds or fails.
        CmdUpdateLggDoc cmd = createCmdUpdateDoc();
        cmd.firstdo();

        DocExport docWb = null;
        try
        {
            docWb = createDocExporter();
            // Only the code "fr" selects French. Any other code exports in English.
            docWb.init(_doc, _destFile, _externReport, _pageFormat, _printOptions, _lgg.equals("fr") ? Locale.FRENCH : Locale.ENGLISH);
            docWb.export();
        }
        catch (FileNotFoundException e)
        {
            // A file that cannot be written is reported to the user. Other exceptions are only
            // printed.
            e.printStackTrace();
            CvtOptionPane.showMessageDialog(getView(), e.getMessage());
            cmd.undo();
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            cmd.undo();
            return;
        }

        FileUtility.open(_destFile);
        cmd.undo();
    }

    /**
     * Cree la commande permettant de changer de langue
     */
    protected CmdUpdateLggDoc createCmdUpdateDoc()
    {
        return new CmdUpdateLggDoc(_doc, _lgg);
    }

    /**
     * Initialise la boite de dialogue de selection de l'impression
     */
    protected void toDlg(BoxSelectPrintDocumentForReport box)
    {
        // The PDF table provider is initialised for this document before the dialog is shown.
        TableProviderExportPDF tableProviderExportPDF = Appl.getAppl().getTableProviderExportPDF();
        tableProviderExportPDF.init(_doc);

        box._options = _doc.getPrintOptions();
        box._doc = _doc;
    }

    /**
     * Met a jour la date courante des options d'impression apres la boite de dialogue
     */
    protected void fromDlg()
    {
        PrintOptions printOptions = _doc.getPrintOptions();
        // The current date is stamped only when the options say to display it.
        if (printOptions.getDisplayDate())
        {
            printOptions.setCurrentDate(new Date());
        }
    }

    /**
     * Mise a jour de la selection d'impression a partir de la boite de dialogue
     */
    protected void updatePrintOptions()
    {
        // The selection dialog is shown only when no options were supplied through
        // setPrintOptions.
        if (_printOptions == null)
        {
            BoxSelectPrintDocumentForReport box = getBox();
            toDlg(box);
            if (!box.DoModal())
            {
                withoutEffect = true;
                return;
            }
            fromDlg();
            PrintOptions printOptions = _doc.getPrintOptions();
            // The printable pages are recomputed from the options just edited.
            printOptions.getPrintOptionPages().computePrintablePages(_doc);
        }
    }

    /**
     * Verifie la validite des impressions selectionnees
     */
    protected void verifyAndCompute()
    {
    }

    /**
     * Choisit le nom du rapport a partir d'une boite de saisie
     */
    protected void selectDestFile()
    {
        // The chooser appears only when no file was supplied through setDestFile. An empty stored
        // path is treated as no path.
        if (_destFile == null)
        {
            String optionPath = (String) _doc.getDocOptions().getProperty("Path", "Report");
            if (optionPath == null || optionPath.isEmpty())
            {
                // initialisation avec un nom vide
                optionPath = null;
            }
            _destFile = FileChooserUtility.chooserSaveAsFile(_doc.getAppl().getCurrentModal(),
                    "pdf", optionPath);
        }
        // Cancelling the chooser leaves the command without effect.
        if (_destFile == null)
        {
            withoutEffect = true;
            return;
        }
    }

    /**
     * Affecte le code de langue du rapport
     */
    public void setLanguage(String lggcode)
    {
        _lgg = lggcode;
    }

    /**
     * Affecte le type de status _externReport
     */
    public void setReportExtern(boolean isExtern)
    {
        _externReport = isExtern;
    }

    /**
     * Affecte les option d'impression
     */
    public void setPrintOptions(PrintOptions printOptions)
    {
        _printOptions = printOptions;
    }

    /**
     * Affecte le fichier a utiliser comme fichier d'export
     */
    public void setDestFile(File destFile)
    {
        _destFile = destFile;
    }

    /**
     * Affecte le format d'impression
     */
    public void setPageFormat(PageFormat pageFormat)
    {
        _pageFormat = pageFormat;
    }

    /**
     * Thread d'execution du rapport
     */
    protected class StoppableThreadReport extends StoppableThread
    {
        /**
         * Constructeur, le paramettre est le nom associe a la thread
         */
        public StoppableThreadReport(String name)
        {
            super(name);
        }

        /**
         * Execute la commande d'edition de rapport
         */
        @Override
        public void run()
        {
            CmdCreateReport.this.export();
        }
    }
}
