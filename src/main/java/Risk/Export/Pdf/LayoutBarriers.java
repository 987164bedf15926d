/*
 * Builds the barrier table of the risk report: one header row, then one row per barrier node whose
 * barrier mode is BARRIER, wrapped in a paragraph with spacing after it. Each row shows the
 * identifier, name, description, law label, failure rate, test periods, the PR computed result and
 * the data source, all taken from the node's barrier law. Two helpers format the rate parameter
 * and the periodic test parameters of the law.
 */
package Risk.Export.Pdf;

import Bool.Computation.BDDComputeTypes;
import Bool.Law.ArlLawManager;
import Bool.Law.LawUtils;

import Cvt.Evaluator.EvaluateHelper;
import Cvt.Export.Pdf.DocExport;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import ETree.Doc.BarrierMode;
import ETree.Doc.ELogBarrierLaw;

import Risk.Doc.DLogBarrierNode;
import Risk.Res.ResRisk;

import Util.Math.RateUnit;

import com.lowagie.text.Element;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfPTable;

import java.util.Iterator;

/**
 * Layout des barrières
 *
 */
public class LayoutBarriers extends LayoutRiskTable {
	/**
	 * Constructeur
	 * @param export Exporteur
	 * @param title Titre
	 */
	public LayoutBarriers(DocExport export, String title) {
		super(export, title);
	}

	
	@Override
	protected Element createPDFTable() throws Exception {
		// There are eight relative column widths, and every data row must add exactly eight cells,
		// since PdfPTable fills cells in order and a missing cell would shift all the rows that
		// follow.
		final PdfPTable table = new PdfPTable(8);
		table.setWidths(new int[]{4,15,20,15,18,20,10,20});
		table.setWidthPercentage(100f);

		addCells(table, true,
			ResCvt.getString("GLOBAL_ID"),
			ResCvt.getString("GLOBAL_NAME"),
			ResCvt.getString("GLOBAL_DESCRIPTION"),
			ResCvt.getString("GLOBAL_LAW_TYPE"),
			ResCvt.getString("GLOBAL_FAILURERATE"),
			ResCvt.getString("EXPORT_PDF_TEST_PERIODS"),
			ResRisk.getString("EXPORT_REPORT_PFDAVG"),
			ResCvt.getString("GLOBAL_SOURCE")
		);
		
		final Iterator<? extends Logical> iterator = _cvtDoc.getLogicalManager().getSubManager(12).iterator(301);
		while(iterator.hasNext()){
			final Logical log = iterator.next();
			// Nodes that are not barrier nodes, or whose law is not in BARRIER mode, get no row.
			if (!(log instanceof DLogBarrierNode)) continue;
			final ELogBarrierLaw lawLog = ((DLogBarrierNode)log).getBarrierLaw();
			if (lawLog.getBarrierMode()!=BarrierMode.BARRIER) continue;

			// Ajout de la barrière
			addCells(table, false, String.valueOf(lawLog.getProperty("ID")),
				String.valueOf(lawLog.getProperty("Name")),     // Nom
				String.valueOf(lawLog.getProperty("Desc"))     // Description
			);

			final Law law = lawLog.getLawProperty("Law");
			addCells(table, false, ArlLawManager.getInstance().getLawLabel(law.getID()));
		
			final Param param = ArlLawManager.getLambda(law);
			addCells(table, false, getLambdaText(param));

			// An empty cell is still added for laws without periodic tests so that the row keeps
			// its eight columns.
			if (ArlLawManager.isPeriodicTestLaw(law))
				addCells(table, false, getStrPeriodicTest(law));
			else
				addCells(table, false, "");

			addCells(table, false, getResult(lawLog, BDDComputeTypes.PR));

			// String.valueOf turns a null property into the text "null", so the fallback to the
			// sources of the law constants is used only for an empty string.
			String src = String.valueOf(lawLog.getProperty("datasource"));
			if (src.isEmpty())
				src = LawUtils.getSourceOfConstants(lawLog, "Law", false);
			
			addCells(table, false, src);
			
		}
		
		
		final Paragraph p1 = new Paragraph();
		p1.add(table);
		p1.setSpacingAfter(10f);
		return p1;
	}

	/**
	 * @param param lambda
	 * @return Formatage du lambda
	 * @throws Exception Erreur
	 */
	private final String getLambdaText(Param param) throws Exception{
		if(param==null) return "";
		// A named parameter shows its name and, when a document is present, its evaluated value in
		// parentheses with the per-hour symbol; for example, a name N that evaluates to v gives "N
		// (" + formatted v + symbol + ")". Other parameters use their own text.
		if(param instanceof ParamNamed){
			StringBuilder sb = new StringBuilder() ;
			final ParamNamed paramNamed = (ParamNamed)param;
			sb.append(paramNamed.toString());
			if ( _cvtDoc ==null)return sb.toString();
			final EvaluateHelper helper = _cvtDoc.getLogicalManager().getEvaluateHelper();
			sb.append(" (");
			final double val = helper.evaluate(paramNamed.toString());
			sb.append(_formatter.format(val));
			sb.append(RateUnit.HOUR_1.getSymbol());
			sb.append(")");
			return sb.toString();
		}
		return param.toString();
	}
	
	/**
	 * @param law Loi 
	 * @return Chaine des périodes de test
	 */
	private final String getStrPeriodicTest(final Law law){
		final Param t0;
		final Param t1;
		// Each law ID selects the pair of parameter IDs read for the test periods; an ID that is
		// not listed returns null.
		switch(law.getID()){
		case 4:
			t0 = law.getParamWithID(11);
			t1 = law.getParamWithID(12);
			break;
		case 6:
			t0 = law.getParamWithID(21);
			t1 = law.getParamWithID(22);
			break;

		case 20:
			t0 = law.getParamWithID(55);
			t1 = law.getParamWithID(56);
			break;
		case 24:
			t0 = law.getParamWithID(71);
			t1 = law.getParamWithID(72);
			break;
		default:
			return null;
		}
		StringBuilder sb = new StringBuilder() ;
		sb.append(t0.toString() + t0.getUnit().getSymbol());
		sb.append("(t0 = ");
		sb.append(t1.toString() + t1.getUnit().getSymbol());
		sb.append(")");
		return sb.toString();
	}
}
