/*
 * Runs the menu and toolbar actions of one document and keeps its named commands enabled or
 * disabled. Edits and clipboard operations are wrapped in Command objects: each is run once with
 * firstdo, pushed on the document's undo stack, then the enabled commands are recomputed. Exports
 * (copy without results, print, RTF) first ask the document whether export is forbidden; if so
 * they show the collected messages and stop. The RTF export writes a header and the general
 * information, then each page as a heading and a PNG picture in hex, followed by the pages of its
 * groups.
 */
package Cvt;

import Cvt.Cmd.CmdPageNew;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardCopy;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Cmd.CopyPaste.CmdPasteAndRenum;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Util.CvtDesktop;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.datatransfer.Clipboard;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.ImageIO;

/**
 * Actions d'un document déclenchées par les menus et barres d'outils : enregistrement, impression,
 * export, presse-papiers, sélection, nouvelle page, envoi par messagerie; et mise à jour des
 * commandes actives selon l'état du document et de la sélection. Chaque module la spécialise
 * ({@link Document#createDocAction()}).
 */
public class DocumentAction {

    /**
     * The document every action works on, fixed at construction; the application and graphic
     * manager are fetched from it on each call.
     */
    private final Document _document;

    public DocumentAction(Document document) {
        _document = document;
    }

    protected Document getDoc() {
        return _document;
    }

    protected Appl getAppl() {
        return _document.getAppl();
    }

    protected GraphManager getGraphicManager() {
        return _document.getGraphicManager();
    }

    // -------------------------------------------------------------------------
    // Commandes actives
    // -------------------------------------------------------------------------

    /** Active les commandes d'édition selon l'état du document et la sélection */
    public void modifEnabledCommand() {
        Appl appl = getAppl();
        Document doc = getDoc();
        GraphManager gm = getGraphicManager();
        // Without an application or graphic manager nothing is updated, and the commands keep
        // their previous state.
        if (appl == null || gm == null)
            return;
        boolean readOnly = doc.isReadOnly();
        List<ToolGraph> selected = gm.getSelectedGraphs();
        boolean withSelection = selected != null && !selected.isEmpty();
        Page page = gm.getCurrentPage();
        // Select all only makes sense when the current page holds at least one graph.
        boolean withGraphs = page != null && page.size() > 0;

        appl.setEnabledCommand("undo", !readOnly && doc.isCommandUndoPossible());
        appl.setEnabledCommand("redo", !readOnly && doc.isCommandRedoPossible());
        appl.setEnabledCommand("copy", withSelection);
        appl.setEnabledCommand("cut", withSelection && !readOnly);
        appl.setEnabledCommand("remove", withSelection && !readOnly);
        // Paste and paste-and-renumber share one condition: a writable document and a non-empty
        // clipboard.
        boolean pastePossible = !readOnly && isClipboardFilled();
        appl.setEnabledCommand("paste", pastePossible);
        appl.setEnabledCommand("pasteAndRenum", pastePossible);
        appl.setEnabledCommand("selectAll", withGraphs);
        appl.setEnabledCommand("selectNone", withSelection);
        appl.setEnabledCommand("connexSelect", withSelection);
        appl.setEnabledCommand("save", !readOnly);
        // Save As stays enabled even when read-only, because selectedSave falls back to it in that
        // case.
        appl.setEnabledCommand("saveAs", true);
        // Properties need exactly one selected graph whose properties can be modified.
        appl.setEnabledCommand("property",
                selected != null && selected.size() == 1 && selected.get(0).isPropertiesModificable() && !readOnly);
    }

    /** @return vrai si le presse-papiers de l'application contient des éléments à coller */
    protected boolean isClipboardFilled() {
        Clipboard clip = getAppl().getClipboard();
        // getContents throws IllegalStateException when the clipboard is unavailable; that case is
        // treated as an empty clipboard.
        try {
            return clip != null && clip.getContents(null) != null;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    // -------------------------------------------------------------------------
    // Presse-papiers et sélection
    // -------------------------------------------------------------------------

    /** @return la commande de suppression de graphiques (et de leurs Logicals) */
    public Command getDeleteCmd(List<ToolGraph> grphs) {
        CmdClipboardDeleteTools cmd = new CmdClipboardDeleteTools(getDoc(), grphs);
        cmd.setDisplayDetails(true);
        return cmd;
    }

    /** @return la commande de collage du presse-papiers */
    public CmdClipboardPaste getCmdClipboardPaste() {
        return new CmdClipboardPaste(getDoc());
    }

    /**
     * The order matters: the command acts first, is recorded for undo, and only then are commands
     * recomputed so that undo sees the new stack.
     */
    private void doCommand(Command cmd) {
        cmd.firstdo();
        getDoc().addCommandUndo(cmd);
        getDoc().modifEnabledCommand();
    }

    /** Supprime la sélection */
    public void selectedDelete() {
        List<ToolGraph> grphs = getGraphicManager().getSelectedGraphs();
        if (grphs == null || grphs.isEmpty())
            return;
        doCommand(getDeleteCmd(grphs));
    }

    /** Copie la sélection dans le presse-papiers de l'application */
    public void selectedCopy() {
        List<ToolGraph> grphs = getGraphicManager().getSelectedGraphs();
        if (grphs == null || grphs.isEmpty())
            return;
        // Copying is also recorded on the undo stack, like the other edits.
        doCommand(new CmdClipboardCopy(getDoc()));
    }

    /** Copie la sélection dans le presse-papiers puis la supprime */
    public void selectedCut() {
        List<ToolGraph> grphs = getGraphicManager().getSelectedGraphs();
        if (grphs == null || grphs.isEmpty())
            return;
        // For a cut, the copy is run directly and never added to the undo stack; only the deletion
        // is recorded, so undo restores the graphs while the clipboard keeps the copy.
        CmdClipboardCopy copy = new CmdClipboardCopy(getDoc());
        copy.firstdo();
        copy.markCut();
        doCommand(getDeleteCmd(grphs));
    }

    /** Colle le presse-papiers dans la page courante */
    public void selectedPaste() {
        // No check here: whether the clipboard has something to paste is left to the command.
        doCommand(getCmdClipboardPaste());
    }

    /** Colle le presse-papiers en renumérotant les éléments collés */
    public void selectedPasteAndRenum() {
        doCommand(new CmdPasteAndRenum(getDoc()));
    }

    /** Sélectionne tous les graphiques de la page courante */
    public void selectedSelectAll() {
        Page page = getGraphicManager().getCurrentPage();
        if (page == null)
            return;
        // Selection changes are not commands and cannot be undone; the views are redrawn and the
        // commands recomputed by hand.
        getGraphicManager().setSelectAllGraph(page, true);
        getAppl().updateAllView();
        getDoc().modifEnabledCommand();
    }

    /** Vide la sélection */
    public void selectedSelectNone() {
        getGraphicManager().clearAllSelection();
        getAppl().updateAllView();
        getDoc().modifEnabledCommand();
    }

    /**
     * Crée une nouvelle page
     * @param selection true pour afficher la nouvelle page
     */
    public void selectedPageNew(boolean selection) {
        doCommand(new CmdPageNew(getDoc(), selection));
    }

    // -------------------------------------------------------------------------
    // Enregistrement
    // -------------------------------------------------------------------------

    /** Enregistre le document dans son fichier (ou demande un fichier s'il n'en a pas encore) */
    public boolean selectedSave() {
        Document doc = getDoc();
        // A read-only document, one never saved, or one without a file goes through Save As, so
        // the user picks a file.
        if (doc.isReadOnly() || !doc.isFileAlreadySaved() || doc.getFile() == null)
            return selectedSaveAs();
        return doc.save(doc.getFile(), true);
    }

    /** Enregistre le document dans un fichier choisi par l'utilisateur */
    public boolean selectedSaveAs() {
        Document doc = getDoc();
        File file = getAppl().chooserSaveAsFile(doc.getExtNameDoc(), doc.getFile(), true);
        // A null file means none was chosen; nothing is written.
        if (file == null)
            return false;
        return doc.save(file, true);
    }

    /**
     * Enregistre une copie du document sans ses résultats, dans un fichier choisi par
     * l'utilisateur. Le document reste associé à son fichier.
     */
    public boolean exportWithoutBank() {
        Document doc = getDoc();
        GRIFMessages msgs = new GRIFMessages();
        if (doc.isExportForbiden(msgs)) {
            GRIFMessagesBox.showMessages(getAppl().getCurrentModal(), msgs);
            return false;
        }
        File file = getAppl().chooserSaveAsFile(doc.getExtNameDoc(), null, true);
        if (file == null)
            return false;
        // The copy may not overwrite the document's own file; both sides are compared as absolute
        // files, so a relative and an absolute path to the same file still match.
        if (doc.getFile() != null && file.getAbsoluteFile().equals(doc.getFile().getAbsoluteFile())) {
            CvtOptionPane.showMessageDialog(getAppl().getFrame(), ResCvt.getString("DLG_DOC_SAVEAS_ALREADY_LOADED") + file);
            return false;
        }
        return doc.doSave(file, true, false);
    }

    // -------------------------------------------------------------------------
    // Impression et exports
    // -------------------------------------------------------------------------

    /** Imprime les pages imprimables du document */
    public boolean selectedPrint() {
        Document doc = getDoc();
        GRIFMessages msgs = new GRIFMessages();
        if (doc.isExportForbiden(msgs)) {
            GRIFMessagesBox.showMessages(getAppl().getCurrentModal(), msgs);
            return false;
        }
        // With no page there is nothing to print, so the user is told and no print dialog opens.
        if (doc.getNumberOfPages() == 0) {
            CvtOptionPane.showMessageDialog(getAppl().getFrame(), ResCvt.getString("DLG_MSG_PRINT_NO_PAGE"));
            return false;
        }
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setJobName(doc.getFileName());
        // The document itself is the Pageable, so the job asks it for the page count and for each
        // page.
        job.setPageable(doc);
        // A false result means the dialog was cancelled; this returns false without an error
        // message.
        if (!job.printDialog())
            return false;
        try {
            job.print();
            return true;
        } catch (PrinterException e) {
            Loggeur.log(e);
            CvtOptionPane.showMessageDialog(getAppl().getFrame(), ResCvt.getString("DLG_MSG_PRINT_ERROR") + "\n" + e.getMessage());
            return false;
        }
    }

    /**
     * Enregistre le document au format RTF : informations générales puis, pour chaque page, son
     * nom et son image.
     */
    public boolean selectedSaveToRtf() {
        Document doc = getDoc();
        GRIFMessages msgs = new GRIFMessages();
        if (doc.isExportForbiden(msgs)) {
            GRIFMessagesBox.showMessages(getAppl().getCurrentModal(), msgs);
            return false;
        }
        File file = getAppl().chooserSaveAsFile("rtf", null, false);
        if (file == null)
            return false;
        // The extension is added when missing, ignoring case: "report" becomes "report.rtf", while
        // "A.RTF" is kept.
        if (!file.getName().toLowerCase().endsWith(".rtf"))
            file = new File(file.getParentFile(), file.getName() + ".rtf");
        // US-ASCII is enough because rtfText escapes every non-ASCII character and the rest is
        // literal markup or hex; try-with-resources closes the file even when writing fails.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.US_ASCII)) {
            writeRtf(out);
            return true;
        } catch (IOException e) {
            Loggeur.log(e);
            CvtOptionPane.showMessageDialog(getAppl().getFrame(), ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR") + " " + file);
            return false;
        }
    }

    /** Écrit le document en RTF */
    protected void writeRtf(Writer out) throws IOException {
        Document doc = getDoc();
        GeneralInfo info = doc.getGenInfo();
        // Opens the RTF group and declares a single font f0, used for the whole text.
        out.write("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0\\fswiss Arial;}}\n");
        out.write("\\f0\\fs32\\b ");
        // The title is the name from the general information, or the file name when that name is
        // empty.
        out.write(rtfText(info.getName().isEmpty() ? doc.getFileName() : info.getName()));
        out.write("\\b0\\fs20\\par\n");
        // The file line is always written, with an empty value for a document without a file; the
        // description only when the comment is not empty.
        writeRtfLine(out, ResCvt.getString("GLOBAL_FILE"), doc.getFile() == null ? "" : doc.getFile().getAbsolutePath());
        writeRtfLine(out, ResCvt.getString("GLOBAL_AUTHOR"), info.getAuthor());
        writeRtfLine(out, ResCvt.getString("GLOBAL_DATE"), info.getDate());
        if (!info.getComment().isEmpty())
            writeRtfLine(out, ResCvt.getString("GLOBAL_DESCRIPTION"), info.getComment());
        out.write("\\par\n");
        for (Page page : doc.getPages())
            writeRtfPage(out, page);
        out.write("}\n");
    }

    private void writeRtfPage(Writer out, Page page) throws IOException {
        out.write("\\pard\\fs28\\b ");
        out.write(rtfText(page.getFullName()));
        out.write("\\b0\\fs20\\par\n");
        // Rendered at scale 1.0; a page without an image gets only its heading.
        BufferedImage img = page.getImage(false, 1.0);
        if (img != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            // taille affichée : au plus 16 cm de large (en twips)
            int widthTwips = img.getWidth() * 15;
            int heightTwips = img.getHeight() * 15;
            double scale = Math.min(1.0, 9070.0 / Math.max(1, widthTwips));
            out.write("{\\pict\\pngblip\\picw" + img.getWidth() + "\\pich" + img.getHeight()
                    + "\\picwgoal" + (int) (widthTwips * scale) + "\\pichgoal" + (int) (heightTwips * scale) + "\n");
            byte[] data = bytes.toByteArray();
            // Capacity: two hex digits per byte plus one newline per 64 bytes.
            StringBuilder hex = new StringBuilder(data.length * 2 + data.length / 64);
            for (int i = 0; i < data.length; i++) {
                // The mask removes the sign extension of negative bytes: byte -1 shifted right by
                // 4 is still -1, masked it becomes 15, written 'f', so it gives "ff".
                hex.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
                hex.append(Character.forDigit(data[i] & 0xF, 16));
                // A line break after every 64 bytes, that is every 128 hex digits.
                if (i % 64 == 63)
                    hex.append('\n');
            }
            out.write(hex.toString());
            out.write("}\\par\n");
        }
        // chaque groupe de la page est écrit à sa suite
        for (int i = 0; i < page.size(); i++) {
            ToolGraph tg = page.graphAt(i);
            if (tg instanceof Cvt.Graphic.ToolGroup)
                writeRtfPage(out, ((Cvt.Graphic.ToolGroup) tg).getGroup());
        }
        out.write("\\page\n");
    }

    private static void writeRtfLine(Writer out, String label, String value) throws IOException {
        out.write("\\b ");
        out.write(rtfText(label));
        out.write(" : \\b0 ");
        out.write(rtfText(value));
        out.write("\\par\n");
    }

    /** Texte échappé pour RTF (les caractères non ASCII en \\uN) */
    private static String rtfText(String txt) {
        if (txt == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (char c : txt.toCharArray()) {
            // Backslash and braces are RTF control characters and must be escaped with a
            // backslash.
            if (c == '\\' || c == '{' || c == '}')
                sb.append('\\').append(c);
            else if (c == '\n')
                sb.append("\\line ");
            else if (c == '\r')
                continue;
            else if (c < 128)
                sb.append(c);
            else
                sb.append("\\u").append((int) (short) c).append('?');
        }
        return sb.toString();
    }

    // -------------------------------------------------------------------------
    // Messagerie
    // -------------------------------------------------------------------------

    /** Prépare un message qui joint le fichier du document (enregistré au préalable si besoin) */
    public boolean selectedSendMail() {
        Document doc = getDoc();
        // A modified or never-saved document is saved first (possibly through Save As); a
        // cancelled or failed save cancels the mail.
        if (doc.isModified() || !doc.isFileAlreadySaved()) {
            if (!selectedSave())
                return false;
        }
        File file = doc.getFile();
        // A file missing on disk ends here with false and no message.
        if (file == null || !file.exists())
            return false;
        String subject = file.getName();
        // The subject is the file name and the body is the comment from the general information.
        String body = doc.getGenInfo().getComment();
        boolean sent = CvtDesktop.sendFileEmail(file, false, subject, body);
        if (!sent)
            CvtOptionPane.showMessageDialog(getAppl().getFrame(), ResCvt.getString("DLG_MSG_MAIL_ERROR"));
        return sent;
    }

    /** Prépare un message qui joint les journaux du module (dossier compressé) */
    public boolean selectedSendLogs() {
        File logs = new File(GrifDirectories.getModuleHomeForUser(getAppl().getID()), GrifDirectories.LOG_DIR);
        // With no log directory only a warning is logged; the user sees no dialog.
        if (!logs.exists()) {
            Loggeur.log(Level.WARNING, "No log directory " + logs.getAbsolutePath());
            return false;
        }
        String subject = getAppl().getID() + " logs";
        boolean sent = CvtDesktop.sendFileEmail(logs, true, subject, getAppl().getApplTitle());
        if (!sent)
            CvtOptionPane.showMessageDialog(getAppl().getFrame(), ResCvt.getString("DLG_MSG_MAIL_ERROR"));
        return sent;
    }
}
