/*
 * Writes the risk results into the PDF for each case analysis listed in the document's print
 * options, or for the result bank's default case when that list is empty. Each case gets a titled
 * heading, then the output of its own export command. Risk cases that have a computed document
 * also get four result tables: current risk by state and by barrier, then revised risk by state
 * and by barrier, each followed by a page break. The option runs only when its value is Boolean
 * true. Any exception raised while writing reaches the caller as a DocumentException.
 */
package Cvt.Export.Pdf.Options;

import Computation.Case.CaseAnalysis;
import Computation.CmdExportCA;

import Cvt.Appl;
import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Export.PrintOptionCA;

import ETree.Res.ResETree;

import Risk.Computation.CaseAnalysisRisk;
import Risk.Computation.DRequirementsDefineUtils;
import Risk.Export.Pdf.LayoutTableResult;
import Risk.Res.ResRisk;
import Risk.Tables.DModelTableSilAchievment;
import Risk.Tables.DModelTableSilAchievment2;
import Risk.Tables.DModelTableSilAssignement;
import Risk.Tables.DModelTableSilAssignement2;
import Risk.Utils.DLopaBuilder;

import Util.DigitsFormater;
import Util.Export.Pdf.PdfTableWriter;
import Util.Logging.Loggeur;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.util.List;

public class OptPrintRiskResults implements PrintableOptions.PrintableOption
{
	//-----------------------------------------------------
	@Override
	public int printOrder()
	{
		// Returns 2, after the table of contents (0) and the index page (1).
		return 2;
	}
	//-----------------------------------------------------
	

	
	
	
	//-----------------------------------------------------
	@Override
	public void export(PdfWriter writer, Document pdfDoc, Cvt.Document cvtDoc, Object optionValue) throws DocumentException
	{
		// A null value, a non-Boolean value or false skips the whole export.
		if(optionValue != null && optionValue instanceof Boolean)
		{
			if(((Boolean)optionValue) == false)
				return;
		}
		else
			return;
		
		// One table writer is shared by every case and handed to each case's export command.
		PdfTableWriter tableWriter = new PdfTableWriter(writer, pdfDoc);
	
		// build content for each case
		List<PrintOptionCA> caseOptions = cvtDoc.getPrintOptions().getPrintOptionCA();

		try
		{
			// An empty selection falls back to the default case, titled with that case's displayed
			// name.
			if(caseOptions.size() > 0)
			{
				// export each case
				for(PrintOptionCA caseOption : caseOptions)
				{
					writeCA(writer, caseOption.getTitle(), caseOption.getCA(), cvtDoc, pdfDoc, tableWriter);
				}
			}
			else
			{
				CaseAnalysis defaultCase = cvtDoc.getResultBank().getDefaultCaseAnalysis();
				writeCA(writer, defaultCase.getDisplayedName(), defaultCase, cvtDoc, pdfDoc, tableWriter);
			}
			
		}
		catch(Exception err)
		{
			// Any exception from writing a case, including a failed case export command, is
			// rethrown wrapped as a DocumentException with the original as its cause. Cases after
			// the failing one are not written.
			throw new DocumentException(err);
		}
	}
	//-----------------------------------------------------
	private void writeCA(
			PdfWriter writer, String name, CaseAnalysis ca, Cvt.Document cvtDoc, Document pdfDoc,
			PdfTableWriter tableWriter) throws Exception
	{
		// The section heading is the case title in the default font at 12 points, with a rule
		// drawn 5 units below it.
		Phrase phrase = new Phrase(name, new Font(CellStyleProvider.FONT_DEFAULT, 12, Font.NORMAL));
	    LineSeparator sep = new LineSeparator();
	    sep.setOffset( -5 );
		
		Paragraph paragraph = new Paragraph();
	    paragraph.add(phrase);
	    paragraph.add(sep);
	    paragraph.add(Chunk.NEWLINE);
	    pdfDoc.add(paragraph);
		

	    // numerical results for risk
	    CmdExportCA cmd = ca.getCmdExportCA(cvtDoc, tableWriter);
	    // The case's export command runs first, writing through the shared table writer, so its
	    // output comes before any risk tables.
	    cmd.firstdo();
	    
	    // All three conditions are needed for the risk tables. Any other case gets only its
	    // heading, its command output and the final page break.
	    if(ca instanceof CaseAnalysisRisk && ca.isWithComputedDoc() && ca.getComputedDoc() != null)
	    {
	    	Cvt.Document caDoc = ca.getComputedDoc();
	    	CaseAnalysisRisk caRisk = (CaseAnalysisRisk)ca;
	    	DigitsFormater formatter = cvtDoc.getDocOptions().getFormater();
		    CellStyleProvider styleProvider = PdfTableWriter.checkForProvider();
			
		    // create the lopa for the doc
		    DLopaBuilder.buildModelForResults(caDoc.getLogicalManager());
		    
								
			// A failure in reading the requirements is only logged. The four tables below are
			// still built from whatever state the case holds.
			try
			{
				// force reading
				DRequirementsDefineUtils.readAction(caRisk);
			}
			catch (Exception e)
			{
				Loggeur.log(e);
			}

			// All four tables share the formatter from the printed document, not the computed one,
			// and the same style provider. Only the title and the table model differ between them.
			LayoutTableResult layoutAssignmentState = new LayoutTableResult(
				pdfDoc, cvtDoc, formatter, writer, caRisk, 
				ResRisk.getString("DLG_RESULT_CURRENT_RISK") + " - " + ResRisk.getString("GLOBAL_RISK_STATE"), 
							new DModelTableSilAssignement(Appl.getAppl(), caRisk), styleProvider);
			layoutAssignmentState.export();

			// results + risk						
			pdfDoc.newPage();
			LayoutTableResult layoutAssignmentBar = new LayoutTableResult(
				pdfDoc, cvtDoc, formatter, writer, caRisk, 
				ResRisk.getString("DLG_RESULT_CURRENT_RISK") + " - " + ResETree.getString("GLOBAL_BARRIER"), 
					new DModelTableSilAssignement2(Appl.getAppl(), caRisk), styleProvider);
			layoutAssignmentBar.export();
			// Each table is followed by a page break, so every table starts on its own page.
			pdfDoc.newPage();

			LayoutTableResult layoutAchievementState = new LayoutTableResult(
				pdfDoc, cvtDoc, formatter, writer, caRisk, 
				ResRisk.getString("DLG_RESULT_REVISED_RISK_INFO") + " - " + ResRisk.getString("GLOBAL_RISK_STATE") , 
					new DModelTableSilAchievment(Appl.getAppl(), caRisk), styleProvider);
			layoutAchievementState.export();
			pdfDoc.newPage();

			LayoutTableResult layoutAchievementBar = new LayoutTableResult(
				pdfDoc, cvtDoc, formatter, writer, caRisk, 
				ResRisk.getString("DLG_RESULT_REVISED_RISK_INFO") + " - " + ResETree.getString("GLOBAL_BARRIER") , 
					new DModelTableSilAchievment2(Appl.getAppl(), caRisk), styleProvider);
			layoutAchievementBar.export();
			pdfDoc.newPage();
	    }
	    
	    // Ends the case's section with a page break, so the next case's heading starts on a new
	    // page.
	    pdfDoc.newPage();
	}
	//-----------------------------------------------------
	@Override
	public Object clone()
	{
		// The class holds no fields, so a new instance is a full copy.
		return new OptPrintRiskResults();
	}
}
