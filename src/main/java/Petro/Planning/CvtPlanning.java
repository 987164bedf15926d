/*
 * Shows a table of period sets beside a diagram that draws their periods on a time axis; the two
 * parts share one vertical scroll model so their rows line up. refreshDoc listens to the
 * document's data manager. Each added, removed, modified or structure event is merged into one
 * deferred refreshData, which reloads the sets into the model and rebuilds the diagram. Diagram
 * rows follow the table's view order. The table's row heights come from the layout strategy's line
 * count, and the diagram places each row from the table's cell rectangles. A time t in hours maps
 * to x = LEFT_MARGIN + t × pixels per hour.
 */
package Petro.Planning;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogListenerAdapter;
import Cvt.Util.Swing.table.CvtJXTable;

import Moca.MocaOptions;

import Petro.Planning.Layout.CvtPlanningGraphics;
import Petro.Planning.Layout.CvtToolPeriod;
import Petro.Planning.Layout.CvtToolPeriodSet;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Event.CvtEvent;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Time.DateUtility;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;

/**
 * Contrôle d'un planning : à gauche une table (une ligne par ensemble de périodes), à droite le
 * diagramme des périodes sur un axe des temps, ligne à ligne avec la table.
 * <p>
 * Les sous-classes donnent les ensembles affichés ({@link #collectPeriodSets(Document)}) et la clef
 * des options du planning ({@link #getOptionPropertyKey()}).
 */
@SuppressWarnings("serial")
public abstract class CvtPlanning extends CvtJPanel {

	/** Hauteur (pixels) d'une ligne de la table et d'une sous-ligne du diagramme. */
	public static final int ROW_HEIGHT = 20;

	protected final Appl _appl;
	protected Document _doc = null;

	/**
	 * The table model holds the period sets. The diagram reads them back by model row.
	 */
	private final CvtPlanningModel _model;
	private final CvtJXTable _table;
	private final PlanningPanel _planningPanel;
	private final TimeRuler _ruler;
	/**
	 * The layout strategy for the periods. It is FIXED at construction and whenever setGraphics
	 * receives null.
	 */
	private CvtPlanningGraphics _graphics;

	private final LogListenerAdapter _logListener = new LogListenerAdapter() {
		@Override
		public void added(LogEvent... evts) {
			refreshLater();
		}

		@Override
		public void removed(LogEvent... evts) {
			refreshLater();
		}

		@Override
		public void modified(LogEvent... evts) {
			refreshLater();
		}

		@Override
		public void structureChange(int type) {
			refreshLater();
		}
	};
	/**
	 * The manager currently listened to. It lets refreshDoc detach from it before attaching to
	 * another one, without ever registering twice.
	 */
	private DataManager _listenedMng = null;
	/**
	 * Set while a deferred refresh is queued, so a burst of events schedules only one refresh.
	 */
	private boolean _refreshPending = false;

	public CvtPlanning(Appl appl) {
		_appl = appl;
		_model = new CvtPlanningModel();
		// createTable runs inside this constructor, before any subclass field initialisers. An
		// override must return a CvtPlanningTable, or getTable throws ClassCastException.
		_table = createTable();
		// This is only the default height; rebuild later gives each row its own height from its
		// line count.
		_table.setRowHeight(ROW_HEIGHT);
		_planningPanel = new PlanningPanel();
		_ruler = new TimeRuler();
		_graphics = CvtPlanningGraphics.LayoutTypes.FIXED.getNewStrategyInstance(this);

		JScrollPane tableScroll = new JScrollPane(_table);
		// The table shows no vertical bar of its own. Its bar shares the diagram's model below, so
		// the diagram's bar scrolls both parts.
		tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		JScrollPane planningScroll = new JScrollPane(_planningPanel);
		planningScroll.setColumnHeaderView(_ruler);
		planningScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		planningScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// Both parts always show a horizontal bar, so their viewports keep the same height while
		// sharing one vertical model.
		tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		// les deux parties défilent ensemble verticalement
		tableScroll.getVerticalScrollBar().setModel(planningScroll.getVerticalScrollBar().getModel());
		// Table scrolling moves rows that the diagram draws from table cell positions, so the
		// diagram must be repainted.
		tableScroll.getViewport().addChangeListener(e -> _planningPanel.repaint());

		// Single selection matches the diagram, which highlights only one set.
		_table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.getSelectionModel().addListSelectionListener((ListSelectionEvent e) -> {
			// Intermediate events during a drag are ignored; only the final row is passed to the
			// diagram.
			if (!e.getValueIsAdjusting()) {
				_planningPanel.selectRow(_table.getSelectedRow());
			}
		});
		// Any model change, or any sort or filter change, rebuilds the diagram, because its rows
		// are read in table view order.
		_table.getModel().addTableModelListener(e -> _planningPanel.rebuild());
		if (_table.getRowSorter() != null) {
			_table.getRowSorter().addRowSorterListener(e -> _planningPanel.rebuild());
		}

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tableScroll, planningScroll);
		split.setResizeWeight(0.3);
		split.setDividerLocation(300);
		add(split, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));
	}

	/**
	 * Création de la table (partie gauche). La table doit être une {@link CvtPlanningTable} sur le
	 * modèle du planning.
	 */
	protected CvtJXTable createTable() {
		return new CvtPlanningTable(_model);
	}

	/** @return la table du planning */
	public CvtPlanningTable getTable() {
		return (CvtPlanningTable) _table;
	}

	/** @return le panneau du diagramme */
	public PlanningPanel getPlanningPanel() {
		return _planningPanel;
	}

	/** @return la clef (catégorie) des options du planning dans les options du document */
	public abstract String getOptionPropertyKey();

	/** @return les ensembles de périodes du document affichés par le planning */
	protected abstract List<CvtPeriodSet> collectPeriodSets(Document doc);

	/** Change la disposition des périodes. */
	public void setGraphics(CvtPlanningGraphics graphics) {
		// A null argument restores the default FIXED layout rather than leaving no strategy.
		_graphics = graphics == null ? CvtPlanningGraphics.LayoutTypes.FIXED.getNewStrategyInstance(this) : graphics;
		_planningPanel.rebuild();
	}

	public CvtPlanningGraphics getPlanningGraphics() {
		return _graphics;
	}

	/** @return le document affiché (peut être null) */
	public Document getDoc() {
		return _doc;
	}

	/**
	 * Affiche les ensembles de périodes du document (null : aucun), et suit ensuite ses
	 * modifications.
	 */
	public void refreshDoc(Document doc) {
		_doc = doc;
		DataManager mng = doc == null ? null : doc.getLogicalManager();
		// The listener is moved only when the manager changes. A null document detaches it.
		if (mng != _listenedMng) {
			if (_listenedMng != null) {
				_listenedMng.removeLogicalListener(_logListener);
			}
			_listenedMng = mng;
			if (mng != null) {
				mng.addLogicalListener(_logListener);
			}
		}
		CvtPlanningTable table = getTable();
		// Options and the key are set before refreshData, and table properties are read after it,
		// only when a document is shown.
		table.setOptions(doc == null ? null : doc.getDocOptions());
		table.setKeyPropertyString(getOptionPropertyKey());
		refreshData();
		if (doc != null) {
			table.readProperties();
		}
	}

	private void refreshLater() {
		if (_refreshPending) {
			return;
		}
		// The flag is cleared before refreshData runs, so events raised during the refresh
		// schedule a new one.
		_refreshPending = true;
		EventQueue.invokeLater(() -> {
			_refreshPending = false;
			refreshData();
		});
	}

	/** Relit les ensembles de périodes du document. */
	protected void refreshData() {
		// The selected set is remembered by identity before the model is replaced. It is then
		// reselected if it is still present.
		CvtPeriodSet selected = _planningPanel.getSelectedPeriodSet() == null ? null
				: _planningPanel.getSelectedPeriodSet().getPeriodSet();
		_model.setPeriodSets(_doc == null ? new ArrayList<>() : collectPeriodSets(_doc));
		_planningPanel.rebuild();
		if (selected != null) {
			int row = _model.indexOf(selected);
			if (row >= 0) {
				// Returns -1 when the row is filtered out of the view. In that case nothing is
				// selected.
				int viewRow = _table.convertRowIndexToView(row);
				if (viewRow >= 0) {
					// Selecting the row fires the table listener, which passes the row on to
					// selectRow in the diagram.
					_table.getSelectionModel().setSelectionInterval(viewRow, viewRow);
				}
			}
		}
	}

	// ================================================================================================
	// Diagramme

	/**
	 * Panneau du diagramme : une ligne par ligne de la table, les périodes placées sur l'axe des
	 * temps selon l'unité de zoom.
	 */
	public class PlanningPanel extends JComponent {

		/** Largeur en pixels d'une unité de temps du zoom. */
		public static final double PIXELS_PER_UNIT = 60.;
		/** Marge à gauche de l'instant 0. */
		public static final double LEFT_MARGIN = 10.;

		/**
		 * The current zoom unit. One unit is PIXELS_PER_UNIT pixels wide.
		 */
		private TimeUnit _timeUnit = TimeUnit.DAY;
		/**
		 * One entry per table view row. The entry is null when the model has no set for that row,
		 * so indexes stay aligned with table rows.
		 */
		private final List<CvtToolPeriodSet> _rows = new ArrayList<>();
		/**
		 * Drawing tools cached by set identity, so rebuild can reuse a tool and keep its state.
		 */
		private final Map<CvtPeriodSet, CvtToolPeriodSet> _tools = new IdentityHashMap<>();
		private CvtToolPeriodSet _selectedSet = null;
		private CvtToolPeriod _selectedPeriod = null;
		private CvtPlanningFilter _filter = null;
		/**
		 * The largest period end seen in the last rebuild, in hours. It sets the diagram width.
		 */
		private double _maxTime = 0.;
		/**
		 * Guards against nested calls from listeners that fire while rebuild changes the table.
		 */
		private boolean _rebuilding = false;

		PlanningPanel() {
			setOpaque(true);
			setBackground(Color.WHITE);
			// Registration is needed for Swing to call the getToolTipText override below.
			ToolTipManager.sharedInstance().registerComponent(this);
			MouseAdapter mouse = new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					select(e.getX(), e.getY());
				}

				@Override
				public void mouseWheelMoved(MouseWheelEvent e) {
					// Ctrl+wheel zooms, and wheeling up (negative rotation) zooms in.
					if (CvtEvent.isCtrlDown(e)) {
						zoom(e.getWheelRotation() < 0, e.getX());
						// Otherwise the event is forwarded to the enclosing scroll pane. Because
						// this component has its own wheel listener, the event would not reach the
						// scroll pane on its own.
						e.consume();
					} else if (getParent() != null && getParent().getParent() instanceof JScrollPane) {
						// défilement normal
						getParent().getParent().dispatchEvent(
								new MouseWheelEvent((JScrollPane) getParent().getParent(), e.getID(), e.getWhen(),
										e.getModifiersEx(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger(),
										e.getScrollType(), e.getScrollAmount(), e.getWheelRotation()));
					}
				}
			};
			addMouseListener(mouse);
			addMouseWheelListener(mouse);
		}

		// Echelle des temps --------------------------------------------------------------------------

		/** @return l'unité de temps du zoom */
		public TimeUnit getTimeUnit() {
			return _timeUnit;
		}

		/** Change l'unité de temps du zoom. */
		public void setZoom(TimeUnit unit) {
			if (unit == null || unit == _timeUnit) {
				return;
			}
			_timeUnit = unit;
			rebuild();
		}

		/**
		 * Ordered from finest to coarsest, so zooming in moves toward index 0.
		 */
		private static final TimeUnit[] ZOOMS = { TimeUnit.HOUR, TimeUnit.DAY, TimeUnit.WEEK, TimeUnit.MONTH, TimeUnit.YEAR };

		private void zoom(boolean in, int x) {
			// A unit not in ZOOMS is treated as index 0.
			int idx = 0;
			for (int i = 0; i < ZOOMS.length; i++) {
				if (ZOOMS[i] == _timeUnit) {
					idx = i;
				}
			}
			idx = in ? Math.max(0, idx - 1) : Math.min(ZOOMS.length - 1, idx + 1);
			// The time at the cursor is read at the old scale, and gotoTime brings that instant to
			// the left edge after the zoom. For example, DAY zoomed in becomes HOUR.
			double t = getTimeForX(x);
			setZoom(ZOOMS[idx]);
			gotoTime(t);
		}

		/** @return le nombre de pixels par heure */
		public double getPixelsPerHour() {
			// One zoom unit spans PIXELS_PER_UNIT pixels. For example, a unit worth 24 hours gives
			// 60 / 24 = 2.5 pixels per hour.
			double hours = _timeUnit.toStandardValue(1.);
			return hours > 0 ? PIXELS_PER_UNIT / hours : PIXELS_PER_UNIT;
		}

		public double getXForTime(double t) {
			// For example, at 2.5 pixels per hour, t = 48 gives x = 10 + 120 = 130.
			return LEFT_MARGIN + t * getPixelsPerHour();
		}

		public double getTimeForX(double x) {
			return (x - LEFT_MARGIN) / getPixelsPerHour();
		}

		/** Fait défiler le diagramme pour montrer l'instant t (en heures) à gauche. */
		public void gotoTime(double t) {
			if (Double.isNaN(t)) {
				return;
			}
			// The preferred width grows so the target can reach the left edge even near the end of
			// the axis.
			double needed = getXForTime(t) + getVisibleRect().width;
			if (needed > getPreferredSize().width) {
				setPreferredSize(new Dimension((int) Math.ceil(needed), getPreferredSize().height));
				revalidate();
			}
			Rectangle visible = getVisibleRect();
			Rectangle target = new Rectangle((int) Math.max(0, getXForTime(t) - LEFT_MARGIN), visible.y,
					Math.max(1, visible.width), Math.max(1, visible.height));
			// The scroll is deferred until the revalidate above has resized the component.
			EventQueue.invokeLater(() -> scrollRectToVisible(target));
		}

		// Contenu -------------------------------------------------------------------------------------

		/** Recrée les lignes du diagramme à partir de la table (ordre et filtre de la table). */
		void rebuild() {
			if (_rebuilding) {
				return;
			}
			_rebuilding = true;
			try {
				// The selected set is remembered before the tools are replaced.
				CvtPeriodSet selected = _selectedSet == null ? null : _selectedSet.getPeriodSet();
				_rows.clear();
				// A copy of the old tools, to reuse them by identity.
				Map<CvtPeriodSet, CvtToolPeriodSet> old = new IdentityHashMap<>(_tools);
				_tools.clear();
				_maxTime = 0.;
				int rowCount = _table.getRowCount();
				for (int r = 0; r < rowCount; r++) {
					// Rows go in view order and are mapped back to the model, so sorting and
					// filtering in the table reorder the diagram.
					CvtPeriodSet set = _model.getCvtPeriodSet(_table.convertRowIndexToModel(r));
					if (set == null) {
						_rows.add(null);
						continue;
					}
					CvtToolPeriodSet tool = old.get(set);
					// A cached tool is replaced when the set's period count has changed.
					if (tool == null || tool.getToolPeriods().size() != set.size()) {
						tool = new CvtToolPeriodSet(_graphics, set);
					}
					_tools.put(set, tool);
					_rows.add(tool);
					// The current filter is applied again to new and reused tools.
					if (_filter != null) {
						tool.applyFilter(_filter);
					}
					int lines = _graphics.computeLineCount(tool);
					// Each set gets at least one line. For example, 3 lines give a 60-pixel table
					// row.
					int h = Math.max(1, lines) * ROW_HEIGHT;
					if (_table.getRowHeight(r) != h) {
						_table.setRowHeight(r, h);
					}
					// Only sets with a provider can be evaluated. Periods whose end does not
					// evaluate (NaN) are ignored.
					if (set.getPeriodsProvider() != null) {
						Cvt.Evaluator.EvaluateHelper helper = set.getPeriodsProvider().getEvaluateHelper();
						for (CvtPeriod p : set.getPeriods()) {
							double t1 = p.getT1(helper);
							if (!Double.isNaN(t1) && t1 > _maxTime) {
								_maxTime = t1;
							}
						}
					}
				}
				// Selection is restored by identity. It is cleared along with the period when the
				// set is gone.
				_selectedSet = selected == null ? null : _tools.get(selected);
				if (_selectedSet == null) {
					_selectedPeriod = null;
				}
				// Runs after the row heights are set, so the cell rectangles it reads are up to
				// date.
				layoutRows();
			} finally {
				_rebuilding = false;
			}
			repaint();
			_ruler.repaint();
		}

		private void layoutRows() {
			// The axis covers at least 10 units plus two spare units. For example, with DAY units
			// and no periods: x(240) = 610, plus 120, gives 730.
			double width = getXForTime(Math.max(_maxTime, _timeUnit.toStandardValue(10.))) + 2 * PIXELS_PER_UNIT;
			int height = 0;
			for (int r = 0; r < _rows.size(); r++) {
				// The vertical position comes from the table itself, so diagram rows match table
				// rows exactly.
				Rectangle cell = _table.getCellRect(r, 0, true);
				height = Math.max(height, cell.y + cell.height);
				CvtToolPeriodSet tool = _rows.get(r);
				if (tool != null) {
					_graphics.computeShapes(tool, new Rectangle2D.Double(0, cell.y, width, cell.height));
				}
			}
			Dimension size = new Dimension((int) Math.ceil(width), height);
			// The size is updated only when it changes, which avoids repeated revalidation. The
			// ruler's height follows the table header so both headers line up.
			if (!size.equals(getPreferredSize())) {
				setPreferredSize(size);
				_ruler.setPreferredSize(new Dimension(size.width, _table.getTableHeader() == null ? ROW_HEIGHT
						: Math.max(ROW_HEIGHT, _table.getTableHeader().getPreferredSize().height)));
				revalidate();
				_ruler.revalidate();
			}
		}

		/** Applique le filtre des périodes (null : toutes visibles). */
		public void applyFilter(CvtPlanningFilter filter) {
			// The filter is stored so rebuild can apply it to tools created later.
			_filter = filter;
			for (CvtToolPeriodSet tool : _rows) {
				if (tool != null) {
					tool.applyFilter(filter);
				}
			}
			repaint();
		}

		// Sélection -------------------------------------------------------------------------------------

		/** @return l'ensemble de périodes sélectionné, ou null */
		public CvtToolPeriodSet getSelectedPeriodSet() {
			return _selectedSet;
		}

		/** @return la période sélectionnée, ou null */
		public CvtToolPeriod getSelectedPeriod() {
			return _selectedPeriod;
		}

		void selectRow(int viewRow) {
			CvtToolPeriodSet tool = viewRow >= 0 && viewRow < _rows.size() ? _rows.get(viewRow) : null;
			// The selected period is kept when the same set is selected again. This matters for
			// the table-selection echo that follows a click.
			setSelection(tool, tool == _selectedSet ? _selectedPeriod : null);
		}

		private void select(int x, int y) {
			// The row is found through the table, because rows have varying heights.
			int row = _table.rowAtPoint(new java.awt.Point(0, y));
			CvtToolPeriodSet tool = row >= 0 && row < _rows.size() ? _rows.get(row) : null;
			CvtToolPeriod period = tool == null ? null : tool.getToolPeriodAt(x, y);
			setSelection(tool, period);
			if (row >= 0) {
				// The table selection is updated too; its listener calls selectRow, which keeps
				// the period picked here.
				_table.getSelectionModel().setSelectionInterval(row, row);
			} else {
				_table.clearSelection();
			}
		}

		private void setSelection(CvtToolPeriodSet set, CvtToolPeriod period) {
			// The old set and period are unmarked before the new ones are marked, so only one of
			// each is ever marked selected.
			if (_selectedPeriod != null) {
				_selectedPeriod.setSelected(false);
			}
			if (_selectedSet != null) {
				_selectedSet.setSelected(false);
			}
			_selectedSet = set;
			_selectedPeriod = period;
			if (_selectedPeriod != null) {
				_selectedPeriod.setSelected(true);
			}
			if (_selectedSet != null) {
				_selectedSet.setSelected(true);
			}
			repaint();
		}

		// Dessin ------------------------------------------------------------------------------------------

		@Override
		public String getToolTipText(MouseEvent e) {
			int row = _table.rowAtPoint(new java.awt.Point(0, e.getY()));
			CvtToolPeriodSet tool = row >= 0 && row < _rows.size() ? _rows.get(row) : null;
			return tool == null ? null : tool.getToolTipText(_doc, e.getX(), e.getY());
		}

		@Override
		protected void paintComponent(Graphics g) {
			// This works on a copy of the graphics, which is disposed in finally so the rendering
			// hints do not leak out.
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				Rectangle clip = g2.getClipBounds();
				if (clip == null) {
					clip = new Rectangle(0, 0, getWidth(), getHeight());
				}
				g2.setColor(getBackground());
				g2.fill(clip);

				// lignes (fond alterné, ligne sélectionnée)
				for (int r = 0; r < _rows.size(); r++) {
					Rectangle cell = _table.getCellRect(r, 0, true);
					// Rows outside the clip are skipped.
					if (cell.y > clip.getMaxY() || cell.y + cell.height < clip.y) {
						continue;
					}
					CvtToolPeriodSet tool = _rows.get(r);
					if (tool != null && tool == _selectedSet) {
						// The selected row is highlighted; the other rows alternate white and
						// light grey.
						g2.setColor(new Color(220, 230, 250));
					} else {
						g2.setColor(r % 2 == 0 ? Color.WHITE : new Color(245, 245, 245));
					}
					g2.fillRect(clip.x, cell.y, clip.width, cell.height);
					g2.setColor(new Color(225, 225, 225));
					g2.drawLine(clip.x, cell.y + cell.height - 1, clip.x + clip.width, cell.y + cell.height - 1);
				}

				// graduations
				g2.setColor(new Color(230, 230, 230));
				double step = PIXELS_PER_UNIT;
				// Gridlines fall on unit boundaries. For example, clip.x = 100 gives floor(90 /
				// 60) × 60 + 10 = 70 as the first line.
				double first = LEFT_MARGIN + Math.floor((clip.x - LEFT_MARGIN) / step) * step;
				for (double x = first; x <= clip.getMaxX(); x += step) {
					if (x >= LEFT_MARGIN) {
						g2.drawLine((int) x, clip.y, (int) x, (int) clip.getMaxY());
					}
				}

				// périodes
				for (int r = 0; r < _rows.size(); r++) {
					CvtToolPeriodSet tool = _rows.get(r);
					if (tool == null) {
						continue;
					}
					Rectangle cell = _table.getCellRect(r, 0, true);
					if (cell.y > clip.getMaxY() || cell.y + cell.height < clip.y) {
						continue;
					}
					// The tool paints the shapes computed for it in layoutRows.
					tool.paint(g2);
				}
			} finally {
				g2.dispose();
			}
		}
	}

	// ================================================================================================
	// Règle des temps

	/** Axe des temps affiché au-dessus du diagramme : graduations dans l'unité du zoom, ou dates. */
	private class TimeRuler extends JComponent {

		TimeRuler() {
			setOpaque(true);
			setPreferredSize(new Dimension(100, ROW_HEIGHT));
		}

		private Date getBeginDate() {
			if (_doc == null) {
				return null;
			}
			OptionsToolsInterface opts = _doc.getDocOptions();
			// Dates are shown only in calendar mode with the planning's "DateSimplified" option.
			// The first calendar value is taken as the date of instant 0.
			if (!MocaOptions.isCalendarMode(opts) || !opts.isProperty(getOptionPropertyKey(), "DateSimplified")) {
				return null;
			}
			List<String> values = MocaOptions.getCalendarValues(opts);
			return values == null || values.isEmpty() || values.get(0) == null ? null : DateUtility.getDateFromStr(values.get(0));
		}

		@Override
		protected void paintComponent(Graphics g) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				Rectangle clip = g2.getClipBounds();
				if (clip == null) {
					clip = new Rectangle(0, 0, getWidth(), getHeight());
				}
				g2.setColor(getBackground() == null ? Color.LIGHT_GRAY : getBackground());
				g2.fill(clip);
				g2.setColor(Color.DARK_GRAY);
				int h = getHeight();
				g2.drawLine(clip.x, h - 1, clip.x + clip.width, h - 1);
				FontMetrics fm = g2.getFontMetrics();
				TimeUnit unit = _planningPanel.getTimeUnit();
				double step = PlanningPanel.PIXELS_PER_UNIT;
				double left = PlanningPanel.LEFT_MARGIN;
				Date begin = getBeginDate();
				SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd");
				// The first tick index in the clip. The loop goes one step past the clip, so a
				// label that starts at the right edge is still drawn.
				long first = (long) Math.max(0, Math.floor((clip.x - left) / step));
				for (long i = first; left + i * step <= clip.getMaxX() + step; i++) {
					int x = (int) (left + i * step);
					g2.drawLine(x, h - 6, x, h - 1);
					String lbl;
					if (begin != null) {
						double hours = unit.toStandardValue((double) i);
						// Tick i is converted from zoom units to hours and then to milliseconds.
						// For example, with 24-hour units, i = 2 adds 48 × 3,600,000 ms to the
						// begin date.
						lbl = fmt.format(new Date(begin.getTime() + (long) (hours * 3600. * 1000.)));
					} else {
						// Without a begin date, the label is the unit count and its symbol.
						lbl = i + " " + unit.getSymbol();
					}
					// The baseline sits 8 pixels above the bottom, but never higher than the font
					// ascent, so the text stays inside the ruler.
					g2.drawString(lbl, x + 2, Math.max(fm.getAscent(), h - 8));
				}
			} finally {
				g2.dispose();
			}
		}
	}
}
