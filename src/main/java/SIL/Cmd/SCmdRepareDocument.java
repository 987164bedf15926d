package SIL.Cmd;

import Bool.Doc.FailureMode;
import Bool.Doc.LogCCF;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogFailureMode;
import SIL.Doc.SLogWithSons;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Repairs the data of the SIF of a document: removes the failure modes that belong to no
 * component and the generated CCF that belong to no variable, creates the failure modes and the
 * CCF that are missing, then updates the laws of every failure mode and the content of every CCF.
 */
public class SCmdRepareDocument extends Command
{
	private CmdArray _cmds;

	public SCmdRepareDocument(Document doc)
	{
		super(doc);
	}

	@Override
	public void firstdo()
	{
		_cmds = new CmdArray(_doc);
		// Without a document there is nothing to repair.
		DataManager mng = (_doc == null) ? null : _doc.getLogicalManager().getSubManager(2);
		if (mng == null)
		{
			withoutEffect = true;
			return;
		}

		// failure modes and CCF in use
		Set<Logical> usedFMs = new HashSet<Logical>();
		List<SLogComponent> comps = new ArrayList<SLogComponent>();
		// Every failure mode of a component is cast to Logical, so a failure mode that is not
		// Logical would fail here.
		for (Iterator<? extends Logical> it = mng.iterator(500); it.hasNext();)
		{
			Logical log = it.next();
			if (!(log instanceof SLogComponent))
				continue;
			SLogComponent comp = (SLogComponent) log;
			comps.add(comp);
			for (FailureMode fm : comp.getFailureModes())
				usedFMs.add((Logical) fm);
		}
		Set<Logical> usedCCFs = new HashSet<Logical>();
		List<SLogWithSons> withSons = new ArrayList<SLogWithSons>();
		// Only the variables with sons among these three data types contribute the CCF counted as
		// in use.
		for (Iterator<? extends Logical> it = mng.iterator(502, 503, 504); it.hasNext();)
		{
			Logical log = it.next();
			if (!(log instanceof SLogWithSons))
				continue;
			SLogWithSons var = (SLogWithSons) log;
			withSons.add(var);
			usedCCFs.addAll(var.getCCFs());
		}

		// orphans
		List<Logical> orphans = new ArrayList<Logical>();
		// Only SLogFailureMode instances that no component holds are removed; other failure modes
		// stay.
		for (Iterator<? extends Logical> it = mng.iterator(53); it.hasNext();)
		{
			Logical log = it.next();
			if (log instanceof SLogFailureMode && !usedFMs.contains(log))
				orphans.add(log);
		}
		for (Iterator<? extends Logical> it = mng.iterator(51); it.hasNext();)
		{
			Logical log = it.next();
			// Only generated CCF are removed when unused; CCF made by the user stay even when no
			// variable holds them.
			if (log instanceof LogCCF && log.isBoolProperty(LogCCF.PROP_GENERATED) && !usedCCFs.contains(log))
				orphans.add(log);
		}
		// The steps run in order, each at once: deletion, then creation, then updates, so the
		// updates see the failure modes and CCF just created.
		for (Logical orphan : orphans)
			run(new CmdLogDataDel(_doc, _doc.getLogicalManager(), orphan));

		// missing failure modes and CCF
		for (SLogComponent comp : comps)
			run(new SCmdCreateFailureModeGenerated(_doc, comp));
		for (SLogWithSons var : withSons)
			run(new SCmdCreateCCFGenerated(_doc, var));

		// laws and contents
		for (SLogComponent comp : comps)
			run(SCmdUpdateFailureMode.updateFailureMode(_doc, comp));
		for (SLogWithSons var : withSons)
			run(new SCmdUpdateCCF(_doc, var, false));
		// The shock model update runs last, after every CCF has been created and updated.
		run(new SCmdUpdateCCFShockModel(_doc));

		// There is no effect only when no step changed anything.
		if (_cmds.noEffect())
			withoutEffect = true;
	}

	private void run(Command cmd)
	{
		cmd.firstdo();
		_cmds.add(cmd);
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
