/*
 * Two-column table model. The first column is the transition name, read-only. The second is the
 * chosen predefined place, shown and edited as an integer code: -2 means automatic choice, -1
 * manual choice, and 0 or more an index into the transition's place list from QSimulSol2.getProba.
 * getValueAt turns the transition's "@TmpSolPlacePredef" formatted logical into that code, and
 * getModificationCommand turns a code back into a command that rewrites it. Place lists and
 * probabilities are cached per transition on first request; the inner renderer and combo editor
 * label the codes, using generic ordinals when several rows are edited at once.
 */
package Petri12.Simul;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;
import Cvt.Util.Swing.table.multi.WithMultiEditSpecialBehavior;

import Petri.Res.ResPetri;

import Petri12.Cmd.CmdLogModifierFLQParamCompiler;
import Petri12.Doc.QLogPlace;
import Petri12.Doc.QLogTrans;

import Util.Bean.CvtPair;
import Util.DigitsFormater;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Modele pour la table de places "fournisseurs" des transitions de type SOL, lors
 * d'une simulation.
 */
public class SolTableModel extends ModelTableLog {
	/**
	 * Model column indices; getColumnCount reports only these two.
	 */
	public static final int IDX_TR = 0;
  public static final int IDX_PL = 1;

  /** Cache of the places and their probabilities for each transition */
  private Map<QLogTrans, LinkedHashMap<LogNode, CvtPair<Double, Double>>> _cacheTrSolPlacesAndProbas =
          new HashMap<>();

  /**
   * Keys of the probability map in its iteration order, so code k names the place at position k of
   * this list.
   */
  private Map<QLogTrans, ArrayList<LogNode>> _cacheTrSolPlaces = new HashMap<>();

  public SolTableModel(Appl appl) {
    super(appl, 4);
  }

  public ArrayList<LogNode> getPlaces(QLogTrans tr) {
    addToCache(tr);
    return _cacheTrSolPlaces.get(tr);
  }

  public CvtPair<Double, Double> getProbas(QLogTrans tr, QLogPlace pl) {
    addToCache(tr);
    return _cacheTrSolPlacesAndProbas.get(tr).get(pl);
  }

  private void addToCache(QLogTrans tr) {
    // Both maps are filled together on the first request for a transition; later calls reuse them
    // without recomputing the probabilities.
    if (!_cacheTrSolPlaces.containsKey(tr)) {
      LinkedHashMap<LogNode, CvtPair<Double, Double>> places = QSimulSol2.getProba(getDoc(), tr);
      _cacheTrSolPlacesAndProbas.put(tr, places);
      _cacheTrSolPlaces.put(tr, new ArrayList<LogNode>(places.keySet()));
    }
  }

  @Override
  public int getColumnCount() {
    return 2;
  }

  @Override
  public boolean isMultipleEditAllowed(int col, List<Integer> selectedRows) {
    // The transition column is fixed; only the place column can be set for several selected rows
    // at once.
    if (col == IDX_TR) return false;
    return true;
  }

  @Override
	public boolean isCellEditable(int r, int col) {
    if (col == IDX_TR) return false;
    return true;
	}

	@Override
	public String getColumnName(int column) {
		switch (column) {
		case IDX_TR:
			return ResPetri.getString("GLOBAL_TRANSS");
		case IDX_PL:
			return ResPetri.getString("GLOBAL_PLACES");
		default:
			return super.getColumnName(column);
		}
	}

	@Override
	public Class getColumnClass(int column) {
		switch (column) {
		case IDX_TR:
			return String.class;
		case IDX_PL:
			// Integer because the column holds the -2 / -1 / index code, not the place itself.
			return Integer.class;
		default:
			return super.getColumnClass(column);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		QLogTrans tr = (QLogTrans) getLogical(rowIndex);
    assert tr != null;
		switch (columnIndex) {
    case IDX_TR:
      return tr.getProperty("Name");
    case IDX_PL:
      // On cherche la place courrante (v. valeur) dans les places possibles
      FormatLogicals fl = tr.getFLProperty("@TmpSolPlacePredef");
      // A missing property counts as -2, the automatic choice.
      String code = (fl == null) ? "-2" : fl.getFormatedText();
      if ("-2".equals(code))
        return Integer.parseInt("-2");
      if ("-1".equals(code))
        return Integer.parseInt("-1");
      // Otherwise the property references a place, and its position in the cached list is the
      // code, e.g. the third listed place gives 2.
      Logical pl = (fl == null) ? null : fl.getFirstLogical();
      if (pl != null) {
        ArrayList<LogNode> places = getPlaces(tr);
        return places.indexOf(pl);
      }
      return Integer.parseInt("-2");
    default:
      return super.getValueAt(rowIndex, columnIndex);
    }
  }

  @Override
  public CmdLogModifier getModificationCommand(Object item, Logical log, int column)
          throws GrifException, GrifRuntimeException {
    switch (column) {
      case IDX_PL:
        // item is the code picked in the combo editor.
        int plIdx = ((Integer) item).intValue();
        FormatLogicals fl = null;
        if (plIdx == Integer.parseInt("-2"))
          fl = new FormatLogicals("-2");
        else if (plIdx == Integer.parseInt("-1"))
          fl = new FormatLogicals("-1");
        else {
          assert plIdx >= 0;
          QLogPlace pl = null;
          // Reads the cache directly, so this transition's places must already be cached, as
          // getPlaces does when the editor opens.
          ArrayList<LogNode> places = _cacheTrSolPlaces.get(log);
          int l = places.size();
          // Range is checked again because with multi-edit the offered codes reach the largest
          // place count among the selected transitions; e.g. code 3 on a transition with only 2
          // places throws.
          if (plIdx < 0 || plIdx >= l)
            throw new GrifException(
                    "Invalid place index (" + plIdx + ") on transition "
                    + log.getUserUnderstandableName() + ".");
          pl = (QLogPlace) places.get(plIdx);
          // The chosen place is referenced through an unattached formatted logical tied to the
          // transition.
          fl = FormatLogicals.createUnAttachedFormatLogicals(pl, log);
        }
        CmdLogModifierFormatLogical cmd = new CmdLogModifierFLQParamCompiler(getDoc(), log,
                                 "@TmpSolPlacePredef", fl);
        cmd.setModeCheck(0);
        cmd.setAttachFL(false);
        return cmd;
      default:
        return null;
    }
  }

  @Override
  public TableCellEditor getCellEditor(int row, int col) {
    if (col == IDX_PL)
      return new ComboBoxCellEditorWithMultiEditSpecialBehavior();
    else return super.getCellEditor(row, col);
  }

  @Override
  public TableCellRenderer getColumnCellRenderer(int col) {
    if (col == IDX_PL)
        return new CvtTableCellRendererWithMultiEditSpecialBehavior();
    else return super.getColumnCellRenderer(col);
  }

  private String toStringPl(SolTableModel model, QLogTrans tr, int plIdx) {
    if (plIdx == Integer.parseInt("-2"))
      return ResPetri.getString("OPTION_SIMUL_PREPARE_FIRE_AUTO");
    if (plIdx == Integer.parseInt("-1"))
      return ResPetri.getString("OPTION_SIMUL_PREPARE_FIRE_MANUAL");
    StringBuilder sb = new StringBuilder();
    // A null transition means several rows are edited at once, so only a generic ordinal is shown:
    // code 0 gives the first-place label, code 4 the GLOBAL_NTH text with 5.
    if (tr == null) {
      switch (plIdx) {
        case 0:
          sb.append(ResCvt.getString("GLOBAL_1STE"));
          break;
        case 1:
          sb.append(ResCvt.getString("GLOBAL_2ND"));
          break;
        case 2:
          sb.append(ResCvt.getString("GLOBAL_3RD"));
          break;
        default:
          sb.append(ResCvt.msgFormat("GLOBAL_NTH", String.valueOf(plIdx + 1)));
      }
      sb.append(" ");
      sb.append(ResPetri.getString("GLOBAL_PLACE"));
    } else {
      // For one transition the label reads ID : Name (Pr = p), p being the first value of its
      // cached pair formatted with the document's digit formatter.
      QLogPlace pl = (QLogPlace) model.getPlaces(tr).get(plIdx);
      sb.append(pl.getProperty("ID"));
      sb.append(" : ");
      sb.append(pl.getProperty("Name"));
      sb.append(" (Pr = ");
      DigitsFormater df = getDoc().getDocOptions().getFormater();
      sb.append(df.format(model.getProbas(tr, pl).getE1()));
      sb.append(")");
    }
    return sb.toString();
  }

  private class CvtTableCellRendererWithMultiEditSpecialBehavior extends CvtTableCellRenderer
            implements WithMultiEditSpecialBehavior {
    /**
     * Holds the selected rows during a multi-edit; left null for a single cell.
     */
    private List<Integer> _selectedRowsTableIdx;

    @Override
    public void setSelectedRowTableIdx(List<Integer> selectedRowsTableIdx) {
      _selectedRowsTableIdx = selectedRowsTableIdx;
    }

    @Override
    protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus,
                             int tableRow, int tableColumn) {
      SolTableModel model = (SolTableModel) table.getModel();
      QLogTrans uniqTr = null;
      if (_selectedRowsTableIdx == null) {
        // Only a single row resolves its transition, converting the view row to the model row
        // first.
        uniqTr = (QLogTrans) model.getLogical(table.convertRowIndexToModel(tableRow));
      }
      return toStringPl((SolTableModel) table.getModel(), uniqTr, ((Integer) value).intValue());
    }

    @Override
    protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus,
                                    int tableRow, int tableColumn) {
      // The two special codes get their own tooltips; place indices keep the default tooltip.
      int plIdx = ((Integer) value).intValue();
      if (plIdx == Integer.parseInt("-2"))
        return ResPetri.getString("OPTION_SIMUL_PREPARE_FIRE_AUTO_TOOLTIP");
      if (plIdx == Integer.parseInt("-1"))
        return ResPetri.getString("OPTION_SIMUL_PREPARE_FIRE_MANUAL_TOOLTIP");
      return super.getToolTipText(table, value, isSelected, hasFocus, tableRow, tableColumn);
    }
  }

  private class ComboBoxCellEditorWithMultiEditSpecialBehavior extends ComboBoxCellEditor
            implements WithMultiEditSpecialBehavior {
    private List<Integer> _selectedRowsTableIdx;

    public ComboBoxCellEditorWithMultiEditSpecialBehavior() {
      super(new DefaultComboBoxModel());
    }

    @Override
    public void setSelectedRowTableIdx(List<Integer> selectedRowsTableIdx) {
      _selectedRowsTableIdx = selectedRowsTableIdx;
    }

    /**
     * Lists the two special codes, then every index below maxPlCount; e.g. 3 gives -2, -1, 0, 1,
     * 2.
     */
    private Integer[] getItems(int maxPlCount) {
      int k = 2;
      Integer[] items = new Integer[maxPlCount + k];
      items[0] = Integer.parseInt("-2");
      items[1] = Integer.parseInt("-1");
      for (int i = k; i < items.length; i++) {
        items[i] = i - k;
      }
      return items;
    }

    @Override
    public Component getTableCellEditorComponent(final JTable table, Object value,
                                                 boolean isSelected, final int row, int column) {
      int maxPlCount = 0;
      final SolTableModel model = (SolTableModel) table.getModel();
      QLogTrans uniqTr = null;
      // With several rows the list must cover the longest place list among them, and labels stay
      // generic because uniqTr stays null.
      if (_selectedRowsTableIdx != null) {
        for (Integer tableRowSelected : _selectedRowsTableIdx) {
          QLogTrans tr = (QLogTrans) model.getLogical(table.convertRowIndexToModel(tableRowSelected));
          maxPlCount = Math.max(model.getPlaces(tr).size(), maxPlCount);
        }
      } else {
        uniqTr = (QLogTrans) model.getLogical(table.convertRowIndexToModel(row));
        maxPlCount = Math.max(model.getPlaces(uniqTr).size(), maxPlCount);
      }
      // Effectively final copy so the anonymous renderer can capture it.
      final QLogTrans uniqTr2 = uniqTr;
      // Model and renderer are rebuilt on each edit because the item count and labels depend on
      // the rows being edited.
      _editor.setModel(new DefaultComboBoxModel<>(getItems(maxPlCount)));
      _editor.setRenderer(new BasicComboBoxRenderer() {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected,
                                                      boolean cellHasFocus) {
          Component comp = super.getListCellRendererComponent(list, value, index,
                                                              isSelected, cellHasFocus);
          int plIdx = ((Integer) value).intValue();
          setText(toStringPl(model, uniqTr2, plIdx));
          String tip = getText();
          if (plIdx == Integer.parseInt("-2"))
            tip = ResPetri.getString("OPTION_SIMUL_PREPARE_FIRE_AUTO_TOOLTIP");
          if (plIdx == Integer.parseInt("-1"))
            tip = ResPetri.getString("OPTION_SIMUL_PREPARE_FIRE_MANUAL_TOOLTIP");
          setToolTipText(tip);
          return comp;
        }
      });
      // The current code is put into both the editor field and the selection so the combo opens on
      // it.
      _editor.getEditor().setItem(value);
      _editor.setSelectedItem(value);
      return _editor;
    }
  }
}
