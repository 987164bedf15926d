/*
 * Builds the results panel of one output from an OMocaCaseAnalysis: a flows table giving, per
 * flow, the mean, reference and nominal production and the efficiency, and below it a table of
 * time per production level when that analysis holds any levels for the output. The constructor
 * stores its arguments and then runs doCreate, which reads them. getTables hands both tables to
 * OPanelResult.export, which writes each as its own sheet named by its key. Panels sort by output
 * name.
 */
package Petro.Computation.Ihm;

import Computation.Case.CATarget;

import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import Petro.Computation.CATargetOutputNominal;
import Petro.Computation.CATargetOutputRef;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Computation.Ihm.Compared.OResultCompared;
import Petro.Doc.OLogFlow;
import Petro.Res.ResPetro;

import Util.Collection.Comparator.AlphaNumComparator;
import Util.DigitsFormater;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;

/**
 * Résultats de production d'une sortie : pour chaque flux calculé, la production moyenne, la
 * production de référence et nominale (moyennes sur la durée simulée ; sans profil de référence,
 * la référence est la production nominale), et l'efficacité de production (production moyenne
 * rapportée à la référence) ; puis, si les niveaux de production sont calculés, le temps passé à
 * chaque niveau.
 */
@SuppressWarnings("serial")
public class OutputResultsPanel extends OPanelResult implements Comparable<OutputResultsPanel>, OResultCompared {

	/**
	 * Column indexes of the flows table; they must follow the order of the addColumn calls in
	 * doCreate.
	 */
	public static final int COL_FLOW = 0;
	public static final int COL_MEAN = 1;
	public static final int COL_REF = 2;
	public static final int COL_NOMINAL = 3;
	public static final int COL_EFFICIENCY = 4;

	private static final Comparator<String> COMPARATOR = AlphaNumComparator.getInstance(true);

	private final Logical _output;
	private final OMocaCaseAnalysis _ca;
	private final DigitsFormater _df;
	private final DigitsFormater _dfPercent;
	/**
	 * Set by doCreate; the levels table stays null when the output has no production levels.
	 */
	private CvtJXTableDigits _flowsTable;
	private CvtJXTableDigits _levelsTable;

	public OutputResultsPanel(Logical output, OMocaCaseAnalysis ca, DigitsFormater df, DigitsFormater dfPercent) {
		_output = output;
		_ca = ca;
		_df = df;
		_dfPercent = dfPercent;
		doCreate();
	}

	public Logical getOutput() {
		return _output;
	}

	/** Titre des résultats : le nom de la sortie. */
	public String getTitle() {
		return _output.getExport();
	}

	@Override
	public void doCreate() {
		CvtDefaultTableModel flows = new CvtDefaultTableModel() {
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return columnIndex == COL_FLOW ? String.class : Double.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		flows.addColumn(ResPetro.getString("DLG_RESULT_FLOW"), null);
		flows.addColumn(ResPetro.getString("DLG_RESULT_MEAN_PRODUCTION"), null);
		flows.addColumn(ResPetro.getString("DLG_RESULT_OUTPUT_REF"), null);
		flows.addColumn(ResPetro.getString("DLG_RESULT_OUTPUT_NOMINAL"), null);
		flows.addColumn(ResPetro.getString("DLG_RESULT_PRODUCTION_EFFICIENCY"), null);

		// Each flow maps to {mean, reference, nominal}, where NaN means not computed. Insertion
		// order puts flows with a mean production first, then flows only found among targets.
		Map<OLogFlow, double[]> values = new LinkedHashMap<>();
		for (Map.Entry<OLogFlow, Double> e : _ca.getMeanProds(_output).entrySet()) {
			values.computeIfAbsent(e.getKey(), f -> new double[] { Double.NaN, Double.NaN, Double.NaN })[0] = e.getValue();
		}
		// Targets of other outputs are skipped by identity with _output; if one flow has several
		// reference or nominal targets, the last one wins.
		for (CATarget tgt : _ca.getAllTargets(100)) {
			if (tgt instanceof CATargetOutputRef && ((CATargetOutputRef) tgt).getLogical() == _output) {
				values.computeIfAbsent(((CATargetOutputRef) tgt).getFlow(), f -> new double[] { Double.NaN, Double.NaN, Double.NaN })[1] = _ca
						.getMeanOverTime(tgt);
			} else if (tgt instanceof CATargetOutputNominal && ((CATargetOutputNominal) tgt).getLogical() == _output) {
				values.computeIfAbsent(((CATargetOutputNominal) tgt).getFlow(), f -> new double[] { Double.NaN, Double.NaN, Double.NaN })[2] = _ca
						.getMeanOverTime(tgt);
			}
		}
		for (Map.Entry<OLogFlow, double[]> e : values.entrySet()) {
			double[] v = e.getValue();
			// sans profil de référence, la référence est la production nominale (voir OTabProfilsUtils)
			if (Double.isNaN(v[1])) {
				// For example, reference NaN and nominal 50 gives a reference of 50; if both are
				// NaN, the reference stays NaN.
				v[1] = v[2];
			}
			// For example, mean 40 over reference 50 gives 0.8, shown as a percentage. A reference
			// that is zero, negative or NaN, or a NaN mean, gives NaN.
			double eff = v[1] > 0. && !Double.isNaN(v[0]) ? v[0] / v[1] : Double.NaN;
			String flow = e.getKey().getExport();
			String units = e.getKey().formatUnits();
			// The flow label gets its units in parentheses only when they are non-empty.
			flows.addRow(Arrays.asList((Object) (units == null || units.isEmpty() ? flow : flow + " (" + units + ")"), v[0], v[1], v[2], eff));
		}
		_flowsTable = new CvtJXTableDigits(flows, _df);
		_flowsTable.setName(getTitle());
		_flowsTable.setPercentColumn(new int[] { COL_EFFICIENCY });
		OJXTablePanelResult flowsPanel = new OJXTablePanelResult(this, _flowsTable, true);
		flowsPanel.setBorder(BorderFactory.createTitledBorder(getTitle()));

		// Grid row counter: the flows table takes row 0 with vertical weight 100, and the levels
		// table takes the next row with weight 50.
		int y = 0;
		add(flowsPanel, new GBC(0, y++).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));

		// Keys are production levels; in OMocaCaseAnalysis they are kept in a TreeMap, so rows
		// come out in ascending level order.
		Map<Integer, Double> levels = _ca.getProductionLevels(_output);
		if (!levels.isEmpty()) {
			CvtDefaultTableModel lvl = new CvtDefaultTableModel() {
				@Override
				public Class<?> getColumnClass(int columnIndex) {
					return columnIndex == 0 ? Integer.class : Double.class;
				}

				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			lvl.addColumn(ResPetro.getString("DLG_RESULT_PRODUCTION_LEVEL"), null);
			lvl.addColumn(ResPetro.getString("DLG_RESULT_PRODUCTION_LEVEL_TIME"), null);
			for (Map.Entry<Integer, Double> e : levels.entrySet()) {
				lvl.addRow(Arrays.asList((Object) e.getKey(), e.getValue()));
			}
			// Without a percent formatter, the general number formatter is used.
			_levelsTable = new CvtJXTableDigits(lvl, _dfPercent == null ? _df : _dfPercent);
			// The name differs from the flows table's name, so the two entries of getTables never
			// collide as sheet names.
			_levelsTable.setName(getTitle() + " - " + ResPetro.getString("DLG_RESULT_PRODUCTION_LEVEL"));
			_levelsTable.setPercentColumn(new int[] { 1 });
			// Without buttons: the flows panel's export button already exports this whole panel,
			// levels table included.
			OJXTablePanelResult lvlPanel = new OJXTablePanelResult(this, _levelsTable, false);
			lvlPanel.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_RESULT_PRODUCTION_LEVEL")));
			add(lvlPanel, new GBC(0, y++).setFill(GBC.BOTH).setWeight(100, 50).setInsets(2));
		}
	}

	/** @return true si la sortie a au moins un flux calculé */
	public boolean containsData() {
		// Valid only after doCreate; it is false when no flow had a mean production or a matching
		// target.
		return _flowsTable.getModel().getRowCount() > 0;
	}

	@Override
	public Map<String, CvtJXTableDigits> getTables() {
		Map<String, CvtJXTableDigits> tables = new LinkedHashMap<>();
		tables.put(getTitle(), _flowsTable);
		if (_levelsTable != null) {
			tables.put(_levelsTable.getName(), _levelsTable);
		}
		return tables;
	}

	/** Les résultats des sorties sont rangés par nom de sortie. */
	@Override
	public int compareTo(OutputResultsPanel o) {
		// Outputs with the same export name compare as equal.
		return COMPARATOR.compare(getTitle(), o.getTitle());
	}

	@Override
	public String toString() {
		return getTitle() + " " + ResCvt.getString("GLOBAL_RESULTS");
	}
}
