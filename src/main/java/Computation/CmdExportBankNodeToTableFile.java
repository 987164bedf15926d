/*
 * Exports a bank tree node to table files in xml, xlsx or csv format. A case analysis node gives a
 * single export to a chosen file, or to a chosen directory for CSV. Any other node asks for a
 * directory and walks its subtree recursively: folders become subdirectories, and each case
 * analysis becomes one file named after its displayed name. Every export is done by a
 * CmdExportCAToTableFile kept in _cmds, which undo and redo forward to, and the chosen destination
 * is opened once at the end.
 */
package Computation;

import Computation.Bank.BankNode;
import Computation.Case.CaseAnalysis;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;

import Util.File.FileChooserUtility;
import Util.File.FileUtility;

import java.io.File;

public class CmdExportBankNodeToTableFile extends Command {

	private final BankNode _bankNode;
	public static final String EXTENSION_XMLSS = "xml"; //$NON-NLS-1$
	public static final String EXTENSION_XLSX = "xlsx"; //$NON-NLS-1$
	public static final String EXTENSION_CSV = "csv"; //$NON-NLS-1$
	/**
	 * Stays xml unless setTableFileFormat is called before firstdo.
	 */
	private String _tableFileFormat = EXTENSION_XMLSS;
	private final CmdArray _cmds;

	public CmdExportBankNodeToTableFile(Document doc, BankNode bankNode) {
		super(doc);
		assert bankNode != null;
		_bankNode = bankNode;
		_cmds = new CmdArray(doc);
	}

	/**
	 * @param format The type should be "xml", "xlsx" or "csv"
	 * @throws IllegalArgumentException if format is not handled
	 */
	public void setTableFileFormat(String format){
		// Only the three constants are accepted; null also fails, because equals is called on the
		// constants.
		if(EXTENSION_XMLSS.equals(format) || EXTENSION_XLSX.equals(format) || EXTENSION_CSV.equals(format)){
			_tableFileFormat = format;
		}else{
			throw new IllegalArgumentException("format not handled"); //$NON-NLS-1$
		}
	}

	@Override
	public void firstdo() {
		int nodeType = _bankNode.getObjectType();
		// 3: case analysis node
		if(nodeType == 3){
			File file ;
			if(EXTENSION_CSV.equals(_tableFileFormat)){
				file = FileChooserUtility.chooserSaveAsDirectory(getView(), null);
				// CSV output needs a directory, which is created if it does not exist yet.
				if(file != null && !file.exists()){
					file.mkdirs();
				}
			}else{
				file = FileChooserUtility.chooserSaveAsFile(getView() , _tableFileFormat, null);
			}
			if(file==null) return;
			
			CaseAnalysis ca = (CaseAnalysis) _bankNode;
			CmdExportCAToTableFile cmd = new CmdExportCAToTableFile(_doc);
			cmd.setCa(ca);
			cmd.setFile(file);
			cmd.setTableFileFormat(_tableFileFormat);
			// Opening of each single export is turned off, so the destination is opened only once,
			// below.
			cmd.setOpenFile(false);
			cmd.firstdo();
			_cmds.add(cmd);
			
			FileUtility.open(file); 
		}
		else {
			//Export de dossier ou réorganisé par scénario :
			File dir = FileChooserUtility.chooserSaveAsDirectory(getView() , null);
			if(dir==null) return;
			// Creates the chosen directory before the children are written into it.
			dir.mkdirs();
			for (int i = 0; i < _bankNode.getChildCount(); i++) {
				BankNode child = _bankNode.getChildAt(i);
				exportDirToTableFile(child,dir);
			}
			FileUtility.open(dir);

		}
		
	}



	@Override
	public void undo() {
		_cmds.undo();
	}

	@Override
	public void redo() {
		_cmds.redo();	
	}

	@Override
	public boolean isUndoable() {
		return true;
	}	
	
	
	
	/**
	 * Example: a case named "Run1" is written as "Run1.xlsx" in xlsx format, but as plain "Run1"
	 * in CSV format.
	 */
	private String getExtension(){
		if(EXTENSION_CSV.equals(_tableFileFormat))
			return "";
		else
			return "."+_tableFileFormat;
	}
	
	
	/**
	 * Recurses depth-first, with dirPath being the directory that already stands for the parent
	 * node.
	 */
	private void exportDirToTableFile(BankNode bankNode, File dirPath){
		BankNode child;
		
		
		int nodeType = bankNode.getObjectType();
		if(nodeType == 3){
			CaseAnalysis ca = (CaseAnalysis) bankNode;
			
			String fileName = bankNode.getDisplayedName() + getExtension();
			String newFilePathName = dirPath.getAbsolutePath()+File.separator+fileName;

			File newFile = new File(newFilePathName);
			CmdExportCAToTableFile cmd = new CmdExportCAToTableFile(_doc);
			cmd.setCa(ca);
			cmd.setTableFileFormat(_tableFileFormat);
			cmd.setFile(newFile);
			cmd.setOpenFile(false);
			cmd.firstdo();
			_cmds.add(cmd);
		}else{
			String dirName = bankNode.getDisplayedName();
			String newDirPathName = dirPath.getAbsolutePath()+File.separator+dirName;
			File newDir = new File(newDirPathName);
			// The subdirectory is created before the recursion so that the children's target paths
			// exist.
			newDir.mkdirs();
			
			for (int i = 0; i < bankNode.getChildCount(); i++) {
				child = bankNode.getChildAt(i);
				exportDirToTableFile(child,newDir);
			}
		}
	}
}
