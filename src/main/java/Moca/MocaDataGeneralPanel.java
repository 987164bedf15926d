/*
 * Settings tab for the run size, seed and duration of a Moca computation. doCreate builds the
 * fields and wires three check boxes to updateEnabled. copyToCtrl loads the "Moca" options from
 * _options and refreshes which fields are enabled or shown, and copyFromCtrl checks the values and
 * stores them. Several values are written only when the check box that governs them allows it, so
 * a disabled field leaves its previous option value in place. In HPC mode the processor choice is
 * hidden and its options are left untouched.
 */
package Moca;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Math.Interval;
import Util.Swing.CvtCheckBox;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Onglet general des parametres du calcul Moca : nombre d'histoires (et essais), graine, duree
 * d'une histoire (ou duree automatique), duree maximale du calcul et calcul sur plusieurs
 * processeurs. En mode HPC (calcul deporte) le nombre de processeurs n'est pas propose.
 * <p>
 * Options ("Moca") : NbrHistory, ActivateTries, NbrTries, SplitTries, Seed, AutoDuration,
 * DelayHistory, DelayCompute, MultiProc, NbProc.
 */
@SuppressWarnings("serial")
public class MocaDataGeneralPanel extends MocaDataPanel
{
  /**
   * Set through setHPCMode and read by updateEnabled and copyFromCtrl, so it must be set before
   * copyToCtrl for the processor rows to be hidden.
   */
  private boolean _hpcMode = false;

  private CvtJTextField _nbrHistory;
  private CvtCheckBox _activateTries;
  private CvtJTextField _nbrTries;
  private CvtCheckBox _splitTries;
  private CvtJTextField _seed;
  private CvtCheckBox _autoDuration;
  private CvtJTextField _delayHistory;
  private CvtJTextField _delayCompute;
  private CvtCheckBox _multiProc;
  private CvtJTextField _nbProc;
  private JLabel _nbProcLbl;

  public MocaDataGeneralPanel()
  {
    super("DLG_DATABOX_TABS_GENERAL");
  }

  /** @param hpcMode true pour un calcul deporte (pas de choix du nombre de processeurs) */
  public void setHPCMode(boolean hpcMode)
  {
    _hpcMode = hpcMode;
  }

  private static CvtCheckBox check(String key)
  {
    CvtCheckBox box = new CvtCheckBox();
    box.setText(ResMoca.getString(key));
    return box;
  }

  /**
   * Puts a label in column 0 and the field in column 1 of row y, then returns the next free row.
   */
  private int addRow(int y, String key, java.awt.Component field)
  {
    add(new JLabel(ResMoca.getString(key)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(field, new GBC(1, y).setAnchor(GBC.WEST).setInsets(5).setWeight(100, 0).setFill(GBC.NONE));
    return y + 1;
  }

  @Override
  public void doCreate()
  {
    _nbrHistory = new CvtJTextField(8);
    _activateTries = check("DLG_DATABOX_ACTIVATE_TRIES");
    _nbrTries = new CvtJTextField(5);
    _splitTries = check("DLG_DATABOX_SPLIT_TRIES");
    _seed = new CvtJTextField(10);
    _autoDuration = check("DLG_DATABOX_AUTO_DURATION");
    _delayHistory = new CvtJTextField(8);
    _delayCompute = new CvtJTextField(8);
    _multiProc = check("DLG_DATABOX_MULTI_PROC");
    _nbProc = new CvtJTextField(4);
    _nbProcLbl = new JLabel(ResMoca.getString("DLG_DATABOX_NB_PROC"));

    // Each toggle refreshes the dependent fields at once; updateEnabled also runs at the end of
    // copyToCtrl.
    _activateTries.addActionListener(e -> updateEnabled());
    _autoDuration.addActionListener(e -> updateEnabled());
    _multiProc.addActionListener(e -> updateEnabled());

    int y = 0;
    y = addRow(y, "DLG_DATABOX_NBR_HISTORY", _nbrHistory);
    // The tries check box serves as the label of its own count field on the same row, and the
    // split option sits below it, indented by a larger left inset.
    add(_activateTries, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(_nbrTries, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    add(_splitTries, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(1, 25, 1, 5).setWeight(0, 0).setFill(GBC.NONE));
    y = addRow(y, "DLG_DATABOX_SEED", _seed);
    add(_autoDuration, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5, 10, 1, 5).setWeight(0, 0).setFill(GBC.NONE));
    y = addRow(y, "DLG_DATABOX_DELAY_HISTORY", _delayHistory);
    y = addRow(y, "DLG_DATABOX_DELAY_COMPUTE", _delayCompute);
    add(_multiProc, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5, 10, 1, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(_nbProcLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 25, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(_nbProc, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    add(new JPanel(), new GBC(0, y).setFill(GBC.BOTH).setWeight(100, 100));
  }

  /**
   * Enables the tries count and split box only when tries are on, the history duration only
   * without automatic duration, and the processor count only with multi-processing. In HPC mode
   * the three processor controls are hidden whatever their state.
   */
  private void updateEnabled()
  {
    _nbrTries.setEnabled(_activateTries.isSelected());
    _splitTries.setEnabled(_activateTries.isSelected());
    _delayHistory.setEnabled(!_autoDuration.isSelected());
    _multiProc.setVisible(!_hpcMode);
    _nbProcLbl.setVisible(!_hpcMode);
    _nbProc.setVisible(!_hpcMode);
    _nbProc.setEnabled(_multiProc.isSelected());
  }

  private String text(String id)
  {
    Object val = _options.getProperty(MocaOptions.OPTION_COMPUTE, id);
    return (val == null) ? "" : val.toString();
  }

  @Override
  public void copyToCtrl()
  {
    _nbrHistory.setText(text("NbrHistory"));
    _activateTries.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "ActivateTries"));
    _nbrTries.setText(text("NbrTries"));
    _splitTries.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "SplitTries"));
    _seed.setText(text("Seed"));
    _autoDuration.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "AutoDuration"));
    _delayHistory.setText(text("DelayHistory"));
    _delayCompute.setText(text("DelayCompute"));
    _multiProc.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "MultiProc"));
    _nbProc.setText(text("NbProc"));
    // Runs last, once the check boxes hold their loaded state, so the enabled and visible states
    // match the options.
    updateEnabled();
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    // err is the message for any refused value. A refusal ends the method, and the options set on
    // the lines before it stay changed.
    String err = ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR");
    String moca = MocaOptions.OPTION_COMPUTE;
    // The history count uses the positive interval, unlike the seed below, which uses the
    // positive-or-null interval and so admits zero.
    _options.setProperty(moca, "NbrHistory", Long.valueOf(_nbrHistory.getLong(Interval.POSITIV_INTERVAL, err)));
    _options.setProperty(moca, "ActivateTries", Boolean.valueOf(_activateTries.isSelected()));
    // The tries count is read and checked only when tries are on. Otherwise the stored NbrTries
    // stays as it was, even if the field holds text that would be refused.
    if (_activateTries.isSelected())
      _options.setProperty(moca, "NbrTries", Long.valueOf(_nbrTries.getLong(Interval.POSITIV_INTERVAL, err)));
    _options.setProperty(moca, "SplitTries", Boolean.valueOf(_splitTries.isSelected()));
    _options.setProperty(moca, "Seed", Long.valueOf(_seed.getLong(Interval.POSITIV_OR_NULL_INTERVAL, err)));
    _options.setProperty(moca, "AutoDuration", Boolean.valueOf(_autoDuration.isSelected()));
    // With automatic duration the history delay field is disabled and is neither read nor written,
    // so DelayHistory keeps its last value.
    if (!_autoDuration.isSelected())
      _options.setProperty(moca, "DelayHistory", Double.valueOf(_delayHistory.getDouble(Interval.POSITIV_INTERVAL, err)));
    _options.setProperty(moca, "DelayCompute", Double.valueOf(_delayCompute.getDouble(Interval.POSITIV_OR_NULL_INTERVAL, err)));
    // In HPC mode the processor controls are hidden, so MultiProc and NbProc are left as they were
    // in the options.
    if (!_hpcMode)
    {
      _options.setProperty(moca, "MultiProc", Boolean.valueOf(_multiProc.isSelected()));
      if (_multiProc.isSelected())
        _options.setProperty(moca, "NbProc", Long.valueOf(_nbProc.getLong(Interval.POSITIV_INTERVAL, err)));
    }
  }
}
