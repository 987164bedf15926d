package Cvt;

import Cvt.Res.ResCvt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Fichiers récemment ouverts ou enregistrés, du plus récent au plus ancien. La liste est gardée
 * dans les propriétés de l'application (clés "RecentFile.0", "RecentFile.1" ...) et présentée
 * dans le sous-menu des fichiers récents, où choisir un fichier l'ouvre.
 */
public class RecentFiles {

    /** nombre de fichiers gardés */
    public static final int MAX_FILES = 10;
    /** préfixe des clés des fichiers dans les propriétés */
    public static final String PROPERTY_PREFIX = "RecentFile.";

    /**
     * Used only to reach the frame for the error dialog and to open the chosen file.
     */
    private final Appl _appl;
    /**
     * Absolute files, most recent first, never more than MAX_FILES, each one at most once.
     */
    private final List<File> _files = new ArrayList<>();
    /**
     * Stays null until attachToMenu, so refreshUI and setEnabled do nothing before then.
     */
    private JMenu _menu = null;
    private boolean _enabled = true;

    public RecentFiles(Appl appl) {
        _appl = appl;
    }

    /** Le fichier passe en tête de la liste (il n'y figure qu'une fois) */
    public void add(File file) {
        if (file == null)
            return;
        // Paths are made absolute, so a relative and an absolute name of the same file give one
        // entry.
        File abs = file.getAbsoluteFile();
        // An entry already in the list is taken out before being put back in front, so it never
        // appears twice.
        _files.remove(abs);
        _files.add(0, abs);
        // Drops the oldest entries once the list grows past MAX_FILES.
        while (_files.size() > MAX_FILES)
            _files.remove(_files.size() - 1);
        refreshUI();
    }

    public void remove(File file) {
        // The menu is rebuilt only when an entry was actually removed.
        if (file != null && _files.remove(file.getAbsoluteFile()))
            refreshUI();
    }

    /** @return les fichiers, du plus récent au plus ancien */
    public List<File> getFiles() {
        // A copy, so callers cannot change the list behind the menu.
        return new ArrayList<>(_files);
    }

    /** Relit la liste dans les propriétés de l'application */
    public void read(ApplProperties props) {
        _files.clear();
        for (int i = 0; i < MAX_FILES; i++) {
            // Blank values and duplicates are skipped, so gaps in the numbering close up on
            // reading.
            String path = props.readStringProperty(PROPERTY_PREFIX + i, null);
            if (path == null || path.trim().isEmpty())
                continue;
            File file = new File(path).getAbsoluteFile();
            if (!_files.contains(file))
                _files.add(file);
        }
        refreshUI();
    }

    /** Range la liste dans les propriétés de l'application */
    public void write(ApplProperties props) {
        for (int i = 0; i < MAX_FILES; i++) {
            // Keys past the list size are removed, so a shorter list does not leave older entries
            // to be read back.
            if (i < _files.size())
                props.writeStringProperty(PROPERTY_PREFIX + i, _files.get(i).getAbsolutePath());
            else
                props.remove(PROPERTY_PREFIX + i);
        }
    }

    /**
     * Place dans le menu le sous-menu qui présente les fichiers récents
     * @param menu le menu qui reçoit le sous-menu des fichiers récents
     * @param appl l'application qui ouvre les fichiers choisis
     * @return le sous-menu
     */
    public Component attachToMenu(JMenu menu, Appl appl) {
        _menu = new JMenu();
        menu.add(_menu);
        refreshUI();
        return _menu;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
        // The submenu stays disabled while the list is empty, even when the recent files are
        // enabled.
        if (_menu != null)
            _menu.setEnabled(enabled && !_files.isEmpty());
    }

    /** Reconstruit le menu des fichiers récents */
    public void refreshUI() {
        if (_menu == null)
            return;
        // The title is set here rather than in attachToMenu, so every rebuild applies it again.
        _menu.setText(ResCvt.getString("MENU_FILE_RECENT"));
        // Clears the old items first, or each rebuild would add the whole list again.
        _menu.removeAll();
        for (int i = 0; i < _files.size(); i++) {
            // Each action keeps its own file, so an item still opens its file after the loop moves
            // on.
            final File file = _files.get(i);
            JMenuItem item = new JMenuItem(new AbstractAction((i + 1) + " " + file.getName()) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    openFile(file);
                }
            });
            item.setToolTipText(file.getAbsolutePath());
            // Only the first nine items get the mnemonics 1 to 9, because a tenth would need two
            // digits.
            if (i < 9)
                item.setMnemonic('1' + i);
            _menu.add(item);
        }
        _menu.setEnabled(_enabled && !_files.isEmpty());
    }

    /** Ouvre un fichier de la liste; un fichier disparu est retiré de la liste */
    protected void openFile(File file) {
        // A file that no longer exists is taken out of the list (this rebuilds the menu) before
        // the error is shown.
        if (!file.exists()) {
            remove(file);
            Util.Swing.CvtOptionPane.showMessageDialog(_appl.getFrame(),
                    ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", file.getAbsolutePath()));
            return;
        }
        _appl.selectedOpen(file, "", true);
    }
}
