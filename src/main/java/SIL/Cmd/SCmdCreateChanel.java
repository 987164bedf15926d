/*
 * Adds a new channel under a part and fills it with one starting component chosen by the part's
 * kind: a sensor, a group holding a primary actuator, or otherwise a solver. Each insertion runs
 * as its own sub-command in a command array, and a step without effect stops creation. The new
 * component then gets an ID one above the document's last ID, and undo and redo replay the whole
 * array.
 */
package SIL.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;

import SIL.Doc.SChanel;
import SIL.Doc.SComponentCode;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SPart;

import Util.Bean.CvtLong;

public class SCmdCreateChanel extends Command
{
	private SPart _part;
	private int _chanelIdx;
	private CmdArray _cmds;
	private SChanel _createLog;

	public SCmdCreateChanel(Document doc,SPart parent,int chanelIdx)
	{
		super(doc);
		_part = parent;
		_chanelIdx = chanelIdx;
		_cmds = new CmdArray(doc);
	}
	
	/**
	 * Runs cmd once; if it had no effect, the commands already gathered in _cmds are undone and
	 * true is returned so firstdo stops, otherwise cmd is kept and false is returned.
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
		// The index picks a constant by its position in ChanelID, so it must lie within the enum's
		// range or values() throws.
		SChanel.ChanelID chanelId = SChanel.ChanelID.values()[_chanelIdx];
		SChanel newChanel = new SChanel(chanelId);
		withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,_part,newChanel));
		if (withoutEffect)
			return;
		Logical log = null;
		SPart.PartID partid = (SPart.PartID) _part.getProperty("partid");
		if (partid == SPart.PartID.SENSORS)
		{
			SLogComponentSensor sensor = new SLogComponentSensor(new SComponentCode(partid,chanelId,0,-1));
			withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,newChanel,sensor));
			if (withoutEffect)
				return;
			log = sensor;
		}
		else if (partid == SPart.PartID.ACTUATORS)
		{
			SComponentGroup newGroup = new SComponentGroup(SComponentGroup.GroupID.GROUP1);
			withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,newChanel,newGroup));
			if (withoutEffect)
				return;
			SLogComponentPrimActuator actu = new SLogComponentPrimActuator(new SComponentCode(partid,chanelId,0,0));
			withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,newGroup,actu));
			if (withoutEffect)
				return;
			log = actu;
		}
		else
		{
			SLogComponentSolver solver = new SLogComponentSolver();
			withoutEffect = firstDoAndAdd(_cmds,new SCmdAddSon(_doc,newChanel,solver));
			if (withoutEffect)
				return;
			log = solver;
		}

	    // Trouve un numéro pour nouvel ID  
	    CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(_doc,log,"ID",new CvtLong(_doc.getLogicalManager().getLastID(500)+1L));
	    cmd.firstdo();
	    _cmds.add(cmd);
	    
	    _createLog = newChanel;
	}
	public SChanel getCreatedLog()
	{
		return _createLog;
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
