/*
 * Shows the current simulation time, in hours, and the number of scheduled transitions in a
 * left-aligned status bar. The labels are refreshed from every listener callback and from
 * refreshUI, all through updateTime.
 */
package Petri.Simul;

import Petri.Doc.PSimulator;
import Petri.Res.ResPetri;

import java.awt.EventQueue;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Barre d'etat de la simulation interactive : la date courante de la simulation (en heures) et le
 * nombre de transitions programmees.
 */
@SuppressWarnings("serial")
public class PPanelTimeView extends PPanelSimul implements PSimulListener
{
  private final CentralizedSimul _simul;
  private final JLabel _timeLabel;
  private final JLabel _timeValue;
  private final JLabel _shedulerValue;

  public PPanelTimeView(CentralizedSimul simul)
  {
    super(new FlowLayout(FlowLayout.LEFT, 5, 2));
    _simul = simul;
    setBorder(BorderFactory.createEtchedBorder());
    _timeLabel = new JLabel();
    _timeValue = new JLabel();
    _shedulerValue = new JLabel();
    add(_timeLabel);
    add(_timeValue);
    add(_shedulerValue);
    // The panel registers before the first refreshUI, which fills the labels from the current
    // simulator.
    simul.addSimulListener(this);
    refreshUI();
  }

  /**
   * Simulation events can arrive off the Swing event thread, so the label update runs directly on
   * the event thread and is otherwise queued with invokeLater.
   */
  private void updateTime(final PSimulator sim)
  {
    Runnable r = () -> {
      // A missing or non-simulable simulator shows "-" and clears the scheduler count.
      if (sim == null || !sim.isSimulable())
      {
        _timeValue.setText("-");
        _shedulerValue.setText("");
      }
      else
      {
        _timeValue.setText(_simul.getTimeFormatter().format(sim.getCurrentTime()) + " h");
        _shedulerValue.setText("   " + ResPetri.msgFormat("SIMUL_TIMEVIEW_SHEDULER", String.valueOf(sim.getNbrTransInSheduler())));
      }
    };
    if (EventQueue.isDispatchThread())
      r.run();
    else
      EventQueue.invokeLater(r);
  }

  @Override
  public void refreshUI()
  {
    // The caption is read again from the resources, so a language change updates it.
    _timeLabel.setText(ResPetri.getString("SIMUL_TIMEVIEW_TIME"));
    updateTime(_simul.getSimul());
    super.refreshUI();
  }

  @Override
  public void simulChange(PSimulator src)
  {
    updateTime(src);
  }

  @Override
  public void simulBackward(PSimulator src, boolean initial)
  {
    updateTime(src);
  }

  @Override
  public void simulForward(PSimulator src)
  {
    updateTime(src);
  }

  @Override
  public void simulStopped(PSimulator src)
  {
    // Passing null makes a stopped simulation show "-" whatever time src still holds.
    updateTime(null);
  }
}
