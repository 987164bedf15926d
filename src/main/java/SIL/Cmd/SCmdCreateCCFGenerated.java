package SIL.Cmd;

import Bool.Doc.CCFGroupTypes;
import Bool.Doc.CCFType;
import Bool.Doc.LogCCF;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.SLogWithSons;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates the CCF generated between the sons of a variable of the architecture (part, chanel,
 * group) that it does not have yet: one CCF for each kind given by
 * {@link SLogWithSons#getCCFGroupTypes()}. Their failure modes and beta are set afterwards by
 * {@link SCmdUpdateCCF}.
 */
public class SCmdCreateCCFGenerated extends Command
{
	private final SLogWithSons _parent;
	private CmdArray _cmds;

	public SCmdCreateCCFGenerated(Document doc, SLogWithSons parent)
	{
		super(doc);
		_parent = parent;
	}

	/**
	 * @param parent the variable holding the CCF
	 * @param type the kind of CCF
	 * @return the name of the CCF generated for the variable
	 */
	public static String getCCFGeneratedName(SLogWithSons parent, CCFGroupTypes type)
	{
		// For example, a parent named P1 and a type named T give "CCF_P1_T".
		return "CCF_" + parent.getVariableName() + "_" + type.name();
	}

	@Override
	public void firstdo()
	{
		_cmds = new CmdArray(_doc);
		if (_parent == null)
		{
			withoutEffect = true;
			return;
		}
		DataManager mng = _doc.getLogicalManager().getSubManager(2);
		// The document option chooses between the shock model and the beta factor for the new CCF.
		boolean shockModel = _doc.getDocOptions().isProperty("ComputeResults", "UseCCFWithShock");
		// The existing CCF are kept and the new ones are appended; the whole list is set at the
		// end.
		List<Logical> ccfs = new ArrayList<Logical>(_parent.getCCFs());
		// New IDs continue after the last ID of the same data type; for example, a last ID of 7
		// gives 8, then 9.
		long lastID = mng.getLastID(51);
		boolean created = false;
		for (CCFGroupTypes type : _parent.getCCFGroupTypes())
		{
			// Kinds that already have a CCF are skipped, so running this again adds nothing.
			if (_parent.getCCF(type) != null)
				continue;
			LogCCF ccf = new LogCCF();
			ccf.setDoc(_doc);
			ccf.setProperty(Logical.PROP_ID, new CvtLong(++lastID));
			ccf.setProperty("AutoName", new CvtBool(false));
			ccf.setProperty(Logical.PROP_NAME, getCCFGeneratedName(_parent, type));
			ccf.setProperty(LogCCF.PROP_GROUP_TYPE, type);
			ccf.setProperty(LogCCF.PROP_GENERATED, new CvtBool(true));
			ccf.setProperty(LogCCF.PROP_DESABLE_CCF, new CvtBool(true));
			ccf.setProperty(LogCCF.PROP_TYPE, shockModel ? CCFType.SHOCK_MODEL_TOTAL : CCFType.BETA_TOTAL);
			_cmds.add(new CmdLogDataAdd(_doc, _doc.getLogicalManager(), ccf));
			ccfs.add(ccf);
			created = true;
		}
		// When nothing is created, the CCF list of the parent is left untouched.
		if (!created)
		{
			withoutEffect = true;
			return;
		}
		// The list is set after the additions, so it names CCF that are already in the document.
		_cmds.add(new CmdLogModifierFormatLogical(_doc, _parent, SLogWithSons.PROP_CCFS, ccfs));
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
