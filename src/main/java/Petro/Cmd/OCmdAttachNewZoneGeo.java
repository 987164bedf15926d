/*
 * Creates a new geographic zone through OCmdCreateZoneGeo with its logical panel hidden. It keeps
 * only the selected logicals that implement LogZoneGeo.WithZoneGeo and moves each of them into the
 * new parent's "Logicals" set with CmdSwitchLogSet.
 */
package Petro.Cmd;

import Bool.Cmd.CmdAttachNewLog;
import Bool.Cmd.CmdCreateLog;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.LogSet;
import Cvt.Logical.LogZoneGeo;
import Cvt.Logical.Logical;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OCmdAttachNewZoneGeo extends CmdAttachNewLog
{

	public OCmdAttachNewZoneGeo(Document doc, List<ToolGraph> graphs)
	{
		super(doc, graphs);
	}


	@Override
	protected CmdCreateLog createCmdLog()
	{
		OCmdCreateZoneGeo cmdCreate = new OCmdCreateZoneGeo(getDoc()); 
		cmdCreate.setDisplayLogPanel(false); 
		// The create command is executed here, before the caller receives it.
		cmdCreate.firstdo(); 
		return cmdCreate; 
	}


	@Override
	public Set<Logical> filterSelection(List<Logical> logs)
	{
		Set<Logical> logsSelection = new HashSet<Logical>(); 
		for( Logical log : logs )
		{
			if( log instanceof LogZoneGeo.WithZoneGeo)
				logsSelection.add(log); 
		}
		return logsSelection;
	}


	@Override
	protected Command createCmdAttach(Logical logParent, Set<Logical> logsSelection)
	{
		CmdArray cmds = new CmdArray(_doc); 
		for( Logical log : logsSelection )
		{
			// logParent must be a LogSet. Each switch runs at once and is collected so the
			// returned array undoes them together; an empty selection returns an empty array.
			CmdSwitchLogSet cmd = new CmdSwitchLogSet(_doc, log, "Logicals", LogZoneGeo.class, (LogSet)logParent); 
			cmd.firstdo(); 
			cmds.add(cmd); 
		}
		return cmds; 
	}
}
