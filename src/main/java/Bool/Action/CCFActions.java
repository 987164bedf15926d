/*
 * Groups the menu actions that attach the selected objects to a new CCF, attach them to an
 * existing one, or detach them. Each concrete action leaves getSelection to a subclass. It builds
 * the matching command from the document and that selection, runs it once with firstdo, and then
 * records it on the document's undo stack, so undo acts on a command that has already been
 * applied.
 */
package Bool.Action;

import Bool.Cmd.CmdAttachCCF;
import Bool.Cmd.CmdAttachNewCCF;
import Bool.Cmd.CmdDetachCCF;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Document;

import java.awt.event.ActionEvent;
import java.util.List;

//##################################################
public abstract class CCFActions
//##################################################
{
	/**
	 * Private constructor: the class only serves as a holder for its nested action classes.
	 */
	private CCFActions() {}

	public abstract static class CCFAction extends DocGrifAbstractAction
	{
		/** Constructeur
		 * @param key Clef (nom) de l'action*/
		public CCFAction (String key)
		{
			super(key);
		}

		@Override
        public String getHelpId() {
			// Every CCF action, whatever its menu key, shares this help topic id.
			return "AideCCF";
		}

		/**
		 * Supplies the objects the command works on; each concrete action decides how they are
		 * taken from the document.
		 */
		public abstract List getSelection(Document doc);

	}
	//---------------------------------------------

	public abstract static class ActionAttachNewCCF extends CCFAction
	{
		public ActionAttachNewCCF()
		{
			super("MENU_TOOLS_ATTACH_NEW_CCF");
		}

        @Override
        public void actionPerformed (Document doc, ActionEvent ae)
		{
			CmdAttachNewCCF cmd = new CmdAttachNewCCF(doc, getSelection(doc));
			cmd.firstdo();
			doc.addCommandUndo(cmd);
		}
	}


	public abstract static class ActionAttachCCF extends CCFAction
	{
		public ActionAttachCCF()
		{
			super("MENU_TOOLS_ATTACH_CCF");
		}

        @Override
        public void actionPerformed (Document doc, ActionEvent ae)
		{
			CmdAttachCCF cmd = new CmdAttachCCF(doc, getSelection(doc));
			cmd.firstdo();
			doc.addCommandUndo(cmd);
		}
	}

	public abstract static class ActionDetachCCF extends CCFAction
	{
		public ActionDetachCCF()
		{
			super("MENU_TOOLS_DETACH_CCF");
		}

        @Override
        public void actionPerformed (Document doc, ActionEvent ae)
		{
			CmdDetachCCF cmd = new CmdDetachCCF(doc, getSelection(doc));
			cmd.firstdo();
			doc.addCommandUndo(cmd);
		}
	}
}
