/*
 * Fills the selection-info panel for a transition: number, name, delay law, guard, assignment, and
 * upstream and downstream places. A QLogTrans also gets its fire law and priority. In "simul" mode
 * the panel adds whether the transition can fire and its firing time. Formula properties are shown
 * as readable text through code, and non-transitions fall back to the default panel.
 */
package Petri12.Box.InfoSelect;

import Cvt.Box.SelectionInfo.DefaultCvtLogInfoPanel;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri.Doc.PLogTrans;

import Petri12.Doc.QLogTrans;
import Petri12.Res.ResPetri12;

import Util.Bean.CvtNumber;

import java.util.List;

/**
 * Informations sur une transition de reseau de Petri quantitatif selectionnee : numero, nom, lois
 * de delai et de tir, garde, affectations, priorite, places amont et aval, et en simulation son
 * etat (tirable, date de tir).
 */
@SuppressWarnings("serial")
public class QTransInfoPanel extends DefaultCvtLogInfoPanel
{
  public QTransInfoPanel()
  {
    super();
  }

  /**
   * A missing formula gives an empty string, so the value cell is blank rather than null.
   */
  private static String code(Logical log, String key)
  {
    FormatLogicals fl = log.getFLProperty(key);
    return (fl == null) ? "" : fl.getUserUnderstandableName();
  }

  @Override
  protected void fillInfos(Logical log, List<String> names, List<Object> values)
  {
    if (!(log instanceof PLogTrans))
    {
      super.fillInfos(log, names, values);
      return;
    }
    PLogTrans tr = (PLogTrans)log;
    names.add(ResCvt.getString("GLOBAL_NUMBER"));
    values.add(log.getProperty("ID"));
    names.add(ResCvt.getString("GLOBAL_NAME"));
    values.add(log.getProperty("Name"));
    names.add(ResPetri12.getString("DLG_TRANS_DELAY"));
    values.add(log.getProperty(PLogTrans.PROP_DELAY));
    // The fire law and priority rows exist only for QLogTrans, so a plain PLogTrans has two rows
    // fewer.
    if (log instanceof QLogTrans)
    {
      names.add(ResPetri12.getString("DLG_TRANS_FIRE"));
      values.add(log.getProperty(QLogTrans.PROP_FIRE));
    }
    names.add(ResPetri12.getString("DLG_TRANS_GUARD"));
    values.add(code(log, PLogTrans.PROP_MSGIN));
    names.add(ResPetri12.getString("DLG_TRANS_AFFECT"));
    values.add(code(log, PLogTrans.PROP_MSGOUT));
    if (log instanceof QLogTrans)
    {
      names.add(ResPetri12.getString("DLG_TRANS_PRIO"));
      values.add(code(log, QLogTrans.PROP_PRIO));
    }
    names.add(ResPetri12.getString("DLG_PLACE_INFO_UPSTREAM"));
    // Reuses the place helper: for a transition, upstream lists the places that feed it and
    // downstream the places it feeds.
    values.add(QPlaceInfoPanel.listNodes((LogNode)log, true));
    names.add(ResPetri12.getString("DLG_PLACE_INFO_DOWNSTREAM"));
    values.add(QPlaceInfoPanel.listNodes((LogNode)log, false));
    // The simulation rows come last, and only when the transition belongs to a document whose
    // application is in "simul" mode.
    if (log.getDoc() != null && log.getDoc().getAppl().getCurrentMode().isMode(log.getDoc(), "simul"))
    {
      names.add(ResPetri12.getString("DLG_TRANS_VALID"));
      values.add(Boolean.valueOf(tr.isValid()));
      Object time = log.getProperty(PLogTrans.PROP_FIRING_TIME);
      names.add(ResPetri12.getString("DLG_TRANS_FIRING_TIME"));
      // A numeric firing time is shown as a Double read through Float(). Any other value,
      // including null, is shown as it is.
      values.add((time instanceof CvtNumber) ? Double.valueOf(((CvtNumber)time).Float()) : time);
    }
  }
}
