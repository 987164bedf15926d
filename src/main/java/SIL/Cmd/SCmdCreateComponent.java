/*
 * Each insertion is its own add-son sub-command kept in one command array, and the branch is
 * chosen by part ID: sensors and solvers go straight into the channel, any other part gets an
 * actuator inside a group. A step without effect stops creation and leaves the command without
 * effect. Finally an ID one above the document's last ID is set, and undo and redo replay the
 * array.
 */
package SIL.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentCode;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SPart;

import Util.Bean.CvtLong;

import java.util.List;

/**
 * Creates a sensor, a solver, or an actuator in a channel group, at the given position, and links
 * a sensor or an actuator to the first component of the channel when there is one.
 */
public class SCmdCreateComponent extends Command
{
	private SPart.PartID _partID;
	private SChanel _chanel;
	private int _idxInChanel;
	private int _idxInGroup; // -1 si on crée une nouvelle feuille
	private CmdArray _cmds;
    private LogSILBDDVariable _createdLog;
	
	public SCmdCreateComponent(Document doc,SPart.PartID partid,SChanel parent,int idxInChanel,int idxInGroup)
	{
		super(doc);
		_partID = partid;
		_chanel = parent;
		_idxInChanel = idxInChanel;
		_idxInGroup=idxInGroup;
		_cmds = new CmdArray(doc);
	}
	/**
	 * Uses group index -1, so for actuators a new group is created.
	 */
	public SCmdCreateComponent(Document doc,SPart.PartID partid,SChanel parent,int idxInChanel)
	{
		this(doc,partid,parent,idxInChanel,-1);
	}
	/**
	 * Runs cmd once; on no effect it undoes the commands gathered in _cmds and returns true so
	 * firstdo can stop, otherwise it keeps cmd and returns false.
	 */
	private boolean firstDoAndAdd(CmdArray cmds,Command cmd)
	{
		cmd.firstdo();
		if (cmd.noEffect())
		{
			_cmds.undo();
            return true;
		}
		_cmds.add(cmd);
		return false;
	}

	@Override
	public void firstdo()
	{
		SChanel.ChanelID chanelID = (SChanel.ChanelID) _chanel.getProperty("chanelid");

		if (_partID == SPart.PartID.SENSORS)
		{
			SLogComponentSensor sensor = new SLogComponentSensor(new SComponentCode(_partID,chanelID,_idxInChanel,_idxInGroup));
			withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,_chanel,sensor));
			if (withoutEffect)
				return;
			List<? extends LogSILBDDVariable>  sons = _chanel.getSons(false);
			// Lie le nouveau capteur au premier capteur de la voie
			if (sons.size()>1)
			{
				SLogComponentSensor first = (SLogComponentSensor)sons.get(0);
				FormatLogicals fl = FormatLogicals.createUnAttachedFormatLogicals(first,sensor);
				CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_doc,sensor,"IdenticalTo",fl);
				firstDoAndAdd(_cmds,cmd);
			}
			_createdLog = sensor;
		}
		else if (_partID == SPart.PartID.SOLVERS)
		{
			SLogComponentSolver solver = new SLogComponentSolver();
			withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,_chanel,solver));
			if (withoutEffect)
				return;
			_createdLog = solver;
		}
		else
		{
			SComponentGroup group = null;
			// The new group's GroupID is taken by position from _idxInChanel; the group index is
			// then set to 0 so the primary-actuator branch runs, and the group becomes the created
			// item.
			if(_idxInGroup<0)
			{
				// création du groupe (feuille)
				group = new SComponentGroup(SComponentGroup.GroupID.values()[_idxInChanel]);
				withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,_chanel,group));
				if (withoutEffect)
					return;
				_idxInGroup = 0;
				_createdLog = group;
			}
			else 
				group=(SComponentGroup)_chanel.getTrueSonAt(_idxInChanel);
			
			// Index 0 in a group holds the primary actuator, any other index a secondary one. A
			// primary actuator outside the channel's first group is linked by "IdenticalTo" to
			// that group's son at index 0. _createdLog stays the group when one was just made, so
			// an actuator only becomes the created item when its group already existed.
			if (_idxInGroup==0)
			{
				SLogComponentPrimActuator actu = new SLogComponentPrimActuator(new SComponentCode(_partID,chanelID,_idxInChanel,_idxInGroup));
				withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,group,actu));
				if (withoutEffect)
					return;
				SComponentGroup firstGrp = (SComponentGroup)_chanel.getTrueSonAt(0);
				if (firstGrp!=group)
				{
					SLogComponentPrimActuator fistComponent =(SLogComponentPrimActuator)firstGrp.getTrueSonAt(0);
					FormatLogicals fl = FormatLogicals.createUnAttachedFormatLogicals(fistComponent,actu);
					CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(_doc,actu,"IdenticalTo",fl);
					firstDoAndAdd(_cmds,cmd);
				}
				if (_createdLog==null)
					_createdLog = actu;

			}
			else 
			{

				SLogComponentSecActuator secActu = new SLogComponentSecActuator(new SComponentCode(_partID,chanelID,_idxInChanel,_idxInGroup));
				withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,group,secActu));
				if (withoutEffect)
					return;
				if (_createdLog==null)
					_createdLog = secActu;
			}
		}

	    // Trouve un numéro pour nouvel ID  
	    CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(_doc,(_createdLog instanceof SComponentGroup) ? ((SComponentGroup)_createdLog).getTrueSonAt(0) : _createdLog,"ID",new CvtLong(_doc.getLogicalManager().getLastID(500)+1L));
	    cmd.firstdo();
	    _cmds.add(cmd);
	    
	}

	public LogSILBDDVariable getCreatedLog()
	{
		return _createdLog;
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
