/*
 * Shows the application's open documents in a one-column table, rendering each cell as the
 * document's file name with its full path as a tooltip. DocumentModel reads its rows live from the
 * application's current documents and listens for changes on the application's document. On each
 * change it refreshes the table, restores the previously selected row when that row still exists,
 * and notifies the listeners added through addTableChangedListener. A final selection is mapped
 * back to a model row and passed to selectionChanged, a hook for subclasses, while getSelection
 * does the same mapping on demand.
 */
package Cvt.Box;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.SwingUtils;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * This component allow to display the list of current opened documents
 * 
 */
public class CurrentDocsPanel extends CvtJPanel {

  /**
   * Application reference
   */
  private Appl _appl;

  /**
   * The table of loaded documents
   */
  private CvtJXTable _documentCtrl;

  /**
   * Default constructor
   * 
   * @param appl
   */
  public CurrentDocsPanel(Appl appl) {
    _appl = appl;
    _documentCtrl = new CvtJXTable() {

      /** {@inheritDoc} */
      @Override
      public TableCellRenderer getColumnCellRenderer(int col) {
        // A new renderer is returned for each column request, and each cell value is cast to
        // Document because the model's only column holds documents.
        return new CvtTableCellRenderer() {

          /** {@inheritDoc} */
          @Override
          protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            return ((Document) value).getFileName();
          }

          /** {@inheritDoc} */
          @Override
          protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
              int column) {
            return ((Document) value).getFile().getPath();
          }
        };
      }

    };
    _documentCtrl.setPreferredScrollableViewportSize(new Dimension(400, 150));
    final DocumentModel model = new DocumentModel();
    _appl.getDoc().addChangeListener(model);
    _documentCtrl.setModel(model);
    _documentCtrl.setColumnSelectionAllowed(true);
    _documentCtrl.setRowSelectionAllowed(true);
    _documentCtrl.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _documentCtrl.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      public void valueChanged(ListSelectionEvent e) {
        // Intermediate events fired during a drag are skipped, so selectionChanged runs once for
        // the final selection.
        if (e.getValueIsAdjusting())
          return;
        int rowIdx = _documentCtrl.getSelectedRow();
        if (rowIdx < 0) {
          return;
        }
        // true location
        Document doc = (Document) model.getValueAt(_documentCtrl.convertRowIndexToModel(rowIdx), 0);
        // The view row is converted to a model row first, so the right document is passed even
        // when the table view is sorted or filtered.
        selectionChanged(doc);
      }

    });
    JPanel buttonsPanel = SwingUtils.createButtonsPanel(null, (GrifAbstractAction) _appl.getAction("open"));
    // Add components
    add(buttonsPanel, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setAnchor(GridBagConstraints.NORTHWEST).setInsets(0, 10, 0, 0));
    add(new JScrollPane(_documentCtrl), new GBC(0, 1).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(0));
  }

  /**
   * The set ignores duplicate registrations and notifies listeners in the order they were added.
   */
  private Set<TableModelListener> _listerners = new LinkedHashSet<TableModelListener>();

  /**
   * Add listeners for table changes
   * 
   * @param listener
   */
  public void addTableChangedListener(TableModelListener listener) {
    _listerners.add(listener);
  }

  /**
   * This method is called when selection is changed<br>
   * Default implementation does nothing, override this method to react on selection change<br>
   * 
   * @param doc The selected document
   */
  protected void selectionChanged(Document doc) {
  }

  /**
   * The table data is changed
   */
  protected void tableChanged() {
    for (TableModelListener tml : _listerners) {
      // The event passed is null, so listeners must not read it.
      tml.tableChanged(null);
    }
  }

  /**
   * The selected document
   * 
   * @return The selected document or null if selection is canceled
   */
  public final Document getSelection() {
    int selectedIdx = _documentCtrl.getSelectedRow();
    if (selectedIdx < 0) {
      return null;
    }
    return (Document) _documentCtrl.getModel().getValueAt(_documentCtrl.convertRowIndexToModel(selectedIdx), 0);

  }

  /**
   * The table document
   * 
   */
  private class DocumentModel extends AbstractTableModel implements ChangeListener {

    /** {@inheritDoc} */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // The column index is ignored, so every column of a row yields the same document.
      return _appl.getCurrentDocs().get(rowIndex);
    }

    /** {@inheritDoc} */
    public int getRowCount() {
      return _appl.getCurrentDocs().getSize();
    }

    /** {@inheritDoc} */
    public int getColumnCount() {
      return 1;
    }

    /** {@inheritDoc} */
    public void stateChanged(ChangeEvent e) {
      // The row is read before the refresh because a full data change clears the table selection.
      // If 2 was selected and only 2 documents remain, 2 >= 2 stops the method, and neither the
      // selection nor the listeners are updated.
      int rowIdx = _documentCtrl.getSelectedRow();
      fireTableDataChanged();
      if (rowIdx < 0 || rowIdx >= _documentCtrl.getRowCount()) {
        return;
      }
      _documentCtrl.getSelectionModel().setSelectionInterval(rowIdx, rowIdx);
      // Column selection is enabled on this table, so the only column is selected again as well.
      _documentCtrl.getColumnModel().getSelectionModel().setSelectionInterval(0, 0);
      // Report to table listener of table change
      tableChanged();
    }

    /** {@inheritDoc} */
    @Override
    public String getColumnName(int column) {
      return null;
    }
  }
}
