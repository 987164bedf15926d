/*
 * Shows a table model as a master–detail view. The left combo picks a column whose distinct values
 * fill a searchable list, and the right combo picks a column whose distinct values, among rows
 * matching the list selection, become tabs. One shared table panel is moved into whichever tab is
 * selected and row-filtered for it. Each listener detaches all listeners, rebuilds the list or the
 * tabs, then reattaches them, so selections made during a rebuild do not trigger further rebuilds.
 * Combo index 0 is an empty "no column" entry, so the model column is always the combo index minus
 * one.
 */
package Computation.Ihm;

import Computation.Case.CATarget;

import Cvt.Res.ResCvt;
import Cvt.TableLog.CvtJXTablePanelResult;
import Cvt.Util.Swing.CvtJXList;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.DigitsFormater;
import Util.LanguageChangeListener;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;
import Util.Swing.ICvtTabbedablePanel;
import Util.Swing.Table.Filter.ProxyRowFilter;
import Util.Swing.WithToolTip;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.RowFilter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * 
 * <p>
 * Title: CAResultDisplayPanel
 * </p>
 * <p>
 * Description: Panel généric d'affichage de résultat sous la forme d'une liste
 * à gauche et d'un onglet de tableau à droite.
 * On choisit sur quelle colone se trouvent les valeurs à sélectionner dans la liste.
 * On peut choisir par quelle autre colonne sont classés les onglets.
 * 
 * </p>
 */
public class CAResultDisplayPanel extends CvtJPanel implements ICvtTabbedablePanel, LanguageChangeListener
{
	/**
	 * Model that the list, the tabs and the table panel all read. It is replaced by setTableModel
	 * and can be null only if the constructor received null.
	 */
	private TableModel _fullModel;
	
	private final JComboBox _primarySelector;
	private final CvtJXList _primaryList;
	private final JTextField _primarySearchJTF;
	private final JComboBox _secondarySelector;
	/**
	 * Placeholder panels reused as tab contents. The list only grows, tab i always shows
	 * _pseudoPanels.get(i), and only the selected placeholder holds the table panel.
	 */
	private final List<JPanel> _pseudoPanels; // in case where we have to display more panels than neccessary (leak)
	/**
	 * Single table panel shared by all tabs. It stays null until setTableModel, and
	 * updateVisibleTab does nothing while it is null, so tabs built before then stay empty.
	 */
	protected CvtJXTablePanelResult _uniqTablePanel;
	protected final JTabbedPane _tabs;
	
	public CAResultDisplayPanel(TableModel model)
	{
		super(new GridBagLayout());
		_pseudoPanels = new ArrayList<JPanel>();
		
		_tabs = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);

		_fullModel = model;
		_primarySelector = new JComboBox(new ColumnComboBoxModel(_fullModel));
		
		// List of the distinct values of the primary column. CATarget columns get a dedicated
		// renderer and are sorted by comparing their user-friendly export text instead of using
		// the default comparator.
		_primaryList = new CvtJXList("?")
		{
			@Override
			public TableCellRenderer getColumnCellRenderer(int col)
			{
				if(CATarget.class.isAssignableFrom(getColumnClass(col)))
				{
					return new CATargetRenderer();
				}
				return super.getColumnCellRenderer(col);
			}
			
			@Override
			public TableRowSorter<? extends TableModel> createDefaultRowSorter(TableModel model)
			{
				return new CvtJXTable.CvtJXTableRowSorter<TableModel>(model)
				{
					@Override
					public Comparator<?> getComparator(int column)
					{
						if(CATarget.class.isAssignableFrom(getModel().getColumnClass(column)))
						{
							return new Comparator<CATarget>()
							{
								public int compare(CATarget o1, CATarget o2)
								{
									return o1.getUserFriendlyExport().compareTo(o2.getUserFriendlyExport());
								}
							};
						}
						return super.getComparator(column);
					}
				};
			}
		};
		_primaryList.setPreferredScrollableViewportSize(new Dimension(150,300));
		_primarySearchJTF = new CvtJTextField(20);
		_secondarySelector = new JComboBox(new ColumnComboBoxModel(_fullModel));
		// createTabs runs before createLayout, so no listener is attached yet. With no table
		// panel, it only adds the single untitled placeholder tab.
		createTabs();
		createLayout();
	}
	
	/**
	 * use with caution, very slow ...
	 */
	public void setTableModel(TableModel model)
	{
		if(model == null)
		{
			// Replacing null with an empty model still gives both combos their empty first entry,
			// and containsData returns false.
			model = new DefaultTableModel();
		}
		
		// These indices are reselected only if the new model still offers them. For example, old
		// index 3 survives only when the new model has at least 3 columns (4 combo items).
		int oldPrimarySelectorIdx = _primarySelector.getSelectedIndex();
		int oldSecondarySelectorIdx = _secondarySelector.getSelectedIndex();
		
		if(_uniqTablePanel != null)
		{
			_uniqTablePanel.trash();
		}
		// The panel stays null while the combos change below. Any createTabs call made by a
		// listener then stops in updateVisibleTab instead of touching the discarded panel.
		_uniqTablePanel = null;
		_primaryList.setListData(new ArrayList());
		_primarySelector.setModel(new DefaultComboBoxModel());
		_secondarySelector.setModel(new DefaultComboBoxModel());
		_fullModel = model;
		_primarySelector.setModel(new ColumnComboBoxModel(_fullModel));
		_secondarySelector.setModel(new ColumnComboBoxModel(_fullModel));
		
		if(oldPrimarySelectorIdx >= 0 && oldPrimarySelectorIdx < _primarySelector.getItemCount())
		{
			// Listeners are still attached here, so setSelectedIndex fires the combo action
			// listeners and rebuilds the list and tabs against the new model.
			_primarySelector.setSelectedIndex(oldPrimarySelectorIdx);
		}
		if(oldSecondarySelectorIdx >= 0 && oldSecondarySelectorIdx < _secondarySelector.getItemCount())
		{
			_secondarySelector.setSelectedIndex(oldSecondarySelectorIdx);
		}
		
		// The new panel is created after the selectors are restored, and updateVisibleTab then
		// places it in the currently selected tab.
		_uniqTablePanel = new CvtJXTablePanelResult(_fullModel);
		updateVisibleTab();
	}
	
	public TableModel getTableModel()
	{
		return _fullModel;
	}
	
	public void setDigitsFormater(DigitsFormater formater)
	{
		if(_uniqTablePanel != null)
		{
			_uniqTablePanel.setDigitsFormater(formater);
		}
		_primaryList.setDigitsFormater(formater);
	}
	
	public void setPrimaryColumn(int col)
	{
		// col is a model column index, and +1 skips the empty entry. For example, col 2 selects
		// item 3 and needs at least 4 items. Out-of-range columns are ignored.
		if(_primarySelector.getItemCount() > col + 1)
		{
			_primarySelector.setSelectedIndex(col + 1);
		}
	}
	
	public void setSecondaryColumn(int col)
	{
		if(_secondarySelector.getItemCount() > col + 1)
		{
			_secondarySelector.setSelectedIndex(col + 1);
		}
	}
	
	//LISTENERS STUFF
	private EventListener _primarySelectorListener = null;
	private EventListener _secondarySelectorListener = null;
	private EventListener _primaryListListener = null;
	private EventListener _primarySearchJTFListener = null;
	private EventListener _tabsListener = null;
	
	public void addListeners()
	{
		// Registers the listener instances built once in createLayout. It must alternate with
		// removeListeners, because Swing keeps duplicates and a second call would register each
		// listener twice.
		_primarySelector.addActionListener((ActionListener)_primarySelectorListener);
		_secondarySelector.addActionListener((ActionListener)_secondarySelectorListener);
		_primaryList.getSelectionModel().addListSelectionListener((ListSelectionListener)_primaryListListener);
		_primarySearchJTF.getDocument().addDocumentListener((DocumentListener)_primarySearchJTFListener);
		_tabs.addChangeListener((ChangeListener)_tabsListener);
	}
	
	public void removeListeners()
	{
		_primarySelector.removeActionListener((ActionListener)_primarySelectorListener);
		_secondarySelector.removeActionListener((ActionListener)_secondarySelectorListener);
		_primaryList.getSelectionModel().removeListSelectionListener((ListSelectionListener)_primaryListListener);
		_primarySearchJTF.getDocument().removeDocumentListener((DocumentListener)_primarySearchJTFListener);
		_tabs.removeChangeListener((ChangeListener)_tabsListener);
	}
	
	private void createLayout()
	{
		_primarySelectorListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				removeListeners();
				// Index 0 (the empty entry) gives col −1. The list is then emptied and the tabs
				// are rebuilt with no primary filter.
				int col = _primarySelector.getSelectedIndex()-1;
				if(col < 0)
				{
					_primaryList.setListData(new ArrayList());
					createTabs();
				}
				else
				{
					// The TreeSet collapses duplicate cells and sorts them by natural ordering, so
					// the column's values must be non-null and mutually Comparable. For example,
					// cells B, A, B give the list A, B.
					TreeSet<Object> datas = new TreeSet<Object>();
					for (int i = 0; i < _fullModel.getRowCount(); i++)
					{
						datas.add(_fullModel.getValueAt(i, col));
					}
					_primaryList.setTitle(_fullModel.getColumnName(col));
					_primaryList.setListData(new ArrayList(datas));
				}
				// Listeners are reattached before row 0 is selected. That selection fires the list
				// listener, which rebuilds the tabs for the new primary value. If the list is
				// empty, no row is selected and the tabs are left as they were.
				addListeners();
				if(_primaryList.getRowCount() > 0)
				{
					_primaryList.setRowSelectionInterval(0, 0);
				}
			}
		}; // _primarySelectorListener end
		
		_secondarySelectorListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setCursor(Cursor.WAIT_CURSOR);
				removeListeners();
				createTabs();
				addListeners();
				setCursor(Cursor.DEFAULT_CURSOR);
			}
		}; // _secondarySelectorListener end
		
		_primaryListListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate events while a selection is still changing are skipped, so the tabs
				// are rebuilt once per final selection.
				if(e.getValueIsAdjusting()) return;
				_primaryList.setCursor(Cursor.WAIT_CURSOR);
				setCursor(Cursor.WAIT_CURSOR);
				removeListeners();
				createTabs();
				addListeners();
				setCursor(Cursor.DEFAULT_CURSOR);
				_primaryList.setCursor(Cursor.DEFAULT_CURSOR);
			}
		}; // _primaryListListener end
		
		_primarySearchJTFListener = new DocumentListener()
		{
			public void changedUpdate(DocumentEvent e)
			{
				// Every edit of the search text refilters the list and reselects its first visible
				// row.
				setPrimaryListFilter(_primarySearchJTF.getText());
			}
			public void insertUpdate(DocumentEvent e)
			{
				setPrimaryListFilter(_primarySearchJTF.getText());
			}
			public void removeUpdate(DocumentEvent e)
			{
				setPrimaryListFilter(_primarySearchJTF.getText());
			}
		}; // _primarySearchJTFListener end
		
		_tabsListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				int selected = _tabs.getSelectedIndex();
				// A negative index occurs when the pane has no tabs, leaving nothing to move the
				// table into.
				if(selected < 0) return;
				setCursor(Cursor.WAIT_CURSOR);
				removeListeners();
				updateVisibleTab();
				addListeners();
				setCursor(Cursor.DEFAULT_CURSOR);
			}
		}; // _tabsListener end
		
		addListeners();
		
		JPanel left = new JPanel(new GridBagLayout());
		left.add(_primarySelector, new GBC(0,0).setFill(GBC.HORIZONTAL).setWeight(100,0).setInsets(3));
		left.add(_primarySearchJTF, new GBC(0,1).setFill(GBC.HORIZONTAL).setWeight(100,0).setInsets(0,3,0,3));
		left.add(new JScrollPane(_primaryList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER),new GBC(0,2).setFill(GBC.BOTH).setInsets(0,3,0,3));
		
		CvtSplitPane split = new CvtSplitPane(CvtSplitPane.HORIZONTAL_SPLIT, left, createRightPanel());
		
		split.setDividerLocation(150);
		add(split, new GBC(0,0).setFill(GBC.BOTH).setInsets(10));
	}
	
	protected JPanel createRightPanel()
	{
		JPanel right = new JPanel(new GridBagLayout());
		right.add(_secondarySelector, new GBC(0,0).setAnchor(GBC.EAST).setFill(GBC.NONE).setWeight(0,0).setInsets(3));
		right.add(_tabs, new GBC(0,1).setFill(GBC.BOTH));
		return right;
	}
	
	public void createTabs()
	{
		// The old title is captured before removeAll, so the previous selection can be found again
		// by name.
		int oldTabSelection = _tabs.getSelectedIndex();
		String oldTabSelectionTxt = (oldTabSelection < 0 ? null : _tabs.getTitleAt(oldTabSelection));
		
		_tabs.removeAll();
		
		// Index 0 is the empty entry and −1 means an empty combo. Both mean no secondary column,
		// so a single untitled tab shows all rows.
		if(_secondarySelector.getSelectedIndex() == 0 || _secondarySelector.getSelectedIndex() == -1)
		{
			// ici on a pas de tabs, il suffit d'afficher un seul onglet
			// qui affiche tout
			ensureCapacity(1);
			_tabs.addTab("", _pseudoPanels.get(0));
		}
		else
		{
			int secCol = _secondarySelector.getSelectedIndex() - 1;
			int primCol = _primarySelector.getSelectedIndex() - 1;
			
			TreeSet<Object> values = new TreeSet<Object>();
			
			Object primValue = null;
			if(primCol >= 0)
			{
				// Only getSelectedValue decides which secondary values become tabs, even when
				// several list rows are selected.
				primValue = _primaryList.getSelectedValue();
			}
			
			// on va ici regarder dans le modele, les cases qui correspondent
			// a la selection primaire
			// et on va remplir l'ensemble des donnees dans values
			for(int i = 0; i < _fullModel.getRowCount(); i++)
			{
				if(primCol >= 0)
				{
					Object modelValue = _fullModel.getValueAt(i, primCol);
					// Cells in the primary column must be non-null here. Rows whose primary cell
					// differs from the selected value add no tab. With no primary column, every
					// row contributes.
					if(modelValue.equals(primValue))
					{
						values.add(_fullModel.getValueAt(i, secCol));
					}
				}
				else
				{
					values.add(_fullModel.getValueAt(i, secCol));
				}
			}
			
			// do we need to create new panels ?
			ensureCapacity(values.size());

			Object val;
			int i = 0;
			for(Iterator valIt = values.iterator(); valIt.hasNext();)
			{
				val = valIt.next();
				// Tab i gets placeholder i, and its title is the value's toString. configureTab
				// later turns that title back into an exact-match filter on the secondary column.
				// WithToolTip values supply their own tooltip; other values repeat the title.
				_tabs.addTab(val.toString(), _pseudoPanels.get(i));
				if(val instanceof WithToolTip)
				{
					_tabs.setToolTipTextAt(i, ((WithToolTip)val).getToolTip());
				}
				else
				{
					_tabs.setToolTipTextAt(i, val.toString());
				}
				i++;
			}
		}
		
		// try to select the old selected tab
		if(oldTabSelection >= 0 && _tabs.getTabCount() > oldTabSelection && oldTabSelectionTxt != null)
		{
			// Restoring by title copes with tab order changing with the data. The search only runs
			// when the old index is below the new tab count. For example, old tab 2 "B" with new
			// tabs A, B, C is found at index 1. With new tabs A, B, no search happens and the
			// first tab stays selected.
			int tabCount = _tabs.getTabCount();
			for(int i = 0; i < tabCount; i++)
			{
				if(oldTabSelectionTxt.equals(_tabs.getTitleAt(i)))
				{
					_tabs.setSelectedIndex(i);
					break;
				}
			}
		}
		
		// Called explicitly because the tab change listener is not guaranteed to be attached or to
		// fire during a rebuild.
		updateVisibleTab();
	}// createTab
	
	/**
	 * Moves the shared table panel into the selected tab and filters it for that tab.
	 */
	public void updateVisibleTab()
	{
		int selected = _tabs.getSelectedIndex();
		if(selected < 0) return;
		if(_uniqTablePanel == null) return;
		Container parent = _uniqTablePanel.getParent();
		// The panel is detached from the previous tab's placeholder before it is added to the new
		// one.
		if(parent != null) parent.remove(_uniqTablePanel);
		
		// The filter and hidden columns are reset so configureTab always starts from the full
		// table.
		_uniqTablePanel.setRowFilterDev(null);
		_uniqTablePanel.showAllColumns();
		String title = _tabs.getTitleAt(selected);
		configureTab(_uniqTablePanel, title);
		_pseudoPanels.get(selected).removeAll();
		_pseudoPanels.get(selected).add(_uniqTablePanel, new GBC(0,0).setFill(GBC.BOTH).setAnchor(GBC.WEST));
		_uniqTablePanel.repaint();
	}
	
	/**
	 * regarde simplement si l'entry("ligne") correspond a un objet donne en une colone precisee
	 *
	 */
	private class ObjectRowFilter extends RowFilter<TableModel, Integer>
	{
		private final Object _objectToFind;
		private final int _colAtFind;
		public ObjectRowFilter(Object objectToFind, int col)
		{
			_objectToFind = objectToFind;
			_colAtFind = col;
		}
		
		public boolean include(Entry<? extends TableModel, ? extends Integer> entry)
		{
			// Equality comparison: it matches every value equal to the object the list was built
			// from.
			Object value = entry.getValue(_colAtFind);
			return _objectToFind == null ? value == null : _objectToFind.equals(value);
		}
	}
	
	private void configureTab(CvtJXTablePanelResult panel, String titleFilter)
	{
		ProxyRowFilter primaryFilter = null;
		ProxyRowFilter secondaryFilter = null;
		
		// filtre de secondaire :
		int secCol = _secondarySelector.getSelectedIndex()-1;
		if(secCol >= 0 && titleFilter != null)
		{
			// The secondary filter keeps rows whose secondary cell text exactly equals the tab
			// title, using the escaped, anchored pattern from createRegExp.
			secondaryFilter = new ProxyRowFilter(RowFilter.regexFilter(createRegExp(titleFilter), secCol), secCol);
		}
		
		// primary :
		int primCol = _primarySelector.getSelectedIndex()-1;
		// These are the selected list rows, and column 0 of the list holds each primary value.
		int[] selectedDatas = _primaryList.getSelectedRows();
		
		if(primCol >= 0)
		{
			if(selectedDatas.length == 0)
			{
				primaryFilter = null;
			}
			// if only one row
			// create a filter with a private row filter
			// the col at filter is the primary col in the full model
			else if(selectedDatas.length == 1)
			{
				Object o = _primaryList.getValueAt(selectedDatas[0], 0);
				primaryFilter = new ProxyRowFilter(new ObjectRowFilter(o, primCol), primCol);
			}
			else if(selectedDatas.length == _primaryList.getRowCount())
			{
				// Selecting every visible row counts as no primary filter. With primCol at −1, the
				// column stays visible and is left out of the description.
				primaryFilter = null;
				primCol = -1;
			}
			// sinon Bon ben zut on peut faire que cela ... - faut créer un filter avec les noms de tabs complets ... (dur dur)
			// (RowFilter.OR)
			else
			{
				
				// ici on tombe dans le cas ou l'on a plusieurs priValues selectionnees, pour chacune se trouve plusieurs entry sur la ligne
				int timescount = _fullModel.getRowCount() / _primaryList.getRowCount();
				int rowcount = selectedDatas.length*timescount;

				boolean ok = true;
				if(rowcount > 100000)
				{
					int ret = CvtOptionPane.showConfirmDialog(
						this,
						ResCvt.msgFormat("MSG_ROWFILTER_LIMIT",rowcount)
					);
					// here the user said no, so we will display nothing
					if(ret != JOptionPane.YES_OPTION)
					{
						// Declining leaves no primary filter, so the tab shows rows filtered only
						// by its title.
						primaryFilter = null;
						primCol = -1;
						ok = false;
					}
				}
				
				if(ok)
				{
					ArrayList filters = new ArrayList();
					for(int j = 0; j < selectedDatas.length; j++)
					{
						Object o = _primaryList.getValueAt(selectedDatas[j], 0);
						filters.add(new ProxyRowFilter(new ObjectRowFilter(o, primCol), primCol));
					}
					// Rows matching any selected value pass. primCol becomes −1 because the column
					// then holds several values, so it stays visible and is omitted from the
					// description.
					primaryFilter = ProxyRowFilter.or(filters);
					primCol = -1; // on a laché la première colone
				}
			}
		}
		
		// ici on a des filtres :
		if(primaryFilter == null && secondaryFilter == null)
		{
			panel.setRowFilterDev(null);
		}
		else if(primaryFilter == null)
		{
			panel.setRowFilterDev(secondaryFilter);
		}
		else if(secondaryFilter == null)
		{
			panel.setRowFilterDev(primaryFilter);
		}
		else
		{
			// When both filters exist, a row must match the primary selection and the tab title.
			ArrayList filters = new ArrayList();
			filters.add(primaryFilter);
			filters.add(secondaryFilter);
			panel.setRowFilterDev(ProxyRowFilter.and(filters));
		}

		// Columns whose value is fixed by a filter are hidden. If primary and secondary are the
		// same column, it is hidden once.
		if(primCol >= 0 || secCol >= 0)
		{
			if(primCol < 0 && secCol >= 0)
			{
				panel.hideColum(secCol);
			}
			else if(primCol >= 0 && secCol < 0)
			{
				panel.hideColum(primCol);
			}
			else if(primCol == secCol)
			{
				panel.hideColum(primCol);
			}
			else
			{
				panel.hideColum(primCol);
				panel.hideColum(secCol);
			}
		}
		
		// Builds text such as "Zone = North , Site = S1 ": the secondary column and tab title
		// first, then the primary column and its single selected value.
		StringBuffer sb = new StringBuffer();

		if(secCol >= 0)
		{
			sb.append(_fullModel.getColumnName(secCol));
			sb.append(" = ");
			sb.append(titleFilter);
		}
		
		if(primCol >= 0)
		{
			if(secCol >= 0)
			{
				sb.append(" , ");
			}
			sb.append(_fullModel.getColumnName(primCol));
			sb.append(" = ");
			sb.append(_primaryList.getSelectedValue());
			sb.append(" ");
		}

		panel.setDescription(sb.toString());
	}
	
	/**
	 * si par exemple j'avais passe (dans le filtre donnee par la liste "onglets") 0.123
	 * un check contre dasn etre regards et pas egalite:
	 * 0.123(500) est trouve pour ... 0.123 ...
	 * @param toMatch
	 * @return
	 */
	private String createRegExp(String toMatch)
	{
		// on part sur un facteur 2 uniquement ...
		StringBuffer sb = new StringBuffer(toMatch.length()*2);
		// Each character from the metacharacter list is escaped and both ends are anchored, so the
		// title must equal the whole cell text. For example, "1.5" becomes ^1\.5$, which matches
		// "1.5" but neither "105" (the dot is literal) nor "1.50".
		sb.append("^");
		String regexChar = ".*?()[]{}\\^$|+&";
		for(int i = 0; i < toMatch.length(); i++)
		{
			char car = toMatch.charAt(i);
			if(regexChar.indexOf(car) != -1)
			{
				sb.append('\\');
			}
			sb.append(car);
		}
		sb.append("$");
		return sb.toString();
	}
	
	private void setPrimaryListFilter(String filter)
	{
		// Blank or whitespace-only text removes the list filter.
		if (filter == null || filter.trim().length() == 0)
		{
			_primaryList.setUserRowFilter(null);
		}
		else
		{
			// The typed text is used as a regular expression anchored at the start of column 0, so
			// "ab" keeps entries beginning with "ab". Regex characters keep their regex meaning.
			_primaryList.setUserRowFilter("^" + filter, 0);
		}
		
		if(_primaryList.getRowCount() > 0)
		{
			// Selecting the first visible row fires the list listener, which rebuilds the tabs for
			// that value.
			_primaryList.setSelectedIndex(0);
		}
	}
	
	/**
	 *
	 * @return object of primary selected value
	 */
	public Object getSelectedPrimaryVal()
	{
		return _primaryList.getSelectedValue();
	}
	
	/**
	 *
	 * @return title of the selected tab
	 */
	public String getSelectedTitleTab()
	{
		// A tab must be selected, because index −1 makes getTitleAt throw
		// IndexOutOfBoundsException.
		return _tabs.getTitleAt(_tabs.getSelectedIndex());
	}
	
	/**
	 * make sure that our list of underlying panels is at least of capacity require
	 * @param capacity
	 */
	private void ensureCapacity(int capacity)
	{
		// The placeholder list grows to the requested size and never shrinks, so existing panels
		// are reused by later rebuilds.
		for(int i = _pseudoPanels.size(); i < capacity; i++)
		{
			_pseudoPanels.add(new CvtJPanel(new GridBagLayout()));
		}
	}
	
	public boolean containsData()
	{
		if(_fullModel == null)
		{
			// Only a model constructed as null reaches this branch, since setTableModel
			// substitutes an empty model.
			return false;
		}
		return (_fullModel.getRowCount() > 0);
	}
	
	/**
	 * Combo model listing an empty entry followed by the column names of the table model.
	 */
	class ColumnComboBoxModel extends DefaultComboBoxModel
	{
		TableModel _model;
		public ColumnComboBoxModel(TableModel model)
		{
			_model = model;
			// A null model yields an empty combo with selected index −1, which createTabs treats
			// like the empty entry.
			if(_model == null) return;
			// The empty entry at index 0 means "no column" and shifts every column name by one.
			// DefaultComboBoxModel selects this first added element automatically.
			addElement("");
			int colCount = _model.getColumnCount();
			for(int i = 0; i < colCount; i++)
			{
				addElement(_model.getColumnName(i));
			}
		}
		
	}
	
	// ICvtTabAblePanel
	/**
	 * @see Util.Swing.ICvtTabbedablePanel#getKeyTitle()
	 */
	public String getKeyTitle()
	{
		return _keyTitle;
	}
	public void setKeyTitle(String title)
	{
		_keyTitle = title;
	}
	
	/**
	 * @see Util.Swing.ICvtTabbedablePanel#getIcon()
	 */
	public Icon getIcon()
	{
		return _icon;
	}
	
	/**
	 * @see Util.Swing.ICvtTabbedablePanel#setIcon(javax.swing.Icon)
	 */
	public void setIcon(Icon icon)
	{
		_icon = icon;
	}
	
	/**
	 * @see Util.Swing.ICvtTabbedablePanel#refreshUI()
	 */
	public void refreshUI()
	{
		// Only the current shared table panel needs refreshing, since the tabs hold placeholders.
		if(_uniqTablePanel != null)
		{
			_uniqTablePanel.refreshUI();
		}
	}

	/**
	 * Plain storage backing the tabbed-panel interface getters and setters.
	 */
	protected String _keyTitle;
	protected Icon _icon;
}
