/*
 * Base undoable command that sets a logical's plugin define property to a set of selected
 * logicals. When no value is supplied, firstdo reads the current property, shows the subclass's
 * selection dialog preset with it, and builds a new value from the user's choice. Otherwise it
 * stores the given value directly. The change runs as a CmdLogChgPluginDefineProperty kept in a
 * CmdArray, and undo and redo replay that array.
 */
package Plugins.FL;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.PanelSelectLogicals;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Plugin.Cmd.CmdLogChgPluginDefineProperty;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;

import java.util.List;

public abstract class CmdActionDefineFL extends Command {

	/**
	 * Holds only the property-change command created in firstdo; stays empty if the dialog was
	 * cancelled.
	 */
	private final CmdArray _cmds;

	private Logical    _log;
	private String  _propKeyDefine;
	private FLLogProps     _value;

	
	public CmdActionDefineFL(Document doc, Logical log, String definePropKey){
		this(doc, log, definePropKey, null);
	}
	
	public CmdActionDefineFL(Document doc, Logical log, String definePropKey, Object value){
		super(doc);
		assert (value == null) || (value instanceof FLLogProps);
		_cmds        = new CmdArray(doc);
		_log         = log;
		_propKeyDefine = definePropKey;
		_value         = (FLLogProps) value;
	}



	abstract protected DefaultBoxDialogEx getBox();
	abstract protected PanelSelectLogicals getPanel(); 
	abstract protected String getPluginID();
	abstract protected FLLogProps getNewFLLogProps(FormatLogicals fl);
	
	@Override
	public void firstdo(){
		// The stored key combines the logical's data type, the subclass's plugin ID and the define
		// key, so each plugin keeps its own entry on the same logical.
		String pluginLogPropKey = LogicalDefinePlugin.getLogPropKeyPlugin(_log.getDataType(), getPluginID(), _propKeyDefine);
	
		if (_value == null){
			//Association data
			// get lecture/écriture present on data
			FLLogProps props = (FLLogProps)_log.getProperty(pluginLogPropKey);

			// The existing value is cloned so that presetting the dialog never alters the property
			// held on the logical before the command runs.
			if (props == null)
				_value = getNewFLLogProps(null);
			else
				_value = props.clone();

			// display box to modif
			DefaultBoxDialogEx box = getBox();
			PanelSelectLogicals panel = (PanelSelectLogicals) box.getPanel();

			panel.setSelectedItems(_value.getLogicals());
			// Cancelling marks the command as having no effect and returns before any change
			// command is created.
			if (!box.DoModal()){
				withoutEffect = true;
				return;
			}

			List<Logical> logs = panel.getSelectedItems();

			// A null selection sends a null value to the change command.
			if (logs == null){
				_value = null;
			} else if (logs.size() == 1) {
				// A single logical gets an unattached FormatLogicals; two or more are wrapped
				// together. An empty list also reaches the multi-item branch.
				FormatLogicals   fl = FormatLogicals.createUnAttachedFormatLogicals(logs.get(0), null);
				_value = getNewFLLogProps(fl);
			} else {
				FormatLogicals fl = new FormatLogicals(logs);
				_value = getNewFLLogProps(fl);
			}
		}

		CmdLogChgDataProperty cmd = 
				new CmdLogChgPluginDefineProperty(_doc, _log, pluginLogPropKey, _value);
		cmd.firstdo();
		_cmds.add(cmd);
	}

	@Override public void undo() { _cmds.undo(); }
	@Override public void redo() { _cmds.redo(); }
	@Override public boolean isUndoable() { return true; }
	

}
