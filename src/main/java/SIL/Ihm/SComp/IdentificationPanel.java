/*
 * Builds a titled grid of label and editor rows that shows and edits the identification properties
 * of a component logical, followed by a nested identical-to panel and a lock label. Property
 * editors are put in __keyComponentMap under their property keys, while the labels and their
 * resource keys sit in two parallel lists so that refreshUI can reread every text. The category
 * combo edits no property of its own: it filters the type combo, and the _updatingCat flag keeps
 * its listener from choosing a type while updateFromLog sets the combo from the stored type. When
 * the Lock property is true, the lock label is shown and the category and type combos are
 * disabled.
 */
package SIL.Ihm.SComp;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.SCompNature;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SLogComponentActuSensor.SifComponentBehavior;
import SIL.InstrumentCat;
import SIL.SComponentType;
import SIL.Ihm.UI.CmdRegister;
import SIL.Ihm.UI.SComboboxForEnum;
import SIL.Ihm.UI.SComponentProperty;
import SIL.Ihm.UI.SILPanel;
import SIL.Ihm.UI.SLabelForSILPanel;
import SIL.Ihm.UI.WithUpdateLog;
import SIL.Res.ResSIL;

import Util.Bean.CvtBool;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnumRenderer;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

/**
 * Identification of a component of a SIF: its code in the SIF, its name, its nickname and its
 * description, its nature (instrument, action of an operator, procedure), its behaviour forced by
 * the user, its category and type of instrument, its manufacturer and the source of its data, the
 * component it is identical to, and the model or database it is locked to.
 */
public class IdentificationPanel extends SILPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Private copy of the type list, never null; both the category list and the type filter are
     * derived from it.
     */
    private final SComponentType[] _instruments;
    private final WithUpdateLog _updater;

    /**
     * Parallel to _labelKeys: entry i there holds the label key and the tooltip key (null for
     * none) of label i, and refreshUI depends on both lists keeping the same order and length.
     */
    private final List<JLabel> _labels = new ArrayList<JLabel>();
    private final List<String[]> _labelKeys = new ArrayList<String[]>();
    private JComboBox<InstrumentCat> _catCombo;
    private SComboboxForEnum _typeCombo;
    private SComboboxForEnum _behaviorCombo;
    private JLabel _behaviorLabel;
    private JLabel _lockLabel;
    private IdenticalToCompPanel _identicalToPanel;
    /**
     * True only while updateFromLog sets the category combo, so the combo's action listener skips
     * fillTypes with save true.
     */
    private boolean _updatingCat = false;

    /**
     * @param instruments the types of instrument of the kind of component
     * @param updater the view refreshed when the component changes deeply (identical to another)
     */
    public IdentificationPanel(SComponentType[] instruments, WithUpdateLog updater) {
        // A null array becomes an empty one, so the category lookup and the filtering loop still
        // have something to work on.
        _instruments = (instruments == null) ? new SComponentType[0] : instruments.clone();
        _updater = updater;
        // createLayout reads _instruments and _updater, so both must be assigned before this call.
        createLayout();
    }

    @Override
    protected void createLayout() {
        setBorder(BorderFactory.createTitledBorder(ResSIL.getString(ResSIL.DLG_SIF_IDENTIFICATION_TITLE)));
        int y = 0;
        // Registered by hand because addRow only registers TextProperty fields.
        SLabelForSILPanel code = new SLabelForSILPanel("", SLogComponent.PROP_CODE);
        __keyComponentMap.put(SLogComponent.PROP_CODE, code);
        y = addRow(y, "DLG_SIF_IDENTIFICATION", null, code);
        y = addRow(y, "DLG_SIF_NAME", "DLG_SIF_NAME_TOOLTIP", new TextProperty(Logical.PROP_NAME));
        y = addRow(y, "DLG_SIF_NICKNAME", "DLG_SIF_NICKNAME_TOOLTIP", new TextProperty("Nickname"));
        y = addRow(y, "DLG_SIF_DESCRIPTION", "DLG_SIF_DESCRIPTION_TOOLTIP", new TextProperty(Logical.PROP_DESC));

        SComboboxForEnum nature = new SComboboxForEnum(SCompNature.values(), "CompNature");
        __keyComponentMap.put("CompNature", nature);
        y = addRow(y, "DLG_SIFCOMP_NATURE", "DLG_SIFCOMP_NATURE_DESC", nature);

        _behaviorCombo = new SComboboxForEnum(SifComponentBehavior.values(), SLogComponentActuSensor.PROPERTY_COMP_BEHAVIOR);
        __keyComponentMap.put(SLogComponentActuSensor.PROPERTY_COMP_BEHAVIOR, _behaviorCombo);
        _behaviorLabel = new JLabel();
        _labels.add(_behaviorLabel);
        // No tooltip key and no text yet; the refreshUI call at the end of createLayout gives this
        // label its text.
        _labelKeys.add(new String[] { "DLG_SIFCOMP_BEHAVIOR_DEFAULT", null });
        // Added outside addRow so that the label and combo stay in fields, which
        // updateVisibleState hides for components that are not actuators or sensors.
        add(_behaviorLabel, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        add(_behaviorCombo, new GBC(1, y++).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 5).setWeight(100, 0));

        // category, then type of instrument of the category
        List<InstrumentCat> cats = InstrumentCat.getCategories(Arrays.asList(_instruments));
        _catCombo = new JComboBox<InstrumentCat>(cats.toArray(new InstrumentCat[0]));
        _catCombo.setRenderer(new JComboBoxForEnumRenderer());
        // A category picked by the user refills the type list with save true, so a stored type
        // outside the new category is replaced by the first type of that category.
        _catCombo.addActionListener(e -> {
            if (!_updatingCat) {
                fillTypes((InstrumentCat) _catCombo.getSelectedItem(), true);
            }
        });
        y = addRow(y, "DLG_SIF_INSTRUM_CAT", "DLG_SIF_INSTRUM_CAT_TOOLTIP", _catCombo);
        // Starts with every type; fillTypes narrows the list to one category later.
        _typeCombo = new SComboboxForEnum(_instruments, "TypeInstru");
        __keyComponentMap.put("TypeInstru", _typeCombo);
        y = addRow(y, "DLG_SIF_INSTRUMENT", "DLG_SIF_INSTRUMENT_TOOLTIP", _typeCombo);

        y = addRow(y, "DLG_SIF_MANUFACTURER", "DLG_SIF_MANUFACTURER_TOOLTIP", new TextProperty("Manufacturer"));
        y = addRow(y, "DLG_SIF_SOURCE", "DLG_SIF_SOURCE_TOOLTIP", new TextProperty("DataSource"));

        _identicalToPanel = new IdenticalToCompPanel(_updater);
        add(_identicalToPanel, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0).setWeight(100, 0));

        _lockLabel = new JLabel();
        add(_lockLabel, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 5, 5).setWeight(100, 0));
        // Sets the texts and tooltips of all recorded labels and the state of the lock label,
        // since some labels were created with empty text.
        refreshUI();
    }

    /**
     * Places the label in column 0 and the editor in column 1 of row y, records the label with its
     * keys, and returns the next row index, for example 3 for y 2.
     */
    private int addRow(int y, String labelKey, String tooltipKey, javax.swing.JComponent comp) {
        JLabel label = new JLabel(ResSIL.getString(labelKey));
        _labels.add(label);
        _labelKeys.add(new String[] { labelKey, tooltipKey });
        if (comp instanceof TextProperty) {
            __keyComponentMap.put(((TextProperty) comp).getProperty(), (TextProperty) comp);
        }
        add(label, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 5, 0, 0).setWeight(0, 0).setFill(GBC.NONE));
        add(comp, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5, 5, 0, 5).setWeight(100, 0));
        return y + 1;
    }

    /** Shows the types of instrument of a category (and chooses the first one when asked). */
    private void fillTypes(InstrumentCat cat, boolean save) {
        // Keeps the types whose category is the same object as cat; a null cat keeps every type.
        List<SComponentType> types = new ArrayList<SComponentType>();
        for (SComponentType type : _instruments) {
            if (cat == null || type.getCategory() == cat) {
                types.add(type);
            }
        }
        // no save while the list changes
        _typeCombo.setLogical(null);
        // The finally block reattaches the logical even if replacing the model throws, so the
        // combo is never left without its logical.
        try {
            _typeCombo.setModel(types.toArray());
        } finally {
            _typeCombo.setLogical(_log);
        }
        // Example: the stored type belongs to category A and the user picks B, so the first B type
        // is selected. Otherwise, including every call from updateFromLog, the combo simply shows
        // the stored type again.
        if (save && !types.isEmpty() && _log != null && !types.contains(_log.getProperty("TypeInstru"))) {
            _typeCombo.setSelectedItem(types.get(0));
        } else {
            _typeCombo.updateFromLog();
        }
    }

    // ==========================================================================
    // Panel
    // ==========================================================================

    @Override
    public void setLogical(Logical log) {
        // Here and in the next two setters, the nested identical-to panel gets the same logical,
        // manager and command register as this panel.
        super.setLogical(log);
        _identicalToPanel.setLogical(log);
    }

    @Override
    public void setLogicalManager(DataManager mng) {
        super.setLogicalManager(mng);
        _identicalToPanel.setLogicalManager(mng);
    }

    @Override
    public void setCmdRegister(CmdRegister cmdRegister) {
        super.setCmdRegister(cmdRegister);
        _identicalToPanel.setCmdRegister(cmdRegister);
    }

    /** Fills the list of the components that the component can be identical to. */
    public void refreshListOfBrotherAndCousin() {
        _identicalToPanel.refreshListOfBrotherAndCousin();
    }

    @Override
    public void updateFromLog() {
        // Without a logical, the combos keep whatever they showed before.
        if (_log == null) {
            return;
        }
        // A missing stored type, or one that is not an SComponentType, gives a null category, so
        // every type is listed.
        Object type = _log.getProperty("TypeInstru");
        // The finally block clears the flag even when an exception is thrown, so later user
        // choices of category still refill the type list.
        _updatingCat = true;
        try {
            InstrumentCat cat = (type instanceof SComponentType) ? ((SComponentType) type).getCategory() : null;
            _catCombo.setSelectedItem(cat);
            fillTypes(cat, false);
        } finally {
            _updatingCat = false;
        }
        // Runs after the type list has been rebuilt from the stored type's category, so the stored
        // type is among the combo's items.
        super.updateFromLog();
        _identicalToPanel.updateFromLog();
        updateLockLabel();
    }

    private void updateLockLabel() {
        // The lock counts only when the Lock property exists and is true; the null check comes
        // before isBoolProperty is called.
        boolean locked = _log != null && _log.getProperty("Lock") != null && _log.isBoolProperty("Lock");
        if (!locked) {
            _lockLabel.setText("");
            _lockLabel.setToolTipText(null);
            _lockLabel.setVisible(false);
            return;
        }
        // The label shows only the file name and the tooltip shows the full path; an absent
        // LockedFile is rendered as the text null.
        String file = String.valueOf(_log.getProperty("LockedFile"));
        boolean bdd = (_log instanceof SLogComponent) && ((SLogComponent) _log).isLockedToBdd();
        _lockLabel.setText(ResSIL.msgFormat(bdd ? "DLG_SIF_LINKED_TO_BDD_MF" : "DLG_SIF_LINKED_TO_FILE_MF", new File(file).getName()));
        _lockLabel.setToolTipText(wrapToHtml(ResSIL.getString(bdd ? "DLG_SIF_LINKED_TO_BDD_TOOLTIP" : "DLG_SIF_LINKED_TO_FILE_TOOLTIP") + " " + file));
        _lockLabel.setVisible(true);
    }

    @Override
    public void refreshParameter(String key) {
        super.refreshParameter(key);
        // A type change reruns the full update because the category and the type list follow from
        // it. Lock keys only refresh the lock label and the states, and identical-to keys only
        // refresh the nested panel; any other key is left to super.
        if ("TypeInstru".equals(key)) {
            updateFromLog();
        } else if ("Lock".equals(key) || "LockedFile".equals(key)) {
            updateLockLabel();
            updateState();
        } else if ("IdenticalTo".equals(key) || "Boolref".equals(key)) {
            _identicalToPanel.updateFromLog();
            updateState();
        }
    }

    @Override
    public void refreshUI() {
        super.refreshUI();
        ((TitledBorder) getBorder()).setTitle(ResSIL.getString(ResSIL.DLG_SIF_IDENTIFICATION_TITLE));
        for (int i = 0; i < _labels.size(); i++) {
            String[] keys = _labelKeys.get(i);
            _labels.get(i).setText(ResSIL.getString(keys[0]));
            // Labels without a tooltip key keep the tooltip they already had.
            if (keys[1] != null) {
                _labels.get(i).setToolTipText(wrapToHtml(ResSIL.getString(keys[1])));
            }
        }
        _identicalToPanel.refreshUI();
        // The lock message also comes from resources, so it is rebuilt here for a change of
        // language.
        updateLockLabel();
    }

    @Override
    public boolean updateVisibleState() {
        boolean visible = updateVisibleStateFor(false, false, false);
        // The behaviour row and the nested panel's visibility are updated only while this panel is
        // visible.
        if (visible) {
            boolean actuSensor = _log instanceof SLogComponentActuSensor;
            _behaviorLabel.setVisible(actuSensor);
            _behaviorCombo.setVisible(actuSensor);
            _identicalToPanel.updateVisibleState();
        }
        return visible;
    }

    @Override
    public boolean updateEnableState() {
        // the identification stays editable; the parameters locked come from the model
        boolean locked = _log != null && _log.getProperty("Lock") != null && _log.isBoolProperty("Lock");
        // Returns whether a logical is set; only the category and type combos depend on the lock.
        setEnabled(_log != null);
        _catCombo.setEnabled(!locked);
        _typeCombo.setEnabled(!locked);
        _identicalToPanel.updateEnableState();
        return _log != null;
    }

    // ==========================================================================
    // Text of a property
    // ==========================================================================

    /**
     * Field of a text property of the logical, saved when the user validates it or leaves the
     * field. Giving a name ends the automatic name.
     */
    private static final class TextProperty extends CvtJTextField implements SComponentProperty {

        private static final long serialVersionUID = 1L;

        private final String _key;
        private Logical _log;
        private DataManager _mng;
        /**
         * Default register until one is set; a null register resets it to this default, so
         * saveToLogical always has a register.
         */
        private CmdRegister _cmdRegister = CmdRegister.DOC_REGISTER;

        TextProperty(String key) {
            super(20);
            _key = key;
            // Enter saves the text; losing focus saves it too, except on a temporary loss such as
            // a window switch.
            addActionListener(e -> saveToLogical());
            addFocusListener(new FocusAdapter() {
                @Override
                public void focusLost(FocusEvent e) {
                    if (!e.isTemporary()) {
                        saveToLogical();
                    }
                }
            });
        }

        @Override
        public String getProperty() {
            return _key;
        }

        @Override
        public void setLogical(Logical log) {
            _log = log;
        }

        @Override
        public void setLogicalManager(DataManager mng) {
            _mng = mng;
        }

        @Override
        public void setCmdRegister(CmdRegister cmdRegister) {
            _cmdRegister = (cmdRegister == null) ? CmdRegister.DOC_REGISTER : cmdRegister;
        }

        @Override
        public void updateFromLog() {
            if (_log == null) {
                return;
            }
            Object value = _log.getProperty(_key);
            // An absent property is shown as empty text.
            setText((value == null) ? "" : value.toString());
        }

        @Override
        public boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds) {
            // Only the name field is checked: a name of blanks only fails with an error, and every
            // other key passes.
            if (Logical.PROP_NAME.equals(_key) && getText().trim().isEmpty()) {
                msgs.addError(Cvt.Res.ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
                return false;
            }
            return true;
        }

        @Override
        public void saveToLogical() {
            if (_log == null || !isEnabled()) {
                return;
            }
            // The name is trimmed while other texts are kept as typed; an absent old value
            // compares as empty, so empty text against a null value creates no command.
            String text = Logical.PROP_NAME.equals(_key) ? getText().trim() : getText();
            Object old = _log.getProperty(_key);
            if (text.equals((old == null) ? "" : old.toString())) {
                return;
            }
            // A blank name is never saved, and the field shows the stored name again.
            if (Logical.PROP_NAME.equals(_key) && text.isEmpty()) {
                updateFromLog();
                return;
            }
            // The document comes from the manager when it has one, otherwise from the logical.
            Document doc = (_mng != null && _mng.getDoc() != null) ? _mng.getDoc() : _log.getDoc();
            CmdArray cmds = new CmdArray(doc);
            // Renaming clears the automatic-name flag in the same command array, so a single undo
            // restores both values.
            if (Logical.PROP_NAME.equals(_key) && _log.getProperty(Logical.PROP_AUTONAME) != null) {
                cmds.add(new CmdLogChgDataProperty<CvtBool>(doc, _log, Logical.PROP_AUTONAME, new CvtBool(false)));
            }
            cmds.add(new CmdLogChgDataProperty<String>(doc, _log, _key, text));
            // The commands are applied first and then registered for undo under this field's
            // property key.
            cmds.firstdo();
            _cmdRegister.addCommandUndo(doc, cmds, _key);
        }

        @Override
        public void refreshUI() {
            updateFromLog();
        }
    }
}
