/*
 * Supplies the commands specific to risk documents. Deleting builds one composite command:
 * barriers and states, including those nested in groups, each get a dedicated removal command, and
 * a generic clipboard delete handles the rest of the selection. Pasting uses the event-tree paste
 * command, and the makeCCE command is enabled only when every selected graph is a state with at
 * least one predecessor.
 */
package Risk.Doc;

import Bool.Doc.BoolDocumentAction;

import Cvt.Appl;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;

import ETree.Cmd.ECmdClipboardPaste;

import Risk.Cmd.DCmdRemoveBarrier;
import Risk.Cmd.DCmdRemoveState;

import java.util.ArrayList;
import java.util.List;

public class DDocAction  extends BoolDocumentAction  {
	public DDocAction(Document document) {
		super(document);
	} 
	/**
	 * can delete element or not
	 * @param tg
	 * @return
	 */
	public static final boolean defaultAction(ToolGraph tg) {
		// Returns false for barriers and states, which removeRec removes through their own
		// commands, and true for everything else.
		if (tg instanceof DToolBarrier)
			return false;
		if (tg instanceof DToolState)
			return false;
		return true;
	}
	/**
	 * remove element and children
	 * @param doc
	 * @param cmds: command
	 * @param alreadyRemoved : list of elements already checked (to avoid doubling)
	 * @param tg
	 */
	private static final void removeRec(Document doc, CmdArrayFailable cmds,List<ToolGraph> alreadyRemoved ,ToolGraph tg) {
		  // Groups are walked recursively. Any element that is not a barrier, a state or a group
		  // adds no command here and is left to the clipboard delete.
		  if  (tg instanceof DToolBarrier) {
				Command cmdRemoveSons = new DCmdRemoveBarrier(doc, (DToolBarrier)tg); 
				cmds.add(cmdRemoveSons,CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
				alreadyRemoved.add(tg);
			}
			else if (tg instanceof DToolState) {
				Command cmdRemoveSons = new DCmdRemoveState(doc,(DToolState) tg); 
				cmds.add(cmdRemoveSons,CmdArrayFailable.RollBackMode.RollBack_On_noEffect); 
				alreadyRemoved.add(tg);
			}else if (tg instanceof ToolGroup) { 
				Group group =((ToolGroup) tg).getGroup();
				for (ToolGraph t : group) {
					removeRec( doc,  cmds, alreadyRemoved,t);
				}
			}
	}
	/**
	 * 
	 * @param doc
	 * @param grphs: list of graphics to be removed (can be null).
	 * @return
	 */
	public static final Command getDeleteCmd(Document doc,List<ToolGraph> grphs) {
		  
		CmdArrayFailable cmds = new  CmdArrayFailable(doc);
		final List<ToolGraph> alreadyRemoved = new ArrayList<ToolGraph>();
		// A null list adds no dedicated commands, leaving alreadyRemoved empty.
		if (grphs!=null) {
			for (ToolGraph tg : grphs) { 
				removeRec(doc,cmds, alreadyRemoved,tg);
			}
		}
		// elements already removed by their own command are not memorized again
		CmdClipboardDeleteTools cmd = new CmdClipboardDeleteTools(doc,grphs) {
			// Elements already removed by a dedicated command are not stored again by the
			// clipboard delete.
			protected boolean isToMemorized(ToolGraph grf) { 
				return super.isToMemorized(grf)&& !alreadyRemoved.contains(grf);
			}
			public boolean noEffect() {
				// The delete counts as having an effect if any barrier or state was scheduled,
				// even when the base command has none.
				return super.noEffect() && alreadyRemoved.isEmpty();
			}
		};
		
		cmd.setDisplayDetails(true);
		// The clipboard delete is added after all dedicated removals.
		cmds.add(cmd,CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		return cmds;
	}
	public Command getDeleteCmd(List<ToolGraph> grphs) {
		return getDeleteCmd(getDoc(),grphs); 
	}
	public CmdClipboardPaste getCmdClipboardPaste() {
		return new ECmdClipboardPaste(getDoc());
	}
	/**
	 * Adaptaion of command
	 */
	public void modifEnabledCommand() {
		super.modifEnabledCommand();
		// Read-only status is refreshed before the check; a read-only document returns early and
		// keeps whatever the inherited method set.
		getDoc().updateReadOnly();
		if (getDoc().isReadOnly()) return; 
		List<ToolGraph> graphs=getDoc().getGraphicManager().getSelectedGraphs();
		final  Appl app=getAppl();
		// With an empty selection the loop never runs, so makeCCE is enabled.
		boolean onlyStatesWithParent=true;
		for (ToolGraph graph : graphs) {
			if (!(graph instanceof DToolState)) {
				onlyStatesWithParent=false;
				break;
			}
			DToolState toolState=(DToolState) graph;
			// The logical node is looked up through the mediator of the application's current
			// document.
			DLogStateNode logState=(DLogStateNode) app.getDocument().getMediator().getLogical(toolState);
		    if(logState.getCountPrev()==0)
		    {
				onlyStatesWithParent=false;
				break;
		    } 
		}
		app.setEnabledCommand("makeCCE",onlyStatesWithParent); //$NON-NLS-1$
	}
}
