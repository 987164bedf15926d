/*
 * Exports one BDD case analysis's results as worksheets through a TableWriter. First, for each
 * probability/frequency type, it writes a standard sheet, a synthesis sheet and a sojourn-time
 * sheet. Next come one importance-factor sheet per type, a cut-set synthesis sheet and a cut list.
 * Only the first analysis in the list is exported. Standard sheets and the cut list are skipped
 * when detailed export is off. Titles are codes or localized labels, depending on
 * _exportTitleAsCode.
 */
package Bool.Computation;

import Bool.Computation.Ihm.SoujourTimeTableModel;
import Bool.Computation.Ihm.SynthesisTableModel;
import Bool.Res.ResAralia;

import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.CmdExportCA;
import Computation.Ihm.TargetTypePointTableModel;

import Cvt.Document;

import Util.Export.TableWriter;
import Util.Swing.Table.TableModelMultiHorizontal;

import java.util.Collection;
import java.util.List;

import javax.swing.table.TableModel;

public class CmdExportBDDCA extends CmdExportCA
{
	private boolean _withDetailledExport = false;

	private static final String SUFF_SYNTHESIS		= "_SYNTHESIS";
	private static final String SUFF_SOJOURN_TIME	= "_SOJOURN";

	public CmdExportBDDCA(Document doc, List<CaseAnalysis> cas, TableWriter writer)
	{
		super(doc,cas,writer);
		// A null document turns detailed export on. The short-circuit means _doc's options are
		// read only when doc is non-null, and the "LightResultExport" option turns detailed export
		// off.
		_withDetailledExport = doc==null || !_doc.getDocOptions().isProperty("Appl","LightResultExport");
	}

	@Override
	protected void createWorkSheets(TableWriter writer) throws Exception
	{
		/*
		 * probabilités et fréquence
		 */
		for ( BDDComputeTypes computeType : BDDDefaultCaseAnalysis.PR_FREQ_TYPES ) {
			// Passing true means a sojourn-time sheet is always requested for these types.
			createWorkSheets(writer,computeType,true);
		}

		/*
		 * Facteurs d'importance
		 */
		for ( BDDComputeTypes computeType : BDDDefaultCaseAnalysis.IF_TYPES ) {
			// An importance-factor sheet is written for every type, even in light export.
			createIFWorkSheet(writer, computeType);
		}
		
		/*
		 * Synthèse des coupes
		 */
		createWorkSheetCutsSynth(writer);

		/*
		 * Coupes
		 */
		if ( _withDetailledExport ) createWorkSheetCuts(writer);
	}

	private BDDDefaultCaseAnalysis getCA()
	{
		// Only the first analysis is used, and it must be a BDDDefaultCaseAnalysis. An empty list
		// throws IndexOutOfBoundsException.
		return (BDDDefaultCaseAnalysis) _cas.get(0);
	}
	
	@SuppressWarnings("unchecked")
	private void createWorkSheets(TableWriter writer,BDDComputeTypes computeType, boolean createSejournTime) throws Exception
	{
		// The results are fetched once and shared by up to three sheets for this type.
		Collection<BDDCAResult<CAPoint>> res = getCA().getCAResults(computeType);

		/*
		 * Les résultats "standard"
		 */
		if ( _withDetailledExport	) createStandardResultWorkSheet(writer,res,computeType);
		/*
		 * Feuilles de synthèse  
		 */
		createSynthWorkSheet(writer,res,computeType);
		/*
		 * Synthèse pour le temps de séjour des probas/fréquence
		 */
		if ( createSejournTime ) createSojournTimeWorkSheetPRSynth(writer,res,computeType);
	}

	private void createSynthWorkSheet(TableWriter writer, Collection<BDDCAResult<CAPoint>> res,BDDComputeTypes computeType) throws Exception
	{
		// Null or empty results write no sheet, so the number of sheets per export can vary.
		if ( res == null || res.isEmpty() )
			return;
		// With code titles this is the type's enum name plus "_SYNTHESIS". Otherwise it is the
		// function name, a space, and the localized synthesis label.
		String title = _exportTitleAsCode? (computeType.name() + SUFF_SYNTHESIS): (computeType.getFunctionName() + " " + ResAralia.getString("DLG_RESULT_PROBA_SYNTHESIS"));
		writer.writeTable(title, new SynthesisTableModel(res), false);
	}

	private void createSojournTimeWorkSheetPRSynth(TableWriter writer,Collection<BDDCAResult<CAPoint>> res, BDDComputeTypes computeType) throws Exception
	{
		// The same empty-result rule applies: no results means no sojourn-time sheet.
		if ( res == null || res.isEmpty() )
			return;
		String title = _exportTitleAsCode? (computeType.name() + SUFF_SOJOURN_TIME): (computeType.getFunctionName() + " " + ResAralia.getString("DLG_RESULT_PROBA_SOJOURN"));
		writer.writeTable(title, new SoujourTimeTableModel(res), false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createStandardResultWorkSheet(TableWriter writer, Collection<BDDCAResult<CAPoint>> res, BDDComputeTypes computeType) throws Exception
	{
		String title = _exportTitleAsCode? computeType.name(): computeType.getFunctionName();
		// The template point is built from the analysis's mean, tries-probability and
		// quantile-interval settings, and the table model receives it together with the results.
		CAPoint ptModel = getCA().createPoint(getCA().withMean(), getCA().withMean(), getCA().withTriesProba(), QuantilisableResultUtil.getNbOfItvQuantilesProba(getCA().getParams()));
		TargetTypePointTableModel model = new TargetTypePointTableModel(getCA(), ptModel, null);
		// The raw Collection cast hands the typed results to setResult; the suppression
		// annotations exist for this cast.
		model.setResult((Collection)res);
		TableModel unified = new TableModelMultiHorizontal(model, new int[]{1});
		writer.writeTable(title, unified, false);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createIFWorkSheet(TableWriter writer,BDDComputeTypes ifType) throws Exception
	{
		String title = _exportTitleAsCode? ifType.name(): ifType.toString();
		TableModel model = getCA().getImportanceFactorTableModel(getCA().getImportanceFactorMap(ifType));
		TableModel unified = new TableModelMultiHorizontal(model, new int[]{1});
		writer.writeTable(title, unified, false);
	}

	private void createWorkSheetCutsSynth(TableWriter writer) throws Exception
	{
		String title = _exportTitleAsCode	?	 "CUTS_SYNTHESIS": ResAralia.getString("DLG_RESULT_CUTS_SYNTHESIS");
		// The cut-set synthesis sheet is written even in light export. Index 0 is the same
		// argument used for the cut list below.
		TableModel model = getCA().getCutsSyntheseTableModel(0);
		writer.writeTable(title, model, false);
	}
	
	private void createWorkSheetCuts(TableWriter writer) throws Exception
	{
		String title = _exportTitleAsCode	?	"CUTS_LIST": ResAralia.getString("DLG_RESULT_CUTS_LIST");
		TableModel model = getCA().getCutsTableModel(0);
		// The cut list gets the same TableModelMultiHorizontal wrapping with {1} as the standard
		// and importance-factor sheets.
		TableModel unified = new TableModelMultiHorizontal(model, new int[]{1});
		writer.writeTable(title, unified, false);
	}
}
