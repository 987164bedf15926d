/*
 * Exports one case analysis to a single file in xml, xlsx or csv table format. The caller sets the
 * case, the file and optionally the format (xml by default) before calling firstdo. firstdo builds
 * the writer that matches the format, lets the case analysis's own CmdExportCA fill it, finishes
 * the output as that format requires, and can open the result. Errors print a stack trace and show
 * a dialog when a document is present.
 */
package Computation;

import Computation.Case.CaseAnalysis;

import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Export.Csv.CsvTableWriter;
import Util.Export.Excel.XlsWriter;
import Util.Export.Excel.XlsXML2003Writer;
import Util.File.FileUtility;
import Util.Swing.CvtOptionPane;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JOptionPane;

public class CmdExportCAToTableFile extends Command {

	public static final String EXTENSION_XMLSS = "xml"; //$NON-NLS-1$
	public static final String EXTENSION_XLSX = "xlsx"; //$NON-NLS-1$
	public static final String EXTENSION_CSV = "csv"; //$NON-NLS-1$
	private String _tableFileFormat = EXTENSION_XMLSS;
	
	protected CaseAnalysis _ca;
	protected File _file;
	/**
	 * False unless it is set, so by default the written file is not opened.
	 */
	protected boolean _openFile;

	
	

	public CmdExportCAToTableFile(Document doc) {
		super(doc);
	}
	
	public CmdExportCAToTableFile(Document doc, File file, CaseAnalysis ca, boolean openFile) {
		super(doc);
		_file = file;
		_ca = ca;
		_openFile = openFile;
	}

	public void setCa(CaseAnalysis ca) {
		_ca = ca;
	}

	public void setFile(File file) {
		_file = file;
	}


	public void setOpenFile(boolean openFile) {
		_openFile = openFile;
	}

	/**
	 * @param format The type should be "xml", "xlsx" or "csv"
	 * @throws IllegalArgumentException if format is not handled
	 */
	public void setTableFileFormat(String format){
		if(EXTENSION_XMLSS.equals(format) || EXTENSION_XLSX.equals(format) || EXTENSION_CSV.equals(format)){
			_tableFileFormat = format;
		}else{
			throw new IllegalArgumentException("format not handled"); //$NON-NLS-1$
		}
	}
	
	public void firstdo(){
		try {
			
			// For xml, endWorkbook runs before the FileWriter is closed, so the workbook is
			// complete when the file is closed.
			if(EXTENSION_XMLSS.equals(_tableFileFormat)){
				FileWriter fw = new FileWriter(_file);
				XlsXML2003Writer xlsOut = new XlsXML2003Writer(fw);
			     xlsOut.startWorkbook();
			     
			     CmdExportCA exportxls = _ca.getCmdExportCA(_doc, xlsOut);
			     exportxls.firstdo();
			     xlsOut.endWorkbook();	
			     fw.close();
			     
			}else if(EXTENSION_XLSX.equals(_tableFileFormat)){
			     
			     // The xlsx writer takes the file directly and saves it through write after the
			     // sheets are built.
			     XlsWriter xlsOut = new XlsWriter(_file);
			     xlsOut.startWorkbook();
			     CmdExportCA exportxls = _ca.getCmdExportCA(_doc, xlsOut);
			     exportxls.firstdo();
			     xlsOut.write(false);
			     
			}else if(EXTENSION_CSV.equals(_tableFileFormat)){
				// The CSV writer gets no start or finish call here.
				CsvTableWriter csvOut = new CsvTableWriter(_file);
				CmdExportCA exportxls = _ca.getCmdExportCA(_doc, csvOut);
			     exportxls.firstdo();
				
			}
			
			// Opening happens only after the export finishes without an exception.
			if(_openFile)
				FileUtility.open(_file); 
			
		} catch (Exception e) {
			e.printStackTrace();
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
	
	
}
