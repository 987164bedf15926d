/*
 * Builds the result tabs of a Petro computation from an OMocaCaseAnalysis. createTabPanels calls
 * initDF before any builder, because the builders pass _df and _dfPercent on. It adds the
 * production, contribution, component state, failure, resource and cost tabs in that order,
 * skipping each one whose data is empty. Simple result tables are built with newResultModel, which
 * fixes the count of leading text columns, and shown through addTableTab. Visible panels are
 * registered for Excel export through registerPaneForExport, with contribution trees and plain
 * tables wrapped in anonymous XLSExportable objects that write under the tab title.
 */
package Petro.Computation.Ihm;

import Computation.Ihm.BoxComputationSynth;

import Cvt.Document;
import Cvt.Export.Excel.XLSExportable;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Util.Swing.CvtJTabbedPane;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.CvtJXTableDigits;

import Moca.Computation.MocaCAPointSojournTime;
import Moca.Computation.MocaCaseAnalysisForVars;

import Petro.Computation.CATargetCompCost;
import Petro.Computation.CATargetFailureStat;
import Petro.Computation.CATargetRessources;
import Petro.Computation.ContribGroups.OContribGroupUtils;
import Petro.Computation.Ihm.ContribTree.ContribTree;
import Petro.Computation.Ihm.ContribTree.ContribTreeModel;
import Petro.Computation.Ihm.Cost.OPanelCosts;
import Petro.Computation.Ihm.Cost.OPanelCostsAttributeTabs;
import Petro.Computation.Ihm.Cost.OPanelCostsDetailed;
import Petro.Computation.Ihm.Cost.OPanelCostsEquipment;
import Petro.Computation.Ihm.Cost.OPanelCostsOrigine;
import Petro.Computation.OMocaCaseAnalysis;
import Petro.Computation.OMocaOptions;
import Petro.Doc.OComponentWithAttributs;
import Petro.Res.ResPetro;

import Util.Export.Excel.XlsWriter;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

/**
 * Synthèse des résultats d'un calcul Petro : production des sorties, contributions aux pertes,
 * temps passés dans chaque état par les composants, statistiques de défaillance, ressources et
 * coûts. Chaque onglet n'est créé que si le calcul a produit les résultats correspondants.
 */
@SuppressWarnings("serial")
public class OBoxComputationResults extends BoxComputationSynth {

	public OBoxComputationResults(Window parent, Document doc, MocaCaseAnalysisForVars ca) {
		super(parent, doc, ca);
	}

	/**
	 * Returns null when the analysis is not an OMocaCaseAnalysis. createTabPanels then returns an
	 * empty tab pane.
	 */
	protected OMocaCaseAnalysis getOCA() {
		return getCA() instanceof OMocaCaseAnalysis ? (OMocaCaseAnalysis) getCA() : null;
	}

	@Override
	protected JTabbedPane createTabPanels(boolean allowEmpty) {
		initDF();
		CvtJTabbedPane tabs = new CvtJTabbedPane();
		OMocaCaseAnalysis ca = getOCA();
		if (ca == null) {
			return tabs;
		}
		addProductionTab(tabs, ca);
		addContribTab(tabs, ca);
		addStatesTab(tabs, ca);
		addFailuresTab(tabs, ca);
		addRessourcesTab(tabs, ca);
		addCostsTabs(tabs, ca);
		return tabs;
	}

	// Production ----------------------------------------------------------------------------------------

	private void addProductionTab(JTabbedPane tabs, OMocaCaseAnalysis ca) {
		// Output panels without data are dropped, and the tab is added only if at least one panel
		// remains.
		List<OutputResultsPanel> panels = new ArrayList<>();
		for (Logical output : sortLogicals(new ArrayList<>(ca.getOutputsWithMeanProd()))) {
			OutputResultsPanel panel = new OutputResultsPanel(output, ca, _df, _dfPercent);
			if (panel.containsData()) {
				panels.add(panel);
			}
		}
		if (panels.isEmpty()) {
			return;
		}
		CvtJPanel content = new CvtJPanel();
		int y = 0;
		// The order on screen is the one returned by sortOutputResults, applied after the outputs
		// were already sorted by sortLogicals.
		for (OutputResultsPanel panel : sortOutputResults(panels)) {
			content.add(panel, new GBC(0, y++).setFill(GBC.BOTH).setWeight(100, 100).setInsets(2));
			// Each output panel is registered for export on its own.
			registerPaneForExport(panel);
		}
		tabs.add(ResPetro.getString("DLG_RESULT_PRODUCTION"), new JScrollPane(content));
	}

	// Contributions aux pertes ---------------------------------------------------------------------------

	private void addContribTab(JTabbedPane tabs, OMocaCaseAnalysis ca) {
		List<OContribGroupUtils.ContribGroup> groups = ca.getContribGroups();
		if (groups.isEmpty()) {
			return;
		}
		CvtJTabbedPane contribTabs = new CvtJTabbedPane();
		for (OContribGroupUtils.ContribGroup group : groups) {
			// Each contribution group gets its own tree in its own sub-tab.
			final ContribTree tree = new ContribTree(new ContribTreeModel(group, _df));
			tree.setXLSExportableParent(this);
			// The bound is read again on every pass, so rows revealed by an earlier expansion are
			// visited too and the whole tree ends up open.
			for (int i = 0; i < tree.getRowCount(); i++) {
				tree.expandRow(i);
			}
			// Falls back on the group rank when the group has no contribution. The same title
			// names the sub-tab and the export sheet.
			String title = group.getContrib() == null ? String.valueOf(group.getRank()) : group.getContrib().getExport();
			contribTabs.add(title, new JScrollPane(tree));
			registerPaneForExport(new XLSExportable() {
				@Override
				public void export(XlsWriter writer) throws Exception {
					// The table is rebuilt from the tree when the export runs, so it reflects the
					// tree at that moment.
					writer.writeTable(title, tree.createTableFromTree(), false);
				}

				@Override
				public void exportTable(XlsWriter writer, CvtJXTable table) throws Exception {
					writer.writeTable(title, table, false);
				}
			});
		}
		tabs.add(ResPetro.getString("DLG_EDIT_BLOC_CONTRIBUTION_TO_LOSS"), contribTabs);
	}

	// Etats des composants -------------------------------------------------------------------------------

	private void addStatesTab(JTabbedPane tabs, OMocaCaseAnalysis ca) {
		Collection<Logical> comps = ca.getComponentsWithStates();
		if (comps.isEmpty()) {
			return;
		}
		// One column per state in enum declaration order. The row loop below reads the states in
		// the same order.
		final OComponentWithAttributs.ComponentState[] states = OComponentWithAttributs.ComponentState.values();
		CvtDefaultTableModel model = newResultModel(1);
		model.addColumn(ResCvt.getString("GLOBAL_NAME"), null);
		for (OComponentWithAttributs.ComponentState state : states) {
			model.addColumn(state.getDesc(), null);
		}
		for (Logical comp : sortLogicalsByName(comps)) {
			Map<OComponentWithAttributs.ComponentState, Double> times = ca.getStateTimes(comp);
			List<Object> row = new ArrayList<>();
			row.add(comp.getExport());
			for (OComponentWithAttributs.ComponentState state : states) {
				Double t = times.get(state);
				// A state missing from the times map is shown as 0 rather than left blank.
				row.add(t == null ? Double.valueOf(0.) : t);
			}
			model.addRow(row);
		}
		addTableTab(tabs, ResPetro.getString("DLG_RESULT_COMPONENT_STATES"), model);
	}

	// Statistiques de défaillance ----------------------------------------------------------------------

	private void addFailuresTab(JTabbedPane tabs, OMocaCaseAnalysis ca) {
		Map<String, CATargetFailureStat> failures = ca.getTargetsFailure();
		if (failures.isEmpty()) {
			return;
		}
		Map<String, MocaCAPointSojournTime> times = ca.getMapSojournTime();
		// Two text columns are the component name and the failure code. Rows follow the iteration
		// order of getTargetsFailure and are not sorted here.
		CvtDefaultTableModel model = newResultModel(2);
		model.addColumn(ResCvt.getString("GLOBAL_NAME"), null);
		model.addColumn(ResPetro.getString("DLG_RESULT_FAILURE"), null);
		model.addColumn(ResPetro.getString("DLG_RESULT_FAILURE_TIME"), null);
		model.addColumn(ResPetro.getString("DLG_RESULT_FAILURE_MARK"), null);
		for (Map.Entry<String, CATargetFailureStat> e : failures.entrySet()) {
			// The failure key also looks up the sojourn time. Without a matching point, both time
			// columns are NaN.
			MocaCAPointSojournTime pt = times.get(e.getKey());
			CATargetFailureStat tgt = e.getValue();
			model.addRow(Arrays.asList((Object) tgt.getLogical().getExport(), tgt.getFailure().getCode(),
					pt == null ? Double.NaN : pt.getTimeMean(), pt == null ? Double.NaN : pt.getMarkMean()));
		}
		addTableTab(tabs, ResPetro.getString("DLG_RESULT_FAILURES"), model);
	}

	// Ressources -----------------------------------------------------------------------------------------

	/**
	 * Les grandeurs calculées des ressources (équipes, pièces de rechange, timers, blocs
	 * statistiques : utilisation, stock, nombre de périodes...), à la fin du calcul ; une colonne par
	 * grandeur calculée.
	 */
	private void addRessourcesTab(JTabbedPane tabs, OMocaCaseAnalysis ca) {
		Map<Logical, Map<CATargetRessources.RessourceValue, Double>> values = new LinkedHashMap<>();
		// The EnumSet iterates in enum declaration order, so the columns follow that order
		// whatever order the targets come in.
		Set<CATargetRessources.RessourceValue> kinds = EnumSet.noneOf(CATargetRessources.RessourceValue.class);
		for (CATargetRessources tgt : ca.getTargets(CATargetRessources.class)) {
			// If two targets share a resource and a value kind, the later one overwrites the
			// earlier.
			values.computeIfAbsent(tgt.getLogical(), l -> new EnumMap<>(CATargetRessources.RessourceValue.class)).put(tgt.getValue(),
					ca.getMeanValue(tgt));
			kinds.add(tgt.getValue());
		}
		if (values.isEmpty()) {
			return;
		}
		CvtDefaultTableModel model = newResultModel(1);
		model.addColumn(ResCvt.getString("GLOBAL_NAME"), null);
		for (CATargetRessources.RessourceValue kind : kinds) {
			model.addColumn(kind.getDesc(), null);
		}
		for (Logical res : sortLogicalsByName(values.keySet())) {
			List<Object> row = new ArrayList<>();
			row.add(res.getExport());
			for (CATargetRessources.RessourceValue kind : kinds) {
				// A resource without one of the collected kinds gets a null cell in that column.
				row.add(values.get(res).get(kind));
			}
			model.addRow(row);
		}
		addTableTab(tabs, ResPetro.getString("DLG_RESULT_RESSOURCES"), model);
	}

	// Coûts ---------------------------------------------------------------------------------------------

	private void addCostsTabs(JTabbedPane tabs, OMocaCaseAnalysis ca) {
		// Cost tabs appear only when costs are enabled in the parameters and at least one cost
		// target exists.
		boolean withCost = ca.getParams().isProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COSTS_ENABLE);
		if (!withCost || ca.getTargets(CATargetCompCost.class).isEmpty()) {
			return;
		}
		OPanelCosts costs = new OPanelCosts(_doc, ca, _df, _dfPercent);
		tabs.add(ResPetro.getString("DLG_COMPUTE_COSTS"), costs);
		registerPaneForExport(costs);

		OPanelCostsEquipment equipment = new OPanelCostsEquipment(_doc, ca, _df, _dfPercent);
		tabs.add(ResPetro.getString("DLG_COMPUTE_COSTS_EQUIPEMENTS"), equipment);
		registerPaneForExport(equipment);

		OPanelCostsOrigine origine = new OPanelCostsOrigine(_doc, ca, _df, _dfPercent);
		tabs.add(ResPetro.getString("DLG_COMPUTE_COSTS_ORIGINE"), origine);
		registerPaneForExport(origine);

		// The detailed tab needs the separate detail option as well.
		if (ca.getParams().isProperty(OMocaOptions.OPTION_COMPUTE, OMocaOptions.OPTION_COSTS_DETAIL_ENABLE)) {
			OPanelCostsDetailed detailed = new OPanelCostsDetailed(_doc, ca, _df, _dfPercent);
			tabs.add(ResPetro.getString("DLG_COMPUTE_COSTS_DETAILED"), detailed);
			registerPaneForExport(detailed);
		}

		// Added only when the document's logical manager collects something for 108. Unlike the
		// other cost panels, this panel is not registered for export.
		if (!_doc.getLogicalManager().collect(108).isEmpty()) {
			OPanelCostsAttributeTabs attributes = new OPanelCostsAttributeTabs(_doc, ca, _df, _dfPercent);
			tabs.add(ResPetro.getString("DLG_COMPUTE_COSTS_ATTRIBUTES"), attributes);
		}
	}

	// Outils --------------------------------------------------------------------------------------------

	/**
	 * @param nameColumns the number of the first columns, of texts (names, codes)
	 * @return a table of results, not editable, whose other columns are numbers
	 */
	private static CvtDefaultTableModel newResultModel(final int nameColumns) {
		// The first nameColumns columns are String and the rest Double, for example nameColumns 2
		// gives String for columns 0 and 1 and Double from column 2. No cell is editable.
		return new CvtDefaultTableModel() {
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return columnIndex < nameColumns ? String.class : Double.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
	}

	private void addTableTab(JTabbedPane tabs, final String title, CvtDefaultTableModel model) {
		CvtJXTableDigits table = new CvtJXTableDigits(model, _df);
		// The table is named after the tab title.
		table.setName(title);
		final OJXTablePanelResult panel = new OJXTablePanelResult(this, table, true);
		tabs.add(title, panel);
		registerPaneForExport(new XLSExportable() {
			@Override
			public void export(XlsWriter writer) throws Exception {
				// The panel's table is read when the export runs, not when the tab is built.
				writer.writeTable(title, panel.getTable(), false);
			}

			@Override
			public void exportTable(XlsWriter writer, CvtJXTable t) throws Exception {
				writer.writeTable(title, t, false);
			}
		});
	}

	private static List<Logical> sortLogicalsByName(Collection<Logical> logs) {
		List<Logical> sorted = new ArrayList<>(logs);
		// Sorts by export name with the shared _comparator, without changing the given collection.
		sorted.sort((l1, l2) -> _comparator.compare(l1.getExport(), l2.getExport()));
		return sorted;
	}

	@Override
	protected String getIntroduction() {
		// Supplies the introduction text shown with the results.
		return ResPetro.getString("DLG_RESULT_INTRODUCTION");
	}
}
