package Util.Swing.Table;

import Cvt.Util.Swing.table.TableModelWithRowFilter;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;

import Util.Bean.CvtNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Default table model
 */
public class CvtDefaultTableModel extends AbstractTableModel
    implements TableModelWithHeaderDefines, TableModelWithRowFilter {

  /**
   * Au-delà de ce nombre de lignes supprimées, un seul événement de mise à jour complète est émis
   */
  private static final int MAX_ROW_DELETION_BEFORE_FULL_UPDATE = 60;

  /**LE MODELE que l'on stocke dirctement : une liste de "lignes" de valeurs */
  protected List<List<Object>> _data;

  /** Identifiants (nom) des colonnes */
  protected List<Object> _columnIdentifiers;

  /** Classes pour chaque colonnes (si défini) */
  protected List<Class> _columnClasses;

  /** Syntaxic sugar */
  public CvtDefaultTableModel() {
    this(0, 0);
  }

  /** Constructeur basique avec nombre de ligne et de colonne et cellules nullables
   * @param rowCount nombre de lignes
   * @param columnCount nombre de colonnes
   */
  public CvtDefaultTableModel(int rowCount, int columnCount) {
    // Every row gets its own list of columnCount nulls, so the model starts as a full rowCount x
    // columnCount grid.
    _data = new ArrayList<List<Object>>(rowCount);
    for (int i = 0; i < rowCount; i++)
      _data.add(i, makeNewRow(null, columnCount));
    // The column count is the size of this list, so columnCount null identifiers are created here
    // rather than left empty.
    _columnIdentifiers = new ArrayList<Object>(columnCount);
    for (int j = 0; j < columnCount; j++)
      _columnIdentifiers.add(j, null);
  }

  /** Constructeur d'un modèle pré-rempli
   * @param data le modèle
   * @param columnNames les noms des colonnes
   */
  public CvtDefaultTableModel(List<List<Object>> data, List<Object> columnNames) {
    // Both lists are kept as given, not copied, so later changes to them are seen by the model and
    // the reverse. Every inner row should have as many cells as there are column names.
    _data = data;
    _columnIdentifiers = columnNames;
  }

  /** Création d'un modèle par recopie d'un autre modèle
   * @param src autre modèle
   */
  public CvtDefaultTableModel(TableModel src) {
    // The grid is sized first so that setValueAt below only ever replaces existing cells.
    this(src.getRowCount(), src.getColumnCount());
    int rowCount = getRowCount();
    int colCount = getColumnCount();
    for (int i = 0; i < rowCount; i++)
      for (int j = 0; j < colCount; j++)
        setValueAt(src.getValueAt(i, j), i, j);
    // An identifier from a TableModelWithHeaderDefines source can be any object; other sources
    // only give their column name string.
    for (int j = 0; j < colCount; j++) {
      if (src instanceof TableModelWithHeaderDefines)
        setColumnIdentifier(j, ((TableModelWithHeaderDefines)src).getColumnIdentifier(j));
      else
        setColumnIdentifier(j, src.getColumnName(j));
    }
  }

  /** Création d'un modèle par recopie d'une JTable
   * @param src autre modèle
   */
  public CvtDefaultTableModel(JTable src) {
    // The grid takes the table's view size, so hidden columns are left out and only the rows the
    // view shows are copied.
    this(src.getRowCount(), src.getColumnCount());
    int rowCount = getRowCount();
    int colCount = getColumnCount();
    for (int i = 0; i < rowCount; i++)
      for (int j = 0; j < colCount; j++) {
        // View indices are converted so the copy keeps the on-screen row and column order, as
        // sorted or moved by the user.
        int rowModel = src.convertRowIndexToModel(i);
        int colModel = src.convertColumnIndexToModel(j);
        setValueAt(src.getModel().getValueAt(rowModel, colModel), i, j);
      }
    for (int j = 0; j < colCount; j++) {
      // Identifiers are looked up with the converted model index, as for the values above.
      TableModel model = src.getModel();
      if (model instanceof TableModelWithHeaderDefines)
        setColumnIdentifier(j, ((TableModelWithHeaderDefines)model).getColumnIdentifier(src.convertColumnIndexToModel(j)));
      else
        setColumnIdentifier(j, src.getColumnName(j));
    }
  }

  /** Initialisation d'une ligne
   * @param val valeur à affecter,
   * @param columnCount nombre de colonne
   * @return la ligne
   */
  public static List<Object> makeNewRow(Object val, int columnCount) {
    // Every cell gets the same val reference. For example, makeNewRow(null, 3) returns [null,
    // null, null].
    final List<Object> row = new ArrayList<Object>(columnCount);
    for (int j = 0; j < columnCount; j++)
      row.add(j, val);
    return row;
  }

  /** {@inheritDoc}
   */
  @Override
  public int getRowCount() {return _data.size();}

  /** {@inheritDoc}
   */
  @Override
  public int getColumnCount() {return _columnIdentifiers.size();}

  /** {@inheritDoc}
   */
  @Override @SuppressWarnings("unchecked")
  public Class<?> getColumnClass(int columnIndex) {
    // With no declared classes, AbstractTableModel reports Object for every column. Once the list
    // is set, it must cover every column index asked for.
    if (_columnClasses == null || _columnClasses.isEmpty()) return super.getColumnClass(columnIndex);
    return _columnClasses.get(columnIndex);
  }

  /** {@inheritDoc}
   */
  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return _data.get(rowIndex).get(columnIndex);
  }

  /** Valeur de la première colonne d'une ligne
   * @param rowIndex la ligne
   * @return la valeur
   */
  public Object getRowValue(final int rowIndex) {
    // Throws if the row has no cells.
    return _data.get(rowIndex).get(0);
  }

  /** {@inheritDoc}
   */
  @Override
  public void setValueAt(Object aValue, int row, int column) {
    // The row list must already hold a cell at column. This replaces a value and never grows the
    // row.
    _data.get(row).set(column, aValue);
    fireTableCellUpdated(row, column);
  }

  /** {@inheritDoc}
   */
  @Override
  public String getColumnName(int column) {
    Object id = _columnIdentifiers.get(column);
    // A null identifier gives a null name, not the lettered default that AbstractTableModel would
    // give.
    return (id == null) ? null : id.toString();
  }

  /** {@inheritDoc}
   */
  @Override
  public final Object getColumnIdentifier(int column) {
    // Out-of-range columns give null rather than throwing, so headers can be asked for before the
    // identifiers are filled.
    if (_columnIdentifiers != null &&_columnIdentifiers.size() > column)
      return _columnIdentifiers.get(column);
    return null;
  }

  /** Modifie l'identifiant d'une colonne
   * @param column la colonne
   * @param obj le nouvel identifiant
   * @return l'ancien identifiant
   */
  public final Object setColumnIdentifier(int column, Object obj) {
    // Only checked when assertions are enabled. Otherwise List.set throws for an index past the
    // end.
    assert _columnIdentifiers.size() > column;
    return _columnIdentifiers.set(column, obj);
  }

  /** {@inheritDoc}
   */
  @Override
  public String getHeaderToolTip(int column) {
    return getColumnName(column);
  }

  /** {@inheritDoc}
   */
  @Override 
  public TableCellRenderer getColumnHeaderCellRenderer(int column) {
    return null;
  }

  /** Valeurs d'une colonne
   * @param colum la colonne
   * @return les valeurs de chaque ligne pour cette colonne
   */
  public List getColumnDatas(int colum) {
    // Returns a new list, so changing it does not change the model.
    int rowCount = getRowCount();
    final List<Object> datas = new ArrayList<Object>(rowCount);
    for (int i = 0; i < rowCount; i++)
      datas.add(_data.get(i).get(colum));
    return datas;
  }

  /** Indique si une cellule est editable
   * @param row la ligne
   * @param column la colonne
   * @return true si la cellule est editable
   */
  @Override
  public boolean isCellEditable(int row, int column) {
    return true;
  }

  /** Ajoute une ligne en fin de modèle
   * @param rowData la nouvelle ligne
   */
  @SuppressWarnings("unchecked")
  public void addRow(List<? extends Object> rowData) {
    // The count is read before the insert because addRowNoEvent adds columns when the row is wider
    // than the model.
    final int oldColCount = getColumnCount();
    addRowNoEvent(rowData);
    if (oldColCount != getColumnCount()) {
      // A wider row changed the columns, so listeners must rebuild the whole structure, not just
      // add one row.
      fireTableStructureChanged();
    } else {
      final int rowCount = getRowCount() - 1;
      fireTableRowsInserted(rowCount, rowCount);
    }
  }
  
  /** Ajoute une ligne résutltat a un index précis
   * @param index l'index de la ligne
   * @param rowData la nouvelle ligne
   */
  @SuppressWarnings("unchecked")
  public void addRowAt(int index, List<? extends Object> rowData) {
    // An index past the end first pads with empty rows. For example, with 2 rows and index 4, two
    // null rows go at 2 and 3, then rowData goes at 4.
    if (index > _data.size()) {
        int i = _data.size();
        while (i<index) {
            List<Object> l = new ArrayList<Object>();
            for (int k=0; k<getColumnCount(); k++) {
                l.add(null);
            }
            // Each padding row goes through addRow, so listeners are notified once per row.
            addRow(l);
            i++;
        }
        addRow(rowData);
        return;
    }
    // An insert inside the table stores rowData itself, neither copied nor padded to the column
    // count.
    _data.add(index, (List<Object>) rowData);
    fireTableRowsInserted(index, index);
  }

  /** Ajoute une ligne
   * @param rowData les données à inserer dans la ligne (définition des colones)
   */
  public void addRow(Object... rowData) {
    // Arrays.asList gives a fixed-size view. addRow copies it, so the stored row can still grow.
    List row = Arrays.asList(rowData);
    addRow(row);
  }

    /** Supprime une ligne
   * @param row le numero de la ligne
   */
  public void removeRow(int row) {
    removeRowNoEvent(row);
    fireTableRowsDeleted(row, row);
  }

  /** Supprime plusieurs lignes
   * @param rows les numéros des lignes
   */
  public void removeRows(int[] rows) {
    final int nbToBeDeleted = rows.length;
    // Deleting as many rows as exist is handled as a clear, with no sort and no per-row events.
    if (nbToBeDeleted == getRowCount()) {
      clearRows();
    } else {
      // The caller's array is sorted in place. Deleting from the highest index down keeps the
      // indices still waiting to be deleted valid.
      Arrays.sort(rows);
      for(int i = rows.length - 1; i >= 0; i--) {
        removeRowNoEvent(rows[i]);
        // Below the threshold, listeners get one precise event per row. From 60 rows up, a single
        // full refresh is cheaper.
        if (nbToBeDeleted < MAX_ROW_DELETION_BEFORE_FULL_UPDATE)
          fireTableRowsDeleted(rows[i], rows[i]);
      }
      if (nbToBeDeleted >= MAX_ROW_DELETION_BEFORE_FULL_UPDATE)
        fireTableDataChanged();
    }
  }

  /** Supprime toutes les lignes */
  public void clearRows() {
    _data.clear();
    // The columns stay as they are; only the data is reset.
    fireTableDataChanged();
  }

  /** Clear du modèle: lignes + colonnes */
  public void clearTable() {
    _columnIdentifiers.clear();
    _data.clear();
    fireTableStructureChanged();
  }

  /** Nombre de lignes
   * @param nbRow le nombre de lignes souhaité
   */
  public void resize(final int nbRow) {
    final int rowCount = getRowCount();
    // Rows are removed from the end, so each event index is still the current last row.
    for(int i = rowCount - 1; i >= nbRow; i--) {
      removeRowNoEvent(i);
      fireTableRowsDeleted(i, i);
    }
    final int colCount = getColumnCount();
    // This starts from the old count, so it only runs when growing, after the shrink loop above
    // did nothing.
    for(int i = rowCount; i < nbRow; i++) {
      addRowNoEvent(makeNewRow(null, colCount));
      fireTableRowsInserted(i, i);
    }
  }

  /** Déplacement d'une ligne
   * @param rowFrom position de la ligne à déplacer
   * @param rowTo vers cette position
   */
  public void moveRow(int rowFrom, int rowTo) {
    moveRowNoEvent(rowFrom, rowTo);
    // A single full refresh covers every row shifted between rowFrom and rowTo.
    fireTableDataChanged();
  }

  /** Déplacement d'une ligne sans déclencher les events associés
   * @param rowFrom position de la ligne à déplacer
   * @param rowTo vers cette position
   */
  protected void moveRowNoEvent(int rowFrom, int rowTo) {
    if (rowFrom == rowTo) return;
    // rowTo is an index in the list after removal. For example, moving 0 to 2 in [a,b,c] gives
    // [b,c,a].
    final List<Object> row = _data.remove(rowFrom);
    _data.add(rowTo, row);
  }

  /** Ajout d'une colonne
   * @param columnName le nom de la colonne à ajouter (chaine car les identifiants peuvent être de n'importe quel type)
   * @param columnData les données de la colonne
   */
  public void addColumn(Object columnName, List<? extends Object> columnData) {
    addColumnNoEvent(_columnIdentifiers.size(), columnName, columnData, false);
    fireTableStructureChanged();
  }

  /** Ajout d'une colonne a un index précis
   * @param colIdx position de la nouvelle colonnes
   * @param columnName le nom de la colonne à ajouter (chaine car les identifiants peuvent être de n'importe quel type)
   * @param columnData les données de la colonne
   */
  public void addColumn(int colIdx, Object columnName, List<? extends Object> columnData) {
    addColumnNoEvent(colIdx, columnName, columnData, false);
    fireTableStructureChanged();
  }

  /** Remplace une colonne par une autre en modfiant son contenu
   * @param colIdx position de la colonne à modifier
   * @param columnName le nom de la colonne à ajouter (chaine car les identifiants peuvent être de n'importe quel type)
   * @param columnData les données des ligne à modifier
   */
  public void setColumn(int colIdx, Object columnName, List<? extends Object> columnData) {
    addColumnNoEvent(colIdx, columnName, columnData, true);
    fireTableStructureChanged();
  }

  /** Suppression d'une colonne
   * @param col position de la colonne à supprimer
   */
  public void removeColumn(int col) {
    removeColumnNoEvent(col);
    fireTableStructureChanged();
  }

  /** Ajout d'une ligne sans déclencher l'event "tableChanged"
   * @param rowData la nouvelle ligne
   */
  @SuppressWarnings("unchecked")
  protected void addRowNoEvent(List<? extends Object> rowData) {
    final int columnCount = getColumnCount();
    final List<Object> row = new ArrayList<Object>(rowData);
    // A positive delta widens the whole model with null columns. A negative delta pads the copied
    // row with nulls, so every row matches the column count.
    final int delta = rowData.size() - columnCount;
    if (delta > 0) {
      for(int i = 0; i < delta; i++)
        addColumnNoEvent(_columnIdentifiers.size(), null, null,  true);
    }
    if (delta < 0) {
      for(int i = 0; i < -delta; i++)
        row.add(null);
    }
    _data.add(row);
  }

  /** Suppression d'une ligne sans déclencher l'event tableChanged
   * @param row la ligne
   */
  protected void removeRowNoEvent(int row) {
    _data.remove(row);
  }

  /** Ajout d'une colone sans déclencher les events
   * @param colIndex index de la colone
   * @param columnName nom de la colonne
   * @param columnData les données
   * @param set true si modifie une colone existante
   */
  @SuppressWarnings("unchecked")
  protected void addColumnNoEvent(int colIndex, Object columnName, List<? extends Object> columnData, boolean set) {
    final int oldColumnCount = _columnIdentifiers.size();
    // Inside the current columns, set replaces an identifier and otherwise inserts one. Past the
    // end, null columns pad up to colIndex.
    if (colIndex < oldColumnCount) {
      if (set)
        _columnIdentifiers.set(colIndex, columnName);
      else
        _columnIdentifiers.add(colIndex, columnName);
    } else {
      for (int i = oldColumnCount; i < colIndex; i++) {
        _columnIdentifiers.add(null);
      }
      _columnIdentifiers.add(columnName);
    }
    final int rowCount = getRowCount();
    // With no data, the column is filled with nulls, one per existing row.
    final List<? extends Object> columnDataAxe = (columnData == null) ? makeNewRow(null, rowCount) : columnData;
    final int newRowCount = columnDataAxe.size();
    // Longer column data appends rows, sized to the old column count so the loop below can add the
    // new cell.
    if(newRowCount > rowCount) {
      // ajoute des lignes complètes
      for(int i = rowCount; i < newRowCount; i++)
        _data.add(makeNewRow(null, oldColumnCount));
    }
    // Ajout des cellules à la ligne
    for(int i = 0; i < newRowCount; i++) {
      // Only the first newRowCount rows are touched. Shorter column data leaves the remaining rows
      // without the new cell.
      List<Object> row = _data.get(i);
      if (colIndex < oldColumnCount) {
        if (set)
          row.set(colIndex, columnDataAxe.get(i));
        else
          row.add(colIndex, columnDataAxe.get(i));
      } else {
        for (int j=oldColumnCount; j<colIndex; j++)
          row.add(null);
        row.add(columnDataAxe.get(i));
      }
    }
  }

  /** Suppression d'une colone sans déclencher les events
   * @param col position de la colone à supprimer
   */
  private void removeColumnNoEvent(int col) {
    _columnIdentifiers.remove(col);
    // The count is read again on every pass. It stays stable because rows are only shortened here,
    // never removed.
    for(int i = 0; i < getRowCount(); i++) {
      List<Object> row = _data.get(i);
      row.remove(col);
    }
  }

  /** Indique si une nouvelle ligne sera automatique créée si on tape des données apres la dernière ligne
   * @return true si les nouvelles lignes seront ajoutées automatiquement (dépend du controlleur)
   */
  public boolean isAutoAddAllowed() {
    return true;
  }

  /** Ajout d'une ligne en créant une ligne avec des objets de valeurs par défaut */
  @SuppressWarnings("unchecked")
  public void addRowWithDefaultValue() {
    final List row = new ArrayList();
    // Each cell is filled from createDefaultObject, so columns need a declared class for a typed
    // value.
    for(int colIdx = 0; colIdx < getColumnCount(); colIdx++) {
      Object newVal = createDefaultObject(colIdx);
      assert (newVal != null);
      row.add(newVal);
    }
    addRow(row);
  }

  /** Ajout d'une colonne en créant des objets de valeurs par défaut */
  @SuppressWarnings("unchecked")
  public void addColWithDefaultValue() {
    int newColIx = getColumnCount();
    for(int rowIdx = 0; rowIdx < getRowCount(); rowIdx++) {
      final List<Object> row = _data.get(rowIdx);
      Object newVal = createDefaultObject(newColIx);
      assert (newVal != null);
      row.add(newVal);
    }
    // The identifier is added after the rows, so createDefaultObject above looks up the class at
    // index newColIx.
    _columnIdentifiers.add(null);
    fireTableStructureChanged();
  }

  /** Création d'un objet en fonction d'un type de colonne
   * @param colIdx index de la colone à cibler
   * @return l'object créé (on connait seulement le type de classe de la colone et on tente d'appeler le
   * constructeur par defaut)
   */
  public Object createDefaultObject(int colIdx) {
    final Class<?> columnClass = getColumnClass(colIdx);
    // Number classes are handled first. Other classes need a public no-argument constructor.
    Object newVal = CvtNumber.createDefaultNumber(columnClass);
    if (newVal != null)
      return newVal;
    try {
      return columnClass.getConstructor().newInstance();
    } catch (Exception e) {
      // Tente cas particulier de l'enum
      if (columnClass.isEnum())
        return columnClass.getEnumConstants()[0];
    }
    // A null here fails the assertions in the callers above when assertions are enabled.
    return null;
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    // Only the first 10 rows are printed, followed by "..." when there are more.
    for (int row=0;row<Math.min(getRowCount(), 10); row++)
      sb.append(_data.get(row).toString()).append("\n");
    if (getRowCount() > 10)
      sb.append("...");
    return sb.toString();
  }

  /** {@inheritDoc}
   */
  @Override public AbstractColumnFilter getFilter(int col) {
    return null;
  }

  @SuppressWarnings("unchecked")
  public void sort(Comparator c) {
    // The rows are sorted in place without firing an event, so the caller must notify listeners.
    Collections.sort(_data, c);
  }

  // Monte la ligne (cf bouton)
  public boolean up(int idx) {
    // Row 0 cannot move up. The return value tells the caller whether anything moved.
    if (idx > 0) {
      final List<Object> row = _data.remove(idx);
      _data.add(idx-1, row);
      fireTableDataChanged();
      return true;
    }
    return false;
  }

  // Descend ligne (cf bouton)
  public boolean down(int idx) {
    // The last row and negative indices are refused. For example, with 5 rows only idx 0 to 3 can
    // move down.
    if (idx < _data.size() - 1 && idx >=0) {
      final List<Object> row = _data.remove(idx);
      _data.add(idx+1, row);
      fireTableDataChanged();
      return true;
    }
    return false;
  }
}
