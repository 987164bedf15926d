/*
 * Customizes the document's delete, copy, cut, paste, save and export actions. Delete walks the
 * selection and its groups, queueing for each ToolSIF a command that removes its SSIF variables,
 * then the ordinary tool deletion, all in one failable batch. Copy and cut drop ToolSIF items and
 * type-2 groups before building their clipboard command. Save, save-as, mail and bank-free export
 * stop early unless SAppl.validateSILPanels() succeeds.
 */
package SIL.Doc;

import Bool.Doc.BoolDocumentAction;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.Command;
import Cvt.Cmd.CopyPaste.CmdClipboardCopy;
import Cvt.Cmd.CopyPaste.CmdClipboardCopyTools;
import Cvt.Cmd.CopyPaste.CmdClipboardCutTools;
import Cvt.Cmd.CopyPaste.CmdClipboardDeleteTools;
import Cvt.Cmd.CopyPaste.CmdClipboardPaste;
import Cvt.Cmd.CopyPaste.CmdPasteAndRenum;
import Cvt.Document;
import Cvt.Graphic.Group;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Logical.DataManager;

import SIL.Cmd.SCmdBDDVarsRemove;
import SIL.SAppl;

import java.util.ArrayList;
import java.util.List;

/**
 * Link with all commands of application. help window frame and displayed pages. 
 */
public class SDocAction extends BoolDocumentAction {

    /**
    * default constructor : initialisation of commands references with its commands manager.
    * @param document  associated with the frame */
    
    public SDocAction (Document document) {
	    super(document);	
    }
    
	@Override
	/**
	 * Updates menu enabled commands
	 */
    public void modifEnabledCommand() {
    	super.modifEnabledCommand();
     }
    
	@Override
	/**
	 * Defines enabled options in menu when new page has been selected.
	 * @param selection
	 */
    public void selectedPageNew(boolean selection) {
		
		super.selectedPageNew(selection);
		
		
    }

	/**
	 * Decides whether a tool gets standard clipboard handling: false for any ToolSIF and for a
	 * group whose management type is 2, true for everything else, including other groups.
	 */
	public static final boolean defaultAction(ToolGraph tg) {
		if (tg instanceof ToolSIF) {
			return false;
		} else if (tg instanceof ToolGroup) {
			Group grp = ((ToolGroup)tg).getGroup();
			if (grp.getMngType() == 2) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Recursion descends into groups at any depth; tools that are neither ToolSIF nor groups add
	 * nothing. Each ToolSIF found is recorded in alreadyRemoved so the later delete command can
	 * recognise it.
	 */
	private static final void removeRec(Document doc, CmdArrayFailable cmds, List<ToolGraph> alreadyRemoved, ToolGraph tg) {
		if (tg instanceof ToolSIF) {
			SSIF sif = (SSIF)doc.getMediator().getLogical(tg);
			SCmdBDDVarsRemove cmdRemoveSons = new SCmdBDDVarsRemove(doc, sif);
			cmds.add(cmdRemoveSons, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
			alreadyRemoved.add(tg);
		} else if (tg instanceof ToolGroup) {
			ToolGroup tgroup = (ToolGroup)tg;
			Group group = tgroup.getGroup(); 
			for (ToolGraph t : group) {
				removeRec(doc, cmds, alreadyRemoved, t);
			}
		}
	}

	public static final Command getDeleteCmd(Document doc, List<ToolGraph> grphs) {

		// The variable-removal commands are added to this batch before the clipboard delete
		// command, which is added last.
		CmdArrayFailable cmds = new CmdArrayFailable(doc);

		// calcule items de l'arbo fonction concernés
		List<ToolGraph> alreadyRemoved = new ArrayList<ToolGraph>();
		// A null list yields no removal commands, but the null list is still handed to the delete
		// command.
		if (grphs != null) {
			for (ToolGraph tg:grphs) {
				removeRec(doc, cmds, alreadyRemoved, tg);
			}
		}

		CmdClipboardDeleteTools cmd = new CmdClipboardDeleteTools(doc, grphs) {

			// Tools already covered by a variable-removal command are kept out of what the delete
			// command memorizes.
			protected boolean isToMemorized(ToolGraph grf) {
				return super.isToMemorized(grf) && ! alreadyRemoved.contains(grf);
			}

			// Reports an effect whenever at least one ToolSIF was found, even if the base deletion
			// alone would have none.
			public boolean noEffect() {
				return super.noEffect() && alreadyRemoved.isEmpty();
			}
		};
		cmd.setDisplayDetails(true);

		cmds.add(cmd, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		return cmds;
	}

	@Override
	public Command getDeleteCmd(List<ToolGraph> grphs) {
		return getDeleteCmd(getDoc(), grphs);
	}

	/**
	 * Unlike delete, grphs must not be null here because it is iterated directly. For example, a
	 * selection of [ToolSIF, plain tool] copies only the plain tool.
	 */
	public static final CmdClipboardCopy getCopyCmd(Document doc, List<ToolGraph> grphs) {
		List<ToolGraph> grphsWithDefaultAction = new ArrayList<ToolGraph>();
		for (ToolGraph grph : grphs) {
			if (defaultAction(grph)) {
				grphsWithDefaultAction.add(grph);
			}
		}

		return new CmdClipboardCopyTools(doc, grphsWithDefaultAction);
	}
	
	@Override
	public void selectedCopy() {

		ArrayList<ToolGraph> grphs = getGraphicManager().getSelectedGraphs();
		if (grphs == null) {
			return;
		}
		
		
		Command cmd = getCopyCmd(getDoc(), grphs);
		// The command is executed once and then registered, so the copy can be undone.
		cmd.firstdo();
		
		getDoc().addCommandUndo(cmd);
	}
	
	public static final Command getCutCmd(Document doc, List<ToolGraph> grphs) {
		

		List<ToolGraph> grphsWithDefAction = new ArrayList<ToolGraph>();
		for (ToolGraph toolGraph: grphs) {
			if (defaultAction(toolGraph)) {
				grphsWithDefAction.add(toolGraph);
			}
		}
		return new CmdClipboardCutTools(doc, grphsWithDefAction);
	}

	@Override
	public void selectedCut() {

		ArrayList<ToolGraph> grphs = getGraphicManager().getSelectedGraphs();
		if (grphs == null) {
			return;
		}
		
		
		Command cmd = getCutCmd(getDoc(), grphs);
		// The cut is executed once and then registered, so it can be undone.
		cmd.firstdo();
		
		getDoc().addCommandUndo(cmd);
	}

	
	public CmdClipboardPaste getCmdClipboardPaste () {
		
		return new CmdPasteAndRenum (getDoc());
	}

	
	public boolean selectedSave() {
		// If validation fails, the save is abandoned and the superclass is never called.
		if (!SAppl.validateSILPanels())
			return false;
		
		return super.selectedSave();
	}
	
	public boolean selectedSaveAs() {
		if (!SAppl.validateSILPanels())
			return false;
		
		return super.selectedSaveAs();
	}
	
	
	@Override
	public boolean exportWithoutBank() {

		if (!SAppl.validateSILPanels())
			return false;

		Document doc = getDoc();
		DataManager mng = doc.getLogicalManager();


		// Marks every node of type 501 invalid before exporting. The finally block undoes those
		// commands, so the marks are removed even if the export throws.
		CmdArray cmds = SInvalidateListener.setInvalidate(doc, mng.logicals(501));

		boolean export = false;
		try {
			export =  super.exportWithoutBank();
		} finally {
			cmds.undo();
		}
		return export;
	}
	
	public boolean selectedSendMail() {
		if (!SAppl.validateSILPanels())
			return false;
		
		return super.selectedSendMail();
	}
    
}
