package Util.Swing;

import Cvt.Res.ResCvt;

import Util.LanguageChangeListener;

import javax.swing.JMenu;

/**
 * Menu whose text is a resource key: it is read again when the language changes.
 */
public class CvtJMenu extends JMenu implements LanguageChangeListener {

    private static final long serialVersionUID = 1L;

    private final String _key;

    /**
     * @param key resource key of the text (its tooltip is key + "_TOOLTIP" when it exists)
     */
    public CvtJMenu(String key) {
        super();
        _key = key;
        // The text is set at construction. A null or empty key leaves the menu without text.
        refreshUI();
    }

    @Override
    public void refreshUI() {
        if (_key == null || _key.isEmpty()) {
            return;
        }
        setText(ResCvt.getString(_key));
        // The tooltip is read again on each language change, like the text.
        setToolTipText(ResCvt.findString(_key + "_TOOLTIP"));
    }
}
