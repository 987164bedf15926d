/*
 * Shows an abstract, non-editable table of components from a database document, which
 * SManagerBDDConnexion holds under a key, with a toolbar of linked filter combos (data source,
 * manufacturer, category, type) and a free-text search. Changing a combo refreshes the combos
 * after it and rebuilds the user row filter. The table's option overrides persist the
 * simplified-columns toggle and the selected filter values. modelChanged must run after the
 * document changes: it switches INS600 mode, repopulates the combos, reloads the stored options,
 * and then reapplies the column and row filters.
 */
package SIL.BDD;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Option.OptionBoolNullable;
import Cvt.Res.Icon.TxtIcon;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;
import Cvt.Util.Swing.table.filter.ColumnFilterString;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import SIL.ActuatorsType;
import SIL.Doc.SLogComponent;
import SIL.InstrumentCat;
import SIL.Res.ResSIL;
import SIL.SApplOptionsCreator;
import SIL.SComponentType;
import SIL.SensorsType;
import SIL.Tables.SModelTableComponentWithDelegatesAbstract;
import SIL.Tables.delegates.SModelTableIdentificationDelegate;

import Util.Appl.Option.OptionsToolsInterface;
import Util.EnumWithDesc;
import Util.FilterComposite;
import Util.Filters;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.CvtComboBox;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.RowFilter;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Subclasses decide which components are shown (includeX), where the manufacturer and type columns
 * are, and which component type class applies. This panel adds no delete action and supplies no
 * filter or save action.
 */
public abstract class SPanelBDD extends PanelEditLog {

	/**
	 * Keys into _actionsMap; modelChanged also looks up ACTION_COL_DESC_FILTER to hide its toggle
	 * in INS600 mode.
	 */
	private static final String				ACTION_REFRESH			= "ACTION_REFRESH";
	private static final String				ACTION_COL_DESC_FILTER	= "ACTION_COL_DESC_FILTER";

	private CvtJPanel						_ins600Panel;
	private JLabel							_ins600Lbl;

	/**
	 * Stays null if createToggleButton returns null, so every use checks for null first.
	 */
	private JToggleButton					_filterColsSimplCtrl;
	/**
	 * The four groups are linked: a data source change refreshes manufacturer, category and type,
	 * a manufacturer change refreshes category and type, and a category change refreshes type.
	 */
	private FilterGrp						_datasourceCtrl;
	private FilterGrp						_manufacturerCtrl;
	private FilterGrp						_catCtrl;
	private FilterGrp						_typeCtrl;
	private JLabel							_searchLbl;
	private CvtJTextField					_searchCtrl;
	/**
	 * Kept in a field so readOptionUserRowFilter can detach it while restoring the search text,
	 * then reattach it.
	 */
	private DocumentListener				_searchCtrlListener;

	/**
	 * Option names under the table's property key; the row entries hold one combo value each or
	 * the search text, and the type is stored by its enum name.
	 */
	private static final String				OPTION_TABLE_COLS_SIMPL			= "ColsSimplified";
	private static final String				OPTION_TABLE_ROWS_DATASOURCE	= "RowsDataSource";
	private static final String				OPTION_TABLE_ROWS_MANUFACTURER	= "RowsManuf";
	private static final String				OPTION_TABLE_ROWS_TYPE			= "RowsType";
	private static final String				OPTION_TABLE_ROWS_SEARCH		= "RowsSearch";

	/**
	 * Cle de la BDD dans le manager
	 */
	private final String					_idMngBDD;

	/**
	 * The key is passed to SManagerBDDConnexion.getInstance on each document access and refresh;
	 * the value "ApplMng" also changes how updateColFilter keeps the user's column selection.
	 */
	public SPanelBDD(final Appl appl, final String idMngBDD) {
		super(appl, true, false, false);
		_idMngBDD = idMngBDD;
	}

	protected abstract int getModelColumnIndexManufacturer();

	protected abstract int getModelColumnIndexType();

	/**
	 * 
	 * @param log
	 * @return si l'instrument est affiche dans le tableau de l'application
	 */
	protected abstract boolean includeX(final SLogComponent log);

	@Override
	public Document getDocument() {
		// Looked up on each call rather than cached, so the document the manager currently holds
		// is always used.
		return SManagerBDDConnexion.getInstance(_idMngBDD).getBDDDocument();
	}

	/**
	 * Registers defaults for every option key this panel reads: columns start from the
	 * identification delegate's default set, the row filter is empty and off, simplified columns
	 * are on, and the four row-filter entries are empty strings.
	 */
	public static void defineProperties(final OptionsToolsInterface opts, final String propKey) {
		CvtJXTableColumnFilter filter = new CvtJXTableColumnFilter();
		filter.setSelectedColums(SModelTableIdentificationDelegate.DEFAULT_COLS);

		opts.defineProperty(propKey,
				"Cols",
				filter);

		opts.defineProperty(propKey,
				"Filter",
				new Filters());

		opts.defineProperty(propKey,
				"FilterActivated",
				new OptionBoolNullable(false));

		opts.defineProperty(propKey,
				OPTION_TABLE_COLS_SIMPL,
				true);

		opts.defineProperty(propKey,
				OPTION_TABLE_ROWS_DATASOURCE,
				"");

		opts.defineProperty(propKey,
				OPTION_TABLE_ROWS_MANUFACTURER,
				"");

		opts.defineProperty(propKey,
				OPTION_TABLE_ROWS_TYPE,
				"");

		opts.defineProperty(propKey,
				OPTION_TABLE_ROWS_SEARCH,
				"");
	}

	@Override
	protected final void createCtrlLog() {
		// Final so subclasses cannot drop the developer row filter, which hides any row whose
		// component includeX rejects, whatever the user filters allow.
		super.createCtrlLog();

		getTable().setDevRowFilter(new RowFilter<ModelTableLog, Integer>() {

			@Override
			public boolean include(final javax.swing.RowFilter.Entry<? extends ModelTableLog, ? extends Integer> entry) {
				// The entry identifier is the model row index; getLogical maps it to the
				// component, and the cast expects every logical in the model to be an
				// SLogComponent.
				final var log = (SLogComponent) entry.getModel().getLogical(entry.getIdentifier().intValue());
				return includeX(log);
			}
		});
	}

	@Override
	protected CvtJXTableLog createTable(final ModelTableLogDocListener model) {
		// Table subclass whose option overrides save and restore the toggle and the filter combos
		// together with the table's own settings.
		return new CvtJXTableLog(model) {

			@Override
			public OptionsToolsInterface getOptions() {
				return m_appl.getApplOptions();
			}

			@Override
			public void writeOptionColsFilter() {
				super.writeOptionColsFilter();

				final OptionsToolsInterface opts = getOptions();
				final String propKey = getKeyPropertyString();

				// Writes true when the toggle does not exist, matching the default set in
				// defineProperties.
				opts.defineProperty(propKey,
						OPTION_TABLE_COLS_SIMPL,
						_filterColsSimplCtrl == null
								? true
								: _filterColsSimplCtrl.isSelected());
			}

			@Override
			public CvtJXTableColumnFilter readOptionColsFilter(final CvtJXTableColumnFilter defaultFilter) {
				final var ret = super.readOptionColsFilter(defaultFilter);

				final OptionsToolsInterface opts = getOptions();
				final String propKey = getKeyPropertyString();

				final boolean simpl = opts.isProperty(propKey,
						OPTION_TABLE_COLS_SIMPL);

				// setSelected does not fire the toggle's action, so the column filter is not
				// recomputed here; updateColFilter reads the toggle state the next time it runs.
				if (_filterColsSimplCtrl != null) {
					_filterColsSimplCtrl.setSelected(simpl);
				}

				return ret;
			}

			@Override
			public void writeOptionUserRowFilter() {
				// Supression des options si on ne les utilisera pas
				super.writeOptionUserRowFilter();

				final OptionsToolsInterface opts = getOptions();
				final String propKey = getKeyPropertyString();

				// Old values are removed first, so a cleared combo or search does not leave a
				// stale entry for readOptionUserRowFilter to restore.
				opts.removeProperty(propKey,
						OPTION_TABLE_ROWS_DATASOURCE);

				opts.removeProperty(propKey,
						OPTION_TABLE_ROWS_MANUFACTURER);

				opts.removeProperty(propKey,
						OPTION_TABLE_ROWS_TYPE);

				opts.removeProperty(propKey,
						OPTION_TABLE_ROWS_SEARCH);

				final Filters rowFilter = getUserRowFilter();
				// With no filter, or one that filters nothing, all four entries stay removed.
				if (rowFilter == null || !rowFilter.isUseFull()) {
					return;
				}

				// Only non-blank selections are saved; the category combo has no option entry,
				// only data source, manufacturer, type and search do.
				String data = (String) _datasourceCtrl.cbo.getSelectedItem();
				if (data != null && !data.trim().isEmpty()) {
					opts.defineProperty(propKey,
							OPTION_TABLE_ROWS_DATASOURCE,
							data);
				}

				String manuf = (String) _manufacturerCtrl.cbo.getSelectedItem();
				if (manuf != null && !manuf.trim().isEmpty()) {
					opts.defineProperty(propKey,
							OPTION_TABLE_ROWS_MANUFACTURER,
							manuf);
				}

				// Saved by name() rather than toString() so the restore loop below can match it
				// against the enum items.
				EnumWithDesc type = (EnumWithDesc) _typeCtrl.cbo.getSelectedItem();
				if (type != null) {
					opts.defineProperty(propKey,
							OPTION_TABLE_ROWS_TYPE,
							type.name());
				}

				String search = _searchCtrl.getText();
				if (search != null && !search.trim().isEmpty()) {
					opts.defineProperty(propKey,
							OPTION_TABLE_ROWS_SEARCH,
							search);
				}
			}

			@Override
			public Filters readOptionUserRowFilter() {
				final var ret = super.readOptionUserRowFilter();

				// Listeners are detached while values are set; otherwise each restored value would
				// run the refresh cascade and updateFilters(true).
				_manufacturerCtrl.removeListener();
				_catCtrl.removeListener();
				_typeCtrl.removeListener();
				_datasourceCtrl.removeListener();
				_searchCtrl.getDocument().removeDocumentListener(_searchCtrlListener);

				final OptionsToolsInterface opts = getOptions();
				final String propKey = getKeyPropertyString();

				String manufact = (String) opts.getProperty(propKey,
						OPTION_TABLE_ROWS_MANUFACTURER);

				_manufacturerCtrl.cbo.setSelectedItem(manufact);

				String dataSource = (String) opts.getProperty(propKey,
						OPTION_TABLE_ROWS_DATASOURCE);

				_datasourceCtrl.cbo.setSelectedItem(dataSource);

				String type = (String) opts.getProperty(propKey,
						OPTION_TABLE_ROWS_TYPE);

				// The type combo holds enum items, so the stored name is matched by scanning them;
				// if none matches, or no name is stored, the selection is left as it is.
				for (int i = 0; i < _typeCtrl.cbo.getItemCount(); i++) {
					EnumWithDesc item = (EnumWithDesc) _typeCtrl.cbo.getItemAt(i);
					if (item != null && item.name().equals(type)) {
						_typeCtrl.cbo.setSelectedIndex(i);
						break;
					}
				}

				String search = (String) opts.getProperty(propKey,
						OPTION_TABLE_ROWS_SEARCH);

				_searchCtrl.setText(search);

				// The restored selections do not rebuild the filters here; modelChanged calls
				// updateFilters(false) after readProperties.
				_manufacturerCtrl.addListener();
				_catCtrl.addListener();
				_typeCtrl.addListener();
				_datasourceCtrl.addListener();
				_searchCtrl.getDocument().addDocumentListener(_searchCtrlListener);

				return ret;
			}
		};
	}

	@Override
	protected void addRoot() {
		// Adds a row above the root panel with a title and a button that opens the annex page;
		// modelChanged hides this row unless isINS600 holds.
		final var btn = new JButton(new TxtIcon("..."));
		btn.addActionListener(x -> {
			final var textPane = new JTextPane();
			textPane.setEditable(false);
			try {
				// The page is a classpath resource whose path comes from the resource bundle; on
				// IOException the error is logged and no dialog opens.
				textPane.setPage(ResSIL.class.getResource(ResSIL.getString("INS_600_ANNEXE8")));
			} catch (final IOException e) {
				Loggeur.log(e);
				return;
			}

			final BoxDialogEXPanel panel = new DefaultBoxDialogEXPanel(new JScrollPane(textPane));
			panel.setPreferredSize(new Dimension(600, 600));

			final var box =
					new DefaultBoxDialogEx(getParentWindow(), panel, ResSIL.getString("INS_600_ANNEXE8_TITLE"));
			box.DoVisible();
		});
		btn.setBorder(BorderFactory.createEtchedBorder());

		_ins600Lbl = new JLabel(ResSIL.getString("INS_600_ANNEXE8_TITLE"));
		_ins600Panel = new CvtJPanel();
		_ins600Panel.add(_ins600Lbl, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(5));
		_ins600Panel.add(btn, new GBC(1, 0).setFill(GBC.NONE).setWeight(100, 0).setAnchor(GBC.WEST).setInsets(5));
		// _y is the grid row counter shared with the superclass; the annex row takes no vertical
		// weight, so only the root panel grows.
		add(_ins600Panel, new GBC(0, _y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setAnchor(GBC.NORTHWEST));

		add(_rootPanel, new GBC(0, _y++).setFill(GBC.BOTH).setWeight(100, 100).setAnchor(GBC.NORTHWEST));
	}

	@Override
	public void doCreate() {
		super.doCreate();
		getTable().setEditable(false);

		setPreferredSize(new Dimension(1200, 600));
	}

	@Override
	protected void setDocListener() {}

	@Override
	public final void refreshDoc(final Document doc) {
		super.refreshDoc(doc);
		modelChanged();
	}

	protected final boolean isINS600() {
		// INS600 mode needs a file-backed document whose file name SApplOptionsCreator recognises.
		return getDocument().getFile() != null
				&& SApplOptionsCreator.isINS600(getDocument().getFileName());
	}

	public void modelChanged() {
		// Order matters: visibility first, then updateCombos (which also clears the user row
		// filter), then count-based visibility, then stored options, then the column and row
		// filters, which read the restored toggle and combo states.
		final boolean ins600 = isINS600();
		_ins600Panel.setVisible(ins600);
		((GrifAbstractAction) getActions().get("ACTION_COLS")).setVisible(!ins600);
		((GrifAbstractAction) getActions().get(ACTION_COL_DESC_FILTER)).setVisible(!ins600);

		updateCombos();
		// Si count <= 2, il n'y a qu'une info utile + element vide
		_datasourceCtrl.setVisible(_datasourceCtrl.cbo.getItemCount() > 2);
		// The type combo's visibility is never set here, so it stays shown whatever its item
		// count.
		_manufacturerCtrl.setVisible(_manufacturerCtrl.cbo.getItemCount() > 2);
		_catCtrl.setVisible(_catCtrl.cbo.getItemCount() > 2);

		((CvtJXTableLog) getTable()).readProperties();
		// Both rebuilds are non-user actions, so the filters are applied to the table directly
		// rather than through the user-filter path.
		updateColFilter(false);
		updateFilters(false);

		revalidate();
	}

	private void updateCombos() {
		// Clearing the row filter first stops a filter built from the old selections from hiding
		// rows while the combos are repopulated.
		getTable().setUserRowFilter(null);

		final boolean ins600 = isINS600();
		_manufacturerCtrl.setVisible(!ins600);
		_datasourceCtrl.setVisible(!ins600);

		_manufacturerCtrl.refresh();
		_datasourceCtrl.refresh();
		_catCtrl.refresh();
		_typeCtrl.refresh();
	}

	private void updateFilters(final boolean userAction) {
		// Sub-filters for blank selections are null; when the combined Filters is not useful it
		// becomes null, and only includeX still limits the rows.
		Filters filters = new Filters();
		filters.addFilter(createFilterDataSource());
		filters.addFilter(createFilterManufacturers());
		filters.addFilter(createFilterTypes());
		filters.addFilter(createFilterSearch());
		// Association 0 joins the four sub-filters here, while the per-type and per-column groups
		// below use 1.
		filters.setAssociation(0);
		filters = filters.isUseFull() ? filters : null;

		// User changes go through setRowFilterUser; passive rebuilds set the table filter
		// directly.
		if (userAction) {
			setRowFilterUser(filters);
		} else {
			getTable().setUserRowFilter(filters);
		}
	}

	public void updateColFilter(final boolean userAction) {
		final boolean ins600 = isINS600();
		// INS600 always forces simplified columns; otherwise the toggle must exist, be visible and
		// be selected.
		final boolean simplified = ins600
				|| (_filterColsSimplCtrl != null
						&& _filterColsSimplCtrl.isVisible()
						&& _filterColsSimplCtrl.isSelected());

		final Set<Integer> simplifiedIdx = new HashSet<>();
		// INS600 keeps a fixed set of columns, looked up by name: actuators and sensors get the
		// failure-rate and repair columns, every other type gets PFD and PFH.
		if (ins600) {
			final BDDTableModel model = (BDDTableModel) m_modelLog;

			simplifiedIdx.add(model.getColumnIndex("ID"));
			simplifiedIdx.add(model.getColumnIndex("DESCRIPTION"));
			simplifiedIdx.add(model.getColumnIndex("INSTRUMENTED_TYPE"));

			final Class<?> cl = getComponentType();
			if (cl == ActuatorsType.class || cl == SensorsType.class) {
				simplifiedIdx.add(model.getColumnIndex("LAMBDA"));
				simplifiedIdx.add(model.getColumnIndex("DFF"));
				simplifiedIdx.add(model.getColumnIndex("DC_D"));
				simplifiedIdx.add(model.getColumnIndex("MTTR"));
				simplifiedIdx.add(model.getColumnIndex("MTTR_UNIT"));
			} else {
				simplifiedIdx.add(model.getColumnIndex("PFD_DANGEROUS"));
				simplifiedIdx.add(model.getColumnIndex("PFH_DANGEROUS"));
			}
		} else if (simplified) {
			// Outside INS600, the columns kept come from getIdxNotSimplifiable, which subclasses
			// may override.
			final SModelTableComponentWithDelegatesAbstract model = (SModelTableComponentWithDelegatesAbstract) m_modelLog;
			final int[] idx = getIdxNotSimplifiable(model);

			for (int i = 0; i < idx.length; i++) {
				simplifiedIdx.add(idx[i]);
			}
		}

		final BDDTableModel model = (BDDTableModel) m_modelLog;
		final CvtJXTableColumnFilter colFiler;
		// A user action or INS600 starts from a fresh filter; a passive refresh reuses the table's
		// current filter so its saved selection can be kept.
		if (userAction || ins600) {
			colFiler = new CvtJXTableColumnFilter(model, true);
		} else {
			colFiler = getTable().getColumnFilter();
		}

		final var selectedsColumns = new ArrayList<Integer>();
		final var unmodifiableColumns = new ArrayList<Integer>();

		for (int i = 0; i < model.getColumnCount(); i++) {
			boolean bddCol = model.isColumnBDD(i);
			// A column is selected only if it is a database column and, when simplified, is in the
			// kept set; every other column becomes unmodifiable. Example: kept set {0,2} with
			// database columns 0 to 3 gives selected [0,2] and unmodifiable [1,3].
			if ((!simplified || simplifiedIdx.contains(i))
					&& bddCol) {
				selectedsColumns.add(i);
			} else {
				unmodifiableColumns.add(i);
			}
		}

		colFiler.setUnmodifiableColumns(unmodifiableColumns);

		// Otherwise, for the "ApplMng" manager on a passive refresh, the user's selection is
		// intersected with the allowed columns. Example: user had {0,1,5}, allowed {0,2}, so the
		// result is {0}.
		if (userAction || ins600 || !_idMngBDD.equals("ApplMng")) {
			colFiler.setSelectedColums(selectedsColumns);
			setColFilter(colFiler);
		} else {
			Collection<Integer> retainsSelectedsColumns = colFiler.getSelectedColumns();

			// Remove columns that should not be displayed in the selection.
			retainsSelectedsColumns.retainAll(selectedsColumns);
			colFiler.setSelectedColums(retainsSelectedsColumns);

			getTable().setColumnFilter(colFiler);
		}
	}

	protected int[] getIdxNotSimplifiable(final SModelTableComponentWithDelegatesAbstract model) {
		// Default hook that simply asks the model which column indices survive simplification.
		return model.getModelColumnIndexNotSimplifiable();
	}

	@Override
	protected boolean withDelAction() {
		return false;
	}

	@Override
	protected GrifAbstractAction createFilterAction() {
		return null;
	}

	@Override
	protected GrifAbstractAction createSaveAction() {
		return null;
	}

	@Override
	public String getOptionPropertyKey() {
		// Prefix plus the model's saving property, so each model gets its own set of options.
		final var prop = new StringBuilder();
		prop.append("SPanelBDD.");
		prop.append(m_modelLog.getFullSavingProperty());
		return prop.toString();
	}

	@Override
	protected void createActions() {
		super.createActions();

		// Registered so createButton and createToggleButton can build the buttons by key in
		// addLeftActions.
		_actionsMap.put(ACTION_REFRESH, createRefreshAction());
		_actionsMap.put(ACTION_COL_DESC_FILTER, createColDescFilterAction());
	}

	@Override
	protected void addLeftActions(final JToolBar but) {
		super.addLeftActions(but);

		_filterColsSimplCtrl = createToggleButton(ACTION_COL_DESC_FILTER);
		if (_filterColsSimplCtrl != null) {
			but.add(_filterColsSimplCtrl);
		}

		final AbstractButton refreshBut = createButton(ACTION_REFRESH);
		if (refreshBut != null) {
			but.add(refreshBut);
		}

		_searchLbl = new JLabel(ResIcon.getIcon("MAGNIFYING_GLASS"));

		_searchCtrl = new CvtJTextField();

		// Fixed 20-pixel height and a width capped at 200 keep the field from stretching the
		// toolbar.
		_searchCtrl.setPreferredSize(new Dimension(100, 20));
		_searchCtrl.setSize(new Dimension(100, 20));
		_searchCtrl.setMinimumSize(new Dimension(20, 20));
		_searchCtrl.setMaximumSize(new Dimension(200, 20));

		// Every edit, including the remove and insert of a setText, rebuilds the row filter as a
		// user action.
		_searchCtrlListener = new DocumentListener() {

			@Override
			public void removeUpdate(final DocumentEvent e) {
				updateFilters(true);
			}

			@Override
			public void insertUpdate(final DocumentEvent e) {
				updateFilters(true);
			}

			@Override
			public void changedUpdate(final DocumentEvent e) {
				updateFilters(true);
			}
		};
		_searchCtrl.getDocument().addDocumentListener(_searchCtrlListener);

		but.add(Box.createHorizontalStrut(7));
		but.add(_searchLbl);
		but.add(Box.createHorizontalStrut(2));
		but.add(_searchCtrl);
		but.add(Box.createHorizontalStrut(10));

		// The filter groups are created only here, so updateFilters and the table's option
		// overrides need addLeftActions to have run first.
		addFilters(but);
	}

	protected final GrifAbstractAction createRefreshAction() {
		return new GrifAbstractAction("GLOBAL_REFRESH",
				ResIcon.getIcon("REFRESH")) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				doRefresh();
			}
		};
	}

	private void doRefresh() {
		final var msgs = new GRIFMessages();
		// Reloads the manager's database under the application frame and collects any problems in
		// msgs, which are shown only when non-empty.
		SManagerBDDConnexion.getInstance(_idMngBDD).updateBDDManager(Appl.getAppl().getFrame(), msgs);

		if (!msgs.isEmpty()) {
			GRIFMessagesBox.showMessages(Appl.getAppl().getFrame(), msgs);
		}

		final Document doc = Appl.getAppl().getDocument();
		// Lets the application document recompute which commands are enabled, if one is open.
		if (doc != null) {
			doc.modifEnabledCommand();
		}
	}

	protected final GrifAbstractAction createColDescFilterAction() {
		return new GrifAbstractAction("DLG_PANEL_COLS_FILTER_SIMPLE",
				ResIcon.getIcon("COLS_SIMPLE")) {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Passes userAction=true, so the column selection is rebuilt from scratch from the
				// toggle state.
				updateColFilter(true);
			}
		};
	}

	@Override
	protected void addMidActions(final JToolBar but) {
		// Nothing
	}

	@Override
	protected void addRightActions(final JToolBar but) {
		// Nothing
	}

	protected void addFilters(final JToolBar but) {

		// Each group gets a label key, a tooltip key, a combo, a supplier that lists values from
		// the document, and a change callback that refreshes the groups after it before rebuilding
		// the row filter.
		_datasourceCtrl = new FilterGrp("DLG_SIF_SOURCE_",
				"DLG_SIF_SOURCE_TOOLTIP",
				new CvtComboBox<>(),
				() -> getDataSources(getDocument()),
				() -> {
					// The manufacturer, category and type lists all read the data source
					// selection, so they must be rebuilt when it changes.
					_manufacturerCtrl.refresh();
					_catCtrl.refresh();
					_typeCtrl.refresh();

					updateFilters(true);
				});
		_datasourceCtrl.doCreate();

		_manufacturerCtrl = new FilterGrp("DLG_SIF_MANUFACTURER",
				"DLG_SIF_MANUFACTURER_TOOLTIP",
				new CvtComboBox<>(),
				() -> getManufacturers(getDocument()),
				() -> {
					_catCtrl.refresh();
					_typeCtrl.refresh();

					updateFilters(true);
				});
		_manufacturerCtrl.doCreate();

		_catCtrl = new FilterGrp("DLG_SIF_INSTRUM_CAT",
				"DLG_SIF_INSTRUM_CAT_TOOLTIP",
				new JComboBoxForEnum(),
				() -> getCategories(getDocument()),
				() -> {
					_typeCtrl.refresh();

					updateFilters(true);
				});
		_catCtrl.doCreate();

		_typeCtrl = new FilterGrp("DLG_SIF_INSTRUMENT",
				"DLG_SIF_INSTRUMENT_TOOLTIP",
				new JComboBoxForEnum(),
				() -> getTypes(getDocument()),
				() -> {
					updateFilters(true);
				});
		_typeCtrl.doCreate();

		_datasourceCtrl.addTo(but);
		but.add(Box.createHorizontalStrut(10));
		_manufacturerCtrl.addTo(but);
		but.add(Box.createHorizontalStrut(10));
		_catCtrl.addTo(but);
		but.add(Box.createHorizontalStrut(10));
		_typeCtrl.addTo(but);
		but.add(Box.createHorizontalStrut(10));
	}

	@Override
	public void refreshUI() {
		super.refreshUI();
		// Re-reads the annex title and each group's texts, then repopulates the combos, which also
		// clears the user row filter.
		_ins600Lbl.setText(ResSIL.getString("INS_600_ANNEXE8_TITLE"));

		_manufacturerCtrl.refreshUI();
		_datasourceCtrl.refreshUI();
		_catCtrl.refreshUI();
		_typeCtrl.refreshUI();

		updateCombos();
	}

	/**
	 *
	 * @return filtre colonnes: DataSource
	 */
	private FilterComposite createFilterDataSource() {
		// A null or blank selection gives no data source filter.
		String value = (String) _datasourceCtrl.cbo.getSelectedItem();
		if (value != null && !value.trim().isEmpty()) {
			return new ColumnFilterString(getModel(),
					SModelTableIdentificationDelegate.IDX_SOURCE,
					5,
					value);
		}

		return null;
	}

	/**
	 *
	 * @return filtre colonnes: Fabricant
	 */
	private FilterComposite createFilterManufacturers() {
		String value = (String) _manufacturerCtrl.cbo.getSelectedItem();
		if (value != null && !value.trim().isEmpty()) {
			return new ColumnFilterString(getModel(),
					getModelColumnIndexManufacturer(),
					5,
					value);
		}

		return null;
	}

	/**
	 *
	 * @return filtre colonnes : Nature
	 */
	private FilterComposite createFilterTypes() {
		// A selected type takes priority over the category; with only a category, one filter per
		// type in that category for this panel's component type is added to a group using
		// association 1.
		SComponentType value = (SComponentType) _typeCtrl.cbo.getSelectedItem();
		if (value != null) {
			return new ColumnFilterString(getModel(),
					getModelColumnIndexType(),
					5,
					value.toString());
		}

		InstrumentCat cat = (InstrumentCat) _catCtrl.cbo.getSelectedItem();
		if (cat == null) {
			return null;
		}

		List<SComponentType> types = cat.getInstruments(getComponentType());

		final var filters = new Filters();
		filters.setAssociation(1);
		for (SComponentType t : types) {
			ColumnFilterString filter = new ColumnFilterString(getModel(),
					getModelColumnIndexType(),
					5,
					t.toString());
			filters.addFilter(filter);
		}

		return filters;
	}

	private FilterComposite createFilterSearch() {
		// Only a non-blank search builds filters, one per table column; each view index is
		// converted to its model index, so only columns currently in the table are searched.
		String value = _searchCtrl.getText();
		if (value != null && !value.trim().isEmpty()) {
			var filters = new Filters();
			filters.setAssociation(1);
			int colCount = getTable().getColumnCount();
			for (int i = 0; i < colCount; i++) {
				ColumnFilterString filter = new ColumnFilterString(getModel(),
						getTable().convertColumnIndexToModel(i),
						0,
						value);
				filters.addFilter(filter);
			}
			return filters;
		}

		return null;
	}

	/**
	 * 
	 * @return data sources utilisees dans le BDD
	 */
	protected final List<String> getDataSources(final Document doc) {
		// The TreeSet sorts the values and drops duplicates; the value is expected to be non-null,
		// and empty values are skipped.
		final var dataSourcesSet = new TreeSet<String>();

		@SuppressWarnings("unchecked")
		final Iterator<SLogComponent> it =
				(Iterator<SLogComponent>) doc.getLogicalManager().iterator(500);

		while (it.hasNext()) {
			SLogComponent log = it.next();
			if (includeX(log)) {
				final String value = (String) log.getProperty("DataSource");
				if (value.isEmpty()) {
					continue;
				}

				dataSourcesSet.add(value);
			}
		}

		return new ArrayList<>(dataSourcesSet);
	}

	/**
	 * 
	 * @return construteurs utilises dans le BDD
	 */
	protected final List<String> getManufacturers(final Document doc) {
		final var manufacturersSet = new TreeSet<String>();

		// Manufacturers are narrowed to the selected data source; a null or empty selection keeps
		// all of them.
		String dataSourceFilter = (String) _datasourceCtrl.cbo.getSelectedItem();

		@SuppressWarnings("unchecked")
		final Iterator<SLogComponent> it =
				(Iterator<SLogComponent>) doc.getLogicalManager().iterator(500);

		while (it.hasNext()) {
			SLogComponent log = it.next();
			if (includeX(log)) {
				final String value = (String) log.getProperty("Manufacturer");
				if (value.isEmpty()) {
					continue;
				}

				if (dataSourceFilter == null || dataSourceFilter.isEmpty()
						|| dataSourceFilter.equals(log.getProperty("DataSource"))) {
					manufacturersSet.add(value);
				}
			}
		}

		return new ArrayList<>(manufacturersSet);
	}

	/**
	 * 
	 * @return types utilises dans le BDD
	 */
	protected final List<SComponentType> getTypes(final Document doc) {
		// Duplicates are possible in this list; the result is the types matching all three
		// upstream selections, in the order getSortedEnums returns.
		final var typesSet = new ArrayList<SComponentType>();

		String dataSourceFilter = (String) _datasourceCtrl.cbo.getSelectedItem();
		String manufFilter = (String) _manufacturerCtrl.cbo.getSelectedItem();
		InstrumentCat catFilter = (InstrumentCat) _catCtrl.cbo.getSelectedItem();

		@SuppressWarnings("unchecked")
		final Iterator<SLogComponent> it =
				(Iterator<SLogComponent>) doc.getLogicalManager().iterator(500);

		while (it.hasNext()) {
			SLogComponent log = it.next();
			if (includeX(log)) {
				final var type = (SComponentType) log.getProperty("TypeInstru");
				if (type == null) {
					// Ignore
					continue;
				}

				// Each upstream condition passes when its selection is null or empty, so an unset
				// combo does not narrow the list.
				if ((dataSourceFilter == null || dataSourceFilter.isEmpty()
						|| dataSourceFilter.equals(log.getProperty("DataSource")))
						&& (manufFilter == null || manufFilter.isEmpty()
								|| manufFilter.equals(log.getProperty("Manufacturer")))
						&& (catFilter == null
								|| catFilter.equals(type.getCategory()))) {
					typesSet.add(type);
				}
			}
		}

		return EnumWithDesc.getSortedEnums(typesSet);
	}

	/**
	 * 
	 * @return categories utilisees dans le BDD
	 */
	protected final List<InstrumentCat> getCategories(final Document doc) {
		// Categories come from types matching data source and manufacturer only, so the category
		// combo is not narrowed by its own selection.
		final var typesSet = new ArrayList<SComponentType>();

		String dataSourceFilter = (String) _datasourceCtrl.cbo.getSelectedItem();
		String manufFilter = (String) _manufacturerCtrl.cbo.getSelectedItem();

		@SuppressWarnings("unchecked")
		final Iterator<SLogComponent> it =
				(Iterator<SLogComponent>) doc.getLogicalManager().iterator(500);

		while (it.hasNext()) {
			SLogComponent log = it.next();
			if (includeX(log)) {
				final var type = (SComponentType) log.getProperty("TypeInstru");
				if (type == null) {
					// Ignore
					continue;
				}

				if ((dataSourceFilter == null || dataSourceFilter.isEmpty()
						|| dataSourceFilter.equals(log.getProperty("DataSource")))
						&& (manufFilter == null || manufFilter.isEmpty()
								|| manufFilter.equals(log.getProperty("Manufacturer")))) {
					typesSet.add(type);
				}
			}
		}

		return InstrumentCat.getCategories(typesSet);
	}

	/**
	 * Picks the INS600 column set in updateColFilter and the types of a category in
	 * createFilterTypes.
	 */
	protected abstract Class<? extends SComponentType> getComponentType();
}
