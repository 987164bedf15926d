package Plugins.Beta61508.Action;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Plugin.Cmd.CmdLogChgPluginDefineProperty;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogPropsValue;

import Plugins.Beta61508.BetaLogProps;
import Plugins.Beta61508.BetaPlugin;
import Plugins.Beta61508.Res.ResBetaPlugin;
import Plugins.Beta61508.Table.PanelEditTableBetaEnum;

/**
 * Definition of the common cause factors of a logical by the beta-61508 plug-in: the values of the
 * plug-in are edited in a dialog (or given), stored in the plug-in property of the group, and the
 * properties of the group are updated.
 */
public class CmdActionDefine extends Command {

    private final Logical _log;
    private final String _propKeyDefine;
    private BetaLogProps _value;
    private final CmdArray _cmds;

    /**
     * @param doc the document
     * @param log the logical
     * @param propKeyDefine a property of the group defined
     */
    public CmdActionDefine(Document doc, Logical log, String propKeyDefine) {
        this(doc, log, propKeyDefine, null);
    }

    /**
     * @param doc the document
     * @param log the logical
     * @param propKeyDefine a property of the group defined
     * @param value the values of the plug-in (null to edit them in a dialog)
     */
    public CmdActionDefine(Document doc, Logical log, String propKeyDefine, Object value) {
        super(doc);
        _log = log;
        _propKeyDefine = propKeyDefine;
        // A value of any other type is dropped, and firstdo then shows the dialog.
        _value = value instanceof BetaLogProps ? (BetaLogProps) value : null;
        _cmds = new CmdArray(doc);
    }

    @Override
    public boolean isUndoable() {
        return true;
    }

    @Override
    public void firstdo() {
        String pluginKey = LogicalDefinePlugin.getLogPropKeyPlugin(_log.getDataType(), BetaPlugin.PLUGIN_ID,
                _propKeyDefine);
        if (_value == null) {
            Object current = _log.getProperty(pluginKey);
            BetaLogProps edited;
            if (current instanceof BetaLogProps) {
                // The dialog edits a clone, so cancelling it leaves the stored values as they
                // were.
                edited = ((BetaLogProps) current).clone();
            } else {
                // With no stored values, editing starts from the plug-in defaults of the data
                // type. If those are not BetaLogProps, it starts from the constructor defaults.
                PluginLogPropsValue dft = LogicalDefinePlugin.getPluginLogPropsDefaultValueStatic(_log.getDataType(),
                        BetaPlugin.PLUGIN_ID);
                edited = new BetaLogProps();
                if (dft instanceof BetaLogProps) {
                    for (String key : dft.getPropertiesKeys()) {
                        edited.setProperty(key, dft.getProperty(key));
                    }
                }
            }
            PanelEditTableBetaEnum panel = new PanelEditTableBetaEnum(true);
            panel.setValue(edited);
            DefaultBoxDialogEx box = new DefaultBoxDialogEx(_doc.getAppl().getCurrentModal(), panel,
                    ResBetaPlugin.getString(ResBetaPlugin.BETA_PLUGIN_NAME));
            // When the dialog is cancelled, nothing is changed and the command has no effect.
            if (!box.DoModal()) {
                withoutEffect = true;
                return;
            }
            _value = (BetaLogProps) panel.getValue();
        }
        // the plug-in is chosen for the group
        String choiceKey = LogicalDefinePlugin.getLogPropKeyPluginChoice(_log.getDataType(), _propKeyDefine);
        // The plug-in choice is set before the values, and only when another choice is stored. A
        // repeated definition then adds no command for it.
        if (choiceKey != null && !BetaPlugin.PLUGIN_ID.equals(_log.getProperty(choiceKey))) {
            CmdLogChgPluginDefineProperty choice = new CmdLogChgPluginDefineProperty(_doc, _log, choiceKey,
                    BetaPlugin.PLUGIN_ID);
            choice.firstdo();
            _cmds.add(choice);
        }
        CmdLogChgPluginDefineProperty cmd = new CmdLogChgPluginDefineProperty(_doc, _log, pluginKey, _value);
        cmd.firstdo();
        _cmds.add(cmd);
        // The effect is judged from the sub-commands. The same values with the same choice give no
        // undo entry.
        withoutEffect = _cmds.noEffect();
    }

    @Override
    public void undo() {
        // Undo and redo replay the recorded sub-commands only; the dialog is never shown again.
        _cmds.undo();
    }

    @Override
    public void redo() {
        _cmds.redo();
    }
}
