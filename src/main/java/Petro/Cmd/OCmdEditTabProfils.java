/*
 * Edits a table profile through its dialog and adds an undoable "QtyCumulated" flag and column
 * list on top of the inherited editing. toDlg records the stored flag and fills the box before the
 * base class runs. fromDlg reads the flag back and, for quantity profiles, runs and queues a
 * column-change command. undoProperties and redoProperties then swap the flag around the base
 * class's own property handling.
 */
package Petro.Cmd;

import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petri12.Box.QBoxEditOneTabProfil;
import Petri12.Cmd.QCmdEditTabProfils;
import Petri12.Cmd.QCmdTabProfilsDefine;
import Petri12.Doc.QLogTabProfils;

import Petro.Box.OBoxEditOneTabProfil;

import Util.Bean.CvtBool;

import java.awt.Window;
import java.util.List;

public class OCmdEditTabProfils extends QCmdEditTabProfils
{
	private boolean				_oldQtyCumulated;
	private boolean				_newQtyCumulated;

	public OCmdEditTabProfils(Document doc, QLogTabProfils log)
	{
		super(doc, log);
		this.setCreateStep(true);
	}

	@Override
	protected QCmdTabProfilsDefine getCmdTabDefine(Document doc, QLogTabProfils tab, List<FormatLogicals> defines)
	{
		return new OCmdTabProfilsDefine(doc, tab, defines);
	}
	@Override
	protected OBoxEditOneTabProfil createBox(Window parent)
	{
		return new OBoxEditOneTabProfil(parent);
	}
	@Override
	protected void toDlg(QBoxEditOneTabProfil dlg)
	{
		OBoxEditOneTabProfil box = (OBoxEditOneTabProfil) dlg;
		// The stored flag is kept as the undo value and shown in the box in one assignment.
		box._cumulatedQty = this._oldQtyCumulated = this._log.getBoolProperty("QtyCumulated");
		box._flow = null;
		// The flow shown is the first logical of the first "colnames" entry; an empty column list,
		// or a profile that is not a quantity profile, leaves it null.
		if(this._log.isQtyProfile()){
			@SuppressWarnings("unchecked")
			List<FormatLogicals> flColumns = (List<FormatLogicals>) this._log.getProperty("colnames");
			if(!flColumns.isEmpty()){
				box._flow = flColumns.get(0).getFirstLogical();
			}
		}
		super.toDlg(dlg);
	}
	@Override
	protected void fromDlg(QBoxEditOneTabProfil dlg)
	{
		OBoxEditOneTabProfil box = (OBoxEditOneTabProfil) dlg;
		this._newQtyCumulated = box._cumulatedQty;
		if(this._log.isQtyProfile()){
			List<FormatLogicals> newColumns = box.getCols();
			// The column change runs at once through firstdo and joins _cmds, so it takes effect
			// before the base fromDlg and follows the command's later undo and redo.
			CmdLogModifierCollectionFLOParamCompiler cmdCols = new CmdLogModifierCollectionFLOParamCompiler(_doc, this._log, "colnames", newColumns );
			cmdCols.setParsingType(4);
			cmdCols.setType(1);
			cmdCols.firstdo();
			this._cmds.add(cmdCols);
		}
		super.fromDlg(dlg);
	}

	@Override
	public void undoProperties()
	{
		this._log.setProperty("QtyCumulated", new CvtBool(this._oldQtyCumulated));
		super.undoProperties();
	}
	@Override
	public void redoProperties()
	{
		this._log.setProperty("QtyCumulated", new CvtBool(this._newQtyCumulated));
		super.redoProperties();
	}
}
