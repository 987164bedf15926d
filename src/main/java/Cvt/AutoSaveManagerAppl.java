package Cvt;

import Cvt.Import.DocumentProvider;
import Cvt.Res.ResCvt;

import Util.CvtDesktop;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.Level;

import javax.swing.JOptionPane;

/**
 * Reprise des sauvegardes automatiques à l'ouverture d'un document
 * (voir {@link AutoSaveManagerDoc}).
 */
public final class AutoSaveManagerAppl {

    /**
     * Static helper only.
     */
    private AutoSaveManagerAppl() {
    }

    /**
     * Si une sauvegarde automatique plus récente que le fichier existe, propose de la reprendre.
     * @param appl l'application
     * @param openFile le fichier ouvert
     * @param msgs messages de lecture de la copie
     * @return le document lu dans la copie (associé au fichier ouvert et marqué modifié), ou null
     *         s'il n'y a pas de copie, si l'utilisateur la refuse (elle est alors supprimée) ou si
     *         elle ne peut être lue
     */
    public static Document loadAutoSaveFile(Appl appl, File openFile, GRIFMessages msgs) {
        if (appl == null || openFile == null)
            return null;
        // The name is derived the same way the document uses when writing the copy, so the copy of
        // this path is found.
        File autoSave = AutoSaveManagerDoc.getAutoSaveFile(appl.getID(), openFile);
        if (autoSave == null || !autoSave.exists())
            return null;
        // A copy no newer than the file is stale and is removed; deleteOnExit retries if delete
        // fails. If the file no longer exists, the copy is always offered.
        if (openFile.exists() && autoSave.lastModified() <= openFile.lastModified()) {
            // copie périmée : le fichier a été enregistré depuis
            if (!autoSave.delete())
                autoSave.deleteOnExit();
            return null;
        }
        // No dialog is possible in these modes; the copy stays on disk for a later interactive
        // opening.
        if (CvtDesktop.isConsoleMode() || CvtDesktop.isTUMode())
            return null;

        String date = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, ResCvt.getLocale())
                .format(new Date(autoSave.lastModified()));
        int res = CvtOptionPane.showConfirmDialog(appl.getFrame(),
                ResCvt.msgFormat("DLG_MSG_AUTOSAVE_FOUND_MF", openFile.getAbsolutePath(), date),
                ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_OPTION);
        // Any answer but yes, including closing the dialog, discards the copy.
        if (res != JOptionPane.YES_OPTION) {
            if (!autoSave.delete())
                autoSave.deleteOnExit();
            return null;
        }

        Document doc = appl.readDocument(autoSave, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
        if (doc == null) {
            // An unreadable copy is left on disk.
            Loggeur.log(Level.WARNING, "Autosave not readable: " + autoSave.getAbsolutePath());
            return null;
        }
        // The document takes the opened path, so saving writes the real file and not the copy. It
        // is marked modified so the recovered changes are not lost silently.
        doc.setFile(openFile);
        doc.setFileAlreadySaved(openFile.exists());
        doc.setModified(true);
        return doc;
    }
}
