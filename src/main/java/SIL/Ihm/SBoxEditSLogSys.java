/*
 * Dialog that edits a system of SIF through its public fields. The opening command fills those
 * fields and calls setLogical and setDataManager; copyToCtrl then pushes the values into the Swing
 * controls built in doCreate. On confirmation, copyFromCtrl checks the controls: the identifier
 * must be numeric and not taken, the name must be non-empty unless automatic, and in manual mode
 * the formula must be non-empty and compile. It writes the fields back only after every check
 * passes, so a DialogException leaves them unchanged. The SIF list is rebuilt from the data
 * manager on each copyToCtrl, and its selection becomes _logicals.
 */
package SIL.Ihm;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import SIL.Doc.SLogSys;
import SIL.Doc.SSIF;
import SIL.Res.ResSIL;
import SIL.Util.SLogSysConfigExpressionCompiler;

import Util.Bean.CvtLong;
import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;
import Util.Swing.combo.JComboBoxForEnumRenderer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

/**
 * Box editing a system of SIF: its identifier, its name (or its automatic name), its description,
 * the SIF it gathers and how they are combined (in series, in parallel, or by a formula of the
 * identifiers of the SIF). The values are read and written in its public fields by the command
 * that opens it.
 */
public class SBoxEditSLogSys extends BoxDialogEX {

    private static final long serialVersionUID = 1L;

    /** The identifier. */
    public long _ID;
    /** The name. */
    public String _name;
    /** True for the automatic name. */
    public boolean _autoName;
    /** The description. */
    public String _desc;
    /** How the SIF are combined. */
    public SLogSys.Config _config;
    /** The formula of the identifiers of the SIF (manual combination). */
    public String _configManual;
    /** The SIF of the system. */
    public List<Logical> _logicals = new ArrayList<Logical>();

    /**
     * System being edited. When null, copyToCtrl preselects no SIF, copyFromCtrl looks up the
     * identifier under data type 505, and the manual formula is not compiled.
     */
    private SLogSys _log;
    /**
     * When null, the SIF list stays empty and the identifier is not checked for uniqueness.
     */
    private DataManager _mng;

    private CvtJTextField _idField;
    private CvtJTextField _nameField;
    private JCheckBox _autoNameBox;
    private JTextArea _descArea;
    private JComboBoxForEnum _configCombo;
    private CvtJTextField _configManualField;
    private JList<SSIF> _sifsList;

    /**
     * @param parent the window owning the box
     * @return a new box
     */
    public static SBoxEditSLogSys create(Window parent) {
        return new SBoxEditSLogSys(parent);
    }

    protected SBoxEditSLogSys(Window parent) {
        super(parent);
    }

    /** @param log the system edited */
    public void setLogical(SLogSys log) {
        _log = log;
    }

    /** @param mng the manager of the document (the SIF proposed are its SIF) */
    public void setDataManager(DataManager mng) {
        _mng = mng;
    }

    @Override
    protected void doCreate() {
        setTitle(ResSIL.getString(ResSIL.GLOBAL_SIFSYS));
        CvtJPanel panel = new CvtJPanel();
        // Grid row index. It is incremented only on the last control of a row, so every cell of
        // that row shares the same y.
        int y = 0;

        _idField = new CvtJTextField(6);
        _nameField = new CvtJTextField(20);
        _autoNameBox = new JCheckBox(ResCvt.getString("GLOBAL_AUTOMATIC"));
        // The name field is editable only while the automatic name is off. copyToCtrl also calls
        // updateNameState, because setSelected does not fire this action listener.
        _autoNameBox.addActionListener(e -> updateNameState());
        panel.add(new JLabel(ResCvt.getString("GLOBAL_NUMBER")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_idField, new GBC(1, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(20, 0));
        panel.add(new JLabel(ResCvt.getString("GLOBAL_NAME")), new GBC(2, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_nameField, new GBC(3, y).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(80, 0));
        panel.add(_autoNameBox, new GBC(4, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));

        _descArea = new JTextArea(3, 30);
        _descArea.setLineWrap(true);
        JScrollPane descScroll = new JScrollPane(_descArea);
        descScroll.setBorder(BorderFactory.createTitledBorder(ResSIL.getString(ResSIL.DLG_SIF_DESCRIPTION_TITLE)));
        // The description spans the five columns. Its weight of 30 against 70 for the SIF list
        // splits the extra height between the two.
        panel.add(descScroll, new GBC(0, y++, 5, 1).setFill(GBC.BOTH).setInsets(5).setWeight(100, 30));

        _sifsList = new JList<SSIF>();
        // Several disjoint SIF can be selected, since a system gathers any number of them.
        _sifsList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        _sifsList.setToolTipText(ResSIL.getString(ResSIL.DLG_EDIT_SIFSYS_SIFS_TOOLTIP));
        _sifsList.setCellRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Other values keep the default text set by the super call.
                if (value instanceof SSIF) {
                    SSIF sif = (SSIF) value;
                    // the formulas name the SIF by their identifier
                    setText(sif.getProperty(Logical.PROP_ID) + " - " + sif.getUserUnderstandableName());
                }
                return this;
            }
        });
        JScrollPane sifsScroll = new JScrollPane(_sifsList);
        sifsScroll.setBorder(BorderFactory.createTitledBorder(ResSIL.getString(ResSIL.DLG_EDIT_SIFSYS_SIFS)));
        sifsScroll.setPreferredSize(new Dimension(350, 180));
        panel.add(sifsScroll, new GBC(0, y++, 5, 1).setFill(GBC.BOTH).setInsets(5).setWeight(100, 70));

        // The combo offers every Config value.
        _configCombo = new JComboBoxForEnum(SLogSys.Config.values(), new JComboBoxForEnumRenderer());
        _configCombo.addActionListener(e -> updateConfigState());
        _configManualField = new CvtJTextField(20);
        panel.add(new JLabel(ResSIL.getString(ResSIL.DLG_EDIT_SIFSYS_CONF)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_configCombo, new GBC(1, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(new JLabel(ResSIL.getString(ResSIL.DLG_EDIT_SIFSYS_CONF_MANUAL)), new GBC(2, y).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
        panel.add(_configManualField, new GBC(3, y++, 2, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));

        classicInit(panel);
    }

    private void updateNameState() {
        _nameField.setEnabled(!_autoNameBox.isSelected());
    }

    private void updateConfigState() {
        // The formula field is usable only for the MANUAL combination; SERIAL, the default, leaves
        // it disabled.
        _configManualField.setEnabled(_configCombo.getSelectedItem() == SLogSys.Config.MANUAL);
    }

    /** @return the SIF of the document, by identifier */
    private List<SSIF> getAllSifs() {
        // Collects the SSIF returned by the manager's iterator for data type 501 and skips any
        // other Logical. With no manager the list is empty.
        List<SSIF> sifs = new ArrayList<SSIF>();
        if (_mng != null) {
            Iterator<? extends Logical> it = _mng.iterator(501);
            while (it.hasNext()) {
                Logical log = it.next();
                if (log instanceof SSIF) {
                    sifs.add((SSIF) log);
                }
            }
        }
        // Sorts by ascending PROP_ID. Long.compare avoids the overflow a subtraction cast to int
        // could give.
        sifs.sort((s1, s2) -> Long.compare(s1.getLongProperty(Logical.PROP_ID), s2.getLongProperty(Logical.PROP_ID)));
        return sifs;
    }

    @Override
    protected void copyToCtrl() {
        _idField.setText(String.valueOf(_ID));
        _nameField.setText(_name == null ? "" : _name);
        _autoNameBox.setSelected(_autoName);
        _descArea.setText(_desc == null ? "" : _desc);
        // A missing combination defaults to SERIAL.
        _configCombo.setSelectedItem(_config == null ? SLogSys.Config.SERIAL : _config);
        _configManualField.setText(_configManual == null ? "" : _configManual);

        List<SSIF> sifs = getAllSifs();
        _sifsList.setListData(sifs.toArray(new SSIF[0]));
        // Indices in the sorted list of the SIF the system already holds, using equals through
        // contains. Example: SIF with ids 1, 2, 3 and a system holding id 3 select index 2.
        List<Logical> current = (_log == null) ? new ArrayList<Logical>() : new ArrayList<Logical>(_log.getSifs());
        List<Integer> selected = new ArrayList<Integer>();
        for (int i = 0; i < sifs.size(); i++) {
            if (current.contains(sifs.get(i))) {
                selected.add(i);
            }
        }
        _sifsList.setSelectedIndices(selected.stream().mapToInt(Integer::intValue).toArray());
        // Enabled states are synced after the values are set, so the name and formula fields match
        // the loaded check box and combination.
        updateNameState();
        updateConfigState();
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        // Used only to carry the compiler's errors into the exception.
        GRIFMessages msgs = new GRIFMessages();

        long id;
        try {
            // The text is trimmed, so " 12 " parses. Empty or non-numeric text raises a
            // DialogException that points at the field.
            id = Long.parseLong(_idField.getText().trim());
        } catch (NumberFormatException e) {
            throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_ID_ERROR"), _idField);
        }
        if (_mng != null) {
            // Finds a logical already using this identifier under the system's own data type, or
            // 505 for a new system. Finding the edited system itself is allowed, so keeping its
            // own identifier passes.
            Logical other = _mng.findById(_log == null ? 505 : _log.getDataType(), new CvtLong(id));
            if (other != null && other != _log) {
                throw new DialogException(ResCvt.getString("VERIFY_DATA_ID_ALREADY_EXISTS"), _idField);
            }
        }
        boolean autoName = _autoNameBox.isSelected();
        String name = _nameField.getText().trim();
        // A name is required only when it is not automatic.
        if (!autoName && name.isEmpty()) {
            throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _nameField);
        }
        SLogSys.Config config = (SLogSys.Config) _configCombo.getSelectedItem();
        // The selected SIF, in list order, that is by ascending identifier.
        List<Logical> logicals = new ArrayList<Logical>(_sifsList.getSelectedValuesList());
        String configManual = _configManualField.getText().trim();

        // The formula is required only in MANUAL mode; in the other modes the typed text is still
        // stored at the end.
        if (config == SLogSys.Config.MANUAL) {
            if (configManual.isEmpty()) {
                throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _configManualField);
            }
            if (_log != null) {
                // The system's compiler gets the SIF selected in the box before compiling the
                // formula. Parser errors go into msgs and are thrown against the formula field.
                SLogSysConfigExpressionCompiler compiler = _log.getCfgManualCompiler();
                compiler.setLogicals(logicals);
                compiler.action(new FormatLogicals(configManual));
                if (compiler.getExpressionParser().withError()) {
                    msgs.addError(compiler.getExpressionParser().getErrors());
                    throw new DialogException(msgs, _configManualField);
                }
            }
        }

        // Reached only when every check has passed, so the fields change all together or not at
        // all.
        _ID = id;
        // With the automatic name, the typed text is dropped and the previous _name is kept, with
        // null turned into "".
        _name = autoName ? (_name == null ? "" : _name) : name;
        _autoName = autoName;
        // The description is kept as typed, without trimming.
        _desc = _descArea.getText();
        _config = config;
        _configManual = configManual;
        _logicals = logicals;
    }
}
