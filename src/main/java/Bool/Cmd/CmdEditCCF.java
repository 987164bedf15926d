/*
 * Edits a CCF logical through a shared modal dialog and records the edit as one undoable command.
 * toDlg copies the current type, factors and clones of both laws into the dialog, and fromDlg
 * reads back the edited values, taking uncompiled clones of the laws. firstdo then runs and
 * records sub-commands for the logicals collection, each law and the factors, and finally applies
 * the inherited basic property changes through myRedo. Undo reverts the sub-commands before the
 * inherited properties, while redo replays them first.
 */
package Bool.Cmd;

import Bool.Doc.CCFType;
import Bool.Doc.Factor;
import Bool.Doc.LogCCF;
import Bool.Ihm.BoxEditCCF;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdEditBasicProp;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Law.Law;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CmdEditCCF extends CmdEditBasicProp
{
	protected CCFType _oldType;
	protected CCFType _newType;
	protected List<Factor> _oldFactors;
	protected List<Factor> _newFactors;
	protected Law _oldLaw;
	protected Law _newLaw;
	protected Law _oldLaw2;
	protected Law _newLaw2;

	/**
	 * Holds the sub-commands created for this edit; it is also handed to the dialog, and undo and
	 * redo replay it as one group.
	 */
	private final CmdArray _cmds;

	public void setAllowImpactedChange(boolean allowImpactedChange)
	{
		this._allowImpactedChange = allowImpactedChange;
	}

	private boolean _allowImpactedChange = true;

	public CmdEditCCF(Document doc, LogCCF log)
	{
		super(doc, log);
		_cmds = new CmdArray(doc);
	}

	/**
	 * One dialog instance is shared by every CmdEditCCF command and rebuilt only when
	 * appl.needRefresh says so for the stored dialog and refresh code.
	 */
	protected static BoxEditCCF __dlg = null;
	protected static int __codeRefresh = -1;

	@Override
	protected BoxEditCCF getDlg()
	{
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		if (appl.needRefresh(__dlg, __codeRefresh))
		{
			__dlg = new BoxEditCCF(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}

		return __dlg;
	}

	@Override
	protected void toDlg(BoxEditLogNameIDDesc dlg)
	{
		super.toDlg(dlg);

		BoxEditCCF dlgCCF = (BoxEditCCF) dlg;

		dlgCCF.setAllowImpactedChange(_allowImpactedChange);

		// cloning the laws and variables
		_oldType = dlgCCF._typeCCF = (CCFType) _log.getProperty("Type");
		_oldFactors = dlgCCF._factorsCCF = ((LogCCF) _log).getFactors();

		_oldLaw = (Law) _log.getProperty("Law");
		_oldLaw2 = (Law) _log.getProperty("Law2");
		// Laws are cloned before the dialog sees them, so edits made in a cancelled dialog never
		// reach the logical's own laws.
		dlgCCF._law = (_oldLaw != null) ? _oldLaw.clone() : null;
		dlgCCF._law2 = (_oldLaw2 != null) ? _oldLaw2.clone() : null;
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
		dlgCCF.setCmds(_cmds);
	}

	@Override
	protected void fromDlg(BoxEditLogNameIDDesc dlg)
	{
		super.fromDlg(dlg);

		BoxEditCCF dlgCCF = (BoxEditCCF) dlg;
		_newType = dlgCCF._typeCCF;
		_newFactors = dlgCCF._factorsCCF;

		// The commands keep their own uncompiled copies, detached from the objects of the shared
		// dialog that later edits reuse.
		_newLaw = dlgCCF._law == null ? null : dlgCCF._law.createUncompiledClone();
		_newLaw2 = dlgCCF._law2 == null ? null : dlgCCF._law2.createUncompiledClone();
	}

	@Override
	public void firstdo()
	{
		BoxEditCCF dlg = getDlg();

		toDlg(dlg);

		// Cancelling returns before any sub-command is created or property changed, and marks the
		// command both cancelled and without effect.
		if (!dlg.DoModal())
		{
			_isCanceled = true;
			withoutEffect = true;
			return;
		}

		fromDlg(dlg);

		// Sub-commands run at once and are added to _cmds in this order: logicals, Law, Law2, then
		// Factors.
		CmdLogModifierFormatLogical cmdModifierCollection = new CmdLogModifierFormatLogical(_doc, _log, "Logicals",
				dlg._logicals);

		cmdModifierCollection.firstdo();
		_cmds.add(cmdModifierCollection);

		CmdLogModifierLawBoolParamCompiler cmdLaw = new CmdLogModifierLawBoolParamCompiler(_doc, _log, "Law", _newLaw,
				true);
		cmdLaw.firstdo();
		_cmds.add(cmdLaw);

		CmdLogModifierLawBoolParamCompiler cmdLaw2 = new CmdLogModifierLawBoolParamCompiler(_doc, _log, "Law2", _newLaw2,
				true);
		cmdLaw2.firstdo();
		_cmds.add(cmdLaw2);

		CmdLogModifierFactors cmdFactors = new CmdLogModifierFactors(_doc, _log, "Factors", _newFactors);
		cmdFactors.firstdo();
		_cmds.add(cmdFactors);

		// The inherited part of the edit is applied only after all sub-commands have run.
		myRedo();
	}

	@Override
	public void undo()
	{
		// Sub-commands are undone before the inherited properties, the reverse of redo.
		_cmds.undo();
		super.undo();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		super.redo();
	}

	@Override
	public void undoProperties()
	{
		super.undoProperties();
		_log.setProperty("Type", _oldType);
		_log.setProperty("Factors", _oldFactors);
	}

	@Override
	public void redoProperties()
	{
		super.redoProperties();
		_log.setProperty("Type", _newType);
		_log.setProperty("Factors", _newFactors);
	}
	
	@Override
	protected String[] getModifiedProps()
	{
		// Each of the three getters appends Type then Factors after the inherited entries, so the
		// property name at index k matches the old and new values at index k.
		String[] superModifiedProps = super.getModifiedProps();
		List<Object> modifiedProps = new ArrayList<>();
		modifiedProps.addAll(Arrays.asList(superModifiedProps));
		modifiedProps.add("Type");
		modifiedProps.add("Factors");
		return modifiedProps.toArray(new String[modifiedProps.size()]);
	}

	@Override
	protected Object[] getOldValues()
	{
		Object[] oldValues = super.getOldValues();
		List<Object> oldValuesList = new ArrayList<Object>();
		oldValuesList.addAll(Arrays.asList(oldValues));
		oldValuesList.add(_oldType);
		oldValuesList.add(_oldFactors);
		return oldValuesList.toArray();
	}

	@Override
	protected Object[] getNewValues()
	{
		Object[] newValues = super.getNewValues();
		List<Object> newValuesList = new ArrayList<Object>();
		newValuesList.addAll(Arrays.asList(newValues));
		newValuesList.add(_newType);
		newValuesList.add(_newFactors);
		return newValuesList.toArray();
	}

}
