/*
 * Creates a profile table and, for time-value profiles, a global variable starting at 0 that
 * refers to it, by filling in the hooks of QCmdCreateTabProfils. createLogical builds the table
 * and its columns. getCmdCreateTabProfils returns the add command unexecuted and stores the table
 * in _createLog, which the edit command and generateProfil then use. generateProfil adds the
 * variable, compiles a reference to the profile's name with a shared static helper, and sets the
 * variable's profils property between willBeModified and modified. undo and redo clear or restore
 * that property and the registered users around the superclass's own undo and redo.
 */
package Petro.Cmd;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petri12.Cmd.QCmdCreateTabProfils;
import Petri12.Cmd.QCmdEditTabProfils;
import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QLogTabProfils.ProfilsType;

import Petro.Doc.OLogFlow;
import Petro.Doc.OLogVar;
import Petro.Doc.PetroManager;
import Petro.Util.Compiler.OCompilHelper;

import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * création d'une table 2D : 
 *   -> creation du modele, 
 *   -> creation d'une variable globale en 0, 
 *   -> creation du profil associé 
 */ 
public class OCmdCreateTabProfils extends QCmdCreateTabProfils
{
	private OLogVar _createdVar; 
	/**
	 * The profile references whose users are registered; undo and redo rely on index 0 being the
	 * one set on the variable.
	 */
	private List<FormatLogicals> _newFormatLogicals = new ArrayList<FormatLogicals>(); 
	private boolean _onlyFlows; 

	public OCmdCreateTabProfils(Document doc)
	{
		this(doc, null); 
	}
	public OCmdCreateTabProfils(Document doc, ProfilsType choice)
	{
		super(doc, choice);
	}

	public void setOnlyFlowProfils(boolean more)
	{ 
		_onlyFlows = more; 
	}

	@Override
	protected ProfilsType[] getItems()
	{
		if( _onlyFlows )
		{
			// In flow-only mode the choice is limited to the three flow profile types.
			return new ProfilsType[]{ ProfilsType.FLOWS, ProfilsType.FLOWS_LOOP, ProfilsType.FLOWS_QTY }; 
		}
		else 
			return ProfilsType.values(); 
	}

	/**
	 * Builds the table without adding it to the manager. Time-value loop gets 3 columns and
	 * time-value gets 2; types not listed in the switch get no column properties here.
	 */
	public static QLogTabProfils createLogical(DataManager mng, String name, long id, ProfilsType profType)
	{
		
		QLogTabProfils tab = new QLogTabProfils(profType); 
		tab.setProperty("ID", new CvtLong(id));
		// The check runs only when assertions are enabled; callers must pass a non-null name.
		assert( name != null );
		tab.setProperty("Name", name); 
		
		switch( profType )
		{
		case TIME_VALUE_LOOP : 
			tab.setProperty("colcount", new CvtLong(3)); 
			break; 
		case TIME_VALUE :
			tab.setProperty("colcount", new CvtLong(2)); 
			break; 
		case FLOWS :
		case FLOWS_LOOP : 
		case FLOWS_QTY :
			List<FormatLogicals> colNames = new ArrayList<FormatLogicals>(); 
			Iterator it = mng.iterator(89); 
			while( it.hasNext() )
			{
				OLogFlow flow = (OLogFlow) it.next(); 
				FormatLogicals fl = FormatLogicals.createUnAttachedFormatLogicals(flow, null); 
				colNames.add(fl); 
			}
			// Flow types get one column per type-89 flow plus extras. With 3 flows, FLOWS gives 4
			// columns (one empty column in front). FLOWS_LOOP gives 5 (empty front column plus a
			// loop-time column at the end). FLOWS_QTY gives 4, with the first flow repeated in
			// front. With no flows, FLOWS_QTY gives 0 columns.
			if( profType == ProfilsType.FLOWS )
			{
				colNames.add(0, new FormatLogicals("")); 
			}
			else if( profType == ProfilsType.FLOWS_LOOP )
			{
				colNames.add(0, new FormatLogicals("")); 
				colNames.add(new FormatLogicals("")); // temps de boucle 
			}
			else if( profType == ProfilsType.FLOWS_QTY )
			{
				if( !colNames.isEmpty() )
					colNames.add(0, colNames.get(0).clone());  
			}
			
			tab.setProperty("colcount", new CvtLong(colNames.size())); 
			tab.setProperty("colnames", colNames); 
			break; 
		}
		return tab;
	}


	@Override
	protected Command getCmdCreateTabProfils()
	{
		// creation du modele 
		DataManager mng = _doc.getLogicalManager(); 
		long id = mng.getLastID(107) + 1; 
		// The id is one past the last type-107 ID and is passed with the base "Profile" to
		// findAvailableName.
		String name = mng.findAvailableName("Profile", 107, (int)id); 
		QLogTabProfils tab = createLogical(mng, name, id, _profilsType);
		// The command is not run here. _createLog is set so the edit command and generateProfil
		// can reach the new table.
		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, _doc.getLogicalManager(), tab, true);
		_createLog = tab; 
		return cmd; 
	}	
	
	
	@Override
	protected QCmdEditTabProfils getCmdEditTabProfils()
	{
		OCmdEditTabProfils cmd = new OCmdEditTabProfils(_doc, _createLog); 
		// A variable is requested only when the created table is a time-value profile.
		cmd.setCreateVar(_createLog.isTimeValueProfile()); 
		cmd.setCreateStep(true);  // ajout d'un pas jusqu'à la date cible 
		return cmd;
	}

	/**
	 * The helper is static, so all instances share it and each use initialises it again.
	 */
	private static OCompilHelper _oCompil = null; 
	public static OCompilHelper getCompilHelper()
	{
		if( _oCompil == null )
			_oCompil = new OCompilHelper(); 
		return _oCompil; 
	}
	@Override
	protected void generateProfil(String varName)
	{
		PetroManager mng = (PetroManager) _doc.getLogicalManager(); 
		// The variable starts at 0.0, and its add command is recorded in _cmds with the command's
		// other steps.
		_createdVar = new OLogVar(varName, 0.0);
		CmdLogDataAdd cmdaddVar  = new CmdLogDataAdd(_doc, mng, _createdVar); 
		cmdaddVar.firstdo(); 
		_cmds.add(cmdaddVar); 
		
		FormatLogicals prof = new FormatLogicals(_createLog.getProperty("Name").toString()); 
		_newFormatLogicals.add(prof); 
		
		// compilation du profil 
		OCompilHelper oCompil = getCompilHelper(); 
		oCompil.init(mng, _createdVar);  
		oCompil.setParsingType(5); 
		oCompil.setTarget(1);
		for( FormatLogicals fl : _newFormatLogicals )
			if( fl != null && fl.getText() != null && fl.getText().length() > 0)
				oCompil.action(fl); 

		// evenement de modification 
		LogEvent evt = new LogEvent(_createdVar, true); 
		// The property change is wrapped in willBeModified and modified so the manager can report
		// it for this variable.
		mng.willBeModified(evt); 
		_createdVar.setProperty("profils", prof); 
		mng.modified(evt); 

		FormatLogicals.addUsers(_newFormatLogicals); 
	}
	
	
	@Override
	public void undo()
	{ 
		// The reverse order of redo: the profile is detached and its users removed first, then the
		// superclass undoes its steps. redo runs the superclass first and reattaches afterwards.
		if( _createdVar != null )
		{
			_createdVar.setProperty("profils", null); 
		}
		FormatLogicals.delUsers(_newFormatLogicals); 
		super.undo(); 
	}
	
	@Override
	public void redo()
	{
		super.redo(); 
		if( _createdVar != null )
		{
			PetroManager mng = (PetroManager) _doc.getLogicalManager(); 
			LogEvent evt = new LogEvent(_createdVar, true); 
			mng.willBeModified(evt); 
			_createdVar.setProperty("profils", _newFormatLogicals.get(0)); 
			mng.modified(evt); 
		}
		FormatLogicals.addUsers(_newFormatLogicals); 
	}
}
