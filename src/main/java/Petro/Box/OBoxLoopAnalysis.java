/*
 * Shows the firing loops from a MocaLoopFinder in two read-only tables split vertically. doCreate
 * builds the tables. setMocaLoopFinder must be called before copyToCtrl, which fills the loops
 * table and selects its first row. That selection fires the listener, which calls showCycle to
 * list the chosen loop's transitions. showCycle matches each transition to a schema component by
 * the longest export-name prefix.
 */
package Petro.Box;

import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.table.CvtJXTable;

import Moca.MocaLoopFinder;

import Petro.Doc.PetroManager;
import Petro.Res.ResPetro;

import Util.BoxDialog.BoxDialogEX;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Fenêtre d'analyse des boucles de tirs signalées par le moteur de calcul : la liste des boucles
 * (date, nombre de tirs, cycle élémentaire) et, pour la boucle choisie, les transitions de son
 * cycle avec le composant du schéma dont elles proviennent.
 */
@SuppressWarnings("serial")
public class OBoxLoopAnalysis extends BoxDialogEX
{
	/**
	 * Its logical manager supplies the components; with null, the component column stays empty.
	 */
	private final Document _doc;
	/**
	 * With null, copyToCtrl leaves both tables empty.
	 */
	private MocaLoopFinder _finder;

	private CvtJXTable _loopsTable;
	private CvtDefaultTableModel _loopsModel;
	private CvtJXTable _cycleTable;
	private CvtDefaultTableModel _cycleModel;

	public OBoxLoopAnalysis(Window parent, Document doc)
	{
		super(parent);
		_doc = doc;
		setTitle(ResPetro.getString("DLG_LOOP_ANALYSIS"));
	}

	/** Boucles à afficher (lues et réduites à leur cycle). */
	public void setMocaLoopFinder(MocaLoopFinder finder)
	{
		_finder = finder;
	}

	@Override
	protected void doCreate()
	{
		_loopsModel = createModel();
		_loopsModel.addColumn(ResPetro.getString("DLG_LOOP_ANALYSIS_TIME"), null);
		_loopsModel.addColumn(ResPetro.getString("DLG_LOOP_ANALYSIS_FIRINGS"), null);
		_loopsModel.addColumn(ResPetro.getString("DLG_LOOP_ANALYSIS_CYCLE"), null);
		_loopsTable = new CvtJXTable();
		_loopsTable.setModel(_loopsModel);
		// Single selection, so showCycle always shows one loop.
		_loopsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_loopsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate adjusting events are ignored, so the cycle table is rebuilt once
				// per selection change.
				if (!e.getValueIsAdjusting())
					showCycle();
			}
		});

		_cycleModel = createModel();
		_cycleModel.addColumn(ResPetro.getString("DLG_LOOP_ANALYSIS_TRANSITION"), null);
		_cycleModel.addColumn(ResPetro.getString("MENU_NET_COMPONENT"), null);
		_cycleTable = new CvtJXTable();
		_cycleTable.setModel(_cycleModel);

		CvtJScrollPane loopsScroll = new CvtJScrollPane(_loopsTable);
		loopsScroll.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_LOOP_ANALYSIS_LOOPS")));
		CvtJScrollPane cycleScroll = new CvtJScrollPane(_cycleTable);
		cycleScroll.setBorder(BorderFactory.createTitledBorder(ResPetro.getString("DLG_LOOP_ANALYSIS_CYCLE")));
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, loopsScroll, cycleScroll);
		// Extra height is shared equally between the two tables.
		split.setResizeWeight(0.5);

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(650, 450));
		pane.add(new JLabel(ResPetro.getString("DLG_LOOP_ANALYSIS_HELP")), new GBC(0, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(split, new GBC(0, 1).setInsets(5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));

		_root.add(pane, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons(true, false, false);
		pack();
		centerBox();
	}

	private static CvtDefaultTableModel createModel()
	{
		// Both tables use this model, so no cell can be edited.
		return new CvtDefaultTableModel()
		{
			@Override
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		};
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// Both models are cleared so a repeated copyToCtrl does not duplicate rows.
		_loopsModel.clearRows();
		_cycleModel.clearRows();
		if (_finder == null)
			return;
		for (MocaLoopFinder.Loop loop : _finder.getLoops())
		{
			// One row per loop: time, number of firings, and cycle joined with " > ", for example
			// ["a", "b"] becomes "a > b".
			_loopsModel.addRow(Arrays.asList((Object) Double.valueOf(loop.getTime()), Integer.valueOf(loop.getFirings().size()), String.join(" > ", loop.getCycle())));
		}
		// Selecting row 0 fires the listener and fills the cycle table; with no loops it stays
		// empty.
		if (_loopsModel.getRowCount() > 0)
			_loopsTable.getSelectionModel().setSelectionInterval(0, 0);
	}

	/** Affiche le cycle de la boucle choisie. */
	private void showCycle()
	{
		_cycleModel.clearRows();
		int row = _loopsTable.getSelectedRowInModel();
		// Loop rows were added in getLoops order, so the row index is checked against that list.
		if (_finder == null || row < 0 || row >= _finder.getLoops().size())
			return;
		// Components are fetched once per call, not once per transition.
		List<Logical> comps = getSchemaComponents();
		for (String transition : _finder.getLoops().get(row).getCycle())
		{
			Logical comp = findComponent(comps, transition);
			// A transition with no matching component gets an empty component cell.
			_cycleModel.addRow(Arrays.asList((Object) transition, comp == null ? "" : comp.getUserUnderstandableName()));
		}
	}

	/** Composants du schéma. */
	private List<Logical> getSchemaComponents()
	{
		List<Logical> comps = new ArrayList<Logical>();
		if (_doc == null)
			return comps;
		Collection<Logical> all;
		// A PetroManager supplies its own component types; otherwise the fixed type codes 20 and
		// 21 are used.
		if (_doc.getLogicalManager() instanceof PetroManager)
			all = _doc.getLogicalManager().logicals(((PetroManager) _doc.getLogicalManager()).getComponentTypes());
		else
			all = _doc.getLogicalManager().logicals(20, 21);
		comps.addAll(all);
		return comps;
	}

	/**
	 * Composant dont provient la transition : les éléments exportés d'un composant portent son nom
	 * d'export en préfixe ; le préfixe le plus long l'emporte.
	 */
	private static Logical findComponent(List<Logical> comps, String transition)
	{
		// With exports "P" and "P_A", the transition "P_A_T1" matches both, and "P_A" wins as the
		// longer one. "PX" matches neither, because a prefix must equal the whole name or be
		// followed by "_". On equal lengths the first component found is kept, since the test is a
		// strict greater-than.
		Logical best = null;
		int bestLen = 0;
		for (Logical comp : comps)
		{
			String export = comp.getExport();
			// Components without an export name are skipped.
			if (export == null || export.isEmpty())
				continue;
			if ((transition.equals(export) || transition.startsWith(export + "_")) && export.length() > bestLen)
			{
				best = comp;
				bestLen = export.length();
			}
		}
		return best;
	}
}
