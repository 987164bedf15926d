package Petro.Computation.Ihm.Cost;

import Computation.Case.CAParams;
import Computation.Case.CAResult;
import Computation.Case.CATarget;

import Cvt.Document;
import Cvt.Logical.Logical;

import Moca.Computation.MocaCAPointTime;
import Moca.Computation.MocaComputeType;

import Petro.Computation.CATargetCompCost;
import Petro.Computation.CATargetOutputRetailPrice;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Computation.OMocaOptions;
import Petro.Planning.Impl.Cost.OPeriodCost;
import Petro.Res.ResPetro;

import Cvt.Option.OptionDoubleNullable;

import Util.Swing.Table.CvtDefaultTableModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Modèle de la table des coûts d'un calcul : une ligne par intervalle entre deux instants de
 * calcul, avec les dépenses d'investissement (CAPEX) et d'exploitation (OPEX), les revenus des
 * ventes, le flux de trésorerie, sa valeur actualisée et la valeur actuelle nette cumulée.
 * <p>
 * Les coûts sont les valeurs moyennes, cumulées depuis le début, des variables de coût des
 * composants ({@link CATargetCompCost}) ; les revenus sont la production moyenne de chaque flux
 * des sorties multipliée par son prix de vente (prix saisi dans les paramètres du calcul, ou prix
 * calculé). Les taux (actualisation, inflation, impôt) sont ceux des paramètres du calcul.
 * <p>
 * Les sous-classes détaillent les coûts autrement (par composant, par origine...).
 */
@SuppressWarnings("serial")
public class OModelTableCost extends CvtDefaultTableModel {

	/**
	 * These indices apply only to the base table. The subclasses add their own columns.
	 */
	public static final int COL_TIME = 0;
	public static final int COL_CAPEX = 1;
	public static final int COL_OPEX = 2;
	public static final int COL_REVENUE = 3;
	public static final int COL_CASH_FLOW = 4;
	public static final int COL_DISCOUNTED = 5;
	public static final int COL_NPV = 6;

	/** Nombre d'heures dans une année (pour l'actualisation). */
	public static final double HOURS_PER_YEAR = 8760.;

	protected final Document _doc;
	protected OMocaCaseAnalysis _ca;
	protected String _currency;

	public OModelTableCost(Document doc, OMocaCaseAnalysis ca) {
		super();
		_doc = doc;
		_ca = ca;
		createColumns();
		rebuild(ca);
	}

	/** Constructeur des sous-classes, qui créent leurs colonnes et leurs lignes. */
	protected OModelTableCost(OMocaCaseAnalysis ca) {
		super();
		_doc = null;
		_ca = ca;
		_currency = readCurrency(ca);
	}

	protected void createColumns() {
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_TIME"), null);
		addColumn(OPeriodCost.CostType.CAPEX.getDesc(), null);
		addColumn(OPeriodCost.CostType.OPEX.getDesc(), null);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_REVENUE"), null);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_CASH_FLOW"), null);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_DISCOUNTED_CASH_FLOW"), null);
		addColumn(ResPetro.getString("DLG_COMPUTE_COSTS_NPV"), null);
	}

	protected static String readCurrency(OMocaCaseAnalysis ca) {
		// When ca is not null, it must have parameters.
		Object cur = ca == null ? null : ca.getParams().getProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_CURRENCY);
		return cur == null ? "" : cur.toString();
	}

	/** @return la devise des coûts */
	public String getCurrency() {
		return _currency;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		return columnIndex == 0 ? String.class : Double.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/** Recalcule les lignes (après un changement des paramètres du calcul). */
	public void rebuild(OMocaCaseAnalysis ca) {
		_ca = ca;
		_currency = readCurrency(ca);
		// Rows are cleared before the null check, so a null analysis leaves an empty table.
		clearRows();
		if (ca == null) {
			fireTableDataChanged();
			return;
		}
		fillRows();
		fireTableDataChanged();
	}

	/** Remplit les lignes : une par intervalle de calcul. */
	protected void fillRows() {
		CAParams params = _ca.getParams();
		double actualRate = rate(params, OMocaOptions.OPTION_COST_RATE_ACTUAL);
		double inflatRate = rate(params, OMocaOptions.OPTION_COST_RATE_INFLAT);
		double taxRate = rate(params, OMocaOptions.OPTION_COST_RATE_TAXE);

		// The TreeMap orders rows by time. Slot 0 holds CAPEX, and every other cost type goes into
		// slot 1 (OPEX).
		TreeMap<Double, double[]> costs = new TreeMap<>();
		for (CATargetCompCost tgt : _ca.getTargets(CATargetCompCost.class)) {
			int idx = tgt.getCostType() == OPeriodCost.CostType.CAPEX ? 0 : 1;
			for (MocaCAPointTime pt : getPoints(_ca, tgt)) {
				double[] v = costs.computeIfAbsent(pt.getTimeInDouble(), t -> new double[2]);
				// A NaN point adds nothing, but its instant still gets a row.
				if (!Double.isNaN(pt.getValue())) {
					v[idx] += pt.getValue();
				}
			}
		}
		// Without any cost point there are no rows, even if there is revenue.
		if (costs.isEmpty()) {
			return;
		}
		double revenuePerHour = getRevenuePerHour(_ca);

		// The first interval starts at time 0.
		double prevTime = 0.;
		double[] prev = new double[2];
		double npv = 0.;
		for (Map.Entry<Double, double[]> e : costs.entrySet()) {
			double time = e.getKey();
			double dt = time - prevTime;
			double years = time / HOURS_PER_YEAR;
			// Inflation is taken at the end of the interval. A rate of 0.02 at 2 years gives a
			// factor of 1.0404.
			double inflat = Math.pow(1. + inflatRate, years);
			// The values are cumulative, so the difference is the cost of this interval. For
			// example, 100 at 8760 h and 150 at 17520 h give 50.
			double capex = (e.getValue()[0] - prev[0]) * inflat;
			double opex = (e.getValue()[1] - prev[1]) * inflat;
			// Revenue per hour is the same for every interval and is scaled by its length in
			// hours. Without a usable price it counts as 0.
			double revenue = Double.isNaN(revenuePerHour) ? 0. : revenuePerHour * dt * inflat;
			double cash = revenue - capex - opex;
			// Tax applies only to positive cash flows. Losses are not taxed.
			if (cash > 0.) {
				cash *= (1. - taxRate);
			}
			// A cash flow of 1000 at 1 year with a rate of 0.06 is discounted to about 943.40.
			double discounted = cash / Math.pow(1. + actualRate, years);
			npv += discounted;
			addRow(Arrays.asList((Object) formatTime(time), capex, opex, revenue, cash, discounted, npv));
			prevTime = time;
			// The array is kept without copying, which is fine because it is not modified after
			// the accumulation loop.
			prev = e.getValue();
		}
	}

	/** @return le taux (fraction, par exemple 0.06) des paramètres ; 0 s'il est absent */
	protected static double rate(CAParams params, String key) {
		double d;
		try {
			// A missing or invalid property throws an exception, and that counts as a rate of 0.
			d = params.getFloatProperty(OMocaOptions.OPTION_COMPUTE, key);
		} catch (RuntimeException e) {
			return 0.;
		}
		return Double.isNaN(d) ? 0. : d;
	}

	/** Instant de calcul affiché (en années, avec les heures entre parenthèses). */
	protected static String formatTime(double time) {
		// 13140 h shows as "1.50 (13140 h)", with the decimal separator of the default locale.
		return String.format("%.2f (%.0f h)", time / HOURS_PER_YEAR, time);
	}

	/** @return les points de la statistique moyenne de la cible, dans l'ordre des instants */
	@SuppressWarnings("unchecked")
	protected static List<MocaCAPointTime> getPoints(OMocaCaseAnalysis ca, CATarget tgt) {
		List<MocaCAPointTime> pts = new ArrayList<>();
		// A null result gives an empty list.
		CAResult<MocaCAPointTime> res = ca.getCAResult(Integer.valueOf(100), MocaComputeType.STAT_TYPE1, tgt);
		if (res != null) {
			for (MocaCAPointTime pt : res) {
				pts.add(pt);
			}
		}
		return pts;
	}

	/**
	 * @return le revenu des ventes par heure : pour chaque flux vendu, la production moyenne de la
	 *         sortie multipliée par le prix de vente
	 */
	protected static double getRevenuePerHour(OMocaCaseAnalysis ca) {
		double sum = 0.;
		boolean any = false;
		for (CATargetOutputRetailPrice tgt : ca.getTargets(CATargetOutputRetailPrice.class)) {
			double price = getPrice(ca, tgt);
			double prod = ca.getMeanProd(tgt.getLogical(), tgt.getFlow());
			// Flows with a NaN price or production are skipped. NaN is returned only when no flow
			// is usable.
			if (!Double.isNaN(price) && !Double.isNaN(prod)) {
				sum += price * prod;
				any = true;
			}
		}
		return any ? sum : Double.NaN;
	}

	/** @return le prix de vente saisi dans les paramètres du calcul, sinon le prix calculé */
	public static double getPrice(OMocaCaseAnalysis ca, CATargetOutputRetailPrice tgt) {
		Object opt = ca.getParams().getProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COST_PRICE_PREF + tgt.getEngineID());
		// A price entered as an OptionDoubleNullable takes precedence. Otherwise the calculated
		// mean value is used.
		if (opt instanceof OptionDoubleNullable) {
			return ((OptionDoubleNullable) opt).getValue();
		}
		return ca.getMeanValue(tgt);
	}

	/** @return le coût total (valeur moyenne cumulée en fin de calcul) d'une cible de coût */
	protected static double getFinalCost(OMocaCaseAnalysis ca, CATargetCompCost tgt) {
		// NaN counts as 0 so the table sums stay finite.
		double v = ca.getMeanValue(tgt);
		return Double.isNaN(v) ? 0. : v;
	}

	/** @return le nom affiché d'un composant */
	protected static String getName(Logical log) {
		return log == null ? "" : log.getExport();
	}
}
