/*
 * Edits a spare-part resource block through a modal dialog, as an undoable command that swaps
 * whole property values. Most parameters are stored as FormatLogicals expressions. toDlg keeps the
 * old objects and shows their formatted text, and fromDlg wraps the edited text in fresh
 * FormatLogicals and compiles them through a shared OCompilHelper. Applying the edit writes the
 * new values and moves user registrations from the old format logicals to the new ones; undo
 * restores the old objects and registrations. Commands the dialog records go into _otherCmds and
 * are undone and redone together with this one.
 */
package Petro.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petro.Box.OBoxEditSpare;
import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OToolBlocRessourceSpare;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class OCmdEditSpare extends Command
{
	protected OToolBlocRessourceSpare _spare;
	protected OLogBlocRessourceSpare _log;
	/**
	 * The old collection is filled in toDlg and the new one in fromDlg; myRedo and undo swap user
	 * registrations between them.
	 */
	protected Collection<FormatLogicals> _oldFormatLogicals, _newFormatLogicals;
	/**
	 * Handed to the dialog in toDlg; undone before the properties in undo and replayed after them
	 * in redo.
	 */
	protected CmdArray _otherCmds;
	
	protected String _oldName, _newName;
	protected long _oldId, _newId;
	protected boolean _oldAutoName, _newAutoName;
	/**
	 * The old fields keep the exact objects read from the logical, and the new fields are built
	 * from dialog text, so undo puts back the original instances.
	 */
	protected FormatLogicals _oldInitStock, _newInitStock;
	protected FormatLogicals _oldCost, _newCost;
	protected FormatLogicals _oldStorageCost, _newStorageCost;
	protected OLogBlocRessourceSpare.SupplyType _oldAskSupply, _newAskSupply;
	protected FormatLogicals _oldMinParts, _newMinParts ;
	protected FormatLogicals _oldSupplyDelay, _newSupplyDelay;
	protected FormatLogicals _oldSupplyPeriodTau, _newSupplyPeriodTau;
	protected FormatLogicals _oldSupplyPeriodTheta, _newSupplyPeriodTheta;

	protected FormatLogicals _oldOnStockMinParts, _newOnStockMinParts;
	protected FormatLogicals _oldOnStockDelay, _newOnStockDelay;
	/**
	 * A component reference rather than an expression: the dialog gets the referenced logical, and
	 * the new value is rebuilt from that logical's name.
	 */
	protected FormatLogicals _oldOnStockSpare, _newOnStockSpare;
		
	public OCmdEditSpare(Document doc, OToolBlocRessourceSpare spare)
	{
		super(doc);
		_spare = spare;
		_log = (OLogBlocRessourceSpare)(doc.getMediator().getLogical(spare));
		_oldFormatLogicals = new ArrayList<FormatLogicals>();
		_newFormatLogicals = new ArrayList<FormatLogicals>();
		_otherCmds = new CmdArray(doc);
	}
	
	protected static OBoxEditSpare __dlg = null;
	protected static int __codeRefresh = -1;
	protected OBoxEditSpare getDlg()
	{
		Appl appl = _doc.getAppl();
		// The static dialog is recreated whenever the application reports, from the cached dialog
		// and refresh code, that it needs refreshing.
		if (appl.needRefresh(__dlg, __codeRefresh))
		{
			__dlg = new OBoxEditSpare(appl.getCurrentModal());
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}
	
	@Override
	public boolean isUndoable() { return true; }
	
	@Override
	public void firstdo()
	{
		OBoxEditSpare dlg = getDlg();
		toDlg(dlg);

		// On cancel the command is marked without effect and no property is written.
		if (!dlg.DoModal())
		{
			withoutEffect = true;
			return;
		}
		
		fromDlg(dlg);
		myRedo();
	}

	protected void toDlg(final OBoxEditSpare dlg)
	{
		// The name shown is the logical's export value, while undo writes it back to the Name
		// property.
		dlg._name = _oldName = _log.getExport();
		dlg._ID = _oldId = _log.getLongProperty("ID");
		dlg._autoName = _oldAutoName = _log.getBoolProperty("AutoName");
		_oldInitStock = _log.getFLProperty("InitStock");
		dlg.initStock = _oldInitStock.getFormatedText();
		_oldCost = _log.getFLProperty("Cost");
		dlg.cost = _oldCost.getFormatedText();
		_oldStorageCost = _log.getFLProperty("StorageCost");
		dlg.storageCost = _oldStorageCost.getFormatedText();
		_oldAskSupply = dlg.askSupply = (OLogBlocRessourceSpare.SupplyType)(_log.getProperty("AskSupplyCal"));
		_oldMinParts = _log.getFLProperty("MinParts");
		dlg.minParts = _oldMinParts.getFormatedText();
		_oldSupplyDelay = _log.getFLProperty("TimeToSupply");
		dlg.supplyDelay = _oldSupplyDelay.getFormatedText();
		_oldSupplyPeriodTau = _log.getFLProperty("SupplyPeriod");
		dlg.supplyPeriodTau = _oldSupplyPeriodTau.getFormatedText();
		_oldSupplyPeriodTheta = _log.getFLProperty("SupplyPeriodTheta");
		dlg.supplyPeriodTheta = _oldSupplyPeriodTheta.getFormatedText();
		
		_oldOnStockMinParts = _log.getFLProperty("OnStockMinParts");
		dlg.onStockMinParts = _oldOnStockMinParts.getFormatedText();
		_oldOnStockDelay = _log.getFLProperty("OnStockDelay");
		dlg.onStockDelay = _oldOnStockDelay.getFormatedText();
		_oldOnStockSpare = _log.getFLProperty("OnStockSpare");
		// This field passes the first logical of the format logical, not its text, because the
		// dialog picks a component.
		dlg.onStockSpare = _oldOnStockSpare.getFirstLogical();
		
		// All ten old format logicals are collected so that myRedo can drop their users.
		_oldFormatLogicals.add(_oldInitStock);
		_oldFormatLogicals.add(_oldCost);
		_oldFormatLogicals.add(_oldStorageCost);
		
		_oldFormatLogicals.add(_oldMinParts);
		_oldFormatLogicals.add(_oldSupplyDelay);
		_oldFormatLogicals.add(_oldSupplyPeriodTau);
		_oldFormatLogicals.add(_oldSupplyPeriodTheta);
		
		_oldFormatLogicals.add(_oldOnStockMinParts);
		_oldFormatLogicals.add(_oldOnStockDelay);
		_oldFormatLogicals.add(_oldOnStockSpare);
		
		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setOtherCommands(_otherCmds);
	}
	
	private static OCompilHelper _oCompil = null;

	/**
	 * Lazily created and shared by all instances; fromDlg calls init before each use, so it works
	 * on the current manager and block.
	 */
	public static OCompilHelper getCompilHelper()
	{
		if (_oCompil == null)
			_oCompil = new OCompilHelper();
		
		return _oCompil;
	}
	
		
	protected void fromDlg(final OBoxEditSpare dlg)
	{
		_newName = dlg._name;
		_newId = dlg._ID;
		_newAutoName = dlg._autoName;
		// Each edited text gets a new FormatLogicals, leaving the old objects untouched for undo.
		_newInitStock = new FormatLogicals(dlg.initStock);
		_newCost = new FormatLogicals(dlg.cost);
		_newStorageCost = new FormatLogicals(dlg.storageCost);
		_newAskSupply = dlg.askSupply;
		_newMinParts = new FormatLogicals(dlg.minParts);
		_newSupplyDelay = new FormatLogicals(dlg.supplyDelay);
		_newSupplyPeriodTau = new FormatLogicals(dlg.supplyPeriodTau);
		_newSupplyPeriodTheta = new FormatLogicals(dlg.supplyPeriodTheta);
		_newOnStockMinParts = new FormatLogicals(dlg.onStockMinParts);
		_newOnStockDelay = new FormatLogicals(dlg.onStockDelay);
		// With no spare chosen the text is empty; for example, a null pick gives "", which the
		// compile loop skips.
		_newOnStockSpare = new FormatLogicals(dlg.onStockSpare == null ? "" : dlg.onStockSpare.getProperty("Name").toString());
    
		// Expressions and component references are kept apart because they are compiled with
		// different parsing types.
		List<FormatLogicals> lstExprs = new ArrayList<FormatLogicals>();
		lstExprs.add(_newInitStock);
		lstExprs.add(_newCost);
		lstExprs.add(_newStorageCost);
		lstExprs.add(_newMinParts);
		lstExprs.add(_newSupplyDelay);
		lstExprs.add(_newSupplyPeriodTau);
		lstExprs.add(_newSupplyPeriodTheta);
		lstExprs.add(_newOnStockMinParts);
		lstExprs.add(_newOnStockDelay);
		List<FormatLogicals> lstComponents = new ArrayList<FormatLogicals>();
		lstComponents.add(_newOnStockSpare);

		OCompilHelper oCompil = getCompilHelper();
		oCompil.init(_doc.getLogicalManager(), _log);
		// compile the expressions
		oCompil.setParsingType(1);
		oCompil.setTarget(1);
		// Null or empty entries are not compiled but still end up in _newFormatLogicals below.
		for (FormatLogicals fl : lstExprs)
			if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0))
				oCompil.action(fl);

		// compile the component references
		oCompil.setParsingType(2);
		oCompil.setTarget(1);
		for (FormatLogicals fl : lstComponents)
			if ((fl != null) && (fl.getText() != null) && (fl.getText().length() > 0))
				oCompil.action(fl);

		// Both lists, including any uncompiled empty entries, form the set registered as users on
		// redo.
		_newFormatLogicals.addAll(lstExprs);
		_newFormatLogicals.addAll(lstComponents);
	}
	
	/**
	 * Here the user registrations are swapped after the modified notification, not inside the
	 * bracket.
	 */
	private void myRedo()
	{
		DataManager mng = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		mng.willBeModified(evt);
		redoProperties();
		mng.modified(evt);
		FormatLogicals.delUsers(_oldFormatLogicals);
		FormatLogicals.addUsers(_newFormatLogicals);		
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void undo()
	{
		// The dialog's recorded commands are undone first, then the properties and registrations
		// are restored.
		_otherCmds.undo();
		DataManager mng = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		mng.willBeModified(evt);
		undoProperties();
		mng.modified(evt);
		FormatLogicals.delUsers(_newFormatLogicals);		
		FormatLogicals.addUsers(_oldFormatLogicals);		
		_doc.setModified(true);
		refresh();
	}
	
	@Override
	public void redo()
	{
		// Redo runs in the reverse order of undo: the properties first, then the dialog's
		// commands.
		myRedo();
		
		_otherCmds.redo();
	}
	
	/**
	 * Restores the same FormatLogicals instances captured in toDlg, not copies.
	 */
	protected void undoProperties()
	{
		_log.setProperty("Name", _oldName);
		_log.setProperty("ID", new CvtLong(_oldId));
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("InitStock", _oldInitStock);
		_log.setProperty("Cost", _oldCost);
		_log.setProperty("StorageCost", _oldStorageCost);
		_log.setProperty("MinParts", _oldMinParts);
		_log.setProperty("AskSupplyCal", _oldAskSupply);
		_log.setProperty("TimeToSupply", _oldSupplyDelay);
		_log.setProperty("SupplyPeriod", _oldSupplyPeriodTau);
		_log.setProperty("SupplyPeriodTheta", _oldSupplyPeriodTheta);
				
		_log.setProperty("OnStockMinParts", _oldOnStockMinParts);
		
		_log.setProperty("OnStockDelay", _oldOnStockDelay);
		_log.setProperty("OnStockSpare", _oldOnStockSpare);
	}
	
	protected void redoProperties()
	{
		_log.setProperty("Name", _newName);
		_log.setProperty("ID", new CvtLong(_newId));
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("InitStock", _newInitStock);
		_log.setProperty("Cost", _newCost);
		_log.setProperty("StorageCost", _newStorageCost);
		_log.setProperty("MinParts", _newMinParts);
		_log.setProperty("AskSupplyCal", _newAskSupply);
		_log.setProperty("TimeToSupply", _newSupplyDelay);
		_log.setProperty("SupplyPeriod", _newSupplyPeriodTau);
		_log.setProperty("SupplyPeriodTheta", _newSupplyPeriodTheta);
		
		_log.setProperty("OnStockMinParts", _newOnStockMinParts);
		
		_log.setProperty("OnStockDelay", _newOnStockDelay);
		_log.setProperty("OnStockSpare", _newOnStockSpare);
	}
}
