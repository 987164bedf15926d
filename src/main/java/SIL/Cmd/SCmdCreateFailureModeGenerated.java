package SIL.Cmd;

import Bool.Doc.FailureMode;
import Bool.Doc.FailureModeType;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogFailureMode;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the failure modes of a component that it does not have yet: one failure mode for each
 * type given by {@link SLogComponent#getFailureModeTypes()}, named after the code of the
 * component. Their laws are set afterwards by {@link SCmdUpdateFailureMode}.
 */
public class SCmdCreateFailureModeGenerated extends Command
{
	private final SLogComponent _comp;
	private CmdArray _cmds;

	public SCmdCreateFailureModeGenerated(Document doc, SLogComponent comp)
	{
		super(doc);
		_comp = comp;
	}

	/**
	 * @param comp a component
	 * @param type a type of failure
	 * @return the name of the failure mode of this type generated for the component ("S1.1_DU")
	 */
	public static String getFailureModeGeneratedName(SLogComponent comp, FailureModeType type)
	{
		// An empty or missing code falls back to the variable name, so the name never starts with
		// "null" or "_".
		String code = comp.getCode();
		if (code == null || code.isEmpty())
			code = comp.getVariableName();
		return code + "_" + type.name();
	}

	@Override
	public void firstdo()
	{
		_cmds = new CmdArray(_doc);
		if (_comp == null)
		{
			withoutEffect = true;
			return;
		}
		DataManager mng = _doc.getLogicalManager().getSubManager(2);
		// Only the failure modes that are Logical go into the list that is set on the component at
		// the end.
		List<Logical> fms = new ArrayList<Logical>();
		for (FailureMode fm : _comp.getFailureModes())
		{
			if (fm instanceof Logical)
				fms.add((Logical) fm);
		}
		// New IDs continue after the last ID of the same data type, one for each created failure
		// mode.
		long lastID = mng.getLastID(53);
		boolean created = false;
		for (FailureModeType type : _comp.getFailureModeTypes())
		{
			// Types that already have a failure mode are skipped, so running this again adds
			// nothing.
			if (_comp.getFailureMode(type) != null)
				continue;
			SLogFailureMode fm = new SLogFailureMode();
			fm.setDoc(_doc);
			fm.setProperty(Logical.PROP_ID, new CvtLong(++lastID));
			fm.setProperty("AutoName", new CvtBool(false));
			fm.setProperty(Logical.PROP_NAME, getFailureModeGeneratedName(_comp, type));
			fm.setProperty(SLogFailureMode.PROP_FM_TYPE, type);
			_cmds.add(new CmdLogDataAdd(_doc, _doc.getLogicalManager(), fm));
			fms.add(fm);
			created = true;
		}
		// When nothing is created, the failure mode list of the component is left untouched.
		if (!created)
		{
			withoutEffect = true;
			return;
		}
		_cmds.add(new CmdLogModifierFormatLogical(_doc, _comp, SLogComponent.PROP_FAILURE_MODES, fms));
		_cmds.firstdo();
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
