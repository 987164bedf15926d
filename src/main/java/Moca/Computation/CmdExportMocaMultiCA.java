/*
 * Exports one chosen Moca result kind for several case analyses into a single merged table,
 * optionally limited to one target. For each case analysis, the compute type picks both a
 * localized title and the result set to fetch. Types that have a subtype use the matching full
 * statistics table, and the place-sojourn and transition types fetch a single CAResult. Results
 * are filtered by target and wrapped in one TargetTypePointTableModel per case analysis. All the
 * models are then merged by RawMergingTableModel and passed to a single writeTable call.
 */
package Moca.Computation;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.CmdExportCA;
import Computation.Ihm.TargetTypePointTableModel;

import Cvt.Document;

import Moca.ResMoca;

import Util.Export.Excel.XlsWriter;
import Util.Export.TableWriter;
import Util.Swing.Table.RawMergingTableModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.table.TableModel;

/**
 * Command d'exportation des resultats Moca
 */
public class CmdExportMocaMultiCA extends CmdExportCA
{
	private MocaComputeType _mocaComputeType;
	/**
	 * A null target means that results for every target are exported.
	 */
	private CATarget _caTarget;

	/**
	 * Constructeur
	 *
	 * @param doc
	 * @param ca
	 * @param writer
	 *            writer to write vectors/matrices
	 * @param caTarget
	 * @param mocaComputeType
	 */
	public CmdExportMocaMultiCA(Document doc, List<CaseAnalysis> ca, TableWriter writer, CATarget caTarget,
			MocaComputeType mocaComputeType)
	{
		super(doc, ca, writer);
		_mocaComputeType = mocaComputeType;
		_caTarget = caTarget;
	}

	/**
	 * Creates a new work sheet for vectors writing
	 * 
	 * @param writer
	 *            writer to write a vector
	 */
	@Override
	protected void createWorkSheets(TableWriter writer) throws Exception
	{
		// defines all standard worksheets
		createWorkSheet(writer, _caTarget);
	}

	/**
	 * Appends the results to the given list and skips null entries. A null selectedTarget keeps
	 * every result; otherwise only results whose target equals it are kept. For example, with
	 * results for targets A, B and B and B selected, two results are kept.
	 */
	private void createResults(CATarget selectedTarget, Collection<CAResult> bddResults, List<CAResult> results)
	{
		for (CAResult res : bddResults)
		{
			if (res == null)
				continue;

			CATarget tg = res.getTarget();

			if (selectedTarget == null)
			{
				results.add(res);
			}
			else if (tg.equals(selectedTarget))
			{
				results.add(res);
			}
		}
	}

	private void createWorkSheet(TableWriter writer, CATarget selectedTarget) throws Exception
	{
		List<TableModel> models = new ArrayList<>();
		StringBuilder title = new StringBuilder();
		// get all results possible for each Cas
		for (CaseAnalysis ca : _cas)
		{
			List<CAResult> results = new ArrayList<>();
			MocaCaseAnalysisForVars nodeCa = (MocaCaseAnalysisForVars) ca;
			Collection<CAResult> bddResults = null;
			// The title is rebuilt for each case analysis, so once the loop ends it holds the
			// title of the last case analysis. A selected target prefixes it as "name - ".
			title = new StringBuilder();
			if (selectedTarget != null)
			{
				title.append(selectedTarget.getTargetName() + " - ");
			}

			// The subtype is checked first; only types with no subtype are matched against the
			// five single-result constants.
			if (_mocaComputeType.getSubType() != null)
			{
				if (_mocaComputeType.getSubType().equals(MocaComputeType.MocaComputeSubType.STAT))
				{
					title.append(ResMoca.getString("DLG_ES_ES_TITLE"));
					bddResults = nodeCa.getFullESTableModelByMocaComputeType(null, _mocaComputeType);
				}
				else if (_mocaComputeType.getSubType().equals(MocaComputeType.MocaComputeSubType.STAT_HST))
				{
					title.append(ResMoca.getString("DLG_ES_HST_TITLE"));
					bddResults = nodeCa.getFullESHSTTableModelByMocaComputeType(null, _mocaComputeType);
				}
				else if (_mocaComputeType.getSubType().equals(MocaComputeType.MocaComputeSubType.STAT_EQUI))
				{
					title.append(ResMoca.getString("DLG_ES_HSTEQUI_TITLE"));
					bddResults = nodeCa.getFullHSTEquiTableModelByMocaComputeType(null, _mocaComputeType);
				}
				else if (_mocaComputeType.getSubType().equals(MocaComputeType.MocaComputeSubType.STAT_DEFINED))
				{
					title.append(ResMoca.getString("DLG_ES_HSTDEFINED_TITLE"));
					bddResults = nodeCa.getFullHSTDefinedTableModelByMocaComputeType(null, _mocaComputeType);
				}
				else if (_mocaComputeType.getSubType().equals(MocaComputeType.MocaComputeSubType.STAT_FIX))
				{
					title.append(ResMoca.getString("DLG_ES_HSTFIX_TITLE"));
					bddResults = nodeCa.getFullHSTFixedStepTableModelByMocaComputeType(null, _mocaComputeType);
				}
				else if (_mocaComputeType.getSubType().equals(MocaComputeType.MocaComputeSubType.CHRO))
				{
					title.append(ResMoca.getString("DLG_ES_CHRO_TITLE"));
					bddResults = nodeCa.getFullESChroTableModelByMocaComputeType(null, _mocaComputeType);
				}
			}
			else if (_mocaComputeType.equals(MocaComputeType.PLACE_SOUJOURN))
			{
				title.append(ResMoca.getString("DLG_PLACE_SOJOURN_ALL_PLACES"));
				// The single result is wrapped in a list so that the same target filter handles
				// both kinds of result.
				bddResults = returnListOfResults(
						nodeCa.getCAResult(3, MocaComputeType.PLACE_SOUJOURN, null));
			}
			else if (_mocaComputeType.equals(MocaComputeType.PLACE_SOJOURN_SPECIF))
			{
				title.append(ResMoca.getString("DLG_PLACE_SOJOURN_SPECIF_PLACES"));
				bddResults = returnListOfResults(
						nodeCa.getCAResult(3, MocaComputeType.PLACE_SOJOURN_SPECIF, null));
			}
			else if (_mocaComputeType.equals(MocaComputeType.TRANS_FREQ))
			{
				title.append(ResMoca.getString("DLG_TRANS_FREQ_TITLE"));
				bddResults = returnListOfResults(
						nodeCa.getCAResult(3, MocaComputeType.TRANS_FREQ, null));
			}
			else if (_mocaComputeType.equals(MocaComputeType.TRANS_FREQ_SPECIF))
			{
				title.append(ResMoca.getString("DLG_TRANS_FREQ_SPECIF_TITLE"));
				bddResults = returnListOfResults(
						nodeCa.getCAResult(3, MocaComputeType.TRANS_FREQ_SPECIF, null));
			}
			else if (_mocaComputeType.equals(MocaComputeType.TRANS_HISTO))
			{
				title.append(ResMoca.getString("DLG_TRANS_HST_TITLE"));
				bddResults = returnListOfResults(
						nodeCa.getCAResult(3, MocaComputeType.TRANS_HISTO, null));
			}
			// for each ca, create result (respecting selected filters)
			createResults(selectedTarget, bddResults, results);
			// A fresh results list and model are made for each case analysis, so one case's rows
			// never reach another case's model.
			TargetTypePointTableModel model = new TargetTypePointTableModel(nodeCa, new MocaCAPointTime(),
					nodeCa.getModifiedParameters());
			model.setResult(results);
			models.add(model);
		}
		// The per-case models are merged in the order of _cas.
		RawMergingTableModel mergedTableModels = new RawMergingTableModel(models);
		// Only the excel writer gets the title; other writers get an empty one
		writer.writeTable(writer.getClass().equals(XlsWriter.class) ? title.toString() : "", mergedTableModels, false);
	}
	
	/**
	 * Returns an empty list for a null result and a one-element list otherwise.
	 */
	private List<CAResult> returnListOfResults(CAResult res)
	{
		List<CAResult> results = new ArrayList<CAResult>();
		if (res != null)
			results.add(res);
		return results;		
	}
}
