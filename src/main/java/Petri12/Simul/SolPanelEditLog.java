/*
 * Table panel without a popup menu, backed by SolTableModel. During a simulation the user picks
 * here, for each transition whose fire law has ID 40, the predefined place that law uses. Rows are
 * filtered to those transitions, edits are refused when there is no document or it is read-only,
 * and multi-edit is the only action registered.
 */
package Petri12.Simul;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;

import Petri12.Doc.QLogTrans;

import java.awt.event.ActionEvent;

import javax.swing.RowFilter;

/**
 * <code>PanelEditLog</code> specialise pour l'edition des
 * places "fournisseurs" de chaque transitions de type Loi SOL, lors d'une simulation.
 *
 */
public class SolPanelEditLog extends PanelEditLog {

  public SolPanelEditLog(Appl appl) {
    super(appl, true, false, true);
    _withPopup = false;
  }

  @Override
  protected void createActions() {
    // Overrides without calling super, so the multi-edit action is the only entry put in the
    // action map here.
    _actionsMap.put("ACTION_MULTI", createMultiActionAction());
  }

  @Override
  protected GrifAbstractAction createMultiActionAction() {
    return new GrifAbstractAction("DLG_MULTIEDIT", ResIcon.getIcon("multiEdit.gif")) {
      @Override
      public void actionPerformed(ActionEvent e) {
        actionMultiEdit(false);
      }
    };
  }

  @Override
  protected boolean isModificationAllowed() {
    Document doc = getDocument();
    return doc != null && !doc.isReadOnly();
  }

  /**
   * Affiche les transitions en loi SOL
   */
  @Override
  protected void createCtrlLog() {
    super.createCtrlLog();
    getTable().setDevRowFilter(new RowFilter<ModelTableLog, Integer>() {
      @Override
      public boolean include(Entry<? extends ModelTableLog, ? extends Integer> entry) {
        // The cast assumes every row of the model holds a QLogTrans.
        QLogTrans log = (QLogTrans) entry.getModel().getLogical(entry.getIdentifier());
        Law fire = log.getLawProperty("Fire");
        if (fire.getID() == 40) return true;
        return false;
      }
    });
  }

  @Override
  protected void createModelLog() {
    m_modelLog = new SolTableModel(m_appl);
  }

  @Override
  protected CvtJXTableLog createTable(ModelTableLogDocListener model) {
    return new CvtJXTableLog(model) {
      @Override
      public boolean isCellEditable(int rowIndex, int columnIndex) {
        // The panel's permission is checked first, so a read-only document blocks editing whatever
        // the model says.
        if (!SolPanelEditLog.this.isModificationAllowed())
          return false;
        // View indices differ from model indices once rows are sorted or filtered or columns are
        // moved, so both are converted before asking the model.
        int modelRow = convertRowIndexToModel(rowIndex);
        int modelCol = convertColumnIndexToModel(columnIndex);
        return dataModel.isCellEditable(
                          modelRow, modelCol);
      }
    };
  }
}
