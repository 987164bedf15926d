/*
 * Tab panel showing the place sojourn results of a Moca computation in two read-only tables. One
 * table lists all places and the other lists places with a specific result; each has its own
 * model. setResult fills both models from the computation or empties them.
 */
package Petri12.Computation.Ihm;

import Cvt.ApplFrame;
import Cvt.TableLog.CvtJXTablePanelResult;
import Cvt.Util.Swing.CvtJTabbedPanelEX;

import Moca.Computation.MocaComputeType;

import Petri.Res.PlaceIcon;

import Petri12.Computation.QMocaCaseAnalysis;

import Util.DigitsFormater;

/**
 * Resultats des places : les sejours de toutes les places et ceux des places a resultat
 * specifique.
 */
@SuppressWarnings("serial")
public class QResultPlacePanel extends CvtJTabbedPanelEX
{
  private final QMocaSoujournTimeTableModel _allModel;
  private final QMocaSoujournTimeTableModel _specifModel;
  private final CvtJXTablePanelResult _allTable;
  private final CvtJXTablePanelResult _specifTable;

  public QResultPlacePanel()
  {
    super();
    setKeyTitle("DLG_PLACE_TITLE");
    setIcon(new PlaceIcon(false, ApplFrame.getIconSize(), ApplFrame.getIconSize()));
    _allModel = new QMocaSoujournTimeTableModel();
    _allTable = new CvtJXTablePanelResult(_allModel);
    _allTable.setKeyTitle("DLG_PLACE_SOJOURN_ALL_PLACES");
    _specifModel = new QMocaSoujournTimeTableModel();
    _specifTable = new CvtJXTablePanelResult(_specifModel);
    _specifTable.setKeyTitle("DLG_PLACE_SOJOURN_SPECIF_PLACES");
    addAvailableTab(_allTable);
    addAvailableTab(_specifTable);
  }

  public void setDigitsFormater(DigitsFormater df)
  {
    // Both tables share the same number formatter.
    _allTable.setDigitsFormater(df);
    _specifTable.setDigitsFormater(df);
  }

  /** @param ca le calcul, ou null pour vider les tables */
  public void setResult(QMocaCaseAnalysis ca)
  {
    if (ca == null)
    {
      // A null computation clears both tables instead of keeping stale rows.
      _allModel.setResult(null);
      _specifModel.setResult(null);
      return;
    }
    // Both results are read with the same arguments except the compute type: PLACE_SOUJOURN for
    // all places, PLACE_SOJOURN_SPECIF for specific places.
    _allModel.setResult(ca.getCAResult(3, MocaComputeType.PLACE_SOUJOURN, null));
    _specifModel.setResult(ca.getCAResult(3, MocaComputeType.PLACE_SOJOURN_SPECIF, null));
  }
}
