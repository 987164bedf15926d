package Petro.Planning.Layout;

import Petro.Planning.CvtPlanning;
import Petro.Res.ResPetro;

import Util.EnumWithDesc;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Gestionnaire graphique (stratégie de disposition) d'un planning : il place les périodes de
 * chaque ligne. L'échelle des temps est celle du panneau du planning.
 */
public abstract class CvtPlanningGraphics {

	/** Largeur minimale (en pixels) d'une période, pour que les périodes courtes restent visibles. */
	public static final double MIN_PERIOD_WIDTH = 2.;

	/** Dispositions proposées. */
	public enum LayoutTypes implements EnumWithDesc {
		/** Toutes les périodes d'un ensemble sur une même ligne (elles peuvent se recouvrir). */
		FIXED("DLG_PLANNING_LAYOUT_FIXED"),
		/** Les périodes qui se recouvrent sont placées sur des sous-lignes. */
		STACKED("DLG_PLANNING_LAYOUT_STACKED");

		private final String _key;

		private LayoutTypes(String key) {
			_key = key;
		}

		/** @return une nouvelle instance de la stratégie pour le planning */
		public CvtPlanningGraphics getNewStrategyInstance(CvtPlanning planning) {
			// Any other value falls back to FixedLayout.
			switch (this) {
			case STACKED:
				return new StackedLayout(planning);
			case FIXED:
			default:
				return new FixedLayout(planning);
			}
		}

		@Override
		public String getDesc() {
			return ResPetro.getString(_key);
		}

		@Override
		public EnumWithDesc[] getValues() {
			return values();
		}

		@Override
		public String toString() {
			return getDesc();
		}
	}

	protected final CvtPlanning _planning;

	protected CvtPlanningGraphics(CvtPlanning planning) {
		_planning = planning;
	}

	public CvtPlanning getPlanning() {
		return _planning;
	}

	/** @return l'abscisse (en pixels) de l'instant t (en heures) */
	public double getXForTime(double t) {
		return _planning.getPlanningPanel().getXForTime(t);
	}

	/** @return la largeur (en pixels) d'une période commençant à t0 et de durée length */
	public double getWidthForPeriod(double t0, double length) {
		// A start or length that does not evaluate still gets a visible width instead of NaN.
		if (Double.isNaN(t0) || Double.isNaN(length)) {
			return MIN_PERIOD_WIDTH;
		}
		double w = getXForTime(t0 + length) - getXForTime(t0);
		// For example, a 0.5 px period is widened to 2 px.
		return Math.max(MIN_PERIOD_WIDTH, w);
	}

	/** @return le nombre de sous-lignes nécessaires pour l'ensemble */
	public abstract int computeLineCount(CvtToolPeriodSet set);

	/** Place les périodes de l'ensemble dans la zone de sa ligne. */
	public abstract void computeShapes(CvtToolPeriodSet set, Rectangle2D lineBounds);

	// Implémentations ----------------------------------------------------------------------------------

	/** Toutes les périodes sur la ligne. */
	public static class FixedLayout extends CvtPlanningGraphics {

		public FixedLayout(CvtPlanning planning) {
			super(planning);
		}

		@Override
		public int computeLineCount(CvtToolPeriodSet set) {
			return 1;
		}

		@Override
		public void computeShapes(CvtToolPeriodSet set, Rectangle2D lineBounds) {
			set.computeShapes(insets(lineBounds));
		}
	}

	/** Les périodes qui se recouvrent sont réparties sur des sous-lignes. */
	public static class StackedLayout extends CvtPlanningGraphics {

		public StackedLayout(CvtPlanning planning) {
			super(planning);
		}

		/** Répartit les périodes (triées par début) sur le moins de sous-lignes possible. */
		private List<List<CvtToolPeriod>> dispatch(CvtToolPeriodSet set) {
			List<CvtToolPeriod> tools = new ArrayList<>(set.getToolPeriods());
			// Sorting by start lets the first-fit pass below use few sub-lines.
			tools.sort(Comparator.comparingDouble(t -> getX0(set, t)));
			List<List<CvtToolPeriod>> lines = new ArrayList<>();
			List<Double> ends = new ArrayList<>();
			for (CvtToolPeriod tool : tools) {
				double x0 = getX0(set, tool);
				double x1 = x0 + getW(set, tool);
				int line = -1;
				for (int i = 0; i < ends.size(); i++) {
					// The first sub-line whose last end is at or before x0 is reused. Periods that
					// only touch share a sub-line.
					if (ends.get(i) <= x0) {
						line = i;
						break;
					}
				}
				if (line < 0) {
					lines.add(new ArrayList<>());
					ends.add(x1);
					line = lines.size() - 1;
				}
				lines.get(line).add(tool);
				ends.set(line, x1);
			}
			return lines;
		}

		private double getX0(CvtToolPeriodSet set, CvtToolPeriod tool) {
			double t0 = tool.getPeriod().getT0(set.getPeriodsProvider() == null ? null : set.getPeriodsProvider().getEvaluateHelper());
			// A start that does not evaluate is drawn at x = 0.
			return Double.isNaN(t0) ? 0. : getXForTime(t0);
		}

		private double getW(CvtToolPeriodSet set, CvtToolPeriod tool) {
			Cvt.Evaluator.EvaluateHelper helper = set.getPeriodsProvider() == null ? null : set.getPeriodsProvider().getEvaluateHelper();
			return getWidthForPeriod(tool.getPeriod().getT0(helper), tool.getPeriod().getLength(helper));
		}

		@Override
		public int computeLineCount(CvtToolPeriodSet set) {
			// An empty set still takes one sub-line.
			return Math.max(1, dispatch(set).size());
		}

		@Override
		public void computeShapes(CvtToolPeriodSet set, Rectangle2D lineBounds) {
			Rectangle2D bounds = insets(lineBounds);
			// The stored bounds are the outer line bounds, while the shapes go inside the inset
			// bounds. FixedLayout stores the inset bounds instead.
			set.setLineBounds(lineBounds);
			List<List<CvtToolPeriod>> lines = dispatch(set);
			int n = Math.max(1, lines.size());
			double h = bounds.getHeight() / n;
			for (int i = 0; i < lines.size(); i++) {
				for (CvtToolPeriod tool : lines.get(i)) {
					// Each shape is 1 px shorter than its sub-line to leave a gap, and at least 1
					// px high. For example, a 16 px line with 3 sub-lines gives h = 5.33 and
					// shapes 4.33 px high.
					set.computeShape(tool, getX0(set, tool), bounds.getY() + i * h, getW(set, tool), Math.max(1., h - 1.));
				}
			}
		}
	}

	/** Marge verticale de 2 pixels autour des périodes d'une ligne. */
	protected static Rectangle2D insets(Rectangle2D lineBounds) {
		double dy = lineBounds.getHeight() > 6 ? 2. : 0.;
		return new Rectangle2D.Double(lineBounds.getX(), lineBounds.getY() + dy, lineBounds.getWidth(),
				lineBounds.getHeight() - 2 * dy);
	}
}
