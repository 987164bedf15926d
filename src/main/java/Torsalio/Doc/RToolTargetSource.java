package Torsalio.Doc;

import Bool.Doc.ToolTargetSource;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Logical.LogNode;

import Util.Bean.CvtBool;

/**
 * Tool marking a node of the network as a source ("Src") or as a target ("Tgt"): a click on a
 * node switches its mark, a click on an empty place creates a new node with the mark.
 * <p>
 * A source or a target must be reliable (see RNetManager.verifyLogicals), so a node that gets the
 * mark is made reliable in the same command.
 */
public class RToolTargetSource extends ToolTargetSource {

	private final Appl _appl;
	private final String _key;

	/**
	 * @param appl the application owning the tool
	 * @param key "Src" for the source tool, "Tgt" for the target tool
	 */
	public RToolTargetSource(Appl appl, String key) {
		super(key);
		_appl = appl;
		_key = key;
		// A click on an empty place creates a network node.
		_toolsBarNode = new RToolNode();
	}

	/**
	 * @return the application owning the tool
	 */
	public Appl getAppl() {
		return _appl;
	}

	/**
	 * @return "Src" or "Tgt"
	 */
	public String getKey() {
		return _key;
	}

	/**
	 * Called once the mark has been switched: a node that now holds the mark becomes reliable.
	 */
	@Override
	protected void resetIncompatiblePRoperty(CmdArray cmds, LogNode log) {
		// Only a node that now holds the mark and is not yet reliable is changed. A node that
		// loses the mark keeps its reliability.
		if (log.isBoolProperty(_key) && !log.isBoolProperty(WithReliable.PROP_RELIABLE)) {
			Command cmdReliable = new CmdLogChgDataProperty<CvtBool>(log.getDoc(), log, WithReliable.PROP_RELIABLE,
					new CvtBool(true));
			// The change is done now and added to cmds, so undoing the tool command also undoes
			// the reliability.
			cmdReliable.firstdo();
			cmds.add(cmdReliable);
		}
	}
}
