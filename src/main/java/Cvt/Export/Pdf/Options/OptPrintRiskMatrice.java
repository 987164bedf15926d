package Cvt.Export.Pdf.Options;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Ihm.TargetTypePointTableModel;

import Cvt.Export.Pdf.CellStyleProvider;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Export.PrintOptionCA;

import ETree.Res.ResETree;

import Risk.Computation.CATargetWithPhase;
import Risk.Computation.CaseAnalysisRisk;
import Risk.Res.ResRisk;

import Util.EnumWithDesc;
import Util.Export.Pdf.PdfTableWriter;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Writes the risk matrix results of the risk cases (points of each matrix, by phase): current
 * risk (phase 1, SIL assignment), revised risk (phase 2, SIL achievement) or both, as chosen by
 * the option value; printOrder 4 places it after the modification history.
 */
public class OptPrintRiskMatrice implements PrintableOptions.PrintableOption
{
	/**
	 * Which risk results are printed. The option stores the constant's name.
	 */
	public enum PrintResultType implements EnumWithDesc
	{
		/** Current risk only (before the barriers) */
		ASSIGNMENT("DLG_RESULT_CURRENT_RISK"),
		/** Revised risk only (with the barriers) */
		ACHIEVEMENT("DLG_RESULT_REVISED_RISK"),
		/** Both */
		BOTH("DLG_PRINT_OPTIONS_MATRIX_BOTH");

		private final String _key;

		private PrintResultType(String key)
		{
			_key = key;
		}

		@Override
		public String getDesc()
		{
			return ResRisk.getString(_key);
		}

		@Override
		public EnumWithDesc[] getValues()
		{
			return values();
		}

		/** @return true if the current risk (phase 1) is printed */
		public boolean withAssignment()
		{
			// True for ASSIGNMENT and BOTH.
			return this != ACHIEVEMENT;
		}

		/** @return true if the revised risk (phase 2) is printed */
		public boolean withAchievement()
		{
			// True for ACHIEVEMENT and BOTH.
			return this != ASSIGNMENT;
		}

		/**
		 * @param value a PrintResultType or the name of one (as stored by the option)
		 * @return the type, BOTH for any other value
		 */
		public static PrintResultType fromValue(Object value)
		{
			// Names are compared exactly, with case. An unknown or mistyped name gives BOTH, so
			// both phases are printed.
			if (value instanceof PrintResultType)
				return (PrintResultType) value;
			if (value != null)
			{
				for (PrintResultType type : values())
					if (type.name().equals(String.valueOf(value)))
						return type;
			}
			return BOTH;
		}
	}

	//-----------------------------------------------------
	@Override
	public int printOrder()
	{
		return 4;
	}
	//-----------------------------------------------------
	@Override
	public void export(PdfWriter writer, Document pdfDoc, Cvt.Document cvtDoc, Object optionValue) throws DocumentException
	{
		// A null option value prints nothing. Any other value, even an unrecognised one, prints at
		// least BOTH.
		if (cvtDoc == null || optionValue == null)
			return;
		PrintResultType type = PrintResultType.fromValue(optionValue);

		// Same case choice as the risk results: the cases of the print options, else the default
		// case of the result bank.
		List<CaseAnalysis> cases = new ArrayList<CaseAnalysis>();
		List<PrintOptionCA> caseOptions = cvtDoc.getPrintOptions().getPrintOptionCA();
		// Cases whose print option has no resolved case are skipped. If the list has entries but
		// none is resolved, there is no fallback to the default case and nothing is printed.
		if (caseOptions != null && !caseOptions.isEmpty())
		{
			for (PrintOptionCA caseOption : caseOptions)
				if (caseOption.getCA() != null)
					cases.add(caseOption.getCA());
		}
		else if (cvtDoc.getResultBank() != null && cvtDoc.getResultBank().getDefaultCaseAnalysis() != null)
		{
			cases.add(cvtDoc.getResultBank().getDefaultCaseAnalysis());
		}

		PdfTableWriter tableWriter = new PdfTableWriter(writer, pdfDoc);
		boolean titleWritten = false;
		try
		{
			for (CaseAnalysis ca : cases)
			{
				// Only risk cases hold matrices, so other cases add nothing.
				if (!(ca instanceof CaseAnalysisRisk))
					continue;
				CaseAnalysisRisk caRisk = (CaseAnalysisRisk) ca;
				Map<CATarget, ? extends Map<Integer, ?>> byTarget = caRisk.getRiskMatPhaseMap();
				if (byTarget == null || byTarget.isEmpty())
					continue;

				// The section title is written once, and only when a case has at least one matrix.
				// An empty section leaves no heading behind.
				if (!titleWritten)
				{
					writeTitle(pdfDoc, ResETree.getString("DLG_RESULT_MATRICES"));
					titleWritten = true;
				}

				if (type.withAssignment())
					writePhase(tableWriter, caRisk, byTarget, CATargetWithPhase.PHASE_SIL_ASSIGNEMENT, cases.size() > 1);
				if (type.withAchievement())
					writePhase(tableWriter, caRisk, byTarget, CATargetWithPhase.PHASE_SIL_ACHIEVEMENT, cases.size() > 1);
			}
		}
		catch (DocumentException e)
		{
			// DocumentException is rethrown as it is so it is not wrapped twice. Any other
			// exception is wrapped to fit the method signature.
			throw e;
		}
		catch (Exception e)
		{
			throw new DocumentException(e);
		}

		// The page break follows the section only when something was written.
		if (titleWritten)
			pdfDoc.newPage();
	}
	//-----------------------------------------------------
	/** One table per matrix for the given phase. */
	private void writePhase(PdfTableWriter tableWriter, CaseAnalysisRisk ca, Map<CATarget, ? extends Map<Integer, ?>> byTarget,
			int phase, boolean withCaseName) throws Exception
	{
		// Tables follow the iteration order of the map, target by target.
		for (Map.Entry<CATarget, ? extends Map<Integer, ?>> entry : byTarget.entrySet())
		{
			Map<Integer, ?> byPhase = entry.getValue();
			if (byPhase == null)
				continue;
			// A target without a result for this phase, or with a result that is not a CAResult,
			// gives no table.
			Object res = byPhase.get(phase);
			if (!(res instanceof CAResult))
				continue;
			CAResult<?> result = (CAResult<?>) res;
			CAPoint pointModel = null;
			// The first point of the result serves as the model for the table's columns.
			for (Object pt : result)
			{
				if (pt instanceof CAPoint)
				{
					pointModel = (CAPoint) pt;
					break;
				}
			}
			// A matrix without points gives no table.
			if (pointModel == null)
				continue;

			TargetTypePointTableModel model = new TargetTypePointTableModel(ca, pointModel, false);
			model.setResult(result);

			StringBuilder title = new StringBuilder();
			if (withCaseName)
				title.append(ca.getDisplayedName()).append(" - ");
			// Example: "Case A - " + the target's export name + " " + the phase name.
			title.append(entry.getKey().getUserFriendlyExport());
			title.append(' ').append(CATargetWithPhase.getPhaseDisplayName(phase, true));
			tableWriter.writeTable(title.toString(), model, false);
		}
	}
	//-----------------------------------------------------
	private void writeTitle(Document pdfDoc, String title) throws DocumentException
	{
		Phrase phrase = new Phrase(title, new Font(CellStyleProvider.FONT_DEFAULT, 12, Font.NORMAL));
		LineSeparator sep = new LineSeparator();
		// The rule is drawn 5 points below the title's baseline.
		sep.setOffset(-5);
		Paragraph paragraph = new Paragraph();
		paragraph.add(phrase);
		paragraph.add(sep);
		paragraph.add(Chunk.NEWLINE);
		pdfDoc.add(paragraph);
	}
	//-----------------------------------------------------
	@Override
	public Object clone()
	{
		return new OptPrintRiskMatrice();
	}
}
