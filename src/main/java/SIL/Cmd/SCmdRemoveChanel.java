/*
 * Removes one channel from its part, then shifts every following channel of that part down by one
 * position. Each later channel takes its predecessor's ID. Its name, and the code and name of
 * every component under it, are rewritten to match. Each change is a sub-command kept in one
 * array. Undo and redo replay the array, then fire the same structure-change notification as
 * firstdo.
 */
package SIL.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;

import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentCode;
import SIL.Doc.SLogComponent;
import SIL.Doc.SPart;

import Util.Bean.CvtLong;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Command to remove a chanel and renumber the following chanels of its part
 */
public class SCmdRemoveChanel extends Command
{
	private CmdArray				_cmds; //!<	Sub commands simulated by a command array
	private SChanel					_chanel;
	public SCmdRemoveChanel(Document doc, SChanel chanel)
	{
		super(doc);
		_cmds = new CmdArray(doc);
		_chanel = chanel;
	}

	@Override
	public void firstdo()
	{
		// Renumber all the chanels
		SPart		part = _chanel.getParent();
		// Copied before the removal, so the positions of the later channels can still be read once
		// the channel has left the part.
		List<LogSILBDDVariable> chanels = new ArrayList<LogSILBDDVariable>(part.getSons(false)); 
		// find the index of the chanel
		int		chanelIdx = chanels.indexOf(_chanel);
		
		// remove the current chanels
		List<LogSILBDDVariable>	toBeDeleted = new ArrayList<LogSILBDDVariable>();
		toBeDeleted.add(_chanel);
		SCmdBDDVarsRemove cmdRemove = new SCmdBDDVarsRemove(_doc, toBeDeleted);
		cmdRemove.firstdo();
		if (cmdRemove.noEffect())
		{
			withoutEffect = true;
			return;
		}
		_cmds.add(cmdRemove);
		
		SCmdBDDVarChange cmdVarChg;
		cmdVarChg = new SCmdBDDVarChange(_doc, part, "cgfk" ,new CvtLong(1L));
		cmdVarChg.firstdo();
		_cmds.add(cmdVarChg);
		
		SChanel.ChanelID[] chanelIds = SChanel.ChanelID.values();
		// Example: removing the channel at index 1 of four gives the channels at indices 2 and 3
		// the enum values at positions 1 and 2.
		for (int i=chanelIdx+1; i<chanels.size(); ++i)
		{
			SChanel nextChanel = (SChanel) chanels.get(i);
			SChanel.ChanelID oldId = (SChanel.ChanelID) nextChanel.getProperty("chanelid");
			// Channel IDs are expected to match list positions, so the channel at index i carries
			// the i-th enum value.
			assert oldId == chanelIds[i];
			SChanel.ChanelID newChanelId = chanelIds[i-1];
			CmdLogChgDataProperty cmdID;
			cmdID = new CmdLogChgDataProperty(_doc, nextChanel, "chanelid", newChanelId);
			cmdID.firstdo();
			_cmds.add(cmdID);
			
			// rename chanel if possible
			String oldName = (String) nextChanel.getProperty("Name");
			// Only names that contain the old ID's description are renamed. Every occurrence is
			// replaced, and the text is quoted so it matches literally.
			if (oldName.contains(oldId.getDesc()))
			{
				String newName = oldName.replaceAll(Pattern.quote(oldId.getDesc()), Matcher.quoteReplacement(newChanelId.getDesc()));
				CmdLogChgDataProperty cmdName;
				cmdName = new CmdLogChgDataProperty(_doc, nextChanel, "Name", newName);
				cmdName.firstdo();
				_cmds.add(cmdName);
			}

			// components associated to this chanel are obviously also renamed
			List<? extends SLogComponent> sons = nextChanel.getAllComponentsRec(false);
			for (SLogComponent son : sons)
			{
				SComponentCode oldCode = (SComponentCode) son.getProperty("Code");
				// Keeps the part and both indices and changes only the channel ID, so the
				// component code follows its channel.
				SComponentCode newCode = new SComponentCode(oldCode.getPart(), newChanelId, oldCode.getIndexInChanel(), oldCode.getIndexInGroup());
				CmdLogChgDataProperty cmdCode = new CmdLogChgDataProperty(_doc, son, "Code", newCode);
				cmdCode.firstdo();
				_cmds.add(cmdCode);
				
				// rename component if possible
				oldName = (String) son.getProperty("Name");
				if (oldName.contains(oldCode.getCode()))
				{
					String newName = oldName.replaceAll(Pattern.quote(oldCode.getCode()), Matcher.quoteReplacement(newCode.getCode()));
					CmdLogChgDataProperty cmdName = new CmdLogChgDataProperty(_doc, son, "Name", newName);
					cmdName.firstdo();
					_cmds.add(cmdName);
				}					
			}
		}
		// signale la modif structurelle car le pattern est change
		_doc.getLogicalManager().fireLogicalStructureChange(501);
	}

	@Override
	public void undo() 
	{
		_cmds.undo();
		_doc.getLogicalManager().fireLogicalStructureChange(501);
	}

	@Override
	public void redo() 
	{
		_cmds.redo();
		_doc.getLogicalManager().fireLogicalStructureChange(501);
	}
	
	public boolean isUndoable()
	{
		return true;
	}

}
