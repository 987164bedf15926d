package Cvt;

import Cvt.Util.File.GrifDirectories;

import Util.Logging.Loggeur;

import java.io.File;
import java.util.logging.Level;

import javax.swing.Timer;

/**
 * Sauvegarde automatique d'un document. Tant que le document a des modifications non
 * enregistrées, une copie est écrite périodiquement dans le dossier "autosave" de l'utilisateur
 * pour le module. La copie est supprimée quand le document est enregistré ou fermé; à
 * l'ouverture du document, une copie plus récente que le fichier est proposée
 * ({@link AutoSaveManagerAppl#loadAutoSaveFile(Appl, File, Util.Logging.GRIFMessages)}).
 */
public class AutoSaveManagerDoc {

    /** nom du dossier des sauvegardes automatiques */
    public static final String AUTOSAVE_DIR = "autosave";
    /** extension des sauvegardes automatiques */
    public static final String AUTOSAVE_EXT = ".autosave";

    private Document _doc;
    /** période des sauvegardes (ms), 0 ou moins pour ne pas sauvegarder */
    private long _scheduleTime = 0;
    /**
     * Swing timer: autoSave runs on the event thread.
     */
    private Timer _timer = null;
    /** vrai si le document a changé depuis la dernière sauvegarde (automatique ou non) */
    private boolean _modified = false;
    /** dernière copie écrite, supprimée à l'enregistrement */
    private File _lastAutoSave = null;

    public AutoSaveManagerDoc(Document doc) {
        _doc = doc;
    }

    /**
     * Fixe la période des sauvegardes automatiques
     * @param scheduleTime période en millisecondes, 0 ou moins pour les arrêter
     */
    public synchronized void setAutoSaveScheduleTime(long scheduleTime) {
        _scheduleTime = scheduleTime;
        // The old timer is stopped first, so changing the period never leaves two timers running.
        stopTimer();
        if (_scheduleTime > 0 && _doc != null) {
            // Swing Timer takes an int delay, so longer periods are capped at Integer.MAX_VALUE
            // ms.
            int delay = (int) Math.min(Integer.MAX_VALUE, _scheduleTime);
            _timer = new Timer(delay, e -> autoSave());
            _timer.setRepeats(true);
            _timer.start();
        }
    }

    public long getAutoSaveScheduleTime() {
        return _scheduleTime;
    }

    /** Le document est modifié (ou vient d'être enregistré) */
    public synchronized void setModified(boolean modified) {
        _modified = modified;
    }

    /** Écrit une copie du document s'il a été modifié depuis la dernière */
    protected void autoSave() {
        Document doc = _doc;
        // Nothing is written when there is nothing new, the document is read-only, or it has no
        // application.
        if (doc == null || !_modified || doc.isReadOnly() || doc.getAppl() == null)
            return;
        if (doc.getLogicalManager() == null)
            return;
        // A document never saved has no file, so getAutoSaveFile returns null and no copy is
        // written.
        File file = getAutoSaveFile(doc.getAppl().getID(), doc.getFile());
        if (file == null)
            return;
        File dir = file.getParentFile();
        // On failure _modified stays true, so the next tick tries again.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            Loggeur.log(Level.WARNING, "Autosave: cannot create " + dir.getAbsolutePath());
            return;
        }
        Loggeur.log(Level.FINE, "Autosave of " + doc.getFileName() + " in " + file.getAbsolutePath());
        // _modified is cleared only after a successful write, so a failed save is retried at the
        // next tick.
        if (doc.doSave(file, false, false)) {
            _lastAutoSave = file;
            _modified = false;
        }
    }

    /** Supprime la copie automatique du document */
    public void deleteAutoSave() {
        // Both the last copy and the one for the current file name are removed, in case the
        // document was saved under another path since the last copy.
        if (_lastAutoSave != null && _lastAutoSave.exists() && !_lastAutoSave.delete())
            _lastAutoSave.deleteOnExit();
        Document doc = _doc;
        if (doc != null && doc.getAppl() != null) {
            File file = getAutoSaveFile(doc.getAppl().getID(), doc.getFile());
            if (file != null && file.exists() && !file.delete())
                file.deleteOnExit();
        }
        _lastAutoSave = null;
        _modified = false;
    }

    /** Le document est fermé : les sauvegardes s'arrêtent et la copie est supprimée */
    public synchronized void trash() {
        // The timer stops before the copy is deleted, so no later tick writes a new one.
        stopTimer();
        deleteAutoSave();
        // With _doc null, any further autoSave call returns at once.
        _doc = null;
    }

    private void stopTimer() {
        if (_timer != null) {
            _timer.stop();
            _timer = null;
        }
    }

    /**
     * Fichier de sauvegarde automatique d'un document
     * @param applID identifiant du module
     * @param docFile fichier du document
     * @return la copie automatique, dans le dossier "autosave" de l'utilisateur pour le module
     */
    public static File getAutoSaveFile(String applID, File docFile) {
        if (docFile == null)
            return null;
        // One folder per user and per module.
        File dir = new File(GrifDirectories.getModuleHomeForUser(applID), AUTOSAVE_DIR);
        String path = docFile.getAbsolutePath();
        // The hex hash of the full path keeps same-named documents from different folders apart,
        // e.g. "model.xml_7a3f09c1.autosave".
        String name = docFile.getName() + "_" + Integer.toHexString(path.hashCode()) + AUTOSAVE_EXT;
        return new File(dir, name);
    }
}
