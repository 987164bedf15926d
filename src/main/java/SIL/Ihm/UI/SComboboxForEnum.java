package SIL.Ihm.UI;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Cmd.SCmdLogModifierInstrumentParameter;
import SIL.Doc.SLogComponentActuSensor;

import Util.Logging.GRIFMessages;
import Util.Swing.combo.JComboBoxForEnum;
import Util.Swing.combo.JComboBoxForEnumRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Combo box choosing the value of a property of the logical among the values of an enumeration
 * (a unit, a law...). The choice is saved at once through the register of commands.
 */
public class SComboboxForEnum extends JComboBoxForEnum implements SComponentProperty {

    private static final long serialVersionUID = 1L;

    private final String _key;
    private Logical _log;
    private DataManager _mng;
    private CmdRegister _cmdRegister = CmdRegister.DOC_REGISTER;
    /** True while the combo box shows the value of the logical (no save). */
    private boolean _updating = false;

    /**
     * @param values the values proposed
     * @param key the property chosen
     */
    public SComboboxForEnum(Object[] values, String key) {
        super(values, new JComboBoxForEnumRenderer());
        _key = key;
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // setSelectedItem fires this listener too. The flag stops the showing of the
                // logical's value from being saved back as a new command.
                if (!_updating) {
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
        _updating = true;
        try {
            setSelectedItem(_log.getProperty(_key));
        } finally {
            _updating = false;
        }
    }

    @Override
    public boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds) {
        // the values proposed are all correct
        return true;
    }

    @Override
    public void saveToLogical() {
        if (_log == null) {
            return;
        }
        Object selected = getSelectedItem();
        // Nothing is done for no selection or for the value already stored, so showing the same
        // value again adds no undo step.
        if (selected == null || selected.equals(_log.getProperty(_key))) {
            return;
        }
        // The document of the manager comes first, then that of the logical, in the same order as
        // SILPanel.getDoc.
        Document doc = (_mng != null && _mng.getDoc() != null) ? _mng.getDoc() : _log.getDoc();
        Command cmd;
        // The parameter mode of an SLogComponentActuSensor gets its own command. Every other
        // property gets a plain change of data property.
        if (_log instanceof SLogComponentActuSensor && SLogComponentActuSensor.PROPERTY_PARAMS_MODE.equals(_key)) {
            cmd = new SCmdLogModifierInstrumentParameter(doc, (SLogComponentActuSensor) _log, _key, selected);
        } else {
            cmd = new CmdLogChgDataProperty<Object>(doc, _log, _key, selected);
        }
        // The command is done here, before it is recorded: a register only records commands
        // already done.
        cmd.firstdo();
        _cmdRegister.addCommandUndo(doc, cmd, _key);
    }

    @Override
    public void refreshUI() {
        repaint();
    }
}
