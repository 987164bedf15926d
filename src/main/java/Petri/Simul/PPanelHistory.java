package Petri.Simul;

import Cvt.Res.ResCvt;

import Petri.Doc.PSimulator;
import Petri.Res.ResPetri;

import Util.Swing.CvtCheckBox;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

/**
 * Panneau de l'historique de la simulation interactive : la liste des tirs, avec retour a un tir
 * par double clic. Avec l'option de masquage, une case a cocher masque les tirs instantanes (un
 * pas par ligne).
 */
@SuppressWarnings("serial")
public class PPanelHistory extends PPanelSimul implements PSimulListener
{
  private final TableModelHistory _model;
  private final JTable _table;
  private CvtCheckBox _maskCheck = null;

  /**
   * @param simul le centralisateur de la simulation
   * @param withMaskOption true pour proposer le masquage des tirs instantanes (reseaux avec tirs
   *          instantanes)
   */
  public PPanelHistory(CentralizedSimul simul, boolean withMaskOption)
  {
    super(new BorderLayout());
    _model = new TableModelHistory();
    // Masking starts off. Later simulator changes set it from the simulator's instantaneous-firing
    // setting (see simulChange).
    _model.setMaskInstantaneous(false);
    simul.addSimulListener(_model);
    simul.addSimulListener(this);
    // Loads the current simulator at once, because the listeners only see later changes.
    _model.simulChange(simul.getSimul());

    _table = new JTable(_model)
    {
      @Override
      public String getToolTipText(MouseEvent e)
      {
        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());
        if (row < 0 || col < 0)
          return null;
        // View indices are converted to model indices, so tooltips stay correct when rows are
        // sorted or columns are moved.
        return _model.getToolTipText(convertRowIndexToModel(row), convertColumnIndexToModel(col));
      }
    };
    _model.connectTable(_table, simul.getTimeFormatter());
    setColumnWidth();
    add(new JScrollPane(_table), BorderLayout.CENTER);

    if (withMaskOption)
    {
      _maskCheck = new CvtCheckBox();
      _maskCheck.setText(ResPetri.getString("SIMUL_HISTORY_MASK_INSTANTANEOUS"));
      _maskCheck.addActionListener(e -> _model.setMaskInstantaneous(_maskCheck.isSelected()));
      add(_maskCheck, BorderLayout.SOUTH);
    }
  }

  public TableModelHistory getModel()
  {
    return _model;
  }

  private void setColumnWidth()
  {
    TableColumnModel columns = _table.getColumnModel();
    // Bounded by both counts in case the table has fewer columns than the model.
    for (int i = 0; i < _model.getColumnCount() && i < columns.getColumnCount(); i++)
      columns.getColumn(i).setPreferredWidth(_model.getColumnWidth(i));
  }

  @Override
  public void refreshUI()
  {
    super.refreshUI();
    // Rebuilding the structure, for example for new headers, resets the column widths, so they are
    // set again.
    _model.fireTableStructureChanged();
    setColumnWidth();
    if (_maskCheck != null)
      _maskCheck.setText(ResPetri.getString("SIMUL_HISTORY_MASK_INSTANTANEOUS"));
  }

  @Override
  public void simulChange(PSimulator src)
  {
    if (_maskCheck != null && src != null)
    {
      // With a new simulator, the check box and the model follow its instantaneous-firing setting.
      // A null simulator leaves both unchanged.
      boolean mask = src.fireInstantaneous();
      _maskCheck.setSelected(mask);
      _model.setMaskInstantaneous(mask);
    }
  }

  @Override
  public void simulBackward(PSimulator src, boolean initial)
  {
  }

  @Override
  public void simulForward(PSimulator src)
  {
  }

  @Override
  public void simulStopped(PSimulator src)
  {
  }

  /** Titre du panneau */
  public String getTitle()
  {
    return ResCvt.getString("SIMUL_HISTORY");
  }
}
