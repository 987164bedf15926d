/*
 * Shows the cut results of a case analysis in a table, one target at a time, and lets the user
 * pick the target, the sort order and either a row-count limit or a cumulative-weight limit. The
 * constructor loads the target-to-result map for one compute type, and doCreate builds every
 * widget from it. Callers then run copyToCtrl, which sets the default controls and fills the
 * table. After that, each user change ends in applyChanged, which reads the filter, sorter, limit
 * and weight, asks the selected result for a new table model and refreshes the cut-count and
 * probability-sum labels.
 */
package Bool.Computation.Ihm;

import Bool.Computation.BDDComputeTypes;
import Bool.Computation.BDDDefaultCaseAnalysis;
import Bool.Computation.Cuts.BDDCAResultCuts;
import Bool.Computation.Cuts.BDDCAResultCutsBytes;
import Bool.Computation.Cuts.BDDCAResultCutsExport;
import Bool.Computation.Cuts.Sorters.CutSorters;
import Bool.Res.ResAralia;

import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.ApplFrame;
import Cvt.Box.BoxManageColumns;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;
import Cvt.Util.Swing.table.filter.CvtJXTableRowFilterUtils;

import Util.Collection.Comparator.AlphaNumComparator;
import Util.DigitsFormater;
import Util.FilterComposite;
import Util.LanguageChangeListener;
import Util.Swing.CvtFocusAdapter;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.ICvtTabbedablePanel;
import Util.Swing.combo.CvtComboBox;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public class BDDCAResultCutsDisplayPanel extends CvtJPanel implements ICvtTabbedablePanel, LanguageChangeListener {

	private Document _doc;
	private BDDDefaultCaseAnalysis _ca;
	private BDDComputeTypes _computeType;
	private boolean _withProba;
	private boolean _withFreq;
	private boolean _detailsMode;
	private JLabel _tgtLbl;
	private CvtComboBox<CATarget> _tgtCtrl;
	/**
	 * Keyed by target, loaded once in the constructor; every value is cast to BDDCAResultCutsBytes
	 * wherever it is read, so the map must hold only that type.
	 */
	private Map<CATarget, BDDCAResultCuts> _tgtResultsMap;
	private JLabel _sortLbl;
	/**
	 * The two sort combos sit in the same grid cell; updateRadios shows the limit one in row-limit
	 * mode and the weight one otherwise, and getSorter reads whichever matches the selected radio.
	 */
	private JComboBoxForEnum _sortLimitCtrl;
	private JComboBoxForEnum _sortWeightCtrl;
	private JRadioButton _limitRadio;
	private CvtJTextField _limitCtrl;
	private JRadioButton _weightRadio;
	private CvtJTextField _weightCtrl;
	/**
	 * Also serves as the container where the row filter utilities place their filter panel.
	 */
	private JPanel _butsPanel = null;
	
	private AbstractButton _colFilerCtrl;
	private JToggleButton _rowFilerCtrl;
	private JPanel _rowfilerPanel;
	private AbstractButton _exportBut;
	private JToggleButton _selectionCtrl;
	private BDDCAResultCutsTable _table;
	
	private JLabel _totalSumValueLbl;
	private JLabel _totalSumValueFilteredLbl;

	/**
	 * Hidden by applyChanged when the selected result reports no probability sum (-1).
	 */
	private JPanel _sumProbaPanel;
	
	protected String _keyTitle;
	protected Icon _icon;


	/**
	 * The map must be loaded before doCreate, because doCreate sorts its keys into the target
	 * combo; the table stays empty until copyToCtrl is called.
	 */
	public BDDCAResultCutsDisplayPanel(Document doc, 
			BDDDefaultCaseAnalysis ca, 
			BDDComputeTypes computeType,
			boolean detailsMode, 
			boolean withProba,
			boolean withFreq) {
		super();

		_doc = doc;
		_ca = ca;
		_computeType = computeType;
		_detailsMode = detailsMode;
		_withProba = withProba;
		_withFreq = withFreq;

		_tgtResultsMap = _ca.getCutMap(_computeType);
		doCreate();
	}
	
	public void setDigitsFormater(DigitsFormater df) {
		_table.setDigitsFormater(df);
	}
	
	/**
	 * Releases the table and then every stored result, not only the selected one.
	 */
	public void trash() {
		_table.trash();
		for (BDDCAResultCuts res : _tgtResultsMap.values()) {
			BDDCAResultCutsBytes caResult = (BDDCAResultCutsBytes)res;
			caResult.trash();
		}
	}

	/**
	 * Builds the table model for the selected target from the current controls and installs it;
	 * returns false when no target is selected or the result yields no model. A wait cursor is
	 * shown only for user-triggered calls, so the initial fill from copyToCtrl does not flicker
	 * the cursor.
	 */
	private boolean applyChanged(boolean userAction) {
		CATarget selection = (CATarget)_tgtCtrl.getSelectedItem();
		if (selection == null) { return false; }

		long start = System.currentTimeMillis();

		if (userAction) {
			Appl.getAppl().setApplCursor(Cursor.WAIT_CURSOR);
			_table.setCursor(Cursor.WAIT_CURSOR);
		}

		// The old model is passed along so the result can reuse or compare it when building the
		// new one.
		BDDCAResultCutsBytes caResult = (BDDCAResultCutsBytes)_tgtResultsMap.get(selection);
		TableModel oldModel = _table.getModel();
		
		FilterComposite filter = getFilter();
		
		CutSorters sorter = getSorter();
		int limit = getLimit();
		double weight = getWeight();
		
		BDDCAResultCutsTableModel model = 
				(BDDCAResultCutsTableModel) caResult.getTableModel(_doc, 
						oldModel,
						_detailsMode,
						filter,
						sorter, limit, weight);
		
		if (model != null) {
			_table.setModel(model);

			// Row height is computed in long so the total table height cannot overflow int: with
			// 200,000,000 rows, 200,000,000 * 16 = 3,200,000,000 exceeds 2,147,483,647, so the
			// height becomes 2,147,483,647 / 200,000,000 = 10.
			long rowCount = _table.getRowCount();
			long rowHeight = 16;
			long maxHeight = rowCount * rowHeight;
			if (maxHeight > Integer.MAX_VALUE) {
				rowHeight = Integer.MAX_VALUE/rowCount;
			}
			_table.setRowHeight((int) rowHeight);

			double sumProbaCuts = caResult.getSumProbaCuts();
			// A sum of -1 means the result has no probability total, and the whole sums panel is
			// hidden instead of filled.
			if (sumProbaCuts != -1) {
				final DigitsFormater formater = _ca.getParams().getFormater();
				assert formater != null;
				
				long nbrCuts = caResult.getCutCount(false);
				// When the result cannot report its cut count directly (-1), the count is taken
				// from its helper.
				if (nbrCuts == -1) {
					nbrCuts = caResult.getHelper().getNbCuts();
				}
				String sumProbaTotal = formater != null ? formater.format(sumProbaCuts) :
						String.valueOf(sumProbaCuts);
				// A total above 1.0 is wrapped in a red struck-through HTML span so an
				// inconsistent probability sum stands out.
				if (sumProbaCuts > 1.0) {
					sumProbaTotal = "<span style='color:red'><s>" + sumProbaTotal + "</s></span>";
				}
				_totalSumValueLbl.setText(ResCvt.msgFormat("DLG_RESULT_CUTS_SUMS_CUTS_TOTAL_MF", nbrCuts, sumProbaTotal));
				
				// The filtered sum adds column 2 of the new model row by row, counting only Double
				// cells; null or non-Double cells are skipped. For example, rows holding 0.2, null
				// and 0.05 give 0.25.
				double sumProbaFiltered = 0.0;
				for (int i=0; i<model.getRowCount(); i++) {
					Object proba = model.getValueAt(i, 2);
					if (proba != null && (proba instanceof Double)) {
						double p = (Double)proba;
						sumProbaFiltered += p;
					}
				}
				
				// The filtered count comes from the model's helper rather than from the table row
				// count.
				long nbrCutsFiltered = model.getHelper().getNbCuts();
				String sumProbaFilteredStr = formater != null ? formater.format(sumProbaFiltered) :
					String.valueOf(sumProbaFiltered);
				if (sumProbaFiltered > 1.0) {
					sumProbaFilteredStr = "<span style='color:red'><s>" + sumProbaFilteredStr + "</s></span>";
				}
				_totalSumValueFilteredLbl.setText(ResCvt.msgFormat("DLG_RESULT_CUTS_SUMS_CUTS_FILTERED_MF", nbrCutsFiltered, sumProbaFilteredStr));
			} else {
				_sumProbaPanel.setVisible(false);
			}
		}

		if (userAction) {
			_table.setCursor(Cursor.DEFAULT_CURSOR);
			Appl.getAppl().setApplCursor(Cursor.DEFAULT_CURSOR);
		}

		long end = System.currentTimeMillis();

		return (model != null);
	}


	/**
	 * The user row filter applies only in row-limit mode and only while it is activated; weight
	 * mode always passes no filter.
	 */
	private FilterComposite getFilter() {
		if (_limitRadio.isSelected()) { // limit on rows
			return _table.getUserFilterRowActivated() ? _table.getUserRowFilter() : null;
		}
		// else limit on weight: no filter
		return null;
	}

	
	private CutSorters getSorter() {
		if (_limitRadio.isSelected()) { // limit on rows
			return (CutSorters)_sortLimitCtrl.getSelectedItem();
		}
		return (CutSorters)_sortWeightCtrl.getSelectedItem();
	}
	
	
	/**
	 * Returns -1, meaning no limit, in weight mode or when the field is blank. Parsing relies on
	 * the input verifier having kept the text to a non-negative integer or blank.
	 */
	private int getLimit() {
		if (!_limitRadio.isSelected()) {
			return -1;
		}
		String txt = _limitCtrl.getText();
		if ((txt == null) || (txt.trim().isEmpty())) {
			return -1;
		}
		return Integer.parseInt(txt);
	}
	
	
	/**
	 * Converts the percentage text to a fraction, so "25" gives 0.25. Blank text, row-limit mode
	 * and the exact text "100" all give -1 (no weight cut); "100.0" is not matched by the string
	 * test and gives 1.0.
	 */
	private double getWeight() {
		if (!_weightRadio.isSelected()) {
			return -1;
		}
		String txt = _weightCtrl.getText();
		if ((txt == null) ||
			(txt.trim().isEmpty())) {
			return -1;
		}
		
		if (txt.equals("100")) {
			return -1;
		}
		
		return Double.parseDouble(txt) / 100d;
	}
	
	
	/**
	 * Resets the controls to their defaults and fills the table; does nothing when there are no
	 * targets. The first entry of the target combo is the first target in alphanumeric order of
	 * names.
	 */
	public void copyToCtrl() {
		if (_tgtResultsMap.size() == 0) {
			return;
		}
		
		if (_tgtCtrl.getItemCount() > 0) {
			_tgtCtrl.setSelectedIndexCvt(0);
		}
		
		_limitRadio.setSelected(false);
		// "100" is the weight value that getWeight turns into no weight cut.
		_weightCtrl.setText("100");
		_weightRadio.setSelected(false);
		// doClick fires the radio's action listener, so updateRadios runs and enables the limit
		// field and the row filter controls. Without probabilities, weight mode is disabled and
		// row-limit mode is the only option.
		if (!_withProba){
			_weightCtrl.setEnabled(false);
			_weightRadio.setEnabled(false);
			_limitRadio.doClick(0);
		} else {
			_limitRadio.doClick(0); // default
		}
		// Called with false, so no wait cursor; if no model is produced, the selection toggle and
		// column filter are left unchanged.
		boolean ret = applyChanged(false);
		if (!ret){ // if any problem, stop processing ...
			return;
		}
		if (_detailsMode) {
			_selectionCtrl.setSelected(true);
		}
		_table.setColumnFilter(_table.createColFilter(_withProba,_detailsMode,_computeType, _withFreq));
	}
	
	
	@SuppressWarnings("serial")
	public void doCreate() {
		_table = new BDDCAResultCutsTable();

		_tgtLbl = new JLabel(ResAralia.getString("DLG_RESULT_CUTS_TARGET"));
		
		List<CATarget> lst = new ArrayList<CATarget>(_tgtResultsMap.keySet());
		
		// Targets are ordered by name with the alphanumeric comparator, so the combo order does
		// not depend on map iteration order.
		Collections.sort(lst, new Comparator<CATarget>() {
			@Override
			public int compare(CATarget o1, CATarget o2) {                
				return AlphaNumComparator.getInstance(true).compare(o1.getTargetName(), o2.getTargetName());
			}
		});
		
		CATarget[] items = lst.toArray(new CATarget[0]);
		_tgtCtrl = new CvtComboBox<CATarget>(items);

		// on ne veut reagir a la selection que si c'est sur demande de l'user
		_tgtCtrl.addUserActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyChanged(true);
			}
		});

		_sortLbl = new JLabel(ResAralia.getString("DLG_RESULT_CUTS_SORT"));
		// The sort choices offered depend on whether probabilities and frequencies are available,
		// and differ between the row-limit and weight modes.
		_sortLimitCtrl = new JComboBoxForEnum(CutSorters.valuesForLimit(_withProba,_withFreq));
		_sortLimitCtrl.addUserActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyChanged(true);
			}
		});
		
		_sortWeightCtrl = new JComboBoxForEnum(CutSorters.valuesForWeight(_withProba,_withFreq));
		_sortWeightCtrl.addUserActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				applyChanged(true);
			}
		});

		_limitRadio = new JRadioButton(ResAralia.getString("DLG_RESULT_CUTS_FILTER_LIMIT"));
		_limitRadio.setToolTipText(ResAralia.getString("DLG_RESULT_CUTS_FILTER_LIMIT_TOOLTIP"));
		// The radio listeners only switch which controls are enabled or visible; the table is
		// rebuilt on the next user action, such as leaving a field.
		_limitRadio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateRadios();
			}
		});
		_limitCtrl = new CvtJTextField(6);
		// The table is rebuilt when the limit field loses focus for real, not on each keystroke.
		_limitCtrl.addFocusListener(new CvtFocusAdapter() {
			@Override
			public void focusReallyLost(FocusEvent e) {
				applyChanged(true);
			}
		});
		// Accepts blank text, which getLimit reads as no limit, or any integer of 0 or more;
		// negative or non-numeric text keeps the focus in the field.
		_limitCtrl.setInputVerifier(new InputVerifier() {

			@Override
			public boolean verify(JComponent input) {
				try {
					String txt = _limitCtrl.getText();
					if ((txt == null) || (txt.trim().isEmpty())) {
						return true;
					}
					int limit = Integer.parseInt(txt);
					if (limit >= 0) { // -1 for no limit
						return true;
					}
					return false;
				} catch (Exception e) {
					return false;
				}
			}});

		_weightRadio = new JRadioButton(ResAralia.getString("DLG_RESULT_CUTS_FILTER_WEIGHT"));
		_weightRadio.setToolTipText(ResAralia.getString("DLG_RESULT_CUTS_FILTER_WEIGHT_TOOLTIP"));
		_weightRadio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateRadios();
			}
		});
		_weightCtrl = new CvtJTextField(3);
		_weightCtrl.addFocusListener(new CvtFocusAdapter() {
			@Override
			public void focusReallyLost(FocusEvent e) {
				applyChanged(true);
			}
		});
		// Accepts blank text or any number from 0 to 100 inclusive, decimals allowed; anything
		// else keeps the focus in the field.
		_weightCtrl.setInputVerifier(new InputVerifier() {

			@Override
			public boolean verify(JComponent input) {
				try {
					String txt = _weightCtrl.getText();
					if ((txt == null) || (txt.trim().isEmpty())) {
						return true;
					}
					double val = Double.parseDouble(txt);
					if ((val < 0) || (val > 100)) {
						return false;
					}
					return true;
				} catch (Exception e) {
					return false;
				}
			}});
		
		_totalSumValueLbl = new JLabel();
		_totalSumValueFilteredLbl = new JLabel();
		
		// mise en page
		ButtonGroup grp = new ButtonGroup();
		grp.add(_limitRadio);
		grp.add(_weightRadio);

		JPanel weightPane = new CvtJPanel();
		int d3 = 0;
		weightPane.add(_weightRadio, new GBC(d3++, 0).setInsets(0, 5, 0, 2).setFill(GridBagConstraints.NONE).setWeight(0, 0).setAnchor(GBC.WEST));
		weightPane.add(_weightCtrl, new GBC(d3++, 0).setInsets(0, 2, 0, 5).setFill(GridBagConstraints.NONE).setWeight(0, 0).setAnchor(GBC.WEST));
		// The trailing "%" label takes the extra width so that the radio and field stay packed to
		// the left.
		weightPane.add(new JLabel("%"), new GBC(d3++, 0).setInsets(0, 2, 0, 5).setFill(GridBagConstraints.NONE).setWeight(100d, 0d).setAnchor(GBC.WEST));

		JPanel limitPane = new CvtJPanel();
		d3 = 0;
		limitPane.add(_limitRadio, new GBC(d3++, 0).setInsets(0, 5, 0, 2).setFill(GridBagConstraints.NONE).setWeight(0, 0).setAnchor(GBC.WEST));
		limitPane.add(_limitCtrl, new GBC(d3++, 0).setInsets(0, 2, 0, 5).setFill(GridBagConstraints.NONE).setWeight(100d, 0d).setAnchor(GBC.WEST));

		JPanel paneHeader = new CvtJPanel();
		int d2 = 0;
		paneHeader.add(_tgtLbl, new GBC(d2++, 0).setFill(GridBagConstraints.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(5));
		paneHeader.add(_tgtCtrl, new GBC(d2++, 0).setFill(GridBagConstraints.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(5,5,5,0));
		paneHeader.add(limitPane, new GBC(d2++, 0).setFill(GridBagConstraints.NONE).setWeight(100, 0d).setAnchor(GBC.EAST).setInsets(5,5,5,0));
		paneHeader.add(weightPane, new GBC(d2++, 0).setFill(GridBagConstraints.NONE).setWeight(100, 0d).setAnchor(GBC.WEST).setInsets(5));
		
		_sumProbaPanel = new CvtJPanel();
		_sumProbaPanel.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_DATABOX_CUTSNUMBER")));
		int j=0;
		_sumProbaPanel.add(_totalSumValueLbl,
				new GBC(j++,0).setFill(GridBagConstraints.NONE).setAnchor(GBC.WEST).setWeight(0,0).setInsets(5,5,5,15));
		_sumProbaPanel.add(_totalSumValueFilteredLbl,
				new GBC(j++,0).setFill(GridBagConstraints.NONE).setAnchor(GBC.WEST).setWeight(0,0).setInsets(5));
		JPanel filltmp = new JPanel();
		_sumProbaPanel.add(filltmp , new GBC(j++,0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GBC.EAST).setWeight(100,0));
		
		// buttons
		_butsPanel = new CvtJPanel();
		_butsPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

		// createButtonsPanel must run here: it creates the row filter toggle and the row filter
		// panel that updateRadios uses.
		Container pane = createButtonsPanel();
		_butsPanel.add(pane, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GBC.WEST).setWeight(100, 0d).setInsets(5, 0, 2, 5));

		int i = 0;
		add(paneHeader, new GBC(0, i++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100d, 0d).setInsets(5, 2, 5, 2).setAnchor(GBC.WEST));
		
		add(_butsPanel, new GBC(0, i++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100d, 0d).setInsets(0, 2, 5, 2).setAnchor(GBC.WEST));

		// The scrolled table is the only row with vertical weight, so it takes all extra height.
		add(new JScrollPane(_table), new GBC(0, i++).setFill(GridBagConstraints.BOTH).setWeight(100d, 100d).setAnchor(GBC.CENTER).setInsets(0, 5, 5, 5));
		add(_sumProbaPanel, new GBC(0, i++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100d, 0d).setAnchor(GBC.WEST).setInsets(2));
		
	}

	/**
	 * Row filtering is enabled only in row-limit mode, matching getFilter, which ignores the row
	 * filter in weight mode.
	 */
	private void updateRadios() {
		boolean limitSelected = _limitRadio.isSelected();
		_limitCtrl.setEnabled(limitSelected);
		_sortLimitCtrl.setVisible(limitSelected);
		_weightCtrl.setEnabled(!limitSelected);
		_sortWeightCtrl.setVisible(!limitSelected);
		_rowFilerCtrl.setEnabled(limitSelected);
		_rowfilerPanel.setVisible(limitSelected);
	}

	/**
	 * A null action yields a null button; otherwise the button shows only its icon at the
	 * application's icon size.
	 */
	protected AbstractButton createButton(GrifAbstractAction action) {
		if (action == null) { return null; }
		AbstractButton but = action.createButton();

		but.setHideActionText(true);
		but.setSize(ApplFrame.getIconSize(), ApplFrame.getIconSize());

		return but;
	}

	protected JToggleButton createToggleButton(GrifAbstractAction action) {
		if (action == null) { return null; }
		JToggleButton but = action.createToggleButton();

		but.setHideActionText(true);
		but.setSize(ApplFrame.getIconSize(), ApplFrame.getIconSize());

		return but;
	}

	/**
	 * The column manager and selection toggle are added to the toolbar only in details mode;
	 * sorting, the row filter and export are always shown. The glue pushes the buttons to the
	 * right of the sort controls.
	 */
	protected Container createButtonsPanel() {
		_colFilerCtrl = createButton(createColsAction());
		_rowFilerCtrl = createToggleButton(createFilterAction());
		_exportBut = createButton(createExportAction());
		_selectionCtrl = createDisplaySelectButton();

		JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		
		JPanel sortPane = new CvtJPanel();
		int i=0;
		sortPane.add(_sortLbl, new GBC(i++, 0).setInsets(0, 5, 0, 2).setFill(GridBagConstraints.NONE).setWeight(0, 0).setAnchor(GBC.WEST));
		// both sorters share the same cell, only one is visible at a time
		sortPane.add(_sortLimitCtrl, new GBC(i, 0).setInsets(0, 2, 0, 5).setFill(GridBagConstraints.NONE).setWeight(100d, 0d).setAnchor(GBC.WEST));
		sortPane.add(_sortWeightCtrl, new GBC(i, 0).setInsets(0, 2, 0, 5).setFill(GridBagConstraints.NONE).setWeight(100d, 0d).setAnchor(GBC.WEST));

		bar.add(sortPane);
		
		Component glue = Box.createGlue();
		bar.add(glue);
		
		if (_detailsMode) {
			bar.add(_colFilerCtrl);
		}
		bar.add(_rowFilerCtrl);
		if (_detailsMode) {
			bar.add(_selectionCtrl);
		}
		bar.add(_exportBut);

		return bar;
	}

	
	@SuppressWarnings("serial")
	private void setColFilter(final CvtJXTableColumnFilter colFilter) {
		_table.setColumnFilter(colFilter);
	}
	
	/**
	 * Opens the column manager modally and, only when it is confirmed, builds a new column filter
	 * from the current one and installs it.
	 */
	protected GrifAbstractAction createColsAction() {
		GrifAbstractAction cols = new GrifAbstractAction("DLG_COLUMN_MANAGER_TITLE", ResIcon.getIcon("cols.gif")) {

			@Override
			public void actionPerformed(ActionEvent e) { 
				BoxManageColumns filterBox = _table.getColFilterBox();
				
				// show panel
				if (filterBox.DoModal()) {
					// update filter
					CvtJXTableColumnFilter filter = filterBox.createColFilter(_table.getColumnFilter());
					setColFilter(filter);
				}
			}
		};

		return cols;
	}

	/**
	 * Exports the result of the currently selected target; does nothing when no target is
	 * selected.
	 */
	protected GrifAbstractAction createExportAction() {
		GrifAbstractAction cols = new GrifAbstractAction("MENU_EXPORT_DAG", ResIcon.getIcon("save.gif")) {
			@Override
			public void actionPerformed(ActionEvent e) {
				CATarget selection = (CATarget)_tgtCtrl.getSelectedItem();
				if (selection == null) { return; }
				BDDCAResultCutsBytes caResult = (BDDCAResultCutsBytes)_tgtResultsMap.get(selection);
				BDDCAResultCutsExport export = new BDDCAResultCutsExport(caResult, _doc, _ca.getParams());
				export.exportToDag();
			}
		};

		return cols;
	}
	
	protected GrifAbstractAction createFilterAction() {
		
		// Binds the generic row filter utilities to this table and to the buttons panel. After a
		// filter change the table model is rebuilt, so the new filter reaches the result through
		// getFilter. The search filter is turned off.
		CvtJXTableRowFilterUtils filterUtils = new CvtJXTableRowFilterUtils() {

			@Override
			protected BDDCAResultCutsTable getTable() {
				return _table;
			}

			@Override
			protected Container getPanelContainer() {
				return _butsPanel;
			}

			@Override
			protected void filterChanged() {
				super.filterChanged();
				applyChanged(true);
			}

			@Override
			protected boolean withSearchFilter() {
				return false;
			}
		};

		// Sets the panel field as a side effect, which updateRadios later shows or hides.
		_rowfilerPanel = filterUtils.getFilterPanel();
		return filterUtils.createFilterAction();
	}

	
	@SuppressWarnings("serial")
	private JToggleButton createDisplaySelectButton() {
		final JToggleButton selectionCtrl = new JToggleButton(ResIcon.getIcon("EYE"));
		selectionCtrl.setHideActionText(true);
		selectionCtrl.setSize(ApplFrame.getIconSize(), ApplFrame.getIconSize());
		selectionCtrl.setToolTipText(ResCvt.getString("DLG_PANEL_DISPLAY_SELECT"));
		selectionCtrl.setSelected(true);
		selectionCtrl.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				selectionChanged();
			}
		});
		
		_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent lse) {
				if (!lse.getValueIsAdjusting()) {
					selectionChanged();
				}
			}
		});
		
		return selectionCtrl;
	}

	/**
	 * The view row is converted to a model row because the table view can be sorted or filtered.
	 * Only targets that are CATargetLogical with a non-null logical are displayed.
	 */
	private void selectionChanged() {
		if ((_selectionCtrl != null) && (_selectionCtrl.isSelected())) {
			int rowIndex = _table.getSelectedRow();
			if (rowIndex < 0) { return; }
			
			BDDCAResultCutsTableModel model = (BDDCAResultCutsTableModel)_table.getModel();
			int modelIdx = _table.convertRowIndexToModel(rowIndex);
			CATarget tgt = model.getEvtTarget(modelIdx);
			
			if (tgt instanceof CATargetLogical) {
				Logical log = ((CATargetLogical)tgt).getLogical();
				if (log != null) {
					Appl.getAppl().displayLogical(log, true,false,true,true);
				}
			}
		}
	}
	
	@Override
	public String getKeyTitle() {
		return _keyTitle;
	}

	@Override
	public void setKeyTitle(String title) {
		_keyTitle = title;
	}

	@Override
	public Icon getIcon() {
		return _icon;
	}

	@Override
	public void setIcon(Icon icon) {
		_icon = icon;
	}

	/**
	 * Reflects the model currently installed, so it is false until applyChanged has produced a
	 * non-empty table.
	 */
	@Override
	public boolean containsData() {
		return (_table.getRowCount() > 0);
	}

	/**
	 * Reapplies the localized texts of the header labels and radios after a language change.
	 */
	@Override
	public void refreshUI() {
		_tgtLbl.setText(ResAralia.getString("DLG_RESULT_CUTS_TARGET"));
		_sortLbl.setText(ResAralia.getString("DLG_RESULT_CUTS_SORT"));
		_limitRadio.setText(ResAralia.getString("DLG_RESULT_CUTS_FILTER_LIMIT"));
		_limitRadio.setToolTipText(ResAralia.getString("DLG_RESULT_CUTS_FILTER_LIMIT_TOOLTIP"));
		_weightRadio.setText(ResAralia.getString("DLG_RESULT_CUTS_FILTER_WEIGHT"));
		_weightRadio.setToolTipText(ResAralia.getString("DLG_RESULT_CUTS_FILTER_WEIGHT_TOOLTIP"));
	}
}
