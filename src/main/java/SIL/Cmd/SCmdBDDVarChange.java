package SIL.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Plugin.Plugins.WithPluginDefine;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SLogWithSons;

import Util.Bean.CvtLong;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Changes one property of a variable of the architecture of a SIF (part, chanel, group...), then
 * the properties that follow from it: the trip limit of a chanel when its vote or its trip mode
 * changes, the CCF when a beta changes, the values defined by the plug-ins.
 */
public class SCmdBDDVarChange extends Command
{
	/** Properties whose change modifies the CCF generated between the sons. */
	private static final Set<String> CCF_PROPS = new HashSet<String>(Arrays.asList(
			"ccfactivate", "beta", "betaDD", "beta2", "beta2DD", "cgfk", "cgfmanual", "cgfmanualactivate"));

	private final LogSILBDDVariable _var;
	private final String _key;
	private final Object _value;
	private CmdArray _cmds;

	/**
	 * @param doc the document
	 * @param var the variable to modify
	 * @param key the key of the property
	 * @param value its new value
	 */
	public SCmdBDDVarChange(Document doc, LogSILBDDVariable var, String key, Object value)
	{
		super(doc);
		_var = var;
		_key = key;
		_value = value;
	}

	@Override
	public void firstdo()
	{
		// Created even when the command has no effect, so undo and redo find an array to run.
		_cmds = new CmdArray(_doc);
		if (_var == null || _key == null)
		{
			withoutEffect = true;
			return;
		}
		CmdLogChgDataProperty<Object> cmd = new CmdLogChgDataProperty<Object>(_doc, _var, _key, _value);
		// The property changes first, so the dependent commands below read the new value.
		cmd.firstdo();
		// No change of value: no dependent command is run.
		if (cmd.noEffect())
		{
			withoutEffect = true;
			return;
		}
		_cmds.add(cmd);

		// the trip limit of a chanel follows its vote, unless the user chooses it ("M")
		if (_var instanceof SChanel && ("cgfk".equals(_key) || "sord".equals(_key)))
		{
			SChanel chanel = (SChanel) _var;
			if (!"M".equals(chanel.getProperty(SChanel.PROP_SORD)))
			{
				// Read after the vote or trip mode changed, so the limit follows the new value.
				CmdLogChgDataProperty<CvtLong> cmdTrip = new CmdLogChgDataProperty<CvtLong>(_doc, chanel, "tripLimit",
						new CvtLong(chanel.getExpectedTripLimit()));
				cmdTrip.firstdo();
				_cmds.add(cmdTrip);
			}
		}

		if (_var instanceof WithPluginDefine)
		{
			Command cmdPlugin = ((WithPluginDefine) _var).updateFromPlugin(null);
			if (cmdPlugin != null)
			{
				cmdPlugin.firstdo();
				_cmds.add(cmdPlugin);
			}
		}

		// The CCF is regenerated last, after the trip limit and the plug-in values.
		if (_var instanceof SLogWithSons && CCF_PROPS.contains(_key))
		{
			SCmdUpdateCCF cmdCCF = new SCmdUpdateCCF(_doc, (SLogWithSons) _var);
			cmdCCF.firstdo();
			_cmds.add(cmdCCF);
		}
	}

	@Override
	public void undo()
	{
		_cmds.undo();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
