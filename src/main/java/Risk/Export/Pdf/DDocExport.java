/*
 * Writes the PDF report for the risk document, with no summary. It writes the selected pages, then
 * the state, barrier and final-state tables, each followed by a new page. When the default case
 * analysis is a risk case with a computed document, it reads the stored requirements and adds the
 * current-risk and/or revised-risk result tables chosen by the PrintRiskMatrix print option. That
 * option's own export follows them. Any exception during content export is logged and reported as
 * a false result.
 */
package Risk.Export.Pdf;

import Computation.Case.CaseAnalysis;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Export.Pdf.DocExport;
import Cvt.Export.Pdf.HeaderFooterListener;
import Cvt.Export.Pdf.LayoutPages;
import Cvt.Export.Pdf.Options.OptPrintRiskMatrice;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Graphic.Page;
import Cvt.Logical.DataManager;

import ETree.Res.ResETree;

import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Doc.ILopa;
import Risk.Res.ResRisk;
import Risk.Tables.DModelTableRes2;
import Risk.Tables.DModelTableSilAchievment;
import Risk.Tables.DModelTableSilAchievment2;
import Risk.Tables.DModelTableSilAssignement;
import Risk.Tables.DModelTableSilAssignement2;

import Util.Logging.Loggeur;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;

import java.awt.print.Printable;
import java.io.IOException;
import java.util.List;

import javax.swing.RowFilter;

public class DDocExport extends DocExport {

	@Override
	protected HeaderFooterListener createHeaderFooterListener() {
		return new HeaderFooterListener(_doc, _printOptions);
	}

	@Override
	protected void exportSummary(int tocSize) throws DocumentException {
		// Pas de sommaire
	}

	@Override
	protected boolean exportContent() throws DocumentException, IOException {
		try {
			exportPages();
			{
				final LayoutEvents layoutEvents = new LayoutEvents(this, ResRisk.getString("GLOBAL_RISK_STATE"));
				layoutEvents.export();			
			}
			
			_docIText.newPage();

			{
				final LayoutBarriers layoutBarrieres = new LayoutBarriers(this, ResETree.getString("GLOBAL_BARRIER"));
				layoutBarrieres.export();
			}

			_docIText.newPage();
			{
				final LayoutFinalEvents layoutFinalEvents = new LayoutFinalEvents(this, ResRisk.getString("GLOBAL_RISK_FINAL_STATE"));
				layoutFinalEvents.export();
			}
			_docIText.newPage();
			
			
			// The result tables need a computed document with a logical manager; otherwise the
			// export stops after the three tables and still returns true.
			final CaseAnalysis ca = _doc.getResultBank().getDefaultCaseAnalysis();
			if (ca!=null && ca.isWithComputedDoc()){
				final Document caDoc = ca.getComputedDoc();
				final DataManager mng = caDoc!=null ? caDoc.getLogicalManager() : null;
				if (ca instanceof CaseAnalysisRisk && mng!=null){
					// A failure while reading requirements is only logged, and the result tables
					// are still printed.
					try{ DRequirementsDefineUtils.readAction(((CaseAnalysisRisk)ca)); }
					catch(Exception e){Loggeur.log(e);}

					CaseAnalysisRisk caRisk = (CaseAnalysisRisk)ca;
					
					final PrintableOptions opts = this._printOptions.getOptionPrintables();
					final PrintableOptions.PrintableOption opt = opts.getPrintable("Print", "PrintRiskMatrix");

					// The option value is turned into text and looked up by name; text that names
					// no constant makes valueOf throw, and the outer catch turns that into a false
					// result.
					OptPrintRiskMatrice.PrintResultType type = OptPrintRiskMatrice.PrintResultType.valueOf(String.valueOf(opts.getProperty("Print", "PrintRiskMatrix")));

					
					// Keeps one row per group of LOPAs: a row passes when it has no group or when
					// its own LOPA is the first of its group. For a group [A, B], the row of A is
					// printed and the row of B is filtered out.
					RowFilter<DModelTableRes2, Integer> filter = new RowFilter<DModelTableRes2, Integer>(){
						public boolean include(javax.swing.RowFilter.Entry<? extends DModelTableRes2, ? extends Integer> entry) {
							final DModelTableRes2 m = entry.getModel();
							final int modelRow = entry.getIdentifier();
							
							final ILopa lopa = (ILopa)m.getLogical(modelRow);
							final List<ILopa> lopas = m.getGroupedLopas(modelRow, true);
							
							return lopas.isEmpty() || lopas.get(0)==lopa; 
						}
					};

					// ACHIEVEMENT prints only the revised tables, ASSIGNMENT prints only the
					// current ones, and any other value prints both pairs; the group filter
					// applies only to each barrier table.
					if (type!=OptPrintRiskMatrice.PrintResultType.ACHIEVEMENT){
						LayoutTableResult layoutAchievementState = new LayoutTableResult(this, caRisk, ResRisk.getString("DLG_RESULT_CURRENT_RISK_INFO") + " - " + ResRisk.getString("GLOBAL_RISK_STATE"),
							new DModelTableSilAssignement(Appl.getAppl(), caRisk));
						layoutAchievementState.export();
						_docIText.newPage();

						LayoutTableResult layoutBar = new LayoutTableResult(this, caRisk, ResRisk.getString("DLG_RESULT_CURRENT_RISK_INFO") + " - " + ResETree.getString("GLOBAL_BARRIER"),
							new DModelTableSilAssignement2(Appl.getAppl(), caRisk));
						layoutBar.setRowFilter(filter);
						layoutBar.export();
						_docIText.newPage();
					}
					
					if (type!=OptPrintRiskMatrice.PrintResultType.ASSIGNMENT){
						LayoutTableResult layoutAchievementState = new LayoutTableResult(this, caRisk, ResRisk.getString("DLG_RESULT_REVISED_RISK_INFO") + " - " + ResRisk.getString("GLOBAL_RISK_STATE"),
							new DModelTableSilAchievment(Appl.getAppl(), caRisk));
						layoutAchievementState.export();
						_docIText.newPage();

						LayoutTableResult layoutBar = new LayoutTableResult(this, caRisk, ResRisk.getString("DLG_RESULT_REVISED_RISK_INFO") + " - " + ResETree.getString("GLOBAL_BARRIER"),
							new DModelTableSilAchievment2(Appl.getAppl(), caRisk));
						layoutBar.setRowFilter(filter);
						layoutBar.export();
						_docIText.newPage();
					}
					
					
					// The risk matrix option exports its own content after the result tables,
					// using the same print type.
					opt.export(_pdfWriter, _docIText, _doc, type);

					_docIText.newPage();
				}
			}


			
			return true;
		} catch (Exception e) {
			Loggeur.log(e);
			return false;
		}
	}

	/**
	 * Exporte les pages
	 * @throws Exception Erreur
	 */
	private void exportPages() throws Exception {
		PdfContentByte canvas = _pdfWriter.getDirectContent();
		LayoutPages exportPages = new LayoutPages(
			_doc, this._docIText, canvas) {

			@Override
			protected boolean checkPage(Printable printable) {
				if (printable instanceof Page) {
					Page page = (Page) printable;
					// Only Page printables whose manager type is 12 are exported; any other
					// printable is skipped.
					return page.getMngType() == 12;
				}
				return false;
			}
		};
		exportPages.export();
	}
}
