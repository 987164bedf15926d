package Cvt;

import Cvt.Graphic.Page;
import Cvt.Res.ResCvt;
import Cvt.ToolsMode.ToolsMode;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Modes d'outils de l'application (création de figures pour chaque type de page, simulation ...)
 * et mode courant. Chaque {@link ToolsMode} ajouté écoute cette donnée pour savoir s'il devient
 * ou cesse d'être le mode courant.
 * <p>
 * L'identifiant d'un mode de création propre à un type de gestionnaire et à un type de page est
 * construit par {@link #getModeName(String, int, int)}; les modes dont l'identifiant est
 * simplement "create" conviennent à toutes les pages.
 */
public class CentralizedMode extends CentralisedData {

    /**
     * Ids are split on SEP. getModeName("create", 2, 5) gives "create_2_5", so a prefix containing
     * "_" breaks parsing.
     */
    private static final String SEP = "_";

    private final List<ToolsMode> _modes = new ArrayList<>();
    private final ButtonGroup _menuGroup = new ButtonGroup();

    public CentralizedMode() {
        super();
    }

    /**
     * Identifiant d'un mode propre à un type de gestionnaire et à un type de page.
     * @param prefix préfixe du mode ("create" pour les modes de création)
     * @param mngType type du gestionnaire des pages concernées
     * @param pageType type des pages concernées
     */
    public static String getModeName(String prefix, int mngType, int pageType) {
        return prefix + SEP + mngType + SEP + pageType;
    }

    /** Type de gestionnaire codé dans l'identifiant d'un mode, null s'il n'y en a pas */
    private static Integer getMngTypeOfMode(ToolsMode mode) {
        // Only an id of exactly three parts carries a manager type. Plain "create", or a middle
        // part that is not a number, gives null.
        String[] parts = mode.getID().split(SEP);
        if (parts.length != 3)
            return null;
        try {
            return Integer.valueOf(parts[1]);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean matchMngType(ToolsMode mode, int mngType) {
        Integer modeMng = getMngTypeOfMode(mode);
        // A mode without a manager type matches every manager type.
        return modeMng == null || modeMng.intValue() == mngType;
    }

    /**
     * Ajoute un mode. Le premier mode ajouté devient le mode courant, sans prévenir les écouteurs
     * (ses outils ne sont pas forcément encore définis).
     */
    public void addMode(ToolsMode mode) {
        // Null and already added modes are ignored, so a mode is never registered as a listener
        // twice.
        if (mode == null || _modes.contains(mode))
            return;
        _modes.add(mode);
        addChangeListener(mode);
        // Setting _value directly, rather than through setValue, keeps the listeners silent.
        if (_value == null)
            _value = mode;
    }

    public void add(ToolsMode mode) {
        addMode(mode);
    }

    public int size() {
        return _modes.size();
    }

    public ToolsMode[] toArray() {
        return _modes.toArray(new ToolsMode[0]);
    }

    public <T> T[] toArray(T[] array) {
        return _modes.toArray(array);
    }

    /** @return tous les modes, dans l'ordre d'ajout */
    public List<ToolsMode> getToolsModes() {
        // This is a copy, so changing the returned list never changes the registered modes.
        return new ArrayList<>(_modes);
    }

    /**
     * @return le mode courant; une application qui n'ajoute aucun mode a un mode d'édition dont
     *         le seul outil, courant, est l'outil de sélection (retour par Echap, touches de la vue)
     */
    public ToolsMode getMode() {
        // The default edit mode is built only when there is no mode. With no mode, _value is still
        // null, so addMode makes it current.
        if (_modes.isEmpty()) {
            ToolsMode edit = new ToolsMode(ToolsMode.CREATE_MODE, "MENU_MODE_EDIT", this);
            DefaultToolCreator.addToolSelectToMode(edit);
            addMode(edit);
        }
        // The cast holds because this class sets _value only to a ToolsMode.
        return (ToolsMode) objectValue();
    }

    /** @return le mode de cet identifiant, null s'il n'existe pas */
    public ToolsMode getMode(String id) {
        for (ToolsMode mode : _modes) {
            if (mode.getID().equals(id))
                return mode;
        }
        return null;
    }

    /** Seul un mode de cette liste peut devenir le mode courant */
    @Override
    public void setValue(Object value) {
        // Values that are not modes, null included, are ignored. An unknown mode is added first,
        // then made current.
        if (!(value instanceof ToolsMode))
            return;
        if (!_modes.contains(value))
            addMode((ToolsMode) value);
        // If no mode was current, addMode has already made this mode current, so the identity test
        // returns without firing.
        if (_value == value)
            return;
        _value = value;
        fireChangeState();
    }

    /** @return les modes de création qui conviennent à ce type de gestionnaire */
    public List<ToolsMode> getCreateModes(int mngType) {
        List<ToolsMode> result = new ArrayList<>();
        for (ToolsMode mode : _modes) {
            if (mode.isCreateMode() && matchMngType(mode, mngType))
                result.add(mode);
        }
        return result;
    }

    /**
     * Mode de création d'une page
     * @param mngType type du gestionnaire de la page
     * @param pageType type de la page
     * @return le mode propre au type de page, à défaut un mode de création du gestionnaire, à
     *         défaut un mode de création quelconque, à défaut le mode courant
     */
    public ToolsMode getCreateMode(int mngType, int pageType) {
        // Lookup order: exact id, then a manager-matching create mode with the same page type,
        // then the first manager-matching create mode, then any create mode, then the current
        // mode.
        ToolsMode exact = getMode(getModeName(ToolsMode.CREATE_MODE, mngType, pageType));
        if (exact != null)
            return exact;
        List<ToolsMode> createModes = getCreateModes(mngType);
        for (ToolsMode mode : createModes) {
            if (mode.getPgType() == pageType)
                return mode;
        }
        if (!createModes.isEmpty())
            return createModes.get(0);
        for (ToolsMode mode : _modes) {
            if (mode.isCreateMode())
                return mode;
        }
        return getMode();
    }

    /**
     * Un mode de création : le mode courant s'il en est un, sinon celui de la page courante du
     * document courant, sinon le premier mode de création.
     */
    public ToolsMode getACreateMode() {
        ToolsMode current = getMode();
        if (current != null && current.isCreateMode())
            return current;
        // Without an application or a current page, the first create mode is used.
        Appl appl = Appl.getAppl();
        Document doc = appl == null ? null : appl.getDocument();
        if (doc != null && doc.getCurrentPage() != null) {
            Page page = doc.getCurrentPage();
            return getCreateMode(page.getMngType(), page.getPageType());
        }
        for (ToolsMode mode : _modes) {
            if (mode.isCreateMode())
                return mode;
        }
        // With no create mode at all, the current mode is returned, even though it is not a create
        // mode.
        return current;
    }

    /** Active ou désactive les outils de tous les modes */
    public void setToolsEnabled(boolean enable) {
        for (ToolsMode mode : _modes)
            mode.setEnabled(enable);
    }

    /** Active les outils des modes selon ce que chaque outil permet */
    public void refreshEnabledTools() {
        for (ToolsMode mode : _modes)
            mode.refreshEnabledTools();
    }

    /** Retire les boutons créés pour les outils de tous les modes */
    public void clearButtonsOfToolModes() {
        for (ToolsMode mode : _modes)
            mode.clearButtonsOfToolMode();
    }

    /** Met à jour les textes des boutons et menus des modes (changement de langue) */
    public void refreshUI() {
        for (ToolsMode mode : _modes)
            mode.refreshUI();
    }

    /**
     * Ajoute les boutons des outils de tous les modes dans une barre. Si le mode courant n'a pas
     * encore d'outil choisi, il choisit alors son premier outil.
     */
    public Component addTools(JComponent bar) {
        for (ToolsMode mode : _modes)
            mode.add(bar);
        // The change notice lets the current mode, a listener, choose its first tool once its
        // buttons exist.
        selectFirstToolIfNone();
        return bar;
    }

    /** Ajoute les outils de tous les modes dans un menu */
    public Component addTools(JMenu menu) {
        for (ToolsMode mode : _modes)
            mode.add(menu);
        selectFirstToolIfNone();
        return menu;
    }

    /**
     * Ajoute au menu un choix exclusif par mode; choisir un élément rend son mode courant.
     */
    public Component add(JMenu menu) {
        for (final ToolsMode mode : _modes) {
            // The menu label is the translated name key; the raw key is also the action command.
            Action action = new AbstractAction(ResCvt.getString(mode.getNameKey())) {
                private static final long serialVersionUID = 1L;

                @Override
                public void actionPerformed(ActionEvent e) {
                    setValue(mode);
                }
            };
            action.putValue("ActionCommandKey", mode.getNameKey());
            JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
            // The button group keeps a single item selected, and the item of the current mode
            // starts selected.
            item.setSelected(getMode() == mode);
            _menuGroup.add(item);
            mode.addAbstractButton(item);
            menu.add(item);
        }
        return menu;
    }

    private void selectFirstToolIfNone() {
        ToolsMode current = getMode();
        // Fires only when the current mode has tools, none chosen yet, and a non-null first tool.
        if (current != null && current.getCurrentToolGraph() == null && !current.getTools().isEmpty()
                && current.getTools().get(0) != null)
            fireChangeState();
    }
}
