package SIL.Cmd;

import Bool.Doc.FailureMode;
import Bool.Doc.LogCCF;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Document;
import Cvt.Cmd.Command;
import Cvt.Logical.Logical;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogWithSons;
import SIL.Doc.SSIF;

import Util.Logging.GRIFMessages;
import Cvt.Logging.GRIFMessagesBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Removes variables of the architecture of a SIF with everything that belongs to them: their
 * sons, the failure modes of their components and the CCF generated between their sons. The
 * variables stay in the list of sons of their parent until the removal detaches them; the CCF of
 * the parents that stay are then updated.
 */
public class SCmdBDDVarsRemove extends Command
{
	private final List<LogSILBDDVariable> _vars;
	private CmdArray _cmds;

	/**
	 * @param doc the document
	 * @param var the variable to remove (with its sons)
	 */
	public SCmdBDDVarsRemove(Document doc, LogSILBDDVariable var)
	{
		// A null variable gives an empty list, so firstdo ends without effect.
		this(doc, (var == null) ? Collections.<LogSILBDDVariable>emptyList() : Collections.singletonList(var));
	}

	/**
	 * @param doc the document
	 * @param vars the variables to remove (with their sons)
	 */
	public SCmdBDDVarsRemove(Document doc, List<? extends LogSILBDDVariable> vars)
	{
		super(doc);
		// The list is copied, so later changes to the caller's list do not reach the command.
		_vars = new ArrayList<LogSILBDDVariable>(vars);
	}

	/**
	 * Collects the variable and the sons it holds, recursively (not the sons of a reference).
	 *
	 * @param var a variable
	 * @param set receives the variables deleted with it
	 */
	public static void getAllDeletable(LogSILBDDVariable var, Set<LogSILBDDVariable> set)
	{
		// A variable already collected stops the walk, so a son reached twice is listed once and a
		// cycle cannot recurse forever.
		if (var == null || !set.add(var))
			return;
		if (var instanceof SLogWithSons)
		{
			for (LogSILBDDVariable son : ((SLogWithSons) var).getSons(false))
			{
				// a son shared with another parent stays with it
				if (son.getParent() == null || son.getParent() == var)
					getAllDeletable(son, set);
			}
		}
	}

	@Override
	public void firstdo()
	{
		_cmds = new CmdArray(_doc);
		// Insertion order puts every parent before its sons, so the reversed list below puts sons
		// before parents.
		Set<LogSILBDDVariable> toBeDeleted = new LinkedHashSet<LogSILBDDVariable>();
		for (LogSILBDDVariable var : _vars)
			getAllDeletable(var, toBeDeleted);
		if (toBeDeleted.isEmpty())
		{
			withoutEffect = true;
			return;
		}

		GRIFMessages msgs = new GRIFMessages();
		boolean canBeDeleted = true;
		// Every variable is asked, even after a refusal, so the messages gather every reason at
		// once.
		for (LogSILBDDVariable var : _vars)
			canBeDeleted &= var.canBeDeleted(toBeDeleted, msgs);
		if (!canBeDeleted)
		{
			// Without an application the refusal is silent but still has no effect.
			if (_doc.getAppl() != null)
				GRIFMessagesBox.showMessages(_doc.getAppl().getCurrentModal(), msgs);
			withoutEffect = true;
			return;
		}

		// parents that stay: their CCF are updated once the sons are gone
		Set<SLogWithSons> parentsToUpdate = new LinkedHashSet<SLogWithSons>();
		// Only the parents of the variables asked for are considered, and a parent that is removed
		// too is skipped.
		for (LogSILBDDVariable var : _vars)
		{
			SLogWithSons parent = var.getParent();
			if (parent != null && !toBeDeleted.contains(parent))
				parentsToUpdate.add(parent);
		}

		List<LogSILBDDVariable> ordered = new ArrayList<LogSILBDDVariable>(toBeDeleted);
		// the deepest variables first
		Collections.reverse(ordered);
		// The CCF and failure modes of each variable are deleted before the variable itself.
		for (LogSILBDDVariable var : ordered)
		{
			if (var instanceof SLogWithSons)
			{
				for (LogCCF ccf : ((SLogWithSons) var).getCCFs())
					_cmds.add(new CmdLogDataDel(_doc, _doc.getLogicalManager(), ccf));
			}
			if (var instanceof SLogComponent)
			{
				for (FailureMode fm : ((SLogComponent) var).getFailureModes())
				{
					if (fm instanceof Logical)
						_cmds.add(new CmdLogDataDel(_doc, _doc.getLogicalManager(), (Logical) fm));
				}
			}
			_cmds.add(new CmdLogDataDel(_doc, _doc.getLogicalManager(), var));
		}
		// These come after every deletion, so the CCF are rebuilt from the sons that remain; a SIF
		// parent is only updated.
		for (SLogWithSons parent : parentsToUpdate)
		{
			if (!(parent instanceof SSIF))
				_cmds.add(new SCmdCreateCCFGenerated(_doc, parent));
			_cmds.add(new SCmdUpdateCCF(_doc, parent));
		}
		// The deletions and updates run as one array, which undo and redo replay.
		_cmds.firstdo();
		if (_cmds.noEffect())
			withoutEffect = true;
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
