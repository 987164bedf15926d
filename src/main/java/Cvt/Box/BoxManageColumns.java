/*
 * Dialog where the user ticks which columns of a table model to show, reorders them and can switch
 * off row sorting. The caller fills the public fields, copyToCtrl pushes them into a
 * ColumnCheckListModel and copyFromCtrl reads the edited state back, refusing a result with no
 * checked column. createColFilter then turns the fields into a column filter that keeps the
 * preferred order but only the checked columns. The table's first model column holds the check box
 * and the second the column name. The move buttons shift the selected row through the model.
 */
package Cvt.Box;

import Cvt.ApplFrame;
import Cvt.Ctrl.ColumnCheckListModel;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.GBC;
import Util.Swing.Table.UnHtmlTableCellRender;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Show the columns manager
 */
public class BoxManageColumns extends BoxDialogEX
{
	// IN OUT
	public List<Integer> selectedCols; /*
										 * liste des attributs a afficher
										 */
	public List<Integer> preferedOrder;
	/**
	 * Only pushed into the model by copyToCtrl; copyFromCtrl never writes it back, so it keeps the
	 * value the caller set.
	 */
	public List<Integer> unmodifiableCols;

	/**
	 * Read back from the check box only while the check box is enabled; otherwise it keeps its
	 * input value.
	 */
	public boolean desactivateRowSorter;
	/**
	 * Decides in createColumsPanel whether the check box is built, so
	 * setEnableDesactivateRowSorter must be called before the dialog is created; copyToCtrl and
	 * copyFromCtrl test the same flag before touching the check box.
	 */
	private boolean _enableDesactivateRowSorter = true;

	/*
	 * GUI
	 */
	private JTable _table;
	/**
	 * Wraps the caller's table model; its column 0 holds the Boolean check state that copyFromCtrl
	 * scans.
	 */
	private ColumnCheckListModel _model;

	/**
	 * Stays null when the row-sorter option is disabled.
	 */
	protected JCheckBox _desactivateCBx;

	// ---------------------------------------------------------------------------
	//
	// CONSTRUCTEURS
	//
	// ---------------------------------------------------------------------------

	public BoxManageColumns(JFrame parent, TableModel model)
	{
		// Only the parent type differs between the two constructors; both wrap the given model the
		// same way.
		super(parent);
		_model = new ColumnCheckListModel(model);
	}

	public BoxManageColumns(JDialog parent, TableModel model)
	{
		super(parent);
		_model = new ColumnCheckListModel(model);
	}

	public void setEnableDesactivateRowSorter(boolean enable)
	{
		this._enableDesactivateRowSorter = enable;
	}

	// ---------------------------------------------------------------------------
	//
	// METHODES
	//
	// ---------------------------------------------------------------------------
	@Override
	protected void doCreate() {
		// Overrides the renderer lookup so that only the name column gets a custom renderer; every
		// other column keeps the default.
		_table = new JTable(_model) {
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				// Nom du champs avec html
				if( column == 1 ){
					return new UnHtmlTableCellRender() {
						@Override
						public Component getTableCellRendererComponent(
								JTable table, Object value, boolean isSelected,
								boolean hasFocus, int rowInTable, int columnInTable) {
							JLabel lbl = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, rowInTable, columnInTable);
							// The name is greyed out when the check cell of the same row cannot be
							// edited, or when the whole table is disabled.
							boolean enable = table.isCellEditable(rowInTable, 0);
							lbl.setEnabled(enable&&table.isEnabled());
							return lbl;
						}
					};
				}
				return super.getCellRenderer(row, column);
			}
		};
		TableColumnModel columns = _table.getColumnModel();
		// The check column is pinned to the icon size by both its preferred and its maximum width,
		// so extra space goes to the name column.
		columns.getColumn(0).setPreferredWidth(ApplFrame.getIconSize());
		columns.getColumn(0).setMaxWidth(ApplFrame.getIconSize());
		columns.getColumn(1).setMinWidth(100);

		setTitle(ResCvt.getString("DLG_COLUMN_MANAGER_TITLE"));

		JPanel columnsPanel = createColumsPanel();
		classicInit(columnsPanel);
	}

	protected JPanel createColumsPanel() {
		JPanel columsPanel = new JPanel(new GridBagLayout());
		// The label spans both grid columns in row 0, the table sits in column 0 and the button
		// stack in column 1 of row 1. The optional check box spans row 2.
		columsPanel.setPreferredSize(new Dimension(370,250));
		columsPanel.setBorder(new EmptyBorder(15, 15, 15, 15));

		JLabel lbl = new JLabel(ResCvt.getString("DLG_COLUMN_MANAGER_PANEL"));
		JScrollPane scroll = new JScrollPane(_table);
		_table.setGridColor(Color.WHITE);

		columsPanel.add(lbl,    new GBC(0,0,2,1).setFill(GridBagConstraints.HORIZONTAL).setInsets(5).setWeight(100, 0));
		columsPanel.add(scroll, new GBC(0,1).setWeight(100,100).setInsets(5).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.WEST));
		columsPanel.add(createbuttons(), new GBC(1,1).setAnchor(GridBagConstraints.EAST).setInsets(5).setFill(GridBagConstraints.NONE).setWeight(0, 100));
		if( _enableDesactivateRowSorter ) {
			_desactivateCBx = new JCheckBox(ResCvt.getString("DLG_COLUMN_MANAGER_SORT"));
			columsPanel.add(_desactivateCBx, new GBC(0,2,2,1).setAnchor(GridBagConstraints.WEST).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
		}
		return columsPanel;

	}

	/**
	 * @return le panneau des boutons de sélection et de déplacement
	 */
	protected JPanel createbuttons()
	{
		JPanel buttons = new JPanel(new GridBagLayout());
		// Incremented on each add, so the buttons stack top to bottom in grid rows 0 to 3.
		int y = 0;

		JButton selectAll = new JButton(ResIcon.getIcon("SELECT_ALL"));
		selectAll.setToolTipText(ResCvt.getString("GLOBAL_SELECT_ALL"));
		selectAll.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				_model.selectAll(true);
			}
		});
		configureButton(selectAll);
		buttons.add(selectAll,   new GBC(0,y++).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH).setInsets(2));

		JButton selectNone = new JButton(ResIcon.getIcon("SELECT_NONE"));
		selectNone.setToolTipText(ResCvt.getString("GLOBAL_UNSELECT_ALL"));
		selectNone.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				_model.selectAll(false);
			}
		});
		configureButton(selectNone);
		buttons.add(selectNone,   new GBC(0,y++).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH).setInsets(2));

		JButton up = new JButton(ResIcon.getIcon("Global.Up"));
		up.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedRow = _table.getSelectedRow();
				// The selection follows the row only when the model reports a move. For example,
				// moving row 3 up leaves row 2 selected.
				if( _model.up(selectedRow) ){
					_table.changeSelection(selectedRow-1, 0, false, false);
				}

			}
		});
		configureButton(up);
		buttons.add(up,   new GBC(0,y++).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH).setInsets(2));

		JButton down = new JButton(ResIcon.getIcon("Global.Down"));
		down.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedRow = _table.getSelectedRow();
				if( _model.down(selectedRow) ){
					_table.changeSelection(selectedRow + 1, 0, false, false);
				}

			}
		});
		configureButton(down);
		buttons.add(down,   new GBC(0,y++).setAnchor(GridBagConstraints.CENTER).setFill(GridBagConstraints.BOTH).setInsets(2));

		return buttons;
	}

	/**
	 * @param but le bouton à configurer
	 */
	private void configureButton(JButton but)
	{
		but.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5,5,5,5)) );
	}

	// ---------------------------------------------------------------------------
	//
	// DATA / CONTROLS
	//
	// ---------------------------------------------------------------------------
	@Override
	protected void copyToCtrl()
	{
		if (_enableDesactivateRowSorter) {
			_desactivateCBx.setSelected(desactivateRowSorter);
		}
		_model.setSelectedList(selectedCols);
		_model.setDataList(preferedOrder);
		_model.setUnmodifiableCols(unmodifiableCols);
		_model.fireTableDataChanged();
	}

	@Override
	protected void copyFromCtrl() throws DialogException
	{
		// Every row is scanned. If none is checked, the DialogException is thrown before any field
		// is overwritten, so the caller's values stay as they were.
		boolean atLeastOne = false;
		for (int i = 0; i < _model.getRowCount(); i++) {
			Boolean colI = (Boolean)_model.getValueAt(i, 0);
			if( colI ) {
				atLeastOne = true;
			}
		}
		if( !atLeastOne ) {
			throw new DialogException(ResCvt.getString("DLG_MSG_COLUMN_MANAGER_AT_LEAST_ONE"), _table);
		}

		if (_enableDesactivateRowSorter) {
			desactivateRowSorter = _desactivateCBx.isSelected();
		}
		// Only reached after the check above has passed, so selectedCols is never replaced by an
		// empty selection.
		selectedCols = _model.getSelectedList();
		preferedOrder = _model.getDataList();
	}

	@Override
	public String getJavaHelpID()
	{
		return "Reseau.Tableaux";
	}

	/**
	 * Walks preferedOrder and keeps only the selected columns, so the result follows the user's
	 * order. For example, order [3,0,2] with selection [2,3] gives [3,2]. preferedOrder,
	 * selectedCols and oldFilter are all dereferenced, so none may be null. Sorting is on unless
	 * desactivateRowSorter is set, and column widths are carried over from oldFilter.
	 */
	public CvtJXTableColumnFilter createColFilter(CvtJXTableColumnFilter oldFilter) {
		CvtJXTableColumnFilter filter = new CvtJXTableColumnFilter();
		ArrayList<Integer> selectedOrdered = new ArrayList<Integer>();
		for (int i = 0; i < preferedOrder.size(); i++) {
			Integer col = preferedOrder.get(i);
			if( selectedCols.contains(col) ) {
				selectedOrdered.add(col);
			}
		}
		filter.setSortActivated(!desactivateRowSorter);
		filter.setSelectedColums(selectedOrdered);
		filter.setPreferedOrder(preferedOrder);
		filter.setUnmodifiableColumns(unmodifiableCols);
		filter.setColumnWidths(oldFilter.getColsWidths());
		return filter;
	}

}
