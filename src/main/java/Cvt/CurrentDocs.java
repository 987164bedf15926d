package Cvt;

import Util.Logging.Loggeur;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Documents ouverts dans l'application. Elle les présente dans le menu "Documents" (les premiers,
 * jusqu'au nombre maximal donné) et dans la barre d'onglets des documents; choisir un document
 * dans l'un ou l'autre le rend courant. Elle écoute le document courant de l'application
 * ({@link CentralizedDocument}) pour garder le menu et les onglets à jour.
 */
public class CurrentDocs implements ChangeListener {

    private final Appl _appl;
    /** nombre maximal de documents présentés dans le menu */
    private final int _maxInMenu;
    private final List<Document> _docs = new ArrayList<>();

    private JMenu _menu = null;
    private final List<Component> _menuItems = new ArrayList<>();
    private JTabbedPane _tabs = null;
    /** vrai pendant la reconstruction du menu et des onglets */
    private boolean _updating = false;
    private boolean _enabled = true;

    public CurrentDocs(Appl appl, int maxInMenu) {
        _appl = appl;
        _maxInMenu = maxInMenu;
    }

    // -------------------------------------------------------------------------
    // Liste des documents
    // -------------------------------------------------------------------------

    /**
     * Ajoute un document ouvert et le rend courant
     * @param doc le document
     */
    public void add(Document doc) {
        if (doc == null)
            return;
        // No duplicates: adding a document that is already open only makes it current.
        if (!_docs.contains(doc))
            _docs.add(doc);
        _appl.getDoc().setValue(doc);
        refreshUI();
    }

    /**
     * Ferme un document : il est retiré de la liste et détruit. S'il était le document courant,
     * le document voisin devient courant (aucun s'il n'en reste pas).
     * @param doc le document
     */
    public void remove(Document doc) {
        int idx = _docs.indexOf(doc);
        if (idx < 0)
            return;
        _docs.remove(idx);
        // The neighbour keeps the same index, which now holds the following document, or takes the
        // last one. With [A,B,C], closing C selects B (min(2,1)=1), and closing A selects B.
        if (_appl.getDocument() == doc) {
            Document next = null;
            if (!_docs.isEmpty())
                next = _docs.get(Math.min(idx, _docs.size() - 1));
            // The current document changes before trash, so it is no longer current while it is
            // destroyed.
            _appl.getDoc().setValue(next);
        }
        try {
            // A failure in trash is logged and not propagated, so the menu and tabs are still
            // rebuilt.
            doc.trash();
        } catch (RuntimeException e) {
            Loggeur.log(Level.SEVERE, e);
        }
        refreshUI();
    }

    /** @return le document à la position idx, null hors de la liste */
    public Document get(int idx) {
        if (idx < 0 || idx >= _docs.size())
            return null;
        return _docs.get(idx);
    }

    /**
     * @param absolutePath chemin absolu d'un fichier
     * @return le document ouvert associé à ce fichier, ou null
     */
    public Document get(String absolutePath) {
        if (absolutePath == null)
            return null;
        for (Document doc : _docs) {
            File file = doc.getFile();
            if (file != null && absolutePath.equals(file.getAbsolutePath()))
                return doc;
        }
        return null;
    }

    public int getSize() {
        return _docs.size();
    }

    public int indexOf(Document doc) {
        return _docs.indexOf(doc);
    }

    public boolean contains(Document doc) {
        return _docs.contains(doc);
    }

    /**
     * Rend courant le document suivant (ou précédent) de la liste, en reprenant au début (ou à la
     * fin).
     */
    public void selectedNavigateDoc(boolean next) {
        if (_docs.size() < 2)
            return;
        // A current document that is not in the list leads to the first one. Wrap example with 3
        // documents: going back from 0 gives (0-1+3)%3 = 2.
        int idx = _docs.indexOf(_appl.getDocument());
        if (idx < 0)
            idx = 0;
        else
            idx = (idx + (next ? 1 : -1) + _docs.size()) % _docs.size();
        selectDocument(_docs.get(idx));
    }

    /** Rend courant un document ouvert, si le document courant accepte d'être mis en attente */
    protected void selectDocument(Document doc) {
        Document current = _appl.getDocument();
        if (doc == null || doc == current)
            return;
        // Either document can refuse the switch. refreshUI then moves the tab or menu choice back
        // to the document that stays current.
        if (current != null && !current.canBeOnOff(false, false)) {
            refreshUI();
            return;
        }
        if (!doc.canBeOnOff(true, false)) {
            refreshUI();
            return;
        }
        _appl.getDoc().setValue(doc);
    }

    // -------------------------------------------------------------------------
    // Présentation
    // -------------------------------------------------------------------------

    /** Texte présentant un document : nom du fichier, marqué d'une étoile s'il est modifié */
    protected String getDocTitle(Document doc) {
        StringBuilder sb = new StringBuilder();
        File file = doc.getFile();
        // A document without a file is shown by its toString.
        sb.append(file != null ? file.getName() : doc.toString());
        if (doc.isModified())
            sb.append(" *");
        if (doc.isReadOnly())
            sb.append(" [RO]");
        return sb.toString();
    }

    /**
     * Place les documents dans une barre d'onglets; choisir un onglet rend son document courant.
     * @return la barre d'onglets
     */
    public Component addTo(JTabbedPane tabs) {
        _tabs = tabs;
        // refreshTabs fires change events through removeAll, addTab and setSelectedIndex. Without
        // this guard, rebuilding the tabs would switch documents.
        tabs.addChangeListener(e -> {
            if (_updating)
                return;
            int idx = _tabs.getSelectedIndex();
            // Tab index equals list index because refreshTabs adds exactly one tab per document,
            // in list order.
            if (idx >= 0 && idx < _docs.size())
                selectDocument(_docs.get(idx));
        });
        refreshUI();
        return tabs;
    }

    /**
     * Place la liste des documents ouverts dans un menu (choix exclusif)
     * @return le menu
     */
    public Component attachToMenu(JMenu menu) {
        _menu = menu;
        refreshUI();
        return menu;
    }

    public void setEnabled(boolean enabled) {
        _enabled = enabled;
        // Only existing items are updated; items built later take _enabled in refreshMenu.
        for (Component item : _menuItems)
            item.setEnabled(enabled);
        if (_tabs != null)
            _tabs.setEnabled(enabled);
    }

    /** La langue a changé : les titres sont refaits */
    public void changeIndice() {
        refreshUI();
    }

    /** Reconstruit le menu et les onglets des documents ouverts */
    public void refreshUI() {
        // Reset in finally, so an exception does not leave the tab listener muted for good.
        _updating = true;
        try {
            Document current = _appl.getDocument();
            refreshMenu(current);
            refreshTabs(current);
        } finally {
            _updating = false;
        }
    }

    private void refreshMenu(Document current) {
        if (_menu == null)
            return;
        // Only the items added here are removed; other entries of the menu stay.
        for (Component item : _menuItems)
            _menu.remove(item);
        _menuItems.clear();
        ButtonGroup group = new ButtonGroup();
        // The menu is capped at _maxInMenu, while the tabs list every document. Menu labels are
        // numbered from 1.
        int nbr = Math.min(_docs.size(), _maxInMenu);
        for (int i = 0; i < nbr; i++) {
            final Document doc = _docs.get(i);
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(new AbstractAction((i + 1) + " " + getDocTitle(doc)) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    selectDocument(doc);
                }
            });
            if (doc.getFile() != null)
                item.setToolTipText(doc.getFile().getAbsolutePath());
            item.setSelected(doc == current);
            item.setEnabled(_enabled);
            group.add(item);
            _menu.add(item);
            _menuItems.add(item);
        }
    }

    private void refreshTabs(Document current) {
        if (_tabs == null)
            return;
        _tabs.removeAll();
        for (Document doc : _docs) {
            JPanel empty = new JPanel();
            // Each tab holds an empty zero-size panel; the tabs act only as a document selector.
            empty.setPreferredSize(new java.awt.Dimension(0, 0));
            _tabs.addTab(getDocTitle(doc), empty);
            int idx = _tabs.getTabCount() - 1;
            if (doc.getFile() != null)
                _tabs.setToolTipTextAt(idx, doc.getFile().getAbsolutePath());
        }
        // If the current document is not open, no tab selection is forced.
        int idx = _docs.indexOf(current);
        if (idx >= 0)
            _tabs.setSelectedIndex(idx);
    }

    /** Le document courant de l'application a changé */
    @Override
    public void stateChanged(ChangeEvent e) {
        refreshUI();
    }
}
