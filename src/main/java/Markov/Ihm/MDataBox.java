/*
 * Dialog that edits the Markov computation options across three tabs: general (times, epsilon,
 * sums and means), system measures, and phases. doCreate builds the controls, copyToCtrl fills
 * them from the options given to init, and copyFromCtrl checks them before writing them back. init
 * must run before copyToCtrl, which reads _options, and doCreate must run before either copy
 * method, since they use the controls it creates. The period is edited on a clone, so a cancelled
 * dialog leaves the option's period unchanged.
 */
package Markov.Ihm;

import Cvt.Graphic.GraphManager;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Markov.Doc.MPeriod;
import Markov.MarkOptions;
import Markov.Res.ResMarkov;

import Util.Appl.Option.OptionsToolsInterface;
import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtTimeSelectionPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

/**
 * Dialog of the options of a Markov computation ("Mark" options): the computation times, the
 * precision, the system measures to compute (efficiency, availability, w, lambda eq, and their
 * complements), the means and sums, and the period of a multi-phase computation.
 * <p>
 * {@link #init(GraphManager, OptionsToolsInterface, DataManager)} gives the options edited: they
 * are updated only when the dialog is closed with OK.
 * @see Markov.Computation.MCaseAnalysis#editOptions
 */
public class MDataBox extends BoxDialogEX {

	static final long serialVersionUID = 1L;

	/** The measures of the system: option key, text key */
	private static final String[][] MEASURES = {
		{ MarkOptions.AVAIL, "DLG_CASEANALYSIS_COMPUTE_TYPE_AVAIL" },
		{ MarkOptions.UNAVAIL, "DLG_CASEANALYSIS_COMPUTE_TYPE_UNAVAIL" },
		{ MarkOptions.EFF, "DLG_CASEANALYSIS_COMPUTE_TYPE_EFF" },
		{ MarkOptions.UNEFF, "DLG_CASEANALYSIS_COMPUTE_TYPE_UNEFF" },
		{ MarkOptions.W, "DLG_CASEANALYSIS_COMPUTE_TYPE_W" },
		{ MarkOptions.LBDEQ, "DLG_CASEANALYSIS_COMPUTE_TYPE_LBDEQ" } };

	/**
	 * May be null; copyFromCtrl then checks the period against a single page.
	 */
	private GraphManager _grMng;
	private DataManager _mng;
	private OptionsToolsInterface _options;
	/** The period edited, a copy of the one of the options */
	private MPeriod _period;

	private CvtTimeSelectionPanel _timesCtrl;
	private JTextField _epsilonCtrl;
	private JCheckBox _sumAndAvgCtrl;
	/**
	 * Parallel to MEASURES: box i shows and stores the option key MEASURES[i][0].
	 */
	private JCheckBox[] _measuresCtrl;
	private JCheckBox _multiCtrl;
	private JTable _periodTable;
	private MPeriodModel _periodModel;
	private JButton _addPhase;
	private JButton _removePhase;

	public MDataBox(Window parent) {
		super(parent);
		setTitle(ResCvt.getString("DLG_COMPUTE_TITLE"));
	}

	/**
	 * @param grMng the pages of the document (the models of the phases)
	 * @param options the options edited, updated when the dialog is closed with OK
	 * @param mng the logicals of the document (the matrixes)
	 */
	public void init(GraphManager grMng, OptionsToolsInterface options, DataManager mng) {
		_grMng = grMng;
		_options = options;
		_mng = mng;
	}

	/**
	 * @return the options edited
	 */
	public OptionsToolsInterface getOptions() {
		return _options;
	}

	@Override
	protected void doCreate() {
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(ResCvt.getString("GLOBAL_GENERAL"), createGeneralTab());
		tabs.addTab(ResMarkov.getString(ResMarkov.GLOBAL_SYSTEM), createMeasuresTab());
		tabs.addTab(ResMarkov.getString("DLG_MARKOV_PHASES"), createPhasesTab());
		tabs.setPreferredSize(new Dimension(520, 360));
		classicInit(tabs);
	}

	private JComponent createGeneralTab() {
		CvtJPanel panel = new CvtJPanel();
		_timesCtrl = new CvtTimeSelectionPanel();
		_timesCtrl.setStartWith0(true);
		_timesCtrl.create(false, false);
		_timesCtrl.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_TIMES")));
		_epsilonCtrl = new CvtJTextField();
		_sumAndAvgCtrl = new JCheckBox(ResMarkov.getString("DLG_MARKOV_SUM_AND_MEAN"));
		// Grid row counter, incremented after each row is placed.
		int y = 0;
		panel.add(_timesCtrl, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(new JLabel(ResMarkov.getString(ResMarkov.OPTION_XPR_EPSILON)), new GBC(0, y).setAnchor(GridBagConstraints.WEST)
				.setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_epsilonCtrl, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		panel.add(_sumAndAvgCtrl, new GBC(0, y++, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		// Empty filler panel with full weight; it takes the leftover height so the rows above stay
		// packed at the top.
		panel.add(new CvtJPanel(), new GBC(0, y, 2, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
		return panel;
	}

	private JComponent createMeasuresTab() {
		CvtJPanel panel = new CvtJPanel();
		_measuresCtrl = new JCheckBox[MEASURES.length];
		int y = 0;
		for (int i = 0; i < MEASURES.length; i++) {
			_measuresCtrl[i] = new JCheckBox(ResCvt.getString(MEASURES[i][1]));
			panel.add(_measuresCtrl[i], new GBC(0, y++).setAnchor(GridBagConstraints.WEST).setInsets(2, 5, 2, 5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		}
		panel.add(new CvtJPanel(), new GBC(0, y).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
		return panel;
	}

	private JComponent createPhasesTab() {
		CvtJPanel panel = new CvtJPanel();
		_multiCtrl = new JCheckBox(ResMarkov.getString("DLG_MARKOV_MULTI_PHASES"));
		// Keeps the table and both buttons enabled only while multi-phase is checked.
		_multiCtrl.addItemListener(e -> updatePhasesEnabled());
		_periodModel = new MPeriodModel();
		_periodTable = new JTable(_periodModel);
		_periodTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_addPhase = new JButton(ResCvt.getString("GLOBAL_ADD"));
		_addPhase.addActionListener(e -> {
			// Commits any cell edit in progress before the phase list changes, so the typed value
			// lands on the phase it was typed into.
			stopEditing();
			_period.addPhase();
			_periodModel.fireTableDataChanged();
		});
		_removePhase = new JButton(ResCvt.getString("GLOBAL_REMOVE"));
		_removePhase.addActionListener(e -> {
			stopEditing();
			int row = _periodTable.getSelectedRow();
			// With no selection, the last phase is removed; for example, with 3 phases, row 2.
			if (row < 0)
				row = _period.getPhaseNbr() - 1;
			// The selected row is a view index and is converted to the model index before removal.
			_period.removePhase(_periodTable.convertRowIndexToModel(row));
			_periodModel.fireTableDataChanged();
		});
		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalGlue());
		buttons.add(_addPhase);
		buttons.add(Box.createHorizontalStrut(5));
		buttons.add(_removePhase);

		int y = 0;
		panel.add(_multiCtrl, new GBC(0, y++).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(new JScrollPane(_periodTable), new GBC(0, y++).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(5));
		panel.add(buttons, new GBC(0, y++).setFill(GridBagConstraints.HORIZONTAL).setInsets(5).setWeight(100, 0));
		return panel;
	}

	/**
	 * Ends the period table's active cell edit, if any, so its value is stored in the period.
	 */
	private void stopEditing() {
		TableCellEditor editor = _periodTable.getCellEditor();
		if (editor != null)
			editor.stopCellEditing();
	}

	private void updatePhasesEnabled() {
		boolean multi = _multiCtrl.isSelected();
		_periodTable.setEnabled(multi);
		_addPhase.setEnabled(multi);
		_removePhase.setEnabled(multi);
	}

	@Override
	protected void copyToCtrl() {
		super.copyToCtrl();
		Object times = _options.getProperty(MarkOptions.MARKOV, MarkOptions.TIMES);
		// A missing times option shows as an empty selection.
		_timesCtrl.setComputeTimeSt(times == null ? "" : times.toString());
		_timesCtrl.copyToCtrl();
		_epsilonCtrl.setText(String.valueOf(_options.getFloatProperty(MarkOptions.MARKOV, MarkOptions.EPSILON)));
		_sumAndAvgCtrl.setSelected(_options.isProperty(MarkOptions.MARKOV, MarkOptions.WITH_SUM_AND_MEAN));
		for (int i = 0; i < MEASURES.length; i++)
			_measuresCtrl[i].setSelected(_options.isProperty(MarkOptions.MARKOV, MEASURES[i][0]));
		_multiCtrl.setSelected(_options.isProperty(MarkOptions.MARKOV, MarkOptions.MULTIACTIVATED));
		Object period = _options.getProperty(MarkOptions.MARKOV, MarkOptions.PERIOD);
		// Works on a copy so edits reach the options only on OK; when the option holds no MPeriod,
		// a new period is used instead.
		_period = period instanceof MPeriod ? ((MPeriod) period).clone() : new MPeriod();
		// The model is rebound, and its renderers and editors set again, each time the controls
		// are filled, because _period is a new object every time.
		_periodModel.init(_period, _grMng, _mng);
		_periodModel.configureRenderers(_periodTable);
		_periodModel.configureEditors(_periodTable);
		_periodModel.fireTableDataChanged();
		// setSelected fires the item listener only when the state changes, so the enabled state is
		// synced here explicitly.
		updatePhasesEnabled();
	}

	@Override
	protected void copyFromCtrl() throws DialogException {
		super.copyFromCtrl();
		// Commits the pending table edit first, so the period checked below includes it.
		stopEditing();
		_timesCtrl.copyFromCtrl();
		double epsilon;
		// Unparsable text becomes NaN, so the single range test below rejects it along with
		// out-of-range values.
		try {
			epsilon = Double.parseDouble(_epsilonCtrl.getText().trim());
		} catch (NumberFormatException e) {
			epsilon = Double.NaN;
		}
		// Epsilon must lie in (0, 1]: "1e-6" and "1" pass, while "0", "-1", "1.5" and "abc" raise
		// an error pointing at the field.
		if (Double.isNaN(epsilon) || epsilon <= 0 || epsilon > 1)
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _epsilonCtrl);
		boolean multi = _multiCtrl.isSelected();
		if (multi) {
			// verify returns null when the period is valid, otherwise text that goes into the
			// error message; it is given the page count, or 1 when no graph manager was set.
			String bad = _period.verify(_grMng == null ? 1 : _grMng.getNbrPage());
			if (bad != null)
				throw new DialogException(ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_PERIOD_ERROR, bad), _periodTable);
		}
		// Every check in this method that can throw comes before these writes, so a rejected entry
		// leaves the options untouched.
		_options.setProperty(MarkOptions.MARKOV, MarkOptions.TIMES, _timesCtrl.getComputeTimeSt());
		_options.setProperty(MarkOptions.MARKOV, MarkOptions.EPSILON, Double.valueOf(epsilon));
		_options.setProperty(MarkOptions.MARKOV, MarkOptions.WITH_SUM_AND_MEAN, Boolean.valueOf(_sumAndAvgCtrl.isSelected()));
		for (int i = 0; i < MEASURES.length; i++)
			_options.setProperty(MarkOptions.MARKOV, MEASURES[i][0], Boolean.valueOf(_measuresCtrl[i].isSelected()));
		_options.setProperty(MarkOptions.MARKOV, MarkOptions.MULTIACTIVATED, Boolean.valueOf(multi));
		// Stores another clone so the options and this dialog's _period never share one instance.
		_options.setProperty(MarkOptions.MARKOV, MarkOptions.PERIOD, _period.clone());
	}
}
