/*
 * Shows and edits, in a single column of SSIF rows, the link from one fixed part of each SIF to
 * another part. The cell value is the part's boolean reference. Both the renderer and the combo
 * box editor display it as "SIF name - part description". Each time the editor opens, its list is
 * reloaded from ExistingPartPanel.getReferences with a null entry added first. Choosing an entry
 * goes through getModificationCommand, which checks the choice and runs the command before
 * returning it.
 */
package SIL.Tables.delegates;

import Bool.BooleanReference;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Ctrl.ComboBoxCellEditor;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.Util.Swing.CvtComboBoxStatic;

import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Ihm.SArch.ExistingPartPanel;
import SIL.Res.ResSIL;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class SModelTableExistingPart extends ModelTableLogDelegate {

  /**
   * Chooses which part of every SSIF row this column reads and changes.
   */
  private final SPart.PartID _partID;

  public SModelTableExistingPart(ModelTableLogAbstract baseTableModel, SPart.PartID partID) {
    super(baseTableModel);
    this._partID = partID;

  }

  @Override
  public int getColumnCount() {
    return 1;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getColumnName(int column) {
    // The header is the part description, whatever the column index.
    return _partID.getDesc();
  }

  @Override
  public String getHeaderToolTip(int col) {
    String partDesc = _partID.getDesc();
    return ResSIL.msgFormat("DLG_SIF_MODEL_PART_DESCR_MF", partDesc);
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    SSIF sif = (SSIF) getLogical(rowIndex);
    // This is the part's current boolean reference and may be null. The renderer turns it into
    // text.
    return sif.getPart(_partID).getBooleanReference();
  }

  @Override
  public boolean isCellEditable(int r, int c) {
    // Every cell is editable. No lock or mode check is made here.
    return true;
  }

  @Override
  public int[] getDefaultCols() {
    return new int[] {};
  }

  @Override
  public TableCellEditor getCellEditor(int row, int col) {
    // The combo starts with an empty model and is filled when editing begins.
    CvtComboBoxStatic combo = new CvtComboBoxStatic(new DefaultComboBoxModel<>());

    combo.setRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
          boolean cellHasFocus) {
        JLabel renderedcomp =
            (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Shows the readable name instead of the item's default string.
        renderedcomp.setText(getUserUnderstandableName(value));
        return renderedcomp;
      }
    });

    return new ComboBoxCellEditor(combo) {
      @Override
      public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
        if (_dataManager != null) { // data manager may be null

          // The view row is converted to a model row so that a sorted or filtered table still
          // edits the right SSIF.
          int modelIdx = table.convertRowIndexToModel(row);
          SSIF sif = (SSIF) getLogical(modelIdx);

          List<BooleanReference> possibleRef =
              ExistingPartPanel.getReferences(sif.getPart(_partID), getDataManager());
          // The null entry at index 0 lets the user remove the link. It renders as an empty
          // string.
          possibleRef.add(0, null); // add possibility with null value to remove link

          this._editor.setModel(new DefaultComboBoxModel<>(possibleRef.toArray()));
          // Not editable, so only entries from the list can be chosen.
          this._editor.setEditable(false);
        }
        // Without a data manager, the combo keeps whatever model it already had.
        return super.getTableCellEditorComponent(table, value, isSelected, row, col);
      }
    };
  }

  @Override
  public TableCellRenderer getCellRenderer(int row, int col) {
    return new CvtTableCellRenderer() {
      @Override
      protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int tableRow,
          int tableColumn) {
        return getUserUnderstandableName(value);
      }
    };
  }

  private String getUserUnderstandableName(Object value) {
    // The null entry and any value that is not an SPart both render as an empty string.
    if (value == null) {
      return "";
    }
    if (!(value instanceof SPart)) {
      return "";
    }
    SPart part = (SPart) value;
    StringBuilder sb = new StringBuilder();
    // Builds text such as "<SIF name> - <part description>".
    sb.append(part.getSif().getUserUnderstandableName());
    sb.append(" - ");
    sb.append(((SPart.PartID) part.getProperty("partid")).getDesc());
    return sb.toString();
  }

  @Override
  public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException,
      GrifRuntimeException {
    SSIF sif = (SSIF) log;
    SPart sifPart = sif.getPart(_partID);
    // Linking a part to itself is rejected as a loop.
    if (item == sifPart) {
      throw new GrifException(ResCvt.getString("VERIFY_LOOP"));
    }
    if (item != null) {
      SPart newPart = (SPart) item;
      // The chosen part must carry the same partid as the edited part.
      if (!newPart.getProperty("partid").equals(sifPart.getProperty("partid"))) {
        throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
      }
      // A part that already links to another part cannot be chosen, so links never chain.
      if (newPart.getBooleanReference() != null) {
        throw new GrifException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"));
      }
    }
    FormatLogicals newProp = null;
    // A null choice leaves newProp null, which clears "Boolref".
    if (item != null) {
      newProp = FormatLogicals.createUnAttachedFormatLogicals((Logical) item, sifPart);
    }
    CmdLogModifierFormatLogical cmdUpdateLog =
        new CmdLogModifierFormatLogical(getDoc(), sifPart, "Boolref", newProp);
    // firstdo applies the change here, so the returned command has already been executed.
    cmdUpdateLog.firstdo();
    return cmdUpdateLog;
  }

}
