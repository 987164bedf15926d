/*
 * Base for commands that write case-analysis results through a TableWriter supplied by the caller.
 * Subclasses fill the writer in createWorkSheets, and the callers shown here start the workbook
 * before firstdo and finish it after. firstdo catches any exception, logs it and shows an error
 * dialog when a document is present. Undo and redo do nothing.
 */
package Computation;

import Computation.Case.CaseAnalysis;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Export.TableWriter;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;

public abstract class CmdExportCA extends Command {

	protected List<CaseAnalysis> _cas;
	protected File _file;
	protected boolean _openFile;
	protected TableWriter _tableWriter;
	
	
	
	public CmdExportCA(Document doc, List<CaseAnalysis> cas, TableWriter writer) {
		super(doc);
		_cas = cas;
		_tableWriter = writer;
	}

	protected boolean _exportTitleAsCode=false;
	public void setExportTitleAsCode(boolean code){
		_exportTitleAsCode = code;
	}
	
	public void firstdo(){
		try {
			createWorkSheets(_tableWriter);
			
			
		} catch (Exception e) {
			Loggeur.log(e);
			if(_doc != null){
				CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(), 
						 ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR") + " :\n" + e.getMessage(), //$NON-NLS-1$ //$NON-NLS-2$
						 			 ResCvt.getString("GLOBAL_ERROR"), //$NON-NLS-1$
									 JOptionPane.ERROR_MESSAGE);
			}
		}	
	}



	@Override
	public void undo() {
	}

	@Override
	public void redo() {
	}

	@Override
	public boolean isUndoable() {
		return true;
	}	


	/**
	 * An exception thrown here is caught in firstdo, so output written before the failure remains
	 * in the writer.
	 */
	protected abstract void createWorkSheets(TableWriter xlsOut)  throws Exception;

	
}
