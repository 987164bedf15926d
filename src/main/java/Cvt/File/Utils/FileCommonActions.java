package Cvt.File.Utils;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.File.CmdCreateLogFile;
import Cvt.File.LogFile;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.TableModelWithLogical;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.File.FileUtility;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Common actions on logical files.
 *
 */
public class FileCommonActions {
	
    private final Appl _appl;
    private final JPanel _rootPanel;
    /**
     * This field is not final because the two-argument constructor leaves it unset until setTable
     * is called. Actions that read the selection need it set first.
     */
    private CvtJXTable _table;
    
    /**
     * Create uncompleted actions.
     * @param appl       main application
     * @param rootPanel  the root panel
     */ 
    public FileCommonActions(Appl appl, JPanel rootPanel) {
        this._appl = appl;
        this._rootPanel = rootPanel;
    }
    
    /**
     * Create uncompleted actions.
     * @param appl       main application
     * @param rootPanel  the root panel
     * @param table      the table where to process
     */ 
    public FileCommonActions(Appl appl, JPanel rootPanel, CvtJXTable table) {
        this._appl = appl;
        this._rootPanel = rootPanel;
        this._table = table;
    }
    
    /**
	 * Creates action to reload one or many file(s).
	 * @param fromDoc if true, the action will reload all the files of the document,
	 *                if false, it will only reload the selected objects
	 * @return the action to reload one or many file(s)
	 */
	public GrifAbstractAction createActionReload(boolean fromDoc) {
		return new GrifAbstractAction("ACTION_RELOAD", ResIcon.getIcon("RELOAD_16")) {
			public void actionPerformed(ActionEvent e) {
				Document doc = _appl.getDocument();
				if (doc == null) {
				    return;
				}

				GRIFMessages msgs = new GRIFMessages();
				
				// list of file to reload
				Collection<LogFile> files;
				if (fromDoc) {
				    // collect all the logical files of the document
				    files = doc.getLogicalManager().collect(109);
				} else {
				    files = getSelectedLogs();
				}
				// An empty selection or an empty document ends the action without showing any
				// dialog.
				if (files.isEmpty()) {
	                return;
	            }
				
				// collect obsolete files (others can't be reloaded)
				List<LogFile> filesObs = new ArrayList<>();
				Iterator<LogFile> it = files.iterator();
				while (it.hasNext()) {
					LogFile log = it.next();
					if (log.isObsolete()) {
						filesObs.add(log);
					}
				}
				
				if (filesObs.isEmpty())	{
					CvtOptionPane.showMessageDialog(_rootPanel, ResCvt.getString("DLG_FILE_RELOAD_NONE"));
	                return;
	            }
				
				// ask confirmation for reloading files
				StringBuilder sb = new StringBuilder();
				if (fromDoc) {
				    sb.append(ResCvt.getString("CONFIRM_FILE_RELOAD_ALL"));
				} else {
				    sb.append(ResCvt.getString("CONFIRM_FILE_RELOAD_SELECTION"));
				}
				sb.append("\n");
				sb.append(ResCvt.getString("CONFIRM_FILE_RELOAD"));
				
				// The reload runs only if the user explicitly presses OK. Closing or cancelling
				// the dialog counts as a refusal.
				int ret = CvtOptionPane.showConfirmDialog(_table, sb.toString());
				if (ret != JOptionPane.OK_OPTION) {
					return;
				}
				
				// create and process command for updating files
				Appl.getAppl().setApplCursor(Cursor.WAIT_CURSOR);
				CmdCreateLogFile.updateFiles(doc, filesObs, msgs, null);
				Appl.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
				
				// display logs if needed
				if (msgs.containsErrors()) {
					GRIFMessagesBox.showMessages(_table, msgs);
				}
			}
		};
	}
	
	/**
	 * Creates action of opening a file.
	 * @return the action of opening a file
	 */
	public GrifAbstractAction createActionOpenFile() {
		return new GrifAbstractAction("ACTION_OPEN_FILE", ResIcon.getIcon("DESKTOP_OPEN_FILE_16")) {
			public void actionPerformed(ActionEvent e) {
				Document doc = _appl.getDocument();
				if (doc == null) {
					return;
				}
				
				// get file stored in doc
				LogFile log = getSelectedLog();
				if (log == null) {
					return;
				}
				File srcFile = log.getSrcFile();
				
				// if user should choose if he opens source path
				if (srcFile != null && log.isObsolete()) {
					// ask user which one he wants
					String[] buttons = {ResCvt.getString("DLG_FILE_OPEN_CHOICE_GRIF"), ResCvt.getString("DLG_FILE_OPEN_CHOICE_ORIGIN")};
					int res;
					res = CvtOptionPane.showOptionDialog(_table, ResCvt.getString("DLG_FILE_OPEN_CHOICE"),
			             ResCvt.getString("GLOBAL_WARNING"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, 
			             null, buttons, buttons[0]);
					// check cancel option
					if (res == JOptionPane.CLOSED_OPTION) {
	                    return;
	                }
					
					// Index 1 is the second button (origin), which opens the source path. Choosing
					// the first button falls through to opening the document's copy.
					if (res == 1) {
						// open file from path
						FileUtility.open(srcFile);
						return;
					}
				}
				
				// open file from doc
				FileUtility.open(log.getFile());
			}
		};
	}
	
	/**
	 * Creates action of opening a directory.
	 * @return the action of opening a directory
	 */
	public GrifAbstractAction createActionOpenDir() {
		return new GrifAbstractAction("ACTION_OPEN_DIR", ResIcon.getIcon("DESKTOP_OPEN_FOLDER_16")) {
			public void actionPerformed(ActionEvent e) {
				Document doc = _appl.getDocument();
				if (doc == null) {
					return;
				}
				
				LogFile log = getSelectedLog();
				if (log == null) {
					return;
				}
				
				// Opens the folder that contains the source path, not the source file itself.
				String path = log.getProperty("SrcPath").toString();
				FileUtility.open((new File(path)).getParentFile());
			}
		};
	}
	
	/**
	 * Return selected file. Return null if no row is selected. 
	 * @return the selected file
	 */
	private LogFile getSelectedLog() {
		// This is a model index, already converted from the view, and -1 means no row is selected.
		int index = _table.getSelectedRowInModel();
		if (index != -1) {
			return (LogFile) ((TableModelWithLogical) _table.getModel()).getLogical(index);
		}
		
		return null;
	}
	
	/**
	 * Return list of selected files. 
	 * @return list of selected files
	 */
	private List<LogFile> getSelectedLogs() {
		List<LogFile> logs = new ArrayList<>();
		int[] selectedIdxs = _table.getSelectedRows();
		for (int i = 0; i < selectedIdxs.length; i++) {
			// View row indexes are converted to model indexes, so sorting or filtering the table
			// does not return the wrong logicals.
			logs.add((LogFile) ((TableModelWithLogical) _table.getModel()).getLogical(_table.convertRowIndexToModel(selectedIdxs[i])));
		}
		
		return logs;
	}
	
	/**
	 * Set table.
	 * @param table the table to set
	 */
	public void setTable(CvtJXTable table) {
        this._table = table;
    }
}
