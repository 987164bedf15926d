/*
 * Lets the user pick logical objects from two places: a tree for non-data types and one table per
 * data type, with `_selectedItems` as the selection shared between the caller and the controls.
 * `init` must come before `doCreate`, which asserts that the graph manager is set and builds the
 * tree, the table area and the clear button. `copyToCtrl` pushes `_selectedItems` into the tree,
 * rebuilds every table, reselects their rows and then lays out only the parts that have something
 * to show. `copyFromCtrl` reads the visible controls back into `_selectedItems`. Subclasses adjust
 * behaviour through protected hooks such as `createTable`, `createButtons`, `hideTableifEmpty`,
 * `isEmpty` and `getTableDataType`.
 */
package Cvt.Box;

import Cvt.Appl;
import Cvt.Graphic.GraphManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;
import Cvt.TableLog.PanelEditLogSet;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Util.Collection.CvtCollections;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;

/**
 *
 * PanelSelectLogicals permet la sélection d'objets logiques, dans un arbre (CvtPanelSelectObjects)
 * et dans des tables de données.
 *
 */
public class PanelSelectLogicals extends BoxDialogEXPanel implements IPanelSelectLogicals
{

	protected GraphManager _grphMng;
	protected CvtPanelSelectObjects _treePanel;
	protected DataManager _mng;

	/**
	 * Selection exchanged with the caller: filled by the setters and by `copyFromCtrl`, and read
	 * by `copyToCtrl` to reselect tree nodes and table rows. `getSelectedItems` hands out this
	 * same list.
	 */
	protected final List<Logical> _selectedItems = new ArrayList<>();

	/**
	 * Types kept only if the data manager knows them (see `getExistingTypes`); `isTypeAllowed`
	 * checks both arrays, and `null` means no type on that side.
	 */
	protected int[] _inTreedataTypes = null;
	protected int[] _inTablesdataTypes = null;

	protected CvtJPanel _dataTablesPanel;
	/**
	 * Tables keyed by `getTableDataType(dataType)`, not by the raw type; emptied and refilled on
	 * every `refreshTablePanel`.
	 */
	protected Map<Integer, CvtJXTable> _logSelectionLists;
	private JComponent _contentPanel;
	private JLabel _noValidDataLabel;

	private boolean _multiSelectionAllowed = true;
	private boolean _createDataAllowed = false;
	private PanelEditLogSet.Function _createAction = null;
	private JButton _clearSelectionBut;

	private boolean _showClearButton = true;
	/**
	 * Per data type, the column indexes a column filter keeps visible; a type with no entry gets
	 * no column filter.
	 */
	private Map<Integer, List<Integer>> _type2VisibleCols = new TreeMap<>();
	/**
	 * Shared by the tree (through `isAllowed`), the table row filters and `isEmpty`; `null` lets
	 * every logical through.
	 */
	protected Predicate<Object> _allowedFilter = null;

	@Override
	public final void doCreate()
	{
		_logSelectionLists = new HashMap<>();

		assert (_grphMng != null);
		// The tree panel's own allowance check is routed back to this panel, so overrides of
		// `isAllowed` and the current `_allowedFilter` also apply to the tree.
		_treePanel = new CvtPanelSelectObjects(_grphMng)
		{
			@Override
			protected boolean isAllowed(Logical log)
			{
				return PanelSelectLogicals.this.isAllowed(log);
			}
		};
		_treePanel.doCreate();

		_dataTablesPanel = new CvtJPanel();

		_noValidDataLabel = new JLabel(ResCvt.getString("DLG_NO_DATA_VALID"));

		// Overridable; `updateContentPanel` only moves components around when this returns a
		// `JSplitPane`.
		_contentPanel = createContentPanel(_treePanel, _dataTablesPanel);

		_clearSelectionBut = new JButton(ResIcon.getIcon("REMOVE"));
		_clearSelectionBut.setToolTipText(ResCvt.getString("DLG_GLOBALACTION_SELECTNONE"));
		_clearSelectionBut.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				clearSelection();
			}
		});

		setPreferredSize(new Dimension(800, 600));

		add(_contentPanel, new GBC(0, 0).setFill(GBC.BOTH));
		add(_clearSelectionBut, new GBC(0, 1).setFill(GBC.NONE).setWeight(100.0, 0));

	}

	/**
	 * Clears only the controls; `_selectedItems` keeps its content until the next `copyFromCtrl`
	 * reads the emptied controls back.
	 */
	public void clearSelection()
	{
		_treePanel.clearSelection();
		for (CvtJXTable table : _logSelectionLists.values())
		{
			table.clearSelection();
		}
	}

	protected JComponent createContentPanel(JComponent treePanel, JComponent tablePanel)
	{
		CvtSplitPane allPAnel;

		allPAnel = new CvtSplitPane();
		allPAnel.add(treePanel, JSplitPane.LEFT);
		allPAnel.add(tablePanel, JSplitPane.RIGHT);
		// Resize weight 0 gives all extra width to the right side, so the tree stays near its
		// 200-pixel divider position.
		allPAnel.setResizeWeight(0);
		allPAnel.setDividerLocation(200);

		return allPAnel;
	}

	private void refreshTablePanel()
	{
		// Reconstruit la liste des tables de données :
		_dataTablesPanel.removeAll();

		// Each old model is detached from the document and each old table trashed before the map
		// is cleared; after `clear` they could no longer be reached.
		for (CvtJXTable table : _logSelectionLists.values())
		{
			ModelTableLogDocListener model = (ModelTableLogDocListener) table.getModel();
			model.refreshDoc(null);
			table.trash();
		}
		_logSelectionLists.clear();
		createDataTablePanels();

		_dataTablesPanel.revalidate();
		// Rows are reselected only after the tables are rebuilt. Items no longer held by the
		// manager are skipped. The model index goes through the sorter: an item at model row 3
		// that sorts first is selected at view row 0. A row hidden by the filter converts to -1
		// and is skipped.
		for (int i = 0; i < _selectedItems.size(); i++)
		{
			Logical logSelect = _selectedItems.get(i);
			int dataType = logSelect.getDataType();
			CvtJXTable table = _logSelectionLists.get(getTableDataType(dataType));
			if (table != null)
			{
				if (!_mng.contains(dataType, logSelect))
				{
					continue;
				}
				ModelTableLogDocListener model = (ModelTableLogDocListener) table.getModel();
				int tableIdx = -1;
				int modelIdx = model.indexOf(logSelect);
				if (modelIdx >= 0)
				{
					tableIdx = table.convertRowIndexToView(modelIdx);
				}
				if (tableIdx >= 0)
				{
					table.getSelectionModel().addSelectionInterval(tableIdx, tableIdx);
				}
			}
		}
	}

	/**
	 * Par défaut, les Logical sont regroupés par listes, une liste par type de logical.
	 * Ceux qui étendent cette classe peuvent définir les types libres.
	 */
	protected int getTableDataType(int logDatatype)
	{
		// Used both when storing a table and when looking one up, so an override that maps several
		// types to one key makes them share a single table entry.
		return logDatatype;
	}

	protected void createDataTablePanels()
	{
		// `y` advances only for panels actually created, so skipped types leave no empty grid
		// rows.
		int y = 0;
		if (_inTablesdataTypes != null)
		{
			for (int dataTypeIdx = 0; dataTypeIdx < _inTablesdataTypes.length; dataTypeIdx++)
			{
				int dataType = _inTablesdataTypes[dataTypeIdx];

				CvtJPanel tablePanel = createDataTablePanel(dataType);
				if (tablePanel != null)
				{
					_dataTablesPanel.add(tablePanel, new GBC(0, y++).setFill(GBC.BOTH));
				}
			}
		}
	}

	/**
	 * Permet de ne pas afficher les tables vides
	 */
	protected boolean hideTableifEmpty()
	{
		return true;
	}

	/**
	 * Returns `null` when the manager has no model for the type, or when the table is empty and
	 * `hideTableifEmpty` is true; in both cases the type gets no entry in `_logSelectionLists`.
	 */
	protected CvtJPanel createDataTablePanel(int dataType)
	{
		ModelTableLogDocListener model = _mng.createTableModel(dataType);
		if (model == null)
		{
			return null;
		}

		// ajout : oblige le chargement immédiat du document.
		model.init();
		model.refreshDoc(_mng.getDoc());

		CvtJXTableLog table = createTable(model);
		table.getTableHeader().adjustHeight();

		table.setPreferredScrollableViewportSize(new Dimension(300, 100));

		if (_allowedFilter != null)
		{
			table.setDevRowFilter(new RowFilter<ModelTableLogDocListener, Integer>()
			{
				@Override
				public boolean include(Entry<? extends ModelTableLogDocListener, ? extends Integer> entry)
				{
					// The entry identifier is the model row index, which the model turns into its
					// logical for the filter test.
					Object o = entry.getModel().getLogical(entry.getIdentifier());
					return _allowedFilter.test(o);
				}
			});
		}

		if (hideTableifEmpty() && table.getRowCount() == 0)
		{
			return null;
		}

		List<Integer> cols = _type2VisibleCols.get(dataType);
		if (cols != null)
		{
			CvtJXTableColumnFilter filter = new CvtJXTableColumnFilter();
			filter.setSelectedColums(cols);
			table.setColumnFilter(filter);
		}

		// Single-interval mode still allows a contiguous block of several rows; `copyFromCtrl`
		// rejects such a choice when multi-selection is off.
		if (_multiSelectionAllowed)
		{
			table.setSelectionModeCvt(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		}
		else
		{
			table.setSelectionModeCvt(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		}
		table.setEditable(false);

		CvtJPanel tablePanel = new CvtJPanel();

		// The button row sits above the scroll pane and is left out when `createButtons` returns
		// `null`.
		Component buts = createButtons(dataType);
		if (buts != null)
		{
			tablePanel.add(buts, new GBC(0, 0).setAnchor(GBC.EAST).setInsets(2, 2, 0, 2).setWeight(100, 0));
		}
		tablePanel.add(new JScrollPane(table), new GBC(0, 1).setFill(GBC.BOTH).setInsets(2));
		tablePanel.setBorder(BorderFactory.createTitledBorder(_mng.getTypeName(dataType)));

		// Ajoute la liste créée dans la map _logSelectionLists
		_logSelectionLists.put(getTableDataType(dataType), table);
		return tablePanel;
	}

	protected CvtJXTableLog createTable(ModelTableLogDocListener model)
	{
		return new CvtJXTableLog(model);
	}

	/**
	 * By default there is a button row only when creation is allowed, and it holds the add button
	 * pushed right by glue.
	 */
	protected Component createButtons(int dataType)
	{
		if (_createDataAllowed)
		{
			Box buts = Box.createHorizontalBox();
			buts.add(Box.createGlue());
			buts.add(createAddButton(dataType));

			return buts;
		}
		else
		{
			return null;
		}
	}

	/**
	 * - Lance l'ajout d'un objet de ce type
	 * - Sélectionne le dernier objet
	 */
	protected JButton createAddButton(int dataType)
	{
		// Runs `_createAction` if one is set, otherwise the `ACTION_ADD` action of the edit panel
		// for this type. It then adds a selection on the object at model index `size - 1`, the
		// last one of the type in the manager. With 5 objects, model row 4 is converted to its
		// view row. Existing selections are kept.
		JButton addButton = new JButton(ResIcon.getIcon("ADD_NEW"));
		addButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				if (_createAction != null)
				{
					_createAction.call();
				}
				else
				{
					// appelle l'action add du panel d'édition des logicals.
					PanelEditLog panel = Appl.getAppl().getTabbedPanelEdit(dataType);
					panel.getActions().get("ACTION_ADD").actionPerformed(e);
				}
				// Selection
				JTable list = _logSelectionLists.get(getTableDataType(dataType));
				if (list != null)
				{
					int modelIdx = _mng.size(dataType) - 1;
					if (modelIdx >= 0)
					{
						int tableIdx = list.convertRowIndexToView(modelIdx);
						if (tableIdx >= 0)
						{
							list.getSelectionModel().addSelectionInterval(tableIdx, tableIdx);
						}
					}
				}
			}
		});

		return addButton;

	}

	@Override
	public void init(GraphManager grphMng, DataManager mng)
	{
		// Must be called before `doCreate`, which asserts that `_grphMng` is set.
		_grphMng = grphMng;
		_mng = mng;
	}

	/**
	 * Splits the requested types by `mng.isData`: data types go to tables, the others to the tree.
	 * Types the manager cannot collect are dropped.
	 */
	public void setDataTypes(DataManager mng, int... types)
	{
		// On place les types suivant leur nature : arbre ou table
		List<Integer> inTreedataTypes = new ArrayList<>();
		List<Integer> inTablesdataTypes = new ArrayList<>();

		int[] realTypes = getExistingTypes(mng, types);
		for (Integer type : realTypes)
		{
			if (mng.collect(type) != null)
			{
				if (mng.isData(type))
				{
					inTablesdataTypes.add(type);
				}
				else
				{
					inTreedataTypes.add(type);
				}
			}
		}

		setInTablesDataTypes(mng, inTablesdataTypes);
		setInTreeDataTypes(mng, inTreedataTypes);
	}

	@Override
	public void setInTreeDataTypes(DataManager mng, int... types)
	{
		_inTreedataTypes = getExistingTypes(mng, types);
	}

	/**
	 * Unboxes the collection into an array and goes through the public setter, which filters it
	 * again.
	 */
	private void setInTreeDataTypes(DataManager mng, Collection<Integer> types)
	{
		int idx = 0;
		int[] _inTreedataTypes = new int[types.size()];
		for (Integer type : types)
		{
			_inTreedataTypes[idx++] = (int) type;
		}
		setInTreeDataTypes(mng, _inTreedataTypes);
	}

	@Override
	public void setInTablesDataTypes(DataManager mng, int... types)
	{
		_inTablesdataTypes = getExistingTypes(mng, types);
	}

	/**
	 * A `null` argument gives an empty array. A lone 0 means every logical type of the manager; in
	 * `{5, 0}` the 0 is treated as a literal type. Only types whose `collect` result is non-null
	 * are kept, in input order.
	 */
	private int[] getExistingTypes(DataManager mng, int... types)
	{
		List<Integer> inModuledataTypes = new ArrayList<>();
		if (types == null)
		{
			return CvtCollections.toIntTable(inModuledataTypes);
		}

		int[] dataTypes = types;

		// 0 seul : tous les types logiques
		if (types.length == 1 && types[0] == 0)
		{
			dataTypes = mng.getTypesLogical();
		}

		for (int type : dataTypes)
		{
			if (mng.collect(type) != null)
			{
				inModuledataTypes.add(type);
			}
		}
		return CvtCollections.toIntTable(inModuledataTypes);
	}

	private void setInTablesDataTypes(DataManager mng, Collection<Integer> types)
	{
		int idx = 0;
		int[] _inTablesdataTypes = new int[types.size()];
		for (Integer type : types)
		{
			_inTablesdataTypes[idx++] = (int) type;
		}
		setInTablesDataTypes(mng, _inTablesdataTypes);
	}

	/**
	 * Returns `false` as soon as one type holds a logical that passes `_allowedFilter`, or any
	 * logical at all when there is no filter. `null`, an empty array, or types with no collection
	 * give `true`.
	 */
	protected boolean isEmpty(int[] types)
	{
		if (types == null)
		{
			return true;
		}

		// 0 seul : tous les types logiques
		if (types.length == 1 && types[0] == 0)
		{
			types = _mng.getTypesLogical();
		}

		for (int dataType : types)
		{
			Collection logsCollection = _mng.logicals(dataType);
			if (logsCollection != null)
			{
				if (_allowedFilter != null)
				{
					for (Iterator it = logsCollection.iterator(); it.hasNext();)
					{
						Logical log = (Logical) it.next();
						if (_allowedFilter.test(log))
						{
							return false;
						}
					}
				}
				else
				{
					if (!logsCollection.isEmpty())
					{
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{
		// The `TreeSet` drops an object picked in both the tree and a table, and orders the result
		// by `Logical`'s natural ordering.
		Set<Logical> set = new TreeSet<>();

		// Hidden parts are not read, so a selection left in a hidden table is ignored.
		if (_treePanel.isVisible())
		{
			_treePanel.copyFromCtrl();
			set.addAll(_treePanel.getSelectedLogicals());
		}

		if (_dataTablesPanel.isVisible())
		{
			for (CvtJXTable list : _logSelectionLists.values())
			{
				ModelTableLogDocListener model = (ModelTableLogDocListener) list.getModel();
				int[] selection = list.getSelectedRows();
				for (int idxView : selection)
				{
					// Conversion d'un index de ligne de la table en index du
					// modèle : utile lorsqu'un trie a été demandé par le
					// RowSorter :-)
					int modelIdx = list.convertRowIndexToModel(idxView);
					set.add(model.getLogical(modelIdx));
				}
			}
		}
		// `_selectedItems` is replaced before the single-selection check, so it still holds every
		// pick when the exception is thrown.
		_selectedItems.clear();
		_selectedItems.addAll(set);

		if (!_multiSelectionAllowed)
		{
			if (_selectedItems.size() > 1)
			{
				throw new DialogException(ResCvt.getString("DLG_MSG_SELECT_ONLY_ONE_OBJECT"), _treePanel);
			}
		}
	}

	@Override
	public void copyToCtrl()
	{
		_clearSelectionBut.setVisible(_showClearButton);

		_treePanel.setGrphMng(_grphMng);
		// Selection mode and `_selectedItems` are given to the tree before its `copyToCtrl`.
		// `refreshTablePanel` then reads `_multiSelectionAllowed` while building the tables.
		_treePanel.setMultiSelectionAllowed(_multiSelectionAllowed);
		_treePanel.setSelectedLogical(_selectedItems);
		_treePanel.copyToCtrl();
		refreshTablePanel();

		// Visibility is decided after the tables are rebuilt, from the manager's content and the
		// filter rather than from the built tables.
		boolean isEmptyTree = isEmpty(_inTreedataTypes);
		boolean isEmptyTable = isEmpty(_inTablesdataTypes);

		boolean withTree = !isEmptyTree;
		boolean withTables = !isEmptyTable;

		updateContentPanel(withTree, withTables);
	}

	/**
	 * When the content is a split pane, the tree, the tables and the label are first removed from
	 * whatever parent holds them. They are then re-added: both go into the split; a single one
	 * goes straight into the split's parent at the grid cell of the hidden split, with a 400-pixel
	 * preferred width; with neither, the no-data label is shown and the clear button hidden.
	 */
	protected void updateContentPanel(boolean withTree, boolean withTables)
	{
		_treePanel.setVisible(withTree);
		_dataTablesPanel.setVisible(withTables);

		if (_contentPanel instanceof JSplitPane)
		{
			JSplitPane split = (JSplitPane) _contentPanel;

			if (_treePanel.getParent() != null)
			{
				_treePanel.getParent().remove(_treePanel);
			}
			if (_dataTablesPanel.getParent() != null)
			{
				_dataTablesPanel.getParent().remove(_dataTablesPanel);
			}
			if (_noValidDataLabel.getParent() != null)
			{
				_noValidDataLabel.getParent().remove(_noValidDataLabel);
			}

			if (withTables && withTree)
			{
				setPreferredSize(new Dimension(800, 600));
				split.add(_treePanel, JSplitPane.LEFT);
				split.add(_dataTablesPanel, JSplitPane.RIGHT);
				split.setResizeWeight(0);
				split.setDividerLocation(200);

				split.setVisible(true);
				split.revalidate();
			}
			else
			{
				split.setVisible(false);
				if (withTables)
				{
					split.getParent().add(_dataTablesPanel, new GBC(0, 0).setFill(GBC.BOTH));
					setPreferredSize(new Dimension(400, 600));
				}
				else if (withTree)
				{
					split.getParent().add(_treePanel, new GBC(0, 0).setFill(GBC.BOTH));
					setPreferredSize(new Dimension(400, 600));
				}
				else
				{
					split.getParent().add(_noValidDataLabel, new GBC(0, 0).setFill(GBC.HORIZONTAL).setInsets(10));
					_clearSelectionBut.setVisible(false);
				}
			}
		}
		this.revalidate();
	}

	/**
	 * A `null` list just clears the selection; the caller's list is copied, not kept.
	 */
	@Override
	public void setSelectedItems(List<Logical> oldLogEvents)
	{
		_selectedItems.clear();
		if (oldLogEvents != null)
		{
			_selectedItems.addAll(oldLogEvents);
		}
	}

	public void setSelectedItems(Set<? extends Logical> oldLogEvents)
	{
		_selectedItems.clear();
		if (oldLogEvents != null)
		{
			_selectedItems.addAll(oldLogEvents);
		}
	}

	public void setSelectedItem(Logical log)
	{
		_selectedItems.clear();
		if (log != null)
		{
			_selectedItems.add(log);
		}
	}

	/**
	 * The live internal list: changes made through it show up on the next `copyToCtrl`.
	 */
	@Override
	public List<Logical> getSelectedItems()
	{
		return _selectedItems;
	}

	/**
	 * After `copyFromCtrl` this is the first object in the `TreeSet` order, not the first one
	 * clicked.
	 */
	public Logical getSelectedItem()
	{
		if (_selectedItems.isEmpty())
		{
			return null;
		}
		else
		{
			return _selectedItems.get(0);
		}
	}

	@Override
	public void setAllowedFilter(Predicate filter)
	{
		_allowedFilter = filter;
	}

	/**
	 * Redéfinition protected
	 */
	protected boolean isAllowed(Logical log)
	{
		if (!isTypeAllowed(log.getDataType()))
		{
			return false;
		}
		if (_allowedFilter == null)
		{
			return true;
		}
		return _allowedFilter.test(log);
	}

	/**
	 * Teste si le type de log fait partie de la saisie
	 */
	private boolean isTypeAllowed(int dataType)
	{
		if (_inTreedataTypes != null)
		{
			for (int i = 0; i < _inTreedataTypes.length; i++)
			{
				if (_inTreedataTypes[i] == dataType)
				{
					return true;
				}
			}
		}
		if (_inTablesdataTypes != null)
		{
			for (int i = 0; i < _inTablesdataTypes.length; i++)
			{
				if (_inTablesdataTypes[i] == dataType)
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Doit être défini avant le Copy To Ctrl du panel
	 */
	public void setMultiSelectionAllowed(boolean multiSelectionAllowed)
	{
		_multiSelectionAllowed = multiSelectionAllowed;
	}

	/**
	 * Only the default `createButtons` reads this, when tables are built in `copyToCtrl`.
	 */
	public void setCreateDataAllowed(boolean createDataAllowed)
	{
		_createDataAllowed = createDataAllowed;
	}

	/**
	 * When set, the add button runs this instead of the edit panel's `ACTION_ADD`.
	 */
	public void setCreateAction(PanelEditLogSet.Function action)
	{
		_createAction = action;
	}

	public void setShowClearButton(boolean showClearButton)
	{
		_showClearButton = showClearButton;
	}

	/**
	 * Read when tables are rebuilt, so a change applies on the next `copyToCtrl`.
	 */
	public void setVisibleCols(int dataType, List<Integer> cols)
	{
		_type2VisibleCols.put(dataType, cols);
	}

	public void setVisibleCols(int dataType, int... cols)
	{
		ArrayList visibleCols = new ArrayList<>();
		for (int i = 0; i < cols.length; i++)
		{
			visibleCols.add(cols[i]);
		}
		setVisibleCols(dataType, visibleCols);
	}
}
