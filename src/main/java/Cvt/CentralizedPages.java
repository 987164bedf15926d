package Cvt;

import Cvt.Graphic.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages du document courant et page affichée. Les listes de pages de l'application écoutent cette
 * donnée; choisir une page la rend courante dans le document
 * ({@link Document#setCurrentPage(Page)}), ce qui prévient à son tour les écouteurs.
 */
public class CentralizedPages extends CentralisedData {

    /** document dont les pages sont présentées */
    private Document _doc = null;

    public CentralizedPages() {
        super();
    }

    /**
     * Le document courant a changé. Les écouteurs ne sont pas prévenus ici : l'application le
     * fait après avoir mis à jour les autres données.
     */
    public void changeDocument(Document doc) {
        // Only the reference changes here; nothing is fired.
        _doc = doc;
    }

    public Document getDocument() {
        return _doc;
    }

    /** La page affichée du document courant */
    @Override
    public Object objectValue() {
        // Nothing is stored: the value is always the current page read from the document, so
        // _value is not used.
        return getSelectedItem();
    }

    public Page getSelectedItem() {
        return _doc == null ? null : _doc.getCurrentPage();
    }

    /** Rend courante une page du document; un autre objet est ignoré */
    public void setSelectedItem(Object item) {
        if (_doc == null || !(item instanceof Page))
            return;
        // This class fires nothing itself; the page change goes through the document.
        _doc.setCurrentPage((Page) item);
    }

    @Override
    public void setValue(Object value) {
        // Routed through setSelectedItem, so the parent's equality test and firing never apply.
        setSelectedItem(value);
    }

    /** @return les pages racines du document courant */
    public List<Page> getPages() {
        if (_doc == null || _doc.getPages() == null)
            return new ArrayList<>();
        return _doc.getPages();
    }
}
