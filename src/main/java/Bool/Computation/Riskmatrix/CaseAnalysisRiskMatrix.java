/*
 * Extends the BDD case analysis with risk-matrix results. RISK and OMEGA25 results are declared as
 * simple results for the base storage. RISKFRQ results are kept in a two-level TreeMap keyed first
 * by matrix target, then by consequence target. processResultToRiskFreq builds those RISKFRQ
 * results from UFI or OMEGA25 results, scales each by a frequency parameter whose name comes from
 * getTypeParameterName, and feeds them back through addResult. getCAResult, removeTarget,
 * clearResults and copy treat the extra map alongside the base results, and the table models and
 * point lookups serve the result display.
 */
package Bool.Computation.Riskmatrix;

import Bool.AraliaOptions;
import Bool.Computation.AlbiziaEngineManager;
import Bool.Computation.BDDCAResult;
import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.BDDResultWithRiskProvider;
import Bool.Computation.Ihm.RiskFreqTableModel;
import Bool.Doc.LogAcceptability;
import Bool.Doc.LogConsequence;
import Bool.Doc.LogMatrixModel;
import Bool.Doc.MatrixCoeff;

import Computation.CATargetComparatorCreate;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Ihm.CAResultBox;
import Computation.Ihm.TargetTypePointTableModel;
import Computation.ResultProvider;
import Computation.WrongResultsComputationException;

import Cvt.Document;

import ETree.Box.Result.EPanelResultsMatrice;

import Util.Collection.CvtCollections;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.TableModelWithColumnDefines;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class CaseAnalysisRiskMatrix extends BDDDefaultCaseAnalysis {

	/** Les résultats de fréquence de risque, par cible matrice puis par cible conséquence.*/
	private Map<CATarget, Map<CATarget, BDDCAResult<CAPoint>>> _riskfreq = new TreeMap<>();
	/** Le séparateur du nom des coefficients matrice.*/
	public static final String SEP = "::";

	//==============================================================================================================================
	public CaseAnalysisRiskMatrix(String engineID, String caType) {
		// Adds the risk-matrix option entries to the parameters, from both the options class and
		// the result matrix panel.
		super(engineID, caType);
		AraliaOptions.addRiskMatrixOptions(null, _params);
		EPanelResultsMatrice.addRiskMatrixOptions(_params);
	}

	//==============================================================================================================================
	public BDDDefaultCaseAnalysis clone() {
		// Builds a fresh instance with the same engine ID and case type, then lets copy bring over
		// the results, so the clone stays a CaseAnalysisRiskMatrix.
		BDDDefaultCaseAnalysis clone = new CaseAnalysisRiskMatrix(_engineID, _caseType);
		clone.copy(this);
		return clone;
	}

	//==============================================================================================================================
	public void copy(CaseAnalysis src) {
		super.copy(src);
		// src must be a CaseAnalysisRiskMatrix, or the cast throws ClassCastException.
		CaseAnalysisRiskMatrix Src = (CaseAnalysisRiskMatrix) src;
		CvtCollections.shallowCopy(Src._riskfreq, _riskfreq);
	}

	//==============================================================================================================================
	public CAResultBox getResultBox(Window parent, Document doc) {
		return new ResultBoxRiskMatrix(parent, doc, this);
	}

	//==============================================================================================================================
	protected boolean isStoredAsSimpleBDDCAResult(BDDComputeTypes type) {
		// RISK and OMEGA25 are declared as simple BDD results; every other type follows the base
		// rule.
		if (type == BDDComputeTypes.RISK || type == BDDComputeTypes.OMEGA25) {
			return true;
		}
		return super.isStoredAsSimpleBDDCAResult(type);
	}

	//==============================================================================================================================
	public void addResult(CAResult caResult) {
		Object computeType = caResult.getComputeType();
		assert computeType != null;

		CATarget target = caResult.getTarget();
		// RISKFRQ results bypass the base storage. The result must be a CAResultRiskFreq, and it
		// is filed under its matrix target, with the inner map created the first time that matrix
		// is seen.
		if (computeType.equals(BDDComputeTypes.RISKFRQ)) {
			CAResultRiskFreq cariskFreq = (CAResultRiskFreq) caResult;
			CATarget matrixTg = cariskFreq.getMatrixTgt();
			Map<CATarget, BDDCAResult<CAPoint>> conseqRisqkFreqs = _riskfreq.get(matrixTg);
			if (conseqRisqkFreqs == null) {
				conseqRisqkFreqs = new TreeMap<>();
				_riskfreq.put(matrixTg, conseqRisqkFreqs);
			}
			// Each consequence is expected once per matrix. With assertions disabled, a duplicate
			// replaces the earlier result.
			assert !conseqRisqkFreqs.containsKey(target);
			conseqRisqkFreqs.put(target, cariskFreq);
		} else {
			super.addResult(caResult);
		}
	}

	//==============================================================================================================================
	public boolean containsETreeRiskMatrixResult() {
		// Gives true as soon as one matrix holds at least one frequency result. An empty outer
		// map, or only empty inner maps, gives false.
		Collection<Map<CATarget, BDDCAResult<CAPoint>>> result = _riskfreq.values();
		for (Map<CATarget, BDDCAResult<CAPoint>> map : result) {
			if (map == null) {
				continue;
			}
			if (!map.isEmpty()) {
				return true;
			}
		}

		return false;
	}

	//==============================================================================================================================
	public void removeTarget(int dataType, CATarget target) {
		super.removeTarget(dataType, target);
		// The target is removed both as a matrix key and as a consequence key in each remaining
		// inner map, since a target can play either role.
		_riskfreq.remove(target);

		Collection<Map<CATarget, BDDCAResult<CAPoint>>> conseqRisqkFreqs = _riskfreq.values();
		for (Map<CATarget, BDDCAResult<CAPoint>> map : conseqRisqkFreqs) {
			map.remove(target);
		}
	}

	//==============================================================================================================================
	public CAResult getCAResult(Object... params) {
		// params is read by position: index 1 is the compute type and index 2 the target, which is
		// the matrix target for RISKFRQ. Fewer than three entries, or a null target, give null.
		if (params.length < 3) {
			return null;
		}
		CATarget tgt = (CATarget) params[2];
		if (tgt == null) {
			return null;
		}
		Object computeType = params[1];
		// For RISKFRQ, index 3 is the consequence target. A missing fourth entry, an unknown
		// matrix or an unknown consequence each give null; every other type goes to the base
		// lookup.
		if (computeType.equals(BDDComputeTypes.RISKFRQ)) {
			if (params.length < 4) {
				return null;
			}
			CATarget conseqTgt = (CATarget) params[3];
			Map<CATarget, BDDCAResult<CAPoint>> conseqRisqkFreqs = _riskfreq.get(tgt);
			if (conseqRisqkFreqs == null) {
				return null;
			}
			return conseqRisqkFreqs.get(conseqTgt);
		}
		return super.getCAResult(params);
	}

	//==============================================================================================================================
	public void clearResults() {
		super.clearResults();
		_riskfreq.clear();
	}


	//==============================================================================================================================
	public TableModel getRiskTableModel() {
		// Gathers the RISK results into a list for the inner RiskMatrixTableModel, whose renderer
		// shows the class column as a risk interval.
		List<BDDCAResult<CAPoint>> results = new ArrayList<>();
		for (BDDCAResult<CAPoint> resProba : getCAResults(BDDComputeTypes.RISK)) {
			results.add(resProba);
		}
		TargetTypePointTableModel model =  new RiskMatrixTableModel(this);
		model.setResult(results);

		return model;
	}

	//==============================================================================================================================
	public TableModel getRiskFreqTableModel() {
		List<BDDCAResult<CAPoint>> results = new ArrayList<>();
		Collection<BDDCAResult<CAPoint>> resProbas = getRiskFreqResults();
		for (BDDCAResult<CAPoint> resProba : resProbas) {
			results.add(resProba);
		}
		// The model's template point comes from createPoint with the current withMean and withSum
		// flags, so the columns follow those settings.
		RiskFreqTableModel model =  new RiskFreqTableModel(this, createPoint(withMean(), withSum(), false, 0));
		model.setResult(results);

		return model;
	}

	//==============================================================================================================================
	public CAPointRiskMatrix getCAPointRiskMatrix(LogMatrixModel matrix, LogConsequence csq, String phase) {
		CATarget matrixTgt = null;
		CATarget csqTgt = null;
		try {
			// Both targets are resolved through the compute helper of the matrix's document. A
			// WrongResultsComputationException makes the whole lookup give null.
			matrixTgt = getTarget(matrix.getDoc().getLogicalManager().getComputeHelper(), matrix.getVariableName());
			csqTgt = getTarget(matrix.getDoc().getLogicalManager().getComputeHelper(), csq.getVariableName());
		} catch (WrongResultsComputationException e) {
			return null;
		}
		@SuppressWarnings("unchecked")
		// On utilise des CAPointRiskMatrix
		BDDCAResult<CAPointRiskMatrix> resultRisk = (BDDCAResult<CAPointRiskMatrix>) getCAResultsMap(BDDComputeTypes.RISK).get(matrixTgt);
		if (resultRisk == null) {
			return null;
		}
		Iterator<CAPointRiskMatrix> it = resultRisk.iterator();
		while(it.hasNext()) {
			CAPointRiskMatrix pt = it.next();
			// Consequence targets are compared with ==, so csqTgt must be the very object the
			// point holds. The first match is returned, and no match gives null.
			if (pt.getConsequenceTgt() == csqTgt) {
				return pt;
			}
		}
		return null;
	}

	//==============================================================================================================================
	final public LogAcceptability getAcceptability(LogMatrixModel matrix, LogConsequence csq, String phase) {
		CAPointRiskMatrix pt = getCAPointRiskMatrix(matrix, csq, phase);
		if (pt == null) {
			return null;
		}
		// The point's y value and then its x value select the acceptability cell of the matrix; a
		// missing point gives null.
		return matrix.getAcceptability(pt._yValue, pt._xValue);
	}

	//==============================================================================================================================
	final public double getRiskFreq(LogMatrixModel matrix, LogConsequence csq, String phase) {
		CAPointRiskMatrix pt = getCAPointRiskMatrix(matrix, csq, phase);
		if (pt == null) {
			return Double.NaN;
		}
		// Value index 0 of the point is the risk frequency and must be a Double. NaN means that no
		// point was found.
		return (Double) pt.getValue(0, null);
	}

	//==============================================================================================================================
	public Collection<BDDCAResult<CAPoint>> getRiskFreqResults() {
		// Flattens the frequency results of every matrix into one list. The order is by matrix
		// target, then by consequence target, as the TreeMaps hold them.
		List<BDDCAResult<CAPoint>> riskFreqCollection = new ArrayList<>();
		Collection<Map<CATarget, BDDCAResult<CAPoint>>> conseqRisqkFreqs = _riskfreq.values();
		for (Map<CATarget, BDDCAResult<CAPoint>> map : conseqRisqkFreqs) {
			riskFreqCollection.addAll(map.values());
		}

		return riskFreqCollection;
	}

	//==============================================================================================================================
	public Collection<BDDCAResult<CAPoint>> getScenariosUFIResults() {
		List<BDDCAResult<CAPoint>> scenariosCollection = new ArrayList<>();
		for (BDDCAResult<CAPoint> bddcaResult : getCAResults(BDDComputeTypes.UFI)) {
			// Keeps only the UFI results whose target attribute isroot2_GRIF parses as true.
			// Boolean.parseBoolean gives false for null and for any text other than "true",
			// ignoring case.
			String root2Att  = getAttributValue(bddcaResult.getTarget(), "isroot2_GRIF");
			if (Boolean.parseBoolean(root2Att)) {
				scenariosCollection.add(bddcaResult);
			}
		}
		return scenariosCollection;
	}

	//==============================================================================================================================
	/* On ajoute à _riskfreq, pour chaque matrice de matrixTgts, les résultats OMEGA25 ou UFI (suivant type) multipliés par le coefficient de fréquence de la conséquence */
	public void processResultToRiskFreq(Collection<CATarget> matrixTgts, BDDComputeTypes type) {
		// Each matrix × consequence pair gives its own result, so 2 matrices and 3 qualifying
		// consequences add 6 results. getCAResults is fetched again for every matrix.
		for (CATarget matrixTgt : matrixTgts) {
			Collection<BDDCAResult<CAPoint>> results = getCAResults(type);
			for (BDDCAResult<CAPoint> bddcaResult : results) {
				CATarget conseq = bddcaResult.getTarget();
				// Only consequences whose logical has data type 44 are converted; every other
				// target is skipped.
				if (conseq instanceof CATargetLogical && ((CATargetLogical)conseq).getLogical().getDataType() == 44) {
					CAResultRiskFreq newRes = new CAResultRiskFreq();
					newRes.setMatrixTgt(matrixTgt);
					String conseqName = conseq.getTargetName();
					String matrixName = matrixTgt.getTargetName();
					String paramFreqName = getTypeParameterName(conseqName, matrixName, MatrixCoeff.CoeffType.FREQUENCE.name());
					// For consequence C and matrix M, the parameter name is C::M::FREQUENCE after
					// quoting. A missing parameter skips that pair without adding a result.
					Double coefFreq = getParameterValue(paramFreqName);
					if (coefFreq == null) {
						continue;
					}
					// For a type other than UFI or OMEGA25, the new result gets no points or
					// statistics but is still added.
					if (type == BDDComputeTypes.UFI) {
						newRes.copyUFI(bddcaResult, coefFreq);
					} else if (type == BDDComputeTypes.OMEGA25) {
						newRes.copyOmega25(bddcaResult, coefFreq);
					}
					// addResult files the result under matrixTgt. Running this twice for the same
					// pair trips the duplicate assertion there.
					addResult(newRes);
				}
			}
		}
	}

	//==============================================================================================================================
	public static String getTypeParameterName(String csqExportName, String matExportName, String typeName) {
		// Joins the consequence name, matrix name and type name with SEP; for example, C, M and
		// FREQUENCE give C::M::FREQUENCE before AlbiziaEngineManager.quote is applied.
		StringBuilder sb = new StringBuilder();
		sb.append(csqExportName);
		sb.append(SEP);
		sb.append(matExportName);
		sb.append(SEP);
		sb.append(typeName);
		return AlbiziaEngineManager.quote(sb.toString());
	}

	//==============================================================================================================================
	public Map<CATarget, Map<CATarget, BDDCAResult<CAPoint>>> getRiskFreqMap() {
		//on trie les cibles matrice avec CATargetComparatorCreate
		Map<CATarget, Map<CATarget, BDDCAResult<CAPoint>>> map = new TreeMap<>(new CATargetComparatorCreate());
		// Returns a new outer map, but the inner maps are the same objects as in _riskfreq, so
		// changing them changes this analysis's results.
		map.putAll(_riskfreq);
		return map;
	}

	//=======================================================================================
	@Override
	public ResultProvider createResultProvider() {
		return new BDDResultWithRiskProvider(this);
	}

	//==============================================================================================================================
	/** TableModel des résultats de la matrice de risque.*/
	private class RiskMatrixTableModel extends TargetTypePointTableModel implements TableModelWithColumnDefines {

		/** Rendu de la classe sous forme d'intervalle de risque.*/
		private CvtTableCellRenderer _simplifiedRenderer = new CvtTableCellRenderer() {

			protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
				// Maps the view row back to the model row, and then to a pair of result index and
				// point index, to find the point behind the cell.
				int[] idx = getCAPoint(table.convertRowIndexToModel(row));
				CAResult<CAPoint> result = _results.get(idx[0]);
				CAPoint pt = result.get(idx[1]);

				// Value index 1 is the class. For a connected matrix target it is truncated to int
				// and shown as that matrix's risk interval; otherwise it is printed as a number.
				double x = (Double)pt.getValue(1, CaseAnalysisRiskMatrix.this.getParams());
				if (pt instanceof CAPointRiskMatrix) {
					CATarget matTgt = ((CAPointRiskMatrix)pt).getMatrixTgt();
					if (matTgt!=null && matTgt.isConnected()) {
						// Looks up the matrix logical of data type 57 by the target's engine ID;
						// the result is cast to LogMatrixModel.
						LogMatrixModel log =  (LogMatrixModel) CaseAnalysisRiskMatrix.this.getLogical(57, matTgt.getEngineID(), false);
						return log.getRiskInterval((int) x);
					}
				}

				return String.valueOf(x);
			}
		};

		//=======================================================================================
		public RiskMatrixTableModel(CaseAnalysis ca) {
			super(ca, new CAPointRiskMatrix(null, -1.0, -1.0, -1.0, -1.0), false);
		}

		//=======================================================================================
		public TableCellRenderer getCellRenderer(int row, int col) {
			// On utilise le renderer simplifié pour la deuxième valeur : la classe.
			if (col-getBaseSize() == 1)
				return _simplifiedRenderer;
			// Every cell other than the class column gets no specific renderer from this model.
			return null;
		}

		//=======================================================================================
		public TableCellRenderer getColumnCellRenderer(int column) {
			// No column-wide renderer is given. The size methods below return 0, and the editor
			// methods return null for every cell.
			return null;
		}

		//=======================================================================================
		public int getColPreferedSize(int col) {
			return 0;
		}

		//=======================================================================================
		public int getColMaxSize(int col) {
			return 0;
		}

		//=======================================================================================
		public int getColMinSize(int col) {
			return 0;
		}

		@Override
		public TableCellEditor getColumnCellEditor(int col) {
			return null;
		}

		@Override
		public TableCellEditor getCellEditor(int row, int col) {
			return null;
		}
	}

}
