/*
 * Edits a statistics block in a dialog: a period constant, a table of events, a set of start
 * conditions and the set of stopped components. copyToCtrl fills the period field, rebuilds the
 * event rows from _statEvents and hands _condToStart to the condition panel. It also lists every
 * OComponentWithStat from _mng, ticking those already stored in the block. copyFromCtrl validates
 * in the same order and rebuilds _statEvents as new OStatEvent objects. It then collects the
 * ticked components into _logicals and rejects an empty selection unless all components is ticked.
 */
package Petro.Box;

import Cvt.Appl;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petro.Doc.Blocs.OLogBlocStat;
import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.LogProp.OStatEvent;
import Petro.Doc.OComponentWithStat;
import Petro.Res.ResPetro;
import Petro.Util.ComponentCheck;

import Util.Bean.CvtList;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJScrollPane;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Affichage et saisie des blocs statistiques : période moyenne entre deux événements, événements
 * (nom, délais minimal et maximal d'arrêt, poids), conditions de démarrage et équipements arrêtés
 * (tous, ou ceux choisis dans la liste).
 */
@SuppressWarnings("serial")
public class OBoxEditBlocStat extends BoxEditLogNameIDDesc
{
	/**
	 * Column indices into _eventsModel. They must match the order of the four addColumn calls in
	 * createPanel.
	 */
	private static final int COL_NAME = 0;
	private static final int COL_MIN = 1;
	private static final int COL_MAX = 2;
	private static final int COL_WEIGHT = 3;

	/**
	 * Passed to every ComponentCheck call and to the condition panel. It stays null unless
	 * setOtherCommands is called.
	 */
	private CmdArray _otherCmds;

	// Donnees
	public boolean _allComponents;
	public String _periodFqc;
	public OConditionSet _condToStart;
	/**
	 * Read by copyToCtrl, where null shows no events, and replaced by a newly built list in
	 * copyFromCtrl.
	 */
	public CvtList<OStatEvent> _statEvents;
	/** Equipements arrêtés (sans "tous les composants"). */
	public List<Logical> _logicals = new ArrayList<Logical>();

	// CTRL
	private CvtJTextField _periodFqcCtrl;
	private CvtJXTable _eventsTable;
	private CvtDefaultTableModel _eventsModel;
	private OPanelEditConditions _condPanel;
	private JCheckBox _allComponentsCtrl;
	private CvtJXTable _compsTable;
	private CvtDefaultTableModel _compsModel;

	// -----------------------------------------------
	// Creation
	public static OBoxEditBlocStat create(Window win)
	{
		// Picks the constructor that matches the owner window's type. Any other window, null
		// included, falls back to the application's main frame.
		OBoxEditBlocStat dlg = null;
		if (win instanceof JFrame)
			dlg = new OBoxEditBlocStat((JFrame) win);
		else if (win instanceof JDialog)
			dlg = new OBoxEditBlocStat((JDialog) win);
		else
			dlg = new OBoxEditBlocStat(Appl.getAppl().getFrame());
		return dlg;
	}

	protected OBoxEditBlocStat(JFrame parent)
	{
		super(parent);
	}

	protected OBoxEditBlocStat(JDialog parent)
	{
		super(parent);
	}

	@Override
	public String getJavaHelpID()
	{
		return "Diagramme.Saisie.Stat";
	}

	/** Commandes annexes (création de variables). */
	public void setOtherCommands(CmdArray cmds)
	{
		_otherCmds = cmds;
	}

	@Override
	protected JComponent createPanel()
	{
		JComponent headerPanel = super.createPanel();
		JPanel panelDesc = createDescPanel();

		// periode
		JLabel periodLbl = new JLabel(ResPetro.getString("DLG_EDIT_BLOC_STAT_PERIOD"));
		periodLbl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_STAT_PERIOD_TOOLTIP"));
		_periodFqcCtrl = new CvtJTextField(8);
		_periodFqcCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_STAT_PERIOD_TOOLTIP"));
		JPanel periodPanel = new CvtJPanel();
		periodPanel.add(periodLbl, new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(0, 0));
		periodPanel.add(_periodFqcCtrl, new GBC(1, 0).setInsets(5).setFill(GBC.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0));

		// evenements
		_eventsModel = new CvtDefaultTableModel()
		{
			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				return String.class;
			}
		};
		_eventsModel.addColumn(ResPetro.getString("DLG_EDIT_BLOC_STAT_EVENT_NAME"), null);
		_eventsModel.addColumn(ResPetro.getString("DLG_EDIT_BLOC_STAT_EVENT_DELAY_MIN"), null);
		_eventsModel.addColumn(ResPetro.getString("DLG_EDIT_BLOC_STAT_EVENT_DELAY_MAX"), null);
		_eventsModel.addColumn(ResPetro.getString("DLG_EDIT_BLOC_STAT_EVENT_WEIGHT"), null);
		_eventsTable = new CvtJXTable()
		{
			@Override
			protected Collection getAutoCompletionList(int col)
			{
				// Offers the manager's completion list only in the delay and weight columns. The
				// name column gets none (null), and so does a dialog whose _mng is null.
				return col == COL_NAME || _mng == null ? null : _mng.getCompletionList();
			}
		};
		_eventsTable.setModel(_eventsModel);
		_eventsTable.activateClipboardPaste();
		JButton addEvt = new JButton(ResIcon.getIcon("ADD_NEW"));
		addEvt.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_STAT_EVENT_ADD"));
		addEvt.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Commits any cell being edited before the model changes, so the value being typed
				// is not lost.
				_eventsTable.fireEditingStopped();
				// The default name counts rows: with two rows, the new one is event3. After a
				// deletion this can repeat an existing name; for example, deleting event1 from
				// three rows leaves two, and the next new row is again event3.
				int n = _eventsModel.getRowCount() + 1;
				// The delays and the weight start at 1.0, the same default that cell applies to
				// blank cells when saving.
				_eventsModel.addRow(Arrays.asList((Object) ("event" + n), "1.0", "1.0", "1.0"));
			}
		});
		JButton delEvt = new JButton(ResIcon.getIcon("REMOVE"));
		delEvt.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_STAT_EVENT_REMOVE"));
		delEvt.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Cancels the edit instead of committing it, so a half-typed value is not written
				// into a row that is about to be removed.
				_eventsTable.fireEditingCanceled();
				_eventsModel.removeRows(_eventsTable.getSelectedRowsInModel());
			}
		});
		JPanel eventsPanel = new CvtJPanel();
		CvtJScrollPane evtScroll = new CvtJScrollPane(_eventsTable);
		evtScroll.setPreferredSize(new Dimension(300, 100));
		// The scroll pane spans three rows of column 0, so the add and remove buttons stack beside
		// it on rows 0 and 1.
		eventsPanel.add(evtScroll, new GBC(0, 0, 1, 3).setInsets(5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));
		eventsPanel.add(addEvt, new GBC(1, 0).setInsets(5, 0, 0, 5).setFill(GBC.NONE).setAnchor(GBC.NORTH).setWeight(0, 0));
		eventsPanel.add(delEvt, new GBC(1, 1).setInsets(5, 0, 0, 5).setFill(GBC.NONE).setAnchor(GBC.NORTH).setWeight(0, 0));

		// conditions de demarrage
		_condPanel = new OPanelEditConditions();

		// composants arretes
		_allComponentsCtrl = new JCheckBox(ResPetro.getString("DLG_EDIT_BLOC_STAT_ALL_COMPONENTS"));
		_allComponentsCtrl.setToolTipText(ResPetro.getString("DLG_EDIT_BLOC_STAT_ALL_COMPONENTS_TOOLTIP"));
		_allComponentsCtrl.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Ticking all components greys out the list but keeps its ticks, and copyFromCtrl
				// still reads them.
				_compsTable.setEnabled(!_allComponentsCtrl.isSelected());
			}
		});
		_compsModel = new CvtDefaultTableModel()
		{
			@Override
			public Class<?> getColumnClass(int columnIndex)
			{
				// Column 0 reports Boolean, so JTable shows it as a check box. Column 1 holds the
				// Logical object itself, displayed by the default renderer through toString.
				return columnIndex == 0 ? Boolean.class : Object.class;
			}

			@Override
			public boolean isCellEditable(int row, int column)
			{
				// Only the tick can be edited; the component column is read-only.
				return column == 0;
			}
		};
		_compsModel.addColumn(ResPetro.getString("DLG_EDIT_BLOC_STAT_STOPPED"), null);
		_compsModel.addColumn(ResPetro.getString("MENU_NET_COMPONENT"), null);
		_compsTable = new CvtJXTable();
		_compsTable.setModel(_compsModel);
		JPanel compsPanel = new CvtJPanel();
		compsPanel.add(_allComponentsCtrl, new GBC(0, 0).setInsets(5).setFill(GBC.NONE).setAnchor(GBC.WEST).setWeight(100, 0));
		compsPanel.add(new CvtJScrollPane(_compsTable), new GBC(0, 1).setInsets(5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 100));

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_STAT_EVENTS"), eventsPanel);
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_STAT_COMPONENTS"), compsPanel);
		tabs.addTab(ResPetro.getString("DLG_EDIT_BLOC_STAT_CONDITION_START"), _condPanel);

		JPanel pane = new CvtJPanel();
		pane.setPreferredSize(new Dimension(500, 500));
		int grdy = 0;
		pane.add(headerPanel, new GBC(0, grdy++).setInsets(5, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		pane.add(panelDesc, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 10));
		pane.add(periodPanel, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.HORIZONTAL).setAnchor(GBC.NORTHWEST).setWeight(100, 0));
		// The tabs take a vertical weight of 90 against 10 for the description, so most extra
		// height goes to the tables.
		pane.add(tabs, new GBC(0, grdy++).setInsets(0, 5, 5, 5).setFill(GBC.BOTH).setAnchor(GBC.NORTHWEST).setWeight(100, 90));
		return pane;
	}

	/** Equipements arrêtés actuellement rangés dans le bloc. */
	private List<Logical> getStoredComponents()
	{
		// Reads the stored list under the property name Logicals first, and falls back to
		// OLogBlocStat.PROP_COMPS only when that returns null.
		FormatLogicals fl = _log.getFLProperty("Logicals");
		if (fl == null)
			fl = _log.getFLProperty(OLogBlocStat.PROP_COMPS);
		List<Logical> logs = new ArrayList<Logical>();
		// Null entries are dropped. A missing property or list yields an empty list, and then
		// every component starts unticked.
		if (fl != null && fl.getLogicals() != null)
			for (Logical log : fl.getLogicals())
				if (log != null)
					logs.add(log);
		return logs;
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();

		CvtTextComponentFactory.init(_periodFqcCtrl, _mng);
		_periodFqcCtrl.setText(_periodFqc);

		// Rows are cleared first so that reloading does not append to a previous table.
		_eventsModel.clearRows();
		if (_statEvents != null)
		{
			// Each row shows the event name with its minimum delay, maximum delay and weight as
			// formatted text, in COL_ order.
			for (OStatEvent evt : _statEvents)
				_eventsModel.addRow(Arrays.asList((Object) evt.getName(), evt.getDelayMin().getFormatedText(), evt.getDelayMax().getFormatedText(), evt.getWeight().getFormatedText()));
		}

		// The condition panel receives the same manager, block and command list, plus the start
		// conditions to edit.
		_condPanel.init(_mng, _log, _condToStart, _otherCmds);

		List<Logical> stored = getStoredComponents();
		List<Logical> comps = new ArrayList<Logical>();
		// Keeps only the OComponentWithStat instances among what _mng.iterator(20, 21) yields.
		Iterator<? extends Logical> it = _mng.iterator(20, 21);
		while (it.hasNext())
		{
			Logical log = it.next();
			if (log instanceof OComponentWithStat)
				comps.add(log);
		}
		// Sorted by name, so the list order does not depend on the iteration order.
		Collections.sort(comps, new LogComparatorName());
		_compsModel.clearRows();
		// A component is ticked when the stored list contains it, as decided by its equals. The
		// Logical object itself goes into column 1, so copyFromCtrl can hand the same object back.
		for (Logical comp : comps)
			_compsModel.addRow(Arrays.asList((Object) Boolean.valueOf(stored.contains(comp)), comp));
		_allComponentsCtrl.setSelected(_allComponents);
		// Set directly, because setSelected on the check box does not fire its action listener.
		_compsTable.setEnabled(!_allComponents);
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();

		// The period has to pass checkConstant before it is stored.
		ComponentCheck.checkConstant(_mng, _otherCmds, _periodFqcCtrl, _periodFqcCtrl.getText());
		_periodFqc = _periodFqcCtrl.getText();

		// Commits a pending cell edit so that the loop reads the value the user sees.
		_eventsTable.fireEditingStopped();
		CvtList<OStatEvent> events = new CvtList<OStatEvent>();
		for (int row = 0; row < _eventsModel.getRowCount(); row++)
		{
			Object name = _eventsModel.getValueAt(row, COL_NAME);
			// A null or blank name aborts the save. The model row is converted to a view index so
			// that throwError points at the row as displayed.
			if (name == null || name.toString().trim().isEmpty())
				CvtJXTable.throwError(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _eventsTable, "", _eventsTable.convertRowIndexToView(row), COL_NAME);
			// Each delay and weight cell is checked as a constant, row by row; the first failing
			// cell stops the loop.
			ComponentCheck.checkConstant(_mng, _otherCmds, _eventsTable, row, COL_MIN);
			ComponentCheck.checkConstant(_mng, _otherCmds, _eventsTable, row, COL_MAX);
			ComponentCheck.checkConstant(_mng, _otherCmds, _eventsTable, row, COL_WEIGHT);
			// The name is stored trimmed, and blank delay or weight cells fall back to 1.0 through
			// cell. For example, a maximum-delay cell of "  " becomes "1.0".
			OStatEvent evt = new OStatEvent(name.toString().trim(), cell(row, COL_MIN, "1.0"), cell(row, COL_MAX, "1.0"));
			evt.setProperty("weight", new FormatLogicals(cell(row, COL_WEIGHT, "1.0")));
			events.add(evt);
		}
		// The whole list is replaced only after every row has passed, so a failing row leaves
		// _statEvents as it was.
		_statEvents = events;

		_condToStart = _condPanel.getOConditionSet();

		// By this point _periodFqc, _statEvents and _condToStart have already been replaced, so
		// they stay updated if the no-component error below is thrown.
		_allComponents = _allComponentsCtrl.isSelected();
		_logicals = new ArrayList<Logical>();
		// Ticks are read even when all components is selected, so _logicals keeps the user's
		// choice.
		for (int row = 0; row < _compsModel.getRowCount(); row++)
			if (Boolean.TRUE.equals(_compsModel.getValueAt(row, 0)))
				_logicals.add((Logical) _compsModel.getValueAt(row, 1));
		// With all components off, at least one ticked component is required. The error is
		// attached to the components table.
		if (!_allComponents && _logicals.isEmpty())
			throw new DialogException(ResPetro.getString("DLG_EDIT_BLOC_STAT_NO_COMPONENT"), _compsTable);
	}

	/** Texte de la cellule, dft si vide. */
	private String cell(int row, int col, String dft)
	{
		// Trims the cell text. For example, a null cell or a cell holding only spaces gives empty
		// text and returns dft.
		Object o = _eventsModel.getValueAt(row, col);
		String txt = o == null ? "" : o.toString().trim();
		return txt.isEmpty() ? dft : txt;
	}
}
