/*
 * Exports the results of several case analyses from a bank tree into one xlsx workbook, or into
 * CSV output in a chosen directory. firstdo looks at the first selected node: a case analysis
 * means the whole selection is exported, while a folder has its direct children exported, but only
 * when its first child is a case analysis. The user confirms a result target in a modal selector
 * box and then picks a destination. The actual writing is delegated to the CmdExportCA that the
 * case analysis builds. Failures print a stack trace and show an error dialog when a document is
 * present.
 */
package Computation;

import Computation.Bank.BankNode;
import Computation.Case.CaseAnalysis;
import Computation.Ihm.CAResultSelectorBox;

import Cvt.Appl;
import Cvt.Arbo.CvtTreeNode;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.Export.Csv.CsvTableWriter;
import Util.Export.Excel.XlsWriter;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.Swing.CvtOptionPane;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

public class CmdExportBankNodeSToXL extends Command {

	/**
	 * The first element decides the export path and is cast to BankNode, so an empty list fails in
	 * firstdo.
	 */
	private final List<CvtTreeNode> _bankNode;
	private static final String EXTENSION_XMLSS = "xlsx"; //$NON-NLS-1$
	private static final String EXTENSION_CSV = "csv"; //$NON-NLS-1$
	private final CmdArray _cmds;
	private final Document _doc;
	/**
	 * Stays false through the two-argument constructor, which selects the xlsx path.
	 */
	private boolean _exportAsCsv;

	public CmdExportBankNodeSToXL(Document doc, List<CvtTreeNode> bankNode) {
		super(doc);
		assert bankNode != null;
		_doc = doc;
		_bankNode = bankNode;
		_cmds = new CmdArray(doc);
	}

	public CmdExportBankNodeSToXL(Document doc, List<CvtTreeNode> bankNode,boolean exportAsCsv) {
		this(doc,bankNode);
		_exportAsCsv = exportAsCsv;
	}

	@Override
	public void firstdo() {
		BankNode root = (BankNode) _bankNode.get(0);
		// 3: case analysis node, 1: folder node
		if(root.getObjectType()==3){
			selectResult((CaseAnalysis) root, _bankNode);
		}else if (root.getObjectType()==1){
			// For a folder only the first child's type is tested; any other node type leaves
			// firstdo doing nothing.
			BankNode child = root.getChildAt(0);
			if(child.getObjectType()==3){
				selectResult((CaseAnalysis) child, root);
			}
		}

	}
	/**
	 * Collects the folder's direct children in order and reuses the list-based overload.
	 */
	private void selectResult(CaseAnalysis ca, BankNode child) {
		List<CvtTreeNode> nodes = new ArrayList<CvtTreeNode>();
		for (int i = 0; i < child.getChildCount(); i++) {
			nodes.add(child.getChildAt(i));
		}
		selectResult(ca, nodes);
	}
	private void selectResult(CaseAnalysis ca, List<CvtTreeNode> bankNode) {
		CAResultSelectorBox box = new CAResultSelectorBox(Appl.getAppl().getCurrentModal(), true);
		box.setCase(ca);
		// Nothing is exported unless the selector box returns true.
		if (box.DoModal()) {
			File file =null;
			if (_exportAsCsv) {
				// CSV output goes to a chosen directory, whereas xlsx goes to a single file chosen
				// with the xlsx extension.
				file = FileChooserUtility.chooserOpenDirectory(getView() , null);
			}else{
				file = FileChooserUtility.chooserSaveAsFile(getView() , EXTENSION_XMLSS, null);
			}
			// A cancelled chooser returns null and ends the command without writing anything.
			if(file==null) return;

			try {
				if (_exportAsCsv) {
					CsvTableWriter csvOut = new CsvTableWriter(file);
					CmdExportCA exportxls = ca.getCmdExportMultiCA(_doc, csvOut, bankNode, box
							.getTarget(), box.getMocaCompute());
					exportxls.firstdo();
					
				}else{
					XlsWriter xlsWriter =new XlsWriter(file);
					// The xlsx workbook is started before the sheets are written and saved by
					// write afterwards; the CSV writer needs neither call here.
					xlsWriter.startWorkbook();


					CmdExportCA exportxls = ca.getCmdExportMultiCA(_doc, xlsWriter, bankNode, box
							.getTarget(), box.getMocaCompute());
					exportxls.firstdo();
					xlsWriter.write(false);
				}
				// Reached only when no exception was thrown, so a failed export is not opened.
				FileUtility.open(file);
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
}
