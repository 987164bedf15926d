/*
 * Extends JTable with column visibility and ordering driven by a column filter, row filtering that
 * combines a program-set filter with a user-built one, a three-state sort on header clicks, and
 * string conversion for clipboard paste and text export. Most changes funnel through applyFilters.
 * It rebuilds the column model from the column filter, pushes the combined row filter into the
 * TableRowSorter cached in _sorter and marks filtered headers; updateRenderer then reinstalls
 * renderers, editors, selection flags and widths. initFilters replaces the sorter and every filter
 * field at once, and tableChanged calls it before and after JTable rebuilds columns on a structure
 * change, so saved filters and sort keys are trimmed to the new column count. Editors, renderers
 * and tooltips ask the model first when it implements the column-define interfaces, and otherwise
 * fall back to class-based defaults.
 */
package Cvt.Util.Swing.table;

import Cvt.Appl;
import Cvt.Box.BoxFilterAndSearch;
import Cvt.Box.BoxManageColumns;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.CvtMultiLineFocusableToolTip;
import Cvt.Util.Swing.table.editor.CvtGenericCellEditorWithSelection;
import Cvt.Util.Swing.table.editor.CvtStringCellEditorWithSelection;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;
import Cvt.Util.Swing.table.filter.ColumnFilterString;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilterUtils;
import Cvt.Util.Swing.table.filter.CvtJXTableRowFilterUtils;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.Collection.Comparator.AlphaNumComparator;
import Util.CvtDesktop;
import Util.DigitsFormater;
import Util.EnumWithDesc;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Filters;
import Util.Logging.Loggeur;
import Util.Math.CvtUnit;
import Util.Math.CvtUnitUtils;
import Util.Swing.CvtOptionPane;
import Util.Swing.Table.Editor.DialogTableCellComponent;
import Util.Swing.Table.Filter.ProxyRowFilter;
import Util.Swing.Table.JTableHTMLImportable;
import Util.Swing.Table.JTableWithOptionsTools;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.Renderer.CvtTableCellRendererExportable;
import Util.Swing.Table.TableModelWithColumnDefines;
import Util.Swing.Table.TableModelWithHeaderDefines;
import Util.Swing.Table.TableModelWithStringConverter;
import Util.Txt.TextWrapper;
import Util.Xml.HTMLExportable;
import Util.Xml.HtmlTableHandlerForTableModel;
import Util.Xml.HtmlTableUtilities;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.RowSorter.SortKey;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

/**
 * Table qui gère l'affichage et les verrous de colonnes, ainsi que la recherche de lignes
 * 
 * Un clic droit sur l'entête ouvre la boîte de filtre des lignes, un clic gauche change le tri.
 */
public class CvtJXTable extends JTable 
	implements CvtJXTableRowFilterUtils.JTableWithRowFilter, CvtJXTableColumnFilterUtils.JTableWithColFilter, JTableHTMLImportable 
{


	/**
	 * Cached by setRowSorter so filter and sort code can reach TableRowSorter methods without
	 * casting; replaced on every initFilters call.
	 */
	protected TableRowSorter _sorter;
	/**
	 * When true, each String column gets its own editor with that column's completion list,
	 * instead of the shared one.
	 */
	private boolean _allowCompletion = false;
	/**
	 * Read by CvtJXTableRowSorter.getComparator at sort time, so changing it only affects the next
	 * sort.
	 */
	private boolean _alphaNumericString = false;
	/**
	 * Kept in fields so trash can unregister exactly these two listeners from the header.
	 */
	private MouseAdapter						_tableHeaderRightClicFilterAction;
	private MouseAdapter						_tableHeaderSorterAction;
	/**
	 * Whether _userRowFilter takes part in computeFullRowFilter; a non-null user filter is ignored
	 * while this is false.
	 */
	private boolean _userRowFilterActivated = false;

    public CvtJXTable(TableModel dm)
    {
        super(dm);
        init();
    }

	public CvtJXTable()
	{
        init();
	}

	@Override
	public CvtJXTable clone() {
		// The no-argument constructor leaves the table on the empty DefaultTableModelNoSorter, so
		// the clone starts with no data and no columns.
		final CvtJXTable clone = new CvtJXTable();
        clone.copy(this);
        return clone;
    }

    /**
     * Copies the flags and the dev row filter, but not the data, column filter, user filter or
     * sort keys. setModel fires a structure change; because the new model is a TableModelNoSorter,
     * tableChanged does not restore anything over the filters set here.
     */
    protected void copy(final CvtJXTable src) {
		this._allowCompletion = src._allowCompletion;
		this._alphaNumericString = src._alphaNumericString;
		this._tableEditable = src._tableEditable;

		this.initFilters(null, src._devRowFilter, null, false, null);
		this.setModel(this.createDefaultDataModel());
	}

	/**
	 * Takes copies of the other table's column filter, user filter, activation flag and sort keys,
	 * then rebuilds this table's sorter with them. This table's own dev row filter is kept.
	 */
	public void copyFilters(final CvtJXTable fromTable) {
		final CvtJXTableColumnFilter colfilter = fromTable._colFilter == null ? null : fromTable._colFilter.clone();
		// DevRowFilter here stays the same
		final Filters userRowFilters = fromTable._userRowFilter == null ? null : fromTable._userRowFilter.clone();
		final boolean userRowFilterActivated = fromTable._userRowFilterActivated;
		// getSortKeys returns model column indices, and initFilters later drops any that are out
		// of range for this table's model.
		final List<SortKey> sortsKey = fromTable._sorter == null ? null : fromTable._sorter.getSortKeys();

		this.initFilters(colfilter, this._devRowFilter, userRowFilters, userRowFilterActivated, sortsKey);

	}

	/**
	 * A negative result (-1, no selection) is passed through unchanged, since it cannot be
	 * converted to a model index.
	 */
	public int getSelectedRowInModel() {
		final int rowInJtable = super.getSelectedRow();
        return (rowInJtable < 0) ? rowInJtable : convertRowIndexToModel(rowInJtable);
    }

	protected void init() {
		// Scales the 16-pixel base row height to the screen DPI; updateRowHeights uses this as the
		// minimum height per row.
		this.setRowHeight(CvtDesktop.getDpiScaledValue(16));
		this.setTransferHandler();
		this.setOneCellSelection();

		// Handles every header button except the left one. When a column filter exists with
		// sorting turned off, the click is consumed and no filter box opens. Otherwise the modal
		// row filter box is shown, and on confirmation its filter becomes the user filter, which
		// also activates it.
		this._tableHeaderRightClicFilterAction = new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1) {
                    return;

                }

				if (getColumnFilter() != null && !getColumnFilter().getSortActivated()) {
					e.consume();
                } else {
					final BoxFilterAndSearch box = getRowFilterBox();
					if (box.DoModal()) {
						setUserRowFilter(box.filtre);
						// Subclasses that keep table options save the new user filter as well.
						if (CvtJXTable.this instanceof JTableWithOptionsTools) {
							((JTableWithOptionsTools) CvtJXTable.this).writeOptionUserRowFilter();
                        }
                    }
                }
            }
		};

		// Left clicks cycle the clicked column through ascending, descending and unsorted.
		// Example: first click on model column 2 gives ascending, a second gives descending, a
		// third unsorted, a fourth ascending again. Clicking another column restarts at ascending
		// and replaces any earlier sort key.
		this._tableHeaderSorterAction = new MouseAdapter() {
			// The last order and column are remembered only by this listener, so sort keys set
			// elsewhere (initFilters, copyFilters) do not reset the cycle.
			private SortOrder _lastOrder = SortOrder.UNSORTED;
			private int _lastSortingColumn = -1;

			@Override
			public void mouseClicked(final MouseEvent e) {
				if (e.getButton() != MouseEvent.BUTTON1) {
                    return;

                }

				if (getColumnFilter() != null && !getColumnFilter().getSortActivated()) {
					// on ignore les simple clic sur table header
					e.consume();
				} else {
					final int columnInTable = getTableHeader().columnAtPoint(e.getPoint());
					// Stored as a model index so the cycle survives column reordering.
					final int columnInModel = convertColumnIndexToModel(columnInTable);
					final RowSorter sorter = getRowSorter();

					if (sorter == null) {
						return;
					}

					final List sortKeys = new ArrayList();
					SortOrder newOrder = null;
					if (this._lastSortingColumn == columnInModel) {
						switch (this._lastOrder) {
							case UNSORTED:
								newOrder = SortOrder.ASCENDING;
							break;
							case ASCENDING:
								newOrder = SortOrder.DESCENDING;
							break;
							case DESCENDING:
                                newOrder = SortOrder.UNSORTED;
							break;
						}
					} else {
						newOrder = SortOrder.ASCENDING;
					}
					sortKeys.add(new SortKey(columnInModel, newOrder));

					sorter.setSortKeys(sortKeys);

					this._lastSortingColumn = columnInModel;
					this._lastOrder = newOrder;
					// Consumed so the header's own sort handling does not also act on this click.
					e.consume();
					if (CvtJXTable.this instanceof JTableWithOptionsTools) {
						 ((JTableWithOptionsTools) CvtJXTable.this).writeOptionSort();
					}
				}
			}
		};

		// F3 opens the shared tooltip's dialog while the tooltip is showing; createToolTip
		// requests focus on the table so that this listener receives the key.
		this.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(final KeyEvent e) {
				if (CvtJXTable.__tip != null && CvtJXTable.__tip.isShowing() && e.getKeyCode() == KeyEvent.VK_F3) {
					CvtJXTable.__tip.showDialog(Appl.getAppl().getDocument().getLogicalManager());
				}
			}
		});

		this.getTableHeader().addMouseListener(this._tableHeaderRightClicFilterAction);
		this.getTableHeader().addMouseListener(this._tableHeaderSorterAction);
	}

	// gestion de la selection
	private int _selectionMode = SELECTION_CELL_MULTIPLE;
	/**
	 * Selection modes passed to setSelectionModeCvt and kept in _selectionMode, which starts as
	 * SELECTION_CELL_MULTIPLE.
	 */
	public static final int SELECTION_CELL_MULTIPLE = 0;
	public static final int SELECTION_ROW_SINGLE = 1;
	public static final int SELECTION_ROW_MULTIPLE = 2;
	public static final int SELECTION_CELL_SINGLE = 3;

	/**
	 * Stores the mode and applies it at once; updateRenderer and createDefaultColumnsFromModel
	 * apply it again after columns change.
	 */
	public void setSelectionModeCvt(final int mode) {
		this._selectionMode = mode;
		this.setOneCellSelection();
	}

	/**
	 * Column selection is stored on the column model, so it is lost when applyFilters installs a
	 * new one; that is why this runs again after every rebuild. JTable.setCellSelectionEnabled
	 * sets both the row and column flags, so the row modes turn row selection back on afterwards.
	 */
	private void setOneCellSelection() {
		switch (this._selectionMode) {
			case SELECTION_CELL_MULTIPLE:
				this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				this.setCellSelectionEnabled(true);
				this.setRowSelectionAllowed(true);
				this.setColumnSelectionAllowed(true);
			break;
			case SELECTION_ROW_SINGLE:
				this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				this.setCellSelectionEnabled(false);
				this.setColumnSelectionAllowed(false);
				this.setRowSelectionAllowed(true);
			break;
			case SELECTION_ROW_MULTIPLE:
				this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
				this.setCellSelectionEnabled(false);
				this.setColumnSelectionAllowed(false);
				this.setRowSelectionAllowed(true);
			break;
			// Only the selection mode and cell selection flag are set here; the row and column
			// flags follow from setCellSelectionEnabled(true).
			case SELECTION_CELL_SINGLE:
				this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				this.setCellSelectionEnabled(true);
		}
	}

	protected void setTransferHandler() {
		this.setTransferHandler(new CvtJXTableTransfertHandler());
	}

	@Override
	public TableModel createDefaultDataModel() {
		return new DefaultTableModelNoSorter();
	}

	@Override
    public final TableModel getModel() {
        return super.getModel();
    }

	/**
	 * Modèle par défaut, marqué pour ne pas recevoir de tri ni de filtre de lignes
	 */
	private class DefaultTableModelNoSorter extends DefaultTableModel
												implements TableModelNoSorter {}

	/**
	 * Marker interface. Models carrying it keep their sorter untouched in applyFilters and lose
	 * saved filters on a structure change.
	 */
	public interface TableModelNoSorter { }

    /**
     * Row sorter whose comparator depends on the table's alphanumeric switch rather than on
     * comparators set per column.
     */
    public class CvtJXTableRowSorter<M extends TableModel> extends TableRowSorter<M> {

        public CvtJXTableRowSorter(final M model) {
            super(model);
        }

        @Override
        public Comparator<?> getComparator(final int column) {
			// Applies only to columns whose model class is exactly String; other classes keep
			// TableRowSorter's default comparator.
			if (CvtJXTable.this._alphaNumericString && ((TableModel) getModel()).getColumnClass(column) == String.class) {
				return AlphaNumComparator.getInstance(true);
            }
            return super.getComparator(column);
        }

        @Override
        @Deprecated
        public void setComparator(final int column, final Comparator<?> comparator) {
            assert false; // Only the default implementation
        }
    }

    public TableRowSorter<? extends TableModel> createDefaultRowSorter(final TableModel model) {
		final CvtJXTableRowSorter<TableModel> rowSorter = new CvtJXTableRowSorter<>(model);
        // With sortsOnUpdates true, updated rows are re-sorted and re-filtered right away;
        // actionPaste turns this off during a bulk paste.
        rowSorter.setSortsOnUpdates(true);
        return rowSorter;
    }

    @Override
    public void setRowSorter(final RowSorter<? extends TableModel> sorter) {
        // Any sorter that is not a TableRowSorter fails here with a ClassCastException.
        this._sorter = (TableRowSorter) sorter;
        super.setRowSorter(this._sorter);
    }

	/**
	 * Reinstalls the column editors so String columns pick up, or drop, completion right away.
	 */
	public void setAllowCompletion(final boolean completion) {
		this._allowCompletion = completion;
		this.updateEditors();
	}

	/** met à jour les renderers en fonction des colonnes visibles
	 */
	public void updateRenderer() {
		final TableModel model = this.getModel();
		// Columns the model reports as hidden are collected first and removed afterwards, because
		// removing while looping would shift the indices still to be visited.
		if (model instanceof TableModelWithColFilter) {
			final TableModelWithColFilter m = (TableModelWithColFilter) model;
			final TableColumnModel colModel = this.getColumnModel();
			final int colCount = colModel.getColumnCount();
            final List<TableColumn> toRemove = new ArrayList<>();
			for (int i = 0; i < colCount; i++) {
				final TableColumn col = colModel.getColumn(i);
                if (!m.isVisible(col.getModelIndex())) {
                    toRemove.add(col);
                }
            }
            for (final TableColumn col : toRemove) {
				colModel.removeColumn(col);
            }
        }

		// Renderers are set only when one is found, so a column keeps its current renderer when
		// both lookups return null.
		for (int i = 0; i < this.getColumnCount(); i++) {
			final TableColumn col = this.getColumnModel().getColumn(i);
			final TableCellRenderer renderer = this.getColumnCellRenderer(i);
			if (renderer != null) {
				col.setCellRenderer(renderer);
            }

			final TableCellRenderer headerRenderer = this.getColumnHeaderCellRenderer(i);
			if (headerRenderer != null) {
				col.setHeaderRenderer(headerRenderer);
            }
        }
		// Editors, selection flags and widths are reapplied here because the column model may just
		// have been replaced.
		this.updateEditors();
		this.setOneCellSelection();
		this.updatePreferedSize();
    }

	/**
	 * Width precedence: the model's preferred size, then a positive width saved in the column
	 * filter overrides it. A max or min of 0 means no bound. Example: model preferred 80, filter
	 * width 120 gives 120; filter width 0 keeps 80.
	 */
	protected void updatePreferedSize() {
		final TableModel model = this.getModel();
		if (model instanceof TableModelWithColumnDefines) {
			final TableModelWithColumnDefines modelDef = (TableModelWithColumnDefines) model;
			final CvtJXTableColumnFilter colFilter = getColumnFilter();
			for (int i = 0; i < this.getColumnCount(); i++) {
				final TableColumn col = this.getColumnModel().getColumn(i);
				final int modelColumn = col.getModelIndex();
				final int colSize = modelDef.getColPreferedSize(modelColumn);
				col.setPreferredWidth(colSize);
				final int max = modelDef.getColMaxSize(modelColumn);
				if (max != 0) {
					col.setMaxWidth(max);
                }
                final int min = modelDef.getColMinSize(modelColumn);
                if (min != 0) {
					col.setMinWidth(min);
                }
                // The column filter is read without a null check; initFilters always installs one.
                final int w = colFilter.getColumnWidth(modelColumn);
                if (w > 0) {
					col.setPreferredWidth(w);
                }

                // Sets the current width as well, since a new preferred width alone does not
                // resize a column already laid out.
                col.setWidth(col.getPreferredWidth());
            }
        }
    }

	/**
	 * Each row becomes as tall as its tallest rendered cell and never shorter than the table's
	 * default height. Example: default 16 with cells of 16 and 32 pixels gives 32.
	 * CvtTableCellRenderer is asked for its height at the column's actual width, so text that
	 * wraps makes the row taller.
	 */
	public void updateRowHeights() {
		for (int row = 0; row < this.getRowCount(); row++) {
			int myRowHeight = this.getRowHeight();
			for (int col = 0; col < this.getColumnCount(); col++) {
				final Component comp = this.prepareRenderer(this.getCellRenderer(row, col), row, col);
				if(comp instanceof CvtTableCellRenderer) {
					int w = getColumnModel().getColumn(col).getWidth();
					CvtTableCellRenderer rdr = (CvtTableCellRenderer) comp;
					myRowHeight = Math.max(myRowHeight,(int) rdr.getPreferredSize(true,w).getHeight());
				}else {
					myRowHeight = Math.max(myRowHeight,(int) comp.getPreferredSize().getHeight());
				}
			}
			this.setRowHeight(row, myRowHeight);
        }
    }

	@Override
    public void setRowHeight(final int row, final int rowHeight) {
        super.setRowHeight(row, rowHeight);
    }

	@Override
    public void setRowHeight(final int rowHeight) {
        super.setRowHeight(rowHeight);
    }

	/**
	 * Sum of the per-row heights of the rows in view, after filtering; an empty table gives 0.
	 */
	public int getTableHeight() {
		int total = 0;
		for (int row = 0; row < this.getRowCount(); row++) {
			total += this.getRowHeight(row);
        }
		return total;
    }

	/**
	 * Installs each column's editor from getColumnCellEditor. A null result (Boolean or enum
	 * columns) leaves the column's editor as it was, so JTable's editor for that class is used.
	 */
	private void updateEditors() {
		for (int i = 0; i < this.getColumnCount(); i++) {
			final TableColumn col = this.getColumnModel().getColumn(i);
			final TableCellEditor editor = this.getColumnCellEditor(i);
			if (editor != null) {
				col.setCellEditor(editor);
            }
        }
    }

	@Override
	public Component prepareEditor(final TableCellEditor editor, final int row, final int column) {
		if (!(editor instanceof CvtStringCellEditorWithSelection)) {
			final Object value = this.getValueAt(row, column);
			final boolean isSelected = this.isCellSelected(row, column);
			final Component comp = editor.getTableCellEditorComponent(this, value, isSelected, row, column);
			if (comp != null) {
				comp.requestFocusInWindow();
				if (comp instanceof JTextField) {
					final JTextField ctrl = (JTextField) comp;
					ctrl.setHorizontalAlignment(JTextField.LEFT);

					ctrl.addFocusListener(new FocusAdapter() {
						@Override
						public void focusGained(final FocusEvent evt) {
							((JTextComponent) evt.getComponent()).selectAll();
						}
					});

				}
				return comp;
			}
		}
		return super.prepareEditor(editor, row, column);

	}

	/**
	 * Utilise le CellEditor du TableModel, sinon un CellEditor choisi selon la classe de la colonne
	 * 
	 * 
	 * @param col
	 */
	public TableCellEditor getColumnCellEditor(final int col) {
		final TableModel model = this.getModel();
		if (model instanceof TableModelWithColumnDefines) {
			final TableCellEditor editor = ((TableModelWithColumnDefines) model).getColumnCellEditor(convertColumnIndexToModel(col));
			if (editor != null) { return editor; }
		}

		final Class<?> colClass = this.getColumnClass(col);

		// One string editor is shared by all String columns. With completion on, each column
		// gets its own editor carrying that column's completion list.
		if (colClass.equals(String.class)) {
			// With completion on, a new editor is created on every call, so each column keeps its
			// own completion list.
			if (this._defaultJTFEditor == null || this._allowCompletion) {
				this._defaultJTFEditor = new CvtStringCellEditorWithSelection();
			}
			if (this._allowCompletion) {
				CvtTextComponentFactory.setAutoCompletionManager(this._defaultJTFEditor.getJTextField(), this.getAutoCompletionList(col));
			}
			return this._defaultJTFEditor;

		} else if (colClass == Boolean.class || colClass.isEnum()) {
			// CheckBox
			return null;

		} else {
			// A new generic editor is created on each call, so columns of the same class never
			// share editor state.
			return new CvtGenericCellEditorWithSelection(colClass);
		}
	}

    @Override
    public TableCellEditor getCellEditor(final int row, final int col) {
		final TableModel model = this.getModel();
		if (model instanceof TableModelWithColumnDefines) {
			final TableCellEditor editor = ((TableModelWithColumnDefines) model).getCellEditor(
					convertRowIndexToModel(row), convertColumnIndexToModel(col));
			if (editor != null) {
				return editor;
            }
        }

        return super.getCellEditor(row, col);
    }

	private CvtStringCellEditorWithSelection _defaultJTFEditor;

	/**
	 * Hook for subclasses to supply completion values for a view column; null by default.
	 */
	protected Collection getAutoCompletionList(final int col) {
		return null;
	}

	/**
	 * Same lookup order as getColumnCellEditor: the model's renderer by model index, then a
	 * class-based renderer from CvtJXTableUtils.
	 */
	public TableCellRenderer getColumnCellRenderer(final int col) {
		final TableModel model = this.getModel();
		if (model instanceof TableModelWithColumnDefines) {
			final TableCellRenderer renderer = ((TableModelWithColumnDefines) model)
					.getColumnCellRenderer(convertColumnIndexToModel(col));
			if (renderer != null) {
				return renderer;
            }
		}
		return CvtJXTableUtils.getColumnCellRenderer(this.getModel(),
				this.getModel().getColumnClass(convertColumnIndexToModel(col)));
	}

    @Override
    public TableCellRenderer getCellRenderer(final int row, final int col) {
		final TableModel model = this.getModel();
		if (model instanceof TableModelWithColumnDefines) {
			final TableCellRenderer renderer = ((TableModelWithColumnDefines) model).getCellRenderer(convertRowIndexToModel(row), convertColumnIndexToModel(col));
			if (renderer != null) {
				return renderer;
            }
        }
        return super.getCellRenderer(row, col);
    }

	/**
	 * retourne le renderer d'entête spécifié dans le TableModel, ou null
	 * 
	 * @param col
	 */
	protected TableCellRenderer getColumnHeaderCellRenderer(final int col) {
		final TableModel model = this.getModel();
		if (model instanceof TableModelWithHeaderDefines) { return ((TableModelWithHeaderDefines) model).getColumnHeaderCellRenderer(convertColumnIndexToModel(col)); }
		return null;
	}

	/**
	 * Global switch checked before the model in isCellEditable; false makes every cell read-only
	 * whatever the model says.
	 */
	protected boolean _tableEditable = true;


    public void setEditable(final boolean editable) {
        this._tableEditable = editable;
    }


    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex) {
        if (!this._tableEditable) {
            return false;
        }
        final int modelRow = convertRowIndexToModel(rowIndex);
        final int modelCol = convertColumnIndexToModel(columnIndex);
        return this.dataModel.isCellEditable(modelRow, modelCol);
    }

	// ---------------------------------------------------------------------------------------
    /**
     * Crée l'entête de la table.
     */
    @Override
    protected CvtJTableHeader createDefaultTableHeader() {
        // The table header is always a CvtJTableHeader; setTableHeader and getTableHeader rely on
        // this.
        return new CvtJTableHeader(this.columnModel, this);
    }

    @Override
    public void setTableHeader(final JTableHeader tableHeader) {
        // Only null or a CvtJTableHeader is accepted, because getTableHeader casts without
        // checking.
        assert (tableHeader == null || tableHeader instanceof CvtJTableHeader);
        super.setTableHeader(tableHeader);
    }

    @Override
    public CvtJTableHeader getTableHeader() {
        return (CvtJTableHeader) super.getTableHeader();
    }

	@Override
	public String getToolTipText(final MouseEvent e) {
		if (this.isEditing()) {
			return null;
        }
        final java.awt.Point pt = new java.awt.Point(e.getX(), e.getY());
        final int row = this.rowAtPoint(pt);
        final int col = this.columnAtPoint(pt);

        // The point can fall outside any cell (rowAtPoint and columnAtPoint give -1), or the rows
        // can change between the mouse event and this call.
        if (row >= 0 && col >= 0 && row < this.getRowCount() && col < this.getColumnCount()) {
			final TableCellRenderer renderer = this.getCellRenderer(row, col);
            final JComponent comp = (JComponent) renderer.getTableCellRendererComponent(this, this
                    .getValueAt(row, col), false, false, row, col);
            String specificToolTip = null;
            try{
                specificToolTip = comp.getToolTipText();
            }catch(final Exception ex){
                // genere les exceptions si le tableModel change au meme moment ou si la ligne a
                // disparu au meme moment :-(
                Loggeur.log(ex);
            }

            if (renderer instanceof CvtTableCellRenderer) // le renderer doit gérer lui
            // meme tous les cas
            {
                if (specificToolTip != null && specificToolTip.trim().length() == 0) {
                    return null;

                } else {
                    return specificToolTip;
                }
            } else {
                if (specificToolTip != null && specificToolTip.trim().length() > 0) {
					return specificToolTip;
				}
                final Object o = this.getValueAt(row, col);
				if (o != null) {
					final String value = String.valueOf(o);
					if (value.trim().length() > 0) { return TextWrapper.wrapToHtml(value, 100); }
                }
                return null;
            }
        }
        return null;
    }

	@Override
	public boolean editCellAt(final int row, final int column, final EventObject e) {
		boolean edit = super.editCellAt(row, column, e);
		if (edit) {
			final Component component = getEditorComponent();
			if (component instanceof DialogTableCellComponent) {
				component.requestFocusInWindow();
			}
		}

		return edit;
	}


	// --------------------------------------------------------------------------------------
    // Filtres et colFilter
    private RowFilter                        _devRowFilter;
    /**
     * Three filter sources: _devRowFilter is set by the program and applies whenever present,
     * _userRowFilter comes from the filter box and applies only while activated, and _colFilter
     * chooses visible columns and whether sorting is allowed.
     */
    private Filters                          _userRowFilter;
    private CvtJXTableColumnFilter _colFilter;

    public RowFilter getDevRowFilter() {
        return this._devRowFilter;
    }

    @Override
    public Filters getUserRowFilter() {
        return this._userRowFilter;
    }

    /**
     * Reapplies only when a different filter object is passed, so setting the same instance again
     * does not rebuild columns.
     */
    public void setDevRowFilter(final RowFilter devFilter) {
        final RowFilter old = this._devRowFilter;
        this._devRowFilter = devFilter;
        if (old != this._devRowFilter) {
            this.applyFilters();
        }
    }

    public boolean getUserRowFilterActivated() {
        return this._userRowFilterActivated;
    }

    @Override
    public void setUserRowFilter(final Filters filter) {
        final Filters old = this._userRowFilter;
        final boolean oldp = this._userRowFilterActivated;
        this._userRowFilter = filter;
        this._userRowFilterActivated = filter != null;
        if (oldp != this._userRowFilterActivated || old != this._userRowFilter) {
            this.applyFilters();
        }
    }

	/**
	 * Builds a one-condition data filter on the model column matching the view column col and
	 * installs it as the active user filter; isDataFiltered then marks that column's header.
	 */
	public void setUserRowFilter(final String regexFilter, final int col) {
		final AbstractColumnFilter filterString = new ColumnFilterString(this.dataModel, convertColumnIndexToModel(col),
				7, regexFilter);
		final Filters filters = new Filters();
		filters.setFilterType(Filters.FilterType.DATA_FILTER);
		filters.addFilter(filterString);
		this.setUserRowFilter(filters);
	}

    /**
     * Si le userfilter est null ceci ne servira à rien!
     *
     * @param enable
     */
    @Override
    public void setUserFilterRowActivated(final boolean enable) {
        final boolean oldp = this._userRowFilterActivated;
        this._userRowFilterActivated = enable;
        if (oldp != this._userRowFilterActivated) {
            this.applyFilters();
        }
    }

    @Override
    public void setColumnFilter(final CvtJXTableColumnFilter filter) {
        // Always reapplies, even for the same instance, so changes made inside a filter object
        // take effect.
        this._colFilter = filter;
        this.applyFilters();
    }

    @Override
    public CvtJXTableColumnFilter getColumnFilter() {
        return this._colFilter;
    }

    /**
     * Combines the filters in this order of cases: neither set gives null; user not activated
     * gives the dev filter (possibly null); no dev filter gives the user proxy; no user filter
     * gives the dev filter. Otherwise the result is an AND of dev and user, and a null user proxy
     * leaves an AND over the dev filter alone.
     */
    private RowFilter computeFullRowFilter() {
        // Récupération de dev et user row Filter
        if (this._devRowFilter == null && this._userRowFilter == null) {
            return null;

        } else if (!this._userRowFilterActivated) {
            return this._devRowFilter;

        } else if (this._devRowFilter == null) {
            return this._userRowFilter.createProxyRowFilter();

        } else if (this._userRowFilter == null) {
            return this._devRowFilter;

        } else {
            final ArrayList<RowFilter> filters = new ArrayList<>();
            filters.add(this._devRowFilter);
            final ProxyRowFilter proxyUserFilter = this._userRowFilter.createProxyRowFilter();
            if (proxyUserFilter != null) {
                filters.add(proxyUserFilter);
            }
            return ProxyRowFilter.and(filters);
        }
    }

    /**
     * True only while the user filter is active and its first DATA_FILTER part covers this model
     * column; applyFilters uses it to mark the column header.
     */
    public boolean isDataFiltered(final int modelCol) {
        if (this._userRowFilterActivated && this._userRowFilter != null) {
            final Filters filter = this._userRowFilter.getFirstTyped(Filters.FilterType.DATA_FILTER);
                        if (filter != null && filter.getCols().contains(modelCol)) {
				return true;
            } else {
                return false;
            }
            } else {
                return false;
            }
    }

	// --------------------------------------------------------------------------------------
    // Méthodes sur les modeles
    /**
     * Recrée une colonne par colonne du modèle, puis applique les filtres.
     */
    @Override
    public void createDefaultColumnsFromModel() {
        final TableModel m = this.getModel();
        if (m != null) {
            // Récupérer la table colonne et vider les colonnes
            final TableColumnModel cm = this.getColumnModel();
            while (cm.getColumnCount() > 0) {
                cm.removeColumn(cm.getColumn(0));
            }
            for (int i = 0; i < m.getColumnCount(); i++) {
                final TableColumn newColumn = new TableColumn(i);
                this.addColumn(newColumn);
            }
            this.applyFilters();
            this.setOneCellSelection();
        }
    }

	// ---------------------------------------------------------------------------------------
    private void applyFilters() {
		// Must run on the event dispatch thread; the assertion names the calling thread when it
		// fails.
		assert (EventQueue.isDispatchThread()) : "CvtJXTable.applyFilters called from " + Thread.currentThread().getName();
		// seules les colonnes sélectionnées du colFilter sont affichées; les colonnes non
		// modifiables gardent leur TableColumn existante

		final CvtJXTableColumnFilter colFilter = this.getColumnFilter();
		if (colFilter != null) {
			// The new column model follows the iteration order of the filter's selected columns.
			// Indices at or beyond the model's column count are skipped.
			final TableColumnModel oldColumnModel = getColumnModel();
			final TableColumnModel newColumnModel = new DefaultTableColumnModel();
			final int modelColCount = this.getModel().getColumnCount();
			final Collection<Integer> colsVisible = colFilter.getSelectedColumns();
			final Collection<Integer> unmodifiableCols = colFilter.getUnmodifiableColumns();
			for (final Integer modelColIdx: colsVisible) {
				if (modelColIdx < modelColCount) {
					TableColumn col = null;
					// Unmodifiable columns that are already shown keep their TableColumn object,
					// with its width and renderer; any other column gets a fresh TableColumn.
					if (unmodifiableCols.contains(modelColIdx)) {
						final int tableColIdx = convertColumnIndexToView(modelColIdx);
						if (tableColIdx < 0) {
							col = new TableColumn(modelColIdx);
						}else {
							col = oldColumnModel.getColumn(tableColIdx);
						}
					}else {
						col = new TableColumn(modelColIdx);
					}
					newColumnModel.addColumn(col);
				}
			}
			// The selection model is carried over so the current column selection survives the
			// rebuild.
			newColumnModel.setSelectionModel(oldColumnModel.getSelectionModel());
			this.setColumnModel(newColumnModel);
		}

		// Skipped when no sorter exists yet or the model is a TableModelNoSorter, so such tables
		// get no row filter, header marks or sortable flags from here.
		if (this._sorter != null && !(this.getModel() instanceof TableModelNoSorter)) {
			final RowFilter rowFilter = this.computeFullRowFilter();
			this._sorter.setRowFilter(rowFilter);
			final int colCount = this.getColumnCount();
			final TableColumnModel colModel = this.getColumnModel();
			for (int i = 0; i < colCount; i++) {
				final TableColumn aColumn = colModel.getColumn(i);
				final String columnName = this.getColumnName(i);
                // Example: a column named Price covered by the active data filter shows "Price
                // (+)"; the mark is recomputed from the model column name on every call.
                aColumn.setHeaderValue(this.isDataFiltered(aColumn.getModelIndex()) ? columnName + " (+)" : columnName);
				this._sorter.setSortable(i, colFilter == null || colFilter.getSortActivated());
            }

            // With sorting disabled in the column filter, any current sort is cleared as well as
            // blocked.
            if (colFilter != null && !colFilter.getSortActivated()) {
				this._sorter.setSortKeys(null);
            }
        }
        this.updateRenderer();
    }

	// ---------------------------------------------------------------------------------------
    // Gestion du tri et des editeurs
    public void setStringAlphaNumeric(final boolean numericString) {
        this._alphaNumericString = numericString;
    }

    @Override
    public BoxManageColumns getColFilterBox() {
		this._colFilterBox = this.createFilterBox();
		if (this._colFilter == null) {
			this._colFilter = new CvtJXTableColumnFilter(this.dataModel, true);
		}
		this._colFilterBox.selectedCols = new ArrayList<Integer>(this._colFilter.getSelectedColumns());
		this._colFilterBox.preferedOrder = new ArrayList<Integer>(this._colFilter.getPreferedOrder());
		this._colFilterBox.unmodifiableCols = new ArrayList<Integer>(this._colFilter.getUnmodifiableColumns());
		this._colFilterBox.desactivateRowSorter = !this._colFilter.getSortActivated();
		return this._colFilterBox;
    }

    /**
     * Application refresh code seen when the column box was last built; createFilterBox compares
     * it with the application's current code.
     */
    private int _codeRefresh = -1;
    private BoxManageColumns _colFilterBox;
    private BoxFilterAndSearch _rowFilterBox;

    /**
     * Builds a new box when none exists or the application reports that the cached one needs a
     * refresh. Its owner is the nearest enclosing JDialog, else the nearest JFrame, which may be
     * null when the table is not in a frame.
     */
    protected BoxManageColumns createFilterBox() {
		if (this._colFilterBox == null || Appl.getAppl().needRefresh(this._colFilterBox, this._codeRefresh)) {
			this._codeRefresh = Appl.getAppl().getCodeRefresh();

            // recherche de dialog ou frame parent (pour l'affichage de modalités)
                final JDialog dial = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, this);
                if (dial != null) {
				this._colFilterBox = new BoxManageColumns(dial, this.getModel());
                } else {
                    final JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
				this._colFilterBox = new BoxManageColumns(frame, this.getModel());
                }
            }
		return this._colFilterBox;
    }


    /**
     * Built once with the same owner search as createFilterBox and reused until trash clears it,
     * so the box keeps its last filter between openings.
     */
    public BoxFilterAndSearch getRowFilterBox() {
		if (this._rowFilterBox == null) {
			// recherche de dialog ou frame parent (pour l'affichage de modalités)
			final JDialog dial = (JDialog) SwingUtilities.getAncestorOfClass(JDialog.class, this);
			if (dial != null) {
				this._rowFilterBox = new BoxFilterAndSearch(dial, this.getModel());
			}else {
				final JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, this);
				this._rowFilterBox = new BoxFilterAndSearch(frame, this.getModel());
			}
		}
		return this._rowFilterBox;
	}


    /**
     * fixe le curseur de la table et la dialog, peut etre utilise pour l'affichage de waitCursor
     *
     * @param cursorType
     *            from the Cursor definition
     */
    public void setCursor(final int cursorType) {
        // Also applied to the enclosing window so the cursor shows over the whole dialog or frame,
        // not just the table.
        final Cursor cur = Cursor.getPredefinedCursor(cursorType);
        setCursor(cur);
        // recherche de dialog ou frame parent
        final Window parent = (Window) SwingUtilities.getAncestorOfClass(Window.class, this);
        if (parent != null) {
            parent.setCursor(cur);
        }
	}

    /**
     * Nettoie la table pour que cette dernière soit vide
     */
	public void trash() {
        // Resets to an empty state: no filters, an empty no-sorter model and no header click
        // handling. Later header clicks neither sort nor open the filter box. A failure is logged
        // and trips an assertion.
        try {
			this.initFilters(null, null, null, false, null);
			this.setModel(this.createDefaultDataModel());
			this.getTableHeader().removeMouseListener(this._tableHeaderRightClicFilterAction);
			this.getTableHeader().removeMouseListener(this._tableHeaderSorterAction);
			this._rowFilterBox = null;
        } catch (final Exception e) {
            Loggeur.log(e);
            assert false;
        }
    }

    /**
     * Selects one view row across all columns; see the list version.
     */
    public void setSelectedIdx(final int rowTableIdx) {
        final List<Integer> idxs = new ArrayList<>();
        idxs.add(rowTableIdx);
        this.setSelectedIdx(idxs);
    }

    /**
     * Row indices are view indices. All columns are selected first so whole rows highlight. With
     * zero columns nothing is changed, since the column interval 0 to -1 would be rejected. An
     * empty list leaves no row selected.
     */
    public void setSelectedIdx(final List<Integer> tableIdxs) {
		if (this.getColumnCount() == 0) {
			return;
		}
		this.setColumnSelectionInterval(0, this.getColumnCount() - 1);
        // A single row replaces the selection in one call; several rows are added one by one after
        // clearing. The view scrolls to the first listed row either way.
        if (tableIdxs.size() == 1) {
            final int idx = tableIdxs.get(0);
			this.setRowSelectionInterval(idx, idx);
			this.scrollRectToVisible(this.getCellRect(idx, 0, true));
        } else {
			// Empties the row selection before adding rows one by one.
			this.getSelectionModel().clearSelection();
            for (final Integer viewIdx : tableIdxs) {
				this.addRowSelectionInterval(viewIdx, viewIdx);
            }
            if (tableIdxs.size() > 0) {
				this.scrollRectToVisible(this.getCellRect(tableIdxs.get(0), 0, true));
            }
        }
    }

	/**
	 * Commits the current edit through the editor; does nothing when no cell is being edited.
	 */
	public void fireEditingStopped() {
		final TableCellEditor editor = this.getCellEditor();
		if (editor != null) {
			editor.stopCellEditing();
		}
    }

	/**
	 * Drops the current edit through the editor; does nothing when no cell is being edited.
	 */
	public void fireEditingCanceled() {
		final TableCellEditor editor = this.getCellEditor();
		if (editor != null) {
			editor.cancelCellEditing();

		}
    }

	/**
	 * permet de récupérer le texte d'aide de l'entête de colonne défini par le modèle, sinon le
	 * nom de la colonne
	 * 
	 * @param col
	 */
	public String getColumnToolTipHeader(final int col) {
		TableModel model = this.getModel();
		if (model != null && model instanceof TableModelWithHeaderDefines) {
			final int colModel = convertColumnIndexToModel(col);
			return ((TableModelWithHeaderDefines) model).getHeaderToolTip(colModel);
		}else {
			return getColumnName(col);
		}

    }

	/**
	 * Permet de récupérer le nom textuel du header qui n'est pas forcément celui qui est affiché
	 * dans le tableHeader mais qui identifie la colonne d'un point de vue utilisateur (et non pas
	 * celui de la table)
	 * 
	 * @param col
	 */
	public final Object getColumnIdentifier(final int col) {
		TableModel model = this.getModel();
		if (model != null && model instanceof TableModelWithHeaderDefines) {
			final int colModel = convertColumnIndexToModel(col);
			return ((TableModelWithHeaderDefines) model).getColumnIdentifier(colModel);
		}else {
			return getColumnName(col);
		}

    }

    /**
     * Initialise les différents filtres puis appelle applyFilters
     *
     * seul le SortKeys peut être null
     *
     * @param colfilter
     * @param devRowFilter
     * @param userRowFilters
     * @param sortKeys
     */
    protected final void initFilters(final CvtJXTableColumnFilter colfilter, final RowFilter devRowFilter, final Filters userRowFilters,
			final boolean userRowFilterActivated, List<SortKey> sortKeys) {
		// enregistrement des différents filtres
		this._devRowFilter = devRowFilter;
		this._userRowFilter = userRowFilters;
        if (this._userRowFilter != null) {
			this._userRowFilter.setModel(this.getModel());
        }
        this._userRowFilterActivated = userRowFilterActivated;
		this._colFilter = colfilter == null ? new CvtJXTableColumnFilter(this.getModel(), true) : colfilter;

		// création d'un nouveau rowSorter
		final TableRowSorter<? extends TableModel> newRowSorter = this.createDefaultRowSorter(this.getModel());
		final RowFilter rowFilter = this.computeFullRowFilter();
        newRowSorter.setRowFilter(rowFilter);
		this.setRowSorter(newRowSorter);

        // Sort keys naming a column outside the model are dropped, and an empty result becomes
        // null, which clears sorting. Example: keys on columns 1 and 5 with a 4-column model keep
        // only column 1.
        if (sortKeys != null) {
			final int colCount = this.getModel().getColumnCount();
            final List<SortKey> keys = new ArrayList<>(sortKeys);
            for (final SortKey s : sortKeys) {
                if (s.getColumn() < 0 || s.getColumn() >= colCount) {
                    keys.remove(s);
                }
            }
            sortKeys = keys;
            if (sortKeys.isEmpty()) {
                sortKeys = null;
            }
        }

        newRowSorter.setSortKeys(sortKeys);

		// Always finishes with applyFilters, which rebuilds columns and reinstalls renderers and
		// editors.
		this.applyFilters();
    }

    /**
     * Un changement de structure reconstruit les filtres et le tri de la table.
     * 
     * On peut forcer le structureChanged avec un tableChanged(new
     * TableModelEvent(getModel(),TableModelEvent.HEADER_ROW))
     */
    @Override
    public final void tableChanged(final TableModelEvent e) {
        // An open edit is cancelled first because its row or column may no longer exist after the
        // change.
        if (this.isEditing()) {
			this.getCellEditor().cancelCellEditing(); // on ferme l'édition en cours
        }

        boolean structureChanged = false;
        if (e != null) {
            // JTable.setModel and the HEADER_ROW event in the javadoc both give HEADER_ROW as
            // first and last row; this is the only case treated as a structure change.
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW && e.getLastRow() == TableModelEvent.HEADER_ROW) {
                structureChanged = true;
            }
        }

        CvtJXTableColumnFilter oldColFilter = null;
        TableRowSorter oldSorter = null;
        RowFilter oldDevRowFilter = null;
        Filters oldUserRowFilters = null;
        boolean oldUserRowFilterActivated = false;

        // mise a jour complete des filtres si la structure a changé
        if (structureChanged) {
			// The old state is saved, then the table is reset to the dev filter alone, so no stale
			// user filter or sort key names a column that super.tableChanged is about to remove.
			oldSorter = this._sorter;
			oldColFilter = this._colFilter;
			oldDevRowFilter = this._devRowFilter;
			oldUserRowFilters = this._userRowFilter;
			oldUserRowFilterActivated = this._userRowFilterActivated;
			// suppression du rowFilter avant de changer les colonnes
			this.initFilters(null, this._devRowFilter, null, false, null);
        }

        // réaffectations des tailles et des colonnes dans la table
        super.tableChanged(e);

        // After JTable has rebuilt its columns, the saved state is adapted to the new model
        // through the overridable update hooks and reinstalled. Models marked TableModelNoSorter
        // keep the bare reset state.
        if (structureChanged) {
			final TableModel model = this.getModel();
			if (!(model instanceof TableModelNoSorter)) {
				this.initFilters(this.updateColumnFilter(model, oldColFilter), oldDevRowFilter,
						this.updateUserRowFilter(model, oldUserRowFilters),
						this.updateUserRowFilterActivated(model, oldUserRowFilterActivated),
						this.updateSortKeys(model, oldSorter));
			}

        } else if (e != null && this._sorter != null && (e.getType() == TableModelEvent.UPDATE || e.getType() == TableModelEvent.INSERT)
                && this._sorter.getSortsOnUpdates()
                && (this._devRowFilter != null || this._userRowFilter != null && this._userRowFilterActivated)) {
			this._sorter.sort();
		}
    }

    /**
     * Adapts a saved column filter to a model whose column count may differ; the comparison uses
     * the size of the preferred order. Example, growing from 3 to 5 columns with order [2,0,1] and
     * selection {0,2}: order [2,0,1,3,4], selection {0,2,3,4}. Shrinking to 2 gives selection {0}
     * and order [0,1].
     */
    protected CvtJXTableColumnFilter updateColumnFilter(final TableModel newModel, final CvtJXTableColumnFilter oldColFilter) {
        if (oldColFilter == null) {
            return null;
        } else {
            // essaie de garder le maximum de configuration utilisateur
			final Collection<Integer> oldDisplayCols = oldColFilter.getSelectedColumns();
            // on ignore l'ordre d'affichage
			final Collection<Integer> oldCols = oldColFilter.getPreferedOrder();
			final int newColsCount = newModel.getColumnCount();

            final int diffColsCount = newColsCount - oldCols.size();
            if (diffColsCount != 0) {
                final LinkedHashSet<Integer> newCols = new LinkedHashSet<>();
                // A TreeSet keeps the new selection sorted by model index; the LinkedHashSet keeps
                // the old preferred order with new columns appended.
                final TreeSet<Integer> newDisplayCols = new TreeSet<>();
                if (diffColsCount > 0) {
                    newCols.addAll(oldCols);
                    newDisplayCols.addAll(oldDisplayCols);
                    // nouveau modèle a de nouvelles colonnes en plus
					for (int c = oldCols.size(); c < newColsCount; c++) {
                        newCols.add(c);
                        newDisplayCols.add(c);
                    }
                } else {
                    // modèle a des colonnes en moins
					for (final Integer oldDisplayCol : oldDisplayCols) {
                        if (oldDisplayCol < newColsCount) {
                            newDisplayCols.add(oldDisplayCol);
                        }
                    }
					for (final Integer oldCol : oldCols) {
                        if (oldCol < newColsCount) {
                            newCols.add(oldCol);
                        }
                    }
                }

                final CvtJXTableColumnFilter colFilter = new CvtJXTableColumnFilter(oldColFilter);
                colFilter.setSelectedColums(newDisplayCols);
                colFilter.setPreferedOrder(newCols);

				// When columns were removed, the removed indices are also dropped from the
				// unmodifiable set; remove is called with a boxed index, so it removes by value.
				if (diffColsCount < 0) {
					final Collection newUnmodifiableCols = oldColFilter.getUnmodifiableColumns();
					for (int removedIdx = newColsCount; removedIdx < oldCols.size(); removedIdx++) {
						newUnmodifiableCols.remove(removedIdx);
					}
					colFilter.setUnmodifiableColumns(newUnmodifiableCols);
				}

                return colFilter;
            } else {
                // Same column count: an unchanged copy of the old filter.
                return new CvtJXTableColumnFilter(oldColFilter);
            }
        }
    }

    /**
     * Old sort keys are copied while their column still exists. Example: keys (3, descending) and
     * (0, ascending) with 2 new columns keep only (0, ascending). With no old sorter, a model
     * implementing TableModelWithColFilter may name a default column to sort ascending, used only
     * when it is in range.
     */
    protected List<SortKey> updateSortKeys(final TableModel newModel, final TableRowSorter oldSorter) {
        final List<SortKey> sortKeys = new ArrayList<>();
		final int newColsCount = newModel.getColumnCount();
        if (oldSorter != null) {
            final List<SortKey> oldSortKeys = oldSorter.getSortKeys();
            if (oldSortKeys != null) {
                for (final SortKey sk : oldSortKeys) {
                    if (sk.getColumn() < newColsCount) {
                        sortKeys.add(new SortKey(sk.getColumn(), sk.getSortOrder()));
                    }
                }
            }
		} else if (newModel instanceof TableModelWithColFilter) {
			final int col = ((TableModelWithColFilter) newModel).getDefaultColSorted();
			if (newColsCount > 0 && col >= 0 && col < newColsCount) {
				sortKeys.add(new SortKey(col, SortOrder.ASCENDING));
            }
        }
        return sortKeys;
    }

    /**
     * Hook for subclasses that must rebuild user filters after a structure change; by default the
     * old filter is kept as is.
     */
    protected Filters updateUserRowFilter(final TableModel newModel, final Filters oldUserRowFilters) {
        // permet la mise a jour des FiltersString comme pour les COmboBox cellEditor dont le
        // contenu peut changer suite au changement du modele
        return oldUserRowFilters;

	}

	/**
	 * Hook paired with updateUserRowFilter; by default the previous activation flag is kept.
	 */
	protected boolean updateUserRowFilterActivated(final TableModel newModel, final boolean oldUserRowFilterActivated) {
		// permet la mise a jour des FiltersString comme pour les COmboBox cellEditor dont le
		// contenu peut changer suite au changement du modele
		return oldUserRowFilterActivated;

	}

	/**
	 * CTRL+V colle le contenu du presse-papier dans la table via actionPaste
	 */
	public final void activateClipboardPaste() {
		// Bound with WHEN_FOCUSED, so Ctrl+V pastes only while the table itself has focus.
		final ActionListener listener = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent event) {
				CvtJXTable.this.actionPaste();
			}
		};
        final KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK, false);
		this.registerKeyboardAction(listener, "Paste", stroke, JComponent.WHEN_FOCUSED);
	}

	/**
	 * Gérer la récupération de l'info selon l'origine HTML ou simple texte
	 */
	protected void actionPaste() {
		try {
			// Pasting starts at the first selected view row and column, or at 0,0 when nothing is
			// selected.
			int startingRow = 0;
			int startingCol = 0;

			int[] selectedRows = this.getSelectedRows();
			if (selectedRows.length > 0) {
				startingRow = selectedRows[0];
            }
            final int[] selectedCols = this.getSelectedColumns();
            if (selectedCols.length > 0) {
				startingCol = selectedCols[0];
            }

            final StringBuilder clipboard = new StringBuilder();
			final boolean html = HtmlTableUtilities.getSystemClipboardHTMLTable(clipboard);

            // Plain text is converted as a whole into the starting cell only, and written only
            // when that cell is editable.
            if (!html) {
				final Object aValue = this.convertFromString(clipboard.toString(), startingRow, startingCol);

				if (this.isCellEditable(startingRow, startingCol)) {
					this.setValueAt(aValue, startingRow, startingCol);
				}

			} else {
				// Sorting on updates is paused so rows do not move while the handler writes them
				// by view position; afterwards an update event for row 0 (not a structure change)
				// lets tableChanged re-sort.
				if (this._sorter != null) {
					this._sorter.setSortsOnUpdates(false);
                }

				final HtmlTableHandlerForTableModel handler = this.getHtmlTableHandlerForTableModel(this, this.getModel(), startingRow, startingCol);

                handler.process(new StringReader(clipboard.toString()));

                if (this._sorter != null) {
					this._sorter.setSortsOnUpdates(true);
					this.tableChanged(new TableModelEvent(this.getModel(), 0));
                }

                // selection
                int lastRow = Math.min(handler.getLastModifiedRowInJTable(), this.getRowCount() - 1);
                int lastCol = Math.min(handler.getLastModifiedColInJTable(), this.getColumnCount() - 1);
                if (lastRow != -1 && lastCol != -1) {
					this.setColumnSelectionInterval(startingCol, lastCol);
					this.setRowSelectionInterval(startingRow, lastRow);

                }

            }
        } catch (final Exception e1) {
            // Any failure, including a conversion error, is shown to the user with its message and
            // logged at FINEST.
            CvtOptionPane.showMessageDialog(this, ResCvt.getString("DLG_MSG_CLIPBORD_PASTE_ERROR_2") + "\n" + e1.getMessage());
			Loggeur.log(Loggeur.FINEST, e1);
        }
	}

	// Overridable
	@Override
	public HtmlTableHandlerForTableModel getHtmlTableHandlerForTableModel(final JTableHTMLImportable table, final TableModel tableModel,
			final int startingRow, final int startingCol) {
        // Default handler for HTML paste, built on this table with the starting view cell.
        return new HtmlTableHandlerForTableModel(table, startingRow, startingCol, true);
    }

	// Overridable
	@Override
	public Object convertFromString(final String value, final int tableRowIdx, final int tableColIdx) throws GrifException {
		final TableModel model = this.getModel();
		if (model instanceof TableModelWithStringConverter) {
			// on laisse le TableModel decider
			return ((TableModelWithStringConverter) model).convertStringToModelObject(value, getColumnClass(tableColIdx),
					convertRowIndexToModel(tableRowIdx), convertColumnIndexToModel(tableColIdx));
		}
		return convertStringToModelObject(value, getColumnClass(tableColIdx));
    }

	/**
	 * The model's converter is consulted only for importable text, and a null result from it falls
	 * through to the renderer or value conversion.
	 */
	public String convertToString(final Object value, final int tableRowIdx, final int tableColIdx, final boolean importable) {
		final TableModel model = this.getModel();
		if (importable && model instanceof TableModelWithStringConverter) {
			// on laisse le TableModel decider
			String ret = ((TableModelWithStringConverter) model).convertModelObjectToString(value,
					convertRowIndexToModel(tableRowIdx), convertColumnIndexToModel(tableColIdx));
			if (ret != null) {
				return ret;
			}
		}

		return convertModelObjectToString(this, tableRowIdx, tableColIdx, value, importable);

    }

    /**
     * Boolean goes through CvtNumber.createNumber together with number types. Enum constants are
     * matched by upper-cased name, so "red" finds RED; an unknown name is wrapped in a
     * GrifException. HTMLExportable classes need a public no-argument constructor, and the
     * instance's fromHTML result is returned. Any other class raises a GrifException carrying the
     * text.
     */
    public static Object convertStringToModelObject(final String value, final Class expectedClass) throws GrifException {
        if (expectedClass == String.class) {
            return value;
        } else if (Number.class.isAssignableFrom(expectedClass) || CvtNumber.class.isAssignableFrom(expectedClass) || expectedClass == Boolean.class) {
            return CvtNumber.createNumber(value, expectedClass);
        } else if (expectedClass == FormatLogicals.class) {
            return new FormatLogicals(value);
        } else if (expectedClass.isEnum()) {
			try {
				return Enum.valueOf(expectedClass, value.toUpperCase());
			} catch (final Exception e) {
				throw new GrifException(e.getMessage(), e);
			}
        } else if (HTMLExportable.class.isAssignableFrom(expectedClass)) {
			try {
				final HTMLExportable obj = (HTMLExportable) expectedClass.getConstructor().newInstance();
				return obj.fromHTML(value);
			} catch (final Exception e) {
				throw new GrifException(e.getMessage(), e);
			}
        } else if (expectedClass == CvtUnit.class) {
            return CvtUnitUtils.getUnit(value);
        } else {
            throw new GrifException(value);
        }
    }

	/**
	 * Convertit une valeur en texte en tenant compte des CvtTableCellRendererExportable et des
	 * renderers JLabel quand importable=false, pour avoir un mecanisme simple d'exportation de
	 * texte depuis une table
	 * 
	 * Sinon délègue à convertModelObjectToString(Object, boolean)
	 * 
	 * @param jTable
	 * @param tableRow
	 * @param tableCol
	 * @param value
	 */
	public static String convertModelObjectToString(final JTable jTable, final int tableRow, final int tableCol, final Object value, final boolean importable) {

		if (jTable != null && !importable) {
			final TableCellRenderer renderer = jTable.getCellRenderer(tableRow, tableCol);

			if (renderer instanceof CvtTableCellRendererExportable) {
				final String text = ((CvtTableCellRendererExportable) renderer).getTextExportTxt(jTable, value, tableRow, tableCol);
				if (text != null) { return text; }
			}
			final Component component = renderer.getTableCellRendererComponent(jTable, value, false, false, tableRow, tableCol);

			if (component instanceof JLabel)
			{
				return ((JLabel) component).getText();
			}
		}

		return convertModelObjectToString(value, importable);

	}

	public static String convertModelObjectToString(Object value, final boolean importable) {
		// Wrapper types CvtBool, CvtFloat and CvtLong are unwrapped to Java Boolean, Double and
		// Long first, so the branches below format them.
		if (value instanceof CvtNumber) {
			if (value instanceof CvtBool) {
				value = new Boolean(((CvtBool) value).Bool());

			} else if (value instanceof CvtFloat) {
				value = new Double(((CvtFloat) value).Float());

			} else if (value instanceof CvtLong) {
				value = new Long(((CvtLong) value).Long());
			}
		}
		if (value instanceof Number) {
			// Importable numbers use plain toString so they parse back exactly; displayed numbers
			// go through one formatter shared by every table.
			if (importable) {
				return value.toString();
			} else {
				final Number val = (Number) value;
				// Built once with up to 16 decimals, printed only when needed.
				if(__FORMATTER_DIGIT == null){
					// jusqu'à 16 décimales, affichées seulement si nécessaires
					final DigitsFormater dformat = new DigitsFormater(0.01, 1000.0);
					dformat.setDigitsAfterSeparator(16);
					dformat.setDigitsAfterSeparatorOptional(true);
					dformat.reconstructDF();
					__FORMATTER_DIGIT = dformat;
				}
                return __FORMATTER_DIGIT.format(val.doubleValue());
        }
    } else if (value instanceof Calendar) {
            Calendar date = (Calendar) value;
			// Importable dates use a fixed month/day/year pattern with two-digit month and day,
			// independent of locale; displayed dates use the application's date format.
			if (importable) {
				final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
				return sdf.format(date.getTime());
			} else {
				final DateFormat sdf = Appl.getAppl().getSimpleDateFormat();
				return sdf.format(date.getTime());
			}
		} else if (value instanceof Boolean) {
			final Boolean val = (Boolean) value;
            // Importable booleans are TRUE or FALSE; displayed ones are O or N for the French
            // locale constant, and Y or N otherwise.
            if (importable) {
                return val.booleanValue() ? "TRUE" : "FALSE";
			} else {
				final Locale locale = Appl.getAppl().getLocale();
				if (locale == Locale.FRENCH) {
					return val.booleanValue() ? "O" : "N";
				} else {
					return val.booleanValue() ? "Y" : "N";
            }
            }
		} else if (value instanceof EnumWithDesc) {
			// Tested before the plain Enum branch so described enums show their description, while
			// importable text always uses the constant name.
			if (importable) {
				return ((EnumWithDesc) value).name();
			} else {
				return ((EnumWithDesc) value).getDesc();
			}
        } else if (value instanceof Enum) {
            if (importable) {
                return ((Enum) value).name();
            } else {
                return value.toString();
            }
		} else if (importable && value instanceof HTMLExportable) {
			return ((HTMLExportable) value).toHTML();
		} else {
			if (value != null) {
				final String strVal = value.toString();
				final String noHTML = TextWrapper.unHtml(strVal);
				// In TU mode, a value whose text is changed by unHtml raises an error, because
				// cell values must not carry HTML; only renderers may produce it.
				if (!strVal.equals(noHTML)) {
					if (CvtDesktop.isTUMode()) {
						throw new GrifRuntimeException("Attention visiblement unHtml est utile pour l'object " + strVal
								+ "les objects des getValue ne devrait pas avoir de html mais seulement des renderers qui \u00e9ventuellement en g\u00e9n\u00e8re");

                }
                }
                return strVal;
            } else if (value == null) {
                return "";
            } else {
                assert (false);
                return "";
            }
        }
    }

	/**
	 * Always throws. An out-of-range column gives a DialogException on the table. Otherwise it
	 * prefers the column's editor, then the table's editor for the cell. It builds that editor's
	 * component with the bad value, starts editing the cell and moves focus on, then throws a
	 * DialogException holding the editor component.
	 */
	public static void throwError(final String msg, final JTable table, final Object val, final int row, final int col) throws DialogException {
		if (col < 0 || col >= table.getColumnCount()) {
			throw new DialogException(msg, table);
		}
		TableCellEditor editor = table.getColumnModel().getColumn(col).getCellEditor();
		if (editor == null) {
			editor = table.getCellEditor(row, col);
		}
		final Component jtf = editor.getTableCellEditorComponent(table, val, true, row, col);
		table.editCellAt(row, col);
		table.transferFocus();
		throw new DialogException(msg, jtf);
	}

	/**
	 * Shows the error from throwError in an error dialog, then gives focus to the component the
	 * exception carries.
	 */
	public static void showError(final String msg, final JTable table, final Object val, final int row, final int col) {
		try {
			throwError(msg, table, val, row, col);
		} catch (final DialogException exc) {
			CvtOptionPane.showMessageDialog(table, exc.getMessage(), ResCvt.getString("GLOBAL_ERROR"), JOptionPane.ERROR_MESSAGE);
			exc.getSrc().requestFocus();
		}
	}
    /**
     * La méthode JTable.getSelectedRows renvoie les lignes en position du JTable, il faut les
     * convertir en position du modele
     */
    public static int[] getSelectedRowsInModel(final JTable table) {
        final int[] rowsInTable = table.getSelectedRows();
        final int[] rowsInModel = new int[rowsInTable.length];
        for (int i = 0; i < rowsInTable.length; i++) {
            final int rowInTable = rowsInTable[i];
			final int rowInModel = table.convertRowIndexToModel(rowInTable);
            rowsInModel[i] = rowInModel;
        }
        return rowsInModel;
    }

    public int[] getSelectedRowsInModel() {
        return CvtJXTable.getSelectedRowsInModel(this);
    }

    /**
     * One tooltip shared by all instances, rebound to whichever table last created a tooltip; the
     * F3 listener in init checks it.
     */
    private static CvtMultiLineFocusableToolTip __tip;

    @Override
    public JToolTip createToolTip() {
		if (__tip == null) {
			__tip = new CvtMultiLineFocusableToolTip();
		}
		__tip.setComponent(this);
		final Point pt = this.getMousePosition();
		if (pt != null) {
			final int row = this.rowAtPoint(pt);
			final int col = this.columnAtPoint(pt);
			if ((row >= 0) && (col >= 0) && (row < this.getRowCount()) && (col < this.getColumnCount())) {
				if (this.isTooltipFocusable(row, col)) {
					this.requestFocus();
					__tip.setTooltipFocusable(true);
				} else {
					__tip.setTooltipFocusable(false);
				}
			} else {
				__tip.setTooltipFocusable(false);
			}
		} else {
			__tip.setTooltipFocusable(false);
        }
        return __tip;
    }

    /**
     * can be overriden
     *
     * @param row
     * @param col
     * @return
     */
    protected boolean isTooltipFocusable(final int row, final int col) {
        return false;
    }

    /**
     * can be overriden
     *
     * @param tableCol
     *            column index in the view
     * @return
     */
    @Override
    public boolean isColumnSearchable(final int tableCol) {
        return true;
    }

	/**
	 * To forbid exception when prepareRenderer is called by another thread : like this, at least,
	 * it avoids crashes (in general)
	 */
	@Override
    public final Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
        try {
			// Any rendering failure is logged and trips an assertion; an empty label is returned
			// so painting the other cells continues.
			return super.prepareRenderer(renderer, row, column);
        } catch (final Exception e) {
			Loggeur.log(e);
            assert (false) : e.getMessage();
            return new JLabel();

        }
    }

	/**
	 * Shared number display formatter, created on first use by convertModelObjectToString.
	 */
	private static NumberFormat __FORMATTER_DIGIT;
}
