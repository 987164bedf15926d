package Plugins.Beta61508.Action;

import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Plugin.Actions.GrifPluginDefineAction;

import Plugins.Beta61508.Res.ResBetaPlugin;

import java.awt.event.ActionEvent;

/**
 * Action defining the common cause factors of a logical with the beta-61508 plug-in (see
 * {@link CmdActionDefine}).
 */
public class BetaActionDefine extends GrifPluginDefineAction {

    private static final long serialVersionUID = 1L;

    /**
     * @param log the logical
     * @param propKey a property of the group defined
     */
    public BetaActionDefine(Logical log, String propKey) {
        super(ResBetaPlugin.BETA_PLUGIN_ACTION_DEFINE, log, propKey);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Without a logical or a document there is nowhere to record the command, so nothing
        // happens.
        Document doc = _log == null ? null : _log.getDoc();
        if (doc == null) {
            return;
        }
        CmdActionDefine cmd = new CmdActionDefine(doc, _log, _propKey);
        cmd.firstdo();
        // A cancelled dialog or unchanged values put nothing on the undo stack.
        if (!cmd.noEffect()) {
            doc.addCommandUndo(cmd);
        }
    }
}
