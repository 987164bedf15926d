/*
 * Edits which define-plugin supplies a requirement reference, and the value that plugin stores on
 * the logical. One row holds a checkbox, a combo of plugins for (55, "requirementPluginValue")
 * with a blank first entry, a read-only text showing the value's readable name, and a "..." button
 * that edits the value. Each user change is written at once as an undoable command through
 * changePluginChoice or doPluginAction, while copyFromCtrl adds nothing beyond super. The _lock
 * flag keeps copyToCtrl and changePluginChoice from acting while the other is updating the
 * controls.
 */
package Bool.SRS.Box;

import Bool.Res.ResAralia;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.Modifiers.PanelLogModifier;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Plugin.Box.IPluginLogPropsValueEditPanel;
import Cvt.Plugin.Cmd.CmdLogChgPluginDefineProperty;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogPropsValue;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;

public class SRSPanelModifierRefRequ extends PanelLogModifier {

    private JCheckBox _existComponentCheckBox;
    private CvtComboBox _existComponentComboBox;
    private JTextField _pluginValueCtrl;
    private JButton _pluginValueBtn;

    /**
     * Guard flag that is set while controls are updated or the choice is saved. Nested calls that
     * see it set do nothing.
     */
    private boolean _lock = false;
    /**
     * Computed once in the constructor. The chosen plugin ID is stored under this key, and the key
     * of the plugin's value is derived from it.
     */
    private final String _propKeyPluginChoice;

    public SRSPanelModifierRefRequ() {
        super();
        _lock = false;
        _propKeyPluginChoice = LogicalDefinePlugin.getLogPropKeyPluginChoice(55, "requirementPluginValue");
    }

    @Override
    public void copyToCtrl() {
        super.copyToCtrl();

        if (!_lock) {
            _lock = true;

            // A null or empty ID means no plugin, which leaves the checkbox unchecked. The combo,
            // the text field and the button are enabled only when the checkbox is checked.
            String pluginID = (String) _log.getProperty(_propKeyPluginChoice);

            _existComponentCheckBox.setSelected(pluginID != null && !pluginID.isEmpty());
            LogicalDefinePlugin plugin = (LogicalDefinePlugin) PluginManager.getInstance().getPlugin(pluginID);
            _existComponentComboBox.setSelectedItemCvt(plugin);
            _existComponentComboBox.setEnabled(_existComponentCheckBox.isSelected());
            _pluginValueCtrl.setEnabled(_existComponentCheckBox.isSelected());
            _pluginValueBtn.setEnabled(_existComponentCheckBox.isSelected());
            updatePluginValueTxt();

            _lock = false;
        }

    }

    @Override
    public void copyFromCtrl() throws DialogException {
        super.copyFromCtrl();
    }

    /**
     * The ID saved is null when the checkbox is unchecked or the blank entry is chosen, and
     * otherwise it is the plugin's ID. The command runs with firstdo and is registered for undo,
     * then the text is refreshed and the value editor opens immediately.
     */
    private void changePluginChoice(LogicalDefinePlugin plugin) {
        if (!_lock) {
            _lock = true;

            String pluginID = null;

            if (_existComponentCheckBox.isSelected()) {
                if (plugin != null) {
                    pluginID = plugin.getPluginID();
                }
            }

            Document doc = _mng.getDoc();
            CmdLogChgPluginDefineProperty cmdPluginChoice = new CmdLogChgPluginDefineProperty(doc, _log, _propKeyPluginChoice, pluginID);
            cmdPluginChoice.firstdo();

            _cmdRegister.addCommandUndo(doc, cmdPluginChoice, _propKeyPluginChoice);

            updatePluginValueTxt();

            // Ask for the plugin value right after the choice changed
            doPluginAction();
            _lock = false;
        }
    }

    private void updatePluginValueTxt() {
        PluginLogPropsValue value = getPluginValue();
        // Shows an empty string when getPluginValue finds no value, for example when no plugin is
        // chosen.
        _pluginValueCtrl.setText((value == null ? "" : value.getUserUnderstandableName()));
    }

    @Override
    public void doCreate() {
        _existComponentCheckBox = new JCheckBox(ResAralia.getString("SRS_REQ_REF_PLUGIN"));
        _existComponentCheckBox.setToolTipText(ResAralia.getString("SRS_REQ_REF_PLUGIN_TOOLTIP"));
        // Toggling the checkbox saves the choice at once. Unchecking stores a null ID, and
        // checking stores the plugin currently shown in the combo.
        _existComponentCheckBox.addActionListener(e -> {
            _existComponentComboBox.setEnabled(_existComponentCheckBox.isSelected());
            _pluginValueCtrl.setEnabled(_existComponentCheckBox.isSelected());
            _pluginValueBtn.setEnabled(_existComponentCheckBox.isSelected());
            changePluginChoice((LogicalDefinePlugin) _existComponentComboBox.getSelectedItem());
        });

        List<LogicalDefinePlugin> plugins = PluginManager.getInstance().getPluginDefines(55, "requirementPluginValue");
        List<LogicalDefinePlugin> choices = new ArrayList<>();
        // The leading null entry gives a "no plugin" choice, and the renderer draws it as a single
        // space. When the manager returns null, the blank entry is the only choice.
        choices.add(null);
        if (plugins != null) {
            choices.addAll(plugins);
        }
        _existComponentComboBox = new CvtComboBox(choices.toArray(new LogicalDefinePlugin[0])) {
            @Override
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                // The combo height is fixed at 20 to match the 20 by 20 "..." button in the same
                // row.
                dim.height = 20;
                return dim;
            }
        };
        _existComponentComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index,
                    boolean isSelected, boolean cellHasFocus) {
                JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                LogicalDefinePlugin plugin = (LogicalDefinePlugin) value;
                lbl.setText(plugin == null ? " " : plugin.getPluginName());
                return lbl;
            }
        });
        _existComponentComboBox.addUserActionListener(e -> changePluginChoice((LogicalDefinePlugin) _existComponentComboBox.getSelectedItem()));

        _pluginValueCtrl = new CvtJTextField();
        _pluginValueCtrl.setEditable(false);

        _pluginValueBtn = new JButton("...");
        _pluginValueBtn.setPreferredSize(new Dimension(20, 20));
        _pluginValueBtn.addActionListener(e -> doPluginAction());

        // Columns 0 to 3 are filled left to right. Only the text field has horizontal weight, so
        // it takes all extra width.
        int x = 0;
        final int margeLeft = 2;
        final int margeRight = 2;
        add(_existComponentCheckBox, new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, margeLeft, 0, 5).setWeight(0, 0));
        add(_existComponentComboBox, new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 5, 0, 5).setWeight(0, 0));
        add(_pluginValueCtrl, new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 2, 0, 2).setWeight(100, 0));
        add(_pluginValueBtn, new GBC(x++, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(0, 2, 0, margeRight).setWeight(0, 0));

        _existComponentCheckBox.setSelected(false);
        _existComponentComboBox.setEnabled(false);
    }

    /**
     * The value is resolved in this order: null when there is no logical or no plugin ID. Next
     * comes the value stored under the key derived from the plugin ID and the choice key. Last
     * comes the plugin's static default for the logical's data type.
     */
    protected PluginLogPropsValue getPluginValue() {
        if (_log == null) {
            return null;
        }
        String pluginID = (String) _log.getProperty(_propKeyPluginChoice);

        if (pluginID == null || pluginID.isEmpty()) {
            return null;
        }

        String propKeyPlugin = LogicalDefinePlugin.getLogPropKeyPlugin(pluginID, _propKeyPluginChoice);
        PluginLogPropsValue props = (PluginLogPropsValue) _log.getProperty(propKeyPlugin);
        if (props != null) {
            return props;
        }
        return LogicalDefinePlugin.getPluginLogPropsDefaultValueStatic(_log.getDataType(), pluginID);
    }

    @Override
    public boolean focusLossImplemented() {
        return true;
    }

    /**
     * The plugin's own define command is used when it returns one: it is run and registered for
     * undo. Otherwise the plugin's edit panel, if any, works on a clone in a modal dialog, so the
     * stored value changes only through the command issued after DoModal returns true. The method
     * returns early when no plugin ID is stored or the plugin is not found.
     */
    private final void doPluginAction() {
        String pluginID = (String) _log.getProperty(_propKeyPluginChoice);
        if (pluginID == null || pluginID.isEmpty()) {
            return;
        }

        PluginLogPropsValue value = getPluginValue();
        assert value != null;
        LogicalDefinePlugin plugin = (LogicalDefinePlugin) PluginManager.getInstance().getPlugin(pluginID);
        if (plugin == null) {
            return;
        }

        Document doc = _mng.getDoc();
        Command cmd = plugin.getDefineActionCmd(_log, "requirementPluginValue");
        if (cmd != null) {
            cmd.firstdo();
            _cmdRegister.addCommandUndo(doc, cmd, "requirementPluginValue");
        } else {
            IPluginLogPropsValueEditPanel panel = plugin.getPanelEditLogPropsValue();
            if (panel != null) {
                panel.setValue(value.clone());
                DefaultBoxDialogEx box = new DefaultBoxDialogEx(getParentWindow(), panel);
                if (box.DoModal()) {
                    value = panel.getValue();
                    String propKeyPlugin = LogicalDefinePlugin.getLogPropKeyPlugin(pluginID, _propKeyPluginChoice);

                    CmdLogChgPluginDefineProperty cmdDefine = new CmdLogChgPluginDefineProperty(doc, _log, propKeyPlugin, value);
                    cmdDefine.firstdo();

                    _cmdRegister.addCommandUndo(doc, cmdDefine, "requirementPluginValue");
                }
            }
        }

        // The text is refreshed even when the dialog was cancelled. In that case it simply shows
        // the unchanged value.
        updatePluginValueTxt();
    }
}
