package Petro.Planning.Layout;

import Cvt.Document;

import Petro.Planning.CvtPeriod;
import Petro.Planning.CvtPeriodSet;
import Petro.Planning.CvtPeriodsProvider;
import Petro.Planning.CvtPlanningFilter;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Représentation graphique d'un ensemble de périodes : une ligne du planning, qui contient une
 * représentation ({@link CvtToolPeriod}) par période.
 */
public class CvtToolPeriodSet {

	private final CvtPlanningGraphics _graphManager;
	private final CvtPeriodSet _periodSet;
	private final List<CvtToolPeriod> _tools = new ArrayList<>();
	private Rectangle2D _lineBounds = null;
	private boolean _isSelected = false;

	public CvtToolPeriodSet(CvtPlanningGraphics graphManager, CvtPeriodSet periodSet) {
		_graphManager = graphManager;
		_periodSet = periodSet;
		// The tools are built once here; periods added to the set later get no tool.
		for (CvtPeriod period : periodSet.getPeriods()) {
			_tools.add(new CvtToolPeriod(graphManager, this, period));
		}
	}

	public CvtPeriodSet getPeriodSet() {
		return _periodSet;
	}

	/** @return le fournisseur des périodes (composant, équipe, coût) */
	public CvtPeriodsProvider getPeriodsProvider() {
		return _periodSet.getPeriodsProvider();
	}

	public CvtPlanningGraphics getGraphManager() {
		return _graphManager;
	}

	/** @return les représentations des périodes */
	public List<CvtToolPeriod> getToolPeriods() {
		// This is a read-only view, not a copy.
		return Collections.unmodifiableList(_tools);
	}

	/** @return la zone de la ligne (après {@link #computeShapes(Rectangle2D)}) */
	public Rectangle2D getLineBounds() {
		return _lineBounds;
	}

	/** Calcule les zones des périodes dans la ligne donnée (disposition sur une seule ligne). */
	public void computeShapes(Rectangle2D lineBounds) {
		_lineBounds = lineBounds;
		for (CvtToolPeriod tool : _tools) {
			tool.computeShape(lineBounds);
		}
	}

	/** Place une période dans une sous-ligne de la ligne (disposition en sous-lignes). */
	void computeShape(CvtToolPeriod tool, double x, double y, double w, double h) {
		tool.computeShape(x, y, w, h);
	}

	void setLineBounds(Rectangle2D lineBounds) {
		_lineBounds = lineBounds;
	}

	public void paint(Graphics2D g) {
		for (CvtToolPeriod tool : _tools) {
			// This first pass draws the unselected periods.
			if (!tool.isSelected()) {
				tool.paint(g);
			}
		}
		// les périodes sélectionnées sont dessinées en dernier, au-dessus des autres
		for (CvtToolPeriod tool : _tools) {
			if (tool.isSelected()) {
				tool.paint(g);
			}
		}
	}

	/** @return la période sous le point, ou null */
	public CvtToolPeriod getToolPeriodAt(double x, double y) {
		// Within a pass, later tools are drawn over earlier ones, so the search runs from the end.
		// Tools with no shape yet, before any layout, are skipped.
		for (int i = _tools.size() - 1; i >= 0; i--) {
			CvtToolPeriod tool = _tools.get(i);
			if (tool.getShape() != null && tool.contains(x, y)) {
				return tool;
			}
		}
		return null;
	}

	public void applyFilter(CvtPlanningFilter filter) {
		for (CvtToolPeriod tool : _tools) {
			// A null filter shows every period.
			if (filter == null) {
				tool.setVisible(true);
			} else {
				tool.applyFilter(filter);
			}
		}
	}

	public boolean isSelected() {
		return _isSelected;
	}

	/** Sélectionne la ligne ; ses périodes passent au second niveau de sélection. */
	public void setSelected(boolean selected) {
		_isSelected = selected;
		for (CvtToolPeriod tool : _tools) {
			// While the row is selected, its already selected periods get the second selection
			// level. Deselecting the row clears it for all of them.
			tool.setSelectedLvl2(selected && tool.isSelected());
		}
	}

	/** @return la bulle d'aide de la période sous le point, ou null */
	public String getToolTipText(Document doc, double x, double y) {
		CvtToolPeriod tool = getToolPeriodAt(x, y);
		return tool == null ? null : tool.getToolTipText(doc);
	}

	@Override
	public String toString() {
		return String.valueOf(getPeriodsProvider()) + " " + _periodSet;
	}
}
