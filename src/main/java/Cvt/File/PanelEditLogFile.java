/*
 * Shows logical file objects in a table view backed by a ModelTableLogFile, and adds file-specific
 * actions to it. createActions stores the reload, open-file, open-directory and change-file
 * actions in _actionsMap under the keys below. The toolbar, popup menu and updateActions then look
 * them up by key, so createActions must have run before any of those. New files come in through
 * CmdCreateLogFile, either from the add action or from files dropped on the panel or table. Each
 * command is run with firstdo and then handed to the document's undo list.
 */
package Cvt.File;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.File.Utils.FileCommonActions;
import Cvt.Res.ResIcon;
import Cvt.TableLog.PanelEditLogWithUsers;

import Util.File.FileChooserUtility;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * A view to edit logical file objects.
 */
public class PanelEditLogFile extends PanelEditLogWithUsers {
	private static final String ACTION_RELOAD_ALL = "reloadAll";
	private static final String ACTION_RELOAD_SEL = "reloadSel";
	protected static final String ACTION_OPEN_FILE = "openFile";
	protected static final String ACTION_OPEN_DIR = "openDir";
	protected static final String ACTION_CHANGE_FILE = "changeFile";
	
	/**
	 * Create the view.
	 * @param appl the application
	 */	
	public PanelEditLogFile(Appl appl) {
		super(appl, true, false, false);
		_icon = ResIcon.getIcon("FILES_16");
	}
	
	@Override
	public void doCreate() {
		super.doCreate();
		// One handler instance serves both components. The table gets it as well so that drops
		// landing on the table reach doCommands rather than the table's own transfer handler.
		MyFileDropHandler dropHandler = new MyFileDropHandler();
		_rootPanel.setTransferHandler(dropHandler);
		this.getTable().setTransferHandler(dropHandler);
	}
	
	/**
	 * Return model of table.
	 * @return model of table
	 */
	public ModelTableLogFile getModelLog() {
		return (ModelTableLogFile) m_modelLog;
	}
	
	@Override
	protected void createModelLog() {
	    m_modelLog = new ModelTableLogFile(m_appl);
	}

	@Override
	protected void createActions() {
		super.createActions();
		// Passing this view's table lets the shared actions read its selected rows.
		FileCommonActions actions = new FileCommonActions(m_appl, _rootPanel, this.getTable());
		// true reloads every logical file of the document, while false reloads only the selected
		// rows.
		_actionsMap.put(ACTION_RELOAD_ALL, actions.createActionReload(true));
		_actionsMap.put(ACTION_RELOAD_SEL, actions.createActionReload(false));
		_actionsMap.put(ACTION_OPEN_FILE, actions.createActionOpenFile());
		_actionsMap.put(ACTION_OPEN_DIR, actions.createActionOpenDir());
		_actionsMap.put(ACTION_CHANGE_FILE, this.createActionChangeFile());
	}
	
	@Override
	protected void addMidActions(JToolBar but) {
	    but.add(this.createButton(ACTION_RELOAD_ALL));
	    but.add(this.createButton(ACTION_OPEN_FILE));
	    but.add(this.createButton(ACTION_OPEN_DIR));
	}

	@Override
	protected JPopupMenu fillPopUp(final JPopupMenu iPopupMenu) {
		// A null menu skips this view's items but is still passed on to the superclass.
		if (iPopupMenu != null) {
			iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_RELOAD_SEL)));
			iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_OPEN_FILE)));
	        iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_OPEN_DIR)));
	        iPopupMenu.add(new JMenuItem(_actionsMap.get(ACTION_CHANGE_FILE)));
		}
		return super.fillPopUp(iPopupMenu);
	}

	@Override
	public void updateActions() {
		super.updateActions();
		// For example, three selected rows enable reload-selection but disable open file, open
		// directory and change file, since those act on a single log.
		int nbOfRow = this.getTable().getSelectedRows().length;
		_actionsMap.get(ACTION_RELOAD_SEL).setEnabled(nbOfRow >= 1);
		_actionsMap.get(ACTION_OPEN_FILE).setEnabled(nbOfRow == 1);
        _actionsMap.get(ACTION_OPEN_DIR).setEnabled(nbOfRow == 1);
        _actionsMap.get(ACTION_CHANGE_FILE).setEnabled(nbOfRow == 1);
	}
	
	@Override
	protected GrifAbstractAction createDuplicateAction() {
	    return null;
	}

	@Override
    protected GrifAbstractAction createMultiActionAction() {
        return null;
    }
	
    @Override
    protected GrifAbstractAction createFindReplaceAction() {
        return null;
    }
	
	@Override
	protected GrifAbstractAction createAddAction() {
	    return new GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
            public void actionPerformed(ActionEvent e) {
                Document doc = m_appl.getDocument();
                if (doc == null) {
                    return;
                }
                // The command is executed once with firstdo before it is recorded for undo.
                CmdCreateLogFile cmd = new CmdCreateLogFile(doc);
                cmd.firstdo();
                doc.addCommandUndo(cmd);
            }
        };
	}
	
	/**
	 * Creates action of changing file.
	 * @return the action of changing file
	 */
	protected GrifAbstractAction createActionChangeFile() {
		return new GrifAbstractAction("ACTION_CHANGE_FILE", ResIcon.getIcon("FILES_CHANGE_16")) {
			public void actionPerformed(ActionEvent e) {
                Document doc = m_appl.getDocument();
				if (doc == null) {
					return;
				}
				LogFile log = (LogFile) getSelectedLog();
				if (log == null) {
					return;
				}
				
				// get old file
				File oldFile = log.getSrcFile();
				// The chooser starts from the old source file's absolute path, or from no default
				// when the log has no source file.
				String defaultDir = oldFile == null ? null : oldFile.getAbsolutePath();
				
				// get new file
				File srcFile = FileChooserUtility.chooserOpenFile(_rootPanel, null, defaultDir);
				// A cancelled chooser returns null and leaves the log unchanged.
				if (srcFile == null) {
					return;
				}
				
				// create and redo command
				CmdArray cmds = CmdCreateLogFile.updateFile(log, srcFile);
				// When updateFile returns null, nothing is added to the undo list.
				if (cmds == null) {
                    return;
                }
				
				// add command to list of command
				doc.addCommandUndo(cmds);
			}
		};
	}
	
	/**
     * File DnD handler.
     *
     */
	private class MyFileDropHandler extends FileDropHandler {

        /**
         * Returns false when no document is open. Otherwise it returns true after creating the
         * files.
         */
        @Override
        protected boolean doCommands(List<File> files) {
            // create and redo command
            Document doc = m_appl.getDocument();
            if (doc == null) {
                return false;
            }
            // All dropped files go into one command, which is recorded as a single undo entry.
            CmdCreateLogFile cmd = new CmdCreateLogFile(doc, files.toArray(File[]::new));
            cmd.firstdo();
            
            // add command to list of command
            doc.addCommandUndo(cmd);
            return true;
        }
        
    }
	
}
